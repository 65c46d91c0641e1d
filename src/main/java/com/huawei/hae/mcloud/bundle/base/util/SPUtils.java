package com.huawei.hae.mcloud.bundle.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.it.w3m.core.system.SystemUtil;

/**
 * Values of the bundle kept in one private preferences file.
 */
public final class SPUtils {

    static final String FILE_NAME = "mcloud_bundle_base";

    private SPUtils() {
    }

    static SharedPreferences getPreferences() {
        Context context = SystemUtil.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the value with the type of the default (String, Integer, Boolean, Float or Long); the
     * default when nothing is stored or the context is not known yet.
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = getPreferences();
        if (sp == null || !sp.contains(key)) {
            return defaultObject;
        }
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getAll().get(key);
    }
}
