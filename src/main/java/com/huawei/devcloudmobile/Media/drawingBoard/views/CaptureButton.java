/*
 * Draws a round shutter button that reports a tap as a capture and a hold as a timed recording to
 * a CaptureListener. A press posts a long-press task after 500 ms. Releasing before it runs
 * reports onStart. The task instead grows the ring, and once that growth ends it starts a progress
 * animator whose sweep is drawn as an arc. Releasing during recording, or the sweep reaching its
 * end, goes through finishRecording, which reports onResume or a too-short error and shrinks the
 * button back. The int field state links these steps: 1 pressed, 3 recording, 4 finished, 0
 * initial or refused.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.huawei.devcloudmobile.Media.drawingBoard.listener.CaptureListener;
import com.huawei.devcloudmobile.Media.shortVideo.cameralibrary.util.CheckPermission;
import com.huawei.devcloudmobile.R;

import java.util.List;

public class CaptureButton extends View {
    private int state;
    private final int
            dimColor = 0xEE16AE16,
            ringColor = 0xEEDCDCDC,
            innerColor = 0xFFFFFFFF;

    /**
     * Length of the progress sweep in milliseconds; startProgress reads it, so setDuration must be
     * called before a recording starts.
     */
    private int duration;

    private CaptureListener listener;
    private final LongPressRunnable longPressRunnable;

    private
    Paint paint;
    private final float strokeWidth;

    private float maxOuterRadius,
            minInnerRadius;

    /**
     * Current radii that onDraw uses and animateRadius changes; progress is the arc sweep in
     * degrees.
     */
    private float outerRadius,
            innerRadius,
            progress;

    private ValueAnimator progressAnimator;

    private RectF arcRect;

    public CaptureButton(Context context) {
        this(context, null);
    }

    public CaptureButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Integer division happens before the float assignment, so on a 1080-pixel-wide screen
        // maxOuterRadius is 154 and minInnerRadius is 51.
        maxOuterRadius = outMetrics.widthPixels / 7;
        minInnerRadius = outMetrics.widthPixels / 21;

        // Resting size: with maxOuterRadius 154 the ring is about 102.7 and the inner disc 77,
        // which equals the maxOuterRadius / 2 that resetButton returns to.
        outerRadius = maxOuterRadius * 2 / 3.0f;
        innerRadius = outerRadius * 3 / 4.0f;

        // The arc stroke is a third of the smallest inner radius, 17 pixels on that screen.
        strokeWidth = minInnerRadius / 3.0f;

        longPressRunnable = new LongPressRunnable();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is sized to fit the fully grown ring whatever the parent's measure specs say,
        // e.g. 308 by 308.
        setMeasuredDimension((int) (maxOuterRadius * 2), (int) (maxOuterRadius * 2));
        // Insetting by half the stroke keeps the whole arc stroke inside the view bounds instead
        // of clipped at the edges.
        float offset = strokeWidth / 2;
        arcRect = new RectF(offset, offset, getMeasuredWidth() - offset, getMeasuredHeight() - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ringColor);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, paint);

        paint.setColor(innerColor);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, paint);

        // The arc is drawn only while recording; it starts at the top (-90 degrees) and sweeps
        // clockwise by progress degrees.
        if (state == 3) {

            paint.setColor(0x9900CC00);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawArc(arcRect, -90, progress, false, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchState = true;
        // Multi-touch gestures go to View's default handling, so they never start a capture.
        if (event.getPointerCount() > 1) {
            touchState = super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://on screen
                    state = 1;
                    // A press held for 500 ms runs LongPressRunnable and enters recording; an
                    // earlier release cancels it in handleTouchUp.
                    postDelayed(longPressRunnable, 500);
                    break;
                case MotionEvent.ACTION_UP://off screen
                    handleTouchUp();
                    break;
            }
        }
        // Returning true for single touches keeps the UP event coming to this view after the DOWN.
        return touchState;
    }

    private void handleTouchUp() {
        // Cancelling first means a quick tap never reaches the long-press state.
        removeCallbacks(longPressRunnable);
        switch (state) {
            case 1://click
                if (listener != null) {
                    listener.onStart();
                }
                break;
            case 3://video
                finishRecording(false);
                break;
        }
    }

    private void finishRecording(boolean end) {
        // Setting state to 4 before the reset stops the progress animator's end callback, which
        // cancel fires, from calling finishRecording a second time.
        state = 4;
        if (listener != null) {
            // A recording counts if the sweep ran at least 1500 ms or finished on its own; e.g.
            // releasing after one second reports error 1002 instead of onResume. The play time is
            // read before resetButton cancels the animator.
            if (progressAnimator != null
                    && progressAnimator.getCurrentPlayTime() >= 1500
                    || end) {
                listener.onResume();
            } else {
                listener.onError(1002, getResources().getString(R.string.record_time_too_short));
            }
        }
        resetButton();

    }

    private void resetButton() {

        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progress = 0f;
        invalidate();
        // Shrinks back to the resting radii from the constructor, starting from whatever size the
        // grow animation reached.
        animateRadius(outerRadius, maxOuterRadius * 2 / 3, innerRadius, maxOuterRadius / 2);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Both radius animators run together for 500 ms, and each frame redraws the button.
     */
    private void animateRadius(float oldOuterRadius, float newOuterRadius,
                               float oldInnerRadius, float newInnerRadius) {
        AnimatorSet set = new AnimatorSet();
        ValueAnimator oRadiusAnim = ValueAnimator.ofFloat(oldOuterRadius, newOuterRadius);
        oRadiusAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                outerRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        set.play(oRadiusAnim);

        ValueAnimator iRadiusAnim = ValueAnimator.ofFloat(oldInnerRadius, newInnerRadius);
        iRadiusAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                innerRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        set.play(iRadiusAnim);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are dropped once the set ends, so this end handler runs only once per
                // set.
                List<Animator> animators = ((AnimatorSet) animation).getChildAnimations();
                for (Animator an : animators) {
                    an.removeAllListeners();
                }
                animation.removeAllListeners();
                // Progress starts only if the finger is still down; a release during the grow
                // animation has already set state to 4. Nothing starts when no listener is set.
                if (state == 3) {
                    if (listener != null) {
                        listener.onPause();
                        startProgress();
                    }
                }
            }
        });
        set.setDuration(500);
        set.start();
    }

    private void startProgress() {
        // A running sweep is never restarted; otherwise a fresh animator is built so that old
        // listeners are not carried over.
        if (progressAnimator == null
                || (progressAnimator != null && !progressAnimator.isRunning())) {
            // Sweeps from 0 to 362 degrees linearly over duration milliseconds.
            progressAnimator = ValueAnimator.ofFloat(0f, 362f);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.setDuration(duration);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();

                    invalidate();
                }
            });
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // Only a sweep that runs out while still recording finishes the recording;
                    // after a release or cancel the state is already 4.
                    if (state == 3) {
                        finishRecording(true);
                    }
                    animation.removeAllListeners();
                }
            });
            progressAnimator.start();
        }
    }

    public void setListener(CaptureListener captureListener) {
        this.listener = captureListener;
    }

    private class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            state = 3;
            // Without a listener the ring still grows, but progress never starts, because the grow
            // animation's end handler checks listener.
            if (CheckPermission.getPermissionState() == 1 || listener == null) {

                animateRadius(outerRadius, maxOuterRadius, innerRadius, minInnerRadius);
            } else {
                // A refused recording reports error 1001 and drops to state 0, so the coming
                // release neither captures nor stops anything.
                listener.onError(1001, "Permission Denied");
                state = 0;
            }
        }
    }

}
