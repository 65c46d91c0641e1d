/*
 * Keeps a process-wide map from any key to a callback, reached through a lazily created singleton.
 * register replaces any earlier callback under an equal key, and get returns null for an unknown
 * key.
 */
package com.huawei.devcloudmobile.Util.callback;

import java.util.HashMap;

public class CallbackManager {


    private static final HashMap<Object, IGlobalCallback> callbacks = new HashMap<>();

    private static class Holder {
        private static final CallbackManager instance = new CallbackManager();
    }

    public static CallbackManager getInstance() {
        return Holder.instance;
    }

    public CallbackManager register(Object key, IGlobalCallback callback) {
        callbacks.put(key, callback);
        return this;
    }

    public IGlobalCallback get(Object key) {
        return callbacks.get(key);
    }

}
