/*
 * Builds the dialog's entry and exit animations, each a fade combined with a vertical slide and
 * set directly on the target view so it plays on the next draw. DevCloudDialog uses the fade-in on
 * its container when showing and the fade-out on the dialog when hiding, where the fade-out's end
 * callback delivers onDismiss.
 */
package com.huawei.devcloudmobile.View.Dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.huawei.devcloudmobile.R;

public class DialogAnimation {
    private final float columnHeight;
    private Context mContext;

    public DialogAnimation(Context context) {
        mContext = context;

        // The fade-in starts this many pixels below its final position: a third of the
        // dialog_column_height dimension.
        columnHeight = context.getResources().getDimensionPixelSize(R.dimen.dialog_column_height) / 3.0f;
    }

    private TranslateAnimation createDecelerateSlide(float fromX, float toX, float fromY, float toY) {
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);

        anim.setInterpolator(mContext, android.R.anim.decelerate_interpolator);
        return anim;
    }

    private TranslateAnimation createAccelerateSlide(float fromX, float toX, float fromY, float toY) {
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);

        anim.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
        return anim;
    }

    public Animation createFadeInAnimation(View targetView) {
        // false keeps each child's own interpolator, so the slide decelerates while the fade keeps
        // the one from its resource. Setting the set's duration to its current value, the fade's,
        // makes the slide, which has no duration of its own, run for the same time.
        AnimationSet anim = new AnimationSet(false);
        Animation fade = AnimationUtils.loadAnimation(mContext, R.anim.dialog_fade_in);

        anim.addAnimation(fade);
        anim.setDuration(anim.getDuration());

        TranslateAnimation decelerateSlide = createDecelerateSlide(0, 0, columnHeight, 0);
        anim.addAnimation(decelerateSlide);

        targetView.setAnimation(anim);
        return anim;
    }

    public Animation createFadeOutAnimation(View targetView, final DevCloudDialog.DialogStateListener listener, final boolean animated) {
        final AnimationSet anim = new AnimationSet(false);
        Animation fade;

        fade = AnimationUtils.loadAnimation(mContext, R.anim.dialog_fade_out);

        anim.addAnimation(fade);
        anim.setDuration(anim.getDuration());

        // The dialog slides down by its own height as it fades, speeding up toward the end.
        TranslateAnimation accelerateSlide = createAccelerateSlide(0, 0, 0, targetView.getHeight());
        anim.addAnimation(accelerateSlide);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is passed through unchanged; hide only creates this animation when it
                // is true.
                listener.onDismiss(animated);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        targetView.setAnimation(anim);
        return anim;
    }
}
