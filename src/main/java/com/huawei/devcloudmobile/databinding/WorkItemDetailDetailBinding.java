/*
 * Binds a detail layout whose root LinearLayout holds a RecyclerView and a fold ImageView. It has
 * no variables, so it only maps views and keeps a dirty flag that rebinding clears. The recycler
 * and fold icon are found by resource ID through sViewsWithIds and the root by its tag. bind
 * refuses a view whose layout tag does not match.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.R;

public class WorkItemDetailDetailBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The values 1 and 2 are the slots in the mapBindings array where the views with these IDs
        // land.
        sViewsWithIds.put(R.id.recycler, 1);
        sViewsWithIds.put(R.id.iv_fold, 2);
    }

    public final ImageView foldIcon;
    private final LinearLayout rootLayout;
    public final RecyclerView recycler;
    private long mDirtyFlags = -1;

    public WorkItemDetailDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.foldIcon = (ImageView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // recycler and foldIcon keep their tags because they were matched by ID, not by a binding
        // tag; only the root's tag is cleared.
        this.recycler = (RecyclerView) bindings[1];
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static WorkItemDetailDetailBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/work_item_detail_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WorkItemDetailDetailBinding(bindingComponent, view);
    }
}
