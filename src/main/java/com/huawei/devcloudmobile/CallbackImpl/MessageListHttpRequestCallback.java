package com.huawei.devcloudmobile.CallbackImpl;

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
import com.huawei.devcloudmobile.View.DevCloudMessage;
import com.huawei.devcloudmobile.View.Executor.ListItemExecutor;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItemBuilder;
import com.huawei.devcloudmobile.View.List.Listener.MessageListRefreshListener;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.View.List.PullableListView;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理MessageList界面Http请求回来的数据
 *
 */
public class MessageListHttpRequestCallback {
    /**
     * Static state shared by all the callbacks below. The constructor must run before any of them
     * fires, or refreshLayout, message and context are null.
     */
    private static View rootView;
    private static DevCloudMessage message;
    private static Context context;
    private static ListItemAdapter adapter;
    private static PullToRefreshLayout refreshLayout;
    /**
     * Replaced on every createMessageList and by setMessages. rebuildMessageList reads whichever
     * array is current.
     */
    public static JSONArray messages;

    public MessageListHttpRequestCallback(DevCloudMessage devCloudMessage, Context context, View rootView) {
        initialize(devCloudMessage, context, rootView);
    }

    private static void initialize(DevCloudMessage devCloudMessage, Context context, View rootView) {
        MessageListHttpRequestCallback.message = devCloudMessage;
        MessageListHttpRequestCallback.context = context;
        refreshLayout = message.getCommonPullToRefreshLayout();
        MessageListHttpRequestCallback.rootView = rootView;
    }

    /**
     * Redraws the current messages with every item marked read. The JSON objects in messages are
     * changed in place, so later rebuilds also see them as read. Relies on the adapter created by
     * createMessageList.
     */
    public void rebuildMessageList() {
        if (messages != null) {
            adapter.clear();
            for (int i = 0; i < messages.length(); i++) {
                try {
                    JSONObject item = messages.getJSONObject(i);
                    item.remove("isRead");
                    item.put("isRead", true);
                    ListItemBuilder builder = ListItemBuilder.of(item)
		                                              .setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.NEW_MESSAGE_LIST))
		                                              .setCategory(9);
                    adapter.add(builder.build());
                } catch (JSONException e) {
                    DevCloudLog.error("MessageListHttpRequestCallback", e.getMessage());
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public static class MessageListIml extends MobileHttpService.BaseHttpCallback {

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            // The loading indicator is hidden only while the list layout is visible.
            if (refreshLayout.isShown()) {
                ViewController.getInstance().hideLoading();
            }
            String body = retrofitResponse.getBody();
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jobject = new JSONObject(body);
                    if (TextUtils.equals(jobject.getString("status"), "success")) {
                        createMessageList(jobject);
                        UserInfoStorage.putString("needRequestMessage", "");    // 请求成功后将needRequestMessage置为""
                    } else {
                        showEmptyList();
                        ViewController.getInstance().showMessage(jobject.getJSONObject("error").getString("reason"));
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("MessageListHttpRequestCallback", e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
            if (refreshLayout.isShown()) {
                ViewController.getInstance().hideLoading();
            }
            // Nothing in this class sets the title back after a later successful load.
            message.getMessageTitle().setText("\u6d88\u606f(\u672a\u8fde\u63a5)");
            showEmptyList();
        }

        private void showEmptyList() {
            JSONObject object = null;
            try {
                // This synthetic result has a "total" key, so the no-match text stays hidden. With
                // 0 messages the list is also marked as reaching the bottom.
                object = new JSONObject("{\"result\":{\"total\":-1,\"messages\":[]}}");
                createMessageList(object);
            } catch (JSONException e) {
                DevCloudLog.error("MessageListHttpRequestCallback", e.getMessage());
            }
        }

        private void createMessageList(JSONObject jobject) {
            DevCloudLog.debug("MessageListHttpRequestCallback", "asmith createMessageList");
            ListItemFactory factory = new ListItemFactory();
            // A new adapter on every build. The refresh listener and list view below are rebound
            // to it.
            adapter = new ListItemAdapter(context, factory);
            try {
                messages = jobject.getJSONObject("result").getJSONArray("messages");
                // 处理string.noneCategory
                TextView noneCategoryView = (TextView) refreshLayout.findViewById(R.id.work_item_list_no_match_text);
                // The no-match text appears only when the list is empty and the result has no
                // "total" key. An empty server result that includes total shows a blank list.
                if ((messages.length() == 0) && (jobject.getJSONObject("result").has("total") == false)) {
                    noneCategoryView.setVisibility(View.VISIBLE);
                    refreshLayout.setNoMatchText(context.getString(R.string.nomatchmessage));
                } else {
                    noneCategoryView.setVisibility(View.INVISIBLE);
                }

                if (messages != null) {
                    for (int i = 0; i < messages.length(); i++) {
                        try {
                            ListItemBuilder builder = ListItemBuilder.of(messages.getJSONObject(i))
                                                              .setExecutor(ListItemExecutor.createExecutor(ListItemExecutor.ExecutorType.NEW_MESSAGE_LIST))
                                                              .setCategory(9);
                            adapter.add(builder.build());
                        } catch (JSONException e) {
                            DevCloudLog.error("MessageListHttpRequestCallback", e.getMessage());
                        }
                    }
		            // For example, 20 messages leave loading more enabled, while 7 mark the bottom
		            // as reached.
		            if (messages.length() >= 20) { // 不足20条时视为已到底部
			            refreshLayout.setBottomReaching(false);
		            } else {
			            refreshLayout.setBottomReaching(true);
		            }

                    // Gets this callback so it can swap the shared array through setMessages after
                    // loading more.
                    refreshLayout.setOnRefreshListener(new MessageListRefreshListener(adapter, message, messages, this));

                    PullableListView listView = (PullableListView) refreshLayout.findViewById(R.id.content_view);
                    listView.setAdapter(adapter);
                }
            } catch (JSONException e) {
                DevCloudLog.error("MessageListHttpRequestCallback", e.getMessage());
            }
        }

        public void setMessages(JSONArray messages) {
            MessageListHttpRequestCallback.messages = messages;
        }
    }

    public static class MessageUnReadListIml extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            if (refreshLayout.isShown()) {
                ViewController.getInstance().hideLoading();
            }
            String body = retrofitResponse.getBody();
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jobject = new JSONObject(body);
                    if (TextUtils.equals(jobject.getString("status"), "success")) {
                        View.inflate(context, R.layout.item_deal_message_header, null);
                        TextView messageUnreadRedDot = (TextView) rootView.findViewById(R.id.tv_message_count);
                        int total = jobject.getJSONObject("result").getInt("total");
                        // 1 to 99 shows the exact count. Above 99 the dot shows "99+" but the real
                        // total is stored, e.g. 150 shows "99+" and stores 150. Zero or less hides
                        // the dot and leaves the stored count unchanged.
                        if (total > 0 && total <= 99) {
                            messageUnreadRedDot.setVisibility(View.VISIBLE);
                            messageUnreadRedDot.setText("" + total);
                            UserInfoStorage.putInt("UnReadmessageCount", total);
                        } else if (total > 99) {
                            messageUnreadRedDot.setVisibility(View.VISIBLE);
                            messageUnreadRedDot.setText("99+");
                            UserInfoStorage.putInt("UnReadmessageCount", total);
                        } else {
                            messageUnreadRedDot.setVisibility(View.GONE);
                        }
                    } else {
                        ViewController.getInstance().showMessage(jobject.getJSONObject("error").getString("reason"));
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("MessageListHttpRequestCallback", e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
            if (refreshLayout.isShown()) {
                ViewController.getInstance().hideLoading();
            }
        }
    }

    public static class UpdataMessageListIml extends MobileHttpService.BaseHttpCallback {
        public UpdataMessageListIml() {
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            String body = retrofitResponse.getBody();
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jobject = new JSONObject(body);
                    if (TextUtils.equals(jobject.getString("status"), "success")) {
                        // Only the stored count is reset. The red dot is not touched here.
                        UserInfoStorage.putInt("UnReadmessageCount", 0);
                    } else {
                        ViewController.getInstance().showMessage(jobject.getJSONObject("error").getString("reason"));
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("MessageListHttpRequestCallback", e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
            if (refreshLayout.isShown()) {
                ViewController.getInstance().hideLoading();
            }
        }
    }
}
