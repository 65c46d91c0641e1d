/*
 * Row model for a parameter chosen from a list: it holds the name, the current value and the JSON
 * array of allowed choices. It reports type 1 so the adapter uses the choice layout, and it
 * notifies bindings when the value changes.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.json.JSONArray;

/**
 * RecyclerView item类 - 需要显示为下拉列表的item
 */

public class PipelineExecuteParamsItemCustom extends BaseObservable implements MultiItemEntity {
    public static final int ITEM_TYPE = 1;

    private String name;
    private String value;
    /**
     * The constructor always replaces this initial empty array with its argument.
     */
    private JSONArray limits = new JSONArray();

    PipelineExecuteParamsItemCustom(String name, String value, JSONArray limits) {
        this.name = name;
        this.value = value;
        this.limits = limits;
    }

    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public String getValue() {
        return value;
    }

    JSONArray getLimits() {
        return limits;
    }

    public void setValue(String value) {
        this.value = value;
        // Notifying makes bound views show the new choice, for example after OnChoose.
        notifyPropertyChanged(40);
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE;
    }
}
