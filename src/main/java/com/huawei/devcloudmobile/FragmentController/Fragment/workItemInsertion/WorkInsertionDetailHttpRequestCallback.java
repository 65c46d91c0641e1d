/*
 * Turns HTTP responses for the work item creation screen into calls on one listener held in a
 * static field, so every instance reports to whichever listener was set last. The constructor
 * takes an action name and an optional argument. After super.onResponse, onResponse reads
 * responseJson and reports success with the result object, or failure by action name, and some
 * actions are reported under hUpdateIssue. A failure whose error code is one of three listed codes
 * also triggers onAuthError.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion;

import android.text.TextUtils;

import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作项新建页面的请求结果回调
 * 响应对象：RetrofitResponse
 */
public class WorkInsertionDetailHttpRequestCallback extends MobileHttpService.BaseHttpCallback {
    private String action;
    private String actionArg;
    /**
     * Shared by all instances and replaced on each setListener call.
     */
    private static OnHttpRequestCompleteListener listener;

    public WorkInsertionDetailHttpRequestCallback(String... args) {
        // At least one argument, the action name, is required. Any arguments past the second are
        // ignored.
        this.action = args[0];
        if (args.length > 1) {
            this.actionArg = args[1];
        }
    }

    static void setListener(OnHttpRequestCompleteListener listener) {
        WorkInsertionDetailHttpRequestCallback.listener = listener;
    }

    @Override
    public void onResponse(RetrofitResponse<String> response) {
        // Runs first so that responseJson reflects this response before it is read.
        super.onResponse(response);
        try {
            /*
             请求成功 status 字段为 success
             */
            if (TextUtils.equals(this.responseJson.getString("status"), "success")) {
                switch (this.action) {
                    case "hUpdateIssue":
                        listener.onRequestSucceeded(this.action, this.responseJson.getJSONObject("result"));
                        break;
                    case "hAddCommentForWorkItem":
                        // A successful comment addition notifies nothing.
                        break;
                    case "hGetCommentOfWorkItem":
                        listener.onRequestSucceeded(this.action, this.responseJson.getJSONObject("result"));
                        break;
                    case "ChangeProject":
                        // A project change is reported as hUpdateIssue.
                        listener.onRequestSucceeded("hUpdateIssue", this.responseJson.getJSONObject("result"));
                        break;
                    case "hUpdateTags":
                        listener.onRequestSucceeded("hUpdateIssue", this.responseJson.getJSONObject("result"));
                        // 继续以 hUpdateTags 再通知一次
                    default:
                        // hUpdateTags falls through to here, so it reports twice: first as
                        // hUpdateIssue, then under its own name. Unlisted actions report once
                        // under their own name.
                        listener.onRequestSucceeded(this.action, this.responseJson.getJSONObject("result"));
                        break;
                }
            }
            /*
             请求失败
             */
            else {
                // Only five actions call onRequestFailed. Others, such as hGetCommentOfWorkItem,
                // report nothing unless the error code matches below.
                switch (this.action) {
                    case "hUpdateIssue":
                        listener.onRequestFailed("hUpdateIssue");
                        break;
                    case "GetUserBetaStatusForProject":
                        listener.onRequestFailed("GetUserBetaStatusForProject");
                        break;
                    case "ChangeProject":
                        listener.onRequestFailed("hUpdateIssue");
                        break;
                    case "hUpdateTags":
                        listener.onRequestFailed("hUpdateIssue");
                        break;
                    case "hValidateAuthor":
                        listener.onRequestFailed("hValidateAuthor");
                        break;
                    default:
                        break;
                }
                /*
                 以下错误码时通知监听
                 */
                if (responseJson.getJSONObject("error").getString("code").equals("DEV_21_100401")
                        || responseJson.getJSONObject("error").getString("code").equals("DEV_21_100169")
                        || responseJson.getJSONObject("error").getString("code").equals("DEV_21_100161")) {
                    // onRequestFailed has already fired by this point, so an auth error produces
                    // two callbacks. A response missing error or code throws after the failure
                    // call.
                    listener.onAuthError();
                }
            }
        } catch (JSONException e) {
            DevCloudLog.error("WorkInsertionDetailHttpRequestCallback", e.getMessage());
        }
    }

    @Override
    public void onFailure(BaseException e) {
        // Only delegates, so transport failures never reach the static listener from this class.
        super.onFailure(e);
    }

    /**
     * 请求结果监听
     */
    public interface OnHttpRequestCompleteListener {
        void onRequestFailed(String action);

        void onRequestSucceeded(String action, JSONObject result);

        void onAuthError();
    }
}
