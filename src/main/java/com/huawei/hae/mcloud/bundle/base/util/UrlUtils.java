package com.huawei.hae.mcloud.bundle.base.util;

import java.util.Locale;

public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * True for a logout URL, whose response cookies must not be kept.
     */
    public static boolean isLogout(String url) {
        return url != null && url.toLowerCase(Locale.ENGLISH).contains("logout");
    }
}
