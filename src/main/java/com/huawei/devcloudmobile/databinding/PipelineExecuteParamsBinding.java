/*
 * Binds the pipeline execute-parameters layout without any variables: it only looks up the title
 * bar, back icon, execute text, empty-state text and recycler and exposes them as fields. It
 * registers no observable, and onFieldChange always reports no change. executeBindings only clears
 * the pending flag, so a rebind leaves every view as it is.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;

public class PipelineExecuteParamsBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ll_container, iv_back, tv_execute, tv_no_params and recycler to slots 1 to 5. Three
     * fields carry other names than their ids: titleBar, emptyView and recyclerView.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ImageView ivBack;
    public final LinearLayout titleBar;
    private final LinearLayout mboundView0;
    private long mDirtyFlags;
    public final RecyclerView recyclerView;
    public final TextView tvExecute;
    public final TextView emptyView;

    public static PipelineExecuteParamsBinding bind(View view, DataBindingComponent dataBindingComponent) {
        if ("layout/pipeline_execute_params_0".equals(view.getTag())) {
            return new PipelineExecuteParamsBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1 is the only flag value this binding uses.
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

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_container, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.tv_execute, 3);
        sViewsWithIds.put(R.id.tv_no_params, 4);
        sViewsWithIds.put(R.id.recycler, 5);
    }

    public PipelineExecuteParamsBinding(DataBindingComponent dataBindingComponent, View view) {
        // 0 observed local fields, since there is no variable to watch.
        super(dataBindingComponent, view, 0);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(dataBindingComponent, view, 6, sIncludes, sViewsWithIds);
        this.ivBack = (ImageView) bindings[2];
        this.titleBar = (LinearLayout) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Only the root, slot 0, is found by binding tag and has its tag cleared; slots 1 to 5
        // come from sViewsWithIds.
        this.mboundView0.setTag(null);
        this.recyclerView = (RecyclerView) bindings[5];
        this.tvExecute = (TextView) bindings[3];
        this.emptyView = (TextView) bindings[4];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }
}
