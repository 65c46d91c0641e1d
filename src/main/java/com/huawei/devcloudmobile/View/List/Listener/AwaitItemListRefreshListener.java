/*
 * Loads the pending work-item list in pages of 20 and keeps the adapter rows and the shared issues
 * array in step. onRefresh and onLoadMore build the same query and differ only in page number and
 * the refreshing flag. Both pass this object as the callback, so every reply lands in onResponse
 * or onFailure. pageNo is advanced before a request is sent and stepped back when the reply fails,
 * so a later pull-up asks for the same page again. The refreshing flag, set by whichever of the
 * two calls came last, picks which finish call closes the pull gesture.
 */
package com.huawei.devcloudmobile.View.List.Listener;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.AwaitItemList;
import com.huawei.devcloudmobile.View.Executor.ListItemExecutor;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItemBuilder;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the pending-item list. Pull-down reloads from page 1 and pull-up fetches the next page of
 * 20. Both share one response handler, which replaces or appends depending on whether the reply
 * is for page 1.
 */
public class AwaitItemListRefreshListener extends MobileHttpService.BaseHttpCallback
    implements PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout refreshLayout;
    private Context context;
    private ListItemAdapter adapter;
    /**
     * Caller-owned array that mirrors the adapter rows one to one; it is emptied and refilled on
     * page 1 and grown in place on later pages.
     */
    private JSONArray issues;
    /**
     * 1-based number of the page most recently requested; every rollback first checks pageNo > 1,
     * so it never drops below 1.
     */
    private int pageNo;
    /**
     * True after onRefresh and false after onLoadMore; it is read only when the reply arrives, to
     * choose between finishRefresh and finishLoadMore.
     */
    private boolean refreshing = false;
    private AwaitItemList list;

    public AwaitItemListRefreshListener(Context context, ListItemAdapter adapter, JSONArray issues,
        AwaitItemList list) {
        this.context = context;
        this.adapter = adapter;
        this.issues = issues;
        this.list = list;
        pageNo = 1;
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        refreshing = false;
        refreshLayout = pullToRefreshLayout;
        // Advanced before the request so the reply handler sees the page it asked for; onResponse
        // and onFailure undo this step when the load fails.
        pageNo++;
        // Starts from the user's filter map and then puts the fixed query fields, so a filter
        // entry with the same key is overwritten.
        Map<String, Object> params = Utils.getAwaitFilterParams();
        params.put("status_id", "!5");
        params.put("page_size", 20);
        params.put("page_no", pageNo);
        params.put("query", "0");
        // Default type list; it is replaced just below by the type_id saved in UserInfoStorage
        // whenever that value is non-empty.
        params.put("type_id", "1,2,3,6,7");
        // The sort expression is written already percent-encoded in the literal.
        params.put("search", "%26sort%3Dis_watcher%3Adesc,status%3Aasc");
        String typeIdParams = UserInfoStorage.getString("type_id", "");
        if (!TextUtils.isEmpty(typeIdParams)) {
            params.put("type_id", typeIdParams);
        }
        MobileHttpService.getInstance().request(this, "hGetAwaitIssuesList", params);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreshLayout = pullToRefreshLayout;
        refreshing = true;
        // The reset pageNo is what makes onResponse treat the reply as a first page and clear the
        // adapter and the array.
        pageNo = 1;
        Map<String, Object> params = Utils.getAwaitFilterParams();
        params.put("status_id", "!5");
        params.put("page_size", 20);
        params.put("page_no", pageNo);
        params.put("query", "0");
        params.put("type_id", "1,2,3,6,7");
        params.put("search", "%26sort%3Dis_watcher%3Adesc,status%3Aasc");
        String typeIdParams = UserInfoStorage.getString("type_id", "");
        if (!TextUtils.isEmpty(typeIdParams)) {
            params.put("type_id", typeIdParams);
        }
        MobileHttpService.getInstance().request(this, "hGetAwaitIssuesList", params);

    }

    @Override
    public void onResponse(RetrofitResponse<String> response) {
        super.onResponse(response);
        // Runs before the body is inspected, so the loading page is dismissed for empty bodies
        // too.
        if (MobileHttpService.getInstance().canHideLoadingPage()) {
            ViewController.getInstance().hideLoading();
        }
        String body = response.getBody();
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject object = new JSONObject(body);
                String status = object.getString("status");
                if (TextUtils.equals("success", status)) {
                    int total = object.getJSONObject("result").getInt("total");
                    // optJSONArray gives null when the key is absent, which the null checks below
                    // handle; a missing result or total throws instead and falls into the outer
                    // catch.
                    JSONArray issuesNew = object.getJSONObject("result").optJSONArray("issues");
                    TextView noDataText = refreshLayout.findViewById(R.id.work_item_list_no_match_text);
                    // A non-empty filter map means an empty list comes from filtering, so the
                    // no-match text is chosen over the no-items text.
                    if (Utils.getAwaitFilterParams().entrySet().size() != 0) {
                        noDataText.setText(context.getString(R.string.nomatchworkitem));
                    } else {
                        noDataText.setText(context.getString(R.string.noworkitem));
                    }
                    // Both visibility switches use the server total, not the size of this page, so
                    // an empty later page still leaves the list showing.
                    if (total == 0) {
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        noDataText.setVisibility(View.INVISIBLE);
                    }
                    if (total == 0) {
                        refreshLayout.findViewById(R.id.content_view).setVisibility(View.INVISIBLE);
                    } else {
                        refreshLayout.findViewById(R.id.content_view).setVisibility(View.VISIBLE);
                    }
                    // The count in the title comes from total, e.g. total 45 gives 待办(45), however
                    // many rows are loaded.
                    list.getTitle().setText("待办" + "(" + total + ")");
                    if (pageNo == 1) {
                        adapter.clear();
                        // Walks the indices downward so each removal leaves the lower indices
                        // unchanged.
                        for (int i = issues.length(); i >= 0; i--) {
                            issues.remove(i);
                        }
                        // With at most 20 items the first page already holds everything, so
                        // pull-up is disabled; total 45 leaves it enabled.
                        if (total <= 20) {
                            refreshLayout.setBottomReaching(true);
                        } else {
                            refreshLayout.setBottomReaching(false);
                        }
                        if (issuesNew != null && issuesNew.length() > 0) {
                            for (int i = 0; i < issuesNew.length(); i++) {
                                // Each entry has its own try, so one malformed entry is logged and
                                // skipped while the rest are still added.
                                try {
                                    JSONObject jsonObject = issuesNew.getJSONObject(i);
                                    ListItemBuilder builder = ListItemBuilder.of(jsonObject).setExecutor(
                                        ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.AWAIT_ITEM_LIST))
                                        .setCategory(3);

                                    adapter.add(builder.build());
                                    adapter.notifyDataSetChanged();
                                    // The array was empty, so each appended entry sits at its
                                    // row's position in the adapter.
                                    issues.put(jsonObject);
                                } catch (JSONException e) {
                                    DevCloudLog.error("AwaitItemListRefreshListener", e.getMessage());
                                }
                            }
                        }
                    } else {
                        // length is the next free index, so put(length, ...) appends after the
                        // rows already loaded.
                        int length = issues.length();
                        if (issuesNew != null && issuesNew.length() > 0) {
                            for (int i = 0; i < issuesNew.length(); i++) {
                                try {
                                    JSONObject jsonObject = issuesNew.getJSONObject(i);

                                    ListItemBuilder builder = ListItemBuilder.of(jsonObject).setExecutor(
                                        ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.AWAIT_ITEM_LIST))
                                        .setCategory(3);

                                    adapter.add(builder.build());
                                    adapter.notifyDataSetChanged();
                                    issues.put(length, jsonObject);
                                    length++;

                                    DevCloudLog.debug("AwaitItemListRefreshListener", "jsmith length: " + length);
                                    DevCloudLog.debug("AwaitItemListRefreshListener", "jsmith total: " + total);

                                    // Trace: total 45 with 40 loaded after page 2; page 3 brings
                                    // 5, length reaches 45 and pull-up is turned off.
                                    if (length >= total) {
                                        refreshLayout.setBottomReaching(true);
                                    }
                                } catch (JSONException e) {
                                    DevCloudLog.error("AwaitItemListRefreshListener", e.getMessage());
                                }
                            }
                        }
                    }
                } else {
                    // A reply without error.reason throws here and is rolled back by the catch
                    // below instead.
                    String reason = object.getJSONObject("error").getString("reason");
                    ViewController.getInstance().showMessage(reason);
                    // Rolling back lets the next pull-up request the same page again; page 1 is
                    // never rolled back.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
            } catch (JSONException e) {
                DevCloudLog.error("AwaitItemListRefreshListener", e.getMessage());
                if (pageNo > 1) {
                    pageNo--;
                }
            } finally {
                // Closes the gesture whatever happened in the try, passing 0, while the empty-body
                // branch and onFailure pass 1.
                if (refreshing) {
                    refreshLayout.finishRefresh(0);
                } else {
                    refreshLayout.finishLoadMore(0);
                }
            }
        } else {
            // An empty body counts as a failed load: the page step is undone and the gesture is
            // closed with 1.
            if (pageNo > 1) {
                pageNo--;
            }
            if (refreshing) {
                refreshLayout.finishRefresh(1);
            } else {
                refreshLayout.finishLoadMore(1);
            }
        }
    }

    @Override
    public void onFailure(BaseException e) {
        super.onFailure(e);
        // The title loses its count and shows the pending label with a not-connected marker until
        // a later successful reply rewrites it.
        list.getTitle().setText("待办(未连接)");
        if (pageNo > 1) {
            pageNo--;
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
}
