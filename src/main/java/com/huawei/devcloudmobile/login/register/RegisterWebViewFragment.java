/*
 * Hosts the web registration page in a WebView under a titled navigation bar with a back button.
 * The WebViewClient steers navigation: two declaration links open the in-app statement fragment
 * through the hosting LoginActivity, every other URL loads in the same WebView, and load or TLS
 * errors show the no-network dialog. When a page whose address marks a successful registration
 * finishes, the fragment goes back after three seconds. handleBackKey lets the caller step back
 * through web history first, and onDestroy tears the WebView down.
 */
package com.huawei.devcloudmobile.login.register;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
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

import com.huawei.devcloudmobile.Activity.LoginActivity;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.base.BaseFragment;
import com.huawei.it.w3m.widget.MPImageButton;
import com.huawei.it.w3m.widget.MPNavigationBar;

/**
 * 注册界面
 */
@SuppressLint("ValidFragment")
public class RegisterWebViewFragment extends BaseFragment {
    private String TAG = RegisterWebViewFragment.class.getName();

    private int titleRes;

    private String url;

    /**
     * A field, not a local, because handleBackKey, the request logging and onDestroy all use it
     * after setup.
     */
    private WebView webView;

    /**
     * Every instance gets the same title and start page, so no arguments are needed to recreate
     * it.
     */
    public RegisterWebViewFragment() {
        titleRes = R.string.login_register_title;
        url = "https://auth.cloudportal.example/authui/public/custom/mobile/mobileRegister.html?locale=zh-cn&service=https://www.cloudportal.example/devcloud/#/register";
    }

    /**
     * Returns a fresh instance; nothing is passed in, because the constructor sets all the state.
     */
    public static RegisterWebViewFragment fetchBonus() {
        return new RegisterWebViewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        DevCloudLog.error(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_login_register_webview, container,false);
        initWebView(rootView);
        return rootView;
    }

    private void initWebView(View rootView) {
        // 头部navigationBar
        MPNavigationBar bar = (MPNavigationBar) rootView.findViewById(R.id.bar_title);
        bar.setMiddleText(getString(titleRes));
        // 左侧返回按钮
        MPImageButton leftBtn = new MPImageButton(getContext());
        leftBtn.setImageDrawable(getResources().getDrawable(R.mipmap.devcloud_navigation_back));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        bar.setLeftNaviButton(leftBtn);

        // 中间加载的网页
        webView = (WebView) rootView.findViewById(R.id.webview);
        // 设置浏览器
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        // JavaScript is on, and scripts may open windows without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 实现网页自适应比例显示
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);//支持手势放大缩小
        webSettings.setBuiltInZoomControls(true);//出现按钮
        /**
         * 设置网页布局类型：
         * 1、LayoutAlgorithm.NARROW_COLUMNS :适应内容大小
         * 2、LayoutAlgorithm.SINGLE_COLUMN: 适应屏幕，内容将自动缩放
         */
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Asks for focus for the WebView even while in touch mode.
        webView.requestFocusFromTouch();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DevCloudLog.info(TAG, "shouldOverrideUrlLoading: " + url);
                // 进入隐私声明界面
                if ("http://www.cloudportal.example/declaration/sa_cua.html".equals(url)
                        || "http://www.cloudportal.example/declaration/sa_prp.html".equals(url)) {
                    // Only these two exact http addresses are matched. The same pages over https
                    // or with a query string load inside the WebView instead.
                    LoginActivity activity = (LoginActivity) getActivity();
                    activity.replaceFragment("PrivateStatementFragment", url);
                } else {
                    // Loading here and returning true keeps every other link inside this WebView
                    // rather than handing it to an outside app.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DevCloudLog.info(TAG, "errorCode: " + errorCode);
                // Any reported load error shows the no-network dialog, then swaps in a blank page
                // so the WebView's own error page is not left on screen.
                showErrorDialog(
                        DevCloudApp.getInstance().getString(R.string.error_title_login_no_net_work),
                        DevCloudApp.getInstance().getString(R.string.devcloud_http_request_error));
                view.loadUrl("about:blank");
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DevCloudLog.error(TAG, "onReceivedSslError : " + error);
                // cancel stops the load over the bad certificate, so the page is never shown; the
                // dialog reuses the no-network texts.
                handler.cancel();
                showErrorDialog(
                        DevCloudApp.getInstance().getString(R.string.error_title_login_no_net_work),
                        DevCloudApp.getInstance().getString(R.string.devcloud_http_request_error));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DevCloudLog.info(TAG, "pageStart: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DevCloudLog.info(TAG, "pageFinish: " + url);
                // Both parts must match: the success page prefix and "registerSuccess" anywhere in
                // the URL. isAdded keeps a detached fragment from scheduling the return.
                if (url.startsWith("https://auth.cloudportal.example/authui/public/custom/mobile/mobileRegSuc.html")
                        && url.contains("registerSuccess")
                        && isAdded()) {
                    // Posted on the WebView's handler, so the user sees the success page for 3000
                    // ms before the screen closes.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the fragment may be removed during the delay,
                            // and getActivity would then be null.
                            if (isAdded()) {
                                getActivity().onBackPressed();
                            }
                        }
                    }, 3000);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The default implementation forwards to the String overload below, so each
                // request is still logged once.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Logs each resource address and whether the callback's view is this fragment's
                // WebView; super returns null, so loading is unchanged.
                DevCloudLog.info(TAG, "shouldInterceptRequest: " + url + "  webView:" + (view == webView));
                return super.shouldInterceptRequest(view, url);
            }
        });

        // setAcceptThirdPartyCookies exists only from API 21, hence the version check; cookies
        // from other domains within the page are then accepted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.loadUrl(url);
    }

    /**
     * Returns true when it used the back press to step back in web history. It returns false at
     * the first page, letting the caller handle back normally. It needs webView set, so it only
     * works between onCreateView and onDestroy.
     */
    public boolean handleBackKey(int code) {
        if (code == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The blank page stops the current one first; clearCache(true) then also removes
            // cached files on disk.
            webView.loadUrl("about:blank");
            webView.clearCache(true);
            webView.clearHistory();
            webView.removeAllViews();
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.destroy();
            // Cleared so this teardown block cannot run a second time on a destroyed view.
            webView = null;
        }
        super.onDestroy();
    }
}
