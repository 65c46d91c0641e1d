/*
 * Shows a list of pipeline build records in a dialog with a capped height, and reports the record
 * the user taps. loadRecords parses each JSON record into a PipelineRecordsDialogItemViewModel row
 * and in the same step keeps the raw object in records. Because of this, adapter position p and
 * records index p always refer to the same build. A row click looks up the raw object by position,
 * passes it to the registered OnItemChooseListener and dismisses the dialog. clearItems resets
 * both lists together so they stay aligned.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.MaxHeightLayout;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.BaseDialog.BaseRecyclerDialog;
import com.huawei.devcloudmobile.databinding.PipelineRecordsDialogBinding;
import com.huawei.devcloudmobile.databinding.PipelineRecordsDialogItemBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PipelineRecordsDialog extends BaseRecyclerDialog {
    private PipelineRecordsDialogBinding binding;

    /**
     * Raw JSON for each row shown, in row order. It is null before the first load and after
     * clearItems.
     */
    private JSONArray records;

    private DialogRecyclerAdapter adapter;

    private OnItemChooseListener itemChooseListener;

    /**
     * Must be set before any row is tapped, because the click handler calls the listener without a
     * null check.
     */
    void setOnItemChooseListener(OnItemChooseListener listener) {
        this.itemChooseListener = listener;
    }

    PipelineRecordsDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected ViewDataBinding initViewDataBinding() {
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.pipeline_records_dialog, null, false);
        ((MaxHeightLayout) binding.getRoot()).setMaxHeight((int) WindowUtils.dpToPx(getContext(), 422));
        setContentView(binding.getRoot());
        return binding;
    }

    @Override
    protected void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recycler.setLayoutManager(layoutManager);
        adapter = new DialogRecyclerAdapter(R.layout.pipeline_records_dialog_item);
        binding.recycler.setAdapter(adapter);
    }

    public void clearItems() {
        if (adapter != null) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        }
        // Dropping records together with the adapter's rows keeps the two aligned. The next load
        // starts a fresh array.
        records = null;
    }

    /**
     * Appends to any rows already shown, so call clearItems first to replace them. A null array
     * shows the loading view. An empty array shows the empty text, which this method never hides
     * again.
     */
    public void loadRecords(JSONArray records) {
        if (records != null) {
            if (records.length() == 0) {
                binding.emptyText.setVisibility(View.VISIBLE);
            }
            if (this.records == null) {
                this.records = new JSONArray();
            }
            for (int i = 0; i < records.length(); i++) {
                try {
                    JSONObject rObj = records.getJSONObject(i);
                    int status = resolveStatusType(rObj);
                    // Keeps only the first 10 characters of start_time, so a 19-character
                    // timestamp is cut to its first 10. A value that is null, empty or 10
                    // characters or fewer gives an empty string, because the check is strictly
                    // greater than 10.
                    String startDate = !rObj.isNull("start_time") && !rObj.getString("start_time").isEmpty() && rObj.getString("start_time").length() > 10 ? rObj.getString("start_time").substring(0, 10) : "";
                    // If build_id, version_name or executor is missing, getString throws before
                    // either list has changed. The record is then skipped in both lists and
                    // positions stay aligned.
                    adapter.addData(new PipelineRecordsDialogItemViewModel(rObj.getString("build_id"),
                            rObj.getString("version_name"), status, startDate, rObj.getString("executor")));
                    // Runs only after addData has succeeded, so records gains an entry only for a
                    // row that was really added.
                    this.records.put(rObj);
                } catch (JSONException e) {
                    DevCloudLog.debug("PipelineRecordsDialog", e.getMessage());
                }
            }
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private
    @PipelineStatusType.StatusDef
    int resolveStatusType(JSONObject task) {
        // A missing or JSON-null field becomes an empty string before Utils.getPipelineState maps
        // the pair to a status constant.
        String resultStr = !task.isNull("result") ? task.optString("result") : "";
        String statusStr = !task.isNull("status") ? task.optString("status") : "";
        return Utils.getPipelineState(resultStr, statusStr);
    }

    public class DialogRecyclerAdapter extends DataBindingAdapter {
        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            bindItem((BindingViewHolder) holder, (PipelineRecordsDialogItemViewModel) item);
        }

        DialogRecyclerAdapter(int layoutId) {
            super(layoutId);
        }

        protected void bindItem(final BindingViewHolder holder, PipelineRecordsDialogItemViewModel item) {
            PipelineRecordsDialogItemBinding binding = (PipelineRecordsDialogItemBinding) holder.getBinding();
            binding.setViewModel(item);
            binding.executePendingBindings();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position is read at click time rather than captured when the row is
                        // bound, so it stays correct after rows move. It is negative (NO_POSITION)
                        // while the row is being removed, and the click is then ignored.
                        int p = holder.getAdapterPosition();
                        if (p >= 0) {
                            // p can index records directly because rows and records are always
                            // appended together.
                            itemChooseListener.onItemChoose(records.getJSONObject(p), p);
                            dismiss();
                        }
                    } catch (JSONException e) {
                        DevCloudLog.debug(TAG, "onItemChoose:" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Receives the raw JSON of the chosen record and its row position.
     */
    public interface OnItemChooseListener {
        public void onItemChoose(JSONObject record, int position);
    }
}
