/*
 * Builds a PrivateStatementFragment with the fixed argument "UserAgreement", the same string as
 * its FilterFactory key; passed arguments are ignored.
 */
package com.huawei.devcloudmobile.login.filter;

import android.support.v4.app.Fragment;

import com.huawei.devcloudmobile.login.privatestatement.PrivateStatementFragment;

/**
 * 用户协议fragment创建过滤器
 */
public class UserAgreementFilter implements FragmentFilter {
    @Override
    public Fragment createFragment(Object... args) {
        return PrivateStatementFragment.newInstance("UserAgreement");
    }
}
