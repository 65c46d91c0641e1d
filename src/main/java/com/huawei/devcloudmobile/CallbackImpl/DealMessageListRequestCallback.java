/*
 * Builds one to-do list from two requests, member applications and pipelines awaiting a manual
 * check, and posts its size to the message page. Each reply reaches a DealListImpl subclass. It
 * tags items that lack a type, appends them to the static messages list (re-sorted newest first),
 * and redraws the whole list from it. The view and context are static and set by the latest
 * constructor. messages is shared by both replies, so the items of both requests end up in one
 * list whichever answers first. The refresh listener receives that same list object.
 */
package com.huawei.devcloudmobile.CallbackImpl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.huawei.devcloudmobile.Entity.DealMessageEntity;
import com.huawei.devcloudmobile.Event.DealMessageCountEvent;
import com.huawei.devcloudmobile.Factory.ListItemFactory;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.DevCloudMessage;
import com.huawei.devcloudmobile.View.Executor.ListItemExecutor;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItemBuilder;
import com.huawei.devcloudmobile.View.List.Listener.DealMessageListRefreshListener;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.View.List.PullableListView;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.bus.DevCloudBusManager;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办消息：成员加入申请（hAudits）和待人工审核的流水线（hManualCheckPipelines）合成一个列表，
 * 数量通过DealMessageCountEvent通知消息页。
 */
public class DealMessageListRequestCallback {
    private static final String TAG = "DealMessageListRequestCallback";
    /* DealMessageEntity.type：1 流水线，2 成员申请 */
    private static final int TYPE_PIPELINE = 1;
    private static final int TYPE_AUDIT = 2;

    private static DevCloudMessage messageView;
    private static Context context;
    /**
     * Shared across instances and both requests. addMessages only appends to it, and getMessages
     * returns this live list itself.
     */
    private static List<DealMessageEntity> messages = new ArrayList<>();

    public DealMessageListRequestCallback(DevCloudMessage messageView, Context context, View header) {
        DealMessageListRequestCallback.messageView = messageView;
        DealMessageListRequestCallback.context = context;
    }

    public List<DealMessageEntity> getMessages() {
        return messages;
    }

    /**
     * Parses each JSON item into a DealMessageEntity with Gson. An item without "type" gets the
     * type of the request it came from, 1 for a pipeline and 2 for an application. After
     * appending, the whole list is re-sorted by createTime, newest first; times 100, 300 and 200
     * end as 300, 200, 100.
     */
    private static void addMessages(JSONArray items, int type) throws JSONException {
        Gson gson = new Gson();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!item.has("type")) {
                item.put("type", type);
            }
            messages.add(gson.fromJson(item.toString(), DealMessageEntity.class));
        }
        Collections.sort(messages, new Comparator<DealMessageEntity>() {
            @Override
            public int compare(DealMessageEntity a, DealMessageEntity b) {
                // Putting b before a gives descending order, and Long.compare avoids the overflow
                // that subtracting two longs could cause.
                return Long.compare(b.getCreateTime(), a.getCreateTime());
            }
        });
    }

    /**
     * Rebuilds a fresh adapter from every held message on each call, so the second reply redraws
     * the items of both requests. The empty text shows only when no message is held. finishRefresh
     * gets 0 on success and 1 otherwise, and only when a pull-to-refresh started the request. The
     * count event carries the total of both kinds.
     */
    private static void showMessages(boolean refreshing, boolean success) {
        PullToRefreshLayout refreshLayout = messageView.getDealPullToRefreshLayout();
        ListItemAdapter adapter = new ListItemAdapter(context, new ListItemFactory());
        for (DealMessageEntity message : messages) {
            adapter.add(ListItemBuilder.of(message)
                    .setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.DEAL_MESSAGE_LIST))
                    .setCategory(11)
                    .build());
        }
        refreshLayout.findViewById(R.id.work_item_list_no_match_text)
                .setVisibility(messages.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        refreshLayout.setBottomReaching(true);
        refreshLayout.setOnRefreshListener(new DealMessageListRefreshListener(adapter, messageView, messages));
        ((PullableListView) refreshLayout.findViewById(R.id.content_view)).setAdapter(adapter);
        if (refreshing) {
            refreshLayout.finishRefresh(success ? 0 : 1);
        }
        DevCloudBusManager.postEvent(new DealMessageCountEvent(true, messages.size()));
    }

    /**
     * Shared reply handling. refreshing tells whether a pull-to-refresh started the request, and
     * type tags items that lack one.
     */
    private static class DealListImpl extends MobileHttpService.BaseHttpCallback {
        private final boolean refreshing;
        private final int type;

        DealListImpl(boolean refreshing, int type) {
            this.refreshing = refreshing;
            this.type = type;
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            ViewController.getInstance().hideLoading();
            boolean success = false;
            String body = retrofitResponse.getBody();
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jobject = new JSONObject(body);
                    // A non-success status shows the server's error.reason and leaves success
                    // false. A JSON error, including one thrown inside addMessages, is only logged
                    // and also counts as failure.
                    if (TextUtils.equals(jobject.getString("status"), "success")) {
                        // A missing or non-array result still counts as success, with nothing
                        // added.
                        JSONArray items = jobject.optJSONArray("result");
                        if (items != null) {
                            addMessages(items, type);
                        }
                        success = true;
                    } else {
                        ViewController.getInstance().showMessage(jobject.getJSONObject("error").getString("reason"));
                    }
                } catch (JSONException e) {
                    DevCloudLog.error(TAG, e.getMessage());
                }
            }
            // Runs for empty bodies and errors as well, so a started refresh is finished on every
            // path through this method.
            showMessages(refreshing, success);
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
            ViewController.getInstance().hideLoading();
            showMessages(refreshing, false);
        }
    }

    public static class AuditsListIml extends DealListImpl {
        public AuditsListIml(boolean refreshing) {
            super(refreshing, TYPE_AUDIT);
        }
    }

    public static class ManualCheckPipelinesListIml extends DealListImpl {
        public ManualCheckPipelinesListIml(boolean refreshing) {
            super(refreshing, TYPE_PIPELINE);
        }
    }
}
