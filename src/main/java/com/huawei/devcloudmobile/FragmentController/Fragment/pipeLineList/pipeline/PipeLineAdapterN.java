/*
 * Binds PipeLineItemViewModelN rows into ItemPipelineNewBinding views. convert casts the holder
 * and item and passes them to bindItem, which sets the view model and wires two clicks to the
 * OnClickItemListener. A row tap goes to onItemClick and a tap on the icon goes to onActionClick.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.databinding.ItemPipelineNewBinding;

public class PipeLineAdapterN extends DataBindingAdapter {

    private OnClickItemListener clickListener;

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem((BindingViewHolder) holder, (PipeLineItemViewModelN) item);
    }

    public PipeLineAdapterN(int layoutResId) {
        super(layoutResId);
    }

    /**
     * The listener is read when a click happens, so it must be set before rows can be tapped.
     */
    void  setClickListener(OnClickItemListener listener){
        this.clickListener = listener;
    }

    public interface OnClickItemListener{
        void onItemClick(BindingViewHolder holder, PipeLineItemViewModelN itemViewModel);

        void onActionClick(BindingViewHolder holder, PipeLineItemViewModelN itemViewModel);
    }

    protected void bindItem(final BindingViewHolder holder, final PipeLineItemViewModelN item) {
        final ItemPipelineNewBinding binding = (ItemPipelineNewBinding) holder.getBinding();

        binding.setViewModel(item);
        // Pending bindings are applied at once so the reused row shows this item's values
        // immediately.
        binding.executePendingBindings();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(holder,item);
            }
        });

        binding.ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onActionClick(holder,item);
            }
        });
    }
}
