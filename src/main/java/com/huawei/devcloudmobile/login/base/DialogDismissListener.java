/*
 * Dialog click listener that closes the dialog whichever button was pressed.
 */
package com.huawei.devcloudmobile.login.base;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
