/*
 * Receives push registration tokens from the push component and uploads each one through
 * HttpUtil.uploadPushToken.
 */
package com.huawei.devcloudmobile.serviceImpl;

import com.huawei.devcloudmobile.Push.http.HttpUtil;
import com.huawei.devcloudmobile.componentservice.main.MainPushService;

public class MainPushServiceImpl implements MainPushService {

    @Override
    public void handlePushMessage(String token) {
        HttpUtil.uploadPushToken(token);
    }
}
