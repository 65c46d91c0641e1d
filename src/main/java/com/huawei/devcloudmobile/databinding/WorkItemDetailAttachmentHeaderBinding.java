/*
 * Wraps a layout whose only view is its root ImageView and exposes that view under two field
 * names. With no variables, a rebind never changes it.
 */
package com.huawei.devcloudmobile.databinding;

import android.view.View;

/**
 * Both public fields refer to the same view, so anything set through one is seen through the
 * other.
 */
public class WorkItemDetailAttachmentHeaderBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Null: the one view is the root itself, at index 0.
        sViewsWithIds = null;
    }
    // views
    public final android.widget.ImageView ivHeaderIcon;
    // The same view, under the name the feedback screen reads it by.
    public final android.widget.ImageView addAttachmentButton;
    // pending change bits, all set until the first rebind
    private long mDirtyFlags = -1L;

    public WorkItemDetailAttachmentHeaderBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The one-entry array holds only the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.ivHeaderIcon = (android.widget.ImageView) bindings[0];
        this.ivHeaderIcon.setTag(null);
        this.addAttachmentButton = this.ivHeaderIcon;
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // One bit is enough, since a pass reads nothing.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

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
     * Nothing is registered, so every call returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Throws a RuntimeException naming the tag found unless the root carries exactly this layout's
     * tag.
     */
    public static WorkItemDetailAttachmentHeaderBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // view tag check
        if (!"layout/work_item_detail_attachment_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WorkItemDetailAttachmentHeaderBinding(bindingComponent, view);
    }
}
