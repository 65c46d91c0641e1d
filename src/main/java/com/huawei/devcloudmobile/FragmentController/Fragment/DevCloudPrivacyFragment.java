/*
 * Shows a privacy declaration page in an embedded WebView, with a header back button that closes
 * the page. Only https links to the single allowed host load inside the WebView; every other link
 * is handed to an external app through an ACTION_VIEW intent. Load and certificate errors are
 * logged and reported with a toast. The page is requested once during view setup and again after
 * onViewCreated registers the JavaScript bridge named "Android". onDestroy tears the WebView down
 * and clears the field.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class DevCloudPrivacyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in initView and cleared in onDestroy, where the null check stops a second teardown from
     * touching a destroyed view.
     */
    private WebView privacyWebView;
    private ImageButton backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devcloud_privacy, container, false);
        initView(view);
        return view;
    }

    private void initView(View v) {
        LinearLayout viewById = v.findViewById(R.id.devcloud_privacy_container);
        // Only on API 23 and later is the container padded by the status bar height through
        // WindowUtils; older versions keep the layout's own padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setViewPadding(viewById, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }

        backButton = v.findViewById(R.id.devcloud_privacy_header_back);
        backButton.setOnClickListener(this);

        WebSettings webSettings;
        privacyWebView = v.findViewById(R.id.webview);
        webSettings = privacyWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);// 可以读取缓存
        // JavaScript must be on for the page to reach the bridge added in onViewCreated. Wide
        // viewport with overview mode fits the page width to the screen, and pinch zoom is
        // allowed.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);  //显示放大缩小按钮
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        privacyWebView.requestFocusFromTouch();
        privacyWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DevCloudLog.info("DevCloudPrivacyFragment", "shouldOverrideUrlLoading: " + url);
                Uri uri = Uri.parse(url);
                if (!"https".equals(uri.getScheme()) || !"www.portal.example".equals(uri.getHost())) {
                    // 其他站点及非https的链接不在带有JS接口的webview中载入，交给浏览器打开
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        DevCloudLog.error("DevCloudPrivacyFragment", "no app opens " + url);
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            // 加载出现错误处理
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DevCloudLog.info("DevCloudPrivacyFragment", "errorCode: " + errorCode);
                // The toast text is read from the application instance rather than the fragment,
                // so it does not depend on the fragment still being attached.
                ToastUtils.showToast(DevCloudApp.getInstance().getString(R.string.devcloud_http_request_error));
                view.loadUrl("about:blank");
                // 避免出现默认的错误界面
            }

            // 加载出现错误处理
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                DevCloudLog.error("DevCloudPrivacyFragment", "onReceivedSslError : " + sslError);
                // Cancelling refuses the connection with the bad certificate, so nothing is loaded
                // over it; the user only sees the toast.
                sslErrorHandler.cancel();
                ToastUtils.showToast(DevCloudApp.getInstance().getString(R.string.devcloud_http_request_error));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DevCloudLog.info("DevCloudPrivacyFragment", "pageStart: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DevCloudLog.info("DevCloudPrivacyFragment", "pageFinish: " + url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Passes every request through unchanged, so resources load normally.
                return super.shouldInterceptRequest(view, request);
            }
        });

        // Third-party cookies default to off for a WebView from Lollipop on, so they are enabled
        // explicitly for this view; older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(privacyWebView, true);
        }

        privacyWebView.loadUrl("https://www.portal.example/declaration/sa_prp.html");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An object added with addJavascriptInterface is visible only to pages loaded after the
        // call. This second load of the same page is therefore the one that sees "Android".
        privacyWebView.addJavascriptInterface(new DevcloudPrivacyCommunication(privacyWebView, handler, webImpl), "Android");
        privacyWebView.loadUrl("https://www.portal.example/declaration/sa_prp.html");
    }

    @Override
    public void onDestroy() {
        if (privacyWebView != null) {
            // Loading about:blank first stops the running page and its scripts. Cache and history
            // are then cleared, and the view is detached from its parent before destroy is called.
            privacyWebView.loadUrl("about:blank");
            privacyWebView.clearCache(true);
            privacyWebView.clearHistory();
            privacyWebView.removeAllViews();
            ((ViewGroup) privacyWebView.getParent()).removeView(privacyWebView);
            privacyWebView.destroy();
            privacyWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the header back button is handled; clicks from other views do nothing.
        switch (v.getId()) {
            case R.id.devcloud_privacy_header_back:
                closePage();
                break;
        }
    }

    /**
     * Bridge for the privacy page that adds no methods of its own. It hands JsCommunication the
     * fragment's manager, its activity and the fragment itself. It is built in onViewCreated, when
     * getActivity() returns the attached activity.
     */
    private class DevcloudPrivacyCommunication extends JsCommunication {

        public DevcloudPrivacyCommunication(WebView webView, Handler handler,
                                            HttpServiceResultWebImpl webHttpResultAction) {
            super(webView, handler, webHttpResultAction, getFragmentManagement(), getActivity(), DevCloudPrivacyFragment.this);
        }
    }
}
