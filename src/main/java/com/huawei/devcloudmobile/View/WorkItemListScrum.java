/*
 * Scrum-style work item list screen with a header tab strip over a pager of five pull-to-refresh
 * pages for Epic, Feature, Story, Task and Bug, at tab indices 0 to 4. Inflation builds the tabs
 * and pages and maps a stored type id to a starting tab, falling back to Story. Each time the
 * pager comes to rest, refresh combines the stored filters with project, paging, sort and
 * issueQuery keys and passes them to the current tab's loader. A loader sends an hQueryIssue
 * request with that tab's tracker_id only while the tab's stored flag is "0"; otherwise it does
 * nothing.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.CallbackImpl.WorkItemScrumHttpRequestCallback;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.Component.DevCloudHeaderTab;
import com.huawei.devcloudmobile.View.Component.DevCloudViewPager;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkItemListScrum extends BaseLayout {
    private Context context;
    private DevCloudHeaderTab headerTab;
    private DevCloudViewPager viewPager;
    /**
     * Pages in pager order; each index matches the header tab index and the case that loads it in
     * refresh.
     */
    private List<View> pageViews;
    private PullToRefreshLayout epicList;
    private PullToRefreshLayout featureList;
    private PullToRefreshLayout storyList;
    private PullToRefreshLayout taskList;
    private PullToRefreshLayout bugList;
    private TextView titleView;
    private ImageButton backButton;
    private ImageButton filterButton;
    private ImageButton searchButton;
    private ImageButton moreButton;
    /**
     * Callback for the latest fetch; it is replaced only when a loader actually sends a request.
     */
    private WorkItemScrumHttpRequestCallback requestCallback;


    public WorkItemListScrum(Context context) {
        super(context);
        setContext(context);
    }

    public WorkItemListScrum(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public WorkItemListScrum(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Call this only after onFinishInflate, because the buttons are looked up there; one listener
     * serves all four and must tell them apart by the clicked view.
     */
    public void setClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
        filterButton.setOnClickListener(listener);
        searchButton.setOnClickListener(listener);
        moreButton.setOnClickListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout rootView = (LinearLayout) findViewById(R.id.work_item_list_container);
        // On API 23 (M) and later the status bar height is applied as a margin on the root
        // container; older versions keep the layout's own margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(rootView, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        headerTab = (DevCloudHeaderTab) findViewById(R.id.work_item_header_tab);
        viewPager = (DevCloudViewPager) findViewById(R.id.viewpager);
        backButton = (ImageButton) findViewById(R.id.work_item_list_header_back);
        filterButton = (ImageButton) findViewById(R.id.work_item_list_header_filter);
        searchButton = (ImageButton) findViewById(R.id.work_item_list_header_search);
        moreButton = (ImageButton) findViewById(R.id.work_item_list_header_more);

        titleView=(TextView)findViewById(R.id.work_item_list_title);
        // The title is the stored project subject, or the built-in default text when none is
        // stored.
        titleView.setText(UserInfoStorage.getString("project_subject","工作项列表"));

        initTabs();
        initPages();
    }

    /**
     * Returns -1 while headerTab is null, which holds before inflation finishes and after
     * destroyWebView.
     */
    public int getCurrentTab() {
        return headerTab != null ? headerTab.currentTab : -1;
    }

    /**
     * 获取工作项，刷新列表
     */
    public void refresh() {


        // The selected state comes from the stored filters alone, because it is set before the
        // fixed keys below are added.
        Map<String, Object> filterParams = Utils.getFilterParams();
        if (filterParams.isEmpty()) {
            filterButton.setSelected(false);
        } else {
            filterButton.setSelected(true);
        }

        DevCloudLog.debug("WorkItemList", "filterParams:" + filterParams);
        UserInfoStorage.putString("search", "");

        // Values 0 to 4 pick a loader; any other value loads nothing.
        int currentPage = headerTab.currentTab;

        // These keys overwrite same-named stored filter entries; every refresh asks for page 1
        // with 20 items.
        filterParams.put("project_uuid", UserInfoStorage.getString("project_uuid", ""));
        filterParams.put("page_size", "20");
        filterParams.put("page_no", "1");
        filterParams.put("sort", "is_watcher:desc,created_on:desc,status:desc");
        // issueQuery "7" goes into every request from this screen, whichever tab is current.
        filterParams.put("issueQuery", "7");

        switch (currentPage) {
            case 0:
                loadEpics(currentPage, filterParams);
                break;
            case 1:
                loadFeatures(currentPage, filterParams);
                break;
            case 2:
                loadStories(currentPage, filterParams);
                break;
            case 3:
                loadTasks(currentPage, filterParams);
                break;
            case 4:
                loadBugs(currentPage, filterParams);
                break;
            default:
                break;
        }
    }

    /**
     * 获取bugs列表
     */
    private void loadBugs(int currentPage, Map<String, Object> filterParams) {
        // A missing flag defaults to "0" and fetches; any other value stored for WorkItem4 leaves
        // the page untouched, since these loaders have no cached-JSON fallback.
        if (UserInfoStorage.getString("WorkItem" + currentPage, "0").equals("0")) {
            DevCloudLog.debug("WorkItemList", " BUG");
            requestCallback = new WorkItemScrumHttpRequestCallback(bugList, this, context, currentPage);
            // tracker_id 3 limits the query to bugs.
            filterParams.put("tracker_id", "3");
            MobileHttpService.getInstance().request(requestCallback.new WorkItemListScrumImpl(currentPage), "hQueryIssue", filterParams);
            ViewController.getInstance().showLoading();
        }
    }

    /**
     * 获取task列表
     */
    private void loadTasks(int currentPage, Map<String, Object> filterParams) {
        // Tab 3 is fetched only while WorkItem3 is "0" or missing, with tracker_id 2 for tasks.
        if (UserInfoStorage.getString("WorkItem" + currentPage, "0").equals("0")) {
            DevCloudLog.debug("WorkItemList", " TASK");
            requestCallback = new WorkItemScrumHttpRequestCallback(taskList, this, context, currentPage);
            filterParams.put("tracker_id", "2");
            MobileHttpService.getInstance().request(requestCallback.new WorkItemListScrumImpl(currentPage), "hQueryIssue", filterParams);
            ViewController.getInstance().showLoading();
        }
    }

    /**
     * 获取User Stories列表
     */
    private void loadStories(int currentPage, Map<String, Object> filterParams) {
        // Tab 2 is fetched only while WorkItem2 is "0" or missing, with tracker_id 7 for stories.
        if (UserInfoStorage.getString("WorkItem" + currentPage, "0").equals("0")) {
            DevCloudLog.debug("WorkItemList", " STORY");
            requestCallback = new WorkItemScrumHttpRequestCallback(storyList, this, context, currentPage);
            filterParams.put("tracker_id", "7");
            MobileHttpService.getInstance().request(requestCallback.new WorkItemListScrumImpl(currentPage), "hQueryIssue", filterParams);
            ViewController.getInstance().showLoading();
        }

    }

    /**
     * 获取Epic列表
     */
    private void loadEpics(int currentPage, Map<String, Object> filterParams) {
        // Tab 0 is fetched only while WorkItem0 is "0" or missing, with tracker_id 5 for epics.
        if (UserInfoStorage.getString("WorkItem" + currentPage, "0").equals("0")) {
            DevCloudLog.debug("WorkItemList", " EPIC");
            requestCallback = new WorkItemScrumHttpRequestCallback(epicList, this, context, currentPage);
            filterParams.put("tracker_id", "5");
            MobileHttpService.getInstance().request(requestCallback.new WorkItemListScrumImpl(currentPage), "hQueryIssue", filterParams);
            ViewController.getInstance().showLoading();
        }
    }

    /**
     * 获取feature列表
     */
    private void loadFeatures(int currentPage, Map<String, Object> filterParams) {
        // Tab 1 is fetched only while WorkItem1 is "0" or missing, with tracker_id 6 for features.
        if (UserInfoStorage.getString("WorkItem" + currentPage, "0").equals("0")) {
            DevCloudLog.debug("WorkItemList", " FEATURE");
            requestCallback = new WorkItemScrumHttpRequestCallback(featureList, this, context, currentPage);
            filterParams.put("tracker_id", "6");
            MobileHttpService.getInstance().request(requestCallback.new WorkItemListScrumImpl(currentPage), "hQueryIssue", filterParams);
            ViewController.getInstance().showLoading();
        }
    }

    /**
     * All five pages come from the same layout; their order must match initTabs, since the pager
     * and refresh both address pages by index.
     */
    private void initPages() {
        epicList = (PullToRefreshLayout) View.inflate(context, R.layout.pullable_listview, null);
        featureList = (PullToRefreshLayout) View.inflate(context, R.layout.pullable_listview, null);
        storyList = (PullToRefreshLayout) View.inflate(context, R.layout.pullable_listview, null);
        taskList = (PullToRefreshLayout) View.inflate(context, R.layout.pullable_listview, null);
        bugList = (PullToRefreshLayout) View.inflate(context, R.layout.pullable_listview, null);
        pageViews = new ArrayList<View>();
        pageViews.add(epicList);
        pageViews.add(featureList);
        pageViews.add(storyList);
        pageViews.add(taskList);
        pageViews.add(bugList);

        // Swiping is turned off, so the page changes only through a tab tap or setCurrentItem.
        viewPager.setTouchScrollSupported(false);
        viewPager.setAdapter(new AwaitPageAdapter());
        viewPager.addOnPageChangeListener(new PageChangeListener());
        headerTab.setOnTabSelectListener(new TabSelectListener());


        // The stored type id is matched against the tracker_id each loader sends: "5" opens tab 0,
        // "6" tab 1, "7" tab 2, "2" tab 3 and "3" tab 4. For example a stored "6" opens Feature,
        // and any other value, including the empty default, opens Story at index 2.
        switch (UserInfoStorage.getString("workitem_type_id", "")) {
            case "5":
                headerTab.setInitTab(0);
                viewPager.setCurrentItem(0);
                break;
            case "6":
                headerTab.setInitTab(1);
                viewPager.setCurrentItem(1);
                break;
            case "7":
                headerTab.setInitTab(2);
                viewPager.setCurrentItem(2);
                break;
            case "2":
                headerTab.setInitTab(3);
                viewPager.setCurrentItem(3);
                break;
            case "3":
                headerTab.setInitTab(4);
                viewPager.setCurrentItem(4);
                break;
            default:
                headerTab.setInitTab(2);
                viewPager.setCurrentItem(2);
                break;
        }
        // The id is cleared once used, so a later inflation falls back to Story unless the id is
        // stored again.
        UserInfoStorage.putString("workitem_type_id", "");
    }

    /**
     * addTab indices 0 to 4 must line up with pageViews and with the cases in refresh.
     */
    private void initTabs() {
        View view1 = View.inflate(context, R.layout.work_header_tab, null);
        TextView tabTitle1 = (TextView) view1.findViewById(R.id.tab_title);
        tabTitle1.setText("Epic");

        View view2 = View.inflate(context, R.layout.work_header_tab, null);
        TextView tabTitle2 = (TextView) view2.findViewById(R.id.tab_title);
        tabTitle2.setText("Feature");

        View view3 = View.inflate(context, R.layout.work_header_tab, null);
        TextView tabTitle3 = (TextView) view3.findViewById(R.id.tab_title);
        tabTitle3.setText("Story");

        View view4 = View.inflate(context, R.layout.work_header_tab, null);
        TextView tabTitle4 = (TextView) view4.findViewById(R.id.tab_title);
        tabTitle4.setText("Task");

        View view5 = View.inflate(context, R.layout.work_header_tab, null);
        TextView tabTitle5 = (TextView) view5.findViewById(R.id.tab_title);
        tabTitle5.setText("Bug");


        headerTab.addTab(0, view1);
        headerTab.addTab(1, view2);
        headerTab.addTab(2, view3);
        headerTab.addTab(3, view4);
        headerTab.addTab(4, view5);
    }

    private class TabSelectListener implements DevCloudHeaderTab.OnTabSelectListener {

        @Override
        public void onTabSelected(int position) {
            // A tab tap only moves the pager; the load runs once the pager settles and
            // PageChangeListener fires.
            viewPager.setCurrentItem(position);
        }

        @Override
        public void onTabReselected(int position) {

        }
    }

    /**
     * Serves the five prebuilt page views; the same instances are added and removed as pages come
     * and go, so none is re-inflated.
     */
    private class AwaitPageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Correct because instantiateItem returns the page view itself as the page key.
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
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // State 0 is ViewPager.SCROLL_STATE_IDLE: each time the pager comes to rest, including
            // after a tab tap, the current tab is reloaded.
            if (arg0 == 0) {
                reload();
            }
        }
    }


    private void reload() {
        refresh();
    }

    public TextView getTitle() {
        return titleView;
    }


    /**
     * Releases the base layout's resources, then drops the context and view references; refresh
     * must not run after this because it reads headerTab, and getCurrentTab then returns -1.
     */
    @Override
    public void destroyWebView() {
        super.destroyWebView();
        context=null;
        headerTab=null;
        viewPager=null;
        pageViews = null;
        epicList = null;
        featureList = null;
        storyList = null;
        taskList = null;
        bugList = null;
        titleView = null;
    }
}
