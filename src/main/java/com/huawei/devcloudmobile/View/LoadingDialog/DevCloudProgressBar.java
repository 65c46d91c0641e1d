/*
 * A dialog that loads the looping GIF into gifView when shown. When dismissed, it clears that
 * Glide request and fades out animView before the normal dismiss. Each extra step runs only when
 * its field is non-null, and otherwise show and dismiss behave exactly as in Dialog.
 */
package com.huawei.devcloudmobile.View.LoadingDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.devcloudmobile.R;

public class DevCloudProgressBar extends Dialog {

    private ImageView gifView;
    private View animView;

    /**
     * Protected, so only code in this package or a subclass can create the dialog.
     */
    protected DevCloudProgressBar(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        // The fade-out is started only when animView already has an animation running. The view is
        // then set GONE straight after starting the fade.
        if (animView != null && animView.getAnimation() != null) {
            animView.clearAnimation();
            animView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            animView.setVisibility(View.GONE);
        }
        if (gifView != null) {
            // This releases Glide's request on gifView before the dialog window goes away.
            Glide.with(getContext()).clear(gifView);
        }
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        if (gifView != null) {
            // Unlike the loading view, this load keeps the decoded resource in Glide's disk cache.
            // Later shows can then reuse it.
            Glide.with(getContext()).asGif().load(R.drawable.loading2).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)).into(gifView);
        }
        super.show();
    }
}
