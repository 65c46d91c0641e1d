/*
 * Static helpers for local files: look up, create with parent directories, delete a file or a
 * directory tree, copy, and read free space. I/O failures come back as null, false or 0 and are
 * logged rather than thrown.
 */
package com.huawei.it.w3m.core.utility;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * Returns the file at the path, or null when the path is empty or no file is there.
     */
    public static File getFile(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }
        File file = new File(filePath);
        return file.exists() ? file : null;
    }

    /**
     * Creates the file and its parent directories; returns null when it can't be created.
     */
    public static File createFile(String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "can not create dir: " + parent.getAbsolutePath());
            return null;
        }
        try {
            // An existing file is returned as it is, without being truncated; copyFile then
            // overwrites it through its FileOutputStream.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "can not create file: " + filePath, e);
            return null;
        }
        return file;
    }

    public static boolean deleteFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        // Because of isFile, directories and paths that don't exist give false, and no directory
        // is removed here.
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static boolean deleteDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return false;
        }
        // listFiles returns null for a path that is not a readable directory; only the final
        // delete is then tried, and that also removes a plain file.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // The results of the child deletions are not checked; any child left behind
                    // makes the final dir.delete return false, because a non-empty directory can't
                    // be deleted.
                    deleteDir(child.getAbsolutePath());
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Copies the source file over the target; false when it fails.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        // The target is created first so that its parent directories exist before the output
        // stream opens it.
        if (createFile(destPath) == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy failed: " + srcPath + " -> " + destPath, e);
            return false;
        } finally {
            // Both streams are closed on success and on failure; close logs and swallows its own
            // errors, so a failing close doesn't change the return value.
            close(in);
            close(out);
        }
    }

    /**
     * Free bytes on the file system that holds the path (or its nearest existing parent).
     */
    public static long getFreeBytes(String path) {
        File file = new File(path);
        // Walks up to the nearest existing ancestor, so a file not yet written reports the space
        // of its existing folder. A relative path with no existing ancestor on its own parent
        // chain gives 0.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return 0;
        }
        return file.getUsableSpace();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }
}
