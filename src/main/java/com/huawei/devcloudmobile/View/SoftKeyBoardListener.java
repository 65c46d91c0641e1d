package com.huawei.devcloudmobile.View;

import android.view.View;

public class SoftKeyBoardListener {
    OnSoftKeyBoardChangeListener listener;

    int lastHeight;

    /**
     * Both callbacks receive the visible-height change in pixels, always above 200.
     */
    public interface OnSoftKeyBoardChangeListener {
        void onKeyboardShown(int height);
        void onKeyboardHidden(int height);

    }

    View rootView;


}
