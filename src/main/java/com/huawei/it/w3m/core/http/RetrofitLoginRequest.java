/*
 * Adds nothing to RetrofitRequest; the subtype itself marks a request as a login.
 */
package com.huawei.it.w3m.core.http;

import retrofit2.Call;

/**
 * 登录请求：请求队列锁定时不等待，直接执行。
 */
public class RetrofitLoginRequest<T> extends RetrofitRequest<T> {

    public RetrofitLoginRequest(Call<T> call) {
        super(call);
    }
}
