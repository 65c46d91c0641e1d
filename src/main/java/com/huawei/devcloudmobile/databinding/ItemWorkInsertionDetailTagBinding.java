/*
 * Binds the tag-style variant of an insertion detail row to an InsertionDetailItemViewModel: a
 * stage icon, one title line and two optional dividers, plus a RecyclerView and an info layout
 * that it exposes but never fills. It keeps the same protocol as ItemWorkInsertionDetailBinding:
 * setViewModel subscribes and sets 0x1, invalidateAll sets 0x2, and only a whole-object change (id
 * 0) from the model marks it dirty. Any pending bit triggers a full redraw in executeBindings.
 * Unlike that binding, it reads neither getValueText() nor isClickable(), so it sets no container
 * background.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.detail.InsertionDetailItemViewModel;
import com.huawei.devcloudmobile.R;

public class ItemWorkInsertionDetailTagBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // rl_info, recycler and divider_3 are found by id into slots 5, 6 and 7. executeBindings
        // sets none of them, so nothing in this binding sets up the RecyclerView's adapter or
        // contents.
        sViewsWithIds.put(R.id.rl_info, 5);
        sViewsWithIds.put(R.id.recycler, 6);
        sViewsWithIds.put(R.id.divider_3, 7);
    }

    public final View topDivider;
    public final View bottomDivider;
    public final View divider;
    public final ImageView stageIcon;
    private final LinearLayoutCompat root;
    public final RecyclerView recycler;
    public final RelativeLayout infoLayout;
    public final TextView titleText;
    /**
     * All bits are set at construction, and invalidateAll in the constructor then replaces them
     * with 0x2.
     */
    private long mDirtyFlags = -1;
    private InsertionDetailItemViewModel viewModel;

    public ItemWorkInsertionDetailTagBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.topDivider = (View) bindings[3];
        this.topDivider.setTag(null);
        this.bottomDivider = (View) bindings[4];
        this.bottomDivider.setTag(null);
        this.divider = (View) bindings[7];
        this.stageIcon = (ImageView) bindings[1];
        this.stageIcon.setTag(null);
        this.root = (LinearLayoutCompat) bindings[0];
        this.root.setTag(null);
        // recycler and infoLayout come from the id table, so they have no binding tag to clear.
        this.recycler = (RecyclerView) bindings[6];
        this.infoLayout = (RelativeLayout) bindings[5];
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces pending bits with 0x2, which passes the single 0x3 mask and redraws
            // everything.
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
        // Slot 0 registration matches the one slot passed to super. A new model moves the
        // subscription before 0x1 requests a full pass.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Property 20 is announced on the binding itself, as in ItemWorkInsertionDetailBinding.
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
        // Id 0 is the only change that reaches the views; any other id returns false.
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
            // Clearing inside the lock keeps any change that arrives during the pass for the next
            // one.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelSubtitle = null;
        java.lang.Boolean viewModelBottomDividerVisibility = null;
        int viewModelIcon = 0;
        java.lang.Boolean viewModelTopDividerVisibility = null;
        int viewModelTopDividerVisibilityVisibility = 0;
        int viewModelBottomDividerVisibilityVisibility = 0;
        com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.detail.InsertionDetailItemViewModel viewModel = this.viewModel;
        if ((dirtyFlags & 0x3L) != 0) {
            if ((dirtyFlags & 0x3L) != 0) {
                // With a null model all values stay at their defaults: icon 0, a null label and
                // null Booleans, which leave both dividers visible.
                if (viewModel != null) {
                    // read viewModel.icon
                    viewModelIcon = viewModel.getIconRes();
                    // read viewModel.topDividerVisibility
                    viewModelTopDividerVisibility = viewModel.getTopDivider();
                    // read viewModel.bottomDividerVisibility
                    viewModelBottomDividerVisibility = viewModel.getBottomDivider();
                    // read viewModel.subtitle
                    viewModelSubtitle = viewModel.getLabel();
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if (java.lang.Boolean.TRUE.equals(viewModelTopDividerVisibility)) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if (java.lang.Boolean.TRUE.equals(viewModelBottomDividerVisibility)) {
                        dirtyFlags |= 0x8L;
                    } else {
                        dirtyFlags |= 0x4L;
                    }
                }

                // Both null and true give View.VISIBLE, since null leaves the default 0. Only
                // false hides topDivider, and bottomDivider follows the same rule.
                if (viewModelTopDividerVisibility != null) {
                    // resolve viewModel.topDividerVisibility ? VISIBLE : GONE
                    viewModelTopDividerVisibilityVisibility = viewModelTopDividerVisibility ? android.view.View.VISIBLE : android.view.View.GONE;
                }
                if (viewModelBottomDividerVisibility != null) {
                    // resolve viewModel.bottomDividerVisibility ? VISIBLE : GONE
                    viewModelBottomDividerVisibilityVisibility = viewModelBottomDividerVisibility ? android.view.View.VISIBLE : android.view.View.GONE;
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.topDivider.setVisibility(viewModelTopDividerVisibilityVisibility);
            this.bottomDivider.setVisibility(viewModelBottomDividerVisibilityVisibility);
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel.setStatusIcon(this.stageIcon, viewModelIcon);
            // titleText is filled from getLabel(). This binding never reads getValueText().
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelSubtitle);
        }
    }
    public static ItemWorkInsertionDetailTagBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root tagged with this layout's name; a view from another layout or with a
        // cleared tag throws a RuntimeException.
        if (!"layout/item_work_insertion_detail_tag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemWorkInsertionDetailTagBinding(bindingComponent, view);
    }
}
