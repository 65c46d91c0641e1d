/*
 * Controls the header of the pipeline list. It inflates header_pipeline_list, and once the binding
 * is created it attaches itself as the view pager's touch listener. loadRecentPipelines asks for
 * the user's three most recently started pipelines. The callback turns each JSON entry into a
 * PipeLineEntity, builds a CardPagerAdapter over them, shows the header labels, and reports
 * through the fragment's refresh flag whether any were found. onBindingCreated has to run before a
 * response arrives, because the callback writes to pagerHeaderBinding and viewPager.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.Entity.PipeLineEntity;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.BaseDialog.DecoratorViewPager;
import com.huawei.devcloudmobile.View.List.Recycler.PullToRefreshLayout;
import com.huawei.devcloudmobile.databinding.HeaderPipelineListBinding;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeaderViewPagerController extends ViewController<JSONObject> implements View.OnTouchListener {

    public CardPagerAdapter adapter;
    private HeaderPipelineListBinding pagerHeaderBinding;
    private DecoratorViewPager viewPager;
    private String tag = "HeaderViewPagerController";
    /**
     * Passed to each new CardPagerAdapter and cleared at the start of every response.
     */
    public List<PipeLineEntity> pipelines = new ArrayList<>();
    private Gson gson = new Gson();
    private Context context;
    private PipeLineListFragmentN fragment;
    private PullToRefreshLayout refreshLayout;
    public HeaderViewPagerController(PipeLineListFragmentN fragment,Context context, PullToRefreshLayout refreshLayout) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.header_pipeline_list;
    }

    @Override
    protected void onBindingCreated(ViewDataBinding binding) {
        this.pagerHeaderBinding = (HeaderPipelineListBinding) binding;
        viewPager = pagerHeaderBinding.vpContent;
        initViews();
    }

    /**
     * Requests the first page of three pipelines sorted by startTime, newest first, filtered to
     * the stored user as both executor and creator; "-1" is sent when no user id is stored.
     */
    public void loadRecentPipelines() {
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("recordNum", 3);
        urlParams.put("pageIndex", 0);
        urlParams.put("sort","startTime");
        urlParams.put("asc","false");
        urlParams.put("executorId", UserInfoStorage.getString("user_id","-1"));
        urlParams.put("creatorId", UserInfoStorage.getString("user_id","-1"));
        urlParams.put("from","app");
        MobileHttpService.getInstance().request(new getRecentExecutePipelineCallBack("hGetPipelineFilter"), "hGetPipelineFilter",
                urlParams);
    }

    private void initViews() {
        viewPager.setOnTouchListener(this);


    }

    public class getRecentExecutePipelineCallBack extends MobileHttpService.BaseHttpCallback {

        public getRecentExecutePipelineCallBack(String hGetpipelinefilter) {

        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            String responseBody = retrofitResponse.getBody();
            // The list is emptied before the body is checked, so an empty body leaves it empty
            // without touching the adapter or the refresh flag.
            pipelines.clear();
            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    JSONObject result = new JSONObject(responseBody);
                    if (TextUtils.equals(result.getString("status"), "success")) {
                        JSONObject pipelineResponse = result.getJSONObject("result");
                        JSONArray pipelineArray = pipelineResponse.getJSONArray("pipelineResult");
                        // With no entries, the refresh flag is set to "false" and the labels and
                        // pager are left as they were.
                        if (pipelineArray.length() > 0) {
                            for (int i = 0; i < pipelineArray.length(); i++) {
                                JSONObject pipelineData = pipelineArray.getJSONObject(i);

                                // Each entry is turned back into its JSON string and parsed into a
                                // PipeLineEntity with Gson.
                                PipeLineEntity pipeline = gson.fromJson(pipelineData.toString(),PipeLineEntity.class);
                                pipelines.add(pipeline);
                            }
                            pagerHeaderBinding.tvLastExecuted.setVisibility(View.VISIBLE);
                            pagerHeaderBinding.tvAllPipeline.setVisibility(View.VISIBLE);
                            // A new adapter replaces any earlier one on every non-empty response.
                            adapter = new CardPagerAdapter(context,pipelines,fragment,refreshLayout);
                            viewPager.setAdapter(adapter);
                            viewPager.setNestedpParent((ViewGroup) viewPager.getParent());
                            fragment.setRefreshFlag("true");
                        }else{
                            fragment.setRefreshFlag("false");
                        }
                    } else {
                        // A non-success status shows error.reason through the app-wide
                        // ViewController singleton; the refresh flag is not changed in this
                        // branch.
                        com.huawei.devcloudmobile.FragmentController.ViewController.getInstance()
                                .showMessage(result.getJSONObject("error").getString("reason"));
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
            // A failed request sets the refresh flag to "false", as an empty result does.
            fragment.setRefreshFlag("false");
        }
    }
    @Override
    protected void onDataChanged(JSONObject data) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {

        DevCloudLog.debug("MotionEvent","MotionEvent 状态:" +ev.getAction());
        // Down and move disable pull-down on the refresh layout, and up and cancel re-enable it.
        // Returning false lets the pager still handle the event itself.
        switch (ev.getAction()){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                refreshLayout.setPullDownEnable(true);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                refreshLayout.setPullDownEnable(false);
                break;
        }
        return false;
    }

    /**
     * Asks the current adapter to reset its schedule. Before the first non-empty response there is
     * no adapter and nothing happens.
     */
    public void refreshCards(){
        if(adapter != null){
            adapter.resetSchedule();
        }

    }
}
