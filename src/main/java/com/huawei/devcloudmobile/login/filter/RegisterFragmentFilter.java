/*
 * Creates a new RegisterWebViewFragment through its static fetchBonus method and ignores every
 * argument passed in.
 */
package com.huawei.devcloudmobile.login.filter;

import android.support.v4.app.Fragment;

import com.huawei.devcloudmobile.login.register.RegisterWebViewFragment;

/**
 * 注册fragment创建过滤器
 */
public class RegisterFragmentFilter implements FragmentFilter {

    @Override
    public Fragment createFragment(Object... param) {
        return RegisterWebViewFragment.fetchBonus();
    }
}
