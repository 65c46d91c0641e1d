/*
 * Closes any Closeable without throwing. An IOException from close is logged as a warning and
 * swallowed, and a null argument is ignored.
 */
package com.huawei.hae.mcloud.bundle.log;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流操作工具类
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * 关闭流，忽略（只记录）关闭时的异常；null 时不做任何事
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w("log", "closeSilently", e);
        }
    }
}
