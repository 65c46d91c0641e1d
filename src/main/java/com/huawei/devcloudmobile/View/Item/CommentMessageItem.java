/*
 * Shows one comment message as a row built from the "content" field of the item's JSON data. Both
 * the icon and the right-hand area pass their click to the inherited execute with the view id. The
 * icon also passes a callback that hides the whole row when the response body holds the quoted
 * word success. Clicks are ignored while the row is off screen or the item is disabled.
 */
package com.huawei.devcloudmobile.View.Item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ItemHandler;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItem;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import org.json.JSONObject;

/**
 * 评论消息一行：左侧图标取消关注该项目，右侧内容打开相关页面。
 */
public class CommentMessageItem extends ItemHandler {

    private final View rootView;
    private final TextView contentView;

    public CommentMessageItem(Context context, ListItem item) {
        super(item);
        // The row is inflated with no parent, and the adapter gets it through getView.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_comment_message, null);
        contentView = (TextView) rootView.findViewById(R.id.comment_message_content);
        rootView.findViewById(R.id.comment_message_image).setOnClickListener(clickListener);
        rootView.findViewById(R.id.comment_message_right).setOnClickListener(clickListener);
    }

    @Override
    public void bindView(ViewGroup parent, ListItemAdapter.ItemLayoutParams params) {
        JSONObject data = (JSONObject) getItem().getData();
        contentView.setText(data.optString("content"));
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public View getView() {
        return rootView;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This skips clicks on rows that are not shown or items that are disabled, so a hidden
            // row cannot send a request.
            if (!getView().isShown() || !getItem().isEnabled()) {
                return;
            }
            if (v.getId() == R.id.comment_message_image) {
                // param[1]: 关注状态（执行者不读），param[2]: 请求回调
                execute(getItem(), v.getId(), false, new MobileHttpService.BaseHttpCallback() {
                    @Override
                    public void onResponse(RetrofitResponse<String> retrofitResponse) {
                        super.onResponse(retrofitResponse);
                        // This is a substring test on the raw body and not a JSON parse; an empty
                        // or null body leaves the row visible.
                        if (!TextUtils.isEmpty(retrofitResponse.getBody())
                                && retrofitResponse.getBody().contains("\"success\"")) {
                            rootView.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // A click on the right-hand area passes only the item and view id, with no
                // callback.
                execute(getItem(), v.getId());
            }
        }
    };
}
