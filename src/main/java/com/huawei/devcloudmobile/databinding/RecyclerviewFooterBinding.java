/*
 * Exposes tvFooter, found by id in the list footer layout, for callers to set. With no variable
 * and no observable slot, a rebind never touches a view.
 */
package com.huawei.devcloudmobile.databinding;

import android.view.View;

import com.huawei.devcloudmobile.R;

/**
 * Binds recyclerview_footer with no variables. executeBindings() only clears the pending bits.
 */
public class RecyclerviewFooterBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // R.id.footer goes to index 1 of the two-entry bindings array, and the root takes index 0.
        sViewsWithIds.put(R.id.footer, 1);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView tvFooter;
    // pending change bits, all set until the first rebind
    private long mDirtyFlags = -1L;

    public RecyclerviewFooterBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 0 observable slots, so nothing can report changes here.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Found by id, so its tag isn't cleared.
        this.tvFooter = (android.widget.TextView) bindings[1];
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
     * No observable is registered, so every call returns false.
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
    public static RecyclerviewFooterBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // view tag check
        if (!"layout/recyclerview_footer_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RecyclerviewFooterBinding(bindingComponent, view);
    }
}
