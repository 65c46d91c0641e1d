/*
 * Separates where a use case runs from how its success or error is handed to a callback.
 */
package com.huawei.devcloudmobile.login.base;

interface UseCaseScheduler {
    void execute(Runnable runnable);

    <V extends UseCase.ResponseValue> void postResult(V result, UseCase.UseCaseCallback<V> callback);

    <V extends UseCase.ResponseValue> void postError(String errMsg, UseCase.UseCaseCallback<V> callback);
}
