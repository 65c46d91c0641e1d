/*
 * Shows a dialog that lists the values a work-item property can take (status, priority, severity,
 * domain, type or pipeline parameter) in a vertical RecyclerView and reports the row the user
 * taps. The candidate lists are static JSONArrays shared by every instance: callers fill them
 * through initData and the setTypeList methods, and emptyData clears them. Each setData overload
 * picks or receives a list and appends one DialogItemViewModel per entry, marking the entry that
 * matches the current value. The setData overloads use the binding and adapter created in
 * initViewDataBinding and initRecycler, so those must have run first. A row click passes the
 * current key and the tapped item to the OnItemChooseListener, then dismisses the dialog.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.MaxHeightLayout;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemInfo;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.BaseDialog.BaseRecyclerDialog;
import com.huawei.devcloudmobile.databinding.PropertySelectionDialogBinding;
import com.huawei.devcloudmobile.databinding.PropertySelectionDialogItemBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertySelectionDialog extends BaseRecyclerDialog {
    private static final String TAG = "PropertySelectionDialog";
    /**
     * Holds the inflated layout with the title view and the recycler; it is assigned in
     * initViewDataBinding and stays null until then.
     */
    private PropertySelectionDialogBinding mPropertySelectionDialogBinding;
    /**
     * Created in initRecycler; clearData checks it for null, but the setData overloads use it
     * directly.
     */
    private DialogRecyclerAdapter mRecyclerAdapter;
    /**
     * Key handed back to the listener on every click; each setData overload overwrites it, and the
     * int overload stores the decimal text of its int.
     */
    private String mKey;
    public void setOnItemChooseListener(OnItemChooseListener onItemChooseListener) {
        mOnItemChooseListener = onItemChooseListener;
    }

    private OnItemChooseListener mOnItemChooseListener;

    public PropertySelectionDialog(@NonNull Context context) {
        super(context);
    }

    public PropertySelectionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PropertySelectionDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected ViewDataBinding initViewDataBinding() {
        // Inflates with no parent and attachToRoot false, so the root stands alone until
        // setContentView attaches it to the dialog.
        mPropertySelectionDialogBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.property_selection_dialog, null, false);
        ((MaxHeightLayout)mPropertySelectionDialogBinding.getRoot()).setMaxHeight(2 * WindowUtils.getScreenHeight(getContext()) / 3);
        setContentView(mPropertySelectionDialogBinding.getRoot());
        return mPropertySelectionDialogBinding;
    }


    /**
     * These lists belong to the class, not to a dialog, so they outlive each dialog and every new
     * instance sees the last values stored.
     */
    private static JSONArray STATUS_ARRAY;
    private static JSONArray PRIORITY_ARRAY;
    private static JSONArray SEVERITY_ARRAY;
    private static JSONArray DOMAIN_ARRAY;
    private static JSONArray TYPE_ARRAY;
    private static JSONArray PIPELINE_PARAMS_ARRAY;

    static {
        // The priority list is fixed and built once when the class loads, with ids 1, 2 and 3;
        // emptyData never clears it.
        try {
            PRIORITY_ARRAY = new JSONArray()
                    .put(new JSONObject().put("name", "低").put("id", 1))
                    .put(new JSONObject().put("name", "中").put("id", 2))
                    .put(new JSONObject().put("name", "高").put("id", 3));
        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }
    }

    /**
     * After this call, setData(title, key, currentKey) for status, severity, domain or type finds
     * a null list and shows the loading view until initData or a setTypeList method refills it.
     */
    public static void emptyData() {
        STATUS_ARRAY = null;
        SEVERITY_ARRAY = null;
        DOMAIN_ARRAY = null;
        TYPE_ARRAY = null;
        PIPELINE_PARAMS_ARRAY = null;
    }

    /**
     * For "normal" the list holds ids 1, 2 and 3, for "scrum" ids 3, 6, 7 and 5 in that order;
     * parentType is not consulted, any other project type leaves TYPE_ARRAY unchanged, and a null
     * projectType throws NullPointerException.
     */
    public static void setTypeListForCreate(String projectType, int parentType) {
        try {
            if (projectType.equals("normal")) {
                TYPE_ARRAY = new JSONArray()
                        .put(new JSONObject().put("name", "需求").put("id", 1))
                        .put(new JSONObject().put("name", "任务").put("id", 2))
                        .put(new JSONObject().put("name", "缺陷").put("id", 3));
            } else if (projectType.equals("scrum")) {
                TYPE_ARRAY = new JSONArray()
                        .put(new JSONObject().put("name", "Bug").put("id", 3))
                        .put(new JSONObject().put("name", "Feature").put("id", 6))
                        .put(new JSONObject().put("name", "Story").put("id", 7))
                        .put(new JSONObject().put("name", "Epic").put("id", 5));
            }
        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }
    }


    /**
     * Scrum projects get a list narrowed by the parent type and by whether the current work item
     * has a parent or children; normal projects always get ids 1, 2 and 3.
     */
    public static void setTypeList(String projectType, int parentType) {
        try {
            if (projectType.equals("normal")) {
                TYPE_ARRAY = new JSONArray()
                        .put(new JSONObject().put("name", "需求").put("id", 1))
                        .put(new JSONObject().put("name", "任务").put("id", 2))
                        .put(new JSONObject().put("name", "缺陷").put("id", 3));
            } else if (projectType.equals("scrum")) {
                // Written on every scrum call before branching, e.g. parentType 7 is stored as
                // "7", even when the type matches none of the branches below.
                UserInfoStorage.putString("parent_issue_type", parentType + "");
                // Only types 2, 3, 6 and 7 are handled; any other scrum parent type, such as 5,
                // leaves the previous TYPE_ARRAY in place.
                if (parentType == 2) {
                    //任务
                    TYPE_ARRAY = new JSONArray()
                            .put(new JSONObject().put("name", "Task").put("id", 2))
                            .put(new JSONObject().put("name", "Bug").put("id", 3));
                } else if (parentType == 3) {
                    // Bug级别
                    if (WorkItemInfo.hasParent()) {
                        // With a parent the choice is limited to Task (2) and Bug (3).
                        TYPE_ARRAY = new JSONArray()
                                .put(new JSONObject().put("name", "Task").put("id", 2))
                                .put(new JSONObject().put("name", "Bug").put("id", 3));
                    } else {
                        // Without a parent the choice is Bug (3), Feature (6) and Story (7).
                        TYPE_ARRAY = new JSONArray()
                                .put(new JSONObject().put("name", "Bug").put("id", 3))
                                .put(new JSONObject().put("name", "Feature").put("id", 6))
                                .put(new JSONObject().put("name", "Story").put("id", 7));

                    }
                } else if (parentType == 6) {
                    // Feature
                    if (WorkItemInfo.hasChildren()) {
                        // 有子级
                        TYPE_ARRAY = new JSONArray()
                                .put(new JSONObject().put("name", "Feature").put("id", 6));
                    } else {
                        // A Feature with children may only stay a Feature (6); without children it
                        // gets the same three choices as a Bug without a parent.
                        TYPE_ARRAY = new JSONArray()
                                .put(new JSONObject().put("name", "Bug").put("id", 3))
                                .put(new JSONObject().put("name", "Feature").put("id", 6))
                                .put(new JSONObject().put("name", "Story").put("id", 7));
                    }
                } else if (parentType == 7) {
                    // Story
                    if (WorkItemInfo.hasChildren()) {
                        // 有子级
                        TYPE_ARRAY = new JSONArray()
                                .put(new JSONObject().put("name", "Feature").put("id", 6))
                                .put(new JSONObject().put("name", "Story").put("id", 7));
                    } else {
                        // A Story with children may be Feature (6) or Story (7); without children
                        // it gets Bug, Feature and Story.
                        TYPE_ARRAY = new JSONArray()
                                .put(new JSONObject().put("name", "Bug").put("id", 3))
                                .put(new JSONObject().put("name", "Feature").put("id", 6))
                                .put(new JSONObject().put("name", "Story").put("id", 7));
                    }
                }
            }
        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }
    }

    /**
     * Here isEndLevel, not WorkItemInfo, narrows the scrum list; parent types 2 and 3 always get
     * the full four-entry list with ids 3, 6, 7 and 5, and types 6, 7 and 5 get it when isEndLevel
     * is false.
     */
    public static void setTypeListForOldCreate(String projectType, int parentType, boolean isEndLevel) {
        try {
            if (projectType.equals("normal")) {
                TYPE_ARRAY = new JSONArray()
                        .put(new JSONObject().put("name", "需求").put("id", 1))
                        .put(new JSONObject().put("name", "任务").put("id", 2))
                        .put(new JSONObject().put("name", "缺陷").put("id", 3));
            } else if (projectType.equals("scrum")) {
                // Same stored parent type as in setTypeList, written before any branch is chosen.
                UserInfoStorage.putString("parent_issue_type", parentType + "");
                if (parentType == 2) {
                    // 任务
                    TYPE_ARRAY = new JSONArray()
                            .put(new JSONObject().put("name", "Bug").put("id", 3))
                            .put(new JSONObject().put("name", "Feature").put("id", 6))
                            .put(new JSONObject().put("name", "Story").put("id", 7))
                            .put(new JSONObject().put("name", "Epic").put("id", 5));
                } else if (parentType == 3) {
                    // Bug
                    TYPE_ARRAY = new JSONArray()
                            .put(new JSONObject().put("name", "Bug").put("id", 3))
                            .put(new JSONObject().put("name", "Feature").put("id", 6))
                            .put(new JSONObject().put("name", "Story").put("id", 7))
                            .put(new JSONObject().put("name", "Epic").put("id", 5));
                } else if (parentType == 6) {
                    // Feature
                    if (isEndLevel) {
                        // Under an end-level Feature the only choice is Story (7).
                        TYPE_ARRAY = new JSONArray()
                                .put(new JSONObject().put("name", "Story").put("id", 7));
                    } else {
                        TYPE_ARRAY = new JSONArray()
                                .put(new JSONObject().put("name", "Bug").put("id", 3))
                                .put(new JSONObject().put("name", "Feature").put("id", 6))
                                .put(new JSONObject().put("name", "Story").put("id", 7))
                                .put(new JSONObject().put("name", "Epic").put("id", 5));
                    }

                } else if (parentType == 7) {
                    // Story
                    if (isEndLevel) {
                        // Under an end-level Story the choices are Task (2) and Bug (3).
                        TYPE_ARRAY = new JSONArray()
                                .put(new JSONObject().put("name", "Task").put("id", 2))
                                .put(new JSONObject().put("name", "Bug").put("id", 3));
                    } else {
                        TYPE_ARRAY = new JSONArray()
                                .put(new JSONObject().put("name", "Bug").put("id", 3))
                                .put(new JSONObject().put("name", "Feature").put("id", 6))
                                .put(new JSONObject().put("name", "Story").put("id", 7))
                                .put(new JSONObject().put("name", "Epic").put("id", 5));
                    }
                } else if (parentType == 5) {
                    if (isEndLevel) {
                        // Under an end-level parent of type 5 the only choice is Feature (6).
                        TYPE_ARRAY = new JSONArray()
                                .put(new JSONObject().put("name", "Feature").put("id", 6));
                    } else {
                        TYPE_ARRAY = new JSONArray()
                                .put(new JSONObject().put("name", "Bug").put("id", 3))
                                .put(new JSONObject().put("name", "Feature").put("id", 6))
                                .put(new JSONObject().put("name", "Story").put("id", 7))
                                .put(new JSONObject().put("name", "Epic").put("id", 5));
                    }
                }
            }
        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }
    }



    /**
     * Status, severity, type and pipeline parameters keep the caller's array itself, while domain
     * gets a new array; keys not listed here change nothing but are still logged.
     */
    public static void initData(String key, JSONArray jsonArray) {
        switch (key) {
            case "status":
                STATUS_ARRAY = jsonArray;
                break;
            case "severity":
                SEVERITY_ARRAY = jsonArray;
                break;
            case "domain":
                try {
                    // A leading entry with id -1 comes first, so e.g. two incoming domains yield
                    // three entries; the incoming entries themselves are the same objects, not
                    // copies.
                    DOMAIN_ARRAY = new JSONArray()
                            .put(new JSONObject().put("name", "待分配").put("id", -1));
                } catch (JSONException e) {
                    DevCloudLog.error(TAG, e.getMessage());
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // The try sits inside the loop, so an entry that fails is logged and the
                        // rest are still copied.
                        DOMAIN_ARRAY.put(jsonArray.get(i));
                    } catch (JSONException e) {
                        DevCloudLog.error(TAG, e.getMessage());
                    }
                }

                break;
            case "type":
                TYPE_ARRAY = jsonArray;
                break;
            case "pipeline_execute_params":
                PIPELINE_PARAMS_ARRAY = jsonArray;
                break;
        }

        // Runs for every key, including ones the switch ignores; a null jsonArray throws here.
        DevCloudLog.debug(TAG, jsonArray.toString());
    }

    /**
     * The setData overloads only append rows, so a reused dialog needs this call between fills or
     * the rows would repeat.
     */
    public void clearData() {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.getData().clear();
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills from the pipeline parameter list stored by initData("pipeline_execute_params") and
     * hides the title; rows carry only a name, and a row is marked when its name equals
     * jsonString, e.g. "b" against names "a" and "b" marks the second row.
     */
    public void setData(int key, String jsonString) {
        mKey = String.valueOf(key);
        mPropertySelectionDialogBinding.tvTitle.setVisibility(View.GONE);
        for (int i = 0; i < PIPELINE_PARAMS_ARRAY.length(); i++) {
            try {
                JSONObject pipeInfo = PIPELINE_PARAMS_ARRAY.getJSONObject(i);
                mRecyclerAdapter.addData(new DialogItemViewModel(pipeInfo.getString("name"),
                        pipeInfo.getString("name").equals(jsonString)));
            } catch (JSONException e) {
                DevCloudLog.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * Uses the caller's array and shows the title text as given, without the prefix the
     * cached-list overload adds.
     */
    public void setData(String title, String key, int currentKey, JSONArray jsonArray) {
        mKey = key;
        mPropertySelectionDialogBinding.tvTitle.setText(title);
        setData(key, jsonArray, currentKey);
    }

    /**
     * Looks up the cached list by key; "pipeline_execute_params" and unrecognised keys leave
     * jsonArray null, which leads to the loading view instead of rows.
     */
    public void setData(String title, String key, int currentKey) {
        mKey = key;
        mPropertySelectionDialogBinding.tvTitle.setText("选择" + title);
        JSONArray jsonArray = null;
        switch (key) {
            case "status":
                jsonArray = STATUS_ARRAY;
                break;
            case "priority":
                jsonArray = PRIORITY_ARRAY;
                break;
            case "severity":
                jsonArray = SEVERITY_ARRAY;
                break;
            case "domain":
                jsonArray = DOMAIN_ARRAY;
                break;
            case "type":
                jsonArray = TYPE_ARRAY;
                break;
        }
        setData(key, jsonArray, currentKey);
    }

    /**
     * Each entry needs "id" and "name"; a missing field throws JSONException, which is logged and
     * drops only that row. A row is marked when its id equals currentKey, e.g. currentKey 2 with
     * the priority list marks the middle row.
     */
    private void setData(String key, JSONArray jsonArray, int currentKey) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // the closed status is only offered when the work item is manageable
                    if ("status".equals(key) && !WorkItemInfo.isManageable() && jsonObject.getString("name").equals("已关闭")) {
                    } else {
                        // The id is read twice, once for the model and once for the comparison;
                        // both reads come from the same entry.
                        mRecyclerAdapter.addData(new DialogItemViewModel(jsonObject.getInt("id"), jsonObject.getString("name"), currentKey == jsonObject.getInt("id")));
                    }

                } catch (JSONException e) {
                    DevCloudLog.error(TAG, e.getMessage());
                }
            }
        } else {
            // The loading view comes from the base class; nothing in this class hides it again
            // once shown.
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mPropertySelectionDialogBinding.recycler.setLayoutManager(linearLayoutManager);
        // The item layout passed here must match the binding class that convert casts to, or the
        // cast fails at bind time.
        mRecyclerAdapter = new DialogRecyclerAdapter(R.layout.property_selection_dialog_item);
        mPropertySelectionDialogBinding.recycler.setAdapter(mRecyclerAdapter);
    }

    public class DialogRecyclerAdapter extends DataBindingAdapter<DialogItemViewModel, DataBindingAdapter.BindingViewHolder> {
        DialogRecyclerAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(final BindingViewHolder helper, final DialogItemViewModel item) {
            // The cast matches the layout given to the adapter in initRecycler.
            final PropertySelectionDialogItemBinding goodsItem = (PropertySelectionDialogItemBinding) helper.getBinding();
            goodsItem.setDialogItem(item);
            // Applies the new item to the views at once instead of on the next frame, so a
            // recycled row does not briefly show its previous item.
            goodsItem.executePendingBindings();
            // A new listener is set on every bind and replaces the one from the row's previous
            // item.
            goodsItem.llDialogItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than bind time because rows can
                    // move after binding; a negative value means the holder is not currently
                    // placed, and the click is ignored.
                    int p = helper.getAdapterPosition();
                    if (p >= 0) {
                        DialogItemViewModel item = DialogRecyclerAdapter.this.getItem(p);
                        // Reports the key as it stands at click time together with the tapped
                        // model, then closes the dialog.
                        mOnItemChooseListener.OnChoose(mKey, item);
                        dismiss();
                    }
                }
            });
        }
    }
    /**
     * Callback for the chosen row, given the dialog's current key and the tapped item's view
     * model.
     */
    public interface OnItemChooseListener {
        void OnChoose(String key ,DialogItemViewModel dialogItemViewModel);
    }
}
