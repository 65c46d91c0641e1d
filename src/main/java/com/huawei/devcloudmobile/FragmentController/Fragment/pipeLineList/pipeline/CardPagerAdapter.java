/*
 * Backs a ViewPager of pipeline cards. Each page shows one pipeline's name, watch icon, status
 * icon, start/stop button and a row of stage states, and owns a CardModel kept in cardModels at
 * the page's index. instantiateItem builds a page and, from the list entity's state, sends one
 * CDDL request, one status request, or a status request repeated every 5 seconds on the shared
 * timer. The callbacks feed parseData, which fills the CardModel, walks the flow into ordered
 * stages and grouped tasks, and lays out the stage row and its label. Click handlers then read
 * that CardModel to watch, share, start, stop, approve or abort, and pass data to other screens
 * through UserInfoStorage keys before pushing a fragment.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.Entity.PipeLineEntity;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineExecuteParamsFragment;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.List.Recycler.PullToRefreshLayout;
import com.huawei.devcloudmobile.WxShare.ShareUtil;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Horizontal padding in dp added to the measured label width in layoutStateText. spacingPx
     * holds its pixel value and is recomputed on every layout call.
     */
    private float spacingDp = 7;
    private int spacingPx;

    private List<PipeLineEntity> pipelines;
    /**
     * Lookups use the page position as the index, so each page's entry is stored at its position.
     */
    public List<CardModel> cardModels = new ArrayList<>();
    private PullToRefreshLayout refreshLayout;
    private final PipeLineListFragmentN fragment;
    /**
     * One Timer shared by all polling pages. It is created lazily by scheduleLoad and cancelled
     * and dropped by resetSchedule.
     */
    private Timer timer;
    /**
     * Names of waiting tasks or stages whose dialog was already shown. checkIfNeedShowAlert skips
     * a name found here, and the execute button clears the map before each check, so a tap shows
     * the dialog again.
     */
    private Map<String, Boolean> shownAlerts = new HashMap<>();
    private List<String> pipelineIds = new ArrayList<>();

    public CardPagerAdapter(Context context, List<PipeLineEntity> pipelines, PipeLineListFragmentN fragment, PullToRefreshLayout viewChild) {
        this.pipelines = pipelines;
        this.context = context;
        this.fragment = fragment;
        this.refreshLayout = viewChild;
        resetSchedule();
    }

    @Override
    public int getCount() {
        return pipelines.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated page view itself as the page key, so an identity
        // test is enough.
        return view == o;
    }

    /**
     * Stops every polling task at once by cancelling the whole timer. The field is then set to
     * null so the next scheduleLoad starts a fresh Timer. The empty schedulePosition list is
     * written only when a timer existed.
     */
    public void resetSchedule() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            List<String> schedulePosition = new ArrayList<>();
            UserInfoStorage.putList("schedulePosition", schedulePosition);
        }
    }

    /**
     * 实例化一个page布局并将其添加到ViewGroup
     * 首次请求流水线状态
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The CardModel is stored at this index even when pages are built out of order. The list
        // is first padded with nulls up to the position so that set stays in range. Example: with
        // 2 entries and position 4, three nulls are appended and index 4 is then replaced.
        final PipeLineEntity entity = pipelines.get(position);
        final View itemView = View.inflate(context, R.layout.viewpager_header_pipeline_pageadapter, null);
        CardModel cardModel = new CardModel();
        cardModel.setView(itemView);
        while (cardModels.size() <= position) {
            cardModels.add(null);
        }
        cardModels.set(position, cardModel);

        final ImageView ivPipelineWatched = (ImageView) itemView.findViewById(R.id.iv_pipeline_watched);
        final ImageView ivShare = (ImageView) itemView.findViewById(R.id.iv_pipeline_share);
        final ImageView ivStatus = (ImageView) itemView.findViewById(R.id.iv_pipeline_status);
        final ImageView ivExecute = (ImageView) itemView.findViewById(R.id.iv_pipeline_start);
        TextView tvName = (TextView) itemView.findViewById(R.id.tv_pipeline_name);
        final FrameLayout flState = (FrameLayout) itemView.findViewById(R.id.fl_state_container);

        tvName.setText(entity.getName());
        if ("true".equals(entity.getWatched())) {
            ivPipelineWatched.setImageResource(R.mipmap.pipeline_watch);
        } else {
            ivPipelineWatched.setImageResource(R.mipmap.pipeline_unwatch);
        }

        // The first choice uses the list entity, before any detail arrives. State 2 sends the CDDL
        // request. States 3, 5, 6 and 7 (the executing, starting, stopping and waiting icons) poll
        // every 5000 ms with no delay. Any other value sends a single status request.
        // refreshAllStatuses repeats this same choice.
        int status = Utils.getPipelineState(entity.getResult(), entity.getStatus());

        if (status == 2) {
            requestCddl(position, entity.getId(), itemView);
        } else if (status == 3 || status == 5 || status == 6 || status == 7) {
            scheduleLoad(position, entity.getId(), itemView, 0, 5000);
        } else {
            requestStatus(position, entity.getId(), itemView);
        }

        // Asks for the opposite of the entity's current watched flag. The entity and the icon are
        // flipped only in watchPipelineCallBack after a success reply, so a failed request leaves
        // both unchanged.
        ivPipelineWatched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> body = new HashMap<>();
                body.put("pipeline_id", entity.getId());
                if ("true".equals(entity.getWatched())) {
                    body.put("type", "un-watch");
                } else {
                    body.put("type", "watch");
                }
                MobileHttpService.getInstance().request(new watchPipelineCallBack(entity, itemView), "hWatchPipeline", body);
            }
        });

        //状态和执行/停止按钮的显示逻辑
        updateStatusViews(status, ivStatus, ivExecute, flState, cardModels.get(position));

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares only once parseData has stored a last run for this position; before that
                // the tap does nothing except count the event.
                shareCard(position, entity.getId());
                StatisticsManager.create(context).trackEvent("pipelinelistpage_share_count");
            }
        });

        ivExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ResourceType")
            public void onClick(View v) {
                // selected is set by updateStatusViews, and true means the button acts as start.
                // When it is false, nothing happens until the last run is loaded. A waiting run
                // (7) then clears shownAlerts and shows its dialog; any other state asks to
                // confirm a stop. position is captured, so the CardModel read is whichever was
                // last stored at this index.
                if (cardModels.get(position).getSelected()) {
                    executePipeline(cardModels.get(position), entity.getId());
                } else if (cardModels.get(position).getLastRun() != null) {
                    int status = getStatus(cardModels.get(position));
                    if (status == 7) {
                        shownAlerts.clear();
                        checkIfNeedShowAlert(cardModels.get(position), status, entity.getId(), ivStatus);
                    } else {
                        confirmStop(itemView, entity.getId());
                    }
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so values that parseData loaded after the page was built are
                // included. Without a loaded last run, result and status fall back to the list
                // entity.
                CardModel cardModel = cardModels.get(position);

                // A missing key in the last run leaves the map partly filled. It is still stored,
                // and the pipeline id and the navigation below still run.
                Map<String, String> pipelineDetailData = new ArrayMap<>();
                try {
                    pipelineDetailData.put("id", entity.getId());
                    pipelineDetailData.put("name", entity.getName());
                    pipelineDetailData.put("projectName", entity.getProjectName());
                    if (cardModel.getLastRun() != null) {
                        pipelineDetailData.put("result", cardModel.getLastRun().getString("result"));
                        pipelineDetailData.put("status", cardModel.getLastRun().getString("status"));
                        pipelineDetailData.put("creator", cardModel.getLastRun().getString("creatorName"));
                        // The time is formatted only when startTime, lastModifyTime or createTime
                        // is non-empty, so parseLong is never given an empty string here.
                        if (!TextUtils.isEmpty(getStartOrCreateTime(cardModel.getLastRun()))) {
                            pipelineDetailData.put("time", Utils.formatDateMillis(Long.parseLong(getStartOrCreateTime(cardModel.getLastRun()))));
                        }
                        if (!TextUtils.isEmpty(cardModel.getTitle())) {
                            // The title is set only by parseData when latest is false, which is
                            // the status request's path. Runs loaded only through the CDDL request
                            // therefore send no workflowBuildId.
                            pipelineDetailData.put("workflowBuildId", cardModel.getTitle());
                        }
                    } else {
                        pipelineDetailData.put("result", entity.getResult());
                        pipelineDetailData.put("status", entity.getStatus());
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("CardPagerAdapter", "itemClick:" + e.getMessage());
                }
                // Both keys are written before the detail fragment is pushed, and the running
                // dialog is dismissed first.
                UserInfoStorage.putMap("pipelineDetailData", pipelineDetailData);
                UserInfoStorage.putString("pipeline_id", entity.getId());
                fragment.dismissRunningDialog();
                fragment.pushFragment(PipelineDetailFragment.class);
            }
        });

        container.addView(itemView);
        return itemView;
    }

    /**
     * Does nothing until the card's last run is loaded. If a key is missing, the share goes out
     * with empty title and info.
     */
    private void shareCard(int position, String pipeline_id) {
        // Status 2 shares the creator. Any other state shares the state name, the executor and the
        // start, modify or create time chosen by getStartOrCreateTime.
        CardModel cardModel = cardModels.get(position);
        if (cardModel.getLastRun() == null) {
            return;
        }
        int status = getStatus(cardModel);
        String title = "";
        String info = "";
        try {
            title = cardModel.getLastRun().getString("name");
            if (status == 2) {
                info = "状态:未执行 " + cardModel.getLastRun().getString("creator") + "创建";
            } else {
                info = "状态:" + getStatusName(getStatus(cardModel)) + " " + cardModel.getLastRun().getString("executor") + "执行于" + Utils.formatDateMillis(Long.parseLong(getStartOrCreateTime(cardModel.getLastRun())));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ShareUtil.sharePipeline(context, title, info, pipeline_id, "pipelineDetail");
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed. The CardModel stays in cardModels until instantiateItem
        // replaces it at the same index.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        //需要重写，否则notifyDataSetChanged()方法不会刷新View
        return POSITION_NONE;
    }

    public int spToPx(Context context, float sp) {
        // The cast truncates, so a result of 80.9 px becomes 80.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    private int dpToPx(Context context, float dp) {
        DisplayMetrics dm = context.getResources()
                .getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel. Example: 7 dp at density 1.5 is
        // 10.5, plus 0.5 gives 11.0, so 11.
        return (int) (dp * dm.density + 0.5f);
    }

    private void requestCddl(final int position, String id, View itemView) {
        Map<String, String> body = new HashMap<>();
        body.put("pipeline_id", id);
        // Its callback calls parseData with latest true, which reads flow, states and workflow
        // directly under result.
        MobileHttpService.getInstance().request(new getPipelineCDDLCallBack(position, itemView), "hGetPipeLineCDDL", body);
    }

    private void requestStatus(final int position, String id, View itemView) {
        Map<String, String> body = new HashMap<>();
        body.put("pipeline_id", id);
        // Its callback calls parseData with latest false, which reads them under result.cddl and
        // also stores workflow.buildId as the card title.
        MobileHttpService.getInstance().request(new getPipelineStatusCallBack(position, itemView), "hGetPipeLineStatus", body);
    }

    public void refreshAllStatuses() {
        // Expects a CardModel with a view at every index, that is, every page already
        // instantiated; a missing entry fails on get or getView. The choice uses the list entity's
        // state, not the last loaded run.
        for (int index = 0; index < pipelines.size(); index++) {
            PipeLineEntity entity = pipelines.get(index);
            int status = Utils.getPipelineState(entity.getResult(), entity.getStatus());
            View itemView = cardModels.get(index).getView();

            if (status == 2) {
                requestCddl(index, entity.getId(), itemView);
            } else if (status == 3 || status == 5 || status == 6 || status == 7) {
                scheduleLoad(index, entity.getId(), itemView, 0, 5000);
            } else {
                requestStatus(index, entity.getId(), itemView);
            }
        }
    }

    private void scheduleLoad(final int position, final String pipeLineId, final View itemView, long delay, long preiod) {
        // Each call adds another repeating task to the single shared timer. Tasks scheduled
        // earlier keep running until resetSchedule cancels the whole timer.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread and only sends the request; the page is updated
                // in the callback.
                requestStatus(position, pipeLineId, itemView);
            }
        }, delay, preiod);
    }

    private void parseData(int position, JSONObject response, Boolean latest, View itemView) {
        try {
            // Returns without touching the card on a missing response, a status other than
            // success, or a null result. Any later missing key throws JSONException, which is
            // logged and ends the update midway.
            if (response == null || !TextUtils.equals(response.getString("status"), "success") || response.isNull("result")) {
                return;
            }

            final CardModel cardModel = cardModels.get(position);
            RecyclerView rvStates = (RecyclerView) itemView.findViewById(R.id.rlv);
            TextView tvBuildId = (TextView) itemView.findViewById(R.id.tv_pipeline_buildid);
            TextView tvCreator = (TextView) itemView.findViewById(R.id.tv_creator_excute_time);
            FrameLayout flState = (FrameLayout) itemView.findViewById(R.id.fl_state_container);
            TextView tvState = (TextView) itemView.findViewById(R.id.tv_running_state_content);
            ImageView ivBuildIdLine = (ImageView) itemView.findViewById(R.id.iv_pipeline_buildid_line);
            ImageView ivStatus = (ImageView) itemView.findViewById(R.id.iv_pipeline_status);
            ImageView ivExecute = (ImageView) itemView.findViewById(R.id.iv_pipeline_start);
            ImageView ivLastState =(ImageView)itemView.findViewById(R.id.iv_laset_state);

            // The CDDL reply holds the three nodes directly under result. The status reply nests
            // them under result.cddl, and only that path stores the build id as the title.
            if (latest) {
                cardModel.setPipeline(response.getJSONObject("result").getJSONObject("flow"));
                cardModel.setLatestBuild(response.getJSONObject("result").getJSONObject("states"));
                cardModel.setLastRun(response.getJSONObject("result").getJSONObject("workflow"));
            } else {
                cardModel.setPipeline(response.getJSONObject("result").getJSONObject("cddl").getJSONObject("flow"));
                cardModel.setLatestBuild(response.getJSONObject("result").getJSONObject("cddl").getJSONObject("states"));
                cardModel.setLastRun(response.getJSONObject("result").getJSONObject("cddl").getJSONObject("workflow"));
                cardModel.setTitle(response.getJSONObject("result").getJSONObject("cddl").getJSONObject("workflow").getString("buildId"));
            }

            String title;
            // From the CDDL request the line names the creator. From the status request it names
            // the executor and the run time picked by getStartOrCreateTime.
            if (latest) {
                title = cardModel.getLastRun().getString("creator") + "创建";
            } else {
                title = cardModel.getLastRun().getString("executor") + "执行于"
                        + Utils.formatDateMillis(Long.parseLong(getStartOrCreateTime(cardModel.getLastRun())));
            }
            tvCreator.setText(title);

            // optString returns an empty string for a missing key, so the build id and its
            // separator line are hidden in that case.
            if (!TextUtils.isEmpty(cardModel.getLastRun().optString("buildId"))) {
                tvBuildId.setText("#" + cardModel.getLastRun().optString("buildId"));
                tvBuildId.setVisibility(View.VISIBLE);
                ivBuildIdLine.setVisibility(View.VISIBLE);
            } else {
                tvBuildId.setVisibility(View.GONE);
                ivBuildIdLine.setVisibility(View.GONE);
            }

            // Both lists are cleared before generateTasks. Polling parses the same card again and
            // again, and this keeps each pass from appending to the stages of the one before.
            cardModel.getItems().clear();
            cardModel.getGroupedItems().clear();

            //最近执行结果
            JSONObject finalNode = cardModel.getLatestBuild().getJSONObject("final");
            // The final node of states gives the overall result icon and a state code.
            // buildStateModels uses that code as the done value of the last stage.
            int lastStateIcon =getStatusIcon(finalNode.optString("result"), finalNode.optString("status"));
            int lastState = Utils.getPipelineState(finalNode.optString("result"), finalNode.optString("status"));
            ivLastState.setImageResource(lastStateIcon);
            ivLastState.setVisibility(View.VISIBLE);

            generateTasks("initial", cardModel);
            // One grid column per stage, so all stages share a single row.
            final int size = cardModel.getItems().size();

            rvStates.setVisibility(View.VISIBLE);
            int status = getStatus(cardModel);
            // The status views are set again from the loaded last run. This replaces the choice
            // made from the list entity in instantiateItem, including the selected flag used by
            // the execute button.
            updateStatusViews(status, ivStatus, ivExecute, flState, cardModel);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, size);
            rvStates.setNestedScrollingEnabled(false);//滑动不粘连
            rvStates.setLayoutManager(gridLayoutManager);
            rvStates.addItemDecoration(new SpacesItemDecoration(0));

            final PipeLineRunningStateAdapter adapter = new PipeLineRunningStateAdapter(R.layout.item_pipeline_running_state);
            ArrayList<PipeLineRunningStateViewModel> runningStates = buildStateModels(position, itemView, lastState);

            cardModel.setRunningStates(runningStates);
            adapter.replaceData(runningStates);

            rvStates.setAdapter(adapter);
            cardModel.setRunningStateAdapter(adapter);

            cardModel.setExpanded(false);

            // Every state model whose hasDisplayName is true lays out the one shared label
            // container. When several match, the last one's text is the one left shown.
            for (int i = 0; i < cardModel.getRunningStates().size(); i++) {
                if (cardModel.getRunningStates().get(i).hasDisplayName()) {
                    String state = cardModel.getRunningStates().get(i).getLabel();
                    layoutStateText(itemView, cardModel.getRunningStates().size(), i, state);
                    flState.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            DevCloudLog.error("CardPagerAdapter", "parseData:" + e.getMessage());
        }
    }


    private void layoutStateText(View itemView, int stagesSize, int position, String status) {
        // Places the label bubble over the stage at index position and sizes the images on its
        // left and right. In the example below spacing is 21 px. With itemWidth 300, 3 stages and
        // index 1, front is 300 / 3 * 1 = 100, using integer division. A 40 px label gives
        // finalWidth 61 and half 30.5, and end is 61 / 3 * 2 ≈ 40.7. Both exceed half, so the
        // first branch applies: margin 69, right image 30, left image 51.
        FrameLayout flState = (FrameLayout) itemView.findViewById(R.id.fl_state_container);
        TextView tvState = (TextView) itemView.findViewById(R.id.tv_running_state_content);
        ImageView ivLeft = (ImageView) itemView.findViewById(R.id.iv_pipeline_dialog_left);
        ImageView ivRight = (ImageView) itemView.findViewById(R.id.iv_pipeline_dialog_right);

        // The container's parent must be a LinearLayout for this cast, and its width is taken as
        // the whole row width.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) flState.getLayoutParams();
        int itemWidth = params.width;
        spacingPx = dpToPx(context, spacingDp);
        // measureText uses a default Paint's text size, and the pixel result is then scaled once
        // more as sp.
        int statusPx = spToPx(context, new Paint().measureText(status));
        float finalWidth = statusPx + spacingPx;

        float half = finalWidth / 2f;
        float front = itemWidth / stagesSize * position;
        float end = finalWidth / stagesSize * (stagesSize - position);
        if (front >= half && end >= half) {
            //居中
            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(params);
            newParams.setMargins((int) (front - half), 0, 0, 0);
            flState.setLayoutParams(newParams);

            tvState.setText(status);
            params = (LinearLayout.LayoutParams) ivRight.getLayoutParams();
            params.width = (int) half;
            ivRight.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) ivLeft.getLayoutParams();
            params.width = (int) (spacingPx + half);
            ivLeft.setLayoutParams(params);
        } else if (front >= half && end <= half) {
            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(params);
            newParams.setMargins((int) (front - (finalWidth - end)), 0, 0, 0);
            flState.setLayoutParams(newParams);

            tvState.setText(status);
            params = (LinearLayout.LayoutParams) ivRight.getLayoutParams();
            params.width = (int) (spacingPx + end);
            ivRight.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) ivLeft.getLayoutParams();
            params.width = (int) (finalWidth - end + spacingPx);
            ivLeft.setLayoutParams(params);
        } else if (front <= half && end >= half) {
            //前面不够
            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(params);
            // Too little room before the stage. The bubble starts at the spacing margin and the
            // left image spans only front.
            newParams.setMargins(spacingPx, 0, 0, 0);
            flState.setLayoutParams(newParams);

            tvState.setText(status);
            params = (LinearLayout.LayoutParams) ivRight.getLayoutParams();
            params.width = (int) (finalWidth - front + spacingPx);
            ivRight.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) ivLeft.getLayoutParams();
            params.width = (int) front;
            ivLeft.setLayoutParams(params);
        } else if (finalWidth > front + end) {
            //没有空间放了
            tvState.setText(status);
            params = (LinearLayout.LayoutParams) ivRight.getLayoutParams();
            params.width = (int) end;
            ivRight.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) ivLeft.getLayoutParams();
            params.width = (int) front;
            ivLeft.setLayoutParams(params);
        }
    }

    /**
     * 根据阶段列表构建运行状态视图模型
     */
    private ArrayList<PipeLineRunningStateViewModel> buildStateModels(int position, View itemView, int lastState) {
        // Builds one view model per stage, in the order generateTasks placed them in items. The
        // result code is the stage's own state. total takes the previous stage's state and done
        // takes the next stage's, while the last stage takes lastState from the final node. A
        // missing name ends the loop, and the models built so far are returned.
        ArrayList<PipeLineRunningStateViewModel> runningStates = new ArrayList<>();
        try {
            CardModel cardModel = cardModels.get(position);
            for (int index = 0; index < cardModel.getItems().size(); index++) {

                String stageName = cardModel.getItems().get(index).getString("name");
                int status = getTaskStatus(index, position);
                String title = stageName;

                // A stage with no displayName, or a JSON null one, keeps its name as the title.
                if (!cardModel.getItems().get(index).isNull("displayName")) {
                    title = cardModel.getItems().get(index).getString("displayName");
                }

                PipeLineRunningStateViewModel vm = new PipeLineRunningStateViewModel(context);
                vm.setTitle(title);
                vm.setResultCode(status);
                // Null when generateTasks stopped before grouping this stage's tasks.
                ArrayList<JSONObject> tasks = cardModel.getGroupedItems().get(stageName);
                vm.setStages(tasks);

                // Example with three stages: stage 0 gets only done (stage 1's state), stage 1
                // gets both, and stage 2 gets total from stage 1 and lastState as done.
                if (index - 1 >= 0) {
                    vm.setTotal(getTaskStatus(index - 1, position));
                }

                if (index < cardModel.getItems().size() - 1) {
                    vm.setDone(getTaskStatus(index + 1, position));
                }

                if (index == cardModel.getItems().size() - 1) {
                    vm.setDone(lastState);
                }

                runningStates.add(vm);
            }
        } catch (JSONException e) {
            DevCloudLog.error("CardPagerAdapter", "initData:" + e.getMessage());
        }
        return runningStates;
    }

    private int getTaskStatus(int index, int position) {
        CardModel cardModel = cardModels.get(position);
        String result = "";
        // A missing or JSON-null result or status counts as an empty string before the two are
        // mapped to one state code.
        if (!cardModel.getItems().get(index).isNull("result")) {
            result = cardModel.getItems().get(index).optString("result");
        }

        String status = "";
        if (!cardModel.getItems().get(index).isNull("status")) {
            status = cardModel.getItems().get(index).optString("status");
        }
        int state = Utils.getPipelineState(result, status);

        return state;
    }

    /**
     * Walks the flow graph from initialName, adding each stage's state node to items in order and
     * its tasks to groupedItems under the stage name. Example: flow {initial:{Task_a:…, build:…},
     * Task_a:{Task_b:…}} gives items [states.initial] and initial → [states.Task_a,
     * states.Task_b], then recurses into build. Any missing node is logged and ends the walk
     * there.
     */
    private void generateTasks(String initialName, CardModel cardModel) {
        String next = null;
        ArrayList<JSONObject> tasks = new ArrayList<>();

        try {
            if (cardModel.getLatestBuild().isNull(initialName)) {
                return;
            }
            // The stage is added before its flow entry is checked. A stage with no entry in flow
            // is still listed but gets no grouped tasks, and the walk ends there.
            cardModel.getItems().add(cardModel.getLatestBuild().getJSONObject(initialName));

            if (cardModel.getPipeline().isNull(initialName)) {
                return;
            }

            Iterator s = cardModel.getPipeline().getJSONObject(initialName).keys();
            while (s.hasNext()) {
                String key = (String) s.next();
                // Each Task_ key starts a chain. The chain follows the first key of each flow node
                // while that node exists in flow, adding the matching state node at each step.
                if (key.startsWith("Task_")) {
                    tasks.add(cardModel.getLatestBuild().getJSONObject(key));

                    while (cardModel.getPipeline().optJSONObject(key) != null) {
                        JSONObject jsonObject = cardModel.getPipeline().getJSONObject(key);
                        key = (String) jsonObject.keys().next();
                        tasks.add(cardModel.getLatestBuild().getJSONObject(key));
                    }

                    continue;
                }
                // A non-Task key is the next stage. If there are several, the last one iterated
                // wins.
                next = key;
            }

            cardModel.getGroupedItems().put(initialName, tasks);

            // The walk stops on no next stage or on final; final is not added to items, and
            // parseData reads it separately.
            if (TextUtils.isEmpty(next) || next.equals("final")) {
                return;
            }

            generateTasks(next, cardModel);
        } catch (JSONException e) {
            DevCloudLog.error("CardPagerAdapter", "generateTasks:" + e.getMessage());
        }
    }

    public int getStatusIcon(String result, String status) {
        // States 0, 1, 3 and 7 have their own list icons. Every other state, including 2, keeps
        // the unexecuted icon.
        int id = R.mipmap.pipeline_list_unexecuted;
        int ret = Utils.getPipelineState(result, status);
        switch (ret) {
            case 0:
                id = R.mipmap.pipeline_list_success;
                break;
            case 1:
                id = R.mipmap.pipeline_current_failed;
                break;
            case 3:
                id = R.mipmap.pipeline_current_executing;
                break;
            case 7:
                id = R.mipmap.pipeline_current_waiting;
                break;
            default:
                break;
        }
        return id;
    }

    private int getStatus(CardModel cardModel) {
        // Needs a loaded last run. Every caller checks getLastRun for null before calling.
        JSONObject lastRun = cardModel.getLastRun();
        String result = "";
        if (!lastRun.isNull("result")) {
            result = lastRun.optString("result");
        }

        String status = "";
        if (!lastRun.isNull("status")) {
            status = lastRun.optString("status");
        }

        return Utils.getPipelineState(result, status);
    }

    private void updateStatusViews(int status, ImageView ivStatus, ImageView ivExecute, FrameLayout flState, CardModel cardModel) {
        // Visibility and enabled are reset first, so each call starts from a visible icon and an
        // enabled button. selected is true for 0, 1, 2, 4 and 6 (start button) and false for 3 and
        // 7 (stop icon). State 5 shows the start icon but disables the button. Only state 0 hides
        // the label container. An unknown state changes no icon and keeps the old selected value.
        ivStatus.setVisibility(View.VISIBLE);
        ivExecute.setEnabled(true);
        switch (status) {
            case 0:
                ivStatus.setImageResource(R.mipmap.pipeline_status_success);
                ivExecute.setImageResource(R.mipmap.pipeline_start);
                flState.setVisibility(View.INVISIBLE);
                cardModel.setSelected(true);
                break;
            case 1:
                ivStatus.setImageResource(R.mipmap.pipeline_status_failed);
                ivExecute.setImageResource(R.mipmap.pipeline_start);
                cardModel.setSelected(true);
                break;
            case 2:
                ivStatus.setImageResource(R.mipmap.pipeline_status_unexecuted);
                ivExecute.setImageResource(R.mipmap.pipeline_start);
                cardModel.setSelected(true);
                break;
            case 3:
                ivStatus.setImageResource(R.mipmap.pipeline_status_executing);
                ivExecute.setImageResource(R.mipmap.pipeline_stop);
                cardModel.setSelected(false);
                break;
            case 4:
                ivStatus.setImageResource(R.mipmap.pipeline_status_aborted);
                ivExecute.setImageResource(R.mipmap.pipeline_start);
                cardModel.setSelected(true);
                break;
            case 5:
                ivStatus.setImageResource(R.mipmap.pipeline_status_starting);
                ivExecute.setImageResource(R.mipmap.pipeline_start);
                cardModel.setSelected(false);
                ivExecute.setEnabled(false);
                break;
            case 6:
                ivStatus.setImageResource(R.mipmap.pipeline_status_stopping);
                ivExecute.setImageResource(R.mipmap.pipeline_start);
                cardModel.setSelected(true);
                break;
            case 7:
                ivStatus.setImageResource(R.mipmap.pipeline_status_waiting);
                ivExecute.setImageResource(R.mipmap.pipeline_stop);
                cardModel.setSelected(false);
                break;
            default:
                break;
        }
    }

    public String getStatusName(int status) {
        return Utils.getPipelineStatusText(status);
    }

    private String getStartOrCreateTime(JSONObject lastRun) {
        String timeStamp = "";
        String startTime = lastRun.optString("startTime");
        String createTime = lastRun.optString("createTime");
        String lastModifyTime = lastRun.optString("lastModifyTime");
        // The order of preference is startTime, then lastModifyTime, then createTime. Example:
        // startTime and lastModifyTime empty and createTime "5" give "5". All three empty give an
        // empty string.
        if (TextUtils.isEmpty(startTime)) {
            if (!TextUtils.isEmpty(lastModifyTime)) {
                timeStamp = lastModifyTime;
            } else {
                timeStamp = createTime;
            }
        } else {
            timeStamp = startTime;
        }
        return timeStamp;
    }

    private void confirmStop(View view, final String id) {
        ViewController.getInstance().showConfirmDialog(context.getString(R.string.pipeline_confirm_stop), context.getString(R.string.devcloud_cancle),
                context.getString(R.string.devcloud_confirm), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ImageView ivExecute = (ImageView) view.findViewById(R.id.iv_pipeline_start);
                        Map<String, String> body = new HashMap<>();
                        body.put("pipeline_id", id);
                        // The button stays disabled from confirm until stopPipeLineCallBack
                        // answers, which prevents a second stop request in the meantime.
                        ivExecute.setEnabled(false);
                        MobileHttpService.getInstance().request(new stopPipeLineCallBack(ivExecute), "hStopPipeLine", body);
                    }
                });
    }

    private void executePipeline(CardModel cardModel, String id) {
        // The usage event is counted before any check. When the last run or its role is missing,
        // nothing else happens.
        StatisticsManager.create(context).trackEvent("pipelinelistpage_execute_count");
        if (cardModel.getLastRun() != null && !cardModel.getLastRun().isNull("role")) {
            try {
                // Roles -1, 3 and 4 open the parameter screen with the grouped tasks and empty
                // executeParams. Any other role gets a no-authority toast.
                if (cardModel.getLastRun().getInt("role") == -1 || cardModel.getLastRun().getInt("role") == 3 || cardModel.getLastRun().getInt("role") == 4) {
                    DevCloudLog.debug("CardPagerAdapter", "iv_execute_or_stop 4");
                    UserInfoStorage.putString("pipelineId", id);
                    UserInfoStorage.putObject("tasks", cardModel.getGroupedItems());
                    UserInfoStorage.putString("executeParams", "");
                    fragment.pushFragment(PipelineExecuteParamsFragment.class);
                } else {
                    ToastUtils.showToast(context.getString(R.string.pipeline_no_authority));
                }
            } catch (JSONException e) {
                DevCloudLog.error("CardPagerAdapter", "executePipeline:" + e.getMessage());
            }
        }
    }

    /**
     * 判断是否需要弹框 显示中止 执行按钮
     */
    private void checkIfNeedShowAlert(CardModel cardModel, int status, String id, ImageView ivStatus) {
        // Finds the first waiting (state 7) task and builds a dialog for it. Review tasks get
        // reject/approve buttons when the current user is among the auditors, and a plain alert
        // otherwise. Other waiting tasks are breakpoints with abort/execute buttons. The search
        // stops at the first waiting task, so later stages are not examined.
        String request = "";
        // The dialog is a three-button dialog only when button1 ends up set. The text of button1
        // also decides later whether the task name is sent with the abort or submit request.
        String cancel = context.getString(R.string.cancel);
        String button1 = "";
        String button2 = "";
        ArrayList<JSONObject> stages = cardModel.getItems();
        Map<String, ArrayList<JSONObject>> stageAndTasks = cardModel.getGroupedItems();
        try {
            if (status == 7) {
                String stage = "";
                String task = "";
                for (int index = 0; index < stages.size(); index++) {
                    stage = stages.get(index).getString("name");
                    String displayName = stage;
                    if (stages.get(index).isNull("displayName")) {
                        displayName = stage;
                    } else {
                        displayName = stages.get(index).getString("displayName");
                    }

                    if (stageAndTasks.get(stage) == null) {
                        continue;
                    }
                    for (int j = 0; j < stageAndTasks.get(stage).size(); j++) {
                        JSONObject taskJSON = stageAndTasks.get(stage).get(j);
                        if (!taskJSON.isNull("result") && !taskJSON.isNull("status")) {
                            int taskStatus = Utils.getPipelineState(taskJSON.getString("result"), taskJSON.getString("status"));
                            if (taskStatus == 7) {
                                DevCloudLog.debug("CardPagerAdapter", "待审核 task:" + taskJSON.getString("name"));
                                task = taskJSON.getString("name");
                                // A task counts as a manual review only when jobId is Input and
                                // jobName matches. The auditor parameter is free text that is
                                // tested for the current user's id.
                                if (TextUtils.equals(taskJSON.getString("jobId"), "Input")
                                        && TextUtils.equals(taskJSON.getString("jobName"), "人工审核")) {
                                    String auditor = taskJSON.getJSONObject("parameters").getString("auditor");
                                    // "-1" is the default when no user id is stored. The match is
                                    // a whole-id test on the auditor text.
                                    String userId = UserInfoStorage.getString("user_id", "-1");
                                    if (PipelineDetailFragment.containsId(auditor, userId)) {
                                        request = context.getString(R.string.pipeline_need_audit_alert2, displayName);
                                        button1 = "驳回";
                                        button2 = "同意";
                                    } else {
                                        request = context.getString(R.string.pipeline_need_audit_alert, displayName, auditor);
                                    }
                                } else {
                                    String name = "";
                                    if (taskJSON.isNull("displayName")) {
                                        name = task;
                                    } else {
                                        name = taskJSON.getString("displayName");
                                    }

                                    // Without extendedProps the remaining breakpoint time shows as
                                    // 00:00:00. Otherwise it is the break-point end time minus the
                                    // server's current time.
                                    String breakpointTime = "00:00:00";
                                    if (!taskJSON.isNull("extendedProps")) {
                                        breakpointTime = Utils.formatDuration(taskJSON.getJSONObject("extendedProps").getLong("breakPointEndTime") - taskJSON.getJSONObject("extendedProps").getLong("currentSystemTime"));
                                    }
                                    request = context.getString(R.string.pipeline_breakpoint_alert, displayName, name, breakpointTime);
                                    button1 = "中止";
                                    button2 = "执行";
                                }
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(task)) {
                        break;
                    }
                }

                // No task is waiting, so a stage that is itself waiting (7) is taken as a
                // manual-execute step with abort and execute buttons.
                if (TextUtils.isEmpty(task)) {
                    for (int i = 0; i < stages.size(); i++) {
                        if (!stages.get(i).isNull("result") && !stages.get(i).isNull("status")) {
                            int taskStatus = Utils.getPipelineState(stages.get(i).getString("result"), stages.get(i).getString("status"));
                            if (taskStatus == 7) {
                                DevCloudLog.debug("CardPagerAdapter", "待审核 stage:" + stages.get(i).getString("name"));
                                task = stages.get(i).getString("name");
                                String displayName = "";
                                if (stages.get(i).isNull("displayName")) {
                                    displayName = task;
                                } else {
                                    displayName = stages.get(i).getString("displayName");
                                }
                                request = context.getString(R.string.pipeline_manual_execute_alert, displayName);
                                button1 = "中止";
                                button2 = "执行";
                                break;
                            }
                        }
                    }
                }

                // Each task or stage name is alerted once until shownAlerts is cleared, which the
                // execute button does before every call.
                if (!TextUtils.isEmpty(task) && shownAlerts.get(task) == null) {
                    if (!TextUtils.isEmpty(button1)) {
                        String finalBtn = button1;
                        String taskName = task;
                        // The button1 listener aborts and the button2 listener submits. Only the
                        // review dialog (reject/approve) sends the task name; the breakpoint and
                        // manual-execute dialogs send an empty one. cardModel.getTitle() is the
                        // build id, set only by the status request's path.
                        fragment.getFragmentManagement().showThreeButtonDialog(request, cancel, button1, button2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                abortPipeline(TextUtils.equals(finalBtn, "驳回") ? taskName : "", id, cardModel.getTitle(), ivStatus);
                                dialogInterface.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                submitPipeline(TextUtils.equals(finalBtn, "驳回") ? taskName : "", id, cardModel.getTitle());
                                dialogInterface.dismiss();
                            }
                        });
                    } else {
                        // A review whose auditors do not include the current user gets an
                        // information alert with no action buttons.
                        fragment.getFragmentManagement().showAlert(request);
                    }
                    shownAlerts.put(task, true);
                } else {
                    DevCloudLog.debug("CardPagerAdapter", "has shown");
                }
            }
        } catch (JSONException e) {
            DevCloudLog.error("CardPagerAdapter", "checkIfNeedShowAlert:" + e.getMessage());
        }
    }

    private void abortPipeline(String name, String id, String buildId, ImageView ivStatus) {
        Map<String, String> body = new HashMap<>();
        // The status icon switches to stopping as soon as the request is sent, before any reply.
        ivStatus.setImageResource(R.mipmap.pipeline_status_stopping);
        body.put("pipeline_id", id);
        body.put("build_id", buildId);
        body.put("task_name", name);
        MobileHttpService.getInstance().request(new abortPipelineCallback(), "hAbortPipeline", body);
    }

    private void submitPipeline(String name, String id, String buildId) {
        Map<String, String> body = new HashMap<>();
        body.put("pipeline_id", id);
        body.put("build_id", buildId);
        body.put("task_name", name);
        MobileHttpService.getInstance().request(new submitPipelineCallback(), "hSubmitPipeline", body);
    }

    private class getPipelineCDDLCallBack extends MobileHttpService.BaseHttpCallback {
        /**
         * Parses only while the fragment is added. Unlike the status callback, it does not stop
         * polling otherwise.
         */
        private  int position;
        private  View itemView;

        getPipelineCDDLCallBack(int pos, View view) {
            super();
            position = pos;
            itemView = view;

        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            if (fragment.isAdded()) {
                parseData(position, responseJson, true, itemView);
            }else{
                DevCloudLog.debug("CardPagerAdapter", "not added");
            }
        }
    }

    private class getPipelineStatusCallBack extends MobileHttpService.BaseHttpCallback {
        /**
         * Used for both single and polled requests. Once the fragment is no longer added, the
         * first reply or failure cancels all polling through resetSchedule.
         */
        private View itemView;
        private int position;

        public getPipelineStatusCallBack(int pos, View itemView) {
            this.itemView = itemView;
            position = pos;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            if (fragment.isAdded()) {
                parseData(position, responseJson, false, itemView);
            } else {
                resetSchedule();
                DevCloudLog.debug("CardPagerAdapter", "not added");
            }
        }

        @Override
        public void onFailure(BaseException e) {
            // Sets the shared task counter of MobileHttpService to 0 on every failure, even while
            // the fragment is still added.
            MobileHttpService.taskCounts = 0;
            if (!fragment.isAdded()) {
                resetSchedule();
                DevCloudLog.debug("CardPagerAdapter", "not added");
            }
        }
    }

    private class stopPipeLineCallBack extends MobileHttpService.BaseHttpCallback {
        /**
         * Re-enables the execute button that confirmStop disabled, on a reply or a failure, but
         * only while the fragment is added.
         */
        private ImageView imageView;

        public stopPipeLineCallBack(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            if (!fragment.isAdded()) {
                return;
            }
            DevCloudLog.debug("CardPagerAdapter", "stopPipeLineCallBack:" + response.getBody());
            imageView.setEnabled(true);
            try {
                if (TextUtils.equals(responseJson.getString("status"), "success")) {
                    // Only a success reply sets needRefreshPipelineList to "true".
                    UserInfoStorage.putString("needRefreshPipelineList", "true");
                }
            } catch (JSONException e) {
                DevCloudLog.error("CardPagerAdapter", "stopPipeLineCallBack:" + e.getMessage());
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            if (!fragment.isAdded()) {
                return;
            }
            imageView.setEnabled(true);
        }
    }

    private class abortPipelineCallback extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            // needRequestDealMessage is set on any reply, whatever the response status is.
            UserInfoStorage.putString("needRequestDealMessage", "true");
        }
    }


    private class submitPipelineCallback extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            // Same flag as the abort callback, set on any reply regardless of its status.
            UserInfoStorage.putString("needRequestDealMessage", "true");
        }
    }

    /**
     * Flips the watched flag on the same PipeLineEntity held in the list, so a page rebuilt later
     * shows the new state.
     */
    public class watchPipelineCallBack extends MobileHttpService.BaseHttpCallback {

        private PipeLineEntity entity;
        private View itemView;

        public watchPipelineCallBack(PipeLineEntity entity, View itemView) {
            this.entity = entity;
            this.itemView = itemView;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            if (!fragment.isAdded()) {
                return;
            }
            if (responseJson != null) {
                try {
                    if (TextUtils.equals(responseJson.getString("status"), "success")) {
                        ImageView ivPipelineWatched = (ImageView) itemView.findViewById(R.id.iv_pipeline_watched);
                        if ("true".equals(entity.getWatched())) {
                            entity.setWatched("false");
                            ivPipelineWatched.setImageResource(R.mipmap.pipeline_unwatch);
                        } else {
                            entity.setWatched("true");
                            ivPipelineWatched.setImageResource(R.mipmap.pipeline_watch);
                            // Counted only when a pipeline becomes watched, not when it is
                            // unwatched.
                            StatisticsManager.create(context).trackEvent("pipelinelistpage_collection_count");
                        }
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("CardPagerAdapter", "watchPipelineCallBack:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
        }
    }
}
