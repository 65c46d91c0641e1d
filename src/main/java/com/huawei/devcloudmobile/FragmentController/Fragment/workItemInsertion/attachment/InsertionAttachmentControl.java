/*
 * Hosts the attachment section of the work item creation screen and tracks the local files the
 * user has attached. initViews builds a four-column grid whose adapter carries the detail form and
 * a title row as headers, then seeds the data with the add-attachment entry at index 0.
 * addAttachments checks picked files against a per-file and a total size limit, keeps totalSize in
 * step with the list, and inserts accepted files right after the entry. Adapter taps come back
 * here and are forwarded to OnInsertionAttachmentListener, which must be set first.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.attachment;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ViewController;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.detail.InsertionDetailViewController;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.databinding.HeaderWorkInsertionAttachmentBinding;
import com.huawei.devcloudmobile.databinding.HeaderWorkInsertionTitleBinding;
import com.huawei.devcloudmobile.databinding.WorkItemInsertionAttachmentBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsertionAttachmentControl extends ViewController<JSONObject> implements
        InsertionAttachmentAdapter.onItemClickListener {

    private WorkItemInsertionAttachmentBinding attachmentBinding;
    private String tag = "InsertionAttachmentControl";
    private InsertionDetailViewController detailController;
    private InsertionAttachmentAdapter adapter;
    private InsertionAttachmentViewModel viewModel;
    private OnInsertionAttachmentListener listener;
    private HeaderWorkInsertionTitleBinding titleBinding;
    /**
     * Per-file limit in megabytes, 4 when Constants.isApigwEnv() is true and 10 otherwise;
     * totalSize below is the running byte count of listed attachments.
     */
    private int maxSizeMb = Constants.isApigwEnv() ? 4 : 10;
    private int totalSize = 0;
    private HeaderWorkInsertionAttachmentBinding headerBinding;

    public InsertionAttachmentControl(Context context) {
        super(context);
    }

    /**
     * Each entry needs a src path and a fileSize in bytes. Checks run per file in this order:
     * per-file limit, total limit, then existence, so a missing file that is also oversized
     * reports the size error.
     */
    public void addAttachments(JSONArray data) {
        try {
            for (int index = 0; index < data.length(); index++) {
                String filePath = data.getJSONObject(index).getString("src");
                long fileSize = data.getJSONObject(index).getLong("fileSize");
                // With maxSizeMb at 10 the limit is 10485760 bytes, or 4194304 at 4; a larger file
                // is named in a toast and skipped while later entries are still checked.
                if (fileSize > maxSizeMb * 1024 * 1024) {
                    ToastUtils.showToast("附件" + filePath.substring(filePath.lastIndexOf("/") + 1) + "大小超过" + maxSizeMb + "M限制,上传失败");
                    continue;
                }
                // total attachment size is limited to 20 MB
                if (totalSize + fileSize > 20971520L) {
                    ToastUtils.showToast(getContext().getString(R.string.attachmen_total_size_exceed_limit));
                    // Unlike the per-file limit this stops the whole batch: with 18 MB listed, a 3
                    // MB file would reach 21 MB, so it and every later entry are dropped.
                    return;
                }
                if (new File(data.getJSONObject(index).getString("src")).exists()) {
                    InsertionAttachmentItemViewModel itemViewModel = new InsertionAttachmentItemViewModel(getContext(), filePath, fileSize, 1);
                    // The total rises only for files actually added, so it stays equal to the
                    // sizes of the listed tiles.
                    increaseTotalSize(itemViewModel.getFileSize());
                    // insert right after the add-attachment entry
                    adapter.addData(1, itemViewModel);
                } else {
                    ToastUtils.showToast(getContext().getString(R.string.file_does_not_exist));
                }
            }
        } catch (JSONException exception) {
            // A malformed entry ends the loop here; files added before it stay in the list and in
            // totalSize.
            DevCloudLog.error(tag, exception.getMessage());
        }
    }

    public void increaseTotalSize(long fileSize) {
        totalSize += fileSize;
    }
    public void decreaseTotalSize(long fileSize) {
        totalSize -= fileSize;
    }
    /**
     * Returns the adapter's data list, which includes the add-attachment entry with an empty path
     * and size 0.
     */
    public List<InsertionAttachmentItemViewModel> getAttachments() {
        List<InsertionAttachmentItemViewModel> list = new ArrayList<>();
        list = adapter.getData();
        return list;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.work_item_insertion_attachment;
    }

    @Override
    protected void onBindingCreated(ViewDataBinding binding) {
        attachmentBinding = (WorkItemInsertionAttachmentBinding) binding;
        initViews();

    }

    /**
     * The view model must exist before addEmptyItem places the entry at data index 0, which
     * addAttachments relies on when inserting at index 1.
     */
    private void initViews() {
        detailController = new InsertionDetailViewController(getContext());
        detailController.createView((ViewGroup) attachmentBinding.attachmentList.getParent());


        attachmentBinding.attachmentList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new InsertionAttachmentAdapter(new ArrayList());
        headerBinding = (HeaderWorkInsertionAttachmentBinding) DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.header_work_insertion_attachment, (ViewGroup) attachmentBinding.attachmentList.getParent(), false);
        titleBinding = (HeaderWorkInsertionTitleBinding) DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.header_work_insertion_title, (ViewGroup) attachmentBinding.attachmentList.getParent(), false);
        View detailViewGroup = titleBinding.getRoot();
        adapter.setHeaderAndEmpty(true);
        adapter.addHeaderView(detailController.getRootView());
        adapter.addHeaderView(detailViewGroup);
        adapter.setItemClickListener(this);
        attachmentBinding.attachmentList.setAdapter(adapter);
        viewModel = new InsertionAttachmentViewModel(this, adapter);
        viewModel.addEmptyItem();
    }

    @Override
    protected void onDataChanged(JSONObject data) {
        viewModel.setData(data);
    }

    public InsertionDetailViewController getDetailController() {
        return detailController;
    }

    /**
     * 像外部提供回调的接口
     */
    public interface OnInsertionAttachmentListener {
        void onItemSelected(List<InsertionAttachmentItemViewModel> list, InsertionAttachmentItemViewModel item);

        void onAddClicked();

        void onSelectionModeEntered();
    }

    public void setListener(OnInsertionAttachmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(InsertionAttachmentAdapter.BindingViewHolder holder, InsertionAttachmentItemViewModel model) {
        listener.onItemSelected(adapter.getData(), model);
    }

    @Override
    public void onHeaderClick(InsertionAttachmentAdapter.BindingViewHolder holder, InsertionAttachmentItemViewModel model) {
        listener.onAddClicked();
    }

    @Override
    public void onItemLongClick(InsertionAttachmentAdapter.BindingViewHolder holder, InsertionAttachmentItemViewModel model) {
        // Long press on any tile enters selection mode by marking every item selected, the add
        // entry included; the adapter reads the flag only for attachment tiles.
        List<InsertionAttachmentItemViewModel> list = adapter.getData();
        for (InsertionAttachmentItemViewModel itemViewModel: list) {
            itemViewModel.setSelected(true);
        }
        listener.onSelectionModeEntered();
    }

    @Override
    public void onDeleteClick(InsertionAttachmentAdapter.BindingViewHolder holder, InsertionAttachmentItemViewModel model) {
        // Removal also lowers totalSize, freeing room under the total limit for later additions.
        viewModel.removeItem(model);
    }

    /**
     * Leaves selection mode by clearing the flag on every item; unlike onItemLongClick it sends no
     * callback.
     */
    public void clearSelection() {
        List<InsertionAttachmentItemViewModel> itemViewModels = adapter.getData();
        if (itemViewModels.size() > 0) {
            for (InsertionAttachmentItemViewModel model: itemViewModels) {
                model.setSelected(false);
            }
        }
    }
}
