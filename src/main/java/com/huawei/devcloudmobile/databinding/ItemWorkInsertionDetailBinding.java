/*
 * Binds one row of a work-item insertion detail list to an InsertionDetailItemViewModel: an icon,
 * a title and a subtitle, two optional dividers and a container whose background shows whether the
 * row can be edited. setViewModel subscribes to the model, marks bit 0x1 and requests a pass,
 * while invalidateAll uses bit 0x2. Both bits lead to the same full redraw in executeBindings,
 * since every view setting sits under one 0x3 mask. Only a whole-object change (property id 0)
 * from the model marks the row dirty; changes reported under other ids are ignored.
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

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.detail.InsertionDetailItemViewModel;
import com.huawei.devcloudmobile.R;

public class ItemWorkInsertionDetailBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the divider_3 id to slot 7, so mapBindings finds that view by id. It is the one view
     * here not found through a binding tag.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider_3, 7);
    }

    public final View dividerTop;
    public final View dividerBottom;
    public final View divider;
    public final ImageView stageIcon;
    private final LinearLayout root;
    public final RelativeLayout container;
    public final TextView titleText;
    public final TextView subtitleText;
    /**
     * Every bit is set at construction, and invalidateAll in the constructor overwrites it with
     * 0x2.
     */
    private long mDirtyFlags = -1;
    private InsertionDetailItemViewModel viewModel;

    public ItemWorkInsertionDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.dividerTop = (View) bindings[5];
        this.dividerTop.setTag(null);
        this.dividerBottom = (View) bindings[6];
        this.dividerBottom.setTag(null);
        // divider comes from the id table, so it has no binding tag to clear, and executeBindings
        // never sets it; callers reach it through the public field.
        this.divider = (View) bindings[7];
        this.stageIcon = (ImageView) bindings[2];
        this.stageIcon.setTag(null);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.container = (RelativeLayout) bindings[1];
        this.container.setTag(null);
        this.titleText = (TextView) bindings[4];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[3];
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces pending bits with 0x2, which passes the 0x3 mask and redraws every view.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void setViewModel(InsertionDetailItemViewModel viewModel) {
        // Registers the model in the single observable slot given to super, so its callbacks
        // arrive in onFieldChange as slot 0.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Announces property 20 on this binding and requests a pass, where bit 0x1 rebuilds all
        // views from the new model.
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onViewModelChanged((InsertionDetailItemViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onViewModelChanged(InsertionDetailItemViewModel ViewModel, int fieldId) {
        // Only id 0 marks the row dirty. A change notified under any other id returns false, so
        // the views refresh only on a whole-object change, setViewModel or invalidateAll.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear under the lock so that a change arriving mid-pass schedules
            // another pass instead of being dropped.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelTitle = null;
        java.lang.Boolean viewModelBottomDividerVisibility = null;
        java.lang.String viewModelSubtitle = null;
        java.lang.Boolean viewModelEditable = null;
        int viewModelContainerBgColor = 0;
        int viewModelIcon = 0;
        java.lang.Boolean viewModelTopDividerVisibility = null;
        int viewModelTopDividerVisibilityVisibility = 0;
        int viewModelBottomDividerVisibilityVisibility = 0;
        com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.detail.InsertionDetailItemViewModel viewModel = this.viewModel;
        if ((dirtyFlags & 0x3L) != 0) {
            if ((dirtyFlags & 0x3L) != 0) {
                // A null model leaves every value at its default: null texts, icon 0 and null
                // Booleans, which the rules below turn into visible dividers and a color-0
                // background.
                if (viewModel != null) {
                    // read viewModel.icon
                    viewModelIcon = viewModel.getIconRes();
                    // read viewModel.title
                    viewModelTitle = viewModel.getValueText();
                    // read viewModel.topDividerVisibility
                    viewModelTopDividerVisibility = viewModel.getTopDivider();
                    // read viewModel.bottomDividerVisibility
                    viewModelBottomDividerVisibility = viewModel.getBottomDivider();
                    // read viewModel.editable
                    viewModelEditable = viewModel.isClickable();
                    // read viewModel.subtitle
                    viewModelSubtitle = viewModel.getLabel();
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if (Boolean.TRUE.equals(viewModelTopDividerVisibility)) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if (Boolean.TRUE.equals(viewModelBottomDividerVisibility)) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if (Boolean.TRUE.equals(viewModelEditable)) {
                        dirtyFlags |= 0x8L;
                    } else {
                        dirtyFlags |= 0x4L;
                    }
                }

                // Boolean.TRUE.equals above treats null as false, but here a null leaves
                // visibility at 0, which is View.VISIBLE. So getTopDivider() returning null shows
                // dividerTop while false hides it, and the bottom divider follows the same rule.
                if (viewModelTopDividerVisibility != null) {
                    // resolve viewModel.topDividerVisibility ? VISIBLE : GONE
                    viewModelTopDividerVisibilityVisibility = viewModelTopDividerVisibility ? android.view.View.VISIBLE : android.view.View.GONE;
                }
                if (viewModelBottomDividerVisibility != null) {
                    // resolve viewModel.bottomDividerVisibility ? VISIBLE : GONE
                    viewModelBottomDividerVisibilityVisibility = viewModelBottomDividerVisibility ? android.view.View.VISIBLE : android.view.View.GONE;
                }
                // true gives white and false gives can_not_edit_bg, both looked up through the
                // container's context. null leaves color 0, which is fully transparent in ARGB.
                if (viewModelEditable != null) {
                    viewModelContainerBgColor = viewModelEditable ? android.databinding.DynamicUtil.getColorFromResource(container, R.color.white) : android.databinding.DynamicUtil.getColorFromResource(container, R.color.can_not_edit_bg);
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.dividerTop.setVisibility(viewModelTopDividerVisibilityVisibility);
            this.dividerBottom.setVisibility(viewModelBottomDividerVisibilityVisibility);
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel.setStatusIcon(this.stageIcon, viewModelIcon);
            // The resolved color is wrapped as a drawable and set as the container background, so
            // the row's editable state shows through color alone.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.container, android.databinding.adapters.Converters.convertColorToDrawable(viewModelContainerBgColor));
            // titleText shows getValueText() while subtitleText shows getLabel(); the tag layout
            // binding below fills its title from getLabel() instead.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, viewModelSubtitle);
        }
    }

    public static ItemWorkInsertionDetailBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root tagged with this layout's name. Any other tag, including a cleared
        // one, throws a RuntimeException.
        if (!"layout/item_work_insertion_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemWorkInsertionDetailBinding(bindingComponent, view);
    }
}
