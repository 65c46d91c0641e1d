/*
 * One Gson with default settings shared across the app; Gson is thread-safe, so sharing it needs
 * no locking.
 */
package com.huawei.it.w3m.core.http.converter.json;

import com.google.gson.Gson;

/**
 * 共享的 Gson 实例。
 */
public final class JsonFactory {

    private static final Gson GSON = new Gson();

    private JsonFactory() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
