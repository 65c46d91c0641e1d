/*
 * Turns one page of a scrum project's work items into list rows for one tab. Each instance is tied
 * to one tab's refresh layout and its listType. A reply reaches the inner WorkItemListScrumImpl,
 * which renders through showIssues only when its position matches that listType. Non-success
 * replies and failed requests render an empty result the same way, so the empty-state text still
 * appears. showIssues builds a new adapter on each call and passes the issues array and
 * workItemListScrum to a new refresh listener.
 */
package com.huawei.devcloudmobile.CallbackImpl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.Factory.ListItemFactory;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Executor.ListItemExecutor;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItemBuilder;
import com.huawei.devcloudmobile.View.List.Listener.WorkItemListScrumRefreshListener;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.View.List.PullableListView;
import com.huawei.devcloudmobile.View.WorkItemListScrum;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders a page of work items of a scrum project into the pull-to-refresh list of one tab.
 */
public class WorkItemScrumHttpRequestCallback {
    private Context context;
    private PullToRefreshLayout refreshLayout;
    private WorkItemListScrum workItemListScrum;
    private int listType;

    public WorkItemScrumHttpRequestCallback(PullToRefreshLayout refreshLayout, WorkItemListScrum workItemListScrum, Context context, int listType) {
        this.refreshLayout = refreshLayout;
        this.workItemListScrum = workItemListScrum;
        this.context = context;
        this.listType = listType;
    }

    /**
     * Reuses showIssues with a total of zero and no issues, so the empty text, adapter and
     * listener are set just as for a real empty page.
     */
    private void showEmptyList() {
        String showEmptyListJsonStr = "{\"result\":{\"total\":0,\"issues\":[]}}";
        try {
            showIssues(new JSONObject(showEmptyListJsonStr));
        } catch (JSONException e) {
            DevCloudLog.error("WorkItemScrumHttpRequestCallback", e.getMessage());
        }
    }

    /**
     * Reads result.total and result.issues. The empty text reads "no work item" when no filter
     * parameters are set and "no match" otherwise, and it is visible only when total is 0. Bottom
     * reaching is true once the page holds at least total items: 20 issues of 45 gives false, and
     * 0 of 0 gives true. A JSON error stops midway, before the adapter is set on the list.
     */
    public void showIssues(JSONObject json) {
        ListItemAdapter adapter = new ListItemAdapter(context, new ListItemFactory());
        try {
            int totalIssues = json.getJSONObject("result").getInt("total");
            TextView noMatchText = (TextView) refreshLayout.findViewById(R.id.work_item_list_no_match_text);
            if (Utils.getFilterParams().entrySet().size() == 0) {
                //暂无工作条目
                noMatchText.setText(DevCloudApp.getInstance().getString(R.string.noworkitem));
            } else {
                //未查询到匹配的工作条目
                noMatchText.setText(DevCloudApp.getInstance().getString(R.string.nomatchworkitem));
            }
            noMatchText.setVisibility((totalIssues == 0) ? View.VISIBLE : View.INVISIBLE);

            JSONArray issues = json.getJSONObject("result").getJSONArray("issues");
            for (int i = 0; i < issues.length(); i++) {
                // Each row is built from the raw JSON object of one issue.
                ListItemBuilder builder = ListItemBuilder.of(issues.getJSONObject(i)).setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.WORK_ITEM_LIST)).setCategory(2);
                adapter.add(builder.build());
            }
            refreshLayout.setBottomReaching(issues.length() >= totalIssues);
            refreshLayout.setOnRefreshListener(new WorkItemListScrumRefreshListener(adapter, issues, workItemListScrum));
            PullableListView pullableListView = (PullableListView) refreshLayout.findViewById(R.id.content_view);
            pullableListView.setAdapter(adapter);
        } catch (JSONException e) {
            DevCloudLog.error("WorkItemScrumHttpRequestCallback", e.getMessage());
        }
    }

    /**
     * HTTP请求的回调接口实现类
     */
    public class WorkItemListScrumImpl extends MobileHttpService.BaseHttpCallback {
        /**
         * Index of the tab the request was made for, compared with the outer listType. The class
         * is not static, so it reads the outer instance's refreshLayout and listType.
         */
        private int position;

        public WorkItemListScrumImpl(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            // The loading indicator is hidden only while this tab's layout is on screen.
            if (refreshLayout.isShown())
                ViewController.getInstance().hideLoading();
            // A response for a tab other than this callback's one is not rendered.
            if (position == listType) {
                String retStr = response.getBody();
                if (!TextUtils.isEmpty(retStr)) {
                    try {
                        JSONObject json = new JSONObject(retStr);
                        if (TextUtils.equals(json.getString("status"), "success")) {
                            showIssues(json);
                            // Marks the tab as loaded, so switching back to it does not fetch again.
                            UserInfoStorage.putString("WorkItem" + position, "1");
                        } else {
                            showEmptyList();
                            // The empty list is drawn before the server's error.reason is shown.
                            ViewController.getInstance().showMessage(json.getJSONObject("error").getString("reason"));
                        }
                    } catch (JSONException e) {
                        DevCloudLog.error("WorkItemScrumHttpRequestCallback", e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            if (refreshLayout.isShown())
                ViewController.getInstance().hideLoading();
            // As with replies, only the matching tab draws the empty list.
            if (position == listType)
                showEmptyList();
        }
    }
}
