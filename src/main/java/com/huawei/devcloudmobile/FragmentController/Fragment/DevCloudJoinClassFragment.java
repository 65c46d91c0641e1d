/*
 * Shows the join class form as a local HTML page in the fragment's web view, with a native back
 * button that closes the page. onViewCreated wires clicks, registers the JobJsCommunication bridge
 * under the name Android and loads the page. When the page reports success through
 * joinClassSuccess, the UI handler pushes the class detail page and then has fragment management
 * pop intermediate fragments, with DevCloudFragment as the argument.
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
import com.huawei.devcloudmobile.View.DevCloudJoinClass;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

/**
 * 班级申请
 *
 */
public class DevCloudJoinClassFragment extends BaseFragment implements View.OnClickListener {
    /**加入班级View*/
    private DevCloudJoinClass joinClassView;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_join_class must be a DevCloudJoinClass, since a null root returns
        // it uncast.
        joinClassView = (DevCloudJoinClass) View.inflate(getContext(), R.layout.fragment_join_class, null);
        return joinClassView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        joinClassView.setClickListener(this);
        // The bridge takes the web view, handler and webImpl; fragment management and the activity
        // are fetched inside its constructor.
        webView.addJavascriptInterface(new DevCloudJoinClassFragment.JobJsCommunication(webView, handler, webImpl), "Android");
        webView.loadUrl("file:///android_asset/page/classroom/joinmobileclass.html");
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
        joinClassView.prepare();
    }

    /**
     * 实现点击接口，响应Fragment中控件操作
     * <p>
     * @param v 接口回调View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.devcloud_class_header_back:
                // Back closes the page directly, without calling into the page script.
                closePage();
                break;
            default:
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
        // Releasing the web view and nulling the field keeps a repeated destroy from touching it
        // again.
        if (joinClassView != null) {
            joinClassView.destroyWebView();
            joinClassView = null;
        }
    }

    /**
     *
     * Js与Native通信接口
     * <p>
     */
    public class JobJsCommunication extends JsCommunication {

        /**构造方法
         * <p>
         * @param hookWebView webView
         * @param uiHandler 接口
         * @param serviceResultWebImpl 接口
         */
        public JobJsCommunication(WebView hookWebView, Handler uiHandler,
                                  HttpServiceResultWebImpl serviceResultWebImpl) {
            // Fragment management and the activity are read from the outer fragment at
            // construction time, so getActivity returns null if this bridge is built while the
            // fragment is detached.
            super(hookWebView, uiHandler, serviceResultWebImpl, DevCloudJoinClassFragment.this.getFragmentManagement(),
                DevCloudJoinClassFragment.this.getActivity(), DevCloudJoinClassFragment.this);
        }

        /**
         * 加入班级成功
         * <p>
         */
        @JavascriptInterface
        @NotProguard
        public void joinClassSuccess() {
            // Called from a WebView thread; the navigation is posted to the UI handler and dropped
            // when there is none.
            if (DevCloudJoinClassFragment.this.handler != null) {
                DevCloudJoinClassFragment.this.handler.post(new Runnable() {
                    /**重写run方法，进入班级详情页面
                     * <p>
                     */
                    @Override
                    public void run() {
                        // The detail page is pushed first, so the pop call below already runs with
                        // the new page on the stack.
                        DevCloudJoinClassFragment.this.pushFragment(DevCloudClassDetailFragment.class);
                        DevCloudJoinClassFragment.this.getFragmentManagement().popIntermediateFragments(DevCloudFragment.class);
                    }
                });
            }
        }

    }
}
