/*
 * A ViewPager whose swipe paging can be switched off with setTouchScrollSupported. When it is off,
 * both touch methods return false without calling the superclass, so swipes cannot turn pages,
 * while setCurrentItem still changes pages in code.
 */
package com.huawei.devcloudmobile.View.Component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DevCloudViewPager extends ViewPager {

    private boolean touchScrollEnabled = true;

    public DevCloudViewPager(Context context) {
        super(context);
    }

    public DevCloudViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchScrollSupported(boolean scrollSupported) {
        touchScrollEnabled = scrollSupported;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits, so while disabled the superclass never sees the event and no drag
        // starts.
        return touchScrollEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, never takes touches from child views; the pager only sees events that no child consumes.
        return touchScrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
