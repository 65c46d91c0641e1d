/*
 * A native project settings screen. It loads project details into the ProjectSettingN view, sends
 * header and row taps to the matching edit, list or member fragments, and deletes the project
 * after two confirmations. The title and description editors hand their results back through
 * UserInfoStorage: this fragment clears those keys on its first display, and on each later return
 * it compares them with the shown text and pushes an update only when something differs. A
 * successful delete posts a DeleteProjectEvent and marks the project and await-work-item lists for
 * reloading. It also clears the saved default project if that is the one deleted, then leaves this
 * screen.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.Event.DeleteProjectEvent;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.editTitleContent.TitleEditFragment;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog;
import com.huawei.devcloudmobile.View.ProjectSettingN;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.bus.DevCloudBusManager;
import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目设置新增界面控制类
 */
public class ProjectSettingFragmentN extends BaseFragment implements View.OnClickListener{

    private ProjectSettingN projectSettingView;
    private TextView subjectView;
    private TextView descriptionView;
    /**
     * The title as last read from storage when returning from the title editor; it is compared
     * against the subject view to decide whether to send an update.
     */
    private String titleContent;
    /**
     * The description last read from storage, used with descriptionView in the same comparison.
     */
    private String descriptionContent;

    /**
     * 当前是否第一次展示
     */
    private boolean firstShow = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // firstShow is set only by its field initializer, so a new view inflated for the same
        // fragment instance does not reset it.
        projectSettingView = (ProjectSettingN) View.inflate(getContext(), R.layout.activity_project_settingn, null);
        return projectSettingView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subjectView = (TextView) view.findViewById(R.id.tv_subject);
        descriptionView = (TextView) view.findViewById(R.id.tv_description);
        // Details are requested as soon as the view exists rather than in onFirstShow, which is
        // left empty.
        projectSettingView.loadDetails();
        projectSettingView.setClickListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        /**
         *  当前Fragment是否可见 ， true 是 ， false 不是
         */
        if(isVisibleToUser){
            if(firstShow){
                firstShow = false;
                /**
                 * 删除清理缓存
                 */
                UserInfoStorage.putString("TitleContentStr", "");
                UserInfoStorage.putString("DescriptionContentStr", "");
            }else{
                titleContent = UserInfoStorage.getString("TitleContentStr", "");
                descriptionContent = UserInfoStorage.getString("DescriptionContentStr", "");
                // 从编辑页面(摘要和内容 )返回时 有相应更改时
                if (projectSettingView != null && projectSettingView.editable){
                    // updateProjectInfo is called only when at least one value differs
                    // from the shown text. Example: title unchanged but description edited still
                    // triggers one update.
                    if (!titleContent.equals(subjectView.getText().toString()) || !descriptionContent.equals(descriptionView.getText().toString())){
                        projectSettingView.updateProjectInfo(titleContent, descriptionContent);
                    }
                }
            }
        }else{
            // Each time the fragment is hidden this flag is reset to "false".
            UserInfoStorage.putString("DescriptionClickFinish", "false");
        }
    }

    @Override
    protected void onFirstShow() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.project_setting_header_back:
                goBackInFragments();
                break;
            case R.id.iv_iswatch:
                projectSettingView.toggleWatch();
                break;
            case R.id.tv_subject: {
                /**
                 * 记录进入编辑页面前的title
                 */
                UserInfoStorage.putString("initialTitleContent", subjectView.getText().toString());
                // These keys are written before pushFragment, so they are already in storage when
                // the edit fragment starts.
                UserInfoStorage.putString("DesComeFromPage", "projectSetting");
                UserInfoStorage.putString("WorkItemInsertionHintChild", "false");
                pushFragment(TitleEditFragment.class);
            }
                break;
            case R.id.tv_description: {
                UserInfoStorage.putString("initialDescriptionContent", descriptionView.getText().toString());
                UserInfoStorage.putString("DesComeFromPage", "projectSetting");
                UserInfoStorage.putString("WorkItemInsertionHintChild", "false");
                pushFragment(DescriptionEditFragment.class);
            }
                break;
            /*
            ITERATION, MODULE, DOMAINS
             */
            case R.id.tv_milestone: {
                // Exactly one of the three flags is set to "true" before opening the shared
                // ProjectIterationModuleFragment; writing all three replaces any earlier choice.
                UserInfoStorage.putString("iteration", "true");
                UserInfoStorage.putString("module", "false");
                UserInfoStorage.putString("domains", "false");
                pushFragment(ProjectIterationModuleFragment.class);
            }
                break;
            case R.id.tv_module: {
                UserInfoStorage.putString("iteration", "false");
                UserInfoStorage.putString("module", "true");
                UserInfoStorage.putString("domains", "false");
                pushFragment(ProjectIterationModuleFragment.class);
            }
                break;
            case R.id.tv_domain: {
                UserInfoStorage.putString("iteration", "false");
                UserInfoStorage.putString("module", "false");
                UserInfoStorage.putString("domains", "true");
                pushFragment(ProjectIterationModuleFragment.class);
            }
                break;
            case R.id.tv_assigner:
                // The assigner row opens the member list fragment, which has its own add-member
                // flow.
                pushFragment(ProjectMemberFragment.class);
                break;
            case R.id.tv_authority:
                pushFragment(ProjectAuthorityFragment.class);
                break;
            case R.id.tv_delete_project:
                // Deletion takes two confirmations: confirming this dialog only opens
                // showDeleteConfirmDialog, and the request is sent from the second dialog.
                DevCloudDialog devCloudDialog = new DevCloudDialog(getActivity());
                devCloudDialog.setBodyText(getActivity().getString(R.string.delete_project));
                devCloudDialog.setLeftButton(getActivity().getResources().getString(R.string.devcloud_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                devCloudDialog.setRightButton(getActivity().getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        //弹出再次确认删除框
                        showDeleteConfirmDialog();
                    }
                });
                devCloudDialog.show();
                break;
        }
    }

    /**
     * 弹出再次确认删除框
     */
    private void showDeleteConfirmDialog() {
        DevCloudDialog confirmDelete = new DevCloudDialog(getActivity());
        confirmDelete.setBodyText(getActivity().getString(R.string.againto_verify_delete_project));
        confirmDelete.setLeftButton(getActivity().getResources().getString(R.string.devcloud_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        confirmDelete.setRightButton(getActivity().getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The uuid is read from storage when the second confirm is tapped, and the same
                // value goes both into the request and into the callback.
                Map param = new HashMap();
                param.put("project_uuid", UserInfoStorage.getString("project_uuid", ""));
                // Passing the uuid to the callback means the default-project check compares
                // against the project that was actually deleted, even if "project_uuid" in storage
                // changes before the response arrives.
                MobileHttpService.getInstance().request(new DeleteProjectImpl(UserInfoStorage.getString("project_uuid", "")), "hDeleteProject", param);
                dialogInterface.dismiss();
            }
        });
        confirmDelete.show();
    }

    /**
     * 删除项目成功处理，返回项目首页
     */
    private class DeleteProjectImpl extends MobileHttpService.BaseHttpCallback {
        /**
         * Fixed at construction, so the comparison in onResponse does not depend on later storage
         * writes.
         */
        private String projectUuid;

        public DeleteProjectImpl(String projectUuid) {
            this.projectUuid = projectUuid;
        }

        @Override
        public void onFailure(BaseException ex) {
            super.onFailure(ex);
        }

        @Override
        public void onResponse(RetrofitResponse<String> retrofitResponse) {
            super.onResponse(retrofitResponse);
            String response = retrofitResponse.getBody();
            // An empty or missing body is ignored, so the user gets no message and stays on this
            // screen.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String resultStatus = responseObject.getString("status");
                    if (TextUtils.equals(resultStatus, "success")) {
                        // 删除项目成功通知首页刷新
                        DevCloudBusManager.postEvent(new DeleteProjectEvent(true));
                        // Both flags are set to "true" so other screens know to fetch their
                        // project and await-work-item data again.
                        UserInfoStorage.putString("needRequestProject", "true");
                        UserInfoStorage.putString("needRequestAwaitWorkItem", "true");
                        // popFragmentsByName is called before goBackInFragments, so the navigation
                        // afterwards does not land on a screen for the deleted project.
                        ProjectSettingFragmentN.this.getFragmentManagement().popFragmentsByName(ProjectSettingFragmentN.class);
                        // 判断当前删除的项目是否是本地保存的默认项目
                        String delProjectUuid = this.projectUuid;
                        // The deleted uuid is compared with the default project saved in
                        // preferences, and the saved entries are cleared only when the two match.
                        if (delProjectUuid.equals(PreferencesUtils.getStringWithDefault(ProjectSettingFragmentN.this.getActivity(), "projectUUID", ""))) {
                            ProjectSettingFragmentN.this.clearProjectPreferences();
                        }
                        ProjectSettingFragmentN.this.goBackInFragments();
                    } else {
                        // Any status other than "success" is treated as an error, and error.reason
                        // is shown as a message.
                        JSONObject errorObject = responseObject.getJSONObject("error");
                        String errorReason = errorObject.getString("reason");
                        ViewController.getInstance().showMessage(errorReason);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks status, error or reason, ends up here and
                    // is only logged.
                    DevCloudLog.error("ProjectSettingFragment", e.getMessage());
                }
            }
        }
    }

    /**
     * 点击删除当前默认项目成功后，commom文件中保存的相应的缓存数据置空
     */
    private void clearProjectPreferences() {
        // The response can come back after the fragment has lost its activity; the null check then
        // skips the clearing, because preferences need a Context.
        if (getActivity() != null) {
            // Five default-project keys are blanked together so that no partial default, such as a
            // name without a uuid, remains.
            PreferencesUtils.putString(getActivity(), "projectUUID", "");
            PreferencesUtils.putString(getActivity(), "workItemType", "");
            PreferencesUtils.putString(getActivity(), "workItemTypeId", "");
            PreferencesUtils.putString(getActivity(), "projectType", "");
            PreferencesUtils.putString(getActivity(), "projectName", "");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(projectSettingView != null){
            // The view's WebView is released and the reference dropped, so a second onDestroy does
            // nothing.
            projectSettingView.destroyWebView();
            projectSettingView = null;
        }
    }
}
