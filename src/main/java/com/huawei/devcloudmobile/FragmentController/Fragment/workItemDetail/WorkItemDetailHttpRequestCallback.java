/*
 * Handles the responses to the work item detail screen's HTTP requests, and picks its branch by
 * the request name given to the constructor. A successful JSON envelope (status "success") maps to
 * a numbered branch. That branch either passes the "result" object to the listener or starts a
 * follow-up request through a new instance of this class. Moving a work item to another project
 * runs as a chain: author check, then the target project's service status, then the issue update,
 * then a reload of that project's lists. Results go to one static listener shared by all
 * instances, and comment outcomes go to a per-instance listener. Request parameters are read from
 * the static state in WorkItemInfo.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail;

import android.text.TextUtils;

import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.Constants.HttpCache;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkItemDetailHttpRequestCallback extends MobileHttpService.BaseHttpCallback {

    /**
     * Selects the branch in both onResponse and onFailure. "ChangeProject" and
     * "GetUserBetaStatusForProject" are internal names that differ from the endpoint names
     * actually requested, so their responses can reach their own branches.
     */
    private String requestName;
    /**
     * Static, so setRequestListener replaces the listener for every instance, including requests
     * already in flight. It is called without a null check, so it must be set before any response
     * arrives.
     */
    private static OnHttpRequestCompleteListener requestListener;
    /**
     * Optional and per instance. Only the hAddCommentForWorkItem paths use it, and they check it
     * for null first.
     */
    private OnSeparateHttpRequestCompleteListener separateListener;
    // 目标项目的 uuid(迁移工作项时使用)
    private String projectUuid;

    /**
     * The first argument is the request name and is required. The optional second argument is the
     * target project uuid, which this class passes only when it chains into the
     * GetUserBetaStatusForProject step.
     */
    public WorkItemDetailHttpRequestCallback(String... request) {
        requestName = request[0];
        if (request.length > 1) {
            projectUuid = request[1];
        }
    }

    public void setSeparateListener(OnSeparateHttpRequestCompleteListener listener) {
        separateListener = listener;
    }

    /**
     * Package-private, so only code in this package can install the shared listener.
     */
    static void setRequestListener(OnHttpRequestCompleteListener listener) {
        requestListener = listener;
    }

    @Override
    public void onResponse(RetrofitResponse<String> resultRetrofitResponse) {
        // responseBody and responseJson are inherited fields. An empty body returns without any
        // listener call, so the caller gets neither success nor failure.
        responseBody = resultRetrofitResponse.getBody();
        if (TextUtils.isEmpty(responseBody)) {
            return;
        }
        try {
            responseJson = new JSONObject(responseBody);
            // A missing "status" key throws JSONException, which the catch at the end only logs.
            if (TextUtils.equals(responseJson.getString("status"), "success")) {
                // Names without a branch keep -1, fall through the second switch and reach the
                // generic success call after it. For example, hGetIssueRole is reported under its
                // own name.
                int methodId = -1;
                switch (requestName) {
                    case "hUpdateIssue":
                        methodId = 0;
                        break;
                    case "hGetCommentOfWorkItem":
                        methodId = 1;
                        break;
                    case "hAddCommentForWorkItem":
                        methodId = 2;
                        break;
                    case "hValidateAuthor":
                        methodId = 3;
                        break;
                    case "GetUserBetaStatusForProject":
                        methodId = 4;
                        break;
                    case "ChangeProject":
                        methodId = 5;
                        break;
                    case "hUpdateTags":
                        methodId = 6;
                        break;
                    default:
                        break;
                }
                switch (methodId) {
                    case 0:
                        // Each branch that returns skips the generic success call after the
                        // switch, so the listener is told once.
                        requestListener.onRequestSucceeded(requestName, responseJson.getJSONObject("result"));
                        return;
                    case 1:
                        requestListener.onRequestSucceeded(requestName, responseJson.getJSONObject("result"));
                        return;
                    case 2:
                        if (separateListener != null) {
                            separateListener.onCommentSucceeded();
                        }
                        // 刷新评论列表
                        Map<String, Object> map = new HashMap<>();
                        // Reloads the first page of 10 comments for the current work item. Its own
                        // callback is named hGetCommentOfWorkItem, so that response comes back
                        // through case 1 to the listener.
                        map.put("project_uuid", WorkItemInfo.getProjectUuid());
                        map.put("issue_id", WorkItemInfo.getIssueId());
                        map.put("page_no", 0);
                        map.put("page_size", 10);
                        MobileHttpService.getInstance().request(new WorkItemDetailHttpRequestCallback("hGetCommentOfWorkItem"),
                                "hGetCommentOfWorkItem", map);
                        return;
                    case 3:
                        // 创建人存在于目标项目时，继续查询目标项目的服务状态
                        if (responseJson.getJSONObject("result").getBoolean("exist")) {
                            Map<String, Object> param = new HashMap<>();
                            param.put("project_uuid", projectUuid);
                            // The target uuid is forwarded as the second constructor argument so
                            // the next step can still build its request. The endpoint is
                            // hUserBetaStatus, but the callback name routes the reply to case 4.
                            MobileHttpService.getInstance().request(new WorkItemDetailHttpRequestCallback("GetUserBetaStatusForProject", projectUuid), "hUserBetaStatus", param);
                        } else {
                            // The failure is reported under the step's name so the listener can
                            // tell which check stopped the move.
                            requestListener.onRequestFailed("hValidateAuthor");
                            ToastUtils.showToast("该工作项的创建人不存在于目标项目下,无法迁移");
                        }
                        return;
                    case 4:
                        // 目标项目状态正常时，把工作项迁移到目标项目
                        if (responseJson.getJSONObject("result").getInt("order_status") == 2) {
                            requestListener.onRequestFailed("GetUserBetaStatusForProject");
                            ToastUtils.showToast("该项目所属企业用户的系统管理员账户余额不足,无法迁移");
                        } else if ((responseJson.getJSONObject("result").getInt("status") == 0) &&
                                (responseJson.getJSONObject("result").getInt("free_quota") == 0)) {
                            requestListener.onRequestFailed("GetUserBetaStatusForProject");
                            ToastUtils.showToast("该项目所属企业用户的系统管理员没有开通项目管理服务,无法迁移");
                        } else {
                            Map<String, Object> param = new HashMap<>();
                            param.put("project_uuid", projectUuid);
                            param.put("issue_id", WorkItemInfo.getIssueId());
                            // Iteration, module and domain are sent as -1, and the assignee is the
                            // current user id from WorkItemInfo.
                            param.put("iteration_id", -1);
                            param.put("module_id", -1);
                            param.put("domain_id", -1);
                            param.put("assigned_to_id", WorkItemInfo.getUserId());
                            // The callback is named ChangeProject although the endpoint is
                            // hUpdateIssue, so this success lands in case 5 rather than case 0.
                            MobileHttpService.getInstance().request(new WorkItemDetailHttpRequestCallback("ChangeProject"), "hUpdateIssue", param);
                        }
                        return;
                    case 5:
                        // Reported under hUpdateIssue so the listener treats the move like an
                        // ordinary update.
                        requestListener.onRequestSucceeded("hUpdateIssue", responseJson.getJSONObject("result"));
                        // The shared project uuid must be replaced before the role request and
                        // loadProjectData read it, otherwise they would query the old project.
                        WorkItemInfo.setProjectUuid(responseJson.getJSONObject("result").getJSONObject("issue").getJSONObject("project").getString("uuid"));

                        Map<String, Object> issueRoleParams = new HashMap<>();
                        issueRoleParams.put("project_uuid", WorkItemInfo.getProjectUuid());
                        issueRoleParams.put("issue_id", WorkItemInfo.getIssueId());
                        MobileHttpService.getInstance().request(new WorkItemDetailHttpRequestCallback("hGetIssueRole"), "hGetIssueRole", issueRoleParams);

                        loadProjectData();
                        return;
                    case 6:
                        // Marks the tag query pending before sending it, then refreshes the tags
                        // of the current project.
                        HttpCache.markPending("hQueryProjectTags");
                        Map<String, Object> projectTagsParams = new HashMap<>();
                        projectTagsParams.put("project_uuid", WorkItemInfo.getProjectUuid());
                        MobileHttpService.getInstance().request(new HttpServiceResultWebImpl.HttpServiceAsyncResultCallback("hQueryProjectTags"),
                                "hQueryProjectTags", projectTagsParams);
                        requestListener.onRequestSucceeded("hUpdateIssue", responseJson.getJSONObject("result"));
                        // This is break, not return, so the generic success call after the switch
                        // also reports this result, under the name hUpdateTags.
                        break;
                    default:
                        break;
                }
                requestListener.onRequestSucceeded(requestName, responseJson.getJSONObject("result"));
            } else {
                // The three update-style names are all reported as hUpdateIssue, matching how
                // their successes are reported.
                switch (requestName) {
                    case "hUpdateIssue":
                    case "ChangeProject":
                    case "hUpdateTags":
                        requestListener.onRequestFailed("hUpdateIssue");
                        break;
                    case "hAddCommentForWorkItem":
                        // 创建评论失败
                        if (separateListener != null) {
                            separateListener.onCommentFailed();
                        }
                        break;
                    case "hValidateAuthor":
                        requestListener.onRequestFailed("hValidateAuthor");
                        break;
                    case "GetUserBetaStatusForProject":
                        requestListener.onRequestFailed("GetUserBetaStatusForProject");
                        break;
                    default:
                        break;
                }

                // Runs for every failed response, whatever the request name. A missing "error"
                // object or "code" throws JSONException, which is caught below.
                if (  responseJson.getJSONObject("error").getString("code").equals("DEV_21_100401")
                   || responseJson.getJSONObject("error").getString("code").equals("DEV_21_100169")
                   || responseJson.getJSONObject("error").getString("code").equals("DEV_21_100161") ) {
                    requestListener.onAccessDenied();
                }
                // Only the detail load shows the server's "reason" text to the user.
                if (TextUtils.equals(requestName, "hShowIssueDetail")) {
                    ViewController.getInstance().showMessage(responseJson.getJSONObject("error").getString("reason"));
                }
            }
        } catch (JSONException e) {
            // On a malformed response only a debug log is written, and no listener is called.
            DevCloudLog.debug("WorkItemDetailHttpRequestCallback", e.getMessage());
        }
    }

    @Override
    public void onFailure(BaseException e) {
        // Transport-level failure. It reports the same names as a failed status, but without the
        // access-denied check or the reason message.
        super.onFailure(e);
        switch (requestName) {
            case "hUpdateIssue":
            case "ChangeProject":
            case "hUpdateTags":
                requestListener.onRequestFailed("hUpdateIssue");
                break;
            case "hAddCommentForWorkItem":
                // 创建评论失败
                if (separateListener != null) {
                    separateListener.onCommentFailed();
                }
                break;
            case "hValidateAuthor":
                requestListener.onRequestFailed("hValidateAuthor");
                break;
            case "GetUserBetaStatusForProject":
                requestListener.onRequestFailed("GetUserBetaStatusForProject");
                break;
            default:
                break;
        }
    }

    /**
     * Shared callbacks for the screen. requestName tells the listener which step succeeded or
     * failed.
     */
    public interface OnHttpRequestCompleteListener {
        void onRequestSucceeded(String requestName, JSONObject result);
        void onRequestFailed(String requestName);
        void onAccessDenied();
    }

    /**
     * Per-request callbacks, used only for adding a comment.
     */
    public interface OnSeparateHttpRequestCompleteListener {
        void onCommentSucceeded();
        void onCommentFailed();
    }

    /**
     * Called only after a successful project move. It clears cached data and stored lists, then
     * refetches project data for the new uuid. Four requests go through the async result callback
     * after being marked pending. Four go through this class, and since their names have no
     * branch, their successes reach the listener through the generic call.
     */
    private void loadProjectData() {
        // Runs before the markPending calls below, so those marks are set after the clear.
        HttpCache.clearAll();
        UserInfoStorage.putString("userList", "");
        UserInfoStorage.putString("domainList", "");
        UserInfoStorage.putString("moduleList", "");
        UserInfoStorage.putString("iterationList", "");
        UserInfoStorage.putString("projectList", "");

        Map<String, Object> map = new HashMap<>();
        HttpCache.markPending("hGetUserListByProjectId");
        map.put("project_uuid", WorkItemInfo.getProjectUuid());
        MobileHttpService.getInstance().request(new HttpServiceResultWebImpl.HttpServiceAsyncResultCallback("hGetUserListByProjectId"),
                "hGetUserListByProjectId", map);

        HttpCache.markPending("hGetMilestone");
        Map<String, Object> milestoneParams = new HashMap<>();
        milestoneParams.put("project_uuid", WorkItemInfo.getProjectUuid());
        MobileHttpService.getInstance().request(new HttpServiceResultWebImpl.HttpServiceAsyncResultCallback("hGetMilestone"),
                "hGetMilestone", milestoneParams);

        HttpCache.markPending("hGetModule");
        Map<String, Object> moduleParams = new HashMap<>();
        moduleParams.put("project_uuid", WorkItemInfo.getProjectUuid());
        MobileHttpService.getInstance().request(new HttpServiceResultWebImpl.HttpServiceAsyncResultCallback("hGetModule"),
                "hGetModule", moduleParams);

        HttpCache.markPending("hQueryProjectTags");
        Map<String, Object> tagParams = new HashMap<>();
        tagParams.put("project_uuid", WorkItemInfo.getProjectUuid());
        MobileHttpService.getInstance().request(new HttpServiceResultWebImpl.HttpServiceAsyncResultCallback("hQueryProjectTags"),
                "hQueryProjectTags", tagParams);

        Map<String, Object> userListParams = new HashMap<>();
        userListParams.put("project_uuid", WorkItemInfo.getProjectUuid());
        // hGetUserListByProjectId is requested a second time here with this class as callback, so
        // the listener also receives the user list.
        MobileHttpService.getInstance().request(new WorkItemDetailHttpRequestCallback("hGetUserListByProjectId"),
                "hGetUserListByProjectId", userListParams);
        Map<String, Object> statusParams = new HashMap<>();
        statusParams.put("project_uuid", WorkItemInfo.getProjectUuid());
        MobileHttpService.getInstance().request(new WorkItemDetailHttpRequestCallback("hGetStatusesNew"),
                "hGetStatusesNew", statusParams);
        Map<String, Object> domainParams = new HashMap<>();
        domainParams.put("project_uuid", WorkItemInfo.getProjectUuid());
        MobileHttpService.getInstance().request(new WorkItemDetailHttpRequestCallback("hGetDomain"),
                "hGetDomain", domainParams);
        Map<String, Object> severityParams = new HashMap<>();
        severityParams.put("project_uuid", WorkItemInfo.getProjectUuid());
        MobileHttpService.getInstance().request(new WorkItemDetailHttpRequestCallback("hGetSeverity"),
                "hGetSeverity", severityParams);
    }

}
