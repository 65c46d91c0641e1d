/*
 * Shows a paged list of pipelines filtered to the running result, fetched from the
 * "hGetPipelineFilter" service 20 records at a time. Requests start when the tab first becomes
 * visible, on pull-down refresh and on pull-up load-more, and all three share one callback class.
 * That callback's loadMode (0 initial, 1 refresh, 2 load more) decides whether the adapter's list
 * is cleared and which refresh-layout finish method is called. The shared pageIndex is advanced
 * before a load-more request and stepped back on failure or on an error status. The shared loading
 * flag stops the scroll listener from starting overlapping loads. Tapping an item stores its
 * fields and pushes the detail fragment, and the watch button toggles watch state through a second
 * callback.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline;

import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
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

/**
 * [运行中的流水线]
 */
@Deprecated
public class PipelineRunningFragment extends BaseFragment implements View.OnClickListener,
    PipelineRunningAdapter.OnClickItemListener, PullToRefreshLayout.OnPullListener {
    /**
     * Set in onCreateView; both callbacks and the scroll listener use it, so they rely on the view
     * having been created before any response arrives.
     */
    private FragmentPipelineRunningBinding binding;
    private PipelineRunningAdapter adapter;
    /**
     * Zero-based page number sent with every request. onRefresh resets it to 0 and onLoadMore
     * increments it. Failures and error responses decrement it, so if loading page 3 fails from
     * page 2, the next load-more asks for page 3 again.
     */
    private int pageIndex = 0;
    /**
     * Set true only by the scroll listener when it calls autoLoad, and cleared in both onResponse
     * and onFailure, so a scroll cannot start a second load while one is pending.
     */
    private boolean loading = false;
    /**
     * A single instance is kept so each response can remove it before adding it again, leaving
     * exactly one registration.
     */
    private final OnScrollChangedListener scrollListener = new OnScrollChangedListener();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Slides in from the bottom when entering and slides out to the bottom when leaving.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_in);
        } else {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_out);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This loads only when the tab is shown and nothing has been loaded yet. Mode 0 clears
        // the list on response, so a later reload would replace the items instead of appending
        // them.
        if (isVisibleToUser && (adapter == null || adapter.getData().isEmpty())) {
            loadRunningPipelines();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater,
            R.layout.fragment_pipeline_running, container, false);

        // Only on API 23 (Android 6.0) and later, a margin sized to the status bar height is
        // applied to the container.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(binding.rlPipelineContainer,
                0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {

        // Clears the stored total page count, so a value from an earlier list is not read before
        // the first response stores a new one.
        UserInfoStorage.putString("runningTotalPage", "");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Pull-up stays disabled until a successful response enables it, so load-more cannot run
        // before the first page is known.
        binding.refreshView.setPullUpEnable(false);
        binding.refreshView.setOnPullListener(this);
        binding.rclView.setLayoutManager(linearLayoutManager);
        binding.headerBack.setOnClickListener(this);
        //初始化adapter
        adapter = new PipelineRunningAdapter(R.layout.item_pipeline_running);
        adapter.setListener(this);
        binding.rclView.setAdapter(adapter);

    }


    /**
     * 点击流水线条目，打开流水线详情
     */
    @Override public void onItemClick(DataBindingAdapter.BindingViewHolder holder,
                                      PipeLineRunningItemViewModel viewModel) {
        // The item's fields go into UserInfoStorage under "pipelineDetailData" and are stored
        // before pushFragment, so they are in place when the detail screen opens.
        Map<String, String> map = new ArrayMap<>();
        map.put("id", viewModel.getPipelineId());
        map.put("name", viewModel.getName());
        map.put("creator", viewModel.getCreator());
        map.put("time", viewModel.getTime());
        map.put("projectName", viewModel.getProjectName());
        map.put("result", viewModel.getResult());
        map.put("status", viewModel.getStatus());
        UserInfoStorage.putMap("pipelineDetailData", map);

        pushFragment(PipelineDetailFragment.class);
    }


    /**
     * Watch按钮监听
     */
    @Override public void onWatchClick(DataBindingAdapter.BindingViewHolder holder,
                                       PipeLineRunningItemViewModel viewModel) {
        Map<String, String> map = new HashMap<>();
        map.put("pipeline_id", viewModel.getPipelineId());
        // Requests the opposite of the current state. The view model is flipped only after the
        // server reports success in watchPipelineCallBack.
        if (viewModel.isWatched()) {
            map.put("type", "un-watch");
        } else {
            map.put("type", "watch");
        }
        MobileHttpService.getInstance().request(new watchPipelineCallBack(holder, viewModel),
            "hWatchPipeline", map);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.devcloud_pipeline_header_back:
                Animation animation = AnimationUtils.
                    loadAnimation(getActivity(), R.anim.slide_bottom_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        //下拉刷新,把页数重置为 0
        pageIndex = 0;
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("recordNum", 20);
        paramMap.put("pageIndex", pageIndex);
        paramMap.put("result", "SUCCESS_Running");

        // Mode 1 clears the list when the response arrives and ends the refresh animation.
        MobileHttpService.getInstance().request(
            new getPipelineRuningCountCallBack("hGetPipelineFilter", 1),
            "hGetPipelineFilter", paramMap);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is advanced before the request is sent; onFailure or an error status steps it
        // back.
        pageIndex++;
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("recordNum", 20);
        paramMap.put("pageIndex", pageIndex);
        paramMap.put("result", "SUCCESS_Running");

        MobileHttpService.getInstance().request(
            new getPipelineRuningCountCallBack("hGetPipelineFilter", 2),
            "hGetPipelineFilter", paramMap);
    }

    /**
     * Uses the current pageIndex, which is 0 when the tab is first shown.
     */
    private void loadRunningPipelines() {
        //获取过滤结果为Running的流水线
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("recordNum", 20);
        paramMap.put("pageIndex", pageIndex);
        paramMap.put("result", "SUCCESS_Running");

        MobileHttpService.getInstance().request(
            new getPipelineRuningCountCallBack("hGetPipelineFilter", 0),
            "hGetPipelineFilter", paramMap);
    }

    /**
     * get pipeline running count
     */
    public class getPipelineRuningCountCallBack extends MobileHttpService.BaseHttpCallback {
        private PipelineRunningFragment fragment;
        /**
         * 0 is the initial load, 1 is pull-down refresh and 2 is load more. Only 1 and 2 touch the
         * refresh layout's finish methods.
         */
        private int loadMode;

        public getPipelineRuningCountCallBack(String servicename, int loadMode) {
            this.loadMode = loadMode;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            String models = response.getBody();
            // Cleared first, so the next scroll can trigger another load even if parsing below
            // fails.
            loading = false;
            // Modes 0 and 1 both replace the list; only mode 2 keeps existing items and appends
            // the new page.
            if (loadMode == 0) {
                adapter.getData().clear();
            }

            if (loadMode == 1) {
                // Refresh is finished with 0 on any response, even an empty body or error status;
                // onFailure passes 1 instead.
                binding.refreshView.refreshFinish(0);
                adapter.getData().clear();
            }

            if (loadMode == 2) {
                binding.refreshView.loadMoreFinish(0);
            }

            // With an empty body, only the clearing and finish steps above take effect.
            if (!TextUtils.isEmpty(models)) {
                try {
                    JSONObject modelObjects = new JSONObject(models);
                    if (TextUtils.equals(modelObjects.getString("status"), "success")) {
                        JSONArray mainResults = modelObjects.getJSONObject("result").
                            getJSONArray("pipelineResult");
                        int totalPage = modelObjects.getJSONObject("result").getInt("totalPage");
                        UserInfoStorage.putString("runningTotalPage", String.valueOf(totalPage));
                        binding.refreshView.setPullUpEnable(true);

                        // Every successful response runs this, and removing first keeps the
                        // listener registered exactly once.
                        binding.rclView.removeOnScrollListener(scrollListener);
                        binding.rclView.addOnScrollListener(scrollListener);

                        // pageIndex is zero-based and totalPage is a count. For example, totalPage
                        // 3 at pageIndex 2 gives 3 >= 3, so the bottom is marked reached.
                        // totalPage 0 at pageIndex 0 also matches.
                        if (pageIndex + 1 >= totalPage) {
                            binding.refreshView.setBottomReaching(true);
                        }

                        // Each entry's view model is added before its result, status and id are
                        // read from the same JSON object. A missing key throws JSONException, and
                        // entries already added stay in the list.
                        if (mainResults.length() > 0) {
                            for (int pipelineIndex = 0; pipelineIndex < mainResults.length();
                                 pipelineIndex++) {
                                PipeLineRunningItemViewModel viewModel =
                                    new PipeLineRunningItemViewModel(adapter,
                                        mainResults.getJSONObject(pipelineIndex),
                                        PipelineRunningFragment.this.getActivity(),
                                        fragment);
                                adapter.addData(viewModel);

                                String result = mainResults.getJSONObject(pipelineIndex).
                                    getString("result");
                                String status = mainResults.getJSONObject(pipelineIndex).
                                    getString("status");
                                String id = mainResults.getJSONObject(pipelineIndex).
                                    getString("id");

                                viewModel.setPipelineId(id);
                                viewModel.updateStatus(result, status, id);
                            }
                        } else if (totalPage == 0) {
                            View emptyView = LayoutInflater.from(getActivity()).
                                inflate(R.layout.empty_pipeline_view,
                                    (ViewGroup) binding.rclView.getParent(), false);
                            adapter.setEmptyView(emptyView);
                        }

                    } else {
                        // On a non-success status, the server's reason is shown and the page is
                        // stepped back so the same page can be requested again.
                        String errorMessage = modelObjects.getJSONObject("error")
                            .getString("reason");
                        ViewController.getInstance().showMessage(errorMessage);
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
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
            loading = false;
            if (pageIndex > 0) {
                pageIndex--;
            }

            if (loadMode == 1) {
                binding.refreshView.refreshFinish(1);
            }

            if (loadMode == 2) {
                binding.refreshView.loadMoreFinish(0);
            }
        }
    }

    /**
     * watch pipeline
     */
    public class watchPipelineCallBack extends MobileHttpService.BaseHttpCallback {
        private PipeLineRunningItemViewModel viewModel;

        /**
         * Only the view model is kept; the holder argument is not stored.
         */
        public watchPipelineCallBack(DataBindingAdapter.BindingViewHolder holder,
                                     PipeLineRunningItemViewModel viewModel) {
            this.viewModel = viewModel;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            // responseJson is filled by the base callback
            if (!PipelineRunningFragment.this.isAdded() || responseJson == null) {
                return;
            }

            try {
                // The watched flag is toggled locally only when the server replies with status
                // "success".
                if (TextUtils.equals(responseJson.getString("status"), "success")) {
                    viewModel.setWatched(!viewModel.isWatched());
                }

            } catch (JSONException je) {
                DevCloudLog.debug("PipelineRunningFragment", "watchPipelineCallBack:" + je.getMessage());
            }
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
        }
    }

    /**
     * Triggers the refresh layout's load-more when the list is scrolled to its last item.
     */
    private class OnScrollChangedListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = 0;
            int totalItemCount = 0;
            int firstVisibleItemPosition = 0;

            if (layoutManager instanceof LinearLayoutManager) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                // The last item is on screen when first visible position plus visible count
                // reaches the total. For example, with 20 items, first visible 14 and 6 visible,
                // 20 >= 20 triggers. The local flag and the layout's isLoading must both be false.
                if (!loading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && !binding.refreshView.isLoading) {
                    loading = true;
                    binding.refreshView.autoLoad();
                }
            }
        }
    }
}
