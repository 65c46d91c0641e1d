package com.huawei.it.w3m.widget.pickerview.adapter;

/**
 * Wheel adapter.
 */
public interface WheelAdapter<T> {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item
     */
    T getItem(int index);

    /**
     * Inverse of getItem: gives the position of an item among the adapter's items.
     */
    int indexOf(T o);
}
