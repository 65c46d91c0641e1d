/*
 * Makes a ViewPager keep the whole gesture from an outer scrolling parent by asking that parent
 * not to intercept touches until the gesture ends.
 */
package com.huawei.devcloudmobile.View.BaseDialog;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 嵌在可上下滑动的父容器中的ViewPager：手指按住时父容器不拦截触摸，左右滑动留给本控件。
 */
public class DecoratorViewPager extends ViewPager {
    private ViewGroup nestedParent;

    public DecoratorViewPager(Context context) {
        super(context);
    }

    public DecoratorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestedpParent(ViewGroup nestedParent) {
        this.nestedParent = nestedParent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (nestedParent != null) {
            int action = ev.getActionMasked();
            // This passes true on every event except UP and CANCEL, so the parent stays blocked
            // for the whole gesture and may intercept again once it ends; with no parent set,
            // touches reach the ViewPager unchanged.
            nestedParent.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
                    && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
