/*
 * Base for pager page transforms. transformPage filters pages by scroll position, marks the ones
 * that remain visible, and hands each to animateLeft or animateRight, which subclasses supply.
 */
package com.huawei.devcloudmobile.FragmentController.Animation;

import android.view.View;

public abstract class PageAnimation {

    public void transformPage(View page, float position, boolean isDragging) {
        // Pages a full width or more from centre are left untouched, visibility included. For
        // example, -1 and 1 both return here, while -0.5 goes to animateLeft and 0.5 to
        // animateRight.
        if (position <= -1 || position >= 1) {
            return;
        } else if (position <= 0) {
            page.setVisibility(View.VISIBLE);
            animateLeft(page, position, isDragging);
        } else if (position <= 1) {
            page.setVisibility(View.VISIBLE);
            animateRight(page, position, isDragging);
        }
    }

    protected abstract void animateLeft(final View page, final float position, final boolean isDragging);

    protected abstract void animateRight(final View page, final float position, final boolean isDragging);
}
