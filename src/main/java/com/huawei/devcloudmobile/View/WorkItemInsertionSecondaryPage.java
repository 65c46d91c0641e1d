/*
 * Builds a secondary page for work item insertion: a header with a back button and a title above a
 * WebView that fills the content area. onFinishInflate finds the widgets, creates the WebView and
 * calls setupWebView. The host then sets the title text and attaches one click listener.
 * destroyWebView releases the inherited WebView and clears the back button and title, so setTitle
 * and setClickListener must not be called after it.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;

public class WorkItemInsertionSecondaryPage extends BaseLayout {
    private Context context;

    // Page Widgets
    private ImageButton backButton;
    private TextView titleView;
    private RelativeLayout contentContainer;

    public WorkItemInsertionSecondaryPage(Context context) {
        super(context);
        saveContext(context);
    }

    public WorkItemInsertionSecondaryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        saveContext(context);
    }

    public WorkItemInsertionSecondaryPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        saveContext(context);
    }

    private void saveContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LinearLayout mContainer = (LinearLayout) findViewById(R.id.work_item_insertion_secondary_container);
        // On API 23 and later, WindowUtils offsets the root container by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(mContainer, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }

        // init widgets
        backButton = (ImageButton) findViewById(R.id.work_item_insertion_secondary_back);
        titleView = (TextView) findViewById(R.id.work_item_insertion_secondary_title);
        contentContainer = (RelativeLayout) findViewById(R.id.devcloud_content_container);
        // The WebView is built from the application context and stored in the inherited webView
        // field, then added and sized before setupWebView runs.
        webView = new WebView(context.getApplicationContext());
        contentContainer.addView(webView);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(contentLayoutParams);

        // setup WebView
        setupWebView();
    }

    public void setTitle(String title) {
        // This throws a NullPointerException if called before onFinishInflate or after
        // destroyWebView, since titleView is null then.
        titleView.setText(title);
    }

    public void setClickListener(OnClickListener clickListener) {
        backButton.setOnClickListener(clickListener);
        // The title view gets the listener too, so a tap on the title reaches the same handler as
        // the back button. The handler tells the two apart by the View passed to onClick.
        titleView.setOnClickListener(clickListener);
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
        backButton = null;
        titleView = null;
    }
}
