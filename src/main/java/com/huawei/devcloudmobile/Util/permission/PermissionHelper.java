/*
 * Requests runtime permissions for an Activity or a support Fragment and reports the outcome by
 * calling the target's methods annotated with PermissionSucceed or PermissionFailed for the
 * matching request code. Each static entry point builds a one-shot helper holding the target, code
 * and permission list, then calls request. Before Android 6.0 it probes the camera and microphone
 * by actually opening them; from 6.0 on it asks the system only for the permissions still denied.
 * The host must pass the system's permission result to dispatchResult, which checks the
 * permissions again and fires the same annotated methods.
 */
package com.huawei.devcloudmobile.Util.permission;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.List;

public class PermissionHelper {

    private final Object target;

    private String[] permissions;

    private int requestCode;

    private PermissionHelper(Object target) {
        this.target = target;
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        forTarget(activity).setRequestCode(requestCode).setPermissions(permissions).request();
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String[] permissions) {
        forTarget(fragment).setRequestCode(requestCode).setPermissions(permissions).request();
    }

    /**
     * Below 6.0 the answer comes at once from the hardware probes; from 6.0 on the answer comes at
     * once only when nothing is denied, and otherwise later through dispatchResult.
     */
    private void request() {
        if (!PermissionUtils.isMarshmallowOrLater()) { // 6.0以下直接检测相机和录音是否可用
            if (isAllGranted()) {
                PermissionUtils.invokeSucceedMethods(target, this.requestCode);
            } else {
                PermissionUtils.invokeFailedMethods(target, requestCode);
            }
        } else {
            // Only denied permissions are requested, so granted ones are not asked for again; an
            // empty list means success without any dialog.
            List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(this.target, this.permissions);

            if (deniedPermissions.size() == 0) {
                PermissionUtils.invokeSucceedMethods(target, this.requestCode);
            } else {
                // A Fragment requests through itself so the result arrives at that Fragment; any
                // other target is resolved to its Activity.
                if (target instanceof Fragment) {
                    ((Fragment) target)
                            .requestPermissions(
                                    deniedPermissions.toArray(new String[deniedPermissions.size()]),
                                    requestCode);
                } else {
                    ActivityCompat.requestPermissions(
                            PermissionUtils.toActivity(target),
                            deniedPermissions.toArray(new String[deniedPermissions.size()]),
                            requestCode);
                }
            }
        }
    }

    /**
     * Only CAMERA and RECORD_AUDIO are probed, and any other permission counts as granted, so an
     * empty list or one without these two yields true. Checking stops at the first failed probe.
     */
    private boolean isAllGranted() {
        boolean result = true;
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.CAMERA)) {
                result = canUseCamera();
                if (!result)
                    return false;
            } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                result = canRecordAudio();
                if (!result)
                    return false;
            }
        }
        return result;
    }
    /**
     * Opens the default camera and writes back its own parameters; an exception or a null camera
     * means it cannot be used. The camera is released whenever it was opened, whatever the
     * outcome.
     */
    public boolean canUseCamera() {
        Camera camera = null;
        boolean canUse = true;
        try {
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
        } catch (Exception e) {
            canUse = false;
        }
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            canUse = false;
        }

        return canUse;
    }
    /**
     * Tries a short 44100 Hz stereo 16-bit recording from the microphone. The result is true only
     * if recording starts and a read of up to 1024 bytes returns a positive count. The finally
     * block releases the recorder on every path.
     */
    public boolean canRecordAudio() {

        boolean canUse = true;
        // 声音来源为麦克风, 44100Hz, 双声道, 16位PCM
        int sampleRate = 44100;
        int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    channelConfig, audioFormat, bufferSize);
            // 开始录制
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                canUse = false;
            } else {
                // 根据开始录音判断是否有录音权限
                byte[] pcmBuffer = new byte[1024];
                int size = audioRecord.read(pcmBuffer, 0, pcmBuffer.length);
                // A read that returns zero or the invalid-operation code counts as no microphone
                // access, even though no exception was thrown.
                if (size != AudioRecord.ERROR_INVALID_OPERATION && size > 0) {
                    if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                        audioRecord.stop();
                        audioRecord.release();
                    }
                } else {
                    canUse = false;
                }
            }
        } catch (IllegalStateException state) {
            state.printStackTrace();
            canUse = false;
        } catch (IllegalArgumentException arg) {
            arg.printStackTrace();
            canUse = false;
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
        return canUse;
    }




    private PermissionHelper setPermissions(String ...permissions) {
        this.permissions = permissions;
        return this;
    }

    private PermissionHelper setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    private static PermissionHelper forTarget(Object target) {
        return new PermissionHelper(target);
    }

    /**
     * Meant for the result of the system permission dialog. It ignores the grant results and
     * checks each permission again, so the request code alone decides which annotated methods run.
     */
    public static void dispatchResult(Object target, int requestCode, String[] permissions) {
        List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(target, permissions);

        if (deniedPermissions.size() == 0) {
            // 所有权限请求成功
            // 发起成功的回调
            PermissionUtils.invokeSucceedMethods(target, requestCode);
        } else {
            PermissionUtils.invokeFailedMethods(target, requestCode);

        }
    }
}
