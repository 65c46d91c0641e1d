/*
 * Draws a row of tabs with a colored indicator behind the selected one. Tabs are added through
 * addTab into an inner LinearLayout, and their clicks go to setCurrentTab. setCurrentTab records
 * the previous and current indexes, then either redraws at once or starts a ValueAnimator. The
 * animator interpolates an IndicatorPoint between the previous and current tab's edges and title
 * color. On each frame, onAnimationUpdate copies the edges into indicatorRect and recolors the
 * current title, and onDraw paints the indicator from indicatorRect. Attributes are read once in
 * the constructor, and several negative defaults are resolved later when first used.
 */
package com.huawei.devcloudmobile.View.Component;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class DevCloudHeaderTab extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = "WorkItemHeaderTab";
    private static final String SELECCTED_FONT_COLOR = "#ffffff";
    private static final int FINAL_RED_COLOR = 72;
    private static final int FINAL_GREEN_COLOR = 207;
    private static final int FINAL_BLUE_COLOR = 173;
    private static final int FINAL_COLOR_VALUE = 255;
    private static final int EVALUTOR_COLOR_VALUE = 102;
    private static final float TEXT_SIZE = 13;


    /**
     * Reused animator endpoints; animateIndicator overwrites their fields in place before every
     * start.
     */
    private IndicatorPoint endPoint = new IndicatorPoint();
    private IndicatorPoint startPoint = new IndicatorPoint();
    private ValueAnimator animator;
    private Context context;
    /**
     * Only left and right are set, holding the indicator's horizontal extent in tab-container
     * coordinates; the vertical extent comes from indicatorTop and indicatorHeight.
     */
    private Rect indicatorRect = new Rect();
    private GradientDrawable indicatorDrawable = new GradientDrawable();
    /**
     * With animation on, onDraw takes the indicator position from layout only on the first draw;
     * after that only onAnimationUpdate moves it.
     */
    private boolean firstDraw = true;
    /**
     * Incremented by addTab; bounds every loop over tab children and stops onDraw while zero.
     */
    private int tabCount;
    public int currentTab;
    private LinearLayout tabContainer;

    // animation
    private boolean animate;
    private long animationDuration;
    private OnTabSelectListener listener;

    // styles
    private int indicatorColor;
    /**
     * Set by setCurrentTab to the index that was current before; animateIndicator starts from this
     * tab's edges.
     */
    private int previousTab;

    /**
     * A negative value means fill: onDraw replaces it once with view height minus top and bottom
     * insets and keeps that value afterwards.
     */
    private float indicatorHeight;
    private float indicatorRadius;
    private float indicatorLeft;
    private float indicatorTop;
    private float indicatorRightInset;
    private float indicatorBottomInset;

    private boolean useOvershoot;

    private float tabPadding;
    private float textSize;
    private int selectedTextColor;
    private int unselectedTextColor;

    /**
     * Only installed on the animator when useOvershoot is set, and never removed from it
     * afterwards.
     */
    private OvershootInterpolator interpolator = new OvershootInterpolator(0.8f);

    private boolean equalWidth;
    /**
     * A positive value overrides equalWidth in addTab; the default dpToPx(-1) gives (int)(-2 +
     * 0.5) = -1 at density 2 and 0 at density 1, so it is ignored.
     */
    private float tabWidth;

    public DevCloudHeaderTab(Context context) {
        this(context, null);
    }

    public DevCloudHeaderTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DevCloudHeaderTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default; without this line the indicator would never be
        // painted.
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);

        this.context = context;

        tabContainer = new LinearLayout(context);
        // The container is the first child and is added at this view's origin; its children's left
        // and right are used directly as indicator offsets.
        addView(tabContainer);

        readAttributes(context, attrs);

        // The start and end values given here are replaced through setObjectValues on each
        // animateIndicator call.
        animator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        animator.addUpdateListener(this);

    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WorkItemHeaderTab);

        indicatorColor = typedArray.getColor(R.styleable.WorkItemHeaderTab_tab_indicator_color, Color.parseColor(SELECCTED_FONT_COLOR));
        indicatorHeight = typedArray.getDimension(R.styleable.WorkItemHeaderTab_tab_indicator_height, -1);
        indicatorRadius = typedArray.getDimension(R.styleable.WorkItemHeaderTab_tab_indicator_corner_radius, -1);

        indicatorLeft = typedArray.getDimension(R.styleable.WorkItemHeaderTab_tab_indicator_margin_left, dpToPx(0.0f));
        indicatorTop = typedArray.getDimension(R.styleable.WorkItemHeaderTab_tab_indicator_margin_top, 0.0f);
        indicatorRightInset = typedArray.getDimension(R.styleable.WorkItemHeaderTab_tab_indicator_margin_right, dpToPx(0.0f));
        indicatorBottomInset = typedArray.getDimension(R.styleable.WorkItemHeaderTab_tab_indicator_margin_bottom, 0.0f);

        animate = typedArray.getBoolean(R.styleable.WorkItemHeaderTab_tab_indicator_anim_enable, false);
        useOvershoot = typedArray.getBoolean(R.styleable.WorkItemHeaderTab_tab_indicator_bounce_enable, true);
        // -1 means unset; animateIndicator turns it into 500 ms with overshoot or 250 ms without,
        // and stores that value.
        animationDuration = typedArray.getInt(R.styleable.WorkItemHeaderTab_tab_indicator_anim_duration, -1);

        textSize = typedArray.getDimension(R.styleable.WorkItemHeaderTab_tab_textsize, spToPx(TEXT_SIZE));
        selectedTextColor = typedArray.getColor(R.styleable.WorkItemHeaderTab_tab_text_select_color, Color.parseColor(SELECCTED_FONT_COLOR));
        // Unless set, unselected titles use the indicator color.
        unselectedTextColor = typedArray.getColor(R.styleable.WorkItemHeaderTab_tab_text_unselect_color, indicatorColor);

        equalWidth = typedArray.getBoolean(R.styleable.WorkItemHeaderTab_tab_space_equal, true);
        tabWidth = typedArray.getDimension(R.styleable.WorkItemHeaderTab_tab_width, dpToPx(-1));
        tabPadding = typedArray.getDimension(R.styleable.WorkItemHeaderTab_tab_padding, 0.0f);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without tabs, the child lookups in updateIndicator would return null.
        if (isInEditMode() || tabCount <= 0) {
            return;
        }

        int height = getHeight();
        int paddingLeft = getPaddingLeft();

        if (indicatorHeight < 0) {
            indicatorHeight = height - indicatorTop - indicatorBottomInset;
        }

        if (indicatorRadius < 0 || indicatorRadius > indicatorHeight / 2) {
            indicatorRadius = indicatorHeight / 2;
        }

        // Animated mode reads layout edges only once, so later selection changes move the
        // indicator only through the animator.
        if (animate) {
            if (firstDraw) {
                firstDraw = false;
                updateIndicator();
            }
        } else {
            updateIndicator();
        }
        indicatorDrawable.setColor(indicatorColor);
        // Left edge is indicatorLeft + paddingLeft + rect.left; right edge is paddingLeft +
        // rect.right - right inset. Example: paddingLeft 10, tab 0..120, insets 4 and 4 give
        // 14..126.
        indicatorDrawable.setBounds((int) indicatorLeft + paddingLeft + indicatorRect.left, (int) indicatorTop,
                (int) (paddingLeft + indicatorRect.right - indicatorRightInset), (int) (indicatorTop + indicatorHeight));
        indicatorDrawable.draw(canvas);

    }

    private void updateIndicator() {
        // Requires currentTab to index an existing child.
        View currentTabView = tabContainer.getChildAt(currentTab);
        float left = currentTabView.getLeft();
        float right = currentTabView.getRight();
        indicatorRect.left = (int) left;
        indicatorRect.right = (int) right;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        IndicatorPoint point = (IndicatorPoint) animation.getAnimatedValue();
        indicatorRect.left = (int) point.left;
        indicatorRect.right = (int) point.right;
        // Builds a #AARRGGBB string from the interpolated channels, with each channel padded to
        // two hex digits by toHex.
        String colorHex = "#" + toHex(point.alpha) + toHex(point.red)
                + toHex(point.green) + toHex(point.blue);
        View currentTabView = tabContainer.getChildAt(this.currentTab);
        TextView title = (TextView) currentTabView.findViewById(R.id.tab_title);
        title.setTextColor(Color.parseColor(colorHex));
        invalidate();
    }

    /**
     * Pads single-digit results, so 10 becomes "0a" and 200 stays "c8".
     */
    private String toHex(int value) {
        String hex = Integer.toHexString(value);
        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Restyles every tab, including ones added earlier, so it is rerun after each addTab; only the
     * title color depends on currentTab.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View tabView = tabContainer.getChildAt(i);
            tabView.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
            TextView textView = (TextView) tabView.findViewById(R.id.tab_title);
            textView.setTextColor(i == currentTab ? selectedTextColor : unselectedTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * Resets only the unselected titles; the selected title is colored by the animator or by
     * updateTabStyles.
     */
    private void updateTextColors(int position) {
        for (int i = 0; i < tabCount; i++) {
            View tabView = tabContainer.getChildAt(i);
            boolean isSelected = i == position;
            if (!isSelected) {
                TextView tabText = (TextView) tabView.findViewById(R.id.tab_title);
                tabText.setTextColor(unselectedTextColor);
            }
        }
    }

    /**
     * Sets up a move from the previous tab's edges and start color to the current tab's edges and
     * end color.
     */
    private void animateIndicator() {
        View currentTabView = tabContainer.getChildAt(currentTab);
        endPoint.left = currentTabView.getLeft();
        endPoint.right = currentTabView.getRight();
        endPoint.alpha = FINAL_COLOR_VALUE;
        endPoint.red = FINAL_RED_COLOR;
        endPoint.green = FINAL_GREEN_COLOR;
        endPoint.blue = FINAL_BLUE_COLOR;
        View prevTabView = tabContainer.getChildAt(previousTab);
        startPoint.left = prevTabView.getLeft();
        startPoint.right = prevTabView.getRight();
        startPoint.alpha = FINAL_COLOR_VALUE;
        startPoint.red = EVALUTOR_COLOR_VALUE;
        startPoint.green = EVALUTOR_COLOR_VALUE;
        startPoint.blue = EVALUTOR_COLOR_VALUE;
        // Identical edges, for example when previousTab equals currentTab, skip the animator and
        // only redraw.
        if (startPoint.left == endPoint.left && startPoint.right == endPoint.right) {
            invalidate();
        } else {
            animator.setObjectValues(startPoint, endPoint);
            if (useOvershoot) {
                animator.setInterpolator(interpolator);
            }
            if (animationDuration < 0) {
                animationDuration = useOvershoot ? 500 : 250;
            }
            animator.setDuration(animationDuration);
            animator.start();
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * index is both the insertion position and the view's tag; the click handler reads the tag
     * back as the tab position, so tags must match child order.
     */
    public void addTab(final int index, View view) {
        view.setTag(index);
        tabCount++;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while ViewController.getInstance().isVisible() returns true.
                if(ViewController.getInstance().isVisible()){
                    return;
                }

                int position = (int) v.getTag();
                // A new position selects the tab and then notifies onTabSelected; a click on the
                // current tab only notifies onTabReselected.
                if (currentTab != position) {
                    setCurrentTab(position);
                    if (listener != null) {
                        listener.onTabSelected(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselected(position);
                }

            }
        });

        // Equal width uses weight 1 with zero width; otherwise tabs wrap their content. A fixed
        // positive tabWidth replaces either choice.
        LinearLayout.LayoutParams lp = equalWidth ?
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f) :
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (tabWidth > 0) {
            lp = new LinearLayout.LayoutParams((int) tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        tabContainer.addView(view, index, lp);
        updateTabStyles();
    }

    /**
     * Rounds to the nearest pixel, e.g. 8 dp at density 2.0 gives (int)16.5 = 16.
     */
    private int dpToPx(float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5f);
    }

    private int spToPx(float sp) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) ((sp * fontScale) + 0.5f);
    }

    /**
     * Also writes the index as a string under "workItem_type" through UserInfoStorage. With
     * animation off, it restyles all tabs and invalidates, and onDraw then reads the layout edges.
     */
    public void setCurrentTab(int index) {
        DevCloudLog.debug(TAG, "currentTab:" + index);
        UserInfoStorage.putString("workItem_type", Integer.toString(index));
        previousTab = currentTab;
        currentTab = index;
        updateTextColors(index);
        if (animate) {
            animateIndicator();
        } else {
            updateTabStyles();
            invalidate();
        }
    }

    /**
     * The extra restyle gives the selected title selectedTextColor immediately, even when
     * animation is on and setCurrentTab only starts the animator.
     */
    public void setInitTab(int initTab) {
        setCurrentTab(initTab);
        updateTabStyles();
    }

    public interface OnTabSelectListener {
        void onTabSelected(int tabViewIndex);

        void onTabReselected(int tabViewIndex);
    }

    /**
     * Animated value: the indicator's horizontal edges plus the ARGB channels of the selected
     * title color.
     */
    class IndicatorPoint {
        public float left;
        public float right;
        public int alpha;
        public int red;
        public int green;
        public int blue;
    }

    private class PointEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (IndicatorPoint) startValue, (IndicatorPoint) endValue);
        }

        /**
         * Linear per field, with channels truncated to int. Example: at fraction 0.25, left 0 to
         * 200 gives 50, and a channel 100 to 200 gives 125.
         */
        public IndicatorPoint interpolate(float fraction, IndicatorPoint startValue, IndicatorPoint endValue) {
            float left = startValue.left + (endValue.left - startValue.left) * fraction;
            float right = startValue.right + (endValue.right - startValue.right) * fraction;
            int alpha = (int) (startValue.alpha + (endValue.alpha - startValue.alpha) * fraction);
            int red = (int) (startValue.red + (endValue.red - startValue.red) * fraction);
            int green = (int) (startValue.green + (endValue.green - startValue.green) * fraction);
            int blue = (int) (startValue.blue + (endValue.blue - startValue.blue) * fraction);
            IndicatorPoint point = new IndicatorPoint();
            point.left = left;
            point.right = right;
            point.alpha = alpha;
            point.red = red;
            point.green = green;
            point.blue = blue;
            return point;
        }
    }
}
