package com.huawei.devcloudmobile.componentlib;

public final class BuildConfig {
}
