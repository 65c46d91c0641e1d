/*
 * Binds one field row of a work item's detail list from a DetailItemViewModel: a left icon, two
 * divider views, a right ImageView with its own image and visibility, a value text, a label text
 * and the background colour of rlInfo. setViewModel listens to the model in slot 0.
 * onChangeViewModel turns property ids 28, 62, 70, 61 and 60 into bits 0x2 to 0x20; id 0 and a new
 * model set 0x1, and invalidateAll sets 0x40. executeBindings snapshots and clears the bits, reads
 * only what the masks ask for, works out visibilities and the background colour, then writes each
 * view under the same mask.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.detail.DetailItemViewModel;
import com.huawei.devcloudmobile.R;

public class WorkItemDetailDetailListCellBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // divider_3 is matched by ID into slot 8; it is only exposed as divider3 and is never
        // written by executeBindings.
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
    private DetailItemViewModel mViewModel;
    public final TextView descText;

    public WorkItemDetailDetailListCellBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Slots by index: 0 root, 1 rlInfo, 2 imageLeft, 3 descText, 4 titleText, 5 ivSticky, 6
        // and 7 the first two dividers, 8 divider3.
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.divider2 = (View) bindings[7];
        this.divider2.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.divider3 = (View) bindings[8];
        this.ivSticky = (ImageView) bindings[5];
        this.ivSticky.setTag(null);
        this.divider1 = (View) bindings[6];
        this.divider1.setTag(null);
        this.rlInfo = (RelativeLayout) bindings[1];
        this.rlInfo.setTag(null);
        this.titleText = (TextView) bindings[4];
        this.titleText.setTag(null);
        this.imageLeft = (ImageView) bindings[2];
        this.imageLeft.setTag(null);
        this.descText = (TextView) bindings[3];
        this.descText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is set only by invalidateAll; together with 0x1 it is part of every mask, so
            // the first pass after construction writes every bound view.
            mDirtyFlags = 0x40L;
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
        // Ids 62, 61 and 60 drive the label, the right image and the right image's visibility, the
        // same ids the tag row reacts to; id 28 drives the background and id 70 the value text.
        switch (fieldId) {
            case 0:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 28:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 62:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 70:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 61:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 60:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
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
        String viewModelValue = null;
        Boolean viewModelEditMode = null;
        int divider1Visibility;
        String viewModelLabel;
        int viewModelIcon;
        int divider2Visibility;

        // Every local that a setter uses is assigned on each path; when none of the low seven bits
        // is set, none of the setters below runs.
        if ((dirtyFlags & 0x7fL) != 0) {
            // Icon and both dividers are read only for a new model, a property-0 change or
            // invalidateAll (0x41); no single property id updates them.
            if ((dirtyFlags & 0x41L) != 0) {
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
                if ((dirtyFlags & 0x41L) != 0) {
                    // 0x8000 and 0x10000 here, like 0x800, 0x1000, 0x80, 0x100, 0x400, 0x2000 and
                    // 0x4000 below, only mark the branch taken in the local copy; mDirtyFlags was
                    // already cleared, so they start no further pass.
                    if (Boolean.TRUE.equals(viewModelShowDivider1)) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                if ((dirtyFlags & 0x41L) != 0) {
                    if (Boolean.TRUE.equals(viewModelShowDivider2)) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                // A null flag gives visibility 0, which equals View.VISIBLE, so a row without a
                // model or without the flag shows both dividers; only FALSE hides one with GONE.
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
            if ((dirtyFlags & 0x51L) != 0 && viewModel != null) {
                viewModelImageRight = viewModel.getIconRes();
            }
            if ((dirtyFlags & 0x61L) != 0) {
                Boolean viewModelShowImageRight;
                if (viewModel != null) {
                    viewModelShowImageRight = viewModel.getHighlighted();
                } else {
                    viewModelShowImageRight = null;
                }
                if ((dirtyFlags & 0x61L) != 0) {
                    if (Boolean.TRUE.equals(viewModelShowImageRight)) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
                // A null highlight flag leaves imageRightVisibility at 0 (View.VISIBLE), so the
                // right image shows unless getHighlighted returns FALSE.
                if (viewModelShowImageRight != null) {
                    imageRightVisibility = viewModelShowImageRight.booleanValue() ? View.VISIBLE : View.GONE;
                }
            }
            if ((dirtyFlags & 0x49L) != 0 && viewModel != null) {
                viewModelValue = viewModel.getValue();
            }
            // getLoaded is read for the background mask 0x43; bit 0x200 is set only when it
            // returns FALSE, and that bit decides whether isStickable is read next.
            if ((dirtyFlags & 0x43L) != 0) {
                if (viewModel != null) {
                    viewModelEditMode = viewModel.getLoaded();
                }
                if ((dirtyFlags & 0x43L) != 0) {
                    if (!Boolean.FALSE.equals(viewModelEditMode)) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
            }
            if ((dirtyFlags & 0x45L) != 0 && viewModel != null) {
                viewModelLabel = viewModel.getTitle();
            } else {
                viewModelLabel = null;
            }
        } else {
            viewModelIcon = 0;
            viewModelEditMode = null;
            viewModelLabel = null;
            viewModelImageRight = 0;
            imageRightVisibility = 0;
            viewModelValue = null;
            divider2Visibility = 0;
            divider1Visibility = 0;
        }
        // Only read when not in edit mode
        Boolean viewModelNotReadOnly = (dirtyFlags & 0x200L) != 0 ? Boolean.valueOf(!(viewModel != null ? !viewModel.isStickable() : null).booleanValue()) : null;
        int infoLayoutBackgroundColor;
        // Worked cases: getLoaded TRUE gives the transparent colour; FALSE gives transparent when
        // isStickable is true and can_not_edit_bg otherwise; null, which includes a missing model,
        // gives can_not_edit_bg.
        if ((dirtyFlags & 0x43L) != 0) {
            // Transparent background in edit mode or when not read-only
            boolean transparentBackground;
            if (viewModelEditMode != null) {
                if (viewModelEditMode) {
                    transparentBackground = true;
                } else {
                    transparentBackground = viewModelNotReadOnly;
                }
            } else {
                transparentBackground = false;
            }
            if ((dirtyFlags & 0x43L) != 0) {
                if (transparentBackground) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            // Both colours are resolved against rlInfo, so they come from its context's
            // resources.
            infoLayoutBackgroundColor = transparentBackground ? DynamicUtil.getColorFromResource(rlInfo, R.color.dialog_background_transparent) : DynamicUtil.getColorFromResource(rlInfo, R.color.can_not_edit_bg);
        } else {
            infoLayoutBackgroundColor = 0;
        }
        if ((dirtyFlags & 0x41L) != 0) {
            this.divider1.setVisibility(divider1Visibility);
            this.divider2.setVisibility(divider2Visibility);
            // imageLeft gets its icon through the static adapter on PipelineStageItemViewModel,
            // and receives 0 when no model is set.
            PipelineStageItemViewModel.setStatusIcon(this.imageLeft, viewModelIcon);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            // The ivSticky image, taken from getIconRes, is written apart from its visibility, so
            // property 61 alone changes the image and property 60 alone changes the visibility.
            DetailItemViewModel.setImageRes(this.ivSticky, viewModelImageRight);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            this.ivSticky.setVisibility(imageRightVisibility);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            // The resolved colour int is wrapped as a drawable before it is set as rlInfo's
            // background.
            ViewBindingAdapter.setBackground(this.rlInfo, Converters.convertColorToDrawable(infoLayoutBackgroundColor));
        }
        if ((dirtyFlags & 0x49L) != 0) {
            // Here titleText shows getValue and descText shows getTitle; the tag row puts getTitle
            // in titleText instead.
            TextViewBindingAdapter.setText(this.titleText, viewModelValue);
        }
        if ((dirtyFlags & 0x45L) != 0) {
            TextViewBindingAdapter.setText(this.descText, viewModelLabel);
        }
    }
    public static WorkItemDetailDetailListCellBinding bind(View view, DataBindingComponent bindingComponent) {
        // bind accepts only a root whose tag names this layout; any other tag, including none,
        // throws with the tag in the message.
        if (!"layout/work_item_detail_detail_list_cell_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WorkItemDetailDetailListCellBinding(bindingComponent, view);
    }
}
