/*
 * Reads the state of one DownloadManager download by id. Each method runs a query filtered by that
 * id, reads only the first row and closes the cursor in finally. When no row exists, each method
 * returns its default value instead.
 */
package com.huawei.devcloudmobile.Util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

public class DownloadManagerUtils {

    private DownloadManager downloadManager;

    public DownloadManagerUtils(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * Returns -1 when the id has no row.
     */
    public int getDownloadStatus(long id) {
        return queryIntColumn(id, DownloadManager.COLUMN_STATUS);
    }

    public int[] getDownloadProgress(Context context,long downloadId) {
        // Defaults are {-1, -1, 0}: bytes so far, total size and status. The total comes from the
        // "apkSize" preference, not from DownloadManager. For example, 1048576 bytes done with
        // apkSize 4194304 gives {1048576, 4194304, status}.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                // Throws if the column is missing, whereas the status lookup below uses
                // getColumnIndex, which returns -1 instead.
                int index = c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                bytesAndStatus[0] = c.getInt(index);
                bytesAndStatus[1] = PreferencesUtils.getInt(context,"apkSize");
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    public boolean isDownloading(long downloadId) {
        boolean isDownloading = false;
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Running, paused and pending all count as in progress; successful or failed
                // downloads return false.
                if (status == DownloadManager.STATUS_RUNNING
                        || status == DownloadManager.STATUS_PAUSED
                        || status == DownloadManager.STATUS_PENDING) {
                    isDownloading = true;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isDownloading;
    }

    /**
     * Shared single-column reader behind getDownloadStatus; returns -1 when no row matches.
     */
    private int queryIntColumn(long id, String columnName) {
        int result = -1;
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(id);
        Cursor cur = null;
        try {
            cur = downloadManager.query(query);
            if (cur != null && cur.moveToFirst()) {
                result = cur.getInt(cur.getColumnIndex(columnName));
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return result;
    }
}
