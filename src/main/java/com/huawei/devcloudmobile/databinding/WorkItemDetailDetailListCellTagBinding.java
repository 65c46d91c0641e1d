/*
 * Binds a tag row of a work item's detail list from a DetailItemViewModel: the left icon, two
 * dividers, the right ImageView's image and visibility, and a label in titleText. setViewModel
 * listens to the model in slot 0. Property ids 62, 61 and 60 set bits 0x2, 0x4 and 0x8; id 0 and a
 * new model set 0x1, and invalidateAll sets 0x10. executeBindings snapshots and clears those bits,
 * reads only the getters its masks need, then writes the matching views. rlInfo, rvTags and
 * divider3 are only looked up, never bound.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.detail.DetailItemViewModel;
import com.huawei.devcloudmobile.R;

/**
 * Tag-row variant of the detail cell. It uses the same view model with a nested rvTags, and has
 * no value text, no edit mode and no background binding.
 */
public class WorkItemDetailDetailListCellTagBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // rlInfo, recycler and divider_3 are matched by ID into slots 6, 7 and 8, which is why the
        // constructor does not clear their tags.
        sViewsWithIds.put(R.id.rl_info, 6);
        sViewsWithIds.put(R.id.recycler, 7);
        sViewsWithIds.put(R.id.divider_3, 8);
    }

    private long mDirtyFlags = -1;
    public final View divider2;
    private final LinearLayout rootLayout;
    public final View divider3;
    public final ImageView ivSticky;
    public final View divider1;
    public final RelativeLayout rlInfo;
    public final TextView titleText;
    public final ImageView imageLeft;
    public final RecyclerView rvTags;
    private DetailItemViewModel mViewModel;

    public WorkItemDetailDetailListCellTagBinding(DataBindingComponent bindingComponent, View root) {
        // One observable slot, filled by setViewModel, is all that this binding listens to.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.divider2 = (View) bindings[5];
        this.divider2.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.divider3 = (View) bindings[8];
        this.ivSticky = (ImageView) bindings[3];
        this.ivSticky.setTag(null);
        this.divider1 = (View) bindings[4];
        this.divider1.setTag(null);
        this.rlInfo = (RelativeLayout) bindings[6];
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.imageLeft = (ImageView) bindings[1];
        this.imageLeft.setTag(null);
        this.rvTags = (RecyclerView) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Here invalidateAll uses 0x10 rather than 0x40 as in the plain detail cell, because
            // this row tracks only four bits below it.
            mDirtyFlags = 0x10L;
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

    public void setViewModel(DetailItemViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        // Replacing the model sets 0x1, which is in every mask, so every bound view refreshes from
        // the new model on the next pass.
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((DetailItemViewModel) object, fieldId);
        }
        return false;
    }
    // Maps the changed property id to its dirty flag bit
    private boolean onChangeViewModel(DetailItemViewModel ViewModel, int fieldId) {
        // Ids 28 and 70 are not handled here, so changes to them return false and schedule no
        // rebind for this row.
        switch (fieldId) {
            case 0:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 62:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 61:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 60:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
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
        int imageRightVisibility = 0;
        DetailItemViewModel viewModel = mViewModel;
        int viewModelImageRight = 0;
        int divider2Visibility = 0;
        String viewModelLabel;
        int divider1Visibility;
        int viewModelIcon;

        // 0x1f is the union of the five bits; with none set, every local takes its default and no
        // setter runs.
        if ((dirtyFlags & 0x1fL) != 0) {
            // Icon and dividers are read only on 0x11, that is, for a new model, a property-0
            // change or invalidateAll.
            if ((dirtyFlags & 0x11L) != 0) {
                Boolean viewModelShowDivider1;
                Boolean viewModelShowDivider2;
                if (viewModel != null) {
                    viewModelIcon = viewModel.getBaseIconRes();
                    viewModelShowDivider1 = viewModel.getEvenRow();
                    viewModelShowDivider2 = viewModel.getOddRow();
                } else {
                    viewModelIcon = 0;
                    viewModelShowDivider1 = null;
                    viewModelShowDivider2 = null;
                }
                if ((dirtyFlags & 0x11L) != 0) {
                    if (Boolean.TRUE.equals(viewModelShowDivider1)) {
                        // These high bits only mark the branch taken in the local snapshot;
                        // mDirtyFlags was already zeroed, so they start nothing further.
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
                if ((dirtyFlags & 0x11L) != 0) {
                    if (Boolean.TRUE.equals(viewModelShowDivider2)) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
                // A null flag leaves the visibility at 0, equal to View.VISIBLE; only an explicit
                // FALSE gives GONE.
                if (viewModelShowDivider1 != null) {
                    divider1Visibility = viewModelShowDivider1.booleanValue() ? View.VISIBLE : View.GONE;
                } else {
                    divider1Visibility = 0;
                }
                if (viewModelShowDivider2 != null) {
                    divider2Visibility = viewModelShowDivider2.booleanValue() ? View.VISIBLE : View.GONE;
                } else {
                    divider2Visibility = 0;
                }
            } else {
                viewModelIcon = 0;
                divider2Visibility = 0;
                divider1Visibility = 0;
            }
            // Example: property 61 sets 0x4; 0x4 & 0x15 is nonzero, so getIconRes is read and only
            // the ivSticky image is rewritten, while 0x4 & 0x19 is zero and its visibility stays
            // as it was.
            if ((dirtyFlags & 0x15L) != 0 && viewModel != null) {
                viewModelImageRight = viewModel.getIconRes();
            }
            if ((dirtyFlags & 0x19L) != 0) {
                Boolean viewModelShowImageRight;
                if (viewModel != null) {
                    viewModelShowImageRight = viewModel.getHighlighted();
                } else {
                    viewModelShowImageRight = null;
                }
                if ((dirtyFlags & 0x19L) != 0) {
                    if (Boolean.TRUE.equals(viewModelShowImageRight)) {
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x20L;
                    }
                }
                if (viewModelShowImageRight != null) {
                    imageRightVisibility = viewModelShowImageRight.booleanValue() ? View.VISIBLE : View.GONE;
                }
            }
            // Mask 0x13 covers property 62; with no model the label stays null and titleText is
            // cleared.
            if ((dirtyFlags & 0x13L) != 0 && viewModel != null) {
                viewModelLabel = viewModel.getTitle();
            } else {
                viewModelLabel = null;
            }
        } else {
            divider1Visibility = 0;
            viewModelLabel = null;
            imageRightVisibility = 0;
            viewModelIcon = 0;
            viewModelImageRight = 0;
        }
        if ((dirtyFlags & 0x11L) != 0) {
            this.divider1.setVisibility(divider1Visibility);
            this.divider2.setVisibility(divider2Visibility);
            // imageLeft receives the base icon through PipelineStageItemViewModel's static
            // adapter, or 0 when there is no model.
            PipelineStageItemViewModel.setStatusIcon(this.imageLeft, viewModelIcon);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            DetailItemViewModel.setImageRes(this.ivSticky, viewModelImageRight);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.ivSticky.setVisibility(imageRightVisibility);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            // Unlike the plain detail cell, titleText here shows getTitle, and this row has no
            // value text.
            TextViewBindingAdapter.setText(this.titleText, viewModelLabel);
        }
    }
    public static WorkItemDetailDetailListCellTagBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any root whose tag is not this layout's tag throws before a binding is built.
        if (!"layout/work_item_detail_detail_list_cell_tag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WorkItemDetailDetailListCellTagBinding(bindingComponent, view);
    }
}
