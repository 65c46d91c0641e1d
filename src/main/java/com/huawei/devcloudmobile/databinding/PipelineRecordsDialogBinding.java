/*
 * Holds the views of a records dialog: a height-limited container, a list and an empty-state text,
 * with no bound variables. Construction maps the three views and requests one pass, and that pass
 * only clears the flags. The list and the empty text are exposed as public fields for callers to
 * drive directly.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.MaxHeightLayout;
import com.huawei.devcloudmobile.R;

public class PipelineRecordsDialogBinding extends ViewDataBinding {
    private static final IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // tv_no_records maps to slot 1 and recycler to slot 2, found by id, while slot 0 is the
        // tagged root.
        viewIdMap.put(R.id.tv_no_records, 1);
        viewIdMap.put(R.id.recycler, 2);
    }

    private long mDirtyFlags = -1L;
    public final MaxHeightLayout recordsContainer;
    public final RecyclerView recycler;
    public final TextView emptyText;

    @Override
    protected void executeBindings() {
        // Nothing is bound, so the pass just resets the flags and ends the pending state.
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public PipelineRecordsDialogBinding(DataBindingComponent dataBindingComponent, View view) {
        super(dataBindingComponent, view, 0);
        Object[] bindings = mapBindings(dataBindingComponent, view, 3, includedLayouts, viewIdMap);
        this.recordsContainer = (MaxHeightLayout) bindings[0];
        this.recordsContainer.setTag(null);
        // Views found by id keep their tags, so only the root's tag is cleared.
        this.recycler = (RecyclerView) bindings[2];
        this.emptyText = (TextView) bindings[1];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A nonzero value makes hasPendingBindings true until the next pass.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Without registered variables, no field change can request a rebind.
        return false;
    }

    public static PipelineRecordsDialogBinding bind(View view, DataBindingComponent dataBindingComponent) {
        // The view must carry this layout's tag, or construction is refused with an exception.
        if ("layout/pipeline_records_dialog_0".equals(view.getTag())) {
            return new PipelineRecordsDialogBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
