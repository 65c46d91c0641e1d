/*
 * Holds one field row of a work item detail list. A fixed key picks a display label and base icon
 * from static tables, and setData supplies the work item JSON from which getValue, getTags and
 * getItemId read that key's part. Bindable getters feed the row layout, and setters that must
 * redraw call notifyPropertyChanged. A static counter shared by every instance caps sticky rows at
 * four. resetStickyCount must run before a new set of rows is built, because the constructor adds
 * to whatever count remains. isStickable uses WorkItemInfo's state to decide which rows may be
 * pinned and which normal rows the adapter lets respond to clicks.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.detail;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.BindingAdapter;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemInfo;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailItemViewModel extends BaseObservable implements MultiItemEntity {
    /**
     * Field name used both to look up labels and icons and as the property read from the work item
     * JSON.
     */
    private String key;
    private String title;

    /**
     * Maps a key to its display label; the static block fills it for the same thirteen keys as
     * icons.
     */
    private static final Map<String, String> labels = new HashMap<>();

    static {
        initLabels();
    }

    private static final Map<String, Integer> icons = new HashMap<>();

    static {
        initIcons();
    }

    /**
     * Field-specific icon from icons; getIconRes does not use it and picks the sticky or unsticky
     * image instead.
     */
    private int baseIconRes;
    private int iconRes;

    /**
     * Read by the adapter's long-press handlers, which highlight each pending row.
     */
    private Boolean pending = false;
    private Boolean evenRow = false;
    private Boolean oddRow = false;
    private Boolean sticky = false;
    private Boolean unusedFlag = false;
    private Boolean filled = false;
    private Boolean loaded = false;

    private Boolean highlighted = false;
    /**
     * Shared by all instances, so it counts sticky rows across every list built since the last
     * resetStickyCount.
     */
    private static int stickyCount = 0;

    private Context context;
    private JSONObject data;

    /**
     * The title argument is a key, not a label. It must be one of the thirteen keys in icons,
     * because icons.get returns null for any other key and unboxing that into baseIconRes throws.
     * Rows created already sticky raise the shared count without the four-row check that setSticky
     * applies.
     */
    DetailItemViewModel(String title, Boolean sticky, Context context) {
        this.context = context;
        this.key = title;
        this.sticky = sticky;
        this.title = labels.get(title);
        this.baseIconRes = icons.get(title);
        if (sticky) {
            stickyCount++;
        }
    }

    Boolean getPending() {
        return pending;
    }

    void setPending(Boolean pending) {
        this.pending = pending;
    }


    /**
     * Call before building a new list of rows; otherwise counts from earlier rows carry over and
     * setSticky refuses pins sooner.
     */
    static void resetStickyCount() {
        stickyCount = 0;
    }

    private static void initIcons() {
        icons.put("status", R.mipmap.workitem_status);
        icons.put("assigned_to", R.mipmap.workitem_assigner);
        icons.put("start_date", R.mipmap.workitem_startdate);
        icons.put("due_date", R.mipmap.workitem_duedate);
        icons.put("project", R.mipmap.workitem_project);
        icons.put("severity", R.mipmap.workitem_severity);
        icons.put("priority", R.mipmap.workitem_priority);
        icons.put("iteration", R.mipmap.workitem_iteration);
        icons.put("module", R.mipmap.workitem_module);
        icons.put("domain", R.mipmap.workitem_domain);
        icons.put("tags", R.mipmap.workitem_tag);
        icons.put("author", R.mipmap.workitem_assigner);
        icons.put("parent_issue", R.mipmap.workitem_parent_issue);
    }

    private static void initLabels() {
        labels.put("status", "状态");
        labels.put("assigned_to", "处理人");
        labels.put("start_date", "开始日期");
        labels.put("due_date", "结束日期");
        labels.put("project", "项目");
        labels.put("severity", "重要程度");
        labels.put("priority", "优先级");
        labels.put("iteration", "迭代");
        labels.put("module", "模块");
        labels.put("domain", "领域");
        labels.put("tags", "标签");
        labels.put("author", "创建人");
        labels.put("parent_issue", "父工作项");
    }

    /**
     * Marks the row loaded but sends no property change, so the binding sees the data only on the
     * next bind.
     */
    public void setData(JSONObject data) {
        this.data = data;
        this.loaded = true;
    }

    /**
     * While a change of the row is being saved the row shows as not loaded.
     */
    void setRefreshing(Boolean refreshing) {
        this.loaded = !refreshing;
        notifyPropertyChanged(28);
    }

    @Bindable
    public Boolean getLoaded() {
        return loaded;
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    /**
     * Resolves the shown text by key. Dates return the raw string, parent_issue returns
     * parent.subject, and assigned_to and author go through Utils.getRemarkOrDisplayName. Other
     * keys return the nested object's name, and in scrum state two fixed names become Bug and
     * Task. A name that reads as the string null, or any JSONException, gives the placeholder
     * text; no data gives an empty string. Example: {"priority":{"name":"null"}} shows the
     * placeholder.
     */
    @Bindable
    public String getValue() {
        String value;
        try {
            if (data != null) {
                if (!(key.equals("start_date") || key.equals("due_date"))) {
                    if (key.equals("parent_issue")) {
                        value = TextUtils.equals(data.getJSONObject("parent").getString("subject"), "null") ? "待分配"
                                : data.getJSONObject("parent").getString("subject");
                    } else {
                        value = TextUtils.equals(data.getJSONObject(key).getString("name"), "null") ? "待分配" :
                                (!key.equals("assigned_to") && !key.equals("author") ?
                                        (WorkItemInfo.getWorkItemState().equals("scrum") ?
                                                data.getJSONObject(key).getString("name").equals("缺陷") ? "Bug" :
                                                        data.getJSONObject(key).getString("name").equals("任务") ? "Task" :
                                                                data.getJSONObject(key).getString("name") : data.getJSONObject(key).getString("name")) :
                                        Utils.getRemarkOrDisplayName(data.getJSONObject(key)));
                    }
                } else {
                    value = data.getString(key);
                }
            } else {
                value = "";
            }
        } catch (JSONException e) {
            DevCloudLog.error("DetailItemViewModel", e.getMessage());
            value = "待分配";
        }
        return value;
    }

    /**
     * Builds a new list on each call; a missing or empty tags array gives an empty list.
     */
    public List<TagItemViewModule> getTags() {
        List<TagItemViewModule> tags = new ArrayList<>();
        if (data != null) {
            JSONArray jsonTags = data.optJSONArray("tags");
            if (jsonTags != null && jsonTags.length() != 0) {
                for (int i = 0; i < jsonTags.length(); i++) {
                    JSONObject tagObject = jsonTags.optJSONObject(i);
                    TagItemViewModule tag = new TagItemViewModule(tagObject.optString("name"),
                            tagObject.optInt("color_id"), tagObject.optInt("id"));
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Returns the nested object's id for this key, or -1 when there is no data, the key is a date,
     * the object or id is missing, or the id is 0.
     */
    public int getItemId() {
        int itemId = -1;
        if (data != null && !(key.equals("start_date") || key.equals("due_date"))) {
            try {
                if (data.getJSONObject(key).getInt("id") != 0) {
                    itemId = data.getJSONObject(key).getInt("id");
                }
            } catch (JSONException e) {
                DevCloudLog.error("DetailItemViewModel", e.getMessage());
            }
        }
        return itemId;
    }

    public int getBaseIconRes() {
        return baseIconRes;
    }

    @Override
    public int getItemType() {
        return key.equals("tags") ? DetailRecyclerAdapter.TAGS_TYPE : DetailRecyclerAdapter.NORMAL_TYPE;
    }

    @Bindable
    public int getIconRes() {
        if (sticky) {
            iconRes = R.mipmap.workitem_sticky;
        } else {
            iconRes = R.mipmap.workitem_unsticky;
        }
        return iconRes;
    }

    @BindingAdapter("src")
    public static void setImageRes(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    Boolean getSticky() {
        return sticky;
    }

    /**
     * Pinning while four rows are already sticky shows a toast and returns, leaving both the flag
     * and the count unchanged. Example: with a count of 4 a fifth pin is refused; unpinning one
     * drops the count to 3, and the next pin then succeeds. Unpinning always decrements.
     */
    void setSticky(Boolean sticky) {
        DevCloudLog.debug("DetailItemViewModel", "sticky num:" + stickyCount);
        if (sticky) {
            if (stickyCount >= 4) {
                ToastUtils.showToast(context.getResources().getString(R.string.max_sticky_num));
                return;
            } else {
                stickyCount++;
            }
        } else {
            stickyCount--;
        }
        this.sticky = sticky;
        // generated BR field id
        notifyPropertyChanged(61);
    }

    @Bindable
    public Boolean getHighlighted() {
        return highlighted;
    }

    void setHighlighted(Boolean highlighted) {
        this.highlighted = highlighted;
        // generated BR field id
        notifyPropertyChanged(60);
    }

    public Boolean getEvenRow() {
        return evenRow;
    }

    void setEvenRow(Boolean evenRow) {
        this.evenRow = evenRow;
    }

    public Boolean getOddRow() {
        return oddRow;
    }

    void setOddRow(Boolean oddRow) {
        this.oddRow = oddRow;
    }

    /**
     * The adapter reads this to block clicks: a filled project row stops all field clicks, and a
     * filled date row stops date clicks.
     */
    Boolean isFilled() {
        return filled;
    }

    void setFilled(Boolean filled) {
        this.filled = filled;
    }

    static int getStickyCount() {
        return stickyCount;
    }

    /**
     * Checked in order. parent_issue is refused in scrum state at current index 5, whatever the
     * rights. Manageable work items allow every key except project, and editable ones allow only
     * status and assigned_to. In every other case the result is false.
     */
    public Boolean isStickable() {
        if (key.equals("parent_issue") && WorkItemInfo.getWorkItemState().equals("scrum") && WorkItemInfo.getCurrentIndex() == 5) {
            return false;
        } else if (WorkItemInfo.isManageable()) {
            return !key.equals("project");
        } else if (WorkItemInfo.isEditable()) {
            return key.equals("status") || key.equals("assigned_to");
        } else {
            return false;
        }
    }
}
