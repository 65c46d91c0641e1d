/*
 * Holds constants shared by the HTTP layer: base URLs, the default read timeout, and the thread
 * count given to each request executor.
 */
package com.huawei.it.w3m.core.http;

import com.huawei.it.w3m.core.system.Environment;

/**
 * retrofit 配置
 */
public class RetrofitConfig {

    public static final String URL_DOMAIN = Environment.getDomainUrl();
    /**
     * Built once at class initialization from Environment, so a later change to the domain is not
     * reflected here.
     */
    public static final String URL_BASE = URL_DOMAIN + "/m/Service/";
    public static final String W3M_HTTPS_URL_BASE = "https://w3m.example/m/Service/";

    public static final int TIME_OUT = 60 * 1000;           //默认超时时间，单位毫秒

    public static final int THREAD_COUNT_MAX_COMMON = 5;     //普通任务线程池最大线程数
    public static final int THREAD_COUNT_MAX_UPLOAD = 5;     //上传任务线程池最大线程数
    public static final int THREAD_COUNT_MAX_DOWNLOAD = 5;   //下载任务线程池最大线程数

    private RetrofitConfig() {
    }
}
