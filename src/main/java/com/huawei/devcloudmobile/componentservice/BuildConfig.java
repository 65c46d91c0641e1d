package com.huawei.devcloudmobile.componentservice;

public final class BuildConfig {}
