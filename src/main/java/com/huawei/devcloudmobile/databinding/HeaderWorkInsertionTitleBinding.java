/*
 * Binds a layout whose only view is the root TextView, exposed as tvTitle. The constructor maps
 * it, clears its layout tag, stores the binding on the root and marks it dirty. The binding holds
 * no variables, so executeBindings only takes and clears the flags.
 */
package com.huawei.devcloudmobile.databinding;

/**
 * Data binding for the header_work_insertion_title layout.
 */
public class HeaderWorkInsertionTitleBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id lookups are needed because the root is the only view, and it is found through its tag.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;

    // views
    public final android.widget.TextView tvTitle;

    public HeaderWorkInsertionTitleBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // One slot, holding the root TextView at index 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.tvTitle = (android.widget.TextView) bindings[0];
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag, the full-rebind bit.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        // Nothing is observed, so changes are never reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes and clears the flags atomically, as the other methods expect.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

    public static HeaderWorkInsertionTitleBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view without the matching layout tag throws instead of being bound.
        if (!"layout/header_work_insertion_title_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HeaderWorkInsertionTitleBinding(bindingComponent, view);
    }
}
