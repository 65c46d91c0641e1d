/*
 * A tab view inflated from a layout with a foreground icon, a background icon and a title.
 * setChecked switches the title color and either shows the selected background image or clears it.
 * The drawable, text and color setters ignore null or empty input, so existing content stays.
 */
package com.huawei.devcloudmobile.View.Component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;

public class DevTabView extends FrameLayout {
    private ImageView foregroundIcon;
    private ImageView backgroundIcon;
    private TextView titleView;

    private Context context;

    public DevTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public DevTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DevTabView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Attaches the inflated children to this frame, which the findViewById calls below depend
        // on.
        LayoutInflater.from(this.context).inflate(R.layout.dev_tab_view_layout, this, true);
        foregroundIcon = (ImageView) findViewById(R.id.iv_foreground);
        backgroundIcon = (ImageView) findViewById(R.id.iv_background);
        titleView = (TextView) findViewById(R.id.tab_text);
    }

    public void setChecked(boolean checked) {
        if (checked) {
            titleView.setTextColor(Color.parseColor("#333333"));
            backgroundIcon.setImageResource(R.mipmap.devcloud_footer_tab_selected);
        } else {
            titleView.setTextColor(Color.parseColor("#777777"));
            // A null drawable removes the selected background.
            backgroundIcon.setImageDrawable(null);
        }
    }

    public void setTabIcon(Drawable drawable) {
        // A null drawable is ignored, so this overload cannot clear the icon.
        if (drawable != null) {
            foregroundIcon.setImageDrawable(drawable);
        }
    }

    public void setTabIcon(@DrawableRes int resId) {
        foregroundIcon.setImageResource(resId);
    }

    public void setTabText(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    public void setTabTextColor(String color) {
        // The string must be in a form Color.parseColor accepts, such as "#RRGGBB"; other text
        // throws IllegalArgumentException.
        if (!TextUtils.isEmpty(color)) {
            titleView.setTextColor(Color.parseColor(color));
        }
    }
}
