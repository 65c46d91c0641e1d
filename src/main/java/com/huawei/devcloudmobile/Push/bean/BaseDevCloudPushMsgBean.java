/*
 * Empty class with no fields or methods.
 */
package com.huawei.devcloudmobile.Push.bean;

public class BaseDevCloudPushMsgBean {
}
