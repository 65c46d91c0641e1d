/*
 * Returns a fresh MainFragment from MainFragment.newInstance; any creation arguments are ignored.
 */
package com.huawei.devcloudmobile.login.filter;

import android.support.v4.app.Fragment;

import com.huawei.devcloudmobile.login.main.MainFragment;

/**
 * 主页fragment创建过滤器
 */
public class MainFragmentFilter implements FragmentFilter {

    @Override
    public Fragment createFragment(Object... param) {
        return MainFragment.newInstance();
    }
}
