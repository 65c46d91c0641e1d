/*
 * Callbacks a camera view reports to: a photo with its save path and voice recordings, a recorded
 * video path, or that the user finished.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.listener;

import android.graphics.Bitmap;

import com.huawei.devcloudmobile.FragmentController.Fragment.VoiceData;

import java.util.List;

public interface CameraViewListener {
    void onPhotoTaken(Bitmap bitmap, String path, List<VoiceData> voiceDataList);

    void onVideoRecorded(String videoPath);

    void onFinish();
}
