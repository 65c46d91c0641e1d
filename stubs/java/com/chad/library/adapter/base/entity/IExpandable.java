// Stands in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): an item whose sub-items can be shown below it.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** Depth in the tree; a parent has a lower level than its sub-items. */
    int getLevel();
}
