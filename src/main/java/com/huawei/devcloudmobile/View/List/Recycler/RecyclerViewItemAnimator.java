/*
 * Plays the default item animations and tells a listener when a round of them begins and when all
 * have ended. The running flag pairs the two callbacks, so each round gets one start and one end,
 * even if runPendingAnimations is called again mid-round.
 */
package com.huawei.devcloudmobile.View.List.Recycler;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * 默认的列表项动画，并在一轮动画开始和全部结束时通知监听者。
 */
public class RecyclerViewItemAnimator extends DefaultItemAnimator {

    public interface OnItemAnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private OnItemAnimatorListener listener;
    private boolean running;

    public void setOnItemAnimatorListener(OnItemAnimatorListener listener) {
        this.listener = listener;
    }

    @Override
    public void runPendingAnimations() {
        // With no listener set, running stays false, so that round also gets no end callback, even
        // if a listener is set later.
        if (!running && listener != null) {
            running = true;
            listener.onAnimationStart();
        }
        super.runPendingAnimations();
        // When nothing was pending, no finish callback will follow, so the round is closed here.
        if (!isRunning()) {
            onAllAnimationsEnded();
        }
    }

    @Override
    public void onAnimationFinished(RecyclerView.ViewHolder item) {
        super.onAnimationFinished(item);
        // isRunning(listener) calls back at once when idle, otherwise after the last animation
        // finishes, so one item ending does not end the round.
        isRunning(new ItemAnimatorFinishedListener() {
            @Override
            public void onAnimationsFinished() {
                onAllAnimationsEnded();
            }
        });
    }

    private void onAllAnimationsEnded() {
        if (running) {
            running = false;
            if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    }
}
