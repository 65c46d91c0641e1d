package com.huawei.devcloudmobile.Factory;

import android.view.ViewGroup;

import com.huawei.devcloudmobile.View.Item.ItemBuilder.ItemHandler;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItem;

/**
 * Lets callers create item handlers without depending on a concrete factory. Each implementation
 * decides which categories are valid.
 */
public interface ListItemFactoryInterface {
    /**
     * create item handler
     * @param listItem target item info
     * @param parent parent view
     * @return Item handler
     */
    ItemHandler createHandler(ListItem listItem, ViewGroup parent);
}
