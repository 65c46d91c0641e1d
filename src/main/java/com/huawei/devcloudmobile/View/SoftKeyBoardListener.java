/*
 * Detects the soft keyboard from changes in the window's visible height. On each global layout
 * pass, the layout listener compares rootView's visible display frame with lastHeight. A large
 * drop is reported as shown and a large rise as hidden, each to the registered
 * OnSoftKeyBoardChangeListener.
 */
package com.huawei.devcloudmobile.View;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {
    OnSoftKeyBoardChangeListener listener;

    /**
     * Last recorded visible height in pixels; 0 means no baseline has been recorded yet.
     */
    int lastHeight;

    public interface OnSoftKeyBoardChangeListener {
        void onKeyboardShown(int height);
        void onKeyboardHidden(int height);

    }

    View rootView;


    static class SoftKeyBoardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        SoftKeyBoardListener softKeyBoardListener;

        @Override
        public void onGlobalLayout() {
                    Rect r = new Rect();
                    // 获取当前窗口能显示的大小
                    softKeyBoardListener.rootView.getWindowVisibleDisplayFrame(r);
                    int visibleHeight = r.height();
                    // The first pass only records a baseline and reports nothing.
                    if (softKeyBoardListener.lastHeight == 0) {
                        softKeyBoardListener.lastHeight = visibleHeight;
                        return;
                    }
                    // Equal heights are ignored, and below only changes over 200 count. For
                    // example, a drop from 1800 to 1000 is 800, so onKeyboardShown(800) fires and
                    // 1000 becomes the baseline. A change of 200 or less returns without updating
                    // lastHeight, so later heights are still measured against the old baseline.
                    if (softKeyBoardListener.lastHeight == visibleHeight) {
                        return;
                    }
                    // 可见高度变化超过200视为软键盘弹出或收起
                    if (softKeyBoardListener.lastHeight - visibleHeight > 200) {
                        // A null listener is allowed, and the baseline still moves.
                        if (softKeyBoardListener.listener != null) {
                            softKeyBoardListener.listener.onKeyboardShown(softKeyBoardListener.lastHeight - visibleHeight);
                        }
                        softKeyBoardListener.lastHeight = visibleHeight;
                        return;
                    }
                    if (visibleHeight - softKeyBoardListener.lastHeight > 200) {
                        if (softKeyBoardListener.listener != null) {
                            softKeyBoardListener.listener.onKeyboardHidden(visibleHeight - softKeyBoardListener.lastHeight);
                        }
                        softKeyBoardListener.lastHeight = visibleHeight;
                        return;
                    }
                }
    }
}
