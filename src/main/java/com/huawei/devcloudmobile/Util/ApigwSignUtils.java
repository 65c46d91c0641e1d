package com.huawei.devcloudmobile.Util;

import com.huawei.devcloudmobile.Constants.Constants;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs API-gateway requests (headers X-HW-DATE and X-HW-SIGN, X-HW-SIGN-ALGOS: hmac-sha256).
 * The key is the gateway app key from Constants.getApiInfo().
 */
public class ApigwSignUtils {

    /**
     * UTC time of the request; the same value goes into the X-HW-DATE header and the signature.
     */
    public static String getSignDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * HMAC-SHA256, hex encoded, over: method, service path (from "/devcloud"), the parameters
     * sorted by name as name=value joined by '&', and the date, one per line.
     */
    public static String generateSign(String serviceUri, String method, Map<String, String> params, String date) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        String content = method + "\n" + serviceUri + "\n" + query + "\n" + date;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Constants.getApiInfo().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sign = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sign) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
