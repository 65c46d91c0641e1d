package com.huawei.devcloudmobile.login.filter;

import android.support.v4.app.Fragment;

import com.huawei.devcloudmobile.login.companylogin.CompanyLoginFragment;

/**
 * 工号登录fragment创建过滤器
 */
public class CompanyFragmentFilter implements FragmentFilter {

    /**
     * Arguments are ignored; the fragment comes from CompanyLoginFragment.newInstance.
     */
    @Override
    public Fragment createFragment(Object... param) {
        return CompanyLoginFragment.newInstance();
    }
}
