package com.huawei.it.w3m.appmanager.utility;

import android.os.Environment;

import java.io.File;

public class AppUtility {

    private AppUtility() {
    }

    /**
     * Root for the apps' data on external storage, ending with a separator; callers append the
     * package name.
     */
    public static String getDataFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
