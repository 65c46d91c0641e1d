/*
 * Shows one TextView tab per ViewPager page inside a horizontal LinearLayout that scrolls, and
 * paints an indicator, an underline and dividers over it. setViewPager registers a page listener
 * and builds the tabs, so the pager needs an adapter first. As the pager scrolls, the listener
 * stores the page and its fraction, scrolls the strip to keep the tab in view, and redraws; onDraw
 * blends the indicator between the current tab and the next. Page events are then handed to an
 * optional delegate listener. Style setters either redraw at once or restyle the existing tabs
 * through updateTabStyles.
 */
package com.huawei.it.w3m.widget.we;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.it.w3m.widget.R;

import java.util.Locale;

/**
 * A scrollable row of tabs, one per page of a ViewPager (its page titles), with an indicator under
 * the current tab that follows the pager while it scrolls. Tapping a tab shows its page.
 */
public class WePagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The only child of the scroll view; it holds the tabs in page order, so child i belongs to
     * page i.
     */
    private final LinearLayout tabsContainer;
    /**
     * Registered with the pager; it drives the indicator and forwards every event to
     * delegatePageListener.
     */
    private final PageListener pageListener = new PageListener();
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int tabCount;
    /**
     * currentPosition and currentPositionOffset come from onPageScrolled: the left page and the
     * fraction of the way to the next one.
     */
    private int currentPosition;
    private float currentPositionOffset;
    /**
     * Last x passed to scrollTo, used to skip repeated scrolls to the same place.
     */
    private int lastScrollX;

    /**
     * Colours are ARGB ints.
     */
    private int indicatorColor = 0xFFF04B3D;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private boolean shouldExpand;
    private boolean textAllCaps;
    /**
     * Distance in px left between the strip's left edge and the tab being scrolled to.
     */
    private int scrollOffset;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPaddingLeftRight;
    private int tabPaddingTopBottom;
    private int dividerWidth;
    private int tabTextSize;
    private int tabTextColor = 0xFF333333;
    private Typeface tabTypeface;
    private int tabTypefaceStyle = Typeface.NORMAL;
    /**
     * A value of 0 leaves each tab with no background.
     */
    private int tabBackgroundResId = R.drawable.w3_widget_pager_tabstrip_bg;

    public WePagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public WePagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the full width when the tabs are narrower, which the weighted
        // tabs of shouldExpand need.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator, underline and dividers are drawn
        // there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        scrollOffset = dp(52);
        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        dividerPadding = dp(12);
        tabPaddingLeftRight = dp(16);
        tabPaddingTopBottom = dp(10);
        dividerWidth = dp(1);
        // Text size in px, converted from 15 sp.
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics());
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    private int dp(float value) {
        // Truncates; at a density of 1.5, 52 dp gives 78 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager is stored before the check, and the check throws when the pager has no
        // adapter.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Drops all old tabs, then adds one per page, using an empty title when the adapter
        // returns null.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        updateTabStyles();
        // Tab positions are known only after layout, so the scroll to the pager's current page
        // waits for the next global layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so it runs only once per rebuild.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                currentPosition = WePagerSlidingTabStrip.this.pager.getCurrentItem();
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // With shouldExpand, each tab gets zero width and weight 1 so the tabs share the width
        // equally; otherwise each tab takes its text width.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            // Styles only the first tabCount children, so it relies on the container holding
            // exactly the tabs built by notifyDataSetChanged.
            if (tabBackgroundResId != 0) {
                v.setBackgroundResource(tabBackgroundResId);
            }
            v.setPadding(tabPaddingLeftRight, tabPaddingTopBottom, tabPaddingLeftRight, tabPaddingTopBottom);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                tab.setTypeface(tabTypeface, tabTypefaceStyle);
                tab.setTextColor(tabTextColor);
                tab.setAllCaps(textAllCaps);
                if (textAllCaps) {
                    // Besides setAllCaps, the text itself is upper-cased in the default locale.
                    tab.setText(tab.getText().toString().toUpperCase(Locale.getDefault()));
                }
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        // Does nothing before any tabs exist or for a position with no tab.
        if (tabCount == 0 || tabsContainer.getChildAt(position) == null) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Only the first tab at rest lines up flush with the left edge; any other position keeps
        // scrollOffset of space. For example, a tab at 300 px with an offset of 0 and a
        // scrollOffset of 78 scrolls to 222.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        // Skips calling scrollTo when the target has not changed since the last scroll.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layout editor preview and an empty strip draw no indicator.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Blends the edges by the page fraction. For example, at 0.25 with the current tab's left
        // at 0 and the next tab's left at 200, the indicator's left sits at 50. The last tab has
        // no next tab, so it is never blended.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        rectPaint.setColor(underlineColor);
        // The underline spans the whole tab row, not only the visible part.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        dividerPaint.setColor(dividerColor);
        // Draws a divider at the right edge of each tab except the last, inset by dividerPadding
        // from top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls by the same fraction of the current tab's width, so the strip moves
                // smoothly along with the pager.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the pager stops, the strip settles on the tab of the selected page.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        /**
         * Selection itself needs no work here, because the indicator follows onPageScrolled; the
         * event is only forwarded.
         */
        @Override
        public void onPageSelected(int position) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        setIndicatorColor(getResources().getColor(resId));
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        setUnderlineColor(getResources().getColor(resId));
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        setDividerColor(getResources().getColor(resId));
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setUnderlineHeight(int underlineLineHeightPx) {
        underlineHeight = underlineLineHeightPx;
        invalidate();
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    public void setDividerPadding(int dividerPaddingPx) {
        dividerPadding = dividerPaddingPx;
        invalidate();
    }

    public int getDividerPadding() {
        return dividerPadding;
    }

    public void setScrollOffset(int scrollOffsetPx) {
        scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * True spreads the tabs evenly over the whole width; takes effect with the next
     * notifyDataSetChanged.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    public boolean isTextAllCaps() {
        return textAllCaps;
    }

    public void setAllCaps(boolean allCaps) {
        // Nothing is restyled here; the change shows the next time updateTabStyles runs, from
        // notifyDataSetChanged or a text or typeface setter.
        textAllCaps = allCaps;
    }

    public void setTextSize(int textSizePx) {
        tabTextSize = textSizePx;
        // Restyles the existing tabs at once, and setTextColor and setTypeface do the same.
        updateTabStyles();
    }

    public int getTextSize() {
        return tabTextSize;
    }

    public void setTextColor(int textColor) {
        tabTextColor = textColor;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        setTextColor(getResources().getColor(resId));
    }

    public int getTextColor() {
        return tabTextColor;
    }

    public void setTypeface(Typeface typeface, int style) {
        tabTypeface = typeface;
        tabTypefaceStyle = style;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        // Like setAllCaps, this applies only the next time updateTabStyles runs.
        tabBackgroundResId = resId;
    }

    public int getTabBackground() {
        return tabBackgroundResId;
    }

    /**
     * Horizontal padding inside each tab, in px.
     */
    public void setTabMarginLeftRight(int tabMarginLeftRight) {
        tabPaddingLeftRight = tabMarginLeftRight;
        updateTabStyles();
    }

    /**
     * Vertical padding inside each tab, in px.
     */
    public void setTabMarginTopBottom(int tabMarginTopBottom) {
        tabPaddingTopBottom = tabMarginTopBottom;
        updateTabStyles();
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    public int getTabPaddingTopBottomt() {
        return tabPaddingTopBottom;
    }
}
