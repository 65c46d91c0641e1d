/*
 * Exposes the push component to other modules through PushService. Lifecycle and token calls are
 * forwarded to the PushManager singleton, and isMsg and isNotify classify the type value that
 * PushMessageHandle appends to push URLs.
 */
package com.huawei.devcloudmobile.pushComponent.serviceImpl;

import android.content.Context;

import com.huawei.devcloudmobile.componentservice.push.PushService;
import com.huawei.devcloudmobile.pushComponent.PushManager;
import com.huawei.devcloudmobile.pushComponent.message.PushMessageHandle;

public class PushServiceImpl implements PushService {
    @Override
    public void initPushes(Context context) {
        PushManager.getInstance().init(context);
    }

    @Override
    public String getPushToken() {
        return PushManager.getInstance().getToken();
    }

    @Override
    public void savePushToken(String token) {
        PushManager.getInstance().saveToken(token);
    }

    @Override
    public boolean isMsg(String content) {
        // Compares against the enum name, so only the exact uppercase MSG matches, and null
        // content gives false.
        return PushMessageHandle.PushMessageType.MSG.name().equals(content);
    }

    @Override
    public boolean isNotify(String content) {
        // Same rule as isMsg, applied to NOTIFY.
        return PushMessageHandle.PushMessageType.NOTIFY.name().equals(content);
    }

    @Override
    public void resolverError(String error) {
        PushManager.getInstance().resolveError(error);
    }

    @Override
    public void disConnectPush() {
        PushManager.getInstance().disConnectPush();
    }

    @Override
    public void onDestroy() {
        PushManager.getInstance().destroy();
    }
}
