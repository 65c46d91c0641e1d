// Stands in for Umeng's UMConfigure (usage statistics set-up). Nothing is sent anywhere: the
// statistics are kept in memory by MobclickAgent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    static volatile int deviceType;
    static volatile boolean encryptEnabled;
    static volatile boolean logEnabled;

    public static void init(Context context, int deviceType, String pushSecret) {
        UMConfigure.deviceType = deviceType;
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }

    /** With the log on, MobclickAgent writes each page and event it keeps to the Android log. */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
