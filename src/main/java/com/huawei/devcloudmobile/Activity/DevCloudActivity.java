/*
 * Main screen after login, built on the fragment stack of DevCloudBaseActivity. onCreate sends a
 * shared-file launch without a stored login status to the splash screen and otherwise starts push.
 * onPostCreate picks the home tab and opens any push link in the launch intent, and onNewIntent
 * does the same for later intents. Activity results go to the push component and, for request code
 * 0, to the QR code parser, which stores the scanned ids and pushes the matching page. Push
 * messages and zone changes arrive through handlePushMessage and showChangeZoneDialog, and
 * PermissionHelper reaches the annotated methods by request codes 10 and 11.
 */
package com.huawei.devcloudmobile.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.AddVoiceAttachmentFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudJoinClassFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudReceivingJobFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectSummaryFragment;
import com.huawei.devcloudmobile.Push.PushUtil;
import com.huawei.devcloudmobile.Push.pushMsg.PushMsgManager;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.LaunchAppUtils;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.permission.PermissionFailed;
import com.huawei.devcloudmobile.Util.permission.PermissionSucceed;
import com.huawei.devcloudmobile.View.DevCloudHome;

/**
 * 登录后的主界面：闪屏页和登录页启动它，首页的初始标签由CurrentPage决定。
 */
public class DevCloudActivity extends DevCloudBaseActivity {

    /**
     * 登录后注册推送（用户关闭推送时不注册），Token由推送接收器上传
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 分享文件打开本页时若没有保存的登录，与启动应用时一样经闪屏页登录（分享的文件不随之带过去）
        int loginStatus = PreferencesUtils.getInt(this, "selfLoginStatus");
        // The redirect applies only when the first page is not the home fragment, as after a
        // shared-file launch, and the stored status is neither 1 nor 2; a normal launch is never
        // redirected here.
        if (!(getFragmentManagement().getFragment(0) instanceof DevCloudFragment) && loginStatus != 1 && loginStatus != 2) {
            startActivity(new Intent(this, DevSplashScreenActivity.class));
            finish();
            // Returning early keeps push from being started for an activity that is already
            // finishing.
            return;
        }
        PushUtil.initPush(this);
    }

    /**
     * 首页的View在onStart之后才创建，所以在此选择初始标签
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 分享打开时第一个页面不是首页，首页稍后打开时自己选择标签
        if (getFragmentManagement().getFragment(0) instanceof DevCloudFragment) {
            // "1": 有待办，显示待办页；"0": 显示项目页
            String currentPage = UserInfoStorage.getString("CurrentPage", "0");
            // Any CurrentPage value other than "1", including the default "0" when the key is
            // unset, selects the project tab.
            getHome().setTabSelection(TextUtils.equals(currentPage, "1") ? DevCloudHome.TAB_AWAIT : DevCloudHome.TAB_PROJECT);
        }
        // Handles the launch intent; intents that arrive while the activity already exists come
        // through onNewIntent instead.
        openPushUri(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openPushUri(intent);
    }

    /**
     * 点击推送通知打开本页时，按通知的URI打开工作项详情或消息页
     */
    private void openPushUri(Intent intent) {
        if (PushUtil.isDevCloudPushUri(intent.getAction(), intent.getData())) {
            PushMsgManager.getInstance().dispatch(this, intent.getData());
        }
    }

    /**
     * 华为推送连接出错时的解决结果交给推送组件；请求码0是扫描二维码（QRCodeUtils.openCapture）的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is reported to the push component first, whatever its request code.
        PushUtil.reportActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            openQrCode(data.getStringExtra("result"));
        }
    }

    /**
     * 二维码内容：devcloud://project/<项目uuid>（项目二维码页生成）、devcloud://class/<课堂id>、
     * devcloud://job/<课堂id>/<作业id>；记下id后打开加入项目、加入课堂或领取作业页，其他内容只提示
     */
    private void openQrCode(String code) {
        String[] parts = code != null && code.startsWith("devcloud://")
                ? code.substring("devcloud://".length()).split("/") : new String[0];
        if (parts.length == 2 && TextUtils.equals(parts[0], "project")) {
            // The page is pushed by its class alone, with no arguments; the id is written to
            // UserInfoStorage before the push.
            UserInfoStorage.putString("project_uuid", parts[1]);
            addFragment(ProjectSummaryFragment.class);
        } else if (parts.length == 2 && TextUtils.equals(parts[0], "class")) {
            UserInfoStorage.putString("class_id", parts[1]);
            addFragment(DevCloudJoinClassFragment.class);
        } else if (parts.length == 3 && TextUtils.equals(parts[0], "job")) {
            UserInfoStorage.putString("class_id", parts[1]);
            UserInfoStorage.putString("job_id", parts[2]);
            addFragment(DevCloudReceivingJobFragment.class);
        } else {
            ToastUtils.showToast(getString(R.string.devcloud_qrcode_unknown));
        }
    }

    private DevCloudHome getHome() {
        return ((DevCloudFragment) getFragmentManagement().getFragment(0)).getHome();
    }

    /**
     * 推送消息来自其他区域时提示切换区域：确认后记下该区域并回到登录页重新登录。
     */
    public void showChangeZoneDialog(String title, String message, final String host) {
        // Without a message the dialog shows only the title; otherwise it shows the title and the
        // message on two lines.
        String text = TextUtils.isEmpty(message) ? title : title + "\n" + message;
        getFragmentManagement().showTwoButtonDialog(text, getString(R.string.cancel),
                getString(R.string.devcloud_confirm), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // host是推送消息所属区域的编号（见PushMessageHandle）
                        int zone = Integer.parseInt(host);
                        // A negative zone number still logs out but keeps the current environment
                        // and the saved region.
                        if (zone >= 0) {
                            Constants.setEnvironment(zone);
                            PreferencesUtils.putInt(DevCloudActivity.this, "current_region", zone);
                        }
                        getFragmentManagement().logout();
                    }
                });
    }

    /**
     * 消息推送：回到首页的消息标签并刷新消息列表。
     */
    public void handlePushMessage(String type, String tip) {
        // Written first, so the flag is already in place before the pages are popped and the
        // message tab is shown.
        UserInfoStorage.putString("needRequestMessage", "true");
        getFragmentManagement().popUntil(DevCloudFragment.class);
        // popUntil can leave another page at the bottom, for example after a shared-file launch,
        // so the tab is set only when the bottom page is the home fragment.
        if (getFragmentManagement().getFragment(0) instanceof DevCloudFragment) {
            getHome().setTabSelection(DevCloudHome.TAB_MESSAGE);
        }
        if (!TextUtils.isEmpty(tip)) {
            ToastUtils.showToast(tip);
        }
    }

    /* 拍照（相机、录音、存储权限） */
    @PermissionSucceed(requestCode = 10)
    @NotProguard
    public void takePicture() {
        // PermissionHelper calls this by its annotation only after request code 10 is granted;
        // that lookup by name is why these methods carry NotProguard.
        LaunchAppUtils.getInstance().takePhoto(this);
    }

    @PermissionFailed(requestCode = 10)
    @NotProguard
    public void denyTakePicture() {
        // Reached when request code 10 is denied; it shows an alert and opens no camera.
        getFragmentManagement().showAlert(getString(R.string.devcloud_no_permisson_for_camera_recorder));
    }

    /* 录音（录音、存储权限） */
    @PermissionSucceed(requestCode = 11)
    @NotProguard
    public void addVoice() {
        // Same scheme for code 11: the voice page opens only once its permissions are granted.
        addFragment(AddVoiceAttachmentFragment.class);
    }

    @PermissionFailed(requestCode = 11)
    @NotProguard
    public void denyAddVoice() {
        getFragmentManagement().showAlert(getString(R.string.devcloud_no_permisson_for_record));
    }
}
