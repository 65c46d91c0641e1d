package com.huawei.it.w3m.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton for the navigation bar: no button frame, only its image.
 */
public class MPImageButton extends ImageButton {

    public MPImageButton(Context context) {
        this(context, null);
    }

    public MPImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
