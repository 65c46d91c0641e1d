/*
 * Plain holder for one swipe button. The context is fixed at construction, while the background,
 * icon and size are set afterwards. Drawables that are never set stay null, and sizes that are
 * never set stay 0.
 */
package com.huawei.devcloudmobile.View.List.SwipeListMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 列表项左滑后露出的一个按钮：背景、图标和尺寸（像素）。
 */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    private Drawable icon;
    /**
     * Width and height are in pixels and are 0 until set.
     */
    private int width;
    private int height;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
