/*
 * Hosts a local HTML page for creating a work item and bridges it to native code in both
 * directions. Header buttons and the back key call JavaScript functions in the page. The page
 * calls back through the "Android" interface to switch headers, open sub-pages and request
 * attachment uploads. Files shared into the activity's intent are collected in onCreate and handed
 * to the page in onPageLoaded. dispatchEvent sends uploads through one of two services and reports
 * progress to the JavaScript callback the page last supplied. The edited title is read from
 * UserInfoStorage when the fragment becomes visible again, and cleared when the view is destroyed.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.huawei.devcloudmobile.FragmentController.Fragment.editTitleContent.TitleEditFragment;
import com.huawei.devcloudmobile.HttpService.APIUploadService;
import com.huawei.devcloudmobile.HttpService.UploadProgressListener;
import com.huawei.devcloudmobile.HttpService.UploadService;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.ShareUtils;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.View.WorkItemInsertion;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkItemInsertionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView and set to null in onDestroy, which is why every posted
     * bridge callback checks it before use.
     */
    private WorkItemInsertion page;

    /**
     * True while the page has reported header state "1". It makes the back key return to the main
     * page instead of running the page's own back handler.
     */
    private boolean completeHeaderShown;

    /**
     * JavaScript callback name from the latest uploadAttachment call. Each upload's progress
     * listener receives the value current when dispatchEvent runs, so a later upload does not
     * retarget an earlier one.
     */
    private String uploadCallbackName;

    /**
     * Set in onCreateView and consumed by the first visible call to setUserVisibleHint.
     */
    private boolean skipVisibleReload;

    /**
     * Files shared into the activity's intent, captured once in onCreate and reported to the page
     * in onPageLoaded.
     */
    private List<File> shareFiles;

    private List<ImageInfo> imageInfos;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Collected before super.onCreate, so the list is already filled when the base class sets
        // itself up.
        shareFiles = ShareUtils.getSharedFiles(getActivity(), getActivity().getIntent());

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        page = (WorkItemInsertion) View.inflate(getContext(), R.layout.activity_work_item_insertion, null);

        // The first visibility change after creation does not reload the page content.
        skipVisibleReload = true;

        return page;
    }

    @Override
    public void onResume() {
        DevCloudLog.debug("WorkItemInsertionFragment", "onResume:getFragmentManagement().getFragmentCount():" + getFragmentManagement().getFragmentCount());
        super.onResume();
        // Only re-check the data when this fragment is the only one on the stack
        if (getFragmentManagement().getFragmentCount() == 1) {
            if ((webView != null)) {
                // Asks the page to re-validate its form data each time this fragment resumes as
                // the top-level fragment.
                webView.loadUrl("javascript:__uCheckData()");
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        page.setClickListener(this);
        // The bridge is registered before the asset page loads, so the page's scripts can reach
        // "Android" from the start.
        webView.addJavascriptInterface(new WorkItemInsertionJsCommunication(webView, handler, webImpl), "Android");
        webView.loadUrl("file:///android_asset/page/workItemInsertion/workItemInsertion.html");

        // The page starts on its main header; changeHeader updates this flag later.
        completeHeaderShown = false;

        imageInfos = new ArrayList<>();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Skip the first time; afterwards push the edited title and refresh the work item.
            if (skipVisibleReload) {
                skipVisibleReload = false;
            } else if (webView != null) {
                // JSONObject.quote turns the title into a JavaScript string literal by adding
                // surrounding quotes and escaping inner quotes and backslashes. For example, a
                // title of He said "hi" is sent as "He said \"hi\"". With no stored value, the
                // page receives "".
                String TitleContentStr = UserInfoStorage.getString("TitleContentStr", "");
                webView.loadUrl("javascript:__updateWorkInfoSubject(" + JSONObject.quote(TitleContentStr) + ")");
                webView.loadUrl("javascript:__updateWorkItem()");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The primary header buttons call the page's public back and complete handlers. The
        // secondary header buttons either return to the main page or save the work-item tag.
        switch (v.getId()) {
            case R.id.work_item_insertion_header_back:
                if (webView != null) {
                    webView.loadUrl("javascript:__uPublicBackButtonOnClick()");
                }
                break;
            case R.id.work_item_insertion_header_complete:
                webView.loadUrl("javascript:__uPublicCompleteButtonOnClick()");
                break;
            case R.id.work_item_insertion_secondary_header_back:
                webView.loadUrl("javascript:__uShowMainPage()");
                break;
            case R.id.work_item_insertion_secondary_header_complete:
                webView.loadUrl("javascript:__uSaveWorkItemTag()");
                break;
            default:
                break;
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        DevCloudLog.debug("WorkItemInsertionFragment", "devtester work item insertion onResult: " + requestCode);
    }

    @Override
    protected <T> void dispatchEvent(T data, Object... objects) {
        // Callers must pass exactly the project id and the issue id, in that order; any other
        // count throws.
        if (objects.length != 2) {
            throw new RuntimeException("feedback upload has wrong id");
        }

        final String projectUUId = (String) objects[0];
        final String issueId = (String) objects[1];

        final String url = Constants.getDocManUrl() + "/v1/docman/mobile/prj_upload_file";

        DevCloudLog.debug("WorkItemInsertionFragment", "devtester url: " + url);

        // A single File becomes one multipart part. A collection becomes one part per file. Any
        // other type throws.
        if (data instanceof File) {
            File file = (File) data;

            DevCloudLog.debug("WorkItemInsertionFragment", "devtester file: " + file);

            final MultipartBody.Part filePart;
            // The file body is streamed as application/octet-stream under the form field
            // "tinyfileName", and the raw file name is used as the part's filename.
            filePart = MultipartBody.Part.createFormData("tinyfileName", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));

            List<String> fileNameList = new ArrayList<String>();

            DevCloudLog.debug("WorkItemInsertionFragment", "devtester projectUUId: " + projectUUId);
            DevCloudLog.debug("WorkItemInsertionFragment", "devtester issueId: " + issueId);

            try {
                // The name sent in the file-name list is URL-encoded, so "a b+c.png" becomes
                // "a+b%2Bc.png". If encoding throws, the error is only logged and the name is left
                // out of the list, but the file part is still sent.
                String uploadFileName = URLEncoder.encode(file.getName(), "utf-8");
                fileNameList.add(uploadFileName);
            } catch (UnsupportedEncodingException e) {
                DevCloudLog.error("WorkItemInsertionFragment", e.getMessage());
            }

            // The environment flag picks the service. When it is false, UploadService receives the
            // login info in both credential slots. When it is true, APIUploadService receives the
            // API info plus the stored user name twice. In both cases fileNameList.toString()
            // sends the names in bracketed form, such as "[a.png, b.png]".
            if (!Constants.isApigwEnv()) {
                RetrofitHelper.getInstance().create(UploadService.class)
                        .uploadIamFile(url, Constants.getLoginInfo(), Constants.getLoginInfo(), projectUUId, issueId, "projectMan", fileNameList.toString(), filePart)
                        .setProgressListener(new UploadProgressListener<File>(file, webView, uploadCallbackName, getActivity()))
                        .setProgressOnMainThread(true)
                        .submit();
            } else {
                String userName = UserInfoStorage.getString("self_user_name", "");
                String apiInfo = Constants.getApiInfo();
                RetrofitHelper.getInstance().create(APIUploadService.class)
                        .uploadProjectFile(url, apiInfo, userName, userName, projectUUId, issueId, "projectMan", fileNameList.toString(), filePart)
                        .setProgressListener(new UploadProgressListener<File>(file, webView, uploadCallbackName, getActivity()))
                        .setProgressOnMainThread(true)
                        .submit();
            }

        } else if (data instanceof Collection) {
            // Although the check is against Collection, the cast requires a List; uploadAttachment
            // always passes an ArrayList.
            List<File> files = (List<File>) data;

            List<MultipartBody.Part> list = new ArrayList<>();

            List<String> fileNameList = new ArrayList<String>();

             // Every part uses the same field name, and the encoded names are collected in the
             // same order as the parts.
             for (int i = 0; i < files.size(); i++) {
                 File file = files.get(i);
                 DevCloudLog.debug("WorkItemInsertionFragment", "devtester file list: " + file);
                 list.add(MultipartBody.Part.createFormData("tinyfileName", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file)));

                 try {
                     String uploadFileName = URLEncoder.encode(file.getName(), "utf-8");
                     fileNameList.add(uploadFileName);
                 } catch (UnsupportedEncodingException e) {
                     DevCloudLog.error("WorkItemInsertionFragment", e.getMessage());
                 }
             }

            DevCloudLog.debug("WorkItemInsertionFragment", "devtester projectUUId: " + projectUUId);

            if (!Constants.isApigwEnv()) {
                RetrofitHelper.getInstance().create(UploadService.class)
                        .uploadIamFiles(url, Constants.getLoginInfo(), Constants.getLoginInfo(), projectUUId, issueId, "projectMan", fileNameList.toString(), list)
                        .setProgressListener(new UploadProgressListener<List<File>>(files, webView, uploadCallbackName, getActivity()))
                        .setProgressOnMainThread(true)
                        .submit();
            } else {
                String userName = UserInfoStorage.getString("self_user_name", "");
                String apiInfo = Constants.getApiInfo();
                RetrofitHelper.getInstance().create(APIUploadService.class)
                        .uploadProjectFiles(url, apiInfo, userName, userName, projectUUId, issueId, "projectMan", fileNameList.toString(), list)
                        .setProgressListener(new UploadProgressListener<List<File>>(files, webView, uploadCallbackName, getActivity()))
                        .setProgressOnMainThread(true)
                        .submit();
            }
        } else {
            throw new RuntimeException("The type of upload file should be File or List<File>");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the stored title so a later instance of this page does not push a stale subject
        // into the page.
        UserInfoStorage.putString("TitleContentStr","");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (page != null) {
            // Drops the clip data of the activity's intent, the same intent onCreate reads shared
            // files from, then releases the page's web view.
            getActivity().getIntent().setClipData(null);
            page.destroyWebView();
            page = null;
        }
    }

    /**
     * Methods annotated with JavascriptInterface are invoked by the WebView on a background
     * thread. Each method therefore posts its work to the fragment's handler and silently drops
     * the call when the handler is null. Posted work rechecks the page because the fragment may be
     * destroyed before the runnable executes.
     */
    public class WorkItemInsertionJsCommunication extends JsCommunication {

        public WorkItemInsertionJsCommunication(WebView webView, Handler handler, HttpServiceResultWebImpl webImpl) {
            super(webView, handler, webImpl, WorkItemInsertionFragment.this.getFragmentManagement(),
                    WorkItemInsertionFragment.this.getActivity(), WorkItemInsertionFragment.this);
        }

        @JavascriptInterface
        @NotProguard
        public void changeTitle(final String title) {
            if (WorkItemInsertionFragment.this.handler != null) {
                WorkItemInsertionFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page != null) {
                            page.setSecondaryTitle(title);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void changeHeader(final String state) {
            if (WorkItemInsertionFragment.this.handler != null) {
                WorkItemInsertionFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page != null) {
                            // Only the exact string "1" shows the complete-button header. Any
                            // other value, including null, clears the flag and hides the secondary
                            // complete button. The raw state is still passed to showHeaderPage.
                            if (TextUtils.equals(state, "1")) {
                                completeHeaderShown = true;
                            } else {
                                completeHeaderShown = false;
                                page.hideSecondaryCompleteButton();
                            }
                            page.showHeaderPage(state);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void setSaveButtonClickable(final String clickable) {
            if (WorkItemInsertionFragment.this.handler != null) {
                WorkItemInsertionFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page != null) {
                            page.setCompleteClickable(clickable);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void showSaveButton() {
            if (WorkItemInsertionFragment.this.handler != null) {
                WorkItemInsertionFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page != null) {
                            page.showSecondaryCompleteButton();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void showSubPage() {
            if (WorkItemInsertionFragment.this.handler != null) {
                WorkItemInsertionFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The pushed fragment loads whatever URL and title are stored under
                        // web_view_fragment_url and web_view_fragment_title, so the page must
                        // store them before calling this.
                        WorkItemInsertionFragment.this.pushFragment(WorkItemInsertionSecondaryFragment.class);
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void jumpPrefix(final String initialContent) {
            if (WorkItemInsertionFragment.this.handler != null) {
                WorkItemInsertionFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // TitleEditFragment starts from the given content. DesComeFromPage is
                        // reset to empty before the push.
                        UserInfoStorage.putString("initialTitleContent", initialContent);
                        UserInfoStorage.putString("DesComeFromPage", "");
                        WorkItemInsertionFragment.this.pushFragment(TitleEditFragment.class);
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void uploadAttachment(final String callback, final String projectUUId, final String issueId, final String data) {
            if (WorkItemInsertionFragment.this.handler != null) {
                WorkItemInsertionFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The callback name is stored before parsing, so it changes even when
                            // the data turns out to be malformed.
                            uploadCallbackName = callback;
                            JSONArray jsonArray = new JSONArray(data);
                            // The data is a JSON array of objects, each holding a file path under
                            // "src". With exactly one entry, the upload happens only if that file
                            // exists; otherwise nothing is sent. Any other length, including zero,
                            // takes the list path, where existence is not checked. For example,
                            // [{"src":"/a.png"},{"src":"/b.png"}] becomes a two-file list.
                            if (jsonArray.length() == 1) {
                                File file = new File(jsonArray.getJSONObject(0).getString("src"));
                                if (file != null && file.exists()) {
                                    WorkItemInsertionFragment.this.dispatchEvent(file, projectUUId, issueId);
                                }
                            } else {
                                List<File> fileList;
                                fileList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    fileList.add(new File(jsonArray.getJSONObject(i).getString("src")));
                                }
                                WorkItemInsertionFragment.this.dispatchEvent(fileList, projectUUId, issueId);
                            }
                        } catch (JSONException e) {
                            // Invalid JSON or an entry without "src" aborts the whole request
                            // before dispatchEvent is reached.
                            DevCloudLog.error("WorkItemInsertionFragment", e.getMessage());
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onFirstShow() {
        // The page's ready hook runs only on the fragment's first show.
        page.onReady();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key on key-down and tracking it means onKeyUp only acts on a
            // complete, uncancelled press.
            event.startTracking();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            // Back is handled in this priority order. First, any fragment pushed on top is popped.
            // Next, the secondary header returns to the main page. Next, the page's JavaScript
            // back handler runs. The page is closed only when there is no web view.
            if (canGoBackInFragments()) {
                goBackInFragments();
            } else {
                if (completeHeaderShown) {
                    webView.loadUrl("javascript:__uShowMainPage()");
                } else if (webView != null) {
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
    protected void onPageLoaded() {
        DevCloudLog.debug("WorkItemInsertionFragment", "devtester onPageFinish");

        for (File file : shareFiles) {
            DevCloudLog.debug("WorkItemInsertionFragment", "devtester share file: " + file);
        }

        if (shareFiles.size() > 0) {
            try {
                JSONArray resultArray = new JSONArray();

                // Each shared file becomes an entry of the form {"src": absolute path, "fileSize":
                // bytes}, the same shape uploadAttachment later reads "src" from. File.length
                // gives 0 for a missing file.
                for (int i = 0; i < shareFiles.size(); ++i) {
                    File file = new File(shareFiles.get(i).getAbsolutePath());
                    long fileSize = file.length();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("src", shareFiles.get(i).getAbsolutePath());
                    jsonObject.put("fileSize", fileSize);
                    resultArray.put(jsonObject);
                }
                if (webView != null) {
                    DevCloudLog.debug("WorkItemInsertionFragment", "devtester on resume loadUrl");
                    // Each % is escaped as %25 so that percent-decoding of the javascript: URL
                    // restores the original text. For example, the path /x/50%off.png reaches the
                    // page unchanged instead of being decoded as an escape. Quoting is applied
                    // after this step and adds no percent signs.
                    String data = resultArray.toString().replace("%", "%25");
                    webView.loadUrl("javascript:__uOpenMultipleAttachmentFinished(" + JSONObject.quote(data) + ")");
                }
            } catch (JSONException e) {
                DevCloudLog.error(e);
            }
        }
    }
}
