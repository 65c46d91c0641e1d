/*
 * A loading view for initialization: it builds an image plus a status text from a layout, puts it
 * inside itself, and keeps the image's frame animation. The animation starts when the view is
 * attached to a window and stops when it is detached. Callers can also start or stop it by hand
 * and change the status text. onDestroy stops the animation and drops the references, so the image
 * and text setters must not be called afterwards.
 */
package com.huawei.it.w3m.widget.we;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.widget.R;

/**
 * 与WeLoadingView不同，初始化流程中的Loading.
 *
 */
public class WeInitLoadingView extends RelativeLayout {
    private String TAG = WeLoadingView.class.getSimpleName();
    
    private AnimationDrawable animationDrawable;
    private LinearLayout mContainer;
    private ImageView mImageView;
    private TextView mSatusText;
    
    public WeInitLoadingView(Context context) {
        super(context);
        initWeInitLoadingView(context);
    }
    
    public WeInitLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWeInitLoadingView(context);
    }
    
    public WeInitLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWeInitLoadingView(context);
    }
    
    private void initWeInitLoadingView(Context context) {
        // Because the parent is null, the layout_* attributes on the layout's root are ignored,
        // and addView gives the container default layout params.
        mContainer = (LinearLayout) View.inflate(
                SystemUtil.getApplicationContext(), R.layout.w3_widget_init_loading_view,
                null);
        mImageView = (ImageView) mContainer.findViewById(R.id.iv_init_loading_img);
        mSatusText = (TextView) mContainer.findViewById(R.id.tv_init_loading_text);
        mImageView.setImageResource(R.anim.w3_widget_init_loading);
        // The cast requires R.anim.w3_widget_init_loading to be a frame animation
        // (animation-list); any other drawable type throws ClassCastException during construction.
        animationDrawable = (AnimationDrawable) mImageView.getDrawable();
        addView(mContainer);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        super.onDetachedFromWindow();
    }
    
    public void cancelAnimation() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }
    
    public void startAnimation() {
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }
    
    /**
     * This swaps only the displayed drawable; animationDrawable still points to the original
     * animation, so start, stop and isAnimationRunning keep acting on that one.
     */
    public void setImageResource(int resid) {
        mImageView.setImageResource(resid);
    }
    
    public void setStatusText(String text) {
        mSatusText.setText(text);
    }
    
    public void setSatusTextVisible(int visible) {
        mSatusText.setVisibility(visible);
    }
    
    public int getSatusTextVisibility() {
        return mSatusText.getVisibility();
    }
    
    public boolean isAnimationRunning() {
        // Returns false once onDestroy has cleared the drawable.
        return animationDrawable != null ? animationDrawable.isRunning() : false;
    }

    public void onDestroy() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        animationDrawable = null;
        mImageView = null;
        mSatusText = null;
    }
}
