/*
 * Two hooks telling an implementer that its page was shown or hidden.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.listener;

/**
 * 页面状态接口
 */
public interface PageState {
    void onPageShow();

    void onPageHide();
}
