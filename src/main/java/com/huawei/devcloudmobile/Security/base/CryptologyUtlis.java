/*
 * Builds and runs one encrypt or decrypt request. create() makes an instance, then setText,
 * putParam and setEncryptMode or setDecryptMode fill it before execute() or executeAsync() runs
 * it. execute() works on the calling thread, while executeAsync() runs the work on RxJava's io
 * scheduler and reports through an EngineCallback. Both paths call encrypt or decrypt, which pass
 * straight to one static ICryptologyEngine that every instance shares. If no mode was set, both
 * paths hand back the text unchanged.
 */
package com.huawei.devcloudmobile.Security.base;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.huawei.devcloudmobile.Security.AESandPBKDF2Engine;
import com.huawei.devcloudmobile.Security.exception.CipherException;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class CryptologyUtlis {
    /**
     * Selects the branch in both execute paths: 0x11 means encrypt and 0x22 means decrypt. The
     * default value 0 matches neither case, so the input text passes through as the result.
     */
    private int mode;
    private final String tag = CryptologyUtlis.class.getName();
    private Context context;
    private Map<String, String> params;
    /**
     * Static, so every builder instance and thread uses this same engine object.
     */
    private static ICryptologyEngine engine = new AESandPBKDF2Engine();
    private String name;
    private String text;

    private CryptologyUtlis(Context context) {
        this.context = context;
        params = new ArrayMap<>();
    }

    public static CryptologyUtlis create(Context context) {
        return new CryptologyUtlis(context);
    }

    public CryptologyUtlis setText(String text) {
        this.text = text;
        return this;
    }

    public CryptologyUtlis putParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public CryptologyUtlis setEncryptMode() {
        this.mode = 0x00000011;
        return this;
    }

    public CryptologyUtlis setDecryptMode() {
        this.mode = 0x00000022;
        return this;
    }

    /**
     * onStart runs at once on the caller's thread. The work and onSuccess or onError then run on
     * an io thread, because no observeOn is applied. Callers must switch threads themselves before
     * touching UI.
     */
    public void executeAsync(final EngineCallback callback) {

        // A null callback is replaced by the shared no-op, so the callback calls below never need
        // null checks.
        final EngineCallback finalCallback = (callback == null ? ICryptologyEngine.NO_OP_CALLBACK : callback);
        finalCallback.onStart(context, params);

        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
              String result = text;
                try {
                    switch (mode) {
                        case 0x00000011:
                            result = encrypt(context, name, text, params, finalCallback);
                            break;
                        case 0x00000022:
                            result = decrypt(context, name, text, params, finalCallback);
                            break;
                    }
                    emitter.onNext(result);
                } catch (CipherException e) {
                    emitter.onError(e);
                }
            }
        })
            .subscribeOn(Schedulers.io())

            .subscribe(new Consumer<String>() {
                @Override
                public void accept(String result) {
                    finalCallback.onSuccess(result);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    // Wraps the Throwable so the callback always receives an Exception; the
                    // original CipherException is kept as its cause.
                    finalCallback.onError(new Exception(throwable));
                }
            });
    }

    /**
     * Synchronous variant. On CipherException it logs the error and returns null.
     */
    public String execute() {
        // Starts as the input text, so an unset mode returns the text unchanged.
        String result = text;
        try {
            switch (mode) {
                case 0x00000011:
                    result = encrypt(context, name, text, params, null);
                    break;
                case 0x00000022:
                    result = decrypt(context, name, text, params, null);
                    break;
            }
        } catch (CipherException e) {
            DevCloudLog.error(e.getMessage());
            // Failure is signalled only by a null return; callers cannot tell it apart from an
            // engine that returns null.
            result = null;
        }
        return result;
    }

    String encrypt(Context context, String key, String clearText, Map<String, String> params, EngineCallback callback)
        throws CipherException {
        return engine.encrypt(context, key, clearText, params);
    }

    String decrypt(Context context, String key, String encryptText, Map<String, String> params, EngineCallback callback)
        throws CipherException {
        return engine.decrypt(context, key, encryptText, params);
    }
}
