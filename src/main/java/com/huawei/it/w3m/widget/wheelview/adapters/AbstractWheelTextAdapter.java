package com.huawei.it.w3m.widget.wheelview.adapters;

import android.content.Context;

/**
 * Base of the wheel adapters whose items are lines of text.
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Number of items on the wheel.
     */
    public abstract int getItemsCount();

    /**
     * Text of the item at the index.
     */
    public abstract CharSequence getItemText(int index);
}
