/*
 * Relays download progress and results to JavaScript running in a WebView, and optionally to a
 * native listener, as JSON strings shaped like {"result":…,"status":…} or
 * {"error":…,"status":"error"}. Every event ends in sendCallback, which calls the page's
 * __hCallback with the stored callback id and the payload, then passes the same payload to the
 * registered listener. A connectivity check runs at construction and again when a listener is set,
 * so an offline error can reach either recipient.
 */
package com.huawei.devcloudmobile.HttpService;

import android.content.Context;
import android.webkit.WebView;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.NetUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.OkHttpProgressListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadProgressListener implements OkHttpProgressListener {

    private Context context;
    private String callbackId;
    private WebView webView;
    private OnDownloadResponseListener responseListener;

    public interface OnDownloadResponseListener {
        void onResult(String callbackId, String response);
    }

    /**
     * To see every event, the listener must be set before the download starts. When offline, the
     * error is sent again here, so a non-null WebView receives it a second time along with the
     * listener.
     */
    public void setResponseListener(OnDownloadResponseListener responseListener) {
        this.responseListener = responseListener;
        if (!NetUtils.isNetworkAvailable(context)) {
            String returnMsg = "{\"error\":{\"code\":\"DEV-36-40041\",\"reason\":" + JSONObject.quote(context.getResources().getString(R.string.devcloud_http_request_error)) + "},\"status\":\"error\"}";
            sendCallback(returnMsg);
        }
    }

    /**
     * This offline check runs before any listener can be set, so only the WebView can receive this
     * error. If webView is null, the error is delivered to no one.
     */
    public DownloadProgressListener(String callbackId, WebView webView, Context context) {
        this.context = context;
        this.callbackId = callbackId;
        this.webView = webView;
        if (!NetUtils.isNetworkAvailable(context)) {
            String returnMsg = "{\"error\":{\"code\":\"DEV-36-40041\",\"reason\":" + JSONObject.quote(this.context.getResources().getString(R.string.devcloud_http_request_error)) + "},\"status\":\"error\"}";
            sendCallback(returnMsg);
        }
    }

    @Override
    public void onStart() {
        DevCloudLog.info("DownloadProgressListener", "download onStart");
    }

    @Override
    public void onProgress(long current, long total) {
        // A non-positive total would make the division below fail or give a negative percentage,
        // so such events are dropped.
        if (total <= 0) {
            return;
        }
        // This is a truncated integer percentage. Multiplying before dividing keeps precision:
        // current 1,234 of total 10,000 gives 123,400 / 10,000 = 12.
        int progress = (int) (current * 100 / total);
        DevCloudLog.info("DownloadProgressListener", "download progress: " + progress);
        // Only multiples of 5 are reported. The same value can still be sent several times when
        // multiple events fall in one percent step, for example two events both computing 10.
        if (progress % 5 == 0) {
            String doCallback = "{\"result\":{\"progress\":" + Integer.toString(progress) + "},\"status\":\"doing\"}";
            sendCallback(doCallback);
        }
    }

    @Override
    public void onComplete(String result) {
        DevCloudLog.info("DownloadProgressListener", "download onComplete. result: " + result);
        // JSONObject.quote turns the result into a JSON string literal with quotes and backslashes
        // escaped, so the envelope stays valid JSON whatever the result contains.
        String returnMsg = "{\"result\":{\"src\":" + JSONObject.quote(result) + "},\"status\":\"success\"}";
        sendCallback(returnMsg);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailure(BaseException e) {
        DevCloudLog.error("DownloadProgressListener", "download error: " + e.getMessage());
        // In the gateway environment, or when Utils.isAuthorizedResponse accepts the message, the
        // error goes back to the page and listener. Otherwise only the loading indicator is
        // dismissed and no callback is sent for this id.
        if (Constants.isApigwEnv() || Utils.isAuthorizedResponse(e.getMessage())) {
            String returnMsg = "{\"error\":{\"code\":\"DEV-36-40041\",\"reason\":" + JSONObject.quote(e.getMessage()) + "},\"status\":\"error\"}";
            sendCallback(returnMsg);
            DevCloudLog.error("DownloadProgressListener", e.getMessage());
        } else {
            ViewController.getInstance().hideLoading();
            ViewController.getInstance().bindDismissAction();
        }
    }

    /**
     * The callback id is quoted as a JavaScript string literal, and the payload passes through
     * toScriptArgument. The WebView is called first and the listener second, and the listener
     * always gets the raw, unconverted string.
     */
    private void sendCallback(String response) {
        DevCloudLog.info("DownloadProgressListener", "alex hCallback invoke: " + response);
        if(webView != null) {
            // "%" is escaped so that loadUrl does not URL-decode it
            String url = "javascript:__hCallback("+ JSONObject.quote(callbackId).replace("%","%25") + "," + toScriptArgument(response).replace("%","%25") +")";
            webView.loadUrl(url);
        }
        if (responseListener != null) {
            responseListener.onResult(callbackId, response);
        }
    }

    /**
     * A payload that parses as a JSON object or array is re-serialized and passed as an object or
     * array literal. Anything else, such as plain text or a bare number like 42, is passed as a
     * quoted string. A parse failure is only logged before falling through to quoting.
     */
    private static String toScriptArgument(String response) {
        if (response != null) {
            try {
                Object value = new JSONTokener(response).nextValue();
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    return value.toString();
                }
            } catch (JSONException e) {
                DevCloudLog.error("DownloadProgressListener", "callback response is not JSON");
            }
        }
        return JSONObject.quote(response);
    }
}
