/*
 * Sits at entry 0 of a client's interceptors and forwards each call to the inner interceptor last
 * built for it. When none has been built, the request passes through unchanged. The call adapter
 * rebuilds the inner interceptor as each request is adapted, so the most recently adapted request
 * decides the handling of later calls on that client.
 */
package com.huawei.it.w3m.core.http;

import com.huawei.it.w3m.core.http.download.RetrofitDownloadRequest;
import com.huawei.it.w3m.core.http.upload.RetrofitUploadRequest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 与okhttp关联的Interceptor
 */
public class OkHttpInterceptor implements Interceptor {

    /**
     * Replaced on every buildInnerInterceptor call and never reset to null.
     */
    Interceptor innerInterceptor;


    @Override
    public Response intercept(Chain chain) throws IOException {
        if (innerInterceptor == null) {
            return chain.proceed(chain.request());
        }
        return innerInterceptor.intercept(chain);
    }

    public void buildInnerInterceptor(RetrofitRequest retrofitRequest) {
        innerInterceptor = OkHttpClientFactory.createInterceptor(retrofitRequest);
    }

    public void buildInnerInterceptor(RetrofitUploadRequest uploadRequest) {
        innerInterceptor = OkHttpClientFactory.createInterceptor(uploadRequest);
    }

    public void buildInnerInterceptor(RetrofitDownloadRequest downloadRequest) {
        innerInterceptor = OkHttpClientFactory.createInterceptor(downloadRequest);
    }
}
