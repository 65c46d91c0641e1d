/*
 * Hosts the app's page stack. onCreate builds a FragmentManagement, publishes it through the
 * ViewController singleton, registers with push and with a connectivity receiver, and pushes the
 * first page. Key, touch, activity-result and permission events are forwarded to the fragment
 * stack or to PermissionHelper. onDestroy undoes each registration and clears the singleton's
 * reference.
 */
package com.huawei.devcloudmobile.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemInsertionFragment;
import com.huawei.devcloudmobile.FragmentController.FragmentManagement;
import com.huawei.devcloudmobile.FragmentController.FragmentRegister;
import com.huawei.devcloudmobile.FragmentController.Interface.ActivityInterface;
import com.huawei.devcloudmobile.FragmentController.Interface.FragmentInterface;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.Push.pushMsg.PushMsgManager;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Receiver.NetStateReceiver;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.View.Executor.ListItemExecutor;

/**
 * 承载Fragment栈的Activity。<br>
 * 页面都是FragmentManagement管理的Fragment，首页DevCloudFragment在栈底。
 */
public class DevCloudBaseActivity extends BaseActivity implements ActivityInterface, NetStateReceiver.NetStateCallback {

    private FragmentManagement fragmentManagement;

    private NetStateReceiver netStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devcloud);
        // Created and initialised before anything else runs, because addFragment and every
        // forwarded event dereference this field.
        fragmentManagement = new FragmentManagement(this);
        fragmentManagement.initialize();
        // Other classes reach the stack through this shared reference, which onDestroy sets back
        // to null.
        ViewController.getInstance().setFragmentManagement(fragmentManagement);
        // 列表项点击时通过此Activity打开页面
        new ListItemExecutor(this);
        PushMsgManager.getInstance().register(this);
        // 从其他应用分享文件打开时，第一个页面是新建工作项页（它从本Activity的Intent读取文件）
        String action = getIntent().getAction();
        boolean shared = Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
        // A share launch starts with the work item page instead of the home page, so
        // DevCloudFragment is then not at position 0; DevCloudActivity checks for that case.
        addFragment(shared ? WorkItemInsertionFragment.class : DevCloudFragment.class);
        netStateReceiver = new NetStateReceiver(this);
        // The receiver reports disconnection through onDisconnected; this registration is undone
        // in onDestroy.
        registerReceiver(netStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 网络断开时提示
     */
    @Override
    public void onDisconnected() {
        fragmentManagement.showNetworkError();
    }

    @Override
    public FragmentManagement getFragmentManagement() {
        return fragmentManagement;
    }

    /**
     * 压入一个页面
     */
    public void addFragment(Class<? extends FragmentInterface> clazz) {
        fragmentManagement.startFragment(new FragmentRegister(clazz));
    }

    /**
     * The dispatcher calls the window's superDispatchKeyEvent itself, then the top fragment.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return fragmentManagement.onKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches also go through FragmentManagement, and its return value is what the framework
        // receives.
        return fragmentManagement.onMotionEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the fragment stack after the activity's own handling, whatever the request
        // code.
        fragmentManagement.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 处理方法（@PermissionSucceed/@PermissionFailed）按实际类查找，写在子类DevCloudActivity中
        PermissionHelper.dispatchResult(this, requestCode, permissions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each step undoes one from onCreate; the shared reference is cleared last, so other code
        // no longer reaches the released stack.
        unregisterReceiver(netStateReceiver);
        PushMsgManager.getInstance().unregister(this);
        fragmentManagement.cancelToast();
        fragmentManagement.release();
        ViewController.getInstance().setFragmentManagement(null);
    }
}
