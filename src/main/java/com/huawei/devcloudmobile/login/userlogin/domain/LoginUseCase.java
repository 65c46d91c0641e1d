/*
 * Runs a login through the repository and turns the repository's asynchronous callback into the
 * use-case callback. executeUseCase casts the generic request to this class's RequestValue, so
 * callers must pass that type. login hands the request's parameter map to LoginRepository.login.
 * The anonymous callback then either wraps a successful String result in a ResponseValue for
 * getCallback().onSuccess or forwards the failure code to getCallback().onError.
 */
package com.huawei.devcloudmobile.login.userlogin.domain;

import com.huawei.devcloudmobile.login.base.UseCase;
import com.huawei.devcloudmobile.login.data.source.LoginDataSource;
import com.huawei.devcloudmobile.login.data.source.LoginRepository;

import java.util.Map;

public class LoginUseCase extends UseCase {

    private LoginRepository repository;

    public LoginUseCase(LoginRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void executeUseCase(UseCase.RequestValue requestValue) {
        // A request of any other UseCase.RequestValue type throws ClassCastException here.
        this.login((LoginUseCase.RequestValue) requestValue);
    }

    protected void login(final LoginUseCase.RequestValue requestValue) {
        Map<String , String> params = requestValue.getParams();
        this.repository.login(params, new LoginDataSource.LoadDatasCallback() {
            @Override
            public void onSuccess(Object userInfo) {
                // The repository result is cast to String, so a result of any other type throws
                // ClassCastException instead of reaching the callback.
                notifySuccess((String) userInfo);
            }

            @Override
            public void onFailure(String errcode) {
                getCallback().onError(errcode);
            }

            public void notifySuccess(String userInfo) {
                LoginUseCase.ResponseValue value = new LoginUseCase.ResponseValue(userInfo);
                getCallback().onSuccess(value);
            }
        });

    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private String data;

        public ResponseValue(final String data) {
            this.data = data;
        }

        public String getData() {
            return this.data;
        }
    }

    public static final class RequestValue implements UseCase.RequestValue {

        private Map<String , String> params;

        public RequestValue(Map<String , String> params) {
            this.params = params;
        }

        public Map<String , String> getParams( ) {
            return this.params;
        }
    }
}
