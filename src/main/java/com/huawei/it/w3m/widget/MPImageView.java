/*
 * An ImageView subclass that adds nothing; both constructors only pass their arguments on to
 * ImageView.
 */
package com.huawei.it.w3m.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MPImageView extends ImageView {

    public MPImageView(Context context) {
        super(context);
    }

    public MPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
