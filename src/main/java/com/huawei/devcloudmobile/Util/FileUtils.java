/*
 * Gathers file helpers around the app's external storage. Folders are built under DevCloud at the
 * external storage root, with the audio folder falling back to internal storage. Bitmaps are
 * written as JPEG and handed to the media scanner. Uris are resolved to paths by scheme, by
 * document authority or through a MediaStore data column query in queryDataColumn. Files are typed
 * by name suffix through the Constants table or by their first bytes, and isRecognizedFile builds
 * on the byte check.
 */
package com.huawei.devcloudmobile.Util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: the app's folders on external storage, paths of content Uris, MIME types.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * The app's own folder on external storage; the settings page measures and clears it.
     */
    private static final String APP_DIR = "DevCloud";

    /**
     * A folder under DevCloud on external storage, made if needed; null when it can't be made.
     */
    public static File getOrCreateSubDir(Context context, String subDir) {
        // The path is nested, e.g. <external root>/DevCloud/Audio; mkdirs also creates any missing
        // parent folders.
        File dir = new File(Environment.getExternalStorageDirectory(), APP_DIR + File.separator + subDir);
        if (!dir.exists() && !dir.mkdirs()) {
            DevCloudLog.error(TAG, "can't create " + dir.getAbsolutePath());
            return null;
        }
        return dir;
    }

    /**
     * Folder for recordings, ending with a separator.
     */
    public static String getAudioDir(Context context) {
        File dir = getOrCreateSubDir(context, "Audio");
        if (dir == null) {
            // Falls back to the app's internal files folder, so callers get a path even when
            // external storage can't be used.
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The gallery folder DCIM/Camera.
     */
    public static File getPictureDir(Activity activity) {
        // Unlike getOrCreateSubDir, this returns the File whether or not it could be created.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Saves the bitmap as dir/name.jpg and lets the gallery scan it. Returns the path, or null.
     */
    public static String saveBitmapToGallery(Activity activity, File dir, Bitmap bitmap, String name) {
        // A null bitmap or folder returns null without touching storage.
        if (bitmap == null || dir == null) {
            return null;
        }
        // FileOutputStream replaces any existing file with the same name.
        File file = new File(dir, name + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            DevCloudLog.error(TAG, e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    DevCloudLog.error(TAG, e.getMessage());
                }
            }
        }
        // Reached only after a successful write, since the catch returns early.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }

    /**
     * File path of a file Uri, a media or document Uri, or a content Uri with a data column.
     * Null when the Uri has no path on this device.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Scheme checks ignore case; a file Uri's path is returned as it is.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // A document id such as "primary:Pictures/a.jpg" splits into the volume and the
                // relative path, giving <external root>/Pictures/a.jpg; any other volume gives
                // null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + File.separator + (split.length > 1 ? split[1] : "");
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // These ids carry the path itself after the four-character prefix, e.g.
                // "raw:/x/a.pdf" gives "/x/a.pdf".
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // Otherwise the id must be a number, appended as the row id; a non-numeric id
                    // gives null through the catch.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // An id such as "image:42" picks the images collection and queries the row where
                // _id is 42.
                String[] split = docId.split(":");
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Any other type prefix uses the general external files collection.
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split.length > 1 ? split[1] : ""});
            }
            return null;
        }
        // Other content Uris are queried directly; null when the provider has no data column or no
        // row.
        return queryDataColumn(context, uri, null, null);
    }

    /**
     * Reads the data column of the first matching row only. Runtime failures from the provider are
     * logged and give null, and the cursor is closed on every path.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            DevCloudLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * MIME type from the file name's suffix, by the table in Constants; null when unknown.
     */
    public static String getMimeType(File file) {
        if (file == null) {
            return null;
        }
        // Locale.US lower-casing makes "A.JPG" match whatever the device locale is.
        String name = file.getName().toLowerCase(Locale.US);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // The suffix keeps its dot and is taken from the last dot, e.g. "a.tar.gz" gives ".gz";
        // the first matching pair in the table wins.
        String suffix = name.substring(dot);
        for (String[] pair : Constants.getMimeTypes()) {
            if (pair[0].equals(suffix)) {
                return pair[1];
            }
        }
        return null;
    }

    /**
     * Image type read from the first bytes of the file ("jpg", "png", "gif", "bmp", "webp"), or ""
     * when the header is none of them or the file can't be read.
     */
    public static String getExtensionFromHeader(File file) {
        // 12 bytes covers the longest header checked here, the WEBP form at bytes 8 to 11.
        byte[] head = new byte[12];
        int read = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n;
            // read may return fewer bytes than asked for, so this loops until 12 bytes arrive or
            // the stream ends.
            while (read < head.length && (n = in.read(head, read, head.length - read)) > 0) {
                read += n;
            }
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    DevCloudLog.error(TAG, e.getMessage());
                }
            }
        }
        // Each check first makes sure enough bytes were read; & 0xff is needed because Java bytes
        // are signed, so 0xFF would otherwise compare as -1.
        if (read >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return "jpg";
        }
        if (read >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (read >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        // The five formats begin with different first bytes, so at most one check can match and
        // their order does not matter.
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        // A RIFF container whose form type at bytes 8 to 11 is WEBP.
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        return "";
    }

    /**
     * True when the file exists and its header is a known image type.
     */
    public static boolean isRecognizedFile(File file) {
        // isFile is false for folders and missing files, so the header is only read from an
        // existing regular file.
        return file != null && file.isFile() && !TextUtils.isEmpty(getExtensionFromHeader(file));
    }
}
