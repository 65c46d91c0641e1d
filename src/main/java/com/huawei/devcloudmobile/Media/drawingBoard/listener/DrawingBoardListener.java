/*
 * Callbacks from the drawing board for save, a ready bitmap, progress display with its value,
 * cancel and close.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.listener;

import android.graphics.Bitmap;

/**
 * 画图板监听
 */
public interface DrawingBoardListener {
    void onSave();

    void onBitmapReady(Bitmap bitmap);

    void onProgress(boolean showProgress, int progress);

    void onCancel();

    void onClose();
}
