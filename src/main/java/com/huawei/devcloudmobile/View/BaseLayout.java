/*
 * Serves as a RelativeLayout base for screens, with an optional WebView that subclasses create and
 * assign. setupWebView then configures that WebView, and destroyWebView releases it. onResume and
 * onPause are empty hooks for subclasses to override.
 */
package com.huawei.devcloudmobile.View;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.View.Interface.LayoutInterface;
import com.huawei.devcloudmobile.View.Web.DevCloudChromeClient;
import com.huawei.devcloudmobile.View.Web.DevCloudWebClient;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class BaseLayout extends RelativeLayout implements LayoutInterface {

    /**
     * Package-private so subclasses in this package can assign it before calling setupWebView.
     */
    WebView webView;

    public BaseLayout(Context context) {
        super(context);
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void setupWebView() {
        DevCloudLog.debug("BaseLayout", "jdoe setupWebView: " + webView);
        // Does nothing while the field is null, so subclasses must assign webView before calling
        // this. It enables JavaScript, wide viewport and overview mode, and turns off zoom and
        // password saving.
        if (webView != null) {
            webView.setWebViewClient(new DevCloudWebClient());
            webView.setWebChromeClient(new DevCloudChromeClient());
            WebSettings webSetting = webView.getSettings();
            webSetting.setJavaScriptEnabled(true);
            webSetting.setUseWideViewPort(true);
            webSetting.setLoadWithOverviewMode(true);
            webSetting.setAllowFileAccess(true);
            webSetting.setBuiltInZoomControls(false);
            webSetting.setSupportZoom(false);
            webSetting.setSavePassword(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void destroyWebView() {
        if (webView != null) {
            // Clearing the field makes a second call do nothing, and getWebView returns null after
            // this.
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean isShown() {
        return super.isShown();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }
}
