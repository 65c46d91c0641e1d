/*
 * Keeps the six views of one pipeline task row in step with a PipelineTaskItemViewModel through
 * one long of change bits. setViewModel(), the model's field notices and invalidateAll() set bits
 * under the object lock, and each then asks for a rebind. executeBindings() takes and clears the
 * bits in one locked step, calls only the getters whose masks match, then writes those values into
 * icon, divider, bgView, tvBadge and tvTitle. Before any model is set, a pass still runs with
 * defaults: no title, icon resource 0, divider shown and badge hidden.
 */
package com.huawei.devcloudmobile.databinding;

import android.view.View;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineTaskItemViewModel;

/**
 * Binds pipeline_task_item to one PipelineTaskItemViewModel. Each bit in mDirtyFlags gates one
 * read and one view update. 0x1 means a new model or fieldId 0. 0x2 to 0x100 are single field ids
 * from onViewModelChanged. 0x200 is the full refresh set by invalidateAll().
 */
public class PipelineTaskItemBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Null, so no view is looked up by id: all six come from the layout's own tags, and each tag
     * is cleared once the view is mapped.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    public final android.widget.ImageView icon;
    /**
     * Gets its visibility from selected and its background from bottomLineDrawable, under separate
     * masks.
     */
    public final android.view.View divider;
    /**
     * Background comes from the model's topLineDrawable.
     */
    public final android.view.View bgView;
    private final android.widget.RelativeLayout rootLayout;
    /**
     * Visible only while rerunnable is exactly Boolean.TRUE.
     */
    public final android.widget.TextView tvBadge;
    /**
     * Takes both the title text and statusTextColor, each under its own mask.
     */
    public final android.widget.TextView tvTitle;
    // variables
    private PipelineTaskItemViewModel mViewModel;
    // pending change bits, all set until the first rebind
    private long mDirtyFlags = -1L;

    /**
     * The 1 passed to super reserves the single observable slot that setViewModel() registers in.
     * mapBindings() fills a six-entry array, and the casts below rely on each view sitting at that
     * exact index.
     */
    public PipelineTaskItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.icon = (android.widget.ImageView) bindings[2];
        this.icon.setTag(null);
        this.divider = (android.view.View) bindings[3];
        this.divider.setTag(null);
        this.bgView = (android.view.View) bindings[1];
        this.bgView.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvBadge = (android.widget.TextView) bindings[5];
        this.tvBadge.setTag(null);
        this.tvTitle = (android.widget.TextView) bindings[4];
        this.tvTitle.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with 0x200. Every mask in executeBindings() includes 0x200, so the first pass
        // sets all six views.
        invalidateAll();
    }

    /**
     * Sets only 0x200, which every read and update mask contains, so the next executeBindings() rereads and
     * reapplies every value.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x200L;
        }
        // Schedules executeBindings() instead of running it now, so several changes made before
        // the next pass are handled together.
        requestRebind();
    }

    /**
     * True while any change bit is pending. It is read under the same lock executeBindings() uses to clear the
     * bits.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The model is registered in slot 0 before it is stored, so its field changes reach onFieldChange() as
     * localFieldId 0. Bit 0x1 is in every mask, so all values are reread. With a null model the
     * getters are skipped and the locals keep their initial values.
     */
    public void setViewModel(PipelineTaskItemViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Fires this binding's own property callback with the id as given; the view update is
        // requested separately just after.
        notifyPropertyChanged(64);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is ever registered, so any other localFieldId returns false and marks
        // nothing.
        switch (localFieldId) {
            case 0 :
                return onViewModelChanged((PipelineTaskItemViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Each field id sets one bit, and that bit selects exactly one getter in executeBindings(): 55
     * statusIcon, 35 dividerWidth, 30 selected, 8 bottomLineDrawable, 44 title, 66
     * statusTextColor, 52 rerunnable, 67 topLineDrawable, while 0 rereads all of them. Any other
     * id returns false, so unrelated model changes cause no rebind.
     */
    private boolean onViewModelChanged(PipelineTaskItemViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 55: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 35: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 30: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 8: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case 44: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 66: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case 52: {
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case 67: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing under the lock means a change that arrives during this pass sets a
        // fresh bit for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.GradientDrawable bottomLineDrawableViewModel = null;
        java.lang.Boolean selectedViewModel = null;
        java.lang.Boolean rerunnableViewModel = null;
        // These defaults stand when the model is null. When a bit is clear, the matching view
        // isn't written at all.
        int viewModelStatusIcon = 0;
        int viewModelStatusTextColor = 0;
        android.graphics.drawable.GradientDrawable topLineDrawableViewModel = null;
        java.lang.String viewModelTitle = null;
        com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineTaskItemViewModel viewModel = mViewModel;
        float viewModelDividerWidth = 0f;
        int viewModelSelectedViewVISIBLEViewVISIBLEGONE = 0;
        int viewModelRerunnableViewVISIBLEViewGONE = 0;

        // 0x3ff covers every bit from 0x1 to 0x200, so this skips the reads only when nothing is
        // pending.
        if ((dirtyFlags & 0x3ffL) != 0) {
            // 0x211 = 0x200 | 0x10 | 0x1, meaning a full refresh, fieldId 30 or a new model. A
            // null or FALSE selected yields VISIBLE, so the divider shows unless selected is
            // exactly Boolean.TRUE.
            if ((dirtyFlags & 0x211L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.selected
                        selectedViewModel = viewModel.getSelected();
                    }
                if((dirtyFlags & 0x211L) != 0) {
                    if(java.lang.Boolean.TRUE.equals(selectedViewModel)) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read viewModel.selected ? View.GONE : View.VISIBLE
                    viewModelSelectedViewVISIBLEViewVISIBLEGONE = ((java.lang.Boolean.TRUE.equals(selectedViewModel)) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // 0x221 adds fieldId 8. With no model the drawable stays null and is passed to
            // setLineBackground as is.
            if ((dirtyFlags & 0x221L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.bottomLineDrawable
                        bottomLineDrawableViewModel = viewModel.getBottomLineDrawable();
                    }
            }
            // 0x205 adds fieldId 55; with no model the icon resource stays 0.
            if ((dirtyFlags & 0x205L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.statusIcon
                        viewModelStatusIcon = viewModel.getStatusIcon();
                    }
            }
            // 0x209 adds fieldId 35; the width defaults to 0f.
            if ((dirtyFlags & 0x209L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.dividerWidth
                        viewModelDividerWidth = viewModel.getDividerWidth();
                    }
            }
            if ((dirtyFlags & 0x281L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.statusTextColor
                        viewModelStatusTextColor = viewModel.getStatusTextColor();
                    }
            }
            if ((dirtyFlags & 0x203L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.topLineDrawable
                        topLineDrawableViewModel = viewModel.getTopLineDrawable();
                    }
            }
            // Example: a title change sets 0x40. Only 0x241 contains it, so this pass reads the
            // title and resets only tvTitle's text.
            if ((dirtyFlags & 0x241L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
            }
            // 0x301 adds fieldId 52. A null or FALSE rerunnable hides the badge with GONE.
            if ((dirtyFlags & 0x301L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.rerunnable
                        rerunnableViewModel = viewModel.isRerunnable();
                    }
                if((dirtyFlags & 0x301L) != 0) {
                    if(java.lang.Boolean.TRUE.equals(rerunnableViewModel)) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read viewModel.rerunnable ? View.VISIBLE : View.GONE
                    viewModelRerunnableViewVISIBLEViewGONE = ((java.lang.Boolean.TRUE.equals(rerunnableViewModel)) ? (View.VISIBLE) : (View.GONE));
            }
        }

        // Each write reuses its read mask, so a view is only written in a pass where its value was
        // just read.
        if ((dirtyFlags & 0x205L) != 0) {
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel.setStatusIcon(this.icon, viewModelStatusIcon);
        }
        if ((dirtyFlags & 0x209L) != 0) {
            // The divider width goes to setIconMarginStart on icon, not on divider.
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineTaskItemViewModel.setIconMarginStart(this.icon, viewModelDividerWidth);
        }
        // divider can be written twice in one pass, once for its visibility from selected and once
        // for its background from bottomLineDrawable.
        if ((dirtyFlags & 0x211L) != 0) {
            this.divider.setVisibility(viewModelSelectedViewVISIBLEViewVISIBLEGONE);
        }
        if ((dirtyFlags & 0x221L) != 0) {
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineTaskItemViewModel.setLineBackground(this.divider, bottomLineDrawableViewModel);
        }
        if ((dirtyFlags & 0x203L) != 0) {
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel.setLineBackground(this.bgView, topLineDrawableViewModel);
        }
        if ((dirtyFlags & 0x301L) != 0) {
            this.tvBadge.setVisibility(viewModelRerunnableViewVISIBLEViewGONE);
        }
        // Text and color sit under separate bits, so a color change leaves the text alone.
        if ((dirtyFlags & 0x241L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, viewModelTitle);
        }
        if ((dirtyFlags & 0x281L) != 0) {
            this.tvTitle.setTextColor(viewModelStatusTextColor);
        }
    }

    /**
     * Accepts only a root whose tag equals this layout's tag string. Any other tag, or no tag at
     * all, throws a RuntimeException naming the tag found, before any view is mapped.
     */
    public static PipelineTaskItemBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // view tag check
        if (!"layout/pipeline_task_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PipelineTaskItemBinding(bindingComponent, view);
    }
}
