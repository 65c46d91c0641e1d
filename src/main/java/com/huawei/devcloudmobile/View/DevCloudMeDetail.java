/*
 * Hosts a screen that is only a WebView. After inflation it creates the WebView from the
 * application context, adds it full-size to the content container and calls the inherited
 * setupWebView. destroyWebView runs the inherited teardown and then drops the stored context and
 * container.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.R;

public class DevCloudMeDetail extends BaseLayout {
    private Context context;
    private RelativeLayout contentLayout;

    public DevCloudMeDetail(Context context) {
        super(context);
        initContext(context);
    }

    public DevCloudMeDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public DevCloudMeDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the content container is looked up here; this layout binds no header or buttons.
        contentLayout = (RelativeLayout) findViewById(R.id.devcloud_content_container);
        // Using the application context keeps the WebView from holding the inflating Activity.
        webView = new WebView(context.getApplicationContext());
        // 添加一个 webview 到父布局中
        contentLayout.addView(webView);

        // 设置 webview 的布局属性
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // Runs after the WebView is attached and sized to match its parent.
        setupWebView();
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
        // The references are cleared only after the inherited teardown has run.
        context = null;
        contentLayout = null;
    }

}
