/*
 * Binds one attachment cell of the feedback list to a FeedBackItemViewModel, filling the name
 * text, the attachment thumbnail and the visibility of the status icon. setViewModel registers the
 * model as observed field 0, onFieldChange turns each reported property change into a dirty bit,
 * and executeBindings takes and clears those bits under the lock, rereads only the values whose
 * bits are set and writes them to the views. The bits are 0x1 for the model, 0x2 for the
 * thumbnail, 0x4 for the checked state and 0x8 for a full invalidation.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.feedBack.FeedBackItemViewModel;
import com.huawei.devcloudmobile.R;

public class FeedbackAttachmentListCellBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Ids of views without binding expressions, each mapped to its slot in the bindings array;
     * slots 0 to 3 (root, attachment, status, name) are found by their layout tags instead.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fl_container, 4);
        sViewsWithIds.put(R.id.iv_pic_icon, 5);
        sViewsWithIds.put(R.id.iv_mask, 6);

    }

    public final FrameLayout flContainer;

    public final ImageView ivStatus;

    public final ImageView ivAttachment;

    public final ImageView ivMask;

    public final ImageView ivPicIcon;

    private final LinearLayout llRoot;

    public final TextView tvName;

    private FeedBackItemViewModel viewModel;

    /**
     * Starts as all ones, but the constructor's invalidateAll replaces it with 0x8 before any
     * binding pass.
     */
    private long dirtyFlags = -1L;

    public FeedbackAttachmentListCellBinding(DataBindingComponent bindingComponent, View root) {

        // The 1 is the number of observed objects: only the view model, in local field slot 0.
        super(bindingComponent, root, 1);

        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);

        this.flContainer = (FrameLayout) bindings[4];

        this.ivStatus = (ImageView) bindings[2];

        // Clears the tag that mapBindings used to locate this view; the root, attachment and name
        // views get the same treatment.
        this.ivStatus.setTag(null);

        this.ivAttachment = (ImageView) bindings[1];

        this.ivAttachment.setTag(null);

        this.ivMask = (ImageView) bindings[6];

        this.ivPicIcon = (ImageView) bindings[5];

        this.llRoot = (LinearLayout) bindings[0];

        this.llRoot.setTag(null);

        this.tvName = (TextView) bindings[3];

        this.tvName.setTag(null);

        setRootTag(root);

        invalidateAll();

    }

    @Override
    public void invalidateAll() {

        synchronized (this) {

            // No property change sets 0x8, but every mask in executeBindings (0x9, 0xb, 0xd)
            // includes it, so the next pass refreshes all three views.
            dirtyFlags = 8;

        }

        requestRebind();

    }

    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {

            return dirtyFlags != 0;

        }

    }

    public void setViewModel(FeedBackItemViewModel viewModel) {

        // Moves the change listener from the previous model to this one, or drops it when
        // viewModel is null.
        updateRegistration(0, viewModel);

        this.viewModel = viewModel;

        synchronized (this) {

            dirtyFlags |= 0x1L;

        }

        notifyPropertyChanged(4);

        super.requestRebind();

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        switch (localFieldId) {

            case 0:

                return onChangeViewModel((FeedBackItemViewModel) object, fieldId);

        }

        return false;

    }

    private boolean onChangeViewModel(FeedBackItemViewModel viewModel, int fieldId) {

        // Field 0 marks the whole model dirty, so the name, thumbnail and checked state are all
        // reread.
        switch (fieldId) {

            case 0:

                synchronized (this) {

                    dirtyFlags |= 0x1L;

                }

                return true;

            // field that feeds the checked state
            case 18:

                synchronized (this) {

                    dirtyFlags |= 0x4L;

                }

                return true;

            // field that feeds the thumbnail
            case 55:

                synchronized (this) {

                    dirtyFlags |= 0x2L;

                }

                return true;

        }

        // Any other property id returns false, so no rebind is requested for it.
        return false;

    }

    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;

        // Copying and zeroing under the lock means a change that arrives while the views are being
        // updated sets fresh bits for another pass instead of being wiped.
        synchronized (this) {

            dirtyFlags = this.dirtyFlags;

            this.dirtyFlags = 0;

        }

        java.lang.String viewModelName = null;

        java.lang.Boolean viewModelChecked = null;

        int viewModelCheckedViewSTATUS = 0;

        android.graphics.Bitmap viewModelThumbnail = null;

        FeedBackItemViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0xfL) != 0) {

            // 0x9 means model replaced or full invalidation; the name has no bit of its own, so a
            // thumbnail change alone skips it, for example 0x2 & 0x9 = 0.
            if ((dirtyFlags & 0x9L) != 0) {

                // With a null model the defaults stand: a null name, a null thumbnail and a status
                // value of 0.
                if (viewModel != null) {

                    viewModelName = viewModel.getName();

                }

            }

            if ((dirtyFlags & 0xbL) != 0) {

                if (viewModel != null) {

                    viewModelThumbnail = viewModel.getThumbnail();

                }

            }

            // 0xd is 0x1 | 0x4 | 0x8, the same test used below when the status visibility is
            // written.
            if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {

                    viewModelChecked = viewModel.getChecked();

                }

                if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModelChecked != null && viewModelChecked) {

                        dirtyFlags |= 0x20L;

                    } else {

                        dirtyFlags |= 0x10L;

                    }

                }

                // checked ? VISIBLE : GONE, VISIBLE when unknown
                if (viewModelChecked != null) {

                    viewModelCheckedViewSTATUS = viewModelChecked ? View.VISIBLE : View.GONE;

                }

            }

        }

        if ((dirtyFlags & 0xdL) != 0) {

            this.ivStatus.setVisibility(viewModelCheckedViewSTATUS);

        }

        if ((dirtyFlags & 0xbL) != 0) {

            // Goes through the view model's static setter, which also receives null when no model
            // is set.
            FeedBackItemViewModel.setThumbnail(this.ivAttachment, viewModelThumbnail);

        }

        if ((dirtyFlags & 0x9L) != 0) {

            TextViewBindingAdapter.setText(this.tvName, viewModelName);

        }

    }

    public static FeedbackAttachmentListCellBinding bind(View view, DataBindingComponent bindingComponent) {

        // Only the root of this layout carries this tag; any other view is rejected with an
        // exception rather than bound.
        if (!"layout/feedback_attachment_list_cell_0".equals(view.getTag())) {

            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());

        }

        return new FeedbackAttachmentListCellBinding(bindingComponent, view);

    }

}
