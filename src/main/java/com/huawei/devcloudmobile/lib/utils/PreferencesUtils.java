/*
 * Reads and writes int and boolean values in the private devcloud_config SharedPreferences file;
 * every method opens that file by name, so this class holds no state.
 */
package com.huawei.devcloudmobile.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * get data from preference
 *
 */
public class PreferencesUtils {

    public static int getInt(Context context, String key) {
        // Returns -1 when the key is absent.
        return getIntOrDefault(context, key, -1);
    }

    public static int getIntOrDefault(Context context, String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    /**
     * Sets a boolean value for a preference key
     *
     * @return true if the preferences have been successfully saved
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns whether the write succeeded, so the calling
        // thread waits for the disk write.
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // Absent keys read as false.
        return getBooleanOrDefault(context, key, false);
    }

    private static boolean getBooleanOrDefault(Context context, String key, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }
}
