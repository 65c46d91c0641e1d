/*
 * Computes a dialog's pixel size and top-left offset from a bounding rectangle, the item count and
 * dimension resources read once at construction. An explicit height wins; otherwise height is
 * summed from items, dividers, header and an optional footer. calculatePosition reuses
 * calculateHeight for bottom and middle gravity.
 */
package com.huawei.devcloudmobile.View.Dialog.Coordinator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Dialog.DevCloudDialog;

class DialogRectCalculator {

    private final int dividerHeight;
    private final int footerHeight;
    private final Rect bounds;
    private final int width;
    private final int itemHeight;
    /**
     * Holds -1 until a positive height is passed, so a zero or negative argument falls back to the
     * summed height.
     */
    private int explicitHeight = -1;
    private boolean hasFooter;
    private int headerHeight;
    private int itemCount;
    private DevCloudDialog.DialogGravity gravity;

    public DialogRectCalculator(Context context, final Rect bound, int itemCount, int width, int height, int itemHeight,
                                boolean hasFooter, DevCloudDialog.DialogGravity gravity) {
        Resources resources = context.getResources();

        this.dividerHeight = resources.getDimensionPixelSize(R.dimen.divider_height);
        this.width = width;
        if (height > 0) {
            this.explicitHeight = height;
        }
        // A non-positive item height falls back to the dialog_item_height resource.
        if (itemHeight > 0) {
            this.itemHeight = itemHeight;
        } else {
            this.itemHeight = resources.getDimensionPixelSize(R.dimen.dialog_item_height);
        }
        this.footerHeight = resources.getDimensionPixelSize(R.dimen.dialog_footer_height);
        this.hasFooter = hasFooter;
        this.bounds = bound;
        this.headerHeight = resources.getDimensionPixelSize(R.dimen.devcloud_dialog_header_height);
        this.itemCount = itemCount;
        this.gravity = gravity;
    }

    public Point calculatePosition() {
        Point point;
        switch (gravity) {
            case GRAVITY_TOP:
                point = new Point(bounds.left, bounds.top);
                break;
            case GRAVITY_BOTTOM:
                // Bottom gravity puts the dialog's lower edge on the bounds' bottom edge.
                point = new Point(bounds.left, bounds.top + bounds.height() - calculateHeight());
                break;
            case GRAVITY_MIDDLE:
                // Integer division rounds down, e.g. top 100, bounds height 500, dialog 263 gives
                // y = 100 + 237/2 = 218.
                point = new Point(bounds.left, bounds.top + (bounds.height() - calculateHeight()) / 2);
                break;
            default:
                throw new IllegalArgumentException("no such gravity");
        }
        return point;
    }

    public int calculateHeight() {
        int height;
        if (this.explicitHeight != -1) {
            height = this.explicitHeight;
        } else if (hasFooter) {
            // Each item adds one divider, e.g. 3 items of 48 with divider 1, footer 56 and header
            // 60 give 144 + 3 + 56 + 60 = 263.
            height = itemCount * itemHeight + itemCount * dividerHeight + footerHeight + headerHeight;
        } else {
            height = itemCount * itemHeight + itemCount * dividerHeight + headerHeight;
        }
        return height;
    }

    public int getWidth() {
        return width;
    }
}
