/*
 * Holds a user name and password as two public mutable fields, with no logic of its own.
 */
package com.huawei.devcloudmobile.login.data.source;

public class LoginInfo {
    public String userName;

    public String password;
}
