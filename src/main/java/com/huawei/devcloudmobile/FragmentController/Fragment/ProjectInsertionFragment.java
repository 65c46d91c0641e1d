/*
 * Hosts the new-project screen: a native header plus a local HTML page loaded into the webView,
 * with a bridge registered as "Android". Header back and complete taps are forwarded to the page's
 * global functions. The page calls back to enable or disable the complete button, or, with
 * "rProject", to leave the screen.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.ProjectInsertion;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.lib.DevCloudLog;

/**
 * 新建项目
 */


public class ProjectInsertionFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Inflated in onCreateView and cleared in onDestroy after its web view is destroyed. The
     * posted setSaveButtonClickable task checks it for null, so it does nothing once the fragment
     * is gone.
     */
    private ProjectInsertion insertionView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        insertionView = (ProjectInsertion) View.inflate(getContext(), R.layout.activity_project_insertion, null);
        return insertionView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        insertionView.setClickListener(this);
        // Registered before loadUrl because WebView exposes an added interface only to pages
        // loaded after the call.
        webView.addJavascriptInterface(new ProjectInsertionCommunication(webView, handler, webImpl), "Android");
        webView.loadUrl("file:///android_asset/page/projectInsertion/projectInsertion.html");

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
        insertionView.loadContent();
    }

    /**
     * Neither button acts natively; each only invokes a function in the page, which owns the back
     * and complete behaviour.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.project_insertion_header_back:
                if (null != webView) {
                    webView.loadUrl("javascript:__uPublicBackButtonOnClick()");
                }
                break;
            case R.id.project_insertion_header_complete:
                DevCloudLog.debug("ProjectInsertionFragment", "devuser complete");
                webView.loadUrl("javascript:__uPublicCompleteButtonOnClick()");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * JSBrige
     */
    private class ProjectInsertionCommunication extends JsCommunication {
        public ProjectInsertionCommunication(WebView webView, Handler handler, HttpServiceResultWebImpl callback) {
            super(webView, handler, callback, ProjectInsertionFragment.this.getFragmentManagement(), ProjectInsertionFragment.this.getActivity(), ProjectInsertionFragment.this);
        }

        /**
         * JavaScript calls arrive on a WebView thread, so the work is posted to the fragment's
         * handler, and a null handler drops the call. Only "rProject" finishes the page; other
         * names are ignored.
         */
        @JavascriptInterface
        @NotProguard
        public void changeLayoutTo(final String layoutName) {
            if (null != ProjectInsertionFragment.this.handler) {
                ProjectInsertionFragment.this.handler.post(new Runnable() {


                    @Override
                    public void run() {
                        switch (layoutName) {
                            case "rProject":
                                finish();
                                break;
                        }
                    }
                });
            }
        }

        /**
         * The string from the page is handed to the insertion view as-is, with no parsing here.
         */
        @JavascriptInterface
        @NotProguard
        public void setSaveButtonClickable(final String clickable) {
            if (null != ProjectInsertionFragment.this.handler) {
                ProjectInsertionFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (insertionView != null) {
                            insertionView.setCompleteClickable(clickable);
                        }
                    }
                });
            }
        }
    }

    /**
     * Releases the page's web view through the insertion view. It then clears the field that the
     * bridge's posted task tests before use.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (insertionView != null) {
            insertionView.destroyWebView();
            insertionView = null;
        }
    }

}
