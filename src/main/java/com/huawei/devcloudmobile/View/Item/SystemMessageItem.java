/*
 * Renders one system message row from JSON: the content text, the update time, and a "new" mark
 * shown while the message is unread. Tapping the image (only while the mark shows) or the
 * right-hand area passes the item, the view ID, the mark's visibility and a
 * MessageItemHttpCallBack to execute. When the network is up, the image tap also fades the mark
 * out and marks data as read at once. The callback then keeps the mark and the "is_read" key in
 * step with the server's answer. data is assigned in bindView, so the handlers expect bindView to
 * have run first.
 */
package com.huawei.devcloudmobile.View.Item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Factory.AnimationFactory;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.NetUtils;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.AutoSplitTextView;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ItemHandler;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItem;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageItem extends ItemHandler {

    private final ViewHolder viewHolder;
    /**
     * The bound JSON object. The click handler and the callback update its "is_read" key in place,
     * so a later bindView of the same object shows the current state.
     */
    private JSONObject data;
    /**
     * Kept for the network check in the image click handler.
     */
    private Context context;

    public SystemMessageItem(Context contextParent, ListItem item) {
        super(item);
        context = contextParent;
        LayoutInflater inflater = (LayoutInflater) contextParent
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewHolder = new ViewHolder();
        viewHolder.rootView = inflater.inflate(R.layout.system_message_item, null);

        viewHolder.image = (ImageView) viewHolder.rootView
                .findViewById(R.id.system_message_image);
        viewHolder.image.setOnClickListener(clickListener);

        viewHolder.rightContainer = (LinearLayout) viewHolder.rootView
                .findViewById(R.id.system_message_right);
        viewHolder.rightContainer.setOnClickListener(clickListener);

        viewHolder.content = (AutoSplitTextView) viewHolder.rootView
                .findViewById(R.id.system_message_content);

        viewHolder.createTime = (TextView) viewHolder.rootView
                .findViewById(R.id.system_message_create_time);

        viewHolder.newMark = (TextView) viewHolder.rootView
                .findViewById(R.id.system_message_new);
    }

    @Override
    public View getView() {
        return viewHolder.rootView;
    }

    /**
     * Parses date with the given SimpleDateFormat pattern and returns epoch milliseconds as a
     * decimal string, or an empty string when parsing fails. bindView treats the empty string as
     * "no time". Each call builds its own formatter.
     */
    private String toMillis(String date, String format) {
        String result;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date dateFormat = null;
        try {
            dateFormat = formatter.parse(date);
            result = String.valueOf(dateFormat.getTime());
        } catch (ParseException e) {
            result = "";
            DevCloudLog.error("SystemMessageItem", e.getMessage());
        }
        return result;
    }

    /**
     * Applies the server's answer to a read request. A "success" status hides the mark and sets
     * is_read true. Any other status shows the mark again, sets is_read false and shows
     * error.reason.
     */
    public class MessageItemHttpCallBack extends MobileHttpService.BaseHttpCallback {

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            if (MobileHttpService.getInstance().canHideLoadingPage()) {
                ViewController.getInstance().hideLoading();
            }
            String body = response.getBody();
            try {
                // A body that is not a JSON object, or that lacks "status", is logged and leaves
                // the mark and data unchanged.
                JSONObject obj = new JSONObject(body);
                boolean isSuccess = TextUtils.equals(obj.getString("status"), "success");
                if (isSuccess) {
                    viewHolder.newMark.setVisibility(View.INVISIBLE);

                    data.remove("is_read");
                    try {
                        data.put("is_read", true);
                    } catch (JSONException e) {
                        DevCloudLog.error("SystemMessageItem", e.getMessage());
                    }
                } else {
                    viewHolder.newMark.setVisibility(View.VISIBLE);
                    data.remove("is_read");
                    data.put("is_read", false);
                    // If the error object or its reason is missing, the visible mark and is_read
                    // false are already applied, and only the log records the problem.
                    JSONObject error = obj.getJSONObject("error");
                    String reason = error.getString("reason");
                    ViewController.getInstance().showMessage(reason);
                }
            } catch (JSONException e) {
                DevCloudLog.error("SystemMessageItem", e.getMessage());
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            viewHolder.newMark.setVisibility(View.VISIBLE);
            data.remove("is_read");
            try {
                data.put("is_read", false);
            } catch (JSONException ex) {
                DevCloudLog.error("SystemMessageItem", ex.getMessage());
            }
        }
    }

    @Override
    public void bindView(ViewGroup parent, ListItemAdapter.ItemLayoutParams layoutParams) {
        JSONObject jsonData = (JSONObject) getItem().getData();
        try {
            data = jsonData;

            String content = jsonData.getString("content");
            viewHolder.content.setText(content);

            String updated_time = jsonData.getString("updated_time");
            // The time string is parsed with the "yyyy-MM-dd HH:mm" pattern and formatted back
            // with the same pattern, so the text shows the parsed time in that layout. An
            // unparseable value leaves the time blank.
            String millis = toMillis(updated_time, "yyyy-MM-dd HH:mm");
            if (!TextUtils.isEmpty(millis)) {
                long time = Long.parseLong(millis);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String timeStamp2Date = sdf.format(time);
                viewHolder.createTime.setText("2017-7-24 12:50");
                viewHolder.createTime.setText(timeStamp2Date);
            } else {
                viewHolder.createTime.setText("");
            }

            // is_read decides the mark. INVISIBLE rather than GONE keeps the mark's space in the
            // layout, so the row's other views do not shift when it toggles.
            boolean read = jsonData.getBoolean("is_read");
            if (!read) {
                viewHolder.newMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newMark.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            // A missing key stops binding at that point and is only logged. For example, without
            // "updated_time" the content is set, but the time and mark keep their previous state.
            DevCloudLog.error("SystemMessageItem", e.getMessage());
        }
    }

    /**
     * define view widgets
     */
    public static class ViewHolder {
        View rootView;
        ImageView image;
        LinearLayout rightContainer;
        AutoSplitTextView content;
        TextView createTime;
        TextView newMark;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.system_message_image:
                    // The image tap counts only while the mark is visible, that is while bindView
                    // found the message unread, so the flag passed here is true.
                    if (viewHolder.newMark.isShown() && getItem().isEnabled()) {
                        execute(getItem(), v.getId(), viewHolder.newMark.isShown(), new MessageItemHttpCallBack());

                        // The mark is animated away and data set to read only when a network is
                        // connected. execute has already been called either way, so without a
                        // network the row keeps its unread look until the callback answers.
                        boolean netStatus = NetUtils.isNetworkConnected(context);
                        if (netStatus) {
                            AnimationSet animationSet = new AnimationSet(true);
                            animationSet.addAnimation(AnimationFactory.createHideScaleAnimation());
                            animationSet.addAnimation(AnimationFactory.createHideAlphaAnimation());
                            // The scale and alpha animations run together for 400 ms under one
                            // accelerate interpolator, because the set was built with
                            // shareInterpolator true.
                            animationSet.setDuration(400);
                            animationSet.setInterpolator(new AccelerateInterpolator());
                            animationSet.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    DevCloudLog.debug("SystemMessageItem", "onAnimationStart");
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    DevCloudLog.debug("SystemMessageItem", "onAnimationEnd");
                                    // The mark is hidden explicitly at the end, because a view
                                    // animation changes only how the view is drawn, not its
                                    // visibility.
                                    viewHolder.newMark.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            viewHolder.newMark.startAnimation(animationSet);

                            // data is marked read before the server answers;
                            // MessageItemHttpCallBack sets it back to false if the request fails
                            // or is refused.
                            data.remove("is_read");
                            try {
                                data.put("is_read", true);
                            } catch (JSONException e) {
                                DevCloudLog.error("SystemMessageItem", e.getMessage());
                            }
                        }
                    }
                    break;

                case R.id.system_message_right:
                    if (getView().isShown() && getItem().isEnabled()) {
                        // The right-hand area responds whether or not the message is unread, and
                        // passes the mark's current visibility, which is false once the message
                        // has been read.
                        execute(getItem(), v.getId(), viewHolder.newMark.isShown(), new MessageItemHttpCallBack());
                    }
                    break;

            }
        }
    };
}
