package com.huawei.devcloudmobile.Media.drawingBoard.listener;

/**
 * 文字操作监听
 */
public interface DrawTextListener {
    /**
     * 编辑文字
     */
    void onTextEdit();

    /**
     * 确认选择文字操作
     */
    void onTextConfirm();

    /**
     * 取消选择文字操作
     */
    void onTextCancel();
}
