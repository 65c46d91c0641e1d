/*
 * Binds the attachment header layout: six views are found by id, and the root LinearLayout is
 * found through its layout tag. The binding reserves one observable slot for an
 * InsertionAttachmentItemViewModel. onFieldChange sends slot-0 changes to onChangeModel, which
 * sets flag 0x1 and reports true so the base class schedules a rebind. executeBindings only takes
 * and clears the flags; it sets no view properties.
 */
package com.huawei.devcloudmobile.databinding;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.attachment.InsertionAttachmentItemViewModel;
import com.huawei.devcloudmobile.R;

/**
 * Data binding for the header_work_insertion_attachment layout.
 */
public class HeaderWorkInsertionAttachmentBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slot numbers 1 to 6 index the array from mapBindings; slot 0 is the root.
        sViewsWithIds.put(R.id.fl_container, 1);
        sViewsWithIds.put(R.id.iv_image, 2);
        sViewsWithIds.put(R.id.iv_pic_icon, 3);
        sViewsWithIds.put(R.id.iv_delete, 4);
        sViewsWithIds.put(R.id.iv_mask, 5);
        sViewsWithIds.put(R.id.tv_name, 6);
    }

    // views
    public final android.widget.FrameLayout flContainer;
    public final android.widget.ImageView ivDelete;
    public final android.widget.ImageView ivImage;
    public final android.widget.ImageView ivMask;
    public final android.widget.ImageView ivPicIcon;
    public final android.widget.LinearLayout llRoot;
    public final android.widget.TextView tvName;

    public HeaderWorkInsertionAttachmentBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // The third argument reserves one observable slot, which onFieldChange reads as
        // localFieldId 0.
        super(bindingComponent, root, 1);
        // Seven slots: the root plus the six mapped ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.flContainer = (android.widget.FrameLayout) bindings[1];
        this.ivDelete = (android.widget.ImageView) bindings[4];
        this.ivImage = (android.widget.ImageView) bindings[2];
        this.ivMask = (android.widget.ImageView) bindings[5];
        this.ivPicIcon = (android.widget.ImageView) bindings[3];
        this.llRoot = (android.widget.LinearLayout) bindings[0];
        // Clearing the root's layout tag leaves room for setRootTag to store the binding there.
        this.llRoot.setTag(null);
        this.tvName = (android.widget.TextView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is the full-rebind flag, because bit 0x1 belongs to the model.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setModel(InsertionAttachmentItemViewModel Model) {
        // the model is not bound to any view
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        // Only slot 0 exists; any other id falls through to false.
        switch (localFieldId) {
            case 0 :
                return onChangeModel((InsertionAttachmentItemViewModel) variable, variableId);
        }
        return false;
    }

    private boolean onChangeModel(InsertionAttachmentItemViewModel Model, int fieldId) {
        switch (fieldId) {
            // Field id 0 is the id the data binding library uses when all properties of an
            // observable change.
            case 0: {
                synchronized (this) {
                    // The OR keeps any full-rebind bit that is already set.
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and the reset happen together under the lock, so a concurrent flag update
        // is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/

    public static HeaderWorkInsertionAttachmentBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a view whose tag names this layout; any other tag, including null, throws.
        if (!"layout/header_work_insertion_attachment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HeaderWorkInsertionAttachmentBinding(bindingComponent, view);
    }
}
