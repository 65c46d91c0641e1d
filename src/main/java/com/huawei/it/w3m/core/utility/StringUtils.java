package com.huawei.it.w3m.core.utility;

import android.text.TextUtils;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * True when the string is made of decimal digits only (and is not empty).
     */
    public static boolean isDigit(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when both strings have a value and are equal; two empty strings are not a match.
     */
    public static boolean equalValuableString(String str1, String str2) {
        return !TextUtils.isEmpty(str1) && str1.equals(str2);
    }
}
