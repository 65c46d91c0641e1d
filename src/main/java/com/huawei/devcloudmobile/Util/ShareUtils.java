/*
 * Turns the items of an Intent's clip data into local File objects, resolving each content Uri to
 * a path through FileUtils.
 */
package com.huawei.devcloudmobile.Util;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
    public static List<File> getSharedFiles(final Context context,
                                            final Intent data) {
        List<File> files = new ArrayList<>();
        // Without clip data, as when a single Uri arrives only through getData, the result is an
        // empty list.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            int count = clipData.getItemCount();
            if (count != 0) {
                for (int i = 0; i < count; i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    if (uri != null) {
                        String path = FileUtils.getPathFromUri(context, uri);
                        // Items with no Uri or no resolvable path are skipped silently, so the
                        // list may be shorter than the item count.
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            String mimeType = FileUtils.getMimeType(file);
                            // Files whose MIME type mentions image are kept only when
                            // getExtensionFromHeader returns a non-empty type; all other files,
                            // including those with no MIME type, are kept as they are.
                            if (!TextUtils.isEmpty(mimeType)
                                    && mimeType.contains("image")) {
                                String fileType = FileUtils
                                        .getExtensionFromHeader(file);
                                if (!TextUtils.isEmpty(fileType)) {
                                    files.add(file);
                                }
                            } else {
                                files.add(file);
                            }
                        }
                    }
                }
            }
        }
        return files;
    }
}
