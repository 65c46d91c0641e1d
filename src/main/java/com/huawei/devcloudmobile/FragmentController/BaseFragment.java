/*
 * Serves as the parent of the app's page fragments. It tracks when a page is shown or hidden,
 * picks up an optional WebView from the page's layout, handles the back key, and passes camera,
 * album, file and compression results to that page as JavaScript calls. onResume, onPause and
 * setUserVisibleHint share the isPaused flag, so each show or hide runs its work once and then
 * calls the onFirstShow or onHide hook. Most actions go through the FragmentManagement that the
 * host activity supplies. Subclasses fill in the empty protected hooks.
 */
package com.huawei.devcloudmobile.FragmentController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.FragmentController.Animation.DefaultAnimation;
import com.huawei.devcloudmobile.FragmentController.Animation.PageAnimation;
import com.huawei.devcloudmobile.FragmentController.Fragment.AddVoiceAttachmentFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.CreateWorkItemFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.CreateWorkItemListFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DescriptionEditFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudAboutFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudClassDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudClassRoomFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFeedbackFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudHelpFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudJobDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudJoinClassFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudPrivacyFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudQrCodeFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudReceivingJobFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudSettingFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevcloudAddVoiceFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectInsertionFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WebViewFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemInsertionFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemInsertionSecondaryFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.editTitleContent.TitleEditFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.feedBack.DevCloudFeedBackFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.PipeLineListFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.PipeLineSearchFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline.PipeLineListFragmentN;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline.PipelineRunningFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineExecuteParamsFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Interface.ActivityInterface;
import com.huawei.devcloudmobile.FragmentController.Interface.FragmentInterface;
import com.huawei.devcloudmobile.Media.album.ImageLoader.ImageLoaderFactory;
import com.huawei.devcloudmobile.Media.album.ImageLoader.Luban;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.Media.drawingBoard.DrawingBoardFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.FileUtils;
import com.huawei.devcloudmobile.Util.LaunchAppUtils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.View.Interface.LayoutInterface;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment的基类。<br>
 * 处理页面的生命周期、WebView以及拍照、相册、文件选择等结果的回传。
 */
public abstract class BaseFragment extends Fragment implements FragmentInterface {
    private static final String TAG = "BaseFragment";
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment. CompressListener.onFinish() uses it to deliver onCompressStatus("true").
     */
    protected Handler handler = new Handler();

    /**
     * Set in onAttach only when the host implements ActivityInterface. getFragmentManagement()
     * dereferences it, so every path that reaches FragmentManagement needs an attached host of
     * that type.
     */
    private ActivityInterface activityInterface;
    /**
     * Taken from the root view in onViewCreated when that view is a LayoutInterface.
     */
    private LayoutInterface layoutInterface;
    /**
     * Stays null when the root view is not a LayoutInterface. Then the back key closes the page
     * directly and every JavaScript result call is skipped.
     */
    protected WebView webView;
    /**
     * Built in onViewCreated around webView, even when that WebView is null.
     */
    protected HttpServiceResultWebImpl webImpl;
    /**
     * True between a pause and the next resume. onPause, onResume and setUserVisibleHint all test
     * it, so the pause or resume work runs once per change, whichever callback arrives first.
     */
    private boolean isPaused;
    /**
     * Set in onCreate so that the first onResume runs the show work without checking isPaused or
     * isPrimaryFragment.
     */
    private boolean isFirstResume;
    /**
     * Holds the last value given to setUserVisibleHint. It starts false, so
     * updateSystemUiVisibility clears the light status bar flag until the page is reported
     * visible.
     */
    private boolean isUserVisible = false;
    /**
     * Cancelled on each pause and dropped in onDestroy.
     */
    private Toast toast;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstResume = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ActivityInterface) {
            activityInterface = (ActivityInterface) activity;
        }
        // The activity is known at this point, so the status bar flags can be set; the call
        // returns early while getActivity() is null.
        updateSystemUiVisibility();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DevCloudLog.debug(TAG, "alex onViewCreated: ");
        if (view instanceof LayoutInterface) {
            layoutInterface = (LayoutInterface) view;
            webView = layoutInterface.getWebView();
            if (webView != null) {
                // The page is kept hidden here. The custom client cancels SSL errors and reports
                // each finished load to onPageLoaded.
                webView.setVisibility(View.INVISIBLE);
                webView.setWebViewClient(new DevCloudWebClient());
            }
            webImpl = new HttpServiceResultWebImpl(webView);
        }
        // Runs again on each resume and each show, so the add button and sizing follow whichever
        // page is current.
        updateFragmentState();
        registerCurrentFragment();
    }

    /**
     * Returns true for every fragment except those that are, or extend, one of the listed classes;
     * only these fragments show the add button. Two different WorkItemInsertionFragment classes
     * are listed, and the second is named by its full package.
     */
    private boolean isNormalFragment() {
        return !(this instanceof DevCloudFeedbackFragment) &&
                !(this instanceof DevCloudFragment) &&
                !(this instanceof DevCloudHelpFragment) &&
                !(this instanceof DevCloudPrivacyFragment) &&
                !(this instanceof WorkItemInsertionFragment) &&
                !(this instanceof WorkItemInsertionSecondaryFragment) &&
                !(this instanceof WebViewFragment) &&
                !(this instanceof ProjectInsertionFragment) &&
                !(this instanceof DevCloudQrCodeFragment) &&
                !(this instanceof DevCloudAboutFragment) &&
                !(this instanceof DevCloudSettingFragment) &&
                !(this instanceof DevCloudReceivingJobFragment) &&
                !(this instanceof DevCloudJoinClassFragment) &&
                !(this instanceof DevCloudClassRoomFragment) &&
                !(this instanceof DevCloudJobDetailFragment) &&
                !(this instanceof DevCloudClassDetailFragment) &&
                !(this instanceof DevcloudAddVoiceFragment) &&
                !(this instanceof CreateWorkItemFragment) &&
                !(this instanceof CreateWorkItemListFragment) &&
                !(this instanceof DrawingBoardFragment) &&
                !(this instanceof TitleEditFragment) &&
                !(this instanceof DescriptionEditFragment) &&
                !(this instanceof AddVoiceAttachmentFragment) &&
                !(this instanceof PipelineDetailFragment) &&
                !(this instanceof WorkItemDetailFragment) &&
                !(this instanceof PipeLineListFragment) &&
                !(this instanceof PipeLineListFragmentN) &&
                !(this instanceof PipelineRunningFragment) &&
                !(this instanceof PipeLineSearchFragment) &&
                !(this instanceof PipelineExecuteParamsFragment) &&
                !(this instanceof DevCloudFeedBackFragment) &&
                !(this instanceof com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.WorkItemInsertionFragment);
    }

    private void updateFragmentState() {
        if (isNormalFragment()) {
            getFragmentManagement().showAddButton();
        } else {
            getFragmentManagement().hideAddButton();
        }
    }

    /**
     * Lets FragmentManagement resize its layout for this fragment. It is always called right after
     * updateFragmentState.
     */
    private void registerCurrentFragment() {
        getFragmentManagement().resizeForFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DevCloudLog.debug(TAG, "alex base onResume: " + getClass().getName());
        // Page timing is recorded for every fragment except DevCloudFragment, and onPause ends the
        // timing that this call starts.
        if(!(this instanceof DevCloudFragment)){
            StatisticsManager.create(getContext()).trackPageStartFor(this);
        }
        // The first resume after onCreate runs the show work without asking whether this fragment
        // is primary.
        if (isFirstResume) {
            isFirstResume = false;
            isPaused = false;
            onWebViewResume();
            onFirstShow();
            updateFragmentState();
            registerCurrentFragment();
        } else {
            DevCloudLog.debug(TAG, "alex base onResume isPaused: " + isPaused);
            // A later resume does the show work only after a pause, and only for the primary
            // fragment. A fragment resuming behind another one keeps isPaused true until it
            // becomes primary or is made visible.
            if (isPaused) {
                DevCloudLog.debug(TAG, "alex base onResume isPrimaryFragment(): " + isPrimaryFragment());
                if (isPrimaryFragment()) {
                    isPaused = false;
                    onWebViewResume();
                    updateFragmentState();
                    registerCurrentFragment();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DevCloudLog.debug(TAG, "alex base onPause: " + getClass().getName());
        if(!(this instanceof DevCloudFragment)){
            StatisticsManager.create(getContext()).trackPageEndFor(this);
        }
        // This guard keeps the pause work from running twice, since setUserVisibleHint(false) may
        // already have done it.
        if (!isPaused) {
            isPaused = true;
            onWebViewPause();
            if(toast != null){
                toast.cancel();
            }
            getFragmentManagement().releaseRecorder();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        DevCloudLog.debug(TAG, "alex base setUserVisibleHint: " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible after a pause repeats the show work. onFirstShow therefore runs on
        // every such return, not only the first time.
        if (isVisibleToUser) {
            isUserVisible = true;
            if (isPaused) {
                isPaused = false;
                onWebViewResume();
                onFirstShow();
                updateFragmentState();
                registerCurrentFragment();
            }
        } else {
            isUserVisible = false;
            if (!isPaused) {
                isPaused = true;
                onWebViewPause();
                onHide();
                // setUserVisibleHint can arrive before onAttach, while activityInterface is still
                // null, so the recorder release is skipped in that case.
                if (activityInterface != null) {
                    getFragmentManagement().releaseRecorder();
                }
            }
        }
        // Runs on every hint, visible or not, so the status bar icons match isUserVisible.
        updateSystemUiVisibility();
    }

    /**
     * Clears any system UI listener and the fullscreen flag. On API 23 and above it then sets the
     * light status bar bit while the page is visible and clears it while hidden. The OR and
     * AND-NOT keep every other bit of the visibility mask.
     */
    private void updateSystemUiVisibility() {
        if (getActivity() == null) {
            return;
        }
        Window window = getActivity().getWindow();
        View decorView = window.getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(null);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (isUserVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 状态栏图标改为深色
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 状态栏图标恢复浅色
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            }
        }
    }

    /**
     * Only logs, and only while a WebView exists.
     */
    private void onWebViewResume() {
        if (webView != null) {
            DevCloudLog.debug(TAG, "alex webview resume");
        }
    }

    private void onWebViewPause() {
        if (webView != null) {
            DevCloudLog.debug(TAG, "alex webview pause");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the WebView and drops the reference. Result handlers that arrive later then see
        // null and skip their JavaScript calls.
        if (webView != null) {
            DevCloudLog.debug(TAG, "alex webview destroy");
            webView.destroy();
            webView = null;
        }
        toast = null;
    }

    /**
     * Hands FragmentManagement this instance as the Fragment to show or remove.
     */
    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Throws NullPointerException until onAttach has stored a host that implements
     * ActivityInterface.
     */
    public FragmentManagement getFragmentManagement() {
        return activityInterface.getFragmentManagement();
    }

    /**
     * Registers only the class; FragmentRegister records its full and simple names and no
     * arguments.
     */
    public void pushFragment(Class<? extends FragmentInterface> cls) {
        getFragmentManagement().startFragment(new FragmentRegister(cls));
    }


    /**
     * Every page uses the shared DefaultAnimation instance unless a subclass overrides this.
     */
    @Override
    public PageAnimation getPageAnimation() {
        return DefaultAnimation.getInstance();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View view = getView();
        // KeyEvent.dispatch calls this fragment's onKeyDown, onKeyUp, onKeyLongPress or
        // onKeyMultiple. The view's dispatcher state is what records startTracking. With no view
        // the state is null, so isTracking() stays false in onKeyUp and back does nothing there.
        return event.dispatch(this, view != null ? view.getKeyDispatcherState() : null, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false means touch events are never consumed here.
        return false;
    }

    /**
     * 开始跟踪返回键，在onKeyUp中处理
     *
     * @param event 事件
     * @return 是否消费了
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            // Only the back key is consumed on key down. Tracking it makes onKeyUp act once on
            // release.
            case KeyEvent.KEYCODE_BACK: {
                consumed = true;
                event.startTracking();
                break;
            }
            default:
        }
        return consumed;
    }

    /**
     * True while FragmentManagement is showing a dialog, so back closes the dialog before it
     * closes the page.
     */
    protected boolean canGoBackInFragments() {
        return getFragmentManagement().isDialogShowing();
    }

    /**
     * Dismisses the showing dialog; with none showing, leaves the page (header back buttons call
     * this directly).
     */
    protected void goBackInFragments() {
        if (canGoBackInFragments()) {
            getFragmentManagement().dismissDialog();
        } else {
            closePage();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // A canceled or untracked back is ignored. Otherwise an open dialog is dismissed
                // first. Failing that, a page with a WebView gets the back through its script's
                // __uPublicBackButtonOnClick and is not closed here. Only a page without a WebView
                // is closed directly.
                if (event.isTracking() && !event.isCanceled()) {
                    consumed = true;
                    if (canGoBackInFragments()) {
                        goBackInFragments();
                    } else if (webView != null) {
                        webView.loadUrl("javascript:__uPublicBackButtonOnClick()");
                    } else {
                        closePage();
                    }
                }
                break;
            }
            default:
        }
        return consumed;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void closePage() {
        // Soft input is hidden only while the fragment is attached; the fragment is then closed
        // through FragmentManagement.
        if (getActivity() != null) {
            WindowUtils.hideSoftInput(getActivity());
        }
        getFragmentManagement().closeFragment((FragmentInterface) this);
    }

    @Override
    public void dismissPage() {
        WindowUtils.hideSoftInput(getActivity());
        getFragmentManagement().dismissFragment(this);
    }

    /**
     * onResume uses this so that, after a pause, only the page FragmentManagement treats as
     * primary resumes.
     */
    public boolean isPrimaryFragment() {
        return getFragmentManagement().isPrimary(this);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    /**
     * 子类可以针对性的实现
     */
    protected void onFirstShow() {
    }

    /**
     * 子类可以针对性的实现
     */
    protected void onHide() {
    }

    /**
     * Set on the layout's WebView in onViewCreated.
     */
    private class DevCloudWebClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            DevCloudLog.error(TAG, "onReceivedSslError : " + error);
            // Cancels every SSL error, so a page with an invalid certificate does not load.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DevCloudLog.debug(TAG, "onPageStarted : " + url);
            DevCloudLog.debug("starttime_pagestart");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DevCloudLog.debug("endtime_pagefinish");
            DevCloudLog.debug(TAG, "onPageFinished: " + url);
            // Runs once per onPageFinished call, so it can run more than once in one fragment's
            // life.
            onPageLoaded();
        }
    }

    /**
     * Html的页面加载完成时的回调。<br/>
     * 子类可以针对性的实现
     */
    protected void onPageLoaded() {
    }

    /**
     * 转义JavaScript单引号字符串中的反斜杠和单引号
     */
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so a name such as it's becomes it\'s.
        // In the reverse order the added backslash would be doubled too, giving it\\'s and ending
        // the quoted string early.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 1 is camera, 2 is album, 4 is file manager and 5 is video capture. 100 is image preview,
        // 101 is the multi-image picker and 102 is the multi-file picker. Any other request code
        // is ignored.
        switch (requestCode) {
            case 1:
                onCameraResult(resultCode, data);
                break;
            case 2:
                onAlbumResult(resultCode, data);
                break;
            case 4:
                onOpenFileManagerResult(resultCode, data);
                break;
            case 5:
                onCaptureVideoResult(resultCode, data);
                break;
            case 100:
                onPreviewImageResult(resultCode, data);
                break;
            case 101:
                onGetAllImageResult(resultCode, data);
                break;
            case 102:
                onGetAllFileResult(resultCode, data);
                break;
        }
    }

    private void onCaptureVideoResult(int resultCode, Intent data) {
        DevCloudLog.debug(TAG, "alex CAPTURE_VIDEO_CODE: ");
        if (resultCode != Activity.RESULT_OK) return;
        // The video is read from the URI that LaunchAppUtils kept when capture started, not from
        // data, which is only logged. A media scan is requested before the path is resolved.
        LaunchAppUtils.getInstance().sendMediaScanBroadcast(getActivity(), LaunchAppUtils.getInstance().getVideoUri());
        String path = FileUtils.getPathFromUri(getActivity(), LaunchAppUtils.getInstance().getVideoUri());
        DevCloudLog.debug(TAG, "alex CAPTURE_VIDEO_CODE: " + path);
        DevCloudLog.debug(TAG, "alex data: " + data);
        if (data != null)
            DevCloudLog.debug(TAG, "alex data.getData(): " + data.getData());
        if (webView == null || TextUtils.isEmpty(path)) return;
        File file = new File(path);
        // File.length() gives 0 when the file does not exist.
        long length = file.length();
        if (webView != null) {
            // The call passes the quoted path, 0 and the size in bytes.
            webView.loadUrl("javascript:__uOpenSingleAttachmentFinished('" + escapeJs(path) + "',0," + length + ")");
        }
    }

    /**
     * 子类可以针对性的实现
     *
     * @param filesInfo 所取得的文件信息
     */
    protected void onAttachmentsSelected(JSONArray filesInfo) {

    }

    private void onGetAllFileResult(int resultCode, Intent data) {
        DevCloudLog.debug(TAG, "alex GET_ALL_FILE: ");
        if (resultCode != Activity.RESULT_OK) return;
        // Expects data to be present; only a missing "paths" extra is handled.
        List<File> selectedFileList = (List<File>) data.getSerializableExtra("paths");// it's File List
        if (selectedFileList == null) {
            DevCloudLog.error(TAG, "selectedFileList is null ");
            return;
        }
        for (File file : selectedFileList) {
            DevCloudLog.debug(TAG, "alex selected file: " + file);
        }
        try {
            // Builds one entry per file. For example, two files give
            // [{"src":"/sdcard/a.txt","fileSize":12},{"src":"/sdcard/b.pdf","fileSize":3400}].
            // Subclasses receive the array before the page does.
            JSONArray filesInfo = new JSONArray();
            for (int index = 0; index < selectedFileList.size(); index++) {
                JSONObject fileInfo = new JSONObject();
                fileInfo.put("src", selectedFileList.get(index).getAbsolutePath());
                fileInfo.put("fileSize", selectedFileList.get(index).length());
                filesInfo.put(fileInfo);
            }
            onAttachmentsSelected(filesInfo);
            // Each % becomes %25 before quoting because a javascript: URL is percent-decoded
            // before it runs. Without this, a name like 50%20off.txt would reach the page as 50
            // off.txt.
            if (webView != null)
                webView.loadUrl("javascript:__uOpenMultipleAttachmentFinished('" + escapeJs(filesInfo.toString().replace("%", "%25")) + "')");
        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }
    }

    private void onGetAllImageResult(int resultCode, Intent data) {
        DevCloudLog.debug(TAG, "alex GET_ALL_IMAGE: ");
        if (resultCode != Activity.RESULT_OK) return;
        List<ImageInfo> selectedImageList = (List<ImageInfo>) data.getSerializableExtra("NewImageList");
        // Every file in the returned list is compressed, whatever its isSelected flag; the flag
        // only decides what is logged.
        List<File> selectedFileList = new ArrayList<>();
        if (selectedImageList != null) {
            for (ImageInfo info : selectedImageList) {
                if (info.isSelected()) {
                    DevCloudLog.debug(TAG, "alex info: " + info.getFile());
                }
                selectedFileList.add(info.getFile());
            }
            // An empty or missing list starts no compression. The results arrive later through
            // CompressListener.
            if (selectedFileList.size() > 0) {
                ImageLoaderFactory.getInstance().compress(getActivity(), selectedFileList, new CompressListener());
            }
        }
    }

    /**
     * Only logs the selected images; nothing is sent to the page or to subclasses.
     */
    private void onPreviewImageResult(int resultCode, Intent data) {
        DevCloudLog.debug(TAG, "alex PREVIEW_REQUEST_CODE: ");
        if (resultCode != Activity.RESULT_OK) return;
        DevCloudLog.debug(TAG, "alex selectedImageList: ");
        List<ImageInfo> selectedImageList = (List<ImageInfo>) data.getSerializableExtra("NewImageList");
        if (selectedImageList != null) {
            for (ImageInfo info : selectedImageList) {
                if (info.isSelected()) {
                    DevCloudLog.debug(TAG, "alex info: " + info.getFile());
                }
            }
        }
    }

    private void onOpenFileManagerResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return;
        String path = FileUtils.getPathFromUri(getActivity(), data.getData());
        long length = 0L;
        // An empty path is still reported to the page, with size 0. A null path goes through
        // escapeJs as null and is written into the call as the text null.
        if (TextUtils.isEmpty(path)) {
            DevCloudLog.error(TAG, "fileName is null or ''");
        } else {
            DevCloudLog.debug(TAG, "alex OPEN_FILE_MANAGER_REQUEST: " + path);
            length = new File(path).length();
        }
        if (webView != null) {
            webView.loadUrl("javascript:__uOpenSingleAttachmentFinished('" + escapeJs(path) + "',0," + length + ")");
        }
    }

    private void onAlbumResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return;
        String path = FileUtils.getPathFromUri(getActivity(), data.getData());
        // An empty path ends here, so the page is not told.
        if (TextUtils.isEmpty(path)) {
            DevCloudLog.error(TAG, "fileName is null!");
            return;
        }
        File file = new File(path);
        DevCloudLog.debug(TAG, "alex ALBUM_REQUEST_CODE: " + path);
        long length = file.length();
        if (webView != null) {
            webView.loadUrl("javascript:__uOpenSingleAttachmentFinished('" + escapeJs(path) + "',0," + length + ")");
        }
    }

    private void onCameraResult(int resultCode, Intent data) {
        // Other results that are not RESULT_OK, such as a cancel, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            handleCameraData(data);
        } else if (resultCode == 103) {
            // 没有相机或录音权限
            getFragmentManagement().showToast(getResources().getString(R.string.devcloud_no_permisson_for_camera_recorder));
        }
    }

    private void handleCameraData(Intent data) {
        // The camera writes the photo where takePhoto asked and returns no path of its own.
        String path = data != null && data.hasExtra("path") ? data.getStringExtra("path") : LaunchAppUtils.getInstance().getPhotoPath();
        DevCloudLog.debug(TAG, "path:" + path);
        if (TextUtils.isEmpty(path)) {
            DevCloudLog.error(TAG, "fileName is null!");
            return;
        }
        File file = new File(path);
        DevCloudLog.debug(TAG, "CAMERA_REQUEST_CODE: " + path);
        long length = file.length();
        // The JSON array goes only to onAttachmentsSelected. The page gets the single-attachment
        // call, which runs even if building the JSON failed.
        try {
            JSONArray filesInfo = new JSONArray();
            JSONObject fileInfo = new JSONObject();
            fileInfo.put("src", path);
            fileInfo.put("fileSize", length);
            filesInfo.put(fileInfo);
            onAttachmentsSelected(filesInfo);
        } catch (JSONException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }
        if (webView != null) {
            webView.loadUrl("javascript:__uOpenSingleAttachmentFinished('" + escapeJs(path) + "',0," + length + ")");
        }
    }

    /**
     * The bodies below: onStart() reports status "false" directly, and onFinish() reports "true" through
     * handler, on a later turn of its looper. onSuccess(Object) accepts a File or a Collection and throws
     * for anything else. onError(Throwable, File) only logs, so the page hears nothing about that file.
     */
    protected class CompressListener implements Luban.OnCompressListener {

        @Override
        public void onStart() {
            DevCloudLog.debug(TAG, "alex compress onstart");
            onCompressStatus("false");
        }

        @Override
        public void onSuccess(Object file) {
            DevCloudLog.debug(TAG, "alex compress onSuccess");
            // A single File goes only to the page, and only when a WebView exists;
            // onAttachmentsSelected is not called for it.
            if (file instanceof File) {
                DevCloudLog.debug(TAG, "alex compress file");
                File newFile = (File) file;
                if (webView == null) return;
                long length = newFile.length();
                DevCloudLog.debug(TAG, "alex file.getPath(): " + newFile.getPath());
                if (webView != null) {
                    webView.loadUrl("javascript:__uOpenSingleAttachmentFinished('" + escapeJs(newFile.getAbsolutePath()) + "',0," + length + ")");
                }
            } else if (file instanceof Collection) {
                // The Collection is cast to List<File> and handled like the multi-file picker
                // result. The array goes to onAttachmentsSelected, then to the page with % written
                // as %25.
                List<File> fileList = (List<File>) file;
                for (File f : fileList) {
                    DevCloudLog.debug(TAG, "alex compress file list: " + f);
                }
                try {
                    JSONArray filesInfo = new JSONArray();
                    for (int index = 0; index < fileList.size(); index++) {
                        JSONObject fileInfo = new JSONObject();
                        fileInfo.put("src", fileList.get(index).getAbsolutePath());
                        fileInfo.put("fileSize", fileList.get(index).length());
                        filesInfo.put(fileInfo);
                    }
                    onAttachmentsSelected(filesInfo);
                    if (webView != null)
                        webView.loadUrl("javascript:__uOpenMultipleAttachmentFinished('" + escapeJs(filesInfo.toString().replace("%", "%25")) + "')");
                } catch (JSONException e) {
                    DevCloudLog.error(TAG, e.getMessage());
                }
            } else {
                throw new RuntimeException("The type of compress file should be File or List<File>");
            }
        }

        @Override
        public void onFinish() {
            DevCloudLog.debug(TAG, "alex compress onFinish");
            // Posting puts the "true" status after whatever work is already queued on the
            // handler's looper.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCompressStatus("true");
                    }
                });
            }
        }

        @Override
        public void onError(Throwable e, File file) {
            DevCloudLog.debug(TAG, "alex compress onError");
            DevCloudLog.error(TAG, e.getMessage());
        }
    }

    /**
     * Receives the string "false" from CompressListener.onStart() and "true" from CompressListener.onFinish().
     */
    protected void onCompressStatus(String flag) {

    }

    /**
     * 事件分发，子类可以针对性的实现
     */
    protected <T> void dispatchEvent(T event, Object... objects) {
    }

    /**
     * 将权限申请结果交给PermissionHelper处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper receives this fragment, the request code and the permission names.
        PermissionHelper.dispatchResult(this, requestCode, permissions);
    }
}
