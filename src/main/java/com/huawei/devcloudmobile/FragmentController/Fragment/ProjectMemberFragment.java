/*
 * Shows the project member list as a bundled WebView page and sends the page's navigation requests
 * back to native fragments. onViewCreated registers a JsCommunication subclass as the script
 * bridge and then loads projectMember.html. On later returns to the fragment, a "true" stored
 * under "project_member_updated" makes it call the page's __updateProject() once. The header add
 * button and the page's showSubPage call both push AddMemberFragment.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.ProjectMember;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

public class ProjectMemberFragment extends BaseFragment implements View.OnClickListener{

    private ProjectMember projectMember;
    private boolean firstShow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        projectMember = (ProjectMember) View.inflate(getContext(), R.layout.project_member, null);
        firstShow = true;
        return projectMember;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        projectMember.setClickListener(this);
        // addJavascriptInterface injects the object on the next page load, so registering it
        // before loadUrl makes window.Android available to projectMember.html from its first
        // script.
        webView.addJavascriptInterface(new ProjectMemberJsCommunication(webView, handler, webImpl), "Android");
        webView.loadUrl("file:///android_asset/page/memberManagement/projectMember.html");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(firstShow){
                firstShow = false;
            }else{
                // Guarded because this callback can arrive while no WebView is attached; the
                // stored flag then stays set and is checked again on the next visible call.
                if(webView != null){
                    String isUpdate = UserInfoStorage.getString("project_member_updated", "");
                    if(TextUtils.equals(isUpdate, "true")){
                        webView.loadUrl("javascript:__updateProject()");
                        // Resetting the flag to an empty string limits the refresh to once per
                        // update: a later return with no new "true" written skips the reload.
                        UserInfoStorage.putString("project_member_updated", "");

                    }
                }
            }
        }
    }

    @Override
    protected void onFirstShow() {
        projectMember.load();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.project_member_header_back:
                goBackInFragments();
                break;
            case R.id.project_member_header_add:
                pushFragment(AddMemberFragment.class);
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
        if(projectMember != null){
            // The WebView is released before the reference is dropped, and nulling the field stops
            // a repeated onDestroy from touching it again.
            projectMember.destroyWebView();
            projectMember = null;
        }
    }

    private class ProjectMemberJsCommunication extends JsCommunication{

        public ProjectMemberJsCommunication(WebView mWebView, Handler handler, HttpServiceResultWebImpl impl) {
            super(mWebView, handler, impl, ProjectMemberFragment.this.getFragmentManagement(), ProjectMemberFragment.this.getActivity(), ProjectMemberFragment.this);
        }

        @NotProguard
        @JavascriptInterface
        public void showSubPage() {
            // Methods marked @JavascriptInterface are called on a WebView thread, not the main
            // thread, so the push is posted to the fragment's handler; when the handler is null
            // the request is dropped without notice.
            if (ProjectMemberFragment.this.handler != null) {
                ProjectMemberFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectMemberFragment.this.pushFragment(AddMemberFragment.class);
                    }
                });
            }
        }
    }
}
