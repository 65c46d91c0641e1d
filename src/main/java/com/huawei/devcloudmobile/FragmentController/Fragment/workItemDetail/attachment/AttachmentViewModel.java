/*
 * Keeps the current work item's attachment list in an adapter of AttachmentItemViewModel rows,
 * matching uploads, downloads and deletions sent to the document service. Attachments loaded from
 * JSON and new uploads both become rows. Each transfer goes through RetrofitHelper with a progress
 * listener, whose callback (UploadResponseListener or DownloadResponseListener) finds the row
 * again by a key and writes progress, ids and states back into the adapter. The view controller's
 * total size goes up when an upload starts and down when an upload fails or a row is deleted.
 * Project and issue ids are read from WorkItemInfo on every call, and Constants.isApigwEnv()
 * chooses the service interface and credentials.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.attachment;

import android.text.TextUtils;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemInfo;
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
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.http.RetrofitHelper;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentViewModel {
    /**
     * Both collaborators are set once in the constructor and shared by the inner listener and
     * callback classes, which update rows after asynchronous responses.
     */
    private AttachmentViewController viewController;
    private AttachmentRecyclerAdapter adapter;

    AttachmentViewModel(AttachmentViewController viewController,
        AttachmentRecyclerAdapter adapter) {
        this.viewController = viewController;
        this.adapter = adapter;
    }

    public void loadAttachments(JSONObject attachments) {
        // optJSONArray returns null when the key is missing or is not an array, so such a response
        // adds no rows.
        JSONArray attachmentArray = attachments.optJSONArray("attachments");
        if (attachmentArray != null) {
            // 倒序排列
            for (int i = attachmentArray.length() - 1; i >= 0; i--) {
                JSONObject data = (JSONObject) attachmentArray.opt(i);
                AttachmentItemViewModel attachment = new AttachmentItemViewModel(data,
                        UPLOAD_STATES.DONE, DOWNLOAD_STATES.TODO);
                adapter.addData(attachment);
                // Thumbnails are requested only for PICTURE rows and only when
                // Constants.isApigwEnv() is false.
                if (!Constants.isApigwEnv()) {
                    if (attachment.getType() == AttachmentItemViewModel.AttachmentType.PICTURE) {
                        viewController.loadThumbnail(attachment);
                    }
                }
            }
        }
    }

    /**
     * 将待上传的项添加到列表中表示正在上传
     */
    AttachmentItemViewModel addUploadingItem(String fileName, long fileSize) {
        // A new upload row starts as DOING for upload and DONE for download, since the file is
        // local, and is inserted at position 0.
        AttachmentItemViewModel newAttachmentItem = new AttachmentItemViewModel(fileName, fileSize,
                UPLOAD_STATES.DOING, DOWNLOAD_STATES.DONE);
        adapter.addData(0, newAttachmentItem);
        // The size is counted before the upload finishes. UploadResponseListener's error branch
        // subtracts it again, which is why deleteAttachment skips the subtraction for TIMEOUT
        // rows.
        viewController.increaseTotalSize(fileSize);
        return newAttachmentItem;
    }

    /**
     * 上传文件
     */
    public void uploadFile(File file, String fileName) {
        String projectUUId = WorkItemInfo.getProjectUuid();
        String businessTag = WorkItemInfo.getIssueId();
        String url = Constants.getDocManUrl() + "/v1/docman/mobile/prj_upload_file";

        // The suffix is the text from the last dot onward, so "report.v2.pdf" gives ".pdf" and a
        // name without a dot gives an empty string.
        String fileSuffix = file.getName().lastIndexOf(".") < 0 ? "" : file.getName().substring(file.getName().lastIndexOf("."),
                file.getName().length());
        // The multipart part takes its name from the File, while the display name passed as
        // fileName is sent separately in the fileNames field.
        MultipartBody.Part multipartFile = MultipartBody.Part.createFormData("tinyfileName", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        List<String> fileNames = new ArrayList<>();
        try {
            // URLEncoder turns "a b.txt" into "a+b.txt", and fileNames.toString() then sends
            // "[a+b.txt]". If encoding throws, the list stays empty and "[]" is sent.
            fileNames.add(URLEncoder.encode(fileName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            DevCloudLog.error("AttachmentViewModel", e.getMessage());
        }

        DevCloudLog.debug("AttachmentViewModel", "url: " + url);
        DevCloudLog.debug("AttachmentViewModel", "projectUUId: " + projectUUId);
        DevCloudLog.debug("AttachmentViewModel", "issueId: " + businessTag);
        DevCloudLog.error("AttachmentViewModel", "fileNames:" + fileNames.toString());
        DevCloudLog.debug("AttachmentViewModel", "file: " + file.getPath());
        DevCloudLog.debug("AttachmentViewModel", "file path: " + file.getPath());
        // 更新UI显示进度
        UploadProgressListener responseListener = new UploadProgressListener(file, null,
                file.getPath() + fileName, viewController.getContext(), projectUUId, businessTag);
        // The listener is built with file.getPath() + fileName as its third argument.
        // UploadResponseListener finds the row by comparing the key it receives with getFilePath()
        // + getName() of each row, so the row must carry the same path and name.
        responseListener.setResponseListener(new UploadResponseListener());

        // When isApigwEnv() is false, the login info fills both credential arguments. Otherwise
        // the stored API token and the self_user_name value, passed twice, are used. Progress is
        // delivered on the main thread, where the listener updates the adapter.
        if (!Constants.isApigwEnv()) {
            RetrofitHelper.getInstance()
                    .create(UploadService.class)
                    .uploadIamFile(url, Constants.getLoginInfo(), Constants.getLoginInfo(),
                            projectUUId, businessTag, "projectMan",
                            fileNames.toString(), multipartFile)
                    .setProgressListener(responseListener)
                    .setProgressOnMainThread(true)
                    .submit();
        } else {
            String userName = UserInfoStorage.getString("self_user_name", "");
            String token = Constants.getApiInfo();
            RetrofitHelper.getInstance()
                    .create(APIUploadService.class)
                    .uploadProjectFile(url, token, userName, userName, projectUUId, businessTag,
                            "projectMan", fileNames.toString(), multipartFile)
                    .setProgressListener(responseListener)
                    .setProgressOnMainThread(true)
                    .submit();
        }
    }

    /**
     * 下载文件
     */

    public void downloadAttachment(AttachmentItemViewModel attachment, Boolean ifNeedDownLoad,
            Boolean thumb) {
        DevCloudLog.debug("AttachmentViewModel", "downloadAttachment");
        // The disk file name is the download key. It is given to DownloadProgressListener, and
        // both DownloadResponseListener and the failure branch below match rows against it.
        String key = attachment.getDiskFileName();
        String projectUUId = WorkItemInfo.getProjectUuid();
        // When the row has a directory, the old project id is the 32 characters after its first
        // character (indexes 1 to 32), so the directory must be at least 33 characters long. When
        // it is empty, the current project id is reused.
        String oldProjectUUId =
                TextUtils.isEmpty(attachment.getDirectory()) ? projectUUId : attachment.getDirectory().substring(1, 33);
        DevCloudLog.debug("AttachmentViewModel", "oldProjectUUId: " + oldProjectUUId);
        String businessTag = WorkItemInfo.getIssueId();
        String storeFileNameList = attachment.getDiskFileName();
        String fileNameList = attachment.getName();
        // Only the last path segment of the attachment name is used as the saved file name.
        String localFileName = toLocalFileName(fileNameList);
        // Downloads use the getFileUrlBackup() base, while uploadFile uses getDocManUrl().
        String url = Constants.getFileUrlBackup() + "/v1/docman/mobile/prj_download_file";

        // Files are saved under Download/<project uuid>/<issue id> inside the directory FileUtils
        // resolves. A null result sends control to the failure branch.
        File dir = FileUtils.getOrCreateSubDir(viewController.getContext(),
                "Download" + File.separator + projectUUId + File.separator
                        + businessTag);

        DevCloudLog.debug("AttachmentViewModel", "url: " + url);
        DevCloudLog.debug("AttachmentViewModel", "projectUUId: " + projectUUId);
        DevCloudLog.debug("AttachmentViewModel", "oldProjectUUId: " + oldProjectUUId);
        DevCloudLog.debug("AttachmentViewModel", "businessTag: " + businessTag);
        DevCloudLog.debug("AttachmentViewModel", "systemType: " + "projectMan");
        DevCloudLog.debug("AttachmentViewModel", "userAgent: " + "chrome");
        DevCloudLog.debug("AttachmentViewModel", "storeFileNameList: " + storeFileNameList);
        DevCloudLog.debug("AttachmentViewModel", "fileNameList: " + fileNameList);
        DevCloudLog.debug("AttachmentViewModel", "filePath: " + dir);
        DevCloudLog.debug("AttachmentViewModel", "filePath: " + dir);
        DevCloudLog.debug("AttachmentViewModel", "isThumb: " + thumb);

        DownloadProgressListener responseListener =
                new DownloadProgressListener(key, null, viewController.getContext());
        responseListener.setResponseListener(new DownloadResponseListener(thumb));

        // ifNeedDownLoad and thumb are Boolean and are unboxed here and below, so both must be
        // non-null. thumb is sent as 1 or 0 to request a thumbnail or the full file.
        if (dir != null && ifNeedDownLoad) {
            if (!Constants.isApigwEnv()) {
                RetrofitHelper.getInstance()
                        .create(DownloadService.class)
                        .downloadFile(url, Constants.getLoginInfo(), projectUUId, oldProjectUUId,
                                businessTag, "projectMan",
                                "chrome", storeFileNameList, fileNameList,
                                thumb ? 1 : 0)
                        .setProgressListener(responseListener)
                        .setProgressOnMainThread(true)
                        .setSavePath(dir.getAbsolutePath())
                        .setFileName(localFileName)
                        .submit();
            } else {
                String userName = UserInfoStorage.getString("self_user_name", "");
                String token = Constants.getApiInfo();
                RetrofitHelper.getInstance()
                        .create(APIDownloadService.class)
                        .downloadFile(url, token, userName, userName, projectUUId, oldProjectUUId, businessTag,
                                "projectMan", "chrome",
                                storeFileNameList, fileNameList, thumb ? 1 : 0)
                        .setProgressListener(responseListener)
                        .setProgressOnMainThread(true)
                        .setSavePath(dir.getAbsolutePath())
                        .setFileName(localFileName)
                        .submit();
            }
        } else {
            ToastUtils.showToast(viewController.getContext().getString(R.string.devcloud_fail_download_due_to_create_file_error));
            AttachmentItemViewModel attachmentItemViewModel = null;
            int index = 0;
            // With no break, the last row whose disk file name equals the key is chosen. index is
            // used only when such a row exists.
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (key.equals(adapter.getData().get(i).getDiskFileName())) {
                    attachmentItemViewModel = adapter.getData().get(i);
                    index = i;
                }
            }
            if (attachmentItemViewModel != null) {
                attachmentItemViewModel.setDownloadState(DOWNLOAD_STATES.TODO);
                adapter.setData(index, attachmentItemViewModel);
            }
        }
    }

    /**
     * 取附件名的最后一段作为本地保存的文件名
     */
    private static String toLocalFileName(String fileName) {
        // A null name passes through as null, so setFileName receives null in that case.
        if (fileName == null) {
            return null;
        }
        // Backslashes become slashes first so backslash-separated names split too:
        // "docs\sub\report.pdf" gives "report.pdf". An empty string gives an empty string.
        String name = new File(fileName.replace('\\', '/')).getName();
        // A bare "." or ".." would name a directory rather than a file, so its dots become
        // underscores; ".." gives "__".
        if (".".equals(name) || "..".equals(name)) {
            return name.replace('.', '_');
        }
        return name;
    }

    /**
     * 重置所有 item 状态为默认状态
     */
    void resetItemStates() {
        // Only the checked flag is cleared; upload and download states stay as they are.
        for (AttachmentItemViewModel attachment : adapter.getData()) {
            attachment.setChecked(false);
        }
    }

    /**
     * 删除附件
     */
    void deleteAttachment(AttachmentItemViewModel attachment) {
        // 如果是上传完成的，删除本地列表数据并删除服务器的附件，否则直接删除本地列表数据
        if (attachment.getUploadState() == UPLOAD_STATES.DONE) {
            // An uploaded row needs two server-side deletions. This request removes the work
            // item's record, and its callback then asks the document service to remove the stored
            // file.
            Map<String, Object> args = new HashMap<>();
            args.put("project_uuid", WorkItemInfo.getProjectUuid());
            args.put("issue_id", WorkItemInfo.getIssueId());
            args.put("file_id", attachment.getId());
            args.put("file_name", attachment.getName());
            args.put("file_size", attachment.getSize());
            MobileHttpService.getInstance()
                    .request(new hDeleteAttachmentForWorkItemCallback(attachment), "hDeleteAttachmentForWorkItem", args);

            // The size and the row are removed at once, without waiting for either server
            // response, so a failed server deletion does not bring the row back.
            viewController.decreaseTotalSize(attachment.getSize());
            adapter.remove(adapter.getData().indexOf(attachment));
        } else {
            // TIMEOUT rows already lost their size in UploadResponseListener's error branch, so
            // subtracting again would count it twice. DOING rows still hold their size in the
            // total, so theirs is removed here.
            if (attachment.getUploadState() != UPLOAD_STATES.TIMEOUT && attachment.getUploadState() != UPLOAD_STATES.FAILED) {
                viewController.decreaseTotalSize(attachment.getSize());
            }
            adapter.remove(adapter.getData().indexOf(attachment));
        }
    }

    /**
     * Handles the work item deletion response. The document service request is sent only when the
     * response status equals "success".
     */
    private class hDeleteAttachmentForWorkItemCallback extends MobileHttpService.BaseHttpCallback {
        private AttachmentItemViewModel attachment;

        hDeleteAttachmentForWorkItemCallback(AttachmentItemViewModel attachment) {
            this.attachment = attachment;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            try {
                // responseJson is an inherited field, read after super.onResponse has run. A
                // missing status key throws JSONException, which is only logged, and no second
                // request is sent.
                String status = responseJson.getString("status");
                if (TextUtils.equals(status, "success")) {
                    Map<String, Object> args = new HashMap<>();
                    args.put("project_id", WorkItemInfo.getProjectUuid());
                    args.put("business_tag", WorkItemInfo.getIssueId());
                    args.put("system_type", "projectMan");

                    // The document service takes arrays of stored names and display names; each
                    // array here holds the single file of this row.
                    String[] storeFileNames = new String[]{ attachment.getDiskFileName() };
                    String[] fileNames = new String[]{ attachment.getName() };
                    args.put("storefileNames", storeFileNames);
                    args.put("fileNames", fileNames);
                    MobileHttpService.getInstance()
                            .request(new hDeleteAttachmentForDocManCallback(attachment), "hDeleteAttachmentForDocMan", args);
                }
            } catch (JSONException e) {
                DevCloudLog.error("AttachmentViewModel", e.getMessage());
            }
        }
    }

    /**
     * Last step of a deletion. It only runs the base handling, because the row was already removed
     * from the list.
     */
    private class hDeleteAttachmentForDocManCallback extends MobileHttpService.BaseHttpCallback {
        private AttachmentItemViewModel attachment;

        hDeleteAttachmentForDocManCallback(AttachmentItemViewModel attachment) {
            this.attachment = attachment;
        }

        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
        }
    }

    /**
     * Only DONE, DOING and TIMEOUT are assigned in this class. deleteAttachment treats FAILED the
     * same as TIMEOUT when adjusting the total size.
     */
    public enum UPLOAD_STATES { DONE, DOING, TIMEOUT, FAILED }

    public enum DOWNLOAD_STATES { DONE, DOING, TODO }

    public class UploadResponseListener implements UploadProgressListener.OnUploadResponseListener {

        @Override
        public void onResult(String key, String message) {
            DevCloudLog.debug("AttachmentViewModel", "key:," + key);
            DevCloudLog.debug("AttachmentViewModel", "message:," + message);
            AttachmentItemViewModel attachmentItemViewModel = null;
            int index = 0;
            // Same lookup rule as the download paths: the last matching row wins, and index
            // matters only if a row was found.
            for (int i = 0; i < adapter.getData().size(); i++) {// 查找上传文件列表
                if (key.equals(adapter.getData().get(i).getFilePath() + adapter.getData().get(i).getName())) {
                    attachmentItemViewModel = adapter.getData().get(i);
                    index = i;
                }
            }
            if (attachmentItemViewModel != null) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // message is a JSON object whose status is "doing", "success" or anything
                    // else. For "doing", result.progress is copied onto the row and the row is
                    // redrawn at the same index.
                    if (TextUtils.equals(jsonObject.getString("status"),
                            "doing")) {
                        DevCloudLog.debug("AttachmentViewModel", "progress:"
                                + jsonObject.getJSONObject("result")
                                .getInt("progress") + "," + key);
                        attachmentItemViewModel.setProgress(jsonObject.getJSONObject("result")
                                .getInt("progress"));
                        adapter.setData(index, attachmentItemViewModel);
                    } else if (TextUtils.equals(jsonObject.getString("status"),
                            "success")) {
                        DevCloudLog.debug("AttachmentViewModel", "success," + key);
                        attachmentItemViewModel.setUploadState(UPLOAD_STATES.DONE);
                        JSONObject object = new JSONObject(message);
                        // On success, the server's id and disk_filename are taken from the first
                        // entry of result.attachments. deleteAttachment and downloadAttachment
                        // then use them to address this file.
                        int id = object.getJSONObject("result")
                                .getJSONArray("attachments")
                                .getJSONObject(0)
                                .getInt("id");
                        String disk_filename = object.getJSONObject("result")
                                .getJSONArray("attachments")
                                .getJSONObject(0)
                                .getString("disk_filename");
                        attachmentItemViewModel.setId(id);
                        attachmentItemViewModel.setDiskFileName(disk_filename);

                        adapter.setData(index, attachmentItemViewModel);
                    } else {
                        DevCloudLog.debug("AttachmentViewModel", "error," + key);
                        // Any other status undoes the size added in addUploadingItem, shows
                        // error.reason and marks the row TIMEOUT, so a later delete does not
                        // subtract the size again.
                        viewController.decreaseTotalSize(attachmentItemViewModel.getSize());
                        ViewController.getInstance().showMessage(
                                jsonObject.getJSONObject("error")
                                        .getString("reason"));
                        attachmentItemViewModel.setUploadState(UPLOAD_STATES.TIMEOUT);
                        adapter.setData(index, attachmentItemViewModel);
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("AttachmentViewModel", e.getMessage());
                }
            }
        }
    }

    /**
     * A new instance is created for each download and carries its thumb flag, so a thumbnail fetch
     * never marks the row as downloaded.
     */
    private class DownloadResponseListener implements DownloadProgressListener.OnDownloadResponseListener {
        Boolean thumb;

        DownloadResponseListener(Boolean thumb) {
            this.thumb = thumb;
        }

        @Override
        public void onResult(String key, String message) {
            DevCloudLog.debug("AttachmentViewModel", "key:," + key);
            AttachmentItemViewModel attachmentItemViewModel = null;
            int index = 0;
            for (int i = 0; i < adapter.getData().size(); i++) {// 查找下载文件列表
                // Rows are matched by disk file name, the key given to DownloadProgressListener in
                // downloadAttachment.
                if (key.equals(adapter.getData().get(i).getDiskFileName())) {
                    attachmentItemViewModel = adapter.getData().get(i);
                    index = i;
                }
            }
            if (attachmentItemViewModel != null) {
                try {
                    // The message follows the same doing/success/other status layout as the upload
                    // messages.
                    JSONObject jsonObject = new JSONObject(message);
                    if (TextUtils.equals(jsonObject.getString("status"),
                            "doing")) {
                        DevCloudLog.debug("AttachmentViewModel", "progress:"
                                + jsonObject.getJSONObject("result")
                                .getInt("progress") + "," + key);
                        attachmentItemViewModel.setProgress(jsonObject.getJSONObject("result")
                                .getInt("progress"));
                        adapter.setData(index, attachmentItemViewModel);
                    } else if (TextUtils.equals(jsonObject.getString("status"),
                            "success")) {
                        DevCloudLog.debug("AttachmentViewModel", "success," + key);
                        DevCloudLog.debug("AttachmentViewModel", "index," + index);
                        // A thumbnail download leaves the download state unchanged. Both kinds of
                        // download store result.src as the row's file path.
                        if (!thumb) {
                            attachmentItemViewModel.setDownloadState(DOWNLOAD_STATES.DONE);
                        }
                        attachmentItemViewModel.setFilePath(jsonObject.getJSONObject("result")
                                .getString("src"));
                        adapter.setData(index, attachmentItemViewModel);
                    } else {
                        DevCloudLog.debug("AttachmentViewModel", "error," + key);
                        ViewController.getInstance().showMessage(
                                jsonObject.getJSONObject("error")
                                        .getString("reason"));
                        attachmentItemViewModel.setDownloadState(DOWNLOAD_STATES.TODO);
                        adapter.setData(index, attachmentItemViewModel);
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("AttachmentViewModel", e.getMessage());
                }
            }
        }
    }
}
