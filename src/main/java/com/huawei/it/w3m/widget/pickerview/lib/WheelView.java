/*
 * Draws a column of adapter items around a middle line and turns vertical drags and flings into a
 * pixel offset, totalScrollY, measured from initPosition. The item under the line is initPosition
 * plus that offset divided by the item height and rounded. Drags change the offset directly, while
 * flings and settles run through the OverScroller, and scrollRunnable repaints each frame until
 * the scroller stops. Motion ends in snapToItem, which settles onto a whole item, and only once
 * the wheel rests exactly there does notifySelected store the index and call the listener. Cyclic
 * mode wraps indices modulo the item count; otherwise the offset is clamped to the first and last
 * item.
 */
package com.huawei.it.w3m.widget.pickerview.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.huawei.it.w3m.widget.R;
import com.huawei.it.w3m.widget.pickerview.adapter.WheelAdapter;

/**
 * A vertical wheel of items: the item on the middle line is the selected one. It scrolls with the
 * finger, keeps going after a fling and always comes to rest on an item. In cyclic mode the items
 * repeat without end.
 */
public class WheelView extends View {

    /**
     * Told the index of the item that comes to rest on the middle line.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * Sets the measured height to seven item heights; onDraw paints one extra row beyond these on
     * each side so rows sliding in at the edges are filled.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final Paint paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drawn at 1.1 times the outer text size, and its font metrics set the item height for the
     * whole wheel.
     */
    private final Paint paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintIndicator = new Paint();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private String label;
    private boolean isLoop = true;
    private int gravity = Gravity.CENTER;
    /**
     * Item height is the central text height (descent minus ascent) times this factor.
     */
    private float lineSpacingMultiplier = 2.0f;

    /**
     * Item selected when the scroll offset is 0; offset in px, growing downwards through the items.
     */
    private int initPosition;
    /**
     * Divided by the item height and rounded, this gives how many items the wheel has moved from
     * initPosition; with h = 76, an offset of 130 px rounds to 2.
     */
    private int totalScrollY;
    /**
     * Raw screen coordinates, so the deltas are not affected by the view's own position.
     */
    private float lastTouchY;
    /**
     * Stays -1 until an adapter or current item is set, and getCurrentItem then falls back to
     * initPosition.
     */
    private int selectedItem = -1;

    /**
     * Runs once per animation frame. While the scroller is running it copies the scroller position
     * into the offset and reposts itself. Once the scroller stops, snapToItem either starts a
     * settle, which reposts this runnable, or reports that the wheel already rests on an item, and
     * only then is the listener told. A fling therefore ends in two phases: the fling itself, then
     * a short settle.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                totalScrollY = scroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else if (!snapToItem()) {
                notifySelected();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resource defaults, replaced by the view's XML attributes when attrs is present.
        int textSize = getResources().getDimensionPixelSize(R.dimen.pickerview_textsize);
        int textColorOut = getResources().getColor(R.color.pickerview_wheelview_textcolor_out);
        int textColorCenter = getResources().getColor(R.color.pickerview_wheelview_textcolor_center);
        int dividerColor = getResources().getColor(R.color.pickerview_wheelview_textcolor_divider);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pickerview, 0, 0);
            gravity = a.getInt(R.styleable.pickerview_pickerview_gravity, Gravity.CENTER);
            textSize = a.getDimensionPixelSize(R.styleable.pickerview_pickerview_textSize, textSize);
            textColorOut = a.getColor(R.styleable.pickerview_pickerview_textColorOut, textColorOut);
            textColorCenter = a.getColor(R.styleable.pickerview_pickerview_textColorCenter, textColorCenter);
            dividerColor = a.getColor(R.styleable.pickerview_pickerview_dividerColor, dividerColor);
            lineSpacingMultiplier = a.getFloat(R.styleable.pickerview_pickerview_lineSpacingMultiplier,
                    lineSpacingMultiplier);
            // The TypedArray is shared and must be recycled after reading.
            a.recycle();
        }
        paintOuterText.setTextSize(textSize);
        paintOuterText.setColor(textColorOut);
        paintCenterText.setTextSize(textSize * 1.1f);
        paintCenterText.setColor(textColorCenter);
        paintIndicator.setColor(dividerColor);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new LoopViewGestureListener(this));
        // With long press off, holding the finger still does not fire a long-press gesture.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Stops any running fling so that an offset from the old items does not keep moving over
        // the new ones.
        scroller.forceFinished(true);
        totalScrollY = 0;
        // Clamps the start item to the last one; for example, an initPosition of 10 with a 5-item
        // adapter becomes 4, and an empty adapter gives 0.
        if (initPosition >= adapter.getItemsCount()) {
            initPosition = Math.max(0, adapter.getItemsCount() - 1);
        }
        selectedItem = initPosition;
        requestLayout();
        invalidate();
    }

    public final WheelAdapter getAdapter() {
        return adapter;
    }

    public final void setCyclic(boolean cyclic) {
        isLoop = cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /**
     * Makes currentItem the zero-offset reference and selects it immediately, without range checks
     * and without calling the listener.
     */
    public final void setCurrentItem(int currentItem) {
        scroller.forceFinished(true);
        initPosition = currentItem;
        totalScrollY = 0;
        selectedItem = currentItem;
        invalidate();
    }

    public final int getCurrentItem() {
        return selectedItem < 0 ? initPosition : selectedItem;
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Never less than 1 px, so the divisions by this value elsewhere cannot divide by zero. For
     * example, ascent -30 and descent 8 give 38 * 2.0 = 76.
     */
    private float itemHeight() {
        Paint.FontMetrics fm = paintCenterText.getFontMetrics();
        return Math.max(1f, (fm.descent - fm.ascent) * lineSpacingMultiplier);
    }

    /**
     * Index under the middle line for the present offset; -1 past the ends of a non-cyclic wheel.
     */
    private int indexAt(int offsetItems) {
        int n = count();
        if (n == 0) {
            return -1;
        }
        int index = initPosition + offsetItems;
        if (isLoop) {
            // Java's % keeps the sign, so -1 % 5 is -1 and the next line turns it into 4.
            index %= n;
            return index < 0 ? index + n : index;
        }
        return index >= 0 && index < n ? index : -1;
    }

    /**
     * Flings the wheel with the given vertical velocity (px/s; positive moves items downwards).
     */
    public void scrollBy(float velocityY) {
        float h = itemHeight();
        // Offset bounds in px. A non-cyclic wheel stops at the first item (-initPosition * h) and
        // the last one. With initPosition 2, 5 items and h = 76, the bounds are -152 and 152.
        // Cyclic mode uses half of the int range so the fling can travel far without overflowing.
        int min = isLoop ? Integer.MIN_VALUE / 2 : (int) (-initPosition * h);
        int max = isLoop ? Integer.MAX_VALUE / 2 : (int) ((count() - 1 - initPosition) * h);
        scroller.forceFinished(true);
        // The velocity is negated because the offset grows as the items move upwards, towards
        // higher indices.
        scroller.fling(0, totalScrollY, 0, (int) -velocityY, 0, 0, min, max);
        // Removing the runnable first keeps a single animation loop running.
        removeCallbacks(scrollRunnable);
        postOnAnimation(scrollRunnable);
    }

    /**
     * Starts the settle onto the nearest item; false when the wheel already rests on one.
     */
    private boolean snapToItem() {
        float h = itemHeight();
        // Rounds to the nearest item; a non-cyclic wheel is then clamped so the target is never
        // past either end.
        int offsetItems = Math.round(totalScrollY / h);
        if (!isLoop) {
            offsetItems = Math.max(-initPosition, Math.min(count() - 1 - initPosition, offsetItems));
        }
        // The target is truncated to whole pixels and compared exactly with the offset. For
        // example, h = 76 and an offset of 130 give round(1.71) = 2 and a target of 152, so the
        // settle scrolls 22 px in 200 ms.
        int target = (int) (offsetItems * h);
        if (target == totalScrollY) {
            return false;
        }
        scroller.startScroll(0, totalScrollY, 0, target - totalScrollY, 200);
        removeCallbacks(scrollRunnable);
        postOnAnimation(scrollRunnable);
        return true;
    }

    private void notifySelected() {
        // Rounds the resting offset to an item index. A -1 result, which happens only when there
        // are no items or a non-cyclic wheel is past its ends, leaves the selection unchanged.
        int index = indexAt(Math.round(totalScrollY / itemHeight()));
        if (index >= 0) {
            selectedItem = index;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(index);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector consumes the event, the manual drag handling below is skipped for it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a fling or settle in place, so the finger picks up the wheel
                // where it is.
                scroller.forceFinished(true);
                removeCallbacks(scrollRunnable);
                lastTouchY = event.getRawY();
                // Stops ancestors such as a scrolling container from taking over the vertical
                // drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive dy, which raises the offset and brings later
                // items to the middle line.
                float dy = lastTouchY - event.getRawY();
                lastTouchY = event.getRawY();
                totalScrollY += (int) dy;
                if (!isLoop) {
                    float h = itemHeight();
                    // Keeps a non-cyclic drag between the first and last item, using the same
                    // bounds as the fling.
                    totalScrollY = (int) Math.max(-initPosition * h,
                            Math.min((count() - 1 - initPosition) * h, totalScrollY));
                }
                invalidate();
                break;
            // Up, cancel and any other action end the drag by settling onto an item, or by
            // reporting the selection at once if the wheel already rests on one.
            default:
                if (!snapToItem()) {
                    notifySelected();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize honours an exact or at-most height from the parent and otherwise uses seven
        // rows.
        int height = (int) (itemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count() == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paintIndicator);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paintIndicator);

        // Uses floor rather than round so that shift always lies in [0, h). For example, an offset
        // of -30 with h = 76 gives firstOffset -1 and a shift of 46.
        int firstOffset = (int) Math.floor(totalScrollY / h);
        float shift = totalScrollY - firstOffset * h;
        // Gives 4, so nine rows are painted, from four above to four below firstOffset.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = indexAt(firstOffset + i);
            // Rows past the ends of a non-cyclic wheel stay blank.
            if (index < 0) {
                continue;
            }
            float itemCenter = centerY + i * h - shift;
            // Only the row whose centre is within half an item of the middle line uses the larger
            // central paint.
            boolean center = Math.abs(itemCenter - centerY) < h / 2;
            Paint paint = center ? paintCenterText : paintOuterText;
            String text = itemText(adapter.getItem(index));
            float textWidth = paint.measureText(text);
            float x;
            // Only the horizontal part of the gravity matters; anything other than left or right
            // centres the text.
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    x = getPaddingLeft() + h / 4;
                    break;
                case Gravity.RIGHT:
                    x = getWidth() - getPaddingRight() - textWidth - h / 4;
                    break;
                default:
                    x = (getWidth() - textWidth) / 2;
                    break;
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Moves the baseline by half of ascent plus descent so the glyphs sit vertically
            // centred on the row.
            canvas.drawText(text, x, itemCenter - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    private String itemText(Object item) {
        String text = item == null ? "" : item.toString();
        // The label, when set, is appended to every item, such as a unit after a number.
        return label == null ? text : text + label;
    }
}
