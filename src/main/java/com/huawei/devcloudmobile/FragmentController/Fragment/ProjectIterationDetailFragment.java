/*
 * Shows the detail page of one iteration or one project module, chosen by whether UserInfoStorage
 * holds "true" under "iteration" or "module". Through the "Android" bridge the page asks to open
 * title, description, creation or secondary pages. Title and description texts travel between
 * screens as UserInfoStorage strings. When the fragment becomes visible again, setUserVisibleHint
 * reads the edited values and pushes them into the page through escaped JavaScript calls. Deletion
 * is confirmed natively, and the page's own functions then carry it out.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.editTitleContent.TitleEditFragment;
import com.huawei.devcloudmobile.FragmentController.FragmentManagement;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog;
import com.huawei.devcloudmobile.View.DevCloudIterationDetail;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

/**
 * 功能描述:迭代/项目模块详情
 */

public class ProjectIterationDetailFragment extends BaseFragment implements View.OnClickListener {

    private DevCloudIterationDetail detailView;
    /**
     * Reset to true in onViewCreated, so the first visibility after each view creation only clears
     * stored edits instead of pushing them to the page.
     */
    private boolean firstVisit = true;
    /**
     * Title and description last received from the page, or read back from UserInfoStorage when
     * the fragment is shown again.
     */
    private String titleContent = "";
    private String descriptionContent = "";
    private String extraText = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        detailView = (DevCloudIterationDetail) View.inflate(getContext(), R.layout.fragment_iteration_detail, null);
        return detailView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detailView.setClickListener(this);
        firstVisit = true;
        webView.addJavascriptInterface(new DevCloudIterationsCommunication(webView, handler, webImpl, getFragmentManagement(), getActivity()), "Android");
        webView.loadUrl("file:///android_asset/page/projectIteration/projectIterationModuleDetail.html");

    }

    /**
     * On the first visible call the stored title and description are blanked, so stale edits from
     * an earlier screen are not applied. On later calls the page refreshes its work item and gets
     * the stored title only when it is non-empty. It gets the description whenever
     * DescriptionClickFinish is "true", so an emptied description can still be sent.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstVisit) {
                firstVisit = false;
                UserInfoStorage.putString("TitleContentStr", "");
                UserInfoStorage.putString("DescriptionContentStr", "");
            } else {
                webView.loadUrl("javascript:__updateWorkItem()");
                titleContent = UserInfoStorage.getString("TitleContentStr", "");
                if (!TextUtils.isEmpty(titleContent)) {
                    webView.loadUrl("javascript:__updateIterationTitle('" + escapeJs(titleContent) + "')");
                }
                descriptionContent = UserInfoStorage.getString("DescriptionContentStr", "");
                if ("true".equals(UserInfoStorage.getString("DescriptionClickFinish", "false"))) {
                    webView.loadUrl("javascript:__updateIterationDes('" + escapeJs(descriptionContent) + "')");
                }
            }
        }
    }

    /**
     * 转义文本，使其可安全放入JS单引号字符串
     */
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first, or the backslash added before each quote would itself be
        // doubled. For example a'b becomes a\'b, while doubling afterwards would give a\\'b, whose
        // quote ends the JS string. Newlines and carriage returns become \n and \r, so the literal
        // stays on one line.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.devcloud_iteration_detail_header_back:
                if (null != webView) {
                    webView.loadUrl("javascript:__uPublicBackButtonOnClick()");
                }
                break;
            case R.id.project_iteration_detail_delete:

                // The body text follows the stored flags. If both are "true", the module text, set
                // second, wins; if neither is, the dialog has no body text.
                final DevCloudDialog dialog = new DevCloudDialog(getActivity());
                String isGoIterationFragment = UserInfoStorage.getString("iteration", "");
                if (TextUtils.equals(isGoIterationFragment, "true")) {
                    dialog.setBodyText(getActivity().getString(R.string.delete_project_iteration));
                }
                String isGoModuleFragment = UserInfoStorage.getString("module", "");
                if (TextUtils.equals(isGoModuleFragment, "true")) {
                    dialog.setBodyText(getActivity().getString(R.string.delete_project_module));
                }

                dialog.setLeftButton(getActivity().getResources().getString(R.string.devcloud_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setRightButton(getActivity().getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes before dismissing; deleteIterationOrModule only calls page
                        // functions, so the deletion itself runs in the page's script.
                        ProjectIterationDetailFragment.this.deleteIterationOrModule();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 删除迭代/项目
     */
    private void deleteIterationOrModule() {

        // Each flag equal to "true" triggers its own page call, so both run if both flags are set
        // and neither runs if none is.
        String isGoIterationFragment = UserInfoStorage.getString("iteration", "");
        if (TextUtils.equals(isGoIterationFragment, "true")) {
            webView.loadUrl("javascript:__deleteProjectIteration()");
        }

        String isGoModuleFragment = UserInfoStorage.getString("module", "");
        if (TextUtils.equals(isGoModuleFragment, "true")) {
            webView.loadUrl("javascript:__deleteProjectModule()");
        }
    }

    /**
     * 进入编辑界面前记录来源页面
     */
    private void prepareEditPage() {
        // Called before pushing a title or description editor. DesComeFromPage is left unchanged
        // when neither flag is "true", and the "module" flag, checked second, overrides
        // "iteration".
        UserInfoStorage.putString("WorkItemInsertionHintChild", "false");
        String isGoIterationFragment = UserInfoStorage.getString("iteration", "");
        if ("true".equals(isGoIterationFragment)) {
            UserInfoStorage.putString("DesComeFromPage", "iteration");
        }
        String isGoModuleFragment = UserInfoStorage.getString("module", "");
        if ("true".equals(isGoModuleFragment)) {
            UserInfoStorage.putString("DesComeFromPage", "module");
        }
    }

    private class DevCloudIterationsCommunication extends JsCommunication {

        public DevCloudIterationsCommunication(WebView webView, Handler handler, HttpServiceResultWebImpl callback, FragmentManagement fragmentManagement, Activity activity) {
            super(webView, handler, callback, fragmentManagement, activity, ProjectIterationDetailFragment.this);
        }

        /**
         * 跳转到新建页面
         */
        @JavascriptInterface
        @NotProguard
        public void goCreateProjectIteration() {
            // Bridge methods run on a WebView thread, so each navigation here is posted to the
            // fragment's handler, and the request is dropped when the handler is null.
            if (null != ProjectIterationDetailFragment.this.handler) {
                ProjectIterationDetailFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectIterationDetailFragment.this.pushFragment(CreateProjectIterationFragment.class);
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void hideKeyboard() {
            // Hides the soft keyboard using the detail view's window token, and only when the
            // input method manager reports it is active.
            InputMethodManager imm = (InputMethodManager) detailView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(detailView.getApplicationWindowToken(), 0);
            }
        }

        @JavascriptInterface
        @NotProguard
        public void showSubPage() {
            if (null != ProjectIterationDetailFragment.this.handler) {
                ProjectIterationDetailFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProjectIterationDetailFragment.this.pushFragment(WorkItemInsertionSecondaryFragment.class);
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void goTitlePageWithStr(final String title) {
            if (null != ProjectIterationDetailFragment.this.handler) {
                ProjectIterationDetailFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The title is kept in the field and under "initialTitleContent", after
                        // prepareEditPage has recorded the source page, so the values are in place
                        // before TitleEditFragment is pushed.
                        titleContent = title;
                        ProjectIterationDetailFragment.this.prepareEditPage();
                        UserInfoStorage.putString("initialTitleContent", titleContent);
                        ProjectIterationDetailFragment.this.pushFragment(TitleEditFragment.class);
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void goDesPageWithStr(final String description) {
            if (null != ProjectIterationDetailFragment.this.handler) {
                ProjectIterationDetailFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        descriptionContent = description;
                        // Resetting this flag means setUserVisibleHint sends the description back
                        // to the page only if "DescriptionClickFinish" is set to "true" again
                        // before this fragment becomes visible.
                        UserInfoStorage.putString("DescriptionClickFinish", "false");
                        ProjectIterationDetailFragment.this.prepareEditPage();
                        UserInfoStorage.putString("initialDescriptionContent", descriptionContent);
                        ProjectIterationDetailFragment.this.pushFragment(DescriptionEditFragment.class);
                    }
                });
            }
        }
    }
}
