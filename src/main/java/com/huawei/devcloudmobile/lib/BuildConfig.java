package com.huawei.devcloudmobile.lib;

public final class BuildConfig {
}
