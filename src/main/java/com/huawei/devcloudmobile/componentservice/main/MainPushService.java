package com.huawei.devcloudmobile.componentservice.main;

/**
 * Entry point for a received push message string; handling is left to the implementation.
 */
public interface MainPushService {
    /**
     * 处理收到的push消息
     *
     * @param msg 收到的push消息
     */
    void handlePushMessage(String msg);
}
