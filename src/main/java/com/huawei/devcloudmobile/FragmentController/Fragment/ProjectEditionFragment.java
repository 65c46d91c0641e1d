/*
 * Hosts the project edit screen: a native header plus a local HTML page loaded into the fragment's
 * webView, joined by a JavaScript bridge registered as "Android". Header taps are forwarded to
 * page functions. The page calls back to toggle the complete button, to leave the screen, or to
 * start deletion. Deletion passes two confirmation dialogs and then sends an "hDeleteProject"
 * request. Its callback reads the JSON status, and on success posts a DeleteProjectEvent, sets
 * refresh flags in UserInfoStorage and closes this page.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.content.DialogInterface;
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
import com.huawei.devcloudmobile.Event.DeleteProjectEvent;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog;
import com.huawei.devcloudmobile.View.ProjectEdition;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.bus.DevCloudBusManager;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目编辑Fragment
 */

public class ProjectEditionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView and set to null in onDestroy; the bridge's posted tasks
     * test it for null before using it.
     */
    private ProjectEdition editView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        editView = (ProjectEdition) View.inflate(getContext(), R.layout.project_edition, null);
        return editView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editView.setClickListener(this);
        // The interface is added before loadUrl because WebView exposes an added object only to
        // pages loaded after the call.
        webView.addJavascriptInterface(new ProjectEditionCommunication(webView, handler, webImpl), "Android");
        webView.loadUrl("file:///android_asset/page/projectEdition/projectEdition.html");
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
        editView.loadContent();
    }

    /**
     * Neither header button acts natively; each forwards the tap to a global function in the
     * loaded page, which decides what back or complete means.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.project_edition_header_back:
                if (null != webView) {
                    webView.loadUrl("javascript:__uPublicBackButtonOnClick()");
                }
                break;
            case R.id.project_edition_header_complete:
                DevCloudLog.debug("ProjectEditionFragment", "devuser complete");
                webView.loadUrl("javascript:__uPublicCompleteButtonOnClick()");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Second confirmation step, reached only from the dialog opened by the bridge's deleteProject.
     * Confirming sends "hDeleteProject" with the project_uuid stored in UserInfoStorage, or an
     * empty string if none is stored. It also shows the loading indicator, which DeleteProjectImpl
     * hides again on both failure and response.
     */
    private void confirmDeleteProject() {
        DevCloudDialog dialog = new DevCloudDialog(getActivity());
        dialog.setBodyText(getActivity().getString(R.string.againto_verify_delete_project));
        dialog.setLeftButton(getActivity().getResources().getString(R.string.devcloud_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getActivity().getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map params = new HashMap();
                params.put("project_uuid", UserInfoStorage.getString("project_uuid", ""));
                MobileHttpService.getInstance().request(new DeleteProjectImpl(), "hDeleteProject", params);
                ViewController.getInstance().showLoading();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editView != null) {
            editView.destroyWebView();
            editView = null;
        }
    }

    /**
     * 删除project
     */
    private class DeleteProjectImpl extends MobileHttpService.BaseHttpCallback {
        /**
         * Hides the loading indicator that was shown when the delete request was sent.
         */
        @Override
        public void onFailure(BaseException e) {
            super.onFailure(e);
            ViewController.getInstance().hideLoading();
        }

        /**
         * A body such as {"status":"success"} triggers the event, the flags and the page close. A
         * body like {"status":"fail","error":{"reason":"No permission"}} shows "No permission". An
         * empty body does nothing after the loader is hidden. A body without "status", or a
         * failure without "error.reason", throws JSONException, which is only logged.
         */
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            ViewController.getInstance().hideLoading();
            String body = response.getBody();
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonObj = new JSONObject(body);
                    String status = jsonObj.getString("status");
                    if (TextUtils.equals(status, "success")) {
                        DevCloudBusManager.postEvent(new DeleteProjectEvent(true));
                        //标记需要重新获取项目数据
                        UserInfoStorage.putString("needRequestProject", "true");
                        UserInfoStorage.putString("needRequestAwaitWorkItem", "true");
                        // Intermediate fragments are popped first, then this page is closed, so
                        // both steps run only after a successful status.
                        ProjectEditionFragment.this.getFragmentManagement().popIntermediateFragments(ProjectEditionFragment.class);
                        ProjectEditionFragment.this.closePage();
                    } else {
                        JSONObject errorObj = jsonObj.getJSONObject("error");
                        String reason = errorObj.getString("reason");
                        ViewController.getInstance().showMessage(reason);
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("ProjectEditionFragment", e.getMessage());
                }
            }
        }
    }

    /**
     * JSBridge
     */
    private class ProjectEditionCommunication extends JsCommunication {
        /**
         * Built in onViewCreated, where getFragmentManagement() and getActivity() are read and
         * handed with this fragment to JsCommunication.
         */
        public ProjectEditionCommunication(WebView webView, Handler handler, HttpServiceResultWebImpl callback) {
            super(webView, handler, callback, ProjectEditionFragment.this.getFragmentManagement(), ProjectEditionFragment.this.getActivity(), ProjectEditionFragment.this);
        }

        @JavascriptInterface
        @NotProguard
        public void changeLayoutTo(final String layoutName) {
            if (null != ProjectEditionFragment.this.handler) {
                ProjectEditionFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (layoutName) {
                            case "rProject":
                                finish();
                                break;
                        }
                    }
                });
            }
        }

        /**
         * The page sends the clickable state as a string, which is passed to the view unchanged.
         * The task skips it once onDestroy has cleared editView.
         */
        @JavascriptInterface
        @NotProguard
        public void setSaveButtonClickable(final String clickable) {
            if (null != ProjectEditionFragment.this.handler) {
                ProjectEditionFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (editView != null) {
                            editView.setCompleteClickable(clickable);
                        }
                    }
                });
            }
        }

        /**
         * First of two confirmations. Its confirm button dismisses it and opens
         * confirmDeleteProject's dialog, so no request is sent until the user has confirmed twice.
         */
        @JavascriptInterface
        @NotProguard
        public void deleteProject() {
            if (null != ProjectEditionFragment.this.handler) {
                ProjectEditionFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (editView != null) {
                            final DevCloudDialog dialog = new DevCloudDialog(ProjectEditionFragment.this.getActivity());
                            dialog.setBodyText(ProjectEditionFragment.this.getActivity().getString(R.string.delete_project));
                            dialog.setLeftButton(ProjectEditionFragment.this.getActivity().getResources().getString(R.string.devcloud_cancle), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setRightButton(ProjectEditionFragment.this.getActivity().getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ProjectEditionFragment.this.confirmDeleteProject();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
        }
    }
}
