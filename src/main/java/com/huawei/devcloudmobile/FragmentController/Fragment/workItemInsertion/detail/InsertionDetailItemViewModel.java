/*
 * Holds one row of the new-work-item form. A row has a field name, a label and icon looked up from
 * two static tables, a layout type for the multi-type adapter, and a JSON object whose entry for
 * that field supplies the displayed value, id and tags. Values are derived on demand from the JSON
 * given to setData, so a later setData changes what the getters return. When the data is absent or
 * malformed, the getters fall back to placeholder text or -1. The adapter rewrites the divider
 * flags on each bind.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.detail;

import android.content.Context;
import android.databinding.BaseObservable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.detail.TagItemViewModule;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作项新建详情项 ViewModel
 *
 */
public class InsertionDetailItemViewModel extends BaseObservable implements MultiItemEntity {
    /**
     * Maps a field name to its display label; the static block fills this map and ICONS once when
     * the class loads.
     */
    private static final Map<String, String> LABELS = new HashMap<>();

    private static final Map<String, Integer> ICONS = new HashMap<>();

    static {
        initLabels();
        initIcons();
    }

    private static void initIcons() {
        ICONS.put("project", R.mipmap.workitem_project);
        ICONS.put("type", R.mipmap.workitem_type);
        ICONS.put("due_date", R.mipmap.workitem_duedate);
        ICONS.put("severity", R.mipmap.workitem_severity);
        ICONS.put("status", R.mipmap.workitem_status);
        ICONS.put("assigned_to", R.mipmap.workitem_assigner);
        ICONS.put("start_date", R.mipmap.workitem_startdate);
        ICONS.put("priority", R.mipmap.workitem_priority);
        ICONS.put("iteration", R.mipmap.workitem_iteration);
        ICONS.put("module", R.mipmap.workitem_module);
        ICONS.put("domain", R.mipmap.workitem_domain);
        ICONS.put("tags", R.mipmap.workitem_tag);
        ICONS.put("author", R.mipmap.workitem_assigner);
        ICONS.put("parent", R.mipmap.workitem_assigner);
    }

    private static void initLabels() {
        LABELS.put("project", "项目");
        LABELS.put("type", "类型");
        LABELS.put("due_date", "结束日期");
        LABELS.put("assigned_to", "处理人");
        LABELS.put("status", "状态");
        LABELS.put("start_date", "开始日期");
        LABELS.put("severity", "重要程度");
        LABELS.put("priority", "优先级");
        LABELS.put("iteration", "迭代");
        LABELS.put("module", "模块");
        LABELS.put("domain", "领域");
        LABELS.put("tags", "标签");
        LABELS.put("author", "创建人");
        LABELS.put("parent", "父工作项");
    }

    /**
     * Layout selector read by the multi-type adapter: 1 selects the tag strip and 0 selects a
     * plain row.
     */
    private final int itemType;

    private String fieldName;
    private String subtitle;
    private String label;

    private int iconRes;
    private boolean clickable;
    private Context context;
    private JSONObject data;
    private Boolean topDivider = false;
    private Boolean bottomDivider = false;
    private Boolean selected = false;

    public InsertionDetailItemViewModel(
            boolean clickable, int itemType, String fieldName, String subtitle, Context context) {
        this.itemType = itemType;
        this.fieldName = fieldName;
        this.subtitle = subtitle;
        label = LABELS.get(fieldName);
        // ICONS.get returns null for an unknown field name, and unboxing that into the int field
        // throws NullPointerException, so every row must use one of the fourteen names registered
        // in initIcons.
        iconRes = ICONS.get(fieldName);
        this.clickable = clickable;
        this.context = context;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns "" only when no data is set, and callers treat that as "nothing chosen". Date fields
     * return the raw string stored under the field name, while other fields read the nested
     * object's name. A missing key or wrong type lands in the catch and yields the unassigned
     * placeholder.
     */
    public String getValueText() {
        String value;
        try {
            if (data != null) {
                if (fieldName.equals("start_date") || fieldName.equals("due_date")) {
                    value = data.getString(fieldName);
                } else {
                    //设置为 待分配字样
                    if (TextUtils.equals(data.getJSONObject(fieldName).getString("name"), "null")) {
                        value = "待分配";
                    } else if (fieldName.equals("assigned_to") ||
                            fieldName.equals("author")) {
                        value = Utils.getDisplayName(data.getJSONObject(fieldName));
                    } else if (fieldName.equals("project")) {
                        // For a project object whose type is scrum, the names 缺陷 and 任务 are
                        // replaced with Bug and Task; any other name is shown unchanged.
                        if (data.getJSONObject(fieldName).getString("type").equals("scrum")) {
                            if (data.getJSONObject(fieldName).getString("name").equals("缺陷")) {
                                value = "Bug";
                                return value;
                            } else if (data.getJSONObject(fieldName).getString("name").equals("任务")) {
                                value = "Task";
                                return value;
                            } else {
                                value = data.getJSONObject(fieldName).getString("name");
                            }
                        } else {
                            value = data.getJSONObject(fieldName).getString("name");
                        }
                    } else {
                        value = data.getJSONObject(fieldName).getString("name");
                    }
                }
            } else {
                value = "";
            }
        } catch (JSONException e) {
            DevCloudLog.error("InsertionDetailItemViewModel", e.getMessage());
            value = "待分配";
        }
        return value;
    };

    public Boolean getTopDivider() {
        return topDivider;
    }

    public void setTopDivider(Boolean topDivider) {
        this.topDivider = topDivider;
    }

    public Boolean getBottomDivider() {
        return bottomDivider;
    }

    public void setBottomDivider(Boolean bottomDivider) {
        this.bottomDivider = bottomDivider;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * Returns the nested object's id, with -1 meaning none: no data, a date field, an id of 0 or a
     * JSON error all give -1. For example {"iteration":{"id":0}} gives -1 and
     * {"iteration":{"id":12}} gives 12.
     */
    public int getId() {
        int id = -1;
        if (data != null && !fieldName.equals("start_date") && !fieldName.equals("due_date")) {
            try {
                id = data.getJSONObject(fieldName).getInt("id") != 0 ? data.getJSONObject(fieldName).getInt("id") : -1;
            } catch (JSONException e) {
                DevCloudLog.error("InsertionDetailItemViewModel", e.getMessage());
            }
        }
        return id;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Builds a new list on each call from the top-level tags array. A missing or empty array gives
     * an empty list, and missing name, color_id or id keys take the optString and optInt defaults
     * ("" and 0).
     */
    public List<TagItemViewModule> getTags() {
        List<TagItemViewModule> tags = new ArrayList<>();
        if (data != null) {
            JSONArray tagsArray = data.optJSONArray("tags");
            if (tagsArray != null && tagsArray.length() != 0) {
                for (int i = 0; i < tagsArray.length(); ++i) {
                    JSONObject _data = tagsArray.optJSONObject(i);
                    TagItemViewModule tagItemViewModule = new TagItemViewModule(
                            _data.optString("name"), _data.optInt("color_id"), _data.optInt("id"));
                    tags.add(tagItemViewModule);
                }
            }
        }

        return tags;
    }

    /**
     * On the parent row, a type id of "5" in the data disables clicks regardless of the
     * constructor flag. If the type object or its id is missing, the error is logged and the flag
     * is used.
     */
    public Boolean isClickable() {
        try {
            if ("parent".equals(fieldName) && data != null) {
                if ("5".equals(data.getJSONObject("type").getString("id"))) {
                    return false;
                }
            }
        } catch (JSONException e) {
            DevCloudLog.error(e);
        }
        return clickable;
    }

    public JSONObject getData() {
        return data;
    }
}
