/*
 * Keeps per-module unread badge counts and their running total in the "cornerIcon" shared
 * preferences, and pushes the total to the launcher icon badge. Each mutator reads the stored
 * total and module count, works out new values clamped at zero, saves both, and then sends the
 * total through the launcher's badge content provider. Device support and the launcher component
 * are fixed once at construction. On devices without support, every operation does nothing and the
 * getters return 0. BadgeManager reaches it only through synchronized static methods, which
 * serialize these read-modify-write steps.
 */
package com.huawei.it.w3m.core.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.huawei.it.w3m.core.log.LogTool;
import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.core.utility.PreferenceUtils;

import java.util.Locale;

/**
 * @Descrption：badge operate.
 */
class BadgeOperate {

    private static final String TAG = "BadgeOperate";

    private final static String SHARE_NAME = "cornerIcon";

    private final static String TOTAL = "total";

    /**
     * Launcher activity of this app, taken from its launch intent. Its package and class name tell
     * the launcher which icon gets the badge.
     */
    private ComponentName mComponentName;

    private String MANUFACTURER;

    private boolean isSupportDevices;


    BadgeOperate() {
        Context ctx = SystemUtil.getApplicationContext();
        PackageManager packageManager = ctx.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(ctx.getPackageName());
        mComponentName = intent.getComponent();
        // Lower-cased with Locale.ROOT, so the contains check below does not depend on the device
        // language.
        MANUFACTURER = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        // Only manufacturers whose name contains this substring are treated as supporting the
        // badge provider. The flag does not change for the life of the object.
        isSupportDevices = MANUFACTURER.contains("huawei");
    }

    /**
     * add module badge count.
     *
     * @param pkgName module type.
     * @param count   count.
     */
    void addModuleCount(String pkgName, int count) {
        if (!checkDevicesSupport()) {
            return;
        }
        // Both stored values read as 0 when absent, so the first call for a module starts from
        // zero.
        int total = getTotal();
        int moduleCount = getModleCount(pkgName);
        int newTotal = total + count;
        int newModuleCount = moduleCount + count;
        log("addModuleCount", format("pkg:%s, count:%d, [current] total:%d,%s:%d  [after] total:%d,%s:%d", pkgName,
                count, total, pkgName, moduleCount, newTotal, pkgName, newModuleCount));
        // A delta that would push the module below zero removes only what the module held. For
        // example, total 10, module 3 and count -5 give 5 and -2. The total then becomes 5 + 5 - 3
        // = 7, and the module is reset to 0.
        if (newModuleCount < 0) {
            newTotal -= count;
            newTotal -= moduleCount;
            log("changeModuleCount", pkgName + " module count less than 0, reset to 0");
            newModuleCount = 0;
        }
        // Clamped on its own, in case the stored total is already smaller than what the module
        // subtracts.
        if (newTotal < 0) {
            log("addModuleCount", pkgName + " total count less than 0, reset to 0");
            newTotal = 0;
        }
        // Counts are saved before the launcher update, so they stay changed even if that update
        // fails.
        saveTotalCount(newTotal);
        saveModuleCount(pkgName, newModuleCount);
        applyBadgeCount(newTotal);
    }

    /**
     * set module badge count.
     *
     * @param pkgName module type.
     * @param count   count.
     */
    void setModuleCount(String pkgName, int count) {
        if (!checkDevicesSupport()) {
            return;
        }
        int total = getTotal();
        int moduleCount = getModleCount(pkgName);
        // Swaps the module's old share of the total for the new one. For example, total 10, module
        // 3 and count 5 give 12.
        int newTotal = total - moduleCount + count;
        log("setModuleCount", format("pkg:%s, count:%d, [current] total:%d,%s:%d  [after] total:%d,%s:%d", pkgName,
                count, total, pkgName, moduleCount, newTotal, pkgName, count));
        // A negative target is treated as 0. For example, total 10, module 3 and count -2 give 5,
        // and then 7 once the -2 is added back.
        if (count < 0) {
            newTotal -= count;
            log("changeModuleCount", pkgName + " module count less than 0, reset to 0");
            count = 0;
        }
        if (newTotal < 0) {
            log("changeModuleCount", pkgName + " total count less than 0, reset to 0");
            newTotal = 0;
        }
        saveTotalCount(newTotal);
        saveModuleCount(pkgName, count);
        applyBadgeCount(newTotal);
    }

    /**
     * get module badge count.
     *
     * @param pkgName module type.
     * @return badge.
     */
    int getModuleBadgeCount(String pkgName) {
        if (!checkDevicesSupport()) {
            return 0;
        }
        log("getModuleCount", "pkgName:" + pkgName);
        return getModleCount(pkgName);
    }

    /**
     * get total badge count.
     *
     * @param pkgName module type.
     * @return badge.
     */
    int getTotalBadge(String pkgName) {
        if (!checkDevicesSupport()) {
            return 0;
        }
        log("getTotalBadge", "pkgName:" + pkgName);
        return getTotal();
    }

    /**
     * clear module badge count.
     *
     * @param pkgName module type.
     */
    void clearModlueCount(String pkgName) {
        if (!checkDevicesSupport()) {
            return;
        }
        int total = getTotal();
        int moduleCount = getModleCount(pkgName);
        int newTotal = total - moduleCount;
        log("clearModlueCount", format("pkg:%s, [current] total:%d,%s:%d  [after] total:%d,%s:%d", pkgName, total,
                pkgName, moduleCount, newTotal, pkgName, 0));
        if (newTotal < 0) {
            log("changeModuleCount", pkgName + " total count less than 0, reset to 0");
            newTotal = 0;
        }
        // The module is zeroed and its former count comes off the total. For example, total 10 and
        // module 3 leave 7.
        saveModuleCount(pkgName, 0);
        saveTotalCount(newTotal);
        applyBadgeCount(newTotal);
    }

    /**
     * clear all badge count.
     *
     * @param pkgName module type.
     */
    void clearAll(String pkgName) {
        if (!checkDevicesSupport()) {
            return;
        }
        log("clearAll", "pkgName:" + pkgName);
        // Clearing the whole file removes the total key and every module key in one step.
        SharedPreferences preferences = PreferenceUtils.getSharedPreferences(SHARE_NAME);
        if (preferences == null) {
            log("clearAll", "PreferenceUtils.getSharedPreferences return null.");
            return;
        }
        preferences.edit().clear().apply();
        applyBadgeCount(0);
    }

    /**
     * Logs on every rejected call, not only the first.
     */
    private boolean checkDevicesSupport() {
        if (!isSupportDevices) {
            log("checkDevicesSupport", "not support this devices. devices is " + MANUFACTURER);
        }
        return isSupportDevices;
    }

    /**
     * apply badge.
     *
     * @param badgeCount total badge count.
     */
    private void applyBadgeCount(int badgeCount) {
        // Any Throwable from the provider call is logged and swallowed here, so a failed badge
        // update never reaches callers and never undoes the saved counts.
        try {
            Context ctx = SystemUtil.getApplicationContext();
            if (ctx == null) {
                log("applyBadgeCount", "context is null");
                return;
            }

            Bundle bundle = new Bundle();
            // The bundle names the app's launcher component and carries the total, not any one
            // module's count.
            bundle.putString("package", mComponentName.getPackageName());
            bundle.putString("class", mComponentName.getClassName());
            bundle.putInt("badgenumber", badgeCount);
            String CONTENT_URI = "content://com.huawei.android.launcher.settings/badge/";
            ctx.getContentResolver().call(Uri.parse(CONTENT_URI), "change_badge", null, bundle);
        } catch (Throwable e) {
            LogTool.p(TAG, "[applyBadgeCount]", e);
        }
    }

    private void saveModuleCount(String pkgName, int count) {
        PreferenceUtils.save(SHARE_NAME, pkgName, count);
    }

    private void saveTotalCount(int total) {
        // Stored in the same file as the module keys, so a module type equal to this key would
        // share its entry.
        PreferenceUtils.save(SHARE_NAME, TOTAL, total);
    }


    private int getModleCount(String type) {
        // A missing key reads as 0.
        return PreferenceUtils.read(SHARE_NAME, type, 0);
    }

    private int getTotal() {
        return PreferenceUtils.read(SHARE_NAME, TOTAL, 0);
    }

    /**
     * log print.
     *
     * @param method method.
     * @param msg    content.
     */
    private void log(String method, String msg) {
        LogTool.p(TAG, "[" + method + "] " + msg);
    }

    /**
     * format log content.
     *
     * @param format content format
     * @param args   param
     * @return log content.
     */
    private String format(String format, Object... args) {
        // Uses the device locale, so numbers in log lines may be written in local digits.
        return String.format(Locale.getDefault(), format, args);
    }

}
