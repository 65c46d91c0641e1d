/*
 * Builds the screen for creating a work item, with a two-page header pager above a WebView content
 * area. onFinishInflate inflates both header layouts, collects their buttons and title, and fills
 * headerPages before setting the adapter; it then creates the WebView and calls setupWebView. The
 * host switches header pages with showHeaderPage and sets the secondary title. It toggles the
 * first-page complete button with setCompleteClickable, and the secondary complete button with
 * setSaveButtonClickable and the show and hide methods. Touch scrolling on the pager is turned
 * off, so within this class pages change through showHeaderPage.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.Component.DevCloudViewPager;

import java.util.ArrayList;

public class WorkItemInsertion extends BaseLayout {
    private Context context;

    // Page Widgets
    private RelativeLayout firstHeader;
    private RelativeLayout secondaryHeader;

    private RelativeLayout contentContainer;
    private ImageButton backButton;
    private Button completeButton;
    private ImageButton secondaryBackButton;
    private TextView secondaryTitle;
    private Button secondaryCompleteButton;
    private DevCloudViewPager headerPager;
    /**
     * The first header is index 0 and the secondary header is index 1; showHeaderPage and the
     * adapter both rely on this order.
     */
    private ArrayList<View> headerPages;

    public WorkItemInsertion(Context context) {
        super(context);
        saveContext(context);
    }

    public WorkItemInsertion(Context context, AttributeSet attrs) {
        super(context, attrs);
        saveContext(context);
    }

    public WorkItemInsertion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        saveContext(context);
    }

    private void saveContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LinearLayout mContainer = (LinearLayout) findViewById(R.id.project_insertion_container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(mContainer, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }

        // init widgets
        contentContainer = (RelativeLayout) findViewById(R.id.devcloud_content_container);

        // init widgets
        headerPager = (DevCloudViewPager) findViewById(R.id.work_item_header_container);

        // first header
        firstHeader = (RelativeLayout) View.inflate(getContext(), R.layout.work_item_insertion_header_first, null);

        // secondary header
        secondaryHeader = (RelativeLayout) View.inflate(getContext(), R.layout.work_item_insertion_header_secondary, null);

        // These widgets are looked up inside the inflated header views, not through this layout's
        // findViewById. The headers were inflated with a null parent, so they are not part of this
        // view tree yet.
        backButton = (ImageButton) firstHeader.findViewById(R.id.work_item_insertion_header_back);
        completeButton = (Button) firstHeader.findViewById(R.id.work_item_insertion_header_complete);
        secondaryBackButton = (ImageButton) secondaryHeader.findViewById(R.id.work_item_insertion_secondary_header_back);
        secondaryTitle = (TextView) secondaryHeader.findViewById(R.id.work_item_insertion_secondary_title);
        secondaryCompleteButton = (Button) secondaryHeader.findViewById(R.id.work_item_insertion_secondary_header_complete);

        // This list is filled before setAdapter below, because getCount and instantiateItem read
        // from it.
        headerPages = new ArrayList<>();
        headerPages.add(firstHeader);
        headerPages.add(secondaryHeader);

        headerPager.setTouchScrollSupported(false);
        headerPager.setAdapter(new WorkItemInsertionHeaderPageAdapter());

        // The WebView is built from the application context and stored in the inherited webView
        // field before setupWebView runs.
        webView = new WebView(context.getApplicationContext());
        contentContainer.addView(webView);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(contentLayoutParams);

        // setup WebView
        setupWebView();
    }

    public void onReady() {
    }

    /**
     * Only the first header's complete button is disabled, and only after its listener is
     * attached, since setOnClickListener makes a view clickable. The secondary complete button
     * keeps the clickable state its listener gives it.
     */
    public void setClickListener(OnClickListener clickListener) {
        backButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        completeButton.setClickable(false);

        secondaryBackButton.setOnClickListener(clickListener);
        secondaryCompleteButton.setOnClickListener(clickListener);
    }

    /**
     * Example: "true" enables the button and applies the first colour. "false", "1", "" or null
     * disable it and apply the second colour, because the comparison is exact.
     */
    public void setCompleteClickable(String clickable) {
        if (TextUtils.equals(clickable, "true")) {
            completeButton.setClickable(true);
            completeButton.setTextColor(Color.parseColor("#48cfad"));
        } else {
            completeButton.setClickable(false);
            completeButton.setTextColor(Color.parseColor("#c6c6c6"));
        }
    }

    /**
     * Example: "1" slides the pager to the secondary header at index 1. "0", "", null or any other
     * string slide it back to the first header, and the true argument animates the change.
     */
    public void showHeaderPage(String clickable) {
        if (TextUtils.equals(clickable, "1")) {
            headerPager.setCurrentItem(1, true);
        } else {
            headerPager.setCurrentItem(0, true);
        }
    }

    public void setSecondaryTitle(String title) {
        secondaryTitle.setText(title);
    }

    /**
     * This method acts on the secondary header's complete button, not the first header's. Its
     * disabled colour also differs from the one setCompleteClickable uses.
     */
    public void setSaveButtonClickable(boolean bool) {
        if (bool) {
            secondaryCompleteButton.setClickable(true);
            secondaryCompleteButton.setTextColor(Color.parseColor("#48cfad"));

        } else {
            secondaryCompleteButton.setClickable(false);
            secondaryCompleteButton.setTextColor(Color.parseColor("#3a3e55"));
        }
    }

    /**
     * isShown is also false while the secondary header page is detached or an ancestor is hidden.
     * In those cases VISIBLE is set again, which changes nothing if the button is already visible.
     */
    public void showSecondaryCompleteButton() {
        if (secondaryCompleteButton != null && !secondaryCompleteButton.isShown()) {
            secondaryCompleteButton.setVisibility(VISIBLE);
        }
    }

    public void hideSecondaryCompleteButton() {
        // The button's own visibility is checked, so the hide also applies while the header page
        // is detached or an ancestor is hidden.
        if (secondaryCompleteButton != null && secondaryCompleteButton.getVisibility() != GONE) {
            secondaryCompleteButton.setVisibility(GONE);
        }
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
        // Only the first header's back and complete buttons are cleared; the secondary header
        // widgets and the pager keep their references.
        backButton = null;
        completeButton = null;
    }

    /**
     * Serves the pre-built headers by index. The view that instantiateItem adds is also the page
     * key, so isViewFromObject compares by identity, and destroyItem detaches a view without
     * dropping it from headerPages.
     */
    private class WorkItemInsertionHeaderPageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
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
