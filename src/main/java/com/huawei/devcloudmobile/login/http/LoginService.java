package com.huawei.devcloudmobile.login.http;

import com.huawei.it.w3m.core.http.RetrofitRequest;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 登录服务
 */

public interface LoginService {

    /**
     * 个人登录接口
     *
     * @param url     请求路径
     * @param params  请求头
     * @param content 请求包体
     * @return 代理类
     */
    @POST
    @Headers("Content-Type: application/json;charset=UTF-8")
    RetrofitRequest<String> login(@Url String url, @HeaderMap Map<String, String> params, @Body RequestBody content);
}
