/*
 * Coordinator layout that reports each ACTION_UP it dispatches to a single registered listener,
 * then lets normal dispatch go on unchanged.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.devcloudmobile.lib.DevCloudLog;

public class CustomCoordinatorLayout extends CoordinatorLayout {
    private OnTouchListener touchListener;

    /**
     * Overloads, rather than overrides, View.setOnTouchListener, since the parameter is the nested
     * interface below.
     */
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public CustomCoordinatorLayout(Context context) {
        super(context);
    }

    public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                DevCloudLog.debug("CustomCoordinatorLayout", "dispatchTouchEvent");
                // The listener is called without a null check, so it must be set before the first
                // touch-up. It runs before the children receive the event, and the event is never
                // consumed here.
                touchListener.onTouchUp();
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }


    public interface OnTouchListener {
        void onTouchUp();
    }
}
