/*
 * Lets Retrofit service methods return RetrofitRequest types. For such a return type it reports
 * the first type argument as the body type. It wraps each Call in the matching request class and
 * points the client's OkHttpInterceptor at that request, so its headers, upload body wrapping or
 * download range apply when the call runs.
 */
package com.huawei.it.w3m.core.http;

import com.huawei.it.w3m.core.http.download.RetrofitDownloadRequest;
import com.huawei.it.w3m.core.http.upload.RetrofitUploadRequest;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * retrofit call适配器
 */
public class RetrofitCallAdapterFactory extends CallAdapter.Factory {

    public static RetrofitCallAdapterFactory create() {
        return new RetrofitCallAdapterFactory();
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, final Retrofit retrofit) {
        CallAdapter<?> adapter = null;
        final Class<?> returnClass = getRawType(returnType);
        // Returning null tells Retrofit this factory does not handle the type, so Retrofit tries
        // the next adapter factory.
        if (!RetrofitRequest.class.isAssignableFrom(returnClass)) {
            return adapter;
        }
        // The return type must be parameterized for this cast; for example, RetrofitRequest<User>
        // gives User as the response type.
        final Type innerType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType) returnType); //baseResponse/自定义 类型参数
        // Requires the call factory to be an OkHttpClient whose interceptors() entry 0 is an
        // OkHttpInterceptor, as OkHttpClientFactory.create sets up.
        final OkHttpInterceptor interceptor = (OkHttpInterceptor) ((OkHttpClient) retrofit.callFactory()).interceptors().get(0);
        adapter = new CallAdapter<RetrofitRequest<?>>() {
            @Override
            public Type responseType() {
                return innerType;
            }

            @Override
            public <R> RetrofitRequest<?> adapt(Call<R> call) {
                RetrofitRequest retrofitRequest = null;
                // Classes are matched with equals, so a subclass of the upload, download or login
                // type falls through to the generic branch.
                if (RetrofitUploadRequest.class.equals(returnClass)) {  //上传
                    retrofitRequest = new RetrofitUploadRequest(call);
                    interceptor.buildInnerInterceptor((RetrofitUploadRequest) retrofitRequest);
                } else if (RetrofitDownloadRequest.class.equals(returnClass)) { //下载
                    retrofitRequest = new RetrofitDownloadRequest(call);
                    interceptor.buildInnerInterceptor((RetrofitDownloadRequest) retrofitRequest);
                } else if (RetrofitLoginRequest.class.equals(returnClass)) { //登陆
                    retrofitRequest = new RetrofitLoginRequest(call);
                    // There is no login overload, so the RetrofitRequest overload is used here.
                    // doIntercept tells login requests apart later with instanceof.
                    interceptor.buildInnerInterceptor(retrofitRequest);
                } else {                  //其他
                    retrofitRequest = new RetrofitRequest(call);
                    interceptor.buildInnerInterceptor(retrofitRequest);
                }
                return retrofitRequest;
            }
        };
        return adapter;
    }
}
