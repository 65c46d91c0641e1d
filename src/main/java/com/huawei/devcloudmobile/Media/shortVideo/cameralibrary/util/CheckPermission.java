/*
 * Checks, against the application context from DevCloudApp, whether camera and microphone
 * permissions are granted right now; nothing here asks the user for them.
 */
package com.huawei.devcloudmobile.Media.shortVideo.cameralibrary.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.huawei.devcloudmobile.DevCloudApp;

/**
 * Whether the camera page may record: state 1 when both camera and microphone are granted, else 0.
 */
public class CheckPermission {
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_PERMISSION = 0;

    private CheckPermission() {
    }

    public static int getPermissionState() {
        // The && short-circuits, so the microphone is only checked when the camera is granted;
        // either one missing gives STATE_NO_PERMISSION.
        return isGranted(Manifest.permission.CAMERA) && hasRecordPermission() ? STATE_SUCCESS : STATE_NO_PERMISSION;
    }

    public static boolean hasRecordPermission() {
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    private static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(DevCloudApp.getInstance(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
