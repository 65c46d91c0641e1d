package com.huawei.devcloudmobile.HttpService;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.HttpMatchTable;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.Background.BackgroundTaskRunner;
import com.huawei.devcloudmobile.Util.ApigwSignUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitHelper;
import com.huawei.it.w3m.core.http.RetrofitRequest;
import com.huawei.it.w3m.core.http.RetrofitResponse;
import com.huawei.it.w3m.core.http.RetrofitResponseListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * This class is used for http request;
 */

public class MobileHttpService {

    public static final String authToken = Constants.getLoginInfo();

    public static int taskCounts = 0;

    private static MobileHttpService instance = null;

    private final BackgroundTaskRunner taskRunner;

    private static HideLoadingTask hideLoadingTask;

    private static Handler handler = new Handler();

    public interface GetRequest {
        @GET
        @Headers("Content-Type: application/json;charset=UTF-8")
        RetrofitRequest<String> submitGet(@Header("X-Auth-Token") String authToken,
                                          @Url String path,
                                          @QueryMap Map<String, Object> queryBody);
    }

    public interface APISignedGetRequest {

        /**
         * 接口签名方式的回参和上面一致
         */
        @Headers({"X-HW-ID: YOUR_APP_ID", "X-HW-SIGN-ALGOS: hmac-sha256",
                "domain: china", "domain_id: YOUR_DOMAIN_ID"})
        @GET
        RetrofitRequest<String> submitSignedGet(@Header("X-HW-DATE") String date,
                                                @Header("X-HW-SIGN") String sign,
                                                @Header("user") String user,
                                                @Header("user_id") String user_id,
                                                @Url String path,
                                                @QueryMap Map<String, Object> queryBody);
    }

    public interface APIGetRequest {

    }

    public static class BaseHttpCallback implements RetrofitResponseListener<String> {

        protected String responseBody;

        protected JSONObject responseJson;

        /**
         * http请求结束
         */
        @Override
        public void onResponse(RetrofitResponse<String> resData) {
            DevCloudLog.debug("MobileHttpService", "jdoe mTaskCounts--: " + taskCounts);
            DevCloudLog.debug("MobileHttpService", "jdoe retrofitResponse.body: " + resData.getBody());
            taskCounts--;
            if (taskCounts == 0) {
                handler.postDelayed(hideLoadingTask, 1000);
            }
            responseBody = resData.getBody();
            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    responseJson = new JSONObject(responseBody);
                    if (!TextUtils.equals(responseJson.getString("status"), "success")) {
                        ViewController.getInstance().showMessage(responseJson.getJSONObject("error").getString("reason"));
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("MobileHttpService",e.getMessage());
                }
            }
        }

        /**
         * http请求异常
         */
        @Override
        public void onFailure(BaseException error) {
            DevCloudLog.debug("MobileHttpService", "jdoe onFailure: " + taskCounts);
            DevCloudLog.error("MobileHttpService",error.getMessage());
            if (Constants.isApigwEnv() || Utils.isAuthorizedResponse(error.getMessage())) {
                taskCounts--;
                if (taskCounts == 0) {
                    handler.postDelayed(hideLoadingTask, 1000);
                    handler.postDelayed(new ErrorTask(error), 150);
                }
                if (MobileHttpService.getInstance().canHideLoadingPage()) {
                    ViewController.getInstance().hideLoading();
                }
                ViewController.getInstance().hideTitleBar();
            } else {
                taskCounts = 0;
                ViewController.getInstance().hideLoading();
                ViewController.getInstance().bindDismissAction();
            }
        }
    }

    /**
     * This class is used for wrong status;
     */
    private static class ErrorTask implements Runnable {

        private BaseException error;

        public ErrorTask(BaseException error) {
            this.error = error;
        }

        @Override
        public void run() {
            if (error.getErrorCode() == 10301) {
                ViewController.getInstance().showTitleBar();
            } else if (error.getErrorCode() != 10302) {
                ViewController.getInstance().hideTitleBar();
            }
        }
    }

    private MobileHttpService() {
        taskRunner = new BackgroundTaskRunner(Executors.newFixedThreadPool(30));
    }

    public static synchronized MobileHttpService getInstance() {
        if (instance == null) {
            instance = new MobileHttpService();
            hideLoadingTask = new HideLoadingTask();
        }
        return instance;
    }

    static {
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * This class is used for hiding loading page;
     */

    private static class HideLoadingTask implements Runnable {

        @Override
        public void run() {
            if (ViewController.getInstance().isInitialized()) {
                ViewController.getInstance().hideLoading();
            }
        }
    }

    public boolean canHideLoadingPage() {
        DevCloudLog.debug("MobileHttpService", "jdoe canHideLoadingPage: " + taskCounts);
        return taskCounts == 0;
    }

    public void request(RetrofitResponseListener listener, String tag, Map params) {
        if (HttpMatchTable.getMatchTables().get(tag) != null) {
            if (TextUtils.equals(HttpMatchTable.getMatchTables().get(tag).httpMethod, "GET")) {
                getRequest(listener, tag, params);
            } else if (TextUtils.equals(HttpMatchTable.getMatchTables().get(tag).httpMethod, "POST")) {
                postRequest(listener, tag, params);
            } else if (TextUtils.equals(HttpMatchTable.getMatchTables().get(tag).httpMethod, "DELETE")) {
                deleteRequest(listener, tag, params);
            } else if (TextUtils.equals(HttpMatchTable.getMatchTables().get(tag).httpMethod, "PUT")) {
                putRequest(listener, tag, params);
            } else if (TextUtils.equals(HttpMatchTable.getMatchTables().get(tag).httpMethod, "PATCH")) {
                patchRequest(listener, tag, params);
            }
        }
    }

    private void getRequest(RetrofitResponseListener listener, String tag, Map params) {
        String url;
        switch (tag) {
            case "hGetDomain":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/domains";
                params.remove("project_uuid");
                break;
            case "hGetProjectDetails":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid");
                params.clear();
                break;
            case "hGetIssueList":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues";
                params.remove("project_uuid");
                break;
            case "hQueryProjectTags":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/tags";
                params.remove("project_uuid");
                break;
            case "hShowIssueDetail":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues/"+params.get("issue_id");
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) params).entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                }
                params.remove("issue_id");
                params.remove("project_uuid");
                break;
            case "hGetModule":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/modules";
                params.remove("project_uuid");
                break;
            case "hGetStatus":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues/status";
                params.remove("project_uuid");
                break;
            case "hGetMilestone":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/iterations";
                params.remove("project_uuid");
                break;
            case "hGetUserListByProjectId":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/members";
                params.remove("project_uuid");
                break;
            case "hGetIssueRole":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues"+File.separator+params.get("issue_id")+"/role";
                params.clear();
                break;
            case "hGetAwaitIssuesSearch":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path;
                params.put("page_no", "1");
                params.put("page_size", "100");
                break;
            case "hUserBetaStatus":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/domain_status";
                params.clear();
                break;
            case "hValidateAuthor":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues/"+params.get("issue_id")+"/validation";
                params.clear();
                break;
            case "hGetCommentOfWorkItem":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues/"+params.get("issue_id")+"/comments";
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) params).entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                }
                params.remove("issue_id");
                params.remove("project_uuid");
                break;
            case "hGetMessages":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path;
                break;
            case "hGetNewMessages":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path;
                break;
            case "hGetNoReadMessages":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+"unread";
                break;
            case "hGetUserPhoto":
                url = "https://"+ Constants.getHostName() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("image_id");
                params.clear();
                break;
            case "hGetStatusesNew":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path;
                break;
            case "hGetAuthorityStatus":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("project_uuid")+"/audit_status";
                params.clear();
                break;
            case "hGetUserList":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("project_uuid")+"/members/all";
                params.clear();
                break;
            case "hUserTenantVerification":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+Uri.encode(String.valueOf(params.get("enterprise_name")))+"/members/"+Uri.encode(String.valueOf(params.get("user_name")));
                params.clear();
                break;
            case "hGetApprovedMembers":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("project_uuid")+"/members/audit";
                params.put("page_no", "0");
                params.put("page_size", "100");
                params.remove("project_uuid");
                break;
            case "hGetClasses":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path;
                params.put("page_no", "0");
                params.put("page_size", "100");
                break;
            case "hGetJobs":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator + params.get("class_id") + "/jobs";
                params.put("page_no", "0");
                params.put("page_size", "100");
                break;
            case "hGetMobileClassDetail":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("class_id");

                params.clear();
                break;
            case "hGetMobileJobDetail":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("class_id")+File.separator+"jobs"+File.separator+params.get("job_id");
                params.clear();
                break;
            case "hGetMobileClassDetailSummary":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("class_id")+"/summary";
                params.clear();
                break;
            case "hGetMobileJobDetailSummary":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("class_id")+File.separator+"jobs"+File.separator+params.get("job_id")+"/summary";
                params.clear();
                break;
            case "hReceivingJobSchedule":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("class_id")+File.separator+"jobs"+File.separator+params.get("job_id")+File.separator+"tasks"+File.separator+params.get("task_id")+File.separator+"schedule";
                params.clear();
                break;
            case "hGetModules":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+File.separator+"modules";
                params.clear();
                break;
            case "hGetIterations":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+File.separator+"iterations";
                params.clear();
                break;
            case "hGetDomains":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+File.separator+"domains";
                params.clear();
                break;
            case "hGetProjectIterationDetail":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+File.separator+"iterations"+File.separator+params.get("iteration_id");
                params.clear();
                break;
            case "hGetProjectModuleDetail":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+File.separator+"modules"+File.separator+params.get("module_id");
                params.clear();
                break;
            case "hGetPipeLineStatus":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("pipeline_id")+File.separator+"status";
                params.remove("pipeline_id");
                break;
            case "hGetPipeLineCDDL":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("pipeline_id")+File.separator+"pipelineCDDL";
                params.clear();
                break;
            case "hGetPipeLineRecords":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("pipeline_id")+File.separator+"records";
                params.remove("pipeline_id");
                params.put("page_no", "0");
                params.put("page_size", "30");
                break;
            case "hGetFilterConditions":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues/filterconditions";
                params.clear();
                break;
            case "hGetPipelineLog":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("pipeline_id")+"/log";
                params.remove("pipeline_id");
                break;
            case "hGetIsJobHistoryExist":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + "/jobHisExist";
                break;
            default:
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path;
                break;
        }
        taskRunner.postTask(new HttpGetRequestTask(url, params, listener, tag));
        taskCounts++;
        handler.removeCallbacks(hideLoadingTask);
    }

    private void postRequest(RetrofitResponseListener listener, String tag, Map params) {
        String url;
        switch (tag) {
            case "hWatchProject":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_id")+"/operation";
                params.remove("project_id");
                break;
            case "hWatchProjectCancel":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_id")+"/operation";
                params.remove("project_id");
                break;
            case "hCheckProjectUniqueness":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path;
                break;
            case "hWatchIssue":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("issue_id")+"/action";
                params.remove("issue_id");
                break;
            case "hWatchIssueCancel":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("issue_id")+"/action";
                params.remove("issue_id");
                break;
            case "hQueryRootIssue":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues/filter";
                params.remove("project_uuid");
                break;
            case "hJoinProject":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/members/join";
                params.remove("project_uuid");
                break;
            case "hAddMember":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/members";
                params.remove("project_uuid");
                break;
            case "hTenantInvitation":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/enterprises/members";
                params.remove("project_uuid");
                break;
            case "hQueryIssue":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues/query";
                params.remove("project_uuid");
                break;
            case "hCreateIssue":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues";
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) params).entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                }
                params.remove("project_uuid");
                break;
            case "hQueryIssueSearch":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues/query";
                params.remove("project_uuid");
                break;
            case "hDeleteAttachmentForDocMan":
                url = Constants.getFileUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+"?project_id="+params.get("project_id");
                taskRunner.postTask(new HttpPostDeleteRequestTask(url, params, listener));
                taskCounts++;
                handler.removeCallbacks(hideLoadingTask);
                return;
            case "hAddAttachmentForWorkItem":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues/"+params.get("issue_id")+"/attachments";
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) params).entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                }
                params.remove("project_uuid");
                params.remove("issue_id");
                break;
            case "hAddCommentForWorkItem":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues/"+params.get("issue_id")+"/comments";
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) params).entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                }
                params.remove("project_uuid");
                params.remove("issue_id");
                break;
            case "hApproveMembers":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("audit_uuid")+"/members/audition";
                params.remove("project_uuid");
                break;
            case "hPushComment":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path;
                break;
            case "hPushToken":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+"tokens";
                break;
            case "hJoinMobileJob":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("class_id")+File.separator+"jobs/"+params.get("job_id")+"/tasks/acception";
                params.clear();
                break;
            case "hJoinMobileClass":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("class_id")+File.separator+"members";
                params.clear();
                break;
            case "hWatchClassroom":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("class_id")+File.separator+"action";
                params.remove("class_id");
                break;
            case "hStopReceivingJob":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("class_id")+File.separator+"jobs"+File.separator+params.get("job_id")+File.separator+"tasks"+File.separator+params.get("task_id")+File.separator+"stop";
                params.clear();
                break;
            case "hCreateModule":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path +File.separator+params.get("project_uuid")+"/modules";
                break;
            case "hCreateIterations":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path +File.separator+params.get("project_uuid")+"/iterations";
                break;
            case "hGrantedTenantVerification":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("project_uuid")+"/members/authorization";
                params.remove("project_uuid");
                break;
            case "hOpenDomains":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("project_uuid")+"/domains/"+params.get("domain_id");
                break;
            case "hCheckModuleName":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("project_uuid")+"/modules/validation";
                params.remove("project_uuid");
                break;
            case "hCheckIterationName":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("project_uuid")+"/iterations/validation/names";
                params.remove("project_uuid");
                break;
            case "hCheckIterationDate":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("project_uuid")+"/iterations/validation/dates";
                params.remove("project_uuid");
                break;
            case "hGetPipeLineParams":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("pipeline_id")+File.separator+"params";
                params.remove("pipeline_id");
                break;
            case "hExecutePipeLine":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("pipeline_id")+File.separator+"execute";
                params.remove("pipeline_id");
                break;
            case "hStopPipeLine":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("pipeline_id")+File.separator+"stop";
                params.clear();
                break;
            case "hDuplicateWorkItem":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+"duplication";
                break;
            case "hSendFeedbackNew":
                url = Constants.getApiUrlOrDefault() + HttpMatchTable.getMatchTables().get(tag).path;
                break;
            case "hWatchPipeline":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("pipeline_id")+"/action";
                params.remove("pipeline_id");
                break;
            case "hGetPipelineFilter":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+"filter";
                break;
            case "hSubmitPipeline":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("pipeline_id")+"/submit";
                params.remove("pipeline_id");
                break;
            case "hAbortPipeline":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("pipeline_id")+"/abort";
                params.remove("pipeline_id");
                break;
            case "hManualCheckPipelines":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+"manual_check_pipelines";
                break;
            default:
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path;
                break;
        }
        taskRunner.postTask(new HttpPostRequestTask(url, params, listener));
        if(!tag.equals("hBonus")&&!tag.equals("hBonusSignIn")) {
            taskCounts++;
        }
        handler.removeCallbacks(hideLoadingTask);
    }

    private void deleteRequest(RetrofitResponseListener listener, String tag, Map params) {
        String url;
        switch (tag) {
            case "hDeleteProject":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid");
                params.clear();
                break;
            case "hDeleteIssue":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues/"+params.get("issue_id");
                params.remove("project_uuid");
                params.remove("issue_id");
                break;
            case "hDeleteModule":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/modules/"+params.get("module_id");
                params.clear();
                break;
            case "hDeleteIteration":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/iterations/"+params.get("iteration_id");
                params.clear();
                break;
            case "hCloseDomains":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("project_uuid")+"/domains/"+params.get("domain_id");
                params.remove("project_uuid");
                params.remove("domain_id");
                break;
            default:
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path;
                break;
        }
        taskRunner.postTask(new HttpDeleteRequestTask(url, params, listener));
        taskCounts++;
        handler.removeCallbacks(hideLoadingTask);
    }

    private void putRequest(RetrofitResponseListener listener, String tag, Map params) {
        String url;
        switch (tag) {
            case "hUpdateProject":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid");
                params.remove("project_uuid");
                break;
            case "hDeleteAttachmentForWorkItem":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues/"+params.get("issue_id")+"/attachments";
                params.remove("project_uuid");
                params.remove("issue_id");
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) params).entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                }
                break;
            case "hUpdateIssue":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path + File.separator+params.get("project_uuid")+"/issues/"+params.get("issue_id");
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) params).entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                }
                params.remove("project_uuid");
                params.remove("issue_id");
                break;
            case "hSetAuthorityStatus":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("project_uuid")+"/audit_status";
                break;
            case "hUpatateIterations":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("project_uuid")+"/iterations"+File.separator+params.get("iteration_id");
                params.remove("project_uuid");
                params.remove("iteration_id");
                break;
            case "hUpatateModule":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path+File.separator+params.get("project_uuid")+"/modules"+File.separator+params.get("module_id");
                params.remove("project_uuid");
                params.remove("module_id");
                break;
            case "hUpdataNewMessagesStatus":
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path;
                break;
            default:
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path;
                break;
        }
        taskRunner.postTask(new HttpPutRequestTask(url, params, listener));
        taskCounts++;
        handler.removeCallbacks(hideLoadingTask);
    }

    private void patchRequest(RetrofitResponseListener listener, String tag, Map params) {
        String url;
        switch (tag) {
            default:
                url = Constants.getApiUrl() + HttpMatchTable.getMatchTables().get(tag).path;
                break;
        }
        taskRunner.postTask(new HttpPatchRequestTask(url, params, listener));
        taskCounts++;
        handler.removeCallbacks(hideLoadingTask);
    }


    private class HttpGetRequestTask implements BackgroundTaskRunner.BackgroundTask {
        private String url;

        private Map<String, Object> params;

        private RetrofitResponseListener listener;

        private String requestName;

        HttpGetRequestTask(String url, Map<String, Object> params, RetrofitResponseListener listener, String requestName) {
            this.url = url;
            this.params = params;
            this.listener = listener;
            this.requestName = requestName;
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void run() {
            DevCloudLog.debug("MobileHttpService", "jdoe httpRequest get: mUrl=" + url + " mParams=" + params);
            RetrofitRequest<String> retrofitRequest;
            if (!Constants.isApigwEnv()) {
                retrofitRequest = RetrofitHelper.getInstance().create(GetRequest.class).submitGet(Constants.getLoginInfo(), url, params);
            } else {
                Map<String, String> apigwParams = new HashMap<>();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue().toString();
                    apigwParams.put(key, value);
                }
                String serviceUri = url.substring(url.indexOf("/devcloud"));
                String signDate = ApigwSignUtils.getSignDate();
                String signature = ApigwSignUtils.generateSign(serviceUri, "GET", apigwParams, signDate);
                String user = UserInfoStorage.getString("self_user_name","");
                if(TextUtils.isEmpty(user)){
                    String account = LoginDataShareStorageUtil.getAccount();
                    String upperCaseRest = account.toUpperCase().substring(1,account.length());
                    String lowerCaseFirst = account.substring(0, 1).toLowerCase();
                    user = lowerCaseFirst + upperCaseRest;
                }
                DevCloudLog.debug("MobileHttpService", "user:" + user);
                DevCloudLog.debug("MobileHttpService", "user_id:" + user);
                DevCloudLog.debug("MobileHttpService", "serviceUri:" + serviceUri);
                DevCloudLog.debug("MobileHttpService", "mParams:" + apigwParams.toString());
                retrofitRequest = RetrofitHelper.getInstance().create(APISignedGetRequest.class).submitSignedGet(signDate,signature,user,user,url,params);
            }
            retrofitRequest.setResponseListener(listener).setResponseOnMainThread(true).submit();
        }
    }

    private class HttpPostRequestTask implements BackgroundTaskRunner.BackgroundTask {
        private String url;

        private Map<String, Object> params;

        private RetrofitResponseListener listener;

        HttpPostRequestTask(String url, Map<String, Object> params, RetrofitResponseListener listener) {
            this.url = url;
            this.params = params;
            this.listener = listener;
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void run() {

            String formatData = toJsonString(params);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), formatData);
            DevCloudLog.debug("MobileHttpService", "jdoe httpRequest post mUrl: " + url);
            DevCloudLog.debug("MobileHttpService", "jdoe httpRequest post formatData: " + formatData);
            RetrofitRequest<String> retrofitRequest;
            if (!Constants.isApigwEnv()) {
                retrofitRequest = RetrofitHelper.getInstance().create(PostRequest.class).submitPost(Constants.getLoginInfo(), url, requestBody);
            } else {
                Map<String, String> apigwParams = new HashMap<>();
                String serviceUri = url.substring(url.indexOf("/devcloud"));
                DevCloudLog.debug("MobileHttpService", "serviceUri:" + serviceUri);
                String signDate = ApigwSignUtils.getSignDate();
                String signature = ApigwSignUtils.generateSign(serviceUri, "POST", apigwParams, signDate);
                String user = UserInfoStorage.getString("self_user_name","");
                retrofitRequest = RetrofitHelper.getInstance().create(APISignedPostRequest.class).submitSignedPost(signDate,signature,user,user,url,requestBody);
            }
            retrofitRequest.setResponseListener(listener).setResponseOnMainThread(true).submit();
        }
    }

    private class HttpPostDeleteRequestTask implements BackgroundTaskRunner.BackgroundTask {
        private String url;

        private Map<String, Object> params;

        private RetrofitResponseListener listener;

        HttpPostDeleteRequestTask(String url, Map<String, Object> params, RetrofitResponseListener listener) {
            this.url = url;
            this.params = params;
            this.listener = listener;
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void run() {

            String formatData = toJsonString(params);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), formatData);

            DevCloudLog.debug("MobileHttpService", "jdoe httpRequest PostDelete mUrl: " + url);
            DevCloudLog.debug("MobileHttpService", "jdoe httpRequest PostDelete formatData: " + formatData);
            RetrofitRequest<String> retrofitRequest;
            if (!Constants.isApigwEnv()) {
                retrofitRequest = RetrofitHelper.getInstance().create(PostDeleteAttachmentRequest.class).submitPostDeleteAttachment(Constants.getLoginInfo(), url, requestBody);
            } else {
                Map<String, String> apigwParams = new HashMap<>();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String key = entry.getKey();
                    if(TextUtils.equals(key,"project_id")) {
                        String value = entry.getValue().toString();
                        apigwParams.put(key, value);
                    }
                }
                String serviceUri = url.substring(url.indexOf("/devcloud"),url.indexOf("/?"));
                url = url.substring(0,url.indexOf("/?"));
                DevCloudLog.debug("MobileHttpService", "serviceUri:" + serviceUri);
                DevCloudLog.debug("MobileHttpService", "mUrl:" + url);
                String signDate = ApigwSignUtils.getSignDate();
                String signature = ApigwSignUtils.generateSign(serviceUri, "POST", apigwParams, signDate);
                String user = UserInfoStorage.getString("self_user_name","");
                retrofitRequest = RetrofitHelper.getInstance().create(APISignedPostDeleteAttachmentRequest.class).submitSignedPostDeleteAttachment(signDate,signature,user,user,url,apigwParams,requestBody);
            }
            retrofitRequest.setResponseListener(listener).setResponseOnMainThread(true).submit();
        }
    }

    private class HttpDeleteRequestTask implements BackgroundTaskRunner.BackgroundTask {
        private String url;

        private Map<String, Object> params;

        private RetrofitResponseListener listener;

        HttpDeleteRequestTask(String url, Map<String, Object> params, RetrofitResponseListener listener) {
            this.url = url;
            this.params = params;
            this.listener = listener;
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void run() {
            DevCloudLog.debug("MobileHttpService", "jdoe httpRequest delete: mUrl=" + url + " mParams=" + params);
            RetrofitRequest<String> retrofitRequest;
            if (!Constants.isApigwEnv()) {
                retrofitRequest = RetrofitHelper.getInstance().create(DeleteRequest.class).submitDelete(Constants.getLoginInfo(), url, params);
            } else {
                Map<String, String> apigwParams = new HashMap<>();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue().toString();
                    apigwParams.put(key, value);
                }
                DevCloudLog.debug("MobileHttpService", "params:" + apigwParams.toString());
                String serviceUri = url.substring(url.indexOf("/devcloud"));
                DevCloudLog.debug("MobileHttpService", "serviceUri:" + serviceUri);
                String signDate = ApigwSignUtils.getSignDate();
                String signature = ApigwSignUtils.generateSign(serviceUri, "DELETE", apigwParams, signDate);
                String user = UserInfoStorage.getString("self_user_name","");
                retrofitRequest = RetrofitHelper.getInstance().create(APISignedDeleteRequest.class).submitSignedDelete(signDate,signature,user,user,url,params);
            }
            retrofitRequest.setResponseListener(listener).setResponseOnMainThread(true).submit();
        }
    }

    private class HttpPutRequestTask implements BackgroundTaskRunner.BackgroundTask {
        private String url;

        private Map<String, Object> params;

        private RetrofitResponseListener listener;

        HttpPutRequestTask(String url, Map<String, Object> params, RetrofitResponseListener listener) {
            this.url = url;
            this.params = params;
            this.listener = listener;
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void run() {
            String formatData = toJsonString(params);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), formatData);
            DevCloudLog.debug("MobileHttpService", "jdoe httpRequest put mUrl: " + url);
            DevCloudLog.debug("MobileHttpService", "jdoe httpRequest put formatData: " + formatData);
            RetrofitRequest<String> retrofitRequest;
            if (!Constants.isApigwEnv()) {
                retrofitRequest = RetrofitHelper.getInstance().create(PutRequest.class).submitPut(Constants.getLoginInfo(), url, requestBody);
            } else {
                Map<String, String> apigwParams = new HashMap<>();
                String serviceUri = url.substring(url.indexOf("/devcloud"));
                DevCloudLog.debug("MobileHttpService", "serviceUri:" + serviceUri);
                String signDate = ApigwSignUtils.getSignDate();
                String signature = ApigwSignUtils.generateSign(serviceUri, "PUT", apigwParams, signDate);
                String user = UserInfoStorage.getString("self_user_name","");
                retrofitRequest = RetrofitHelper.getInstance().create(APISignedPutRequest.class).submitSignedPut(signDate,signature,user,user,url,requestBody);
            }
            retrofitRequest.setResponseListener(listener).setResponseOnMainThread(true).submit();
        }
    }

    private class HttpPatchRequestTask implements BackgroundTaskRunner.BackgroundTask {
        private String url;

        private Map<String, Object> params;

        private RetrofitResponseListener listener;

        HttpPatchRequestTask(String url, Map<String, Object> params, RetrofitResponseListener listener) {
            this.url = url;
            this.params = params;
            this.listener = listener;
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void run() {
            DevCloudLog.debug("MobileHttpService", "jdoe httpRequest patch: ");
            String formatData = toJsonString(params);
            DevCloudLog.debug("MobileHttpService", "jdoe httpRequest patch formatData: " + formatData);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), formatData);
            RetrofitHelper.getInstance().create(PatchRequest.class).submitPatch(Constants.getLoginInfo(),url,requestBody).setResponseListener(listener).setResponseOnMainThread(true).submit();
        }
    }

    public interface PatchRequest {
        @Headers("Content-Type: application/json;charset=UTF-8")
        @PATCH
        RetrofitRequest<String> submitPatch(@Header("X-Auth-Token") String authToken,
                                            @Url String urlPath,
                                            @Body RequestBody body);
    }

    public interface DeleteRequest {
        @DELETE
        @Headers("Content-Type: application/json;charset=UTF-8")
        RetrofitRequest<String> submitDelete(@Header("X-Auth-Token") String authToken,
                                             @Url String urlPath,
                                             @QueryMap Map<String, Object> queryBody);
    }

    public interface APIDeleteRequest {

    }

    public interface APISignedDeleteRequest {

        @Headers({"X-HW-ID: YOUR_APP_ID", "X-HW-SIGN-ALGOS: hmac-sha256",
                "domain: china", "domain_id: YOUR_DOMAIN_ID"})
        @DELETE
        RetrofitRequest<String> submitSignedDelete(@Header("X-HW-DATE") String date,
                                                   @Header("X-HW-SIGN") String sign,
                                                   @Header("user") String user,
                                                   @Header("user_id") String user_id,
                                                   @Url String path,
                                                   @QueryMap Map<String, Object> queryBody);
    }

    public interface PutRequest {
        @Headers("Content-Type: application/json;charset=UTF-8")
        @PUT
        RetrofitRequest<String> submitPut(@Header("X-Auth-Token") String authToken,
                                          @Url String urlPath,
                                          @Body RequestBody body);
    }

    public interface APIPutRequest {

    }

    public interface APISignedPutRequest {
        @Headers({"X-HW-ID: YOUR_APP_ID", "X-HW-SIGN-ALGOS: hmac-sha256",
                "domain: china", "domain_id: YOUR_DOMAIN_ID"})
        @PUT
        RetrofitRequest<String> submitSignedPut(@Header("X-HW-DATE") String date,
                                                @Header("X-HW-SIGN") String sign,
                                                @Header("user") String user,
                                                @Header("user_id") String user_id,
                                                @Url String path,
                                                @Body RequestBody body);
    }

    public interface PostDeleteAttachmentRequest {
        @Headers("Content-Type: application/json;charset=UTF-8")
        @POST
        RetrofitRequest<String> submitPostDeleteAttachment(@Header("iamToken") String iamToken,
                                                           @Url String mUrl,
                                                           @Body RequestBody body);
    }

    public interface APISignedPostDeleteAttachmentRequest {
        @Headers({"X-HW-ID: YOUR_APP_ID", "X-HW-SIGN-ALGOS: hmac-sha256",
                "domain: china", "domain_id: YOUR_DOMAIN_ID"})
        @POST
        RetrofitRequest<String> submitSignedPostDeleteAttachment(@Header("X-HW-DATE") String date,
                                                                 @Header("X-HW-SIGN") String sign,
                                                                 @Header("user") String user,
                                                                 @Header("user_id") String user_id,
                                                                 @Url String path,
                                                                 @QueryMap Map<String, String> queryBody,
                                                                 @Body RequestBody body);
    }

    public interface PostRequest {
        @Headers("Content-Type: application/json;charset=UTF-8")
        @POST
        RetrofitRequest<String> submitPost(@Header("X-Auth-Token") String authToken,
                                           @Url String urlPath,
                                           @Body RequestBody body);
    }

    public interface APIPostRequest {

    }

    public interface APISignedPostRequest {
        @Headers({"X-HW-ID: YOUR_APP_ID", "X-HW-SIGN-ALGOS: hmac-sha256",
                "domain: china", "domain_id: YOUR_DOMAIN_ID"})
        @POST
        RetrofitRequest<String> submitSignedPost(@Header("X-HW-DATE") String date,
                                                 @Header("X-HW-SIGN") String sign,
                                                 @Header("user") String user,
                                                 @Header("user_id") String user_id,
                                                 @Url String path,
                                                 @Body RequestBody body);
    }

    public interface AppVersionCheckingRequest {

        @GET
        @Headers("Content-Type: application/json;charset=UTF-8")
        RetrofitRequest<String> checkAppVersion(@Url String urlPath,
                                                @QueryMap Map<String, Object> queryBody);
    }

    private class AppVersionCheckingRequestTask implements BackgroundTaskRunner.BackgroundTask {
        private String url;

        private Map<String, Object> params;

        private RetrofitResponseListener listener;

        @Override
        public void onCanceled() {
        }

        @Override
        public void run() {
            DevCloudLog.debug("MobileHttpService", "jdoe AppVersion check: mUrl=" + url + " mParams=" + params);
            RetrofitHelper.getInstance().create(AppVersionCheckingRequest.class).checkAppVersion(url, params).setResponseListener(listener).setResponseOnMainThread(true).submit();
        }
    }

    private String toJsonString(Map<String, Object> jsonMap) {
        StringBuilder jsonTemp = new StringBuilder();
        jsonTemp.append("{");
        Set<String> keySet = jsonMap.keySet();
        Iterator<String> i = keySet.iterator();
        while (i.hasNext()) {
            String key = i.next();
            Object value = jsonMap.get(key);
            String mapValue;
            if (value instanceof String) {
                mapValue = (String)value;
            } else if (value.getClass().isArray()) {
                StringBuilder valueTemp = new StringBuilder();
                valueTemp.append("[");
                for (Object obj:(Object[])value) {
                    if (valueTemp.length() > 1) {
                        valueTemp.append(",");
                    }
                    valueTemp.append("\"");
                    if (obj instanceof String) {
                        valueTemp.append(escapeJsonText((String)obj));
                    } else {
                        valueTemp.append(obj.toString());
                    }
                    valueTemp.append("\"");
                }
                valueTemp.append("]");
                mapValue = valueTemp.toString();
            } else {
                mapValue = value.toString();
            }
            mapValue = mapValue.replace("\\","\\\\");
            jsonTemp.append("\"").append(key).append("\":");
            if (!mapValue.startsWith("[\"") && !mapValue.startsWith("{\"") && !mapValue.startsWith("[{\"")) {
                jsonTemp.append("\"").append(escapeJsonText(mapValue)).append("\"");
            } else {
                jsonTemp.append(mapValue.replace("\\\\","\\").replace("\\/","/"));
            }
            if (i.hasNext()) {
                jsonTemp.append(",");
            }
        }
        jsonTemp.append("}");
        String text = jsonTemp.toString();
        return text;
    }

    private static String escapeJsonText(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"') {
                escaped.append("\\\"");
            } else if (c < 0x20) {
                escaped.append(c < 0x10 ? "\\u000" : "\\u00").append(Integer.toHexString(c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
