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
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.View.WorkItemFilter;
import com.huawei.devcloudmobile.lib.DevCloudLog;

/**
 * 筛选条件列表页面
 */
public class WorkItemFilterFragment extends BaseFragment
                                    implements View.OnClickListener {

    private static final String TAG = "WorkItemFilterFragment";

    // 筛选条件页面
    private WorkItemFilter filterView;

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        filterView = (WorkItemFilter)View.inflate(getContext(), R.layout.work_item_filter, null);

        return filterView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 这个方法为可选操作
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 添加  交互 activityListener
        filterView.setClickListener(this);

        webView.addJavascriptInterface(new WorkItemFilterCommunication(webView, handler, webImpl), "Android");

        webView.loadUrl("file:///android_asset/page/workItemFilter/workItemFilter.html");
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
        filterView.onReady();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.work_item_filter_header_back :
                closePage();
                break;
            // 完成
            case R.id.work_item_filter_header_complete :
                DevCloudLog.debug(TAG, "complete");
                Utils.resetWorkItems();
                webView.loadUrl("javascript:__uPublicCompleteButtonOnClick()");
                break;
            default:
                break;
        }
    }

    // 这里是fragment被销毁时会被调用，并非真的销毁
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (filterView != null){
            filterView.destroyWebView();
            filterView = null;
        }
    }

    private class WorkItemFilterCommunication extends JsCommunication {
        public WorkItemFilterCommunication(WebView webView, Handler handler, HttpServiceResultWebImpl webImpl) {
            super(webView, handler, webImpl, WorkItemFilterFragment.this.getFragmentManagement(),
                    WorkItemFilterFragment.this.getActivity(), WorkItemFilterFragment.this);
        }

        /**
         * 设置保存可不可点击
         * @param isClickable
         */
        @JavascriptInterface
        @NotProguard
        public void setSaveButtonClickable(final String isClickable) {
            if (WorkItemFilterFragment.this.handler != null) {
                // 更新UI
                WorkItemFilterFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (filterView != null) {
                            filterView.setCompleteClickable(isClickable);
                        }
                    }
                });
            }
        }
    }
}
