/*
 * Bridges the HTML5 page in a WebView to native Android features: JavaScript calls the public
 * methods, and results go back by loading "javascript:" URLs that invoke the page's callback
 * functions. Bridge calls arrive on a WebView background thread, so most methods post their work
 * to the supplied handler and do nothing when that handler is null. HTTP requests go through
 * HttpCache first, so a cached result is replayed, an in-flight request only gains a listener, and
 * only an uncached key reaches MobileHttpService. A layout listener set up in the constructor
 * measures the soft keyboard and pushes its height to the page until finish removes it.
 */
package com.huawei.devcloudmobile.View.Web;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.huawei.devcloudmobile.Activity.AlbumActivity;
import com.huawei.devcloudmobile.Activity.FileChooserActivity;
import com.huawei.devcloudmobile.Activity.ImagePreviewActivity;
import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.HttpCache;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WebViewFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemDetailFragmentOld;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemFilterFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemListFragment;
import com.huawei.devcloudmobile.FragmentController.FragmentManagement;
import com.huawei.devcloudmobile.FragmentController.FragmentRegister;
import com.huawei.devcloudmobile.FragmentController.Interface.FragmentInterface;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.Media.MediaRecorderController;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.BarUtils;
import com.huawei.devcloudmobile.Util.LaunchAppUtils;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.widget.pickerview.DatePickerView;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:        WebView和H5交互接口
 */
public class JsCommunication {

    private static final String TAG = "JsCommunication";

    /**
     * Preference keys for the work item info that setWorkItemInfo writes and getWorkItemInfo reads
     * back.
     */
    private static final String WORK_ITEM_TYPE = "workItemType";

    private static final String PROJECT_TYPE = "projectType";

    /**
     * UserInfoStorage keys that goToProject writes when switching project; the project type itself
     * goes under the literal key "project_type".
     */
    private static final String PROJECT_SUBJECT = "project_subject";

    private static final String PROJECT_UUID = "project_uuid";

    private static final String PROJECT_TYPE_ID = "workitem_type_id";

    // WebView所在的Activity
    private Activity activity;

    private WebView webView;

    private Handler handler;

    private HttpServiceResultWebImpl httpResultCallback;

    // 页面堆栈管理
    private FragmentManagement fragmentManager;

    // 权限相关常量
    private static final int REQUEST_TAKE_PICTURE_RECORD = 10;

    /**
     * Permissions requested together on API 23 and above before a photo can be taken; the matching
     * request code lets the activity recognise the result.
     */
    private static final String[] cameraRecordStoragePermissions = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int REQUEST_STARTAUDIORECORDER = 11;

    /**
     * Permissions that startAudioRecorder checks and, if missing, requests under
     * REQUEST_STARTAUDIORECORDER.
     */
    private static final String[] audioRecordPermissions = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Starts true and is set false the first time the visible frame reaches the full root height;
     * nothing sets it back, so once cleared the navigation bar is never subtracted again for this
     * object.
     */
    private boolean shouldSubtractNavBar = true;

    /**
     * Measured once in the constructor and reused on every layout pass, so later changes to the
     * bars are not picked up.
     */
    private int statusBarHeight;

    private int navigationBarHeight;

    /**
     * Last keyboard height computed by the layout listener, already multiplied by the window scale
     * ratio before it is sent to the page.
     */
    private int keyboardHeight;

    private ViewGroup contentView;

    /**
     * Fragment that owns this bridge; it gates keyboard updates so that only a primary page of a
     * supported type receives them.
     */
    private FragmentInterface currentFragment;

    /*
     * 构造函数
     * @param webView webView
     * @param handler handler
     * @param httpResultCallback httpResultCallback
     * @param fragmentManager fragmentManager
     * @param activity activity
     */
    public JsCommunication(WebView webView, Handler handler, HttpServiceResultWebImpl httpResultCallback,
            FragmentManagement fragmentManager, Activity activity, FragmentInterface fragment) {
        this.webView = webView;
        this.handler = handler;
        this.httpResultCallback = httpResultCallback;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        // The content view is the view observed for layout changes and the one whose visible frame
        // is measured.
        this.contentView = (ViewGroup) this.activity.getWindow().getDecorView().findViewById(android.R.id.content);
        this.statusBarHeight = BarUtils.getStatusBarHeight(this.activity);
        this.navigationBarHeight = BarUtils.getNavigationBarHeight(this.activity);
        // Registered for the life of the bridge; finish is the only place that removes it, so
        // until then every global layout pass reruns the keyboard calculation.
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        currentFragment = fragment;
    }

    /**
     * Computes the keyboard height as root height minus visible height, less the navigation bar
     * while shouldSubtractNavBar holds, less the status bar. Example: root 2000, frame top 60 and
     * bottom 1200 give 2000 - 1140 = 860; subtracting a 120 navigation bar gives 740, then a 60
     * status bar gives 680, which is then scaled.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);

            int screenHeight = contentView.getRootView().getHeight();
            // A frame whose bottom equals the root height means no navigation bar takes space at
            // the bottom, so the subtraction is switched off for good.
            if (screenHeight == r.bottom) {
                shouldSubtractNavBar = false;
            }

            int heightDifference = screenHeight - (r.bottom - r.top);
            if (shouldSubtractNavBar) {
                heightDifference -= navigationBarHeight;
            }

            // With the keyboard hidden and no navigation bar, the frame spans from the status bar
            // to the bottom, so the result is 0. Example: 2000 - (2000 - 60) - 60 = 0.
            keyboardHeight = heightDifference - statusBarHeight;
            keyboardHeight = (int) (keyboardHeight * WindowUtils.getScaleRatio(activity));
            // Sent only when this bridge's fragment is on top and is one of the types accepted by
            // needSetKeyboardHeight, so hidden pages never get the update.
            if (webView != null && fragmentManager.isPrimary(currentFragment) && needSetKeyboardHeight()) {
                webView.loadUrl("javascript:__uSetKeyboardHeight('" + keyboardHeight + "')");
            }
        }
    };

    /*
     * 当页面加载完成后需要WebView显示时
     */
    @JavascriptInterface
    @NotProguard
    public void showWebView() {
        if (handler != null) {
            // Showing the view and resuming it touch the WebView, so both run from the handler
            // rather than on the bridge thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.VISIBLE);
                    resumeWebView();
                }
            });
        }
    }

    /**
     * Restarts the WebView and its JavaScript timers; resumeTimers acts on every WebView in the
     * process, not only this one.
     */
    private void resumeWebView() {
        if (webView != null) {
            DevCloudLog.info(TAG, "jdoe webview resume");
            webView.onResume();
            webView.resumeTimers();
        }
    }

    /*
     * 当H5发起Http请求时
     * @param key key
     * @param params params
     */
    @JavascriptInterface
    @NotProguard
    public void httpRequest(final String key, final String params) {
        DevCloudLog.info(TAG, "jdoe params: " + params);
        DevCloudLog.info(TAG, "key:" + key);
        // Only the part before the first colon names the service to call, while the full key stays
        // the cache and callback key. Example: "list:page2" requests "list" but is cached and
        // answered under "list:page2".
        final String httpKey;
        if (key.indexOf(":") != -1) {
            httpKey = key.substring(0, key.indexOf(":"));
        } else {
            httpKey = key;
        }

        DevCloudLog.info(TAG, "http key:" + httpKey);

        if (handler != null) {
            // 如果缓存不为空，直接从缓存回调给前端，不发送网络请求
            if (!TextUtils.isEmpty(HttpCache.getCached(key, ""))) {
                DevCloudLog.info(TAG, "Key:" + key + " is already cached, so return directly.");
                // The cached value is read again inside the runnable, so the page gets whatever is
                // cached when the runnable runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        webView.loadUrl(buildHttpCallbackScript(key, HttpCache.getCached(key, "")));
                    }
                });
                // 如果没有缓存记录，则发送网络请求
            } else if (HttpCache.getCached(key, null) == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every parameter value is sent as a string, because parseJsonToMap
                        // converts each value with String.valueOf.
                        HashMap<String, Object> body = parseJsonToMap(params);
                        MobileHttpService.getInstance().request(httpResultCallback.createCallback(key), httpKey, body);
                    }

                    ;
                });
                // 如果请求已经发出但尚未返回，则不再发送相同的请求，只添加监听器，请求完成时将结果返回给前端
            } else {
                DevCloudLog.info(TAG, "Key:" + key + " request is being sent. Register a new listener.");
                // The listener answers the page when the pending request for this same key
                // completes, so concurrent callers share one network call.
                HttpCache.addListener(new HttpCacheListerner(key));

            }
        }
    }

    /*
     * 获取日志文件列表
     */
    @JavascriptInterface
    @NotProguard
    public String getLog() {
        // Returns a JSON array of objects holding each log file's absolute path ("src") and size
        // in bytes ("fileSize"); no log files give "[]", and a JSONException gives an empty
        // string.
        String logJson = "";
        List<File> logFiles = DevCloudLog.listLogFiles();
        JSONArray ja;
        try {
            ja = new JSONArray();
            for (int i = 0; i < logFiles.size(); i++) {
                JSONObject jo = new JSONObject();
                jo.put("src", logFiles.get(i).getAbsolutePath());
                jo.put("fileSize", logFiles.get(i).length());
                ja.put(jo);
            }
            DevCloudLog.error(TAG, ja.toString());
            logJson = ja.toString();
        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }
        return logJson;
    }

    /*
     * 获取用户信息
     * @param name name
     */
    @JavascriptInterface
    @NotProguard
    public String getUserInfo(String name) {
        // An unknown name returns an empty string rather than null.
        String value = UserInfoStorage.getString(name, "");
        DevCloudLog.info(TAG, "jdoe getUserInfo: " + name);
        DevCloudLog.info(TAG, "jdoe getUserInfo: " + value);

        return value;
    }

    /*
     * 设置用户信息
     * @param name name
     * @param value value
     */
    @JavascriptInterface
    @NotProguard
    public void setUserInfo(String name, String value) {
        UserInfoStorage.putString(name, value);
    }

    /*
     * 存储工作项筛选条件
     * @param str filterParams
     */
    @JavascriptInterface
    @NotProguard
    public void setFilterParams(String str) {
        DevCloudLog.info(TAG, "setFilterParams:" + str);
        // Filters are stored per user and project by concatenating the stored user name and
        // project UUID into one key. Example: user "u1" with project "p9" uses the key "u1p9".
        PreferencesUtils.putString(activity,
                UserInfoStorage.getString("user_name", "") + UserInfoStorage.getString("project_uuid", ""), str);
    }

    /*
     * 获取工作项筛选条件
     * @return filtering params
     */
    @JavascriptInterface
    @NotProguard
    public String getFilterParams() {
        String filterParams = PreferencesUtils.getString(activity,
                UserInfoStorage.getString("user_name", "") + UserInfoStorage.getString("project_uuid", ""));
        DevCloudLog.info(TAG, "getFilterParams:" + filterParams);
        // A missing or empty stored value is normalised to an empty string so the page always
        // receives a string.
        return TextUtils.isEmpty(filterParams) ? "" : filterParams;
    }

    /*
     * 设置工作项信息
     * @param projectUUID projectUUID
     * @param workItemType workItemType
     * @param projectType projectType
     */
    @JavascriptInterface
    @NotProguard
    public void setWorkItemInfo(String projectUUID, String workItemType, String projectType) {
        DevCloudLog.info(TAG, "setWorkItemInfo:" + projectUUID + "," + workItemType);
        // The UUID is stored under the literal key "projectUUID", not under PROJECT_UUID, which is
        // a different key in UserInfoStorage.
        PreferencesUtils.putString(activity, "projectUUID", projectUUID);
        PreferencesUtils.putString(activity, WORK_ITEM_TYPE, workItemType);
        PreferencesUtils.putString(activity, PROJECT_TYPE, projectType);
    }

    /*
     * 获取工作项信息
     * @return projectUUID projectUUID workItemType projectType
     */
    @JavascriptInterface
    @NotProguard
    public String getWorkItemInfo() {
        String projectUUID = PreferencesUtils.getString(activity, "projectUUID");
        String workItemType = PreferencesUtils.getString(activity, WORK_ITEM_TYPE);
        String projectType = PreferencesUtils.getString(activity, PROJECT_TYPE);

        String workItemInfo = "";

        // Returns an empty string unless both the UUID and the work item type are non-empty and
        // the UUID is not the literal text "null"; the project type may be empty and is still
        // included.
        if (!TextUtils.isEmpty(projectUUID) && !TextUtils.isEmpty(workItemType) && !projectUUID.equals("null")) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("projectUUID", projectUUID);
                jo.put(WORK_ITEM_TYPE, workItemType);
                jo.put(PROJECT_TYPE, projectType);
            } catch (JSONException e) {
                DevCloudLog.error(TAG, e.getMessage());
            }
            DevCloudLog.info(TAG, jo.toString());
            workItemInfo = jo.toString();
        }
        return workItemInfo;
    }

    /*
     * 暂停日志写入文件
     */
    @JavascriptInterface
    @NotProguard
    public void printFileOff() {
        DevCloudLog.info(TAG, "printFileOff");
        DevCloudLog.disableFileLog();
    }

    /*
     * 开启日志写入文件
     */
    @JavascriptInterface
    @NotProguard
    public void printFileOn() {
        DevCloudLog.info(TAG, "printFileOn");
        DevCloudLog.enableFileLog();
    }

    /*
     * 拍照上传时被调用
     */
    @JavascriptInterface
    @NotProguard
    public void takePicture() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // On API 23 and above this only requests the three permissions; the camera is
                    // started directly only on older versions.
                    if (Utils.isAtLeastMarshmallow()) {
                        PermissionHelper.requestPermissions(activity, REQUEST_TAKE_PICTURE_RECORD,
                                cameraRecordStoragePermissions);
                    } else {
                        LaunchAppUtils.getInstance().takePhoto(activity);
                    }
                }
            });
        }
    }

    /*
     * 停止录音
     */
    @JavascriptInterface
    @NotProguard
    public void stopAudioRecorder() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRecordingFinished();
                }
            });
        }
    }

    /*
     * 录制视频时被调用
     * @param maxduration maxduration
     * @param quality    quality
     */
    @JavascriptInterface
    @NotProguard
    public void recordVideo(final int maxduration, final int quality) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Arguments are passed to LaunchAppUtils as quality first and then maximum
                    // duration, the reverse of this method's parameter order.
                    LaunchAppUtils.getInstance().recordVideo(activity, quality, maxduration);
                }
            });
        }
    }

    /*
     * 选择图片时被调用
     */
    @JavascriptInterface
    @NotProguard
    public void getImageFromAlbum() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The count and request code are passed to AlbumActivity as given; the
                    // selection comes back through the activity's result handling.
                    AlbumActivity.start(activity, 9, 101);
                }
            });
        }
    }

    /*
     * 选择文件时被调用
     */
    @JavascriptInterface
    @NotProguard
    public void chooseFile() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, FileChooserActivity.class);
                    // Request code 102 is how the activity can tell a file choice apart from other
                    // results.
                    activity.startActivityForResult(intent, 102);
                }
            });
        }
    }

    @JavascriptInterface
    @NotProguard
    public void getFileFromPhone() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    // 语音输入开始
    @JavascriptInterface
    @NotProguard
    public void startAudioRecorder() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 6.0手机动态获取录音权限
                    int notStarted = 1;
                    if (Utils.isAtLeastMarshmallow()) {
                        if (Utils.hasPermission(activity, Manifest.permission.RECORD_AUDIO)
                                && Utils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            notStarted = 0;
                            DevCloudLog.info(TAG, "jdoe startAudio");
                            // The recorder is started and then stopped right away through the
                            // fragment manager, passing a listener that reacts when the maximum
                            // length is reached.
                            fragmentManager.startRecording(new AudioOnRecorderListener());
                            fragmentManager.stopRecording();
                        }
                        if (notStarted != 0) {
                            DevCloudLog.info(TAG, "jdoe __stopRecord");
                            webView.loadUrl("javascript:__stopRecord()");
                            PermissionHelper.requestPermissions(activity, REQUEST_STARTAUDIORECORDER,
                                    audioRecordPermissions);
                        }
                    } else {
                        // Below API 23 permissions are granted at install time, so the recorder is
                        // started without any check.
                        fragmentManager.startRecording(new AudioOnRecorderListener());
                        fragmentManager.stopRecording();
                    }
                }
            });
        }
    }

    // 语音录入完成
    private void onRecordingFinished() {
        // 6.0手机动态获取录音权限
        if (Utils.isAtLeastMarshmallow()) {
            // On API 23 and above nothing happens without both permissions, so no callback or
            // toast reaches the page.
            if (Utils.hasPermission(activity, Manifest.permission.RECORD_AUDIO)
                    && Utils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                long duration = fragmentManager.getRecordDuration();
                // Recordings of 1000 or less are rejected with a toast. Example: a duration of 800
                // shows the too-short message and nothing is sent to the page.
                if (duration > 1000) {
                    String length = String.valueOf(duration);
                    String filename = fragmentManager.getRecordPath();
                    DevCloudLog.info(TAG, "filename:" + filename);

                    if (!TextUtils.isEmpty(filename)) {
                        long fileSize = new File(filename).length();
                        // Passes the path as a quoted string and the duration and file size as
                        // bare numbers to the page's attachment callback.
                        webView.loadUrl(
                                "javascript:__uOpenSingleAttachmentFinished('" + filename + "'," + length + ","
                                        + fileSize + ")");
                    }
                } else {
                    showToast(activity.getString(R.string.recording_time_is_too_short));
                }
            }
        } else {
            long duration = fragmentManager.getRecordDuration();
            DevCloudLog.info(TAG, "duration:" + duration);
            if (duration > 1000) {
                String length = String.valueOf(duration);
                String filename = fragmentManager.getRecordPath();
                File file = new File(filename);
                // Below API 23 a missing or empty file is taken as a denied recording, so the page
                // is told to stop and an alert is shown instead of an attachment.
                if (file.exists() && file.length() > 0) {
                    long fileSize = file.length();
                    webView.loadUrl(
                            "javascript:__uOpenSingleAttachmentFinished('" + filename + "'," + length + "," + fileSize
                                    + ")");
                } else {
                    webView.loadUrl("javascript:__stopRecord()");
                    // showAlertDialog posts to the handler, so the alert appears after this method
                    // returns.
                    showAlertDialog(activity.getString(R.string.devcloud_no_permisson_for_record));
                }
            } else {
                showToast(activity.getString(R.string.recording_time_is_too_short));
            }
        }
    }

    // 开始播放语音文件
    @JavascriptInterface
    @NotProguard
    public void startPlayingAudio(final String path) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The completion listener tells the page when playback ends.
                    fragmentManager.playRecording(path, new RecordCompletionListener());
                }
            });
        }
    }

    // 暂停播放语音文件
    @JavascriptInterface
    @NotProguard
    public void stopPlayingAudio() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The recorder is released only while the fragment manager reports recording;
                    // otherwise the call has no effect.
                    if (fragmentManager.isRecording()) {
                        fragmentManager.releaseRecorder();
                    }
                }
            });
        }
    }

    /*
     * 展示日期选择器
     */
    @JavascriptInterface
    @NotProguard
    public void setData() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Calendar startDate = Calendar.getInstance();
                    Calendar endDate = Calendar.getInstance();
                    Calendar selectedDate = Calendar.getInstance();
                    // Bounds parsed with pattern "yyyy-M-d" set the selectable range; if parsing
                    // fails, the dates keep the current time and the error is only logged.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
                    try {
                        startDate.setTime(sdf.parse("1970-1-2"));
                        endDate.setTime(sdf.parse("2037-12-31"));
                        selectedDate.setTime(new Date());
                    } catch (ParseException e) {
                        DevCloudLog.error(TAG, e.getMessage());
                    }

                    // The picker wraps around, uses the given range, starts on today, and returns
                    // the chosen day to the page as Date.toString() text.
                    DatePickerView datePickerView = new DatePickerView.Builder(activity,
                            new DatePickerView.OnDateSelectListener() {
                                @Override
                                public void onDateSelect(Date date, View v) {
                                    webView.loadUrl("javascript:__uChooseDateFinished('" + date.toString() + "')");
                                }
                            }).isCyclic(true)
                            .setSubmitColor(Color.parseColor("#6e6e6e"))
                            .setCancelColor(Color.parseColor("#6e6e6e"))
                            .setGravity(Gravity.RIGHT, Gravity.CENTER, Gravity.LEFT)
                            .setRangDate(startDate, endDate)
                            .setDate(selectedDate)
                            .build();
                    datePickerView.show();
                }
            });

        }
    }

    /*
     * 显示标记颜色的选择器
     */
    @JavascriptInterface
    @NotProguard
    public void showTagColorDialog(final String tag) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The tag is written to preferences under "current_tag" before the dialog
                    // opens, within the same runnable.
                    PreferencesUtils.putString(activity, "current_tag", tag);
                    fragmentManager.showTagColorDialog(webView);
                }
            });
        }
    }

    /*
     * 显示动态相册选择器
     */
    @JavascriptInterface
    @NotProguard
    public void showPhotoDialog() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fragmentManager.showPhotoDialog();
                }
            });
        }
    }

    /*
     * 显示警告框
     * @param message String
     */
    @JavascriptInterface
    @NotProguard
    public void showAlertDialog(final String message) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DevCloudLog.info(TAG, "showAlertDialog:" + message);
                    // Shown through the fragment manager on the handler, so a bridge thread can
                    // call it directly.
                    fragmentManager.showAlert(message);
                }
            });
        }
    }

    /*
     * 展示二选一的对话框
     * @param message String
     */
    @JavascriptInterface
    @NotProguard
    public void showConfirmDialog(final String message) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The cancel button gets no listener; only the confirm button notifies the
                    // page.
                    fragmentManager.showTwoButtonDialog(message, activity.getString(R.string.devcloud_cancle),
                            activity.getString(R.string.devcloud_confirm), null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is dismissed before the page is told, and the
                                    // callback is skipped if the WebView is gone.
                                    dialog.dismiss();
                                    if (webView != null) {
                                        webView.loadUrl("javascript:__uConfirmDialogConfirmed()");
                                    }
                                }
                            });
                }
            });
        }
    }

    /*
     * 展示附件
     * @param json FileInfo json格式
     * @param index int
     * @param type String
     */
    @JavascriptInterface
    @NotProguard
    public void showAttachment(final String json, final int index, final String type) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DevCloudLog.info(TAG, "jdoe showAttachment:");
                    try {
                        JSONArray ja;
                        // Pictures open in the preview with the whole list, starting at index; any
                        // other type must hold exactly one file, which is opened with an outside
                        // app.
                        if (TextUtils.equals(type, "picture")) {
                            ja = new JSONArray(json);
                            List<ImageInfo> fileList = new ArrayList<>();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                String fileName = jo.getString("src");
                                File file = new File(fileName);
                                ImageInfo image = new ImageInfo();
                                image.setFile(file);
                                fileList.add(image);
                            }
                            // An index beyond the list opens nothing. Example: three pictures with
                            // index 3 fail 3 > 3 and no preview starts.
                            if (fileList.size() > index) {
                                openImagePreview(fileList, fileList.get(index));
                            }
                        } else {
                            ja = new JSONArray(json);
                            // More than one entry is only logged and nothing opens; an empty array
                            // makes getJSONObject(0) throw, and the catch below logs it.
                            if (ja.length() > 1) {
                                DevCloudLog.error(TAG, "file list should not be larger than 1");
                            } else {
                                JSONObject jo = ja.getJSONObject(0);
                                String fileName = jo.getString("src");
                                File file = new File(fileName);
                                // A path missing on disk shows a toast instead of launching a
                                // viewer.
                                if (file.exists()) {
                                    LaunchAppUtils.getInstance().openFile(activity, file);
                                } else {
                                    ToastUtils.showToast(activity.getString(R.string.file_does_not_exist));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        DevCloudLog.error(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    // 结束当前页面
    @JavascriptInterface
    @NotProguard
    public void finish() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Removed first so this bridge sends no more keyboard heights once its page is
                    // closing.
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
                    // When this is the last page, a DevCloudFragment is started and then the first
                    // entry in a copy of the fragment collection is dismissed, so the stack is
                    // never left empty; otherwise the top page is simply closed.
                    if (fragmentManager.getFragmentCount() == 1) {
                        fragmentManager.startFragment(new FragmentRegister(DevCloudFragment.class));
                        FragmentInterface fragment =
                                (FragmentInterface) new ArrayList<>(fragmentManager.getFragments()).get(0);
                        DevCloudLog.info(TAG, "fragment:" + fragment);
                        fragment.dismissPage();
                    } else {
                        DevCloudLog.info(TAG, "finishPrimaryFragment");
                        // Closes whichever fragment is primary when the runnable runs, not
                        // necessarily the one this bridge was created for.
                        fragmentManager.closeFragment(fragmentManager.getPrimaryFragment());
                    }
                }
            });
        }
    }

    /*
     * 判断文件是否存在
     * @param filePath filePath
     * @return boolean true-存在
     */
    @JavascriptInterface
    @NotProguard
    public boolean isFileExist(String filePath) {
        boolean isFileExist = false;
        File file = new File(filePath);
        if (file != null && file.exists()) {
            isFileExist = true;
        }

        return isFileExist;
    }

    @JavascriptInterface
    @NotProguard
    public void showToast(final String text) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(text);
                }
            });
        }
    }

    @JavascriptInterface
    @NotProguard
    public void showLoadingPage() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewController.getInstance().showLoading();
                }
            });
        }
    }

    @JavascriptInterface
    @NotProguard
    public void hideLoadingPage() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewController.getInstance().hideLoading();
                }
            });
        }
    }

    @JavascriptInterface
    @NotProguard
    public void hidePublicAddButton() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fragmentManager.hideAddButton();
                }
            });
        }
    }

    /*
     * 获取当前的区域地址
     * @return zoneUrl
     */
    @JavascriptInterface
    @NotProguard
    public String getZoneHttpHost() {
        // Synchronous; the page reads the value straight from the bridge without going through the
        // handler.
        return Constants.getHostName();
    }

    /*
     * 获取当前的区域ID
     * @return zoneId
     */
    @JavascriptInterface
    @NotProguard
    public int getCurrentZone() {
        return Constants.getEnvironment();
    }

    /*
     * 切换到新的项目
     */
    @JavascriptInterface
    @NotProguard
    public void goToProject(final String uuid, final String projectType, final String projectName,
            final String projectTypeId) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DevCloudLog.info(TAG,
                            "getFragment:" + fragmentManager.getFragment(
                                    fragmentManager.getFragmentIndex(fragmentManager.getPrimaryFragment()) - 1));
                    DevCloudLog.info(TAG, "workitem_type_id:" + projectTypeId);
                    // Looks at the fragment just below the top page; when it is not a work item
                    // list, the project is switched and a fresh list is opened, otherwise the top
                    // page is only closed to return to that list.
                    if (!(fragmentManager.getFragment(
                            fragmentManager.getFragmentIndex(fragmentManager.getPrimaryFragment()) - 1) instanceof WorkItemListFragment)) {
                        // finish posts its own runnable, so the storage writes and the new
                        // fragment below run before the top page is actually closed.
                        finish();
                        // 保存UUID
                        UserInfoStorage.putString(PROJECT_UUID, uuid);
                        // 将选择的项目名称缓存
                        UserInfoStorage.putString(PROJECT_SUBJECT, projectName);
                        UserInfoStorage.putString("project_type", projectType);
                        UserInfoStorage.putString(PROJECT_TYPE_ID, projectTypeId);
                        // Cleared after the new project is stored, so the list opened next starts
                        // from the new project's data.
                        Utils.resetWorkItems();

                        fragmentManager.startFragment(new FragmentRegister(WorkItemListFragment.class));
                        // Selects tab 0 of the DevCloudFragment after the list is started.
                        fragmentManager.navigateToTab(DevCloudFragment.class, 0);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Tells the page that playback of a voice file has ended.
     */
    private class RecordCompletionListener implements MediaRecorderController.OnMediaCompletionListener {
        @Override
        public void onCompleted() {
            webView.loadUrl("javascript:__uVoicePlayFinished()");
        }
    }

    /**
     * Only the maximum-length event is handled; errors and amplitude updates are ignored.
     */
    private class AudioOnRecorderListener implements MediaRecorderController.OnRecorderListener {
        @Override
        public void onMaxReached(MediaRecorder mr, int what) {
            // Sends the finished recording to the page first, then tells the page to leave its
            // recording state.
            onRecordingFinished();
            webView.loadUrl("javascript:__stopRecord()");
        }

        @Override
        public void onRecordError(MediaRecorder mr, int what) {
        }

        @Override
        public void onAmplitude(int maxAmplitude) {
        }
    }

    /*
     * 展示大图预览
     * @param list 预览数据
     * @param current 当前选选中的图片
     */
    private void openImagePreview(List<ImageInfo> list, ImageInfo current) {
        // Opens the full-size viewer with the selected image, the whole list, and the checkbox
        // hidden.
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("ImageInfo", current);
        // The list must be serializable to travel in the intent extras.
        intent.putExtra("ImageInfoList", (Serializable) list);
        intent.putExtra("CheckBoxHide", true);
        activity.startActivity(intent);
    }

    /**
     * JSONObject.quote turns the key and the result into JavaScript string literals, and the page
     * parses the result back with JSON.parse. Each % is written as %25 so that decoding the
     * javascript: URL restores it rather than misreading it as an escape.
     */
    private String buildHttpCallbackScript(String key, String result) {
        return "javascript:__hCallback(" + JSONObject.quote(key).replace("%", "%25") + ",JSON.parse("
                + JSONObject.quote(result).replace("%", "%25") + "))";
    }

    /**
     * Flattens one level of a JSON object into a map whose values are all strings. Example:
     * {"a":1,"b":true} becomes a="1" and b="true"; nested objects and arrays become their JSON
     * text. Invalid JSON is logged and the entries read before the error, or none, are returned.
     */
    private HashMap<String, Object> parseJsonToMap(String jsonStr) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        JSONObject json;
        try {
            json = new JSONObject(jsonStr);
            Iterator<String> it = json.keys();
            String key;
            while (it.hasNext()) {
                key = String.valueOf(it.next());
                hashMap.put(key, String.valueOf(json.get(key)));
            }
        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }
        return hashMap;
    }

    /**
     * One instance waits for one request key; HttpCache passes every completion to it, and it
     * reacts only to its own key.
     */
    private class HttpCacheListerner implements HttpCache.HttpCacheListener {
        private String requestKey;

        public HttpCacheListerner(String requestKey) {
            this.requestKey = requestKey;
        }

        @Override
        public void onCompleted(String key, String result) {
            if (TextUtils.equals(requestKey, key)) {
                DevCloudLog.info(TAG, "Key:" + key + " request is finished. Return to H5.");
                webView.loadUrl(buildHttpCallbackScript(key, result));
                // Unregisters only after its own key completes, so the page is answered once and
                // listeners for other keys keep waiting.
                HttpCache.removeListener(this);
            }
        }
    }

    /**
     * Only the old work item detail, the generic web view and the work item filter pages receive
     * keyboard heights.
     */
    public boolean needSetKeyboardHeight() {
        if (currentFragment instanceof  WorkItemDetailFragmentOld || currentFragment instanceof WebViewFragment || currentFragment instanceof WorkItemFilterFragment) {
            return true;
        }
        return false;
    }
}
