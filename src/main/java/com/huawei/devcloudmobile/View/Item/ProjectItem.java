/*
 * Renders one project row in a list from a JSON object: the project name, member count, open
 * work-item count, a watch checkbox, and one of five images picked from the last hex digit of the
 * project UUID and the project type. The constructor inflates the layout once and sends taps on
 * the row background and on the watcher container to a single listener that branches on view ID.
 * bindView stores the bound JSON in data. The watch-toggle callback later edits that same object
 * and reorders the adapter's items so followed projects come first, so a watch response expects
 * bindView to have run for this row.
 */
package com.huawei.devcloudmobile.View.Item;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectItem extends ItemHandler {

    /**
     * Holds the widgets looked up once in the constructor, so bindView only sets values and never
     * searches the layout again.
     */
    private final ViewHolder viewHolder;
    private Resources resources;
    /**
     * The JSON object last passed to bindView; the watch callback updates it in place.
     */
    private JSONObject data; //项目

    public ProjectItem(Context context, ListItem item) {
        super(item);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewHolder = new ViewHolder();
        viewHolder.rootView = inflater.inflate(R.layout.project_item, null);

        viewHolder.listBackground = (RelativeLayout) viewHolder.rootView.findViewById(R.id.project_list_background);
        // Both clickable areas share clickListener, which tells them apart by view ID.
        viewHolder.listBackground.setOnClickListener(clickListener);

        viewHolder.image = (ImageView) viewHolder.rootView
                .findViewById(R.id.project_image);

        viewHolder.nameText = (TextView) viewHolder.rootView
                .findViewById(R.id.project_text);

        viewHolder.memberText = (TextView) viewHolder.rootView
                .findViewById(R.id.project_member_text);

        viewHolder.workItemText = (TextView) viewHolder.rootView
                .findViewById(R.id.project_icon_work_item_text);

        viewHolder.watcherCheck = (CheckBox) viewHolder.rootView.findViewById(R.id.project_watcher);

        viewHolder.watcherContainer = (RelativeLayout) viewHolder.rootView.findViewById(R.id.project_watcher_container);
        viewHolder.watcherContainer.setOnClickListener(clickListener);
    }

    @Override
    public View getView() {
        return viewHolder.rootView;
    }

    @Override
    public void bindView(ViewGroup parent, ListItemAdapter.ItemLayoutParams layoutParams) {
        resources = viewHolder.rootView.getContext().getResources();
        JSONObject item = (JSONObject) getItem().getData();
        try {
            data = item;
            String projectName = item.getString("name");
            viewHolder.nameText.setText(projectName);

            // The last character of the UUID is read as one hex digit, giving 0 to 15. For a UUID
            // ending in "c" this is 12, and getProjectImage then uses 12 % 5 = 2 to pick image3.
            String uuid = item.getString("project_uuid");
            String lastNumber = uuid.substring(uuid.length() - 1, uuid.length());
            int randomNum = Integer.parseInt(lastNumber, 16);

            int memberCount = item.getInt("member_count");
            viewHolder.memberText.setText(String.valueOf(memberCount));

            int closedIssues = item.getInt("closed_issues");
            int issueCount = item.getInt("issue_count");
            // Open items are the total minus the closed ones: issue_count 10 with closed_issues 4
            // shows 6.
            int workItemNumber = issueCount - closedIssues;
            viewHolder.workItemText.setText(String.valueOf(workItemNumber));

            boolean watcher = item.getBoolean("watcher");

            int projectImage = getProjectImage(randomNum, item.getString("type"));

            viewHolder.watcherCheck.setChecked(watcher);

            viewHolder.image.setImageResource(projectImage);

            viewHolder.memberText.setTextColor(resources.getColor(R.color.devcloud_project_list_sub_title_unfollow));
            viewHolder.workItemText.setTextColor(resources.getColor(R.color.devcloud_project_list_sub_title_unfollow));
            viewHolder.nameText.setTextColor(resources.getColor(R.color.devcloud_default_text_color));
        } catch (JSONException e) {
            DevCloudLog.error("ProjectItem", e.getMessage());
        }
    }

    /**
     * Maps random % 5 onto one of five image pairs. It uses the plain set when type equals
     * "normal" and the scrum set for any other type, including null; random 7 gives case 2 and
     * image3.
     */
    private int getProjectImage(int random, String type) {
        int image = R.mipmap.project_list_left_image1;
        switch (random % 5) {
            case 0:
                image = TextUtils.equals(type, "normal") ? R.mipmap.devcloud_project_list_image1 : R.mipmap.devcloud_scrum_project_list_image1;
                break;
            case 1:
                image = TextUtils.equals(type, "normal") ? R.mipmap.devcloud_project_list_image2 : R.mipmap.devcloud_scrum_project_list_image2;
                break;
            case 2:
                image = TextUtils.equals(type, "normal") ? R.mipmap.devcloud_project_list_image3 : R.mipmap.devcloud_scrum_project_list_image3;
                break;
            case 3:
                image = TextUtils.equals(type, "normal") ? R.mipmap.devcloud_project_list_image4 : R.mipmap.devcloud_scrum_project_list_image4;
                break;
            case 4:
                image = TextUtils.equals(type, "normal") ? R.mipmap.devcloud_project_list_image5 : R.mipmap.devcloud_scrum_project_list_image5;
                break;
        }
        return image;
    }

    /**
     * define view widgets
     */
    private static class ViewHolder {
        View rootView;
        RelativeLayout listBackground;
        ImageView image;
        TextView nameText;
        TextView memberText;
        TextView workItemText;
        CheckBox watcherCheck;
        RelativeLayout watcherContainer;
    }

    /**
     * Both branches act only while the row is on screen and its item is enabled, so taps on a
     * hidden row or a disabled item are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.project_list_background:
                    if (getView().isShown() && getItem().isEnabled()) {
                        execute(getItem(), v.getId());
                    }
                    break;
                case R.id.project_watcher_container:
                    if (getView().isShown() && getItem().isEnabled()) {
                        // The watcher tap passes the checkbox state from before the change,
                        // together with a callback that flips the box only after the server
                        // reports success.
                        execute(getItem(), v.getId(), viewHolder.watcherCheck.isChecked(), new ProjectItemHttpCallback());
                    }
                    break;
            }
        }
    };

    /**
     * Handles the follow/unfollow response. It always hides the loading indicator. On success it
     * flips the checkbox, writes the new state into data and moves the row; on an error status it
     * shows the server's reason instead.
     */
    private class ProjectItemHttpCallback extends MobileHttpService.BaseHttpCallback {

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            ViewController.getInstance().hideLoading();
            String result = response.getBody();
            // An empty body leaves the checkbox, data and list order unchanged.
            boolean isEmpty = TextUtils.isEmpty(result);

            try {
                if (!isEmpty) {
                    JSONObject obj = new JSONObject(result);
                    boolean isSuccess = TextUtils.equals(obj.getString("status"), "success");
                    if (isSuccess) {
                        viewHolder.watcherCheck.setChecked(!viewHolder.watcherCheck.isChecked());
                        // "watcher" is rewritten because the reorder loop below, here and in other
                        // rows, reads each row's data to decide where an item belongs.
                        data.remove("watcher");
                        data.put("watcher", viewHolder.watcherCheck.isChecked());
                        // move a followed item to the top, an unfollowed one to the first unfollowed position
                        AnimatorListView listView = (AnimatorListView) getView().getParent().getParent();
                        ListItemAdapter adapter = (ListItemAdapter) listView.getDefaultAdapter();
                        int currentPosition = adapter.getPosition(getItem());
                        int position = -1;
                        List<ListItem> items = adapter.getItems();
                        // With a single item there is nowhere to move, so reordering is skipped.
                        if (items.size() != 1) {
                            // The row is taken out first so the search below runs only over the
                            // other rows. For example, rows [followed, this, followed, unfollowed]
                            // with this one just unfollowed become [followed, followed,
                            // unfollowed]; the first unfollowed index is 2, and the row is
                            // reinserted there.
                            ListItem listItem = items.remove(currentPosition);
                            if (!viewHolder.watcherCheck.isChecked()) {
                                for (int index = 0; index < items.size(); index++) {
                                    JSONObject projectData = (JSONObject) items.get(index).getData();
                                    boolean watched = projectData.getBoolean("watcher");
                                    if (watched) {
                                        continue; // if item is watched , continue to next one
                                    }
                                    position = index;
                                    break; // if watched is false, move item to this position
                                }
                            } else {
                                position = 0;
                            }
                            // If every other row is followed, the newly unfollowed row goes to the
                            // end.
                            if (position == -1) {
                                position = items.size();
                            }
                            adapter.getItems().add(position, listItem);
                            // moveItem gets the index the row had before removal and the index it
                            // was reinserted at.
                            listView.moveItem(currentPosition, position);
                        }
                    } else {
                        // A non-success reply must carry error.reason; if it does not, the
                        // JSONException is only logged and no message appears.
                        JSONObject error = obj.getJSONObject("error");
                        String reason = error.getString("reason");
                        ViewController.getInstance().showMessage(reason);
                    }
                }
            } catch (JSONException e) {
                DevCloudLog.error("ProjectItem", e.getMessage());
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            ViewController.getInstance().hideLoading();
        }
    }

}
