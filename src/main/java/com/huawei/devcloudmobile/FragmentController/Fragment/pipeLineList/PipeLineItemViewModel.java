/*
 * Holds the display state of one pipeline row, built from that pipeline's JSON. The constructor
 * reads the name, creator and id, picks a display time and works out the status. Finished-success,
 * aborted and never-run pipelines get a fixed status icon at once. Any other state marks the item
 * as executing and asks the fragment to fetch its live status. The setters only assign fields and
 * raise no binding notifications, so bound views see changes only when the row is bound again.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList;

import android.content.Context;
import android.databinding.BaseObservable;
import android.text.TextUtils;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PipeLineItemViewModel extends BaseObservable {
    /**
     * Drawable resource id for the status badge. It stays 0 until updateStatus or setStatus sets
     * it.
     */
    private int statusIcon;
    private int progress;
    private String name = "";
    private String creator = "";
    private String id;
    private PipeLineListFragment fragment;
    private PipeLineAdapter adapter;
    private int position;
    private boolean executing = false;
    private String duration;
    private String finishTime;
    private boolean selected = false;
    private boolean expanded = false;
    private String remark = "";
    private JSONObject pipelineJson;
    private JSONObject detailData;
    private String statusText = "";
    private Context context;
    private boolean editable = false;
    private boolean visible = false;

    private String displayTime = "";


    /**
     * A JSONException from any getString skips the remaining assignments. adapter, fragment and
     * position must be set before updateStatus, because its executing branch passes them to the
     * fragment.
     */
    public PipeLineItemViewModel(PipeLineAdapter adapter, JSONObject data, Context context, PipeLineListFragment fragment,
                                 int position) {
        try {
            this.context = context;
            this.name = data.getString("name");
            // The resolved string is parsed as a long and passed to Utils.formatDateMillis.
            long date = Long.parseLong(resolveStartTime(data));
            this.displayTime = Utils.formatDateMillis(date);
            this.creator = data.getString("creator");
            this.adapter = adapter;
            this.id = data.getString("id");
            this.position = position;
            this.fragment = fragment;
            this.pipelineJson = data;
            updateStatus(data, position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns startTime if non-empty, else last_modifed_at if non-empty, else createTime. For
     * example, with startTime "" and last_modifed_at "", a createTime of "123" is returned. All
     * three keys must be present, because a missing one throws and yields "0".
     */
    private String resolveStartTime(JSONObject data) {
        String startTime;
        try {
            startTime = data.getString("startTime");
            String createTime = data.getString("createTime");
            final String last_modifed_at = data.getString("last_modifed_at");
            if (TextUtils.isEmpty(startTime)) {
                startTime = TextUtils.isEmpty(last_modifed_at) ? createTime : last_modifed_at;
            }
        } catch (JSONException e) {
            DevCloudLog.error(e);
            startTime = "0";
        }
        return startTime;
    }

    public String getName() {
        return name;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public String getCreator() {
        return creator;
    }

    public boolean isExecuting() {
        return executing;
    }

    public void setExecuting(boolean executing) {
        this.executing = executing;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatusIcon() {
        return statusIcon;
    }

    /**
     * A pipeline with both fields empty has never run. ABORTED or SUCCESS with "Finished" is
     * settled. Every other pair counts as running and goes to fragment.requestPipeLineStatus with
     * the adapter, this item, its id and position.
     */
    private void updateStatus(JSONObject data, int position) {
        try {
            String result = data.getString("result");
            String status = data.getString("status");
            String id = data.getString("id");

            // Calling equals on result and status assumes getString returned non-null values,
            // which org.json does for present keys.
            if (result.equals("") && status.equals("")) {
                executing = false;
                statusIcon = R.drawable.gradient_radius_pipeline_unexecuted;
                executing = false;
            } else if ("ABORTED".equals(result) && "Finished".equals(status)) {
                executing = false;
                statusIcon = R.drawable.gradient_radius_pipeline_unexecuted;
                executing = false;
            } else if (result.equals("SUCCESS") && status.equals("Finished")) {
                executing = false;
                statusIcon = R.drawable.gradient_radius_pipeline_success;
                executing = false;
            } else {
                executing = true;
                fragment.requestPipeLineStatus(adapter, this, id, position);
            }
        } catch (JSONException e) {
            DevCloudLog.error(e);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A progress of 0 is ignored, so if progress was 50, setStatus(icon, 0, p) changes only the
     * icon and progress stays 50.
     */
    public void setStatus(int statusIcon, int progress, int position) {
        this.statusIcon = statusIcon;
        if (progress != 0)
            this.progress = progress;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public JSONObject getPipelineJson() {
        return pipelineJson;
    }

    public void setDetailData(JSONObject detailData) {
        this.detailData = detailData;
    }

    public JSONObject getDetailData() {
        return detailData;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

}
