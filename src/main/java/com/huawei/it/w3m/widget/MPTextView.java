/*
 * Tints the text view while it is pressed: after normal drawing it paints a translucent black
 * layer over the whole canvas.
 */
package com.huawei.it.w3m.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MPTextView extends TextView {

    public MPTextView(Context context) {
        super(context);
    }

    public MPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MPTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.isPressed()) {
            // ARGB value with alpha 0x33 over black.
            int color = 0x33000000;
            canvas.drawColor(color);
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // Forces onDraw to run again so the tint follows each press-state change.
        this.invalidate();
    }
}
