package com.huawei.devcloudmobile.Util;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Layout listener that tells when the soft keyboard opens or closes, by how much of the root view
 * the window still shows. Register it on the root's ViewTreeObserver.
 */
public class OnKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnHideOrShowKeyboardCallback {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    private final ViewGroup rootView;
    private final Context context;
    private OnHideOrShowKeyboardCallback callback;
    private boolean keyboardShown = false;

    public OnKeyboardListener(ViewGroup rootView, Context context) {
        this.rootView = rootView;
        this.context = context;
    }

    public void setCallback(OnHideOrShowKeyboardCallback callback) {
        this.callback = callback;
    }

    /**
     * The keyboard counts as open when it covers more than a quarter of the screen; only changes
     * are reported, with the covered height in pixels.
     */
    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int keyboardHeight = screenHeight - visible.bottom;
        boolean shown = keyboardHeight > screenHeight / 4;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (callback != null) {
                if (shown) {
                    callback.onKeyboardShown(keyboardHeight);
                } else {
                    callback.onKeyboardHidden(keyboardHeight);
                }
            }
        }
    }
}
