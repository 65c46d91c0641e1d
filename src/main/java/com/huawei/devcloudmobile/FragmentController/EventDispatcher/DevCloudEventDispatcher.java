/*
 * Sends an activity's key and touch events through a fixed chain: the window first, then an
 * optional child dispatcher, then a fallback on the activity itself. The child is set through
 * setChildDispatcher and may remain null, in which case that step is skipped.
 */
package com.huawei.devcloudmobile.FragmentController.EventDispatcher;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.devcloudmobile.Activity.DevCloudBaseActivity;
import com.huawei.devcloudmobile.FragmentController.Interface.EventDispatcher;
import com.huawei.devcloudmobile.FragmentController.Interface.FragmentInterface;

public class DevCloudEventDispatcher implements EventDispatcher {

    private DevCloudBaseActivity activity;

    private EventDispatcher childDispatcher;

    /**
     * constructors
     *
     * @param activity activity
     */
    public DevCloudEventDispatcher(DevCloudBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes a fragment and stores it as the EventDispatcher field, which the assignment requires
     * FragmentInterface to be. Passing null removes the child step.
     */
    public void setChildDispatcher(FragmentInterface childDispatcher) {
        this.childDispatcher = childDispatcher;
    }

    private boolean hasChildDispatcher() {
        return childDispatcher != null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reports user interaction before any handler runs, whether or not the event ends up
        // consumed.
        activity.onUserInteraction();

        // Evaluation stops at the first handler that returns true. The child sees the event only
        // if the window did not consume it, and the decor-view fallback runs only if neither did.
        return activity.getWindow().superDispatchKeyEvent(event)
                || (hasChildDispatcher() && childDispatcher.dispatchKeyEvent(event))
                || dispatchToDecorView(event);
    }

    private boolean dispatchToDecorView(KeyEvent event) {
        View decorView = activity.getWindow().getDecorView();
        // KeyEvent.dispatch calls the activity's key callbacks. The decor view's dispatcher state
        // lets it track long presses, and the dispatch works without that state when there is no
        // decor view.
        return event.dispatch(activity,
                ((decorView != null) ? decorView.getKeyDispatcherState() : null), activity);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        activity.onUserInteraction();

        // Same order as key events, with the activity's own onTouchEvent as the last resort.
        return activity.getWindow().superDispatchTouchEvent(event)
                || (hasChildDispatcher() && childDispatcher.dispatchTouchEvent(event))
                || activity.onTouchEvent(event);
    }
}
