/*
 * Lists a project's iterations or modules in a local HTML page bridged as "Android", chosen by
 * which UserInfoStorage flag, "iteration" or "module", is "true". The page and the header add
 * button open CreateProjectIterationFragment, and the page's detail calls open
 * ProjectIterationDetailFragment. On return, setUserVisibleHint asks the page to reload a list
 * only when its matching needRefresh flag is "true". It then clears the stored title and
 * description edits.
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
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.FragmentManagement;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.DevCloudIteration;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

/**
 * 功能描述:迭代和项目模块
 */

public class ProjectIterationModuleFragment extends BaseFragment implements View.OnClickListener {

    private DevCloudIteration iterationView;
    /**
     * False by default and set true in onViewCreated, so the first visibility after each view
     * creation skips the refresh.
     */
    private boolean firstVisit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        iterationView = (DevCloudIteration) View.inflate(getContext(), R.layout.fragment_iteration, null);
        return iterationView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iterationView.setClickListener(this);
        firstVisit = true;
        webView.addJavascriptInterface(new DevCloudIterationsCommunication(webView, handler, webImpl, getFragmentManagement(), getActivity()), "Android");
        webView.loadUrl("file:///android_asset/page/projectIteration/projectIterationmodule.html");
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstVisit) {
                firstVisit = false;
            } else {
                // The iteration and module checks run independently; for example, with "iteration"
                // and "needRefreshIteration" both "true", only __updateProjectIteration is called.
                // The needRefresh flags are read but not reset here.
                if (null != webView) {
                    String isGoIterationFragment = UserInfoStorage.getString("iteration", "");
                    if (TextUtils.equals(isGoIterationFragment, "true")) {
                        String needRefreshIteration = UserInfoStorage.getString("needRefreshIteration", "");
                        if (TextUtils.equals(needRefreshIteration, "true")) {
                            webView.loadUrl("javascript:__updateProjectIteration()");
                        }

                    }
                    String isGoModuleFragment = UserInfoStorage.getString("module", "");
                    if (TextUtils.equals(isGoModuleFragment, "true")) {
                        String needRefreshModule = UserInfoStorage.getString("needRefreshModule", "");
                        if (TextUtils.equals(needRefreshModule, "true")) {
                            webView.loadUrl("javascript:__updateProjectModules()");
                        }
                    }
                    // Blanks the shared title and description keys that the detail fragment reads
                    // when it becomes visible again, so edits made there are not reapplied later.
                    UserInfoStorage.putString("TitleContentStr", "");
                    UserInfoStorage.putString("DescriptionContentStr", "");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button closes the page natively instead of calling a function in the page.
            case R.id.devcloud_iteration_header_back:
                this.closePage();
                break;
            case R.id.devcloud_iteration_header_add:
                // Both flags lead to the same creation fragment. Each flag equal to "true" pushes
                // it, so nothing opens when neither is set.
                String isGoModuleFragment = UserInfoStorage.getString("module", "");
                if (TextUtils.equals(isGoModuleFragment, "true")) {
                    pushFragment(CreateProjectIterationFragment.class);
                }
                String isGoIterationFragment = UserInfoStorage.getString("iteration", "");
                if (TextUtils.equals(isGoIterationFragment, "true")) {
                    pushFragment(CreateProjectIterationFragment.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Destroys the list's web view through the view and clears the reference when the fragment
     * itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (iterationView != null) {
            iterationView.destroyWebView();
            iterationView = null;
        }
    }

    private class DevCloudIterationsCommunication extends JsCommunication {

        public DevCloudIterationsCommunication(WebView webView, Handler handler, HttpServiceResultWebImpl callback, FragmentManagement fragmentManagement, Activity activity) {
            super(webView, handler, callback, fragmentManagement, activity, ProjectIterationModuleFragment.this);
        }

        /**
         * 跳转到新建页面
         */
        @JavascriptInterface
        @NotProguard
        public void goCreateProjectIteration() {
            // Bridge methods run on a WebView thread, so every navigation here is posted to the
            // fragment's handler and dropped when the handler is null.
            if (null != ProjectIterationModuleFragment.this.handler) {
                ProjectIterationModuleFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectIterationModuleFragment.this.pushFragment(CreateProjectIterationFragment.class);
                    }
                });
            }
        }

        /**
         * 跳转到详情页面
         */
        @JavascriptInterface
        @NotProguard
        public void goProjectIterationDetail() {
            if (null != ProjectIterationModuleFragment.this.handler) {
                ProjectIterationModuleFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectIterationModuleFragment.this.pushFragment(ProjectIterationDetailFragment.class);
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void goCreateProjectModule() {
            // Module creation opens the same CreateProjectIterationFragment as iteration creation.
            if (null != ProjectIterationModuleFragment.this.handler) {
                ProjectIterationModuleFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectIterationModuleFragment.this.pushFragment(CreateProjectIterationFragment.class);
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void goProjectModuleDetail() {
            // Module detail also uses ProjectIterationDetailFragment, which reads the "module"
            // flag to choose its delete text and page call.
            if (null != ProjectIterationModuleFragment.this.handler) {
                ProjectIterationModuleFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectIterationModuleFragment.this.pushFragment(ProjectIterationDetailFragment.class);
                    }
                });
            }
        }
    }
}
