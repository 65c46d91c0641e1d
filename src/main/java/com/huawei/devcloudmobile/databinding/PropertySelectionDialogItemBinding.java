/*
 * Shows one choice in the property selection list: tvName gets the item's name, and ivCheck is
 * shown only while checked is Boolean.TRUE. setDialogItem() registers the item for change notices
 * and marks a full reread, while the item's own notices set single bits through
 * onViewModelChanged(). executeBindings() clears the bits under the lock, reads name and checked
 * only where their masks match, and writes only those views. llDialogItem is looked up by id and
 * never set here.
 */
package com.huawei.devcloudmobile.databinding;

import android.view.View;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.DialogItemViewModel;
import com.huawei.devcloudmobile.R;

/**
 * Binds property_selection_dialog_item to a DialogItemViewModel. Bits: 0x1 a new item or fieldId
 * 0, 0x2 fieldId 36, 0x4 fieldId 11, 0x8 the full refresh from invalidateAll().
 */
public class PropertySelectionDialogItemBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only ll_dialog_item needs an id lookup, which places it at index 3. tvName and ivCheck
        // come through at 1 and 2 without one.
        sViewsWithIds.put(R.id.ll_dialog_item, 3);
    }
    // views
    public final android.widget.ImageView ivCheck;
    /**
     * No binding writes this view, and its tag is left as is.
     */
    public final android.widget.LinearLayout llDialogItem;
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView tvName;
    // variables
    private DialogItemViewModel mDialogItem;
    // pending change bits, all set until the first rebind
    private long mDirtyFlags = -1L;

    public PropertySelectionDialogItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observable slot, the one setDialogItem() registers in.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.ivCheck = (android.widget.ImageView) bindings[2];
        this.ivCheck.setTag(null);
        this.llDialogItem = (android.widget.LinearLayout) bindings[3];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvName = (android.widget.TextView) bindings[1];
        this.tvName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x8 is in both read masks, 0xb and 0xd, so a full refresh rereads the name and the
            // checked state.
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

    /**
     * Registering slot 0 before storing the item routes its field changes to onFieldChange() as localFieldId
     * 0. 0x1 rereads both name and checked.
     */
    public void setDialogItem(DialogItemViewModel DialogItem) {
        updateRegistration(0, DialogItem);
        this.mDialogItem = DialogItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Fires this binding's own property callback with the id as given.
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only one ever registered.
        switch (localFieldId) {
            case 0 :
                return onViewModelChanged((DialogItemViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Bit 0x2 sits only in the name mask 0xb and bit 0x4 only in the checked mask 0xd, so each of
     * those notices refreshes one view, while 0x1 refreshes both. Any other id returns false and
     * triggers nothing.
     */
    private boolean onViewModelChanged(DialogItemViewModel DialogItem, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 36: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 11: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing under the lock means a notice that lands during this pass sets a new
        // bit for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With no item, name and checked both stay null, so tvName is cleared and ivCheck hidden
        // with GONE.
        java.lang.Boolean dialogItemChecked = null;
        java.lang.String dialogItemName = null;
        com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.DialogItemViewModel dialogItem = mDialogItem;
        int dialogItemCheckedViewVISIBLEViewGONE = 0;

        // 0xf covers every input bit.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xbL) != 0) {

                    if (dialogItem != null) {
                        // read dialogItem.name
                        dialogItemName = dialogItem.getName();
                    }
            }
            // Example: a checked change sets 0x4. 0x4 & 0xd is nonzero and 0x4 & 0xb is zero, so
            // only ivCheck is rewritten.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (dialogItem != null) {
                        // read dialogItem.checked
                        dialogItemChecked = dialogItem.getChecked();
                    }
                if((dirtyFlags & 0xdL) != 0) {
                    if(java.lang.Boolean.TRUE.equals(dialogItemChecked)) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                    // read dialogItem.checked ? View.VISIBLE : View.GONE
                    dialogItemCheckedViewVISIBLEViewGONE = ((java.lang.Boolean.TRUE.equals(dialogItemChecked)) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }

        if ((dirtyFlags & 0xdL) != 0) {
            this.ivCheck.setVisibility(dialogItemCheckedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, dialogItemName);
        }
    }

    /**
     * Throws a RuntimeException naming the tag found unless the root carries exactly this layout's
     * tag; otherwise it builds a new binding on that root.
     */
    public static PropertySelectionDialogItemBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // view tag check
        if (!"layout/property_selection_dialog_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PropertySelectionDialogItemBinding(bindingComponent, view);
    }
}
