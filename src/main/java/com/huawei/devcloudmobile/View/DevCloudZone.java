/*
 * Shows a bundled local HTML page under a header with a back button. After inflation it builds a
 * WebView on the application context, fills the content container with it, and passes it to the
 * base class's setupWebView. loadContent then loads the page, so it has to run after inflation.
 * destroyWebView lets the base class release the web view and then drops the back button.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;

public class DevCloudZone extends BaseLayout {
    private ImageButton backButton; // 返回按钮
    private Context context;

    public DevCloudZone(Context context) {
        super(context);
        initContext(context);
    }

    public DevCloudZone(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public DevCloudZone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout mDevcloudZoneContainerLayout = (LinearLayout) findViewById(R.id.devcloud_zone_container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(mDevcloudZoneContainerLayout, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        backButton = (ImageButton) findViewById(R.id.devcloud_zone_header_back);
        // The inherited webView field is built from the application context, not the activity, and
        // is added to its container before setupWebView configures it.
        webView = new WebView(context.getApplicationContext());
        RelativeLayout contentView = (RelativeLayout) findViewById(R.id.devcloud_content_container);
        contentView.addView(webView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        setupWebView();
    }

    /**
     * Loads Zone.html from the app's assets; a call before onFinishInflate would find webView
     * still null.
     */
    public void loadContent() {
        webView.loadUrl("file:///android_asset/page/MeHomePage/Zone.html");
    }


    public void setClickListener(OnClickListener listener) {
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
        // Dropped after the base class's cleanup; setClickListener after this throws
        // NullPointerException.
        backButton = null;
    }
}
