/*
 * Places and sizes a dialog view inside a bounding rectangle, leaving all arithmetic to a
 * DialogRectCalculator built once in the constructor. applyPosition turns the computed point into
 * translation offsets, and applySize writes width and height into the view's layout params. The
 * two calls share that calculator and can be made in either order.
 */
package com.huawei.devcloudmobile.View.Dialog.Coordinator;

import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.devcloudmobile.View.Dialog.DevCloudDialog;
import com.huawei.devcloudmobile.View.Dialog.DialogBasic;

public class DialogLayoutCoordinator implements LayoutCoordinator {

    private final DialogBasic dialog;
    private final DialogRectCalculator rectCalculator;

    public DialogLayoutCoordinator(DialogBasic dialog, final Rect bound, int itemCount, int width, int height,
                                   int itemHeight, boolean hasFooter, DevCloudDialog.DialogGravity gravity) {
        this.dialog = dialog;
        this.rectCalculator = new DialogRectCalculator(
                dialog.getContext(), bound, itemCount, width, height, itemHeight, hasFooter, gravity);
    }

    @Override
    public void applyPosition() {
        Point point = rectCalculator.calculatePosition();
        dialog.setTranslationX(point.x);
        dialog.setTranslationY(point.y);
    }

    @Override
    public void applySize() {
        // The existing params object is changed in place, so the view must already have layout
        // params; nothing here asks the view to lay itself out again.
        dialog.getLayoutParams().width = rectCalculator.getWidth();
        dialog.getLayoutParams().height = rectCalculator.calculateHeight();
    }
}
