package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.devcloudmobile.CallbackImpl.DealMessageListRequestCallback;
import com.huawei.devcloudmobile.CallbackImpl.MessageListHttpRequestCallback;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.Event.DealMessageCountEvent;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Component.DevCloudHeaderTab;
import com.huawei.devcloudmobile.View.Component.DevCloudViewPager;
import com.huawei.devcloudmobile.View.List.PullToRefreshLayout;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.lib.bus.DevCloudBusManager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Message screen with two header tabs backed by two pager pages. Index 0 is the deal list and
 * index 1 the common list. The tab index and the page index are the same number, so
 * refreshCurrentTab switches on headerTab.currentTab.
 */
public class DevCloudMessage extends BaseLayout
{
    private Context context;

    private TextView messageTitle;

    private TextView  dealCountView;
    private TextView  commonCountView;
    private TextView  messageCount;
    private View      dealHeaderView;
    private View      commonHeaderView;
    private DevCloudHeaderTab headerTab;
    private DevCloudViewPager viewPager;
    private ArrayList<View>   pageViews;

    private DealMessageListRequestCallback  dealMessageCallback;
    private MessageListHttpRequestCallback  messageListCallback;
    private PullToRefreshLayout  dealPullToRefreshLayout;
    private PullToRefreshLayout  commonPullToRefreshLayout;

    public DevCloudMessage(Context context)
    {
        super(context);
        this.setContext(context);
    }

    public DevCloudMessage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setContext(context);
    }

    public DevCloudMessage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.setContext(context);
    }

    private void setContext(Context context)
    {
        this.context = context;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        this.messageTitle = (TextView) findViewById(R.id.system_message_title);
        this.messageCount = (TextView) findViewById(R.id.tv_message_count);
        this.headerTab = (DevCloudHeaderTab) findViewById(R.id.message_header_tab);
        this.viewPager = (DevCloudViewPager) findViewById(R.id.message_viewpager);
        messageTitle.setText(R.string.system_message);

        // initHeaderViews runs first because it sets dealCountView, which the bus subscriber below
        // writes to, and it adds both tabs before initViewPager selects one.
        initHeaderViews();
        initViewPager();

        ((Observable) new DevCloudBusManager<>().observe(DealMessageCountEvent.class))
            .subscribe(new Consumer<DealMessageCountEvent>()
            {
                @Override
                public void accept(DealMessageCountEvent event)
                    throws Exception
                {
                    // Events with a false flag are ignored. The deal badge is shown only when the
                    // deal callback and its list exist and the count is above zero. A zero or
                    // negative count hides it.
                    if (event.getFlag())
                    {
                        if (dealMessageCallback != null && dealMessageCallback.getMessages() != null
                            && event.getCount() > 0)
                        {
                            DevCloudMessage.this.dealCountView.setVisibility(View.VISIBLE);
                            DevCloudMessage.this.dealCountView.setText(event.getCount() + "");
                        }
                        else
                        {
                            DevCloudMessage.this.dealCountView.setVisibility(GONE);
                        }
                    }
                }
            });
    }

    private void initViewPager()
    {
        // Both pages are inflated from the same layout once and kept in pageViews for the life of
        // this view.
        dealPullToRefreshLayout = (PullToRefreshLayout) View.inflate(context, R.layout.pullable_listview, null);
        commonPullToRefreshLayout = (PullToRefreshLayout) View.inflate(context, R.layout.pullable_listview, null);
        pageViews = new ArrayList<>();
        pageViews.add(dealPullToRefreshLayout);
        pageViews.add(commonPullToRefreshLayout);

        viewPager.setTouchScrollSupported(false);
        viewPager.setAdapter(new MessagePageAdapter());
        viewPager.addOnPageChangeListener(new PageChangeListener());
        headerTab.setOnTabSelectListener(new TabSelectListener());

        // Starts on the common tab. The header tab and the pager must be given the same index
        // here.
        headerTab.setInitTab(1);
        viewPager.setCurrentItem(1);
    }

    private void initHeaderViews()
    {
        dealHeaderView = View.inflate(context, R.layout.item_deal_message_header, null);
        TextView dealView = (TextView) dealHeaderView.findViewById(R.id.tab_title);
        this.dealCountView = (TextView) dealHeaderView.findViewById(R.id.tv_message_count);
        dealView.setText("待办消息");

        commonHeaderView = View.inflate(context, R.layout.item_deal_message_header, null);
        TextView commonView = (TextView) commonHeaderView.findViewById(R.id.tab_title);
        this.commonCountView = (TextView) commonHeaderView.findViewById(R.id.tv_message_count);
        commonView.setText("公共消息");

        //添加到容器
        headerTab.addTab(0, dealHeaderView);
        headerTab.addTab(1, commonHeaderView);
    }

    public void setClickListener(View.OnClickListener listener)
    {
    }

    public void refreshCurrentTab()
    {
        // Tab 1 loads only common messages. On tab 0, setAllReadStatus(0) always passes its tab
        // check, so the common list is marked read when its callback exists before deal messages
        // load.
        switch (headerTab.currentTab)
        {
            case 1:
                loadCommonMessages();
                break;
            case 0:
                setAllReadStatus(0);
                updateNewMessagesStatus();
                loadDealMessages();

                break;
            default:
                break;
        }
    }

    private void updateNewMessagesStatus()
    {
        // The status update is sent only for a positive stored unread count. A missing key reads
        // as 0 and sends nothing.
        int count = UserInfoStorage.getInt("UnReadmessageCount", 0);
        if (count > 0)
        {
            Map<String, Object> hmsAppInfoMap = new HashMap<>();
            MobileHttpService.getInstance()
                .request(new MessageListHttpRequestCallback.UpdataMessageListIml(), "hUpdataNewMessagesStatus",
                    hmsAppInfoMap);
        }
    }

    public void refreshData()
    {
        loadDealMessages();
        loadCommonMessages();
    }

    private void loadDealMessages()
    {
        // Reloads when there is no callback yet or either stored flag equals the string "true".
        // Any other value, including a missing key read as empty, keeps the current callback and
        // sends no request.
        if (dealMessageCallback == null || TextUtils.equals(UserInfoStorage.getString("needRequestMessage", ""), "true")
            || TextUtils
            .equals(UserInfoStorage.getString("needRequestDealMessage", ""), "true"))
        {
            // A new callback replaces the old one and its list is cleared before both requests are
            // sent, each with an empty parameter map.
            dealMessageCallback = new DealMessageListRequestCallback(this, context, dealHeaderView);
            dealMessageCallback.getMessages().clear();
            Map<String, Object> map = new HashMap<>();
            MobileHttpService.getInstance()
                .request(new DealMessageListRequestCallback.AuditsListIml(false), "hAudits", map);
            Map<String, Object> map1 = new HashMap<>();
            MobileHttpService.getInstance()
                .request(new DealMessageListRequestCallback.ManualCheckPipelinesListIml(false),
                    "hManualCheckPipelines", map1);
        }
    }

    private void loadCommonMessages()
    {
        // Reloads on first use or when "needRequestMessage" is "true". Unlike the deal tab,
        // "needRequestDealMessage" is not checked.
        if (messageListCallback == null
            || TextUtils.equals(UserInfoStorage.getString("needRequestMessage", ""), "true"))
        {
            messageListCallback = new MessageListHttpRequestCallback(this, context, commonHeaderView);
            Map<String, Object> map = new HashMap<>();
            // Requests the first page (page_no 0) of 20 entries, both passed as strings. The
            // unread list below is fetched with no parameters.
            map.put("page_no", "0");
            map.put("page_size", "20");
            MobileHttpService.getInstance()
                .request(new MessageListHttpRequestCallback.MessageListIml(), "hGetNewMessages", map);

            Map<String, Object> map1 = new HashMap<>();
            MobileHttpService.getInstance()
                .request(new MessageListHttpRequestCallback.MessageUnReadListIml(), "hGetNoReadMessages", map1);
        }
    }

    /**
     * Does nothing unless the common callback exists and the given index is the current tab.
     * Otherwise it rebuilds the common list, sends the status update and hides the common badge.
     */
    public void setAllReadStatus(int currentTab)
    {
        if (messageListCallback != null && headerTab != null && headerTab.currentTab == currentTab)
        {
            messageListCallback.rebuildMessageList();
            updateNewMessagesStatus();
            commonCountView.setVisibility(View.GONE);
        }
    }

    public PullToRefreshLayout getCommonPullToRefreshLayout()
    {
        return commonPullToRefreshLayout;
    }

    public PullToRefreshLayout getDealPullToRefreshLayout()
    {
        return dealPullToRefreshLayout;
    }

    public TextView getMessageTitle()
    {
        return messageTitle;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Uses the same event name as trackEventEnd in onPause, so the two calls pair up.
        StatisticsManager.create(getContext()).trackEvent("消息页面");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        StatisticsManager.create(getContext()).trackEventEnd("消息页面");
    }

    private class TabSelectListener implements DevCloudHeaderTab.OnTabSelectListener
    {

        @Override
        public void onTabSelected(int position)
        {
            viewPager.setCurrentItem(position);
        }

        @Override
        public void onTabReselected(int position)
        {

        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrolled(int i, float v, int i1)
        {
        }

        @Override
        public void onPageSelected(int i)
        {

        }

        @Override
        public void onPageScrollStateChanged(int i)
        {
            // The refresh runs when scrolling reaches idle rather than in onPageSelected, so a tab
            // is reloaded once the pager has stopped on it.
            if (i == ViewPager.SCROLL_STATE_IDLE)
            {
                onPageSettled();
            }
        }
    }

    private void onPageSettled()
    {
        refreshCurrentTab();
    }

    private class MessagePageAdapter extends PagerAdapter
    {

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            // Pages are keyed by the view itself, because instantiateItem returns the page view.
            return view == o;
        }

        @Override
        public int getCount()
        {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Pages are reused, never recreated. Removing one only detaches the stored view, and
            // instantiateItem attaches the same instance again.
            View page = pageViews.get(position);
            container.removeView(page);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View page = pageViews.get(position);
            container.addView(page);
            return pageViews.get(position);
        }
    }
}
