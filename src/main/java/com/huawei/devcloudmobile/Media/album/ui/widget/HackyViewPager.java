/*
 * A ViewPager whose paging can be switched off at runtime. While it is locked, both touch hooks
 * return false without reaching ViewPager. While it is unlocked, an IllegalArgumentException
 * thrown during interception is logged and treated as not intercepting.
 */
package com.huawei.devcloudmobile.Media.album.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.devcloudmobile.lib.DevCloudLog;

/**
 * 图片滑动组件 View，可锁定滑动
 */
public class HackyViewPager extends ViewPager {
    /**
     * Starts false in both constructors, and only setLocked changes it.
     */
    private boolean locked;

    public HackyViewPager(Context context) {
        super(context);
        locked = false;
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        locked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                DevCloudLog.error("HackyViewPager", e.getMessage());
                return false;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!locked) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Affects only the touch events that come after the call.
     */
    public void setLocked(boolean isLocked) {
        locked = isLocked;
    }
}
