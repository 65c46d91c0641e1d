/*
 * Marker interface carrying the entity and key type parameters; it declares no methods.
 */
package com.huawei.devcloudmobile.greendao.util;

public interface IDatabase<M, K> {

}
