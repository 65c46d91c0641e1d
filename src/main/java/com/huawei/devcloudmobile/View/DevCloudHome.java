/*
 * Joins four page layouts to four bottom tab views by array index, so TAB_PROJECT through TAB_ME
 * index both pages and tabs. onFinishInflate must run before any other method, because it fills
 * both arrays and stores each tab's index as its tag. A tab click reads that tag and calls
 * setTabSelection. That method pauses the old page, shows only the chosen page, checks only its
 * tab, resumes it and then calls refreshCurrentTab, which loads the data for whichever page
 * currentTab names.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Component.DevTabView;

/**
 * 首页：项目、待办、消息、我的四个标签页和底部标签栏。
 */
public class DevCloudHome extends BaseLayout implements View.OnClickListener {

    public static final int TAB_PROJECT = 0;
    public static final int TAB_AWAIT = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_ME = 3;

    /**
     * Same order as tabs and the TAB_ constants, so pages[i] belongs with tabs[i].
     */
    private BaseLayout[] pages;
    private DevTabView[] tabs;
    private ProjectListView projectListView;
    private AwaitItemList awaitItemList;
    private DevCloudMessage messageView;
    private DevCloudMe meView;
    /**
     * -1 means no tab has been chosen yet: setTabSelection then skips onPause, and
     * refreshCurrentTab falls to the default case and does nothing.
     */
    private int currentTab = -1;

    public DevCloudHome(Context context) {
        super(context);
    }

    public DevCloudHome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DevCloudHome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        projectListView = (ProjectListView) findViewById(R.id.home_project_list);
        awaitItemList = (AwaitItemList) findViewById(R.id.home_await_list);
        messageView = (DevCloudMessage) findViewById(R.id.home_message);
        meView = (DevCloudMe) findViewById(R.id.home_me);
        pages = new BaseLayout[]{projectListView, awaitItemList, messageView, meView};
        tabs = new DevTabView[]{
                (DevTabView) findViewById(R.id.tab_project),
                (DevTabView) findViewById(R.id.tab_await),
                (DevTabView) findViewById(R.id.tab_message),
                (DevTabView) findViewById(R.id.tab_me)};
        // The string array needs at least four entries, and entry i labels tab i; fewer entries
        // would throw while indexing.
        String[] titles = getResources().getStringArray(R.array.devcloud_home_tabs);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTabText(titles[i]);
            // The tag is a boxed Integer, which onClick casts back to get the index.
            tabs[i].setTag(i);
            tabs[i].setOnClickListener(this);
        }
    }

    /**
     * 各标签页内的点击（搜索、筛选、我的页的各项）交给首页Fragment处理
     */
    public void setClickListener(View.OnClickListener listener) {
        projectListView.setClickListener(listener);
        awaitItemList.setClickListener(listener);
        messageView.setClickListener(listener);
        meView.setClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        setTabSelection((Integer) v.getTag());
    }

    /**
     * 切换到指定标签，并加载该页数据
     */
    public void setTabSelection(int index) {
        // Pause, show and resume only run when the tab changes. For example, a first call with 2
        // skips onPause because currentTab is -1, shows the message page, and resumes it.
        if (index != currentTab) {
            if (currentTab >= 0) {
                pages[currentTab].onPause();
            }
            for (int i = 0; i < pages.length; i++) {
                pages[i].setVisibility(i == index ? VISIBLE : GONE);
                tabs[i].setChecked(i == index);
            }
            currentTab = index;
            pages[index].onResume();
        }
        // This runs even when the index is unchanged, so tapping the current tab reloads it.
        refreshCurrentTab();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * 加载当前标签的数据；列表只在首次或needRequest*为"true"时重新请求
     */
    public void refreshCurrentTab() {
        switch (currentTab) {
            case TAB_PROJECT:
                projectListView.loadProjectList();
                break;
            case TAB_AWAIT:
                // 从项目选择页返回时应用项目筛选（一次性标志）
                if (TextUtils.equals(UserInfoStorage.getString("operation", ""), "filter")) {
                    awaitItemList.applyProjectFilter();
                    UserInfoStorage.putString("operation", "");
                }
                awaitItemList.loadAwaitItems();
                break;
            case TAB_MESSAGE:
                messageView.refreshData();
                break;
            case TAB_ME:
                meView.loadData();
                break;
            default:
                break;
        }
    }

    /**
     * 打开一条未读消息后，消息页的公共消息全部置为已读
     */
    public void onMessageTabShown() {
        messageView.setAllReadStatus(1);
    }

    public void release() {
        // Only the Me page holds something that is released here.
        meView.destroyWebView();
    }
}
