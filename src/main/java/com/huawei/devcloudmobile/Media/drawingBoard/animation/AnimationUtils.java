/*
 * Builds ValueAnimators that fade a view's alpha from 0 to 1 or from 1 to 0 over a duration in
 * milliseconds. Each frame writes the animated value to the view, and the optional listener is
 * attached as given.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Fade animators for the drawing board's bars. The caller starts them; they can be started again.
 */
public class AnimationUtils {
    private AnimationUtils() {
    }

    public static ValueAnimator createShowAnimator(View view, int duration, Animator.AnimatorListener listener) {
        return createAlphaAnimator(view, 0f, 1f, duration, listener);
    }

    public static ValueAnimator createHideAnimator(View view, int duration, Animator.AnimatorListener listener) {
        return createAlphaAnimator(view, 1f, 0f, duration, listener);
    }

    private static ValueAnimator createAlphaAnimator(final View view, float from, float to, int duration,
                                                     Animator.AnimatorListener listener) {
        // Only alpha changes, never visibility, so a faded-out view stays laid out and still takes
        // touches unless the listener hides it.
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((float) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }
}
