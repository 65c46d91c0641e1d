/*
 * Bindable state for one pipeline row. The constructor or updateFrom supply the run data, and the
 * getters turn status codes into text, icons, a gradient background and flags for which actions
 * apply. runState chooses between start and stop icons, and watched chooses the watch icon. The
 * setters notify data binding so a bound layout refreshes. Static BindingAdapter methods apply
 * drawables and image resources to views, two of them only while the shared lock flag is false.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.BindingAdapter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;

public class PipelineInfoItemViewModel extends BaseObservable {

    /**
     * Static, so it is shared by every instance and every binding; while it is true, the two
     * UnlessLocked adapters leave images unchanged.
     */
    private static Boolean sImageLocked = false;

    private String pipelineName;
    private String branch;
    private String trigger;
    private String buildNumber;
    private int status;
    private String time;
    private String duration;
    private int runState;
    private Boolean watched = false;

    PipelineInfoItemViewModel(String pipelineName, String branch, String trigger, String buildNumber, int status, String time, String duration) {
        this.pipelineName = pipelineName;
        this.branch = branch;
        this.trigger = trigger;
        this.buildNumber = buildNumber;
        this.status = status;
        this.time = time;
        this.duration = duration;
    }

    @Bindable
    public String getPipelineName() {
        return pipelineName;
    }

    @Bindable
    public  String getBranch() {
        return branch;
    }

    @Bindable
    public String getTrigger() {
        return trigger;
    }

    @Bindable
    public String getBuildNumber() {
        // For "12" the result is "#12"; null or empty gives "".
        return TextUtils.isEmpty(buildNumber) ? "" : ("#" + buildNumber);
    }

    @Bindable
    public String getStatusText() {
        return Utils.getPipelineStatusText(status);
    }

    @Bindable
    public String getTime() {
        return time;
    }

    @Bindable
    public String getDuration() {
        return duration;
    }

    @Bindable
    public int getStatusIcon() {
        // Codes 0, 1 and 3 to 7 have their own icons; 2, -1 and any other code fall to the default
        // icon.
        int icon;
        switch (status) {
            case 0:
                icon = R.mipmap.pipeline_status_success;
                break;
            case 1:
                icon = R.mipmap.pipeline_status_failed;
                break;
            case 3: // 执行中
                icon = R.mipmap.pipeline_status_executing;
                break;
            case 4: // 中断
                icon = R.mipmap.pipeline_status_aborted;
                break;
            case 5: // 启动中
                icon = R.mipmap.pipeline_status_starting;
                break;
            case 6: // 停止中
                icon = R.mipmap.pipeline_status_stopping;
                break;
            case 7: // 等待执行
                icon = R.mipmap.pipeline_status_waiting;
                break;
            default:
                // 未执行
                icon = R.mipmap.pipeline_status_unexecuted;
        }
        return icon;
    }

    @Bindable
    public Drawable getStatusBackground() {
        // The two color resource ids returned are replaced in the same array by resolved color
        // values, then drawn as a top-to-bottom gradient.
        int[] bgColors = Utils.getPipelineBgColors(status);
        bgColors[0] = DevCloudApp.getInstance().getResources().getColor(bgColors[0]);
        bgColors[1] = DevCloudApp.getInstance().getResources().getColor(bgColors[1]);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bgColors);
        return drawable;
    }

    @Bindable
    public int getActionIcon() {
        int actionIcon = R.mipmap.pipeline_start;
        // runState 3, 6 or 7 shows the stop icon; any other value, including the default 0, shows
        // the start icon.
        switch (runState) {
            case 3:
            case 6:
            case 7:
                actionIcon = R.mipmap.pipeline_stop;
                break;
        }
        return actionIcon;
    }

    @Bindable
    public int getActionIconSmall() {
        int actionIconSmall = R.mipmap.pipeline_start_small;
        switch (runState) {
            case 3:
            case 6:
            case 7:
                actionIconSmall = R.mipmap.pipeline_stop_small;
                break;
        }
        return actionIconSmall;
    }

    @Bindable
    public Boolean canRerun() {
        // True only for status 2 or -1.
        return status == 2 || status == -1;
    }

    @Bindable
    public Boolean canOpenDetail() {
        // Needs a status other than 2 and a build number; status 0 with "12" gives true, and
        // status 0 with an empty build number gives false.
        return status != 2 && !TextUtils.isEmpty(buildNumber);
    }

    @Bindable
    public Boolean isNotAborted() {
        return status != -1;
    }

    @Bindable
    public int getWatchIcon() {
        return watched ? R.mipmap.pipeline_watch : R.mipmap.pipeline_unwatch;
    }

    void setWatched(Boolean watched) {
        this.watched = watched;
        // Notified so that bound views re-read the watch icon after the flag changes.
        notifyPropertyChanged(71);
    }

    Boolean getWatched() {
        return this.watched;
    }

    @BindingAdapter("background")
    public static void bindBackground(TextView imageView, Drawable drawable) {
        imageView.setBackground(drawable);
    }

    @BindingAdapter("android:src")
    public static void bindImage(ImageView imageView, int res) {
        imageView.setImageResource(res);
    }

    @BindingAdapter("android:src")
    public static void bindIcon(ImageView imageView, int res) {
        imageView.setImageResource(res);
    }

    @BindingAdapter("android:src")
    public static void bindImageUnlessLocked(ImageView imageView, int res) {
        if (!sImageLocked) {
            imageView.setImageResource(res);
        }
    }

    @BindingAdapter("android:src")
    public static void bindSmallImageUnlessLocked(ImageView imageView, int res) {
        if (!sImageLocked) {
            imageView.setImageResource(res);
        }
    }

    /**
     * Two properties are notified, so both the large and the small action icon can refresh from
     * the new runState.
     */
    void setRunState(int runState) {
        this.runState = runState;
        notifyPropertyChanged(23);
        notifyPropertyChanged(24);
    }

    /**
     * Name, build number, status, time and duration are always overwritten, and a batch of
     * properties is notified. Branch and trigger are set only while empty, so an existing branch
     * "master" stays even if the new value is "dev".
     */
    void updateFrom(String pipelineName, String branch, String trigger, String buildNumber, int status, String time, String duration) {
        this.pipelineName = pipelineName;
        this.buildNumber = buildNumber;
        this.status = status;
        this.time = time;
        this.duration = duration;
        notifyPropertyChanged(36);
        notifyPropertyChanged(10);
        notifyPropertyChanged(59);
        notifyPropertyChanged(7);
        notifyPropertyChanged(66);
        notifyPropertyChanged(25);
        notifyPropertyChanged(17);
        notifyPropertyChanged(69);
        notifyPropertyChanged(53);
        notifyPropertyChanged(57);
        notifyPropertyChanged(58);
        notifyPropertyChanged(54);
        // Fills the branch only if none is known yet, and notifies only in that case.
        if(TextUtils.isEmpty(this.branch)) {
            this.branch = branch;
            notifyPropertyChanged(16);
        }
        // Trigger follows the same rule as branch: set and notified only while it is still empty.
        if(TextUtils.isEmpty(this.trigger)) {
            this.trigger = trigger;
            notifyPropertyChanged(47);
        }
    }
}
