/*
 * Runs the in-app update of the APK through the system DownloadManager and shows either a confirm
 * dialog or a progress dialog. onCreate restores the saved download id and update flags, and
 * onResume registers a ContentObserver and picks a dialog from the download's status. Confirming
 * (after a runtime storage permission on Marshmallow and later) enqueues the download and saves
 * its id. Each change the observer sees is turned into Handler messages that update the progress
 * bar, and a one-second Timer check warns about slow speed. A self-reposting watchdog message ends
 * the screen if the network drops; onPause and onDestroy undo the registrations and cancel an
 * unfinished download.
 */
package com.huawei.devcloudmobile.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.DownloadManagerUtils;
import com.huawei.devcloudmobile.Util.NetUtils;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.permission.PermissionFailed;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.Util.permission.PermissionSucceed;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog;
import com.huawei.devcloudmobile.View.Component.DevCloudProgressBar;
import com.huawei.devcloudmobile.View.Component.MessagePopup;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DownloadManagerActivity extends Activity implements View.OnClickListener {
    /**
     * Uptime in milliseconds of the last sign of download activity, set when a download is
     * enqueued and on every observer change; the watchdog (message 1) measures DOWNLOAD_TIMEOUT
     * from it.
     */
    private long lastResponseTime = 0;

    /**
     * The watchdog checks network connectivity only after this many milliseconds pass with no
     * download change.
     */
    private static final int DOWNLOAD_TIMEOUT = 5 * 1000;

    /**
     * Handler message codes. The handler also uses the literals 0 (progress), 1 (watchdog tick)
     * and 2 (stop watchdog), so these values must stay clear of 0 to 2.
     */
    private static final int NET_SPEED_NOT_GOOD = 3;
    private static final int TIME_TASK_OVER = 4;
    private Dialog updateDialog;// 更新对话框
    private Dialog confirmDialog;// 更新确认对话框
    private Dialog pendingDialog;
    private View updateDialogView;// 更新对话框布局
    private View confirmDialogView;// 更新确认对话框布局
    private TextView statusHintView;
    private DevCloudProgressBar progressBar;// 更新的进度条
    private DownloadManager downloadManager;
    private DownloadChangeObserver downloadObserver;
    private DownloadManagerUtils downloadHelper;
    private Toast toast;
    public static ScheduledExecutorService executor = Executors.newScheduledThreadPool(3);
    /**
     * Saved under the "downloadId" preference when a download is enqueued and read back in
     * initData, so a download started in an earlier visit is tracked again. onDestroy treats -1 as
     * no download.
     */
    private long downloadId = 0; // 用于标识下载任务的ID
    private String downloadUrl;// 用于标识下载URL
    private String forceUpdateFlag;
    private String versionName = "";
    private String locationCode;
    private String location;
    private HomeKeyEventReceiver homeKeyReceiver;
    /**
     * Created in each onResume and set to null when cancelled in onPause or by the handler after a
     * speed check. The observer schedules a check only while this is non-null.
     */
    private Timer progressTimer;
    private static final int REQUEST_CODE = 1;
    private static final String[] permissions = new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};

    DevCloudDialog alertDialog;

    /**
     * Runs on the Timer thread one second after a download change. Fewer than 30720 bytes
     * downloaded posts NET_SPEED_NOT_GOOD, otherwise TIME_TASK_OVER. When the query finds no row,
     * the size is -1, so that also counts as slow.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            int[] byteAndTotal = queryDownloadProgress(downloadId);
            int currentSize = byteAndTotal[0];
            int totalSize = byteAndTotal[1];
            int downloadStatus = byteAndTotal[2];
            // The result goes through the handler so that the toast and the timer cancellation run
            // on the main thread, not the Timer thread.
            Message msg = new Message();
            if (currentSize < 30720) {
                msg.what = NET_SPEED_NOT_GOOD;
            } else {
                msg.what = TIME_TASK_OVER;
            }
            DevCloudLog.debug("DownloadManagerActivity", "jdoe retrofitResponse.body: currentSize:" + currentSize
                + "totalSize:" + totalSize);
            handler.sendMessage(msg);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevCloudLog.debug("DownloadManagerActivity", "onCreate E");
        // 获取下载任务的信息
        downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        downloadHelper = new DownloadManagerUtils(downloadManager);

        // 实例化ContentObserver，其子类重写了onChange()方法，监听下载的变化
        downloadObserver = new DownloadChangeObserver();
        homeKeyReceiver = new HomeKeyEventReceiver();

        alertDialog = new DevCloudDialog(DownloadManagerActivity.this);

        // Stores this process id under "downloadPid" while the screen exists; onDestroy resets it
        // to 0.
        PreferencesUtils.putInt(this, "downloadPid", android.os.Process.myPid());
        // 获取强制升级标识
        forceUpdateFlag = UserInfoStorage.getString("force", "");
        // 获取新版本版本号
        versionName = UserInfoStorage.getString("versionName", "");
        // Must run after forceUpdateFlag and versionName are read, because the dialog title and
        // the cancel button text are built from them.
        initViews();
        initData();
        DevCloudLog.debug("DownloadManagerActivity", "onCreate X");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onResume() {
        super.onResume();
        DevCloudLog.debug("DownloadManagerActivity", "onResume E");
        // A Timer cannot take new tasks once cancelled, and onPause cancels it, so each resume
        // needs a fresh one.
        progressTimer = new Timer();

        // 监听下载
        getContentResolver().registerContentObserver(Constants.downloadsUri, true, downloadObserver);

        // While the permission dialog (alertDialog) is showing, neither the progress refresh nor
        // the choice of update dialog runs.
        if (!alertDialog.isShowing()) {
            sendProgressMessage();
            checkUpdateState();
        }
        DevCloudLog.debug("DownloadManagerActivity", "onResume X");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DevCloudLog.debug("DownloadManagerActivity", "onPause E");
        if (toast != null) {
            toast.cancel();
        }
        dismissDialogs();
        // Clears the bar while the screen is hidden; the next onResume posts a fresh progress
        // message.
        progressBar.update(0, 0);
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (getContentResolver() != null && downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
        DevCloudLog.debug("DownloadManagerActivity", "onPause X");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DevCloudLog.debug("DownloadManagerActivity", "onDestroy E");
        toast = null;
        // 下载完成的安装包留给DownloadReceiver安装，其余（未完成的）下载随页面关闭而取消
        if (downloadId != -1L && downloadHelper.getDownloadStatus(downloadId) != DownloadManager.STATUS_SUCCESSFUL) {
            downloadManager.remove(downloadId);
        }

        // Stops the watchdog loop; without this, message 1 keeps posting itself every second.
        handler.removeMessages(1);
        dismissDialogs();
        releaseViews();

        if (getContentResolver() != null && downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
        PreferencesUtils.putInt(this, "downloadPid", 0);
        DevCloudLog.debug("DownloadManagerActivity", "onDestroy X");
    }

    private void initViews() {
        updateDialogView = View.inflate(this, R.layout.update_dialog, null);// 更新对话框
        confirmDialogView = View.inflate(this, R.layout.update_confirm, null);// 更新确认对话框
        progressBar = (DevCloudProgressBar)updateDialogView.findViewById(R.id.devcloud_update_progress);
        TextView title = (TextView)updateDialogView.findViewById(R.id.update_confirm_title);
        TextView confirm = (TextView)confirmDialogView.findViewById(R.id.update_alarm_confirm);
        TextView cancle = (TextView)confirmDialogView.findViewById(R.id.update_alarm_cancle);
        title.setText("DevCloud  " + versionName);

        // 判断是否强制升级，更新提示框文字描述
        if (forceUpdateFlag.equals("1")) {
            cancle.setText(R.string.quit_application);
        } else {
            cancle.setText(R.string.update_alarm_cancle);
        }

        confirm.setOnClickListener(this);
        cancle.setOnClickListener(this);
    }

    private void initData() {
        downloadId = PreferencesUtils.getLong(getApplicationContext(), "downloadId");
        locationCode = UserInfoStorage.getString("locationCode", "");
        location = UserInfoStorage.getString("location", "");
        sendProgressMessage();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int status = (Integer)msg.obj;
                    if (isDownloadingStatus(status)) {
                        // A negative total means the size is not known yet, so the bar shows an
                        // indeterminate state instead of a fraction.
                        if (msg.arg2 < 0) {
                            progressBar.setIndeterminate(true);
                        } else {
                            progressBar.setIndeterminate(false);
                            // The maximum and the percentage come from the "apkSize" preference,
                            // not from arg2. For example, arg1 5,000,000 with apkSize 20,000,000
                            // gives 25.
                            progressBar.setMax(PreferencesUtils.getInt(DownloadManagerActivity.this,
                                    "apkSize"));
                            progressBar.update(msg.arg1, calculatePercent(msg.arg1, PreferencesUtils.getInt(
                                    DownloadManagerActivity.this, "apkSize")));
                        }
                    } else {
                        // For any status that is not pending, running or paused (including the 0
                        // returned for an unknown id), the bar is emptied.
                        if (progressBar != null) {
                            progressBar.setMax(0);
                            progressBar.update(0, 0);
                        }

                    }
                    showStatusHint(status);
                    break;
                case 1:// 开始监听
                    // Only after 5 seconds without a download change does the watchdog test
                    // connectivity. If the device is offline, it shows a toast, queues message 2,
                    // finishes the screen and removes the download. The tick below still reposts,
                    // but message 2 is handled first and removes it, which ends the loop.
                    if (SystemClock.uptimeMillis() - lastResponseTime > DOWNLOAD_TIMEOUT) {
                        if (!NetUtils.isNetworkConnected(DownloadManagerActivity.this)) {
                            ToastUtils.showToast(getString(R.string.devcloud_http_request_error));
                            handler.sendEmptyMessage(2);
                            finish();
                            if (downloadManager != null) {
                                downloadManager.remove(downloadId);
                            }

                        }
                    }
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:// 停止监听
                    handler.removeMessages(1);
                    break;
                // A slow download shows a toast and drops the timer. With progressTimer null, the
                // observer schedules no more checks until the next onResume.
                case NET_SPEED_NOT_GOOD:
                    ToastUtils.showToast(getString(R.string.net_speed_not_good));
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                    break;
                // Fast enough: the timer is dropped without a toast, so the speed check runs once
                // per resume.
                case TIME_TASK_OVER:
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                    break;
            }
        }

    };

    /**
     * 查询并提示当前下载进度
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int[] byteAndTotal = queryDownloadProgress(downloadId);
            int currentSize = byteAndTotal[0];
            int totalSize = byteAndTotal[1];
            Log.d("sqc", currentSize + "+++++++++" + totalSize);
            ToastUtils.showToast("++++" + currentSize);
        }
    };

    @Override
    public void onClick(View v) {
        // Read before the switch so that confirm enqueues only when no download is pending,
        // running or paused, and repeated taps do not start a second one.
        int status = downloadHelper.getDownloadStatus(downloadId);
        switch (v.getId()) {
            case R.id.update_alarm_cancle:// 取消
                dismissDialogs();
                finish();
                // Saves "isClickCancel" as "1" for later reads. In a forced update, every activity
                // is closed, not just this one.
                UserInfoStorage.putString("isClickCancel", "1");
                if (forceUpdateFlag.equals("1")) {
                    // 强制升级时，关闭所有Activity
                    DevCloudApp.getInstance().finishAllActivity();
                }

                break;
            case R.id.update_alarm_confirm:// 确定
                if (!isDownloadingStatus(status)) {
                    // From Marshmallow on, storage needs a runtime grant, and the outcome arrives
                    // in permissionSucceed or permissionFailed. Earlier versions download at once.
                    if (Utils.isAtLeastMarshmallow()) {
                        requestStoragePermissions(permissions);
                    } else {
                        startDownloadOrPrompt();
                    }
                }
                break;
        }
    }

    /**
     * 动态申请存储权限
     * */
    private void requestStoragePermissions( String[] permissions) {
        PermissionHelper.requestPermissions(this, REQUEST_CODE, permissions);
    }



    @NotProguard
    @PermissionSucceed(requestCode = REQUEST_CODE)
    public void permissionSucceed() {
        // The write permission is checked again, because only it decides whether the download
        // starts.
        DevCloudLog.debug("DownloadManagerActivity", "jdoe PermissionSucceed");
        boolean canwrite = Utils.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (canwrite) {
            startDownloadOrPrompt();
        }else {
            showPermissionDeniedDialog();
        }
    }
    @NotProguard
    @PermissionFailed(requestCode = REQUEST_CODE)
    public void permissionFailed() {
        showPermissionDeniedDialog();
    }

    /**
     * Closes the update dialogs and reuses the alertDialog field, so onResume skips its refresh
     * while this dialog is up.
     */
    private void showPermissionDeniedDialog() {
        dismissDialogs();
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog.setBodyText(getString(R.string.lack_storage_permission_please_grant_permission));
        alertDialog.setMiddleButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                onPermissionDialogConfirmed();
            }
        });
        alertDialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper along with this activity and the request code that
        // the annotated methods above declare.
        PermissionHelper.dispatchResult(this, requestCode, permissions);

    }

    private void onPermissionDialogConfirmed() {

    }

    /**
     * 下载进度提示对话框
     */
    private void showUpdateDialog() {
        // The dialog is built once from the inflated layout and then reused. setCancelable(false)
        // stops the back key from closing it, and dismissDialogs first ensures only one of the
        // popups shows.
        dismissDialogs();
        if (updateDialog == null && updateDialogView != null) {
            updateDialog = new MessagePopup.Builder(this, R.style.updateDialog)//
                .setContentView(updateDialogView)//
                .setWidth(R.dimen.update_dialog_width)//
                .setHeight(R.dimen.update_dialog_height).setCancelable(false)//
                .getDialog();
        }
        if (updateDialog != null) {
            DevCloudLog.debug("DownloadManagerActivity", "jdoe mUpdateDialog.show");
            updateDialog.show();
        }
    }

    /**
     * 下载确认对话框
     */
    private void showUpdateConfirmDialog() {
        dismissDialogs();

        // Built once and reused in the same way as the progress dialog, with its own style and
        // height.
        if (confirmDialog == null && confirmDialogView != null) {
            confirmDialog = new MessagePopup.Builder(this, R.style.updateConfirmDialog)//
                .setContentView(confirmDialogView)//
                .setWidth(R.dimen.update_dialog_width)//
                .setHeight(R.dimen.confirm_dialog_height).setCancelable(false)//
                .getDialog();
        }
        if (confirmDialog != null) {
            confirmDialog.show();
        }
    }

    private void showStatusHint(int status) {
        if (statusHintView != null && status == DownloadManager.STATUS_FAILED) {
            statusHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns {bytes so far, total bytes, status}. The defaults {-1, -1, 0} stay when the manager
     * is null or has no row for the id, and status 0 matches none of the download states checked
     * below. The cursor is closed in finally even if a column lookup throws.
     */
    public int[] queryDownloadProgress(long downloadId) {
        int[] bytesAndStatus = new int[] {-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        if (downloadManager != null) {
            try {
                cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    bytesAndStatus[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    bytesAndStatus[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return bytesAndStatus;
    }

    private void sendProgressMessage() {
        if (downloadHelper != null) {
            // The three values from the helper become arg1, arg2 and the boxed obj of message 0,
            // which the handler casts back to Integer.
            int[] infos = downloadHelper.getDownloadProgress(this, downloadId);
            handler.sendMessage(handler.obtainMessage(0, infos[0], infos[1], infos[2]));
        }
    }

    private int calculatePercent(long downloadedBytes, long totalBytes) {
        // Zero or negative input gives 0, and more bytes than the total is capped at 100.
        // Otherwise the fraction is truncated: 1,500 of 4,000 is 37.5, which becomes 37.
        if (downloadedBytes <= 0 || totalBytes <= 0) {
            return 0;
        }
        if (downloadedBytes > totalBytes) {
            return 100;
        } else {
            return (int)(((double)downloadedBytes / (double)totalBytes) * 100);
        }
    }

    private boolean isDownloadingStatus(int status) {
        // Pending, running and paused count as in progress; successful and failed do not.
        return status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING
            || status == DownloadManager.STATUS_PAUSED;
    }

    private void checkUpdateState() {
        DevCloudLog.debug("DownloadManagerActivity", "showUpdateDialog");
        // In progress shows the progress dialog. Failed shows it and starts a new download.
        // Anything else, including success or an id the manager does not know, asks for
        // confirmation.
        int status = downloadHelper.getDownloadStatus(downloadId);
        if (isDownloadingStatus(status)) {
            showUpdateDialog();
        } else if (status == DownloadManager.STATUS_FAILED) {
            showUpdateDialog();
            startDownloadOrPrompt();
        } else {
            showUpdateConfirmDialog();
        }
    }

    private void startDownloadOrPrompt() {
        // Logs the helper's in-progress check, then always proceeds to startDownload.
        DevCloudLog.debug("DownloadManagerActivity", "isDownloading: " + downloadHelper.isDownloading(downloadId));
        startDownload();
    }

    /**
     * 内部存储器空间是否低于60MB
     */
    private boolean isStorageLow() {
        File appDir = DevCloudApp.getInstance().getFilesDir();
        StatFs stat = new StatFs(appDir.getAbsolutePath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        DevCloudLog.debug("DownloadManagerActivity", String.valueOf(blockSize));
        DevCloudLog.debug("DownloadManagerActivity", String.valueOf(availableBlocks));
        // 62914560 bytes is 60 × 1024 × 1024. For example, 10,000 free blocks of 4,096 bytes is
        // 40,960,000, which is below the limit, so storage counts as low. The check measures the
        // app's internal files directory.
        if (62914560L > availableBlocks * blockSize) {
            DevCloudLog.debug("DownloadManagerActivity", "isLowMinSize true");
            return true;
        }else {
            DevCloudLog.debug("DownloadManagerActivity", "isLowMinSize false");
        }
        return false;
    }

    private void startDownload() {
        if (isStorageLow()) {
            showErrorDialog(this, getString(R.string.not_enough_storage));
        } else {
            showUpdateDialog();
            // When a download for the saved id is already in progress, nothing new is enqueued;
            // the dialog is shown and progress refreshed.
            if (!downloadHelper.isDownloading(downloadId)) {
                // An empty locationCode selects a fixed address; otherwise the stored location is
                // appended to a base path.
                if (TextUtils.isEmpty(locationCode)) {
                    downloadUrl = "https://esdk.vendor.example/ilink/esdk/download/HW_483342";
                } else {
                    downloadUrl = "https://static.cloud.example/upload/files/apk/" + location;
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

                // 判断是否需要创建下载路径
                File downloadFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // mkdir also returns false when the directory already exists; the result is only
                // logged and does not stop the request.
                boolean hasFileDir = downloadFileDir.mkdir();
                if (hasFileDir) {
                    DevCloudLog.debug("Create download directory success!");
                } else {
                    DevCloudLog.debug("Create download directory failure!");
                }

                // The file always goes to the public Downloads directory under the same name.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "DevCloud.apk");
                request.setTitle(getString(R.string.app_name));
                request.setDescription(getString(R.string.click_notification_cancle_download));
                // The notification stays visible while downloading and after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                downloadId = downloadManager.enqueue(request);
                // Saved at once so that initData in a later visit, and onDestroy, act on this
                // download.
                PreferencesUtils.putLong(getApplicationContext(), "downloadId", downloadId);
                // Resetting the time gives the watchdog 5 seconds before its first network check;
                // its first tick comes a second later.
                lastResponseTime = SystemClock.uptimeMillis();
                handler.sendEmptyMessageDelayed(1, 1000);
            }
            sendProgressMessage();
        }
    }

    private void showErrorDialog(Activity activity, String error) {
        // This local dialog shadows the alertDialog field, so showing it does not affect the
        // onResume check.
        DevCloudDialog alertDialog = new DevCloudDialog(activity);
        alertDialog.setBodyText(error);
        alertDialog.setMiddleButton(activity.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * alertDialog is not closed here; the permission dialog manages its own dismissal.
     */
    private void dismissDialogs() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
    }

    /**
     * Called last in onDestroy, after every step that still needs the helper, the manager or the
     * dialogs.
     */
    private void releaseViews() {
        progressBar = null;
        downloadObserver = null;
        statusHintView = null;
        updateDialog = null;
        downloadHelper = null;
        downloadManager = null;
        pendingDialog = null;
        confirmDialog = null;
        confirmDialogView = null;
        updateDialogView = null;
    }

    // 观察者模式获取下载管理
    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver() {
            // Passing the handler makes onChange run on the main thread. The handler field is set
            // when the activity is constructed, before onCreate creates this observer.
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            DevCloudLog.debug("DownloadManagerActivity", "onChange");
            sendProgressMessage();
            // Every change, with or without progress, pushes back the watchdog timeout.
            lastResponseTime = SystemClock.uptimeMillis();

            // 下载中时，1秒后检查已下载大小：少于30K认为下载速度很慢，用toast提示
            int[] byteAndTotal = queryDownloadProgress(downloadId);
            int currentSize = byteAndTotal[0];
            int totalSize = byteAndTotal[1];
            int downloadStatus = byteAndTotal[2];
            DevCloudLog.debug("DownloadManagerActivity", "downloadStatus:" + downloadStatus);
            // onChange and the handler both run on the main thread, so the null check guarantees a
            // task is never scheduled on a cancelled Timer. Each change schedules another check
            // until the first one to run cancels the timer.
            if (progressTimer != null && isDownloadingStatus(downloadStatus)) {
                progressTimer.schedule(new MyTimerTask(), 1000L);
            }

            // On success, every activity is closed. onDestroy then leaves the file in place
            // because its status is successful.
            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                finish();
                DevCloudApp.getInstance().finishAllActivity();
            }
        }
    }

    private class HomeKeyEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((!TextUtils.isEmpty(action)) && (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))) {
                /* home键的值 */
            }
        }
    }

    private class DialogOnKeyListener implements DialogInterface.OnKeyListener {

        DownloadManagerActivity activity;

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            dialog.dismiss();
            activity.onPermissionDialogConfirmed();
            return false;
        }
    }

}
