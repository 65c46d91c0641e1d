/*
 * Displays one work item row from a JSON payload and handles its two click areas. The constructor
 * inflates the row layout, stores its child views in a WorkViewHolder and connects both areas to
 * one click listener. bindView reads priority, subject, type, status, assignee, watch flag and due
 * date from the item's JSONObject and fills the views, colouring the deadline by how close or past
 * it is. A click on the right area runs the item's executor with the current watch state and a
 * WorkItemHttpCallback. On a success reply, the callback flips the checkbox, updates the JSON and
 * moves the row: to the front when now watched, or to the first unwatched position when not.
 */
package com.huawei.devcloudmobile.View.Item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ItemHandler;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItem;
import com.huawei.devcloudmobile.View.List.AnimatorListView;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作项列表显示样式
 *
 */

public class WorkListItem extends ItemHandler {
    private static final String TAG = "WorkListItem";
    private final WorkViewHolder viewHolder;
    /**
     * Set by bindView and later changed by the callback to rewrite is_watcher, so bindView must
     * have run before a watch toggle can complete.
     */
    private JSONObject jsonData;
    /**
     * One listener serves both click areas and tells them apart by view id. A click is ignored
     * while the row is not shown or the item is disabled.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.work_list_item_background:
                    if (getView().isShown() && getItem().isEnabled()) {
                        // The main area passes only the view id to the item's executor.
                        execute(getItem(), v.getId());
                    }
                    break;
                case R.id.work_item_background_right:
                    if (getView().isShown() && getItem().isEnabled()) {
                        // The right area also passes the checkbox state from before the toggle and
                        // a new callback. The checkbox itself changes only when the server reports
                        // success.
                        execute(getItem(), v.getId(), viewHolder.watcher.isChecked(),
                                new WorkItemHttpCallback());
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public WorkListItem(Context context, ListItem item) {
        super(item);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        viewHolder = new WorkViewHolder();

        // Inflating with a null root returns the layout root itself, not attached to any parent.
        viewHolder.rootView = inflater.inflate(R.layout.work_list_item, null);
        viewHolder.background = viewHolder.rootView.findViewById(R.id.work_list_item_background);
        viewHolder.background.setOnClickListener(clickListener);

        viewHolder.leftColorHint = viewHolder.rootView.findViewById(
                R.id.work_list_item_left_color_hint);
        viewHolder.title = viewHolder.rootView.findViewById(R.id.work_list_item_title);
        viewHolder.tagImage = viewHolder.rootView.findViewById(R.id.work_list_item_image_tag);
        viewHolder.tagText = viewHolder.rootView.findViewById(R.id.work_list_item_text_tag);
        viewHolder.name = viewHolder.rootView.findViewById(R.id.work_list_item_name);
        viewHolder.deadLine = viewHolder.rootView.findViewById(R.id.work_list_item_dead_line);
        viewHolder.watcher = viewHolder.rootView.findViewById(R.id.work_item_watcher);

        viewHolder.backgroundRight = viewHolder.rootView.findViewById(R.id.work_item_background_right);
        viewHolder.backgroundRight.setOnClickListener(clickListener);
    }

    @Override

    public void bindView(ViewGroup parent, ListItemAdapter.ItemLayoutParams params) {
        Resources resources = viewHolder.rootView.getContext().getResources();

        // Any missing required key (priority, subject, type, status, is_watcher or due_date)
        // throws JSONException. Binding then stops at that step, and later views keep whatever
        // they showed before.
        try {
            // The item's data must be a JSONObject, because this cast is unchecked.
            jsonData = (JSONObject) getItem().getData();
            // 显示优先级设置
            int priority = jsonData.getJSONObject("priority").getInt("id");
            setPriorityColor(priority, resources);

            // 显示工作项名称
            String text = jsonData.getString("subject");
            viewHolder.title.setText(text);

            // 显示工作项类型图标
            int type = jsonData.getJSONObject("type").getInt("id");
            setTypeIcon(type, resources);

            // 显示当前工作项状态
            String status = jsonData.getJSONObject("status").getString("name");
            // An unassigned item has no assigned_to: its row shows no name.
            JSONObject executor = jsonData.optJSONObject("assigned_to");
            String name = executor == null ? "" : Utils.getName(executor);
            viewHolder.name.setText(name);

            // The status name is shown as the tag text. It is also compared below to pick the
            // deadline colour.
            viewHolder.tagText.setText(status);

            // 关注人逻辑
            boolean isWatcher = jsonData.getBoolean("is_watcher");
            // This reflects the server value. Only WorkItemHttpCallback flips it, after a
            // successful toggle.
            viewHolder.watcher.setChecked(isWatcher);

            //截止日期信息
            String endTimeStamp = parseDateToMillis(jsonData.getString("due_date"), "yyyy-MM-dd");
            // parseDateToMillis returns an empty string when due_date does not parse. The deadline
            // is then hidden, and binding ends because this is its last step.
            if (TextUtils.isEmpty(endTimeStamp)) {
                viewHolder.deadLine.setVisibility(View.GONE);
                return;
            }
            long endTimeMillis = Long.parseLong(endTimeStamp);
            long nowTimeMillis = System.currentTimeMillis();
            // Whole days between now and the due moment, truncated toward zero before the absolute
            // value is taken. A due date parses to local midnight, so with the current time at
            // 15:00, a date three days ago gives 75 hours, which is 3, and a date two days ahead
            // gives -33 hours, which becomes 1.
            long distanceTimeMillis = Math.abs((nowTimeMillis - endTimeMillis) / 3600 / 24
                    / 1000);
            // Formatting both instants with the same pattern lets calendar days be compared as
            // strings and split into year, month and day.
            SimpleDateFormat sdfm = new SimpleDateFormat("yyyy-MM-dd");
            String endTime = sdfm.format(endTimeMillis);
            String[] endTimeArr = endTime.split("-");


            String nowTime = sdfm.format(nowTimeMillis);
            String nowTimeArr[] = nowTime.split("-");

            viewHolder.deadLine.setVisibility(View.VISIBLE);
            // Parts 1 and 2 of a yyyy-MM-dd string are month and day, shown as MM/dd without the
            // year.
            viewHolder.deadLine.setText(endTimeArr[1] + "/" + endTimeArr[2]);

            // Overdue colour: now is after the due midnight, the calendar day differs and the
            // status is not 已关闭. On the due day itself now is already after midnight, but the date
            // strings match, so it falls to the next check.
            if (nowTimeMillis > endTimeMillis && (!TextUtils.equals(endTime, nowTime)) && !TextUtils.equals(status, "已关闭")) {
                viewHolder.deadLine.setTextColor(Color.parseColor("#ff3c00"));
            } else if (distanceTimeMillis < 3 && !TextUtils.equals(status, "已关闭")) {
                viewHolder.deadLine.setTextColor(Color.parseColor("#ff9800"));
            } else {
                viewHolder.deadLine.setTextColor(Color.parseColor("#888888"));
            }
        } catch (JSONException e) {
            DevCloudLog.debug(TAG, e.getMessage());
        }

    }

    // 返回时间，将yyyy-mm-dd类型的时间转换成时间戳，单位毫秒
    private String parseDateToMillis(String dateTime, String format) {
        // The text is read in the device's default time zone, so a yyyy-MM-dd value maps to local
        // midnight. The result is epoch milliseconds as a decimal string, or stays empty when
        // parsing fails.
        String timeStamp = "";
        try {
            timeStamp = String.valueOf(new SimpleDateFormat(format).parse(dateTime).getTime());
        } catch (ParseException e) {
            DevCloudLog.debug(TAG, e.getMessage());
        }
        return timeStamp;
    }

    // 设置工作项类型图标
    private void setTypeIcon(int type, Resources resources) {
        // Type ids without a case, such as 4, leave the image unchanged, so the row keeps whatever
        // icon it already had.
        switch (type) {
            case 1:
                viewHolder.tagImage.setImageResource(R.mipmap.message_request_tag);
                break;
            case 2:
                // The task and bug icons depend on the stored project_type. "scrum" picks the
                // alternate icon, and any other or missing value picks the default.
                if (TextUtils.equals(UserInfoStorage.getString("project_type", ""), "scrum")) {
                    viewHolder.tagImage.setImageResource(R.mipmap.message_task2_tag);
                } else {
                    viewHolder.tagImage.setImageResource(R.mipmap.message_task_tag);
                }
                break;
            case 3:
                if (TextUtils.equals(UserInfoStorage.getString("project_type", ""), "scrum")) {
                    viewHolder.tagImage.setImageResource(R.mipmap.message_bug2_tag);
                } else {
                    viewHolder.tagImage.setImageResource(R.mipmap.message_bug_tag);
                }

                break;
            case 5:
                viewHolder.tagImage.setImageResource(R.mipmap.message_epic_tag);
                break;
            case 6:
                viewHolder.tagImage.setImageResource(R.mipmap.message_feature_tag);
                break;
            case 7:
                viewHolder.tagImage.setImageResource(R.mipmap.message_stroy_tag);
                break;
            default:
                break;
        }
    }

    //优先级颜色设置
    private void setPriorityColor(int priority, Resources resources) {
        // Priorities other than 1 to 3 leave the colour bar as it was.
        switch (priority) {
            case 1:
                viewHolder.leftColorHint.setBackgroundColor(
                        resources.getColor(R.color.devcloud_priority_low));
                break;
            case 2:
                viewHolder.leftColorHint.setBackgroundColor(
                        resources.getColor(R.color.devcloud_priority_middle));
                break;
            case 3:
                viewHolder.leftColorHint.setBackgroundColor(
                        resources.getColor(R.color.devcloud_priority_high));
                break;
            default:
                break;
        }
    }

    @Override
    public View getView() {
        return viewHolder.rootView;
    }

    /**
     * Handles the server reply to a watch toggle. Success means the status field equals "success",
     * and any other reply shows error.reason. The loading indicator is hidden on both a response
     * and a failure.
     */
    private class WorkItemHttpCallback extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);

            ViewController.getInstance().hideLoading();

            String requestResult = response.getBody();
            // An empty body ends handling, and nothing changes.
            if (TextUtils.isEmpty(requestResult)) {
                return;
            }

            try {
                JSONObject jsonResult = new JSONObject(requestResult);
                if (TextUtils.equals(jsonResult.getString("status"), "success")) {
                    // The checkbox flips only here. jsonData is then updated to match, so a later
                    // bindView and the reordering scan below both see the new state.
                    viewHolder.watcher.setChecked(!viewHolder.watcher.isChecked());
                    jsonData.remove("is_watcher");
                    jsonData.put("is_watcher", viewHolder.watcher.isChecked());
                    UserInfoStorage.putString("needRequestAwaitWorkItem", "true");

                    // Requires the row view to sit two levels below an AnimatorListView whose
                    // default adapter is a ListItemAdapter. Any other hierarchy fails these casts.
                    AnimatorListView listView =
                            (AnimatorListView) getView().getParent().getParent();
                    ListItemAdapter listItemAdapter =
                            (ListItemAdapter) listView.getDefaultAdapter();
                    int position = listItemAdapter.getPosition(getItem());
                    List<ListItem> sourceList = listItemAdapter.getItems();
                    // 删除此项，并根据关注状态计算此项需要移动到的位置：
                    // 关注后移到最前，取消关注后移到第一个未关注项处
                    if (sourceList.size() != 1) {
                        // Removing first means toPosition indexes the shortened list, while
                        // position still refers to the old order.
                        ListItem tmpItem = sourceList.remove(position);
                        int toPosition = 0;
                        // A watched item goes to index 0. For an unwatched one, the loop finds the
                        // first remaining unwatched item.
                        if (!viewHolder.watcher.isChecked()) {
                            toPosition = -1;
                            for (int i = 0; i < sourceList.size(); i++) {
                                JSONObject tmpJson =
                                        (JSONObject) sourceList.get(i).getData();
                                // Each scanned item's data must be a JSONObject with is_watcher. A
                                // missing key raises JSONException into the catch below.
                                if (!tmpJson.getBoolean("is_watcher")) {
                                    toPosition = i;
                                    break;
                                }
                            }
                        }
                        // When every remaining item is watched, the scan leaves -1 and the item
                        // goes to the end. Example: with A and B watched and C and D unwatched,
                        // unwatching A leaves B, C, D. C is at index 1, so A is inserted there and
                        // moved from 0 to 1.
                        toPosition = toPosition == -1 ? sourceList.size() : toPosition;

                        listItemAdapter.getItems().add(toPosition, tmpItem);
                        listView.moveItem(position, toPosition);
                    }
                } else {
                    // A failure reply must carry error.reason. Without it, the JSONException is
                    // only logged and no message appears.
                    ViewController.getInstance().showMessage(
                            jsonResult.getJSONObject("error").getString("reason"));
                }
            } catch (JSONException jsonException) {
                DevCloudLog.debug(TAG, jsonException.getMessage());
            }
        }

        @Override
        public void onFailure(BaseException exception) {
            // The checkbox, JSON and list stay unchanged, because only a success reply modifies
            // them.
            super.onFailure(exception);
            ViewController.getInstance().hideLoading();
        }
    }

    /**
     * Holds the row's child views, found once in the constructor, so bindView does no view
     * lookups.
     */
    private static class WorkViewHolder {
        View rootView;
        LinearLayout background;
        RelativeLayout leftColorHint;
        TextView title;
        ImageView tagImage;
        TextView tagText;
        TextView name;
        TextView deadLine;
        CheckBox watcher;
        RelativeLayout backgroundRight;
    }
}
