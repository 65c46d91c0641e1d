package com.huawei.devcloudmobile.Media.drawingBoard;

import android.content.DialogInterface;

import com.huawei.devcloudmobile.R;

import io.reactivex.functions.Consumer;

/**
 * Shows the camera permission dialog for any emitted value. Confirming ends the page through the
 * outer listener's onFinish.
 */
class DrawingBoardFragment$2$1 implements Consumer {
    DrawingBoardFragment$2 listener;

    public void showPermissionDeniedDialog(String message) throws Exception {
        this.listener.fragment.getDialogHelper().showDialog(this.listener.fragment.getResources().getString(R.string.devcloud_no_permisson_for_camera), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DrawingBoardFragment$2$1.this.listener.onFinish();
            }
        });
    }

    @Override
    public void accept(Object value) throws Exception {
        // The value must be a String or the cast throws. The dialog text is fixed either way.
        this.showPermissionDeniedDialog((String)value);
    }
}
