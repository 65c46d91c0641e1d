package com.huawei.devcloudmobile.Util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;

/**
 * Starts other apps: the camera (photo request 1, video request 5) and a viewer for a file.
 */
public class LaunchAppUtils {
    private static final String TAG = "LaunchAppUtils";
    private static final String AUTHORITY = "com.huawei.devcloudmobile.fileProvider";

    private static volatile LaunchAppUtils instance;

    /**
     * file:// Uri of the last video asked for; BaseFragment reads it when the camera returns.
     */
    private Uri videoUri;

    /**
     * Path of the last photo asked for; the camera writes it there and returns no path itself.
     */
    private String photoPath;

    public static LaunchAppUtils getInstance() {
        if (instance == null) {
            synchronized (LaunchAppUtils.class) {
                if (instance == null) {
                    instance = new LaunchAppUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Content Uri from N on (the FileProvider), file Uri before.
     */
    private static Uri toShareableUri(Activity activity, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens the file in an app chosen by its MIME type.
     */
    public static void openFile(Activity activity, File file) {
        String mimeType = FileUtils.getMimeType(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(toShareableUri(activity, file), mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DevCloudLog.error(TAG, "no app opens " + file.getName());
        }
    }

    /**
     * Opens the camera for a photo; the result comes back to request 1.
     */
    public void takePhoto(Activity activity) {
        File dir = FileUtils.getOrCreateSubDir(activity, "Camera");
        if (dir == null) {
            return;
        }
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        photoPath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toShareableUri(activity, photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            DevCloudLog.error(TAG, "no camera app");
        }
    }

    /**
     * Opens the camera for a video of the given quality (0 low, 1 high) and longest duration in
     * seconds; the result comes back to request 5 and the file is at getVideoUri().
     */
    public void recordVideo(Activity activity, int quality, int maxDuration) {
        File dir = FileUtils.getOrCreateSubDir(activity, "Video");
        if (dir == null) {
            return;
        }
        File video = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        videoUri = Uri.fromFile(video);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toShareableUri(activity, video));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, 5);
        } catch (ActivityNotFoundException e) {
            DevCloudLog.error(TAG, "no camera app");
        }
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Asks the media scanner to add the file, so the gallery shows it.
     */
    public void sendMediaScanBroadcast(Activity activity, Uri uri) {
        if (uri != null) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
    }
}
