/*
 * Holds one share menu entry's drawable id and label, read directly by ShareUtil.
 */
package com.huawei.devcloudmobile.WxShare;

import android.support.annotation.DrawableRes;

public class ShareBundle {

    @DrawableRes
    int iconRes;
    String title;

    public ShareBundle(@DrawableRes int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }
}
