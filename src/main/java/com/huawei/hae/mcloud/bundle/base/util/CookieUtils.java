package com.huawei.hae.mcloud.bundle.base.util;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Keeps the cookies a server sets, per host and cloud unit (group), as one "name=value; ..." string
 * ready for a Cookie header.
 */
public final class CookieUtils {

    private CookieUtils() {
    }

    /**
     * The stored cookie string for the URL's host and the group, or null.
     */
    public static String getCookie(String url, String group) {
        SharedPreferences sp = SPUtils.getPreferences();
        return sp == null ? null : sp.getString(key(url, group), null);
    }

    public static boolean hasCookie(String url, String group) {
        return StringUtils.isNotEmpty(getCookie(url, group));
    }

    /**
     * Merges the name=value pair of a Set-Cookie value into the stored cookies (attributes such as
     * Path are dropped); a cookie set to an empty value is removed.
     */
    public static void saveCookie(String url, String setCookie, String group) {
        SharedPreferences sp = SPUtils.getPreferences();
        if (sp == null || StringUtils.isEmpty(setCookie)) {
            return;
        }
        Map<String, String> cookies = parse(sp.getString(key(url, group), null));
        for (String part : setCookie.split("\n")) {
            String pair = part.split(";")[0].trim();
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1).trim();
            if (value.length() == 0) {
                cookies.remove(pair.substring(0, eq).trim());
            } else {
                cookies.put(pair.substring(0, eq).trim(), value);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sp.edit().putString(key(url, group), builder.toString()).apply();
    }

    private static Map<String, String> parse(String cookie) {
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        if (StringUtils.isNotEmpty(cookie)) {
            for (String pair : cookie.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static String key(String url, String group) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        String host = httpUrl == null ? StringUtils.null2String(url) : httpUrl.host();
        return "cookie_" + host + (StringUtils.isEmpty(group) ? "" : "_" + group);
    }
}
