package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.View.WebViewLayout;

/**
 * 用于显示各功能的网页
 */

public class WebViewFragment extends BaseFragment
                            implements View.OnClickListener{
    // 顶部标题栏
    private WebViewLayout webViewLayout;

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
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        webViewLayout = (WebViewLayout)View.inflate(getContext(), R.layout.web_view_fragment_layout, null);
        return webViewLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 添加监听
        webViewLayout.setClickListener(this);

        // 获取网页链接
        String titleString = UserInfoStorage.getString("web_view_fragment_title", "");
        String urlString = UserInfoStorage.getString("web_view_fragment_url", "");

        // 修改标题栏
        webViewLayout.setTitle(titleString);

        // 给Web增加Android交互事件
        webView.addJavascriptInterface(new JsCommunication(webView, handler, webImpl, getFragmentManagement(), getActivity(), this), "Android");

        webView.loadUrl(urlString);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webViewLayout != null) {
            webViewLayout.destroyWebView();
            webViewLayout = null;
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_view_back:
                if (webView != null) {
                    webView.loadUrl("javascript:__uPublicBackButtonOnClick()");
                }
                break;
        }
    }
}
