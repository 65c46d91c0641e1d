/*
 * Shows one parameter item in three views: an editable value field, a read-only value text and a
 * name label. setItem registers the item for change callbacks and marks it dirty. Later
 * notifications reach onFieldChange, which ORs one bit per changed property. executeBindings takes
 * and clears those bits under the lock and re-reads only the getters whose masks match. Bit 0x1
 * means the whole item changed, 0x2 and 0x4 mean one property changed, and 0x8 marks a full
 * invalidation.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineExecuteParamsItemNormal;

public class PipelineExecuteParamsItemTypeNormalBinding extends ViewDataBinding {
    private static final IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = null;
    // views
    public final EditText etValue;
    private final LinearLayout container;
    public final TextView nameText;
    public final TextView tvValue;
    // variables
    private PipelineExecuteParamsItemNormal item;

    @Override
    protected void executeBindings() {
        // Take and clear the flags under the lock, so a change that arrives during this pass sets
        // fresh bits for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemValue = null;
        java.lang.String itemName = null;
        com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineExecuteParamsItemNormal item = this.item;

        if ((dirtyFlags & 0xfL) != 0L) {


            // Mask 0xd is 0x1|0x4|0x8, so the value is re-read after a new item, a 0x4 property
            // change or invalidateAll; a change that set only 0x2 skips this getter.
            if (((dirtyFlags & 0xdL) != 0L)) {

                    // With a null item, itemValue stays null and both value views are set to null.
                    if (item != null) {
                        // read item.value
                        itemValue = item.getValue();
                    }
            }
            // Mask 0xb is 0x1|0x2|0x8, so the name follows bit 0x2 rather than 0x4.
            if (((dirtyFlags & 0xbL) != 0L)) {

                    if (item != null) {
                        // read item.name
                        itemName = item.getName();
                    }
            }
        }
        if ((dirtyFlags & 0xdL) != 0L) {

            // One string feeds both the editable field and the read-only text, so after a pass
            // they show the same value.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.etValue, itemValue);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvValue, itemValue);
        }
        if ((dirtyFlags & 0xbL) != 0L) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, itemName);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PipelineExecuteParamsItemTypeNormalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // With a null viewIdMap, all four slots are filled from binding tags, and each tag is
        // cleared once its view is taken.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap);
        this.etValue = (EditText) bindings[3];
        this.etValue.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        this.tvValue = (TextView) bindings[2];
        this.tvValue.setTag(null);
        setRootTag(root);
        // invalidateAll replaces the all-ones starting flags with 0x8 and schedules the first
        // pass.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineExecuteParamsItemNormal) variable, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineExecuteParamsItemNormal ItemNormal, int fieldId) {
        // Field id 0 marks the whole item (0x1), 39 sets 0x2 and refreshes only the name, and 40
        // sets 0x4 and refreshes only the value; returning true asks for a rebind, while any other
        // id returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 39) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 40) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    public void setItem(com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineExecuteParamsItemNormal Item) {
        // Registering under local id 0 detaches the previous item's listener, so only the current
        // item's notifications reach onFieldChange.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized(this) {
            // Bit 0x1 lies in both 0xb and 0xd, so a new or null item refreshes both name and
            // value.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    public static PipelineExecuteParamsItemTypeNormalBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other view throws rather than being cast into
        // the wrong slots.
        if (!"layout/pipeline_execute_params_item_type_normal_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PipelineExecuteParamsItemTypeNormalBinding(bindingComponent, view);
    }
}
