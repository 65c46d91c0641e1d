/*
 * LinearLayout that calls a registered listener on every ACTION_UP passing through
 * dispatchTouchEvent, before its children see it, and otherwise dispatches as usual.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.lib.DevCloudLog;

public class CustomLinearLayoutLayout extends LinearLayout {
    private OnTouchListener touchListener;


    public CustomLinearLayoutLayout(Context context) {
        super(context);
    }

    public CustomLinearLayoutLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayoutLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds a single listener; each call replaces the previous one.
     */
    public void setOnLinearLayoutTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                DevCloudLog.debug("CustomCoordinatorLayout", "dispatchTouchEvent");
                // There is no null check, so a touch-up that arrives before
                // setOnLinearLayoutTouchListener is called fails here. Returning super's result
                // means this hook never consumes the event.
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
