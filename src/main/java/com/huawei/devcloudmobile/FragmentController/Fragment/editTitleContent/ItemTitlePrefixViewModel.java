/*
 * Wraps one saved title prefix string for data binding; each row in the prefix list gets one
 * instance.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.editTitleContent;

import android.databinding.BaseObservable;

public class ItemTitlePrefixViewModel extends BaseObservable {
    private String title;

    ItemTitlePrefixViewModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
