/*
 * Binds each running-pipeline view model into its row and forwards two taps to the listener: a tap
 * on the row goes to onItemClick, and a tap on the status icon goes to onWatchClick.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.databinding.ItemPipelineRunningBinding;

public class PipelineRunningAdapter extends DataBindingAdapter {
    private OnClickItemListener listener;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem((BindingViewHolder) helper, (PipeLineRunningItemViewModel) item);
    }


    public PipelineRunningAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * The listener is read only when a tap happens, so it must be set before the first tap; with a
     * null listener the click throws NullPointerException.
     */
    void setListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    //具体填充数据
    protected void bindItem(PipelineRunningAdapter.BindingViewHolder holder, PipeLineRunningItemViewModel item) {
        ItemPipelineRunningBinding binding = (ItemPipelineRunningBinding) holder.getBinding();
        binding.setViewModel(item);
        // Applies the model immediately instead of on the next frame, so a recycled row does not
        // briefly show the previous item's values.
        binding.executePendingBindings();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(holder, item);
            }
        });

        binding.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onWatchClick(holder, item);
            }
        });
    }

    public interface OnClickItemListener {
        void onItemClick(BindingViewHolder holder, PipeLineRunningItemViewModel item);

        void onWatchClick(BindingViewHolder holder, PipeLineRunningItemViewModel item);
    }
}
