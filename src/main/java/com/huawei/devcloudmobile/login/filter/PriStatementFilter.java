/*
 * Creates a StateWebViewFragment from the first argument, cast to String.
 */
package com.huawei.devcloudmobile.login.filter;

import android.support.v4.app.Fragment;

import com.huawei.devcloudmobile.login.privatestatement.StateWebViewFragment;

/**
 * 隐私声明fragment创建过滤器
 */
public class PriStatementFilter implements FragmentFilter {

    @Override
    public Fragment createFragment(Object... param) {
        // With zero arguments an empty string is passed; a non-String first argument throws
        // ClassCastException.
        return param.length > 0 ? StateWebViewFragment.newInstance((String)param[0]) : StateWebViewFragment.newInstance("");
    }
}
