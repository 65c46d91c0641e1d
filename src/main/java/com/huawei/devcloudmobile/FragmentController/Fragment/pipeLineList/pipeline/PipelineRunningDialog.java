/*
 * Shows a dialog listing pipelines requested through hGetPipelineFilter with the result filter
 * "SUCCESS_Running", 20 records per page. The first load runs from initRecycler, a pull-down
 * refresh restarts at page 0, and loading more moves to the next page. Each request gets a
 * callback whose mode decides how the list is cleared, and that callback reads and writes the
 * dialog's pageIndex, loading flag, adapter and binding. A row tap stores the row's details and
 * pushes the detail fragment; a watch tap sends hWatchPipeline and flips the row once the server
 * reports success.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.BaseDialog.BaseRecyclerDialog;
import com.huawei.devcloudmobile.View.List.Recycler.PullToRefreshLayout;
import com.huawei.devcloudmobile.databinding.FragmentPipelineRunningBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PipelineRunningDialog extends BaseRecyclerDialog
        implements View.OnClickListener,
        PipelineRunningAdapter.OnClickItemListener, PullToRefreshLayout.OnPullListener {


    private Context context;
    private FragmentPipelineRunningBinding binding;
    private PipelineRunningAdapter adapter;
    /**
     * Zero-based page last requested. It is raised before a load-more request and lowered again
     * when that request fails or is rejected, never below 0.
     */
    private int pageIndex = 0;
    /**
     * Set when the scroll listener starts a load and cleared by every response or failure, so
     * scrolling cannot start a second load while one is pending.
     */
    private boolean loading = false;
    /**
     * One instance is kept so each successful response can remove and re-add it, leaving a single
     * registration on the list.
     */
    private final OnScrollChangedListener scrollListener = new OnScrollChangedListener();
    private PipeLineListFragmentN listFragment;

    public PipelineRunningDialog(@NonNull Context context, int themeResId, PipeLineListFragmentN listFragment) {
        super(context, themeResId);
        this.context = context;
        this.listFragment = listFragment;
    }

    @Override
    protected ViewDataBinding initViewDataBinding() {
        binding = DataBindingUtil.inflate(
                LayoutInflater.from(getContext()),
                R.layout.fragment_pipeline_running, null, false);
        setContentView(binding.getRoot());
        return binding;
    }

    @Override
    protected void initRecycler() {
        // The first page is requested here, before the adapter below exists; its callback writes
        // into adapter, which is assigned later in this method.
        loadRunningPipelines();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.refreshView.setPullUpEnable(false);
        binding.refreshView.setOnPullListener(this);
        binding.rclView.setLayoutManager(layoutManager);
        binding.headerBack.setOnClickListener(this);
        adapter = new PipelineRunningAdapter(R.layout.item_pipeline_running);
        adapter.setListener(this);
        binding.rclView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(DataBindingAdapter.BindingViewHolder holder, PipeLineRunningItemViewModel item) {
        //路由跳转到流水线详情
        Map<String, String> data = new ArrayMap<>();
        data.put("id", item.getPipelineId());
        data.put("name", item.getName());
        data.put("creator", item.getCreator());
        data.put("time", item.getTime());
        data.put("projectName", item.getProjectName());
        data.put("result", item.getResult());
        data.put("status", item.getStatus());
        UserInfoStorage.putMap("pipelineDetailData", data);
        hide();
        listFragment.pushFragment(PipelineDetailFragment.class);
    }

    @Override
    public void onWatchClick(DataBindingAdapter.BindingViewHolder holder, PipeLineRunningItemViewModel item) {
        Map<String, String> params = new HashMap<>();
        params.put("pipeline_id", item.getPipelineId());
        // The request type follows the current state: a watched pipeline is sent un-watch, and any
        // other is sent watch. The model itself changes only in watchPipelineCallBack, after the
        // server reports success.
        if (item.isWatched()) {
            params.put("type", "un-watch");
        } else {
            params.put("type", "watch");
        }
        //关注流水线
        MobileHttpService.getInstance().request(new watchPipelineCallBack(holder, item), "hWatchPipeline", params);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.devcloud_pipeline_header_back:
                // Closing goes through the list fragment rather than this dialog; only the header
                // back view is handled.
                listFragment.dismissRunningDialog();
                break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resetting to 0 before the request makes the callback's last-page test run against the
        // first page.
        pageIndex = 0;
        Map<String, Object> filterParams = new HashMap<>();
        filterParams.put("recordNum", 20);
        filterParams.put("pageIndex", pageIndex);
        filterParams.put("result", "SUCCESS_Running");
        MobileHttpService.getInstance().request(new getPipelineRuningCountCallBack("hGetPipelineFilter", 1), "hGetPipelineFilter", filterParams);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is raised before the request. If the request fails or the server answers with a
        // non-success status, the callback lowers it again, so 2 becomes 3 and falls back to 2,
        // and the next load asks for page 3 again.
        pageIndex++;
        Map<String, Object> filterParams = new HashMap<>();
        filterParams.put("recordNum", 20);
        filterParams.put("pageIndex", pageIndex);
        filterParams.put("result", "SUCCESS_Running");
        MobileHttpService.getInstance().request(new getPipelineRuningCountCallBack("hGetPipelineFilter", 2), "hGetPipelineFilter", filterParams);
    }

    private void loadRunningPipelines() {
        Map<String, Object> filterParams = new HashMap<>();
        filterParams.put("recordNum", 20);
        filterParams.put("pageIndex", pageIndex);
        filterParams.put("result", "SUCCESS_Running");
        MobileHttpService.getInstance().request(new getPipelineRuningCountCallBack("hGetPipelineFilter", 0), "hGetPipelineFilter", filterParams);
    }

    private class OnScrollChangedListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                if (!loading) {
                    // The last item is visible once the first visible position plus the visible
                    // count reaches the item count, for example 15 + 5 >= 20. bottomReaching, set
                    // when the final page arrives, stops further loads.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        if (!binding.refreshView.bottomReaching) {
                            loading = true;
                            //滚到底部自动上拉加载更多
                            binding.refreshView.loadMore();
                        }

                    }
                }
            }
        }
    }

    public class watchPipelineCallBack extends MobileHttpService.BaseHttpCallback {

        PipeLineRunningItemViewModel model;

        public watchPipelineCallBack(DataBindingAdapter.BindingViewHolder holder, PipeLineRunningItemViewModel model) {
            this.model = model;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            // A reply that arrives after the list fragment is detached is dropped without touching
            // the model.
            if (!listFragment.isAdded()) {
                return;
            }
            if (responseJson == null) {
                return;
            }
            try {
                String status = responseJson.getString("status");
                if (TextUtils.equals(status, "success")) {
                    //收藏、取消收藏成功
                    model.setWatched(!model.isWatched());
                }
            } catch (JSONException e) {
                DevCloudLog.error(PipelineRunningDialog.class.getSimpleName(), "watchPipelineCallBack:" + e.getMessage());
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
        }
    }

    public class getPipelineRuningCountCallBack extends MobileHttpService.BaseHttpCallback {

        private PipelineRunningFragment fragment;
        private int mode;//0为初始化，1为下拉，2为上拉

        public getPipelineRuningCountCallBack(String apiName, int mode) {
            this.mode = mode;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);

            String responseBody = response.getBody();
            // loading is cleared first so a reply of any kind re-enables scroll-triggered loads.
            // Mode 0 clears the data without a notify, mode 1 ends the refresh and clears with a
            // notify, and mode 2 only ends the load-more. Clearing happens before the body is
            // checked, so an empty body in mode 0 or 1 leaves an empty list.
            loading = false;
            if (mode == 0) {
                adapter.getData().clear();
            }
            if (mode == 1) {
                binding.refreshView.finishRefresh(0);
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
            }
            if (mode == 2) {
                binding.refreshView.finishLoadMore(0);
            }

            if (!TextUtils.isEmpty(responseBody)) {
                JSONObject config;
                try {
                    config = new JSONObject(responseBody);
                    String status = config.getString("status");
                    if (TextUtils.equals(status, "success")) {
                        JSONArray pipelineResult = config.getJSONObject("result").getJSONArray("pipelineResult");
                        int totalPage = config.getJSONObject("result").getInt("totalPage");
                        // The badge and the count label show the server's total record count.
                        int runningCount = config.getJSONObject("result").getInt("totalRecord");
                        listFragment.updateBadge((runningCount));
                        // Removing before adding keeps one registration however many pages arrive;
                        // the listener starts only after the first successful reply.
                        binding.rclView.removeOnScrollListener(scrollListener);
                        binding.rclView.addOnScrollListener(scrollListener);
                        // Pages are zero-based, so with totalPage 3 the page at index 2 is the
                        // last: 2 + 1 >= 3 sets bottomReaching, which stops the scroll listener,
                        // and enables pull-up. totalPage 0 also meets the test at index 0.
                        if (pageIndex + 1 >= totalPage) {
                            binding.refreshView.setPullUpEnable(true);
                            binding.refreshView.setBottomReaching(true);
                        }

                        if (pipelineResult.length() > 0) {
                            binding.tvPipelineRunningCount.setText("正在运行的流水线: " + runningCount);
                            for (int recordIndex = 0; recordIndex < pipelineResult.length(); recordIndex++) {
                                // Each row is added to the adapter before setPipelineId and
                                // updateStatus fill its id and icon, and those calls raise no
                                // change notification. A JSONException from any record ends the
                                // loop, keeping the rows already added.
                                PipeLineRunningItemViewModel item = new PipeLineRunningItemViewModel(adapter, pipelineResult.getJSONObject(recordIndex), context, fragment);
                                adapter.addData(item);
                                String recordResult = pipelineResult.getJSONObject(recordIndex).getString("result");
                                String recordStatus = pipelineResult.getJSONObject(recordIndex).getString("status");
                                String id = pipelineResult.getJSONObject(recordIndex).getString("id");

                                item.setPipelineId(id);
                                item.updateStatus(recordResult, recordStatus, id);
                            }
                        } else {
                            // The empty view is set only when the server reports no pages at all;
                            // an empty later page leaves the current rows. It is inflated against
                            // the list's parent for layout parameters without being attached.
                            if (totalPage == 0) {
                                View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_pipeline_view, (ViewGroup) binding.rclView.getParent(), false);
                                adapter.setEmptyView(emptyView);
                            }
                        }
                    } else {
                        // A non-success reply shows the server's error.reason and rolls the page
                        // back as a failure does; if error or reason is missing, the JSONException
                        // is only logged.
                        ViewController.getInstance().showMessage(config.getJSONObject("error").getString("reason"));
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DevCloudLog.error(e);
                }
            }
        }


        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            // A failure clears loading and rolls back a load-more page. In mode 1 it passes 1 to
            // finishRefresh where a reply passes 0; in mode 2 it ends the load-more as a reply
            // does. Mode 0 ends no indicator.
            loading = false;
            if (pageIndex > 0) {
                pageIndex--;
            }
            if (mode == 1) {
                binding.refreshView.finishRefresh(1);
            }
            if (mode == 2) {
                binding.refreshView.finishLoadMore(0);
            }
        }
    }
}
