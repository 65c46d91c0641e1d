/*
 * Drives the attachment section of a work-item detail screen: a horizontal list whose header holds
 * an add button, followed by one cell per attachment. Once the layout binding exists, the
 * controller builds the list and adapter, creates an AttachmentViewModel over the adapter, and
 * feeds it the work-item JSON on each data change. It handles cell events from the adapter,
 * turning them into download, preview, delete or re-upload requests, and passes add, operate,
 * preview and long-press events to an outer OnOperateAttachmentListener. New local files must pass
 * a per-file limit and a running total limit before the view model adds and uploads them.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.attachment;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ViewController;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.databinding.WorkItemDetailAttachmentBinding;
import com.huawei.devcloudmobile.databinding.WorkItemDetailAttachmentHeaderBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentViewController extends ViewController<JSONObject> implements
        AttachmentRecyclerAdapter.OnItemClickListener {
    private WorkItemDetailAttachmentBinding binding;
    private AttachmentViewModel viewModel;
    private OnOperateAttachmentListener listener;
    private AttachmentRecyclerAdapter adapter;
    private WorkItemDetailAttachmentHeaderBinding headerBinding;

    /**
     * Per-file limit in megabytes: 4 when Constants.isApigwEnv() is true, otherwise 10.
     */
    private int sizeLimitMb = Constants.isApigwEnv() ? 4:10;
    /**
     * Running byte total checked against the 20 MB cap in addAttachments; removals and re-uploads
     * adjust it through the helpers below.
     */
    private int totalSize = 0;

    public interface OnOperateAttachmentListener {
        void operateAttachment(AttachmentItemViewModel attachment, Boolean isDelete);

        void previewAttachment(List<AttachmentItemViewModel> attachments,
                               AttachmentItemViewModel attachment);

        void onLongPressAttachment();

        void onAddAttachment();
    }

    public AttachmentViewController(Context context) {
        super(context);
    }

    public void setOperateListener(OnOperateAttachmentListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.work_item_detail_attachment;
    }

    @Override
    protected void onBindingCreated(ViewDataBinding binding) {
        this.binding = (WorkItemDetailAttachmentBinding) binding;
        // The binding must be stored before initViews, which reads the recycler from it.
        initViews();
    }

    private void initViews() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A zero change duration makes item updates, such as progress changes, redraw without a
        // cross-fade.
        binding.recycler.getItemAnimator().setChangeDuration(0);
        binding.recycler.setLayoutManager(manager);
        binding.recycler.setNestedScrollingEnabled(false);

        adapter = new AttachmentRecyclerAdapter(R.layout
                .work_item_detail_attachment_list_cell);
        adapter.setOnItemClickListener(this);
        // The recycler's parent supplies layout parameters, but the header is not attached to it
        // (false); the adapter places it instead.
        headerBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R
                .layout.work_item_detail_attachment_header, (ViewGroup) binding.recycler.getParent(), false);
        View headerView = headerBinding.getRoot();
        // Index -1 appends the header; because it takes adapter position 0, the adapter subtracts
        // the header count in its handlers.
        adapter.addHeaderView(headerView, -1, LinearLayout.HORIZONTAL);
        binding.recycler.setAdapter(adapter);
        viewModel = new AttachmentViewModel(this, adapter);
        headerBinding.ivHeaderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DevCloudLog.info("AttachmentViewController", "addAttachment");
                listener.onAddAttachment();
            }
        });
        // setOnClickListener makes the view clickable, so this call must come after it; adding
        // stays off until onDataChanged has loaded data.
        headerBinding.ivHeaderIcon.setClickable(false);
    }

    @Override
    protected void onDataChanged(JSONObject data) {
        viewModel.loadAttachments(data);
        headerBinding.ivHeaderIcon.setClickable(true);
    }

    public void addAttachments(JSONArray fileArray) {
        try {
            for (int i = 0; i < fileArray.length(); i++) {
                String fileSrc = fileArray.getJSONObject(i).getString("src");
                long fileSize = fileArray.getJSONObject(i).getLong("fileSize");
                // With a 10 MB limit the bound is 10 × 1024 × 1024 = 10,485,760 bytes. A larger
                // file gets a toast naming it, and the loop continues with the next file.
                if (fileSize > sizeLimitMb * 1024 * 1024) {
                    ToastUtils.showToast("附件" + fileSrc.substring(fileSrc.lastIndexOf("/") + 1)
                            + "大小超过" + sizeLimitMb + "M限制,上传失败");
                } else if (totalSize + fileSize > 20 * 1024 * 1024) {
                    ToastUtils.showToast(getContext().getString(R.string
                            .attachmen_total_size_exceed_limit));
                    break;
                } else {
                    // A listed file missing from disk only shows a toast; nothing is added for it.
                    File uploadFile = new File(fileArray.getJSONObject(i).getString("src"));
                    if (uploadFile.exists()) {
                        AttachmentItemViewModel itemViewModel = viewModel.addUploadingItem(fileSrc,fileSize);
                        // The upload uses the item's generated name, so the server name matches
                        // the cell.
                        viewModel.uploadFile(uploadFile, itemViewModel.getName());
                    }else{
                        ToastUtils.showToast(getContext().getString(R.string.file_does_not_exist));
                    }
                }
            }
        } catch (JSONException e) {
            DevCloudLog.debug("AttachmentViewController",  e.getMessage());
        }
        DevCloudLog.info("AttachmentViewController", fileArray.toString());
    }

    void removeAttachment(AttachmentItemViewModel attachment) {
        listener.operateAttachment(attachment, true);
        // Tells the outer listener to delete, then subtracts the size so the space counts toward
        // the 20 MB cap again.
        decreaseTotalSize(attachment.getSize());
    }

    /**
     * Fetches the thumbnail of a picture attachment; the cell shows it once the file is saved.
     */
    void loadThumbnail(AttachmentItemViewModel attachment) {
        // isNew and isAutoDownload are both true for thumbnails.
        viewModel.downloadAttachment(attachment, true, true);
    }

    void increaseTotalSize(long size) {
        totalSize += size;
    }

    void decreaseTotalSize(long size) {
        totalSize -= size;
    }


    @Override
    public void onItemClick(final AttachmentItemViewModel attachmentItemViewModel) {
        // When Constants.isApigwEnv() is true, a tap only shows a notice, and no download or
        // preview happens.
        if (Constants.isApigwEnv()) {
            ToastUtils.showToast(getContext().getString(R.string.information_safety));
        }else {
            DevCloudLog.info("AttachmentViewController", "attachmentItemViewModel:" + attachmentItemViewModel);
            if (attachmentItemViewModel.getDownloadState() == AttachmentViewModel.DOWNLOAD_STATES.TODO) {
                DevCloudLog.info("AttachmentViewController", "onDownloadAttachment");
                attachmentItemViewModel.setDownloadState(AttachmentViewModel.DOWNLOAD_STATES.DOING);
                listener.operateAttachment(attachmentItemViewModel, false);
            } else if (attachmentItemViewModel.getDownloadState() == AttachmentViewModel.DOWNLOAD_STATES.DONE) {
                DevCloudLog.info("AttachmentViewController", "onPreviewAttachment");
                // The preview receives the whole adapter list along with the tapped item.
                listener.previewAttachment(adapter.getData(), attachmentItemViewModel);
            } else {
                DevCloudLog.info("AttachmentViewController", "DOWNLOAD_STATES.DOING");
            }
        }
    }

    public void downloadAttachment(AttachmentItemViewModel attachmentItemViewModel, Boolean isNew, Boolean isAutoDownload) {
        DevCloudLog.info("AttachmentViewController", "downloadAttachment");
        viewModel.downloadAttachment(attachmentItemViewModel, isNew, isAutoDownload);
    }

    @Override
    public void onItemDeleteClick(AttachmentItemViewModel attachmentItemViewModel) {
        DevCloudLog.info("AttachmentViewController", "onItemDeleteClick");
        viewModel.deleteAttachment(attachmentItemViewModel);

    }

    @Override
    public void onItemReUploadClick(AttachmentItemViewModel attachmentItemViewModel) {
        DevCloudLog.info("AttachmentViewController", "onItemReUploadClick");
        // Items from the server have no local path, so re-upload is a no-op for them.
        if (attachmentItemViewModel.getFilePath() != null) {
            File file = new File(attachmentItemViewModel.getFilePath());
            if(file.exists()){
                attachmentItemViewModel.setUploadState(AttachmentViewModel.UPLOAD_STATES.DOING);
                // The size is counted again because an upload is starting for it.
                increaseTotalSize(attachmentItemViewModel.getSize());
                viewModel.uploadFile(file, attachmentItemViewModel.getName());
            }else{
                ToastUtils.showToast(getContext().getString(R.string.file_does_not_exist));
                // A vanished file marks the item FAILED, which the cell shows as a warning without
                // a re-upload control.
                attachmentItemViewModel.setUploadState(AttachmentViewModel.UPLOAD_STATES.FAILED);
            }
        }
    }

    @Override
    public void onItemLongClick() {
        listener.onLongPressAttachment();
    }

    public void resetItemStates() {
        viewModel.resetItemStates();
    }

    /**
     * Toggles the mask in the section's own layout, not the per-cell masks the adapter controls.
     */
    public void setUploadingVisible(Boolean isVisible) {
        if (isVisible) {
            binding.ivMask.setVisibility(View.VISIBLE);
        } else {
            binding.ivMask.setVisibility(View.GONE);
        }
    }
}
