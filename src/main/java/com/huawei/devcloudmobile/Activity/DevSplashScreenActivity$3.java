package com.huawei.devcloudmobile.Activity;

import android.content.DialogInterface;

/**
 * Only closes the dialog; which button was pressed is ignored.
 */
class DevSplashScreenActivity$3 implements DialogInterface.OnClickListener {
    DevSplashScreenActivity$3() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
