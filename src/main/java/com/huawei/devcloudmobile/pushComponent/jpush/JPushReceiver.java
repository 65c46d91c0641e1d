/*
 * Receives JPush SDK broadcasts and branches on the intent action. Registration and reconnection
 * events get the registration ID and pass it to MainPushService for upload, unless
 * SystemUtils.isHuaweiLauncher is true. Custom messages become a PushBean that PushMessageHandle
 * filters and shows. Notification, open and rich-push events are only logged.
 */
package com.huawei.devcloudmobile.pushComponent.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.huawei.devcloudmobile.componentlib.router.Router;
import com.huawei.devcloudmobile.componentservice.main.MainPushService;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.utils.SystemUtils;
import com.huawei.devcloudmobile.pushComponent.bean.PushBean;
import com.huawei.devcloudmobile.pushComponent.message.PushMessageHandle;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    static final String TAG = JPushReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is logged and the broadcast dropped, so the receiver
        // never crashes. This includes a null extras bundle, which fails in printBundle.
        try {
            Bundle bundle = intent.getExtras();
            DevCloudLog.debug(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + JPushUtil.printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                DevCloudLog.debug(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                // The null check skips the upload when the router holds no MainPushService.
                MainPushService mainPushService = (MainPushService) Router.getInstance().get(MainPushService.class.getName());
                if (mainPushService != null && !SystemUtils.isHuaweiLauncher(context)) {
                    mainPushService.handlePushMessage(regId);
                }
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                DevCloudLog.debug(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

                // The title and message extras are copied into JSON so Gson can fill PushBean's
                // title and content fields. The content is the push URL that PushMessageHandle
                // parses for its query parameters. A missing extra makes put drop the key, so that
                // field stays null.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", bundle.getString("cn.jpush.android.TITLE"));
                jsonObject.put("content", bundle.getString("cn.jpush.android.MESSAGE"));
                PushBean pushBean = new Gson().fromJson(jsonObject.toString(), PushBean.class);
                PushMessageHandle.dispatchMessage(pushBean, context);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                DevCloudLog.debug(TAG, "[MyReceiver] 接收到推送下来的通知");
                // This extra holds an int, so it is read with getInt.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                DevCloudLog.debug(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                DevCloudLog.debug(TAG, "[MyReceiver] 用户点击打开了通知");
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                DevCloudLog.debug(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // This flag is read from the intent itself and defaults to false, so a missing
                // extra counts as disconnected.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                DevCloudLog.warn(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
                if (connected && !SystemUtils.isHuaweiLauncher(context)) {
                    // On reconnect the ID is fetched from the SDK, not from the broadcast, in the
                    // same way as JPush.init's connected branch.
                    String registerId = JPushInterface.getRegistrationID(context.getApplicationContext());
                    MainPushService mainPushService = (MainPushService) Router.getInstance().get(MainPushService.class.getName());
                    if (mainPushService != null) {
                        mainPushService.handlePushMessage(registerId);
                    }
                }
            } else {
                DevCloudLog.debug(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            // Exceptions thrown further down, such as from PushMessageHandle.dispatchMessage, also
            // end here.
            DevCloudLog.warn(TAG, "[MyReceiver] onReceive failed for " + intent.getAction() + ": " + e);
            return;
        }

    }
}
