/*
 * Receives the start, the typed result or the failure of an asynchronous cryptology run.
 */
package com.huawei.devcloudmobile.Security.base;

import android.content.Context;

import java.util.Map;

public interface EngineCallback<T> {

    void onStart(Context ctx, Map<String, String> params);

    void onError(Exception e);

    void onSuccess(T result);

}
