/*
 * Device queries: checks, once per process, whether a listed launcher package handles the home
 * intent, and builds a device identifier by trying the telephony ID, then ANDROID_ID, then the
 * build serial.
 */
package com.huawei.devcloudmobile.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.Arrays;
import java.util.List;

public class SystemUtils {
    private static final String tag = SystemUtils.class.getName();

    private static final List<String> launcherPackages = Arrays.asList("com.huawei.android.launcher");
    /**
     * -1 means not yet checked, 1 found and 0 not found; isHuaweiLauncher fills it on its first
     * call.
     */
    private static int cachedLauncherState = -1;

    /**
     * check if a Huawei launcher is one of the home apps; the result is cached
     *
     * @return true if it is, or false
     */
    public static boolean isHuaweiLauncher(Context context) {
        if (cachedLauncherState == -1) {
            if (hasHuaweiLauncher(context)) {
                cachedLauncherState = 1;
            } else {
                cachedLauncherState = 0;
            }
        }

        return cachedLauncherState != 0;
    }

    private static boolean hasHuaweiLauncher(Context context) {
        boolean hasHuaweiLauncher = false;

        // Stops at the first home activity whose package is in launcherPackages, and every package
        // seen up to that point is logged.
        for (ResolveInfo info : queryHomeActivities(context)) {
            String packageName = info.activityInfo.packageName;

            DevCloudLog.info(tag, packageName + "");

            if (launcherPackages.contains(packageName)) {
                hasHuaweiLauncher = true;
                break;
            }
        }
        return hasHuaweiLauncher;
    }

    private static List<ResolveInfo> queryHomeActivities(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the results to home activities that also accept
        // CATEGORY_DEFAULT.
        return pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static String getDeviceId(Context ctx) {
        String deviceId = "";

        // Any exception from the telephony lookup, such as a missing permission, is logged and
        // leaves deviceId empty, which triggers the ANDROID_ID fallback below.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE); //gets the telephony manager instance
            if (telephonyManager != null) {

                deviceId = telephonyManager.getDeviceId(); // retrieves the device's unique ID
            }
        } catch (Exception e) {
            DevCloudLog.error(e.getMessage());
        }

        // The telephony ID is kept only if it is all digits; an empty value, or one with letters
        // such as "12ab", is replaced by ANDROID_ID.
        if (TextUtils.isEmpty(deviceId) || !deviceId.matches("^[0-9]+$")) {
            deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);//获取硬件唯一标识
        }
        // Fall back to the serial number when the ID is made of zeros only
        if (deviceId == null || deviceId.matches("^[A-Za-z0-9]+$")) {
            if ("0".equals(deviceId) || "000000000000000".equals(deviceId)) {
                deviceId = Build.SERIAL;
            }
        }

        return deviceId;
    }
}
