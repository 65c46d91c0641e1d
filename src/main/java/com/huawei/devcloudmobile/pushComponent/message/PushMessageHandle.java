/*
 * Filters incoming push messages and delivers each one either as a system notification or as a
 * message-bus event. dispatchMessage first asks isInterceptMessage whether the current user should
 * get it. performDispatchMessage then appends a type parameter to the push URL and picks the
 * channel by whether the app is in the foreground. The URL in PushBean.content must already carry
 * a query string, because parameters are appended with a leading ampersand.
 */
package com.huawei.devcloudmobile.pushComponent.message;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.huawei.devcloudmobile.componentlib.router.Router;
import com.huawei.devcloudmobile.componentservice.main.UserInfoService;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.bus.DevCloudBusManager;
import com.huawei.devcloudmobile.lib.utils.ForegroundCheckUtils;
import com.huawei.devcloudmobile.lib.utils.PreferencesUtils;
import com.huawei.devcloudmobile.pushComponent.PushManager;
import com.huawei.devcloudmobile.pushComponent.bean.PushBean;

public class PushMessageHandle {
    private static final String TAG = PushMessageHandle.class.getName();

    /**
     * NOTIFY and MSG become the URL's type value, and PushServiceImpl.isMsg and isNotify compare
     * strings against these names.
     */
    public enum PushMessageType {
        NOTIFY,
        MSG;

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public static void dispatchMessage(PushBean pushBean, Context context) {
        Context applicationContext = context.getApplicationContext();
        if (!isInterceptMessage(pushBean, applicationContext)) {
            performDispatchMessage(applicationContext, pushBean);
        }
    }

    /**
     * 用户关闭了推送、消息不是推送给当前登录用户或区域不一致时，拦截
     */
    private static boolean isInterceptMessage(PushBean pushBean, Context context) {
        String userName = ((UserInfoService) Router.getInstance().get(UserInfoService.class.getName())).getUserName();
        // Only a stored 0 means push is switched off; the default of -1 for an unset key does not
        // block the message.
        int isPush = PreferencesUtils.getIntOrDefault(context, userName + "push", -1);
        if (isPush == 0) {
            return true;
        }
        String pushUrl = pushBean.content;
        Uri uri = Uri.parse(pushUrl);
        // A message passes only when usersId contains the user name as a case-insensitive
        // substring and host, parsed as an int, equals the stored current_region (default 0).
        // Example: ?usersId=alice,bob&host=2 for user Alice in region 2 is delivered; region 3, or
        // a URL with no usersId, is intercepted.
        String users = uri.getQueryParameter("usersId");
        //登录用户推送过滤
        if (!TextUtils.isEmpty(users) && !TextUtils.isEmpty(userName) && users.toLowerCase().contains(userName.toLowerCase())) {
            //判断当前区域是否相同，相同不拦截反之拦截
            int currentRegion = Integer.parseInt(uri.getQueryParameter("host"));
            if (currentRegion == PreferencesUtils.getIntOrDefault(context, "current_region", 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据应用是否在前台，发送通知或通过消息总线发送消息
     */
    private static void performDispatchMessage(Context context, PushBean pushBean) {
        String title = pushBean.title;
        String pushUrl = pushBean.content;
        // In the background the URL goes into a notification; in the foreground the URL, with an
        // extra tip parameter, is posted on DevCloudBusManager instead.
        if (!ForegroundCheckUtils.isAppForeground()) {
            //发送通知
            pushUrl += "&type=" + PushMessageType.NOTIFY;
            DevCloudLog.info(TAG, pushUrl);
            dispatchNotifyMessage(context, "您有最新未读消息", pushUrl, title);
        } else {
            //发送消息
            pushUrl += "&tip=您有最新未读消息，请前往查看&type=" + PushMessageHandle.PushMessageType.MSG;
            DevCloudLog.info(TAG, pushUrl);
            dispatchMsgMessage(pushUrl);
        }
    }

    /**
     * 调用原生接口发送通知
     */
    private static void dispatchNotifyMessage(Context context, String tip, String pushUrl, String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push URL is the intent's data, so the activity handling this action receives it when
        // the notification is tapped.
        Intent intent = new Intent("com.huawei.devcloud.action", Uri.parse(pushUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, PushManager.PUSH_NOTIFY_REQUEST_ID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The small icon is looked up by the name app_logo in the host package at runtime.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getResources().getIdentifier("app_logo", "drawable",
                        context.getPackageName()))
                .setContentText(tip)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        // The clock truncated to int serves as the notification ID, so successive messages
        // normally get different IDs and do not replace each other.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * 通过消息总线发送消息
     */
    private static void dispatchMsgMessage(String pushUrl) {
        DevCloudBusManager.postEvent(pushUrl);
    }
}
