/*
 * Shows a work item's properties in a two-column grid and turns user actions on it into update
 * requests. Data arrives through onDataChanged and goes to a DetailViewModel, which owns the item
 * lists, fills the DetailRecyclerAdapter, and calls back into animateExpand and animateCollapse to
 * resize the grid. Taps on grid items open a PropertySelectionDialog or a DatePickerView. Each
 * choice becomes a map holding project_uuid, issue_id and the changed field, which goes to the
 * OnOperateListener. Field edits and expansion also go to that listener, so it must be set before
 * any click arrives.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.detail;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ViewController;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemInfo;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.DialogItemViewModel;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.PropertySelectionDialog;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.databinding.WorkItemDetailDetailBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.widget.pickerview.DatePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class DetailViewController extends ViewController<JSONObject> implements View.OnClickListener, DetailRecyclerAdapter.OnItemClickListener,
        PropertySelectionDialog.OnItemChooseListener {
    private WorkItemDetailDetailBinding detailBinding;

    /**
     * Flipped on each fold click. While true, the next click expands the grid; while false, it
     * collapses it. It starts true, so the first click expands.
     */
    private Boolean expanded = true;
    private DetailViewModel viewModel;
    private DatePickerView datePicker;
    private DetailRecyclerAdapter adapter;
    /**
     * Built once and reused; onItemClick clears and refills it each time it opens.
     */
    private PropertySelectionDialog propertyDialog;
    private OnOperateListener operateListener;


    public DetailViewController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.work_item_detail_detail;
    }

    public  void  setOperateListener(OnOperateListener listener) {
        operateListener = listener;
    }
    /**
     * Runs once the layout is inflated; initViews relies on the binding cast here.
     */
    @Override
    protected void onBindingCreated(ViewDataBinding binding) {
        detailBinding = (WorkItemDetailDetailBinding) binding;
        initViews();
    }

    private void initViews() {
        detailBinding.foldIcon.setOnClickListener(this);
        // The fold icon stays unclickable until onDataChanged has filled the grid, because the
        // animations measure the recycler's first child.
        detailBinding.foldIcon.setClickable(false);
        // Runs before DetailViewModel is built below, because that constructor creates the
        // DetailItemViewModel instances.
        DetailItemViewModel.resetStickyCount();
        // Two columns per row; animateExpand and animateCollapse work out their target height by
        // the same two-items-per-row count.
        detailBinding.recycler.setLayoutManager(new GridLayoutManager(getContext(),2));
        detailBinding.recycler.setNestedScrollingEnabled(false);
        adapter = new DetailRecyclerAdapter(new ArrayList<DetailItemViewModel>());
        adapter.setListener(this);
        detailBinding.recycler.setAdapter(adapter);
        viewModel = new DetailViewModel(this,adapter);

        propertyDialog = new PropertySelectionDialog(getContext(), R.style.PropertySelectionDialog);

    }

    @Override
    protected void onDataChanged(JSONObject data) {
        // Each new payload refreshes every item and clears its refreshing flag, so a field marked
        // refreshing by saveDate stays so until the next data arrives.
        viewModel.updateItems(data);
        detailBinding.foldIcon.setClickable(true);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_fold:
            {
                DevCloudLog.debug("DetailViewController","onClickFold");
                if(expanded) {
                    viewModel.expandItems();
                    // Only expanding is reported to the listener; collapsing is not.
                    operateListener.onExpand();
                    detailBinding.foldIcon.setImageResource(R.mipmap.work_item_detail_collapse);

                }else {
                    viewModel.collapseItems();
                    detailBinding.foldIcon.setImageResource(R.mipmap.work_item_detail_expand);
                }
                expanded =! expanded;
            }
            break;
            default:
                break;
        }
    }

    /**
     * Called by the dialog with the item key and the chosen entry. Nothing is sent when the chosen
     * id equals the item's current id. Example: picking id 4 for key "priority" sends
     * project_uuid, issue_id and priority_id 4.
     */
    @Override
    public void OnChoose(String key, DialogItemViewModel item) {
        if(item.getId() != viewModel.findItem(key).getItemId())
        {
            DevCloudLog.debug("DetailViewController",item.getName());
            DevCloudLog.debug("DetailViewController",""+item.getId());
            Map<String,Object> map = new HashMap<>();
            // Changing type from id 7 to id 6 also sends update_type "modify" and sets both parent
            // fields to "-1" in the same request.
            if(key.equals("type") && viewModel.findItem(key).getItemId() == 7 && item.getId() == 6){
                map.put("update_type", "modify");
                map.put("parent_issue_id","-1");
                map.put("parent_id", "-1");
            }

            map.put("project_uuid", WorkItemInfo.getProjectUuid());
            map.put("issue_id", WorkItemInfo.getIssueId());
            map.put(key+"_id",item.getId());
            operateListener.submitUpdate(map);
        }
    }
    @Override
    public void onDateClick(final DetailItemViewModel model) {
        // All three start at the current time. If parsing fails, only the error is logged, and the
        // range ends keep that time.
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
        try {
            startCalendar.setTime(format.parse("1970-1-2"));
            endCalendar.setTime(format.parse("2037-12-31"));
            nowCalendar.setTime(new Date());
        } catch (ParseException e) {
            DevCloudLog.error("DetailViewController",e.getMessage());
        }

        // A new picker is built on every click and replaces the field, so isDatePickerShowing and
        // dismissDatePicker act on the latest one.
        datePicker = new DatePickerView.Builder(
                getContext(), new DatePickerView.OnDateSelectListener() {

            @Override
            public void onDateSelect(Date date, View v) {
                saveDate(model.getKey(), date);
            }
        })

                .isCyclic(true)
                .setSubmitColor(Color.parseColor("#6e6e6e"))
                .setCancelColor(Color.parseColor("#6e6e6e"))
                .setGravity(Gravity.RIGHT, Gravity.CENTER,Gravity.LEFT)
                .setRangDate(startCalendar, endCalendar)
                .setDate(nowCalendar)
                .build();
        datePicker.show();
    }


    /**
     * Checks the picked date against the other end of the range held in the view model, then marks
     * the item refreshing and submits it.
     */
    private void saveDate(String key, Date date)
    {
        String str =key;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Any key other than start_date is treated as the due date and compared against
        // start_date.
        if(str.equals("start_date"))
        {
            String beforeDate = viewModel.findItem("due_date").getValue();
            try {
                // A start later than due_date is refused with a toast, unless
                // Utils.parseDateToMillis returns equal strings for both dates. If due_date can't
                // be parsed, the error is logged and the save continues.
                if(date.getTime()> sdf.parse(beforeDate).getTime()&& !TextUtils.equals(Utils.parseDateToMillis(sdf.format(date),"yyyy-MM-dd"),Utils.parseDateToMillis(beforeDate,"yyyy-MM-dd"))) {
                    ToastUtils.showToast(getContext().getString(R.string.start_date_cant_later_than_end_data));
                    return;
                }
            }catch (ParseException e)
            {
                DevCloudLog.error("DetailViewController",e.getMessage());
            }
        }else
        {
            String beforeDate = viewModel.findItem("start_date").getValue();
            try {
                if(date.getTime()< sdf.parse(beforeDate).getTime()&& !TextUtils.equals(Utils.parseDateToMillis(date.toString(),"yyyy-MM-dd"),Utils.parseDateToMillis(beforeDate,"yyyy-MM-dd"))) {
                    ToastUtils.showToast(getContext().getString(R.string.end_date_cant_earlier_than_start_data));
                    return;
                }
            }catch (ParseException e)
            {
                DevCloudLog.error("DetailViewController",e.getMessage());
            }
        }
        // Set before submitting; only the next onDataChanged clears it.
        viewModel.setRefreshing(key,true);
        Map<String ,Object> map = new HashMap<>();
        map.put("project_uuid",WorkItemInfo.getProjectUuid());
        map.put("issue_id", WorkItemInfo.getIssueId());
        // The date goes out as epoch milliseconds under the key itself, not under key + "_id" as
        // in OnChoose.
        map.put(key, date.getTime());
        operateListener.submitUpdate(map);
    }

    /**
     * False before the first date click, since datePicker is only set in onDateClick.
     */
    public boolean isDatePickerShowing() {
        if (datePicker != null && datePicker.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Expects a picker to exist, so callers should check isDatePickerShowing first.
     */
    public void dismissDatePicker()
    {
        datePicker.dismiss();
    }

    /**
     * The dialog is cleared and given this listener before it is shown. It is then filled with the
     * item's title, key and current id, which OnChoose later compares against.
     */
    @Override
    public void onItemClick(DetailItemViewModel model) {
        propertyDialog.clearData();
        propertyDialog.setOnItemChooseListener(this);
        propertyDialog.show();
        propertyDialog.setData(model.getTitle(),model.getKey(),model.getItemId());
    }

    /**
     * Passes a plain field tap to the listener unchanged.
     */
    @Override
    public void onFieldClick(String key) {
        operateListener.onFieldEdit(key);
    }


    /**
     * The view model only updates items the adapter holds right now.
     */
    public void setRefreshing(String key,Boolean refreshing){
        viewModel.setRefreshing(key,refreshing);
    }

    public void setRefreshingAll(Boolean refreshing)
    {
        viewModel.setRefreshingAll(refreshing);
    }

    /**
     * Animates the recycler height from its current value to what the items need, using the first
     * child's height as the row height. Rows are items.size() / 2 rounded up: 5 items give 2 + 1 =
     * 3 rows, so the target is 3 × itemHeight. At least one child must already be laid out.
     */
    void animateExpand(List<DetailItemViewModel> items, Animator.AnimatorListener listener){
        int recyclerHeight = detailBinding.recycler.getHeight();
        int itemHeight = detailBinding.recycler.getChildAt(0).getHeight();
        DevCloudLog.debug("detailView","recylerViewHeight:" + recyclerHeight);
        final ValueAnimator expandAnimater = ValueAnimator.ofInt(recyclerHeight,itemHeight * (items.size() / 2 + items.size() % 2));
        expandAnimater.setDuration(300);
        expandAnimater.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = detailBinding.recycler.getLayoutParams();
                // Writing the layout params on every frame makes the recycler re-measure at the
                // animated height.
                params.height = (int)animation.getAnimatedValue();
                detailBinding.recycler.setLayoutParams(params);
            }
        });
        expandAnimater.addListener(listener);
        expandAnimater.start();

    }
    /**
     * Same height formula as animateExpand, applied to the items that stay shown. The caller swaps
     * the adapter data in its listener once the shrink ends.
     */
    void animateCollapse(List<DetailItemViewModel> items,Animator.AnimatorListener listener){
        int itemHeight = detailBinding.recycler.getChildAt(0).getHeight();
        final ValueAnimator collapseAnimater = ValueAnimator.ofInt(detailBinding.recycler.getHeight(),itemHeight * (items.size() / 2 + items.size() % 2));
        collapseAnimater.setDuration(300);
        collapseAnimater.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = detailBinding.recycler.getLayoutParams();
                params.height = (int)animation.getAnimatedValue();
                detailBinding.recycler.setLayoutParams(params);
            }
        });
        collapseAnimater.addListener(listener);
        collapseAnimater.start();
    }

    /**
     * Implemented by the host. submitUpdate gets a ready request map, onFieldEdit gets a tapped
     * field's key, and onExpand fires when the grid expands.
     */
    public interface OnOperateListener{
        void submitUpdate(Map<String, Object> map);
        void onFieldEdit(String key);
        void onExpand();
    }
}
