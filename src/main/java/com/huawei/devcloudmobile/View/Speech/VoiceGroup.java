/*
 * A ViewGroup with only the standard constructors and an empty onLayout, so it never positions any
 * children added to it.
 */
package com.huawei.devcloudmobile.View.Speech;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class VoiceGroup extends ViewGroup {
    public VoiceGroup(Context context) {
        super(context);
    }

    public VoiceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * onLayout is abstract in ViewGroup and must be overridden. This override lays out nothing.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
