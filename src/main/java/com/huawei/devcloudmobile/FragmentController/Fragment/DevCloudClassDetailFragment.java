/*
 * Shows the class detail page, a local HTML file, in the inherited WebView and registers a bridge
 * named "Android". The bridge lets the page open the job detail fragment. The header back button
 * closes the page, and onDestroy destroys the web view held by classDetailView.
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
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.FragmentManagement;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.DevCloudClassDetail;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

public class DevCloudClassDetailFragment extends BaseFragment implements View.OnClickListener {

    private DevCloudClassDetail classDetailView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and the root is used directly as the fragment view.
        classDetailView = (DevCloudClassDetail) View.inflate(getContext(), R.layout.fragment_class_detail, null);
        return classDetailView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        classDetailView.setClickListener(this);
        // The bridge is added before loadUrl so the page's scripts can call showSubPage as soon as
        // it loads.
        DevCloudClassDetailJsCommunication jsCommunication = new DevCloudClassDetailJsCommunication(webView, handler,
                webImpl, getFragmentManagement(), getActivity());
        webView.addJavascriptInterface(jsCommunication, "Android");
        webView.loadUrl("file:///android_asset/page/classroom/classDetail.html");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isUIVisible) {
        super.setUserVisibleHint(isUIVisible);
    }

    @Override
    protected void onFirstShow() {
        // Loading of the view is deferred until the fragment is first shown.
        classDetailView.onLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is released in onDestroy, and the field is nulled so repeated calls are
        // skipped.
        if (classDetailView != null) {
            classDetailView.destroyWebView();
            classDetailView = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the header back id is handled; clicks from other views are ignored.
            case R.id.devcloud_class_detail_header_back:
                closePage();
                break;
            default:
                break;
        }
    }

    private class DevCloudClassDetailJsCommunication extends JsCommunication {

        public DevCloudClassDetailJsCommunication(WebView view, Handler handler, HttpServiceResultWebImpl webImpl,
                FragmentManagement fgManagement, Activity activity) {
            super(view, handler, webImpl, fgManagement, activity, DevCloudClassDetailFragment.this);
        }

        /**
         * 显示子页面
         */
        @NotProguard
        @JavascriptInterface
        public void showSubPage() {
            // The page calls this off the UI thread; without a handler there is nowhere to post,
            // so the request is dropped.
            if (DevCloudClassDetailFragment.this.handler == null) {
                return;
            }
            DevCloudClassDetailFragment.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Pushes a new job detail page on each call, with no arguments passed.
                    DevCloudClassDetailFragment.this.pushFragment(DevCloudJobDetailFragment.class);
                }
            });
        }
    }
}
