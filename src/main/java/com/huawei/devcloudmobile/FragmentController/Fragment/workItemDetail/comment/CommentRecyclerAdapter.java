/*
 * Binds each comment view model into its list cell. A row responds to a click only when its
 * comment failed to send, and the click then asks for a resend. The click handler turns the
 * holder's position into a data index by subtracting the header rows and hands the matching item
 * to the listener set by the controller.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.comment;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.databinding.WorkItemDetailCommentListCellBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;

/**
 * Comment recycler adapter
 */

public class CommentRecyclerAdapter extends DataBindingAdapter<CommentItemViewModel, DataBindingAdapter.BindingViewHolder> {
    private OnItemClickListener listener;

    CommentRecyclerAdapter(int layoutResId) {
        super(layoutResId);
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BindingViewHolder baseViewHolder, CommentItemViewModel item) {
        bindItem(baseViewHolder, item);
    }

    protected void bindItem(final BindingViewHolder holder, final CommentItemViewModel item) {
        WorkItemDetailCommentListCellBinding binding = (WorkItemDetailCommentListCellBinding) holder.getBinding();
        binding.setViewModel(item);
        binding.executePendingBindings();

        // Set again on every bind, so a recycled view's old listener is replaced, and the item is
        // looked up at click time instead of being captured here.
        binding.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Header rows come first, so with three headers adapter position 4 is data index
                // 1; a negative result means a header was tapped.
                int position = holder.getAdapterPosition() - getHeaderLayoutCount();
                if (position >= 0) {
                    CommentItemViewModel comment = (CommentItemViewModel) getItem(position);
                    // Only rows whose status text equals the send-failed string trigger a resend,
                    // and the listener must already be set by then.
                    if (comment != null && comment.getTime().equals(mContext.getResources().getString(R.string.send_comment_failed))) {
                        DevCloudLog.debug("CommentRecyclerAdapter", "send again");
                        listener.onItemClick(comment);
                    }
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(CommentItemViewModel item);
    }
}
