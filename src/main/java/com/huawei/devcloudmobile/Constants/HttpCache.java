/*
 * Process-wide string cache where markPending first reserves each key with an empty-string
 * placeholder and completeEntry later fills it once and notifies registered listeners. Every
 * access to the map and the listener list goes through one lock.
 */
package com.huawei.devcloudmobile.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class HttpCache {

    public interface HttpCacheListener {
        void onCompleted(String id, String data);
    }

    private static final Map<String, String> cache = new HashMap<>();
    private static ArrayList<HttpCacheListener> listeners = new ArrayList<>();
    private static final Object lock = new Object();

    public static void markPending(String key) {
        synchronized (lock) {
            cache.put(key, "");
        }
    }

    /**
     * Fills only a pending entry. An absent key or one already holding data is left alone and no
     * listener is called, so a second completion neither overwrites nor re-notifies. Listeners run
     * over a copy, so a callback may add or remove listeners.
     */
    public static void completeEntry(String key, String data) {
        synchronized (lock) {
            if (Objects.equals(cache.get(key), "")) {
                cache.put(key, data);
                for (HttpCacheListener listener : new ArrayList<>(listeners)) {
                    listener.onCompleted(key, data);
                }
            }
        }
    }

    /**
     * A pending key returns the empty placeholder, not defaultValue; defaultValue comes back only
     * when the key is absent.
     */
    public static String getCached(String key, String defaultValue) {
        synchronized (lock) {
            String data = cache.get(key);
            return data != null ? data : defaultValue;
        }
    }

    public static void removeEntry(String key) {
        synchronized (lock) {
            cache.remove(key);
        }
    }

    public static void addListener(HttpCacheListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    public static void removeListener(HttpCacheListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    public static void clearAll() {
        synchronized (lock) {
            cache.clear();
            listeners.clear();
        }
    }
}
