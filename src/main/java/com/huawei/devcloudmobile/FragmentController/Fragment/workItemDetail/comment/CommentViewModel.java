/*
 * Keeps the comment list and its paging in step with the server. setComments loads the first page
 * and resets paging, fetchComments asks for the current page, and LoadCommentsCallback appends the
 * reply and then either advances the page or ends loading. Local comments sit in the same adapter
 * data, marked by a local id. The server count used for paging leaves them out, so they never push
 * the list past its total.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.comment;

import android.text.TextUtils;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemInfo;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment view model
 * 处理界面的逻辑，状态的更改
 *
 */

public class CommentViewModel {
    private CommentViewController controller;
    private CommentRecyclerAdapter adapter;
    private PagingBean paging;


    CommentViewModel(CommentViewController controller, CommentRecyclerAdapter adapter) {
        this.controller = controller;
        this.adapter = adapter;
        paging = new PagingBean();
    }

    /**
     * Page size is fixed at 10 here, and fetchComments reads it back for each request.
     */
    public void setComments(JSONObject result) {
        try {
            paging.setTotal(result.getInt("total")).setPageSize(10);
            JSONArray comments = result.getJSONArray("comments");
            if (comments != null && comments.length() > 0) {
                List<CommentItemViewModel> cs = new ArrayList<>();
                // Only local comments whose send failed survive a refresh, and they are placed
                // above the new server comments; pending ones are dropped.
                for (CommentItemViewModel c: adapter.getData()) {
                    if (c.getTime().equals(controller.getContext().getResources().getString(R.string.send_comment_failed)))
                        cs.add(c);
                }
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject data = (JSONObject) comments.get(i);
                    cs.add(new CommentItemViewModel(data));
                }
                adapter.setNewData(cs);
            } else {
                // With no comments the adapter data is left as it was, and only the empty view
                // changes.
                controller.showEmptyView();
            }
            // Page is set to 1 whatever was loaded, so the next fetch asks for page 1.
            paging.setPage(1);
            // The count excludes kept local comments. With total 25: 10 loaded, then 20, then 25
            // ends loading.
            if (serverCommentCount() >= paging.getTotal())
                adapter.loadMoreEnd(true);
        } catch (JSONException e) {
            DevCloudLog.error("CommentViewModel", e.getMessage());
        }
    }

    /**
     * Counts the rows without a local id, e.g. 12 rows of which 2 are local gives 10.
     */
    private int serverCommentCount() {
        int count = 0;
        for (CommentItemViewModel c: adapter.getData()) {
            if (c.getLocalId() == null)
                count++;
        }
        return count;
    }

    /**
     * The request carries the page number current at call time; paging moves on only after a
     * successful reply.
     */
    void fetchComments() {
        int pageSize = paging.getPageSize();
        int pageNo = paging.getPage();
        int total = paging.getTotal();

        Map<String, Object> params = new HashMap<>();
        params.put("project_uuid", WorkItemInfo.getProjectUuid());
        params.put("issue_id", WorkItemInfo.getIssueId());
        params.put("page_no", pageNo);
        params.put("page_size", pageSize);
        MobileHttpService.getInstance().request(new LoadCommentsCallback(), "hGetCommentOfWorkItem", params);
    }

    //添加本地评论
    void addLocalComment(String content, long timestamp) {
        // Index 0 places the new comment above all others.
        adapter.addData(0, new CommentItemViewModel(content, timestamp));
    }

    /**
     * Every row sharing the id is updated, and setTime makes each one redraw.
     */
    void markSendFailed(String localId) {
        for (CommentItemViewModel c: adapter.getData()) {
            if (localId.equals(c.getLocalId())) {
                c.setTime(controller.getContext().getResources().getString(R.string.send_comment_failed));
            }
        }
    }

    void markSending(String localId) {

        for (CommentItemViewModel c: adapter.getData()) {
            if (localId.equals(c.getLocalId())) {
                c.setTime(controller.getContext().getResources().getString(R.string.is_sending));
            }
        }
    }

    /*********************************inner class*********************************/
    //评论的回调
    public class LoadCommentsCallback extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> value) {
            super.onResponse(value);
            try {
                // Any status other than "success" marks the load as failed so it can be retried; a
                // JSON error is only logged and leaves the load state unchanged.
                if (TextUtils.equals(responseJson.getString("status"), "success")) {
                    JSONArray comments = responseJson.getJSONObject("result").getJSONArray("comments");
                    if (comments != null && comments.length() > 0) {
                        List<CommentItemViewModel> cs = new ArrayList<>();
                        for (int i = 0; i < comments.length(); i++) {
                            JSONObject data = (JSONObject) comments.get(i);
                            cs.add(new CommentItemViewModel(data));
                        }
                        // Appends after the existing rows, so earlier pages and the local comments
                        // stay above the new ones.
                        adapter.addData(cs);
                    }
                    // Ends paging once the server comments reach total, otherwise advances the page
                    // for the next request.
                    if (serverCommentCount() >= paging.getTotal()) {
                        DevCloudLog.debug("CommentViewModel", "loadMoreEnd");
                        adapter.loadMoreEnd(true);
                    } else {
                        paging.nextPage();
                        adapter.loadMoreComplete();
                    }
                }else
                    adapter.loadMoreFail();
            } catch (JSONException e) {
                DevCloudLog.error("CommentViewModel", e.getMessage());
            }
        }

        @Override
        public void onFailure(BaseException errorMessage) {
            super.onFailure(errorMessage);
            // A transport failure also marks the load as failed.
            adapter.loadMoreFail();
        }
    }
}
