/*
 * Fills an ImageView for a file row: pictures and videos are loaded from the file itself with a
 * center crop, and everything else shows the type icon from FileUtils.getFileIconRes. Requests are
 * made with the application instance, so they follow the application lifecycle, not the view's
 * screen.
 */
package com.huawei.devcloudmobile.Media.FileExplorers.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;

public class GlideUtil {

    public static void displayFileImage(ImageView albumImageView, File file) {
        String mimeType = com.huawei.devcloudmobile.Util.FileUtils.getMimeType(file);
        if (TextUtils.isEmpty(mimeType)) {
            // With no MIME type, the only option is the generic icon lookup.
            Glide.with(DevCloudApp.getInstance()).load(FileUtils.getFileIconRes(file)).into(albumImageView);
        } else {
            DevCloudLog.debug("FileChoose", "FileChoose mimeType : " + mimeType);
            DevCloudLog.debug("FileChoose", "FileChoose file : " + file.getPath());
            // Branches on the part before the slash; within images, only a "gif" subtype goes
            // through asGif so that it is decoded as an animation.
            if ("image".equals(mimeType.split("/")[0])) {
                if ("gif".equals(mimeType.split("/")[1])) {
                    Glide.with(DevCloudApp.getInstance()).asGif().load(file).apply(RequestOptions.centerCropTransform()).into(albumImageView);
                } else {
                    Glide.with(DevCloudApp.getInstance()).load(file).apply(RequestOptions.centerCropTransform()).into(albumImageView);
                }
            } else if ("video".equals(mimeType.split("/")[0])) {
                // Video files are handed to Glide as files, with the same center crop as images.
                Glide.with(DevCloudApp.getInstance()).load(file).apply(RequestOptions.centerCropTransform()).into(albumImageView);
            } else {
                // Any other top-level type shows the icon for its MIME type, which is ico_other
                // for unlisted types.
                Glide.with(DevCloudApp.getInstance()).load(FileUtils.getFileIconRes(file)).into(albumImageView);
            }
        }
    }
}
