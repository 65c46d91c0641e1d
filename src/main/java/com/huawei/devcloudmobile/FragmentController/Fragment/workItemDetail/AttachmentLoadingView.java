package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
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

/**
 * Frame that shows an animated loading GIF, stopping its animation as it leaves the window and
 * restarting it as it enters.
 */
public class AttachmentLoadingView extends FrameLayout {

    public AttachmentLoadingView(Context context) {
        this(context, null);
    }

    public AttachmentLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.attachment_loading, this, true);

        ImageView loadingImage = (ImageView) findViewById(R.id.iv_loading);

        // The memory and disk caches are both skipped, so the GIF is decoded from the resource
        // each time a view is built.
        Glide.with(getContext()).asGif().load(Integer.valueOf(R.drawable.workitem_loading))
                .apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(loadingImage);
    }


    @Override
    protected void onAttachedToWindow() {
        Glide.with(getContext()).resumeRequests();
        Drawable drawable = ((ImageView) findViewById(R.id.iv_loading)).getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only this view's GIF animation is stopped; other requests for this context keep loading.
        Drawable drawable = ((ImageView) findViewById(R.id.iv_loading)).getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        DevCloudLog.error("tag", "visivility:" + visibility + " ," + changedView + " ," + this);

        // Only visibility changes of the direct parent are handled, and only this view's GIF
        // animation starts or stops. INVISIBLE neither starts nor stops it.
        Drawable drawable = ((ImageView) findViewById(R.id.iv_loading)).getDrawable();
        if (changedView == getParent() && visibility == VISIBLE && drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        } else if (changedView == getParent() && visibility == GONE && drawable instanceof Animatable){
            ((Animatable) drawable).stop();
        }

        super.onVisibilityChanged(changedView, visibility);
    }
}
