/*
 * Adapts the engine interface to the Umeng SDK: page, lifecycle and event calls go straight to
 * MobclickAgent, and init configures the SDK before any of them.
 */
package com.huawei.devcloudmobile.applicationStatistics.umeng;

import android.content.Context;

import com.huawei.devcloudmobile.applicationStatistics.IStatisticsEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * 友盟数据统计实现类
 */
public class UMStatisticsEngine implements IStatisticsEngine {

    @Override
    public void init(Context context) {
        // 初始化友盟 SDK 并配置统计选项
        UMConfigure.init(context, 1, null);
        // Turns off the SDK's encryption and turns on its logging; the next call also has it
        // collect exceptions the app does not catch.
        UMConfigure.setEncryptEnabled(false);
        UMConfigure.setLogEnabled(true);
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    @Override
    public void onPageStart(Context context, String name) {
        MobclickAgent.onPageStart(name);
    }

    @Override
    public void onPageEnd(Context context, String name) {
        // Like onPageStart, this call forwards the page name.
        MobclickAgent.onPageEnd(name);
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void onEvent(Context context, String name) {
        // Begins a timed event that onEventEnd closes by the same name; onEventWithLabel instead
        // records a one-off event.
        MobclickAgent.onEventBegin(name);
    }

    @Override
    public void onEventEnd(Context context, String name) {
      MobclickAgent.onEventEnd(name);
    }

    @Override
    public void flush(Context context) {
        // onKillProcess has the SDK save its pending data before the process ends.
        MobclickAgent.onKillProcess(context);
    }

    @Override
    public void onEventWithLabel(Context context, String name) {
        MobclickAgent.onEvent(context, name);
    }

}
