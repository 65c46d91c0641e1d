/*
 * Asynchronous result callback: onResponse gets the wrapped result and onFailure gets the
 * exception.
 */
package com.huawei.it.w3m.core.http;

import com.huawei.it.w3m.core.exception.BaseException;

/**
 * Retrofit 请求结果回调。
 */
public interface RetrofitResponseListener<T> {

    void onResponse(RetrofitResponse<T> response);

    void onFailure(BaseException exception);
}
