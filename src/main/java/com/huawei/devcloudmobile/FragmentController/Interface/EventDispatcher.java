package com.huawei.devcloudmobile.FragmentController.Interface;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Interface for dispatching TouchEvents and KeyEvents to Child Fragments
 */

public interface EventDispatcher {

    /**
     * 将事件分发下去
     *
     * @param event 事件
     */
    boolean dispatchKeyEvent(KeyEvent event);

    /**
     * 将触摸事件分发下去
     *
     * @param event 触摸事件
     */
    boolean dispatchTouchEvent(MotionEvent event);
}
