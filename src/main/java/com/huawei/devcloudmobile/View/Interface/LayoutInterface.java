/*
 * Lets an implementer hand out the WebView it hosts to callers.
 */
package com.huawei.devcloudmobile.View.Interface;

import android.webkit.WebView;

public interface LayoutInterface {
    public WebView getWebView();
}
