/*
 * Uploads files for a work item from native screens and, after a successful upload, attaches the
 * returned files to that item with a second request. Outcomes go to the HttpUploadManager
 * singleton, keyed by projectUuid and issueId joined with "_", for example "p1_42". onComplete
 * parses the upload response and schedules the attachment request ten seconds later on a Handler.
 * The inner callback then reports the final result, and failures at each stage notify the manager
 * with false and a message.
 */
package com.huawei.devcloudmobile.HttpService;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Constants.HttpUploadManager;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.NetUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.OkHttpProgressListener;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadNativeProgressListener<T> implements OkHttpProgressListener {

    private String projectUuid = "";
    private String issueId = "";
    private final Context context;
    private final HttpUploadManager uploadManager;

    /**
     * The type checks only log when file is neither a File nor a Collection, and construction
     * still completes. When offline, the manager is told about the failure at once.
     */
    public UploadNativeProgressListener(T file, Context context, String projectUuid, String issueId) {
        this.projectUuid = projectUuid;
        this.issueId = issueId;
        this.context = context;
        this.uploadManager = HttpUploadManager.getInstance();
        if (file instanceof File) {
        } else if (file instanceof Collection) {
        } else {
            DevCloudLog.error("UploadProgressListener", "Wrong upload type");
        }
        if (!NetUtils.isNetworkAvailable(context)) {
            String returnMsg = this.context.getResources().getString(R.string.devcloud_http_request_error);
            uploadManager.notifyListeners(false, this.projectUuid + "_" + this.issueId, returnMsg);
        }
    }

    @Override
    public void onStart() {
        DevCloudLog.info("UploadProgressListener", "upload onStart: ");
    }

    @Override
    public void onProgress(long current, long total) {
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
        // If either id is empty, onComplete does nothing, so neither the manager nor the loading
        // indicator is updated.
        if (!TextUtils.isEmpty(projectUuid) && !TextUtils.isEmpty(issueId)) {
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (TextUtils.equals(resultJson.getString("status"), "success")) {
                        Map<String, Object> request = new HashMap<String, Object>();
                        request.put("project_uuid", projectUuid);
                        request.put("issue_id", issueId);
                        request.put("files", resultJson.getString("result"));
                        // new Handler() binds to the calling thread's Looper, so this path needs
                        // onComplete to run on a thread that has one, such as the main thread.
                        Handler handler = new Handler();
                        // attach the uploaded files to the work item after a delay
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // The result of hAddAttachmentForWorkItem arrives in
                                // AddAttachmentForWorkItemImpl, not here. Until then the loading
                                // indicator stays visible.
                                MobileHttpService.getInstance().request(new AddAttachmentForWorkItemImpl(), "hAddAttachmentForWorkItem", request);
                            }
                        }, 10000);
                    } else {
                        // When the upload status is not "success", a toast is shown and
                        // uploadManager listeners are notified of the failure.
                        ViewController.getInstance().hideLoading();
                        ToastUtils.showToast(context.getString(R.string.upload_error_new));
                        uploadManager.notifyListeners(false, projectUuid + "_" + issueId, context.getString(R.string.upload_error_new));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing "status" or "result" ends up here, and unlike
                    // the non-success branch no toast is shown.
                    DevCloudLog.error("UploadProgressListener", e.getMessage());
                    ViewController.getInstance().hideLoading();
                    uploadManager.notifyListeners(false, projectUuid + "_" + issueId, context.getString(R.string.upload_error_new));
                }
            } else {
                ViewController.getInstance().hideLoading();
                uploadManager.notifyListeners(false, projectUuid + "_" + issueId, context.getString(R.string.upload_error_new));
            }
        }
    }

    /**
     * As an inner class it reads the enclosing listener's ids and manager and keeps that listener
     * reachable until the request finishes. On success the raw body goes to the manager with true.
     * On failure a fixed message goes with false, and this class does not hide the loading
     * indicator itself.
     */
    public class AddAttachmentForWorkItemImpl extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            ViewController.getInstance().hideLoading();
            String result = response.getBody();
            uploadManager.notifyListeners(true, projectUuid + "_" + issueId, result);
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            uploadManager.notifyListeners(false, projectUuid + "_" + issueId, "上传附件失败");
        }
    }

    @Override
    public void onFailure(BaseException e) {
        DevCloudLog.error("UploadProgressListener", "upload error: " + e.getMessage());
        // There is no gateway-environment check here: only Utils.isAuthorizedResponse decides.
        // Otherwise the loading indicator is dismissed and the manager is not notified.
        if (Utils.isAuthorizedResponse(e.getMessage())) {
            String returnMsg;
            // The busy text is chosen when the message holds both "expected" and "received", or
            // holds "code=400". Any other message gets the generic upload error.
            if ((e.getMessage().indexOf("expected") != -1 && e.getMessage().indexOf("received") != -1)
                    || e.getMessage().indexOf("code=400") != -1) {
                returnMsg = context.getResources().getString(R.string.upload_file_busy);
            } else {
                returnMsg = context.getResources().getString(R.string.upload_error_new);
            }
            ToastUtils.showToast(returnMsg);
            uploadManager.notifyListeners(false, projectUuid + "_" + issueId, returnMsg);
            DevCloudLog.error("UploadProgressListener", e.getMessage());
        } else {
            ViewController.getInstance().hideLoading();
            ViewController.getInstance().bindDismissAction();
        }
    }
}
