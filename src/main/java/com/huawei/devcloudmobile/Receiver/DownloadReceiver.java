/*
 * Handles download-manager broadcasts for the one download whose id is kept in preferences under
 * "downloadId". When that download completes, the receiver looks up its local file and opens it
 * with the package-installer view intent, then ends the session and the process. If the completed
 * download has no record, or its notification is clicked, the download is removed and the download
 * manager screen is opened instead. The downloadId field is reloaded from preferences on each of
 * these paths rather than being carried between broadcasts.
 */
package com.huawei.devcloudmobile.Receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Activity.DownloadManagerActivity;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.utils.ActivityUtils;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
    private long downloadId;
    @Override
    public void onReceive(Context context, Intent intent) {
        DevCloudLog.debug("DownloadReveiver","jdoe onReceive download");
        DownloadManager downloadManager = (DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (intent == null) {
            return;
        }
        if (TextUtils.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE,
                intent.getAction())) {
            DownloadManager.Query query = new DownloadManager.Query();
            // A broadcast without the extra yields 0 here.
            long handlerId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            downloadId = com.huawei.devcloudmobile.Util.PreferencesUtils.getLong(context,
                    "downloadId");
            // Completion broadcasts for any other download are ignored, so only the download
            // recorded in preferences is acted on.
            if (handlerId != downloadId) {
                return;
            }
            query.setFilterById(handlerId);
            Cursor cursor = downloadManager.query(query);
            if (cursor == null) {
                return;
            }
            try {
            // An empty result means the manager has no record for this id, and that case is
            // handled like a notification click.
            if (cursor.moveToFirst()) {
                // Above M the path is taken from the local URI column; older releases read the
                // local filename column directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    String fileUri = cursor.getString(
                            cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (fileUri != null) {
                        String filePath = Uri.parse(fileUri).getPath();
                        // A URI with no path part stops here without opening anything.
                        if (TextUtils.isEmpty(filePath)) {
                            return;
                        }
                        openDownloadedFile(context, filePath);
                    }
                } else {
                    String fileName = cursor.getString(
                            cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    if (TextUtils.isEmpty(fileName)) {
                        return;
                    }
                    openDownloadedFile(context, fileName);
                }
            }else {
                removeDownloadAndOpen(downloadManager, context);
            }
            } finally {
                // Runs on every exit from the try, including the early returns above, so the
                // cursor is always closed.
                cursor.close();
            }
        }else if (TextUtils.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED,
                intent.getAction())) {
            removeDownloadAndOpen(downloadManager, context);
        }
    }

    /**
     * Removing the download through the manager also drops its entry, then the download list
     * screen is shown.
     */
    private void removeDownloadAndOpen(DownloadManager downloadManager, Context context) {
        downloadId = PreferencesUtils.getLong(context, "downloadId");
        downloadManager.remove(downloadId);
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        // The context given to a receiver is not an activity, so starting an activity from it
        // needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openDownloadedFile(Context context, String filePath) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        // Missing, empty or non-regular files are skipped silently, with no intent and no logout.
        if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
            // From N, plain file URIs may not be passed to other apps, so a content URI from the
            // app's FileProvider is used with a read grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(
                        context, "com.huawei.devcloudmobile.fileProvider", file);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                installIntent.setDataAndType(
                        Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(installIntent);
            // Called right after the installer intent is sent, so the app logs out and its process
            // ends while the installer runs.
            ActivityUtils.logoutAndKillProcess();
        }
    }
}
