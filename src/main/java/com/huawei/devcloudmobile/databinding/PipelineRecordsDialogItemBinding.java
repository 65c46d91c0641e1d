/*
 * Fills one build-record row from a view model: a number label, a version name, a status icon, a
 * status text, a start date and an executor. setViewModel registers the model and marks it dirty.
 * The model's change notifications go through onFieldChange, which maps each recognised field id
 * to one bit from 0x2 to 0x40. executeBindings takes and clears the bits under the lock, reads
 * only the getters whose mask contains a set bit, and then writes the matching views. Bit 0x1 (new
 * model) and bit 0x80 (invalidateAll) lie in every mask, so either one refreshes all six views.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineRecordsDialogItemViewModel;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel;
import com.huawei.devcloudmobile.R;

public class PipelineRecordsDialogItemBinding extends ViewDataBinding {
    private static final IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // ll_first and ll_second have no binding tags, so they are found by id into slots 7 and 8
        // after the six tagged views.
        viewIdMap.put(R.id.ll_first, 7);
        viewIdMap.put(R.id.ll_second, 8);
    }

    public final LinearLayout firstRow;
    private final RelativeLayout rootLayout;
    private final TextView titleText;
    private final TextView subtitleText;
    public final LinearLayout secondRow;
    private final ImageView iconView;
    private final TextView timeText;
    private final TextView statusText;
    private final TextView nameText;
    private PipelineRecordsDialogItemViewModel viewModel;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing under the lock means a change that arrives during the pass is
            // kept for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelExecutor = null;
        int viewModelStatusIcon = 0;
        java.lang.String viewModelNumberLabel = null;
        java.lang.String viewModelVersionName = null;
        java.lang.String viewModelStartDate = null;
        com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineRecordsDialogItemViewModel viewModel = this.viewModel;
        java.lang.String viewModelStatusText = null;

        // 0xff covers all eight bits, so any set bit enters the read phase.
        if ((dirtyFlags & 0xffL) != 0L) {


            // 0xc1 is 0x1|0x40|0x80, so the executor is re-read after a new model, a field-25
            // change or invalidateAll.
            if (((dirtyFlags & 0xc1L) != 0L)) {

                    if (viewModel != null) {
                        // read viewModel.executor
                        viewModelExecutor = viewModel.getExecutor();
                    }
            }
            // With a null model, the icon value stays 0 and setStatusIcon receives 0.
            if (((dirtyFlags & 0x89L) != 0L)) {

                    if (viewModel != null) {
                        // read viewModel.statusIcon
                        viewModelStatusIcon = viewModel.getStatusIcon();
                    }
            }
            // 0x83 pairs bit 0x2 (field 31) with the number label, which goes to titleText.
            if (((dirtyFlags & 0x83L) != 0L)) {

                    if (viewModel != null) {
                        // read viewModel.numberLabel
                        viewModelNumberLabel = viewModel.getNumberLabel();
                    }
            }
            // 0x85 pairs bit 0x4 (field 49) with the version name, which goes to subtitleText.
            if (((dirtyFlags & 0x85L) != 0L)) {

                    if (viewModel != null) {
                        // read viewModel.versionName
                        viewModelVersionName = viewModel.getVersionName();
                    }
            }
            // Bit 0x20 (field 17) drives the start date, and below it is written into statusText.
            if (((dirtyFlags & 0xa1L) != 0L)) {

                    if (viewModel != null) {
                        // read viewModel.startDate
                        viewModelStartDate = viewModel.getStartDate();
                    }
            }
            // Bit 0x10 (field 59) drives the status text, and below it is written into timeText.
            if (((dirtyFlags & 0x91L) != 0L)) {

                    if (viewModel != null) {
                        // read viewModel.statusText
                        viewModelStatusText = viewModel.getStatusText();
                    }
            }
        }
        if ((dirtyFlags & 0x83L) != 0L) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelNumberLabel);
        }
        if ((dirtyFlags & 0x85L) != 0L) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, viewModelVersionName);
        }
        if ((dirtyFlags & 0x89L) != 0L) {

            // The icon goes through PipelineStageItemViewModel's static setStatusIcon rather than
            // a direct ImageView call, so both row types resolve icons the same way.
            PipelineStageItemViewModel.setStatusIcon(this.iconView, viewModelStatusIcon);
        }
        if ((dirtyFlags & 0x91L) != 0L) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.timeText, viewModelStatusText);
        }
        if ((dirtyFlags & 0xa1L) != 0L) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, viewModelStartDate);
        }
        if ((dirtyFlags & 0xc1L) != 0L) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, viewModelExecutor);
        }
    }
    // dirty flag
    private long dirtyFlags = 0xffffffffffffffffL;

    public PipelineRecordsDialogItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Nine slots: slots 0 to 6 are tagged views and slots 7 and 8 come from viewIdMap.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, includedLayouts, viewIdMap);
        // The two rows were found by id, so unlike the other views their tags are not cleared.
        this.firstRow = (LinearLayout) bindings[7];
        this.secondRow = (LinearLayout) bindings[8];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[2];
        this.subtitleText.setTag(null);
        this.iconView = (ImageView) bindings[3];
        this.iconView.setTag(null);
        this.timeText = (TextView) bindings[4];
        this.timeText.setTag(null);
        this.statusText = (TextView) bindings[5];
        this.statusText.setTag(null);
        this.nameText = (TextView) bindings[6];
        this.nameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is the invalidation bit and appears in every mask, so the first pass writes
                // all six views.
                dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineRecordsDialogItemViewModel) variable, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineRecordsDialogItemViewModel ViewModel, int fieldId) {
        // Field ids map to bits as 0→0x1, 31→0x2, 49→0x4, 55→0x8, 59→0x10, 17→0x20, 25→0x40; for
        // example, field 55 refreshes only the icon, and any other id returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 31) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 49) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 55) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 59) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    public void setViewModel(com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineRecordsDialogItemViewModel ViewModel) {
        // Registering under local id 0 replaces the previous model's listener.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every mask, so a new or null model refreshes all six views.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    public static PipelineRecordsDialogItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root not tagged for this layout throws instead of being bound.
        if (!"layout/pipeline_records_dialog_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PipelineRecordsDialogItemBinding(bindingComponent, view);
    }
}
