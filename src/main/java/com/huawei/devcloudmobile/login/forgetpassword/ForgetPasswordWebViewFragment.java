/*
 * Shows the password recovery web page in a WebView under a navigation bar whose back button calls
 * the activity's onBackPressed. onCreateView inflates the layout and hands it to initView.
 * initView sets up the WebView, installs a client and loads the page last. The client watches each
 * navigation, and when the page moves to the portal's login page it closes this screen by posting
 * a back press. onDestroy tears the WebView down and sets the field to null, so code must not
 * assume webView is set outside the view's lifetime.
 */
package com.huawei.devcloudmobile.login.forgetpassword;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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

import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.base.BaseFragment;
import com.huawei.it.w3m.widget.MPImageButton;
import com.huawei.it.w3m.widget.MPNavigationBar;

/**
 * 忘记密码webview fragment
 */
public class ForgetPasswordWebViewFragment extends BaseFragment {

    /**
     * String resource shown as the navigation bar's middle title.
     */
    private int titleResId = R.string.forget_password_title;

    /**
     * Start page, loaded at the end of initView. The login address that closes this screen is a
     * separate literal inside shouldOverrideUrlLoading.
     */
    private String url = "https://auth.portal.example/authui/public/custom/mobile/mobileFindPwd.html?locale=zh-cn&UserType=e&service=http%3A%2F%2Fwww.portal.example%2F#/fpwd";

    /**
     * Set in initView and cleared to null in onDestroy; it stays null if the view was never
     * created.
     */
    private WebView webView;



    /**
     * Static factory used by ForgetPasswordFragmentFilter. It takes no arguments and sets none, so
     * the fields keep their declared values.
     */
    public static ForgetPasswordWebViewFragment fetchBonus() {
        return new ForgetPasswordWebViewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_login_forgetpassword_webview, container, false);
        initView(view);
        return view;
    }



    private void initView(View view) {
        final MPNavigationBar bar = view.findViewById(R.id.bar_title);
        bar.setMiddleText(getString(titleResId));
        // The back button is built in code rather than in the layout, then placed as the bar's
        // left button.
        MPImageButton buttonBack = new MPImageButton(getContext());
        buttonBack.setImageDrawable(getResources().getDrawable(R.mipmap.devcloud_navigation_back));
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        bar.setLeftNaviButton(buttonBack);
        webView = view.findViewById(R.id.webview);
        // 这里是启用支持javascript
        WebSettings settings = webView.getSettings();
        // Used for pages that do not declare their own character set.
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        // 允许JavaScript自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 使用宽视口并按概览模式加载
        settings.setUseWideViewPort(true);
        // Together with the wide viewport, this lays the page out at its full width and first
        // shows it zoomed out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        // 支持缩放
        settings.setSupportZoom(true);
        // 显示内置缩放控件
        settings.setBuiltInZoomControls(true);
        // 单列布局
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 获取触摸焦点
        webView.requestFocusFromTouch();
        // 跳回登录页时关闭本页面，加载失败时提示错误
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DevCloudLog.info("ForgetPasswordWebViewFragment", "shouldOverrideUrlLoading: " + url);
                // Only a navigation to the login page, while this fragment is still attached,
                // closes the screen; every other URL falls through.
                if (url.startsWith("https://auth.portal.example/authui/public/custom/mobile/mobileLogin.html?locale=zh-cn&service=http%3A%2F%2Fwww.portal.example%2F#/login") && isAdded()) {
                    // The back press is posted instead of run inline, so the WebView finishes this
                    // callback before its fragment is popped. isAdded is checked again because the
                    // fragment may be detached by the time the runnable runs.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                getActivity().onBackPressed();
                            }
                        }
                    }, 0);
                }
                // Returning false lets the WebView load every URL itself, including the login page
                // that starts the close.
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Keeps the default behaviour, so every resource is fetched normally.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Logs the code, shows a network error dialog, then loads about:blank so the
                // failed page is not left on screen.
                DevCloudLog.info("ForgetPasswordWebViewFragment", "errorCode: " + errorCode);
                showErrorDialog( DevCloudApp.getInstance().getString(R.string.error_title_login_no_net_work), DevCloudApp.getInstance().getString(R.string.devcloud_http_request_error));
                view.loadUrl("about:blank");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DevCloudLog.error("ForgetPasswordWebViewFragment", "onReceivedSslError : " + error);
                // Cancelling stops the load of the page with the certificate error, and the user
                // sees the same dialog as for a network error.
                handler.cancel();
                showErrorDialog( DevCloudApp.getInstance().getString(R.string.error_title_login_no_net_work), DevCloudApp.getInstance().getString(R.string.devcloud_http_request_error));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DevCloudLog.info("ForgetPasswordWebViewFragment", "pageStart: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                DevCloudLog.info("ForgetPasswordWebViewFragment", "pageFinish: " + url);
            }
        });
        // setAcceptThirdPartyCookies exists only from API 21, hence the version check. It lets
        // pages in this WebView set cookies for other domains.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Loading comes last so that the settings and client above already apply to the first
        // request.
        webView.loadUrl(url);
    }
    @Override
    public void onDestroy() {
        // Skips teardown when the view was never created.
        if (webView != null) {
            // Loading about:blank first stops the current page and its scripts before the cache
            // and history are wiped.
            webView.loadUrl("about:blank");
            webView.clearCache(true);
            webView.clearHistory();
            // The WebView is removed from its parent before destroy, which expects a WebView that
            // is no longer in the view hierarchy.
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            // Dropping the reference keeps the destroyed WebView from being used again.
            webView = null;
        }
        super.onDestroy();
    }
}
