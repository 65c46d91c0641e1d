/*
 * Sends the page's JavaScript console output and load progress to the app log. Console messages
 * are logged at error level as three separate entries for text, line number and source, while
 * progress is logged at debug level on each change.
 */
package com.huawei.devcloudmobile.View.Web;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.huawei.devcloudmobile.lib.DevCloudLog;

public class DevCloudChromeClient extends WebChromeClient {

    /**
     * Logs text, line and source as separate entries, then returns the superclass result, so
     * WebView's default handling of console messages is left unchanged.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        DevCloudLog.error("DevCloudChromeClient", "onConsoleMessage: " + consoleMessage.message());
        DevCloudLog.error("DevCloudChromeClient", "onConsoleMessage: " + consoleMessage.lineNumber());
        DevCloudLog.error("DevCloudChromeClient", "onConsoleMessage: " + consoleMessage.sourceId());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        DevCloudLog.debug("DevCloudChromeClient", "onProgressChanged: " + newProgress);
    }
}
