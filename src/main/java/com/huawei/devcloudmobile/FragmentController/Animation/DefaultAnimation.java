/*
 * Shared, lazily created PageAnimation whose left and right hooks do nothing, so the inherited
 * transformPage only makes pages between -1 and 1 visible and leaves them unmoved.
 */
package com.huawei.devcloudmobile.FragmentController.Animation;

import android.view.View;

public class DefaultAnimation extends PageAnimation {

    private static DefaultAnimation instance = null;

    private DefaultAnimation() {
    }

    /**
     * Builds the single instance on the first call and returns that same object on every later
     * call.
     */
    public static DefaultAnimation getInstance() {
        if (instance == null) {
            instance = new DefaultAnimation();
        }
        return instance;
    }

    @Override
    public void animateLeft(final View page, final float position, final boolean isDragging) {
    }

    @Override
    public void animateRight(final View page, final float position, final boolean isDragging) {
    }
}
