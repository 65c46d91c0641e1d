/*
 * Shows a list of pipeline parameters in a dialog with a capped height. The base dialog's hooks
 * inflate the layout and set up a vertical RecyclerView with a data-binding adapter. loadParams
 * then turns each JSON parameter into a PipelineParamsDialogItem and appends it as a row.
 * clearItems empties the list so the same dialog can be filled again. A null array shows the
 * inherited loading view, and an empty array shows the empty text instead of rows.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.MaxHeightLayout;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.BaseDialog.BaseRecyclerDialog;
import com.huawei.devcloudmobile.databinding.PipelineParamsDialogBinding;
import com.huawei.devcloudmobile.databinding.PipelineParamsDialogItemBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PipelineParamsDialog extends BaseRecyclerDialog {
    private PipelineParamsDialogBinding binding;

    private DialogRecyclerAdapter adapter;

    PipelineParamsDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ViewDataBinding initViewDataBinding() {
        // Inflated without a parent. The root is cast to MaxHeightLayout, so the layout's root
        // must be that type. Its height is capped at 458 dp, converted to pixels for the current
        // screen.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.pipeline_params_dialog, null, false);
        ((MaxHeightLayout) binding.getRoot()).setMaxHeight((int) WindowUtils.dpToPx(getContext(), 458));
        setContentView(binding.getRoot());
        return binding;
    }

    @Override
    protected void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recycler.setLayoutManager(layoutManager);
        // Rows use this item layout, and bindItem casts each row's binding to the binding
        // generated from it, so the two must stay in step.
        adapter = new DialogRecyclerAdapter(R.layout.pipeline_params_dialog_item);
        binding.recycler.setAdapter(adapter);
    }

    /**
     * Removes every row and redraws the list. Before initRecycler has built the adapter this does
     * nothing. The empty-text visibility is left as it was.
     */
    public void clearItems() {
        if (adapter != null) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Needs initRecycler to have run first, because adapter is used here without a null check.
     * Rows are appended to what is already shown, so call clearItems before loading a new set.
     */
    public void loadParams(JSONArray params) {
        if (params != null) {
            if (params.length() > 0) {
                for (int i = 0; i < params.length(); i++) {
                    try {
                        JSONObject param = params.getJSONObject(i);
                        // A missing or JSON-null paramtype counts as a normal parameter, and so
                        // does the value "normalparam". Any other type also carries a limits
                        // array, which the item uses to turn the value into a display name.
                        if (param.isNull("paramtype") || (!param.isNull("paramtype") && param.getString("paramtype").equals("normalparam"))) {
                            adapter.addData(new PipelineParamsDialogItem(
                                    param.getString("name"), param.getString("value")));
                        } else {
                            // If limits, name or value is absent, a getter throws before addData
                            // runs. That parameter is then logged and skipped, and the loop goes
                            // on to the next one.
                            adapter.addData(new PipelineParamsDialogItem(
                                    param.getString("name"), param.getString("value"), param.getJSONArray("limits")));
                        }
                    } catch (JSONException e) {
                        DevCloudLog.debug("PipelineParamsDialog", e.getMessage());
                    }
                }
            } else {
                binding.emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            // Null means the data is not there yet: the loading view is shown and the list is left
            // untouched.
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public class DialogRecyclerAdapter extends DataBindingAdapter {
        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            bindItem((BindingViewHolder) holder, (PipelineParamsDialogItem) item);
        }

        DialogRecyclerAdapter(int layoutId) {
            super(layoutId);
        }

        /**
         * Sets the item on the row's generated binding and runs the pending bindings at once, so a
         * recycled row shows the new item's text before it is laid out.
         */
        protected void bindItem(BindingViewHolder holder, PipelineParamsDialogItem item) {
            PipelineParamsDialogItemBinding binding = (PipelineParamsDialogItemBinding) holder.getBinding();
            binding.setItem(item);
            binding.executePendingBindings();
        }
    }
}
