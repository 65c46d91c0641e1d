/*
 * Loads the user's project list page by page behind a pull-to-refresh layout. onRefresh and
 * onLoadMore record the gesture in refreshing, set pageNo and send the same "hGetMyProjects" query
 * with this object as callback. onResponse parses the reply and updates the title count, the
 * stored hasProject flag and the no-match text. It then rebuilds the adapter from page 1, or
 * appends a later page to the adapter and to projects. Unsuccessful outcomes step pageNo back, and
 * every callback path ends the recorded gesture; only the gesture methods set refreshLayout, so
 * one must run before any reply.
 */
package com.huawei.devcloudmobile.View.List.Listener;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Executor.ListItemExecutor;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItemBuilder;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.View.ProjectListView;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目列表上拉刷新下拉加载监听
 */
public class ProjectRefreshListener extends MobileHttpService.BaseHttpCallback implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Set by the gesture that sent the pending request; the callbacks use it to choose
     * finishRefresh or finishLoadMore.
     */
    private boolean refreshing = false;
    private ProjectListView projectListView;
    /**
     * Page last asked for. Unsuccessful outcomes lower it again but never below 1, so after a
     * failed load-more the next one asks for the same page.
     */
    private int pageNo;
    /**
     * Null until onRefresh or onLoadMore runs; every callback path dereferences it.
     */
    private PullToRefreshLayout refreshLayout;
    private ListItemAdapter adapter;
    /**
     * The projects shown. A reply for page 1 replaces it with the received array, and later pages
     * are appended to it. A failed refresh keeps it, as it keeps the rows.
     */
    private JSONArray projects;

    /**
     * 监听构造函数
     *
     * @param adapter     列表项适配器
     * @param projects    项目对象数组
     * @param projectList 项目列表
     */
    public ProjectRefreshListener(ListItemAdapter adapter, JSONArray projects, ProjectListView projectList) {
        this.adapter = adapter;
        this.projects = projects;
        pageNo = 1;
        this.projectListView = projectList;
    }

    /**
     * Starts over at page 1 however many pages are loaded. The page size of 20 sent here is the
     * same 20 that onResponse compares total against.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreshLayout = pullToRefreshLayout;
        refreshing = true;
        // 设置请求项目列表的参数
        pageNo = 1;
        Map<String, String> params = new HashMap<>();
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(20));
        params.put("search_key", UserInfoStorage.getString("search_key", ""));
        params.put("sort", "watcher:desc,updated_on:desc");

        // 请求项目列表
        MobileHttpService.getInstance().request(this, "hGetMyProjects", params);
    }

    /**
     * Raises pageNo before sending, which is how onResponse tells a load-more (pageNo above 1)
     * from a refresh. Example: with page 2 loaded this asks for page 3, and if that fails pageNo
     * returns to 2.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        refreshing = false;
        refreshLayout = pullToRefreshLayout;
        ++pageNo;
        // 设置请求项目列表的参数
        Map<String, String> params = new HashMap<>();
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(20));
        params.put("search_key", UserInfoStorage.getString("search_key", ""));
        params.put("sort", "watcher:desc,updated_on:desc");

        // 请求项目列表
        MobileHttpService.getInstance().request(this, "hGetMyProjects", params);
    }

    /**
     * Only a status of "success" changes the rows. Another status shows error.reason, and a body
     * that is not JSON or lacks status, result, total or the array is only logged. A project that
     * fails to convert is logged and skipped while the loop goes on.
     */
    @Override
    public void onResponse(RetrofitResponse<String> res) {
        super.onResponse(res);

        // 隐藏加载页面
        if (MobileHttpService.getInstance().canHideLoadingPage()) {
            ViewController.getInstance().hideLoading();
        }
        String resultBody = res.getBody();
        // An empty body returns before the try block, so its finally does not run and the layout
        // is finished here instead.
        if (TextUtils.isEmpty(resultBody)) {
            if (refreshing) {
                refreshLayout.finishRefresh(0);
            } else {
                refreshLayout.finishLoadMore(0);
            }
            // An empty reply to a load-more gives its page back.
            if (pageNo > 1) {
                --pageNo;
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(resultBody);
            String status = jsonObject.getString("status");
            if (TextUtils.equals(status, "success")) {
                // total counts all matching projects, not just this page, so the title, the
                // hasProject flag and the bottom checks all use it.
                int total = jsonObject.getJSONObject("result").getInt("total");
                // 缓存用户是否有项目
                UserInfoStorage.putString("hasProject", total == 0 ? "false" : "true");
                projectListView.getProjectListTitle().setText("项目("+total+")");
                final JSONArray tempProjects = jsonObject.getJSONObject("result")
                        .getJSONArray("projects");
                // Looked up inside the refresh layout, which must contain a view with this id.
                TextView noMatchText = (TextView) refreshLayout.findViewById(R.id.work_item_list_no_match_text);
                noMatchText.setVisibility(total == 0 ? View.VISIBLE : View.INVISIBLE);
                if (pageNo == 1) {
                    // 第一页，则需要把项目列表置零
                    if (total <= 20) {
                        // With 20 per page, a total of 20 or less fits on the first page. For
                        // example, total 15 or exactly 20 marks the bottom.
                        refreshLayout.setBottomReaching(true);
                    } else {
                        refreshLayout.setBottomReaching(false);
                    }

                    // The field now holds the received array rather than the one passed to the
                    // constructor, so later appends no longer reach the caller's array.
                    projects = tempProjects;
                    if (projects != null) {
                        adapter.clear();
                        for (int i = 0; i < projects.length(); i++) {
                            try {
                                ListItemBuilder itemBuilder = ListItemBuilder.of(projects.getJSONObject(i))
                                        .setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.PROJECT_LIST))
                                        .setCategory(1);
                                adapter.add(itemBuilder.build());
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                DevCloudLog.error("ProjectListRefreshListener", e.getMessage());
                            }
                        }
                    }
                } else {
                    // index starts at the number of projects held, so put(index, ...) appends.
                    // Example: with total 45 and 40 held, the fifth project of page 3 brings index
                    // to 45 and marks the bottom.
                    int index = projects.length();
                    for (int i = 0; i < tempProjects.length(); i++) {
                        try {
                            JSONObject project = tempProjects.getJSONObject(i);
                            ListItemBuilder itemBuilder = ListItemBuilder.of(project)
                                    .setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.PROJECT_LIST))
                                    .setCategory(1);
                            adapter.add(itemBuilder.build());
                            adapter.notifyDataSetChanged();
                            // 把项目添加到列表
                            projects.put(index, project);
                            index++;
                            // 如果项目列表对象数组容量已经足够则设置下拉加载控件为到底状态
                            if (index >= total) {
                                refreshLayout.setBottomReaching(true);
                            }
                        } catch (JSONException e) {
                            DevCloudLog.error("ProjectListRefreshListener", e.getMessage());
                        }
                    }
                }
            } else {
                // A non-success reply must carry error.reason; without it the catch below logs
                // instead and still gives the page back.
                JSONObject error = jsonObject.getJSONObject("error");
                String errMsg = error.getString("reason");
                ViewController.getInstance().showMessage(errMsg);
                if (pageNo > 1) {
                    --pageNo;
                }
            }
        } catch (JSONException e) {
            DevCloudLog.error("ProjectListRefreshListener", e.getMessage());
            if (pageNo > 1) {
                --pageNo;
            }
        } finally {
            if (refreshing) {
                refreshLayout.finishRefresh(0);
            } else {
                refreshLayout.finishLoadMore(0);
            }
        }
    }

    /**
     * On a transport failure the title shows a not-connected label in place of the count and a
     * load-more page is given back. The gesture ends with 1 rather than the 0 onResponse passes,
     * and rows already shown stay.
     */
    @Override
    public void onFailure(BaseException exception) {
        super.onFailure(exception);
        projectListView.getProjectListTitle().setText("项目(未连接)");
        if (pageNo > 1) {
            --pageNo;
        }
        // 隐藏加载页面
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
