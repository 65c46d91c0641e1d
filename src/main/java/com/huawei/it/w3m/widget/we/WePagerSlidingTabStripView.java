/*
 * Wraps a WePagerSlidingTabStrip and an arrow image in an inner RelativeLayout so that the arrow
 * sits over the right end of the tab strip. Both constructors build the view tree through
 * setupView. The styling and ViewPager methods then forward straight to the strip, and
 * setIsShowArrow changes the strip's right padding so the tabs can leave room under the arrow.
 */
package com.huawei.it.w3m.widget.we;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.core.utility.DisplayUtils;
import com.huawei.it.w3m.widget.MPImageView;
import com.huawei.it.w3m.widget.R;

public class WePagerSlidingTabStripView extends RelativeLayout {

    /**
     * Fixed id given to the strip so that the arrow's ALIGN_RIGHT rule can refer to it; the rule
     * is resolved among the container's children.
     */
    private static final int PSTS_ID = 10;          // WePagerSlidingTabStrip的id
    private WePagerSlidingTabStrip pagerSlidingTabStrip;
    private MPImageView arrowImg;                   // 更多选择的箭头
    private RelativeLayout container;
    /**
     * Read by setupView and written by setIsShowArrow. It only affects the strip's right padding,
     * because the arrow image is added in both cases.
     */
    private boolean isShowArrow;                   // 是否显示更多的箭头

    public WePagerSlidingTabStripView(Context context) {
        super(context);
        setupView();
    }

    /**
     * Used when inflated from XML; the attributes go to RelativeLayout only, and none of them are
     * applied to the strip.
     */
    public WePagerSlidingTabStripView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        setupView();
    }


    /**
     * When called from a constructor, isShowArrow is still false because it has no initializer, so
     * the strip starts with no right padding until setIsShowArrow(true) is called.
     */
    public void setupView() {

        // 标签条和箭头放在同一个容器中，箭头与标签条右对齐
        container = new RelativeLayout(getContext());
        // The container wraps its content, so its width follows the strip's width and the
        // right-aligned arrow tracks the end of the tabs.
        RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(lpContainer);

        pagerSlidingTabStrip = new WePagerSlidingTabStrip(getContext());
        pagerSlidingTabStrip.setId(PSTS_ID);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pagerSlidingTabStrip.setLayoutParams(lp);

        if (isShowArrow) {
            pagerSlidingTabStrip.setPadding(0, 0, DisplayUtils.dip2px(getContext(), 24), 0);
        }

        container.addView(pagerSlidingTabStrip);

        arrowImg = new MPImageView(getContext());
        Drawable drawable = SystemUtil.getApplicationContext().getResources().getDrawable(R.mipmap.w3_widget_tab_arrow);
        arrowImg.setImageDrawable(drawable);

        // The arrow is centred vertically, and its right edge is aligned to the strip's right edge
        // and pulled 10 dp inward. With the arrow shown, the tabs end 24 dp from that edge and the
        // arrow's right edge is 10 dp from it.
        RelativeLayout.LayoutParams arrowLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowLp.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowLp.addRule(RelativeLayout.ALIGN_RIGHT, PSTS_ID);
        arrowLp.rightMargin = DisplayUtils.dip2px(getContext(), 10);

        arrowImg.setLayoutParams(arrowLp);

        container.addView(arrowImg);

        this.addView(container);
    }

    /**
     * Binds the strip to the pager. This method and every method down to getTabPaddingTopBottomt
     * pass arguments and results unchanged to the strip, so when a setting takes effect is decided
     * by the strip.
     */
    public void setViewPager(ViewPager pager) {
        pagerSlidingTabStrip.setViewPager(pager);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pagerSlidingTabStrip.setOnPageChangeListener(listener);
    }

    public void notifyDataSetChanged() {
        pagerSlidingTabStrip.notifyDataSetChanged();
    }

    public void setIndicatorColor(int indicatorColor) {
        pagerSlidingTabStrip.setIndicatorColor(indicatorColor);
    }

    public void setIndicatorColorResource(int resId) {
        pagerSlidingTabStrip.setIndicatorColorResource(resId);
    }

    public int getIndicatorColor() {
        return pagerSlidingTabStrip.getIndicatorColor();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        pagerSlidingTabStrip.setIndicatorHeight(indicatorLineHeightPx);
    }

    public int getIndicatorHeight() {
        return pagerSlidingTabStrip.getIndicatorHeight();
    }

    public void setUnderlineColor(int underlineColor) {
        pagerSlidingTabStrip.setUnderlineColor(underlineColor);
    }

    public void setUnderlineColorResource(int resId) {
        pagerSlidingTabStrip.setUnderlineColorResource(resId);
    }

    public int getUnderlineColor() {
        return pagerSlidingTabStrip.getUnderlineColor();
    }

    public void setDividerColor(int dividerColor) {
        pagerSlidingTabStrip.setDividerColor(dividerColor);
    }

    public void setDividerColorResource(int resId) {
        pagerSlidingTabStrip.setDividerColorResource(resId);
    }

    public int getDividerColor() {
        return pagerSlidingTabStrip.getDividerColor();
    }

    public void setUnderlineHeight(int underlineLineHeightPx) {
        pagerSlidingTabStrip.setUnderlineHeight(underlineLineHeightPx);
    }

    public int getUnderlineHeight() {
        return pagerSlidingTabStrip.getUnderlineHeight();
    }

    public void setDividerPadding(int dividerPaddingPx) {
        pagerSlidingTabStrip.setDividerPadding(dividerPaddingPx);
    }

    public int getDividerPadding() {
        return pagerSlidingTabStrip.getDividerPadding();
    }

    public void setScrollOffset(int scrollOffsetPx) {
        pagerSlidingTabStrip.setScrollOffset(scrollOffsetPx);
    }

    public int getScrollOffset() {
        return pagerSlidingTabStrip.getScrollOffset();
    }

    public void setShouldExpand(boolean shouldExpand) {
        pagerSlidingTabStrip.setShouldExpand(shouldExpand);
    }

    public boolean getShouldExpand() {
        return pagerSlidingTabStrip.getShouldExpand();
    }

    public boolean isTextAllCaps() {
        return pagerSlidingTabStrip.isTextAllCaps();
    }

    public void setAllCaps(boolean allCaps) {
        pagerSlidingTabStrip.setAllCaps(allCaps);
    }

    public void setTextSize(int textSizePx) {
        pagerSlidingTabStrip.setTextSize(textSizePx);
    }

    public int getTextSize() {
        return pagerSlidingTabStrip.getTextSize();
    }

    public void setTextColor(int textColor) {
        pagerSlidingTabStrip.setTextColor(textColor);
    }

    public void setTextColorResource(int resId) {
        pagerSlidingTabStrip.setTextColorResource(resId);
    }

    public int getTextColor() {
        return pagerSlidingTabStrip.getTextColor();
    }

    public void setTypeface(Typeface typeface, int style) {
        pagerSlidingTabStrip.setTypeface(typeface, style);
    }

    public void setTabBackground(int resId) {
        pagerSlidingTabStrip.setTabBackground(resId);
    }

    public int getTabBackground() {
        return pagerSlidingTabStrip.getTabBackground();
    }

    public void setTabMarginLeftRight(int tabMarginLeftRight) {
        pagerSlidingTabStrip.setTabMarginLeftRight(tabMarginLeftRight);
    }

    public void setTabMarginTopBottom(int tabMarginTopBottom) {
        pagerSlidingTabStrip.setTabMarginTopBottom(tabMarginTopBottom);
    }

    public int getTabPaddingLeftRight() {
        return pagerSlidingTabStrip.getTabPaddingLeftRight();
    }

    public int getTabPaddingTopBottomt() {
        return pagerSlidingTabStrip.getTabPaddingTopBottomt();
    }

    /**
     * Returns the arrow view itself; this class only gives it a drawable and layout rules, so any
     * click handling or visibility change is left to the caller.
     */
    public MPImageView getArrowImage() {
        return arrowImg;
    }

    /**
     * Sets the strip's right padding to 24 dp when true and 0 when false. requestLayout is needed
     * because the strip and container wrap their content, so the new padding changes their width
     * and moves the right-aligned arrow.
     */
    public void setIsShowArrow(boolean bShow) {
        isShowArrow = bShow;
        if (bShow) {
            pagerSlidingTabStrip.setPadding(0, 0, DisplayUtils.dip2px(getContext(), 24), 0);
        } else {
            pagerSlidingTabStrip.setPadding(0, 0, 0, 0);
        }
        requestLayout();
    }
}
