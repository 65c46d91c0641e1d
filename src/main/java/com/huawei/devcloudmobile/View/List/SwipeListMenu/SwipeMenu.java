/*
 * Holds one list item's swipe buttons in insertion order; getMenuItems returns the backing list
 * itself, not a copy.
 */
package com.huawei.devcloudmobile.View.List.SwipeListMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个列表项的左滑按钮，按添加顺序从左到右排列。
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
