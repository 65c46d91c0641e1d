/*
 * Binds each ItemTitlePrefixViewModel row to the item layout given in the constructor. convert
 * casts the generic holder and item and hands them to bindItem. bindItem sets the view model,
 * flushes the bindings at once, and routes taps on the row and on its delete icon to the listener,
 * which TitleEditFragment implements.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.editTitleContent;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.databinding.ItemEditTitleContentBinding;

public class TitlePrefixRecyclerAdapter extends DataBindingAdapter {

    TitlePrefixRecyclerAdapter.onItemClickListener listener;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item must be an ItemTitlePrefixViewModel and every holder a BindingViewHolder; any
        // other type throws ClassCastException here.
        bindItem((BindingViewHolder) helper, (ItemTitlePrefixViewModel) item);
    }

    TitlePrefixRecyclerAdapter(int layoutResId, TitlePrefixRecyclerAdapter.onItemClickListener dlg) {
        super(layoutResId);
        listener = dlg;
    }

    protected void bindItem(final BindingViewHolder holder, final ItemTitlePrefixViewModel model) {
        final ItemEditTitleContentBinding binding = (ItemEditTitleContentBinding) holder.getBinding();
        binding.setViewModel(model);
        // Applies the new model at once rather than on the next frame, so a recycled row does not
        // briefly show the previous prefix.
        binding.executePendingBindings();
        binding.llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder itself is passed, not a position captured at bind time, so the
                // fragment reads the row's current position when the click happens.
                listener.onPrefixClick(holder, model);
            }
        });
        binding.ivDeletePrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPrefixDelete(holder, model, binding.ivDeletePrefix);
            }
        });
    }

    /**
     * Both callbacks receive the holder and the model so that the listener can find the row;
     * onPrefixDelete also gets the delete icon view.
     */
    public interface onItemClickListener {
        void onPrefixClick(DataBindingAdapter.BindingViewHolder holder, ItemTitlePrefixViewModel model);

        void onPrefixDelete(DataBindingAdapter.BindingViewHolder holder, ItemTitlePrefixViewModel model, ImageView ivDeletePrefix);
    }

}
