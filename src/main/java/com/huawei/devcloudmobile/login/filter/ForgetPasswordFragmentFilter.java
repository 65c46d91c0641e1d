/*
 * Creates a new ForgetPasswordWebViewFragment through its static fetchBonus method and ignores
 * every argument passed to createFragment.
 */
package com.huawei.devcloudmobile.login.filter;

import android.support.v4.app.Fragment;

import com.huawei.devcloudmobile.login.forgetpassword.ForgetPasswordWebViewFragment;

/**
 * 忘记密码fragment创建过滤器
 */
public class ForgetPasswordFragmentFilter implements FragmentFilter {

    @Override
    public Fragment createFragment(Object... param) {
        return ForgetPasswordWebViewFragment.fetchBonus();
    }
}
