/*
 * Shows an inflated ProgressBar that stays invisible until the view's first global layout, which
 * marks it ready and shows it. Before that point, or whenever progress is 0, update() resets the
 * bar to 0. Otherwise update() sets the progress, stores the bar's current non-zero width in
 * preferences, and makes the view visible.
 */
package com.huawei.devcloudmobile.View.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.PreferencesUtils;

public class DevCloudProgressBar extends RelativeLayout {
    private ProgressBar progressBar;
    /**
     * Set only by the global layout listener and never cleared, so once true, update() always
     * takes the progress path for non-zero values.
     */
    private boolean layoutReady;
    private Context context;

    public DevCloudProgressBar(Context context) {
        super(context);
        init(context);
    }

    public DevCloudProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DevCloudProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.devcloud_progress_bar, this);
        this.context = context;
        this.progressBar = (ProgressBar) findViewById(R.id.devcloud_progress_bar);
        setVisible(INVISIBLE);
        layoutReady = false;
        // The listener is not removed, so it runs on every layout pass and sets the view VISIBLE
        // each time.
        getViewTreeObserver().addOnGlobalLayoutListener(new DevCloudGlobalLayoutListener());
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    //进度更新 percent:百分比大小
    public void update(int progress, int percent) {
        // Example: update(0, 50) and any call before layout both leave the bar at 0, whatever the
        // percent.
        if (!layoutReady) {
            resetProgress();
        } else if (progress == 0) {
            resetProgress();
        } else {
            updateProgress(progress, percent);
        }
    }

    private void updateProgress(int progress, int percent) {
        int width = this.progressBar.getWidth();
        int progressBarWidth = PreferencesUtils.getInt(context, "progressBarWidth");

        progressBarWidth = progressBarWidth != -1 ? progressBarWidth : width;

        // Only a measured, non-zero width is written to preferences under "progressBarWidth".
        if (width != 0) {
            PreferencesUtils.putInt(context, "progressBarWidth", width);
        }
        int leftOffset = (int) getResources().getDimension(R.dimen.update_dialog_image_left_offset);

        progressBar.setProgress(progress);
        invalidate();
        if (getVisibility() == INVISIBLE) {
            setVisible(VISIBLE);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
        // Switching to indeterminate also zeroes the determinate progress.
        if (indeterminate) {
            resetProgress();
        }
    }

    private void resetProgress() {
        this.progressBar.setProgress(0);
        int leftOffset = (int) getResources().getDimension(R.dimen.update_dialog_image_left_offset);
        invalidate();
    }

    private void setVisible(int visibility) {
        setVisibility(visibility);
    }

    private class DevCloudGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            layoutReady = true;
            setVisible(VISIBLE);
        }
    }

    private class ProgressPercentLayoutChangeListener implements View.OnLayoutChangeListener {
        DevCloudProgressBar owner;

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (left == 0) {
                owner.progressBar.setProgress(0);
            }

        }
    }
}
