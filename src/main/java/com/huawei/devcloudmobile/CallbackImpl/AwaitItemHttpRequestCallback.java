/*
 * Builds the await item list from the first-page response. The constructor stores the list layout,
 * the title holder and the context in static fields, and the nested AwaitItemListImpl callback
 * reads them later, when the response or the failure arrives. A success response fills a new
 * ListItemAdapter and installs a refresh listener for paging. An error status or a failed request
 * shows an empty list with total -1. Both paths end by reporting "projectComplete" to VersionUtil.
 */
package com.huawei.devcloudmobile.CallbackImpl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.Factory.ListItemFactory;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.AwaitItemList;
import com.huawei.devcloudmobile.View.Executor.ListItemExecutor;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItemBuilder;
import com.huawei.devcloudmobile.View.List.Listener.AwaitItemListRefreshListener;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.View.List.PullableListView;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.utils.VersionUtil;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理待办列表（hGetAwaitIssuesList第一页）请求回来的数据；翻页和下拉刷新由AwaitItemListRefreshListener处理
 */
public class AwaitItemHttpRequestCallback {
    /**
     * Static, so the static callback class can reach them; each new constructor call replaces them
     * for every later response, including one already in flight.
     */
    private static AwaitItemList awaitItemList;
    private static Context context;
    private static PullToRefreshLayout refreshLayout;
    private static ListItemAdapter adapter;

    /**
     * Must run before the callback receives its response, since onResponse and onFailure
     * dereference refreshLayout and the other fields.
     */
    public AwaitItemHttpRequestCallback(PullToRefreshLayout refreshLayout, AwaitItemList awaitItemList,
                                        Context context, int page) {
        AwaitItemHttpRequestCallback.refreshLayout = refreshLayout;
        AwaitItemHttpRequestCallback.awaitItemList = awaitItemList;
        AwaitItemHttpRequestCallback.context = context;
    }

    /**
     * Clears the adapter of the last list built, if there is one.
     */
    public void clearAdapter() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Total -1 marks the disconnected state.
     */
    private static void showEmptyList() {
        try {
            createAwaitItemList(new JSONObject("{\"result\":{\"total\":-1,\"issues\":[]}}"));
        } catch (JSONException e) {
            DevCloudLog.error("AwaitItemHttpRequestCallback", e.getMessage());
        }
    }

    private static void createAwaitItemList(JSONObject jobject) throws JSONException {
        // A new adapter is made on every build, so items from an earlier build are dropped, not
        // merged.
        adapter = new ListItemAdapter(context, new ListItemFactory());
        int total = jobject.getJSONObject("result").getInt("total");
        // For example, a total of 12 shows "待办(12)", and -1 shows the disconnected label.
        awaitItemList.getTitle().setText(total == -1 ? "待办(未连接)" : "待办(" + total + ")");
        TextView noDataText = (TextView) refreshLayout.findViewById(R.id.work_item_list_no_match_text);
        // Without await filters the empty text says there are no items; with filters it says none
        // match.
        noDataText.setText(context.getString(Utils.getAwaitFilterParams().isEmpty()
                ? R.string.noworkitem : R.string.nomatchworkitem));
        // Shown only for a total of exactly 0, so neither the disconnected state (-1) nor a
        // non-empty list shows it.
        noDataText.setVisibility(total == 0 ? View.VISIBLE : View.INVISIBLE);
        JSONArray issues = jobject.getJSONObject("result").optJSONArray("issues");
        // A missing issues array is treated as empty, and the bottom state and listener below are
        // still set.
        if (issues == null) {
            issues = new JSONArray();
        }
        for (int i = 0; i < issues.length(); i++) {
            adapter.add(ListItemBuilder.of(issues.getJSONObject(i))
                    .setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.AWAIT_ITEM_LIST))
                    .setCategory(3)
                    .build());
        }
        // For example, 20 issues of a total of 45 leaves paging on; 45 of 45, or any count against
        // the disconnected total -1, marks the bottom as reached.
        refreshLayout.setBottomReaching(issues.length() >= total);
        // The listener gets the same adapter and this first page's issues.
        refreshLayout.setOnRefreshListener(new AwaitItemListRefreshListener(context, adapter, issues, awaitItemList));
        PullableListView listView = (PullableListView) refreshLayout.findViewById(R.id.content_view);
        listView.setAdapter(adapter);
    }

    public static class AwaitItemListImpl extends MobileHttpService.BaseHttpCallback {
        public AwaitItemListImpl(int page) {
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            // The loading indicator is hidden only while the list layout is on screen.
            if (refreshLayout.isShown()) {
                ViewController.getInstance().hideLoading();
            }
            String body = retrofitResponse.getBody();
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jobject = new JSONObject(body);
                    if (TextUtils.equals(jobject.getString("status"), "success")) {
                        // The empty string clears the flag that asks for a new await request.
                        UserInfoStorage.putString("needRequestAwaitWorkItem", "");
                        createAwaitItemList(jobject);
                    } else {
                        // An error status also replaces the list with the disconnected state
                        // before the server's reason is shown.
                        showEmptyList();
                        ViewController.getInstance().showMessage(jobject.getJSONObject("error").getString("reason"));
                    }
                } catch (JSONException e) {
                    // A body that is not the expected JSON is only logged; VersionUtil is still
                    // notified below.
                    DevCloudLog.error("AwaitItemHttpRequestCallback", e.getMessage());
                }
            }
            // Reached on every response, whether or not the body is empty.
            VersionUtil.getInstance().changeState((Activity) context, "projectComplete");
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
            if (refreshLayout.isShown()) {
                ViewController.getInstance().hideLoading();
            }
            showEmptyList();
            VersionUtil.getInstance().changeState((Activity) context, "projectComplete");
        }
    }
}
