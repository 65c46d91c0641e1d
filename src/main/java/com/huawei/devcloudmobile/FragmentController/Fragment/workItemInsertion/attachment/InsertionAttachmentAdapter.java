/*
 * Renders the attachment grid shown while creating a work item, where each model's item type picks
 * a layout: 1 for an attachment tile, 0 for the add-attachment entry. getItemView inflates rows
 * through data binding and stores the binding in the view tag, BindingViewHolder reads it back,
 * and convert passes holder and model to bindItem. bindItem routes taps on tiles, delete icons and
 * the entry to one onItemClickListener.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.attachment;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.databinding.HeaderWorkInsertionAttachmentBinding;
import com.huawei.devcloudmobile.databinding.ItemWorkitemInsertionAttachmentBinding;

import java.util.List;

public class InsertionAttachmentAdapter extends BaseMultiItemQuickAdapter {


    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * bindItem calls this on every tap with no fallback, so it must be set before the list can be
     * touched.
     */
    private onItemClickListener itemClickListener;

    InsertionAttachmentAdapter(List data) {
        super(data);
        // item type 1: attachment, item type 0: add-attachment entry
        addItemType(1, R.layout.item_workitem_insertion_attachment);
        addItemType(0, R.layout.header_work_insertion_attachment);
    }

    /**
     * Listeners are reattached on each bind, replacing those of the view's previous model, so each
     * callback receives the holder and model currently shown; any type other than 1 takes the
     * add-entry branch.
     */
    protected void bindItem(BindingViewHolder holder, final InsertionAttachmentItemViewModel model) {
        if (holder.getItemViewType() == 1) {
            ItemWorkitemInsertionAttachmentBinding binding = (ItemWorkitemInsertionAttachmentBinding) holder.getBinding();
            // The delete icon shows only while the model is selected, which the control's
            // long-press handler sets on every item.
            if (model.isSelected()) {
                binding.ivAttachment.setVisibility(View.VISIBLE);
            } else {
                binding.ivAttachment.setVisibility(View.GONE);
            }
            binding.setViewModel(model);
            binding.executePendingBindings();
            binding.ivStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(holder, model);
                }
            });
            binding.ivStatus.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemClickListener.onItemLongClick(holder, model);
                    // Returning true consumes the long press so the plain click listener does not
                    // also fire.
                    return true;
                }
            });
            binding.ivAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    itemClickListener.onDeleteClick(holder, model);
                }
            });

        } else {
            HeaderWorkInsertionAttachmentBinding binding = (HeaderWorkInsertionAttachmentBinding) holder.getBinding();
            binding.setModel(model);
            binding.executePendingBindings();
            binding.llRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    itemClickListener.onHeaderClick(holder, model);

                }
            });
        }
    }

    /**
     * Both casts rely on createBaseViewHolder always returning a BindingViewHolder and on the data
     * list holding only InsertionAttachmentItemViewModel objects.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem((BindingViewHolder) helper, (InsertionAttachmentItemViewModel) item);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new BindingViewHolder(view);
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        ViewDataBinding binding = DataBindingUtil.inflate(mLayoutInflater, layoutResId , parent, false);
        View view;
        // DataBindingUtil.inflate yields null for a layout without a binding root; such rows fall
        // back to plain inflation, and getBinding returns null for them.
        if (binding != null) {
            view = binding.getRoot();
            view.setTag(R.id.BaseQuickAdapter_databinding_support, binding);
        } else {
            view = super.getItemView(layoutResId, parent);
        }
        return view;
    }

    public static class BindingViewHolder extends BaseViewHolder {
        public BindingViewHolder(View view) {
            super(view);
        }

        public ViewDataBinding getBinding() {
            return (ViewDataBinding) itemView.getTag(R.id.BaseQuickAdapter_databinding_support);
        }
    }
    public interface onItemClickListener {

        void onItemClick(BindingViewHolder holder, InsertionAttachmentItemViewModel model);

        void onHeaderClick(BindingViewHolder holder, InsertionAttachmentItemViewModel model);

        void onItemLongClick(BindingViewHolder holder, InsertionAttachmentItemViewModel model);

        void onDeleteClick(BindingViewHolder holder, InsertionAttachmentItemViewModel model);
    }

}
