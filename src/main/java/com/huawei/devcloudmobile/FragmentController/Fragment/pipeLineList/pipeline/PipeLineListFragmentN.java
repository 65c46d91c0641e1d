/*
 * Shows a paged list of pipelines with a header of recent pipelines, a running-count badge, watch
 * toggles and pull-to-refresh. Each request goes through MobileHttpService with an inner callback
 * class. List loads carry a mode (0 first load, 1 refresh, 2 load more) that decides whether the
 * adapter is cleared and which refresh animation is finished. Rows are drawn only once both the
 * list response and the header outcome are known: the list callback sets listState, setRefreshFlag
 * or onLoadMore sets refreshFlag, and applyHeaderState renders when both are non-empty and then
 * resets both. Detail and search screens exchange data through UserInfoStorage, which
 * setUserVisibleHint reads again to execute a pipeline or to refresh the list.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.PipeLineSearchFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.List.Recycler.PullToRefreshLayout;
import com.huawei.devcloudmobile.View.List.Recycler.RecyclerViewItemAnimator;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.databinding.FragmentPipelineNewBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the header buttons, the row and watch listener of the
 * adapter, and the pull listener of the refresh layout; initViews registers it for each role.
 */
public class PipeLineListFragmentN extends BaseFragment implements View.OnClickListener, PipeLineAdapterN.OnClickItemListener, PullToRefreshLayout.OnPullListener{
    private FragmentPipelineNewBinding binding;
    private PipeLineAdapterN adapter; //列表的adapter
    /**
     * Only fetchPipelineStatus assigns this, pointing it at the list the adapter returns; the
     * status callback then indexes into it with the position found there.
     */
    private ArrayList<PipeLineItemViewModelN> pipelines = new ArrayList<>();
    private HeaderViewPagerController headerController;
    /**
     * Zero-based page of the last list request; load-more increments it, and a failed or rejected
     * request steps it back so the same page is asked for again.
     */
    private int pageIndex = 0;
    /**
     * Set by the scroll listener before it triggers autoLoad and cleared by every list response or
     * failure, so one bottom reach starts at most one load.
     */
    private boolean loading = false; //加载更多状态
    private PipelineRunningDialog runningDialog;
    private boolean firstLoad = true;
    /**
     * Holds "" until a list response arrives, then "true" or "false"; applyHeaderState resets it
     * to "" after rendering.
     */
    private String listState = ""; //rclview接口请求成功回调判断无数据则置为false 否则置为true
    /**
     * Same three values for the header side, set through setRefreshFlag or by onLoadMore and
     * cleared together with listState.
     */
    public String refreshFlag = ""; //header recentPipelineRecyclerView接口请求成功回调判断无数据则置为false 否则置为true
    /**
     * Last page of pipeline JSON received; renderPipelines turns it into rows once
     * applyHeaderState allows it.
     */
    private JSONArray pipelineArray = new JSONArray();
    /**
     * While true the RecyclerView's touch listener consumes every touch; set when a
     * pull-to-refresh starts and cleared when rows are rendered, the page is empty, or the request
     * fails or is rejected.
     */
    private boolean touchBlocked = false;
    /**
     * One shared instance, so the list callback can remove and re-add it without stacking
     * duplicates.
     */
    private final OnScrollChangedListener scrollListener = new OnScrollChangedListener();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pipeline_new, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // On API 23 and up the header is offset by the status bar height through
            // WindowUtils.setMargins.
            WindowUtils.setMargins(binding.pipelineHeader, 0,0,WindowUtils.getStatusBarHeight(getContext()),0);
        }
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(){
        RecyclerViewNoBugLinearLayoutManager manager = new RecyclerViewNoBugLinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        // Pull-up starts disabled; the list callback enables it only when the response reports
        // more than one page.
        binding.refreshView.setPullUpEnable(false);
        binding.refreshView.setOnPullListener(this);
        binding.rclView.setLayoutManager(manager);
        binding.ibPipelineSearch.setOnClickListener(this);
        binding.rlPipelineRunning.setOnClickListener(this);
        binding.headerBack.setOnClickListener(this);
        adapter = new PipeLineAdapterN(R.layout.item_pipeline_new);
        adapter.setClickListener(this);
        binding.rclView.setAdapter(adapter);
        // The controller gets this fragment and the refresh layout and builds its view against the
        // list's parent; the header is attached to the adapter only by applyHeaderState.
        headerController = new HeaderViewPagerController(this,getContext(),binding.refreshView);
        headerController.createView((ViewGroup)binding.rclView.getParent());
        RecyclerViewItemAnimator animator = new RecyclerViewItemAnimator();
        // Add, move and remove animations each run for 500 ms.
        animator.setRemoveDuration(500);
        animator.setMoveDuration(500);
        animator.setAddDuration(500);
        binding.rclView.setItemAnimator(animator);
        binding.rclView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so rows cannot be scrolled or tapped while a
                // refresh is pending.
                return touchBlocked;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On every visible moment any kept running dialog is shown again and paging restarts at
        // page 0.
        if (isVisibleToUser) {
            if (runningDialog != null){
                runningDialog.show();
            }
            pageIndex = 0;
            // A pending pipeline execution takes priority: the stored parameters are sent once and
            // cleared, and the list is reloaded only by executePipeLineCallBack on success.
            Map map = UserInfoStorage.getMap("executePipeLineParams");
            if (map != null){
                MobileHttpService.getInstance().request(new executePipeLineCallBack(), "hExecutePipeLine", map);
                UserInfoStorage.putMap("executePipeLineParams",null);
                return;
            }
            if (isVisibleToUser){
                // The first visible moment loads the header, page 0 with 20 rows and the running
                // count; later visits take the other branch.
                if (firstLoad) {
                    firstLoad = false;
                    headerController.loadRecentPipelines();
                    loadPipelines(pageIndex,20);
                    loadRunningCount();
                } else {
                    // Later visits reload only when needRefreshPipelineList holds "true";
                    // otherwise the header adapter is just redrawn.
                    String isNeedRefresh = UserInfoStorage.getString("needRefreshPipelineList","");
                    if ("true".equals(isNeedRefresh)) {
                        Map map1 = new HashMap();
                        pageIndex = 0;
                        binding.refreshView.setBottomReaching(false);
                        map1.put("recordNum", 20);
                        map1.put("pageIndex", pageIndex);
                        // Mode 1 finishes like a pull-to-refresh load, but unlike onRefresh this
                        // path does not block touches.
                        MobileHttpService.getInstance().request(new getPipeLineListCallBack("hGetPipelineFilter",this,1), "hGetPipelineFilter", map1);
                        headerController.loadRecentPipelines();
                        loadRunningCount();
                    } else {
                        if (headerController.adapter != null) {
                            headerController.adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else {
            // Hiding the fragment hands off to the header controller's refreshCards.
            headerController.refreshCards();
        }
    }

    //根据pipeline id查找条目position并刷新相应的条目状态
    public void fetchPipelineStatus(String pipeline_id) {
        // Rows store the pipeline id in their description, so the lookup compares against
        // getDescription; position stays -1 when the id is absent, and the callback then updates
        // nothing.
        pipelines = (ArrayList<PipeLineItemViewModelN>) adapter.getData();
        int position = -1;
        for (int i = 0; i < pipelines.size(); i++) {
            if (pipeline_id.equals(pipelines.get(i).getDescription())) {
                position = i;
                break;
            }
        }
        Map map = new HashMap();
        map.put("pipeline_id", pipeline_id);
        MobileHttpService.getInstance().request(new getPipeLineStatusCallBack("hGetPipeLineStatus", position), "hGetPipeLineStatus", map);
    }

    @Override
    protected void onFirstShow() {
        super.onFirstShow();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public class getPipeLineStatusCallBack extends MobileHttpService.BaseHttpCallback {
        private int position;

        public getPipeLineStatusCallBack(String s, int position) {
            this.position = position;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            // Responses arriving after the fragment is detached are dropped before any view is
            // touched.
            if(!isAdded()){
                return;
            }
            String string = response.getBody();
            if (!TextUtils.isEmpty(string)) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String status = jsonObject.getString("status");
                    if (TextUtils.equals(status, "success")) {
                        // Reads result.cddl.states and result.cddl.workflow.buildId; a missing key
                        // throws JSONException, which is caught and leaves the row unchanged.
                        if (jsonObject.optJSONObject("result") != null && jsonObject.optJSONObject("result").getJSONObject("cddl") != null) {
                            JSONObject states = jsonObject.getJSONObject("result").getJSONObject("cddl").getJSONObject("states");
                            String buildId = jsonObject.getJSONObject("result").getJSONObject("cddl").getJSONObject("workflow").getString("buildId");
                            // The bounds check also covers the list having shrunk since the
                            // position was found.
                            if (position >= 0 && pipelines.size() > position) {
                                PipeLineItemViewModelN item = pipelines.get(position);
                                // The build id is kept in statusText, which onItemClick forwards
                                // as workflowBuildId.
                                item.setStatusText(buildId);
                                PipeLineItemViewModelN pipeLineItemViewModelN = applyStates(states, item);
                                // applyStates edits this same item and returns it, and setData
                                // puts it back at that position.
                                adapter.setData(position,pipeLineItemViewModelN);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NoSuchElementException e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_pipeline_search:
                // Dismissing first clears runningDialog, so the dialog is not shown again when
                // this fragment becomes visible after the search page.
                dismissRunningDialog();
                pushFragment(PipeLineSearchFragment.class);
                break;
            case R.id.rl_pipeline_running:
                // The dialog is kept in runningDialog so setUserVisibleHint can show it again
                // after the fragment was hidden.
                runningDialog = new PipelineRunningDialog(getActivity(),R.style.PropertySelectionDialog,this);
                runningDialog.show();
                break;
            case R.id.devcloud_pipeline_header_back:
                closePage();
                break;
        }
    }

    //条目点击事件
    @Override
    public void onItemClick(DataBindingAdapter.BindingViewHolder holder, PipeLineItemViewModelN item) {
        // Detail data goes through UserInfoStorage under pipelineDetailData, with the pipeline id,
        // held in description, also stored under pipeline_id.
        Map map = new ArrayMap();
        map.put("id", item.getDescription());
        map.put("name", item.getName());
        map.put("creator", item.getCreator());
        map.put("time", item.getDisplayTime());
        map.put("projectName", item.getProjectName());
        map.put("result", item.getResult());
        map.put("status", item.getStatus());
        // workflowBuildId is present only once a status fetch has stored a build id in statusText.
        if (!TextUtils.isEmpty(item.getStatusText())) {
            map.put("workflowBuildId", item.getStatusText());
        }
        UserInfoStorage.putMap("pipelineDetailData", map);
        UserInfoStorage.putString("pipeline_id", item.getDescription());
        dismissRunningDialog();
        pushFragment(PipelineDetailFragment.class);
    }

    //关注按钮点击事件
    @Override
    public void onActionClick(DataBindingAdapter.BindingViewHolder holder, PipeLineItemViewModelN item) {
        // The request type follows the current state: watched rows send un-watch, others watch;
        // the local flag flips only in the callback on success.
        Map map = new HashMap();
        map.put("pipeline_id", item.getDescription());
        if (item.isWatched()){
            map.put("type","un-watch");
        } else {
            map.put("type","watch");
        }
        MobileHttpService.getInstance().request(new watchPipelineCallBack(holder,item), "hWatchPipeline", map);
    }

    //刷新
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Restarts at page 0, clears the bottom-reached mark and reloads list, header and running
        // count together; touches stay blocked until the list is rendered or the request ends
        // without rows.
        Map map1 = new HashMap();
        pageIndex = 0;
        binding.refreshView.setBottomReaching(false);
        map1.put("recordNum", 20);
        map1.put("pageIndex", pageIndex);
        MobileHttpService.getInstance().request(new getPipeLineListCallBack("hGetPipelineFilter",this,1), "hGetPipelineFilter", map1);
        touchBlocked = true;
        headerController.loadRecentPipelines();
        loadRunningCount();
    }

    //加载更多
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Load-more does not reload the header, so the header flag is set here from the current
        // header state. This lets applyHeaderState render the next page when only the list
        // response comes back.
        refreshFlag = adapter.getHeaderLayoutCount() > 0 ? "true" : "false";
        // Moves to the next zero-based page; the callbacks step pageIndex back if the request
        // fails or is rejected.
        pageIndex += 1;
        Map map = new HashMap();
        map.put("recordNum",20);
        map.put("pageIndex",pageIndex);
        MobileHttpService.getInstance().request(new getPipeLineListCallBack("hGetPipelineFilter",this,2),"hGetPipelineFilter",map);
    }

    //执行中角标
    public void updateBadge(int runningCount){
        // Three bands: 0 hides the badge, 1 to 9 show the number, 10 or more show 9+; a negative
        // count changes nothing. Example: 12 shows 9+.
        if (runningCount == 0){
            binding.rlPipelineRunning.setVisibility(View.INVISIBLE);
        } else if (0 < runningCount && runningCount < 10){
            binding.rlPipelineRunning.setVisibility(View.VISIBLE);
            binding.tvPipelineRunningCount.setText(runningCount+"");
        } else if (runningCount >= 10){
            binding.rlPipelineRunning.setVisibility(View.VISIBLE);
            binding.tvPipelineRunningCount.setText("9+");
        }
    }

    /**
     * Mode 0 clears the adapter and finishes the refresh animation on response, but leaves the
     * refresh layout untouched on failure.
     */
    private void loadPipelines(int pageIndex, int recordNum){
        Map map = new HashMap();
        map.put("recordNum",recordNum);
        map.put("pageIndex",pageIndex);
        MobileHttpService.getInstance().request(new getPipeLineListCallBack("hGetPipelineFilter",this,0),"hGetPipelineFilter",map);
    }

    private void loadRunningCount(){
        Map map = new HashMap();
        // Filters on SUCCESS_Running; the badge uses the response's totalRecord, so the page size
        // of 10 does not cap the count.
        map.put("recordNum",10);
        map.put("pageIndex",0);
        map.put("result","SUCCESS_Running");
        MobileHttpService.getInstance().request(new getPipelineRuningCountCallBack("hGetPipelineFilter"),"hGetPipelineFilter",map);
    }

    //关注pipeline接口回调
    public class watchPipelineCallBack extends MobileHttpService.BaseHttpCallback {
        private PipeLineItemViewModelN pipeline;
        public watchPipelineCallBack(DataBindingAdapter.BindingViewHolder holder, PipeLineItemViewModelN pipeline){
            this.pipeline = pipeline;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            if(!isAdded()){
                return;
            }
            // responseJson comes from the base callback; when it is null nothing changes.
            if (responseJson != null){
                try {
                    String status = responseJson.getString("status");
                    if (TextUtils.equals(status,"success")){
                        //成功的情况下更改条目的watch状态 并且对条目位置进行相应的穿插调整
                        if (!pipeline.isWatched()){
                            StatisticsManager.create(getActivity())
                                    .trackEvent("pipelinelistpage_collection_count");
                        }
                        pipeline.setWatched(!pipeline.isWatched());
                        List<PipeLineItemViewModelN> pipelineItemViewModels = adapter.getData();
                        // Watched rows are kept as a leading run. The row is removed and
                        // reinserted at index 0 when it became watched, or right after the leading
                        // watched run when it was unwatched. Example: [A*,B*,C*,D] with B
                        // unwatched becomes [A*,C*,D] after removal, watchedCount is 2, B goes to
                        // index 2 giving [A*,C*,B,D], and the move is 1 to 2 plus the header
                        // count.
                        if (pipelineItemViewModels.size() == 1){
                            //就一条条目的话不存在排序变化，故不作变化
                        } else {
                            int pipelineItemOri = pipelineItemViewModels.indexOf(pipeline);//条目在列表中的位置
                            int headerCount = adapter.getHeaderLayoutCount(); //当前列表的头部数量
                            pipelineItemViewModels.remove(pipeline); //移除条目
                            int watchedCount = 0;
                            // The run is counted only for an unwatched row; a newly watched row
                            // keeps watchedCount 0 and moves to the top.
                            if (!pipeline.isWatched()) {
                                for (PipeLineItemViewModelN pipelinePositionItemModel: pipelineItemViewModels) {
                                    if (!pipelinePositionItemModel.isWatched()) {
                                        break;
                                    } else {
                                        watchedCount++;
                                    }
                                }
                            }
                            // When the target equals the old index the row is put back where it
                            // was and no move is notified.
                            if (watchedCount != pipelineItemOri){
                                //真实调整条目顺序
                                pipelineItemViewModels.add(watchedCount,pipeline); //原位移除以后插入相应的index
                                // Adapter positions include header views, so both indexes are
                                // shifted by headerCount.
                                adapter.notifyItemMoved(pipelineItemOri + headerCount,watchedCount + headerCount);//原位置+头部数量 移动到 调整后位置+头部数量
                                ((RecyclerViewItemAnimator) binding.rclView.getItemAnimator()).setOnItemAnimatorListener(new RecyclerViewItemAnimator.OnItemAnimatorListener() {
                                    @Override
                                    public void onAnimationStart() {
                                        binding.refreshView.setEnable(false);
                                    }

                                    @Override
                                    public void onAnimationEnd() {
                                        binding.refreshView.setEnable(true);
                                    }
                                });
                                // Re-anchors the scroll on the row below the first visible one at
                                // its current top offset, so the visible rows stay in place after
                                // the move.
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)binding.rclView.getLayoutManager();
                                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                                int firstVisibleTop = linearLayoutManager.findViewByPosition(firstVisibleItemPosition + 1).getTop();
                                linearLayoutManager.scrollToPositionWithOffset(firstVisibleItemPosition+1, firstVisibleTop);
                            } else {
                                pipelineItemViewModels.add(pipelineItemOri,pipeline);
                            }
                        }
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("PipeLineListFragmentN","watchPipelineCallBack:"+e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
        }
    }

    //获取我的流水线状态 刷新list
    public class getPipeLineListCallBack extends MobileHttpService.BaseHttpCallback{
        private PipeLineListFragmentN fragment;
        /**
         * 0 first load, 1 refresh, 2 load more.
         */
        private int loadMode;
        public getPipeLineListCallBack(String s, PipeLineListFragmentN fragment, int loadMode){
            this.fragment = fragment;
            this.loadMode = loadMode;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            String string = response.getBody();
            // Modes 0 and 1 finish the refresh animation and clear the rows before the body is
            // parsed, so a rejected or unparsable response leaves the list empty; mode 2 only
            // finishes load-more and appends.
            if (loadMode == 0){
                binding.refreshView.refreshFinish(0);
                adapter.getData().clear();
            }
            if (loadMode == 1){
                binding.refreshView.refreshFinish(0);
                adapter.getData().clear();
            }
            if (loadMode == 2){
                binding.refreshView.loadMoreFinish(0);
            }
            loading = false;
            if (!TextUtils.isEmpty(string)) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String status = jsonObject.getString("status");
                    if (TextUtils.equals(status,"success")){
                        JSONArray jsonarray = jsonObject.getJSONObject("result").getJSONArray("pipelineResult");
                        int record = jsonObject.getJSONObject("result").getInt("totalRecord");
                        int totalPage = jsonObject.getJSONObject("result").getInt("totalPage");
                        // Removing before adding keeps exactly one copy of the scroll listener
                        // however many pages arrive.
                        binding.rclView.removeOnScrollListener(scrollListener);
                        binding.rclView.addOnScrollListener(scrollListener);
                        // A single page disables pull-up; otherwise the bottom is marked reached
                        // when the current zero-based page is the last. Example: totalPage 3 and
                        // pageIndex 2 give 3 >= 3, so bottom reached.
                        if(totalPage == 1){
                            binding.refreshView.setPullUpEnable(false);
                        } else {
                            binding.refreshView.setPullUpEnable(true);
                            if (pageIndex + 1 >= totalPage){
                                binding.refreshView.setBottomReaching(true);
                            }
                        }
                        // A non-empty page is stored and offered to applyHeaderState, which
                        // renders only if the header outcome is already known; otherwise rendering
                        // waits for setRefreshFlag.
                        if(jsonarray.length() > 0){
                            listState = "true";
                            pipelineArray = jsonarray;
                            applyHeaderState();
                        } else {
                            // An empty page releases touches without calling applyHeaderState, so
                            // a later setRefreshFlag renders no rows and resets both flags. The
                            // empty view is installed only when there are no pages at all and the
                            // fragment is attached.
                            touchBlocked = false;
                            listState = "false";
                            pipelineArray = jsonarray;
                            if (totalPage == 0 && isAdded()){
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_pipeline_view, (ViewGroup) binding.rclView.getParent(), false);
                                adapter.setEmptyView(view);
                            }
                        }
                    } else {
                        // A non-success status shows the server's error.reason and steps back one
                        // page so load-more asks for it again.
                        touchBlocked = false;
                        ViewController.getInstance().showMessage(jsonObject.getJSONObject("error").getString("reason"));
                        if (pageIndex > 0)
                            pageIndex -= 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DevCloudLog.error(e);
                }
            }
        }


        @Override
        public void onFailure(BaseException e) {
            // Releases the loading and touch locks and steps back one page. Mode 1 finishes the
            // refresh with code 1, mode 2 finishes load-more with 0, and mode 0 leaves the refresh
            // layout as it is.
            super.onFailure(e);
            loading = false;
            touchBlocked = false;
            if (pageIndex > 0){
                pageIndex -=1;
            }
            if (loadMode == 1){
                binding.refreshView.refreshFinish(1);
            }
            if (loadMode == 2) {
                binding.refreshView.loadMoreFinish(0);
            }
        }
    }

    //获取执行中pipeline的数量
    public class getPipelineRuningCountCallBack extends MobileHttpService.BaseHttpCallback{

        public getPipelineRuningCountCallBack(String s){
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            String string = response.getBody();
            if (!TextUtils.isEmpty(string)) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String status = jsonObject.getString("status");
                    if (TextUtils.equals(status, "success")) {
                        // Same bands as updateBadge: 0 hides, 1 to 9 show the count, 10 or more
                        // show 9+.
                        int count = jsonObject.getJSONObject("result").getInt("totalRecord");
                        if (count == 0){
                            binding.rlPipelineRunning.setVisibility(View.INVISIBLE);
                        } else if (0 < count && count < 10){
                            binding.rlPipelineRunning.setVisibility(View.VISIBLE);
                            binding.tvPipelineRunningCount.setText(count+"");
                        } else if (count >= 10){
                            binding.rlPipelineRunning.setVisibility(View.VISIBLE);
                            binding.tvPipelineRunningCount.setText("9+");
                        }
                    } else {
                        ViewController.getInstance().showMessage(jsonObject.getJSONObject("error").getString("reason"));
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
        }
    }

    //执行pipeline回调
    public class executePipeLineCallBack extends MobileHttpService.BaseHttpCallback{

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            if(!isAdded()){
                return;
            }
            DevCloudLog.debug("PipeLineListFragmentN","executePipeLineCallBack:"+response.getBody());
            try {
                // On success the list is reloaded in mode 0 from pageIndex, which
                // setUserVisibleHint set to 0 before sending, together with the running count and
                // the header.
                String status = responseJson.getString("status");
                if(TextUtils.equals(status,"success")){
                    loadPipelines(pageIndex,20);
                    loadRunningCount();
                    headerController.loadRecentPipelines();
                }
            } catch (JSONException e) {
                DevCloudLog.error("PipeLineListFragmentN","executePipeLineCallBack:"+e.getMessage());
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
        }
    }


    private class OnScrollChangedListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager){
                // Loads the next page when the last item is on screen, that is first visible plus
                // visible count reaches the item count. Example: 40 items, first visible 33 and 7
                // visible give 40 >= 40. Lists of 20 items or fewer never auto-load, and a load in
                // progress or a manual pull-up blocks it.
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                int pastVisibleItems = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();

                //条目总数 > 20 && 滚动到底部 && 非上拉加载状态 加载下一页数据
                if (!loading && (visibleItemCount + pastVisibleItems) >=totalItemCount && totalItemCount > 20 && !binding.refreshView.isPullingUp) {
                    // loading is set before autoLoad so further scroll events start no second load
                    // before the callback clears it.
                    loading = true;
                    binding.refreshView.autoLoad();
                }
            }
        }
    }

    //流水线状态处理
    public PipeLineItemViewModelN applyStates(JSONObject jsonObject, PipeLineItemViewModelN itemViewModel) {
        // Keys containing Task_ are treated as tasks and all others as stages, each visited in the
        // order keys() yields them.
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> allStates = new ArrayList<String>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String s = iterator.next();
            if (s.contains("Task_")) {
                titles.add(s);
            } else {
                allStates.add(s);
            }
        }
        //顺序遍历查找 失败的stage直接退出
        for (int i = 0; i < allStates.size(); i++) {
            try {
                JSONObject object = jsonObject.getJSONObject(allStates.get(i));
                String result = jsonObject.getJSONObject(allStates.get(i)).optString("result");
                itemViewModel.setExpanded(true);
                if ("FAILED".equals(result)) {
                    if (!TextUtils.isEmpty(object.optString("displayName"))) {
                        itemViewModel.setExecutor(object.optString("displayName"));
                    } else {
                        itemViewModel.setExecutor(object.optString("name"));
                    }
                    break;
                } else {
                    itemViewModel.setExecutor(getString(R.string.pipeline_dont_have_failed_state));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //顺序遍历查找 失败的task直接退出
        for (int i = 0; i < titles.size(); i++) {
            try {
                JSONObject object = jsonObject.getJSONObject(titles.get(i));

                String result = jsonObject.getJSONObject(titles.get(i)).optString("result");
                String status = jsonObject.getJSONObject(titles.get(i)).optString("status");
                if ("FAILED".equals(result)) {
                    itemViewModel.setBusy(true);
                    if (!TextUtils.isEmpty(object.optString("displayName"))) {
                        itemViewModel.setStartTime(object.getString("displayName"));
                    } else {
                        itemViewModel.setStartTime(object.optString("name"));
                    }
                    break;
                } else {
                    itemViewModel.setBusy(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return itemViewModel;
    }

    public void dismissRunningDialog(){
        // Clearing the reference keeps setUserVisibleHint from showing the dialog again.
        if (runningDialog != null){
            runningDialog.dismiss();
            runningDialog = null;
        }
    }

    public void setRefreshFlag(String refreshFlag){
        // Records the header outcome, "true" or "false", and re-checks whether rows can be
        // rendered now.
        this.refreshFlag = refreshFlag;
        applyHeaderState();
    }

    private void applyHeaderState(){
        // Renders only when both flags are set, then clears both so the next response pair starts
        // fresh. Without a header, the header view is added after the rows only when both are
        // "true"; with a header, it is removed before rendering only when the list has rows and
        // the header reported none. Otherwise rows are rendered and the header is left as it is.
        if (adapter.getHeaderLayoutCount() == 0){ //当前没有header的情况：contentview不存在的情况下
            if (!TextUtils.isEmpty(refreshFlag) && !TextUtils.isEmpty(listState)){ //两个接口都回调
                if ("true".equals(refreshFlag) && "true".equals(listState)){ //情况1：contentview不存在 recent recycler有数据 contentview需存在
                    renderPipelines();
                    adapter.addHeaderView(headerController.getRootView());
                } else{ //情况2：contentview不存在 recent recycler无数据 contentview不需存在
                    renderPipelines();
                }
                refreshFlag = "";
                listState = "";
            }
        } else { //当前有headerview的情况 contentview存在的情况下
                if (!TextUtils.isEmpty(refreshFlag) && !TextUtils.isEmpty(listState)){ //两个接口都回调
                    if ("true".equals(listState) && "false".equals(refreshFlag)){ //情况1：contentview存在 recent recycler无数据 contentview需不存在
                        adapter.removeAllHeaderView();
                        renderPipelines();
                    } else { //情况2：contentview存在 recent recycler有数据 contentview不需不存在
                        renderPipelines();
                    }
                refreshFlag = "";
                listState = "";
            }
        }
    }

    private void renderPipelines(){
        DevCloudLog.debug("setRecyclerData error:", "setRecyclerData");
        try {
            // Appends one row per entry of pipelineArray; clearing happens earlier in the list
            // callback, so load-more pages add to the end. The id is copied into the description,
            // which the other methods use as the pipeline id.
            for (int i = 0; i < pipelineArray.length(); i++) {
                PipeLineItemViewModelN item = new PipeLineItemViewModelN(adapter, pipelineArray.getJSONObject(i), getActivity(), this);
                adapter.addData(item);
                // A missing result, status or id throws after the row is already added, stops the
                // remaining entries and leaves touchBlocked unchanged.
                String result = pipelineArray.getJSONObject(i).getString("result");
                String status = pipelineArray.getJSONObject(i).getString("status");
                String id = pipelineArray.getJSONObject(i).getString("id");
                item.setDescription(id);
                item.updateStatus(result, status, id);
            }
            touchBlocked = false;
        } catch (JSONException e) {
            DevCloudLog.debug("setRecyclerData error:", e.getMessage());
            DevCloudLog.error(e);
        }
    }

}
