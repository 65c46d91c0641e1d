/*
 * Adapter that binds each feedback attachment item to its list-cell layout and forwards user
 * gestures to a listener. The base adapter calls convert for each row, and bindItem sets the view
 * model, flushes bindings and attaches click handlers. A tap, long press or delete tap is passed
 * on with the row's item, and the holder where the interface takes one.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.feedBack;

import android.view.View;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.databinding.FeedbackAttachmentListCellBinding;

/**
 * Binds FeedBackItemViewModel rows to FeedbackAttachmentListCellBinding.
 */
public class FeedBackRecyclerAdapter extends DataBindingAdapter<FeedBackItemViewModel, DataBindingAdapter.BindingViewHolder> {

    /**
     * Called without a null check, so it must be set through setItemClickListener before any row
     * can be tapped.
     */
    private OnFeedBackItemClickListener itemClickListener;

    @Override
    protected void convert(BindingViewHolder helper, FeedBackItemViewModel item) {
        bindItem(helper, item);
    }

    FeedBackRecyclerAdapter(int layoutResId) {
        super(layoutResId);
    }

    //设置监听具体监听事件由使用该控件的地方去实现
    void setItemClickListener(OnFeedBackItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnFeedBackItemClickListener {
        void onItemClick(FeedBackItemViewModel feedBackItemViewModel);

        void onItemLongClick(BindingViewHolder holder, FeedBackItemViewModel feedBackItemViewModel);

        void onDeleteClick(BindingViewHolder holder, FeedBackItemViewModel feedBackItemViewModel);
    }

    protected void bindItem(BindingViewHolder holder, FeedBackItemViewModel item) {
        // The cast holds only when the layout id given to the constructor inflates a
        // FeedbackAttachmentListCellBinding.
        FeedbackAttachmentListCellBinding binding = (FeedbackAttachmentListCellBinding) holder.getBinding();
        binding.setViewModel(item);
        // Applies the new item at once, so a recycled row does not briefly show the previous
        // item's data.
        binding.executePendingBindings();
        //长按附件
        binding.ivAttachment.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemClickListener.onItemLongClick(holder, item);
                // Returning true consumes the long press, so the plain click handler does not also
                // fire.
                return true;
            }
        });
        //点击附件
        binding.ivAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(item);
            }
        });

        //删除附件
        binding.ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onDeleteClick(holder, item);
            }
        });
    }

}
