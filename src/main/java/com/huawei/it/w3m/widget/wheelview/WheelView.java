/*
 * Draws a vertical wheel of text items taken from an AbstractWheelTextAdapter and lets the finger
 * scroll it. The state is currentItem plus scrollingOffset, the pixel shift of every drawn row.
 * onTouchEvent adds finger movement to the offset; each time the offset passes half a row, it
 * steps currentItem and takes a row back off the offset. onDraw paints the rows around
 * currentItem, shifted by that offset. Setting an adapter or an item resets the offset to zero,
 * and so does ending the touch. In cyclic mode indices wrap around the item count; otherwise the
 * wheel stops at either end.
 */
package com.huawei.it.w3m.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.it.w3m.widget.R;
import com.huawei.it.w3m.widget.wheelview.adapters.AbstractWheelTextAdapter;

/**
 * A vertical wheel of text items over a background image; the item on the middle line is the
 * current one. It follows the finger and settles on the nearest item when released.
 */
public class WheelView extends View {

    /**
     * The measured height fits five rows. onDraw paints seven (i from -3 to 3), one extra past
     * each end, so rows sliding in during a drag are already drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private float scrollingOffset;
    private float lastTouchY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(getResources().getColor(R.color.w3_widget_dialog_xacacac));
        currentPaint.setTextSize(textSize);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setColor(getResources().getColor(R.color.w3_widget_dialog_text_x333333));
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // The double modulo turns negative indices positive: with 5 items, -1 % 5 is -1, and
            // (-1 + 5) % 5 gives 4.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        currentItem = index;
        scrollingOffset = 0;
        invalidate();
    }

    private int count() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private float itemHeight() {
        // A row is twice the text's line height, so the glyphs sit with the same height again as
        // space around them.
        return (currentPaint.descent() - currentPaint.ascent()) * 2f;
    }

    /**
     * Draws the wheel's background; subclasses draw their own.
     */
    protected void drawBgDrawable(Canvas canvas) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for five rows; resolveSize lets an exact or at-most parent spec override or
        // cap it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBgDrawable(canvas);
        int count = count();
        if (count == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            // Only the middle slot (i == 0) uses currentPaint, so while dragging, the highlight
            // stays on currentItem until the offset passes half a row and the item steps.
            Paint paint = i == 0 ? currentPaint : itemPaint;
            // The row's centre is centerY + i*h + offset. Ascent is negative, so subtracting
            // (descent + ascent) / 2 moves the baseline down far enough to centre the glyphs on
            // that point.
            float y = centerY + i * h + scrollingOffset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text.toString(), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Keeps a scrolling parent from taking over the gesture once the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollingOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                float h = itemHeight();
                // Example with h = 60: a downward drag leaves the offset at 70. Since 70 >= 30,
                // step is -1, currentItem drops by one and the offset becomes 10, so the previous
                // item now sits near the middle.
                while (Math.abs(scrollingOffset) >= h / 2) {
                    int step = scrollingOffset > 0 ? -1 : 1;
                    int next = currentItem + step;
                    // At either end of a non-cyclic wheel the offset is dropped and the loop left,
                    // so the wheel cannot move past the first or last item.
                    if (!cyclic && (next < 0 || next >= count())) {
                        scrollingOffset = 0;
                        break;
                    }
                    setCurrentItemKeepOffset(next);
                    scrollingOffset += step * h;
                }
                invalidate();
                break;
            default:
                // After a move the remaining offset is always under half a row, so dropping it on
                // up or cancel settles on currentItem, the nearest item.
                scrollingOffset = 0;
                invalidate();
                break;
        }
        return true;
    }

    private void setCurrentItemKeepOffset(int index) {
        int count = count();
        // Wraps unconditionally. In non-cyclic mode onTouchEvent has already checked that the
        // index is in range before calling this.
        currentItem = ((index % count) + count) % count;
    }
}
