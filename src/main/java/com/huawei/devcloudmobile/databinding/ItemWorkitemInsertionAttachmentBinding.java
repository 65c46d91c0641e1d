/*
 * Keeps one attachment row in step with an InsertionAttachmentItemViewModel: the file name goes to
 * tvName, the thumbnail bitmap to ivStatus through FeedBackItemViewModel.setThumbnail, and the
 * selected flag to the visibility of ivAttachment. Property changes on the view model reach
 * onFieldChange, which sets one bit per property in mDirtyFlags, while setViewModel and
 * invalidateAll set bits that every view listens to. executeBindings later takes and clears those
 * bits under the lock and refreshes only the views whose mask is hit. The constructor maps all
 * views before it calls invalidateAll, which schedules the first full pass.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.feedBack.FeedBackItemViewModel;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.attachment.InsertionAttachmentItemViewModel;
import com.huawei.devcloudmobile.R;

public class ItemWorkitemInsertionAttachmentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array for views reached by id rather than by binding
     * tag: fl_container to 4, iv_pic_icon to 5 and iv_mask to 6.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ImageView ivAttachment;
    public final ImageView ivMask;
    public final ImageView ivPicIcon;
    public final ImageView ivStatus;
    public final LinearLayout llContent;
    /**
     * Pending work as bits: 1 is the whole view model, 2 the thumbnail, 4 the selection and 8 a
     * full refresh. The constructor's -1 marks everything until invalidateAll narrows it to 8.
     */
    private long mDirtyFlags;
    private InsertionAttachmentItemViewModel mViewModel;
    public final FrameLayout flContainer;
    public final TextView tvName;

    /**
     * Builds a binding only for a root whose tag names this layout; any other tag, null included,
     * throws.
     */
    public static ItemWorkitemInsertionAttachmentBinding bind(View view, DataBindingComponent dataBindingComponent) {
        if ("layout/item_workitem_insertion_attachment_0".equals(view.getTag())) {
            return new ItemWorkitemInsertionAttachmentBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 8 is inside every mask that executeBindings tests (9, 11, 13 and 15), so the
            // next pass refreshes each bound view.
            this.mDirtyFlags = 8L;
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
        sViewsWithIds.put(R.id.fl_container, 4);
        sViewsWithIds.put(R.id.iv_pic_icon, 5);
        sViewsWithIds.put(R.id.iv_mask, 6);
    }

    public ItemWorkitemInsertionAttachmentBinding(DataBindingComponent dataBindingComponent, View view) {
        // The 1 is the number of observed local fields; slot 0 is the view model registered in
        // setViewModel.
        super(dataBindingComponent, view, 1);
        this.mDirtyFlags = -1L;
        Object[] bindings = mapBindings(dataBindingComponent, view, 7, sIncludes, sViewsWithIds);
        this.ivAttachment = (ImageView) bindings[2];
        this.ivAttachment.setTag(null);
        this.ivStatus = (ImageView) bindings[1];
        this.ivStatus.setTag(null);
        this.ivMask = (ImageView) bindings[6];
        this.ivPicIcon = (ImageView) bindings[5];
        this.llContent = (LinearLayout) bindings[0];
        this.llContent.setTag(null);
        this.flContainer = (FrameLayout) bindings[4];
        this.tvName = (TextView) bindings[3];
        this.tvName.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((InsertionAttachmentItemViewModel) object, fieldId);
            default:
                return false;
        }
    }

    // Marks the dirty bit of the view model property that changed.
    private boolean onChangeViewModel(InsertionAttachmentItemViewModel insertionAttachmentItemViewModel, int fieldId) {
        // Field id 0 means all properties changed, so it sets bit 1, which every mask contains; 18
        // sets the selection bit 4 and 55 the thumbnail bit 2. Unknown ids return false and cause
        // no rebind.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            case 18:
                synchronized (this) {
                    this.mDirtyFlags |= 4;
                }
                return true;
            case 55:
                synchronized (this) {
                    this.mDirtyFlags |= 2;
                }
                return true;
            default:
                return false;
        }
    }

    public void setViewModel(InsertionAttachmentItemViewModel insertionAttachmentItemViewModel) {
        // Moves the change listener from the old view model to the new one before the field is
        // replaced. A null model is accepted, and the next pass then sets the name and bitmap to
        // null and the visibility to 0.
        updateRegistration(0, insertionAttachmentItemViewModel);
        this.mViewModel = insertionAttachmentItemViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        int ivAttachmentVisibility;
        Boolean selected;
        Bitmap bitmap = null;
        synchronized (this) {
            // Taking and clearing the flags inside the lock means that a change arriving during
            // this pass sets fresh bits and causes another pass, so it is not lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String fileName = null;
        InsertionAttachmentItemViewModel insertionAttachmentItemViewModel = this.mViewModel;
        // Example: a thumbnail change sets only bit 2. Then 11 & 2 is nonzero, but 9 & 2 and 13 &
        // 2 are zero, so only ivStatus is rebound.
        if ((15 & dirtyFlags) != 0) {
            if ((9 & dirtyFlags) != 0) {
                if (insertionAttachmentItemViewModel != null) {
                    fileName = insertionAttachmentItemViewModel.getFileName();
                }
            }
            if ((11 & dirtyFlags) != 0) {
                if (insertionAttachmentItemViewModel != null) {
                    bitmap = insertionAttachmentItemViewModel.getThumbnail();
                }
            }
            if ((13 & dirtyFlags) != 0) {
                selected = insertionAttachmentItemViewModel != null ? insertionAttachmentItemViewModel.isSelected() : null;
                if ((13 & dirtyFlags) != 0) {
                    if (selected != null && selected) {
                        dirtyFlags |= 32;
                    } else {
                        dirtyFlags |= 16;
                    }
                }
                // A null model gives a null Boolean and visibility 0, which equals View.VISIBLE.
                // True also shows ivAttachment, and false hides it with GONE.
                if (selected != null) {
                    ivAttachmentVisibility = selected ? View.VISIBLE : View.GONE;
                } else {
                    ivAttachmentVisibility = 0;
                }
            } else {
                ivAttachmentVisibility = 0;
            }
        } else {
            ivAttachmentVisibility = 0;
        }
        if ((13 & dirtyFlags) != 0) {
            this.ivAttachment.setVisibility(ivAttachmentVisibility);
        }
        if ((11 & dirtyFlags) != 0) {
            FeedBackItemViewModel.setThumbnail(this.ivStatus, bitmap);
        }
        if ((9 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.tvName, fileName);
        }
    }
}
