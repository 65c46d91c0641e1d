/*
 * Holds typed references to the views of the work item detail main layout: root, clContainer,
 * addComment, etComment and tvSend. No variables are declared and nothing is observed, so a
 * binding pass only clears the dirty bits and writes no view. Any text or listener on these views
 * has to be set through the fields directly.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.CustomCoordinatorLayout;
import com.huawei.devcloudmobile.R;

public class WorkItemDetailMainBinding extends ViewDataBinding {


    /**
     * Slot 0 is the tagged root, and sViewsWithIds places the four id-matched views in slots 1 to
     * 4 of the mapBindings array.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_container, 1);
        sViewsWithIds.put(R.id.add_comment, 2);
        sViewsWithIds.put(R.id.et_comment, 3);
        sViewsWithIds.put(R.id.tv_send, 4);
    }

    private long mDirtyFlags = -1L;
    public final LinearLayout addComment;
    public final CustomCoordinatorLayout clContainer;
    public final EditText etComment;
    public final LinearLayout root;
    public final TextView tvSend;


    public WorkItemDetailMainBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, which matches onFieldChange() never reporting a change.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.addComment = (LinearLayout) bindings[2];
        this.clContainer = (CustomCoordinatorLayout) bindings[1];
        this.etComment = (EditText) bindings[3];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.tvSend = (TextView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The single bit 0x1 only keeps hasPendingBindings() true until the first pass clears
            // it.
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
        // The bits are cleared under the lock; there is no view to update afterwards.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static WorkItemDetailMainBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view whose tag is not this layout's marker is rejected with a RuntimeException.
        if (!"layout/work_item_detail_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WorkItemDetailMainBinding(bindingComponent, view);
    }
}
