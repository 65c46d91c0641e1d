/*
 * Shows the classroom list page, a local HTML file, in the inherited WebView and registers a
 * bridge named "Android". The page calls showPage with a type string, and the bridge maps it to a
 * pushed fragment on the handler thread. The header back button closes the page, and onDestroy
 * destroys the web view held by classRoomView.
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
import com.huawei.devcloudmobile.View.DevCloudClassRoom;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class DevCloudClassRoomFragment extends BaseFragment implements View.OnClickListener {

    private DevCloudClassRoom classRoomView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the custom view itself becomes the fragment root.
        classRoomView = (DevCloudClassRoom) View.inflate(getContext(), R.layout.fragment_classroom, null);
        return classRoomView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        classRoomView.setClickListener(this);
        // Created before loadUrl so the bridge exists when the page's scripts first run.
        DevCloudClassRoomJsCommunication jsCommunication = new DevCloudClassRoomJsCommunication(webView, handler,
                webImpl, getFragmentManagement(), getActivity());
        webView.addJavascriptInterface(jsCommunication, "Android");
        webView.loadUrl("file:///android_asset/page/classroom/myClassroom.html");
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
        // The view's loading starts only on the first show.
        classRoomView.onLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the web view once and nulls the field, so a later call does nothing.
        if (classRoomView != null) {
            classRoomView.destroyWebView();
            classRoomView = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the header back button is routed; any other id falls to the empty default.
            case R.id.devcloud_classroom_header_back:
                closePage();
                break;
            default:
                break;
        }
    }

    private class DevCloudClassRoomJsCommunication extends JsCommunication {

        public DevCloudClassRoomJsCommunication(WebView view, Handler handler, HttpServiceResultWebImpl webImpl,
                FragmentManagement fgManagement, Activity activity) {
            super(view, handler, webImpl, fgManagement, activity, DevCloudClassRoomFragment.this);
        }

        /**
         * 根据页面类型打开课程详情（"0"）或作业详情（"1"）
         */
        @NotProguard
        @JavascriptInterface
        public void showPage(String pageType) {
            // Without a handler, a call from the page's bridge thread cannot reach the UI thread
            // and is ignored.
            if (DevCloudClassRoomFragment.this.handler == null) {
                return;
            }
            DevCloudClassRoomFragment.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The raw type is logged before dispatch, which helps trace unexpected values.
                    DevCloudLog.debug("DevCloudClassRoomFragment", pageType);
                    // For example, "0" pushes the class detail page and "1" pushes the job detail
                    // page; any other string, such as "2", does nothing.
                    switch (pageType) {
                        case "0":
                            DevCloudClassRoomFragment.this.pushFragment(DevCloudClassDetailFragment.class);
                            break;
                        case "1":
                            DevCloudClassRoomFragment.this.pushFragment(DevCloudJobDetailFragment.class);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
}
