/*
 * Implements the push interface on the JPush SDK. If the SDK is already connected, init reads the
 * registration ID and hands it to MainPushService, which uploads it. Otherwise init starts the
 * SDK, and the ID arrives later through JPushReceiver broadcasts. getToken returns the stored ID
 * and saveToken replaces it.
 */
package com.huawei.devcloudmobile.pushComponent.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.huawei.devcloudmobile.componentlib.router.Router;
import com.huawei.devcloudmobile.componentservice.main.MainPushService;
import com.huawei.devcloudmobile.pushComponent.IBasePush;

public class JPush implements IBasePush {
    /**
     * Null until init finds the SDK connected or saveToken is called.
     */
    private String registrationId;

    @Override
    public void init(Context context) {
        boolean connected = JPushInterface.getConnectionState(context.getApplicationContext());
        if (connected) {
            registrationId = JPushInterface.getRegistrationID(context.getApplicationContext());
            MainPushService mainPushService = (MainPushService) Router.getInstance().get(MainPushService.class.getName());
            if (mainPushService != null) {
                mainPushService.handlePushMessage(registrationId);
            }
        } else {
            // Not yet connected, so the SDK is started here and no token is stored.
            JPushInterface.setDebugMode(true);
            JPushInterface.init(context);
        }
    }

    @Override
    public void resolveError(String error) {

    }

    @Override
    public void disConnect() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getToken() {
        return registrationId;
    }

    @Override
    public void saveToken(String token) {
        registrationId = token;
    }
}
