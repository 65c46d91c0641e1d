/*
 * Shows one pending-action message: a pipeline awaiting manual review, or a request to join a
 * project, with refuse and agree buttons. bindView picks the title and content from the entity
 * type, then shows either the buttons or a stored result text. That result comes from a static map
 * shared by all rows and keyed by entity. A click on the whole row calls execute with the view id.
 * A refuse or agree click also passes a HandleCallback. On a success status, that callback stores
 * the result, rebinds the row and sets needRequestDealMessage to "true".
 */
package com.huawei.devcloudmobile.View.Item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.Entity.DealMessageEntity;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ItemHandler;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItem;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 待办消息一行：待人工审核的流水线（type 1）或成员加入申请，带拒绝/同意按钮。
 */
public class DealMessageItem extends ItemHandler {

    private final View rootView;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView timeView;
    private final View actions;
    private final TextView resultView;
    /* 处理结果按消息记录，行视图复用到别的消息时不带过去 */
    private static final Map<DealMessageEntity, String> RESULTS = new WeakHashMap<>();

    public DealMessageItem(Context context, ListItem item) {
        super(item);
        rootView = LayoutInflater.from(context).inflate(R.layout.item_deal_message, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_deal_message_title);
        contentView = (TextView) rootView.findViewById(R.id.tv_deal_message_content);
        timeView = (TextView) rootView.findViewById(R.id.tv_deal_message_time);
        actions = rootView.findViewById(R.id.ll_deal_message_actions);
        resultView = (TextView) rootView.findViewById(R.id.tv_deal_message_result);
        rootView.findViewById(R.id.ll_deal_message_whole).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_refuse).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_agree).setOnClickListener(clickListener);
    }

    @Override
    public void bindView(ViewGroup parent, ListItemAdapter.ItemLayoutParams params) {
        DealMessageEntity entity = (DealMessageEntity) getItem().getData();
        // The pipeline title is used only when the type is 1 and a pipeline exists; any other
        // case, including type 1 without a pipeline, is shown as a join request, with empty
        // content when there is no project.
        if (entity.getType() == 1 && entity.getPipeline() != null) {
            titleView.setText("流水线待审核：" + entity.getPipeline().getName());
            contentView.setText(entity.getPipeline().getProjectName());
        } else {
            titleView.setText("成员申请加入项目");
            contentView.setText(entity.getProject() != null ? entity.getProject().getProjectId() : "");
        }
        // A creation time of 0 or less shows blank instead of a formatted date.
        timeView.setText(entity.getCreateTime() > 0 ? Utils.formatDateMillis(entity.getCreateTime()) : "");
        String resultText = RESULTS.get(entity);
        // With no stored result, resultText is null: the buttons show and the result view is
        // emptied and hidden. With a result, the buttons hide and the text shows.
        actions.setVisibility(resultText != null ? View.GONE : View.VISIBLE);
        resultView.setText(resultText);
        resultView.setVisibility(resultText != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView() {
        return rootView;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This ignores taps while the row is off screen or the item is disabled.
            if (!getView().isShown() || !getItem().isEnabled()) {
                return;
            }
            if (v.getId() == R.id.ll_deal_message_whole) {
                execute(getItem(), v.getId());
            } else {
                // The agree flag comes from the view id, so any click that is neither the whole
                // row nor agree counts as a refusal.
                execute(getItem(), v.getId(), new HandleCallback(v.getId() == R.id.ll_agree));
            }
        }
    };

    /**
     * 处理成功后本行显示结果，消息页下次显示时重新请求待办消息
     */
    private class HandleCallback extends MobileHttpService.BaseHttpCallback {
        private final boolean agreed;
        /**
         * The field initializer runs when the callback is made at click time, so the result is
         * stored for the message that was clicked.
         */
        private final DealMessageEntity entity = (DealMessageEntity) getItem().getData();

        HandleCallback(boolean agreed) {
            this.agreed = agreed;
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            String body = retrofitResponse.getBody();
            // An empty body ends the callback with no message and no state change.
            if (TextUtils.isEmpty(body)) {
                return;
            }
            try {
                JSONObject jobject = new JSONObject(body);
                // If "status" is missing, getString throws and the catch below logs it; the row
                // keeps its buttons.
                if (TextUtils.equals(jobject.getString("status"), "success")) {
                    RESULTS.put(entity, agreed ? "已同意" : "已拒绝");
                    // bindView never reads its arguments, so nulls are fine here; this redraws the
                    // row with the result just stored.
                    bindView(null, null);
                    UserInfoStorage.putString("needRequestDealMessage", "true");
                } else {
                    // This needs an "error" object with a "reason" string; if either is missing,
                    // the JSONException is logged instead of shown.
                    ViewController.getInstance().showMessage(jobject.getJSONObject("error").getString("reason"));
                }
            } catch (JSONException e) {
                DevCloudLog.error("DealMessageItem", e.getMessage());
            }
        }
    }
}
