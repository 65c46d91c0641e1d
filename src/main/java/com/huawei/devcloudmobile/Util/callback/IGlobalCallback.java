/*
 * Single-method callback that receives one argument of type T, which may be null.
 */
package com.huawei.devcloudmobile.Util.callback;

import android.support.annotation.Nullable;

public interface IGlobalCallback<T> {
    void onCallback(@Nullable T args);
}
