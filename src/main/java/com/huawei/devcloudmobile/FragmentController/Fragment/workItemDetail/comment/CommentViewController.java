/*
 * Builds the comment tab of a work item as a vertical list. The list's headers are the detail
 * view, the attachment view and a comment header, and the comments follow them. Incoming data is
 * split so comments go to the view model and the issue object goes to both header controllers.
 * Load-more requests go to the view model, and resend clicks go to the HTTP service. Each resend
 * result is routed back by the comment's local id, so only that row's status changes.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.comment;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ViewController;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemDetailHttpRequestCallback;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemInfo;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.attachment.AttachmentViewController;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.detail.DetailViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.databinding.WorkItemDetailCommentBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment view controller
 */

public class CommentViewController extends ViewController<JSONObject> implements CommentRecyclerAdapter.OnItemClickListener {
    private WorkItemDetailCommentBinding commentBinding;

    private DetailViewController detailController;
    private AttachmentViewController attachmentController;

    private CommentRecyclerAdapter adapter;
    private CommentViewModel viewModel;

    public CommentViewController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.work_item_detail_comment;
    }

    @Override
    protected void onBindingCreated(ViewDataBinding binding) {
        commentBinding = (WorkItemDetailCommentBinding) binding;

        initViews();
    }

    /**
     * Both header controllers must create their views before their root views are added as
     * headers; headers are added in order, so the detail view sits at position 0 and the
     * attachment view at 1.
     */
    private void initViews() {
        detailController = new DetailViewController(getContext());
        attachmentController = new AttachmentViewController(getContext());
        detailController.createView((ViewGroup)commentBinding.recyclerView.getParent());
        attachmentController.createView((ViewGroup)commentBinding.recyclerView.getParent());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.work_item_detail_comment_header, (ViewGroup) commentBinding.recyclerView.getParent(), false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentBinding.recyclerView.setLayoutManager(layoutManager);

        adapter = new CommentRecyclerAdapter(R.layout.work_item_detail_comment_list_cell);
        adapter.setOnItemClickListener(this);

        // A waiting view stands in while comments load, and showEmptyView later swaps it for the
        // plain empty view; setHeaderAndEmpty keeps the headers visible while the list is empty.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view_wait, (ViewGroup) commentBinding.recyclerView.getParent(), false);
        adapter.setEmptyView(emptyView);
        adapter.setHeaderAndEmpty(true);

        adapter.setLoadMoreView(new CustomLoadMoreView());
        // The listener reads viewModel only when it is called, so it can be registered before
        // viewModel is assigned at the end of this method.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                DevCloudLog.debug("CommentViewController", "onLoadMoreRequested");
                viewModel.fetchComments();
            }
        }, commentBinding.recyclerView);

        adapter.addHeaderView(detailController.getRootView());
        adapter.addHeaderView(attachmentController.getRootView());
        adapter.addHeaderView(view);
        commentBinding.recyclerView.setAdapter(adapter);
        viewModel = new CommentViewModel(this, adapter);
    }

    @Override
    protected void onDataChanged(JSONObject data) {
        // Comments are set first, so a missing "issueComments" key throws before either header
        // gets the issue, and a missing issue leaves the comments set but the headers unchanged.
        try {
            viewModel.setComments(data.getJSONObject("issueComments"));
            detailController.setData(data.getJSONObject("issueDetail").getJSONObject("issue"));
            attachmentController.setData(data.getJSONObject("issueDetail").getJSONObject("issue"));
        }catch (JSONException e) {
            DevCloudLog.error("CommentViewController", e.getMessage());
        }
    }

    public AttachmentViewController getAttachmentController() {
        return attachmentController;
    }

    public DetailViewController getDetailController() {
        return detailController;
    }

    void showEmptyView() {
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view, (ViewGroup) commentBinding.recyclerView.getParent(), false);
        adapter.setEmptyView(emptyView);
    }

    /**
     * Replaces the list with a fresh first page; of the current rows, the view model keeps only
     * local comments whose send failed.
     */
    public void updateComments(JSONObject jsonObject) {
        viewModel.setComments(jsonObject);
    }

    /**
     * Adds a pending comment at the top of the data; the send itself happens elsewhere, and its
     * outcome comes back through AddCommentListener.
     */
    public void addLocalComment(String content, long timestamp) {
        viewModel.addLocalComment(content, timestamp);
    }

    public void scrollToTop() {
        // Position 1 is the attachment header, since the detail header holds position 0.
        commentBinding.recyclerView.scrollToPosition(1);
    }

    /**
     * Called only for rows whose send failed; resends the stored content for the current project
     * and issue.
     */
    @Override
    public void onItemClick(CommentItemViewModel item) {
        Map<String, Object> params = new HashMap<>();
        params.put("project_uuid", WorkItemInfo.getProjectUuid());
        params.put("issue_id", WorkItemInfo.getIssueId());
        params.put("content", item.getContent());

        WorkItemDetailHttpRequestCallback callback = new WorkItemDetailHttpRequestCallback("hAddCommentForWorkItem");
        // The local id, not the list position, identifies the row, since rows can shift between
        // the request and its reply.
        callback.setSeparateListener(new AddCommentListener(item.getLocalId()));
        MobileHttpService.getInstance().request(callback, "hAddCommentForWorkItem", params);
    }

    /**
     * Maps the outcome of one send request to a status change on the rows that carry its local id.
     */
    public class AddCommentListener implements WorkItemDetailHttpRequestCallback.OnSeparateHttpRequestCompleteListener {
        private String localId;

        public AddCommentListener(String localId) {
            this.localId = localId;
        }

        @Override
        public void onCommentSucceeded() {
            // On success the row's status is set to the is_sending string, and the row stays in
            // the list until a later setComments drops it.
            viewModel.markSending(localId);
        }

        @Override
        public void onCommentFailed() {
            viewModel.markSendFailed(localId);
        }
    }
}
