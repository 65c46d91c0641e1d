/*
 * Huawei Mobile Services push backend. init builds one HuaweiApiClient with the push API and
 * connection callbacks, then connects it. A successful connection triggers a token request whose
 * callback only logs the result. Failures the user can resolve start a resolution flow tagged with
 * REQUEST_HWPUSH_RESOLVE_ERROR, and its outcome comes back through either resolveError overload,
 * which reconnects on a zero result. The client is the shared state: disConnect releases it, and
 * getTokenAsyn and deleteToken check it before use.
 */
package com.huawei.devcloudmobile.pushComponent.hw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.pushComponent.IBasePush;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HMS 推送模块
 *
 */

public class HWPush implements IBasePush {
    public static final String TAG = "HWPush";

    /**
     * Intent extra key that resolveError(int, int, Intent) reads for the resolution result code.
     */
    public static final String EXTRA_RESULT = "intent.extra.RESULT";

    /**
     * Null until init runs and null again after disConnect; the methods here check it for null
     * before calling it.
     */
    private HuaweiApiClient mHuaweiApiClient;

    /**
     * Static, so the value stored by saveToken is shared by every HWPush instance and outlives
     * disConnect.
     */
    public static String pushToken;

    @Override
    public void init(final Context context) {
        // Reuses an existing client, so a repeated init only reconnects instead of building new
        // callbacks.
        if (mHuaweiApiClient == null) {
            initClient(context);
        }
        connect();
    }

    /**
     * Request code passed to the HMS resolution call and compared on return by both resolveError
     * overloads.
     */
    public static final int REQUEST_HWPUSH_RESOLVE_ERROR = 10010;

    /**
     * Same logic as resolveError(int, int, Intent), but the codes come from a JSON string. Bad
     * JSON or a missing key is only printed.
     */
    @Override
    public void resolveError(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int requestCode = jsonObject.getInt("requestCode");
            int resultCode = jsonObject.getInt("resultCode");
            // Results carrying any other request code are ignored without logging.
            if (requestCode == REQUEST_HWPUSH_RESOLVE_ERROR) {
                if (resultCode == Activity.RESULT_OK) {
                    // Push/PushUtil.reportActivityResult puts the EXTRA_RESULT value under "result".
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        DevCloudLog.info(TAG, "错误成功解决");
                        //重新连接推送服务
                        if (mHuaweiApiClient != null && !mHuaweiApiClient.isConnecting() && !mHuaweiApiClient.isConnected()) {
                            mHuaweiApiClient.connect();
                        }
                    } else if (result == 13) {
                        DevCloudLog.warn(TAG, "解决错误过程被用户取消");
                    } else if (result == 8) {
                        DevCloudLog.warn(TAG, "发生内部错误，重试可以解决");
                    } else {
                        DevCloudLog.warn(TAG, "未知返回码");
                    }
                } else {
                    // A non-OK activity result is logged without reading the "result" key.
                    DevCloudLog.warn(TAG, "调用解决方案发生错误");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        disConnect();
    }

    @Override
    public String getToken() {
        return pushToken;
    }

    @Override
    public void saveToken(String token) {
        pushToken = token;
    }

    private void initClient(final Context context) {
        // Every callback uses the context captured here. The suspend-reconnect and
        // failure-resolution paths act only when it is an Activity.
        mHuaweiApiClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        DevCloudLog.info(TAG, "HuaweiApiClient 连接成功");
                        // Each successful connection, reconnects included, requests a fresh token.
                        getTokenAsyn(context);
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        DevCloudLog.warn(TAG, "HuaweiApiClient 异常断开连接");
                        //同activity生命周期绑定 activity处于活动状态时才去连接
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            if (!activity.isDestroyed() && !activity.isFinishing()) {
                                connect();
                            }
                        }
                    }
                })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        DevCloudLog.warn(TAG, "HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());
                        // The resolution UI launches only for errors HMS marks as user-resolvable
                        // and only with an Activity context; otherwise the failure is just logged.
                        if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
                            if (context instanceof Activity) {
                                HuaweiApiAvailability.getInstance().resolveError((Activity) context,
                                        connectionResult.getErrorCode(), REQUEST_HWPUSH_RESOLVE_ERROR);
                            }
                        }
                    }
                })
                .build();
    }

    public void connect() {
        // Skips only when the client is missing or already connected.
        if (mHuaweiApiClient != null && !mHuaweiApiClient.isConnected()) {
            mHuaweiApiClient.connect();
        }
    }

    @Override
    public void disConnect() {
        // The client is released and set to null whether it is connected, still connecting or
        // failed, and the next init builds a new one.
        if (mHuaweiApiClient != null) {
            mHuaweiApiClient.disconnect();
            mHuaweiApiClient = null;
        }
    }

    private void getTokenAsyn(final Context context) {
        // When the client is gone, init rebuilds and connects it, and onConnected then requests
        // the token again.
        if (mHuaweiApiClient == null) {
            DevCloudLog.error(TAG, "HuaweiApiClient未初始化！开始初始化并尝试连接HuaweiApiClient,获取Token");
            init(context);
        } else if (!mHuaweiApiClient.isConnected()) {
            DevCloudLog.error(TAG, "获取token失败，原因：HuaweiApiClient未连接！");
            mHuaweiApiClient.connect();
        } else {
            // The callback only logs the token and its return code; nothing here stores the token
            // in pushToken.
            HuaweiPush.HuaweiPushApi.getToken(mHuaweiApiClient).setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult tokenResult) {
                    DevCloudLog.info(TAG, "调用获取token成功，tokenResult-> " + tokenResult.getTokenRes().getToken()
                            + ", " + tokenResult.getTokenRes().getRetCode());
                }
            });
        }
    }

    /**
     * Handles an Activity result. data must be non-null when resultCode is RESULT_OK. A missing
     * extra reads as 0, which counts as resolved and triggers a reconnect.
     */
    public void resolveError(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_HWPUSH_RESOLVE_ERROR) {
            if (resultCode == Activity.RESULT_OK) {
                int result = data.getIntExtra(EXTRA_RESULT, 0);
                if (result == 0) {
                    DevCloudLog.info(TAG, "错误成功解决");
                    //重新连接推送服务
                    if (mHuaweiApiClient != null && !mHuaweiApiClient.isConnecting() && !mHuaweiApiClient.isConnected()) {
                        mHuaweiApiClient.connect();
                    }
                } else if (result == 13) {
                    DevCloudLog.warn(TAG, "解决错误过程被用户取消");
                } else if (result == 8) {
                    DevCloudLog.warn(TAG, "发生内部错误，重试可以解决");
                } else {
                    DevCloudLog.warn(TAG, "未知返回码");
                }
            } else {
                DevCloudLog.warn(TAG, "调用解决方案发生错误");
            }

        }
    }

    /**
     * Deletion runs only with a connected client. A client that is not connected is told to
     * connect, and the token is not deleted in that call.
     */
    public void deleteToken(final String token) {
        if (mHuaweiApiClient == null) {
            DevCloudLog.error(TAG, "HuaweiApiClient未初始化！");
        } else if (mHuaweiApiClient != null && !mHuaweiApiClient.isConnected()) {
            DevCloudLog.error(TAG, "注销Token失败，HuaweiApiClient未连接");
            mHuaweiApiClient.connect();
        } else {
            // The single emitted token is dropped when it is null or empty, so neither the delete
            // nor the success log happens. Otherwise deleteToken runs on an IO scheduler thread,
            // and its exceptions reach the error consumer.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    e.onNext(token);
                }
            })
                    .filter(new Predicate<String>() {
                        @Override
                        public boolean test(String string) throws Exception {
                            return !TextUtils.isEmpty(string);
                        }
                    })
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(String s) throws Exception {
                            HuaweiPush.HuaweiPushApi.deleteToken(mHuaweiApiClient, s);
                            // The empty string only signals the success consumer; the result of
                            // the delete is not inspected.
                            return "";
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            DevCloudLog.info(TAG + " -> 注销Token成功");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            DevCloudLog.warn(TAG + " -> 注销Token失败");
                        }
                    });
        }
    }

}
