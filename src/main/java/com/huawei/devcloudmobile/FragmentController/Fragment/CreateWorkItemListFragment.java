/*
 * Loads a work-item list page from the app's assets and connects its header back button and a
 * plain JsCommunication bridge.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.DevCreateWorkItemList;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

/**
 * Shows a WebView page under a native header. Back leaves with closePage and does not consult the
 * page.
 */
public class CreateWorkItemListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated as the root view; the header back button reports to onClick through it.
     */
    private DevCreateWorkItemList workItemListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        workItemListView = (DevCreateWorkItemList) View.inflate(getContext(), R.layout.fragment_create_item_list, null);
        return workItemListView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        workItemListView.setClickListener(this);
        // The bridge subclass adds no methods, so under the name "Android" the page gets exactly
        // what JsCommunication exposes.
        webView.addJavascriptInterface(new CreateWorkItemListJsCommunication(webView, handler, webImpl), "Android");
        webView.loadUrl("file:///android_asset/page/workItemSubPage/workItemListWithImage.html");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the header back id is handled; any other click is ignored.
            case R.id.devcloud_workitemlist_header_back:
                this.closePage();
                break;
            default:
                break;
        }
    }

    private class CreateWorkItemListJsCommunication extends JsCommunication {

        public CreateWorkItemListJsCommunication(WebView _webView, Handler _handler, HttpServiceResultWebImpl _webImpl) {
            // Besides the WebView, handler and webImpl, the base class receives this fragment's
            // FragmentManagement, its activity and the fragment itself. These are read when the
            // bridge is built in onViewCreated.
            super(_webView, _handler, _webImpl, CreateWorkItemListFragment.this.getFragmentManagement(),
                    CreateWorkItemListFragment.this.getActivity(), CreateWorkItemListFragment.this);
        }
    }
}
