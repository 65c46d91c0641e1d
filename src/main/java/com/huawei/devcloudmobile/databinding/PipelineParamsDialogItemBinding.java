/*
 * Shows one dialog parameter as a name text and a display-value text. setItem registers the item
 * under local id 0 and sets bit 0x1. Notifications from the item reach onFieldChange, which ORs
 * 0x2 or 0x4 for single-property changes. executeBindings takes and clears the bits under the
 * lock, then re-reads only the getters whose masks match. invalidateAll uses bit 0x8 to force both
 * views to refresh.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineParamsDialogItem;

public class PipelineParamsDialogItemBinding extends ViewDataBinding {
    private static final IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = null;
    // views
    private final LinearLayout rootLayout;
    private final TextView nameText;
    private final TextView valueText;
    // variables
    private PipelineParamsDialogItem item;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing under one lock keeps any bit set during this pass for the next one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String itemName = null;
        java.lang.String itemDisplayValue = null;
        com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineParamsDialogItem item = this.item;

        if ((dirtyFlags & 0xfL) != 0L) {


            // Mask 0xb is 0x1|0x2|0x8: the name is re-read after a new item, a field-39 change or
            // invalidateAll.
            if (((dirtyFlags & 0xbL) != 0L)) {

                    // A null item leaves both strings null, so both texts are set to null.
                    if (item != null) {
                        // read item.name
                        itemName = item.getName();
                    }
            }
            // Mask 0xd is 0x1|0x4|0x8, so a field-40 change refreshes only the display value, and
            // a field-39 change leaves it alone.
            if (((dirtyFlags & 0xdL) != 0L)) {

                    if (item != null) {
                        // read item.displayValue
                        itemDisplayValue = item.getDisplayValue();
                    }
            }
        }
        if ((dirtyFlags & 0xbL) != 0L) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, itemName);
        }
        if ((dirtyFlags & 0xdL) != 0L) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.valueText, itemDisplayValue);
        }
    }
    // dirty flag
    private long dirtyFlags = 0xffffffffffffffffL;

    public PipelineParamsDialogItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Three slots come from binding tags alone, since viewIdMap is null.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        this.valueText = (TextView) bindings[2];
        this.valueText.setTag(null);
        setRootTag(root);
        // invalidateAll sets 0x8, replacing the all-ones start value, and schedules the first
        // pass.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineParamsDialogItem) variable, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineParamsDialogItem ItemNormal, int fieldId) {
        // For example, field id 39 sets 0x2, which only mask 0xb contains, so only nameText is
        // rewritten; unknown ids return false and cause no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 39) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 40) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    public void setItem(com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineParamsDialogItem Item) {
        // Local id 0 ties this item's notifications to onFieldChange and drops the previous item's
        // listener.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized(this) {
            // Bit 0x1 lies in both masks, so a new item refreshes both views.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    public static PipelineParamsDialogItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted; any other tag throws.
        if (!"layout/pipeline_params_dialog_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PipelineParamsDialogItemBinding(bindingComponent, view);
    }
}
