/*
 * Typed view holder for the running-pipelines screen, with a title bar holding a back button and a
 * running count, plus a PullToRefreshLayout and a PullableRecyclerView. The constructor collects
 * seven views by slot, the root through its tag and six through sViewsWithIds, and keeps the root
 * private. executeBindings only clears the 0x1 bit left by invalidateAll, because nothing here is
 * bound to data.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.List.Recycler.PullToRefreshLayout;
import com.huawei.devcloudmobile.View.List.Recycler.PullableRecyclerView;

public class FragmentPipelineRunningBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Six ids in slots 1 to 6; the tagged root takes slot 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_pipeline_container, 1);
        sViewsWithIds.put(R.id.rl_title, 2);
        sViewsWithIds.put(R
                .id.devcloud_pipeline_header_back, 3);
        sViewsWithIds.put(R.id.tv_pipeline_running_count, 4);
        sViewsWithIds.put(R.id.refresh_view, 5);
        sViewsWithIds.put(R.id.rcl_view, 6);

    }

    public final ImageButton headerBack;

    private final LinearLayout llRoot;

    public final PullableRecyclerView rclView;

    public final PullToRefreshLayout refreshView;

    public final RelativeLayout rlPipelineContainer;

    public final RelativeLayout rlTitle;

    public final TextView tvPipelineRunningCount;

    /**
     * The constructor's invalidateAll sets it to 0x1.
     */
    private long dirtyFlags = -1L;

    public FragmentPipelineRunningBinding(DataBindingComponent bindingComponent, View root) {

        // 0 observed objects.
        super(bindingComponent, root, 0);

        // 7 slots: the root plus six ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);

        this.headerBack = (ImageButton) bindings[3];

        this.llRoot = (LinearLayout) bindings[0];

        // Clears the root's tag once the root is located.
        this.llRoot.setTag(null);

        this.rclView = (PullableRecyclerView) bindings[6];

        this.refreshView = (PullToRefreshLayout) bindings[5];

        this.rlPipelineContainer = (RelativeLayout) bindings[1];

        this.rlTitle = (RelativeLayout) bindings[2];

        this.tvPipelineRunningCount = (TextView) bindings[4];

        setRootTag(root);

        // Queues a first pass that just clears the bit.
        invalidateAll();

    }

    @Override
    public void invalidateAll() {

        synchronized (this) {

            dirtyFlags = 0x1L;

        }

        requestRebind();

    }

    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {

            // True until executeBindings clears the bit.
            if (dirtyFlags != 0) return true;

        }

        return false;

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // No observed fields exist, so nothing here triggers a rebind.
        switch (localFieldId) {

        }

        return false;

    }

    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;

        synchronized (this) {

            // Taken and zeroed under the lock, so a racing invalidateAll stays pending.
            dirtyFlags = this.dirtyFlags;

            this.dirtyFlags = 0;

        }

    }

    public static FragmentPipelineRunningBinding bind(View view, DataBindingComponent bindingComponent) {

        // A mismatched tag throws instead of binding the wrong layout.
        if (!"layout/fragment_pipeline_running_0".equals(view.getTag())) {

            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());

        }

        return new FragmentPipelineRunningBinding(bindingComponent, view);

    }

}
