/*
 * Binds pipeline rows to their item layout and reports row taps to a listener. The base adapter is
 * raw-typed, so convert casts the holder and item before bindItem sets the view model and flushes
 * bindings. A tap anywhere on the row passes its holder and item to the listener, which must be
 * set beforehand.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.databinding.ItemPipelineBinding;

public class PipeLineAdapter extends DataBindingAdapter {
    private OnClickItemListener itemListener;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem((BindingViewHolder) helper, (PipeLineItemViewModel) item);
    }

    public PipeLineAdapter(int layoutResId) {
        super(layoutResId);
    }

    void setItemListener(OnClickItemListener listener) {
        this.itemListener = listener;
    }

    public interface OnClickItemListener {
        void onItemClick(BindingViewHolder holder, PipeLineItemViewModel pipeLineItemViewModel);
    }

    protected void bindItem(final BindingViewHolder holder, final PipeLineItemViewModel item) {
        ItemPipelineBinding binding = (ItemPipelineBinding) holder.getBinding();
        binding.setViewModel(item);
        binding.executePendingBindings();

        // The whole row view is the click target. itemListener is used unchecked, so
        // setItemListener must come first.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemListener.onItemClick(holder, item);
            }
        });
    }
}
