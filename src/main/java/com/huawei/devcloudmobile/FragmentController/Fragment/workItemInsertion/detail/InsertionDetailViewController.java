/*
 * Drives the new-work-item detail panel: it inflates the panel, shows its rows in a two-column
 * grid through InsertionDetailAdapter, and hands row setup and incoming data to
 * InsertionDetailViewModel. It registers itself as the adapter's dialog, date and sub-page
 * listener, then checks input. A project must be chosen before other sub pages open, the start
 * date may not be after the due date, and the due date may not be before the project's start date.
 * Accepted results go to the OnInsertionDetailListener or OnInsertionDetailDialogListener set from
 * outside. The binding, adapter and view model exist only after onBindingCreated, so
 * setHasParentIssue and setExtended must be called afterwards.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.detail;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ViewController;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.DialogItemViewModel;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.PropertySelectionDialog;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.databinding.WorkItemInsertionDetailBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.widget.pickerview.DatePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建工作项详情 ViewController
 */
public class InsertionDetailViewController extends ViewController<JSONObject> implements
        PropertySelectionDialog.OnItemChooseListener,
        InsertionDetailAdapter.OnDatePickListener, InsertionDetailAdapter.OnShowSubPageListener {

    private final Context context;
    private WorkItemInsertionDetailBinding binding;
    private InsertionDetailViewModel viewModel;
    private OnInsertionDetailListener listener;
    private OnInsertionDetailDialogListener dialogListener;
    private InsertionDetailAdapter adapter;
    /**
     * Replaced by each onDatePick and null until the first pick; isDatePickerShowing checks for
     * null, but dismissDatePicker needs a picker to exist.
     */
    private DatePickerView datePicker;

    /**
     * Starts true, so the first tap on the fold control takes the onCollapse branch.
     */
    private Boolean extended = true;


    public InsertionDetailViewController(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.work_item_insertion_detail;
    }

    @Override
    protected void onBindingCreated(ViewDataBinding binding) {
        this.binding = (WorkItemInsertionDetailBinding) binding;
        initViews();
    }

    private void initViews() {
        binding.setOnClickHandler(new OnClick());
        // Two columns match the adapter's even/odd divider logic and the ceil(n / 2) row count
        // used by the height animations.
        binding.rlvWorkItemInsertion.setLayoutManager(new GridLayoutManager(getContext(), 2));
        binding.rlvWorkItemInsertion.setNestedScrollingEnabled(false);
        adapter = new InsertionDetailAdapter(new ArrayList<InsertionDetailItemViewModel>());
        adapter.openLoadAnimation();
        adapter.setOnItemChooseListener(this);
        adapter.setOnDatePickListener(this);
        adapter.setOnShowSubPageListener(this);
        binding.rlvWorkItemInsertion.setAdapter(adapter);
        // The view model receives this controller and the adapter, so it is created last, after
        // the adapter's listeners are wired.
        viewModel = new InsertionDetailViewModel(this, adapter);
    }

    /**
     * Builds the rows; under a parent issue the project and parent rows cannot be changed.
     */
    public void setHasParentIssue(boolean hasParentIssue) {
        viewModel.initItems(hasParentIssue);
    }

    public void setExtended(boolean extended) {
        viewModel.setExtended(extended);
    }

    @Override
    protected void onDataChanged(JSONObject data) {
        // Each new work-item JSON delivered by the base controller is handed to the view model to
        // bind onto its rows.
        viewModel.bindData(data);
    }

    public void dismissDatePicker() {
        datePicker.dismiss();
    }

    //折叠动作
    public class OnClick {
        public void onClick(View view) {
            DevCloudLog.debug("InsertionDetailViewController", "onClickFold");
            // Each tap flips the flag after running one branch: with the flag true the listener is
            // told to collapse and the collapse icon is shown, otherwise the expand icon is shown.
            if (extended) {
                listener.onCollapse();
                viewModel.setExtended(true);
                binding.ivAction.setImageResource(R.mipmap.work_item_detail_collapse);
            } else {
                viewModel.setExtended(false);
                binding.ivAction.setImageResource(R.mipmap.work_item_detail_expand);
            }
            extended = !extended;
        }

    }

    @Override
    public void OnChoose(String fieldName, DialogItemViewModel item) {
        DevCloudLog.debug("InsertionDetailViewController", item.getName());
        // dialogListener must have been set through setDialogListener before a dialog choice can
        // arrive, as it is called without a null check.
        dialogListener.onDialogItemChosen(fieldName, item);
    }

    /**
     * Validates a picked date and reports it as a one-entry map keyed by the field. A rejected
     * pick only shows a toast and the listener is not called. Any field name other than start_date
     * is handled as the due date.
     */
    public void onDateChosen(String fieldName, Date date) {
        Map<String, String> changedFields = new ArrayMap<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        if (fieldName.equals("start_date")) {
            // findItem must find the due_date row. Its display text is parsed as yyyy-MM-dd, so
            // empty text or the unassigned placeholder makes parse throw.
            String dueDate = viewModel.findItem("due_date").getValueText();
            try {
                // Without a due date to compare with, the ParseException branch takes the pick.
                if (date.getTime() > simpleDateFormat.parse(dueDate).getTime() &&
                        !TextUtils.equals(Utils.parseDateToMillis(simpleDateFormat.format(date), "yyyy-MM-dd"), Utils.parseDateToMillis(dueDate, "yyyy-MM-dd"))) {
                    ToastUtils.showToast(getContext().getString(R.string.start_date_cant_later_than_end_data));
                    return;
                } else {
                    changedFields.put("start_date", Utils.formatDate(date));
                }
            } catch (ParseException e) {
                DevCloudLog.error("InsertionDetailViewController", e.getMessage());
                changedFields.put("start_date", Utils.formatDate(date));
            }
        } else {
            String projectStartData = "";
            try {
                // If the project data lacks start_date the string stays empty; parse then throws
                // below and the due date is accepted without a check.
                projectStartData = viewModel.findItem("project").getData().getString("start_date");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // A due date earlier than the project's start date is rejected unless the two
                // compare equal through Utils.parseDateToMillis.
                if ((date.getTime()) < simpleDateFormat.parse(projectStartData).getTime() &&
                        !TextUtils.equals(Utils.parseDateToMillis(date.toString(), "yyyy-MM-dd"),
                                Utils.parseDateToMillis(projectStartData, "yyyy-MM-dd"))) {
                    ToastUtils.showToast(getContext().getString(R.string.end_date_cant_earlier_than_start_data));
                    return;
                } else {
                    changedFields.put("due_date", Utils.formatDate(date));
                }
            } catch (ParseException e) {
                DevCloudLog.error("InsertionDetailViewController", e.getMessage());
                changedFields.put("due_date", Utils.formatDate(date));
            }
        }
        // Reached only for accepted picks; the map holds exactly one of start_date or due_date,
        // formatted by Utils.formatDate.
        listener.onFieldsChanged(changedFields);
    }

    @Override
    public void onDatePick(final InsertionDetailItemViewModel viewModel) {
        // Fixed range bounds and today as the initial selection are set here; a parse failure is
        // only logged and leaves all three calendars at the current time.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Calendar selectedDate = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
        try {
            startDate.setTime(simpleDateFormat.parse("1970-1-2"));
            endDate.setTime(simpleDateFormat.parse("2037-12-31"));
            selectedDate.setTime(new Date());
        } catch (ParseException e) {
            DevCloudLog.error("InsertionDetailViewController", e.getMessage());
        }
        // The listener captures the clicked row, so the chosen date is validated in onDateChosen
        // under that row's field name.
        DatePickerView.OnDateSelectListener dateSelectListener = new DatePickerView.OnDateSelectListener() {
            @Override
            public void onDateSelect(Date date, View view) {
                onDateChosen(viewModel.getFieldName(), date);
            }
        };

        // A new picker is built on every call and replaces the stored reference, so
        // dismissDatePicker and isDatePickerShowing act on the latest one.
        datePicker = new DatePickerView.Builder(context, dateSelectListener).isCyclic(true)
                .setSubmitColor(Color.parseColor("#6e6e6e"))
                .setCancelColor(Color.parseColor("#6e6e6e"))
                .setGravity(Gravity.RIGHT,17,3)
                .setRangDate(startDate, endDate)
                .setDate(selectedDate)
                .build();

        datePicker.show();
    }

    public boolean isDatePickerShowing() {
        return datePicker != null && datePicker.isShowing();
    }

    @Override
    public void onShowSubPage(String field) {
        // The project sub page always opens. Any other sub page needs non-empty project text,
        // which the project row gives only once data is bound to it; otherwise a toast is shown
        // and the listener is not called.
        if (!TextUtils.equals(field, "project")) {
            boolean isProjectSelected = !TextUtils.isEmpty(viewModel.findItem("project").getValueText());
            if (!isProjectSelected) {
                String toastStr = context.getResources().getString(R.string.please_select_the_project_first);
                ToastUtils.showToast(toastStr);
                return;
            }
        }
        // listener must have been set through setListener; it is used here, in onDateChosen and in
        // the fold handler without null checks.
        listener.onSubPageRequested(field);
    }


    public interface OnInsertionDetailListener {
        void onSubPageRequested(String field);

        void onFieldsChanged(Map<String, String> changedFields);

        void onCollapse();
    }

    public void setListener(OnInsertionDetailListener listener) {
        this.listener = listener;
    }

    public void setDialogListener(OnInsertionDetailDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }


    public interface OnInsertionDetailDialogListener {
        void onDialogItemChosen(String fieldName, DialogItemViewModel item);
    }

    //显示动画
    void animateOpen(List<InsertionDetailItemViewModel> data, Animator.AnimatorListener listener) {
        // Animates the grid's height over 300 ms from its current height to rows times the first
        // child's height, where rows = ceil(n / 2). For example, 7 items of 120 px give 4 rows and
        // a 480 px target. getChildAt(0) must return an attached row.
        int recylerViewHeight = binding.rlvWorkItemInsertion.getHeight();
        int itenView = binding.rlvWorkItemInsertion.getChildAt(0).getHeight();
        DevCloudLog.debug("detailView", "recylerViewHeight:" + recylerViewHeight);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(recylerViewHeight, (data.size() / 2 + data.size() % 2) * itenView);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = binding.rlvWorkItemInsertion.getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                // Writing the animated value into the layout params each frame and reassigning
                // them requests the relayout that makes the height change visible.
                binding.rlvWorkItemInsertion.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addListener(listener);
        valueAnimator.start();
    }

    //隐藏动画
    void animateClose(List<InsertionDetailItemViewModel> data, Animator.AnimatorListener listener) {
        // Computes the same target height from the same row formula as animateOpen; the caller's
        // listener decides what happens when the animation ends.
        int recylerViewHeight = binding.rlvWorkItemInsertion.getHeight();
        int itenView = binding.rlvWorkItemInsertion.getChildAt(0).getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(recylerViewHeight, (data.size() / 2 + data.size() % 2) * itenView);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = binding.rlvWorkItemInsertion.getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                binding.rlvWorkItemInsertion.setLayoutParams(layoutParams);
            }
        });

        valueAnimator.addListener(listener);
        valueAnimator.start();
    }
}
