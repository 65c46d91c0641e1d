// Stands in for the HAE sign-in service's LoginCallback: the outcome of Lark.login/autoLogin.
package com.huawei.hae.mcloud.bundle.base.login;

public interface LoginCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
