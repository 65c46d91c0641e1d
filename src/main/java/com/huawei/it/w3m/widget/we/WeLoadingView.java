/*
 * Inflates a layout holding three point images and a text view into this vertical, centred layout.
 * The views are looked up once in setupView, so the layout must contain those four ids. Each point
 * is given its own animation resource when the view is attached to a window and loses it on
 * detach. The text setters pass straight through to the text view.
 */
package com.huawei.it.w3m.widget.we;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.it.w3m.widget.R;

/**
 * Loading indicator: three coloured points that pulse one after another, over a text line.
 */
public class WeLoadingView extends LinearLayout {

    private ImageView redPoint;
    private ImageView yellowPoint;
    private ImageView bluePoint;
    private TextView loadingText;

    public WeLoadingView(Context context) {
        super(context);
        setupView();
    }

    public WeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Attaches the inflated views to this layout directly, so the lookups below search its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.we_loading_anim_view_layout, this, true);
        redPoint = (ImageView) findViewById(R.id.iv_red);
        yellowPoint = (ImageView) findViewById(R.id.iv_yellow);
        bluePoint = (ImageView) findViewById(R.id.iv_blue);
        loadingText = (TextView) findViewById(R.id.tv_loading_text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Animations start only on attach, so a view built but never shown does not animate.
        redPoint.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.we_loading_anim_left_point));
        yellowPoint.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.we_loading_anim_middle_point));
        bluePoint.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.we_loading_anim_right_point));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops all three animations while detaching, before the superclass detaches.
        redPoint.clearAnimation();
        yellowPoint.clearAnimation();
        bluePoint.clearAnimation();
        super.onDetachedFromWindow();
    }

    public void setText(String text) {
        loadingText.setText(text);
    }

    public void setTextColor(int color) {
        loadingText.setTextColor(color);
    }

    /**
     * Size in sp, as TextView.setTextSize(float).
     */
    public void setTextSize(float size) {
        // Same unit as TextView.setTextSize(float), so callers can pass the same numbers.
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Takes the View visibility constants VISIBLE, INVISIBLE or GONE.
     */
    public void setTextViewVisible(int visibility) {
        loadingText.setVisibility(visibility);
    }

    public int getTextViewVisibility() {
        return loadingText.getVisibility();
    }
}
