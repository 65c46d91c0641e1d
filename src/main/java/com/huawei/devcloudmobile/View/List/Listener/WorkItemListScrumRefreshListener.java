/*
 * Loads scrum work items page by page behind a pull-to-refresh layout. onRefresh and onLoadMore
 * take the map from Utils.getFilterParams() and add project, paging, sort, issueQuery "7" and a
 * tracker_id picked by the scrum view's current tab. They then send "hQueryIssue" with this object
 * as callback. onResponse sets the no-match text, then rebuilds the adapter and the shared issue
 * array from a page-1 reply, or appends a later page to both. Unsuccessful outcomes step pageNo
 * back and every callback path ends the gesture recorded in refreshing; only the gesture methods
 * set refreshLayout, so one must run first.
 */
package com.huawei.devcloudmobile.View.List.Listener;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Executor.ListItemExecutor;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItemBuilder;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.View.WorkItemListScrum;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办事宜列表上拉刷新下拉加载监听
 */
public class WorkItemListScrumRefreshListener extends MobileHttpService.BaseHttpCallback implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Records which gesture sent the pending request, so the callbacks end it with finishRefresh
     * or finishLoadMore.
     */
    private boolean refreshing = false;
    /**
     * Null until a gesture method runs; the callbacks dereference it.
     */
    private PullToRefreshLayout refreshLayout;
    /**
     * Page last asked for. onRefresh sets it to 1, onLoadMore raises it before sending, and
     * unsuccessful outcomes lower it but never below 1.
     */
    private int pageNo;
    private ListItemAdapter adapter;
    /**
     * The caller's issue array, kept by reference and index-aligned with the adapter rows. A reply
     * for page 1 empties it in place, so it must not be null.
     */
    private JSONArray workItemListScrum;
    /**
     * Read on each gesture; its current tab picks tracker_id.
     */
    private WorkItemListScrum scrumList;

    /**
     * 监听构造函数
     *
     * @param adapter           列表项适配器
     * @param issues            事宜对象数组
     * @param workItemListScrum 列表项控件
     */
    public WorkItemListScrumRefreshListener(ListItemAdapter adapter, JSONArray issues, WorkItemListScrum workItemListScrum) {
        // The issues argument becomes workItemListScrum and the scrum view becomes scrumList;
        // pageNo starts at 1 so the first load-more asks for page 2.
        this.adapter = adapter;
        this.workItemListScrum = issues;
        this.scrumList = workItemListScrum;
        pageNo = 1;
    }

    /**
     * Only a status of "success" touches the rows or the array, and on page 1 the caller's array
     * object is emptied and refilled rather than replaced. An error status shows error.reason; a
     * body that is not JSON or lacks status, result, total or issues is logged.
     */
    @Override
    public void onResponse(RetrofitResponse<String> res) {
        super.onResponse(res);
        if (MobileHttpService.getInstance().canHideLoadingPage()) {
            ViewController.getInstance().hideLoading();
        }

        String resultBody = res.getBody();
        // An empty body returns inside the try block, so its finally still finishes the refresh
        // or load-more.
        try {
            if (TextUtils.isEmpty(resultBody)) {
                // A load-more that gets an empty body gives its page back.
                if (pageNo > 1) {
                    --pageNo;
                }
                return;
            }
            JSONObject jsonObject = new JSONObject(resultBody);
            String status = jsonObject.getString("status");
            if (TextUtils.equals(status, "success")) {
                // total counts all matching issues across pages, not only this reply.
                int total = jsonObject.getJSONObject("result").getInt("total");
                final JSONArray tempIssues = jsonObject.getJSONObject("result")
                        .getJSONArray("issues");
                TextView noMatchText = (TextView) refreshLayout.findViewById(R.id.work_item_list_no_match_text);
                // The message depends on whether getFilterParams() returns any entry at the time
                // of the reply, not on the request that was sent.
                if (Utils.getFilterParams().entrySet().size() != 0) {
                    noMatchText.setText(DevCloudApp.getInstance().getString(R.string.nomatchworkitem));
                } else {
                    noMatchText.setText(DevCloudApp.getInstance().getString(R.string.noworkitem));
                }
                noMatchText.setVisibility(total == 0 ? View.VISIBLE : View.INVISIBLE);
                // A reply for page 1 rebuilds the adapter and the array from this page alone.
                if (pageNo == 1) {
                    // Reached only after a parsed success reply, so a failed or unparsable refresh
                    // keeps the old rows and array.
                    adapter.clear();
                    // Removing from the highest index down empties the array in place without
                    // shifting the elements still to be removed.
                    for (int i = workItemListScrum.length(); i >= 0; i--) {
                        workItemListScrum.remove(i);
                    }
                    // A total up to the page size of 20 fits on the first page. For example, total
                    // 8 or 20 marks the bottom at once, while total 21 still allows a second request.
                    if (total <= 20) {
                        refreshLayout.setBottomReaching(true);
                    } else {
                        refreshLayout.setBottomReaching(false);
                    }

                    // Each issue becomes a row with the work-item executor and category 2 and is
                    // appended to the array in the same order. One that fails to convert is
                    // skipped in both, keeping them index-aligned.
                    for (int i = 0; i < tempIssues.length(); i++) {
                        try {
                            JSONObject jsonObjectTempIssues = tempIssues.getJSONObject(i);
                            ListItemBuilder itemBuilder = ListItemBuilder.of(jsonObjectTempIssues)
                                    .setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.WORK_ITEM_LIST))
                                    .setCategory(2);
                            adapter.add(itemBuilder.build());
                            adapter.notifyDataSetChanged();
                            workItemListScrum.put(jsonObjectTempIssues);
                        } catch (JSONException e) {
                            DevCloudLog.error("AwaitItemListRefreshListener", e.getMessage());
                        }
                    }
                } else {
                    // index starts at the number held, so put(index, ...) appends. Example: with
                    // total 50 and 40 held, the tenth issue of page 3 brings index to 50 and marks
                    // the bottom.
                    int index = workItemListScrum.length();
                    for (int i = 0; i < tempIssues.length(); i++) {
                        try {
                            JSONObject issue = tempIssues.getJSONObject(i);
                            ListItemBuilder itemBuilder = ListItemBuilder.of(issue)
                                    .setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.WORK_ITEM_LIST))
                                    .setCategory(2);
                            adapter.add(itemBuilder.build());
                            adapter.notifyDataSetChanged();
                            workItemListScrum.put(index, issue);
                            ++index;
                            // 如果待办事宜列表对象数组容量已经足够则设置下拉加载控件为到底状态
                            if (index >= total) {
                                refreshLayout.setBottomReaching(true);
                            }
                        } catch (JSONException e) {
                            DevCloudLog.error("AwaitItemListRefreshListener", e.getMessage());
                        }
                    }
                }

            } else {
                // A non-success reply must carry error.reason; without it the catch below logs and
                // gives the page back.
                JSONObject error = jsonObject.getJSONObject("error");
                String errMsg = error.getString("reason");
                ViewController.getInstance().showMessage(errMsg);
                if (pageNo > 1) {
                    --pageNo;
                }
            }
        } catch (JSONException e) {
            DevCloudLog.error("AwaitItemListRefreshListener", e.getMessage());
            if (pageNo > 1) {
                --pageNo;
            }
        } finally {
            // Runs for an empty body, success, error status and parse errors alike, always with 0.
            if (refreshing) {
                refreshLayout.finishRefresh(0);
            } else {
                refreshLayout.finishLoadMore(0);
            }
        }
    }

    /**
     * A transport failure gives back a load-more page and ends the gesture with 1 rather than 0;
     * rows, array and no-match text are left as they were.
     */
    @Override
    public void onFailure(BaseException exception) {
        super.onFailure(exception);

        if (pageNo > 1) {
            --pageNo;
        }
        if (MobileHttpService.getInstance().canHideLoadingPage()) {
            ViewController.getInstance().hideLoading();
        }
        if (refreshing) {
            refreshLayout.finishRefresh(1);
        } else {
            refreshLayout.finishLoadMore(1);
        }
    }

    /**
     * Starts over at page 1 with the same keys as onLoadMore apart from page_no. The page_size of
     * 20 must match the 20 that onResponse compares total against.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreshLayout = pullToRefreshLayout;
        refreshing = true;
        pageNo = 1;
        Map<String, Object> map = Utils.getFilterParams();
        DevCloudLog.debug("AwaitItemListRefreshListener", "filterParams:" + map);
        map.put("project_uuid", UserInfoStorage.getString("project_uuid", ""));
        map.put("page_size", 20);
        map.put("page_no", pageNo);
        map.put("sort", "is_watcher:desc,created_on:desc,status:desc");
        // Sent unchanged with every query from this list, on both gestures.
        map.put("issueQuery", "7");
        // Tabs 0 to 4 ask for trackers 5, 6, 7, 2 and 3 in that order, one per request. Any other
        // tab sends nothing, though refreshing and pageNo are already reset.
        switch (scrumList.getCurrentTab()) {
            case 0:
                map.put("tracker_id", "5");
                // 请求待办事宜列表
                MobileHttpService.getInstance().request(this, "hQueryIssue", map);
                break;
            case 1:
                map.put("tracker_id", "6");
                // 请求待办事宜列表
                MobileHttpService.getInstance().request(this, "hQueryIssue", map);
                break;
            case 2:
                map.put("tracker_id", "7");
                // 请求待办事宜列表
                MobileHttpService.getInstance().request(this, "hQueryIssue", map);
                break;
            case 3:
                map.put("tracker_id", "2");
                // 请求待办事宜列表
                MobileHttpService.getInstance().request(this, "hQueryIssue", map);
                break;
            case 4:
                map.put("tracker_id", "3");
                // 请求待办事宜列表
                MobileHttpService.getInstance().request(this, "hQueryIssue", map);
                break;
            default:
                break;
        }

    }

    /**
     * Raises pageNo before sending, which is how onResponse tells an append from a rebuild.
     * Example: with page 2 loaded this asks for page 3, and a failure returns pageNo to 2.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉
        refreshing = false;
        refreshLayout = pullToRefreshLayout;
        ++pageNo;
        Map<String, Object> map = Utils.getFilterParams();
        DevCloudLog.debug("AwaitItemListRefreshListener", "filterParams:" + map);
        map.put("project_uuid", UserInfoStorage.getString("project_uuid", ""));
        map.put("page_size", 20);
        map.put("page_no", pageNo);
        map.put("sort", "is_watcher:desc,created_on:desc,status:desc");
        map.put("issueQuery", "7");
        // Same tab mapping as onRefresh; for any other tab nothing is sent and pageNo stays
        // raised.
        switch (scrumList.getCurrentTab()) {
            case 0:
                map.put("tracker_id", "5");
                MobileHttpService.getInstance().request(this, "hQueryIssue", map);
                break;
            case 1:
                map.put("tracker_id", "6");
                MobileHttpService.getInstance().request(this, "hQueryIssue", map);

                break;
            case 2:
                map.put("tracker_id", "7");
                MobileHttpService.getInstance().request(this, "hQueryIssue", map);

                break;
            case 3:
                map.put("tracker_id", "2");
                MobileHttpService.getInstance().request(this, "hQueryIssue", map);

                break;
            case 4:
                map.put("tracker_id", "3");
                MobileHttpService.getInstance().request(this, "hQueryIssue", map);

                break;
            default:
                break;
        }
    }
}
