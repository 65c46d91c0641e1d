/*
 * Static helpers for the file explorer. Comparators and file filters order and screen directory
 * listings, the formatters turn timestamps and byte counts into display text, and the icon lookup
 * maps a MIME type from the app-wide FileUtils to a drawable. GlideUtil falls back to that icon
 * lookup when a file cannot be shown as a picture.
 */
package com.huawei.devcloudmobile.Media.FileExplorers.utils;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.huawei.devcloudmobile.R;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * Sorts newest first: a larger lastModified returns -1, so it comes ahead, and equal times
     * give 0 and keep their relative order.
     */
    public static final Comparator<File> modifiedTimeComparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            return lhs.lastModified() > rhs.lastModified() ? -1 : lhs.lastModified() < rhs.lastModified() ? 1 : 0;
        }
    };
    /**
     * Case-insensitive by lowercasing both names with the default locale, so "b.txt" sorts after
     * "A.txt".
     */
    public static final Comparator<File> nameComparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
        }
    };

    public static String formatDateTime(long timeStamp) {
        // A new formatter is built on each call, and it uses the device's default time zone; the
        // long is formatted as a millisecond epoch value.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(timeStamp);
    }

    public static final FileFilter imageFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            final String fileName = file.getName();
            String mimeType = com.huawei.devcloudmobile.Util.FileUtils.getMimeType(file);
            // A file counts as "image" here only when its MIME type contains "image" and
            // getExtensionFromHeader yields nothing for it.
            boolean isImage = !TextUtils.isEmpty(mimeType) && mimeType.contains("image")
                    && TextUtils.isEmpty(com.huawei.devcloudmobile.Util.FileUtils.getExtensionFromHeader(file));
            // Accepts only regular files that do not start with a dot and are not classed as image
            // by the check above.
            return file.isFile() && !fileName.startsWith(".") && !isImage;
        }
    };


    public static final FileFilter directoryFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            final String fileName = file.getName();
            // Keeps only directories whose names do not start with a dot.
            return file.isDirectory() && !fileName.startsWith(".");
        }
    };

    public static final FileFilter visibleFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // Relies on File.isHidden, which on Android reflects the leading-dot naming rule.
            return !file.isHidden();
        }
    };

    /**
     * Formats a file size given in bytes as a readable string.
     */
    public static String formatFileSize(long length) {
        float result = length;
        String suffix = " KB";
        // Each step divides by 1024 only while the value stays strictly above 1024. For example,
        // 1536 gives 1.5 " KB", exactly 1024 stays "1024 B", and 0 or negative lengths fall into
        // the " B" branch.
        if (result > 1024) {
            result = result / 1024;
            if (result > 1024) {
                suffix = " MB";
                result = result / 1024;
                if (result > 1024) {
                    suffix = " GB";
                    result /= 1024;
                }
            }
        } else {
            suffix = " B";
        }
        // The pattern keeps at most two fraction digits and drops trailing zeros, so 1.5 prints
        // "1.5" and 2.0 prints "2".
        DecimalFormat newFormat = new DecimalFormat("###.##");
        return String.valueOf(newFormat.format(result) + suffix);
    }

    @DrawableRes
    public static int getFileIconRes(File file) {
        // This default is returned for an empty MIME type and for any type not listed below.
        int fileIcon = R.mipmap.ico_other;
        String denType = com.huawei.devcloudmobile.Util.FileUtils.getMimeType(file);
        if (!TextUtils.isEmpty(denType)) {
            // Compares whole MIME strings exactly, so a type must match one listed value character
            // for character to get a specific icon.
            if (denType.equals("application/msword") || denType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                fileIcon = R.mipmap.ico_doc_word;
            } else if (denType.equals("application/vnd.ms-powerpoint")) {

                fileIcon = R.mipmap.ico_doc_ppt;
            } else if (denType.equals("application/vnd.ms-excel") || denType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                fileIcon = R.mipmap.ico_doc_excel;
            } else if (denType.equals("application/pdf")) {
                fileIcon = R.mipmap.ico_doc_pdf;
            } else if (denType.equals("text/plain")) {
                fileIcon = R.mipmap.ico_doc_tex;
            } else if (denType.equals("application/zip")) {
                fileIcon = R.mipmap.ico_zip;
            } else if (denType.equals("application/rar")) {
                fileIcon = R.mipmap.ico_rar;
            }
        }
        return fileIcon;
    }
}
