/*
 * Holds one pipeline task row for a data-binding list: a numeric status code plus task
 * identifiers. From these it derives the row's text colour, its icon, the icon's start margin and
 * the gradients of the connector lines above and below the icon. The owner sets nextStatus and
 * lineStatus from the neighbouring rows, so the lines can blend toward the next task's colour.
 * Setters push changes to bound views through notifyPropertyChanged with numeric property ids.
 * getStatusIcon also writes dividerWidth, so the icon must be evaluated before getDividerWidth for
 * the margin to match the current status.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.BindingAdapter;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;

public class PipelineTaskItemViewModel extends BaseObservable implements MultiItemEntity {
    private String title;
    /**
     * The getters single out status codes 0, 1, 3 and 7; 2, 4 and any other value share one
     * default branch.
     */
    private int status = 2;
    private String taskType;
    private String actualBuildNumber;
    private String buildId;
    private String taskName;
    private String taskId;
    private int taskNumber;
    private Boolean isLast = false;
    private Boolean selected = false;
    /**
     * Stays 0 until setNextStatus is called, and getTopLineDrawable treats 0 like any other status
     * that is not 2 or 4.
     */
    private int nextStatus;

    private Boolean expanded = false;
    /**
     * Icon start margin in pixels, converted from 20dp; getStatusIcon overwrites it with 13dp or
     * 20dp.
     */
    private float dividerWidth = WindowUtils.dpToPx(DevCloudApp.getInstance(), 20);
    /**
     * getBottomLineDrawable only compares this with 2 and 4, to decide whether a non-zero status
     * draws the unexecuted line colour.
     */
    private int lineStatus = 2;

    PipelineTaskItemViewModel(String title, int status, Boolean isLast) {
        this.actualBuildNumber = "";
        this.title = title;
        this.status = status;
        this.isLast = isLast;
    }

    /**
     * Picks a colour resource for the status and resolves it through the application's resources,
     * so the result is a packed colour int, not a resource id.
     */
    @Bindable
    public int getStatusTextColor() {
        int resId;
        switch (this.status) {
            case 1:
                resId = R.color.pipeline_task_failed_text;
                break;
            case 0:
                resId = R.color.pipeline_task_success_text;
                break;
            case 3:
                resId = R.color.pipeline_task_executing_text;
                break;
            case 7:
                resId = R.color.pipeline_task_waiting_text;
                break;
            case 2:
            case 4:
            default:
                resId = R.color.pipeline_task_unexecuted_text;
        }
        return DevCloudApp.getInstance().getResources().getColor(resId);
    }

    @Bindable
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        // Several getters derive from status, so several property ids are notified here, not just
        // one.
        this.notifyPropertyChanged(66);
        this.notifyPropertyChanged(55);
        this.notifyPropertyChanged(67);
        this.notifyPropertyChanged(52);
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    /**
     * Besides picking the icon, each branch sets dividerWidth: 13dp for statuses 1, 3 and 7, and
     * 20dp for 0, 2, 4 and anything else.
     */
    @Bindable
    public int getStatusIcon() {
        int resId;
        switch (this.status) {
            case 1:
                resId = R.mipmap.pipeline_current_failed;
                this.dividerWidth = WindowUtils.dpToPx(DevCloudApp.getInstance(), 13);
                break;
            case 0:
                resId = R.mipmap.pipeline_task_success;
                this.dividerWidth = WindowUtils.dpToPx(DevCloudApp.getInstance(), 20);
                break;
            case 3:
                resId = R.mipmap.pipeline_current_executing;
                this.dividerWidth = WindowUtils.dpToPx(DevCloudApp.getInstance(), 13);
                break;
            case 7:
                resId = R.mipmap.pipeline_current_waiting;
                this.dividerWidth = WindowUtils.dpToPx(DevCloudApp.getInstance(), 13);
                break;
            case 4:
            case 2:
            default:
                this.dividerWidth = WindowUtils.dpToPx(DevCloudApp.getInstance(), 20);
                resId = R.mipmap.pipeline_task_unexecuted;
        }
        return resId;
    }

    @Bindable
    public GradientDrawable getTopLineDrawable() {
        int curColorId;
        int nextColorId;

        // && binds tighter than ||, so this reads isLast || ((status is 4 or 2) && nextStatus !=
        // 0). A last row, or a 2/4 row whose successor is not 0, gets one colour taken from its
        // own status.
        if (isLast || (status == 4
            || status == 2) &&
            nextStatus != 0) {
            nextColorId = curColorId = DevCloudApp.getInstance().getResources().getColor(Utils.getPipelineLineColor(status));
        } else if (nextStatus == 4
            || nextStatus == 2) {
            // Reached when the successor is 2 or 4, e.g. status 0 followed by status 2: the whole
            // line uses the unexecuted line colour.
            curColorId = DevCloudApp.getInstance().getResources().getColor(R.color.pipeline_unexecuted_line_color);
            nextColorId = curColorId;
        } else {
            // Otherwise the line blends two colours, e.g. status 0 with nextStatus 3 takes its top
            // from 3's line colour and its bottom from 0's.
            curColorId = DevCloudApp.getInstance().getResources().getColor(Utils.getPipelineLineColor(status));
            nextColorId = DevCloudApp.getInstance().getResources().getColor(Utils.getPipelineLineColor(nextStatus));
        }

        // TOP_BOTTOM draws the first entry at the top, so the next task's colour sits above and
        // this task's colour below.
        int[] colors = new int[] {nextColorId, curColorId};
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * Applies to any view whose android:background is bound to a GradientDrawable.
     */
    @BindingAdapter("android:background")
    public static void setLineBackground(View view, GradientDrawable drawable) {
        view.setBackground(drawable);
    }

    @Bindable
    public GradientDrawable getBottomLineDrawable() {
        int colorId;
        // Status 0 gives the success line colour whatever lineStatus is. For other statuses, a
        // lineStatus of 2 or 4 forces the unexecuted colour; otherwise the status's own line
        // colour is used. Both gradient stops are equal, so the result is a solid fill.
        if (this.status == 0) {
            colorId = DevCloudApp.getInstance().getResources().getColor(R.color.pipeline_success_line_color);
        } else {
            if (this.lineStatus == 2 || this.lineStatus == 4) {
                colorId = DevCloudApp.getInstance().getResources().getColor(R.color.pipeline_unexecuted_line_color);
            } else {
                colorId = DevCloudApp.getInstance().getResources().getColor(Utils.getPipelineLineColor(this.status));
            }
        }
        int[] colors = new int[] {colorId, colorId};
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    @Bindable
    public float getDividerWidth() {
        return this.dividerWidth;
    }

    @BindingAdapter("android:layout_marginStart")
    public static void setIconMarginStart(ImageView imageView, float length) {
        // The cast requires the ImageView to sit directly in a RelativeLayout; the pixel value is
        // truncated to int.
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imageParams.setMarginStart((int) length);
        imageView.setLayoutParams(imageParams);
    }

    void setTaskNumber(int taskNumber) {
        this.taskNumber = taskNumber;
    }

    @Bindable
    public Boolean getSelected() {
        return selected;
    }

    void setTaskType(String taskType) {
        this.taskType = taskType;
        this.notifyPropertyChanged(52);
    }

    void setActualBuildNumber(String actualBuildNumber) {
        this.actualBuildNumber = actualBuildNumber;
    }

    void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getActualBuildNumber() {
        return actualBuildNumber;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskId() {
        return taskId;
    }

    @Bindable
    public Boolean isRerunnable() {
        // True only for status 1, a task type of exactly buildJob or deployMan, and a build number
        // that is neither null nor empty. The constructor's empty build number keeps this false
        // until a number is set.
        return (status == 1 &&
            (TextUtils.equals(taskType, "buildJob") ||
                TextUtils.equals(taskType, "deployMan")) &&
            !TextUtils.isEmpty(actualBuildNumber));
    }

    void setSelected(Boolean selected) {
        this.selected = selected;
        this.notifyPropertyChanged(30);
    }

    void setNextStatus(int nextStatus) {
        this.nextStatus = nextStatus;
        this.notifyPropertyChanged(67);
    }

    void setLineStatus(int lineStatus) {
        this.lineStatus = lineStatus;
        this.notifyPropertyChanged(8);
    }

    /**
     * Every instance reports view type 1 to the multi-type adapter.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public String toString() {
        return "PipelineTaskItemViewModel{" +
                "taskType='" + taskType + '\'' +
                ", actualBuildNumber='" + actualBuildNumber + '\'' +
                ", buildId='" + buildId + '\'' +
                ", taskName='" + taskName + '\'' +
                ", taskId='" + taskId + '\'' +
                '}';
    }
}
