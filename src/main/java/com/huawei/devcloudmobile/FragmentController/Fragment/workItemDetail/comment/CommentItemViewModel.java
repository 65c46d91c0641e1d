/*
 * Holds one comment row for data binding, built either from a server comment JSON object or from
 * text the current user just typed. Server comments get plain-text content, an author name, an
 * initial and a creation time. Local comments get the current user's name, a status text in place
 * of the time and a local id. The time field doubles as the send status, which the adapter and
 * view model compare against string resources, and setTime tells the binding to redraw the row.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.comment;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemInfo;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * one comment item view model
 */

public class CommentItemViewModel extends BaseObservable {
    private String content;
    private int commentId;
    private JSONObject user;
    private int userId;
    private String initial;
    private String userName;
    /**
     * Either the server's creation time or a send-status text for a local comment; other classes
     * test it against the send-failed string to find failed rows.
     */
    private String time;
    /**
     * Null for every comment parsed from the server and set only for local ones, so it marks a
     * pending comment and lets the view model count server comments.
     */
    private String localId;

    /**
     * Any missing key stops parsing at that point and leaves the later fields at null or zero; for
     * example, without "user" the name and initial stay null.
     */
    CommentItemViewModel(JSONObject data) {
        try {
            commentId = data.getInt("id");
            content = data.getString("content");
            // Drops img tags first, then any other tag, then decodes entities, e.g. "a &amp;
            // <b>b</b>" becomes "a & b".
            content = content.replaceAll("<img [^>]*src=['\"]([^'\"]+)[^>]*>", "");
            content = content.replaceAll("<\\/?[^>]*>", "");

            content = Html.fromHtml(content).toString();
            time = data.getString("created_time");
            user = data.getJSONObject("user");
            userId = user.getInt("id");

            userName = Utils.getRemarkOrDisplayName(user);
            // Keeps only the first character of the name, upper-cased, e.g. "alice" gives "A".
            initial = userName.substring(0, 1).toUpperCase();
        } catch (JSONException e) {
            DevCloudLog.debug(e.getMessage());
        }
    }

    /**
     * Looks up the current user by id among the members of every group; if several entries match,
     * the last one found sets the name. A missing array, a parse error or no match all fall back
     * to the user's first name.
     */
    CommentItemViewModel(String content, long timestamp) {
        JSONArray array = WorkItemInfo.getDataArray();
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    for (int j = 0; j < array.getJSONObject(i).getJSONArray("group_members").length(); j++) {
                        if (array.getJSONObject(i).getJSONArray("group_members").getJSONObject(j).getInt("id") == WorkItemInfo.getUserId())
                            userName = Utils.getRemarkOrDisplayName(array.getJSONObject(i).getJSONArray("group_members").getJSONObject(j));
                    }
                }
            } catch (JSONException e) {
                DevCloudLog.error("CommentItemViewModel", e.getMessage());
                // alternative scheme
                userName = WorkItemInfo.getUserFirstName();
            }
        } else {
            userName = WorkItemInfo.getUserFirstName();
        }
        if (userName == null) {
            userName = WorkItemInfo.getUserFirstName();
        }
        this.content = content;
        this.userId = WorkItemInfo.getUserId();
        initial = userName.substring(0, 1).toUpperCase();
        // Placeholder status shown in place of a time until a send result replaces it through
        // setTime.
        time = "发送中";

        // Ties the row to its send request, e.g. content "ok" with timestamp 1000 gives "ok1000";
        // the same text sent with the same timestamp would share an id.
        this.localId = content + timestamp;
    }

    //region MVVM accessors
    @Bindable
    public String getContent() {
        return content;
    }

    @Bindable
    public String getTime() {
        return time;
    }

    void setTime(String time) {
        this.time = time;
        // data binding field id
        notifyPropertyChanged(15);
    }

    @Bindable
    public String getUserName() {
        return userName;
    }

    @Bindable
    public String getInitial() {
        return initial;
    }

    @Bindable
    public Drawable getPortrait() {
        // 0 - bg1
        // 1 - bg2
        // 2 - bg3
        // 3 - bg4
        int resId = R.drawable.portrait_bg1;
        // Spreads users over four backgrounds by id, e.g. id 7 gives 3 and bg4; a negative id
        // gives a negative remainder and falls through to the default bg1.
        switch (userId % 4) {
            case 1:
                resId = R.drawable.portrait_bg2;
                break;
            case 2:
                resId = R.drawable.portrait_bg3;
                break;
            case 3:
                resId = R.drawable.portrait_bg4;
                break;
            default:
                break;
        }
        return DevCloudApp.getInstance().getResources().getDrawable(resId);
    }

    public String getLocalId() {
        return localId;
    }

    //endregion
}
