/*
 * Creates a DialogLayoutCoordinator from the Rect held in LayoutCoordinateData, passing every
 * other argument through unchanged and returning it as the LayoutCoordinator interface.
 */
package com.huawei.devcloudmobile.Factory;

import android.graphics.Rect;

import com.huawei.devcloudmobile.View.Dialog.Coordinator.DialogLayoutCoordinator;
import com.huawei.devcloudmobile.View.Dialog.Coordinator.LayoutCoordinator;
import com.huawei.devcloudmobile.View.Dialog.DevCloudDialog;
import com.huawei.devcloudmobile.View.Dialog.DialogBasic;

public class DialogLayoutCoordinatorFactory {
    public static LayoutCoordinator createCoordinator(DialogBasic dialog, LayoutCoordinateData coordinates, int widthMinus,
                                                       int heightMinus, int top, int bottom, boolean isFullScreen, DevCloudDialog.DialogGravity gravity) {

        // coordinates must not be null, because its rect field is read directly.
        return new DialogLayoutCoordinator(dialog,coordinates.rect, widthMinus,
                heightMinus, top, bottom,isFullScreen, gravity);
    }

    /**
     * class to contain the coordinate information on the screen
     */
    public static class LayoutCoordinateData {
        /**
         * final fixes only the reference; the Rect's own fields can still be changed by anyone
         * holding it.
         */
        public final Rect rect;

        public LayoutCoordinateData(Rect rect) {
            this.rect = rect;
        }
    }
}
