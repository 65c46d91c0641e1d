/*
 * A frame layout that inflates a loading layout and shows an animated GIF in its image view,
 * loaded through Glide with the memory and disk caches both skipped. The animation starts when the
 * view is attached to a window or its direct parent becomes VISIBLE. It stops when the view is
 * detached or the parent becomes GONE. All of these switches go through setGifRunning, which acts
 * only when the image view currently holds an Animatable drawable.
 */
package com.huawei.devcloudmobile.View.LoadingDialog;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class DevCloudLoadingView extends FrameLayout {

    private ImageView logoView;

    public DevCloudLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public DevCloudLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain into this one, so initView runs once per
     * instance whichever constructor is used.
     */
    public DevCloudLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing true attaches the inflated layout to this frame, which is what lets findViewById
        // on this view find the logo image.
        LayoutInflater.from(getContext()).inflate(R.layout.view_loading, this, true);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        // Because both caches are skipped, every new loading view decodes the GIF from the
        // resource again.
        Glide.with(getContext()).asGif().load(R.drawable.loading2).apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(logoView);
    }

    @Override
    protected void onAttachedToWindow() {
        setGifRunning(true);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        setGifRunning(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        DevCloudLog.error("tag","visivility:"+visibility+" ,"+changedView+" ,"+this);
        // Only a change on the direct parent is acted on. A change on this view itself or on a
        // higher ancestor is ignored, and so is INVISIBLE: a parent set to INVISIBLE leaves the
        // GIF in whatever state it was.
        if (changedView == getParent() && visibility == VISIBLE) {
            setGifRunning(true);
        } else if (changedView == getParent() && visibility == GONE) {
            setGifRunning(false);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * If the drawable is null or not Animatable, for example before Glide has set the GIF, the
     * call does nothing.
     */
    private void setGifRunning(boolean running) {
        Drawable drawable = logoView.getDrawable();
        if (drawable instanceof Animatable) {
            if (running) {
                ((Animatable) drawable).start();
            } else {
                ((Animatable) drawable).stop();
            }
        }
    }
}
