/*
 * The company-mode login screen's contract: the view receives its presenter, and the presenter
 * validates the domain, account and password and then starts the login.
 */
package com.huawei.devcloudmobile.login.companylogin;

import com.huawei.devcloudmobile.login.base.IBasePresenter;
import com.huawei.devcloudmobile.login.base.IBaseView;

/**
 * 公司模式登录契约类
 */
public interface CompanyLoginContract {

    /**
     * 公司模式登录界面视图
     */
    interface IView extends IBaseView<CompanyLoginContract.IPresenter> {
    }

    /**
     * 公司模式登录主持人
     */
    interface IPresenter extends IBasePresenter {
        void login(String domain, String account, String password);

        /**
         * Lets a caller check the three fields before asking for a login.
         */
        boolean isInputValid(String domain, String account, String password);
    }

}
