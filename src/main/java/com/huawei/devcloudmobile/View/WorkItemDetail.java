/*
 * Builds a work item detail screen with a two-page header above a WebView that fills the content
 * area. After inflation, onFinishInflate looks up the containers and creates the WebView. It
 * pre-inflates both header layouts into headerPages and gives them to a pager adapter, with touch
 * scrolling turned off on the pager. The host attaches one click listener to the header buttons
 * through setClickListener and toggles delete and save with setSaveButtonClickable. destroyWebView
 * releases the inherited WebView and clears several widget references, so header methods should
 * not be called after it.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.Component.DevCloudViewPager;

import java.util.ArrayList;
import java.util.List;

public class WorkItemDetail extends BaseLayout {
    /**
     * Context passed to the constructor; onFinishInflate builds the WebView from its application
     * context.
     */
    private Context context;

    // Page Widgets
    private RelativeLayout firstHeader;
    private RelativeLayout secondaryHeader;
    private RelativeLayout contentContainer;
    /**
     * Header views in page order: the first header is index 0 and the secondary header is index 1.
     * The adapter serves pages straight from this list, so the list is filled before setAdapter
     * runs.
     */
    private List<View> headerPages;
    private DevCloudViewPager headerPager;

    // First Header Widgets
    private ImageButton firstBackButton;
    private ImageButton deleteButton;
    private ImageButton saveButton;

    // Secondary Header Widgets
    private TextView secondaryTitle;
    private ImageButton secondaryBackButton;
    private Button secondaryCompleteButton;

    public WorkItemDetail(Context context) {
        super(context);
        saveContext(context);
    }

    public WorkItemDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        saveContext(context);
    }

    private void saveContext(Context context) {
        this.context = context;
    }

    public WorkItemDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        saveContext(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LinearLayout mContainer = (LinearLayout) findViewById(R.id.work_item_detail_container);
        // On Android 6.0 (API 23) and later, WindowUtils offsets the root container by the status
        // bar height; older versions keep the layout as inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(mContainer, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }

        // init widgets
        headerPager = (DevCloudViewPager) findViewById(R.id.devcloud_header_container);
        contentContainer = (RelativeLayout) findViewById(R.id.devcloud_content_container);
        // The WebView is created from the application context rather than the inflating context.
        // It is stored in the webView field inherited from BaseLayout, which setupWebView then
        // works on.
        webView = new WebView(context.getApplicationContext());
        contentContainer.addView(webView);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(contentLayoutParams);

        // add header pages
        firstHeader = (RelativeLayout) View.inflate(getContext(), R.layout.work_item_detail_header_first, null);
        secondaryHeader = (RelativeLayout) View.inflate(getContext(), R.layout.work_item_detail_header_second, null);
        headerPages = new ArrayList<>();
        headerPages.add(firstHeader);
        headerPages.add(secondaryHeader);

        // setup header page
        headerPager.setTouchScrollSupported(false);
        headerPager.setAdapter(new WorkItemDetailHeaderPageAdapter());

        // init first header widgets
        firstBackButton = (ImageButton) firstHeader.findViewById(R.id.work_item_detail_first_header_back);
        deleteButton = (ImageButton) firstHeader.findViewById(R.id.work_item_detail_delete);
        saveButton = (ImageButton) firstHeader.findViewById(R.id.work_item_detail_save);
        // When Constants.isApigwEnv() is true, the save button is hidden with INVISIBLE, which
        // unlike GONE keeps its space in the header layout.
        if (Constants.isApigwEnv()) {
            saveButton.setVisibility(INVISIBLE);
        }

        // init secondary header widgets
        secondaryBackButton = (ImageButton) secondaryHeader.findViewById(R.id.work_item_detail_header_secondary_back);
        secondaryTitle = (TextView) secondaryHeader.findViewById(R.id.devcloud_header_secondary_title);
        secondaryCompleteButton = (Button) secondaryHeader.findViewById(R.id.work_item_detail_header_secondary_complete);

        // setup WebView
        setupWebView();
    }

    public void onReady() {
    }

    /**
     * Enables or disables delete and save together. Passing false matches the state that
     * setClickListener leaves them in.
     */
    public void setSaveButtonClickable(boolean bool) {
        if (bool) {
            deleteButton.setClickable(true);
            saveButton.setClickable(true);
        } else {
            deleteButton.setClickable(false);
            saveButton.setClickable(false);
        }
    }

    /**
     * isShown is also false while an ancestor is hidden or the header page is detached. In those
     * cases setVisibility(VISIBLE) runs again, which changes nothing if the button is already
     * VISIBLE.
     */
    public void showSecondaryCompleteButton() {
        if (secondaryCompleteButton != null && !secondaryCompleteButton.isShown()) {
            secondaryCompleteButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Set Click Listener to Widgets
     *
     * @param clickListener
     */
    public void setClickListener(OnClickListener clickListener) {
        // One listener serves all five header buttons, so it has to tell them apart by the View it
        // receives.
        firstBackButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        // setOnClickListener makes a view clickable, so delete and save are disabled only after
        // their listeners are attached. Reversing the order would leave both enabled until
        // setSaveButtonClickable(true) is called.
        deleteButton.setClickable(false);
        saveButton.setClickable(false);

        secondaryBackButton.setOnClickListener(clickListener);
        secondaryCompleteButton.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void destroyWebView() {
        super.destroyWebView();
        // Once these fields are null, setClickListener or setSaveButtonClickable would throw a
        // NullPointerException.
        secondaryBackButton = null;
        headerPager = null;
        firstHeader = null;
        secondaryHeader = null;
        deleteButton = null;
        saveButton = null;
    }

    /**
     * Serves the pre-built header views by index. instantiateItem adds the stored view and returns
     * that same view as the page key, which is why isViewFromObject compares by identity.
     * destroyItem only detaches the view, so it stays in headerPages and can be added back later.
     */
    private class WorkItemDetailHeaderPageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // This is 2 once onFinishInflate has added both headers.
            return headerPages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(headerPages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(headerPages.get(position));
            return headerPages.get(position);
        }

    }

}
