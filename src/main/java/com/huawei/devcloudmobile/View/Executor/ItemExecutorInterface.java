/*
 * Callback run on a formed list item with optional extra arguments.
 */
package com.huawei.devcloudmobile.View.Executor;

import com.huawei.devcloudmobile.View.Item.ItemBuilder.FormedListItem;

public interface ItemExecutorInterface<T> {
    void execute(FormedListItem<T> item, Object... datas);
}
