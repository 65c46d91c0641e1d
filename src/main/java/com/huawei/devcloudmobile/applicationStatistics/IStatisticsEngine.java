package com.huawei.devcloudmobile.applicationStatistics;

import android.content.Context;

/**
 * 数据统计引擎接口定义
 */
public interface IStatisticsEngine {

    /**
     * 执行有关该引擎的初始化操作
     */
    void init(Context context);


    /**
     * 在 Activity 恢复时调用
     */
    void onResume(Context context);

    /**
     * 在 Activity 暂停时调用
     */
    void onPause(Context context);

    /**
     * 用于实现页面统计
     */
    void onPageStart(Context context, String name);

    /**
     * 用于实现页面统计
     *
     * @param name 页面名称
     */
    void onPageEnd(Context context, String name);

    /**
     * 用于实现事件统计
     */
    void onEvent(Context context, String name);

    /**
     * 此方法为结束事件统计
     *
     * @param name 要结束的事件名称
     */
    void onEventEnd(Context context, String name);

    /**
     * 带上下文的事件统计
     *
     * @param name 要统计数据的事件名称
     */
    void onEventWithLabel(Context context, String name);

    /**
     * 刷新统计数据
     */
    void flush(Context context);

}
