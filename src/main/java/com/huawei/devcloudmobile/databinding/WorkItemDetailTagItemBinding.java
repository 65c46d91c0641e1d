/*
 * Binds the text, text color and background drawable of a single TextView to a TagItemViewModule.
 * The view model is observed under local field 0, and each of its three properties sets its own
 * dirty bit. executeBindings() then re-reads and applies only the attributes whose bit is set,
 * while replacing the view model or calling invalidateAll() refreshes all three.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.detail.TagItemViewModule;

public class WorkItemDetailTagItemBinding extends ViewDataBinding {


    /**
     * Both are null because the root TextView is the only view, found at slot 0 of a one-element
     * array.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    private long mDirtyFlags = -1L;
    public final TextView tagText;
    // The same view, under the name the work item detail list reads it by.
    public final TextView tvName;

    private TagItemViewModule viewModel;

    public WorkItemDetailTagItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.tagText = (TextView) bindings[0];
        this.tagText.setTag(null);
        this.tvName = this.tagText;
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is in all three masks (0x13, 0x15 and 0x19), so the first pass applies color,
            // background and text.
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

    /**
     * Moves observation to the new object and sets 0x1, which every mask includes, so all three
     * attributes are re-read.
     */
    public void setViewModel(TagItemViewModule ViewModel) {
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((TagItemViewModule) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(TagItemViewModule ViewModel, int fieldId) {
        switch (fieldId) {
            // Id 0 means the whole object changed. Property 66 sets 0x2 (text color), 12 sets 0x4
            // (background) and 36 sets 0x8 (text).
            case 0:
                {
                    synchronized (this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
            case 66:
                {
                    synchronized (this) {
                        mDirtyFlags |= 0x2L;
                    }
                    return true;
                }
            case 12:
                {
                    synchronized (this) {
                        mDirtyFlags |= 0x4L;
                    }
                    return true;
                }
            case 36:
                {
                    synchronized (this) {
                        mDirtyFlags |= 0x8L;
                    }
                    return true;
                }
        }
        // Other properties affect nothing on the tag, so they cause no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelTagText = null;
        int viewModelTagTextColor = 0;
        Drawable viewModelTagBackgroundColor = null;
        TagItemViewModule viewModel = this.viewModel;

        // Example: a change of property 12 leaves 0x4. It passes 0x1f and only the 0x15 test, so
        // getBackground() alone is read and only the background is reset.
        if ((dirtyFlags & 0x1fL) != 0) {

                if ((dirtyFlags & 0x19L) != 0 && viewModel != null) {
                    viewModelTagText = viewModel.getText();
                }

                if ((dirtyFlags & 0x15L) != 0 && viewModel != null) {
                    viewModelTagBackgroundColor = viewModel.getBackground();
                }

                if ((dirtyFlags & 0x13L) != 0 && viewModel != null) {
                    viewModelTagTextColor = viewModel.getTextColor();
                }
        }
        // With no view model the values stay null or 0, and a text color of 0 is fully transparent
        // in Android's ARGB int format.
        if ((dirtyFlags & 0x13L) != 0) {
            this.tagText.setTextColor(viewModelTagTextColor);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            ViewBindingAdapter.setBackground(this.tagText, viewModelTagBackgroundColor);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.tagText, viewModelTagText);
        }
    }

    public static WorkItemDetailTagItemBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/work_item_detail_tag_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WorkItemDetailTagItemBinding(bindingComponent, view);
    }
}
