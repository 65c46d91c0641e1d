/*
 * Shows a list of pipelines and keeps the states of unfinished ones current by polling the server.
 * When the page becomes visible, a fresh Timer is built and the first visibility calls
 * loadPipeLineList. getPipeLineListCallBack then turns each JSON entry into a
 * PipeLineItemViewModel and hands the list to the adapter. A TimerTask repeating every 5000 ms
 * sends an "hGetPipeLineStatus" request for every item whose visible flag is set, but only once
 * requesting and hasResponded are both true. getPipeLineStatusCallBack and parseStages write the
 * reply into that item, and clear the flag for items that no longer need polling. Tapping an item
 * stores its fields in UserInfoStorage before opening the detail page, and hiding or destroying
 * the page cancels the timer.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList;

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

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.List.Recycler.PullToRefreshLayout;
import com.huawei.devcloudmobile.databinding.FragmentPipelineBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流水线列表
 *
 */
@Deprecated
public class PipeLineListFragment extends BaseFragment implements View.OnClickListener, PipeLineAdapter.OnClickItemListener {

    /**
     * Binding for the pipeline layout, created in onCreateView and read by initViews and both
     * callbacks.
     */
    private FragmentPipelineBinding binding;

    /**
     * One list reused for every list response: it is cleared before parsing, then refilled and
     * passed to the adapter.
     */
    private ArrayList<PipeLineItemViewModel> items = new ArrayList<>();

    private PipeLineAdapter adapter;

    /**
     * Fragment handed to the list callback on pull-to-refresh; it is only assigned in
     * loadPipeLineList.
     */
    private PipeLineListFragment currentFragment;

    /**
     * Timer that runs the status-polling tasks; it only exists while the page is visible, and
     * startStatusPolling schedules nothing when it is null.
     */
    private Timer timer;

    /**
     * Becomes true once a list request has been sent; the polling task checks it before sending
     * status requests.
     */
    private boolean requesting = false;

    /**
     * Second gate of the polling task, set by requestPipeLineStatus and by both outcomes of a
     * status request, so polling can only start after one status request has been made through
     * requestPipeLineStatus.
     */
    private boolean hasResponded = false;

    // 是否在进行轮询 未进行轮询时 轮询
    private boolean polling = false;

    /**
     * Unused flag.
     */
    private boolean pending = false;

    //轮询是否显示错误
    private boolean showErrors = true;
    //是否第一次加载
    private boolean firstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates without attaching (false), because the fragment manager adds the returned root
        // view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pipeline, container, false);
        // On API 23 (M) and above the status bar height is applied as a margin to the container,
        // so the header is not drawn under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(binding.llPipelineContainer, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter and listeners are built here, and setUserVisibleHint reads the adapter, so
        // this setup has to run before the page is shown.
        initViews();

    }

    /**
     * 是否当前可见状态
     *
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called with true each time the page is shown and with false when it is hidden; the timer
        // lives only between those two calls.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // 创建新的定时器
            if (null != timer) {
                timer.cancel();
            }
            timer = new Timer();
            // A cancelled Timer cannot be reused, so a new one is built each time the page becomes
            // visible, and one left from an earlier visible call is cancelled first. polling is
            // cleared so that scheduling can happen again.
            polling = false;

            //对items中设定需要展示的item 开始轮询其状态
            for (PipeLineItemViewModel pipeLineItem : (List<PipeLineItemViewModel>) adapter.getData()) {

                // The item's visible flag acts as its "still needs polling" marker; the status
                // callback clears it for items whose state is final.
                if (pipeLineItem.isVisible()) {
                    //开始定时轮询
                    startStatusPolling(adapter, pipeLineItem);
                }
            }

            //第一次可见时加载流水线列表
            if (firstLoad) {
                // firstLoad limits this automatic load to the first time the page is shown; after
                // that a list reload only happens on pull-to-refresh or through the stored flag
                // below.
                loadPipeLineList();
                firstLoad = false;
            }

            //需要刷新时重新加载列表
            if ("true".equals(UserInfoStorage.getString("needRefreshPipelineList", ""))) {
                // Any other code that stores "true" under "needRefreshPipelineList" forces a
                // reload the next time the page is shown; the flag is not reset here.
                loadPipeLineList();
            }
        } else {
            //取消定时轮询
            if (null != timer) {
                // Cancelling stops every scheduled polling task, and setting the field to null
                // keeps startStatusPolling from scheduling on a dead timer until the page is
                // visible again.
                timer.cancel();
                timer = null;
            }

        }
    }

    /**
     * 初始化子View
     */
    private void initViews() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Only pull-down refresh is used; the list always asks for page 0 with 20 entries, so
        // there is no load-more.
        binding.refreshView.setPullUpEnable(false);
        binding.rclView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The names are used swapped: firstVisiblePosition stores the last visible index and
            // lastVisiblePosition stores the first, as onScrolled assigns them.
            private int firstVisiblePosition;
            private int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleCount = layoutManager.getChildCount();
                // Index of the last adapter item. Example: 20 items give totalCount 19, and when
                // scrolling stops with item 19 on screen the toast below is shown.
                int totalCount = layoutManager.getItemCount() - 1;
                if (newState == RecyclerView.SCROLL_STATE_IDLE && visibleCount > 0) {
                    // Compares the last visible index, held in firstVisiblePosition, with the last
                    // index, so the toast appears whenever the list settles at its end.
                    if (firstVisiblePosition == totalCount) {
                        // 拉到最后一个
                        ToastUtils.showToast(PipeLineListFragment.this.getResources().getString(R.string.search_more_pipeline));
                    } else if (lastVisiblePosition == 0) {
                        //拉到最前面一个
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (layoutManager instanceof LinearLayoutManager) {
                    // 一般我们RecyclerView都采用这个布局。GridLayoutManager是它的子类
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    // Kept on every scroll step so onScrollStateChanged can test the positions
                    // once scrolling goes idle.
                    firstVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    lastVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                }
            }
        });
        binding.refreshView.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                // Same first page of 20 that loadPipeLineList asks for; the callback is created
                // with refresh set to true so it also ends the pull animation.
                Map<String, Object> params = new HashMap<>();
                params.put("page_no", "0");
                params.put("page_size", "20");
                requesting = true;
                // Turns error messages from status polling back on; they are turned off once a
                // polling tick runs.
                showErrors = true;
                // Passes currentFragment, which loadPipeLineList has set, on to the item view
                // models built by the callback.
                MobileHttpService.getInstance().request(new getPipeLineListCallBack("hGetPipeLineList", currentFragment, true), "hGetPipeLineList", params);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
            }
        });
        binding.rclView.setLayoutManager(layoutManager);
        binding.ibPipelineSearch.setOnClickListener(this);
        binding.headerBack.setOnClickListener(this);

        // Single adapter instance shared by the list callback, the polling task and the status
        // callbacks, which read and replace its data in place.
        adapter = new PipeLineAdapter(R.layout.item_pipeline);

        adapter.setItemListener(this);

        binding.rclView.setAdapter(adapter);
    }

    @Override
    protected void onFirstShow() {
        super.onFirstShow();
    }

    /**
     * 调用流水线列表接口
     */
    private void loadPipeLineList() {
        // Cleared so that the next status reply, in its finally block, schedules polling again for
        // the newly loaded list.
        polling = false;
        Map<String, Object> params = new HashMap<>();
        params.put("page_no", "0");
        params.put("page_size", "20");
        // Stored so the pull-to-refresh listener can give the same fragment to its callback.
        this.currentFragment = this;
        // Opens the polling gate; the timer task checks this together with hasResponded.
        requesting = true;
        MobileHttpService.getInstance().request(new getPipeLineListCallBack("hGetPipeLineList", this, false), "hGetPipeLineList", params);
    }

    /**
     * 各view点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The back button closes the page, and the search button opens PipeLineSearchFragment on
        // top of it.
        switch (v.getId()) {
            case R.id.devcloud_pipeline_header_back:
                closePage();
                break;

            case R.id.ib_pipeline_search:
                //搜索
                pushFragment(PipeLineSearchFragment.class);

                break;

            default:
                break;
        }

    }

    /**
     * 访问流水线状态接口
     */
    public void requestPipeLineStatus(PipeLineAdapter adapter, PipeLineItemViewModel
            item, String pipelineId, int position) {
        // Set before the request is sent, which opens the polling gate without waiting for a
        // reply.
        hasResponded = true;

        Map<String, Object> params = new HashMap<>();
        params.put("pipeline_id", pipelineId);
        // The item and its adapter position travel with the callback, so the reply updates that
        // item and that row.
        MobileHttpService.getInstance().request(new getPipeLineStatusCallBack(adapter, item, pipelineId, position), "hGetPipeLineStatus", params);

    }

    /**
     * 流水线列表item点击事件
     *
     * @param pipeLineItem
     */
    @Override
    public void onItemClick(DataBindingAdapter.BindingViewHolder holder, PipeLineItemViewModel pipeLineItem) {

        try {
            // getString throws JSONException for any missing key, which the catch below handles by
            // skipping navigation entirely.
            String buildId = pipeLineItem.getPipelineJson().getString("id");
            String name = pipeLineItem.getPipelineJson().getString("name");
            String person = pipeLineItem.getPipelineJson().getString("creator");
            String executor = pipeLineItem.getPipelineJson().getString("executor");
            String startTime;
            // An empty "startTime" is passed on as an empty string. Otherwise it is read as a
            // millisecond count and formatted by Utils.formatDateMillis.
            if (pipeLineItem.getPipelineJson().getString("startTime").isEmpty()) {
                startTime = "";
            } else {
                startTime = Utils.formatDateMillis(Long.parseLong(pipeLineItem.getPipelineJson().getString("startTime")));
            }
            String projectName = pipeLineItem.getPipelineJson().getString("projectName");
            // The JSON "result" value is stored under "result" and the JSON "status" value under
            // "status", even though the local names are swapped.
            String stage = pipeLineItem.getPipelineJson().getString("result");
            String result = pipeLineItem.getPipelineJson().getString("status");

            // It is a simple collection type of ArrayMap to store <key, value> pair in it.
            Map<String, String> arr = new ArrayMap<>();
            arr.put("id", buildId);
            arr.put("name", name);
            arr.put("creator", person);
            arr.put("time", startTime);
            arr.put("projectName", projectName);
            arr.put("result", stage);
            arr.put("status", result);
            // For an item the status callback marked as updated but not executed, the detail page
            // gets empty result and status instead of the list entry's values.
            if (pipeLineItem.getStatusText().equals(getString(R.string.pipeline_updata_but_unexecuted))) {
                arr.put("result", "");
                arr.put("status", "");
            }
            //处于排队中的流水线状态  需要设置状态
            if (pipeLineItem.getStatusText().equals(getString(R.string.pipeline_starting))) {
                // A queued item, labelled with pipeline_starting by the status callback, is passed
                // to the detail page with status "Starting".
                arr.put("status", "Starting");
            }
            //流水线重新运行需要作为参数传递
            if (!TextUtils.isEmpty(pipeLineItem.getRemark())) {
                // The remark holds the buildId saved by the status callback; it is passed as
                // "workflowBuildId" only after a status reply has set it.
                arr.put("workflowBuildId", pipeLineItem.getRemark());
            }
            if (pipeLineItem.getDetailData() != null) {
                // The full status reply is passed through storage only if one has arrived for this
                // item; otherwise a value stored earlier under this key stays.
                UserInfoStorage.putJson("pipelineTaskJsonObject", pipeLineItem.getDetailData());
            }
            // The detail page gets its data through UserInfoStorage rather than arguments, so the
            // map must be stored before the fragment is pushed.
            UserInfoStorage.putMap("pipelineDetailData", arr);
            pushFragment(PipelineDetailFragment.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消定时轮询
        if (null != timer) {
            // Stops the polling tasks so they do not go on sending requests after the fragment is
            // gone.
            timer.cancel();
            timer = null;
        }
    }


    /**
     * pipeline列表数据回调
     */
    public class getPipeLineListCallBack extends MobileHttpService.BaseHttpCallback {

        private PipeLineListFragment fragment;
        //是否下拉刷新
        private boolean refresh;

        /**
         * The tag argument is not kept; only the fragment and the refresh flag are.
         */
        public getPipeLineListCallBack(String tag, PipeLineListFragment fragment, boolean refresh) {

            this.fragment = fragment;
            this.refresh = refresh;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {

            // Replies arriving after the fragment is detached are dropped, since the binding and
            // resources would no longer be usable.
            if (PipeLineListFragment.this.isAdded()) {

                String pipelineListResult = response.getBody();
                // Cleared before parsing, so a reply that is empty or fails to parse leaves the
                // list empty without calling replaceData.
                items.clear();
                requesting = true;

                if (refresh) {
                    // Ends the pull-to-refresh indicator with code 0 on a response; onFailure
                    // passes 1.
                    binding.refreshView.refreshFinish(0);

                }

                if (!TextUtils.isEmpty(pipelineListResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(pipelineListResult);
                        if (TextUtils.equals(jsonObject.getString("status"), "success")) {

                            //Pipeline列表
                            JSONArray pipeLineResultArray = jsonObject.getJSONObject("result").getJSONArray("pipelineResult");

                            if (pipeLineResultArray.length() > 0) {
                                for (int i = 0; i < pipeLineResultArray.length(); i++) {

                                    // Each view model gets its index i in the array, the shared
                                    // adapter and the owning fragment.
                                    PipeLineItemViewModel pipeLineItem = new PipeLineItemViewModel(adapter, pipeLineResultArray.getJSONObject(i), getActivity(), fragment, i);
                                    items.add(pipeLineItem);
                                }
                                // Replaces the adapter content with the freshly built list.
                                adapter.replaceData(items);

                            } else {
                                //Pipeline列表为空 设置空占位图
                                View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_pipeline_view, (ViewGroup) binding.rclView.getParent(), false);
                                // With an empty array the adapter's data is not replaced; it is
                                // only given an empty-state view.
                                adapter.setEmptyView(emptyView);
                            }
                        } else {
                            // A non-success reply is expected to carry error.reason; if it does
                            // not, the JSONException is logged below.
                            ViewController.getInstance().showMessage(jsonObject.getJSONObject("error").getString("reason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DevCloudLog.error(e);
                    }
                }
            }
        }

        @Override
        public void onFailure(BaseException ex) {
            // On failure the list is left as it was, the refresh indicator is ended, and the title
            // bar is hidden.
            if (PipeLineListFragment.this.isAdded()) {
                if (refresh) {
                    binding.refreshView.refreshFinish(1);
                }
                requesting = true;
                ViewController.getInstance().hideTitleBar();
            }
        }
    }

    /**
     * 轮询接口调用
     *
     * @param adapter
     * @param item
     */
    private void startStatusPolling(PipeLineAdapter adapter, PipeLineItemViewModel item) {
        // Marks polling as started so the status callback's finally block does not schedule it
        // again.
        polling = true;
        if (null != timer) {
            // The task walks the whole adapter list and does not use the item it was given. Each
            // call schedules another repeating task on the same timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Until both gates are true the task runs every 5 seconds but sends nothing.
                    if (requesting && hasResponded) {

                        // After the first polling tick, error replies from status requests no
                        // longer show a message; pull-to-refresh turns them back on.
                        showErrors = false;

                        List<PipeLineItemViewModel> data = adapter.getData();
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).isVisible()) {

                                try {
                                    // A JSONException for one item's missing "id" is caught inside
                                    // the loop, so the other items are still requested.
                                    requestPipeLineStatus(adapter, data.get(i), data.get(i).getPipelineJson().getString("id"), i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }, 0, 5000);
        }
    }


    /**
     * 流水线状态返回自定义回调
     */
    public class getPipeLineStatusCallBack extends MobileHttpService.BaseHttpCallback {

        private String pipelineId;
        private PipeLineItemViewModel item;
        private PipeLineAdapter adapter;
        /**
         * Set for queued and waiting states, but nothing reads it.
         */
        private boolean waiting = false;
        /**
         * Adapter index of the item, used with setData to replace that row after a reply.
         */
        private int position = 0;

        public getPipeLineStatusCallBack(PipeLineAdapter adapter, PipeLineItemViewModel item, String pipelineId, int position) {

            this.pipelineId = pipelineId;
            this.item = item;
            this.adapter = adapter;
            this.position = position;
        }


        @Override
        public void onResponse(RetrofitResponse<String> response) {

            if (PipeLineListFragment.this.isAdded()) {
                // Keeps the polling gate open after each reply.
                hasResponded = true;
                waiting = false;

                String pipelineStatesResult = response.getBody();
                DevCloudLog.debug("DEVLOG", pipelineStatesResult);
                if (!TextUtils.isEmpty(pipelineStatesResult)) {
                    try {
                        JSONObject jsonObject = new JSONObject(pipelineStatesResult);
                        if (TextUtils.equals(jsonObject.getString("status"), "success")) {
                            // optJSONObject makes a missing "result" go to the else branch below.
                            // A missing "cddl" makes getJSONObject throw instead, and the catch
                            // keeps the item visible so it is polled again.
                            if (jsonObject.optJSONObject("result") != null && jsonObject.optJSONObject("result").getJSONObject("cddl") != null) {
                                // The whole reply is kept on the item so onItemClick can pass it
                                // to the detail page.
                                item.setDetailData(jsonObject);
                                JSONObject statesJsonObject = jsonObject.getJSONObject("result").getJSONObject("cddl").getJSONObject("states");
                                String buildId = jsonObject.getJSONObject("result").getJSONObject("cddl").getJSONObject("workflow").getString("buildId");

                                JSONObject statusJsonObject = jsonObject.getJSONObject("result").getJSONObject("cddl").getJSONObject("workflow");

                                String pipelineResult = jsonObject.getJSONObject("result").getJSONObject("cddl").getJSONObject("workflow").optString("result");
                                String pipelineStatus = jsonObject.getJSONObject("result").getJSONObject("cddl").getJSONObject("workflow").optString("status");

                                // Utils.getPipelineState turns the workflow result and status into
                                // a state code. Codes 0, 1 and 4 clear the visible flag and stop
                                // polling; 3, 5 and 7 keep the item polled.
                                int pipelineState = Utils.getPipelineState(pipelineResult, pipelineStatus);
                                switch (pipelineState) {
                                    //成功 保存当前状态 终止轮询
                                    case 0:
                                        item.setVisible(false);
                                        // State 0 clears the executing flag and writes the row
                                        // before the shared setData call below.
                                        item.setStatus(R.drawable.gradient_radius_pipeline_success, R.mipmap.pipeline_failed, R.drawable.gradient_pipeline_failed);
                                        adapter.setData(position, item);   // 重设该位置数据
                                        item.setExecuting(false);
                                        break;
                                    //失败 保存当前状态 终止轮询
                                    case 1:
                                        item.setVisible(false);
                                        // parseStages with executing false fills in the failed
                                        // stage and node names and sets the styling.
                                        item = parseStages(statesJsonObject, item, false);
                                        break;
                                    case 3:
                                        //运行  继续轮询
                                        item = parseStages(statesJsonObject, item, true);
                                        item.setVisible(true);
                                        break;
                                    //中止 保存当前状态 终止轮询
                                    case 4:
                                        item.setStatus(R.drawable.gradient_radius_pipeline_unexecuted, R.mipmap.pipeline_failed, R.drawable.gradient_pipeline_failed);
                                        item.setEditable(false);
                                        item.setFinishTime("");
                                        item.setDuration("");
                                        // For state 4 the duration and finish fields are cleared
                                        // and the item is made non-editable.
                                        item.setStatusText("中止");
                                        item.setVisible(false);
                                        break;
                                    //排队中
                                    case 5:
                                        item.setVisible(true);
                                        item.setStatusText(getString(R.string.pipeline_starting));
                                        item.setStatus(R.drawable.gradient_radius_pipeline_unexecuted, R.mipmap.pipeline_executing, R.drawable.gradient_pipeline_running);
                                        item.setEditable(false);
                                        // 等待中
                                        waiting = true;
                                        break;
                                    case 7:
                                        // 等待中
                                        waiting = true;
                                        item.setVisible(true);
                                        item.setStatusText(getString(R.string.pipeline_waiting));
                                        item.setStatus(R.drawable.gradient_radius_pipeline_running, R.mipmap.pipeline_executing, R.drawable.gradient_pipeline_running);
                                        item.setEditable(false);
                                        break;
                                    // Any other code changes only the remark and the row below.
                                    default:
                                        break;
                                }

                                //保存构建id
                                item.setRemark(buildId);
                                adapter.setData(position, item);   // 重设该位置数据

                            } else {
                                // The reply has no "result" object. The item is labelled as
                                // updated but not executed and polling for it stops; onItemClick
                                // checks this label.
                                item.setStatus(R.drawable.gradient_radius_pipeline_unexecuted, R.mipmap.pipeline_failed, R.drawable.gradient_pipeline_failed);

                                item.setEditable(false);
                                item.setStatusText(getString(R.string.pipeline_updata_but_unexecuted));
                                item.setVisible(false);
                            }

                        } else {
                            // Error messages from status requests are shown only while showErrors
                            // is set, that is, before the first polling tick after a load or
                            // refresh.
                            if (showErrors) {
                                ViewController.getInstance().showMessage(jsonObject.getJSONObject("error").getString("reason"));
                            }
                        }
                        // Refreshes every row, which also covers the else branch that changes the
                        // item without calling setData.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure keeps the item visible, so the next tick asks for its
                        // state again.
                        item.setVisible(true);
                    } catch (NoSuchElementException e) {
                        e.printStackTrace();
                        item.setVisible(true);
                    } finally {
                        // Polling is restarted only after loadPipeLineList or setUserVisibleHint
                        // has cleared the flag, and it is skipped while the page is hidden because
                        // the timer is null.
                        if (!polling) {
                            startStatusPolling(adapter, item);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(BaseException ex) {
            if (PipeLineListFragment.this.isAdded()) {
                // Failures still set this gate, so a failed status request does not stop polling.
                hasResponded = true;
                // 如果设置了弹出错误消息，弹出
                if (showErrors) {
                    ViewController.getInstance().hideTitleBar();
                }
            }
        }
    }

    /**
     * 流水线状态解析
     *
     * @param statesJsonObject
     * @param item
     * @param executing
     */
    private PipeLineItemViewModel parseStages(JSONObject statesJsonObject, PipeLineItemViewModel item, boolean executing) {


        // Keys containing "state_" are collected as workflow nodes and keys containing "Task_" as
        // tasks; other keys are ignored. Both loops follow the order given by keys().
        ArrayList<String> workFlowKeys = new ArrayList<String>();
        ArrayList<String> taskFlowKeys = new ArrayList<String>();

        Iterator it = statesJsonObject.keys();

        while (it.hasNext()) {
            String key = (String) it.next();

            if (key.contains("state_")) {
                //获取workFlow层
                workFlowKeys.add(key);
            } else if (key.contains("Task_")) {
                //获取taskFlow层
                taskFlowKeys.add(key);
            }
        }

        try {
            // Stops at the first task that failed or is running. A task that is neither restyles
            // the item and moves on to the next one. Example: tasks A "Success" then B "Running"
            // leave B's displayName in the duration field, with running style.
            for (int i = 0; i < taskFlowKeys.size(); i++) {

                JSONObject taskFlowJsonObject = statesJsonObject.getJSONObject(taskFlowKeys.get(i));
                String stageResult = statesJsonObject.getJSONObject(taskFlowKeys.get(i)).optString("result");
                String stageStatus = statesJsonObject.getJSONObject(taskFlowKeys.get(i)).optString("status");
                // Both fields are read with optString, so a missing result or status counts as an
                // empty string, which reaches the not-running branch.
                if ("FAILED".equals(stageResult)) {
                    //失败
                    item.setDuration(taskFlowJsonObject.getString("displayName"));
                    item.setSelected(true);
                    item.setEditable(true);
                    item.setStatus(R.drawable.gradient_radius_pipeline_failed, R.mipmap.pipeline_failed, R.drawable.gradient_pipeline_failed);
                    break;
                } else if (!"Running".equals(stageStatus)) {
                    item.setStatus(R.drawable.gradient_radius_pipeline_unexecuted, R.mipmap.pipeline_failed, R.drawable.gradient_pipeline_failed);
                    // When no task is running, the label depends on the caller: running workflows
                    // show pipeline_starting, finished ones show dont_get_faield_stage.
                    if (executing) {
                        item.setStatus(R.drawable.gradient_radius_pipeline_unexecuted, R.mipmap.pipeline_failed, R.drawable.gradient_pipeline_failed);
                        item.setStatusText(getString(R.string.pipeline_starting));
                    } else {
                        item.setStatus(R.drawable.gradient_radius_pipeline_failed, R.mipmap.pipeline_failed, R.drawable.gradient_pipeline_failed);
                        item.setStatusText(getString(R.string.dont_get_faield_stage));
                    }
                    item.setEditable(false);
                    continue;
                } else {
                    item.setDuration(taskFlowJsonObject.getString("displayName"));
                    item.setSelected(false);
                    item.setExpanded(true);
                    item.setEditable(true);
                    item.setStatus(R.drawable.gradient_radius_pipeline_running, R.mipmap.pipeline_executing, R.drawable.gradient_pipeline_running);
                }
                // Ends the loop after a running task; the failed branch breaks on its own and the
                // not-running branch continues.
                break;
            }

            // The first node that failed or is running puts its displayName into the item's finish
            // time; if there is none, the field keeps its old value.
            for (int j = 0; j < workFlowKeys.size(); j++) {
                JSONObject workFlowJsonObject = statesJsonObject.getJSONObject(workFlowKeys.get(j));

                String nodeResult = statesJsonObject.getJSONObject(workFlowKeys.get(j)).optString("result");
                String nodeStatus = statesJsonObject.getJSONObject(workFlowKeys.get(j)).optString("status");
                if ("FAILED".equals(nodeResult)) {
                    item.setFinishTime(workFlowJsonObject.getString("displayName"));
                    break;
                } else if ("Running".equals(nodeStatus)) {
                    item.setFinishTime(workFlowJsonObject.getString("displayName"));
                    break;
                }
            }

        } catch (JSONException ex) {
            // A JSONException, such as a task without "displayName", leaves the item with only the
            // fields set before it.
            ex.printStackTrace();
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }

        // Returns the same item it was given, updated in place, so callers can reassign it without
        // effect.
        return item;
    }


}
