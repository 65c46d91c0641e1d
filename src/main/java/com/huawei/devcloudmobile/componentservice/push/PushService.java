package com.huawei.devcloudmobile.componentservice.push;

import android.content.Context;

/**
 * push业务一些接口方法接口类
 */

public interface PushService {
    /**
     * 解析错误异常信息的方法
     */
    public void resolverError(String err);

    /**
     * 注册推送的方法
     */
    public void initPushes(Context context);

    /**
     * 关闭推送的方法
     */
    public void disConnectPush();

    /**
     * 判断是否是可展示的消息
     */
    public boolean isMsg(String message);

    /**
     * 判断是否为可通知栏通知的消息
     */
    public boolean isNotify(String message);

    /**
     * 注销Push
     */
    public void onDestroy();

    /**
     * 保存设备的唯一ID
     */
    public void savePushToken(String token);

    /**
     * 得到保存在本地的设备的唯一ID
     */
    public String getPushToken();
}
