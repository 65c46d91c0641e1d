/*
 * Holds no constants or members at present.
 */
package com.huawei.devcloudmobile.Security;

public class SecurityConstants {
}
