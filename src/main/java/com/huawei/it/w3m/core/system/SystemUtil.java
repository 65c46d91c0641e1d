/*
 * Keeps the application context in a static field that only this package can set;
 * getApplicationContext returns null until it is set.
 */
package com.huawei.it.w3m.core.system;

import android.content.Context;

public class SystemUtil {

    private static Context applicationContext;

    static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
