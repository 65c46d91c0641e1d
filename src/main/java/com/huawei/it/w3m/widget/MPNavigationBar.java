/*
 * Builds a title bar in code as a RelativeLayout that holds three horizontal LinearLayouts: one
 * pinned to the left, one pinned to the right and one centered that starts with a single-line
 * title TextView. The bar and each area get a minimum height of 48 dp. Callers put a button on the
 * left with setLeftNaviButton and set the title with setMiddleText, or they can add other views to
 * the middle area through getMiddleNaviLayout.
 */
package com.huawei.it.w3m.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.it.w3m.core.utility.DisplayUtils;

/**
 * Title bar: a button area on the left, the title (or what a subclass puts there) in the middle,
 * and a button area on the right.
 */
public class MPNavigationBar extends RelativeLayout {

    private static final int BAR_HEIGHT_DP = 48;

    private LinearLayout leftNaviLayout;
    private LinearLayout middleNaviLayout;
    private LinearLayout rightNaviLayout;
    private TextView middleTextView;

    public MPNavigationBar(Context context) {
        super(context);
        setupViews();
    }

    public MPNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    /**
     * Both constructors call this, so a subclass override runs while the superclass constructor is
     * still running, before the subclass's own field initializers.
     */
    protected void setupViews() {
        setBackgroundColor(getResources().getColor(R.color.w3_widget_navigationbar_bg_x343745));
        setMinimumHeight(DisplayUtils.dip2px(getContext(), BAR_HEIGHT_DP));

        leftNaviLayout = newNaviLayout();
        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftNaviLayout, leftParams);

        rightNaviLayout = newNaviLayout();
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightNaviLayout, rightParams);

        // The middle area is added last, so it is drawn above the side areas. It is centered on
        // the whole bar without regard to their widths, so a long title can cover the buttons, and
        // it is ellipsized only when the bar's own width runs out.
        middleNaviLayout = newNaviLayout();
        LayoutParams middleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        middleParams.addRule(CENTER_IN_PARENT);
        addView(middleNaviLayout, middleParams);

        middleTextView = new TextView(getContext());
        middleTextView.setTextColor(getResources().getColor(R.color.w3_widget_white));
        middleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        middleTextView.setSingleLine(true);
        middleTextView.setEllipsize(TextUtils.TruncateAt.END);
        middleTextView.setGravity(Gravity.CENTER);
        middleNaviLayout.addView(middleTextView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private LinearLayout newNaviLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setMinimumHeight(DisplayUtils.dip2px(getContext(), BAR_HEIGHT_DP));
        return layout;
    }

    public LinearLayout getMiddleNaviLayout() {
        return middleNaviLayout;
    }

    public void setMiddleText(String text) {
        middleTextView.setText(text);
    }

    /**
     * Replaces whatever stands on the left with the given button.
     */
    public void setLeftNaviButton(View button) {
        // Clearing the area first means that a null button simply empties it.
        leftNaviLayout.removeAllViews();
        if (button != null) {
            // Each left button is a 48 dp square: at density 2.0, dip2px gives 48 * 2.0 + 0.5 =
            // 96.5, which is cut to 96 px.
            int size = DisplayUtils.dip2px(getContext(), BAR_HEIGHT_DP);
            leftNaviLayout.addView(button, new LinearLayout.LayoutParams(size, size));
        }
    }
}
