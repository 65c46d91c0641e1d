/*
 * Declares a listener type with no methods.
 */
package com.huawei.devcloudmobile.View.Item.ItemBuilder;

public interface OnItemSelectedListener {
}
