/*
 * Generic WebView page with a title bar. After inflation it offsets the content for the status bar
 * on API 23 and above and binds the back button and title. It then adds a full-size WebView to the
 * content container before calling BaseLayout's setupWebView. Callers set the title and one click
 * listener for both views, and destroyWebView releases both after the base cleanup.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;

/**
 * 带标题栏的WebView页面
 *
 */

public class WebViewLayout extends BaseLayout {
    public WebViewLayout(final Context context) {
        super(context);
        setContext(context);
    }

    public WebViewLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public WebViewLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private ImageButton backButton;
    private TextView titleView;

    private RelativeLayout contentContainer;
    private Context context;

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LinearLayout contentView = (LinearLayout) findViewById(R.id.web_view_container);
        // Status bar height goes in as the third margin argument, on API 23 and above only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(contentView, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }

        backButton = (ImageButton) findViewById(R.id.web_view_back);
        titleView = (TextView) findViewById(R.id.web_view_title);

        contentContainer = (RelativeLayout) findViewById(R.id.devcloud_content_container);
        // Assigns the inherited webView field on the application context rather than on the view's
        // own context.
        webView = new WebView(context.getApplicationContext());
        contentContainer.addView(webView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        setupWebView();
    }

    /**
     * Needs inflation first, and fails after destroyWebView because that nulls titleView.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setClickListener(View.OnClickListener listener) {
        // The back button and the title share the listener, so the title is clickable too.
        backButton.setOnClickListener(listener);
        titleView.setOnClickListener(listener);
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
