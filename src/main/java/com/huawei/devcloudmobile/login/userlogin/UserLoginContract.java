/*
 * Declares the view and presenter pair for account login: the presenter checks that both fields
 * are filled in and then carries out the login.
 */
package com.huawei.devcloudmobile.login.userlogin;

import com.huawei.devcloudmobile.login.base.IBasePresenter;
import com.huawei.devcloudmobile.login.base.IBaseView;

/**
 * {@link UserLoginFragment}的契约接口，Presenter为{@link UserLoginPresenter}。
 */
public interface UserLoginContract {
    interface IView extends IBaseView<IPresenter>{
    }
    interface IPresenter extends IBasePresenter {
        boolean validateCredentials(final String account, final String password);
        void performLogin(final String account, final String password);
    }
}
