/*
 * Checks the server for a newer app version and opens the download page once both the version
 * check and a project step have completed. checkUpdate posts the ANDROID channel request.
 * AppUpdateCallback tells the optional listener that the check is done, and parseVersionResponse
 * reads the result, stores apk size and location, and calls changeState with versionComplete when
 * the server's versionCode is higher than the installed one. changeState is a small state machine
 * over currentState: the first event is only recorded, and the download page opens when the other
 * of versionComplete and projectComplete arrives. The object is a lazily created singleton, and
 * reset returns it to the default state.
 */
package com.huawei.devcloudmobile.login.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Activity.DownloadManagerActivity;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.Util.DownloadManagerUtils;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUtil {
    private static VersionUtil instance;

    private static final String TAG = VersionUtil.class.getName();
    private DevCloudDialog dialog;
    private String location;
    private String locationCode;
    private String versionName;
    private int forceUpdate;
    private int apkSize;
    /**
     * Optional; while it is null no progress callbacks are made.
     */
    OnCheckVersionListener checkListener;


    /**
     * Holds "default", "versionComplete" or "projectComplete". changeState only moves away from
     * "default", so a second event never changes the value until reset.
     */
    public String currentState = "default";


    public static VersionUtil getInstance() {
        if (instance == null) {
            instance = new VersionUtil();
        }
        return instance;
    }

    private VersionUtil() {
    }

    public interface OnCheckVersionListener {
        void onVersionAvailable();
        void onCheckCompleted();
        void onCheckError();
    }

    public void checkUpdate(Activity activity){
        Map<String, String> params = new HashMap<>();
        params.put("channel", "ANDROID");
        MobileHttpService.getInstance().request(new AppUpdateCallback(activity), "hGetAppVersion", params);
    }

    private class AppUpdateCallback extends MobileHttpService.BaseHttpCallback{
        private Activity activity;
        public AppUpdateCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            // onCheckCompleted fires before parsing, so a listener hears completion even when the
            // body then reports an error.
            super.onResponse(retrofitResponse);
            String rc = retrofitResponse.getBody();
            DevCloudLog.debug(TAG, "jdoe retrofitResponse.getBody(): " + retrofitResponse.getBody());
            if (checkListener != null) {
                checkListener.onCheckCompleted();
            }
            parseVersionResponse(rc, activity, checkListener);
        }

        @Override
        public void onFailure(BaseException error) {
            super.onFailure(error);
            if (checkListener != null) {
                checkListener.onCheckCompleted();
                // A transport failure fires onCheckCompleted and then onCheckError, with no state
                // change, so the download page does not open.
                checkListener.onCheckError();
            }
        }
    }

    private void parseVersionResponse(String rc, Activity activity, OnCheckVersionListener checkListener) {
        // An empty body calls no listener method beyond the onCheckCompleted already sent.
        if (!TextUtils.isEmpty(rc)) {
            try {
                JSONObject object = new JSONObject(rc);
                if (TextUtils.equals(object.getString("status"), "success")) {
                    if (checkListener != null) {
                        // onVersionAvailable fires on any success status, before the version
                        // numbers are compared, even when no newer version exists.
                        checkListener.onVersionAvailable();
                    }
                    int code = object.getJSONObject("result").getInt("versionCode");
                    forceUpdate = object.getJSONObject("result").getInt("force");
                    versionName = object.getJSONObject("result").getString("versionName");
                    // apk 尺寸
                    if (object.getJSONObject("result").has("apkSize")) {
                        apkSize = object.getJSONObject("result").getInt("apkSize");
                        PreferencesUtils.putInt(activity, "apkSize", apkSize);
                    }
                    // location 地区对应的编码
                    if (object.getJSONObject("result").has("locationCode")
                            && object.getJSONObject("result").has("location")) {
                        locationCode = object.getJSONObject("result").getString("locationCode");
                        location = object.getJSONObject("result").getString("location");
                        UserInfoStorage.putString("locationCode", locationCode);
                        UserInfoStorage.putString("location", location);
                    }
                    // Only a strictly higher server versionCode moves the state; for example,
                    // server 12 against installed 12 opens nothing and leaves force and
                    // versionName unsaved.
                    if (code > Utils.getAppVersionCode(DevCloudApp.getInstance())) {
                        if (forceUpdate == 0) {
                            changeState(activity, "versionComplete");
                        } else {
                            changeState(activity, "versionComplete");
                        }
                    }
                } else {
                    // A non-success status reports an error to the listener. Malformed JSON is
                    // logged and also reports an error.
                    if (checkListener != null) {
                        checkListener.onCheckError();
                    }
                    DevCloudLog.debug(TAG, "Version request error:\u3000" + object.toString());
                }
            } catch (JSONException e) {
                DevCloudLog.debug(TAG, e.getMessage());
                if (checkListener != null) {
                    checkListener.onCheckError();
                }
            }
        }
    }

    public boolean isDownloadInProgress(Context context) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManagerUtils manager = new DownloadManagerUtils(downloadManager);
        long downloadId = PreferencesUtils.getLong(context, "downloadId");
        // True when the download whose id is saved under downloadId is running, paused or pending;
        // any other status gives false.
        return (manager != null && isDownloadActiveStatus(manager.getDownloadStatus(downloadId)));
    }

    private boolean isDownloadActiveStatus(final int status) {
        boolean isActive = (status == DownloadManager.STATUS_RUNNING)
                || (status == DownloadManager.STATUS_PAUSED)
                || (status == DownloadManager.STATUS_PENDING);
        return isActive;
    }

    // 状态机设计模式
    public void changeState(final Activity activity, String state) {
        DevCloudLog.debug(TAG, state);
        // Example: versionComplete arrives first and is only stored. A later projectComplete then
        // opens the download page and records force and versionName. A repeated versionComplete
        // while in versionComplete does nothing.
        switch (currentState) {
            case "default":
                currentState = state;
                break;
            case "versionComplete":
                if (("projectComplete").equals(state)) {
                    showDownloadPageIfNotCancelled(activity);
                    // force and versionName are written only here, from the fields set by the last
                    // parsed response.
                    UserInfoStorage.putString("force", forceUpdate + "");
                    UserInfoStorage.putString("versionName", versionName);
                }
                break;
            case "projectComplete":
                if (("versionComplete").equals(state)) {
                    // 打开下载管理页面
                    showDownloadPageIfNotCancelled(activity);
                    UserInfoStorage.putString("force", forceUpdate + "");
                    UserInfoStorage.putString("versionName", versionName);
                }
                break;
            default:
                break;
        }
    }

    private void showDownloadPageIfNotCancelled(final Context context) {
        // The page is skipped when isClickCancel holds anything but "0"; a missing value counts as
        // "0".
        String isClickCancel = UserInfoStorage.getString("isClickCancel", "0");
        if (isClickCancel.equals("0")) {
            Intent intent = new Intent(context, DownloadManagerActivity.class);
            context.startActivity(intent);
        }
    }


    public VersionUtil setCheckVersionListener(final OnCheckVersionListener listener) {
        this.checkListener = listener;
        // Returns this so that setting the listener and calling checkUpdate can be chained.
        return this;
    }

    public void reset() {
        // Going back to "default" lets the next event be recorded again; the dialog is dismissed
        // only if it exists and is showing.
        currentState = "default";
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * versionUtil must be assigned before the listener is used, because onClick dereferences it.
     */
    static class VersionDialogDismissListener implements  DialogInterface.OnClickListener{
        VersionUtil versionUtil;
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (versionUtil.checkListener != null) {
            }
            // The dialog closes whichever button was pressed.
            dialog.dismiss();
        }
    }
}
