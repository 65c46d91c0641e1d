/*
 * Binds the pipeline list header layout by looking up nine views once and exposing them as final
 * fields; there are no data variables, so no view content is set here. The constructor collects
 * the views with mapBindings, tags the root and calls invalidateAll. That call marks the binding
 * dirty and asks for a rebind. executeBindings later takes the dirty flags and clears them.
 */
package com.huawei.devcloudmobile.databinding;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.BaseDialog.DecoratorViewPager;

/**
 * Data binding for the header_pipeline_list layout.
 */
public class HeaderPipelineListBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots in the array that mapBindings returns; slot 0 is kept for the root
     * view and the root is not listed here.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.toolbarlayout, 1);
        sViewsWithIds.put(R.id.tv_last_executed, 2);
        sViewsWithIds.put(R.id.vp_content, 3);
        sViewsWithIds.put(R.id.tv_allpipeline, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.iv_back, 6);
        sViewsWithIds.put(R.id.tv_finish, 7);
        sViewsWithIds.put(R.id.tb_subject, 8);
    }

    // views
    public final android.support.design.widget.AppBarLayout appBarLayout;
    public final android.widget.ImageView ivBack;
    public final android.widget.TextView tbSubject;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.support.design.widget.CollapsingToolbarLayout toolbarLayout;
    public final android.widget.TextView tvAllPipeline;
    public final android.widget.TextView tvFinish;
    public final android.widget.TextView tvLastExecuted;
    public final DecoratorViewPager vpContent;

    public HeaderPipelineListBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // The array has nine slots, one for the root plus the eight ids above; each cast below
        // reads the slot given to that id.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.appBarLayout = (android.support.design.widget.AppBarLayout) bindings[0];
        // Clears the layout tag that mapBindings used to find the root.
        this.appBarLayout.setTag(null);
        this.ivBack = (android.widget.ImageView) bindings[6];
        this.tbSubject = (android.widget.TextView) bindings[8];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[5];
        this.toolbarLayout = (android.support.design.widget.CollapsingToolbarLayout) bindings[1];
        this.tvAllPipeline = (android.widget.TextView) bindings[4];
        this.tvFinish = (android.widget.TextView) bindings[7];
        this.tvLastExecuted = (android.widget.TextView) bindings[2];
        this.vpContent = (com.huawei.devcloudmobile.View.BaseDialog.DecoratorViewPager) bindings[3];
        // Stores this binding as the root view's tag, so the same view can later be mapped back to
        // this object.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces every flag with the single full-rebind bit, because this layout has no
            // variables to track.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the all-ones starting value that the
            // constructor replaces.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        // No observable fields are registered, so a change report never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reads and clears the flags under the lock, so a flag set while binding runs is kept
            // for the next pass.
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

    public static HeaderPipelineListBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The tag check runs before construction; a missing tag is null, fails the equals test and
        // also throws.
        if (!"layout/header_pipeline_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HeaderPipelineListBinding(bindingComponent, view);
    }
}
