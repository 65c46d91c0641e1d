/*
 * Package-private static helpers that start half-second view animations: slides measured in
 * fractions of the view's own size, alpha fades, and a margin change on a RelativeLayout. Each
 * call builds a fresh animation object. The two slide-in helpers make the view visible before
 * moving it. The two slide-out helpers leave it visible and hide it with GONE only when the slide
 * ends, through an animation listener. animateMargin works differently: a ValueAnimator rewrites
 * the layout params on every frame.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * 界面滑动动画工具类
 */

public class AnimationUtils {

    //从外层布局顶部滑入 向下边移动
    static void slideInFromLeft(View view) {
        // The Y value starts at -1.0 of the view's own height, so the view begins one full height
        // above its resting place and moves down to 0.
        startTranslateIn(view, 0.0f, 0.0f, -1.0f, 0);
    }

    //从外层布局底部滑入 向上边移动
    static void slideInFromRight(View view) {
        // The Y value starts at 1.0, one view height below the resting place, and rises to 0.
        startTranslateIn(view, 0.0f, 0.0f, 1.0f, 0);
    }

    // 进入
    private static void startTranslateIn(View view, float fromXValue, float toXValue, float fromYValue, float toYValue) {
        // Visibility is set before the animation starts, so a view that was GONE takes part in
        // layout and can be seen while it slides.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(createTranslateAnimation(fromXValue, toXValue, fromYValue, toYValue));
    }

    //从外层布局向顶部滑出 向上边移动
    static void slideInFromTop(View view) {
        // Whatever the name says, this moves the view from its place (0) up by its own height
        // (-1.0) and then hides it.
        startTranslateOut(view, 0.0f, 0.0f, 0.0f, -1.0f);
    }

    //从外层布局向底部滑出 向下边移动
    static void slideInFromBottom(View view) {
        // Moves the view from its place down by one view height (1.0), then hides it when the
        // slide ends.
        startTranslateOut(view, 0.0f, 0.0f, 0.0f, 1.0f);
    }

    // 退出
    private static void startTranslateOut(View view, float fromXValue, float toXValue, float fromYValue, float toYValue) {
        // Visibility is not touched here; hiding waits for the end listener attached in
        // createTranslateAnimationHideOnEnd.
        view.startAnimation(createTranslateAnimationHideOnEnd(view, fromXValue, toXValue, fromYValue, toYValue));
    }

    // 平移动画
    private static TranslateAnimation createTranslateAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue) {
        // RELATIVE_TO_SELF makes every value a multiple of the view's own width or height; on a
        // 200px-tall view, 1.0 means 200px.
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromXValue, Animation.RELATIVE_TO_SELF, toXValue,
                Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
        mTranslateAnimation.setDuration(500);
        return mTranslateAnimation;
    }

    private static TranslateAnimation createTranslateAnimationHideOnEnd(final View view, float fromXValue, float toXValue, float fromYValue, float toYValue) {
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromXValue, Animation.RELATIVE_TO_SELF, toXValue,
                Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
        mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only after the 500 ms slide has finished, so the view stays drawn while it
                // moves and only then gives up its layout space.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTranslateAnimation.setDuration(500);
        return mTranslateAnimation;
    }

    static void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(createAlphaAnimation(0f, 1f));
    }

    static void fadeOut(View view) {
        view.setVisibility(View.GONE);
        view.startAnimation(createAlphaAnimation(1f, 0f));
    }

    private static AlphaAnimation createAlphaAnimation(float fromAlpha, float toAlpha) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(500);
        return alphaAnimation;
    }

    static void animateMargin(int start, int end, final View upView, final RelativeLayout.LayoutParams layoutParam, final Boolean upViewAction) {
        // Interpolates integers from start to end over 500 ms; for start 0 and end 300 each frame
        // gets a value between them, and the last is 300.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                // upViewAction picks which margin moves: true writes topMargin, false writes
                // bottomMargin.
                if (upViewAction) {
                    layoutParam.topMargin = (Integer) arg0.getAnimatedValue();
                } else {
                    layoutParam.bottomMargin = (Integer) arg0.getAnimatedValue();
                }
                // Setting the same params object again requests a new layout, and that is what
                // makes each frame's margin take effect.
                upView.setLayoutParams(layoutParam);
            }
        });

        valueAnimator.start();
    }

}
