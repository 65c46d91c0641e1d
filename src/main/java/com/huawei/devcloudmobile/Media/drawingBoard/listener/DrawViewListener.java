/*
 * Callbacks from a DrawingView: a stroke starting, a finished DrawPath, and whether undo is now
 * possible.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.listener;

import com.huawei.devcloudmobile.Media.drawingBoard.views.DrawingView;

/**
 * 画图板操作监听接口
 */
public interface DrawViewListener {
    void onDrawStart();

    void onPathDrawn(DrawingView.DrawPath drawPath);

    void onUndoStateChanged(boolean canUndo);
}
