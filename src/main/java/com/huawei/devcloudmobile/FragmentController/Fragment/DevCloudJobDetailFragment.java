/*
 * Shows a task detail page as a local HTML file inside the fragment's web view, with a native back
 * button that closes the page. onViewCreated wires clicks, registers a bridge under the name
 * Android and then loads the page. The page can call goWorkItemList, which, on the UI handler,
 * stores the chosen project in UserInfoStorage, resets the cached work items, sets a flag and
 * pushes WorkItemListFragment.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.app.Activity;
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
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.FragmentManagement;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.DevCloudJobDetail;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

/**
 * 任务详情
 *
 */
public class DevCloudJobDetailFragment extends BaseFragment implements View.OnClickListener {
    /**任务详情View*/
    private DevCloudJobDetail jobDetailView;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the inflated root view is returned as is, so the root of
        // fragment_job_detail must be a DevCloudJobDetail or this cast fails.
        jobDetailView = (DevCloudJobDetail) View.inflate(getContext(), R.layout.fragment_job_detail, null);
        return jobDetailView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        jobDetailView.setClickListener(this);
        // Registered before loadUrl so the page being loaded can see the Android object.
        webView.addJavascriptInterface(new DevCloudJobDetailJsCommunication(webView, handler, webImpl, getFragmentManagement(), getActivity()), "Android");
        webView.loadUrl("file:///android_asset/page/classroom/jobDetail.html");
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
        // Preparation of the view waits for the first show rather than running at creation.
        jobDetailView.prepare();
    }

    /**
     * 实现点击接口，响应Fragment中控件操作
     * <p>
     * @param v 接口回调View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.devcloud_job_detail_header_back:
                // Back closes the page directly, without calling into the page script.
                closePage();
                break;
            default:
                break;
        }
    }

    /**
     *
     * Js与Native通信接口
     * <p>
     */
    private class DevCloudJobDetailJsCommunication extends JsCommunication {

        /**构造方法
         * <p>
         * @param hookWebView webView
         * @param uiHandler 接口
         * @param serviceResultWebImpl 接口
         */
        public DevCloudJobDetailJsCommunication(WebView hookWebView, Handler uiHandler,
                                                HttpServiceResultWebImpl serviceResultWebImpl,
                                                FragmentManagement stackStrategy,
                                                Activity activity) {
            super(hookWebView, uiHandler, serviceResultWebImpl, stackStrategy, activity, DevCloudJobDetailFragment.this);
        }

        /**
         * 进入任务列表页面
         * <p>
         */
        @JavascriptInterface
        @NotProguard
        public void goWorkItemList(final String projectSubject, final String projectUuid, final String projectType) {
            // Runs on a WebView thread, so the storage writes and the fragment push are posted to
            // the UI handler; without a handler nothing happens.
            if (DevCloudJobDetailFragment.this.handler != null) {
                DevCloudJobDetailFragment.this.handler.post(new Runnable() {
                    /**重写run方法，进入任务列表页面
                     * <p>
                     */
                    @Override
                    public void run() {
                        // 记录项目信息
                        UserInfoStorage.putString("project_uuid", projectUuid);
                        // The project values are stored before resetWorkItems and the push, so
                        // they are already in place when WorkItemListFragment is created.
                        UserInfoStorage.putString("project_subject", projectSubject);
                        UserInfoStorage.putString("project_type", projectType);

                        // 刷新工作项列表缓存信息，让任务列表刷新
                        Utils.resetWorkItems();
                        DevCloudJobDetailFragment.this.getFragmentManagement().getPreviousFragment();
                        // The flag is stored as the string true, not a boolean, under this exact
                        // key spelling; any reader must match both.
                        UserInfoStorage.putString("needchangeToHomeFragemt", "true");
                        // Pushed last, after storage and the work item cache have been updated.
                        DevCloudJobDetailFragment.this.pushFragment(WorkItemListFragment.class);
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
        // Releasing the web view and nulling the field keeps a repeated destroy from touching it
        // again.
        if (jobDetailView != null) {
            jobDetailView.destroyWebView();
            jobDetailView = null;
        }
    }
}
