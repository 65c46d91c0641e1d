/*
 * Exposes the attachment section's header TextView, the tv_is_uploading TextView held as ivMask,
 * its RecyclerView and its root LinearLayout, all as public fields. No model is bound, so every
 * value shown in these views is set by callers.
 */
package com.huawei.devcloudmobile.databinding;

import android.view.View;

import com.huawei.devcloudmobile.R;

/**
 * No variables: each pass only clears the pending bit, and no view is written.
 */
public class WorkItemDetailAttachmentBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.attachment_header, 1);
        sViewsWithIds.put(R.id.tv_is_uploading, 2);
        // Indexes in the four-entry bindings array: attachment_header 1, tv_is_uploading 2,
        // recycler 3, with the root at 0.
        sViewsWithIds.put(R.id.recycler, 3);
    }
    // views
    public final android.widget.TextView tvHeader;
    public final android.widget.LinearLayout rootLayout;
    public final android.support.v7.widget.RecyclerView recycler;
    /**
     * Holds the tv_is_uploading view from index 2, typed as a TextView.
     */
    public final android.widget.TextView ivMask;
    // pending change bits, all set until the first rebind
    private long mDirtyFlags = -1L;

    public WorkItemDetailAttachmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 0 observable slots.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.tvHeader = (android.widget.TextView) bindings[1];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recycler = (android.support.v7.widget.RecyclerView) bindings[3];
        this.ivMask = (android.widget.TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
     * Nothing is registered, so every call returns false and causes no rebind.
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
    public static WorkItemDetailAttachmentBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // view tag check
        if (!"layout/work_item_detail_attachment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WorkItemDetailAttachmentBinding(bindingComponent, view);
    }
}
