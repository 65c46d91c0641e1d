/*
 * Hosts an add-member screen whose body is a bundled local HTML page shown in the base class's web
 * view. The native header's back button closes the page, and its complete button calls a
 * JavaScript function in that page. The page calls back through an object registered as "Android",
 * either to toggle the complete button or to push the other-corporation screen. The custom view
 * created in onCreateView is used by onViewCreated, onFirstShow and the bridge, and onDestroy
 * clears it.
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
import com.huawei.devcloudmobile.View.AddMember;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class AddMemberFragment extends BaseFragment implements View.OnClickListener {

    private AddMember addMemberView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and cast to AddMember, so the layout's root must be that view
        // class or a ClassCastException is thrown.
        addMemberView = (AddMember) View.inflate(getContext(), R.layout.add_member, null);

        return addMemberView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addMemberView.setClickListener(this);

        // Registered before loadUrl so the page's scripts can reach the bridge under the name
        // "Android" from the first load.
        webView.addJavascriptInterface(new AddMemberCommunication(webView, handler, webImpl), "Android");
        webView.loadUrl("file:///android_asset/page/memberManagement/addMemberOfCurrentCorporation.html");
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
        // Returns the custom view to its initial state when the base class reports the first
        // showing.
        addMemberView.reset();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_member_header_back:
                closePage();
                break;
            case R.id.add_member_header_complete:
                DevCloudLog.debug("AddMemberFragment", "testuser complete");
                // Completion is left to the page: this calls a global function that the loaded
                // HTML must define, and nothing native runs beyond this call.
                webView.loadUrl("javascript:__uPublicCompleteButtonOnClick()");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Tears down the web view held by the custom view and drops the reference. The null check
        // makes a repeat call, or a call after a failed inflate, do nothing.
        super.onDestroy();
        if (addMemberView != null) {
            addMemberView.destroyWebView();
            addMemberView = null;
        }
    }

    /**
     * Bridge whose annotated public methods can be called from the page's JavaScript. Such calls
     * arrive on a WebView thread, so each method posts its work to the fragment's handler to run
     * on that handler's thread.
     */
    private class AddMemberCommunication extends JsCommunication {

        public AddMemberCommunication(WebView webView, Handler handler, HttpServiceResultWebImpl httpServiceResult) {
            super(webView, handler, httpServiceResult, AddMemberFragment.this.getFragmentManagement(),
                    AddMemberFragment.this.getActivity(), AddMemberFragment.this);
        }

        @JavascriptInterface
        @NotProguard
        public void setSaveButtonClickable(final String flag) {
            // Without a handler the request is dropped silently.
            if (AddMemberFragment.this.handler != null) {
                final String setSaveButtonClickable = flag;
                AddMemberFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the Runnable because onDestroy may clear the view between
                        // posting and running.
                        if (addMemberView != null) {
                            // The flag is passed on as the page's string, with no parsing here.
                            addMemberView.setCompleteClickable(setSaveButtonClickable);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void showSubPage() {
            if (AddMemberFragment.this.handler != null) {
                AddMemberFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Pushes a fresh screen by class onto the fragment management of the base
                        // class.
                        AddMemberFragment.this.pushFragment(AddMemberOfOtherCorporationFragment.class);
                    }
                });
            }
        }
    }
}
