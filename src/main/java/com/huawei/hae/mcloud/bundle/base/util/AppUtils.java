package com.huawei.hae.mcloud.bundle.base.util;

import okhttp3.Headers;
import okhttp3.Request;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * True when the request asks to be answered from the cache only (Cache-Control: only-if-cached).
     */
    public static boolean onlyIfCached(Request request) {
        return request.cacheControl().onlyIfCached();
    }

    /**
     * True when the caller marked the request with the header "needCookie: true".
     */
    public static boolean needCookie(Headers headers) {
        return headers != null && "true".equalsIgnoreCase(headers.get("needCookie"));
    }
}
