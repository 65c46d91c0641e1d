package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail;

import android.content.Context;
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
 * Frame that shows an animated loading GIF and pauses or resumes Glide as it leaves or enters the
 * window.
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
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // pauseRequests acts on the whole RequestManager for this context, not only on this view's
        // GIF.
        Glide.with(getContext()).pauseRequests();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        DevCloudLog.error("tag", "visivility:" + visibility + " ," + changedView + " ," + this);

        // Only visibility changes of the direct parent are handled. INVISIBLE neither pauses nor
        // resumes requests.
        if (changedView == getParent() && visibility == VISIBLE) {
            Glide.with(getContext()).resumeRequests();
        } else if (changedView == getParent() && visibility == GONE){
            Glide.with(getContext()).pauseRequests();
        }

        super.onVisibilityChanged(changedView, visibility);
    }
}
