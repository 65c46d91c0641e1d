/*
 * Base type for engine callbacks, adding nothing to EngineCallback itself.
 */
package com.huawei.devcloudmobile.Security;

import com.huawei.devcloudmobile.Security.base.EngineCallback;

public abstract class CipherCallback<T> implements EngineCallback<T> {

}
