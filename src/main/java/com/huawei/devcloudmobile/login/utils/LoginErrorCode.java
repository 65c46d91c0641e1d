package com.huawei.devcloudmobile.login.utils;

// 登陆业务异常码
class LoginErrorCode {
}
