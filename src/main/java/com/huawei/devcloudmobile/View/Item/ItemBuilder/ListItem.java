/*
 * The contract for one list entry: a label resolved against resources, a type and category number,
 * an enabled flag, child entries, a typed payload and an action run by execute.
 */
package com.huawei.devcloudmobile.View.Item.ItemBuilder;

import android.content.res.Resources;

import java.util.List;

/**
 * 所有列表界面中的每一条数据，可指定名称，并通过执行类处理点击等动作
 */
public interface ListItem<T> {

    String getLabel(Resources res);

    int getType();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    int getCategory();

    List<ListItem> getChildren();

    T getData();

    void execute(Object... params);
}
