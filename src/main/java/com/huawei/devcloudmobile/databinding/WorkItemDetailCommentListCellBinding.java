/*
 * Binds one comment row from a CommentItemViewModel: four strings go to the title, time, author
 * and content text views, and a drawable becomes the title view's background. setViewModel
 * registers the model in observable slot 0, so its property changes come back through
 * onFieldChange and onChangeViewModel, which turn each property id into one dirty bit.
 * executeBindings takes and clears those bits under the lock, then reads and sets only the values
 * whose mask is hit. Bit 0x1 (model replaced, or property id 0) and bit 0x40 (invalidateAll) are
 * in every mask, so either one refreshes every view.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.comment.CommentItemViewModel;

public class WorkItemDetailCommentListCellBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1;
    public final RelativeLayout root;
    public final TextView timeText;
    private CommentItemViewModel mViewModel;
    public final TextView authorText;
    public final TextView titleText;
    public final TextView contentText;

    public WorkItemDetailCommentListCellBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 passed to super is the number of observable slots; slot 0 is the one setViewModel
        // fills.
        super(bindingComponent, root, 1);
        // Five tagged views come back by tag index; author is index 4 and content index 3, so the
        // field order here differs from the array order.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.timeText = (TextView) bindings[2];
        this.timeText.setTag(null);
        this.authorText = (TextView) bindings[4];
        this.authorText.setTag(null);
        this.contentText = (TextView) bindings[3];
        this.contentText.setTag(null);
        setRootTag(root);
        // Starting at 0x40 makes the first executeBindings write every view, even before a model
        // is set; in that case all texts and the background are set to null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x40L;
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

    public void setViewModel(CommentItemViewModel ViewModel) {
        // updateRegistration swaps the listener in slot 0 from any previous model to this one, so
        // a reused row stops reacting to its old comment.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists; any other slot returns false, so no rebind is scheduled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((CommentItemViewModel) object, fieldId);
        }
        return false;
    }
    // Maps the changed property id to its dirty flag bit
    private boolean onChangeViewModel(CommentItemViewModel ViewModel, int fieldId) {
        // Ids 3, 12, 15, 14 and 6 get bits 0x2, 0x4, 0x8, 0x10 and 0x20 in that order; an unknown
        // id returns false and leaves the flags alone.
        switch (fieldId) {
            case 0:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 3:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 12:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 15:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 14:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 6:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelTitle = null;
        String viewModelAuthor = null;
        CommentItemViewModel viewModel = mViewModel;
        String viewModelContent = null;
        Drawable viewModelTitleBackground = null;
        String viewModelTime = null;

        // 0x7f is the union of all seven bits; each getter runs only when its own mask is hit and
        // a model is set, otherwise its local stays null.
        if ((dirtyFlags & 0x7fL) != 0) {
            if ((dirtyFlags & 0x43L) != 0 && viewModel != null) {
                // Example: a change to property 3 sets 0x2, and 0x2 & 0x43 is nonzero, so only
                // getInitial is read and only the title text is written.
                viewModelTitle = viewModel.getInitial();
            }
            if ((dirtyFlags & 0x61L) != 0 && viewModel != null) {
                viewModelAuthor = viewModel.getUserName();
            }
            if ((dirtyFlags & 0x51L) != 0 && viewModel != null) {
                viewModelContent = viewModel.getContent();
            }
            if ((dirtyFlags & 0x45L) != 0 && viewModel != null) {
                viewModelTitleBackground = viewModel.getPortrait();
            }
            if ((dirtyFlags & 0x49L) != 0 && viewModel != null) {
                viewModelTime = viewModel.getTime();
            }
        }
        // The setters run after all reads, under the same masks, so a null model clears each hit
        // view instead of leaving its old content.
        if ((dirtyFlags & 0x43L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, viewModelTitle);
        }
        if ((dirtyFlags & 0x45L) != 0) {
            ViewBindingAdapter.setBackground(this.titleText, viewModelTitleBackground);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            TextViewBindingAdapter.setText(this.timeText, viewModelTime);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.authorText, viewModelAuthor);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            TextViewBindingAdapter.setText(this.contentText, viewModelContent);
        }
    }
    public static WorkItemDetailCommentListCellBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/work_item_detail_comment_list_cell_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WorkItemDetailCommentListCellBinding(bindingComponent, view);
    }
}
