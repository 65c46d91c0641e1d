/*
 * Base for the handlers that display list rows. It holds the ListItem shown by a row, which
 * setItem can replace when the row is reused. Subclasses supply the view, fill it in bindView and
 * pass clicks on through execute, which calls the item's own execute.
 */
package com.huawei.devcloudmobile.View.Item.ItemBuilder;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;

public abstract class ItemHandler {

    private ListItem item;

    protected ItemHandler(ListItem item) {
        this.item = item;
    }

    public void setItem(ListItem item) {
        this.item = item;
    }

    protected void execute(ListItem item, Object... params) {
        item.execute(params);
    }

    public ListItem getItem() {
        return this.item;
    }

    /**
     * This method is protected and not final, so a subclass can return a different state changer.
     */
    protected DrawableStateChanger createStateChanger(ListItemAdapter.ItemLayoutParams params) {
        return new DrawableStateChanger(params);
    }

    public abstract void bindView(ViewGroup parent,
                                        ListItemAdapter.ItemLayoutParams params);

    public abstract View getView();
}
