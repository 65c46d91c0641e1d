/*
 * Watches page loads in a WebView, logging each start and finish URL at debug level. On any SSL
 * certificate error it logs the error and cancels that load instead of letting it continue.
 */
package com.huawei.devcloudmobile.View.Web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huawei.devcloudmobile.lib.DevCloudLog;

public class DevCloudWebClient extends WebViewClient {
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        DevCloudLog.error("DevCloudWebClient", "onReceivedSslError : " + error);
        // Cancel is called for every SslError without checking its type, so a page with any
        // certificate problem stops loading.
        handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        DevCloudLog.debug("DevCloudWebClient", "onPageStarted : " + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        DevCloudLog.debug("DevCloudWebClient", "onPageFinished: " + url);
    }
}
