/*
 * Binds the insertion main layout, which has no variables or expressions. It finds its two views
 * once in the constructor and keeps the dirty-flag cycle the base class expects, with nothing to
 * apply when it runs.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.CustomCoordinatorLayout;
import com.huawei.devcloudmobile.R;

public class WorkItemInsertionMainBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final CustomCoordinatorLayout coordinatorLayout;
    public final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public WorkItemInsertionMainBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, so onFieldChange() always returns false.
        super(bindingComponent, root, 0);
        // Index 0 is the tagged root LinearLayout, found by tag and then untagged; index 1 is the
        // coordinator layout, located by its id through sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.coordinatorLayout = (CustomCoordinatorLayout) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Bit 1 is the only flag. executeBindings() clears it without touching any view, since there are no
        // expressions to bind.
        synchronized (this) {
            this.dirtyFlags = 1L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only clears the pending flag, so hasPendingBindings() becomes false; no view is changed.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    /**
     * Throws unless the view carries this layout's marker tag, so a wrong root is rejected before
     * any cast runs.
     */
    public static WorkItemInsertionMainBinding bind(View view, DataBindingComponent component) {
        if (!"layout/work_item_insertion_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new WorkItemInsertionMainBinding(component, view);
        }
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Maps the container id to index 1, the one read into coordinatorLayout.
        sViewsWithIds.put(R.id.cl_workiteminsertion_container, 1);
    }
}
