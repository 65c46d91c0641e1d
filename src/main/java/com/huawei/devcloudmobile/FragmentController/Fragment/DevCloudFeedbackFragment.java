/*
 * Runs the feedback screen as a local HTML form inside the web view and uploads the attachments
 * that the form names. onViewCreated registers a bridge under the name Android and then loads the
 * page; the native back and submit buttons only call functions in the page. The page drives the
 * native side through the bridge: setSaveButtonClickable toggles the submit button, and uploadFile
 * passes a feedback id, an id and a JSON list of file paths. Each existing file goes through
 * dispatchEvent, which renames it to a timestamp name and posts a multipart upload whose progress
 * listener gets the web view and the stored feedbackId.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.FragmentManagement;
import com.huawei.devcloudmobile.HttpService.APIUploadService;
import com.huawei.devcloudmobile.HttpService.UploadProgressListener;
import com.huawei.devcloudmobile.HttpService.UploadService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.DevCloudFeedback;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.core.http.RetrofitHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈页面
 * 
 */
@Deprecated
public class DevCloudFeedbackFragment extends BaseFragment implements View.OnClickListener {
    /**意见反馈View*/
    private DevCloudFeedback feedbackView;
    /**
     * Written by the uploadFile bridge on the UI thread just before its dispatchEvent calls, and
     * read in dispatchEvent when each UploadProgressListener is built, so those listeners get the
     * id from the latest uploadFile call.
     */
    private String feedbackId;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View.inflate with a null root returns the layout's root view itself, so the root of
        // activity_feedback must be a DevCloudFeedback or this cast throws ClassCastException.
        feedbackView = (DevCloudFeedback) View.inflate(getContext(), R.layout.activity_feedback, null);
        return feedbackView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedbackView.setClickListener(this);
        // The bridge is added before loadUrl because an interface added this way becomes visible
        // to page scripts only from the next page load on.
        webView.addJavascriptInterface(new DevCloudFeedBackJsCommunication(webView,
            handler, webImpl, getFragmentManagement(), getActivity()), "Android");
        webView.loadUrl("file:///android_asset/page/MeHomePage/Feedback.html");
    }

    /**
     * 设置提交按钮是否可点击
     * <p>
     * @param isVisibleToUser 提交按钮是否可点击
     */
    private void setSubmitButtonClickable(String isVisibleToUser) {
        // feedbackView is nulled in onDestroy, so a compress status that arrives after that is
        // ignored instead of throwing.
        if (feedbackView != null) {
            feedbackView.setSubmitButtonClickable(isVisibleToUser);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void onFirstShow() {
        feedbackView.prepare();
    }

    /**
     * 实现点击接口，响应Fragment中控件操作
     * <p>
     * @param v 接口回调View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.devcloud_feedback_header_back:
                // Back is not handled natively: the page's own back handler is called, and nothing
                // happens while webView is null.
                if (webView != null) {
                    webView.loadUrl("javascript:__uPublicBackButtonOnClick()");
                }
                break;
            case R.id.devcloud_feedback_submit:
                    // Submit hands control to the page's send function in the same way as back.
                    webView.loadUrl("javascript:__uSendFeedback()");
                break;
            default:
                break;
        }
    }

    /**
     * 上传反馈附件
     * <p>
     * @param event 文件或文件列表
     * @param param 第一个参数为反馈id
     */
    @Override
    protected <T> void dispatchEvent(T event, Object... param) {
        // Precondition: param holds at least one value, the id, and param[0] must be a String,
        // otherwise the cast below throws ClassCastException.
        if (param.length < 1) {
            throw new RuntimeException("feedback upload has wrong id");
        }
        String id = (String) param[0];
        File file;
        // 获取文件上传服务器url
        String feedbackUrl = Constants.getDocManUrl() + "/v1/docman/common/upload_file";
        RequestBody requestFile;
        MultipartBody.Part body;
        if (event instanceof File) {
            file = (File) event;
            DevCloudLog.debug("DevCloudFeedbackFragment", "jdoe file: " + file);
            String preSuffix = file.getName();
            // Keeps the text from the last dot on: photo.jpg gives .jpg, a.tar.gz gives .gz, and a
            // name with no dot gives an empty suffix, so the new name is <millis>.jpg or just
            // <millis>.
            String suffix = preSuffix.lastIndexOf(".") >= 0 ? preSuffix.substring(preSuffix.lastIndexOf(".")) : "";
            String newName = System.currentTimeMillis() + suffix;
            // renameFile hands back the unchanged file when renaming is not possible, so the
            // upload and the logs below use whichever File it returns.
            file = renameFile(file, newName);
            DevCloudLog.debug("DevCloudFeedbackFragment", "jdoe file name " + file.getName());
            DevCloudLog.debug("DevCloudFeedbackFragment", "jdoe filePath " + file.getPath());

            // 构建MultipartBody
            requestFile = RequestBody.create(
                MediaType.parse("application/octet-stream"), file);
            // The server receives the file under form field tinyfileName with the possibly renamed
            // file name.
            body = MultipartBody.Part.createFormData("tinyfileName", file.getName(), requestFile);
            DevCloudLog.debug("DevCloudFeedbackFragment", "jdoe feedback id file: " + id);
            // Both paths share the URL and the multipart part: outside the API gateway the login
            // info fills two argument slots; inside it, getApiInfo and the stored self_user_name
            // (empty when unset, sent twice) are added. Progress is delivered on the main thread
            // because the listener is given the web view.
            if(!Constants.isApigwEnv()) {
                RetrofitHelper.getInstance().create(UploadService.class)
                    .uploadTokenFile(feedbackUrl,
                        Constants.getLoginInfo(),
                        "1",
                        "common",
                        Constants.getLoginInfo(), body)
                    .setProgressListener(new UploadProgressListener<>(file, webView, feedbackId, getActivity()))
                    .setProgressOnMainThread(true)
                    .submit();
            } else {
                String userID = UserInfoStorage.getString("self_user_name","");
                String loginName = Constants.getApiInfo();
                RetrofitHelper.getInstance().create(APIUploadService.class)
                    .uploadTokenInfoFile(feedbackUrl,
                        loginName,
                        userID,
                        userID,
                        "1",
                        "common",
                        Constants.getLoginInfo(), body)
                    .setProgressListener(new UploadProgressListener<>(file, webView, feedbackId, getActivity()))
                    .setProgressOnMainThread(true)
                    .submit();
            }
        } else if (event instanceof Collection<?>) {
            // Any Collection enters this branch but is cast to List<File>, so a non-List
            // collection throws ClassCastException, as does a non-File element on assignment to
            // file. An empty list still submits an upload with zero parts.
            List<File> fileList = (List<File>) event;
            List<MultipartBody.Part> parts = new ArrayList<>();
            for (int i = 0; i < fileList.size(); i++) {
                file = fileList.get(i);
                DevCloudLog.debug("DevCloudFeedbackFragment", "jdoe file list: " + file);
                String preSuffix = file.getName();
                String suffix = preSuffix.lastIndexOf(".") >= 0 ? preSuffix.substring(preSuffix.lastIndexOf(".")) : "";
                // Two files renamed in the same millisecond with the same extension get the same
                // target name; for the second, renameFile finds the target exists and returns it
                // under its original name.
                String newName = System.currentTimeMillis() + suffix;
                file = renameFile(file, newName);
                requestFile = RequestBody.create(
                    MediaType.parse("application/octet-stream"), file);
                // 构建MultipartBody
                body = MultipartBody.Part.createFormData("tinyfileName", file.getName(), requestFile);
                // Index i always equals parts.size() here, so this appends and keeps the parts in
                // fileList order.
                parts.add(i, body);
            }
            DevCloudLog.debug("DevCloudFeedbackFragment", "jdoe feedback id fileList: " + id);
            if(!Constants.isApigwEnv()) {
                RetrofitHelper.getInstance().create(UploadService.class)
                    .uploadTokenFiles(feedbackUrl,
                        Constants.getLoginInfo(),
                        "1",
                        "common",
                        Constants.getLoginInfo(), parts)
                    .setProgressListener(new UploadProgressListener<>(fileList, webView, feedbackId, getActivity()))
                    .setProgressOnMainThread(true)
                    .submit();
            } else {
                String userID = UserInfoStorage.getString("self_user_name","");
                String loginName = Constants.getApiInfo();
                RetrofitHelper.getInstance().create(APIUploadService.class)
                    .uploadTokenInfoFiles(feedbackUrl,
                        loginName,
                        userID,
                        userID,
                        "1",
                        "common",
                        Constants.getLoginInfo(), parts)
                    .setProgressListener(new UploadProgressListener<>(fileList, webView, feedbackId, getActivity()))
                    .setProgressOnMainThread(true)
                    .submit();
            }
        } else {
            // Any other event type, null included, is rejected.
            throw new RuntimeException("The type of upload file should be File or List<File>");
        }
    }

    /**
     * 处理图片重命名
     * <p>
     * @param sourceFile 文件
     * @param newName 文件名
     */
    private File renameFile(File sourceFile, String newName) {
        // Returns destFile only when the name actually changes, the source exists, nothing sits at
        // the target yet and renameTo succeeds; in every other case sourceFile comes back as it
        // was.
        File destFile;
        if (!TextUtils.equals(sourceFile.getName(), newName)) {
            String sourcePath = sourceFile.getAbsolutePath();
            // Cuts the name off the end of the absolute path and keeps the trailing separator:
            // /data/x/photo.jpg with name photo.jpg gives /data/x/, so appending newName forms a
            // path in the same folder.
            String parentPath = sourcePath.substring(0, sourcePath.lastIndexOf(sourceFile.getName()));
            destFile = new File(parentPath + newName);
            if (sourceFile.exists() && !destFile.exists()) {
                boolean success = sourceFile.renameTo(destFile);
                if(success) {
                    return destFile;
                }
            }
        }
        return sourceFile;
    }

    @Override
    protected void onCompressStatus(String zipStatus) {
        // The compress status string goes straight to the submit button, so compression and the
        // page's own setSaveButtonClickable calls both drive the same button.
        setSubmitButtonClickable(zipStatus);
    }

    /**
     *
     * Js与Native通信接口
     * <p>
     */
    private class DevCloudFeedBackJsCommunication extends JsCommunication {

        /**构造方法
         * <p>
         * @param hookWebView webView
         * @param uiHandler 接口
         * @param serviceResultWebImpl 接口
         */
        public DevCloudFeedBackJsCommunication(WebView hookWebView, Handler uiHandler,
                                               HttpServiceResultWebImpl serviceResultWebImpl,
                                               FragmentManagement stackStrategy,
                                               Activity activity) {
            // The outer fragment is handed to the shared bridge code as its last argument.
            super(hookWebView, uiHandler, serviceResultWebImpl, stackStrategy, activity, DevCloudFeedbackFragment.this);
        }

        /**
         * 提交按钮
         * <p>
         * @param isClickable 提交按钮不可点击 true:可点击   false:不可点击
         */
        @JavascriptInterface
        @NotProguard
        public void setSaveButtonClickable(final String isClickable) {
            // Bridge methods run on a WebView background thread, not the UI thread, so the view
            // change is posted to the handler; with no handler the call is dropped.
            if (DevCloudFeedbackFragment.this.handler != null) {
                DevCloudFeedbackFragment.this.handler.post(new Runnable() {
                    /**重写run方法，保存提交按钮可不可点击
                     * <p>
                     */
                    @Override
                    public void run() {
                        if (feedbackView != null) {
                            feedbackView.setSubmitButtonClickable(isClickable);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void uploadFile(final String feedbackId, final String id, final String fileList) {
            DevCloudLog.debug("DevCloudFeedbackFragment", "jdoe fileList: " + fileList);
            DevCloudLog.debug("DevCloudFeedbackFragment", "jdoe id: " + id);
            // Each entry of fileList must be an object with a string src path; bad JSON or a
            // missing src throws JSONException, which is logged and skips the entries not yet
            // handled. Paths that do not exist are skipped silently. Both branches dispatch one
            // File at a time, so the List branch of dispatchEvent is not reached from here.
            if (DevCloudFeedbackFragment.this.handler != null) {
                DevCloudFeedbackFragment.this.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Set before any dispatchEvent call in this runnable so the progress
                        // listeners built there read this feedback id.
                        DevCloudFeedbackFragment.this.feedbackId = feedbackId;
                        JSONArray jsonArray = null;
                        File file;
                        try {
                            jsonArray = new JSONArray(fileList);
                            if (jsonArray.length() == 1) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String src = jsonObject.getString("src");
                                file = new File(src);
                                if(file != null && file.exists()) {
                                    DevCloudFeedbackFragment.this.dispatchEvent(file, id);
                                }
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String src = jsonObject.getString("src");
                                    file = new File(src);
                                    if(file != null && file.exists()) {
                                        DevCloudFeedbackFragment.this.dispatchEvent(file, id);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            DevCloudLog.error("DevCloudFeedbackFragment", e.getMessage());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the view after destroying its web view makes later posted runnables and compress
        // callbacks skip it.
        if (feedbackView != null) {
            feedbackView.destroyWebView();
            feedbackView = null;
        }
    }
}
