/*
 * Looks up the dialog's title TextView and RecyclerView by id and exposes them for callers to
 * fill, while the root MaxHeightLayout stays private. No variable is declared and no observable is
 * registered, so the pending bit set by invalidateAll() is the only state, and the next pass drops
 * it.
 */
package com.huawei.devcloudmobile.databinding;

import android.view.View;

import com.huawei.devcloudmobile.R;

/**
 * Holds the views of property_selection_dialog with no variables. executeBindings() only clears the change bits,
 * so nothing is set on the views.
 */
public class PropertySelectionDialogBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each id to its slot in the bindings array: tv_title to 1 and recycler to 2, with
        // the root at 0.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.recycler, 2);
    }
    // views
    private final com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.MaxHeightLayout rootLayout;
    public final android.support.v7.widget.RecyclerView recycler;
    public final android.widget.TextView tvTitle;
    // pending change bits, all set until the first rebind
    private long mDirtyFlags = -1L;

    public PropertySelectionDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 0 observable slots, so no object can report field changes to this binding.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.MaxHeightLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recycler = (android.support.v7.widget.RecyclerView) bindings[2];
        // Views found by id keep their tags; only the root's tag is cleared.
        this.tvTitle = (android.widget.TextView) bindings[1];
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
     * The empty switch sends every notice to return false, which triggers no rebind.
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
    public static PropertySelectionDialogBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // view tag check
        if (!"layout/property_selection_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PropertySelectionDialogBinding(bindingComponent, view);
    }
}
