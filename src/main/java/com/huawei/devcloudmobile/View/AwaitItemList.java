/*
 * Shows the to-do work item list under two filter cards, priority and project, with the list
 * itself on the only page of a pager. After inflation it binds its views, restores both filter
 * labels from preferences keyed by current user plus environment, and builds the pager around a
 * pull-to-refresh layout. loadAwaitItems sends the list request through MobileHttpService only
 * when no callback exists yet or the shared "needRequestAwaitWorkItem" flag is "true". The same
 * call also starts the version check and shows the loading indicator. Picking a priority in the
 * dialog (OnChoose) or applying a project (applyProjectFilter) saves the preference, sets that
 * flag and calls loadAwaitItems, so the new filter takes effect.
 */
package com.huawei.devcloudmobile.View;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.CallbackImpl.AwaitItemHttpRequestCallback;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.DialogItemViewModel;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog.PropertySelectionDialog;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.Component.DevCloudHeaderTab;
import com.huawei.devcloudmobile.View.Component.DevCloudViewPager;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.utils.VersionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办列表
 */
public class AwaitItemList
        extends BaseLayout
        implements View.OnClickListener, PropertySelectionDialog.OnItemChooseListener {

    /**
     * Used to inflate the page view, build the request callback and the priority dialog, and cast
     * to Activity for the version check.
     */
    private Context context;
    private DevCloudViewPager viewPager;
    private TextView titleView;
    private ImageButton searchButton;
    private CardView priorityCard;
    private CardView projectCard;
    private TextView priorityText;
    private TextView projectText;

    /**
     * Null until the first loadAwaitItems call. Once it is set, later loads send no request unless
     * "needRequestAwaitWorkItem" is "true".
     */
    private AwaitItemHttpRequestCallback requestCallback;
    private PullToRefreshLayout refreshLayout;
    /**
     * Backs AwaitPageAdapter and holds a single entry, the pull-to-refresh layout built in
     * initViewPager.
     */
    private List<View> pageViews;
    /**
     * Options for the priority dialog. They are built only when loadAwaitItems sends a request, so
     * the field stays null before the first request.
     */
    private JSONArray priorityOptions;

    public AwaitItemList(Context context) {
        super(context);
        setContext(context);
    }

    public AwaitItemList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public AwaitItemList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = (DevCloudViewPager) findViewById(R.id.viewpager);
        titleView = (TextView) findViewById(R.id.await_list_title);
        searchButton = (ImageButton) findViewById(R.id.await_list_header_search);
        priorityCard = (CardView) findViewById(R.id.cv_priority);
        projectCard = (CardView) findViewById(R.id.cv_project);
        priorityText = (TextView) findViewById(R.id.tv_priority);
        projectText = (TextView) findViewById(R.id.tv_project);

        // Runs after every findViewById above, because both steps use those fields. initViewPager
        // creates refreshLayout, which loadAwaitItems later passes to the request callback.
        initFilters();

        initViewPager();
    }

    /**
     * 初始化筛选控件
     */
    private void initFilters() {
        initPriorityFilter();
        initProjectFilter();
    }

    /**
     * 初始化优先级筛选控件
     */
    private void initPriorityFilter() {
        DevCloudLog.debug("AwaitItemList", "initFilterPriority:"
                + UserInfoStorage.getString("current_user", ""));
        // Suffixing the current user and environment gives each account and environment its own
        // saved priority. The stored value is the option id as text, or empty when no priority
        // filter is set.
        String priorityId = PreferencesUtils.getString(getContext(), UserInfoStorage.getString("current_user", "")
                + Constants.getEnvironment() + "await_filter_priority");
        if (!TextUtils.isEmpty(priorityId)) {
            String priority;
            // Maps "1", "2" and "3" to 低, 中 and 高. Any other non-empty id shows the generic 优先级
            // label but still marks the card selected and green.
            switch (priorityId) {
                case "1":
                    priority = "低";
                    break;
                case "2":
                    priority = "中";
                    break;
                case "3":
                    priority = "高";
                    break;
                default:
                    priority = "优先级";
                    break;
            }
            priorityText.setText(priority);
            priorityText.setSelected(true);
            priorityCard.setCardBackgroundColor(getResources().getColor(R.color.devcloud_green_color));
        } else {
            priorityText.setText("优先级");
            priorityText.setSelected(false);
            priorityCard.setCardBackgroundColor(getResources().getColor(R.color.white));
        }
        // The priority label's width may have changed, so the project card's width is worked out
        // again.
        updateProjectWidth();
    }

    /**
     * 初始化项目筛选控件
     */
    private void initProjectFilter() {
        // The whole chosen project is stored as JSON, but only its "name" is shown here.
        String projectJSONString = PreferencesUtils.getString(getContext(), UserInfoStorage.getString("current_user", "")
                + Constants.getEnvironment() + "await_filter_project");
        if (!TextUtils.isEmpty(projectJSONString)) {
            try {
                JSONObject projectJSON = new JSONObject(projectJSONString);
                projectText.setText(projectJSON.getString("name"));
                projectText.setSelected(true);
                projectCard.setCardBackgroundColor(getResources().getColor(R.color.devcloud_green_color));
            } catch (JSONException e) {
                DevCloudLog.error("AwaitItemList", e.getMessage());
            }
        } else {
            projectText.setText("项目");
            projectText.setSelected(false);
            projectCard.setCardBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 加载待办列表
     */
    public void loadAwaitItems() {
        // Filter labels are refreshed on every call, even when the condition below sends no
        // request.
        initFilters();

        if (requestCallback == null || TextUtils.equals(UserInfoStorage.getString("needRequestAwaitWorkItem", ""), "true")) {
            UserInfoStorage.putString("type_id", "");
            UserInfoStorage.putString("search", "");
            // Starts from the shared filter parameters. Each put below overwrites any entry with
            // the same key, so these fixed values win.
            Map<String, Object> params = Utils.getAwaitFilterParams();
            params.put("query", "0");
            params.put("status_id", "!5");
            params.put("type_id", "1,2,3,6,7");
            params.put("page_size", "20");
            params.put("page_no", "1");
            // Already percent-encoded, so it is passed on unchanged.
            params.put("search", "%26sort%3Dis_watcher%3Adesc,status%3Aasc");
            // Both the callback and the request implementation get page 0, while the request
            // itself asks for page_no "1" with 20 items.
            int page = 0;
            // A new callback replaces the previous one on every request and is handed
            // refreshLayout.
            requestCallback = new AwaitItemHttpRequestCallback(refreshLayout, this, context, page);
            MobileHttpService.getInstance().request(new AwaitItemHttpRequestCallback.AwaitItemListImpl(page),
                    "hGetAwaitIssuesList", params);

            //版本更新检测
            checkVersion();

            ViewController.getInstance().showLoading();

            try {
                // The id 0 option, 不限, means no priority filter; OnChoose clears the saved
                // priority when it is picked. Ids 1 to 3 match the values initPriorityFilter maps
                // to labels.
                priorityOptions = new JSONArray()
                        .put(new JSONObject().put("name", "不限").put("id", 0))
                        .put((new JSONObject()).put("name", "低").put("id", 1))
                        .put((new JSONObject()).put("name", "中").put("id", 2))
                        .put((new JSONObject()).put("name", "高").put("id", 3));
            } catch (JSONException e) {
                DevCloudLog.error("AwaitItemList", e.getMessage());
            }
        }
    }

    /**
     * 版本更新检测
     */
    private void checkVersion() {
        VersionUtil versionUtil = VersionUtil.getInstance();
        // If an update download is already running, only the state is switched to
        // "versionComplete". Otherwise a listener with empty callbacks is registered and a fresh
        // update check starts.
        if (versionUtil.isDownloadInProgress(context)) {
            versionUtil.changeState((Activity) context, "versionComplete");
        } else {
            versionUtil.setCheckVersionListener(new VersionUtil.OnCheckVersionListener() {
                @Override
                public void onVersionAvailable() {

                }

                @Override
                public void onCheckCompleted() {

                }

                @Override
                public void onCheckError() {

                }
            }).checkUpdate((Activity) context);
        }
    }

    /**
     * Only clears the list adapter of the current callback. It sends no request and does nothing
     * before the first load.
     */
    public void retryRequest() {
        if (requestCallback != null) {
            requestCallback.clearAdapter();
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Inflated with no parent; AwaitPageAdapter attaches it to the pager when the page is
        // instantiated.
        refreshLayout = (PullToRefreshLayout) View.inflate(context, R.layout.pullable_listview, null);
        pageViews = new ArrayList<>();
        pageViews.add(refreshLayout);
        // Swiping is turned off, so pages change only through setCurrentItem.
        viewPager.setTouchScrollSupported(false);
        viewPager.setAdapter(new AwaitPageAdapter());
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * On tab selection, clears the shared "type_id" and "search" values and moves the pager of its
     * list field to the tapped position.
     */
    private class TabSelectListener implements DevCloudHeaderTab.OnTabSelectListener {

        AwaitItemList list;

        @Override
        public void onTabSelected(int position) {
            DevCloudLog.debug("AwaitItemList", "jdoe onTabSelect: " + position);
            UserInfoStorage.putString("type_id", "");
            UserInfoStorage.putString("search", "");
            list.viewPager.setCurrentItem(position);
        }

        @Override
        public void onTabReselected(int position) {

        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 当pager滑动结束后
            if (state == 0) {
                // State 0 is ViewPager's idle state, so the list reloads once a page change has
                // settled.
                reloadAll();
            }
        }

    }

    /**
     * 重新加载待办列表
     */
    private void reloadAll() {
        // The adapter is cleared first, then loadAwaitItems runs. That call sends a request only
        // under its own condition.
        retryRequest();
        loadAwaitItems();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cv_priority:
                // Only the priority card is handled here; clicks on the search button and project
                // card go to the listener given to setClickListener.
                PropertySelectionDialog priorityDialog = new PropertySelectionDialog(context, R.style.PropertySelectionDialog);
                priorityDialog.setOnItemChooseListener(this);
                priorityDialog.show();
                String priorityId = PreferencesUtils.getString(getContext(), UserInfoStorage.getString("current_user", "")
                        + Constants.getEnvironment() + "await_filter_priority");
                // An empty stored value becomes 0, so 不限 is preselected. A stored "3" preselects
                // 高.
                int priorityIdInt = TextUtils.isEmpty(priorityId) ? 0 : Integer.parseInt(priorityId);
                priorityDialog.setData(getResources().getString(R.string.priority_dialog_title), "priority", priorityIdInt, priorityOptions);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with trackEventEnd in onPause, so the statistics cover the time this page is
        // visible.
        StatisticsManager.create(getContext()).trackEvent("待办页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsManager.create(getContext()).trackEventEnd("待办页面");
    }

    /**
     * 为待办列表设置监听
     *
     * @param listener 点击事件监听
     */
    public void setClickListener(View.OnClickListener listener) {
        searchButton.setOnClickListener(listener);
        projectCard.setOnClickListener(listener);
        // The priority card always reports to this class, whatever listener is passed in.
        priorityCard.setOnClickListener(this);
    }

    @Override
    public void OnChoose(String filterType, DialogItemViewModel choosedItem) {
        // Choosing id 0 resets the label and colour, and saves an empty string, which
        // initPriorityFilter reads as "no filter".
        if (choosedItem.getId() == 0) {
            priorityText.setText("优先级");
            priorityText.setSelected(false);
            priorityCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            PreferencesUtils.putString(getContext(), UserInfoStorage.getString("current_user", "") + Constants.getEnvironment() + "await_filter_priority", "");
        } else {
            priorityText.setText(choosedItem.getName());
            priorityText.setSelected(true);
            priorityCard.setCardBackgroundColor(getResources().getColor(R.color.devcloud_green_color));
            // Saves the id as text, for example 2 becomes "2", which initPriorityFilter later
            // shows as 中.
            PreferencesUtils.putString(getContext(), UserInfoStorage.getString("current_user", "") + Constants.getEnvironment() + "await_filter_priority", String.valueOf(choosedItem.getId()));
        }

        updateProjectWidth();

        // Setting the flag makes loadAwaitItems send a new request even though a callback already
        // exists.
        UserInfoStorage.putString("needRequestAwaitWorkItem", "true");
        loadAwaitItems();
    }

    /**
     * 根据优先级按钮的宽度更新研发项目按钮的宽度
     */
    private void updateProjectWidth() {
        // Resets the card to wrap its content first, so the width measured in the posted step is
        // its natural width.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) projectCard.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.weight = 0;
        projectCard.setLayoutParams(layoutParams);

        // Posted so the check runs after the next layout pass, when both card widths reflect the
        // new labels.
        projectCard.post(new Runnable() {
            @Override
            public void run() {
                int filtersWidth = projectCard.getWidth() + priorityCard.getWidth();
                int windowWith = WindowUtils.getScreenWidth(getContext());
                // Example: on a 1080px screen at 3x density the 38dp margin is 114px. Cards of
                // 400px and 500px give 1080 > 1014, so the card keeps wrap_content. Cards of 500px
                // and 500px give 1080 > 1114, which is false, so the card is resized.
                if (windowWith > filtersWidth + WindowUtils.dip2px(getContext(), 38)) {
                    return;
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) projectCard.getLayoutParams();
                // Zero width with weight 1 makes the project card take only the space left in the
                // row, so it shrinks to fit.
                layoutParams.width = 0;
                layoutParams.weight = 1;
                projectCard.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * 项目单选后，刷新筛选控件，请求待办项
     */
    public void applyProjectFilter() {
        // Does nothing unless the shared "operation" value is "filter".
        if (UserInfoStorage.getString("operation", "").equals("filter")) {
            String projectJSONString = UserInfoStorage.getString("choosedProject", "");
            // An empty selection clears the project filter and saves an empty preference, which
            // initProjectFilter reads as "no project".
            if (projectJSONString.isEmpty()) {
                projectText.setText("项目");
                projectText.setSelected(false);
                projectCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                PreferencesUtils.putString(getContext(), UserInfoStorage.getString("current_user", "")
                        + Constants.getEnvironment() + "await_filter_project", "");
            } else {
                try {
                    JSONObject projectJSON = new JSONObject(projectJSONString);
                    projectText.setText(projectJSON.getString("name"));
                    projectText.setSelected(true);
                    projectCard.setCardBackgroundColor(getResources().getColor(R.color.devcloud_green_color));
                    PreferencesUtils.putString(getContext(), UserInfoStorage.getString("current_user", "")
                            + Constants.getEnvironment() + "await_filter_project", projectJSON.toString());
                } catch (JSONException e) {
                    // On a parse failure the saved preference is left unchanged, but the width
                    // update and reload below still run.
                    DevCloudLog.error("AwaitItemList", e.getMessage());
                }
            }
            updateProjectWidth();
            UserInfoStorage.putString("needRequestAwaitWorkItem", "true");
            loadAwaitItems();
        }
    }

    public TextView getTitle() {
        return titleView;
    }

    /**
     * Serves the views in pageViews, using each view itself as the page key.
     */
    private class AwaitPageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key is the view itself, so identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view to the pager and returns that same view as the key checked in
            // isViewFromObject.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

}
