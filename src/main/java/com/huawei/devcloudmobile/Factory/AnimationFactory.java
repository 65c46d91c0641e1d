package com.huawei.devcloudmobile.Factory;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Show/hide animations; callers set duration and interpolator (usually in an AnimationSet).
 */
public class AnimationFactory {

    /**
     * Grows from nothing to full size around the view's centre.
     */
    public static Animation createShowScaleAnimation() {
        return new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    }

    public static Animation createShowAlphaAnimation() {
        return new AlphaAnimation(0f, 1f);
    }

    /**
     * Shrinks from full size to nothing around the view's centre.
     */
    public static Animation createHideScaleAnimation() {
        return new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    }

    public static Animation createHideAlphaAnimation() {
        return new AlphaAnimation(1f, 0f);
    }
}
