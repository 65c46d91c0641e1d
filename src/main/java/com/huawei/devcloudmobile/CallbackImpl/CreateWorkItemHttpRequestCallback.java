/*
 * Creates a work item in two requests, then hands its attachments to the fragment for upload. The
 * constructor copies the form's values into static fields. The GetSeverity reply picks the default
 * severity and calls createIssue, whose reply reaches CreateIssue. Because all of this state is
 * static, each new instance replaces the values that the pending callbacks will read, so only the
 * newest form's data is sent. Every failure path hides the loading indicator and resets the
 * fragment's submit state through createFailed. On success, either the success popup shows or
 * uploadAttachments continues with the new issue id.
 */
package com.huawei.devcloudmobile.CallbackImpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.CreateWorkItemFragment;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.Util.FileUtils;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.View.DevCloudWorkItem;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建工作项：先取默认严重程度（hGetSeverity），再创建工作项（hCreateIssue），成功后上传附件
 */
public class CreateWorkItemHttpRequestCallback {
    /**
     * Static, so the GetSeverity callback sent by the fragment works on the data of the latest
     * CreateWorkItemHttpRequestCallback.
     */
    private static Context context;
    private static CreateWorkItemFragment fragment;
    private static String title;
    private static String projectUuid;
    private static String typeId;
    private static long finishTime;
    private static long startTime;
    private static List<String> attachments;
    private static String description;
    private static Bitmap imageBitmap;
    private static String recordId;

    /**
     * Must run before the severity reply arrives, because createIssue and CreateIssue read only
     * the statics set here.
     */
    public CreateWorkItemHttpRequestCallback(DevCloudWorkItem view, Context context, CreateWorkItemFragment fragment,
                                             String title, String projectUuid, String typeId, long finishTime, long startTime,
                                             List<String> attachments, String description, String userId, Bitmap imageBitmap,
                                             String recordId, String videoPath) {
        CreateWorkItemHttpRequestCallback.context = context;
        CreateWorkItemHttpRequestCallback.fragment = fragment;
        CreateWorkItemHttpRequestCallback.title = title;
        CreateWorkItemHttpRequestCallback.projectUuid = projectUuid;
        CreateWorkItemHttpRequestCallback.typeId = typeId;
        CreateWorkItemHttpRequestCallback.finishTime = finishTime;
        CreateWorkItemHttpRequestCallback.startTime = startTime;
        CreateWorkItemHttpRequestCallback.attachments = attachments;
        CreateWorkItemHttpRequestCallback.description = description;
        CreateWorkItemHttpRequestCallback.imageBitmap = imageBitmap;
        CreateWorkItemHttpRequestCallback.recordId = recordId;
    }

    /**
     * Builds the hCreateIssue parameters from the statics. priority_id is fixed at "2" and
     * expected_work_hours at "0.0". start_date and due_date are the raw long values given to the
     * constructor. assigned_to_id and severity_id are left out when empty.
     */
    private static void createIssue(String severityId) {
        Map<String, Object> param = new HashMap<>();
        param.put("project_uuid", projectUuid);
        param.put("subject", title);
        // Escapes & first, so the entities added by the later replacements are not escaped again.
        // For example, "a <b>" becomes "a&nbsp;&lt;b&gt;" inside the styled paragraph. replaceAll
        // takes regexes, but none of these patterns uses a special character.
        String newDescription = "<p style='font-size: 20px;font-weight: normal;line-height: 30px'>" + description.replaceAll("&", "&amp;").replaceAll(" ", "&nbsp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;") + "</p>";
        param.put("description", newDescription);
        param.put("type_id", typeId);
        param.put("priority_id", "2");
        param.put("start_date", startTime);
        param.put("due_date", finishTime);
        param.put("expected_work_hours", "0.0");
        if (!TextUtils.isEmpty(recordId)) {
            param.put("assigned_to_id", recordId);
        }
        if (!TextUtils.isEmpty(severityId)) {
            param.put("severity_id", severityId);
        }
        MobileHttpService.getInstance().request(new CreateIssue(), "hCreateIssue", param);
    }

    /**
     * Shared failure path: hides loading and lets the fragment submit again.
     */
    private static void createFailed() {
        ViewController.getInstance().hideLoading();
        fragment.resetSubmitting();
    }

    /**
     * 获取严重程度列表，取is_default的一项后创建工作项；取不到时不带严重程度创建
     */
    public static class GetSeverity extends MobileHttpService.BaseHttpCallback {
        /**
         * A non-success status or a parse error still goes on with an empty severityId, so the
         * item is created without severity_id.
         */
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            String severityId = "";
            if (responseJson != null && TextUtils.equals(responseJson.optString("status"), "success")) {
                try {
                    JSONArray severities = responseJson.getJSONObject("result").getJSONArray("severities");
                    // If several entries are marked is_default, the last one wins.
                    for (int i = 0; i < severities.length(); i++) {
                        if (severities.getJSONObject(i).optBoolean("is_default")) {
                            severityId = severities.getJSONObject(i).getString("id");
                        }
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("CreateWorkItemHttpRequestCallback", e.getMessage());
                }
            }
            createIssue(severityId);
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            // A failed severity lookup does not stop creation.
            createIssue("");
        }
    }

    /**
     * 创建工作项成功后保存本次的项目、类型、负责人、完成时间，上传图片/录音/视频附件
     */
    public static class CreateIssue extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            // responseJson is filled by super.onResponse; a missing or non-success reply ends the
            // flow here.
            if (responseJson == null || !TextUtils.equals(responseJson.optString("status"), "success")) {
                createFailed();
                return;
            }
            try {
                // A reply without result.issue.id throws, and the catch sends it down the
                // createFailed path.
                String issueId = responseJson.getJSONObject("result").getJSONObject("issue").getString("id");
                // Copies the choices held in UserInfoStorage into preferences under the same keys,
                // with an empty string when a key is absent.
                PreferencesUtils.putString(context, "project", UserInfoStorage.getString("project", ""));
                PreferencesUtils.putString(context, "type", UserInfoStorage.getString("type", ""));
                PreferencesUtils.putString(context, "currentUser", UserInfoStorage.getString("currentUser", ""));
                PreferencesUtils.putString(context, "finishtime", UserInfoStorage.getString("finishtime", ""));
                // Copied, so adding the image path does not change the list the fragment passed
                // in.
                List<String> uploadList = new ArrayList<>(attachments);
                if (imageBitmap != null && !imageBitmap.isRecycled()) {
                    // The bitmap is saved under a name built from the issue id; for example, issue
                    // 1234 gives "workitem_1234". A null path just leaves the image out.
                    String imagePath = FileUtils.saveBitmapToGallery(fragment.getActivity(), context.getCacheDir(), imageBitmap, "workitem_" + issueId);
                    if (imagePath != null) {
                        uploadList.add(imagePath);
                    }
                }
                // With nothing to upload, the flow ends here. Otherwise loading is not hidden
                // here, and the fragment's upload takes over.
                if (uploadList.isEmpty()) {
                    ViewController.getInstance().hideLoading();
                    fragment.showSuccessPopup();
                } else {
                    fragment.uploadAttachments(uploadList, projectUuid, issueId);
                }
            } catch (JSONException e) {
                DevCloudLog.error("CreateWorkItemHttpRequestCallback", e.getMessage());
                createFailed();
            }
        }

        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            createFailed();
        }
    }
}
