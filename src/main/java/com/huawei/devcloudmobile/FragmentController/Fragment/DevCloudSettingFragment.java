/*
 * Shows the settings screen: help, privacy and about entries that push other fragments, a cache
 * row that deletes a "DevCloud" folder on external storage, and a push-notification toggle.
 * Storage permission is requested under code 13 whenever the view is created. The grant callback
 * shows the folder size and makes the cache row clickable. The deny callback shows 0.0MB, disables
 * the row and shows a toast. Clearing runs on an RxJava io thread and reports back on the main
 * thread through a Disposable that onDestroy disposes, while the toggle stores a per-user flag and
 * starts or removes push registration.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.Push.PushUtil;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.permission.PermissionFailed;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.Util.permission.PermissionSucceed;
import com.huawei.devcloudmobile.View.DevCloudSetting;
import com.huawei.devcloudmobile.componentlib.router.Router;
import com.huawei.devcloudmobile.componentservice.push.PushService;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class DevCloudSettingFragment extends BaseFragment implements View.OnClickListener {
    private DevCloudSetting settingView;
    private TextView clearCacheText;
    private TextView cacheSizeText;
    private RelativeLayout clearDataLayout;
    private ImageButton pushAuthorityButton;
    /**
     * Holds the running clear-cache subscription so onDestroy can dispose it and no result reaches
     * the label after the screen is gone.
     */
    private Disposable clearCacheDisposable;

    private final static String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settingView =(DevCloudSetting) View.inflate(getContext(), R.layout.fragment_setting, null);
        return settingView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settingView.setClickListener(this);
        // Both fields look up tv_cache_data_size, so the clearing message and the size share one
        // label.
        clearCacheText = settingView.findViewById(R.id.tv_cache_data_size);
        cacheSizeText = settingView.findViewById(R.id.tv_cache_data_size);
        clearDataLayout = settingView.findViewById(R.id.rl_clear_data);
        pushAuthorityButton = settingView.findViewById(R.id.push_authority_button);
        // Requested on each view creation; the annotated grant and deny methods below receive the
        // result.
        PermissionHelper.requestPermissions(DevCloudSettingFragment.this, 13, storagePermissions);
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
        settingView.onLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_devcloud_help:
                pushFragment(DevCloudHelpFragment.class);
                break;
            case R.id.rl_clear_data:
                // The label reads as clearing until the background delete finishes.
                clearCacheText.setText(getString(R.string.is_clearing_cache));
                clearCacheDisposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // Runs on Schedulers.io(); true emits a value and false becomes an error.
                        // Both main-thread consumers set the label to 0.0MB, so the label reads
                        // the same whether the delete succeeded or not.
                        Boolean result = deleteRecursive(Environment.getExternalStorageDirectory() + File.separator + "DevCloud", true);
                        if (result) {
                            emitter.onNext(result);
                        } else {
                            emitter.onError(new Exception());
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        clearCacheText.setText("0.0MB");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        clearCacheText.setText("0.0MB");
                    }
                });
                break;
            case R.id.devcloud_setting_header_back:
                closePage();
                break;
            case R.id.push_authority_button:
                boolean enabled;
                // The button's selected state is the toggle's only state: the new value is the
                // opposite of the current one, and the button is updated before anything is
                // stored.
                if (pushAuthorityButton.isSelected()) {
                    enabled = false;
                    pushAuthorityButton.setSelected(false);
                } else {
                    enabled = true;
                    pushAuthorityButton.setSelected(true);
                }

                // With no stored user id, the default "-1" comes back and only the button changes;
                // nothing is saved and push is left alone. For user id "AbC" the key is "abcpush",
                // holding 1 when enabled and 0 when disabled.
                String userId = UserInfoStorage.getString("user_id", "-1");
                if (!"-1".equals(userId)) {
                    if (enabled) {
                        PreferencesUtils.putInt(getActivity(), userId.toLowerCase() + "push", 1);
                        PushUtil.initPush(getContext());
                    } else {
                        PreferencesUtils.putInt(getActivity(), userId.toLowerCase() + "push", 0);
                        PushUtil.deletePushToken();
                    }
                }
                break;
            case R.id.tv_privacy:
                pushFragment(DevCloudPrivacyFragment.class);
                break;
            case R.id.tv_about:
                pushFragment(DevCloudAboutFragment.class);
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
        // Disposing stops a pending clear from updating the label after destruction.
        if (clearCacheDisposable != null && !clearCacheDisposable.isDisposed()) {
            clearCacheDisposable.dispose();
        }
        // The push service is looked up through Router by its class name and told to stop when
        // this screen is destroyed.
        PushService pushService = (PushService) Router.getInstance().get(PushService.class.getName());
        pushService.onDestroy();
        if (settingView != null) {
            settingView.destroyWebView();
            settingView = null;
        }
    }

    /**
     * Deletes depth first: children are removed by recursive calls, and a directory itself is
     * deleted only if its listing is empty afterwards. An empty or null path returns true without
     * doing anything. With isDelete false, the contents go but the given path is kept. Child
     * results are ignored, so false comes only from an exception at this level, for example
     * iterating a null listFiles() result.
     */
    public Boolean deleteRecursive(String deleteDir, boolean isDelete) {
        if (!TextUtils.isEmpty(deleteDir)) {
            try {
                File dir = new File(deleteDir);
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    for (int index = 0; index < files.length; index++) {
                        deleteRecursive(files[index].getAbsolutePath(), true);
                    }
                }
                if (isDelete) {
                    if (!dir.isDirectory()) {
                        dir.delete();
                    } else {
                        if (dir.listFiles().length == 0) {
                            dir.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                DevCloudLog.error("DevCloudQrCodeFragment", e.getMessage());
                return false;
            }
        }
        return true;
    }

    @PermissionSucceed(requestCode = 13)
    @NotProguard
    public void grantWritePermisson() {
        clearDataLayout.setClickable(true);
        // Measures the same folder that the clear action deletes, then formats the byte count with
        // Utils.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "DevCloud");
        String cacheSize = Utils.formatFileSize(Utils.getDirectorySize(file));
        cacheSizeText.setText(cacheSize);
    }

    @PermissionFailed(requestCode = 13)
    @NotProguard
    public void denyWritePermisson() {
        // Without permission the size cannot be read, so 0.0MB is shown and the clear row stops
        // reacting to clicks.
        cacheSizeText.setText("0.0MB");
        clearDataLayout.setClickable(false);
        getFragmentManagement().showToast(getString(R.string.lack_storage_permission_please_grant_permission));
    }
}
