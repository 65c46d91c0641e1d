/*
 * Holds the outcome of one call as a Retrofit response, an exception, or whatever the caller set.
 * Body and headers are read from the response and are null while none is set.
 */
package com.huawei.it.w3m.core.http;

import com.huawei.it.w3m.core.exception.BaseException;

import okhttp3.Headers;
import retrofit2.Response;

/**
 * Retrofit 请求结果：响应或异常。
 */
public class RetrofitResponse<T> {

    private Response<T> response;

    private BaseException exception;

    public Response<T> getResponse() {
        return response;
    }

    public void setResponse(Response<T> response) {
        this.response = response;
    }

    public T getBody() {
        // Retrofit gives a null body for an error status, so null here does not prove that no
        // response arrived.
        return response == null ? null : response.body();
    }

    public Headers getHeaders() {
        return response == null ? null : response.headers();
    }

    public BaseException getException() {
        return exception;
    }

    public void setException(BaseException exception) {
        this.exception = exception;
    }
}
