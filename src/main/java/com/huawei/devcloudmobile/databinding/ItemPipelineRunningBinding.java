/*
 * Binds one running-pipeline list row to a PipeLineRunningItemViewModel: the constructor collects
 * eleven views by slot, setViewModel stores and subscribes to the model, and executeBindings
 * copies model values onto the views. Requests are kept as bits in mDirtyFlags under a lock.
 * onViewModelChanged turns change callbacks into bits, and executeBindings takes and clears them
 * in one step before reading. Bits 0x1 (new model or whole-object change) and 0x4 (invalidateAll)
 * redraw every view, while bit 0x2 (property 71) refreshes only the watch icon on statusIcon. bind
 * refuses a root whose tag does not name this layout.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline.PipeLineRunningItemViewModel;

public class ItemPipelineRunningBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Starts with every bit set; invalidateAll at the end of the constructor overwrites it with
     * 0x4 before any binding pass runs.
     */
    private long mDirtyFlags = -1;
    public final android.widget.ImageView statusIcon;
    public final android.widget.LinearLayout container;
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.ImageView mboundView1;
    private final android.widget.TextView mboundView3;
    private final android.widget.TextView mboundView4;
    private final android.widget.ImageView mboundView6;
    private final android.widget.TextView mboundView7;
    private final android.widget.ImageView mboundView8;
    private final android.widget.TextView mboundView9;
    public final android.widget.TextView nameText;
    private PipeLineRunningItemViewModel viewModel;

    public ItemPipelineRunningBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 gives the base class one observed-object slot, which is slot 0, the one
        // setViewModel registers.
        super(bindingComponent, root, 1);
        // Collects the layout's tagged views into slots 0 to 10, and each is then cast and its tag
        // cleared. nameText sits in slot 2 and statusIcon in slot 10, so the field order here does
        // not follow slot order.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.statusIcon = (android.widget.ImageView) bindings[10];
        this.statusIcon.setTag(null);
        this.container = (android.widget.LinearLayout) bindings[5];
        this.container.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (android.widget.ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.ImageView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.nameText = (android.widget.TextView) bindings[2];
        this.nameText.setTag(null);
        // setRootTag attaches this binding to the root view, and invalidateAll then schedules the
        // first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, replacing pending bits with the one bit that passes both
            // the 0x7 and 0x5 tests in executeBindings, so every view is redrawn.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void setViewModel(PipeLineRunningItemViewModel viewModel) {
        // Registers the model in slot 0 so its property callbacks reach onFieldChange with
        // localFieldId 0; passing a different model moves the subscription to it.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Announces property 42 on this binding and asks for a pass. Bit 0x1 makes that pass
        // rebuild all views from the new model, or fall back to defaults if it is null.
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists, so a callback for any other slot returns false and schedules
        // nothing.
        switch (localFieldId) {
            case 0:
                return onViewModelChanged((PipeLineRunningItemViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onViewModelChanged(PipeLineRunningItemViewModel ViewModel, int fieldId) {
        // Id 0 marks everything dirty through 0x1, and id 71 sets 0x2, which later refreshes only
        // statusIcon. Any other id returns false and the views stay as they are.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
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
            // Copying and clearing under one lock means a change arriving while views are written
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelRunningName = null;
        java.lang.String viewModelTitle = null;
        java.lang.String viewModelStateContent = null;
        java.lang.String viewModelShowResult = null;
        java.lang.String viewModelShowInsertionCount = null;
        java.lang.Boolean viewModelRunningResource = null;
        int viewModelStateIcon = 0;
        boolean viewModelBottomViewVisibility = false;
        java.lang.Boolean viewModelRunningVisibility = null;
        int viewModelWatchIcon = 0;
        int viewModelRunningResourceVisibility = 0;
        int viewModelBottomViewVisibilityVisibility = 0;
        int viewModelRunningVisibilityVisibility = 0;
        PipeLineRunningItemViewModel viewModel = this.viewModel;
        if ((dirtyFlags & 0x7L) != 0) {
            // Bits 0x1 and 0x4 need the full read. A lone 0x2 skips it and reaches only the watch
            // icon read further down.
            if ((dirtyFlags & 0x5L) != 0) {
                // With a null model every value keeps its default: null texts, icon 0, null
                // Booleans and false, which sends container to GONE below.
                if (viewModel != null) {
                    // read viewModel.runningName
                    viewModelRunningName = viewModel.getName();
                    // read viewModel.runningResource
                    viewModelRunningResource = viewModel.getPending();
                    // read viewModel.title
                    viewModelTitle = viewModel.getProjectName();
                    // read viewModel.bottomViewVisibility
                    viewModelBottomViewVisibility = viewModel.isFailed();
                    // read viewModel.showInsertionCount
                    viewModelShowInsertionCount = viewModel.getStatusLabel();
                    // read viewModel.stateIcon
                    viewModelStateIcon = viewModel.getStatusIcon();
                    // read viewModel.showResult
                    viewModelShowResult = viewModel.getResultLabel();
                    // read viewModel.runningVisibility
                    viewModelRunningVisibility = viewModel.getFinished();
                    // read viewModel.stateContent
                    viewModelStateContent = viewModel.getSummary();
                }
                if ((dirtyFlags & 0x5L) != 0) {
                    if (java.lang.Boolean.TRUE.equals(viewModelRunningResource)) {
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x20L;
                    }
                }
                if ((dirtyFlags & 0x5L) != 0) {
                    if (viewModelBottomViewVisibility) {
                        dirtyFlags |= 0x10L;
                    } else {
                        dirtyFlags |= 0x8L;
                    }
                }
                if ((dirtyFlags & 0x5L) != 0) {
                    if (java.lang.Boolean.TRUE.equals(viewModelRunningVisibility)) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }

                // A null Boolean leaves the visibility at 0, which is View.VISIBLE, so mboundView8
                // and mboundView9 show when getPending() returns null; only false hides them.
                if (viewModelRunningResource != null) {
                    // resolve viewModel.runningResource ? VISIBLE : GONE
                    viewModelRunningResourceVisibility = viewModelRunningResource ? android.view.View.VISIBLE : android.view.View.GONE;
                }
                // resolve viewModel.bottomViewVisibility ? VISIBLE : GONE
                viewModelBottomViewVisibilityVisibility = viewModelBottomViewVisibility ? android.view.View.VISIBLE : android.view.View.GONE;
                // Same null rule as above: getFinished() returning null leaves mboundView6 and
                // mboundView7 visible.
                if (viewModelRunningVisibility != null) {
                    // resolve viewModel.runningVisibility ? VISIBLE : GONE
                    viewModelRunningVisibilityVisibility = viewModelRunningVisibility ? android.view.View.VISIBLE : android.view.View.GONE;
                }
            }
            // Read under any of the three bits, so statusIcon is updated on every pass that does
            // anything.
            if (viewModel != null) {
                // read viewModel.watchIcon
                viewModelWatchIcon = viewModel.getWatchIcon();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel.setStatusIcon(this.statusIcon, viewModelWatchIcon);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.container.setVisibility(viewModelBottomViewVisibilityVisibility);
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel.setStatusIcon(this.mboundView1, viewModelStateIcon);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelStateContent);
            // mboundView6 and mboundView7 share one visibility value, as do mboundView8 and
            // mboundView9 below, so each pair shows or hides together.
            this.mboundView6.setVisibility(viewModelRunningVisibilityVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, viewModelShowResult);
            this.mboundView7.setVisibility(viewModelRunningVisibilityVisibility);
            this.mboundView8.setVisibility(viewModelRunningResourceVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, viewModelShowInsertionCount);
            this.mboundView9.setVisibility(viewModelRunningResourceVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, viewModelRunningName);
        }
    }
    public static ItemPipelineRunningBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a root tagged with this layout's name. A view from another layout, or one
        // whose tag has been cleared, throws a RuntimeException.
        if (!"layout/item_pipeline_running_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemPipelineRunningBinding(bindingComponent, view);
    }
}
