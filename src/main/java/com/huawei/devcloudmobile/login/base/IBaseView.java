/*
 * Contract for login views, typed by their presenter: presenter injection, progress display, login
 * outcome callbacks and user messages.
 */
package com.huawei.devcloudmobile.login.base;

/**
 *  代表一个相应V层的基类.
 */

public interface IBaseView<T extends IBasePresenter> {
    void setPresenter(T presenter);

    void showLoginProgress();

    void hideLoginProgress();

    void onLoginSuccess(String authInfo);

    void onLoginFailure(String errorMessage);

    void showToast(String message);

    void showErrorDialog(String title, String message);
}
