/*
 * Shows a page for receiving a job, loaded from a local asset HTML file into the inherited
 * webView, with a header back button that closes the page. The custom DevCloudReceivingJob view is
 * inflated as the root and also owns WebView teardown in onDestroy. A JavaScript bridge named
 * "Android" lets the page report a successful join, after which the fragment moves on to the job
 * detail screen.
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
import com.huawei.devcloudmobile.View.DevCloudReceivingJob;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

public class DevCloudReceivingJobFragment extends BaseFragment implements View.OnClickListener {
    private DevCloudReceivingJob jobView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        jobView =(DevCloudReceivingJob) View.inflate(getContext(), R.layout.fragment_receiving_job, null);
        return jobView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        jobView.setClickListener(this);
        // Registered before the asset page is loaded, so the page can call joinJobSuccess from its
        // first run.
        webView.addJavascriptInterface(new JobJsCommunication(webView, handler, webImpl), "Android");
        webView.loadUrl("file:///android_asset/page/classroom/receivingjob.html");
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
        // Delegates the first-show hook to the custom view's onLoad.
        jobView.onLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the header back button is handled; other clicks do nothing.
            case R.id.devcloud_job_header_back:
                closePage();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // WebView teardown is delegated to the custom view, then the field is cleared.
        if (jobView != null) {
            jobView.destroyWebView();
            jobView = null;
        }
    }

    public class JobJsCommunication extends JsCommunication {

        public JobJsCommunication(WebView webView, Handler handler, HttpServiceResultWebImpl webHttpResultAction) {
            super(webView, handler, webHttpResultAction, getFragmentManagement(), getActivity(), DevCloudReceivingJobFragment.this);
        }

        @SuppressWarnings("unused")
        @NotProguard
        @JavascriptInterface
        public void joinJobSuccess() {
            // Called on the WebView's JavaScript thread, so the navigation is posted to the
            // handler; with no handler the success report is ignored. The order inside run
            // matters: DevCloudJobDetailFragment is pushed first, and only then is popUntil called
            // with DevCloudFragment.
            if (DevCloudReceivingJobFragment.this.handler != null) {
                DevCloudReceivingJobFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DevCloudReceivingJobFragment.this.pushFragment(DevCloudJobDetailFragment.class);
                        DevCloudReceivingJobFragment.this.getFragmentManagement().popUntil(DevCloudFragment.class);
                    }
                });
            }
        }
    }

}
