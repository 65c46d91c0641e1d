/*
 * Creates a UserLoginFragment through its static fetchBonus method; arguments to createFragment
 * are not used.
 */
package com.huawei.devcloudmobile.login.filter;

import android.support.v4.app.Fragment;

import com.huawei.devcloudmobile.login.userlogin.UserLoginFragment;

/**
 * 个人登录fragment创建过滤器
 */
public class UserLoginFragmentFilter implements FragmentFilter {

    @Override
    public Fragment createFragment(Object... param) {
        return UserLoginFragment.fetchBonus();
    }
}
