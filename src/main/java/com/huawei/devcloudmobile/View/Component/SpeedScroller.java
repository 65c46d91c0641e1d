/*
 * A Scroller that makes every startScroll use its own duration, 1000 ms unless setDuration changes
 * it, and ignores the caller's duration. Because the duration is applied when a scroll starts,
 * setDuration affects only scrolls started afterwards.
 */
package com.huawei.devcloudmobile.View.Component;

import android.content.Context;
import android.widget.Scroller;

public class SpeedScroller extends Scroller {

    private int duration = 1000;

    public SpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // 忽略传入的时长，使用自定义的滑动时长
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // 使用自定义的滑动时长
        super.startScroll(startX, startY, dx, dy, duration);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
