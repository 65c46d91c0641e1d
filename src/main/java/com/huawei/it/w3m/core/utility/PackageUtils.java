package com.huawei.it.w3m.core.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.huawei.it.w3m.core.system.SystemUtil;

/**
 * Version of the host app, read from its package info.
 */
public class PackageUtils {

    private static final String TAG = "PackageUtils";

    private PackageUtils() {
    }

    /**
     * Returns null when the package info can't be read.
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    /**
     * Returns 0 when the package info can't be read.
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        Context context = SystemUtil.getApplicationContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found: " + context.getPackageName(), e);
            return null;
        }
    }
}
