package com.huawei.devcloudmobile.login.filter;

import android.support.v4.app.Fragment;

/**
 * Fragment  创建过滤器
 */
public interface FragmentFilter {
    /**
     * 创建Fragment
     *
     * @param args 创建参数
     * @return 创建的Fragment
     */
    Fragment createFragment(Object... args);
}
