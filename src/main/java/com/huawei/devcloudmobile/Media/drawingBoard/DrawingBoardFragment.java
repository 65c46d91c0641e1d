/*
 * A full-screen portrait camera page. Its camera view is wired up only after the camera permission
 * request made in onCreateView succeeds, so every camera call is null-guarded. Lifecycle callbacks
 * drive that view: becoming visible resumes it, onPause pauses it, and onDestroy releases it and
 * undoes the window changes. Another permission request on each resume shows a blocking dialog on
 * denial, and that dialog closes the page. The nested listener stores a taken photo or recorded
 * video in UserInfoStorage and then pushes CreateWorkItemFragment. A finished recording may show a
 * guide page, during which the back key is swallowed.
 */
package com.huawei.devcloudmobile.Media.drawingBoard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.CreateWorkItemFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.VoiceData;
import com.huawei.devcloudmobile.GuidePage.GuidePage;
import com.huawei.devcloudmobile.GuidePage.GuidePageManager;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.Media.drawingBoard.listener.CameraViewListener;
import com.huawei.devcloudmobile.Media.drawingBoard.views.DBCameraView;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.permission.PermissionFailed;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.Util.permission.PermissionSucceed;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DrawingBoardFragment extends BaseFragment implements DBCameraView.RecordFinishListener {
    final String tag = DrawingBoardFragment.class.getName();
    /**
     * Requested with code 10 once, when the view is created; success is what attaches the camera
     * view.
     */
    private static final String[] CAMERA_PERMISSIONS = new String[] {Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Requested with code 14 on every onResume; denial ends in a dialog that closes the page.
     */
    private static final String[] CAMERA_RECORD_PERMISSIONS = new String[] {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Stays null until request 10 is granted, which is why every use below checks for null first.
     */
    private DBCameraView cameraView;
    /**
     * Kept from onAttach so onDestroy can reach the window through it.
     */
    private Activity activity;
    private RelativeLayout rootView;
    /**
     * Shared key for GuidePageManager, used both by showGuidePage and by the back-key check.
     */
    private String guideKey = "guideDrawingBoard";
    /**
     * Set on the first finished recording and never cleared here; once true, the back key is
     * swallowed for as long as the guide should still show.
     */
    private boolean guideShown = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the returned root carries no container layout params.
        rootView = (RelativeLayout)View.inflate(getContext(), R.layout.activity_drawingboard, null);
        PermissionHelper.requestPermissions(this, 10, CAMERA_PERMISSIONS);

        // Whenever the system bars change visibility, they are hidden again, which keeps the page
        // full screen. onDestroy removes this listener.
        this.getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
            new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    DrawingBoardFragment.this.hideSystemUi();
                }
            }
        );
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DevCloudLog.debug("isVisibleToUser:" + isVisibleToUser);

        if (isVisibleToUser) {
            // Each time the page becomes visible it forces full screen and portrait; onDestroy
            // clears the full-screen flag again.
            this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (cameraView != null) {
                cameraView.resume();
            }
        }
    }

    @PermissionSucceed(requestCode = 10)
    @NotProguard
    public void grantCameraPermisson() {
        DevCloudLog.debug(tag, "takephoto grantCameraPermisson");
        // The camera view is looked up only here, so it exists only after permission was granted.
        cameraView = (DBCameraView)rootView.findViewById(R.id.cameraView);
        cameraView.setOnCameraViewListener(new DrawingBoardCameraListener(this));
        cameraView.setRecordFinishListener(this);
        cameraView.start();
    }

    @PermissionFailed(requestCode = 10)
    @NotProguard
    public void denyCameraPermisson() {
        DevCloudLog.debug(tag, "takephoto denyCameraPermisson");
        // If the first request is denied, the page is left through closePage.
        closePage();
    }

    @Override
    public void onResume() {
        super.onResume();
        PermissionHelper.requestPermissions(this, 14, CAMERA_RECORD_PERMISSIONS);
    }

    @PermissionSucceed(requestCode = 14)
    @NotProguard
    public void grantCameraAndRecordPermisson() {
        DevCloudLog.debug(tag, "grantCameraAndRecordPermisson");
    }

    @PermissionFailed(requestCode = 14)
    @NotProguard
    public void denyCameraAndRecordPermisson() {
        DevCloudLog.debug(tag, "denyCameraAndRecordPermisson");
        // The dialog cannot be cancelled, so its confirm button, which closes the page, is the
        // only way out.
        showCameraPermissionDialog();
    }

    private void showCameraPermissionDialog() {
        DevCloudDialog deviceConfigDialog = new DevCloudDialog(getContext());
        deviceConfigDialog.setBodyText(getString(R.string.devcloud_no_permisson_for_camera_recorder));
        deviceConfigDialog.setCanceledOnTouchOutside(false);
        deviceConfigDialog.setCancelable(false);
        deviceConfigDialog.setMiddleButton(getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DrawingBoardFragment.this.closePage();
            }
        });
        deviceConfigDialog.show();
    }

    // 隐藏状态栏和导航栏，全屏显示
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = this.getActivity().getWindow().getDecorView();
            decorView.setFitsSystemWindows(false);
            decorView.setSystemUiVisibility(5894);
        } else {
            View decorView = this.getActivity().getWindow().getDecorView();
            decorView.setFitsSystemWindows(false);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // true means the key was consumed.
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the guide page may still show after a recording, back is swallowed, so neither
            // the camera nor the fragment handles it.
            if (guideShown && GuidePageManager.shouldShow(getActivity(), guideKey)) {
                return result;
            }
            // Back goes to the camera view whenever it exists, so super only sees back before
            // permission was granted.
            if (cameraView != null) {
                cameraView.onBackPressed();
                return result;
            }
        }

        result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The methods annotated with request codes 10 and 14 are not called anywhere else in this
        // class, so this forwarding is what runs them.
        PermissionHelper.dispatchResult(this, requestCode, permissions);
    }

    @Override
    public void onDestroy() {
        // Undoes the window changes made in onCreateView and setUserVisibleHint, so the host
        // activity does not stay full screen.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (cameraView != null) {
            cameraView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.pause();
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 12306 is handled; anything else is ignored.
        if (requestCode == 12306 && resultCode == Activity.RESULT_OK) {
            if (cameraView != null) {
                List<ImageInfo> list = (List<ImageInfo>)data.getSerializableExtra("NewImageList");
                // Only a list of exactly one image is loaded; for example, a list of two images
                // leaves the camera view unchanged.
                if (list != null && list.size() == 1) {
                    ImageInfo imageInfo = list.get(0);
                    cameraView.loadImage(imageInfo.getFile());
                }
            }
        }
    }

    @Override
    public void onRecordFinished() {
        // Set before the guide is shown, so the back-key check already applies while the guide is
        // up.
        guideShown = true;
        showGuidePage();
    }

    private void showGuidePage() {
        // Does nothing once GuidePageManager reports this key as no longer to be shown.
        if (GuidePageManager.shouldShow(getActivity(), guideKey)) {
            GuidePage guidePage =
                new GuidePage.Builder(getActivity())
                    .setLayoutId(R.layout.guide_create_workitem)
                    .setClickViewId(R.id.tv_create_workitem_cancel)
                    .setBackgroundRes(R.mipmap.guide_voice)
                    .setPageTag(guideKey)
                    .build();
            guidePage.show();
        }
    }

    /**
     * A static nested class, so it reaches the fragment only through the reference it is given.
     */
    static class DrawingBoardCameraListener implements CameraViewListener {
        final DrawingBoardFragment fragment;

        DrawingBoardCameraListener(DrawingBoardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPhotoTaken(Bitmap bitmap, String savePath, List<VoiceData> voiceDataList) {
            // Only one bitmap is kept under this key; the previous one is recycled before it is
            // replaced, unless it is already recycled.
            Bitmap oldImageBitmap = (Bitmap)UserInfoStorage.getObject("imageBitmap");
            if (oldImageBitmap != null && !oldImageBitmap.isRecycled()) {
                oldImageBitmap.recycle();
            }

            UserInfoStorage.putObject("imageBitmap", bitmap);
            // Keyed by file path, so for duplicate paths the last duration wins.
            Map voiceDiscribes = new HashMap();
            // Each non-empty file name is followed by "。"; for example, the names "a", "", "b"
            // give "a。b。".
            StringBuilder voiceResultBuilder = new StringBuilder();
            Iterator voiceIterator = voiceDataList.iterator();

            while(voiceIterator.hasNext()) {
                VoiceData voiceData = (VoiceData)voiceIterator.next();
                voiceDiscribes.put(voiceData.getFilePath(), voiceData.getDurationMillis());
                if (!TextUtils.isEmpty(voiceData.getFileName())) {
                    voiceResultBuilder.append(voiceData.getFileName()).append("。");
                }
            }

            // Both results are stored before CreateWorkItemFragment is pushed.
            UserInfoStorage.putMap("voiceFiles", voiceDiscribes);
            UserInfoStorage.putString("voiceRecognizeResult", voiceResultBuilder.toString());
            this.fragment.pushFragment(CreateWorkItemFragment.class);
        }

        @Override
        public void onVideoRecorded(String videoPath) {
            // A single path string under its own key, separate from the photo results.
            UserInfoStorage.putString("videoFiles", videoPath);
            this.fragment.pushFragment(CreateWorkItemFragment.class);
        }

        @Override
        public void onFinish() {
            DevCloudLog.debug(this.fragment.tag, "takephoto finish");
            // Closes the page without storing anything, unlike the photo and video callbacks.
            this.fragment.closePage();
        }

        static class CameraPermissionDeniedConsumer implements Consumer {
            DrawingBoardCameraListener listener;

            public void showPermissionDeniedDialog(String message) throws Exception {
                DevCloudDialog dialog = new DevCloudDialog(this.listener.fragment.getContext());
                dialog.setBodyText(this.listener.fragment.getResources().getString(R.string.devcloud_no_permisson_for_camera));
                dialog.setMiddleButton(this.listener.fragment.getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraPermissionDeniedConsumer.this.listener.onFinish();
                    }
                });
                dialog.show();
            }

            @Override
            public void accept(Object value) throws Exception {
                this.showPermissionDeniedDialog((String)value);
            }
        }

        static class CameraErrorSource implements ObservableOnSubscribe<String> {
            CameraErrorSource() {
            }

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                emitter.onNext("openCamera error");
            }
        }
    }
}
