/*
 * Binds a pipeline list row. A PipeLineItemViewModel supplies texts, two icon values, a text
 * colour and three visibility toggles for the row's views. setViewModel registers the model in
 * slot 0 and sets flag 0x1; a whole-object change report sets the same flag. Both paths request a
 * rebind. executeBindings runs only when flag 0x1 or the full-rebind flag 0x2 is set. It reads
 * every property once, turns the booleans into colours and visibilities, and then writes them all
 * to the views in one pass.
 */
package com.huawei.devcloudmobile.databinding;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.PipeLineItemViewModel;
import com.huawei.devcloudmobile.R;

/**
 * Data binding for the item_pipeline layout.
 */
public class ItemPipelineBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Only the outer content container is found by id; the ten bound views at slots 1 to 10
        // are found through their tags.
        sViewsWithIds.put(R.id.ll_pipeline_whole, 11);
    }

    // views
    public final android.widget.LinearLayout llPipelineWhole;
    private final android.widget.LinearLayout llDetail;
    private final android.widget.LinearLayout llExtra;
    private final android.widget.LinearLayout llRoot;
    private final android.widget.ImageView ivStageIcon;
    private final android.widget.ImageView ivStageProgress;
    private final android.widget.TextView tvName;
    private final android.widget.TextView tvState;
    private final android.widget.TextView tvStatus;
    private final android.widget.TextView tvSubtitle;
    private final android.widget.TextView tvTime;
    public final android.widget.TextView tvTitle;
    // variables
    private PipeLineItemViewModel mViewModel;

    public ItemPipelineBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 1);
        // Twelve slots: the root, ten tagged views and the container at slot 11.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.llPipelineWhole = (android.widget.LinearLayout) bindings[11];
        this.llRoot = (android.widget.LinearLayout) bindings[0];
        // Each bound view's lookup tag is cleared once it is assigned.
        this.llRoot.setTag(null);
        this.ivStageIcon = (android.widget.ImageView) bindings[1];
        this.ivStageIcon.setTag(null);
        this.tvStatus = (android.widget.TextView) bindings[10];
        this.tvStatus.setTag(null);
        this.tvName = (android.widget.TextView) bindings[3];
        this.tvName.setTag(null);
        this.tvTime = (android.widget.TextView) bindings[4];
        this.tvTime.setTag(null);
        this.llDetail = (android.widget.LinearLayout) bindings[5];
        this.llDetail.setTag(null);
        this.tvSubtitle = (android.widget.TextView) bindings[6];
        this.tvSubtitle.setTag(null);
        this.llExtra = (android.widget.LinearLayout) bindings[7];
        this.llExtra.setTag(null);
        this.ivStageProgress = (android.widget.ImageView) bindings[8];
        this.ivStageProgress.setTag(null);
        this.tvState = (android.widget.TextView) bindings[9];
        this.tvState.setTag(null);
        this.tvTitle = (android.widget.TextView) bindings[2];
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full-rebind bit; 0x1 is the view model.
            mDirtyFlags = 0x2L;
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

    public void setViewModel(PipeLineItemViewModel ViewModel) {
        // Swaps the change listener from the previous model to the new one before storing it.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers that this binding's variable with id 42 changed.
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((PipeLineItemViewModel) variable, variableId);
        }
        return false;
    }

    private boolean onChangeViewModel(PipeLineItemViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            // Only the all-properties field id 0 triggers a rebind; changes to single fields
            // return false.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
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
        java.lang.String viewModelDisplayTime = null;
        int viewModelStatusIcon = 0;
        boolean viewModelExecuting = false;
        int viewModelExecutingViewModelExecutingViewVISIBLEViewGONEViewVISIBLEViewGONE = 0;
        int viewModelProgress = 0;
        boolean viewModelSelected = false;
        int viewModelSelectedTvStateAndroidColorColor_DE5555TvStateAndroidColorColor_4B81E9 = 0;
        java.lang.String viewModelFinishTime = null;
        boolean viewModelEditable = false;
        int viewModelEditableViewVISIBLEViewGONE = 0;
        int viewModelEditableViewModelEditableViewGONEViewVISIBLE = 0;
        java.lang.String viewModelStatusText = null;
        java.lang.String viewModelDuration = null;
        java.lang.String viewModelCreator = null;
        com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.PipeLineItemViewModel viewModel = mViewModel;

        // Mask 0x3: the model bit or the full-rebind bit. Either one causes a full read and a full
        // write, because only one model flag exists.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model each value keeps its default of null, 0 or false. So llDetail
                // and llExtra are GONE, tvSubtitle is VISIBLE, and tvState uses the color_4B81E9
                // resource.
                if (viewModel != null) {
                    // read viewModel.name
                    viewModelName = viewModel.getName();
                    // read viewModel.displayTime
                    viewModelDisplayTime = viewModel.getDisplayTime();
                    // read viewModel.statusIcon
                    viewModelStatusIcon = viewModel.getStatusIcon();
                    // read viewModel.executing
                    viewModelExecuting = viewModel.isExecuting();
                    // read viewModel.progress
                    viewModelProgress = viewModel.getProgress();
                    // read viewModel.selected
                    viewModelSelected = viewModel.isSelected();
                    // read viewModel.finishTime
                    viewModelFinishTime = viewModel.getFinishTime();
                    // read viewModel.editable
                    viewModelEditable = viewModel.isEditable();
                    // read viewModel.statusText
                    viewModelStatusText = viewModel.getStatusText();
                    // read viewModel.duration
                    viewModelDuration = viewModel.getDuration();
                    // read viewModel.creator
                    viewModelCreator = viewModel.getCreator();
                }
            // Each boolean ORs one of two bits into the local copy of the flags: 0x80 or 0x40 for
            // executing, 0x20 or 0x10 for selected, and 0x8 with 0x200 or 0x4 with 0x100 for
            // editable. The apply step below tests only 0x3.
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelExecuting) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelSelected) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelEditable) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x100L;
                }
            }


                // read viewModel.selected ? @color/color_DE5555 : @color/color_4B81E9
                viewModelSelectedTvStateAndroidColorColor_DE5555TvStateAndroidColorColor_4B81E9 = ((viewModelSelected) ? (android.databinding.DynamicUtil.getColorFromResource(tvState, R.color.color_DE5555)) : (android.databinding.DynamicUtil.getColorFromResource(tvState, R.color.color_4B81E9)));
                // read viewModel.editable ? View.VISIBLE : View.GONE
                viewModelEditableViewVISIBLEViewGONE = ((viewModelEditable) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.editable ? View.GONE : View.VISIBLE
                viewModelEditableViewModelEditableViewGONEViewVISIBLE = ((viewModelEditable) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewModel.executing ? View.VISIBLE : View.GONE
                viewModelExecutingViewModelExecutingViewVISIBLEViewGONEViewVISIBLEViewGONE = ((viewModelExecuting) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Both images go through the same static adapter: the stage icon gets statusIcon, and
            // ivStageProgress gets the progress value.
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel.setStatusIcon(this.ivStageIcon, viewModelStatusIcon);
            // The model is read into views whose names differ from its properties: tvStatus shows
            // duration, tvName shows creator, tvTime shows displayTime and tvState shows
            // finishTime.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvStatus, viewModelDuration);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, viewModelCreator);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTime, viewModelDisplayTime);
            // llDetail is shown only while executing is true.
            this.llDetail.setVisibility(viewModelExecutingViewModelExecutingViewVISIBLEViewGONEViewVISIBLEViewGONE);
            this.tvSubtitle.setVisibility(viewModelEditableViewModelEditableViewGONEViewVISIBLE);
            // The status text is set even when editable hides tvSubtitle, so it is already in
            // place when tvSubtitle is shown again.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubtitle, viewModelStatusText);
            this.llExtra.setVisibility(viewModelEditableViewVISIBLEViewGONE);
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel.setStatusIcon(this.ivStageProgress, viewModelProgress);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvState, viewModelFinishTime);
            // The colour is applied on every pass, together with the finish-time text.
            this.tvState.setTextColor(viewModelSelectedTvStateAndroidColorColor_DE5555TvStateAndroidColorColor_4B81E9);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, viewModelName);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/

    public static ItemPipelineBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Binding fails fast with a RuntimeException on a view that does not carry this layout's
        // tag.
        if (!"layout/item_pipeline_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemPipelineBinding(bindingComponent, view);
    }
}
