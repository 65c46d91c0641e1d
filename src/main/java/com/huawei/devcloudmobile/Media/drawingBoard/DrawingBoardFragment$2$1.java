package com.huawei.devcloudmobile.Media.drawingBoard;

import android.content.DialogInterface;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog;

import io.reactivex.functions.Consumer;

/**
 * Shows the camera permission dialog for any emitted value. Confirming ends the page through the
 * outer listener's onFinish.
 */
class DrawingBoardFragment$2$1 implements Consumer {
    DrawingBoardFragment$2 listener;

    public void showPermissionDeniedDialog(String message) throws Exception {
        DevCloudDialog dialog = new DevCloudDialog(this.listener.fragment.getContext());
        dialog.setBodyText(this.listener.fragment.getResources().getString(R.string.devcloud_no_permisson_for_camera));
        dialog.setMiddleButton(this.listener.fragment.getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DrawingBoardFragment$2$1.this.listener.onFinish();
            }
        });
        dialog.show();
    }

    @Override
    public void accept(Object value) throws Exception {
        // The value must be a String or the cast throws. The dialog text is fixed either way.
        this.showPermissionDeniedDialog((String)value);
    }
}
