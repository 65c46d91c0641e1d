/*
 * Renders a work-item query result into a pull-to-refresh list and wires each row's swipe menu to
 * share, duplicate or delete that work item. showIssues builds a fresh adapter from the result's
 * issues array and keeps that array in a field. The swipe actions read the item's ids from that
 * field, using the clicked row position as an index. Deleting runs as a chain of HTTP callbacks: a
 * role check, then an order and quota status check, then a confirmation dialog, then the delete
 * request, and finally a re-query of the current tab. WorkItemListImpl receives list query
 * results, applies only those whose position matches this instance's listType, and caches them in
 * UserInfoStorage.
 */
package com.huawei.devcloudmobile.CallbackImpl;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.Event.DuplicateWorkItemEvent;
import com.huawei.devcloudmobile.Factory.ListItemFactory;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog;
import com.huawei.devcloudmobile.View.Executor.ListItemExecutor;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItemBuilder;
import com.huawei.devcloudmobile.View.List.Listener.WorkItemListRefreshListener;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.View.List.PullableListView;
import com.huawei.devcloudmobile.View.List.SwipeListMenu.SwipeMenu;
import com.huawei.devcloudmobile.View.List.SwipeListMenu.SwipeMenuCreator;
import com.huawei.devcloudmobile.View.WorkItemList;
import com.huawei.devcloudmobile.WxShare.ShareUtil;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.bus.DevCloudBusManager;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one list type; its inner callback classes are non-static so they can reach
 * the shared refreshLayout, issues and context.
 */
public class WorkItemHttpRequestCallback {
    private Context context;
    private PullToRefreshLayout refreshLayout;
    private ListItemAdapter adapter;
    private WorkItemList workItemList;
    /**
     * Compared with the position carried by WorkItemListImpl so that results for other list types
     * are ignored; also passed when the list is re-queried after a delete.
     */
    private int listType;
    /**
     * Replaced on every showIssues call; the swipe actions and the delete chain read work-item ids
     * from it by row position.
     */
    private JSONArray issues;

    public WorkItemHttpRequestCallback(PullToRefreshLayout refreshLayout, WorkItemList workItemList, Context context, int listType) {
        this.setFields(refreshLayout, workItemList, context, listType);
    }

    private void setFields(PullToRefreshLayout refreshLayout, WorkItemList workItemList, Context context, int listType) {
        this.refreshLayout = refreshLayout;
        this.workItemList = workItemList;
        this.context = context;
        this.listType = listType;
    }

    /**
     * Has no effect before the first showIssues, because the adapter is only created there.
     */
    public void clearAdapter() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Feeds a hard-coded result with total 0 and no issues through showIssues, so the no-match
     * text appears and the list is bound to an empty adapter.
     */
    private void showEmptyList() {
        String showEmptyListJsonStr = "{\"result\":{\"total\":0,\"issues\":[]}}";
        try {
            JSONObject json = new JSONObject(showEmptyListJsonStr);
            showIssues(json);
        } catch (JSONException e) {
            DevCloudLog.error("WorkItemHttpRequestCallback", e.getMessage());
        }
    }

    /**
     * A new adapter is created on every call rather than reused, so rows from the previous result
     * disappear once the new adapter is bound to the list view.
     */
    public void showIssues(JSONObject json) {
        ListItemFactory factory = new ListItemFactory();
        adapter = new ListItemAdapter(context, factory);
        int totalIssues;

        try {
            // A missing result or total throws JSONException, which the outer catch logs; in that
            // case nothing below runs and the list view keeps its previous adapter.
            totalIssues = json.getJSONObject("result").getInt("total");
            TextView noMatchText = (TextView) refreshLayout.findViewById(R.id.work_item_list_no_match_text);

            // An empty filter map selects the no-work-items text; any filter entry selects the
            // no-match text.
            if (Utils.getFilterParams().entrySet().size() == 0) {
                //暂无工作条目
                noMatchText.setText(DevCloudApp.getInstance().getString(R.string.noworkitem));
            } else {
                //未查询到匹配的工作条目
                noMatchText.setText(DevCloudApp.getInstance().getString(R.string.nomatchworkitem));
            }

            // INVISIBLE rather than GONE, so the hidden text still takes its space in the layout.
            noMatchText.setVisibility((totalIssues == 0) ? View.VISIBLE : View.INVISIBLE);

            issues = json.getJSONObject("result").getJSONArray("issues");
            if (issues != null) {
                for (int i = 0; i < issues.length(); i++) {
                    try {
                        // Every row gets the work-item-list executor and category 2; an entry that
                        // fails to parse is logged and left out of the adapter.
                        ListItemBuilder builder = ListItemBuilder.of(issues.getJSONObject(i)).setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.WORK_ITEM_LIST)).setCategory(2);
                        adapter.add(builder.build());

                    } catch (JSONException e) {
                        DevCloudLog.error("WorkItemHttpRequestCallback", e.getMessage());
                    }
                }
                // Tells the layout whether more pages remain: for example, 20 issues loaded of a
                // total of 45 gives false, while 45 of 45 (or 0 of 0) gives true.
                if (issues.length() >= totalIssues) {
                    refreshLayout.setBottomReaching(true);
                } else {
                    refreshLayout.setBottomReaching(false);
                }

                // The refresh listener receives the same adapter and issues array that were just
                // built, so loading further pages works on this result.
                refreshLayout.setOnRefreshListener(new WorkItemListRefreshListener(adapter, issues, workItemList));

                final PullableListView pullableListView = (PullableListView) refreshLayout.findViewById(R.id.content_view);

                pullableListView.setAdapter(adapter);

                // The order in which items are added fixes the index passed to onMenuItemClick: 0
                // is share, 1 is duplicate, 2 is delete.
                pullableListView.setMenuCreator(new SwipeMenuCreator() {
                    @Override
                    public void create(SwipeMenu menu) {
                        menu.addMenuItem(Utils.createSwipeMenuItem(WorkItemHttpRequestCallback.this.context, Color.rgb(102, 102, 102), R.mipmap.devcloud_share));
                        menu.addMenuItem(Utils.createSwipeMenuItem(WorkItemHttpRequestCallback.this.context, Color.rgb(89, 89, 211), R.mipmap.workitem_duplicate));
                        menu.addMenuItem(Utils.createSwipeMenuItem(WorkItemHttpRequestCallback.this.context, Color.rgb(240, 93, 100), R.mipmap.devcloud_delete));
                    }
                });

                pullableListView.setOnMenuItemClickListener(new PullableListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                        // Touch on the refresh layout is switched off while a row is swiped or its
                        // menu is open; picking an action switches it back on first.
                        refreshLayout.setTouchable(true);
                        // Any other index falls through without an action.
                        switch (index) {
                            case 0:
                                // share work item
                                shareWorkItem(position);
                                break;
                            case 1:
                                // duplicate work item
                                duplicateWorkItem(position);
                                break;
                            case 2:
                                // delete work item
                                checkIssueRole(position);
                                break;
                        }
                        return false;
                    }
                });

                // Turning off touch on the refresh layout while a row is swiped keeps the layout
                // from handling that gesture as well.
                pullableListView.setOnSwipeListener(new PullableListView.OnSwipeListener() {
                    @Override
                    public void onSwipeStart(int position) {
                        if (refreshLayout != null)
                            refreshLayout.setTouchable(false);
                    }

                    @Override
                    public void onSwipeEnd(int position) {

                    }
                });

                // Keeps the refresh layout's touch state in step with the swipe menu: off while a
                // menu is open, back on when it closes.
                pullableListView.setOnMenuStateChangeListener(new PullableListView.OnMenuStateChangeListener() {
                    @Override
                    public void onMenuOpen(int position) {
                        if (refreshLayout != null)
                            refreshLayout.setTouchable(false);
                    }

                    @Override
                    public void onMenuClose(int position) {
                        if (refreshLayout != null)
                            refreshLayout.setTouchable(true);
                    }
                });
            }

        } catch (JSONException e) {
            DevCloudLog.error("WorkItemHttpRequestCallback", e.getMessage());
        }
    }

    /**
     * Reads the type id, project uuid and issue id of the row, takes the project type from storage
     * (empty if unset), and posts them as strings on the event bus for a listener to act on.
     */
    private void duplicateWorkItem(int position) {
        DevCloudLog.debug("WorkItemHttpRequestCallback", "duplicateWorkItem:" + position);
        try {
            int issueType = issues.getJSONObject(position).getJSONObject("type").getInt("id");
            String projectType = UserInfoStorage.getString("project_type", "");
            String projectUuid = issues.getJSONObject(position).getJSONObject("project").getString("uuid");
            int issueId = issues.getJSONObject(position).getInt("id");

            // The issue id and type are turned into strings by concatenation, for example 1234
            // becomes "1234".
            DevCloudBusManager.postEvent(new DuplicateWorkItemEvent("project", projectUuid, "" + issueId, projectType, "" + issueType));
        } catch (JSONException e) {
            DevCloudLog.error("WorkItemHttpRequestCallback", e.getMessage());
        }
    }

    /**
     * Builds a share message from the row: the subject is the title, and the description joins
     * type name, assignee and priority text.
     */
    private void shareWorkItem(int position) {
        try {
            String projectType = UserInfoStorage.getString("project_type", "");
            int issueType = issues.getJSONObject(position).getJSONObject("type").getInt("id");
            String issueSubject = issues.getJSONObject(position).getString("subject");
            String projectUuid = issues.getJSONObject(position).getJSONObject("project").getString("uuid");
            int issueId = issues.getJSONObject(position).getInt("id");
            // assigned_to is optional: a missing or non-object value yields an empty assignee name
            // instead of an exception.
            JSONObject assignee = issues.getJSONObject(position).optJSONObject("assigned_to");
            String assignedTo = assignee == null ? "" : Utils.getDisplayName(assignee);
            int priority = issues.getJSONObject(position).getJSONObject("priority").getInt("id");
            // The type name depends on whether the stored project type equals "scrum"; the labels
            // stay in Chinese as shown to users.
            String description = "类型:" + Utils.getIssueTypeName(TextUtils.equals(projectType, "scrum"), issueType) + " 处理人:" + assignedTo + " 优先级:" + Utils.getPriorityText(priority);
            ShareUtil.shareWorkItem(context, ShareUtil.Type.WORKITEM, issueSubject, description, projectUuid, String.valueOf(issueId), "workItemDetail");
        } catch (JSONException e) {
            DevCloudLog.error("WorkItemHttpRequestCallback", e.getMessage());
        }
    }

    /**
     * First step of the delete chain: asks the server for the user's role on this issue, and
     * IssueRoleImpl continues with the same position.
     */
    private void checkIssueRole(final int position) {
        try {
            Map<String, Object> parameter = new HashMap<>();
            int issueId = issues.getJSONObject(position).getInt("id");
            String projectUuid = issues.getJSONObject(position).getJSONObject("project").getString("uuid");
            parameter.put("issue_id", issueId);
            parameter.put("project_uuid", projectUuid);
            MobileHttpService.getInstance().request(new IssueRoleImpl(position), "hGetIssueRole", parameter);
            // The loading indicator shown here is hidden by whichever callback ends the chain, or
            // by closing the message dialog.
            ViewController.getInstance().showLoading();
        } catch (JSONException e) {
            DevCloudLog.error("WorkItemHttpRequestCallback", e.getMessage());
        }

    }

    /**
     * Last step before the delete request; it is reached only from BetaStatusImpl after the role
     * and status checks pass.
     */
    private void confirmDelete(final int position) {
        final DevCloudDialog dialog = new DevCloudDialog(context);
        dialog.setBodyText(context.getString(R.string.devcloud_delete_issue_comfirm));
        dialog.setLeftButton(context.getResources().getString(R.string.devcloud_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(context.getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Map<String, Object> parameters = new HashMap<>();
                    // The issue is looked up when the confirm button is pressed, not when the
                    // dialog opens, so the current contents of issues at that moment decide which
                    // id is sent.
                    int issueId = issues.getJSONObject(position).getInt("id");
                    String projectUuid = issues.getJSONObject(position).getJSONObject("project").getString("uuid");
                    parameters.put("issue_id", issueId);
                    parameters.put("project_uuid", projectUuid);
                    MobileHttpService.getInstance().request(new DeleteIssueImpl(), "hDeleteIssue", parameters);
                } catch (JSONException e) {
                    DevCloudLog.error("WorkItemHttpRequestCallback", e.getMessage());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Single-button notice used to explain why a delete is refused; closing it also hides the
     * loading indicator left from checkIssueRole.
     */
    private void showMessageDialog(CharSequence message) {
        final DevCloudDialog dialog = new DevCloudDialog(context);
        dialog.setBodyText(message);
        dialog.setMiddleButton(context.getResources().getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ViewController.getInstance().hideLoading();
            }
        });
        dialog.show();
    }

    /**
     * HTTP请求的回调接口实现类
     */
    public class WorkItemListImpl extends MobileHttpService.BaseHttpCallback {
        /**
         * The list type this request was made for; onResponse compares it with listType.
         */
        private int position;

        public WorkItemListImpl(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            // 请求OK
            if (refreshLayout.isShown())
                ViewController.getInstance().hideLoading();

            // Results made for a different list type are dropped without changing the list or the
            // stored cache.
            if (position == listType) {
                String retStr = response.getBody();
                if (!TextUtils.isEmpty(retStr)) {
                    try {
                        JSONObject json = new JSONObject(retStr);
                        if (TextUtils.equals(json.getString("status"), "success")) {
                            // Both branches show the result and cache it under keys built from the
                            // position; they differ only in the Count flag. For example, position
                            // 2 with total 0 stores WorkItem2Count = "0", and with total 7 stores
                            // "1".
                            if (json.getJSONObject("result").getInt("total") == 0) {
                                showIssues(json);
                                UserInfoStorage.putString("WorkItem" + position, "1");
                                UserInfoStorage.putString("WorkItem" + position + "Count", "0");
                                UserInfoStorage.putJson("WorkItem" + position + "Json", json);

                            } else {
                                showIssues(json);
                                UserInfoStorage.putString("WorkItem" + position, "1");
                                UserInfoStorage.putJson("WorkItem" + position + "Json", json);
                                UserInfoStorage.putString("WorkItem" + position + "Count", "1");
                            }
                        } else {
                            // A non-success status clears the list through showEmptyList and then
                            // shows the server's error reason; a missing error object throws and
                            // is only logged.
                            showEmptyList();
                            ViewController.getInstance().showMessage(json.getJSONObject("error").getString("reason"));
                        }
                    } catch (JSONException e) {
                        DevCloudLog.error("WorkItemHttpRequestCallback", e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            // 请求NG
            if (refreshLayout.isShown())
                ViewController.getInstance().hideLoading();
            showEmptyList();
        }
    }

    public class IssueRoleImpl extends MobileHttpService.BaseHttpCallback {
        private int position;

        public IssueRoleImpl(int position) {
            this.position = position;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            String retStr = response.getBody();
            if (!TextUtils.isEmpty(retStr)) {
                try {
                    JSONObject json = new JSONObject(retStr);
                    if (TextUtils.equals(json.getString("status"), "success")) {
                        // is_master 1 moves on to the status check while the loading indicator
                        // stays up; any other value shows the no-permission dialog.
                        int isMaster = json.getJSONObject("result").getInt("is_master");
                        if (isMaster == 1) {
                            Map<String, Object> parameter = new HashMap<>();
                            // The project uuid is read again from issues by position, at the time
                            // this response arrives.
                            parameter.put("project_uuid", issues.getJSONObject(position).getJSONObject("project").getString("uuid"));
                            MobileHttpService.getInstance().request(new BetaStatusImpl(position), "hUserBetaStatus", parameter);
                        } else {
                            showMessageDialog(context.getString(R.string.devcloud_no_right_to_delete_issue));
                        }
                    } else {
                        // A non-success status ends the chain here, so the loading indicator is
                        // hidden before the reason is shown.
                        if (refreshLayout.isShown())
                            ViewController.getInstance().hideLoading();
                        ViewController.getInstance().showMessage(json.getJSONObject("error").getString("reason"));
                    }

                } catch (JSONException e) {
                    DevCloudLog.error("WorkItemHttpRequestCallback", e.getMessage());
                    if (refreshLayout.isShown())
                        ViewController.getInstance().hideLoading();
                }
            } else if (refreshLayout.isShown()) {
                ViewController.getInstance().hideLoading();
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            if (refreshLayout.isShown())
                ViewController.getInstance().hideLoading();
        }
    }

    public class BetaStatusImpl extends MobileHttpService.BaseHttpCallback {
        private int position;

        public BetaStatusImpl(int position) {
            this.position = position;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            // The loading indicator is hidden before checking the result, since every outcome
            // below ends the wait or opens a dialog.
            if (refreshLayout.isShown())
                ViewController.getInstance().hideLoading();

            String retStr = response.getBody();
            if (!TextUtils.isEmpty(retStr)) {
                try {
                    JSONObject json = new JSONObject(retStr);
                    if (TextUtils.equals(json.getString("status"), "success")) {
                        int orderStatus = json.getJSONObject("result").getInt("order_status");
                        int status = json.getJSONObject("result").getInt("status");
                        int freeQuota = json.getJSONObject("result").getInt("free_quota");
                        // The checks run in order: order_status 2 gives the frozen message;
                        // otherwise status 0 with free_quota 0 gives the closed message; anything
                        // else goes to confirmation. For example, order_status 1, status 0,
                        // free_quota 5 reaches confirmDelete.
                        if (2 == orderStatus) {
                            showMessageDialog(context.getString(R.string.devcloud_no_right_freezed_to_delete_issue));
                        } else if (status == 0 && freeQuota == 0) {
                            showMessageDialog(context.getString(R.string.devcloud_no_right_closed_to_delete_issue));
                        } else {
                            confirmDelete(position);
                        }
                    } else {
                        // A non-success status shows the server's reason and stops the chain
                        // before any confirmation.
                        ViewController.getInstance().showMessage(json.getJSONObject("error").getString("reason"));
                    }

                } catch (JSONException e) {
                    DevCloudLog.error("WorkItemHttpRequestCallback", e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            if (refreshLayout.isShown())
                ViewController.getInstance().hideLoading();
        }
    }

    /**
     * Last step of the delete chain: on success it sets stored flags and re-queries the list for
     * the current tab.
     */
    public class DeleteIssueImpl extends MobileHttpService.BaseHttpCallback {

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            if (refreshLayout.isShown())
                ViewController.getInstance().hideLoading();
            String retStr = response.getBody();
            if (!TextUtils.isEmpty(retStr)) {
                try {
                    JSONObject json = new JSONObject(retStr);
                    if (TextUtils.equals(json.getString("status"), "success")) {
                        // Both stored flags are set to "true" before the list is requested again.
                        UserInfoStorage.putString("needRequestProject", "true");
                        UserInfoStorage.putString("needRequestAwaitWorkItem", "true");
                        // The paging and sort keys are added to the map returned by
                        // Utils.getFilterParams, so the reload keeps the user's filters and starts
                        // again at page 1 with 20 items per page.
                        Map<String, Object> filterParams = Utils.getFilterParams();
                        DevCloudLog.debug("WorkItemHttpRequestCallback", "filterParams:" + filterParams);
                        filterParams.put("project_uuid", UserInfoStorage.getString("project_uuid", ""));
                        filterParams.put("page_size", "20");
                        filterParams.put("page_no", "1");
                        filterParams.put("sort", "is_watcher:desc,created_on:desc,status:desc");
                        // Utils.resetWorkItems runs before the reload request is sent.
                        Utils.resetWorkItems();
                        // reload the list of the current tab
                        switch (workItemList.getCurrentTab()) {
                            case 0:
                                filterParams.put("tracker_id", "1,2,3");
                                // The callback is built with listType itself, so its response
                                // passes the position check in WorkItemListImpl and replaces the
                                // shown list.
                                MobileHttpService.getInstance().request(new WorkItemListImpl(listType), "hQueryIssue", filterParams);
                                break;
                            case 1:
                                filterParams.put("tracker_id", "1");
                                MobileHttpService.getInstance().request(new WorkItemListImpl(listType), "hQueryIssue", filterParams);
                                break;
                            case 2:
                                filterParams.put("tracker_id", "2");
                                MobileHttpService.getInstance().request(new WorkItemListImpl(listType), "hQueryIssue", filterParams);
                                break;
                            case 3:
                                filterParams.put("tracker_id", "3");
                                MobileHttpService.getInstance().request(new WorkItemListImpl(listType), "hQueryIssue", filterParams);
                                break;
                        }
                    } else {
                        // A failed delete leaves the list unchanged and only shows the server's
                        // reason.
                        ViewController.getInstance().showMessage(json.getJSONObject("error").getString("reason"));
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("WorkItemHttpRequestCallback", e.getMessage());
                }
            }

        }

        @Override
        public void onFailure(BaseException e) {
            // After a request failure only the loading indicator is hidden; no message is shown
            // here.
            super.onFailure(e);
            if (refreshLayout.isShown())
                ViewController.getInstance().hideLoading();
        }
    }
}
