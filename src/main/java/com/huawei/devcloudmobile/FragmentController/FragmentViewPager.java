/*
 * ViewPager driven by a ViewPagerController. Touch handling passes only while the controller
 * allows scrolling and paging, and a page transformer applies the controller's PageAnimation, or
 * NoAnimation when there is none. onPageScrolled updates the scroll direction and the page-change
 * listener updates the scroll state, and the transformer and touch methods read both. Only the
 * constructor taking a controller registers the listener and transformer; with the other two the
 * controller stays null, so both touch methods return false.
 */
package com.huawei.devcloudmobile.FragmentController;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.devcloudmobile.FragmentController.Animation.NoAnimation;
import com.huawei.devcloudmobile.FragmentController.Animation.PageAnimation;
import com.huawei.devcloudmobile.FragmentController.Interface.ViewPagerController;

public class FragmentViewPager extends ViewPager {

    // 0: scrolling forward, 1: scrolling backward
    private int scrollDirection = 0;
    /**
     * The previous position and offset, summed in onPageScrolled to compare against the new scroll
     * point.
     */
    private int lastPosition = 0;
    private float lastOffset = 0;

    /**
     * Set only by pageChangeListener; read by the transformer, isDragging and isScrolling.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    private ViewPagerController controller;

    private ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            PageAnimation animation = controller.getPageAnimation();
            if (animation == null) {
                animation = NoAnimation.getInstance();
            }

            // True only when moving forward while the user is not dragging, that is when idle or
            // settling. Backward scrolls and finger drags pass false.
            boolean hasDraggingAnimation = scrollDirection == 0 && scrollState != SCROLL_STATE_DRAGGING;
            animation.transformPage(page, position, hasDraggingAnimation);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    };

    public FragmentViewPager(Context context) {
        super(context);
    }

    public FragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentViewPager(FragmentActivity activity, ViewPagerController controller) {
        super(activity);
        this.controller = controller;

        addOnPageChangeListener(pageChangeListener);
        setPageTransformer(false, pageTransformer);
    }

    private boolean isDragging() {
        // Matches the settling state rather than the dragging state, so this is true while the
        // pager animates to rest after a release or a programmatic move.
        return scrollState == SCROLL_STATE_SETTLING;
    }

    public boolean isScrolling() {
        return scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refuses the touch when the controller is missing, not scrollable or not pageable, and
        // also while settling.
        return isControllerReady() && !isDragging() && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While settling, every event is intercepted, and onTouchEvent then rejects it, so neither
        // the pages nor the pager act on touches mid-animation.
        return isControllerReady() && (isDragging() || super.onInterceptTouchEvent(event));
    }

    /**
     * Swiping direction detection
     *
     * @param position             position
     * @param positionOffset       positionOffset
     * @param positionOffsetPixels positionOffsetPixels
     */
    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Compares the combined scroll points. For example, a last point of 1 + 0.25 = 1.25 and a
        // new one of 1 + 0.1 = 1.1 set the direction to 1 (backward). Equal sums leave the
        // direction unchanged.
        float oldScrollPosition = lastPosition + lastOffset;
        float newScrollPosition = position + positionOffset;
        if (oldScrollPosition > newScrollPosition) {
            scrollDirection = 1;
        } else if (oldScrollPosition < newScrollPosition) {
            scrollDirection = 0;
        }
        lastOffset = positionOffset;
        lastPosition = position;
        // Called after the tracking update so the transformer, which ViewPager applies during this
        // call, reads the new direction.
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Rebases tracking on the restored page so the first scroll afterwards is not compared
        // with values from before the restore.
        lastPosition = getCurrentItem();
        lastOffset = 0;
    }

    private boolean isControllerReady() {
        // The null check runs first, so the controller's methods are never called on null.
        return controller != null && controller.isScrollable() && controller.isPagingEnabled();
    }
}
