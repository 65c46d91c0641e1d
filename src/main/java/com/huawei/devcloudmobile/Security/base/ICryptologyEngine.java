/*
 * Contract for an engine that turns clear text into cipher text and back, using a key, an Android
 * context and extra string parameters. Either direction can fail with CipherException.
 */
package com.huawei.devcloudmobile.Security.base;

import android.content.Context;

import com.huawei.devcloudmobile.Security.exception.CipherException;

import java.util.Map;

public interface ICryptologyEngine {

    /**
     * Shared do-nothing callback, declared with a raw type, used when a caller passes no callback.
     */
    EngineCallback NO_OP_CALLBACK = new EngineCallback<Object>() {

        @Override
        public void onStart(Context ctx, Map<String, String> params) {

        }

        @Override
        public void onSuccess(Object result) {

        }

        @Override
        public void onError(Exception e) {
        }

    };

    String encrypt(Context context, String key, String clearText, Map<String, String> params) throws CipherException;

    String decrypt(Context context, String key, String encryptText, Map<String, String> params) throws CipherException;

}
