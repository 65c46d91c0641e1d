/*
 * Enumerates the nine tag colours offered for selection. Each constant stores a single colour
 * value, read with getColorRes, and values() returns them in declaration order.
 */
package com.huawei.devcloudmobile.View.Item.DialogItemEnum;

import com.huawei.devcloudmobile.R;

/**
 * 标签颜色选择
 */

public enum TagColorDialogEnum {
    LIGHT_BLUE(R.color.devcloud_light_blue_color),

    LIGHT_GREEN(R.color.devcloud_light_green_color),

    YELLOW(R.color.devcloud_yellow_color),

    PURPLE(R.color.devcloud_purple_color),

    PINK(R.color.devcloud_pink_color),

    ORANGE(R.color.devcloud_orange_color),

    BLUE(R.color.devcloud_blue_color),

    GREEN(R.color.devcloud_green_color),

    GRAY(R.color.devcloud_gray_color);

    private int colorRes;

    TagColorDialogEnum(int color) {
        this.colorRes = color;
    }

    public int getColorRes() {
        return colorRes;
    }
}
