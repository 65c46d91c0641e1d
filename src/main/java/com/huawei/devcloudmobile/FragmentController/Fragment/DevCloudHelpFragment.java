/*
 * Shows a remote FAQ site in a WebView, with a native back button that closes the page. initViews
 * configures the WebView, installs a client that keeps only links on the help host inside the view
 * and hands other links to an external app, and starts the first load. onViewCreated then
 * registers a bridge under the name Android and loads the same address again. onDestroy blanks,
 * clears, detaches and destroys the WebView before calling super.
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

/**
 * 帮助与反馈
 * <p>
 */

public class DevCloudHelpFragment extends BaseFragment implements View.OnClickListener {

    /**页面加载控件*/
    private WebView helpWebView;

    /**顶部返回按钮*/
    private ImageButton backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_devcloud_help, container, false);
        initViews(view);
        return view;
    }

    /**
     * 初始化页面信息
     * <p>
     * @param view View
     */
    private void initViews(View view) {
        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.devcloud_help_container);
        // M及以上版本，为状态栏留出padding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setPadding(mainLayout, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        backButton = (ImageButton) view.findViewById(R.id.devcloud_help_header_back);
        backButton.setOnClickListener(this);
        helpWebView = (WebView) view.findViewById(R.id.webview);
        // 设置属性
        WebSettings settings = helpWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheEnabled(true);
        // JavaScript must be on for the page scripts and for the bridge registered in
        // onViewCreated; wide viewport with overview mode and zoom lets pages wider than the
        // screen be shown zoomed out and scaled by the user.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 设置是否支持缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 请求触摸焦点
        helpWebView.requestFocusFromTouch();
        helpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DevCloudLog.info("DevCloudHelpFragment", "shouldOverrideUrlLoading: " + url);
                if (!"support.cloudhelp.example".equals(Uri.parse(url).getHost())) {
                    // 非帮助站点的链接不在当前webview中载入，交给浏览器打开
                    try {
                        // Returning true in both outcomes keeps the WebView from opening the link
                        // itself; when no app can handle it, the tap is only logged.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        DevCloudLog.error("DevCloudHelpFragment", "no app opens " + url);
                    }
                    return true;
                }
                // 返回true表示在当前webview中里面载入新页面内容。加载Url
                view.loadUrl(url);
                // The URL was loaded by hand above, so returning true stops the WebView from also
                // navigating on its own.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String
                failingUrl) {
                DevCloudLog.info("DevCloudHelpFragment", "errorCode: " + errorCode);
                ToastUtils.showToast(DevCloudApp.getInstance().getString(R.string.devcloud_http_request_error));
                // After a load error the user gets a toast and the view is switched to a blank
                // page.
                view.loadUrl("about:blank");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DevCloudLog.error("DevCloudHelpFragment", "onReceivedSslError : " + error);
                // Any SSL error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DevCloudLog.info("DevCloudHelpFragment", "pageStart: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DevCloudLog.info("DevCloudHelpFragment", "pageFinish: " + url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie acceptance is set per WebView, and this CookieManager method
            // exists only from Lollipop on.
            CookieManager.getInstance().setAcceptThirdPartyCookies(helpWebView, true);
        }
        // First load of the help page, made before the bridge is registered.
        helpWebView.loadUrl("https://support.cloudhelp.example/devcloud_faq/index.html");

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helpWebView.addJavascriptInterface(new DevcloudHelpCommunication(helpWebView, handler, webImpl), "Android");
        // Loads the same URL again after adding the bridge; an interface added with
        // addJavascriptInterface is visible only to pages loaded after it, so this second load is
        // the one that has the Android object.
        helpWebView.loadUrl("https://support.cloudhelp.example/devcloud_faq/index.html");
    }

    @Override
    public void onDestroy() {
        // 释放全部信息
        if (helpWebView != null) {
            // Teardown order: stop the content with a blank page, clear cache and history, detach
            // from the parent, and destroy only once detached; the field is then nulled so the
            // null guard skips any second pass.
            helpWebView.loadUrl("about:blank");
            helpWebView.clearCache(true);
            helpWebView.clearHistory();
            helpWebView.removeAllViews();
            ((ViewGroup) helpWebView.getParent()).removeView(helpWebView);
            helpWebView.destroy();
            helpWebView = null;
        }
        // super runs only after the WebView has been released.
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.devcloud_help_header_back:
                // 帮助与反馈返回事件
                closePage();
                break;
            default:
                break;
        }
    }

    /**
     * 帮助与反馈 Js与Native通信接口
     * <p>
     */
    private class DevcloudHelpCommunication extends JsCommunication {

        /**构造方法
         * <p>
         * @param hookWebView webView
         * @param uiHandler 接口
         * @param serviceResultWebImpl 接口
         */
        public DevcloudHelpCommunication(WebView hookWebView, Handler uiHandler, HttpServiceResultWebImpl
            serviceResultWebImpl) {
            // Only a constructor: this bridge adds no methods of its own and is built from this
            // fragment's management, its activity and the fragment itself.
            super(hookWebView, uiHandler, serviceResultWebImpl, DevCloudHelpFragment.this.getFragmentManagement(),
                DevCloudHelpFragment.this.getActivity(), DevCloudHelpFragment.this);
        }

    }
}
