/*
 * Turns a choice in the photo and attachment dialog into an action on the host activity.
 * getExecutor picks one executor per PhotoDialogEnum value. Each executor first dismisses the
 * shared dialog. It then either requests runtime permissions, opens an album or file picker, or
 * opens the voice-attachment fragment. Any outcome arrives later through the activity's own result
 * or permission callbacks, not through this class.
 */
package com.huawei.devcloudmobile.View.Executor;

import android.content.Intent;

import com.huawei.devcloudmobile.Activity.AlbumActivity;
import com.huawei.devcloudmobile.Activity.DevCloudBaseActivity;
import com.huawei.devcloudmobile.Activity.FileChooserActivity;
import com.huawei.devcloudmobile.FragmentController.Fragment.AddVoiceAttachmentFragment;
import com.huawei.devcloudmobile.FragmentController.FragmentRegister;
import com.huawei.devcloudmobile.Media.shortVideo.cameralibrary.util.CheckPermission;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.View.Dialog.DevCloudDialog;
import com.huawei.devcloudmobile.View.Item.DialogItemEnum.PhotoDialogEnum;
import com.huawei.devcloudmobile.View.Item.ItemBuilder.FormedListItem;

public class PhotoDialogItemExecutor {

    /**
     * Permissions requested before taking a picture; the camera entry is what sets this set apart
     * from recordPermissions.
     */
    private static final String[] takePicturePermissions = {
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    private static final String[] recordPermissions = {
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Both fields are set once in the constructor and shared by every executor this instance
     * creates, so all executors act on the same dialog and activity.
     */
    private DevCloudDialog dialog;
    private DevCloudBaseActivity activity;

    public PhotoDialogItemExecutor(DevCloudBaseActivity activity, DevCloudDialog dialog) {
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * Returns a new executor on each call. Enum values without a case get a no-op executor, so
     * choosing such an item does not even close the dialog. A null dialogItem makes the switch
     * throw NullPointerException.
     */
    public ItemExecutorInterface<PhotoDialogEnum> getExecutor(PhotoDialogEnum dialogItem) {
        switch (dialogItem) {
            case TAKE_PICTURE:
                return new TakePictureExecutor();
            case GET_PICTURE:
                return new GetPictureExecutor();
            case GET_FILE:
                return new GetFileExecutor();
            case ADD_VOICE:
                return new AddRecordExecutor();
        }

        return new ItemExecutorInterface<PhotoDialogEnum>() {
            @Override
            public void execute(FormedListItem<PhotoDialogEnum> formedListItem, Object... args) {

            }
        };
    }

    private class TakePictureExecutor implements ItemExecutorInterface<PhotoDialogEnum> {

        @Override
        public void execute(FormedListItem<PhotoDialogEnum> formedListItem, Object... args) {
            // No picture is taken here: the dialog closes and only the permission request, with
            // code 10, is made.
            dialog.dismiss(true);

            PermissionHelper.requestPermissions(activity, 10, takePicturePermissions);
        }
    }

    private class GetPictureExecutor implements ItemExecutorInterface<PhotoDialogEnum> {

        @Override
        public void execute(FormedListItem<PhotoDialogEnum> formedListItem, Object... args) {
            dialog.dismiss(true);

            AlbumActivity.start(activity, 9, 101);
        }
    }

    private class GetFileExecutor implements ItemExecutorInterface<PhotoDialogEnum> {

        @Override
        public void execute(FormedListItem<PhotoDialogEnum> formedListItem, Object... args) {
            dialog.dismiss(true);

            Intent intent = new Intent(activity, FileChooserActivity.class);
            // Request code 102 lets the activity's onActivityResult tell the chosen file apart
            // from other results.
            activity.startActivityForResult(intent, 102);
        }
    }

    private class AddRecordExecutor implements ItemExecutorInterface<PhotoDialogEnum> {

        @Override
        public void execute(FormedListItem<PhotoDialogEnum> formedListItem, Object... args) {
            // Unlike the other three executors, this one passes false to dismiss.
            dialog.dismiss(false);

            // From Marshmallow on, permissions are granted at run time, so only the request (code
            // 11) is made here and the fragment is not opened. On older versions the recording
            // permission is checked directly, and the code either opens AddVoiceAttachmentFragment
            // or shows the no-permission alert.
            if (Utils.isAtLeastMarshmallow()) {
                PermissionHelper.requestPermissions(activity, 11, recordPermissions);
            } else {
                if (CheckPermission.hasRecordPermission()) {
                    activity.getFragmentManagement().startFragment(new FragmentRegister(
                            AddVoiceAttachmentFragment.class));
                } else {
                    activity.getFragmentManagement().showAlert(activity.getString(R.string.devcloud_no_permisson_for_record));
                }
            }
        }
    }
}
