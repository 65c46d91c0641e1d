/*
 * A single callback that receives the int color the user picked.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.listener;

public interface ColorLayoutListener {
    void onColorSelected(int color);
}
