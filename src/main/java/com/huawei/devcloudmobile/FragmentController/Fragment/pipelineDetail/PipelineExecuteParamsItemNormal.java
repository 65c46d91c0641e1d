/*
 * Row model for a free-text parameter, with a name and a value; type 0 makes the adapter use the
 * text-field layout.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * RecyclerView item类 - 需要显示为文本框的item
 */

public class PipelineExecuteParamsItemNormal extends BaseObservable implements MultiItemEntity {
    public static final int ITEM_TYPE = 0;

    private String name;
    private String value;

    PipelineExecuteParamsItemNormal(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public String getValue() {
        return value;
    }

    /**
     * No change is notified here. The text watcher calls this while the user types, and the edit
     * field already shows that text.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE;
    }
}
