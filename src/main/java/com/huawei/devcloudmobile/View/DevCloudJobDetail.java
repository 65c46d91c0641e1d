/*
 * Hosts the job-detail screen. After inflation it offsets the root for the system bar on API 23+
 * and finds the back button. It then attaches a WebView that fills the content container and calls
 * the inherited setupWebView. The host attaches its click handler through setClickListener once
 * inflation is done.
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

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;

public class DevCloudJobDetail extends BaseLayout {
    private Context context;
    private ImageButton backButton;

    public DevCloudJobDetail(Context context) {
        super(context);
        initContext(context);
    }

    public DevCloudJobDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public DevCloudJobDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout main = findViewById(R.id.devcloud_job_detail_container);
        // Only API 23 (M) and later receive the system-bar height offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setOffsets(main, 0, 0, WindowUtils.getSystemBarHeight(getContext()), 0);
        }
        backButton = findViewById(R.id.devcloud_job_detail_header_back);
        // Built on the application context, not on the inflating Activity context.
        webView = new WebView(context.getApplicationContext());
        // add a webview to the parent layout
        final RelativeLayout mWebParentLayout = findViewById(R.id.devcloud_content_container);
        mWebParentLayout.addView(webView);
        // add layout parameters to webview
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // Runs after the WebView is attached and sized to match its parent.
        setupWebView();
    }

    /**
     * Empty body; calling it has no effect.
     */
    public void prepare() {
    }

    /**
     * Requires onFinishInflate to have assigned backButton, and must not be called after
     * destroyWebView.
     */
    public void setClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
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
        // Clearing this makes any later setClickListener call throw NullPointerException.
        backButton = null;
    }
}
