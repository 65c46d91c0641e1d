/*
 * Turns one pipeline JSON object into the strings and icons a list row binds to. The constructor
 * reads name, watch state, creator, project, status and result, and builds the subtitle and
 * display time, with resolveStartTime supplying the time. updateStatus later maps the state from
 * Utils.getPipelineState to a status icon and the failed flag, and for a failed pipeline asks the
 * fragment for more status. The watch icon is bindable, and setWatched raises a property change so
 * bound views refresh.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.text.TextUtils;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PipeLineItemViewModelN extends BaseObservable {

    private String name;

    private String displayTime;
    private String projectName;
    private String subtitle;
    private String executor;
    private String startTime;
    /**
     * Stays 0 until updateStatus has run.
     */
    private int statusIcon;
    private String statusText  = "";
    private Boolean busy = false;
    private Boolean expanded = false;
    private String description;
    private Context context;
    private PipeLineAdapterN adapter;
    private PipeLineListFragmentN fragment;
    private String status;
    private String result;
    private String creator;
    private boolean watched = false;


    public PipeLineItemViewModelN(PipeLineAdapterN adapter,JSONObject pipeline, Context context,PipeLineListFragmentN fragment) {
        this.context = context;
        this.fragment = fragment;
        this.adapter = adapter;
        // A missing required key throws JSONException, which is only printed. Fields assigned
        // before that key keep their values and the later ones stay null.
        try {
            this.context = context;

            this.name = pipeline.getString("name");
            // Parsed from the "watched" string, so only a case-insensitive "true" makes it true.
            this.watched = Boolean.parseBoolean(pipeline.getString("watched"));
            // creator uses optString and becomes empty when absent, but the state 2 subtitle reads
            // it with getString.
            this.creator = pipeline.optString("creator");
            this.projectName = pipeline.getString("projectName");
            this.status = pipeline.getString("status");
            this.result = pipeline.getString("result");
            int pipelineStatus  = Utils.getPipelineState(result,status);
            // state 2: never executed, so show the creation instead of the last run
            if(pipelineStatus == 2){
                // An empty createTime is formatted as 0 milliseconds.
                this.subtitle = pipeline.getString("creator") +" 创建于 " + Utils.formatDateMillis(Long.parseLong(TextUtils.isEmpty(pipeline.getString("createTime")) ? "0" : pipeline.getString("createTime")));
            }else{
                // Other states show the executor and the resolved start time. The executor and
                // startTime fields themselves are set only by their setters.
                this.subtitle = pipeline.getString("executor") +" 执行于 " + Utils.formatDateMillis(Long.parseLong(resolveStartTime(pipeline)));
            }
            this.displayTime = Utils.formatDateMillis(Long.parseLong(resolveStartTime(pipeline)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCreator() {
        return creator;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public String getName() {
        return name;
    }

    public int getStatusIcon() {
        return statusIcon;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getSubtitle() {
        return subtitle;
    }


    public String getExecutor() {
        return executor;
    }

    public void setExecutor(String executor) {
        this.executor = executor;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * Picks the first non-empty value of startTime, last_modifed_at and createTime, falling back
     * to "0"; for example "", "" and "1500" give "1500". All three keys must be present, because a
     * missing one throws and the method then returns "0".
     */
    private String resolveStartTime(JSONObject pipeline)  {
        try {
            String startTime = pipeline.getString("startTime");
            String createTime = pipeline.getString("createTime");
            String lastModifyTime = pipeline.getString("last_modifed_at");
            String value = "0";
            if (TextUtils.isEmpty(startTime)) {
                if (!TextUtils.isEmpty(lastModifyTime)) {
                    value = lastModifyTime;
                } else {
                    value = createTime;
                }
            } else {
                value = startTime;
            }
            return TextUtils.isEmpty(value) ? "0" : value;
        } catch (JSONException e) {
            DevCloudLog.error(e);
        }
        return "0";
    }

    public void updateStatus(String result,String status,String pipelineId){
        int state = Utils.getPipelineState(result,status);
        // failed is reset first so that a pipeline leaving the failed state clears the flag.
        failed = false;
        switch (state){
            case 0:
                statusIcon =R.mipmap.pipeline_status_success;
                break;
            case 1:
                // Only state 1 sets failed and asks the fragment to fetch the pipeline's status by
                // id.
                statusIcon =R.mipmap.pipeline_status_failed;
                failed = true;
                fragment.fetchPipelineStatus(pipelineId);
                break;
            case 2:
                statusIcon =R.mipmap.pipeline_status_unexecuted;
                break;
            case 3:
                statusIcon =R.mipmap.pipeline_status_executing;

                break;
            case 4:
                statusIcon =R.mipmap.pipeline_status_aborted;

                break;
            case 5:
                statusIcon =R.mipmap.pipeline_status_starting;
                break;
            case 6:
                statusIcon =R.mipmap.pipeline_status_stopping;
                break;
            case 7:
                statusIcon =R.mipmap.pipeline_status_waiting;
                break;
            // Any state outside 0 to 7 gets the unexecuted icon, the same as state 2.
            default:
                statusIcon =R.mipmap.pipeline_status_unexecuted;
                break;
        }
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getBusy() {
        return busy;
    }

    public void setBusy(Boolean busy) {
        this.busy = busy;
    }

    public Boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }
    private boolean failed = false;

    @Bindable
    public int getWatchIcon() {
        return watched?R.mipmap.pipeline_watch:R.mipmap.pipeline_unwatch;
    }

    void setWatched(Boolean watch){
        // Views bound to this model are told a property changed after the flag is set; the
        // property id is passed as a literal.
        this.watched = watch;
        notifyPropertyChanged(71);
    }

    public boolean isWatched() {
        return watched;
    }

    public String getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public String getProjectName() {
        return projectName;
    }
}
