/*
 * Builds the project list screen from the project list reply. The constructor stores the view,
 * context and the view's PullToRefreshLayout in static fields that ProjectListImpl reads. On a
 * "success" reply, the needRequestProject flag is cleared and createProjectList rebuilds the
 * adapter, title, empty-state text, hasProject flag, items, paging state and refresh listener. A
 * non-success reply or a failure goes through showEmptyList, which feeds createProjectList a
 * synthetic reply with total -1. Both callback methods end by reporting "projectComplete" to
 * VersionUtil.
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
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Executor.ListItemExecutor;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItemBuilder;
import com.huawei.devcloudmobile.View.List.Listener.ProjectRefreshListener;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.View.List.PullableListView;
import com.huawei.devcloudmobile.View.ProjectListView;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.utils.VersionUtil;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理ProjectList界面Http请求回来的数据
 *
 */
public class ProjectListHttpRequestCallback {
    private static ProjectListView projectListView;
    private static Context context;
    private static PullToRefreshLayout refreshLayout;
    private static ListItemAdapter adapter;
    private static JSONArray projects;
    private static PullableListView listView;

    public ProjectListHttpRequestCallback(ProjectListView projectListView, Context context) {
        initialize(projectListView, context);
    }

    /**
     * refreshLayout is taken from the view once here, so a later layout change needs a new
     * instance.
     */
    private static void initialize(ProjectListView projectListView, Context context) {
        ProjectListHttpRequestCallback.projectListView = projectListView;
        ProjectListHttpRequestCallback.context = context;
        refreshLayout = projectListView.getPullToRefreshLayout();
    }

    /**
     * The synthetic reply has total -1 and no projects, which createProjectList treats as the
     * unconnected state.
     */
    private static void showEmptyList() {
        JSONObject object = null;
        try {
            object = new JSONObject("{\"result\":{\"total\":-1,\"projects\":[]}}");
            createProjectList(object);
        } catch (JSONException e) {
            DevCloudLog.error("ProjectListHttpRequestCallback", e.getMessage());
        }
    }

    private static void createProjectList(JSONObject jobject) {
        DevCloudLog.debug("ProjectListHttpRequestCallback", "jdoe createProjectList");
        ListItemFactory factory = new ListItemFactory();
        // A new adapter is created on every call and replaces the previous list contents instead
        // of appending to them.
        adapter = new ListItemAdapter(context, factory);
        try {
            int total = jobject.getJSONObject("result").getInt("total");
            projectListView.getProjectListTitle().setText("\u9879\u76ee(" + total + ")");
            // -1 marks the synthetic empty reply and overrides the count title set just above.
            if (total == -1) {
                projectListView.getProjectListTitle().setText("\u9879\u76ee(\u672a\u8fde\u63a5)");
            }
            TextView noneCategoryView = (TextView) refreshLayout.findViewById(R.id.work_item_list_no_match_text);
            // The no-match text shows only when total is 0. For -1 it stays invisible, and
            // hasProject is stored as "true".
            noneCategoryView.setVisibility(total == 0 ? View.VISIBLE : View.INVISIBLE);
            UserInfoStorage.putString("hasProject", total == 0 ? "false" : "true");
            refreshLayout.setNoMatchText(context.getString(R.string.nomatchproject));
            projects = jobject.getJSONObject("result").getJSONArray("projects");
            if (projects != null) {
                for (int i = 0; i < projects.length(); i++) {
                    try {
                        // Each project becomes one list item. A project that fails to parse is
                        // logged and skipped, and the loop continues with the rest.
                        ListItemBuilder builder = ListItemBuilder.of(projects.getJSONObject(i))
                                                          .setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.PROJECT_LIST))
                                                          .setCategory(1);
                        adapter.add(builder.build());
                    } catch (JSONException e) {
                        DevCloudLog.error("ProjectListHttpRequestCallback", e.getMessage());
                    }
                }
                // The bottom counts as reached once the loaded count reaches the total.
                if (projects.length() >= total) {
                    // With 20 of 45 loaded, 20 >= 45 fails, so paging stays enabled. The synthetic
                    // empty reply gives 0 >= -1, so paging stops.
                    refreshLayout.setBottomReaching(true);
                } else {
                    refreshLayout.setBottomReaching(false);
                }
                // The refresh listener receives the same adapter and projects array, so later
                // pages extend this list.
                refreshLayout.setOnRefreshListener(new ProjectRefreshListener(adapter, projects, projectListView));

                listView = (PullableListView) refreshLayout.findViewById(R.id.content_view);
                listView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            DevCloudLog.error("ProjectListHttpRequestCallback", e.getMessage());
        }
    }

    public static class ProjectListImpl extends MobileHttpService.BaseHttpCallback {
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
                        UserInfoStorage.putString("needRequestProject", "");
                        createProjectList(jobject);
                    } else {
                        // The list is emptied before the server's error.reason is shown. A missing
                        // "error" object throws, and that is only logged.
                        showEmptyList();
                        ViewController.getInstance().showMessage(jobject.getJSONObject("error").getString("reason"));
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("ProjectListHttpRequestCallback", e.getMessage());
                }
            }
            // The stored context must be an Activity, because this cast throws otherwise. It runs
            // even after a body that failed to parse.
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
