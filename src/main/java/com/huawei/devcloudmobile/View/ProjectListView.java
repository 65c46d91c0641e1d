/*
 * Shows the project list page: after inflation it binds the title, the search button and the
 * pull-to-refresh list. loadProjectList fetches the first page of the user's projects through
 * MobileHttpService, runs an app version check and shows the shared loading indicator. A reload
 * happens only on the first call, or when UserInfoStorage's needRequestProject flag reads "true";
 * ProjectSettingN sets that flag after a change. onResume and onPause bracket the page for
 * StatisticsManager under the same label.
 */
package com.huawei.devcloudmobile.View;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.huawei.devcloudmobile.CallbackImpl.ProjectListHttpRequestCallback;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.login.utils.VersionUtil;

import java.util.HashMap;
import java.util.Map;

public class ProjectListView extends BaseLayout {

    public ProjectListView(final Context context) {
        super(context);
        setContext(context);
    }

    public ProjectListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public ProjectListView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private PullToRefreshLayout pullToRefreshLayout;

    private TextView projectListTitle;

    private ImageButton searchButton;

    private Context context;

    private void setContext(Context context) {
        this.context = context;
    }

    private ProjectListHttpRequestCallback callback;

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Runs once the layout's children exist. The fields stay null until then, so the getters
        // and setClickListener must wait for inflation.
        projectListTitle = (TextView) findViewById(R.id.project_list_title);
        projectListTitle.setText(R.string.devcloud_project_title);

        searchButton = (ImageButton) findViewById(R.id.project_list_header_search);

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.project_list_view);
    }

    public void loadProjectList() {
        // The callback field also marks the first load. The first call always requests, and later
        // calls request only while needRequestProject reads "true". The flag is only read here.
        if (callback == null || TextUtils.equals(UserInfoStorage.getString("needRequestProject",""),"true")) {
            callback = new ProjectListHttpRequestCallback(this, context);
            Map<String, Object> params = new HashMap<>();
            // Requests page 1 with a page size of 20 and an empty search key, sorted by watcher
            // and then updated_on, both descending. The response goes to a new ProjectListImpl,
            // not to the callback field.
            params.put("search_key", "");
            params.put("page_no", "1");
            params.put("page_size", "20");
            params.put("sort", "watcher:desc,updated_on:desc");
            MobileHttpService.getInstance().request(new ProjectListHttpRequestCallback.ProjectListImpl(), "hGetMyProjects", params);
            checkVersion();
            ViewController.getInstance().showLoading();
        }
    }

    /**
     * Casts the view's context to Activity, so this view must live in an Activity. If a download
     * is already running, it only moves VersionUtil to "versionComplete". Otherwise it starts an
     * update check with a listener whose callbacks do nothing.
     */
    private void checkVersion() {
        VersionUtil instance = VersionUtil.getInstance();
        if (instance.isDownloadInProgress(context)) {
            instance.changeState((Activity)context,"versionComplete");
        } else {
            instance.setCheckVersionListener(new VersionUtil.OnCheckVersionListener() {
                @Override
                public void onCheckCompleted() {
                }

                @Override
                public void onCheckError() {
                }

                @Override
                public void onVersionAvailable() {
                }
            }).checkUpdate((Activity)context);
        }
    }

    public PullToRefreshLayout getPullToRefreshLayout() {
        return pullToRefreshLayout;
    }

    public TextView getProjectListTitle() {
        return projectListTitle;
    }

    /**
     * One listener serves the search and scan buttons. The scan button is looked up again on each
     * call.
     */
    public void setClickListener(View.OnClickListener listener) {
        searchButton.setOnClickListener(listener);
        findViewById(R.id.project_list_header_scan).setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end use the same label so that the page events pair up in the statistics.
        StatisticsManager.create(getContext()).trackPageStart("\u9879\u76ee\u5217\u8868");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsManager.create(getContext()).trackPageEnd("\u9879\u76ee\u5217\u8868");
    }
}
