/*
 * Callbacks reporting either a DrawText the user added, with its color, or that adding text was
 * cancelled.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.listener;

import com.huawei.devcloudmobile.Media.drawingBoard.bean.DrawText;

public interface TextListener {
    void onTextAdded(DrawText drawText);

    void onTextCancel();
}
