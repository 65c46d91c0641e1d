/*
 * Holds one directory entry for the file chooser: the File, how many visible children it has when
 * it is a folder, and whether the user has checked it.
 */
package com.huawei.devcloudmobile.Media.FileExplorers;

import java.io.File;

public class FileEntity {
    private File file;
    private int notHiddenChildCount;
    private boolean checked;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getNotHiddenChildCount() {
        return notHiddenChildCount;
    }

    public void setNotHiddenChildCount(int notHiddenChildCount) {
        this.notHiddenChildCount = notHiddenChildCount;
    }

    @Override
    public String toString() {
        // Requires file to be set first, since its name is read without a null check.
        return "FileEntity{"
                + "mFile=" + file.getName()
                + ", notHiddenChildCount=" + notHiddenChildCount
                + ", isChecked=" + checked
                + '}';
    }
}
