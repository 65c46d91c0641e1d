/*
 * Hands HTTP results back to JavaScript running in a WebView, or records them in HttpCache.
 * createCallback returns a callback bound to a key. On a reply with a body, or on a failure, that
 * callback loads a javascript: URL that calls the page's __hCallback with the JSON-quoted key and
 * either the body or a fixed error object. HttpServiceAsyncResultCallback never touches the
 * WebView. Instead it completes the key's cache entry when the body's status is "success" and
 * removes the entry otherwise.
 */
package com.huawei.devcloudmobile.CallbackImpl;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.huawei.devcloudmobile.Constants.HttpCache;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 处理和Html交互后获取到数据的类
 *
 */
public class HttpServiceResultWebImpl {
    private WebView webView = null;

    /**
     * The view must be a WebView, because the cast throws ClassCastException for any other View.
     */
    public HttpServiceResultWebImpl(View view) {
        webView = (WebView) view;
    }

    private void loadUrl(final String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Turns a reply body into a JavaScript expression. A JSON string is re-quoted; an object,
     * array, number or boolean is written back via toString, so {"a":1} stays {"a":1}. A body that
     * fails to parse, such as "{", is quoted whole. Only the first JSON value is read, so any
     * trailing text is dropped.
     */
    private static String toScriptValue(String body) {
        try {
            Object value = new JSONTokener(body).nextValue();
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            if (value != null) {
                return String.valueOf(value);
            }
        } catch (JSONException e) {
            DevCloudLog.error("HttpServiceResultWebImpl", e.getMessage());
        }
        return JSONObject.quote(body);
    }

    public MobileHttpService.BaseHttpCallback createCallback(String key) {
        return new HttpServiceWebResultCallback(key);
    }

    private class HttpServiceWebResultCallback extends MobileHttpService.BaseHttpCallback {
        private String key;

        public HttpServiceWebResultCallback(String key) {
            this.key = key;
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            // A null or empty body produces no call, so the page's __hCallback is never invoked
            // for it.
            if (retrofitResponse != null && !TextUtils.isEmpty(retrofitResponse.getBody())) {
                super.onResponse(retrofitResponse);
                // A javascript: URL is percent-decoded before it runs. Escaping % as %25 keeps a
                // literal such as "50%" intact instead of it being decoded into other characters.
                loadUrl("javascript:__hCallback(" + JSONObject.quote(key).replace("%", "%25") + ","
                    + toScriptValue(retrofitResponse.getBody()).replace("%", "%25") + ")");
            }
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
            // Failures send a fixed object with "status":"error" and an error code and reason, the
            // same shape as a server error reply.
            loadUrl("javascript:__hCallback(" + JSONObject.quote(key).replace("%", "%25") + ","
                + "{\"error\":{\"code\":\"DEV-36-40041\",\"reason\":\"系统繁忙，请稍后重试\"},\"status\":\"error\"}"
                .replace("%", "%25") + ")");
        }
    }

    public static class HttpServiceAsyncResultCallback extends MobileHttpService.BaseHttpCallback {
        private String key;

        public HttpServiceAsyncResultCallback(String key) {
            this.key = key;
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            // Unlike the WebView callback, this skips super.onResponse, and a null or empty body
            // leaves the cache entry as it was.
            if (retrofitResponse != null && !TextUtils.isEmpty(retrofitResponse.getBody())) {
                DevCloudLog.debug("HttpServiceResultWebImpl", "jdoe mKey: " + key);
                DevCloudLog.debug("HttpServiceResultWebImpl", "jdoe retrofitResponse.body: " + retrofitResponse.getBody());
                // 结果保存在父类的字段中
                responseBody = retrofitResponse.getBody();
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        responseJson = new JSONObject(responseBody);
                        // A body without a "status" key throws here, so the catch only logs and
                        // the cache entry is neither completed nor removed.
                        if (TextUtils.equals(responseJson.getString("status"), "success")) {
                            HttpCache.completeEntry(key, retrofitResponse.getBody());
                        } else {
                            HttpCache.removeEntry(key); // 请求出错，删除缓存
                        }
                    } catch (JSONException e) {
                        DevCloudLog.error("HttpServiceResultWebImpl", e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onFailure(BaseException exception) {
            super.onFailure(exception);
            HttpCache.removeEntry(key);
        }
    }

}
