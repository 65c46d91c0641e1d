/*
 * Reports upload progress and results for uploads started from a WebView, through the page's
 * __hCallback function and an optional native listener, using the same JSON envelope as the
 * download listener. Without project and issue ids, the raw upload response is passed straight
 * back. With both ids, a successful upload triggers an attachment request, and its response
 * becomes the final callback. Every message goes through sendCallback, so the WebView and the
 * listener receive the same payloads in the same order.
 */
package com.huawei.devcloudmobile.HttpService;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.NetUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.OkHttpProgressListener;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UploadProgressListener<T> implements OkHttpProgressListener {

    /**
     * Both ids default to empty, which makes onComplete take the direct-reply path for the
     * constructor that does not set them.
     */
    private String projectUuid = "";
    private String issueId = "";
    private Context context;
    private String callbackId;
    private WebView webView;
    private OnUploadResponseListener responseListener;

    public interface OnUploadResponseListener {
        void onResult(String callbackId, String response);
    }

    /**
     * This must be called before the upload starts for the listener to see every event. When
     * offline, the error is sent again, so a non-null WebView receives it twice.
     */
    public void setResponseListener(OnUploadResponseListener responseListener) {
        this.responseListener = responseListener;
        if (!NetUtils.isNetworkAvailable(context)) {
            String returnMsg = "{\"error\":{\"code\":\"DEV-36-40041\",\"reason\":" + JSONObject.quote(context.getResources().getString(R.string.devcloud_http_request_error)) + "},\"status\":\"error\"}";
            sendCallback(returnMsg);
        }
    }

    /**
     * This constructor is for uploads not tied to a work item; the ids stay empty.
     */
    public UploadProgressListener(T file, WebView webView, String callbackId, Activity context) {
        this.context = context;
        this.webView = webView;
        this.callbackId = callbackId;
        if (file instanceof File) {
        } else if (file instanceof Collection) {
        } else {
            DevCloudLog.error("UploadProgressListener", "Wrong upload type");
        }
        if (!NetUtils.isNetworkAvailable(context)) {
            String returnMsg = "{\"error\":{\"code\":\"DEV-36-40041\",\"reason\":" + JSONObject.quote(context.getResources().getString(R.string.devcloud_http_request_error)) + "},\"status\":\"error\"}";
            sendCallback(returnMsg);
        }
    }

    /**
     * Non-empty projectUuid and issueId make onComplete attach the uploaded files to that item.
     * Null ids count as empty under TextUtils.isEmpty, so they also choose the direct path.
     */
    public UploadProgressListener(T file, WebView webView, String callbackId, Context context, String projectUuid, String issueId) {
        this.context = context;
        this.projectUuid = projectUuid;
        this.issueId = issueId;
        this.webView = webView;
        this.callbackId = callbackId;
        if (file instanceof File) {
        } else if (file instanceof Collection) {
        } else {
            DevCloudLog.error("UploadProgressListener", "Wrong upload type");
        }
        if (!NetUtils.isNetworkAvailable(context)) {
            String returnMsg = "{\"error\":{\"code\":\"DEV-36-40041\",\"reason\":" + JSONObject.quote(this.context.getResources().getString(R.string.devcloud_http_request_error)) + "},\"status\":\"error\"}";
            sendCallback(returnMsg);
        }
    }

    @Override
    public void onStart() {
        DevCloudLog.info("UploadProgressListener", "upload onStart: ");
    }

    @Override
    public void onProgress(long current, long total) {
        // A non-positive total is dropped to avoid division by zero. For example, current 5,000 of
        // total 20,000 gives 25, which is sent, while 26 is not.
        if (total <= 0) {
            return;
        }
        int progress = (int) (current * 100 / total);
        DevCloudLog.info("UploadProgressListener", "upload progress: " + progress);
        if (progress % 5 == 0) {
            String doCallback = "{\"result\":{\"progress\":" + Integer.toString(progress) + "},\"status\":\"doing\"}";
            sendCallback(doCallback);
        }
    }

    @Override
    public void onStop() {
        DevCloudLog.info("UploadProgressListener", "upload stoped.");
    }

    @Override
    public void onCancel() {
        DevCloudLog.info("UploadProgressListener", "upload onCancel.");
    }

    @Override
    public void onComplete(String result) {
        DevCloudLog.info("UploadProgressListener", "upload onComplete. result: " + result);
        if (TextUtils.isEmpty(projectUuid) || TextUtils.isEmpty(issueId)) {
            // The result is passed on unchanged. sendCallback turns a JSON object response into an
            // object literal for the page and anything else into a string.
            sendCallback(result);
        } else {
            if (!TextUtils.isEmpty(result)) {
                // callbackSent records that the failure branch already replied. showMessage's
                // reads of error.reason can throw after sendCallback has run, and the catch must
                // not send a second error.
                boolean callbackSent = false;
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (TextUtils.equals(resultJson.getString("status"), "success")) {
                        Map<String, Object> request = new HashMap<String, Object>();
                        request.put("project_uuid", projectUuid);
                        request.put("issue_id", issueId);
                        request.put("files", resultJson.getString("result"));
                        // No callback is sent here. The page is answered from
                        // AddAttachmentForWorkItemImpl when the attachment request returns, and
                        // this request is issued immediately, with no delay.
                        MobileHttpService.getInstance().request(new AddAttachmentForWorkItemImpl(), "hAddAttachmentForWorkItem", request);
                    } else {
                        sendCallback(result);
                        callbackSent = true;
                        ViewController.getInstance().showMessage(resultJson.getJSONObject("error").getString("reason"));
                    }
                } catch (JSONException e) {
                    // Parse errors are logged, and the WebView receives an error callback unless
                    // one was already sent for this upload.
                    DevCloudLog.error("UploadProgressListener", e.getMessage());
                    if (!callbackSent) {
                        String returnMsg = "{\"error\":{\"code\":\"DEV-36-40041\",\"reason\":" + JSONObject.quote(context.getResources().getString(R.string.upload_error)) + "},\"status\":\"error\"}";
                        sendCallback(returnMsg);
                    }
                }
            } else {
                // An empty response body is treated as a failed upload and reported with the
                // upload_error text.
                sendCallback("{\"error\":{\"code\":\"DEV-36-40041\",\"reason\":" + JSONObject.quote(context.getResources().getString(R.string.upload_error)) + "},\"status\":\"error\"}");
            }
        }
    }

    /**
     * onResponse forwards the raw attachment response body as the final callback. onFailure only
     * delegates to the base class, so this listener sends the page no callback when attaching
     * fails.
     */
    public class AddAttachmentForWorkItemImpl extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            String result = response.getBody();
            sendCallback(result);
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
        }
    }

    @Override
    public void onFailure(BaseException e) {
        DevCloudLog.error("UploadProgressListener", "upload error: " + e.getMessage());
        // In the gateway environment, or when Utils.isAuthorizedResponse accepts the message, an
        // error envelope is sent. The busy text is used when the message holds both "expected" and
        // "received", or "code=400". Otherwise only the loading indicator is dismissed.
        if (Constants.isApigwEnv() || Utils.isAuthorizedResponse(e.getMessage())) {
            String returnMsg;
            if ((e.getMessage().indexOf("expected") != -1 && e.getMessage().indexOf("received") != -1)
                    || e.getMessage().indexOf("code=400") != -1) {
                returnMsg = "{\"error\":{\"code\":\"DEV-36-40041\",\"reason\":" + JSONObject.quote(context.getResources().getString(R.string.upload_file_busy)) + "},\"status\":\"error\"}";
            } else {
                returnMsg = "{\"error\":{\"code\":\"DEV-36-40041\",\"reason\":" + JSONObject.quote(context.getResources().getString(R.string.upload_error)) + "},\"status\":\"error\"}";
            }
            sendCallback(returnMsg);
            DevCloudLog.error("UploadProgressListener", e.getMessage());
        } else {
            ViewController.getInstance().hideLoading();
            ViewController.getInstance().bindDismissAction();
        }
    }

    /**
     * The callback id is quoted as a JavaScript string, and the payload is converted by
     * toScriptArgument. The WebView is called first, then the listener with the raw string.
     */
    private void sendCallback(String response) {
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
     * A JSON object or array is re-serialized and passed as a literal. Plain text, bare numbers
     * and unparsable input are quoted as a JavaScript string, and parse failures are only logged.
     */
    private static String toScriptArgument(String response) {
        if (response != null) {
            try {
                Object value = new JSONTokener(response).nextValue();
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    return value.toString();
                }
            } catch (JSONException e) {
                DevCloudLog.error("UploadProgressListener", "callback response is not JSON");
            }
        }
        return JSONObject.quote(response);
    }
}
