/*
 * Shows one pipeline's latest run or a chosen past run as an expandable list of stages and tasks,
 * with a summary header, a task-log web page and actions to run, stop, approve, abort, watch and
 * share. Data comes from two requests, one for the CDDL and one for the run status, and parseData
 * stores either response into the latest set of fields or the history set before rendering. For
 * some latest-run states a repeating timer asks for the status again. Some state also passes
 * through UserInfoStorage keys that are read at start and written before other pages open.
 * refreshDetail must run after initViews, because parsing uses the adapter, layout manager and
 * dialogs created there.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.Constants.HttpCache;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.FragmentManagement;
import com.huawei.devcloudmobile.FragmentController.Interface.FragmentInterface;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.Web.DevCloudChromeClient;
import com.huawei.devcloudmobile.View.Web.DevCloudWebClient;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.WxShare.ShareUtil;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.databinding.PipelineDetailBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流水线详情页面
 *
 */
public class PipelineDetailFragment extends BaseFragment implements View.OnClickListener, PipelineRecordsDialog.OnItemChooseListener, PipelineRecyclerAdapter.OnClickListener {

    private PipelineDetailBinding binding;
    private PipelineRecyclerAdapter adapter;
    /**
     * Adapter rows. Each entry is cast to a stage view model elsewhere, and row i is assumed to be
     * stage i of the root-task list being shown.
     */
    private ArrayList<MultiItemEntity> items; //列表数据
    private LinearLayoutManager layoutManager; //列表布局管理
    private PipelineParamsDialog paramsDialog; //参数列表
    /**
     * Filled only by a successful parameters response. While it is null, tapping run does nothing.
     */
    private JSONArray executeParams; //执行流水线的参数
    private JSONArray latestParams; //最近一次执行的参数
    private JSONArray historyParams; //历史记录的执行参数
    private JSONArray historyRecords; //历史记录
    /**
     * Stage state objects of the chosen past run, in the order generateTasks visits the stages.
     * Cleared before each history parse.
     */
    private ArrayList<JSONObject> historyRootTasks = new ArrayList<>();
    /**
     * Maps each stage name to its ordered task states for the past run. The linked map keeps the
     * stage visit order. A stage with no entry in the flow object gets no key here.
     */
    private HashMap<String, ArrayList<JSONObject>> historyTasksByStage = new LinkedHashMap<>();
    /**
     * Stays -1 until the cached detail map or a parsed workflow sets it.
     */
    private int historyStatus = -1; //历史执行记录的状态
    private JSONObject historyWorkflow; //历史记录的workflow信息
    private JSONObject historyStates; //历史看记录的states信息
    private JSONObject historyFlow; //历史记录的flow统计
    /**
     * Latest-run counterpart of the history stage list. fetchParams, checkIfNeedShowAlert and the
     * list builders read it.
     */
    private ArrayList<JSONObject> latestRootTasks = new ArrayList<>();
    private Map<String, ArrayList<JSONObject>> latestTasksByStage = new LinkedHashMap<>();
    /**
     * Drives polling, the start button and alerts. It is set from the cached detail map or the
     * parsed workflow, or set ahead of time to 5 or 6 while an execute, stop or abort request is
     * pending.
     */
    private int latestStatus = -1; //最近一次执行的状态
    private JSONObject latestWorkflow; //最后一条记录的workflow信息
    private JSONObject latestStates; //最后一条记录的states信息
    private JSONObject latestFlow; //最后一条记录的flow统计
    /**
     * Keys are the task or stage names whose alert has already been raised, so each poll does not
     * show the same dialog again. Cleared when a run is started and when the start button is
     * tapped in state 7.
     */
    private Map<String, Boolean> shownAlerts = new HashMap<>(); //已提示的弹框
    /**
     * Non-null while polling. It is set back to null after cancel, because a cancelled Timer
     * cannot accept new tasks.
     */
    private Timer pollTimer; //轮训状态
    private PipelineInfoItemViewModel infoViewModel; //流水线信息的VM
    /**
     * Set to true by showTaskLog and false by showStageList. hideTaskLog and onTaskClick choose
     * their animations from it.
     */
    private Boolean taskLogExpanded = false; //task日志是否展开
    /**
     * Chooses which of the two data sets is rendered into the list. A parse of the other set only
     * touches header fields.
     */
    private Boolean showingHistory = false; //是否显示历史记录
    /**
     * Saved before an execute request so that a failed request can restore the mode.
     */
    private Boolean previousShowingHistory = false; //之前是否显示历史记录
    /**
     * Status before a change made ahead of the server, restored when execute or stop fails.
     */
    private int savedStatus; //备份的流水线状态
    /**
     * Taken from whichever workflow updatePipelineInfo read last. Used in submit, abort and
     * task-log requests.
     */
    private String buildId; //执行流水线需要的ID
    /**
     * Compared with buildId in updatePipelineInfo to keep the starting label until the server
     * reports a different build.
     */
    private String executedBuildId; //点击执行的buildId
    /**
     * Set by scrollToRunningTask and consumed by the next onScrolled call, which centers the
     * target row.
     */
    private Boolean scrollToTaskPending = false; //是否需要滚动到正在运行的任务
    private int scrollTargetPosition; //需要滚动的位置
    private String pipelineId; //流水线的ID
    private PipelineRecordsDialog recordsDialog; //历史执行记录
    /**
     * True until the first render after refreshDetail. Chooses a full rebuild of the rows over an
     * in-place update.
     */
    private Boolean firstLoad = true;
    /**
     * Map cached in UserInfoStorage. Its workflowBuildId is sent when fetching a past run's
     * status.
     */
    private Map<String, String> detailData; //流水线的信息

    /**
     * Inflates the binding, builds the views, then loads data, in that order. It resets
     * "needRefreshPipelineList" to "false"; the execute, stop and watch callbacks later set it to
     * "true".
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.pipeline_detail, container, false);
        initViews();
        refreshDetail();
        UserInfoStorage.putString("needRefreshPipelineList", "false");
        return binding.getRoot();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        //API 23及以上为顶部留出间距
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The header gets a margin and both the list and log containers a top padding equal to
            // the status bar height, so content starts below the bar.
            WindowUtils.setMargins(binding.flHeader, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
            binding.rlList.setPadding(0, WindowUtils.getStatusBarHeight(getContext()), 0, 0);
            binding.rlLog.setPadding(0, WindowUtils.getStatusBarHeight(getContext()), 0, 0);
        }
        //初始化列表
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recycler.setLayoutManager(layoutManager);
        // The adapter is built with the items field as it is at this point. parseData later passes
        // real rows through replaceData.
        adapter = new PipelineRecyclerAdapter(items);
        adapter.setOnClickListener(this);
        binding.recycler.setAdapter(adapter);

        binding.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the list while the summary header is visible collapses it into the
                // compact task view.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && binding.rlHeader1.getVisibility() == View.VISIBLE) {
                    showTaskLog();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Works only once per request. The flag is cleared before smoothScrollBy, which
                // fires onScrolled again and would otherwise repeat the centering. If no scroll
                // happens, the flag stays set until the next scroll event.
                if (scrollToTaskPending) {
                    DevCloudLog.debug("PipelineDetailFragment", "scrollToMiddle");
                    Rect bounds = new Rect();
                    binding.recycler.getGlobalVisibleRect(bounds);
                    int recyclerHeight = bounds.bottom - bounds.top;
                    scrollToTaskPending = false;
                    View targetView = layoutManager.findViewByPosition(scrollTargetPosition);
                    if (targetView != null) {
                        DevCloudLog.debug("PipelineDetailFragment", "top:" + targetView.getTop());
                        // Centers the row. For example, with a visible height of 1000 px and the
                        // target top at 0 after the jump, dy is 0 - 500 = -500, which moves the
                        // row down to 500 px, the middle.
                        binding.recycler.smoothScrollBy(0, targetView.getTop() - recyclerHeight / 2);
                    }
                }
            }
        });
        //绑定事件
        binding.ivParam.setOnClickListener(this);
        binding.ivHistory.setOnClickListener(this);
        binding.ivLeftIcon.setOnClickListener(this);
        binding.ivStatusIcon.setOnClickListener(this);
        binding.ivBack.setOnClickListener(this);
        binding.ivBack2.setOnClickListener(this);
        binding.ivFlag.setOnClickListener(this);
        binding.ivShare.setOnClickListener(this);
        // These buttons stay disabled until data arrives. parseData enables param, icons, flag and
        // share, and the records callback enables history.
        binding.ivParam.setClickable(false);
        binding.ivHistory.setClickable(false);
        binding.ivLeftIcon.setClickable(false);
        binding.ivStatusIcon.setClickable(false);
        binding.ivFlag.setClickable(false);
        binding.ivShare.setClickable(false);
        binding.webview.setWebViewClient(new DevCloudWebClient());
        binding.webview.setWebChromeClient(new DevCloudChromeClient());
        //设置WebView
        WebSettings webSettings = binding.webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        //参数弹框
        paramsDialog = new PipelineParamsDialog(getContext(), R.style.PropertySelectionDialog);
        //历史记录弹框
        recordsDialog = new PipelineRecordsDialog(getContext(), R.style.PropertySelectionDialog);
    }

    /**
     * 刷新界面
     */
    private void refreshDetail() {
        // Reset so that the next parse of the shown data set rebuilds the rows instead of patching
        // old ones.
        firstLoad = true;
        detailData = UserInfoStorage.getMap("pipelineDetailData"); //从缓存中读取值
        if (detailData != null) {
            pipelineId = detailData.get("id");
            // In history mode the existing view model is updated in place. It was created by an
            // earlier call made in latest mode.
            if (showingHistory) {
                historyStatus = Utils.getPipelineState(detailData.get("result"), detailData.get("status"));
                infoViewModel.updateFrom(detailData.get("name"),
                        detailData.get("creator"),
                        detailData.get("projectName"),
                        detailData.get("workflowBuildId"),
                        historyStatus,
                        detailData.get("executor"),
                        detailData.get("time"));
            } else {
                latestStatus = Utils.getPipelineState(detailData.get("result"), detailData.get("status"));
                infoViewModel = new PipelineInfoItemViewModel(detailData.get("name"),
                        detailData.get("creator"),
                        detailData.get("projectName"),
                        detailData.get("workflowBuildId"),
                        latestStatus,
                        detailData.get("executor"),
                        detailData.get("time"));
            }
            binding.setViewModel(infoViewModel);
        } else {
            // With no cached map the header is blank and only the current latest status carries
            // over.
            infoViewModel = new PipelineInfoItemViewModel("", "", "", "", latestStatus, "", "");
            binding.setViewModel(infoViewModel);
        }
        // One-shot fallback: the id is read from "pipeline_id" and the key is cleared so a later
        // open does not reuse it.
        if (TextUtils.isEmpty(pipelineId)) {
            pipelineId = UserInfoStorage.getString("pipeline_id", "");
            UserInfoStorage.putString("pipeline_id", "");
        }
        JSONObject jsonObject = UserInfoStorage.getJson("pipelineTaskJsonObject", null);
        if (jsonObject != null) {
            DevCloudLog.debug("PipelineDetailFragment", "pipelineTaskJsonObject:" + jsonObject.toString());
            // Cached status-shaped JSON is parsed as latest data, so the list can render before
            // any network reply.
            parseData(jsonObject, false, false);
        }
        //获取流水线信息
        if (showingHistory) {
            // History mode fetches the past run's status. Status 2 fetches the CDDL. Statuses 3,
            // 5, 6 and 7 start polling, whose first run fires at once. Any other status makes a
            // single status request. Records are fetched in every case.
            fetchStatus(true);
        } else if (latestStatus == 2) { //新建时未执行
            fetchCddl(false);
        } else if (latestStatus == 3 || latestStatus == 5 || latestStatus == 6 || latestStatus == 7) {
            if (pollTimer == null) {
                startPolling();
            }
        } else {
            fetchStatus(false);
        }
        fetchRecords();
    }

    /**
     * 缓存水流线任务日志
     *
     * @param task 任务信息
     */
    private void cachePipelineLog(PipelineTaskItemViewModel task) {
        // Prefetches the logs of one task. Nothing is sent when the task has no actual build
        // number. Each of the two requests is first marked pending in HttpCache under the same
        // name that is used as the request key and the async callback key.
        DevCloudLog.debug("PipelineDetailFragment", "cachePipelineLog");
        if (!TextUtils.isEmpty(task.getActualBuildNumber())) {
            //cache "get logs history exist" params
            HttpCache.markPending("hGetIsJobHistoryExist");
            Map<String, Object> isJobHistoryExistParams = new HashMap<>();
            isJobHistoryExistParams.put("job_id", task.getTaskId());
            isJobHistoryExistParams.put("actual_buildNum", task.getActualBuildNumber());
            isJobHistoryExistParams.put("task_type", task.getTaskType());
            MobileHttpService.getInstance().request(new HttpServiceResultWebImpl.HttpServiceAsyncResultCallback("hGetIsJobHistoryExist"), "hGetIsJobHistoryExist", isJobHistoryExistParams);
            //cache "get logs" params
            HttpCache.markPending("hGetPipelineLog");
            Map<String, Object> pipelineLogParams = new HashMap<>();
            pipelineLogParams.put("pipeline_id", pipelineId);
            pipelineLogParams.put("task_name", task.getTaskName());
            pipelineLogParams.put("build_id", task.getBuildId());
            pipelineLogParams.put("task_type", task.getTaskType());
            pipelineLogParams.put("task_id", task.getTaskId());
            MobileHttpService.getInstance().request(new HttpServiceResultWebImpl.HttpServiceAsyncResultCallback("hGetPipelineLog"), "hGetPipelineLog", pipelineLogParams);
        }
    }

    /**
     * 启动轮询
     */
    private void startPolling() {
        // Reuses an existing timer, so each call adds one more repeating task. The task runs at
        // once and then every 5000 ms on the Timer's background thread, calling fetchStatus(false)
        // each time.
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                fetchStatus(false);
            }
        }, 0, 5000);
    }

    /**
     * Routes clicks by view id. Back closes the page. The second back button leaves the log view
     * if it is open, or otherwise restores the stage list.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                closePage();
                break;
            case R.id.iv_back2:
                if (binding.rlWebviewContainer.getVisibility() == View.VISIBLE) {
                    hideTaskLog();
                } else {
                    showStageList();
                }
                break;
            case R.id.iv_start_s:
            case R.id.iv_start:
                handleStartClick();
                break;
            case R.id.iv_history:
                // On each opening the dialog is cleared, shown, filled with the latest records
                // list and given this fragment as listener. Choosing a record calls onItemChoose.
                if (!recordsDialog.isShowing()) {
                    recordsDialog.clearItems();
                    recordsDialog.show();
                    recordsDialog.loadRecords(historyRecords);
                    recordsDialog.setOnItemChooseListener(this);
                }
                break;
            case R.id.iv_param:
                if (!paramsDialog.isShowing()) {
                    paramsDialog.clearItems();
                    paramsDialog.show();
                    // The parameters listed follow the displayed mode: the past run's or the
                    // latest run's.
                    paramsDialog.loadParams(showingHistory ? historyParams : latestParams);
                }
                break;
            case R.id.iv_share:
                shareWorkflow();
                break;
            case R.id.iv_watch:
                toggleWatch();
                break;
            default:
                break;
        }
    }

    /**
     * 分享流水线
     */
    private void shareWorkflow() {
        // Builds the share text from the latest workflow even in history mode. For status 2 it
        // names the creator. Otherwise it gives the status text, the executor and the start time,
        // which is parsed as milliseconds before formatting.
        try {
            String name = latestWorkflow.getString("name");
            String msg;
            if (latestStatus == 2) {
                msg = "状态:未执行 " + latestWorkflow.getString("creator") + "创建";
            } else {
                msg = "状态:" + Utils.getPipelineStatusText(latestStatus) + " " + (latestWorkflow.getString("executor")) + "执行于" + Utils.formatDateMillis(Long.parseLong(latestWorkflow.getString("startTime")));
            }
            ShareUtil.sharePipeline(getContext(), name, msg, pipelineId, "pipelineDetail");
        } catch (JSONException e) {
            DevCloudLog.error("PipelineDetailFragment", "sharePipeline:" + e.getMessage());
        }
    }

    /**
     * 关注流水线
     */
    private void toggleWatch() {
        // The request type is the opposite of the current watched flag. The flag button stays
        // disabled until the callback enables it again.
        if (infoViewModel != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("pipeline_id", pipelineId);
            if (infoViewModel.getWatched()) {
                DevCloudLog.debug("PipelineDetailFragment", "cancel watch");
                params.put("type", "un-watch");
            } else {
                DevCloudLog.debug("PipelineDetailFragment", "watch");
                params.put("type", "watch");
            }
            binding.ivFlag.setClickable(false);
            MobileHttpService.getInstance().request(new watchPipelineCallBack(), "hWatchPipeline", params);
        }
    }

    /**
     * 处理点击开始按钮后的逻辑
     */
    private void handleStartClick() {
        // Does nothing until a workflow has been parsed. Status 3 asks to stop; 2, 0, 1 and 4 run
        // the pipeline; 7 clears shownAlerts so checkIfNeedShowAlert raises its dialog again. The
        // label checks block a second request while an earlier starting or stopping label is still
        // shown.
        if (latestWorkflow != null) {
            if (latestStatus == 3) {
                DevCloudLog.debug("PipelineDetailFragment", "stopPipeline");
                if (!binding.tvStatus.getText().equals(getString(R.string.pipeline_stopping))) {
                    confirmStopPipeline();
                }
            } else if (latestStatus == 2 || latestStatus == 0 || latestStatus == 1 || latestStatus == 4) {
                DevCloudLog.debug("PipelineDetailFragment", "executePipeline");
                if (!binding.tvStatus.getText().equals(getString(R.string.pipeline_starting))) {
                    executePipeline();
                }
            } else if (latestStatus == 7) {
                shownAlerts.clear();
                checkIfNeedShowAlert();
            }
        }
    }

    /**
     * 隐藏任务日志
     */
    private void hideTaskLog() {
        // Dismisses any loading indicator first. The header animations then depend on whether the
        // list was expanded into task view.
        ViewController.getInstance().hideLoading();
        if (taskLogExpanded) {
            AnimationUtils.slideInFromLeft(binding.tvHeader2);
            AnimationUtils.fadeOut(binding.tvTaskTitle);
            AnimationUtils.fadeOut(binding.tvHeader3);
        } else {
            AnimationUtils.fadeIn(binding.rlHeader1);
            binding.tvHeader2.setVisibility(View.VISIBLE);
            binding.tvHeader3.setVisibility(View.GONE);
            binding.tvTaskTitle.setVisibility(View.GONE);
            AnimationUtils.slideInFromTop(binding.llHeader2);
        }
        AnimationUtils.slideInFromBottom(binding.rlWebviewContainer);
    }

    /**
     * Stores the parameters for the log page as JSON strings under two UserInfoStorage keys before
     * the page is loaded. A JSON error is only logged, and the page still opens.
     */
    @Override
    public void onTaskClick(PipelineTaskItemViewModel task) {
        DevCloudLog.debug("PipelineDetailFragment", task.toString());
        try {
            JSONObject isExistParams = new JSONObject();
            isExistParams.put("job_id", task.getTaskId());
            isExistParams.put("actual_buildNum", task.getActualBuildNumber());
            isExistParams.put("task_type", task.getTaskType());
            UserInfoStorage.putString("isJobHistoryExistParams", isExistParams.toString());
            JSONObject logParams = new JSONObject();
            logParams.put("pipeline_id", pipelineId);
            logParams.put("task_name", task.getTaskName());
            logParams.put("build_id", task.getBuildId());
            logParams.put("task_type", task.getTaskType());
            logParams.put("task_id", task.getTaskId());
            UserInfoStorage.putString("getPipelineLogParams", logParams.toString());
        } catch (JSONException e) {
            DevCloudLog.error("PipelineDetailFragment", e.getMessage());
        }
        if (taskLogExpanded) {
            binding.tvTaskTitle.setText(task.getTitle());
            AnimationUtils.fadeOut(binding.tvHeader2);
            AnimationUtils.fadeIn(binding.tvTaskTitle);
            AnimationUtils.slideInFromRight(binding.tvHeader3);
        } else {
            binding.rlHeader1.setVisibility(View.GONE);
            AnimationUtils.slideInFromLeft(binding.llHeader2);
            binding.tvTaskTitle.setText(task.getTitle());
            binding.tvHeader2.setVisibility(View.GONE);
            binding.tvHeader3.setVisibility(View.VISIBLE);
            binding.tvTaskTitle.setVisibility(View.VISIBLE);
        }
        // A new bridge object is registered as "Android" on each task click, and the page is
        // reloaded from assets. Its jsHideLog lets the page close the log.
        binding.webview.addJavascriptInterface(new PipelineDetailJsCommunication(binding.webview, handler, new HttpServiceResultWebImpl(binding.webview),
                getFragmentManagement(), getActivity(), this), "Android");
        binding.webview.loadUrl("file:///android_asset/page/pipeline/taskLog.html");
        AnimationUtils.slideInFromRight(binding.rlWebviewContainer);
    }

    /**
     * 展示阶段列表
     */
    private void showStageList() {
        // Restores the stage list layout. Container margins animate from 57 to 120 dp and from 0
        // to 50 dp, the reverse of showTaskLog. At a density of 3 that is 171 to 360 px and 0 to
        // 150 px.
        AnimationUtils.slideInFromRight(binding.rlFooter);
        AnimationUtils.fadeIn(binding.ivMaskBottom);
        AnimationUtils.fadeIn(binding.ivMaskTop);

        AnimationUtils.fadeIn(binding.rlHeader1);
        AnimationUtils.slideInFromTop(binding.llHeader2);
        AnimationUtils.fadeOut(binding.recyclerShadow);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.rlRecyclerContainer.getLayoutParams();
        AnimationUtils.animateMargin((int) WindowUtils.dpToPx(getContext(), 57), (int) WindowUtils.dpToPx(getContext(), 120), binding.rlRecyclerContainer, layoutParams, true);
        AnimationUtils.animateMargin((int) WindowUtils.dpToPx(getContext(), 0), (int) WindowUtils.dpToPx(getContext(), 50), binding.rlRecyclerContainer, layoutParams, false);
        taskLogExpanded = false;
    }

    /**
     * 展示任务日志
     */
    private void showTaskLog() {
        // Collapses the header for task browsing. Margins animate 120 to 57 dp and 50 to 0 dp, and
        // the flag records the expanded state.
        AnimationUtils.slideInFromBottom(binding.rlFooter);
        binding.rlHeader1.setVisibility(View.GONE);
        AnimationUtils.fadeOut(binding.ivMaskBottom);
        AnimationUtils.fadeOut(binding.ivMaskTop);

        AnimationUtils.slideInFromLeft(binding.llHeader2);
        AnimationUtils.fadeIn(binding.recyclerShadow);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.rlRecyclerContainer.getLayoutParams();
        AnimationUtils.animateMargin((int) WindowUtils.dpToPx(getContext(), 120), (int) WindowUtils.dpToPx(getContext(), 57), binding.rlRecyclerContainer, layoutParams, true);
        AnimationUtils.animateMargin((int) WindowUtils.dpToPx(getContext(), 50), (int) WindowUtils.dpToPx(getContext(), 0), binding.rlRecyclerContainer, layoutParams, false);
        taskLogExpanded = true;
    }

    /**
     * 获取流水线的CDDL信息
     *
     * @param isHistoryStatus 是否获取历史执行状态
     */
    private void fetchCddl(Boolean isHistoryStatus) {
        // The reply goes to the CDDL callback, which parses it with the CDDL-shape flag set.
        Map<String, Object> params = new HashMap<>();
        params.put("pipeline_id", pipelineId);
        MobileHttpService.getInstance().request(new getPipelineCDDLCallBack(isHistoryStatus), "hGetPipeLineCDDL", params);
    }

    /**
     * 获取流水线执行状态
     *
     * @param isHistoryStatus 是否获取历史执行状态
     */
    private void fetchStatus(Boolean isHistoryStatus) {
        // For a past run, the build id from the cached detail map is added; the latest run omits
        // it. When polling, this method is called from the Timer thread.
        Map<String, Object> params = new HashMap<>();
        params.put("pipeline_id", pipelineId);
        if (isHistoryStatus) {
            params.put("build_id", detailData.get("workflowBuildId"));
        }
        MobileHttpService.getInstance().request(new getPipelineStatusCallBack(isHistoryStatus), "hGetPipeLineStatus", params);
    }

    /**
     * 执行workflow
     */
    private void executePipeline() {
        // Returns silently when no workflow is loaded or it has no role. Roles -1, 3 and 4 may
        // run; any other role gets a no-permission toast. The parameters page opens only after
        // executeParams has been fetched.
        if (latestWorkflow == null || latestWorkflow.isNull("role")) {
            return;
        }
        try {
            if (latestWorkflow.getInt("role") == -1 || latestWorkflow.getInt("role") == 3 || latestWorkflow.getInt("role") == 4) {
                if (executeParams != null) {
                    DevCloudLog.debug("PipelineDetailFragment", "executePipeline");
                    UserInfoStorage.putString("executeParams", executeParams.toString());
                    UserInfoStorage.putString("pipelineId", pipelineId);
                    hideTaskLog();
                    pushFragment(PipelineExecuteParamsFragment.class);
                }
            } else {
                ToastUtils.showToast(getString(R.string.pipeline_no_authority));
            }
        } catch (JSONException e) {
            DevCloudLog.error("PipelineDetailFragment", "executePipeline:" + e.getMessage());
        }
    }

    /**
     * When the page becomes visible with "executePipeLineParams" stored, sends the execute request
     * once. It sets status 5 ahead of the reply, switches to the latest run, disables the icons
     * until the callback, and clears the map so that returning again does not resend.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) { //流水线执行成功后刷新数据
            Map params = UserInfoStorage.getMap("executePipeLineParams");
            if (params != null) {
                savedStatus = latestStatus;
                latestStatus = 5;
                updatePipelineInfo(false);
                binding.ivLeftIcon.setClickable(false);
                binding.ivStatusIcon.setClickable(false);
                shownAlerts.clear();
                previousShowingHistory = showingHistory;
                showingHistory = false;
                MobileHttpService.getInstance().request(new executePipeLineCallBack(), "hExecutePipeLine", params);
                UserInfoStorage.putMap("executePipeLineParams", null);
            }
        }
    }

    /**
     * 确认停止流水线
     */
    private void confirmStopPipeline() {
        // On confirm, history mode first switches to the latest run by choosing record 0, which
        // reruns refreshDetail. Status 6 is then shown ahead of the reply, and the icons stay
        // disabled until the callback.
        ViewController.getInstance().showConfirmDialog(getString(R.string.pipeline_confirm_stop), getString(R.string.devcloud_cancle), getString(R.string.devcloud_confirm), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                if (showingHistory) {
                    try {
                        onItemChoose(historyRecords.getJSONObject(0), 0);
                    } catch (JSONException e) {
                        DevCloudLog.error("PipelineDetailFragment", e.getMessage());
                    }
                }
                savedStatus = latestStatus;
                latestStatus = 6;
                updatePipelineInfo(false);

                Map<String, Object> params = new HashMap<>();
                params.put("pipeline_id", pipelineId);
                binding.ivLeftIcon.setClickable(false);
                binding.ivStatusIcon.setClickable(false);
                MobileHttpService.getInstance().request(new stopPipeLineCallBack(), "hStopPipeLine", params);
            }
        });
    }

    /**
     * 执行workflow回调
     */
    public class executePipeLineCallBack extends MobileHttpService.BaseHttpCallback {

        /**
         * Acts only while attached. On success it remembers the build id, so updatePipelineInfo
         * keeps the starting label until a different id arrives; it also flags the list for
         * refresh and starts polling. Otherwise it restores the mode and status and clears the
         * label, so the label checks stop matching.
         */
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            if (isAdded()) {
                DevCloudLog.debug("PipelineDetailFragment", "executePipeLineCallBack:" + response.getBody());
                binding.ivLeftIcon.setClickable(true);
                binding.ivStatusIcon.setClickable(true);
                try {
                    if (TextUtils.equals(responseJson.getString("status"), "success")) {
                        executedBuildId = buildId;
                        UserInfoStorage.putString("needRefreshPipelineList", "true");
                        startPolling();
                    } else {
                        showingHistory = previousShowingHistory;
                        latestStatus = savedStatus;
                        binding.tvStatus.setText("");
                        updatePipelineInfo(showingHistory);
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("PipelineDetailFragment", "executePipeLineCallBack:" + e.getMessage());
                }
            }
        }

        /**
         * A network failure restores the mode, status and label just as a non-success reply does.
         */
        @Override
        public void onFailure(BaseException ex) {
            super.onFailure(ex);
            if (isAdded()) {
                showingHistory = previousShowingHistory;
                latestStatus = savedStatus;
                binding.tvStatus.setText("");
                updatePipelineInfo(showingHistory);
                binding.ivLeftIcon.setClickable(true);
                binding.ivStatusIcon.setClickable(true);
            }
        }
    }

    /**
     * 停止流水线的回调
     */
    private class stopPipeLineCallBack extends MobileHttpService.BaseHttpCallback {

        /**
         * On success, the status 6 set ahead of time stays until a poll replaces it. Any other
         * reply restores the saved status and clears the stopping label.
         */
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            if (isAdded()) {
                DevCloudLog.debug("PipelineDetailFragment", "stopPipeLineCallBack:" + response.getBody());
                binding.ivLeftIcon.setClickable(true);
                binding.ivStatusIcon.setClickable(true);
                try {
                    if (TextUtils.equals(responseJson.getString("status"), "success")) {
                        UserInfoStorage.putString("needRefreshPipelineList", "true");
                    } else {
                        latestStatus = savedStatus;
                        binding.tvStatus.setText("");
                        updatePipelineInfo(showingHistory);
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("PipelineDetailFragment", "stopPipeLineCallBack:" + e.getMessage());
                }
            }
        }

        /**
         * A network failure restores the status and label and enables the icons again.
         */
        @Override
        public void onFailure(BaseException ex) {
            super.onFailure(ex);
            if (isAdded()) {
                latestStatus = savedStatus;
                binding.tvStatus.setText("");
                updatePipelineInfo(showingHistory);
                binding.ivLeftIcon.setClickable(true);
                binding.ivStatusIcon.setClickable(true);
            }
        }
    }

    /**
     * Index 0 is treated as the latest run, and any other index as a past run. HttpCache is
     * emptied and the mode flag is set before the record fields are read. The local map shadows
     * the field; refreshDetail reads the field back from storage. Only the first ten characters of
     * start_time are kept.
     */
    @Override
    public void onItemChoose(JSONObject jsonObject, int index) {
        Map<String, String> detailData = new ArrayMap<>();
        try {
            HttpCache.clearAll();
            showingHistory = index != 0;
            detailData.put("id", jsonObject.getString("pipelineId"));
            detailData.put("name", jsonObject.getString("name"));
            detailData.put("creator", jsonObject.isNull("creator") ? "" : jsonObject.getString("creator"));
            detailData.put("executor", jsonObject.getString("executor"));
            detailData.put("time", jsonObject.getString("start_time").substring(0, 10));
            detailData.put("projectName", jsonObject.isNull("projectName") ? "" : jsonObject.getString("projectName"));
            detailData.put("result", jsonObject.getString("result"));
            detailData.put("status", jsonObject.getString("status"));
            detailData.put("workflowBuildId", jsonObject.getString("build_id"));
            UserInfoStorage.putMap("pipelineDetailData", detailData);
            // Clearing the cached task JSON stops refreshDetail from rendering the previous run's
            // tasks.
            UserInfoStorage.putJson("pipelineTaskJsonObject", null);

            // Old rows are cleared, and the history and param buttons get disabled images until
            // new responses enable them.
            if (items != null) {
                items.clear();
            }
            binding.ivHistory.setClickable(false);
            binding.ivParam.setClickable(false);
            binding.ivHistory.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.pipeline_history_disable));
            binding.ivParam.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.pipeline_param_disable));
            refreshDetail();
        } catch (JSONException e) {
            DevCloudLog.error("PipelineDetailFragment", "onItemChoose:" + e.getMessage());
        }
    }

    /**
     * 获取流水线历史记录
     */
    private void fetchRecords() {
        // Called by refreshDetail and again on every status reply, so it also runs on each poll.
        Map<String, Object> params = new HashMap<>();
        params.put("pipeline_id", pipelineId);
        MobileHttpService.getInstance().request(new getPipeLineRecordsCallBack(), "hGetPipeLineRecords", params);
    }

    /**
     * 获取流水线参数
     */
    private void fetchParams() {
        // Collects the names of every latest-run task across all stages. For stages holding [a, b]
        // and [c] this gives ["a","b","c"]. The list is stored under "taskIds" even when empty,
        // but sent only when non-empty. A JSON error skips the rest of that stage's tasks only.
        Map<String, Object> params = new HashMap<>();
        params.put("pipeline_id", pipelineId);
        JSONArray taskIds = new JSONArray();
        for (Map.Entry<String, ArrayList<JSONObject>> item : latestTasksByStage.entrySet()) {
            ArrayList<JSONObject> tasks = item.getValue();
            try {
                for (JSONObject task : tasks) {
                    taskIds.put(task.getString("name"));
                }
            } catch (JSONException e) {
                DevCloudLog.error("PipelineDetailFragment", "getPipeLineParams:" + e.getMessage());
            }
        }
        UserInfoStorage.putString("taskIds", taskIds.toString());
        if (taskIds.length() != 0) {
            params.put("taskIds", taskIds);
        }
        MobileHttpService.getInstance().request(new getPipeLineParamsCallBack(), "hGetPipeLineParams", params);
    }

    /**
     * 获取流水线历史记录回调
     */
    private class getPipeLineRecordsCallBack extends MobileHttpService.BaseHttpCallback {

        /**
         * A successful reply replaces the records. The history button is enabled only for a
         * non-empty list; an empty list leaves the button as it was.
         */
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            DevCloudLog.debug("PipelineDetailFragment", "pipeline records:" + response.getBody());
            if (isAdded() && responseJson != null) {
                try {
                    if (TextUtils.equals(responseJson.getString("status"), "success")) {
                        historyRecords = responseJson.getJSONObject("result").getJSONArray("list");
                        if (historyRecords.length() > 0) {
                            binding.ivHistory.setClickable(true);
                            binding.ivHistory.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.pipeline_history));
                        }
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("PipelineDetailFragment", "getPipeLineRecordsCallBack:" + e.getMessage());
                }
            }
        }
    }

    /**
     * 获取流水线参数回调
     */
    private class getPipeLineParamsCallBack extends MobileHttpService.BaseHttpCallback {

        /**
         * Only a successful reply replaces executeParams; any other reply keeps the previous
         * value.
         */
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            DevCloudLog.debug("PipelineDetailFragment", "pipeline params:" + response.getBody());
            if (isAdded() && responseJson != null) {
                try {
                    if (TextUtils.equals(responseJson.getString("status"), "success")) {
                        executeParams = responseJson.getJSONObject("result").getJSONArray("parameter");
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("PipelineDetailFragment", "getPipeLineParamsCallBack:" + e.getMessage());
                }
            }
        }
    }

    /**
     * 解析数据
     *
     * @param jsonObject   获取流水线CDDL或状态时返回的数据
     * @param isHistoryCDDL 是否为获取CDDL时返回的数据
     * @param isHistoryStatus 是否为历史执行状态
     */
    private void parseData(JSONObject jsonObject, Boolean isHistoryCDDL, Boolean isHistoryStatus) {
        // Accepts two shapes. A CDDL reply holds flow, states and workflow directly under result;
        // a status reply holds them under result.cddl. A null object or non-success status is
        // ignored. A null result falls back to the other request for the same mode.
        try {
            if (jsonObject == null || !TextUtils.equals(jsonObject.getString("status"), "success")) {
                return;
            }
            if (!jsonObject.isNull("result")) {
                DevCloudLog.error("PipelineDetailFragment", "parseData isHistoryStatus:" + isHistoryStatus);
                // A history parse rebuilds the past-run stages from scratch. The root node is the
                // first key of flow.initial.
                if (isHistoryStatus) {
                    historyRootTasks.clear();
                    historyTasksByStage.clear();
                    if (isHistoryCDDL) {
                        historyFlow = jsonObject.getJSONObject("result").getJSONObject("flow");
                        historyStates = jsonObject.getJSONObject("result").getJSONObject("states");
                        historyWorkflow = jsonObject.getJSONObject("result").getJSONObject("workflow");
                    } else {
                        historyFlow = jsonObject.getJSONObject("result").getJSONObject("cddl").getJSONObject("flow");
                        historyStates = jsonObject.getJSONObject("result").getJSONObject("cddl").getJSONObject("states");
                        historyWorkflow = jsonObject.getJSONObject("result").getJSONObject("cddl").getJSONObject("workflow");
                    }
                    historyParams = (historyWorkflow.isNull("parameter") ? null : historyWorkflow.getJSONArray("parameter"));
                    historyStatus = getPipelineStatus(true);
                    generateTasks(historyFlow.getJSONObject("initial").keys().next(), true);
                    DevCloudLog.debug("PipelineDetailFragment", "mHistoryPipelineStatus:" + historyStatus);
                } else {
                    latestRootTasks.clear();
                    latestTasksByStage.clear();
                    if (isHistoryCDDL) {
                        latestFlow = jsonObject.getJSONObject("result").getJSONObject("flow");
                        latestStates = jsonObject.getJSONObject("result").getJSONObject("states");
                        latestWorkflow = jsonObject.getJSONObject("result").getJSONObject("workflow");
                    } else {
                        latestFlow = jsonObject.getJSONObject("result").getJSONObject("cddl").getJSONObject("flow");
                        latestStates = jsonObject.getJSONObject("result").getJSONObject("cddl").getJSONObject("states");
                        latestWorkflow = jsonObject.getJSONObject("result").getJSONObject("cddl").getJSONObject("workflow");
                    }
                    latestParams = (latestWorkflow.isNull("parameter") ? null : latestWorkflow.getJSONArray("parameter"));
                    latestStatus = getPipelineStatus(false);
                    DevCloudLog.debug("PipelineDetailFragment", "mLatestPipelineStatus:" + latestStatus);
                    // Latest statuses 1, 0 and 4 cancel and clear the timer. Statuses 3, 5, 6 and
                    // 7 start it when none exists. Other values leave it alone. Alerts are checked
                    // only for latest data.
                    if (latestStatus == 1 || latestStatus == 0 || latestStatus == 4) {
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                    } else if (latestStatus == 3 || latestStatus == 5 || latestStatus == 6 || latestStatus == 7) {
                        if (pollTimer == null) {
                            startPolling();
                        }
                    }
                    generateTasks(latestFlow.getJSONObject("initial").keys().next(), false);
                    checkIfNeedShowAlert();
                }
                updatePipelineInfo(isHistoryStatus);
                // The list is touched only when the parsed set matches the displayed mode.
                // Otherwise only the header logic in updatePipelineInfo runs.
                if ((showingHistory && isHistoryStatus) || (!showingHistory && !isHistoryStatus)) {
                    if (firstLoad) {
                        items = buildStageItems(isHistoryStatus);
                        adapter.replaceData(items);
                        // With no stage rows, the list is hidden and the empty-stage text is shown
                        // instead.
                        if (items.size() == 0) {
                            binding.tvNoStage.setVisibility(View.VISIBLE);
                            binding.recycler.setVisibility(View.GONE);
                        }
                        // Parameters are fetched only on the first latest render, because the
                        // request is built from latest task names.
                        if (!isHistoryStatus) {
                            fetchParams();
                        }
                        expandAllStages();
                        scrollToRunningTask(false);
                        firstLoad = false;
                    } else {
                        // Later parses update the existing rows and scroll only when the running
                        // task has moved out of view.
                        updateStageItems(isHistoryStatus);
                        scrollToRunningTask(true);
                    }
                    cacheSingleTaskLog(isHistoryStatus);
                    // The param button is enabled only when the displayed set has at least one
                    // parameter.
                    JSONArray temParams = isHistoryStatus ? historyParams : latestParams;
                    if (temParams != null && temParams.length() > 0) {
                        binding.ivParam.setClickable(true);
                        binding.ivParam.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.pipeline_param));
                    }
                    binding.ivLeftIcon.setClickable(true);
                    binding.ivStatusIcon.setClickable(true);
                    binding.ivFlag.setClickable(true);
                    binding.ivShare.setClickable(true);
                    binding.ivShare.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.pipeline_share));
                }
            } else if (isHistoryCDDL) {
                // A CDDL reply without result asks for the status; a status reply without result
                // asks for the CDDL.
                DevCloudLog.debug("PipelineDetailFragment", "getPipelineStatus");
                fetchStatus(isHistoryStatus);
            } else {
                DevCloudLog.debug("PipelineDetailFragment", "getPipelineCDDL");
                fetchCddl(isHistoryStatus);
            }
        } catch (JSONException e) {
            DevCloudLog.error("PipelineDetailFragment", "parseData:" + e.getMessage());
        }
    }

    /**
     * 滚动到正在运行的任务
     *
     * @param fromPolling 是否为非首次加载时的滚动
     */
    private void scrollToRunningTask(Boolean fromPolling) {
        // Scans every task and keeps the last one in list order whose status is 3, 1, 5, 7 or 6.
        // The row used is the adapter's parent position plus the task index. The initial load
        // always jumps there. A polling update jumps only when the row two below the target is not
        // laid out, so a task still near the screen does not make the list jump. The pending flag
        // then lets onScrolled center it.
        int subPosition = -1;
        PipelineTaskItemViewModel targetTask = null;
        //遍历列表，找到正在运行的任务
        for (int i = 0; i < items.size(); i++) {
            PipelineStageItemViewModel stage = (PipelineStageItemViewModel) items.get(i);
            for (int j = 0; j < stage.getTaskCount(); j++) {
                PipelineTaskItemViewModel task = stage.getSubItem(j);
                int taskStatus = task.getStatus();
                if (taskStatus == 3 || taskStatus == 1 || taskStatus == 5 || taskStatus == 7 || taskStatus == 6) {
                    targetTask = task;
                    subPosition = j;
                }
            }
        }
        if (targetTask != null) {
            int position = adapter.getParentPosition(targetTask);
            DevCloudLog.debug("PipelineDetailFragment", "scrollToTask:" + position);
            scrollToTaskPending = true;
            scrollTargetPosition = position + subPosition;
            if (fromPolling) {
                if (layoutManager.findViewByPosition(scrollTargetPosition + 2) == null) {
                    layoutManager.scrollToPositionWithOffset(position + subPosition, 0);
                }
            } else {
                layoutManager.scrollToPositionWithOffset(position + subPosition, 0);
            }
        }
    }

    /**
     * 缓存单个任务的日志
     *
     * @param isHistoryStatus 是否为历史执行状态
     */
    private void cacheSingleTaskLog(Boolean isHistoryStatus) {
        // Counts rerunnable tasks over the first rootTasks.size() rows. Logs are prefetched only
        // when exactly one is found; with zero or two, nothing is cached.
        int rerunnableCount = 0;
        PipelineTaskItemViewModel task = null;
        ArrayList<JSONObject> rootTasks = isHistoryStatus ? historyRootTasks : latestRootTasks;
        if (items.size() > 0) {
            for (int i = 0; i < rootTasks.size(); i++) {
                PipelineStageItemViewModel stage = (PipelineStageItemViewModel) items.get(i);
                for (int j = 0; j < stage.getTaskCount(); j++) {
                    PipelineTaskItemViewModel temTask = stage.getSubItem(j);
                    if (temTask.isRerunnable()) {
                        rerunnableCount++;
                        task = temTask;
                    }
                }
            }
        }
        if (rerunnableCount == 1) {
            cachePipelineLog(task);
        }
    }

    /**
     * 检测是否需要弹出提示框
     */
    private void checkIfNeedShowAlert() {
        // Acts only when the latest run is in state 7. The first pass looks for a state-7 task
        // inside a stage. If none is found, the second pass looks for a state-7 stage. A name
        // already in shownAlerts is skipped.
        int status = latestStatus;
        ArrayList<JSONObject> rootTasks = latestRootTasks;
        Map<String, ArrayList<JSONObject>> tasksByStage = latestTasksByStage;

        try {
            if (status == 7) {
                String promptMessage = "";
                String cancelText = getString(R.string.cancel);
                String confirmText1 = "";
                String confirmText2 = "";
                String selectedTaskName = "";
                // The search stops at the first state-7 task, so later stages are not examined.
                for (int i = 0; i < rootTasks.size(); i++) { //找到人工卡点或人工审核的任务
                    String rootTaskName = rootTasks.get(i).getString("name");
                    String rootTaskDisplayName = rootTasks.get(i).isNull("displayName") ? rootTaskName : rootTasks.get(i).getString("displayName");
                    if (tasksByStage.get(rootTaskName) == null) {
                        continue;
                    }
                    for (int j = 0; j < tasksByStage.get(rootTaskName).size(); j++) {
                        JSONObject task = tasksByStage.get(rootTaskName).get(j);
                        // A task counts only when both result and status are non-null and map to
                        // state 7.
                        if (!task.isNull("result") && !task.isNull("status") && Utils.getPipelineState(task.getString("result"), task.getString("status")) == 7) {
                            DevCloudLog.debug("PipelineDetailFragment", "待审核 task:" + task.getString("name"));
                            selectedTaskName = task.getString("name");
                            if (TextUtils.equals(task.getString("jobId"), "Input") && TextUtils.equals(task.getString("jobName"), "人工审核")) {
                                String auditor = task.getJSONObject("parameters").getString("auditor");
                                // This is a whole-id test on the auditor string against the
                                // stored user_id. The default "-1" is used when no id is stored.
                                // On a match the user gets reject and approve buttons. Otherwise
                                // an information alert names the auditors.
                                if (containsId(auditor, UserInfoStorage.getString("user_id", "-1"))) {
                                    promptMessage = getString(R.string.pipeline_need_audit_alert2, rootTaskDisplayName);
                                    confirmText1 = "驳回";
                                    confirmText2 = "同意";
                                } else {
                                    promptMessage = getString(R.string.pipeline_need_audit_alert, rootTaskDisplayName, auditor);
                                }
                            } else {
                                // The countdown defaults to "00:00:00" without extendedProps.
                                // Otherwise it is breakPointEndTime minus currentSystemTime; for
                                // example 1,000,000 − 940,000 = 60,000 is passed to
                                // formatDuration.
                                String timeStr = "00:00:00";
                                if (!task.isNull("extendedProps")) {
                                    long time = task.getJSONObject("extendedProps").getLong("breakPointEndTime") - task.getJSONObject("extendedProps").getLong("currentSystemTime");
                                    timeStr = Utils.formatDuration(time);
                                }
                                promptMessage = getString(R.string.pipeline_breakpoint_alert, rootTaskDisplayName, task.isNull("displayName") ? selectedTaskName : task.getString("displayName"), timeStr);
                                confirmText1 = "中止";
                                confirmText2 = "执行";
                            }
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(selectedTaskName)) {
                        break;
                    }
                }
                // Stage-level fallback: the first stage in state 7 gets the manual execute prompt
                // with the same abort and run buttons.
                if (TextUtils.isEmpty(selectedTaskName)) { //找到人工执行的stage
                    for (int i = 0; i < rootTasks.size(); i++) {
                        if (!rootTasks.get(i).isNull("result") && !rootTasks.get(i).isNull("status") && Utils.getPipelineState(rootTasks.get(i).getString("result"), rootTasks.get(i).getString("status")) == 7) {
                            DevCloudLog.debug("PipelineDetailFragment", "待审核 stage:" + rootTasks.get(i).getString("name"));
                            selectedTaskName = rootTasks.get(i).getString("name");
                            String rootTaskDisplayName = rootTasks.get(i).isNull("displayName") ? selectedTaskName : rootTasks.get(i).getString("displayName");
                            promptMessage = getString(R.string.pipeline_manual_execute_alert, rootTaskDisplayName);
                            confirmText1 = "中止";
                            confirmText2 = "执行";
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(selectedTaskName) || shownAlerts.get(selectedTaskName) != null) {
                    DevCloudLog.debug("PipelineDetailFragment", "has shown");
                    return;
                }
                // A three-button dialog is used when action buttons were set: an audit for the
                // current user, a breakpoint, or a manual stage. Otherwise a plain alert names the
                // auditors. The dialog appears only while this fragment is primary, but the name
                // is recorded as shown either way.
                if (!TextUtils.isEmpty(confirmText1)) {
                    if (getFragmentManagement().getPrimaryFragment().getClass() == PipelineDetailFragment.class) {
                        String finalConfirmText1 = confirmText1;
                        String finalSelectedTaskName = selectedTaskName;
                        getFragmentManagement().showThreeButtonDialog(promptMessage, cancelText, confirmText1, confirmText2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A task name is sent only for an audit. Breakpoint and stage
                                // prompts send an empty name to abort or submit.
                                abortTask(TextUtils.equals(finalConfirmText1, "驳回") ? finalSelectedTaskName : "");
                                dialogInterface.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                submitTask(TextUtils.equals(finalConfirmText1, "驳回") ? finalSelectedTaskName : "");
                                dialogInterface.dismiss();
                            }
                        });
                    }
                } else {
                    getFragmentManagement().showAlert(promptMessage);
                }
                shownAlerts.put(selectedTaskName, true);
            }
        } catch (JSONException e) {
            DevCloudLog.error("PipelineDetailFragment", "checkIfNeedShowAlert:" + e.getMessage());
        }
    }

    /**
     * Finds id as a whole token, with no letter or digit on either side. With list "12,345" and id
     * "34", the hit at 3 is followed by '5', so it fails and the search moves on. With id "345",
     * the hit at 3 ends the string, so it matches.
     */
    public static boolean containsId(String list, String id) {
        int from = list.indexOf(id);
        while (from >= 0) {
            int end = from + id.length();
            boolean startOk = from == 0 || !Character.isLetterOrDigit(list.charAt(from - 1));
            boolean endOk = end == list.length() || !Character.isLetterOrDigit(list.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            // The search resumes one character after the previous hit, so overlapping occurrences
            // are also checked.
            from = list.indexOf(id, from + 1);
        }
        return false;
    }

    /**
     * 提交任务
     */
    private void submitTask(String taskName) {
        // Uses the buildId from the last updatePipelineInfo. The callback only sets a flag, so the
        // new state appears through the next status parse.
        Map<String, Object> submitParams = new HashMap<>();
        submitParams.put("pipeline_id", pipelineId);
        submitParams.put("build_id", buildId);
        submitParams.put("task_name", taskName);
        MobileHttpService.getInstance().request(new submitPipelineCallback(), "hSubmitPipeline", submitParams);
    }

    /**
     * 中止任务
     */
    private void abortTask(String taskName) {
        // Shows status 6 ahead of the reply and disables the icons. The abort callback does not
        // restore anything; the next parsed status replaces the value.
        savedStatus = latestStatus;
        latestStatus = 6;
        updatePipelineInfo(false);
        binding.ivLeftIcon.setClickable(false);
        binding.ivStatusIcon.setClickable(false);
        Map<String, Object> abortParams = new HashMap<>();
        abortParams.put("pipeline_id", pipelineId);
        abortParams.put("build_id", buildId);
        abortParams.put("task_name", taskName);
        MobileHttpService.getInstance().request(new abortPipelineCallback(), "hAbortPipeline", abortParams);
    }

    /**
     * 展开流水线所有阶段
     */
    private void expandAllStages() {
        // Called right after replaceData so that the new stage rows show their tasks.
        adapter.expandAll();
    }

    /**
     * 更新流水线信息
     *
     * @param isHistoryStatus 是否为历史执行状态
     */
    private void updatePipelineInfo(Boolean isHistoryStatus) {
        // Header refresh. The workflow and status come from the set named by the argument, and a
        // missing workflow leaves everything unchanged.
        JSONObject temWorkflow;
        int temStatus;
        String startTime;
        try {
            temWorkflow = isHistoryStatus ? historyWorkflow : latestWorkflow;
            temStatus = isHistoryStatus ? historyStatus : latestStatus;
            DevCloudLog.debug("PipelineDetailFragment", "tvStatus:" + binding.tvStatus.getText());
            if (temWorkflow != null) {
                // The buildId field is updated from whichever workflow was passed, including the
                // past-run workflow while the latest run is shown.
                buildId = temWorkflow.isNull("buildId") ? "" : temWorkflow.getString("buildId");
                startTime = temWorkflow.isNull("startTime") ? "" : Utils.formatDateMillis(Long.parseLong(temWorkflow.getString("startTime")));
                // "watched" must be present. If it is missing, getString throws, the error is
                // logged and the header update is skipped.
                String watched = temWorkflow.getString("watched");
                infoViewModel.setWatched(TextUtils.equals(watched, "true"));
            } else {
                return;
            }
            // Past run shown with past data gives a full update. Past run shown with latest data
            // only updates the run state. Latest run shown with past data changes nothing beyond
            // buildId and watched.
            if (showingHistory && isHistoryStatus) {
                infoViewModel.updateFrom(temWorkflow.getString("name"),
                        temWorkflow.getString("creator"),
                        temWorkflow.getString("projectName"),
                        buildId,
                        temStatus,
                        temWorkflow.isNull("executor") ? "" : temWorkflow.getString("executor"),
                        startTime);
            } else if (showingHistory) {
                infoViewModel.setRunState(temStatus);
            } else if (!isHistoryStatus) {
                // Keeps the stopping label while the server still reports 3, so the label from
                // confirmStopPipeline is not overwritten.
                if (binding.tvStatus.getText().equals(getString(R.string.pipeline_stopping)) && temStatus == 3) {
                    DevCloudLog.debug("PipelineDetailFragment", "停止中");
                } else if (binding.tvStatus.getText().equals(getString(R.string.pipeline_starting))) {
                    // Keeps the starting label while the build id equals the one recorded by the
                    // execute callback, and switches to real data when a new build appears.
                    if (TextUtils.equals(executedBuildId, buildId)) {
                        DevCloudLog.debug("PipelineDetailFragment", "准备中");
                    } else {
                        infoViewModel.updateFrom(temWorkflow.getString("name"),
                                temWorkflow.getString("creator"),
                                temWorkflow.getString("projectName"),
                                buildId,
                                temStatus,
                                temWorkflow.isNull("executor") ? "" : temWorkflow.getString("executor"),
                                startTime);
                        infoViewModel.setRunState(temStatus);
                    }
                } else {
                    infoViewModel.updateFrom(temWorkflow.getString("name"),
                            temWorkflow.getString("creator"),
                            temWorkflow.getString("projectName"),
                            buildId,
                            temStatus,
                            temWorkflow.isNull("executor") ? "" : temWorkflow.getString("executor"),
                            startTime);
                    infoViewModel.setRunState(temStatus);
                }
            }
        } catch (JSONException e) {
            DevCloudLog.error("PipelineDetailFragment", "updatePipelineInfo:" + e.getMessage());
        }
    }

    /**
     * 生成所有的任务
     */
    private void generateTasks(String currentStage, Boolean isHistoryStatus) {
        // Walks the flow graph from one stage and recurses into the next. Each key under
        // flow[stage] that starts with "Task_" begins a task chain followed through the first key
        // of each successor. Example: Stage_1 → {Task_a, Stage_2} and Task_a → {Task_b} gives
        // Stage_1 the tasks [a, b], then Stage_2 → {final} gives Stage_2 no tasks and stops.
        JSONObject temStates;
        JSONObject temFlow;
        ArrayList<JSONObject> tasks = new ArrayList<>();
        String nextStage = null;
        temStates = isHistoryStatus ? historyStates : latestStates;
        temFlow = isHistoryStatus ? historyFlow : latestFlow;
        try {
            if (!temStates.isNull(currentStage)) {
                if (isHistoryStatus) {
                    historyRootTasks.add(temStates.getJSONObject(currentStage));
                } else {
                    latestRootTasks.add(temStates.getJSONObject(currentStage));
                }
                // A stage with no flow entry is still added as a root, but gets no task list.
                if (temFlow.isNull(currentStage)) {
                    return;
                }
                Iterator<String> upstream = temFlow.getJSONObject(currentStage).keys();
                while (upstream.hasNext()) {
                    String taskName = upstream.next();
                    if (taskName.startsWith("Task_")) {
                        tasks.add(temStates.getJSONObject(taskName));
                        // Follows the chain until a task has no flow object; optJSONObject returns
                        // null instead of throwing.
                        while (temFlow.optJSONObject(taskName) != null) {
                            taskName = temFlow.getJSONObject(taskName).keys().next();
                            tasks.add(temStates.getJSONObject(taskName));
                        }
                        // 任务链不改变下一个阶段
                        taskName = nextStage;
                    }
                    // A key that does not start with "Task_" becomes the next stage. If several
                    // appear, the last one iterated wins.
                    nextStage = taskName;
                }
                if (isHistoryStatus) {
                    historyTasksByStage.put(currentStage, tasks);
                } else {
                    latestTasksByStage.put(currentStage, tasks);
                }
                // Recursion stops at an empty name or "final". Root order therefore matches the
                // path through the graph.
                if (!TextUtils.isEmpty(nextStage) && !nextStage.equals("final")) {
                    generateTasks(nextStage, isHistoryStatus);
                }
            }
        } catch (JSONException e) {
            DevCloudLog.error("PipelineDetailFragment", "generateTasks:" + e.getMessage());
        }
    }

    /**
     * 提交流水线的回调
     */
    private class submitPipelineCallback extends MobileHttpService.BaseHttpCallback {

        /**
         * Sets "needRequestDealMessage" to "true" whatever the reply says.
         */
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            UserInfoStorage.putString("needRequestDealMessage", "true");
        }
    }

    /**
     * 终止流水线的回调
     */
    private class abortPipelineCallback extends MobileHttpService.BaseHttpCallback {

        /**
         * Sets the same flag as the submit callback whatever the reply says.
         */
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            UserInfoStorage.putString("needRequestDealMessage", "true");
        }
    }

    /**
     * 构造Stage列表数据
     *
     * @param isHistoryStatus 是否为历史执行状态
     */
    private ArrayList<MultiItemEntity> buildStageItems(Boolean isHistoryStatus) {
        // Builds one stage row per root. Each row gets its status, display name, task count and
        // one task child per task. The first stage is marked selected, and so is the last task of
        // the last stage.
        int status;
        String taskId;
        String stageName;
        ArrayList<MultiItemEntity> stages = new ArrayList<>();

        try {
            Map<String, ArrayList<JSONObject>> tasksByStage = isHistoryStatus ? historyTasksByStage : latestTasksByStage;
            ArrayList<JSONObject> rootTasks = isHistoryStatus ? historyRootTasks : latestRootTasks;
            for (int i = 0; i < rootTasks.size(); i++) { //遍历所有阶段
                // Nothing is built while the task map is empty, even when roots exist.
                if (tasksByStage.size() > 0) {
                    taskId = rootTasks.get(i).getString("name");
                    status = getStageStatus(i, isHistoryStatus);
                    stageName = rootTasks.get(i).isNull("displayName") ? taskId : rootTasks.get(i).getString("displayName");
                    PipelineStageItemViewModel stage = new PipelineStageItemViewModel(stageName, status, tasksByStage.get(taskId).size());
                    stage.setSelected(i == 0); //第一项被选中
                    // The only stage hidden is the last one when it has no tasks.
                    stage.setVisible(stage.getTaskCount() != 0 || i != rootTasks.size() - 1); //不是最后一项或者任务数量不为0则显示
                    //设置上一个阶段和本阶段之间的连接线状态
                    if (i - 1 >= 0) {
                        // The connector into this stage takes the status of the previous stage's
                        // last task, or the previous stage's own status when that stage has no
                        // tasks.
                        if (tasksByStage.get(rootTasks.get(i - 1).getString("name")).size() - 1 >= 0) { //设置上一个阶段中最后一个任务的状态
                            stage.setLineState(getTaskStatus(i - 1, tasksByStage.get(rootTasks.get(i - 1).getString("name")).size() - 1, isHistoryStatus));
                        } else { //若上一个阶段下无任务则是设置上一个阶段status
                            stage.setLineState(getStageStatus(i - 1, isHistoryStatus));
                        }
                    }
                    //设置每个任务
                    for (int j = 0; j < stage.getTaskCount(); j++) {
                        int taskStatus = getTaskStatus(i, j, isHistoryStatus);
                        if (j == 0) {
                            stage.setBgState(taskStatus);
                        }
                        JSONObject temTask = tasksByStage.get(taskId).get(j);
                        String title = temTask.isNull("displayName") ? temTask.getString("name") : temTask.getString("displayName");
                        PipelineTaskItemViewModel task = new PipelineTaskItemViewModel(title, taskStatus, j == 0);
                        // Only buildJob and deployMan tasks receive a type, job id, name, build
                        // number and buildId, which the log requests use.
                        if (!temTask.isNull("dslMethod") && (TextUtils.equals(temTask.getString("dslMethod"), "buildJob") || TextUtils.equals(temTask.getString("dslMethod"), "deployMan"))) {
                            task.setTaskType(temTask.getString("dslMethod"));
                            task.setTaskId(temTask.isNull("jobId") ? "" : temTask.getString("jobId"));
                            task.setTaskName(temTask.isNull("name") ? "" : temTask.getString("name"));
                            task.setActualBuildNumber(temTask.isNull("actualBuildNumber") ? "" : temTask.getString("actualBuildNumber"));
                            task.setBuildId(buildId);
                        }
                        // Each task is given the status of the task before it and of the task
                        // after it, used for its connector lines.
                        if (j - 1 >= 0) {
                            task.setNextStatus(getTaskStatus(i, j - 1, isHistoryStatus));
                        }
                        if (j + 1 < stage.getTaskCount()) {
                            task.setLineStatus(getTaskStatus(i, j + 1, isHistoryStatus));
                        }
                        task.setSelected(i == rootTasks.size() - 1 && j == stage.getTaskCount() - 1); //最后一个阶段中的最后一个任务被选中
                        task.setTaskNumber(i);
                        stage.addSubItem(task);
                    }
                    stages.add(stage);
                }
            }
        } catch (JSONException e) {
            // A JSON error stops the build, and the stages completed so far are returned.
            DevCloudLog.error("PipelineDetailFragment", "initData:" + e.getMessage());
        }
        return stages;
    }

    /**
     * 更新Stage列表数据
     *
     * @param isHistoryStatus 是否为历史执行状态
     */
    private void updateStageItems(Boolean isHistoryStatus) {
        // Updates the existing rows in place and assumes the same stage count and order as the
        // first build. The adapter is notified once per stage.
        int stageStatus;
        if (items.size() > 0) {
            ArrayList<JSONObject> rootTasks = isHistoryStatus ? historyRootTasks : latestRootTasks;
            Map<String, ArrayList<JSONObject>> tasksByStage = isHistoryStatus ? historyTasksByStage : latestTasksByStage;
            for (int i = 0; i < rootTasks.size(); i++) {
                stageStatus = getStageStatus(i, isHistoryStatus);
                PipelineStageItemViewModel stage = (PipelineStageItemViewModel) items.get(i);
                stage.setStatus(stageStatus);
                if (i - 1 >= 0) {
                    if (((PipelineStageItemViewModel) items.get(i - 1)).getTaskCount() - 1 >= 0) {
                        stage.setLineState(getTaskStatus(i - 1, ((PipelineStageItemViewModel) items.get(i - 1)).getTaskCount() - 1, isHistoryStatus));
                    } else {
                        stage.setLineState(getStageStatus(i - 1, isHistoryStatus));
                    }
                }
                for (int j = 0; j < stage.getTaskCount(); j++) {
                    int taskStatus = getTaskStatus(i, j, isHistoryStatus);
                    if (j == 0) {
                        stage.setBgState(taskStatus);
                    }
                    PipelineTaskItemViewModel task = stage.getSubItem(j);
                    try {
                        // Rereads the task JSON so that build identifiers that appear after the
                        // first build are copied into the view models.
                        JSONObject temTask = tasksByStage.get(rootTasks.get(i).getString("name")).get(j);
                        if (!temTask.isNull("dslMethod") && (TextUtils.equals(temTask.getString("dslMethod"), "buildJob") || TextUtils.equals(temTask.getString("dslMethod"), "deployMan"))) {
                            task.setTaskType(temTask.getString("dslMethod"));
                            task.setTaskId(temTask.isNull("jobId") ? "" : temTask.getString("jobId"));
                            task.setTaskName(temTask.isNull("name") ? "" : temTask.getString("name"));
                            task.setActualBuildNumber(temTask.isNull("actualBuildNumber") ? "" : temTask.getString("actualBuildNumber"));
                            task.setBuildId(buildId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    task.setStatus(taskStatus);
                    if (j - 1 >= 0) {
                        task.setNextStatus(getTaskStatus(i, j - 1, isHistoryStatus));
                    }
                    if (j + 1 < stage.getTaskCount()) {
                        task.setLineStatus(getTaskStatus(i, j + 1, isHistoryStatus));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取任务状态
     *
     * @param stageIndex      阶段索引
     * @param taskIndex       任务索引
     * @param isHistoryStatus 是否为历史执行状态
     * @return 任务状态
     */
    private int getTaskStatus(int stageIndex, int taskIndex, Boolean isHistoryStatus) {
        // A null or missing result or status becomes "" before being mapped by
        // Utils.getPipelineState. The indexes must fall within the chosen set's lists.
        String result = "";
        String status = "";
        Map<String, ArrayList<JSONObject>> tasksByStage = isHistoryStatus ? historyTasksByStage : latestTasksByStage;
        ArrayList<JSONObject> rootTasks = (isHistoryStatus ? historyRootTasks : latestRootTasks);
        if (!tasksByStage.get(rootTasks.get(stageIndex).optString("name")).get(taskIndex).isNull("result")) {
            result = tasksByStage.get(rootTasks.get(stageIndex).optString("name")).get(taskIndex).optString("result");
        }
        if (!tasksByStage.get(rootTasks.get(stageIndex).optString("name")).get(taskIndex).isNull("status")) {
            status = tasksByStage.get(rootTasks.get(stageIndex).optString("name")).get(taskIndex).optString("status");
        }
        return Utils.getPipelineState(result, status);
    }

    /**
     * 获取Stage状态
     *
     * @param index           阶段索引
     * @param isHistoryStatus 是否为历史执行状态
     * @return 阶段状态
     */
    private int getStageStatus(int index, Boolean isHistoryStatus) {
        // A stage's state uses the same mapping, read from the root object, with "" for null
        // fields.
        String result = "";
        String status = "";
        ArrayList<JSONObject> rootTasks = isHistoryStatus ? historyRootTasks : latestRootTasks;
        if (!rootTasks.get(index).isNull("result")) {
            result = rootTasks.get(index).optString("result");
        }
        if (!rootTasks.get(index).isNull("status")) {
            status = rootTasks.get(index).optString("status");
        }
        return Utils.getPipelineState(result, status);
    }

    /**
     * 获取流水线执行状态
     *
     * @param isHistoryStatus 是否为历史执行状态
     * @return 流水线执行状态
     */
    private int getPipelineStatus(Boolean isHistoryStatus) {
        // The whole run's state is read from the chosen workflow's result and status, with "" for
        // null fields.
        JSONObject workflow = isHistoryStatus ? historyWorkflow : latestWorkflow;
        String status = "";
        String result = "";
        if (!workflow.isNull("result")) {
            result = workflow.optString("result");
        }
        if (!workflow.isNull("status")) {
            status = workflow.optString("status");
        }
        return Utils.getPipelineState(result, status);
    }

    /**
     * A tracked, uncancelled back key first goes back in child fragments, then closes the log,
     * then restores the stage list, and finally closes the page. It always reports the key as
     * handled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {
            if (this.canGoBackInFragments()) {
                this.goBackInFragments();
            } else if (binding.rlWebviewContainer.getVisibility() == View.VISIBLE) {
                hideTaskLog();
            } else if (binding.llHeader2.getVisibility() == View.VISIBLE) {
                showStageList();
            } else {
                closePage();
            }
            isHandled = true;
        }
        return isHandled;
    }

    /**
     * Back key down runs the same close-log, restore-list or close-page chain, then defers to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (binding.rlWebviewContainer.getVisibility() == View.VISIBLE) {
                hideTaskLog();
            } else if (binding.llHeader2.getVisibility() == View.VISIBLE) {
                showStageList();
            } else {
                closePage();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the two cached keys so the next open starts fresh, and cancels the timer so no status
     * requests run after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UserInfoStorage.putJson("pipelineTaskJsonObject", null);
        UserInfoStorage.putMap("pipelineDetailData", null);
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * 获取当前流水线状态的回调
     */
    private class getPipelineStatusCallBack extends MobileHttpService.BaseHttpCallback {
        /**
         * Remembers which data set the reply belongs to, since replies can arrive after the mode
         * changes.
         */
        Boolean isHistoryStatus;

        getPipelineStatusCallBack(Boolean isHistoryStatus) {
            this.isHistoryStatus = isHistoryStatus;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            // Each status reply also refreshes the records, then parses in status shape. Replies
            // that arrive after detach, including those from late polls, are only logged.
            super.onResponse(response);
            if (isAdded()) {
                fetchRecords();
                parseData(responseJson, false, isHistoryStatus);
            } else {
                DevCloudLog.debug("PipelineDetailFragment", "not added");
            }
        }
    }

    /**
     * 获取当前流水线CDDL的回调
     */
    private class getPipelineCDDLCallBack extends MobileHttpService.BaseHttpCallback {
        /**
         * Same idea as the status callback, but the reply is parsed in CDDL shape.
         */
        Boolean isHistoryStatus;

        getPipelineCDDLCallBack(Boolean isHistoryStatus) {
            this.isHistoryStatus = isHistoryStatus;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            if (isAdded()) {
                parseData(responseJson, true, isHistoryStatus);
            } else {
                DevCloudLog.debug("PipelineDetailFragment", "not added");
            }
        }
    }

    /**
     * 关注workflow
     */
    private class watchPipelineCallBack extends MobileHttpService.BaseHttpCallback {

        /**
         * On success the local watched flag is flipped and the list is flagged for refresh.
         * Turning watch on also records a statistics event. The flag button is re-enabled on both
         * reply and failure.
         */
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            if (isAdded()) {
                binding.ivFlag.setClickable(true);
                if (responseJson != null) {
                    try {
                        if (TextUtils.equals(responseJson.getString("status"), "success")) {
                            if (!infoViewModel.getWatched()) {
                                StatisticsManager.create(getActivity()).trackEventWithLabel("pipelinelistpage_collection_count");
                            }
                            infoViewModel.setWatched(!infoViewModel.getWatched());
                            UserInfoStorage.putString("needRefreshPipelineList", "true");
                        }
                    } catch (JSONException e) {
                        DevCloudLog.error("PipelineDetailFragment", "watchPipelineCDDLCallBack:" + e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onFailure(BaseException ex) {
            super.onFailure(ex);
            binding.ivFlag.setClickable(true);
        }
    }

    /**
     * Bridge exposed to the task-log page, adding a call that closes the log view.
     */
    public class PipelineDetailJsCommunication extends JsCommunication {
        PipelineDetailJsCommunication(WebView webview, Handler handler, HttpServiceResultWebImpl httpServiceResult, FragmentManagement fragmentMgt, Activity hostActivity, FragmentInterface fragmentInterface) {
            super(webview, handler, httpServiceResult, fragmentMgt, hostActivity, fragmentInterface);
        }

        @JavascriptInterface
        @NotProguard
        public void jsHideLog() {
            // JavascriptInterface methods run on a WebView background thread, so the view work is
            // posted to the handler. If the handler is null, the call is ignored.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideTaskLog();
                    }
                });
            }
        }
    }
}
