/*
 * Forwards a view click to a DialogInterface.OnClickListener with code 1, and does nothing while
 * listener is null.
 */
package com.huawei.devcloudmobile.View.BaseDialog;

import android.content.DialogInterface;
import android.view.View;

class LeftButtonClickListener implements View.OnClickListener{


    DialogInterface.OnClickListener listener;
    DevCloudErrorDialog dialog;

    @Override
    public void onClick(View v) {
        if (listener != null){
            listener.onClick(dialog, 1);
        }
    }
}
