/*
 * Builds the display state of one running pipeline from a server JSON record for data binding. The
 * constructor copies the text fields and formats a start time, falling back from startTime to
 * last_modifed_at to createTime. updateStatus must then be called with the record's result and
 * status to pick the status icon and the failed flag. Only setWatched raises a change
 * notification; the other getters are read when a row is bound.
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

public class PipeLineRunningItemViewModel extends BaseObservable {
    private Context context;
    private String name;
    private String summary;
    private int statusIcon;
    private String status;
    private String statusText;
    private String statusLabel;
    private String resultLabel;
    private boolean failed = false;
    private Boolean pending = false;
    private Boolean finished = false;
    private boolean watched = false;
    private String creator;
    private String time;
    private PipelineRunningAdapter adapter;
    private PipelineRunningFragment fragment;
    private String pipelineId;
    private String result;
    private String projectName;

    /**
     * Each key is read with getString, so a missing name, projectName, watched or creator throws
     * JSONException. The catch only prints it, leaving that field and every later one unset,
     * including summary. Only a case-insensitive "true" makes watched true; "1" or "yes" give
     * false.
     */
    public PipeLineRunningItemViewModel(PipelineRunningAdapter adapter, JSONObject pipeline, Context context, PipelineRunningFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.adapter = adapter;
        try {
            this.context = context;
            name = pipeline.getString("name");
            projectName = pipeline.getString("projectName");
            String watchedString = pipeline.getString("watched");
            watched = Boolean.parseBoolean(watchedString);
            creator = pipeline.getString("creator");
            String startTimeText = resolveStartTime(pipeline);
            // An empty time text is treated as epoch millisecond 0. A time text that is not a plain
            // integer throws NumberFormatException, which the catch below does not handle.
            long startTimeLong = TextUtils.isEmpty(startTimeText) ? 0L : Long.parseLong(startTimeText);
            time = Utils.formatDateMillis(startTimeLong);
            summary = creator + " 执行于 " + time;
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    public String getSummary() {
        return summary;
    }

    public String getResultLabel() {
        return resultLabel;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * Uses startTime unless it is empty, then last_modifed_at unless that is empty, then
     * createTime, which may also be empty. For example, startTime "" with last_modifed_at "1500"
     * gives "1500". All three keys are read before the choice, so missing any one of them, even an
     * unused one, yields "0".
     */
    private String resolveStartTime(JSONObject data) {
        String startTimeText;
        try {
            startTimeText = data.getString("startTime");

            String createTimeText = data.getString("createTime");
            String last_modifed_at = data.getString("last_modifed_at");
            if (TextUtils.isEmpty(startTimeText)) {
                if (!TextUtils.isEmpty(last_modifed_at)) {
                    startTimeText = last_modifed_at;
                } else {
                    startTimeText = createTimeText;
                }
            }
        } catch (JSONException e) {
            DevCloudLog.error(e);
            startTimeText = "0";
        }
        return startTimeText;
    }

    /**
     * Maps the code from Utils.getPipelineState to an icon: code 2 and any code outside 0 to 7
     * share the unexecuted icon, and only code 1 sets failed. failed is cleared first so a later
     * call never keeps an earlier true. No notification is raised, so a row already on screen
     * shows a new icon only when it is bound again.
     */
    public void updateStatus(String result, String status, String pipelineId) {
        int resultCode = Utils.getPipelineState(result, status);
        failed = false;
        this.status = status;
        this.result = result;
        switch (resultCode) {
            case 0:
                statusIcon = R.mipmap.pipeline_status_success;
                break;
            case 1:
                statusIcon = R.mipmap.pipeline_status_failed;
                failed = true;
                break;
            case 2:
                statusIcon = R.mipmap.pipeline_status_unexecuted;
                break;
            case 3:
                statusIcon = R.mipmap.pipeline_status_executing;
                break;
            case 4:
                statusIcon = R.mipmap.pipeline_status_aborted;
                break;
            case 5:
                statusIcon = R.mipmap.pipeline_status_starting;
                break;
            case 6:
                statusIcon = R.mipmap.pipeline_status_stopping;
                break;
            case 7:
                statusIcon = R.mipmap.pipeline_status_waiting;
                break;
            default:
                statusIcon = R.mipmap.pipeline_status_unexecuted;
                break;
        }
    }

    public String getPipelineId() {
        return pipelineId;
    }

    public void setPipelineId(String pipelineId) {
        this.pipelineId = pipelineId;
    }

    public Boolean getPending() {
        return pending;
    }

    public Boolean getFinished() {
        return finished;
    }

    @Bindable
    public int getWatchIcon() {
        return watched ? R.mipmap.pipeline_watch : R.mipmap.pipeline_unwatch;
    }

    /**
     * Raises a change for the fixed property id below so bound views can refresh; the dialog's
     * watch callback calls this after the server confirms a watch or un-watch.
     */
    void setWatched(Boolean watched) {
        this.watched = watched;
        notifyPropertyChanged(71);
    }

    public boolean isWatched() {
        return watched;
    }

    public String getCreator() {
        return creator;
    }

    public String getTime() {
        return time;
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
