/*
 * Typed view holder for the pipeline list screen, with a header back button, a title, a search
 * button, a PullToRefreshLayout and a PullableRecyclerView. The constructor collects seven views,
 * the root by its tag and six by id, and exposes all but the root as public fields. With no bound
 * data, the dirty bit set by invalidateAll is cleared by executeBindings without any view update.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.List.Recycler.PullToRefreshLayout;
import com.huawei.devcloudmobile.View.List.Recycler.PullableRecyclerView;

public class FragmentPipelineBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 6 in the order listed; slot 0 is the tagged root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_pipeline_container, 1);
        sViewsWithIds.put(R.id.devcloud_pipeline_header_back, 2);
        sViewsWithIds.put(R.id.devcloud_setting_title, 3);
        sViewsWithIds.put(R.id.ib_pipeline_search, 4);
        sViewsWithIds.put(R.id.refresh_view, 5);
        sViewsWithIds.put(R.id.rcl_view, 6);

    }

    public final ImageButton headerBack;

    public final TextView settingTitle;

    public final ImageButton ibPipelineSearch;

    public final LinearLayout llPipelineContainer;

    private final LinearLayout llRoot;

    public final PullableRecyclerView rclView;

    public final PullToRefreshLayout refreshView;

    /**
     * Reset to 0x1 by invalidateAll at the end of the constructor.
     */
    private long dirtyFlags = -1L;

    public FragmentPipelineBinding(DataBindingComponent bindingComponent, View root) {

        // 0 observed objects, since nothing in this layout is data-bound.
        super(bindingComponent, root, 0);

        // 7 is the root plus six ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);

        this.headerBack = (ImageButton) bindings[2];

        this.settingTitle = (TextView) bindings[3];

        this.ibPipelineSearch = (ImageButton) bindings[4];

        this.llPipelineContainer = (LinearLayout) bindings[1];

        this.llRoot = (LinearLayout) bindings[0];

        this.llRoot.setTag(null);

        this.rclView = (PullableRecyclerView) bindings[6];

        this.refreshView = (PullToRefreshLayout) bindings[5];

        setRootTag(root);

        // Queues a first pass, which only clears the bit.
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

            // True from invalidateAll until executeBindings takes the bits.
            if (dirtyFlags != 0) return true;

        }

        return false;

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // Nothing is observed, so every change report is declined.
        switch (localFieldId) {

        }

        return false;

    }

    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;

        synchronized (this) {

            // Taken and cleared under the lock, so an invalidation racing this pass is not lost.
            dirtyFlags = this.dirtyFlags;

            this.dirtyFlags = 0;

        }

    }

    public static FragmentPipelineBinding bind(View view, DataBindingComponent bindingComponent) {

        // A view tagged for another layout throws.
        if (!"layout/fragment_pipeline_0".equals(view.getTag())) {

            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());

        }

        return new FragmentPipelineBinding(bindingComponent, view);

    }

}
