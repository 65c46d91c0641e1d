/*
 * Supplies the user ID kept by login storage as the user name, which PushMessageHandle uses to
 * filter pushes.
 */
package com.huawei.devcloudmobile.serviceImpl;

import com.huawei.devcloudmobile.componentservice.main.UserInfoService;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;

public class UserInfoServiceImpl implements UserInfoService {
    @Override
    public String getUserName() {
        return LoginDataShareStorageUtil.getUserId();
    }
}
