/*
 * Shows project settings as a bundled WebView page and turns the page's bridge calls into native
 * fragment pushes. The layout is inflated in onCreateView, then onViewCreated sets the header
 * click listener, registers the bridge under the name "Android" and loads projectSetting.html.
 * Each bridge method posts its work to the fragment's handler, because calls from page scripts
 * come in on a WebView thread. The iteration, module and field entries all open
 * ProjectIterationModuleFragment, and they differ only in which of three storage flags they set to
 * "true". When the fragment becomes visible again, a stored "project_updated" flag triggers one
 * call to the page's __updateProject().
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
import android.widget.TextView;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.ProjectSetting;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

@Deprecated
public class ProjectSettingFragment extends BaseFragment implements View.OnClickListener{

    private ProjectSetting projectSetting;
    private TextView deleteButton;
    /**
     * Starts true each time onCreateView runs, so the first visible callback after a view is
     * created only consumes it and does not refresh the page.
     */
    private boolean firstShow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        projectSetting = (ProjectSetting) View.inflate(getContext(), R.layout.activity_project_setting, null);
        firstShow = true;
        return projectSetting;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        projectSetting.setClickListener(this);
        // The bridge is added before loadUrl because injected objects only appear on the next page
        // load.
        webView.addJavascriptInterface(new ProjectSettingJsCommunication(webView, handler, webImpl), "Android");
        webView.loadUrl("file:///android_asset/page/projectSetting/projectSetting.html");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // The first time the fragment is shown, the page has just been loaded by
            // onViewCreated, so no refresh is needed.
            if(firstShow){
                firstShow = false;
            }else{
                // The WebView may not be attached when this hint arrives; in that case the flag is
                // left untouched for a later visible call.
                if(webView != null){
                    String isUpdate = UserInfoStorage.getString("project_updated", "");
                    if(TextUtils.equals(isUpdate, "true")){
                        webView.loadUrl("javascript:__updateProject()");
                        // Clearing the key after the reload means the refresh happens once for
                        // each time another screen writes "true".
                        UserInfoStorage.putString("project_updated", "");
                    }
                }
            }
        }
    }

    @Override
    protected void onFirstShow() {
        projectSetting.load();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.project_setting_header_back:
                goBackInFragments();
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
        if(projectSetting != null){
            projectSetting.destroyWebView();
            projectSetting = null;
        }
    }

    private class ProjectSettingJsCommunication extends JsCommunication{

        public ProjectSettingJsCommunication(WebView mWebView, Handler handler, HttpServiceResultWebImpl impl) {
            super(mWebView, handler, impl, ProjectSettingFragment.this.getFragmentManagement(), ProjectSettingFragment.this.getActivity(), ProjectSettingFragment.this);
        }

        @NotProguard
        @JavascriptInterface
        public void showMemberPage() {
            // If the handler is null the page's request is silently ignored, so a tap in the page
            // does nothing rather than pushing a fragment from a non-main thread.
            if (ProjectSettingFragment.this.handler != null) {
                ProjectSettingFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectSettingFragment.this.pushFragment(ProjectMemberFragment.class);
                    }
                });
            }
        }

        @NotProguard
        @JavascriptInterface
        public void showQrCodePage() {
            if (ProjectSettingFragment.this.handler != null) {
                ProjectSettingFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectSettingFragment.this.pushFragment(DevCloudQrCodeFragment.class);
                    }
                });
            }
        }

        @NotProguard
        @JavascriptInterface
        public void showProjectEditionPage() {
            if (ProjectSettingFragment.this.handler != null) {
                ProjectSettingFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectSettingFragment.this.pushFragment(ProjectEditionFragment.class);
                    }
                });
            }
        }

        @NotProguard
        @JavascriptInterface
        public void showAuthorityPage() {
            if (ProjectSettingFragment.this.handler != null) {
                ProjectSettingFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectSettingFragment.this.pushFragment(ProjectAuthorityFragment.class);
                    }
                });
            }
        }

        @NotProguard
        @JavascriptInterface
        public void showProjectIterationPage() {
            if (ProjectSettingFragment.this.handler != null) {
                ProjectSettingFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // All three flags are written on every entry, so a "true" left over from
                        // an earlier choice is always overwritten; for example, choosing iteration
                        // after module leaves iteration "true" and module "false".
                        UserInfoStorage.putString("iteration", "true");
                        UserInfoStorage.putString("module", "false");
                        UserInfoStorage.putString("domains", "false");
                        ProjectSettingFragment.this.pushFragment(ProjectIterationModuleFragment.class);
                    }
                });
            }
        }

        @NotProguard
        @JavascriptInterface
        public void showProjectModulePage() {
            if (ProjectSettingFragment.this.handler != null) {
                ProjectSettingFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same three-flag pattern, with only "module" set to "true".
                        UserInfoStorage.putString("iteration", "false");
                        UserInfoStorage.putString("module", "true");
                        UserInfoStorage.putString("domains", "false");
                        ProjectSettingFragment.this.pushFragment(ProjectIterationModuleFragment.class);
                    }
                });
            }
        }

        @NotProguard
        @JavascriptInterface
        public void showProjectFieldPage() {
            if (ProjectSettingFragment.this.handler != null) {
                ProjectSettingFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same three-flag pattern, with only "domains" set to "true", even though
                        // the bridge method is named for fields.
                        UserInfoStorage.putString("iteration", "false");
                        UserInfoStorage.putString("module", "false");
                        UserInfoStorage.putString("domains", "true");
                        ProjectSettingFragment.this.pushFragment(ProjectIterationModuleFragment.class);
                    }
                });
            }
        }

        @NotProguard
        @JavascriptInterface
        public void showProjectDelete() {
            if (ProjectSettingFragment.this.handler != null) {
                ProjectSettingFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectSettingFragment.this.deleteButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}
