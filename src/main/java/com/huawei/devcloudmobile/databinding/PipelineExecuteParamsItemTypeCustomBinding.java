/*
 * Keeps a custom execute-parameter row in step with a PipelineExecuteParamsItemCustom, putting
 * getName into tvTitle and getValue into valueLayout. setItemCustom registers the item as local
 * field 0, and its property changes reach onChangeItemCustom, which sets one bit per property in
 * mDirtyFlags. executeBindings snapshots and clears the bits under the lock and sets only the
 * texts whose mask is hit.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineExecuteParamsItemCustom;

public class PipelineExecuteParamsItemTypeCustomBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null, because all three views, slots 0 to 2, are found by binding tag and then untagged.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private PipelineExecuteParamsItemCustom mItemCustom;
    /**
     * Bit 1 is the whole item, 2 the name, 4 the value and 8 a full refresh. Mask 11 (1, 2, 8)
     * governs tvTitle and mask 13 (1, 4, 8) governs valueLayout.
     */
    private long mDirtyFlags;
    private final LinearLayout llRoot;
    public final TextView tvTitle;
    public final TextView valueLayout;

    public static PipelineExecuteParamsItemTypeCustomBinding bind(View view, DataBindingComponent dataBindingComponent) {
        if ("layout/pipeline_execute_params_item_type_custom_0".equals(view.getTag())) {
            return new PipelineExecuteParamsItemTypeCustomBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 8 lies in both masks, 11 and 13, so the next pass sets both texts.
            this.mDirtyFlags = 8;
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

    public PipelineExecuteParamsItemTypeCustomBinding(DataBindingComponent dataBindingComponent, View view) {
        super(dataBindingComponent, view, 1);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(dataBindingComponent, view, 3, sIncludes, sViewsWithIds);
        this.llRoot = (LinearLayout) bindings[0];
        this.llRoot.setTag(null);
        this.tvTitle = (TextView) bindings[1];
        this.tvTitle.setTag(null);
        this.valueLayout = (TextView) bindings[2];
        this.valueLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItemCustom((PipelineExecuteParamsItemCustom) object, fieldId);
            default:
                return false;
        }
    }

    // Marks the dirty bit of the item property that changed.
    private boolean onChangeItemCustom(PipelineExecuteParamsItemCustom pipelineExecuteParamsItemCustom, int fieldId) {
        // Id 0 (all properties) sets bit 1, id 39 sets bit 2 for tvTitle, and id 40 sets bit 4 for
        // valueLayout. Other ids return false and trigger no rebind.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            case 39:
                synchronized (this) {
                    this.mDirtyFlags |= 2;
                }
                return true;
            case 40:
                synchronized (this) {
                    this.mDirtyFlags |= 4;
                }
                return true;
            default:
                return false;
        }
    }

    public void setItemCustom(PipelineExecuteParamsItemCustom pipelineExecuteParamsItemCustom) {
        // Registration comes before assignment so the listener moves to the new item. A null item
        // makes the next pass set both texts to null.
        updateRegistration(0, pipelineExecuteParamsItemCustom);
        this.mItemCustom = pipelineExecuteParamsItemCustom;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String name;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String value = null;
        PipelineExecuteParamsItemCustom pipelineExecuteParamsItemCustom = this.mItemCustom;
        if ((15 & dirtyFlags) != 0) {
            // The value is read first, so both exits below can use it.
            if ((13 & dirtyFlags) != 0 && pipelineExecuteParamsItemCustom != null) {
                value = pipelineExecuteParamsItemCustom.getValue();
            }
            // Path for a non-null item with the name bit set. Example: a name change gives flags
            // 2; 11 & 2 is nonzero, so tvTitle is set, and 13 & 2 is zero, so valueLayout is left
            // alone before the return.
            if (!((11 & dirtyFlags) == 0 || pipelineExecuteParamsItemCustom == null)) {
                name = pipelineExecuteParamsItemCustom.getName();
                if ((11 & dirtyFlags) != 0) {
                    TextViewBindingAdapter.setText(this.tvTitle, name);
                }
                if ((13 & dirtyFlags) != 0) {
                    TextViewBindingAdapter.setText(this.valueLayout, value);
                }
                return;
            }
        }
        // This point is reached for a null item, where both texts become null. It is also reached
        // when only the value changed: with dirtyFlags = 4, 11 & 4 is 0, so only valueLayout is set, to the
        // value read above.
        name = null;
        if ((11 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.tvTitle, name);
        }
        if ((13 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.valueLayout, value);
        }
    }
}
