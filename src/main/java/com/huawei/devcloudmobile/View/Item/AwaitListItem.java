/*
 * Builds and fills one row of a work-item list from a JSON object. The constructor inflates
 * await_list_item and wires two click areas. bindView then copies priority, title, status, type
 * icon, project name, watcher flag and due date into the views. Clicks go through the inherited
 * execute with the view id, and a click on the right-hand area also carries the watcher state and
 * an AwaitItemHttpCallback. When that request succeeds, the callback flips the checkbox, writes
 * the new value into the row's JSON, and moves the row so watched rows stay above unwatched ones
 * in the parent AnimatorListView.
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

import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ItemHandler;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.ListItem;
import com.huawei.devcloudmobile.View.List.AnimatorListView;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AwaitListItem extends ItemHandler {

    private final ViewHolder holder;
    /**
     * Set only by bindView and read by AwaitItemHttpCallback, which rewrites is_watcher in this
     * same object. A success response handled before any bindView would find null here.
     */
    private JSONObject itemData;

    /**
     * Both clickable areas share clickListener, which tells them apart by view id. Inflating with
     * a null parent means the root's XML layout params are not applied at this point.
     */
    public AwaitListItem(Context context, ListItem listItem) {
        super(listItem);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holder = new ViewHolder();
        holder.rootView = inflater.inflate(R.layout.await_list_item, null);
        holder.background = (LinearLayout) holder.rootView.findViewById(R.id.await_item_background);
        holder.background.setOnClickListener(clickListener);
        holder.leftColorHint = (RelativeLayout) holder.rootView.findViewById(R.id.await_list_item_left_color_hint);
        holder.titleView = (TextView) holder.rootView.findViewById(R.id.await_list_item_title);
        holder.statusView = (TextView) holder.rootView.findViewById(R.id.await_list_item_status);
        holder.tagIcon = (ImageView) holder.rootView.findViewById(R.id.await_list_item_image_tag);
        holder.textTag = (TextView) holder.rootView.findViewById(R.id.await_list_item_text_tag);
        holder.deadLineView = (TextView) holder.rootView.findViewById(R.id.await_list_item_dead_line);

        holder.watcherCheckBox = (CheckBox) holder.rootView.findViewById(R.id.await_item_watcher);
        holder.rightBackground = (RelativeLayout) holder.rootView.findViewById(R.id.await_item_background_right);
        holder.rightBackground.setOnClickListener(clickListener);
    }

    /**
     * Every field is read with the throwing JSONObject getters, so a missing key or a wrong type
     * stops binding at that field. Views set before the failure show the new data, the rest keep
     * what they showed before, and the error is only logged.
     */
    @Override
    public void bindView(ViewGroup parent, ListItemAdapter.ItemLayoutParams lp) {
        Resources resources = holder.rootView.getContext().getResources();
        try {
            JSONObject itemData = (JSONObject) getItem().getData();
            this.itemData = itemData;
            JSONObject priority = itemData.getJSONObject("priority");
            int priorityId = priority.getInt("id");
            setPriorityColor(priorityId, resources);

            String title = itemData.getString("subject");
            holder.titleView.setText(title);

            JSONObject typeObject = itemData.getJSONObject("type");
            int typeId = typeObject.getInt("id");
            String statusName = itemData.getJSONObject("status").getString("name");
            holder.statusView.setText(statusName);

            String textTagStr = itemData.getJSONObject("project").getString("name");
            String projectType = itemData.getJSONObject("project").getString("type");
            setTypeIcon(typeId, resources, projectType);
            holder.textTag.setText(textTagStr);

            boolean watcher = itemData.getBoolean("is_watcher");
            holder.watcherCheckBox.setChecked(watcher);

            String dueDateStr = itemData.getString("due_date");
            // An unparseable due_date yields "" from formatDateToMillis, and the due date is then
            // hidden.
            String millisStr = formatDateToMillis(dueDateStr, "yyyy-MM-dd");
            if (TextUtils.isEmpty(millisStr)) {
                holder.deadLineView.setVisibility(View.GONE);
                return;
            }
            long millis = Long.parseLong(millisStr);

            // diff becomes positive once midnight of the due day, in the default time zone, has
            // passed. The day count truncates toward zero before abs: due in 2 days 20 hours gives
            // -2, so abs is 2; overdue by 30 hours gives 1.
            long nowTime = System.currentTimeMillis();
            long diff = nowTime - millis;
            long abs = Math.abs(diff / 1000 / 3600 / 24);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dueTimeStr = simpleDateFormat.format(millis);
            String[] dueTimes = dueTimeStr.split("-");

            String nowTimeStr = simpleDateFormat.format(nowTime);

            holder.deadLineView.setVisibility(View.VISIBLE);
            holder.deadLineView.setText(dueTimes[1] + "/" + dueTimes[2]);
            // Red means the due day is before today: now is past the due midnight and the
            // formatted days differ, so a task due today is never red. Orange covers a due day
            // that is today or fewer than three whole days ahead; everything else is gray. A
            // status named 已关闭 skips both checks and is always gray.
            if (nowTime > millis && !TextUtils.equals(dueTimeStr, nowTimeStr) && !TextUtils.equals(statusName, "已关闭")) {
                holder.deadLineView.setTextColor(Color.parseColor("#ff3c00"));

            } else if (abs < 3 && !TextUtils.equals(statusName, "已关闭")) {
                holder.deadLineView.setTextColor(Color.parseColor("#ff9800"));

            } else {
                holder.deadLineView.setTextColor(Color.parseColor("#888888"));
            }
        } catch (JSONException e) {
            DevCloudLog.debug("AwaitListItem", e.getMessage());
        }
    }

    /**
     * Returns the parsed time as a decimal string, or an empty string when parsing fails, so the
     * caller tests for emptiness instead of catching an exception.
     */
    private String formatDateToMillis(String dateString, String pattern) {
        String millisStr = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            Date parseDate = simpleDateFormat.parse(dateString);
            millisStr = String.valueOf(parseDate.getTime());
        } catch (ParseException e) {
            DevCloudLog.debug("AwaitListItem", e.getMessage());
        }

        return millisStr;
    }

    /**
     * Only type ids 1, 2, 3, 5, 6 and 7 set an icon, and 2 and 3 switch to a second icon for scrum
     * projects. Any other id leaves whatever icon the view showed before.
     */
    private void setTypeIcon(int typeId, Resources resources, String projectType) {
        switch (typeId) {
            case 1:
                holder.tagIcon.setImageResource(R.mipmap.message_request_tag);
                break;
            case 2:
                if (TextUtils.equals(projectType, "scrum")) {
                    holder.tagIcon.setImageResource(R.mipmap.message_task2_tag);
                } else {
                    holder.tagIcon.setImageResource(R.mipmap.message_task_tag);
                }
                break;
            case 3:
                if (TextUtils.equals(projectType, "scrum")) {
                    holder.tagIcon.setImageResource(R.mipmap.message_bug2_tag);
                } else {
                    holder.tagIcon.setImageResource(R.mipmap.message_bug_tag);
                }
                break;
            case 5:
                holder.tagIcon.setImageResource(R.mipmap.message_epic_tag);
                break;
            case 6:
                holder.tagIcon.setImageResource(R.mipmap.message_feature_tag);
                break;
            case 7:
                holder.tagIcon.setImageResource(R.mipmap.message_stroy_tag);
                break;
        }
    }

    /**
     * Priority ids 1 to 3 map to the low, middle and high colours; any other id leaves the
     * stripe's previous background.
     */
    private void setPriorityColor(int priorityId, Resources resources) {
        switch (priorityId) {
            case 1:
                holder.leftColorHint.setBackgroundColor(resources.getColor(R.color.devcloud_priority_low));
                break;
            case 2:
                holder.leftColorHint.setBackgroundColor(resources.getColor(R.color.devcloud_priority_middle));
                break;
            case 3:
                holder.leftColorHint.setBackgroundColor(resources.getColor(R.color.devcloud_priority_high));
                break;
        }
    }

    @Override
    public View getView() {
        return holder.rootView;
    }

    /**
     * Both branches act only while the row is on screen and its item is enabled. The right-hand
     * area sends the checkbox state from before the request; the checkbox is flipped only later,
     * in the callback, once the server reports success.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.await_item_background:
                    if (AwaitListItem.this.getView().isShown() && getItem().isEnabled()) {
                        AwaitListItem.this.execute(getItem(),
                                v.getId());
                    }

                    break;
                case R.id.await_item_background_right:
                    if (AwaitListItem.this.getView().isShown() && getItem().isEnabled()) {
                        AwaitListItem.this.execute(getItem(),
                                v.getId(), holder.watcherCheckBox.isChecked(), new AwaitItemHttpCallback());
                    }

                    break;
            }

        }
    };

    private static class ViewHolder {
        View rootView;
        LinearLayout background;
        RelativeLayout leftColorHint;
        TextView titleView;
        TextView statusView;
        ImageView tagIcon;
        TextView textTag;
        TextView deadLineView;
        CheckBox watcherCheckBox;
        RelativeLayout rightBackground;
    }

    /**
     * Both outcomes hide the loading indicator. On success the row moves, and on another status
     * error.reason is shown. An empty body changes nothing else.
     */
    private class AwaitItemHttpCallback extends MobileHttpService.BaseHttpCallback {

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            ViewController.getInstance().hideLoading();
            String body = response.getBody();
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String status = jsonObject.getString("status");
                    if (TextUtils.equals(status, "success")) {
                        holder.watcherCheckBox.setChecked(!holder.watcherCheckBox.isChecked());
                        itemData.remove("is_watcher");
                        itemData.put("is_watcher", holder.watcherCheckBox.isChecked());
                        // Assumes the row's view sits two levels below an AnimatorListView; any
                        // other nesting makes this cast throw ClassCastException.
                        AnimatorListView parent = (AnimatorListView) AwaitListItem.this.getView().getParent().getParent();
                        ListItemAdapter adapter = (ListItemAdapter) parent.getDefaultAdapter();
                        int position = adapter.getPosition(AwaitListItem.this.getItem());
                        List<ListItem> items = adapter.getItems();
                        // A one-row list has nowhere to move, so only the checkbox and the JSON
                        // change.
                        if (items.size() != 1) {
                            // position is taken before this removal. toPosition below indexes the
                            // shortened list, which is also the row's final index after the
                            // insert.
                            ListItem listItem = items.remove(position);

                            // A watched row goes to index 0. An unwatched row goes before the
                            // first remaining unwatched row, that is, after the block of watched
                            // rows. Example: with [W, W, U, U] and row 0 now unwatched, removal
                            // leaves [W, U, U], the first unwatched row is at 1, and the result is
                            // [W, U*, U, U]. If every remaining row is watched, toPosition stays
                            // -1 and becomes the end of the list.
                            int toPosition = -1;
                            if (holder.watcherCheckBox.isChecked()) {
                                toPosition = 0;
                            } else {
                                for (int i = 0; i < items.size(); i++) {
                                    JSONObject next = (JSONObject) items.get(i).getData();
                                    if (next.getBoolean("is_watcher")) {
                                        continue;
                                    }

                                    toPosition = i;
                                    break;
                                }
                            }

                            if (toPosition == -1) {
                                toPosition = items.size();
                            }

                            adapter.getItems().add(toPosition, listItem);
                            // The adapter's list is already reordered at this point; moveItem
                            // receives the old and new indices.
                            parent.moveItem(position, toPosition);
                        }
                    } else {
                        JSONObject errorJsonObj = jsonObject.getJSONObject("error");
                        String reason = errorJsonObj.getString("reason");
                        ViewController.getInstance().showMessage(reason);
                    }
                } catch (JSONException e) {
                    DevCloudLog.debug("AwaitListItem", e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            ViewController.getInstance().hideLoading();
        }
    }
}
