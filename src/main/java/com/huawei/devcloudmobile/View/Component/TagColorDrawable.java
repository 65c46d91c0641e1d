/*
 * A View that paints a filled oval GradientDrawable stretched to its own width and height, so a
 * square view shows a circle. The color starts at a fixed default, and setColor replaces it and
 * invalidates to repaint.
 */
package com.huawei.devcloudmobile.View.Component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/*
 *<p>Description: 圆形颜色标记</p>
 */

public class TagColorDrawable extends View {
    private GradientDrawable shapeDrawable;

    public TagColorDrawable(Context context) {
        this(context, null);
    }

    public TagColorDrawable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagColorDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable(context);
    }

    private void initDrawable(Context context) {
        shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.OVAL);
        shapeDrawable.setColor(Color.parseColor("#ff0000"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are recomputed on every draw, so a size change needs no extra handling.
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        shapeDrawable.setBounds(rect);
        shapeDrawable.draw(canvas);
    }

    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        shapeDrawable.setColor(Color.parseColor(color));
        invalidate();
    }
}
