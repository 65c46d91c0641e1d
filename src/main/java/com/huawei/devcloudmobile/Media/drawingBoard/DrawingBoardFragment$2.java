package com.huawei.devcloudmobile.Media.drawingBoard;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.CreateWorkItemFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.VoiceData;
import com.huawei.devcloudmobile.Media.drawingBoard.listener.CameraViewListener;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hands camera results over through UserInfoStorage keys, then opens CreateWorkItemFragment.
 */
class DrawingBoardFragment$2 implements CameraViewListener {
    final DrawingBoardFragment fragment;

    DrawingBoardFragment$2(DrawingBoardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPhotoTaken(Bitmap bitmap, String savePath, List<VoiceData> voiceDataList) {
        // The previous bitmap is recycled before it is replaced, unless it is already recycled.
        Bitmap oldImageBitmap = (Bitmap)UserInfoStorage.getObject("imageBitmap");
        if (oldImageBitmap != null && !oldImageBitmap.isRecycled()) {
            oldImageBitmap.recycle();
        }

        UserInfoStorage.putObject("imageBitmap", bitmap);
        // Keyed by file path, so for duplicate paths the last voice type wins.
        Map voiceDiscribes = new HashMap();
        StringBuilder voiceResultBuilder = new StringBuilder();
        Iterator voiceIterator = voiceDataList.iterator();

        while(voiceIterator.hasNext()) {
            VoiceData voiceData = (VoiceData)voiceIterator.next();
            voiceDiscribes.put(voiceData.getFilePath(), voiceData.getDurationMillis());
            if (!TextUtils.isEmpty(voiceData.getFileName())) {
                // Each name is followed by "。", so names "a" and "b" give "a。b。". Empty names are
                // skipped, and no voices give "".
                voiceResultBuilder.append(voiceData.getFileName()).append("。");
            }
        }

        UserInfoStorage.putMap("voiceFiles", voiceDiscribes);
        UserInfoStorage.putString("voiceRecognizeResult", voiceResultBuilder.toString());
        this.fragment.pushFragment(CreateWorkItemFragment.class);
    }

    @Override
    public void onVideoRecorded(String videoPath) {
        UserInfoStorage.putString("videoFiles", videoPath);
        this.fragment.pushFragment(CreateWorkItemFragment.class);
    }

    @Override
    public void onFinish() {
        DevCloudLog.debug(this.fragment.tag, "takephoto finish");
        this.fragment.closePage();
    }
}
