/*
 * Static entry point to ForegroundCallbacks: init stores the Application and registers the
 * tracker, and later calls query or subscribe through that shared instance.
 */
package com.huawei.devcloudmobile.lib.utils;

import android.app.Application;

import com.huawei.devcloudmobile.lib.DevCloudLog;

public class ForegroundCheckUtils {
    private static Application application;

    private static final String tag = ForegroundCheckUtils.class.getName();

    public static void init(Application context) {
        application = context;
        ForegroundCallbacks.register(application);
    }

    public static boolean isAppForeground() {
        // Defaults to true, so callers treat the app as foreground when init has not been called.
        boolean isAppForeground = true;
        if (application == null) {
            DevCloudLog.warn(tag, "DevCloudApp is null,maybe app progress not exist!");
        } else {
            isAppForeground = ForegroundCallbacks.getInstance(application).isInForeground();
        }
        return isAppForeground;
    }

    public static void addStateChangeListener(ForegroundCallbacks.onStateChangeListener stateChangeListener) {
        // Passes the stored application, so this reaches the same instance that init registered.
        ForegroundCallbacks.getInstance(application).addStateChangeListener(stateChangeListener);
    }
}
