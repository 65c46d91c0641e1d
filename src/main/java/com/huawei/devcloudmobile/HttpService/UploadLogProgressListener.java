/*
 * Drives the feedback fragment's submission once its attachments are uploaded. A successful upload
 * response passes the returned file list to the fragment, while any error cancels the submission
 * and clears the loading state. Start, progress, stop and cancel events are ignored. The fragment
 * and the ViewController singleton are shared with the caller, so the fragment passed in must stay
 * usable until the upload ends.
 */
package com.huawei.devcloudmobile.HttpService;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.FragmentController.Fragment.feedBack.DevCloudFeedBackFragment;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.NetUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.OkHttpProgressListener;

import java.io.File;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogProgressListener<T> implements OkHttpProgressListener {

    private Context context;
    private DevCloudFeedBackFragment feedBackFragment;
    private boolean enabled;

    /**
     * When offline, the submission is cancelled and the title bar shown right away. The
     * constructor still completes normally, so the caller gets the listener either way.
     */
    public UploadLogProgressListener(T file, Activity context, DevCloudFeedBackFragment feedBackFragment, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
        this.feedBackFragment = feedBackFragment;
        if (file instanceof File) {
        } else if (file instanceof Collection) {
        } else {
        }
        if (!NetUtils.isNetworkAvailable(context)) {
            this.feedBackFragment.cancelSubmit();
            ViewController.getInstance().showTitleBar();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(long current, long total) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onComplete(String result) {
        // With enabled false or an empty result nothing happens, so the fragment is neither
        // submitted nor cancelled.
        if (enabled && !TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJson = new JSONObject(result);
                // getString throws JSONException when "status" or "result" is missing, which sends
                // control to the catch below.
                if (TextUtils.equals(resultJson.getString("status"), "success")) {
                    String files = resultJson.getString("result");
                    feedBackFragment.submitWithAttachments(files);
                } else {
                    feedBackFragment.cancelSubmit();
                    ViewController.getInstance().hideLoading();
                    // If error.reason is missing, the exception lands in the catch, which cancels
                    // the submission and hides the loading indicator again without showing any
                    // message.
                    ViewController.getInstance().showMessage(resultJson.getJSONObject("error").getString("reason"));
                }
            } catch (JSONException e) {
                feedBackFragment.cancelSubmit();
                ViewController.getInstance().hideLoading();
            }
        }
    }

    @Override
    public void onFailure(BaseException e) {
        // The submission is cancelled first for every kind of failure, before the error is
        // classified.
        feedBackFragment.cancelSubmit();
        if (Constants.isApigwEnv() || Utils.isAuthorizedResponse(e.getMessage())) {
            ViewController.getInstance().hideLoading();
            String returnMsg;
            // A message containing both "expected" and "received", or containing "code=400", gets
            // the busy text. For example, "HTTP code=400" is shown as busy, and every other
            // message gets the generic upload error.
            if ((e.getMessage().indexOf("expected") != -1 && e.getMessage().indexOf("received") != -1)
                    || e.getMessage().indexOf("code=400") != -1) {
                returnMsg = context.getResources().getString(R.string.upload_file_busy);
            } else {
                returnMsg = context.getResources().getString(R.string.upload_error_new);
            }
            ToastUtils.showToast(returnMsg);
        } else {
            ViewController.getInstance().hideLoading();
            ViewController.getInstance().bindDismissAction();
        }
    }
}
