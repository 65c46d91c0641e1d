/*
 * Builds a dialog by inflating the devcloud_dialog layout, casting its root view to DialogBasic,
 * and attaching a LayoutCoordinator. The coordinator comes from DialogLayoutCoordinatorFactory and
 * receives the screen rectangle, size reductions, top and bottom values, full-screen flag and
 * gravity passed in.
 */
package com.huawei.devcloudmobile.Factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Dialog.Coordinator.LayoutCoordinator;
import com.huawei.devcloudmobile.View.Dialog.DevCloudDialog;
import com.huawei.devcloudmobile.View.Dialog.DialogBasic;

public class DevCloudDialogFactory {
    public static DialogBasic createDialog(Context context, DialogLayoutCoordinatorFactory.LayoutCoordinateData coordinate, int widthMinus,
                                     int heightMinus, int top, int bottom, boolean isFullScreen, DevCloudDialog.DialogGravity gravity) {

        // The cast requires the layout's root element to be a DialogBasic; any other root throws
        // ClassCastException.
        DialogBasic dialog = (DialogBasic) inflateView(context,R.layout.devcloud_dialog);
        LayoutCoordinator layoutCoordinator = DialogLayoutCoordinatorFactory.createCoordinator(dialog, coordinate, widthMinus, heightMinus, top, bottom,isFullScreen, gravity);
        dialog.setLayoutCoordinator(layoutCoordinator);

        return dialog;
    }

    private static View inflateView(Context context, int resId) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root's layout_ attributes from XML are not turned into layout
        // params.
        return inflater.inflate(resId,null);
    }
}
