/*
 * Wraps the work item insertion attachment layout, whose root is itself the attachmentList
 * RecyclerView. It declares no variables, so binding passes change no view. Any adapter or items
 * have to be supplied through attachmentList directly.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

public class WorkItemInsertionAttachmentBinding extends ViewDataBinding {


    /**
     * Both are null because the root is the only view, at slot 0 of a one-element array.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    private long mDirtyFlags = -1L;
    public final RecyclerView attachmentList;


    public WorkItemInsertionAttachmentBinding(DataBindingComponent bindingComponent, View root) {
        // No observed fields, and onFieldChange() always returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.attachmentList = (RecyclerView) bindings[0];
        this.attachmentList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 only marks the first pass as pending; executeBindings() clears it without
            // touching the list.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static WorkItemInsertionAttachmentBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws a RuntimeException unless the root carries this layout's marker tag.
        if (!"layout/work_item_insertion_attachment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WorkItemInsertionAttachmentBinding(bindingComponent, view);
    }
}
