/*
 * Renders one attachment row from an AttachmentItemViewModel: the name in tvName, the progress as
 * a percent string in tvProgress, a status icon in ivStatus, and ivFailed shown or hidden.
 * setAttachment() and the model's field notices set bits under the lock. executeBindings() takes
 * and clears them, calls only the getters whose masks match and writes only the matching views.
 * flContainer, ivPicIcon, ivMask, tvFailed and tvReupload are found by id and left for callers to
 * drive.
 */
package com.huawei.devcloudmobile.databinding;

import android.view.View;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.attachment.AttachmentItemViewModel;
import com.huawei.devcloudmobile.R;

/**
 * Binds one attachment row to an AttachmentItemViewModel. Bits: 0x1 a new attachment or fieldId 0,
 * 0x2 fieldId 55, 0x4 fieldId 18, 0x8 fieldId 46, 0x10 fieldId 26, 0x20 the full refresh from invalidateAll().
 */
public class WorkItemDetailAttachmentListCellBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fl_container, 5);
        sViewsWithIds.put(R.id.iv_pic_icon, 6);
        sViewsWithIds.put(R.id.iv_mask, 7);
        sViewsWithIds.put(R.id.tv_failed, 8);
        // Five views are looked up by id at indexes 5 to 9. The four bound views sit at 1 to 4 and
        // need no id.
        sViewsWithIds.put(R.id.tv_reupload, 9);
    }
    // views
    public final android.widget.FrameLayout flContainer;
    /**
     * Shown only when isChecked() returns Boolean.TRUE.
     */
    public final android.widget.ImageView ivFailed;
    /**
     * Takes its icon resource from getIconRes().
     */
    public final android.widget.ImageView ivStatus;
    public final android.widget.ImageView ivMask;
    public final android.widget.ImageView ivPicIcon;
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView tvFailed;
    public final android.widget.TextView tvName;
    /**
     * Shows the progress number followed by %.
     */
    public final android.widget.TextView tvProgress;
    public final android.widget.TextView tvReupload;
    // variables
    private AttachmentItemViewModel mAttachment;
    // pending change bits, all set until the first rebind
    private long mDirtyFlags = -1L;

    public WorkItemDetailAttachmentListCellBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observable slot, the one setAttachment() registers in.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.flContainer = (android.widget.FrameLayout) bindings[5];
        this.ivFailed = (android.widget.ImageView) bindings[2];
        this.ivFailed.setTag(null);
        this.ivStatus = (android.widget.ImageView) bindings[1];
        this.ivStatus.setTag(null);
        this.ivMask = (android.widget.ImageView) bindings[7];
        this.ivPicIcon = (android.widget.ImageView) bindings[6];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvFailed = (android.widget.TextView) bindings[8];
        this.tvName = (android.widget.TextView) bindings[4];
        this.tvName.setTag(null);
        this.tvProgress = (android.widget.TextView) bindings[3];
        this.tvProgress.setTag(null);
        this.tvReupload = (android.widget.TextView) bindings[9];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x20L;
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
     * Registering in slot 0 before storing the model routes its notices to onFieldChange(). Bit
     * 0x1 is in every mask, so all four values are reread. A null attachment makes the next pass
     * write the defaults.
     */
    public void setAttachment(AttachmentItemViewModel Attachment) {
        updateRegistration(0, Attachment);
        this.mAttachment = Attachment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Fires this binding's own property callback with the id as given.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only one ever registered.
        switch (localFieldId) {
            case 0 :
                return onViewModelChanged((AttachmentItemViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Each id's bit matches one view: 55 ivStatus, 18 ivFailed, 46 tvProgress and 26 tvName, while
     * 0 matches all four. Unknown ids return false and request nothing.
     */
    private boolean onViewModelChanged(AttachmentItemViewModel Attachment, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 55: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 18: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 46: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 26: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Read and clear under the lock, so a notice during the pass lands in a fresh bit for the
        // next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String attachmentName = null;
        // With a null attachment the defaults apply: no name, progress 0 so the text reads 0%,
        // icon 0, and ivFailed hidden with GONE.
        int attachmentProgress = 0;
        java.lang.Boolean attachmentShowFailed = null;
        int attachmentStatusIcon = 0;
        com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.attachment.AttachmentItemViewModel attachment = mAttachment;
        java.lang.String attachmentProgressStringValueOf0PercentLong1 = null;
        int attachmentShowFailedViewVISIBLEViewGONE = 0;

        // 0x3f covers every input bit.
        if ((dirtyFlags & 0x3fL) != 0) {
            // 0x29 = 0x20 | 0x8 | 0x1. Example: getProgress() returning 42 gives "42%"; the value
            // is printed as is, with no range check.
            if ((dirtyFlags & 0x29L) != 0) {

                    if (attachment != null) {
                        // read attachment.progress
                        attachmentProgress = attachment.getProgress();
                    }


                    // read (attachment.progress) + ("%")
                    attachmentProgressStringValueOf0PercentLong1 = (java.lang.String.valueOf(attachmentProgress)) + ("%");
            }
            if ((dirtyFlags & 0x31L) != 0) {

                    if (attachment != null) {
                        // read attachment.name
                        attachmentName = attachment.getName();
                    }
            }
            // The status icon comes from getIconRes().
            if ((dirtyFlags & 0x23L) != 0) {

                    if (attachment != null) {
                        // read attachment.statusIcon
                        attachmentStatusIcon = attachment.getIconRes();
                    }
            }
            // The failure icon depends on isChecked(): null or FALSE hides it with GONE.
            if ((dirtyFlags & 0x25L) != 0) {

                    if (attachment != null) {
                        // read attachment.showFailed
                        attachmentShowFailed = attachment.isChecked();
                    }
                if((dirtyFlags & 0x25L) != 0) {
                    if(java.lang.Boolean.TRUE.equals(attachmentShowFailed)) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read attachment.showFailed ? View.VISIBLE : View.GONE
                    attachmentShowFailedViewVISIBLEViewGONE = ((java.lang.Boolean.TRUE.equals(attachmentShowFailed)) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }

        // Each write reuses its read mask, so ivFailed changes only in a pass that just read
        // isChecked().
        if ((dirtyFlags & 0x25L) != 0) {
            this.ivFailed.setVisibility(attachmentShowFailedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // The same static PipelineStageItemViewModel helper that the pipeline task row uses
            // sets this icon.
            com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel.setStatusIcon(this.ivStatus, attachmentStatusIcon);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, attachmentName);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            // The progress text is written only under 0x29, so a name change leaves it alone.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvProgress, attachmentProgressStringValueOf0PercentLong1);
        }
    }

    /**
     * Throws a RuntimeException naming the tag found unless the root carries exactly this layout's
     * tag; otherwise it builds a new binding on that root.
     */
    public static WorkItemDetailAttachmentListCellBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // view tag check
        if (!"layout/work_item_detail_attachment_list_cell_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WorkItemDetailAttachmentListCellBinding(bindingComponent, view);
    }
}
