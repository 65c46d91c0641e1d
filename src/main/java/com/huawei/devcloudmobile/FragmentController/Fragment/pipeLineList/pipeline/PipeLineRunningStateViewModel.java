/*
 * Holds one group of pipeline stages for a row: a title, the stage list, a result code and a
 * second code in done. From these it derives the label, the state icon and a two-color connector
 * line. Setters fill the fields; hasDisplayName then scans the stages and caches the name that
 * getLabel prints, so it must run before the label is read.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.BindingAdapter;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PipeLineRunningStateViewModel extends BaseObservable {
    private int done;
    private Context context;
    private int total;
    private ArrayList<JSONObject> stages;
    private String displayName;
    private String title;
    /**
     * Starts at 2, which the icon and line methods treat as unexecuted until setResultCode changes
     * it.
     */
    private int resultCode = 2;
    private Boolean visible = false;

    @Bindable
    public Boolean getVisible() {
        return visible;
    }


    public PipeLineRunningStateViewModel(Context context) {
        this.context = context;
    }

    /**
     * Keeps the last stage whose code is 7, 3 or 1, since a later match overwrites an earlier one;
     * with no stages or no match the name is empty. A stage whose displayName is missing or JSON
     * null uses name, and a JSONException from one stage is logged before the scan goes on.
     */
    private void resolveDisplayName() {
        displayName = "";
        if (stages == null) {
            return;
        }
        for (int i = 0; i < stages.size(); i++) {
            JSONObject stage = stages.get(i);
            try {
                String result = stage.optString("result");
                String status = stage.optString("status");
                int resultCode = Utils.getPipelineState(result, status);
                // 等待、执行中或失败的结点
                if (resultCode == 7 || resultCode == 3 || resultCode == 1) {
                    if (stage.isNull("displayName")) {
                        displayName = stage.getString("name");
                    } else {
                        displayName = stage.getString("displayName");
                    }
                }
            } catch (JSONException e) {
                DevCloudLog.error("PipeLineRunningStateViewModel", "getDisplayName:" + e.getMessage());
            }
        }
    }

    @Bindable
    public String getLabel() {
        // Reads the cached name, so before any hasDisplayName call a title "Build" gives
        // "[Build]null".
        return "[" + title + "]" + displayName;
    }


    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public void setStages(ArrayList<JSONObject> stages) {
        this.stages = stages;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean hasDisplayName() {
        resolveDisplayName();
        return !TextUtils.isEmpty(displayName) ? true : false;
    }


    @Bindable
    public GradientDrawable getLineDrawable() {
        int colorStart;
        int colorEnd;
        // Both ends get the unexecuted color when the group has code 2, or when done is 2 and the
        // group did not reach 0. Otherwise resultCode picks the left color and done the right:
        // resultCode 0 with done 2 goes from the color for 0 to the color for 2, while resultCode
        // 1 with done 2 is all unexecuted.
        if (resultCode == 2 || (done == 2 && resultCode != 0)) {
            colorStart = DevCloudApp.getInstance().getResources().getColor(R.color.pipeline_unexecuted_line_color);
            colorEnd = DevCloudApp.getInstance().getResources().getColor(R.color.pipeline_unexecuted_line_color);
        } else {
            colorStart = DevCloudApp.getInstance().getResources().getColor(Utils.getPipelineLineColor(resultCode));
            colorEnd = DevCloudApp.getInstance().getResources().getColor(Utils.getPipelineLineColor(done));
        }

        int[] colors = {colorStart, colorEnd};
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);//创建drawable
    }

    @BindingAdapter("lineBackground")
    public static void setLineBackground(View v, GradientDrawable gradientDrawable) {
        v.setBackground(gradientDrawable);
    }

    @Bindable
    public int getIconRes() {
        // Codes other than 0, 1, 3 and 7 keep this unexecuted icon.
        int iconRes = R.mipmap.pipeline_list_unexecuted;
        switch (resultCode) {
            case 0:
                iconRes = R.mipmap.pipeline_list_success;
                break;
            case 2:
                break;
            //正在执行
            case 3:
                iconRes = R.mipmap.pipeline_current_executing;
                break;
            //等待执行
            case 7:
                iconRes = R.mipmap.pipeline_current_waiting;
                break;
            //执行失败
            case 1:
                iconRes = R.mipmap.pipeline_current_failed;
                break;
        }
        return iconRes;
    }
}
