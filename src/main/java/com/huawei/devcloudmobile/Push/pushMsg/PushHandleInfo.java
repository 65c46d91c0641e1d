/*
 * Holder pairing a target activity with a push Uri; both are typed Object and cast by
 * PushMsgHandle.
 */
package com.huawei.devcloudmobile.Push.pushMsg;

public class PushHandleInfo {
    public Object activity;
    public Object uri;
}
