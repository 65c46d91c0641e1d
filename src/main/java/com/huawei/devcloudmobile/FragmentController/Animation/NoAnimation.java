/*
 * Shared, lazily created PageAnimation that skips the base position filter entirely and only
 * forces each page it is given to be visible.
 */
package com.huawei.devcloudmobile.FragmentController.Animation;

import android.view.View;

public class NoAnimation extends PageAnimation {

    private static NoAnimation instance = null;

    private NoAnimation() {
    }

    public static NoAnimation getInstance() {
        if (instance == null) {
            instance = new NoAnimation();
        }
        return instance;
    }

    @Override
    protected void animateLeft(final View page, final float position, final boolean isDragging) {
    }

    @Override
    protected void animateRight(final View page, final float position, final boolean isDragging) {
    }

    /**
     * Replaces the base range check, so pages at any position are made visible, including ones a
     * full width or more off screen. The empty hooks are never reached from here.
     */
    @Override
    public void transformPage(View page, float position, boolean isDragging) {
        page.setVisibility(View.VISIBLE);
    }
}
