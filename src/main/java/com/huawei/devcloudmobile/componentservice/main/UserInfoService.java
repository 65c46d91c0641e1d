/*
 * Contract for reading the name of the currently logged-in user.
 */
package com.huawei.devcloudmobile.componentservice.main;

public interface UserInfoService {
    /**
     * 获取用户信息
     *
     * @return 当前登录用户名
     */
    String getUserName();
}
