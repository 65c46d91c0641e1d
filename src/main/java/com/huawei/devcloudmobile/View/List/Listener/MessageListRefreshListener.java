/*
 * Loads the new-message list in pages of 20, with page numbers starting at 0, and fills the
 * adapter from each reply. onRefresh saves the old array and page and then sets messages to null
 * so the next reply replaces the list. It also requests the unread messages through a separate
 * callback. onLoadMore restores the saved state if no refreshed list has arrived yet and then asks
 * for the next page. Both pass this object as the callback, so onResponse replaces or appends
 * depending on whether messages is null, and it rolls pageNo back whenever a page fails or comes
 * back empty.
 */
package com.huawei.devcloudmobile.View.List.Listener;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.devcloudmobile.CallbackImpl.MessageListHttpRequestCallback;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.DevCloudMessage;
import com.huawei.devcloudmobile.View.Executor.ListItemExecutor;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItemBuilder;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息刷新
 */
public class MessageListRefreshListener extends MobileHttpService.BaseHttpCallback
        implements PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout refreshLayout;
    private ListItemAdapter adapter;
    /**
     * Loaded messages; null means the next successful reply replaces the adapter contents instead
     * of appending.
     */
    private JSONArray messages;
    private int pageNo;
    /**
     * True after onRefresh and false after onLoadMore; it selects finishRefresh or finishLoadMore
     * when the reply arrives.
     */
    private boolean refreshing = false;
    private DevCloudMessage message;
    /**
     * The array and page number held when the last refresh began, used by onLoadMore while a
     * refresh has not yet produced a new list.
     */
    private JSONArray lastMessages;
    private int lastPageNo;
    private final MessageListHttpRequestCallback.MessageListIml listCallback;

    public MessageListRefreshListener(ListItemAdapter adapter,
                                      DevCloudMessage message,
                                      JSONArray messages, MessageListHttpRequestCallback.MessageListIml listCallback) {

        this.adapter = adapter;
        this.messages = messages;
        // Page numbers start at 0 here, so a refresh asks for page 0 and the first pull-up asks
        // for page 1.
        pageNo = 0;
        this.message = message;
        this.listCallback = listCallback;
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        refreshing = false;
        refreshLayout = pullToRefreshLayout;
        // If a refresh cleared messages and its reply has not filled it yet, the previous array
        // and page are restored so the pull-up continues from where that list ended rather than
        // from page 1.
        if (messages == null && lastMessages != null) {
            messages = lastMessages;
            pageNo = lastPageNo;
        }
        pageNo++;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(20));
        MobileHttpService.getInstance().request(this, "hGetNewMessages", params);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreshLayout = pullToRefreshLayout;
        refreshing = true;
        // Only a non-null list is saved, so two refreshes in a row keep the list from before the
        // first one.
        if (messages != null) {
            lastMessages = messages;
            lastPageNo = pageNo;
        }
        messages = null;
        pageNo = 0;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(20));
        MobileHttpService.getInstance().request(this, "hGetNewMessages", params);

        Map<String, Object> paramsUnRead = new HashMap<String, Object>();
        // The unread request is handled by its own callback and runs alongside the page request.
        MobileHttpService.getInstance().request(
                new MessageListHttpRequestCallback.MessageUnReadListIml(),
                "hGetNoReadMessages", paramsUnRead);
    }

    @Override
    public void onResponse(RetrofitResponse<String> response) {
        super.onResponse(response);
        if (MobileHttpService.getInstance().canHideLoadingPage()) {
            ViewController.getInstance().hideLoading();
        }
        String body = response.getBody();
        try {
            if (!TextUtils.isEmpty(body)) {
                JSONObject object = new JSONObject(body);
                String status = object.getString("status");
                if (TextUtils.equals("success", status)) {
                    // current is the size of this page only; a missing result or messages array
                    // throws and is handled by the catch below.
                    int current = object.getJSONObject("result").getJSONArray("messages").length();
                    JSONArray messagesNew = object.getJSONObject("result").getJSONArray(
                            "messages");
                    TextView noDataText = (TextView) refreshLayout.findViewById(
                            R.id.work_item_list_no_match_text);
                    noDataText.setVisibility(current == 0 ? View.VISIBLE : View.INVISIBLE);
                    // Overrides the visibility set on the line above, so the no-data text shows
                    // only when page 0 is empty and stays hidden for an empty later page.
                    if (pageNo == 0 && current == 0) {
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        noDataText.setVisibility(View.INVISIBLE);
                    }
                    // An empty page ends paging and undoes the increment, so the next pull-up asks
                    // for the same page number again.
                    if (current == 0) {
                        refreshLayout.setBottomReaching(true);
                        if (pageNo > 0) {
                            pageNo--;
                        }

                    }
                    // Restores the plain title that onFailure replaces with a not-connected
                    // marker.
                    this.message.getMessageTitle().setText("消息");
                    if (messages == null) {
                        // A full page of 20 means more may follow, so pull-up stays enabled; a
                        // page of 12 disables it.
                        if (current >= 20) {
                            refreshLayout.setBottomReaching(false);
                        } else {
                            refreshLayout.setBottomReaching(true);
                        }
                        messages = messagesNew;
                        if (messages != null) {
                            adapter.clear();
                            // The new array is handed to listCallback before the rows are built.
                            listCallback.setMessages(messages);
                            for (int i = 0; i < messages.length(); i++) {
                                try {
                                    ListItemBuilder builder = ListItemBuilder.of(messages.getJSONObject(i))
                                            .setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.NEW_MESSAGE_LIST))
                                            .setCategory(9);

                                    adapter.add(builder.build());
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    DevCloudLog.error("MessageListRefreshListener", e.getMessage());
                                }
                            }
                        }
                    } else {
                        // end is the next free index, so each put appends after the loaded
                        // messages.
                        int end = messages.length();
                        for (int i = 0; i < messagesNew.length(); i++) {
                            try {
                                JSONObject jsonObject = messagesNew.getJSONObject(i);
                                ListItemBuilder builder = ListItemBuilder.of(jsonObject)
                                        .setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.NEW_MESSAGE_LIST))
                                        .setCategory(9);
                                adapter.add(builder.build());
                                adapter.notifyDataSetChanged();
                                messages.put(end, jsonObject);
                                end++;
                                // The test uses the whole array, so after a full first page the
                                // length is always at least 20 and pull-up stays enabled, e.g. 20
                                // + 5 = 25; paging then stops only on the empty-page branch above.
                                if (messages.length() >= 20) {
                                    refreshLayout.setBottomReaching(false);
                                } else {
                                    refreshLayout.setBottomReaching(true);
                                }
                            } catch (JSONException e) {
                                DevCloudLog.error("MessageListRefreshListener", e.getMessage());
                            }
                        }

                    }
                } else {
                    String reason = object.getJSONObject("error").getString("reason");
                    ViewController.getInstance().showMessage(reason);
                    // An error reply rolls back the page step; a reply without error.reason throws
                    // and is rolled back in the catch instead.
                    if (pageNo > 0) {
                        pageNo--;
                    }
                }
            } else if (pageNo > 0) {
                // An empty body only rolls back the page; the finally block still closes the
                // gesture with 0.
                pageNo--;
            }
        } catch (JSONException e) {
            DevCloudLog.error("MessageListRefreshListener", e.getMessage());
            if (pageNo > 0) {
                pageNo--;
            }
        } finally {
            // Runs on every path through the try and passes 0; only onFailure passes 1.
            if (refreshing) {
                refreshLayout.finishRefresh(0);
            } else {
                refreshLayout.finishLoadMore(0);
            }
        }
    }

    @Override
    public void onFailure(BaseException e) {
        super.onFailure(e);
        // Marks the title as not connected; a later successful reply restores it.
        message.getMessageTitle().setText("消息(未连接)");
        if (pageNo > 0) {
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
