/*
 * Adapts DetailItemViewModel rows to a RecyclerView with two cell layouts, chosen by getItemType.
 * The tags row gets a cell holding a nested horizontal list of tags, and every other field gets a
 * normal cell. getItemView inflates each cell through data binding and stores the binding on the
 * view, so BindingViewHolder.getBinding can return it when bindItem sets the view model. bindItem
 * computes row striping flags and wires click, long-press and sticky-icon listeners, which route
 * to the OnItemClickListener or to the rows' own setters. setListener must be called before the
 * first click, because the handlers call the listener without a null check.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.detail;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.databinding.WorkItemDetailDetailListCellBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailDetailListCellTagBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailTagItemBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.List;

public class DetailRecyclerAdapter extends BaseMultiItemQuickAdapter<DetailItemViewModel, DetailRecyclerAdapter.BindingViewHolder> {
    public static final int NORMAL_TYPE = 0;
    public final static int TAGS_TYPE = 1;
    private OnItemClickListener listener;

    /**
     * onFieldClick receives a field key, onDateClick the tapped date row, and onItemClick any
     * other allowed row.
     */
    public interface OnItemClickListener {
        void onItemClick(DetailItemViewModel detailItemViewModel);

        void onFieldClick(String fieldName);

        void onDateClick(DetailItemViewModel detailItemViewModel);
    }

    void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class BindingViewHolder extends BaseViewHolder {
        public BindingViewHolder(View view) {
            super(view);
        }

        /**
         * Returns the binding that getItemView stored under this tag id.
         */
        public ViewDataBinding getBinding() {
            return (ViewDataBinding) itemView.getTag(R.id.BaseQuickAdapter_databinding_support);
        }
    }

    /**
     * Registers one layout per item type; each row's getItemType selects between them.
     */
    DetailRecyclerAdapter(List data) {
        super(data);
        addItemType(TAGS_TYPE, R.layout.work_item_detail_detail_list_cell_tag);
        addItemType(NORMAL_TYPE, R.layout.work_item_detail_detail_list_cell);
    }

    @Override
    protected void convert(BindingViewHolder helper, DetailItemViewModel item) {
        bindItem(helper, item);
    }

    /**
     * Striping: even positions set evenRow and odd positions set oddRow. Then the final row loses
     * both flags, and so do the last two rows when the count is even. Example: with 6 rows,
     * positions 4 and 5 are cleared; with 5 rows, only position 4. The flags are set before
     * setViewModel and executePendingBindings, because their setters send no change notification.
     */
    protected void bindItem(final BindingViewHolder holder, final DetailItemViewModel itemViewModel) {
        if (holder.getAdapterPosition() % 2 == 0) {
            itemViewModel.setEvenRow(true);
            itemViewModel.setOddRow(false);
        } else {
            itemViewModel.setEvenRow(false);
            itemViewModel.setOddRow(true);
        }
        if (this.getData().size() % 2 == 0 && (holder.getAdapterPosition() == this.getData().size() - 1 || holder.getAdapterPosition() == this.getData().size() - 2)) {
            itemViewModel.setEvenRow(false);
            itemViewModel.setOddRow(false);
        } else if (holder.getAdapterPosition() == this.getData().size() - 1) {
            itemViewModel.setEvenRow(false);
            itemViewModel.setOddRow(false);
        }
        if (holder.getItemViewType() == TAGS_TYPE) {
            WorkItemDetailDetailListCellTagBinding work_item_detail_detail_list_cell_tag = (WorkItemDetailDetailListCellTagBinding) holder.getBinding();
            work_item_detail_detail_list_cell_tag.setViewModel(itemViewModel);
            work_item_detail_detail_list_cell_tag.executePendingBindings();
            // A long press on any cell highlights every pending row in the whole list, not just
            // this one.
            work_item_detail_detail_list_cell_tag.rlInfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DevCloudLog.debug(TAG, "rlInfo onLongClick");
                    applyPendingSticky(getData());
                    return true;
                }
            });

            work_item_detail_detail_list_cell_tag.rlInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevCloudLog.debug(TAG, "rlInfo onClick");
                    onTagsClick();
                }
            });

            work_item_detail_detail_list_cell_tag.ivSticky.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevCloudLog.debug(TAG, "ivSticky onClick");
                    // The position is read at click time rather than captured at bind, because
                    // rows can move. A negative value means the holder is no longer in the
                    // adapter, so the click is ignored.
                    int position = holder.getAdapterPosition();
                    if (position >= 0) {
                        DetailItemViewModel result = getItem(position);
                        toggleSticky(result);
                    }
                }
            });

            // A new horizontal layout manager and tag adapter are created on every bind, so tags
            // from a recycled cell never carry over.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            work_item_detail_detail_list_cell_tag.rvTags.setLayoutManager(layoutManager);
            final TagsRecyclerAdapter tagsRecyclerAdapter = new TagsRecyclerAdapter(R.layout.work_item_detail_tag_item);
            // Passes the outer row list so that a long press on a tag can highlight pending rows.
            tagsRecyclerAdapter.setTags(getData());
            work_item_detail_detail_list_cell_tag.rvTags.setAdapter(tagsRecyclerAdapter);
            // An empty tag list shows one placeholder tag with color -1 and id 0, so the cell is
            // not blank and tapping it still opens the tags field.
            if (itemViewModel.getTags().size() == 0) {
                tagsRecyclerAdapter.addData(new TagItemViewModule("待添加", -1, 0));
            } else {
                tagsRecyclerAdapter.addData(itemViewModel.getTags());
            }
        } else {
            WorkItemDetailDetailListCellBinding listCellBinding;
            listCellBinding = (WorkItemDetailDetailListCellBinding) holder.getBinding();
            listCellBinding.setViewModel(itemViewModel);
            listCellBinding.executePendingBindings();
            listCellBinding.rlInfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DevCloudLog.debug(TAG, "rlInfo onLongClick");
                    applyPendingSticky(getData());
                    return true;
                }
            });

            listCellBinding.rlInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevCloudLog.debug(TAG, "rlInfo onClick");
                    int position = holder.getAdapterPosition();
                    if (position >= 0) {
                        DetailItemViewModel result = getItem(position);
                        handleItemClick(result);
                    }
                }
            });

            listCellBinding.ivSticky.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevCloudLog.debug(TAG, "ivSticky onClick");
                    int position = holder.getAdapterPosition();
                    if (position >= 0) {
                        DetailItemViewModel result = getItem(position);
                        toggleSticky(result);
                    }
                }
            });
        }

    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        // DataBindingUtil.inflate returns null for a layout without data binding, which falls back
        // to the base inflation.
        ViewDataBinding binding = DataBindingUtil.inflate(mLayoutInflater, layoutResId, parent, false);

        View view;
        if (binding == null) {
            view = super.getItemView(layoutResId, parent);
        } else {
            view = binding.getRoot();
            // Stored so that BindingViewHolder.getBinding can retrieve the binding from a recycled
            // view.
            view.setTag(R.id.BaseQuickAdapter_databinding_support, binding);
        }
        return view;
    }

    /**
     * Checks run in order: any filled project row blocks every click, and rows not allowed by
     * isStickable are ignored. For dates, a filled start or due row also blocks the date callback.
     * The author row is matched but does nothing. Keys without a case, such as status, priority or
     * severity, go to onItemClick.
     */
    private void handleItemClick(DetailItemViewModel result) {

        // a flagged project item blocks all field clicks
        for (DetailItemViewModel item : getData()) {
            if (item.getKey().equals("project") && item.isFilled()) {
                return;
            }
        }

        if (!result.isStickable()) {
            return;
        }
        switch (result.getKey()) {
            case "assigned_to":
                listener.onFieldClick("assigned_to");
                break;
            case "parent_issue":
                listener.onFieldClick("parent_issue");
                break;
            case "start_date":
            case "due_date":
                for (DetailItemViewModel detailItemViewModel : getData()) {
                    if (detailItemViewModel.getKey().equals("start_date") || detailItemViewModel.getKey().equals("due_date")) {
                        if (detailItemViewModel.isFilled()) {
                            return;
                        }
                    }
                }
                listener.onDateClick(result);
                break;
            case "project":
                listener.onFieldClick("project");
                break;
            case "iteration":
                listener.onFieldClick("iteration");
                break;
            case "module":
                listener.onFieldClick("module");
                break;
            case "author":
                break;
            default:
                listener.onItemClick(result);
        }
    }

    /**
     * Goes through setSticky, so the four-row cap and the shared count apply; a refused pin leaves
     * the icon as it was.
     */
    private void toggleSticky(DetailItemViewModel result) {
        result.setSticky(!result.getSticky());
    }


    private void onTagsClick() {
        listener.onFieldClick("tags");
    }

    /**
     * Only turns highlighting on; nothing here clears it or the pending flag. setHighlighted
     * notifies the binding, so highlighted rows redraw.
     */
    private void applyPendingSticky(List<DetailItemViewModel> resultList) {
        for (DetailItemViewModel item : resultList) {
            if (item.getPending()) {
                item.setHighlighted(true);
            }
        }
    }

    /**
     * An inner class, so its handlers can call the outer adapter's applyPendingSticky and
     * onTagsClick.
     */
    class TagsRecyclerAdapter extends DataBindingAdapter {
        private List<DetailItemViewModel> tags;

        TagsRecyclerAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindTag((DataBindingAdapter.BindingViewHolder) helper, (TagItemViewModule) item);
        }

        public void setTags(List<DetailItemViewModel> tags) {
            this.tags = tags;
        }

        protected void bindTag(final DataBindingAdapter.BindingViewHolder holder, final TagItemViewModule module) {

            WorkItemDetailTagItemBinding binding = (WorkItemDetailTagItemBinding) holder.getBinding();
            binding.setViewModel(module);
            binding.executePendingBindings();

            binding.tvName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    applyPendingSticky(tags);
                    return true;
                }
            });
            // Tapping a tag name opens the tags field, the same as tapping the tags row.
            binding.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevCloudLog.debug(TAG, "tvName onClick");
                    onTagsClick();
                }
            });
        }
    }
}
