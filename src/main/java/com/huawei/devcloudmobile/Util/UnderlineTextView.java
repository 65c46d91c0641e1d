/*
 * Draws solid bands along the top and bottom edges of a text view and widens its top and bottom
 * padding by the band heights so the text stays clear of them. The underline color and both
 * heights come from the UnderlineTextView styleable attributes, defaulting to the text color and
 * 0.5 dp, and onDraw paints the bands after the text.
 */
package com.huawei.devcloudmobile.Util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.huawei.devcloudmobile.R;

public class UnderlineTextView extends AppCompatTextView {
    private final Paint linePaint = new Paint();

    private int underlineColor;

    private int bottomLineHeight = 0;

    private int toplineColor;

    private int topLineHeight = 0;

    private boolean enabled = true;

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UnderlineTextView, defStyleAttr, 0);
        // The default 0.5 dp becomes 1 px at density 3.0 (1.5 truncated) and 0 px at density 1.0.
        underlineColor = ta.getColor(R.styleable.UnderlineTextView_underline_color, getTextColors().getDefaultColor());
        bottomLineHeight = (int)ta.getDimension(R.styleable.UnderlineTextView_underline_height, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5F, this.getResources().getDisplayMetrics()));
        toplineColor = ta.getColor(R.styleable.UnderlineTextView_topline_color, getTextColors().getDefaultColor());
        topLineHeight = (int)ta.getDimension(R.styleable.UnderlineTextView_topline_height, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5F, this.getResources().getDisplayMetrics()));
        ta.recycle();
        // Re-applies the current padding so the overridden setPadding adds both heights now that
        // they are known.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public UnderlineTextView(Context context) {
        // The three-argument constructor reads the styled attributes for every constructor.
        this(context, null);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding set while the superclass constructor runs comes before the heights are read, so
        // the constructor applies the heights once afterwards. Each later call adds the heights again.
        top += this.topLineHeight;
        bottom += this.bottomLineHeight;
        super.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.linePaint.setColor(underlineColor);
        // The bottom band fills the last bottomLineHeight pixels; for a 50 px tall view and height
        // 1 it covers y 49 to 50, inside the padding added by setPadding.
        canvas.drawRect(0.0F, this.getHeight() - this.bottomLineHeight, this.getWidth(), this.getHeight(), this.linePaint);
        // The top band covers y 0 to topLineHeight across the full width; a height of 0 draws
        // nothing.
        canvas.drawRect(0.0F, 0.0F, this.getWidth(), this.topLineHeight, this.linePaint);
    }
}
