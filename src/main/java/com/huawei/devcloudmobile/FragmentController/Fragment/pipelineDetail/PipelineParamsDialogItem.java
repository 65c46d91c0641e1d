/*
 * Holds one parameter row's name and value for data binding. Its display value is found by looking
 * the raw value up in an optional list of allowed values.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.huawei.devcloudmobile.lib.DevCloudLog;

import org.json.JSONArray;
import org.json.JSONException;

public class PipelineParamsDialogItem extends BaseObservable {
    private String name;
    private String value;
    /**
     * Starts empty, so for a normal parameter the lookup finds nothing and the raw value is shown.
     */
    private JSONArray limits = new JSONArray();

    PipelineParamsDialogItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    PipelineParamsDialogItem(String name, String value, JSONArray limits) {
        this.name = name;
        this.value = value;
        this.limits = limits;
    }

    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public String getDisplayValue() {
        if (limits != null) {
            for (int j = 0; j < limits.length(); j++) {
                try {
                    if (limits.getJSONObject(j).getString("name").equals(value)) {
                        return limits.getJSONObject(j).getString("displayname");
                    }
                } catch (JSONException e) {
                    DevCloudLog.debug("PipelineParamsDialogItem", e.getMessage());
                }
            }
        }
        return value;
    }
}
