/*
 * RelativeLayout subclass with no behaviour of its own: its three constructors cover creation from
 * code and from XML, and onFinishInflate only calls the parent.
 */
package com.huawei.devcloudmobile.View.Dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DialogHeader extends RelativeLayout {
    public DialogHeader(Context context) {
        super(context);
    }

    public DialogHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
