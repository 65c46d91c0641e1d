/*
 * Shows the run parameters of one pipeline so the user can change them before a run, then stores
 * the choice for another screen to read. All state passes through UserInfoStorage. On open, a
 * cached "executeParams" skips the network. Without it, the selected tasks are read from "tasks",
 * their names are saved as "taskIds", and the parameters are requested; the callback caches them
 * and builds the list. Each JSON parameter becomes a text row ("normalparam") or a choice row
 * ("customizeparam"), and edits are written back into executeParams at the row's adapter position.
 * Execute stores the id, the parameters and the task names under "executePipeLineParams" and
 * closes the page.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.DialogItemViewModel;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.PropertySelectionDialog;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.databinding.PipelineExecuteParamsBinding;
import com.huawei.devcloudmobile.databinding.PipelineExecuteParamsItemTypeCustomBinding;
import com.huawei.devcloudmobile.databinding.PipelineExecuteParamsItemTypeNormalBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PipelineExecuteParamsFragment extends BaseFragment implements View.OnClickListener, PropertySelectionDialog.OnItemChooseListener {
    private static final String TAG = "PipelineExecuteParamsFragment";

    private PipelineExecuteParamsBinding binding;
    private PipelineExecuteParamsRecyclerAdapter adapter;
    private String pipelineId;
    /**
     * Maps each stage key to its task JSON objects. requestPipelineParams replaces this map with
     * whatever UserInfoStorage.getObject returns for "tasks".
     */
    private Map<String, ArrayList<JSONObject>> tasks = new LinkedHashMap<>();
    /**
     * Row n of the list edits index n of this array in place, from both the text watcher and
     * OnChoose, and onClick sends the whole array.
     */
    private JSONArray executeParams;//流水线执行参数
    /**
     * Set only by loadExecuteParams from the stored "taskIds" string; the local array of the same
     * name in requestPipelineParams does not assign it.
     */
    private JSONArray taskIds;//需要执行的任务ID

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.pipeline_execute_params, container, false);

        // 预留状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 on, the title bar is padded by the status bar height so its content does
            // not sit under the status bar.
            WindowUtils.setPadding(binding.titleBar, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }

        binding.ivBack.setOnClickListener(this);

        // A non-empty cached value means the parameters were already fetched, so the list is built
        // at once; otherwise the request callback builds it later.
        String paramsVal = UserInfoStorage.getString("executeParams", "");
        if (!TextUtils.isEmpty(paramsVal)) {
            initRecyclerView();
        } else {
            requestPipelineParams();
        }

        return binding.getRoot();
    }


    //初始化RecyclerView
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        ArrayList<MultiItemEntity> list = loadExecuteParams();
        // With no rows, the empty view is shown, but the adapter and the execute listener are
        // still set up below.
        if (list.size() == 0) {
            binding.emptyView.setVisibility(View.VISIBLE);
        }
        adapter = new PipelineExecuteParamsRecyclerAdapter(list);
        adapter.setItemChooseListener(this);

        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        // The execute listener is attached only once the list exists, so the button does nothing
        // before the parameters have loaded.
        binding.tvExecute.setOnClickListener(this);
    }

    //加载流水线执行参数，用Json存储
    private ArrayList<MultiItemEntity> loadExecuteParams() {
        ArrayList<MultiItemEntity> list = new ArrayList<>();

        // executeParams, taskIds and pipelineId are all read from storage here, so this works the
        // same after a cached open as after a fresh fetch.
        String paramsVal = UserInfoStorage.getString("executeParams", "");
        String taskVal = UserInfoStorage.getString("taskIds", "");
        pipelineId = UserInfoStorage.getString("pipelineId", "");

        if (!paramsVal.isEmpty()) {
            try {
                executeParams = new JSONArray(paramsVal);
                // If taskVal is empty or not a JSON array, this throws before the loop starts, and
                // the method returns an empty list.
                taskIds = new JSONArray(taskVal);

                for (int i = 0; i < executeParams.length(); i++) {
                    JSONObject obj = executeParams.getJSONObject(i);

                    // Entries with any other paramtype are skipped. A missing key throws and ends
                    // the loop, and the rows already added are kept.
                    String key = obj.getString("paramtype");
                    if (key.equals("normalparam")) {
                        DevCloudLog.info(TAG, "normalparam");
                        list.add(new PipelineExecuteParamsItemNormal(obj.getString("name"), obj.getString("value")));
                    } else if (key.equals("customizeparam")) {
                        DevCloudLog.info(TAG, "customizeparam");
                        list.add(new PipelineExecuteParamsItemCustom(obj.getString("name"), obj.getString("value"), obj.getJSONArray("limits")));
                    }
                }
            } catch (JSONException e) {
                DevCloudLog.error(TAG, e.getMessage());
            }
        }

        return list;
    }

    //获取流水线执行参数，有执行的任务选择执行的任务，没有执行整个流水线
    private void requestPipelineParams() {

        String key = "taskIds";
        tasks = UserInfoStorage.getObject("tasks");
        pipelineId = UserInfoStorage.getString("pipelineId", "");

        Map<String, Object> params = new HashMap<>();
        params.put("pipeline_id", pipelineId);

        // Collects one "name" per task across all stages, in map order; stages holding tasks a, b
        // and c give ["a","b","c"].
        JSONArray taskIds = new JSONArray();
        for (Map.Entry<String, ArrayList<JSONObject>> entry : tasks.entrySet()) {//遍历获取JSON值
            ArrayList<JSONObject> stageTasks = entry.getValue();

            // A JSONException stops only the current stage: names already put are kept, and later
            // stages are still read.
            try {
                for (JSONObject stage : stageTasks) {
                    taskIds.put(stage.getString("name"));
                }
            } catch (JSONException e) {
                DevCloudLog.error(TAG, "getPipeLineParams:" + e.getMessage());
            }
        }

        // Stored even when empty, so that loadExecuteParams can later parse it into the taskIds
        // field.
        UserInfoStorage.putString("taskIds", taskIds.toString());

        // When no task names were collected, the key is left out of the request.
        if (taskIds.length() != 0) {
            params.put(key, taskIds);
        }

        MobileHttpService.getInstance().request(new getPipeLineParamsCallBack(), "hGetPipeLineParams", params);
    }

    private class getPipeLineParamsCallBack extends MobileHttpService.BaseHttpCallback {

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            DevCloudLog.info(PipelineExecuteParamsFragment.TAG, "pipeline params:" + response.getBody());
            // The fragment may have been detached while the request ran; stop then, or when no
            // parsed response is available.
            if (!isAdded() || responseJson == null) {
                return;
            }

            try {
                // Any status other than "success" returns here, so no list is built and the
                // execute button gets no listener.
                if (!TextUtils.equals(responseJson.getString("status"), "success")) {
                    return;
                }

                executeParams = responseJson.getJSONObject("result").getJSONArray("parameter");
                // Caching the array makes the next open of this page build the list without a
                // request.
                UserInfoStorage.putString("executeParams", executeParams.toString());

                initRecyclerView();
            } catch (JSONException e) {
                DevCloudLog.error(PipelineExecuteParamsFragment.TAG, "getPipeLineParamsCallBack:" + e.getMessage());
            }
        }
    }

    /**
     * Maps item types 0 and 1 to two data-bound row layouts. It creates BindingViewHolder so that
     * each row keeps its binding in the view tag and its own text watcher.
     */
    class PipelineExecuteParamsRecyclerAdapter extends BaseMultiItemQuickAdapter {

        private PropertySelectionDialog.OnItemChooseListener itemChooseListener;

        void setItemChooseListener(PropertySelectionDialog.OnItemChooseListener itemChooseListener) {
            this.itemChooseListener = itemChooseListener;
        }

        PipelineExecuteParamsRecyclerAdapter(List<MultiItemEntity> data) {
            super(data);
            addItemType(PipelineExecuteParamsItemNormal.ITEM_TYPE, R.layout.pipeline_execute_params_item_type_normal);
            addItemType(PipelineExecuteParamsItemCustom.ITEM_TYPE, R.layout.pipeline_execute_params_item_type_custom);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            MultiItemEntity multipleItem = (MultiItemEntity) item;
            // This cast holds because createBaseViewHolder always returns a BindingViewHolder.
            convertItem((PipelineExecuteParamsRecyclerAdapter.BindingViewHolder) helper, multipleItem);
        }

        protected void convertItem(final BindingViewHolder holder, final MultiItemEntity entity) {
            switch (holder.getItemViewType()) {
                case PipelineExecuteParamsItemNormal.ITEM_TYPE:
                    final PipelineExecuteParamsItemTypeNormalBinding binding = (PipelineExecuteParamsItemTypeNormalBinding) holder.getBinding();
                    // Holders are reused for other rows. Removing the previous watcher first stops
                    // the setItem below from firing the old watcher, which would write into the
                    // previous item.
                    if (holder.textWatcher != null) {
                        binding.etValue.removeTextChangedListener(holder.textWatcher);
                    }
                    binding.setItem((PipelineExecuteParamsItemNormal) entity);
                    // Applies the item now rather than on the next frame, so the fields already
                    // show the new values before the new watcher is attached.
                    binding.executePendingBindings();

                    //点击指定区域显示输入框
                    binding.tvValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            binding.tvValue.setVisibility(View.GONE);
                            binding.etValue.setVisibility(View.VISIBLE);

                            //弹出键盘
                            binding.etValue.setFocusable(true);
                            binding.etValue.setFocusableInTouchMode(true);
                            // Both focus requests are made so the field gets focus for keyboard
                            // input after being made focusable.
                            binding.etValue.requestFocus();
                            binding.etValue.requestFocusFromTouch();
                        }
                    });

                    //失去焦点切换回Text状态
                    binding.etValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Losing focus swaps the row back to its read-only text view.
                            if (!hasFocus) {
                                binding.etValue.setVisibility(View.GONE);
                                binding.tvValue.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // The watcher is kept on the holder so the next bind of this holder can remove
                    // it.
                    binding.etValue.addTextChangedListener(holder.textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            String content = s.toString();
                            // An empty value makes the execute button unclickable and light; any
                            // text makes it clickable and green. Only the row being edited is
                            // checked.
                            if (content.isEmpty()) {
                                PipelineExecuteParamsFragment.this.binding.tvExecute.setClickable(false);
                                PipelineExecuteParamsFragment.this.binding.tvExecute.setTextColor(getResources().getColor(R.color.pipeline_text_light));
                            } else {
                                PipelineExecuteParamsFragment.this.binding.tvExecute.setClickable(true);
                                PipelineExecuteParamsFragment.this.binding.tvExecute.setTextColor(getResources().getColor(R.color.devcloud_green_color));
                            }

                            ((PipelineExecuteParamsItemNormal) entity).setValue(s.toString());
                            try {
                                int position = holder.getAdapterPosition();
                                // getAdapterPosition returns -1 while the row has no current
                                // position; such edits update only the item, not executeParams.
                                if (position >= 0) {
                                    // Row position is used directly as the array index, so row 2
                                    // edits executeParams[2].
                                    JSONObject obj = executeParams.getJSONObject(position);
                                    obj.put("value", ((PipelineExecuteParamsItemNormal) entity).getValue());
                                    executeParams.put(position, obj);
                                    DevCloudLog.info(TAG, executeParams.getJSONObject(position).getString("value"));
                                }
                            } catch (JSONException e) {
                                DevCloudLog.error(TAG, e.getMessage());
                            }
                        }
                    });
                    break;

                case PipelineExecuteParamsItemCustom.ITEM_TYPE:
                    PipelineExecuteParamsItemTypeCustomBinding bindingCus = (PipelineExecuteParamsItemTypeCustomBinding) holder.getBinding();
                    bindingCus.setItemCustom((PipelineExecuteParamsItemCustom) entity);
                    bindingCus.executePendingBindings();

                    bindingCus.valueLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's limits are handed over through the static initData before
                            // the dialog is created and shown.
                            PropertySelectionDialog.initData("pipeline_execute_params", ((PipelineExecuteParamsItemCustom) entity).getLimits());

                            PropertySelectionDialog dialog = new PropertySelectionDialog(PipelineExecuteParamsFragment.this.getContext(), R.style.PropertySelectionDialog);
                            dialog.setOnItemChooseListener(itemChooseListener);
                            dialog.show();
                            // setData is called after show and passes the row position and current
                            // value; the position comes back to OnChoose as a String.
                            dialog.setData(holder.getAdapterPosition(), ((PipelineExecuteParamsItemCustom) entity).getValue());
                        }
                    });
                    break;
            }
        }

        @Override
        protected View getItemView(int layoutResId, ViewGroup parent) {
            // Falls back to normal inflation when the layout has no data binding.
            ViewDataBinding binding = DataBindingUtil.inflate(mLayoutInflater, layoutResId, parent, false);
            if (binding == null) {
                return super.getItemView(layoutResId, parent);
            }

            View view = binding.getRoot();
            // The binding is kept in the view tag so that BindingViewHolder.getBinding can read it
            // back.
            view.setTag(R.id.BaseQuickAdapter_databinding_support, binding);
            return view;
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            return new BindingViewHolder(view);
        }

        public class BindingViewHolder extends BaseViewHolder {
            TextWatcher textWatcher;

            public BindingViewHolder(View view) {
                super(view);
            }

            public ViewDataBinding getBinding() {
                return (ViewDataBinding) itemView.getTag(R.id.BaseQuickAdapter_databinding_support);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                closePage();
                break;

            case R.id.tv_execute://执行按钮
                Map<String, Object> map = new HashMap<>();
                map.put("pipeline_id", pipelineId);

                // buildId is always sent as an empty string.
                map.put("buildId", "");
                // Empty arrays are left out of the stored map.
                if (executeParams.length() > 0) {
                    map.put("pipelineParams", executeParams);
                }

                if (taskIds.length() > 0) {
                    map.put("taskIds", taskIds);
                }

                // Another screen is expected to read this map after the page closes; nothing is
                // sent from here.
                UserInfoStorage.putMap("executePipeLineParams", map);
                closePage();
                break;

            default:
                break;
        }
    }

    @Override
    public void OnChoose(String position, DialogItemViewModel item) {
        DevCloudLog.info(TAG, position + "," + item.getName());
        // The position string comes from the dialog's setData; a non-numeric string would throw
        // NumberFormatException. The cast relies on the dialog being opened only from custom rows.
        int pos = Integer.parseInt(position);
        ((PipelineExecuteParamsItemCustom) (adapter.getData().get(pos))).setValue(item.getName());

        try {
            // Same write-back as the text watcher: the chosen name replaces "value" at the row's
            // index.
            JSONObject obj = executeParams.getJSONObject(pos);
            obj.put("value", item.getName());
            executeParams.put(pos, obj);
            DevCloudLog.info(TAG, executeParams.getJSONObject(pos).getString("value"));
        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }
    }
}
