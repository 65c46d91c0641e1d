/*
 * View model for one expandable stage row in the pipeline list. It is level 0 and item type 0, and
 * it owns the task view models shown under it. Through data binding it exposes the title, index,
 * status colour and icon, and the connecting line and background. The owner sets status, bgState
 * and lineState, and each setter calls notifyPropertyChanged for the bindable ids that depend on
 * that value so the row redraws. Three static binding adapters apply the values these getters
 * return to the views: an image, a background drawable and a background colour.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.BindingAdapter;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PipelineStageItemViewModel extends BaseObservable implements IExpandable<PipelineTaskItemViewModel>, MultiItemEntity {
    private
    @PipelineStatusType.StatusDef
    int status = 2;
    private String title;
    private boolean expanded = false;
    private Boolean selected = false;
    private Boolean loading = false;
    private Boolean visible = true;
    private Boolean enabled = false;
    private Boolean hidden = false;
    private List<PipelineTaskItemViewModel> subItems;
    /**
     * Decides the background while the stage has tasks. It is 0 until setBgState is called.
     */
    private
    @PipelineStatusType.StatusDef
    int bgState;
    /**
     * Decides the top colour of the connecting line. It is 0 until setLineState is called, and 0
     * selects the gradient branch in getLineDrawable.
     */
    private
    @PipelineStatusType.StatusDef
    int lineState;

    /**
     * The third argument is stored as index, and both getIndex and getTaskCount return it.
     */
    PipelineStageItemViewModel(String title, int status, int index) {
        this.title = title;
        this.status = status;
        this.index = index;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Bindable
    public int getStatusColor() {
        int statusColorResId;
        switch (status) {
            //成功
            case 0:
                statusColorResId = DevCloudApp.getInstance().getResources().getColor(R.color.pipeline_stage_success_text);
                break;
            //失败
            case 1:
                statusColorResId = DevCloudApp.getInstance().getResources().getColor(R.color.pipeline_stage_failed_text);
                break;
            //未执行
            case 2:
            case 4:
                statusColorResId = DevCloudApp.getInstance().getResources().getColor(R.color.pipeline_stage_unexecuted_text);
                break;
            //执行中
            case 3:
                statusColorResId = DevCloudApp.getInstance().getResources().getColor(R.color.pipeline_stage_executing_text);
                break;
            //等待
            case 7:
                statusColorResId = DevCloudApp.getInstance().getResources().getColor(R.color.pipeline_stage_waiting_text);
                break;
            default:
                statusColorResId = DevCloudApp.getInstance().getResources().getColor(R.color.pipeline_stage_unexecuted_text);
                break;
        }
        return statusColorResId;
    }

    public void setStatus(int status) {
        this.status = status;
        // generated BR ids of the bindable properties
        notifyPropertyChanged(66);
        notifyPropertyChanged(55);
        notifyPropertyChanged(8);
        notifyPropertyChanged(67);
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    @Bindable
    public int getIndex() {
        return index;
    }

    private int index;

    /**
     * The task count given to the constructor; it is read before the tasks are added.
     */
    int getTaskCount() {
        return index;
    }

    @Bindable
    public int getStatusIcon() {
        int iconResId = R.mipmap.pipeline_stage_unexecuted;
        switch (status) {
            //成功
            case 0:
                iconResId = R.mipmap.pipeline_stage_success;
                break;
            //失败
            case 1:
                iconResId = R.mipmap.pipeline_stage_failed;
                break;
            //执行中
            case 3:
                iconResId = R.mipmap.pipeline_stage_executing;
                break;
            //等待
            case 7:
                iconResId = R.mipmap.pipeline_stage_waiting;
                break;
            default:
                break;
        }
        return iconResId;
    }

    @BindingAdapter("statusIcon")
    public static void setStatusIcon(ImageView iv, int resId) {
        iv.setImageResource(resId);
    }

    @Bindable
    public GradientDrawable getLineDrawable() {
        int topColor;
        int bottomColor;
        if (lineState == 0) {
            topColor = DevCloudApp.getInstance().getResources().getColor(Utils.getPipelineLineColor(lineState));
            bottomColor = DevCloudApp.getInstance().getResources().getColor(Utils.getPipelineLineColor(status));
        } else {
            topColor = DevCloudApp.getInstance().getResources().getColor(R.color.pipeline_unexecuted_line_color);
            bottomColor = topColor;
        }
        int[] colors = {topColor, bottomColor};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        return gradientDrawable;
    }

    @BindingAdapter("lineBackground")
    public static void setLineBackground(View view, GradientDrawable drawable) {
        view.setBackground(drawable);
    }

    @Bindable
    public int getBackgroundColor() {
        return hasSubItems() ? Utils.getPipelineLineColor(bgState) : Utils.getPipelineLineColor(status);
    }

    @BindingAdapter("backgroundColor")
    public static void setBackgroundColorRes(View view, int colorRes) {
        view.setBackgroundColor(DevCloudApp.getInstance().getResources().getColor(colorRes));
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Changing expanded sends no property notification.
        this.expanded = expanded;
    }

    @Override
    public List<PipelineTaskItemViewModel> getSubItems() {
        // Null until the first addSubItem call.
        return subItems;
    }

    boolean hasSubItems() {
        return subItems != null && subItems.size() > 0;
    }

    PipelineTaskItemViewModel getSubItem(int position) {
        // Returns null when there are no tasks or when position is past the end. Position must not
        // be negative.
        return hasSubItems() && position < subItems.size() ? subItems.get(position) : null;
    }

    void addSubItem(PipelineTaskItemViewModel item) {
        // Created on first use, so a stage without tasks keeps null, and hasSubItems and
        // getBackgroundColor treat that as having no tasks.
        if (subItems == null) {
            subItems = new ArrayList<>();
        }
        subItems.add(item);
    }

    @Bindable
    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
        notifyPropertyChanged(27);
    }

    @Bindable
    public Boolean getVisible() {
        return visible;
    }

    void setVisible(Boolean visible) {
        this.visible = visible;
        notifyPropertyChanged(51);
    }

    void setBgState(int state) {
        this.bgState = state;
        // Sends the same id as the third notification in setStatus, so the background binding is
        // recomputed.
        notifyPropertyChanged(8);
    }

    void setLineState(int state) {
        this.lineState = state;
        // Sends the same id as the last notification in setStatus, so the line binding is
        // recomputed.
        notifyPropertyChanged(67);
    }
}
