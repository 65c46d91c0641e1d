/*
 * RelativeLayout holding the dialog's grid of list items, with its size and position delegated to
 * a LayoutCoordinator. DevCloudDialog attaches it with attachTo, sets the adapter, then calls
 * refreshLayout; afterwards each layout pass re-applies the coordinator's position. dismiss
 * removes it from the parent on a later turn of the message loop.
 */
package com.huawei.devcloudmobile.View.Dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Dialog.Coordinator.LayoutCoordinator;

public class DialogBasic extends RelativeLayout implements DialogInterface {
    private LayoutCoordinator layoutCoordinator;
    private GridView gridView;
    private ViewGroup parentView;
    private ListItemAdapter adapter;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Position is re-applied after every layout pass; with no coordinator the default layout
        // stands.
        if (layoutCoordinator != null) {
            layoutCoordinator.applyPosition();
        }
    }

    public void refreshLayout() {
        requestLayout();
        if (layoutCoordinator != null) {
            layoutCoordinator.applySize();
        }
    }

    public void setLayoutCoordinator(LayoutCoordinator layoutCoordinator) {
        this.layoutCoordinator = layoutCoordinator;

    }

    /**
     * Remembers the parent so dismiss can later remove this view from it; a null parent throws.
     */
    public void attachTo(ViewGroup parentView) {
        if (parentView == null) {
            throw new IllegalArgumentException("Parent view shouldn't be null");
        }

        this.parentView = parentView;
        this.parentView.addView(this);
    }

    public void dismiss() {
        clearParentAnimation();
        // getHandler is null while the view is not attached, and then nothing is posted and the
        // view is not removed. Removal is posted rather than done at once, so it happens after the
        // current event or callback has finished.
        final Handler h = getHandler();
        if (h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    if (parentView != null) {
                        parentView.removeView(DialogBasic.this);
                    }
                }
            });

        }

    }

    private void clearParentAnimation() {
        if (parentView != null) {
            if (parentView.getAnimation() != null) {
                parentView.setAnimation(null);
            }
        }
    }

    /**
     * x and y are raw screen coordinates; a dialog with no visible area treats every point as
     * outside.
     */
    public boolean isTouchInside(int x, int y) {
        boolean isInside = false;
        Rect bounds = new Rect();
        if (getGlobalVisibleRect(bounds)) {
            isInside = bounds.contains(x, y);
        }
        return isInside;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, every touch is intercepted so the grid's items cannot be selected.
        if (isEnabled()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return true;
        }
    }


    public DialogBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a GridView with id setting_gridview; setAdapter depends
        // on it, and only one item can be chosen at a time.
        gridView = (GridView) this.findViewById(R.id.setting_gridview);
        gridView.setFadingEdgeLength(0);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
    }

    public void setAdapter(ListItemAdapter adapter) {
        this.adapter = adapter;
        this.gridView.setAdapter(adapter);
        this.invalidate();
    }


}
