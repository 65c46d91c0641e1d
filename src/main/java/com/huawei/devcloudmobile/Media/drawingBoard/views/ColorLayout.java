/*
 * Holds the row of ColorDotView swatches inflated from layout_colors, keeps one selected, and
 * reports each new selection to a ColorLayoutListener. The dot whose color equals defaultColor
 * starts selected, and refreshSelection returns to it.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.Media.drawingBoard.listener.ColorLayoutListener;
import com.huawei.devcloudmobile.R;

public class ColorLayout extends LinearLayout implements View.OnClickListener {
    private ColorDotView selectedDot;
    private final int defaultColor;
    private ColorLayoutListener listener;

    public ColorLayout(Context context) {
        this(context, null);
    }

    public ColorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        defaultColor = Color.parseColor("#ff1d12");
        // Inflating with this as root attaches the children here and returns this layout, so v is
        // the layout itself.
        ViewGroup v = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.layout_colors, this);
        for (int i = 0; i < v.getChildCount(); i++) {
            View view = v.getChildAt(i);
            // Only color dots get the click listener, which keeps the cast in onClick valid.
            if (view instanceof ColorDotView) {
                view.setOnClickListener(this);
                // selectedDot stays null unless some dot matches defaultColor; getColor, onClick
                // and refreshSelection all dereference it.
                if (((ColorDotView) view).getColor() == defaultColor) {
                    ((ColorDotView) view).setSelect(true);
                    selectedDot = (ColorDotView) view;
                }
            }
        }
    }

    public void refreshSelection() {
        selectedDot.setSelect(false);
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view instanceof ColorDotView) {
                if (((ColorDotView) view).getColor() == defaultColor) {
                    ((ColorDotView) view).setSelect(true);
                    selectedDot = (ColorDotView) view;
                }
            }
        }
        // The listener is notified even when the default dot was already the selected one.
        if(listener!=null){
            listener.onColorSelected(selectedDot.getColor());
        }
    }

    public int getColor() {
        return selectedDot.getColor();
    }

    @Override
    public void onClick(View v) {
        // Tapping the selected dot again changes nothing and sends no callback.
        if (v != selectedDot) {
            selectedDot.setSelect(false);
            selectedDot = (ColorDotView) v;
            selectedDot.setSelect(true);
            if(listener!=null){
                listener.onColorSelected(selectedDot.getColor());
            }
        }
    }

    public void setOnColorListener(ColorLayoutListener listener) {
        this.listener = listener;
    }
}
