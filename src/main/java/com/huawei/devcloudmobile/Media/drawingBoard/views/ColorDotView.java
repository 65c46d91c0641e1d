/*
 * Draws one round color swatch: a filled disc in the dot color surrounded by a white ring, with a
 * larger disc when selected. The color comes from the dotColor attribute (white if absent) and the
 * radii from the measured size, so setSelect only flips the flag and redraws.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.devcloudmobile.R;

public class ColorDotView extends View {
    private boolean selected;
    private float
            unselectedRadius,
            selectedRadius,
            currentRadius,
            strokeWidth;

    private int color;
    private final Paint paint;

    public ColorDotView(Context context) {
        this(context, null);
    }

    public ColorDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorDotView);
        color = array.getColor(R.styleable.ColorDotView_dotColor, 0xFFFFFFFF);
        array.recycle();
        // The stroke width is in raw pixels and is not scaled for density.
        strokeWidth = 5;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The view becomes a square of the smaller offered side.
        int size = widthSize > heightSize ? heightSize : widthSize;
        // Integer division runs first: for size 90 the unselected radius is 22 - 5 = 17 and the
        // selected radius is 30 - 5 = 25.
        unselectedRadius = size / 4 - strokeWidth;
        selectedRadius = size / 3 - strokeWidth;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selected) {
            currentRadius = selectedRadius;
        } else {
            currentRadius = unselectedRadius;
        }
        RectF oval;
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        // The ring's bounds sit half a stroke beyond the disc radius, so the inner edge of the
        // stroke meets the edge of the disc.
        oval = new RectF(getWidth() / 2 - currentRadius - strokeWidth / 2, getHeight() / 2 - currentRadius - strokeWidth / 2,
                getWidth() / 2 + currentRadius + strokeWidth / 2, getHeight() / 2 + currentRadius + strokeWidth / 2);
        canvas.drawArc(oval, 0, 360, false, paint);
        // The paint color is set back to the dot color on every draw, because the ring step
        // overwrote it with white.
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, currentRadius, paint);
    }

    private void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setSelect(boolean select) {
        selected = select;
        invalidate();
    }
}
