/*
 * Uploads one or several local files to the document service for a project and issue, through a
 * lazily created single instance. startUpload moves the work onto a pool thread and records the
 * pending upload. Then, under the instance lock, it stores the activity and calls uploadFileList,
 * which sends two or more files down the list branch of doUpload and a lone file down the
 * single-file branch. doUpload builds multipart parts and a list of renamed file names and submits
 * them through one of two service interfaces chosen by the current environment. Results reach
 * registered listeners through notifyListeners, which calls each listener and then drops it.
 */
package com.huawei.devcloudmobile.Constants;

import android.app.Activity;

import com.huawei.devcloudmobile.Factory.ThreadPoolProxyFactory;
import com.huawei.devcloudmobile.HttpService.APIUploadService;
import com.huawei.devcloudmobile.HttpService.UploadNativeProgressListener;
import com.huawei.devcloudmobile.HttpService.UploadService;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.http.RetrofitHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class HttpUploadManager {

    public interface HttpUploadListener {
        void onUploadSuccess(String id, String data);

        void onUploadFailure(String id, String errorMessage);
    }

    /**
     * Static and unsynchronized; shared by every caller and emptied by notifyListeners.
     */
    private static ArrayList<HttpUploadListener> listeners = new ArrayList<>();
    private static ArrayList<String> uploadingKeys = new ArrayList<>();
    private static volatile HttpUploadManager instance = null;
    /**
     * Holds only the activity of the upload currently being sent. doUpload reads it for the progress
     * listener, so calling doUpload before any startUpload throws NullPointerException.
     */
    private Activity activity = null;
    private String logTag = "HttpUploadManager";

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance,
     * and the second null check inside the lock stops two threads from each creating one.
     */
    public static HttpUploadManager getInstance() {
        if (instance == null) {
            synchronized (
                    HttpUploadManager.class) {
                if (instance == null) {
                    instance = new HttpUploadManager();
                }
            }
        }
        return instance;
    }

    public void addListener(HttpUploadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(HttpUploadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Walks from the last index down, so removing the current listener does not shift any listener
     * not yet visited. Each listener is called once and then removed, so callers must register
     * again for the next upload. With no listeners, nothing is removed from uploadingKeys either.
     */
    public void notifyListeners(boolean status, String projectUUID, String issueId) {
        if (listeners.size() > 0) {
            for (int listenerIndex = listeners.size() - 1; listenerIndex >= 0; listenerIndex--) {
                if (status) {
                    uploadingKeys.remove(projectUUID);
                    listeners.get(listenerIndex).onUploadSuccess(projectUUID, issueId);
                } else {
                    uploadingKeys.remove(projectUUID);
                    listeners.get(listenerIndex).onUploadFailure(projectUUID, issueId);
                }
                removeListener(listeners.get(listenerIndex));
            }
        }
    }

    /**
     * Holding the instance lock while setting activity and building the request keeps two uploads
     * on pool threads from swapping the activity field mid-call.
     */
    public void startUpload(List<String> paths, String projectUUID, String issueId, Activity activity) {
        ThreadPoolProxyFactory.getInstance().execute(new Runnable() {
            public void run() {
                uploadingKeys.add(projectUUID + "_" + issueId);
                DevCloudLog.debug(logTag, projectUUID + "_" + issueId);
                // Stores the "isUploading" marker under the same projectUUID_issueId key that was
                // just added to uploadingKeys.
                UserInfoStorage.putString(projectUUID + "_" + issueId, "isUploading");// 记录上传操作
                synchronized (HttpUploadManager.this) {
                    HttpUploadManager.this.activity = activity;
                    uploadFileList(paths, projectUUID, issueId);
                }

            }

        });

    }

    /**
     * Two or more paths take the list branch, and a single path becomes one File, e.g. ["a.png"]
     * uploads File("a.png"). An empty list throws IndexOutOfBoundsException at path.get(0).
     */
    public void uploadFileList(List<String> path, String projectUUID, String issueId) {
        if (path.size() > 1) {
            List<File> multipleFiles = new ArrayList<File>();
            for (int i = 0; i < path.size(); i++) {
                multipleFiles.add(new File(path.get(i)));
            }
            doUpload(multipleFiles, projectUUID, issueId);
        } else {
            File singleFiles = new File(path.get(0));
            doUpload(singleFiles, projectUUID, issueId);
        }

    }

    /**
     * Id must hold exactly projectUUID then issueId as Strings: any other count throws
     * RuntimeException, and non-String values fail the casts.
     */
    protected <T> void doUpload(T data, Object... Id) {
        if (Id.length != 2) throw new RuntimeException("feedback upload has wrong id");
        String projectUUID = (String) Id[0];
        String issueId = (String) Id[1];

        // Uses getDocManUrl, so the current environment's own entry is used rather than the
        // fallback of getDocManUrlOrDefault.
        String uploadUrl = Constants.getDocManUrl() + "/v1/docman/mobile/prj_upload_file";

        DevCloudLog.debug(logTag, "jdoe url: " + uploadUrl);

        if (data instanceof File) {
            File file = (File) data;
            DevCloudLog.debug(logTag, "jdoe file: " + file);
            okhttp3.MultipartBody.Part documentPart = okhttp3.MultipartBody.Part.createFormData("tinyfileName", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            List<String> stringList = new ArrayList<String>();
            DevCloudLog.debug(logTag, "jdoe projectUUId: " + projectUUID);
            DevCloudLog.debug(logTag, "jdoe issueId: " + issueId);

            // The suffix keeps its dot, e.g. ".pdf" for report.pdf; a name without a dot gets an
            // empty suffix.
            String suffix = "";
            if (file.getName().lastIndexOf(".") != -1) {
                suffix = file.getName().substring(file.getName().lastIndexOf("."), file.getName().length());
            }
            try {
                // The sent name is base + "_" + current millis + a random number from 0 to 99 +
                // suffix, URL-encoded, with the two numbers joined without a separator: report.pdf
                // at millis 1000 with random 7 gives report_10007.pdf.
                if (file.getName().lastIndexOf(".") != -1) {
                    stringList.add(URLEncoder.encode(file.getName().substring(0, file.getName().lastIndexOf(".")) + "_" + System.currentTimeMillis() + (int) (Math.random() * 100) + suffix, "utf-8"));
                } else {
                    stringList.add(URLEncoder.encode(file.getName() + "_" + System.currentTimeMillis() + (int) (Math.random() * 100) + suffix, "utf-8"));
                }
            } catch (UnsupportedEncodingException e) {
                DevCloudLog.error(logTag,e.getMessage());
            }
            // Outside environment 4 the login token fills both credential arguments. In
            // environment 4 the token comes from getApiInfo and the stored self_user_name fills
            // both user arguments. stringList.toString() sends the names as one bracketed,
            // comma-separated string.
            if(!Constants.isApigwEnv()) {
                // This branch gives the progress listener the application context, while the list
                // branch passes the activity itself.
                RetrofitHelper.getInstance().create(UploadService.class).uploadIamFile(uploadUrl, Constants.getLoginInfo(), Constants.getLoginInfo(), projectUUID, issueId, "projectMan", stringList.toString(), documentPart).setProgressListener(new UploadNativeProgressListener(file, activity.getApplicationContext(), projectUUID, issueId)).setProgressOnMainThread(true).submit();
            }else{
                String userName =UserInfoStorage.getString("self_user_name","");
                String token =Constants.getApiInfo();
                RetrofitHelper.getInstance().create(APIUploadService.class).uploadProjectFile(uploadUrl, token, userName, userName, projectUUID, issueId, "projectMan", stringList.toString(), documentPart).setProgressListener(new UploadNativeProgressListener(file, activity.getApplicationContext(), projectUUID, issueId)).setProgressOnMainThread(true).submit();
            }
        } else if (data instanceof Collection) {
            // Unchecked cast: a Collection that is not a List fails here, and each element must be
            // a File.
            List<File> list = (List<File>) data;
            List<MultipartBody.Part> partList = new ArrayList<>();
            List<String> stringList = new ArrayList<String>();
            // Each file becomes its own part under the same form field, with its renamed entry at
            // the matching position in stringList.
            for (int i = 0; i < list.size(); i++) {
                File file = list.get(i);
                DevCloudLog.debug(logTag, "jdoe file list: " + file);
                String suffix = "";
                if (file.getName().lastIndexOf(".") != -1) {
                    suffix = file.getName().substring(file.getName().lastIndexOf("."), file.getName().length());
                }
                MultipartBody.Part documentPart = MultipartBody.Part.createFormData("tinyfileName", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                partList.add(documentPart);
                try {
                    if (file.getName().lastIndexOf(".") != -1) {
                        stringList.add(URLEncoder.encode(file.getName().substring(0, file.getName().lastIndexOf(".")) + "_" + System.currentTimeMillis() + (int) (Math.random() * 100) + suffix, "utf-8"));
                    } else {
                        stringList.add(URLEncoder.encode(file.getName() + "_" + System.currentTimeMillis() + (int) (Math.random() * 100) + suffix, "utf-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    DevCloudLog.error(logTag,e.getMessage());
                }

            }
            DevCloudLog.debug(logTag, "jdoe projectUUId: " + projectUUID);
            if(!Constants.isApigwEnv()) {
                RetrofitHelper.getInstance().create(UploadService.class).uploadIamFiles(uploadUrl, Constants.getLoginInfo(), Constants.getLoginInfo(), projectUUID, issueId, "projectMan", stringList.toString(), partList).setProgressListener(new UploadNativeProgressListener(list, activity, projectUUID, issueId)).setProgressOnMainThread(true).submit();
            }else{
                String userName =UserInfoStorage.getString("self_user_name","");
                String token =Constants.getApiInfo();
                RetrofitHelper.getInstance().create(APIUploadService.class).uploadProjectFiles(uploadUrl, token, userName, userName, projectUUID, issueId, "projectMan", stringList.toString(), partList).setProgressListener(new UploadNativeProgressListener(list, activity, projectUUID, issueId)).setProgressOnMainThread(true).submit();
            }
        } else {
            throw new RuntimeException("The type of upload file should be File or List<File>");
        }
    }
}
