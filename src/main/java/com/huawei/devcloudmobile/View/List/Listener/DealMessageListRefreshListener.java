/*
 * Refreshes the deal-message list by emptying the shared list and firing two independent requests,
 * one for audits and one for pipelines awaiting manual check. Replies go to separate new callback
 * objects rather than to this listener, so nothing here closes the pull gesture or touches the
 * adapter.
 */
package com.huawei.devcloudmobile.View.List.Listener;

import com.huawei.devcloudmobile.CallbackImpl.DealMessageListRequestCallback;
import com.huawei.devcloudmobile.Entity.DealMessageEntity;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;
import com.huawei.devcloudmobile.View.DevCloudMessage;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求处理
 *
 */
public class DealMessageListRefreshListener extends MobileHttpService.BaseHttpCallback
    implements PullToRefreshLayout.OnRefreshListener {

    /**
     *下拉刷新
     */
    private PullToRefreshLayout refreshLayout;

    private ListItemAdapter adapter;

    private List<DealMessageEntity> dealMessages;

    private boolean refreshing = false;

    private DevCloudMessage message;


    public DealMessageListRefreshListener(ListItemAdapter adapter,DevCloudMessage message,
        List<DealMessageEntity> dealMessages) {
        this.adapter = adapter;
        this.dealMessages=dealMessages;
        this.message=message;
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    /**
     * 下拉刷新时请求
     * @param pullToRefreshLayout 下拉刷新布局
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreshLayout = pullToRefreshLayout;
        refreshing = true;
        // Emptied synchronously before either request is sent; the two requests are not ordered
        // against each other.
        dealMessages.clear();
        Map<String, Object> params = new HashMap<>();
        MobileHttpService.getInstance().request(new DealMessageListRequestCallback.AuditsListIml(true), "hAudits", params);

        // Each request gets its own new, empty parameter map.
        Map<String, Object> params_pp = new HashMap<>();
        MobileHttpService.getInstance()
            .request(new DealMessageListRequestCallback.ManualCheckPipelinesListIml(true), "hManualCheckPipelines", params_pp);
    }
}
