/*
 * Exposes one build record's fields to a data-bound row, and derives the row's status icon and
 * number label from its status constant.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;

public class PipelineRecordsDialogItemViewModel extends BaseObservable {
    private String buildId;
    private String versionName;
    private
    @PipelineStatusType.StatusDef
    int status = 2;
    private String startDate;
    private String executor;

    PipelineRecordsDialogItemViewModel(String buildId, String versionName, int status, String startDate, String executor) {
        this.buildId = buildId;
        this.versionName = versionName;
        this.status = status;
        this.startDate = startDate;
        this.executor = executor;
    }

    @Bindable
    public int getStatusIcon() {
        int iconResId = R.mipmap.pipeline_executing;
        switch (status) {
            //成功
            case 0:
                iconResId = R.mipmap.pipeline_success;
                break;
            //失败
            case 1:
                iconResId = R.mipmap.pipeline_failed;
                break;
            case 3:
            case 5:
            case 6:
            case 7:
                iconResId = R.mipmap.pipeline_executing;
                break;
            //未执行
            case 4:
                iconResId = R.mipmap.pipeline_unexecuted;
                break;
            default:
                iconResId = R.mipmap.pipeline_unexecuted;
                break;
        }
        return iconResId;
    }

    @Bindable
    public String getNumberLabel() {
        // A row in status 3, 5, 6 or 7 shows a fixed label instead of the build number. Any other
        // status shows "#" plus buildId, so buildId "57" gives "#57".
        return status == 3 || status == 7 || status == 5 || status == 6 ? "当前执行" : ("#" + buildId);
    }

    @Bindable
    public String getVersionName() {
        return versionName;
    }

    @Bindable
    public String getStatusText() {
        return Utils.getPipelineStatusText(status);
    }

    @Bindable
    public String getStartDate() {
        return startDate;
    }

    @Bindable
    public String getExecutor() {
        return executor;
    }
}
