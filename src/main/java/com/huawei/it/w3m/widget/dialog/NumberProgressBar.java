/*
 * Custom View that draws a thin horizontal bar with the whole-number percentage written just past
 * the reached end. Styled attributes set the colors, the text size, the two bar heights and the
 * gap around the text, with dp and sp defaults. Progress changes are range-checked and trigger a
 * redraw. Drawing splits the padded width into the reached bar, the text and the unreached bar.
 */
package com.huawei.it.w3m.widget.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.huawei.it.w3m.widget.R;

/**
 * Horizontal progress bar with the percentage written inside it: the reached part, the text, then
 * the unreached part.
 */
public class NumberProgressBar extends View {

    private int maxProgress = 100;
    private int progress;
    private final float reachedBarHeight;
    private final float unreachedBarHeight;
    private final float textOffset;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.numberProgressBarStyle);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.W3NumberProgressBar, defStyleAttr, 0);
        reachedPaint.setColor(a.getColor(R.styleable.W3NumberProgressBar_progress_reached_color,
                getResources().getColor(R.color.w3_widget_dialog_text_x039be5)));
        unreachedPaint.setColor(a.getColor(R.styleable.W3NumberProgressBar_progress_unreached_color,
                getResources().getColor(R.color.w3_widget_separator_line)));
        textPaint.setColor(a.getColor(R.styleable.W3NumberProgressBar_progress_text_color,
                getResources().getColor(R.color.w3_widget_dialog_text_x039be5)));
        textPaint.setTextSize(a.getDimension(R.styleable.W3NumberProgressBar_progress_text_size, sp(10)));
        reachedBarHeight = a.getDimension(R.styleable.W3NumberProgressBar_progress_reached_bar_height, dp(1.5f));
        unreachedBarHeight = a.getDimension(R.styleable.W3NumberProgressBar_progress_unreached_bar_height, dp(1f));
        textOffset = a.getDimension(R.styleable.W3NumberProgressBar_progress_text_offset, dp(3));
        // setMax runs before setProgress because the progress check compares against maxProgress;
        // in the other order, an XML progress above 100 would be dropped even when the XML maximum
        // allows it.
        setMax(a.getInt(R.styleable.W3NumberProgressBar_maxProgress, 100));
        setProgress(a.getInt(R.styleable.W3NumberProgressBar_progress, 0));
        a.recycle();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public int getMax() {
        return maxProgress;
    }

    /**
     * Ignored unless positive.
     */
    public void setMax(int max) {
        if (max > 0) {
            maxProgress = max;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Ignored when below 0 or above the maximum.
     */
    public void setProgress(int progress) {
        if (progress >= 0 && progress <= maxProgress) {
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ascent is negative, so descent minus ascent is the full text height. The view is as tall
        // as the tallest of the text and the two bars, plus vertical padding, and resolveSize lets
        // an exact or smaller parent size win.
        float textHeight = textPaint.descent() - textPaint.ascent();
        int height = (int) Math.max(textHeight, Math.max(reachedBarHeight, unreachedBarHeight))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The percentage is an integer and is rounded down: progress 37 of a maximum of 200 gives
        // 3700 / 200 = 18%.
        String text = progress * 100 / maxProgress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // Example: padded width 300 px starting at 0, progress 50 of 100. The reached bar ends at
        // 150, and the text starts at 153 with the default 3 dp gap at density 1.
        float reachedEnd = left + (right - left) * progress / maxProgress;
        float textStart = reachedEnd + (progress > 0 ? textOffset : 0);
        // Near the end, the text is pinned to the right edge; the reached bar then stops at
        // textStart - textOffset, so a gap stays before the text.
        if (textStart + textWidth > right) {
            textStart = right - textWidth;
        }
        if (progress > 0) {
            canvas.drawRect(left, centerY - reachedBarHeight / 2,
                    Math.min(reachedEnd, textStart - textOffset), centerY + reachedBarHeight / 2, reachedPaint);
        }
        // Subtracting half of descent + ascent from centerY puts the vertical middle of the text
        // on the bar's center line.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        // The unreached bar starts one gap after the text and is skipped once the text reaches the
        // right edge.
        float unreachedStart = textStart + textWidth + textOffset;
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - unreachedBarHeight / 2, right,
                    centerY + unreachedBarHeight / 2, unreachedPaint);
        }
    }
}
