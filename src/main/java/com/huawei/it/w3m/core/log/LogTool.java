/*
 * Static wrappers over android.util.Log. The i and e variants without a tag use the fixed tag, and
 * p logs at info level under the caller's tag. Every message goes through String.valueOf, so a
 * null message is logged as the text "null".
 */
package com.huawei.it.w3m.core.log;

import android.util.Log;

/**
 * 日志工具类。
 *
 * <p> Description：
 * 统一的日志输出入口，输出到 logcat。p 为流程打印（info 级别）。</p>
 */
public final class LogTool {

    private static final String DEFAULT_TAG = "W3M";

    private LogTool() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void p(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void p(String tag, String msg, Throwable tr) {
        Log.i(tag, String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
