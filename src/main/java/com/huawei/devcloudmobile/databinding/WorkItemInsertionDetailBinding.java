/*
 * Connects the ivAction image of the work item insertion detail layout to an
 * InsertionDetailViewController.OnClick handler. setOnClickHandler() stores the handler and sets
 * bit 0x1, and invalidateAll() sets 0x2. Either bit makes executeBindings() install a click
 * listener that forwards to the handler, or remove it when the handler is null. The RecyclerView
 * is located but never bound.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.detail.InsertionDetailViewController;
import com.huawei.devcloudmobile.R;

public class WorkItemInsertionDetailBinding extends ViewDataBinding {


    /**
     * Only rlvWorkItemInsertion is found by id, at slot 2; the root container and ivAction come
     * from binding tags at slots 0 and 1.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rlv_work_item_insertion, 2);
    }

    private long mDirtyFlags = -1L;
    public final ImageView ivAction;

    /**
     * Not observed, since the constructor passes 0 observed fields, so only setOnClickHandler()
     * can trigger a rebind for it.
     */
    private InsertionDetailViewController.OnClick onClickHandler;
    public final RecyclerView rlvWorkItemInsertion;
    private final LinearLayout container;
    /**
     * Kept across passes and re-pointed at each new handler rather than recreated.
     */
    private OnClickListenerImpl mOnClickListener;

    public WorkItemInsertionDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.ivAction = (ImageView) bindings[1];
        this.ivAction.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.rlvWorkItemInsertion = (RecyclerView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void setOnClickHandler(InsertionDetailViewController.OnClick onClickHandler) {
        this.onClickHandler = onClickHandler;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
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
        OnClickListenerImpl onClickHandlerAndroidViewViewViewAndroidDatabindingAdaptersViewBindingAdapterOnClickListener = null;

        InsertionDetailViewController.OnClick onClickHandler = this.onClickHandler;

        // Mask 0x3 covers both the handler bit and the invalidateAll() bit.
        if ((dirtyFlags & 0x3L) != 0) {

                if (onClickHandler != null) {
                    onClickHandlerAndroidViewViewViewAndroidDatabindingAdaptersViewBindingAdapterOnClickListener = (((mOnClickListener == null) ? (mOnClickListener = new OnClickListenerImpl()) : mOnClickListener).setOnClickHandler(onClickHandler));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // When the handler is null the listener is still null here, so any earlier listener is
            // removed from ivAction.
            this.ivAction.setOnClickListener(onClickHandlerAndroidViewViewViewAndroidDatabindingAdaptersViewBindingAdapterOnClickListener);
        }
    }

    public static WorkItemInsertionDetailBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws a RuntimeException unless the root carries this layout's marker tag.
        if (!"layout/work_item_insertion_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WorkItemInsertionDetailBinding(bindingComponent, view);
    }
    public static class OnClickListenerImpl implements View.OnClickListener{
        private InsertionDetailViewController.OnClick onClickHandler;
        public OnClickListenerImpl setOnClickHandler(InsertionDetailViewController.OnClick onClickHandler) {
            this.onClickHandler = onClickHandler;
            // Returns null for a null handler, so executeBindings() installs no forwarding
            // listener.
            return this.onClickHandler == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Forwards the clicked view unchanged to the handler.
            this.onClickHandler.onClick(arg0);
        }
    }
}
