/*
 * Builds the work item filter screen: a header with back and complete buttons above a WebView that
 * fills the content area. onFinishInflate finds the widgets and creates the WebView before calling
 * setupWebView. The host then attaches its click listener and sets the complete button's state
 * through setCompleteClickable, using a string flag. destroyWebView releases the inherited WebView
 * and nulls the context and widgets, after which the widget methods can no longer be used.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.Activity.DevCloudBaseActivity;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class WorkItemFilter extends BaseLayout {
    private Context context;

    // Page Widgets
    private RelativeLayout contentContainer;
    private ImageButton backButton;
    private Button completeButton;

    public WorkItemFilter(Context context) {
        super(context);
        saveContext(context);
    }

    public WorkItemFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        saveContext(context);
    }

    public WorkItemFilter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        saveContext(context);
    }

    private void saveContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LinearLayout mContainer = (LinearLayout) findViewById(R.id.work_item_filter_container);
        // On API 23 and later, WindowUtils offsets the root container by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(mContainer, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }

        // init widgets
        backButton = (ImageButton) findViewById(R.id.work_item_filter_header_back);
        completeButton = (Button) findViewById(R.id.work_item_filter_header_complete);
        contentContainer = (RelativeLayout) findViewById(R.id.devcloud_content_container);
        // The WebView is built from the application context and held in the inherited webView
        // field. It is added and sized before setupWebView runs.
        webView = new WebView(context.getApplicationContext());
        contentContainer.addView(webView);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        webView.setLayoutParams(contentLayoutParams);

        // setup WebView
        setupWebView();
    }

    public void onReady() {
    }

    /**
     * Both buttons report to the same listener. The complete button is not disabled here, so after
     * setOnClickListener it stays clickable until setCompleteClickable says otherwise.
     */
    public void setClickListener(OnClickListener clickListener) {
        backButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
    }

    /**
     * @param clickable "true" enables the complete button, anything else disables it
     */
    public void setCompleteClickable(String clickable) {
        // The match is exact and case-sensitive: only "true" enables the button and sets the first
        // colour. "TRUE", "false", an empty string or null take the else branch, which disables
        // the button and sets the second colour.
        if (TextUtils.equals(clickable, "true")) {
            DevCloudLog.debug("WorkItemFilter", "setCompleteClickable true");
            completeButton.setClickable(true);
            completeButton.setTextColor(Color.parseColor("#48cfad"));
        } else {
            DevCloudLog.debug("WorkItemFilter", "setCompleteClickable false");
            completeButton.setClickable(false);
            completeButton.setTextColor(Color.parseColor("#c6c6c6"));
        }
    }

    public void setActivity(DevCloudBaseActivity activity) {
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
        // The context is cleared here as well, so onFinishInflate must not run again after this.
        context = null;
        backButton = null;
        completeButton = null;
        contentContainer = null;
    }

}
