/*
 * Binds the newer pipeline list row from a PipeLineItemViewModelN, with three dirty bits: 0x1 for
 * the model, 0x2 for its watchIcon property and 0x4 for a full rebind. A whole-object change or
 * setViewModel sets 0x1. A change reported with field id 71 sets only 0x2, so executeBindings
 * skips the other reads and refreshes only the watch icon. Boolean properties drive visibilities,
 * and status and watch icons go through static adapters.
 */
package com.huawei.devcloudmobile.databinding;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline.PipeLineItemViewModelN;

/**
 * Data binding for the item_pipeline_new layout.
 */
public class ItemPipelineNewBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * All eleven views, including the root, are found through their tags; none is looked up by id.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;

    // views
    public final android.widget.ImageView ivIcon;
    public final android.widget.LinearLayout llContent;
    private final android.widget.LinearLayout llRoot;
    private final android.widget.ImageView ivStage;
    private final android.widget.TextView tvName;
    private final android.widget.TextView tvLabel;
    private final android.widget.ImageView ivArrow;
    private final android.widget.TextView tvSubtitle;
    private final android.widget.ImageView ivIndicator;
    private final android.widget.TextView tvTag;
    public final android.widget.TextView tvTitle;
    // variables
    private PipeLineItemViewModelN mViewModel;

    public ItemPipelineNewBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 1);
        // Eleven slots, 0 to 10, one for each view assigned below.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.ivIcon = (android.widget.ImageView) bindings[10];
        this.ivIcon.setTag(null);
        this.llContent = (android.widget.LinearLayout) bindings[5];
        this.llContent.setTag(null);
        this.llRoot = (android.widget.LinearLayout) bindings[0];
        this.llRoot.setTag(null);
        this.ivStage = (android.widget.ImageView) bindings[1];
        this.ivStage.setTag(null);
        this.tvName = (android.widget.TextView) bindings[3];
        this.tvName.setTag(null);
        this.tvLabel = (android.widget.TextView) bindings[4];
        this.tvLabel.setTag(null);
        this.ivArrow = (android.widget.ImageView) bindings[6];
        this.ivArrow.setTag(null);
        this.tvSubtitle = (android.widget.TextView) bindings[7];
        this.tvSubtitle.setTag(null);
        this.ivIndicator = (android.widget.ImageView) bindings[8];
        this.ivIndicator.setTag(null);
        this.tvTag = (android.widget.TextView) bindings[9];
        this.tvTag.setTag(null);
        this.tvTitle = (android.widget.TextView) bindings[2];
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full-rebind bit, because 0x1 and 0x2 are taken by the model and
            // watchIcon.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setViewModel(PipeLineItemViewModelN ViewModel) {
        // Moves the change listener to the new model; the notify that follows uses this binding's
        // variable id 42.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((PipeLineItemViewModelN) variable, variableId);
        }
        return false;
    }

    private boolean onChangeViewModel(PipeLineItemViewModelN ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            // Field id 71 sets only 0x2. For example, flags of 0x2 pass the 0x7 test but fail the
            // 0x5 test, so only bindIcon runs.
            case 71: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelName = null;
        java.lang.Boolean viewModelBusy = null;
        java.lang.String viewModelStatusText = null;
        boolean viewModelFailed = false;
        java.lang.String viewModelStartTime = null;
        int viewModelStatusIcon = 0;
        java.lang.String viewModelExecutor = null;
        java.lang.Boolean viewModelExpanded = null;
        java.lang.String viewModelSubtitle = null;
        int viewModelWatchIcon = 0;
        int viewModelBusyViewVISIBLEViewGONE = 0;
        int viewModelFailedViewVISIBLEViewGONE = 0;
        int viewModelExpandedViewVISIBLEViewGONE = 0;
        com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline.PipeLineItemViewModelN viewModel = mViewModel;

        // 0x7 accepts any of the three bits; every path below starts with this test.
        if ((dirtyFlags & 0x7L) != 0) {


            // 0x5 is the model bit or the full-rebind bit; a watchIcon-only change leaves every
            // other value at its default and does not apply it.
            if ((dirtyFlags & 0x5L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.name
                        viewModelName = viewModel.getName();
                        // read viewModel.busy
                        viewModelBusy = viewModel.getBusy();
                        // read viewModel.statusText
                        viewModelStatusText = viewModel.getStatusText();
                        // read viewModel.failed
                        viewModelFailed = viewModel.isFailed();
                        // read viewModel.startTime
                        viewModelStartTime = viewModel.getStartTime();
                        // read viewModel.statusIcon
                        viewModelStatusIcon = viewModel.getStatusIcon();
                        // read viewModel.executor
                        viewModelExecutor = viewModel.getExecutor();
                        // read viewModel.expanded
                        viewModelExpanded = viewModel.getExpanded();
                        // read viewModel.subtitle
                        viewModelSubtitle = viewModel.getSubtitle();
                    }
                if((dirtyFlags & 0x5L) != 0) {
                    // Boolean.TRUE.equals treats a null Boolean as false when choosing the branch
                    // bit, so it cannot throw on unboxing.
                    if(Boolean.TRUE.equals(viewModelBusy)) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(viewModelFailed) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(Boolean.TRUE.equals(viewModelExpanded)) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read viewModel.busy ? View.VISIBLE : View.GONE
                    if (viewModelBusy != null) {
                        viewModelBusyViewVISIBLEViewGONE = ((viewModelBusy.booleanValue()) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    }
                    // read viewModel.failed ? View.VISIBLE : View.GONE
                    viewModelFailedViewVISIBLEViewGONE = ((viewModelFailed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read viewModel.expanded ? View.VISIBLE : View.GONE
                    if (viewModelExpanded != null) {
                        viewModelExpandedViewVISIBLEViewGONE = ((viewModelExpanded.booleanValue()) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    }
            }
                // watchIcon is read whenever any of the three bits is set, so it is refreshed on
                // every pass.
                if (viewModel != null) {
                    // read viewModel.watchIcon
                    viewModelWatchIcon = viewModel.getWatchIcon();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {

            // A null model gives watchIcon 0, and that value is still passed to the adapter.
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineInfoItemViewModel.bindIcon(this.ivIcon, viewModelWatchIcon);
        }
        // The remaining views update only on a model or full-rebind change, not on a
        // watchIcon-only change.
        if ((dirtyFlags & 0x5L) != 0) {

            // llContent is shown only when failed is true.
            this.llContent.setVisibility(viewModelFailedViewVISIBLEViewGONE);
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel.setStatusIcon(this.ivStage, viewModelStatusIcon);
            // Views are fed from differently named properties: tvName gets statusText, tvLabel
            // gets subtitle, tvSubtitle gets executor and tvTag gets startTime.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, viewModelStatusText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvLabel, viewModelSubtitle);
            // ivArrow and tvSubtitle share the expanded visibility, so they always appear
            // together.
            this.ivArrow.setVisibility(viewModelExpandedViewVISIBLEViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubtitle, viewModelExecutor);
            this.tvSubtitle.setVisibility(viewModelExpandedViewVISIBLEViewGONE);
            // ivIndicator and tvTag share the busy visibility.
            this.ivIndicator.setVisibility(viewModelBusyViewVISIBLEViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTag, viewModelStartTime);
            this.tvTag.setVisibility(viewModelBusyViewVISIBLEViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, viewModelName);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.watchIcon
        flag 2 (0x4L): null
    flag mapping end*/

    public static ItemPipelineNewBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's tag, including an untagged one, throws before a
        // binding is built.
        if (!"layout/item_pipeline_new_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemPipelineNewBinding(bindingComponent, view);
    }
}
