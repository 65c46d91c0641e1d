/*
 * Null-safe string helpers: null and "" both count as empty, but a string of spaces does not.
 */
package com.huawei.hae.mcloud.bundle.base.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * null becomes "".
     */
    public static String null2String(String str) {
        return str == null ? "" : str;
    }
}
