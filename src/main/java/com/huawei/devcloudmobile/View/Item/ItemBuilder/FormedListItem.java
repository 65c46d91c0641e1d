/*
 * Holds one list entry: its payload, its type and category numbers, a label given either as a
 * string resource id or as plain text, an enabled flag and a child list that callers can change.
 * Clicks reach an optional executor, which receives the item itself followed by the caller's
 * arguments. ListItemBuilder is the usual way to create one and to set its enabled flag.
 */
package com.huawei.devcloudmobile.View.Item.ItemBuilder;

import android.content.res.Resources;

import com.huawei.devcloudmobile.View.Executor.ItemExecutorInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表生成实例
 *
 */
public class FormedListItem<T> implements ListItem<T> {

    private final int type;
    private final T data;
    private ItemExecutorInterface<T> executor = null;
    private boolean enabled;
    private List<ListItem> items;
    /**
     * A labelRes of -1 marks the text label as the one in use, and getLabel depends on this
     * marker.
     */
    private int labelRes;
    private String label;
    private int category;

    public FormedListItem(T data, int type, int labelRes,
                          int category, ItemExecutorInterface<T> executor) {
        this.data = data;
        this.labelRes = labelRes;
        this.label = "";
        this.type = type;
        this.category = category;
        this.executor = executor;
        this.items = new ArrayList<>();
        // Both constructors start the item disabled, so setEnabled must be called for it to react
        // to clicks.
        this.enabled = false;
    }

    public FormedListItem(T data, int type, String label,
                          int category, ItemExecutorInterface<T> executor) {
        this.data = data;
        this.labelRes = -1;
        this.label = label;
        this.type = type;
        this.category = category;
        this.executor = executor;
        this.items = new ArrayList<>();
        this.enabled = false;
    }

    @Override
    public String getLabel(Resources resources) {
        // Example: an item built with the String constructor has labelRes -1 and returns its text
        // without touching resources. Otherwise resources must be non-null, because the id is
        // looked up there.
        return labelRes == -1 ? label : resources.getString(labelRes);
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getCategory() {
        return category;
    }

    @Override
    public List<ListItem> getChildren() {
        // Returns the item's own list rather than a copy, so adding to it changes this item's
        // children.
        return items;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public void execute(Object... params) {

        // Without an executor, execute does nothing.
        if (executor != null) {
            executor.execute(this, params);
        }
    }
}
