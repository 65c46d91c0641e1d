/*
 * Binds a pipeline stage marker to a PipeLineRunningStateViewModel: stateIcon shows the stage
 * icon, and the indicator view gets a visibility and a line background. setViewModel subscribes to
 * the model and marks a full pass. onViewModelChanged maps property ids 33, 34 and 55 to their own
 * bits, so one property change redraws only the view setting that depends on it. executeBindings
 * snapshots and clears mDirtyFlags under a lock, calls only the getters its bits ask for, then
 * applies the values. bind checks the root's layout tag before building the binding.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline.PipeLineRunningStateViewModel;

public class ItemPipelineRunningStateBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1;
    public final View indicator;
    public final ImageView stateIcon;
    /**
     * The layout's outer LinearLayout, used here only so its tag can be cleared.
     */
    private final LinearLayout root;
    private PipeLineRunningStateViewModel viewModel;

    public ItemPipelineRunningStateBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Three slots: 0 is the root, 1 is stateIcon and 2 is indicator, all found by binding tag.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.indicator = (View) bindings[2];
        this.indicator.setTag(null);
        this.stateIcon = (ImageView) bindings[1];
        this.stateIcon.setTag(null);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is the invalidate bit and is part of every mask in executeBindings, so a full
            // invalidate refreshes visibility, background and icon together.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void setViewModel(PipeLineRunningStateViewModel viewModel) {
        // Slot 0 subscription: replacing the model moves the callbacks to the new one before bit
        // 0x1 forces a full pass.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onViewModelChanged((PipeLineRunningStateViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onViewModelChanged(PipeLineRunningStateViewModel ViewModel, int fieldId) {
        // Each id maps to one bit: 33 to 0x4 (visibility), 34 to 0x8 (line drawable), 55 to 0x2
        // (icon), and 0 to 0x1, which every mask includes. Any other id returns false.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 33: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 34: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 55: {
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
            // Clearing inside the lock keeps changes that arrive during the pass for the next one.
            mDirtyFlags = 0;
        }
        com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline.PipeLineRunningStateViewModel viewModel = this.viewModel;
        int viewModelStage = 0;
        java.lang.Boolean viewModelViewVisibility = null;
        int viewModelViewVisibilityViewGONEVISIBLE = 0;
        android.graphics.drawable.GradientDrawable viewModelIndicatorColor = null;
        // 0x1f covers every request bit. Each mask below joins 0x1 and 0x10 with one property bit:
        // 0x15 for viewVisibility, 0x13 for stage and 0x19 for indicatorColor. Example: a property
        // 55 change alone gives 0x2, which passes only 0x13, so only stateIcon is redrawn.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x15L) != 0) {
                if (viewModel != null) {
                    // read viewModel.viewVisibility
                    viewModelViewVisibility = viewModel.getVisible();
                }
                if ((dirtyFlags & 0x15L) != 0) {
                    if (viewModelViewVisibility != null && viewModelViewVisibility) {
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x20L;
                    }
                }
                // The mapping is inverted: true hides the indicator and false shows it. A null
                // Boolean or a null model leaves 0, which is View.VISIBLE.
                if (viewModelViewVisibility != null) {
                    // resolve viewModel.viewVisibility ? GONE : VISIBLE
                    viewModelViewVisibilityViewGONEVISIBLE = viewModelViewVisibility ? android.view.View.GONE : android.view.View.VISIBLE;
                }
            }
            if ((dirtyFlags & 0x13L) != 0) {
                if (viewModel != null) {
                    // read viewModel.stage
                    viewModelStage = viewModel.getIconRes();
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if (viewModel != null) {
                    // read viewModel.indicatorColor
                    viewModelIndicatorColor = viewModel.getLineDrawable();
                }
            }
        }
        // Visibility and background both target indicator but sit under different masks, so a
        // property 33 change alone (0x4) sets only visibility and keeps the current background.
        if ((dirtyFlags & 0x15L) != 0) {
            this.indicator.setVisibility(viewModelViewVisibilityViewGONEVISIBLE);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // A null model passes a null GradientDrawable here.
            com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline.PipeLineRunningStateViewModel.setLineBackground(this.indicator, viewModelIndicatorColor);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            // A null model sends icon 0 to the shared setStatusIcon adapter.
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel.setStatusIcon(this.stateIcon, viewModelStage);
        }
    }
    public static ItemPipelineRunningStateBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/item_pipeline_running_state_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemPipelineRunningStateBinding(bindingComponent, view);
    }
}
