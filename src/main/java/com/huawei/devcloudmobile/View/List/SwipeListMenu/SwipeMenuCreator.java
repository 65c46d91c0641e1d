/*
 * Callback that fills a given SwipeMenu, one addMenuItem call per button.
 */
package com.huawei.devcloudmobile.View.List.SwipeListMenu;

/**
 * 为每个列表项填充左滑按钮
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
