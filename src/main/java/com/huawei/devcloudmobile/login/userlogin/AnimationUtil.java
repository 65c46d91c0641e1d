/*
 * Runs the paired show and hide animations for the login screen's logo, title and input form, and
 * does nothing when built with enable set to false. Slide-and-fade sets and plain fades are view
 * animations, which change only how a view is drawn, so their end listeners set the real
 * visibility. The vertical slides use ObjectAnimator on translationY and leave the view moved.
 * Each started animation is kept in a field so that one cancel call stops a whole group:
 * hideWithSlide, fadeIn and slideUp, or showWithSlide, fadeOut and slideDown.
 */
package com.huawei.devcloudmobile.login.userlogin;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.core.utility.DisplayUtils;

/**
 * 动画类
 */
public class AnimationUtil {

    /**
     * Pixels added to the reference view's height by slideUp and slideDown; it is read on each
     * call, so setTranslationOffset takes effect on the next slide.
     */
    private int translationOffset;
    private int duration;
    /**
     * When false, every public method except setTranslationOffset returns at once and views keep
     * their current visibility.
     */
    private boolean enabled;
    private AnimationSet hideSet;
    private AlphaAnimation showAlpha;
    private ObjectAnimator hideTranslator;
    private AnimationSet showSet;
    private ObjectAnimator showTranslator;
    private AlphaAnimation hideAlpha;

    public AnimationUtil(boolean enable) {
        this.enabled = enable;
        duration = 500;
        // Each term is converted to an int on its own, so the result is about 5 dp in pixels, give
        // or take the rounding of each conversion.
        translationOffset = DisplayUtils
                .dip2px(SystemUtil.getApplicationContext(), 10f) +
                DisplayUtils
                        .dip2px(SystemUtil.getApplicationContext(), 25f) -
                DisplayUtils
                        .dip2px(SystemUtil.getApplicationContext(), 30f);
    }

    public void hideWithSlide(final View view) {
        if (!enabled){
            return;
        }
        // The set is built on first use and reused on later calls.
        if (hideSet == null) {
            this.hideSet = createHideSet();
        }
        // The listener is replaced on every call, so the view passed last is the one hidden.
        // Without it the view would show again when the animation ends, because a view animation
        // does not change the view's state.
        this.hideSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(this.hideSet);
    }

    private AnimationSet createHideSet() {
        AnimationSet set = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(this.duration);
        set.addAnimation(alpha);
        // Type 1 is Animation.RELATIVE_TO_SELF, so the view drifts up by a fifth of its own height
        // while it fades out; a 200-pixel logo ends 40 pixels higher.
        Animation translate = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, -0.2f);
        translate.setDuration(this.duration);
        set.addAnimation(translate);
        return set;
    }

    public void showWithSlide(final View view) {
        if (!enabled){
            return;
        }
        if (showSet == null) {
            this.showSet = createShowSet();
        }
        this.showSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(this.showSet);
    }

    private AnimationSet createShowSet() {
        AnimationSet set = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(this.duration);
        set.addAnimation(alpha);
        // Mirror of the hide set: the view starts a fifth of its height above its place and
        // settles back while it fades in.
        Animation translate = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, -0.2f, 1, 0.0f);
        translate.setDuration(this.duration);
        set.addAnimation(translate);
        return set;
    }

    public void slideUp(View view, View translationView) {
        if (!enabled){
            return;
        }
        // Moves the view up by the reference view's current height plus the offset; a 300-pixel
        // logo with a 15-pixel offset ends at -315. Unlike the view animations, this translation
        // stays after the animation ends.
        hideTranslator = ObjectAnimator.ofFloat(view, "translationY", new float[]{0.0f, (float) (-(translationView.getHeight() + translationOffset))});
        hideTranslator.setDuration(duration);
        hideTranslator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        hideTranslator.start();
    }

    public void slideDown(View view, View translationView) {
        if (!enabled){
            return;
        }
        // Starts where slideUp ends and returns to 0, so it relies on the reference view's height
        // being the same as it was then.
        showTranslator = ObjectAnimator.ofFloat(view, "translationY", new float[]{(float) (-(translationView.getHeight() + translationOffset)), 0.0f});
        showTranslator.setDuration(duration);
        showTranslator.start();
    }

    public void fadeOut(final View view) {
        if (!enabled){
            return;
        }
        // A new fade is made on each call and kept so cancelShowAnimations can stop it.
        hideAlpha = new AlphaAnimation(1.0f, 0.0f);
        hideAlpha.setDuration(duration);
        hideAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(hideAlpha);
    }

    public void fadeIn(final View view) {
        if (!enabled){
            return;
        }
        showAlpha = new AlphaAnimation(0.0f, 1.0f);
        showAlpha.setDuration(duration);
        showAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(showAlpha);
    }

    public void cancelHideAnimations() {
        if (!enabled){
            return;
        }
        // The fade-in and slide-up are cancelled only inside this check, so nothing is cancelled
        // until hideWithSlide has run once.
        if (hideSet != null) {
            hideSet.cancel();
            if (showAlpha != null) {
                showAlpha.cancel();
            }
            if (hideTranslator != null) {
                hideTranslator.cancel();
            }
        }
    }

    public void cancelShowAnimations() {
        if (!enabled){
            return;
        }
        if (showSet != null) {
            showSet.cancel();
            if (hideAlpha != null) {
                hideAlpha.cancel();
            }
            if (showTranslator != null) {
                showTranslator.cancel();
            }
        }
    }

    public void setTranslationOffset(int translationOffset) {
        this.translationOffset = translationOffset;
    }
}
