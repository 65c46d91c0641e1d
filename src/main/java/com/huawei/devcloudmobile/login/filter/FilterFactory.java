/*
 * Maps fixed string keys to FragmentFilter objects, so that callers can create a login-flow
 * fragment by name. The map is static and is filled when the singleton is first built; getFilter
 * then only looks keys up.
 */
package com.huawei.devcloudmobile.login.filter;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * 创建过滤器
 */
public class FilterFactory {
    private static FilterFactory instance;

    private final static Map<String, FragmentFilter> filters = new ArrayMap<>();


    public static FilterFactory getInstance() {
        if (instance == null) {
            instance = new FilterFactory();
        }
        return instance;
    }

    private FilterFactory() {
        // The map is static and outlives any one instance, so this guard stops it from being
        // filled a second time.
        if (filters.isEmpty()) {
            filters.put("MainFragment", new MainFragmentFilter());
            filters.put("UserLoginFragment", new UserLoginFragmentFilter());
            filters.put("CompanyLoginFragment", new CompanyFragmentFilter());
            filters.put("RegisterFragment", new RegisterFragmentFilter());
            // This key gives a StateWebViewFragment. The PrivateStatementFragment class is reached
            // through the "UserAgreement" key instead.
            filters.put("PrivateStatementFragment", new PriStatementFilter());
            filters.put("UserAgreement", new UserAgreementFilter());
            filters.put("ForgetPasswordWebViewFragment", new ForgetPasswordFragmentFilter());
        }
    }

    /**
     * Returns null for any key that is not one of the seven registered above, so the key must
     * match exactly.
     */
    public FragmentFilter getFilter(String type) {
        return filters.get(type);
    }
}
