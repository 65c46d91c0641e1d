/*
 * Collects the settings for one list entry through chained setters, starting from of(data), and
 * build turns them into a FormedListItem. Type, category and labelRes stay -1 until set, and the
 * item is enabled unless setEnabled(false) is called.
 */
package com.huawei.devcloudmobile.View.Item.ItemBuilder;

import com.huawei.devcloudmobile.View.Executor.ItemExecutorInterface;

import java.util.List;

/**
 * 构造listItem的类
 *
 */
public class ListItemBuilder<T> {
    private final T data;
    private int type = -1;
    private int labelRes = -1;
    private String label = "";
    private int category = -1;
    private List<ListItem> children = null;
    private ItemExecutorInterface<T> executor = null;
    private boolean enabled = true;

    private ListItemBuilder(T data) {
        this.data = data;
    }

    public static <T> ListItemBuilder<T> of(T data) {
        return new ListItemBuilder<>(data);
    }

    /**
     * Each call creates a new item, so one builder can produce several items with the same
     * settings.
     */
    public ListItem build() {

        ListItem item;

        // A labelRes of -1 selects the text-label constructor. Any other value, 0 included,
        // selects the resource constructor.
        if (labelRes == -1) {
            item = new FormedListItem<>(data, type, label, category, executor);
        } else {
            item = new FormedListItem<>(data, type, labelRes, category, executor);
        }
        if (children != null) {
            for (ListItem listItem : children) {
                item.getChildren().add(listItem);
            }
        }
        // This is needed after construction because FormedListItem always starts disabled.
        item.setEnabled(enabled);
        return item;
    }

    public ListItemBuilder<T> setType(int type) {
        this.type = type;
        return this;
    }

    public ListItemBuilder<T> setLabelRes(int labelRes) {
        this.labelRes = labelRes;
        return this;
    }

    public ListItemBuilder<T> setCategory(int category) {
        this.category = category;
        return this;
    }

    public ListItemBuilder<T> setExecutor(ItemExecutorInterface<T> executor) {
        this.executor = executor;
        return this;
    }

    public ListItemBuilder<T> setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
