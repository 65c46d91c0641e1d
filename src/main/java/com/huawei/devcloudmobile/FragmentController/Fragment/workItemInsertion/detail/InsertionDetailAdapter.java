/*
 * Binds the rows of the new-work-item form to a RecyclerView with two layouts: a horizontal tag
 * strip for item type 1 and a plain field row for type 0. On each bind, a row gets divider flags
 * from its position and a click handler that routes by field name. Most fields ask the
 * OnShowSubPageListener for a sub page, the two date fields go to the OnDatePickListener, and
 * other fields open a PropertySelectionDialog wired to the stored OnItemChooseListener. The three
 * listeners are called without null checks, so they must be registered before any row can be
 * clicked. Data binding works through getItemView, which stores each binding as a view tag that
 * BindingViewHolder.getBinding reads back.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.detail;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.detail.TagItemViewModule;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.PropertySelectionDialog;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.databinding.ItemWorkInsertionDetailBinding;
import com.huawei.devcloudmobile.databinding.ItemWorkInsertionDetailTagBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailTagItemBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.List;

/**
 * 工作项新建详情适配器
 *
 */
public class InsertionDetailAdapter extends BaseMultiItemQuickAdapter<InsertionDetailItemViewModel, InsertionDetailAdapter.BindingViewHolder> {

    private OnDatePickListener datePickListener;

    private OnShowSubPageListener subPageListener;

    private PropertySelectionDialog.OnItemChooseListener itemChooseListener;

    InsertionDetailAdapter(List<InsertionDetailItemViewModel> data) {
        super(data);
        // item type 1: tags, item type 0: plain field
        addItemType(1, R.layout.item_work_insertion_detail_tag);
        addItemType(0, R.layout.item_work_insertion_detail);
    }

    void setOnItemChooseListener(PropertySelectionDialog.OnItemChooseListener listener) {
        itemChooseListener = listener;
    }

    void setOnDatePickListener(OnDatePickListener listener) {
        datePickListener = listener;
    }

    void setOnShowSubPageListener(OnShowSubPageListener listener) {
        subPageListener = listener;
    }

    protected void bindItem(final BindingViewHolder holder, final InsertionDetailItemViewModel viewModel) {
        // Even adapter positions (the left cells of a two-column grid) get a top divider and odd
        // positions get a bottom divider.
        if (holder.getAdapterPosition() % 2 == 0) {
            viewModel.setTopDivider(true);
            viewModel.setBottomDivider(false);
        } else {
            viewModel.setTopDivider(false);
            viewModel.setBottomDivider(true);
        }

        // The final grid row loses both dividers. With 6 items positions 4 and 5 are cleared; with
        // 5 items only position 4 is cleared, since it sits alone in the last row.
        if (getData().size() % 2 == 0) {
            if (holder.getAdapterPosition() == getData().size() - 1
                    || holder.getAdapterPosition() == getData().size() - 2) {
                viewModel.setTopDivider(false);
                viewModel.setBottomDivider(false);
            }
        } else {       //列表项数量为奇数
            if (holder.getAdapterPosition() == getData().size() - 1) {
                viewModel.setTopDivider(false);
                viewModel.setBottomDivider(false);
            }
        }

        if (holder.getItemViewType() == 1) {        //标签
            final ItemWorkInsertionDetailTagBinding tagBinding = (ItemWorkInsertionDetailTagBinding) holder.getBinding();
            tagBinding.setViewModel(viewModel);
            tagBinding.executePendingBindings();
            // A fresh horizontal layout manager and TagsRecyclerAdapter are created on every bind,
            // so the inner list always shows the current tags of this view model.
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            tagBinding.recycler.setLayoutManager(manager);
            TagsRecyclerAdapter adapter = new TagsRecyclerAdapter(R.layout.work_item_detail_tag_item);
            adapter.setItems(getData());
            tagBinding.recycler.setAdapter(adapter);
            // With no tags, a single placeholder chip (colour id -1, id 0) is shown so the strip
            // never renders empty; tapping it also opens the tags sub page through convertTag.
            if (viewModel.getTags().size() == 0) {
                adapter.addData(new TagItemViewModule("待添加", -1, 0));
            } else {
                adapter.addData(viewModel.getTags());
            }
            // Unlike the plain row, clickability here is checked once at bind time, and the
            // listener is attached only when the row is clickable.
            if (viewModel.isClickable()) {
                tagBinding.infoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DevCloudLog.debug(TAG, "rlInfo onClick");
                        onTagsClick();
                    }
                });
            }
        } else {
            final ItemWorkInsertionDetailBinding itemBinding = (ItemWorkInsertionDetailBinding) holder.getBinding();
            itemBinding.setViewModel(viewModel);
            itemBinding.executePendingBindings();
            itemBinding.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clickability is re-read on every click because isClickable depends on the
                    // row's current data, not only on the constructor flag.
                    if (viewModel.isClickable()) {
                        DevCloudLog.debug(TAG, "rlInfo onClick");
                        // The position is read at click time rather than captured at bind, and
                        // NO_POSITION (-1, for example while the row is being removed) is skipped
                        // before the model is fetched from the current data.
                        int position = holder.getAdapterPosition();
                        if (position >= 0) {
                            final InsertionDetailItemViewModel model = getItem(position);
                            handleItemClick(model);
                        }
                    }
                }
            });
        }
    }

    /**
     * Dispatches by field name. A null field name would throw NullPointerException from the string
     * switch, and author rows do nothing even when clicked.
     */
    private void handleItemClick(InsertionDetailItemViewModel model) {
        switch (model.getFieldName()) {
            case "project":
                subPageListener.onShowSubPage("project");
                break;
            case "iteration":
                subPageListener.onShowSubPage("iteration");
                break;
            case "module":
                subPageListener.onShowSubPage("module");
                break;
            case "parent":
                subPageListener.onShowSubPage("parent");
                break;
            case "assigned_to":
                subPageListener.onShowSubPage("assigned_to");
                break;
            case "author":
                //不可点击
                break;
            case "start_date":
            case "due_date":
                datePickListener.onDatePick(model);
                break;
            default: {
                // The project row must sit at index 0 of the data. InsertionDetailItemViewModel
                // returns empty value text only when that row has no data, which means no project
                // is chosen yet, so a toast asks for one instead of opening the dialog.
                String projectText = getData().get(0).getValueText();
                boolean isProjectSelected = !TextUtils.isEmpty(projectText);
                if (isProjectSelected) {
                    PropertySelectionDialog dialog = new PropertySelectionDialog(mContext, R.style.PropertySelectionDialog);
                    dialog.setOnItemChooseListener(itemChooseListener);
                    dialog.show();
                    // setData runs after show and passes the row's label, field name and current
                    // id, where -1 means nothing is selected.
                    dialog.setData(model.getLabel(), model.getFieldName(), model.getId());
                } else {
                    String toastStr = mContext.getResources().getString(R.string.please_select_the_project_first);
                    ToastUtils.showToast(toastStr);
                }
            }
        }
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        // DataBindingUtil.inflate returns null for a layout that is not a data-binding layout;
        // that case falls back to the base adapter's plain inflation, and getBinding then returns
        // null for the view.
        ViewDataBinding binding = DataBindingUtil.inflate(mLayoutInflater, layoutResId, parent, false);
        View view;
        if (binding == null) {
            view = super.getItemView(layoutResId, parent);
        } else {
            view = binding.getRoot();
            // The binding is kept under this tag key so BindingViewHolder.getBinding can retrieve
            // it for every later bind of the recycled view.
            view.setTag(R.id.BaseQuickAdapter_databinding_support, binding);
        }
        return view;
    }

    @Override
    protected void convert(BindingViewHolder helper, InsertionDetailItemViewModel viewModel) {
        bindItem(helper, viewModel);
    }

    private void onTagsClick() {
        subPageListener.onShowSubPage("tags");
    }

    public interface OnShowSubPageListener {
        void onShowSubPage(String field);
    }

    public interface OnDatePickListener {
        void onDatePick(InsertionDetailItemViewModel viewModel);
    }

    /**
     * Inner adapter for the tag chips: each chip is bound to a TagItemViewModule, and tapping its
     * text opens the tags sub page through the outer adapter's listener.
     */
    class TagsRecyclerAdapter extends DataBindingAdapter<Object, DataBindingAdapter.BindingViewHolder> {
        private List<InsertionDetailItemViewModel> items;

        TagsRecyclerAdapter(int layoutResId) {
            super(layoutResId);
        }

        public void setItems(List<InsertionDetailItemViewModel> items) {
            this.items = items;
        }

        protected void convertTag(BindingViewHolder helper, TagItemViewModule viewModel) {
            final WorkItemDetailTagItemBinding tagBinding = (WorkItemDetailTagItemBinding) helper.getBinding();
            tagBinding.setViewModel(viewModel);
            tagBinding.executePendingBindings();
            tagBinding.tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevCloudLog.debug(TAG, "tvName onClick");
                    onTagsClick();
                }
            });
        }

        @Override
        protected void convert(BindingViewHolder helper, Object item) {
            // Every item in this adapter must be a TagItemViewModule; anything else fails the cast
            // with ClassCastException.
            convertTag(helper, (TagItemViewModule) item);
        }
    }

    public static class BindingViewHolder extends BaseViewHolder {

        public BindingViewHolder(View view) {
            super(view);
        }

        public ViewDataBinding getBinding() {
            // Returns the binding stored by getItemView, or null for a view that was inflated
            // without data binding.
            return (ViewDataBinding) itemView.getTag(R.id.BaseQuickAdapter_databinding_support);
        }

    }
}
