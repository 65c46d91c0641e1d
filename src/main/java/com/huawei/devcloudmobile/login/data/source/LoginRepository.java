/*
 * Passes a login request to LoginManager and turns its Retrofit listener callbacks into the
 * success or failure callback that LoginDataSource declares. Callers reach one shared instance
 * through getInstance, which creates it on first use.
 */
package com.huawei.devcloudmobile.login.data.source;

import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.utils.LoginManager;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;
import com.huawei.it.w3m.core.http.RetrofitResponseListener;

import java.util.Map;

public class LoginRepository implements LoginDataSource {
    private static LoginRepository instance;

    public static LoginRepository getInstance() {
        if (instance == null) {
            instance = new LoginRepository();
        }
        return instance;
    }

    /**
     * The data map goes to LoginManager unchanged. On any response, the callback gets the fixed
     * text "Login success" instead of the response body. On failure, it gets only the exception's
     * message.
     */
    public void login(Map<String, String> data, final LoadDatasCallback<String> callback) {

        DevCloudLog.debug("LoginRepository", "jdoe LoginManager in");
        LoginManager.getInstance().login(data, new RetrofitResponseListener<String>() {
            @Override
            public void onResponse(RetrofitResponse<String> response) {
                callback.onSuccess("Login success");
            }

            @Override
            public void onFailure(BaseException e) {
                callback.onFailure(e.getMessage());
            }
        });

    }
}
