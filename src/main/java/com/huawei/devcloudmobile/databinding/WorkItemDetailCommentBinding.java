/*
 * Binds a layout whose only bound view is a RecyclerView, exposed as recyclerView. No view model
 * is attached, so a rebind only clears the dirty flag. The constructor maps the root's tagged
 * views, clears their tags, stores the binding on the root and requests a first pass; bind checks
 * the root's layout tag before building it.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

public class WorkItemDetailCommentBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final RecyclerView recyclerView;
    private long mDirtyFlags = -1;

    public WorkItemDetailCommentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings returns one slot per tagged view, and index 0 is the RecyclerView; the null
        // include and ID tables mean nothing is looked up by resource ID.
        Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.recyclerView = (RecyclerView) bindings[0];
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // There are no variables to write, so taking the flags and zeroing them is the whole
            // rebind; after it, hasPendingBindings reports false until invalidateAll sets bit 0x1
            // again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static WorkItemDetailCommentBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/work_item_detail_comment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WorkItemDetailCommentBinding(bindingComponent, view);
    }
}
