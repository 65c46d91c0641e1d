/*
 * Lazily created singleton that subscribes owners to String events from DevCloudBusManager, parses
 * each event as a Uri and dispatches it by its page query parameter to PushMsgHandle.
 * Subscriptions are keyed by the owner's class name, so two instances of one class share one slot.
 * Owners are held through weak references, and unregister disposes and removes the subscription
 * for that class name.
 */
package com.huawei.devcloudmobile.Push.pushMsg;

import android.net.Uri;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.bus.DevCloudBusManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

/**
 * 消息管理类
 */

public class PushMsgManager {

    private final String TAG = PushMsgManager.class.getName();
    private final String projectPrefix = "/project/";
    private final String scrumPrefix = "/scrum/";
    private final String detailPrefix = "/detail/";

    private PushMsgHandle handle = new PushMsgHandle();

    private static PushMsgManager instance = null;

    public static PushMsgManager getInstance() {
        if (PushMsgManager.instance == null) {
            PushMsgManager.instance = new PushMsgManager();
        }
        return PushMsgManager.instance;
    }

    private ArrayMap<String, Disposable> disposables = new ArrayMap<>();

    public void register(Object owner){
//        调用者类名
        String callerName = owner.getClass().getName();
        // Registering is a no-op while an entry exists for the class name, even if that disposable
        // was already disposed; only unregister, by removing the entry, allows a new subscription.
        if (!disposables.containsKey(callerName) || disposables.get(callerName) == null){
            // The weak reference lets the owner be garbage-collected while still subscribed;
            // events arriving after that are dropped by the null check below.
            final WeakReference weakRef = new WeakReference(owner);
            Disposable disposable = ((Observable) new DevCloudBusManager().observe(String.class)).subscribe(new Consumer() {
                // 收到推送消息后分发
                @Override
                public void accept(Object o) throws Exception {
                    String message = (String) o;
                    DevCloudLog.debug(TAG, "Push:  " + message);
                    if (null != weakRef.get()) {
                        dispatch(weakRef.get(), Uri.parse(message));
                    }
                }
            });
            disposables.put(callerName, disposable);
        }
    }

    public void dispatch(Object obj, Uri uri){
        String page = uri.getQueryParameter("page");
        PushHandleInfo handleInfo = new PushHandleInfo();
        handleInfo.activity = obj;
        handleInfo.uri = uri;
        // A missing page becomes "" and falls to default, as does any value other than workDetail
        // or message; for example, ?page=message posts code 101.
        switch (page == null ? "" : page){
            case "workDetail":
                postMessage(100,handleInfo);
                break;
            case "message":
                postMessage(101, handleInfo);
                break;
            default: break;

        }
    }

    private void postMessage(int what, Object obj){
        // Navigation runs later on the handler's Looper thread rather than inline in the bus
        // callback.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handle.sendMessage(msg);
    }

    public void unregister(Object owner){
        if (disposables != null){
            Disposable disposable = disposables.get(owner.getClass().getName());
            if (disposable != null && !disposable.isDisposed()){
                disposable.dispose();
            }
            // The entry is removed even when no live disposable was found, which lets register
            // subscribe that class again.
            disposables.remove(owner.getClass().getName());
        }
    }
}
