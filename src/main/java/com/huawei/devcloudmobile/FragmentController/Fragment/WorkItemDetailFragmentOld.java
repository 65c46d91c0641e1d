/*
 * Hosts a work-item detail page that is rendered in a WebView from bundled HTML and bridges that
 * page to native code. When the view is created, the stored project type picks the normal page or
 * the scrum page; if no type is stored yet, the project details are fetched first. The page calls
 * the inner JavaScript bridge to report the item's fields (later used for sharing), toggle header
 * buttons, open sub-pages, and start attachment uploads and downloads. Native code answers by
 * loading javascript: URLs that call page functions. A download passes through a storage
 * permission request: the bridge saves its parameters in downloadParams, and the permission result
 * routes to startDownLoad or denyFileExplorePermission.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.APIDownloadService;
import com.huawei.devcloudmobile.HttpService.APIUploadService;
import com.huawei.devcloudmobile.HttpService.DownloadProgressListener;
import com.huawei.devcloudmobile.HttpService.DownloadService;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.HttpService.UploadProgressListener;
import com.huawei.devcloudmobile.HttpService.UploadService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.FileUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.callback.CallbackManager;
import com.huawei.devcloudmobile.Util.callback.IGlobalCallback;
import com.huawei.devcloudmobile.Util.permission.PermissionFailed;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.Util.permission.PermissionSucceed;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.View.WorkItemDetail;
import com.huawei.devcloudmobile.WxShare.ShareUtil;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitHelper;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkItemDetailFragmentOld extends BaseFragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView and set to null in onDestroy after its web view is
     * destroyed, which is why the posted bridge runnables check it for null.
     */
    private WorkItemDetail workItemDetailView;

    /**
     * These item fields are filled by setWorkItemDetail from the page's JSON and read by onClick
     * when sharing; until the page calls it they keep their defaults (null or 0).
     */
    private int typeId;
    private String subject;
    private String assignerName;
    private String priorityName;
    private String issueId;
    private String projectUuid;

    /**
     * True from onCreateView until the first visible setUserVisibleHint call, so that first
     * showing skips the page refresh.
     */
    private boolean firstShow;

    /**
     * Callback id of the latest uploadAttachment call, passed to every UploadProgressListener that
     * dispatchEvent creates; a newer upload overwrites it.
     */
    private String uploadCallbackId;
    /**
     * Set synchronously in downLoadAttachment and used by both download failure paths to address
     * the page's __hCallback.
     */
    private String downloadCallbackId;
    /**
     * Parameters of the most recent download request, kept across the permission round trip;
     * created lazily and overwritten by each request.
     */
    private ArrayMap<String, String> downloadParams;
    /**
     * Ties the permission annotations below to this fragment's request; the request in
     * downLoadAttachment passes 1312 directly, so the two values must stay equal.
     */
    private final int downloadRequestCode = 1312;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevCloudLog.debug("starttime_fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and the cast needs the layout root to be a WorkItemDetail;
        // firstShow is reset each time the view is recreated.
        workItemDetailView = (WorkItemDetail)View.inflate(getContext(), R.layout.activity_work_item_detail, null);
        firstShow = true;
        return workItemDetailView;
    }

    @Override
    protected void onFirstShow() {
        workItemDetailView.onReady();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Header buttons report to onClick in this fragment.
        workItemDetailView.setClickListener(this);

        // Registered under the name "Android" before any loadUrl, because a WebView only exposes
        // added interfaces to pages loaded after the call.
        webView.addJavascriptInterface(new WorkItemDetailJsCommunication(webView, handler, webImpl), "Android");
        // An empty or unknown stored type falls through to the network request, whose callback
        // stores the type and then loads a page.
        if (TextUtils.equals(UserInfoStorage.getString("project_type", ""), "normal")) {
            webView.loadUrl("file:///android_asset/page/workItemDetail/workItemDetail.html");
        } else if (TextUtils.equals(UserInfoStorage.getString("project_type", ""), "scrum")) {
            webView.loadUrl("file:///android_asset/page/workItemDetail/workItemDetailScrum.html");
        } else {
            Map requestData = new HashMap<>();
            requestData.put("project_uuid", UserInfoStorage.getString("project_uuid", ""));
            DevCloudLog.debug("WorkItemDetailFragmentOld", "project_uuid:" + UserInfoStorage.getString("project_uuid", ""));
            // The request carries only the stored project_uuid; GetProjectDetailsCallback decides
            // which page, if any, gets loaded.
            MobileHttpService.getInstance().request(new GetProjectDetailsCallback(), "hGetProjectDetails", requestData);
        }
    }

    /**
     * Turns the project-details reply into a page load. On success it stores the type so later
     * opens skip this request. On an error status it shows the server's reason in a dialog. On a
     * network failure it falls back to the normal page.
     */
    private class GetProjectDetailsCallback extends MobileHttpService.BaseHttpCallback {

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            // The loading overlay is hidden only when the service reports that it may be hidden.
            if (MobileHttpService.getInstance().canHideLoadingPage()) {
                ViewController.getInstance().hideLoading();
            }
            DevCloudLog.debug("endtime_hGetProjectDetails");
            final String result = response.getBody();
            try {
                JSONObject json = new JSONObject(result);
                // A body that is not JSON or lacks these keys ends in the JSONException handler,
                // which only logs, so no page is loaded.
                if (TextUtils.equals(json.getString("status"), "success")) {
                    UserInfoStorage.putString("project_type", json.getJSONObject("result")
                            .getJSONObject("project").getString("type"));
                    DevCloudLog.debug("WorkItemDetailFragmentOld", "project_type:" + UserInfoStorage.getString("project_type", ""));
                    if (TextUtils.equals(UserInfoStorage.getString("project_type", ""), "normal")) {
                        webView.loadUrl("file:///android_asset/page/workItemDetail/workItemDetail.html");
                    } else {
                        webView.loadUrl("file:///android_asset/page/workItemDetail/workItemDetailScrum.html");
                    }
                } else {
                    final String error = json.getJSONObject("error").getString("reason");
                    final String code = json.getJSONObject("error").getString("code");
                    // Without an activity it returns before any page load, so for every error code
                    // the web view stays empty.
                    if (getActivity() == null) {
                        return;
                    }
                    final DevCloudDialog dialog = new DevCloudDialog(getActivity());
                    dialog.setBodyText(error);
                    // For these two codes no page is loaded and the dialog ignores back, so the
                    // confirm button, which closes the page, is the only way out; for other codes
                    // the normal page loads behind the dialog.
                    if (TextUtils.equals(code, "DEV_21_100169") || TextUtils.equals(code, "DEV_21_100512")) {
                        dialog.setCancelable(false);
                    } else {
                        webView.loadUrl("file:///android_asset/page/workItemDetail/workItemDetail.html");
                    }
                    dialog.setMiddleButton(getActivity().getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (TextUtils.equals(code, "DEV_21_100169") || TextUtils.equals(code, "DEV_21_100512")) {
                                if (getActivity() != null) {
                                    closePage();
                                }
                            }
                        }
                    });
                    // The dialog appears only while this fragment is the primary one; otherwise it
                    // is dropped, and for the two blocking codes nothing is shown at all.
                    if (!dialog.isShowing() && getFragmentManagement().isPrimaryFragment(WorkItemDetailFragmentOld.class.getSimpleName())) {
                        DevCloudLog.debug("WorkItemDetailFragmentOld", "dialog.show");
                        dialog.show();
                    }
                }
            } catch (JSONException e) {
                DevCloudLog.error("WorkItemDetailFragmentOld", e.getMessage());
            }
        }

        @Override
        public void onFailure(BaseException e) {
            // The normal page is loaded before the base class handles the failure, so the user
            // still gets a page.
            webView.loadUrl("file:///android_asset/page/workItemDetail/workItemDetail.html");
            super.onFailure(e);
        }
    }

    /**
     * Bridge exposed to the page as "Android". Its methods run on a WebView thread rather than the
     * UI thread, so those that touch views or fragments post to handler and skip silently when
     * handler is null.
     */
    public class WorkItemDetailJsCommunication extends JsCommunication {
        public WorkItemDetailJsCommunication(WebView webView, Handler handler, HttpServiceResultWebImpl webImpl) {
            super(webView, handler, webImpl, WorkItemDetailFragmentOld.this.getFragmentManagement(),
                    WorkItemDetailFragmentOld.this.getActivity(), WorkItemDetailFragmentOld.this);
        }

        @JavascriptInterface
        @NotProguard
        public void hideKeyboard() {
            // Called directly on the bridge thread without posting; it hides the soft keyboard
            // only while the input method is active.
            InputMethodManager imm = (InputMethodManager)workItemDetailView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(workItemDetailView.getApplicationWindowToken(), 0);
            }
        }

        @JavascriptInterface
        @NotProguard
        public void setWorkItemDetail(String jsonStr) {
            DevCloudLog.debug("WorkItemDetailFragmentOld", "setWorkItemDetail");
            try {
                // Fields are assigned in order, so a missing key stops the rest. For example, if
                // "assigner" is absent, typeId, subject and issueId are updated while
                // assignerName, priorityName and projectUuid keep their previous values.
                JSONObject data = new JSONObject(jsonStr);
                typeId = data.getJSONObject("type").getInt("id");
                subject = data.getString("subject");
                issueId = data.getString("issueId");
                JSONObject assigner = data.getJSONObject("assigner");
                assignerName = Utils.getDisplayName(assigner);
                int priority = data.getJSONObject("priority").getInt("id");
                // Ids 1, 2 and 3 map to three labels; any other id keeps this starting label,
                // which is the same one used for id 2.
                priorityName = "中";
                switch (priority) {
                    case 1:
                        priorityName = "低";
                        break;
                    case 2:
                        priorityName = "中";
                        break;
                    case 3:
                        priorityName = "高";
                        break;
                    default:
                        break;
                }
                // The project uuid is read from "uuid" first and from "project_uuid" otherwise; if
                // both are missing, the JSONException from the fallback reaches the outer catch.
                try {
                    projectUuid = data.getJSONObject("project").getString("uuid");
                } catch (JSONException e) {
                    projectUuid = data.getJSONObject("project").getString("project_uuid");
                    DevCloudLog.error("WorkItemDetailFragmentOld", e.getMessage());
                }
                DevCloudLog.debug("WorkItemDetailFragmentOld", "workItemDetail:" + typeId + "," + subject +
                        "," + issueId + "," + projectUuid);
            } catch (JSONException e) {
                DevCloudLog.error("WorkItemDetailFragmentOld", e.getMessage());
            }
        }

        @JavascriptInterface
        @NotProguard
        public void setSaveButtonClickable(final String enable) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (workItemDetailView != null) {
                            // Only the exact string "true" enables the button; any other value,
                            // including null, disables it.
                            workItemDetailView.setSaveButtonClickable(TextUtils.equals(enable, "true"));
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void showSaveButton() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (workItemDetailView != null) {
                            workItemDetailView.showSecondaryCompleteButton();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void showSubPage() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted because pushing a fragment must happen on the UI thread.
                        pushFragment(WebViewFragment.class);
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void addCallback() {
            DevCloudLog.debug("WorkItemDetailFragmentOld", "addCallback");
            // The key is built from projectUuid and issueId as last reported by setWorkItemDetail;
            // if that never ran, both are null and the key becomes "null_null". Registered data is
            // handed to the page's __uUpdateAttachment inside single quotes.
            CallbackManager.getInstance().register((projectUuid + "_" + issueId), new IGlobalCallback<String>() {
                @Override
                public void onCallback(@Nullable String data) {
                    if (webView != null) {
                        DevCloudLog.debug("WorkItemDetailFragmentOld", "executeCallback");
                        webView.loadUrl("javascript:__uUpdateAttachment('" + data + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        @NotProguard
        public void uploadAttachment(final String callbackId, final String projectUuid, final String issueId, final String files) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Stored before parsing, so every listener created by the
                            // dispatchEvent calls below reports to this id.
                            uploadCallbackId = callbackId;
                            JSONArray filesResult = new JSONArray(files);
                            File file;
                            // Both branches end up calling dispatchEvent once per file, so each
                            // file is uploaded as its own request. Missing paths are skipped
                            // silently, an empty array uploads nothing, and a JSON error partway
                            // through leaves earlier files already submitted.
                            if (filesResult.length() == 1) {
                                // 单个上传
                                JSONObject fileJson = filesResult.getJSONObject(0);
                                file = new File(fileJson.getString("src"));
                                if (file != null && file.exists()) {
                                    dispatchEvent(file, projectUuid, issueId);
                                }
                            } else {
                                // 多个上传
                                for (int i = 0; i < filesResult.length(); i++) {
                                    file = new File(filesResult.getJSONObject(i).getString("src"));
                                    if (file != null && file.exists()) {
                                        dispatchEvent(file, projectUuid, issueId);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            DevCloudLog.error("WorkItemDetailFragmentOld", e.getMessage());
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void downLoadAttachment(final String downloadKey, final String projectUUId, final String oldProjectUUId,
                                       final String businessTag, final String systemType, final String userAgent,
                                       final String storeFileNameList, final String fileNameList) {
            // Assigned before posting, so the failure callbacks have an id even if the runnable
            // has not run yet.
            downloadCallbackId = downloadKey;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (workItemDetailView != null) {
                            // If the view is already gone, nothing is stored, no permission is
                            // requested and the page receives no callback.
                            if (downloadParams == null) {
                                downloadParams = new ArrayMap<>();
                            }
                            downloadParams.put("downloadKey", downloadKey);
                            downloadParams.put("projectUUId", projectUUId);
                            downloadParams.put("oldProjectUUId", oldProjectUUId);
                            downloadParams.put("businessTag", businessTag);
                            downloadParams.put("systemType", systemType);
                            downloadParams.put("userAgent", userAgent);
                            downloadParams.put("storeFileNames", storeFileNameList);
                            downloadParams.put("fileNames", fileNameList);
                            // The answer returns through onRequestPermissionsResult, which
                            // dispatches to startDownLoad or denyFileExplorePermission by request
                            // code.
                            PermissionHelper.requestPermissions(WorkItemDetailFragmentOld.this, 1312, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs once storage permission is granted. It reads the saved parameters, resolves a target
     * directory Download/<projectUuid>/<businessTag> inside the app's download directory, and
     * submits the download with progress reported to the page under downloadKey. If the directory
     * cannot be used, it sends the page an error.
     */
    @PermissionSucceed(requestCode = downloadRequestCode)
    @NotProguard
    private void startDownLoad() {
        String downloadKey = downloadParams.get("downloadKey");
        String projectUuid = downloadParams.get("projectUUId");
        String oldProjectUuid = downloadParams.get("oldProjectUUId");
        String businessTag = downloadParams.get("businessTag");
        String systemType = downloadParams.get("systemType");
        String userAgent = downloadParams.get("userAgent");
        String storeFileName = downloadParams.get("storeFileNames");
        String fileName = downloadParams.get("fileNames");
        String url = Constants.getFileUrlBackup() + "/v1/docman/mobile/prj_download_file";
        File downloadDir = FileUtils.getOrCreateSubDir(getActivity(), "Download");
        File subDir = null;
        // The subdirectory is created only after the path check passes. For example, projectUuid
        // "p1", businessTag "t" and fileName "a.txt" resolve to Download/p1/t/a.txt and pass,
        // while a projectUuid of "../../x" resolves outside Download, leaves subDir null and
        // triggers the error callback.
        if (downloadDir != null && isInsideDir(downloadDir,
                new File(downloadDir, projectUuid + File.separator + businessTag), fileName)) {
            subDir = FileUtils.getOrCreateSubDir(getActivity(), "Download" + File.separator + projectUuid + File.separator + businessTag);
        }
        DevCloudLog.debug("WorkItemDetailFragmentOld", "jdoe url: " + url);
        DevCloudLog.debug("WorkItemDetailFragmentOld", "jdoe projectUUId: " + projectUuid);
        DevCloudLog.debug("WorkItemDetailFragmentOld", "jdoe oldProjectUUId: " + oldProjectUuid);
        DevCloudLog.debug("WorkItemDetailFragmentOld", "jdoe businessTag: " + businessTag);
        DevCloudLog.debug("WorkItemDetailFragmentOld", "jdoe systemType: " + systemType);
        DevCloudLog.debug("WorkItemDetailFragmentOld", "jdoe userAgent: " + userAgent);
        DevCloudLog.debug("WorkItemDetailFragmentOld", "jdoe storeFileNameList: " + storeFileName);
        DevCloudLog.debug("WorkItemDetailFragmentOld", "jdoe fileNameList: " + fileName);
        if (subDir != null) {
            // Outside the API gateway environment the login info authenticates the request; inside
            // it, a bearer header plus the stored user name (passed twice) are used instead.
            if (!Constants.isApigwEnv()) {
                RetrofitHelper.getInstance().create(DownloadService.class)
                        .downloadFile(url, Constants.getLoginInfo(), projectUuid, oldProjectUuid, businessTag,
                                systemType, userAgent, storeFileName, fileName, 0)
                        .setProgressListener(new DownloadProgressListener(downloadKey, webView, getContext()))
                        .setProgressOnMainThread(true)
                        .setSavePath(subDir.getAbsolutePath())
                        .setFileName(fileName)
                        .submit();
            } else {
                String username = UserInfoStorage.getString("self_user_name", "");
                String bearerHeader = Constants.getApiInfo();
                RetrofitHelper.getInstance().create(APIDownloadService.class)
                        .downloadFile(url, bearerHeader, username, username, projectUuid, oldProjectUuid, businessTag,
                                systemType, userAgent, storeFileName, fileName, 0)
                        .setProgressListener(new DownloadProgressListener(downloadKey, webView, getContext()))
                        .setProgressOnMainThread(true)
                        .setSavePath(subDir.getAbsolutePath())
                        .setFileName(fileName)
                        .submit();
            }
        } else {
            // 文件存储路径为空
            if (webView != null) {
                // Percent signs are doubled to %25 because javascript: URLs are percent-decoded
                // before they run, so a literal % in the id or payload must survive that step.
                webView.loadUrl("javascript:__hCallback('" + downloadCallbackId.replace("%", "%25") + "',"
                        + "{\"error\":{\"code\":\"DEV-36-40041\",\"reason\":\"\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25\uff0c\\n\u8bf7\u68c0\u67e5\u5e94\u7528\u5b58\u50a8\u6743\u9650\u53ca\u624b\u673a\u5269\u4f59\u7a7a\u95f4\"},\"status\":\"error\"}"
                        .replace("%", "%25") + ")");
            }
        }
    }

    /**
     * Returns true only when dir resolves under baseDir and, if fileName is given, dir/fileName
     * resolves under dir. A trailing separator is appended before each prefix test so that a
     * sibling such as /a/Download2 does not match /a/Download/. A null fileName checks only the
     * directory, and any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File dir, String fileName) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            String dirPath = dir.getCanonicalPath() + File.separator;
            if (!dirPath.startsWith(basePath)) {
                return false;
            }
            return fileName == null || new File(dir, fileName).getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            DevCloudLog.error("WorkItemDetailFragmentOld", e.getMessage());
            return false;
        }
    }

    /**
     * Runs when storage permission is refused and sends the page the same error payload as the
     * missing-directory path in startDownLoad.
     */
    @PermissionFailed(requestCode = downloadRequestCode)
    @NotProguard
    private void denyFileExplorePermission() {
        if (webView != null) {
            webView.loadUrl("javascript:__hCallback('" + downloadCallbackId.replace("%", "%25") + "',"
                    + "{\"error\":{\"code\":\"DEV-36-40041\",\"reason\":\"\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25\uff0c\\n\u8bf7\u68c0\u67e5\u5e94\u7528\u5b58\u50a8\u6743\u9650\u53ca\u624b\u673a\u5269\u4f59\u7a7a\u95f4\"},\"status\":\"error\"}"
                    .replace("%", "%25") + ")");
        }
    }

    @Override
    public void onResume() {
        DevCloudLog.debug("WorkItemDetailFragmentOld", "onResume:getFragmentManagement().getFragmentCount():"
                + getFragmentManagement().getFragmentCount());
        super.onResume();
        // The page is asked to recheck its data only when this is the only fragment in the
        // fragment stack.
        if (getFragmentManagement().getFragmentCount() == 1) {
            if (webView != null) {
                webView.loadUrl("javascript:__uCheckData()");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the parent-issue keys so that a later page does not read values left over from
        // this one.
        UserInfoStorage.putString("parent_issue_type", "");
        UserInfoStorage.putString("parent_issue_id", "");
        UserInfoStorage.putString("parent_issue_name", "");
        if (workItemDetailView != null) {
            // The web view is destroyed before the reference is dropped; the bridge runnables
            // check for null afterwards.
            workItemDetailView.destroyWebView();
            workItemDetailView = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release only if the press was tracked and not canceled. Nested
        // fragments are popped first, then the page's own back handler runs, and the page is
        // closed only when there is no web view. Returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            if (canGoBackInFragments()) {
                goBackInFragments();
            } else {
                if (webView != null) {
                    webView.loadUrl("javascript:__uPublicBackButtonOnClick()");
                } else {
                    closePage();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Header buttons mostly forward to page functions. Only the first back button checks
        // webView for null before loading a URL.
        switch (v.getId()) {
            case R.id.work_item_detail_first_header_back:
                if (webView != null) {
                    webView.loadUrl("javascript:__uPublicBackButtonOnClick()");
                }
                break;
            case R.id.work_item_detail_delete:
                webView.loadUrl("javascript:__uPublicDeletePositiveButtonOnClick()");
                break;
            case R.id.work_item_detail_save:
                // Shares the item using the fields from setWorkItemDetail; if the page never
                // reported them, the text contains "null".
                ShareUtil.shareWorkItem(getContext(), ShareUtil.Type.WORKITEM, subject,
                        "处理人：" + assignerName + " " + "优先级：" + priorityName,
                        projectUuid, String.valueOf(issueId), "workItemDetail");
                break;
            case R.id.work_item_detail_header_secondary_back:
                webView.loadUrl("javascript:__uShowMainPage()");
                break;
            case R.id.work_item_detail_header_secondary_complete:
                webView.loadUrl("javascript:__uSaveWorkItemTag()");
                break;
            default:
                break;
        }
    }

    @Override
    protected <T> void dispatchEvent(T dispatcher, Object... params) {
        if (params.length != 2) {
            throw new RuntimeException("feedback upload has wrong id");
        }
        String projectUUId = (String) params[0];
        String issuedId = (String) params[1];
        String url = Constants.getDocManUrl() + "/v1/docman/mobile/prj_upload_file";
        DevCloudLog.debug("WorkItemDetailFragmentOld", "jdoe url: " + url);
        if (dispatcher instanceof File) {
            File f = (File) dispatcher;
            DevCloudLog.debug("WorkItemDetailFragmentOld", "jdoe file: " + f);
            // 创建MultipartBody.Part - RequestBody
            MultipartBody.Part part = MultipartBody.Part.createFormData("tinyfileName", f.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f));
            List<String> fileNames = new ArrayList<>();
            DevCloudLog.debug("WorkItemDetailFragmentOld", "jdoe projectUUId: " + projectUUId);
            DevCloudLog.debug("WorkItemDetailFragmentOld", "jdoe issueId: " + issuedId);
            try {
                // Names are URL-encoded and then sent as the list's toString form. For example,
                // "my file.txt" becomes "[my+file.txt]"; if encoding fails, the name is left out
                // of the list but the part is still uploaded.
                fileNames.add(URLEncoder.encode(f.getName(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                DevCloudLog.error("WorkItemDetailFragmentOld", e.getMessage());
            }
            DevCloudLog.error("WorkItemDetailFragmentOld", "fileNames" + fileNames.toString());
            // The same environment switch as in startDownLoad chooses between the login-info
            // upload service and the gateway bearer service.
            if (!Constants.isApigwEnv()) {
                RetrofitHelper.getInstance().create(UploadService.class)
                        .uploadIamFile(url, Constants.getLoginInfo(), Constants.getLoginInfo(), projectUUId, issuedId, "projectMan", fileNames.toString(), part)
                        .setProgressListener(new UploadProgressListener<>(f, webView, uploadCallbackId, getActivity(), projectUUId, issuedId))
                        .setProgressOnMainThread(true)
                        .submit();
            } else {
                String username = UserInfoStorage.getString("self_user_name", "");
                String bearerHeader = Constants.getApiInfo();
                RetrofitHelper.getInstance().create(APIUploadService.class)
                        .uploadProjectFile(url, bearerHeader, username, username, projectUUId, issuedId, "projectMan", fileNames.toString(), part)
                        .setProgressListener(new UploadProgressListener<>(f, webView, uploadCallbackId, getActivity(), projectUUId, issuedId))
                        .setProgressOnMainThread(true)
                        .submit();
            }
        } else if (dispatcher instanceof Collection) {
            // Builds one part and one encoded name per file, in list order, and reports progress
            // for the whole list through a single listener.
            List<File> files = (List<File>) dispatcher;
            List<MultipartBody.Part> parts = new ArrayList<>();
            List<String> strings = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                DevCloudLog.debug("WorkItemDetailFragmentOld", "jdoe file list: " + f);
                parts.add(MultipartBody.Part.createFormData("tinyfileName", f.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f)));
                try {
                    strings.add(URLEncoder.encode(f.getName(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    DevCloudLog.error("WorkItemDetailFragmentOld", e.getMessage());
                }
            }
            if (!Constants.isApigwEnv()) {
                RetrofitHelper.getInstance().create(UploadService.class)
                        .uploadIamFiles(url, Constants.getLoginInfo(), Constants.getLoginInfo(), projectUUId, issuedId, "projectMan", strings.toString(), parts)
                        .setProgressListener(new UploadProgressListener<>(files, webView, uploadCallbackId, getActivity(), projectUUId, issuedId))
                        .setProgressOnMainThread(true)
                        .submit();
            } else {
                String username = UserInfoStorage.getString("self_user_name", "");
                String bearerHeader = Constants.getApiInfo();
                RetrofitHelper.getInstance().create(APIUploadService.class)
                        .uploadProjectFiles(url, bearerHeader, username, username, projectUUId, issuedId, "projectMan", strings.toString(), parts)
                        .setProgressListener(new UploadProgressListener<>(files, webView, uploadCallbackId, getActivity(), projectUUId, issuedId))
                        .setProgressOnMainThread(true)
                        .submit();
            }
        } else {
            throw new RuntimeException("The type of upload file should be File or List<File>");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first visible call after view creation only clears firstShow; later visible calls
        // ask the page to refresh the item.
        if (isVisibleToUser) {
            if (firstShow) {
                firstShow = false;
            } else if (webView != null) {
                webView.loadUrl("javascript:__updateWorkItem()");
            }
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the grant result to the method annotated with the matching request code, which is
        // how startDownLoad or denyFileExplorePermission gets called.
        PermissionHelper.dispatchResult(this, requestCode, permissions);
    }
}
