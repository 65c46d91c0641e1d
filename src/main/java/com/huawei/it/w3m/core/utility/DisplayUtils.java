package com.huawei.it.w3m.core.utility;

import android.content.Context;

public class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
