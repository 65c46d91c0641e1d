package com.huawei.it.w3m.core.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.it.w3m.core.system.SystemUtil;

/**
 * Reads and writes values in a named private preferences file of the application.
 */
public class PreferenceUtils {

    private PreferenceUtils() {
    }

    /**
     * Returns null while the application context is not set.
     */
    public static SharedPreferences getSharedPreferences(String name) {
        Context context = SystemUtil.getApplicationContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Saves a Boolean, Integer, Long, Float or String; any other value is saved as its string.
     */
    public static void save(String name, String key, Object value) {
        SharedPreferences preferences = getSharedPreferences(name);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static int read(String name, String key, int defValue) {
        SharedPreferences preferences = getSharedPreferences(name);
        return preferences == null ? defValue : preferences.getInt(key, defValue);
    }
}
