/*
 * Typed view holder for the newer pipeline screen. It covers a header (rl_title, exposed as
 * pipelineHeader) with back button, title and search button, a PullToRefreshLayout and
 * PullableRecyclerView, and a running-pipelines area with its count text. Eleven views are
 * collected in the constructor, the root by its tag and ten by id, and all but the root are
 * exposed as public fields. No data is bound: invalidateAll sets 0x1 and executeBindings clears it
 * without touching a view.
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

public class FragmentPipelineNewBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots: container 1, header 2, back 3, title 4, search 5, refresh 6, list 7, running area
        // 8, count row 9, count text 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_pipeline_container, 1);
        sViewsWithIds.put(R.id.rl_title, 2);
        sViewsWithIds.put(R.id.devcloud_pipeline_header_back, 3);
        sViewsWithIds.put(R.id.devcloud_setting_title, 4);
        sViewsWithIds.put(R.id.ib_pipeline_search, 5);
        sViewsWithIds.put(R.id.refresh_view, 6);
        sViewsWithIds.put(R
                .id.rcl_view, 7);
        sViewsWithIds.put(R.id.rl_pipeline_running, 8);
        sViewsWithIds.put(R.id.ll_pipeline_running_count, 9);
        sViewsWithIds.put(R.id.tv_pipeline_running_count, 10);

    }

    public final ImageButton headerBack;

    public final TextView settingTitle;

    public final ImageButton ibPipelineSearch;

    public final LinearLayout llPipelineRunningCount;

    private final LinearLayout llRoot;

    public final PullableRecyclerView rclView;

    public final PullToRefreshLayout refreshView;

    public final RelativeLayout rlPipelineContainer;

    public final RelativeLayout rlPipelineRunning;

    /**
     * Bound from R.id.rl_title; the field name differs from the id.
     */
    public final RelativeLayout pipelineHeader;

    public final TextView tvPipelineRunningCount;

    /**
     * Reset to 0x1 before the constructor ends.
     */
    private long dirtyFlags = -1L;

    public FragmentPipelineNewBinding(DataBindingComponent bindingComponent, View root) {

        // This layout has no observed objects.
        super(bindingComponent, root, 0);

        // 11 is the root plus ten ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);

        this.headerBack = (ImageButton) bindings[3];

        this.settingTitle = (TextView) bindings[4];

        this.ibPipelineSearch = (ImageButton) bindings[5];

        this.llPipelineRunningCount = (LinearLayout) bindings[9];

        this.llRoot = (LinearLayout) bindings[0];

        // Clears the root's binding tag after the root has been found.
        this.llRoot.setTag(null);

        this.rclView = (PullableRecyclerView) bindings[7];

        this.refreshView = (PullToRefreshLayout) bindings[6];

        this.rlPipelineContainer = (RelativeLayout) bindings[1];

        this.rlPipelineRunning = (RelativeLayout) bindings[8];

        this.pipelineHeader = (RelativeLayout) bindings[2];

        this.tvPipelineRunningCount = (TextView) bindings[10];

        setRootTag(root);

        // Leaves one pending pass with nothing to write.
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

            // Pending only until executeBindings consumes the bit.
            if (dirtyFlags != 0) return true;

        }

        return false;

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // No local fields, so every change report returns false.
        switch (localFieldId) {

        }

        return false;

    }

    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;

        synchronized (this) {

            // Consumed under the same lock that invalidateAll takes.
            dirtyFlags = this.dirtyFlags;

            this.dirtyFlags = 0;

        }

    }

    public static FragmentPipelineNewBinding bind(View view, DataBindingComponent bindingComponent) {

        // Views tagged for another layout are refused with an exception.
        if (!"layout/fragment_pipeline_new_0".equals(view.getTag())) {

            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());

        }

        return new FragmentPipelineNewBinding(bindingComponent, view);

    }

}
