/*
 * Checks the three login fields and runs LoginUseCase through UseCaseHandler, sending the outcome
 * back to the view. The constructor registers this presenter with its view, so both sides are
 * linked as soon as it is built. Progress is shown before the request. Only the error path hides
 * it; on success the view receives the response data.
 */
package com.huawei.devcloudmobile.login.companylogin;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.huawei.devcloudmobile.login.base.UseCase;
import com.huawei.devcloudmobile.login.base.UseCaseHandler;
import com.huawei.devcloudmobile.login.userlogin.domain.LoginUseCase;

import java.util.Map;

/**
 * 公司模式登录主持人
 */
public class CompanyLoginPresenter implements CompanyLoginContract.IPresenter {

    private final UseCaseHandler useCaseHandler;
    private final CompanyLoginContract.IView view;
    private final LoginUseCase loginUseCase;

    public CompanyLoginPresenter(UseCaseHandler useCaseHandler, CompanyLoginContract.IView view, LoginUseCase loginUseCase) {
        this.useCaseHandler = useCaseHandler;
        this.view = view;
        this.loginUseCase = loginUseCase;

        this.view.setPresenter(this);
    }

    @Override
    public boolean isInputValid(String domain, String account, String password) {
        // The null and empty checks come first, so trim is never called on null. A value of only
        // spaces, such as "   ", passes isEmpty but fails its trim check.
        return !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)
               && !domain.trim().isEmpty() && !account.trim().isEmpty() && !password.trim().isEmpty();

    }

    @Override
    public void login(String domain, String account, String password) {
        view.showLoginProgress();
        Map<String, String> params = new ArrayMap<>();
        // The domain and account are trimmed before they are sent, while the password is sent
        // exactly as typed, including any leading or trailing spaces.
        params.put("domain", domain.trim());
        params.put("user", account.trim());
        params.put("password", password);

        LoginUseCase.RequestValue requestValue = new LoginUseCase.RequestValue(params);
        useCaseHandler.execute(loginUseCase, requestValue, new UseCase.UseCaseCallback<LoginUseCase.ResponseValue>() {
            @Override
            public void onSuccess(LoginUseCase.ResponseValue response) {
                // Progress is not hidden here. The view's success handler takes over from this
                // point.
                view.onLoginSuccess(response.getData());
            }

            @Override
            public void onError(String errorMsg) {
                view.hideLoginProgress();
                view.showToast(errorMsg);
            }
        });
    }

}
