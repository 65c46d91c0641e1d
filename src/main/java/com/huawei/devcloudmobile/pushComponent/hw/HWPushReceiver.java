/*
 * HMS push broadcast receiver that logs each callback and then defers to the PushReceiver
 * superclass. Opened or button-clicked notifications are cancelled by their id. New tokens are
 * handed to MainPushService through the Router. Pass-through message bytes are decoded as UTF-8
 * JSON into a PushBean and passed to PushMessageHandle.
 */
package com.huawei.devcloudmobile.pushComponent.hw;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.devcloudmobile.componentlib.router.Router;
import com.huawei.devcloudmobile.componentservice.main.MainPushService;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.pushComponent.bean.PushBean;
import com.huawei.devcloudmobile.pushComponent.message.PushMessageHandle;
import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;

/**
 * HMS 推送广播的接收，统一后续消息处理
 *
 */

public class HWPushReceiver extends PushReceiver {
    public static final String TAG = HWPushReceiver.class.getName();

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        String logStr = "event:" + event.name() + ",bundle:" + extras.toString();
        Log.i(TAG, logStr);

        // 通知被打开或通知按钮被点击时，取消该通知并读取附加消息
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // An id of 0, which is also the default when the key is absent, means there is nothing
            // to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = "收到通知附加消息： " + extras.getString("pushMsg");
            Log.i(TAG, content);
        }
        super.onEvent(context, event, extras);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        Log.i(TAG, content);
        // The token reaches MainPushService only when that service is registered in the Router;
        // otherwise it is just logged.
        MainPushService mainPushService = (MainPushService) Router.getInstance().get(MainPushService.class.getName());
        if (mainPushService != null) {
            mainPushService.handlePushMessage(token);
        }
        super.onToken(context, token, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
            Log.i(TAG, "收到一条Push消息： " + content);
            //收到普通消息处理
            PushBean bean = new Gson().fromJson(content, PushBean.class);
            PushMessageHandle.dispatchMessage(bean, context);
        } catch (UnsupportedEncodingException e) {
            DevCloudLog.error(e);
        }
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        // 判断push通道是否连接
        String content = "查询push通道状态： " + (pushState ? "已连接" : "未连接");
        Log.i("PushLog", content);
        // The connection state is only logged before the superclass handles it.
        super.onPushState(context, pushState);
    }

}
