/*
 * Checks the entered account and password, then runs the login through LoginUseCase on the given
 * UseCaseHandler. When that reports an error, it tries again through Lark.login with the same
 * values. Building the presenter registers it with its view, so both are linked once the
 * constructor returns. A successful Lark login stores the account, password and a display name for
 * later use and switches statistics tracking from the guest to the account.
 */
package com.huawei.devcloudmobile.login.userlogin;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.lib.utils.SystemUtils;
import com.huawei.devcloudmobile.login.base.UseCase;
import com.huawei.devcloudmobile.login.base.UseCaseHandler;
import com.huawei.devcloudmobile.login.data.source.LoginInfo;
import com.huawei.devcloudmobile.login.userlogin.domain.LoginUseCase;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;
import com.huawei.hae.mcloud.bundle.base.Lark;
import com.huawei.hae.mcloud.bundle.base.login.LoginCallback;
import com.huawei.hae.mcloud.bundle.base.login.model.User;

import java.util.Map;

/**
 * 登陆组件{@link UserLoginFragment}的Presenter。
 */
public class UserLoginPresenter implements UserLoginContract.IPresenter{

    private final UseCaseHandler useCaseHandler;
    private final UserLoginContract.IView view;
    private final LoginUseCase loginUseCase;
    public UserLoginPresenter(final UseCaseHandler useCaseHandler,
                              final UserLoginContract.IView view,
                              final LoginUseCase loginUseCase){
        this.useCaseHandler=useCaseHandler;
        this.view=view;
        this.loginUseCase=loginUseCase;
        // Registers this presenter so the view can call back into it.
        this.view.setPresenter(this);
    }

    @Override
    public boolean validateCredentials(final String account,final String password) {
        // Both values must contain a non-space character: "" and "  " fail, while " a " passes.
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)
                && !account.trim().isEmpty() && !password.trim().isEmpty();
    }

    @Override
    public void performLogin(final String account, final String password) {
        view.showLoginProgress();
        Map<String, String> params = new ArrayMap<>();
        // Only the account is trimmed; the password is sent exactly as typed.
        params.put("user", account.trim());
        params.put("password", password);
        LoginUseCase.RequestValue requestValue=new LoginUseCase.RequestValue(params);
        useCaseHandler.execute(loginUseCase,requestValue,new UseCase.UseCaseCallback<LoginUseCase.ResponseValue>() {

            @Override
            public void onSuccess(LoginUseCase.ResponseValue response) {
                view.onLoginSuccess(response.getData());
            }

            @Override
            public void onError(String message) {
                // Any use-case error, whatever its message, falls back to a direct Lark login with
                // the same credentials.
                doLogin(account,password);
            }
        });
    }

    private void doLogin(final String account,final String password){
        Lark.login(account.trim(), password, new LoginCallback() {
            @Override
            public void onSuccess(Object o) {
                User user = (User) o;

                handleUser(user);
            }

            @Override
            public void onFailure(int i, String s) {
                view.hideLoginProgress();
                String message;
                // Code 2040 shows the app's localized wrong-account-or-password text; every other
                // failure shows the message from the callback.
                if (i == 2040) {
                    message = DevCloudApp.getInstance().getString(R.string.error_wrong_accountpassword);
                } else {
                    message = s;
                }
                view.showToast(message);
            }
            public void handleUser(User user) {
                final LoginInfo loginInfo=new LoginInfo();
                // A new, empty LoginInfo is saved before the account fields are stored.
                LoginDataShareStorageUtil.saveLoginInfo(loginInfo);
                // Record login account and password for next use
                LoginDataShareStorageUtil.setDomain("");
                LoginDataShareStorageUtil.setAccount(account);
                LoginDataShareStorageUtil.setPassword(password);
                LoginDataShareStorageUtil.setUserId(account);
                // Builds a display name with the first letter in lower case and the rest in upper
                // case, so "abc1" becomes "aBC1". The untrimmed account is used here and in the
                // stored values above.
                String rest = account.toUpperCase().substring(1, account.length());
                String currentUser = account.substring(0, 1).toLowerCase() + rest;
                UserInfoStorage.putString("self_user_name", currentUser);
                StatisticsManager statisticsManager = StatisticsManager.create(DevCloudApp.getInstance());

                // Ends the guest page keyed by the device id and starts a page keyed by the
                // account.
                statisticsManager.trackPageEnd("Guest" + SystemUtils.getDeviceId(DevCloudApp.getInstance()));
                statisticsManager.trackPageStart(account);
                view.onLoginFailure("Login success");
            }
        });
    }
}
