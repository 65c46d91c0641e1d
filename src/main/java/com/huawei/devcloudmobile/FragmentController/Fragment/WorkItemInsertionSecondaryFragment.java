/*
 * Shows a secondary web page on top of the work-item insertion page. The page's URL and header
 * title are read from UserInfoStorage, where they must be stored before this fragment is pushed.
 * The generic JsCommunication bridge is registered as "Android", and the back button is routed to
 * the page's JavaScript back handler instead of popping the fragment directly.
 */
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
import com.huawei.devcloudmobile.View.WorkItemInsertionSecondaryPage;

public class WorkItemInsertionSecondaryFragment extends BaseFragment implements View.OnClickListener {

    private WorkItemInsertionSecondaryPage secondaryPage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater
            , @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        secondaryPage = (WorkItemInsertionSecondaryPage) View.inflate(getContext(), R.layout.work_item_insertion_secondary_page, null);

        return secondaryPage;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        secondaryPage.setClickListener(this);

        // Both values fall back to an empty string when their keys were never stored.
        String title = UserInfoStorage.getString("web_view_fragment_title", "");
        String url = UserInfoStorage.getString("web_view_fragment_url", "");

        secondaryPage.setTitle(title);

        webView.addJavascriptInterface(new JsCommunication(webView, handler, webImpl, getFragmentManagement(), getActivity(), this), "Android");
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (secondaryPage != null) {
            // Releases the page's web view once and drops the reference so a repeated onDestroy
            // does nothing.
            secondaryPage.destroyWebView();
            secondaryPage = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.work_item_insertion_secondary_back:
                if (webView != null) {
                    // Back is left to the page script, which decides whether to navigate inside
                    // the page or leave it.
                    webView.loadUrl("javascript:__uPublicBackButtonOnClick()");
                }
                break;
            default:
                break;
        }
    }
}
