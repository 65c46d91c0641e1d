/*
 * Turns a detected fling into a wheel scroll: a GestureDetector using this listener passes the
 * fling's vertical velocity to the WheelView's scrollBy.
 */
package com.huawei.it.w3m.widget.pickerview.lib;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class LoopViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    final WheelView loopView;

    LoopViewGestureListener(WheelView loopview) {
        loopView = loopview;
    }

    /**
     * Scrolls the wheel by the vertical fling velocity.
     */
    @Override
    public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float velocityX, float velocityY) {
        // Horizontal velocity is ignored; returning true marks the fling as consumed.
        loopView.scrollBy(velocityY);
        return true;
    }
}
