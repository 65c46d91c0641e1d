package com.huawei.devcloudmobile.login.utils;

import android.content.DialogInterface;

class VersionUtil$1 implements  DialogInterface.OnClickListener{
    VersionUtil versionUtil;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button closes the dialog. versionUtil must be assigned before a click, because it is
        // read without a null check.
        if (versionUtil.checkListener != null) {
        }
        dialog.dismiss();
    }
}
