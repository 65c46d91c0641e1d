/*
 * LinearLayout whose height is measured against the parent's size clamped to maxHeight, keeping
 * the parent's measure mode.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MaxHeightLayout extends LinearLayout {

    /**
     * In pixels. It stays 0 until setMaxHeight is called, so before then every height spec is
     * clamped to size 0.
     */
    private int maxHeight;

    public MaxHeightLayout(Context context) {
        super(context);
    }

    public MaxHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MaxHeightLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setMaxHeight(int maxHeight){
        // Requests no layout, so a new value takes effect at the next measure pass.
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // E.g. AT_MOST 800 with maxHeight 500 becomes AT_MOST 500, while AT_MOST 300 stays 300.
        // Under UNSPECIFIED the size is only a hint, so the clamp does not bound the result.
        int realHeight = heightSize > maxHeight ? maxHeight:heightSize;

        int realHeightSpec = View.MeasureSpec.makeMeasureSpec(realHeight, heightMode);

        super.onMeasure(widthMeasureSpec, realHeightSpec);
    }
}
