package com.huawei.devcloudmobile.pushComponent.bean;

/**
 * A push message as Gson reads it from the payload: the title, and the content, which is the push
 * URL that PushMessageHandle filters and dispatches.
 */
public class PushBean {
    public String title;

    public String content;
}
