/*
 * Shows a horizontal row of dot ImageViews, where the dot at currentIndex uses the checked
 * drawable and the others use the unchecked one. The dots are built once at construction from
 * pointCount. setCurrentIndex then swaps only two backgrounds: the previously current dot and the
 * new one.
 */
package com.huawei.devcloudmobile.View.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.R;

public class DevPagerSlidingPointStrip extends LinearLayout {
    private int pointCount = 3; //默认指示点个数
    private int currentIndex;//当前指示点索引
    private int previousIndex;//上一次选中指示点索引
    private LayoutParams firstParams;//第一个点布局参数
    private LayoutParams marginParams;//其余指示点布局参数（带左边距）

    public DevPagerSlidingPointStrip(Context context, int pointCount) {
        super(context);
        // pointCount must be set before initLayout, because createPoints builds the dots from it.
        this.pointCount = pointCount;
        initLayout();
    }

    /**
     * No attributes are read, so this constructor keeps the default of three dots.
     */
    public DevPagerSlidingPointStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        setOrientation(HORIZONTAL);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        firstParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        marginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every dot after the first gets a 5 dp left margin, e.g. 10 px at density 2; the first
        // dot has none.
        marginParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
        createPoints();
    }

    private void createPoints() {
        // Clearing first means a repeated call rebuilds the dots instead of adding more; at
        // construction currentIndex is 0, so the first dot is checked.
        removeAllViews();
        for (int i = 0; i < pointCount; i++) {
            ImageView imageView = new ImageView(getContext());
            if (i != 0) {
                imageView.setLayoutParams(marginParams);
            } else {
                imageView.setLayoutParams(firstParams);
            }
            if (i == currentIndex) {
                imageView.setBackgroundResource(R.drawable.guide_pager_tabstrip_point_checked);
            } else {
                imageView.setBackgroundResource(R.drawable.guide_pager_tabstrip_point_unchecked);
            }
            addView(imageView);
        }
    }

    /**
     * Both indexes must be valid children, or getChildAt returns null. When previous equals index,
     * the dot ends up checked because it is set last.
     */
    private void updateCheckedPoint(int previous, int index) {
        View indexV = getChildAt(index);
        View previousV = getChildAt(previous);
        previousV.setBackgroundResource(R.drawable.guide_pager_tabstrip_point_unchecked);
        indexV.setBackgroundResource(R.drawable.guide_pager_tabstrip_point_checked);
    }

    public void setCurrentIndex(int index) {
        previousIndex = currentIndex;
        currentIndex = index;
        updateCheckedPoint(previousIndex, currentIndex);
    }
}
