/*
 * Dialog built from the w3_widget_dialog_new layout. init drops the window title, makes the window
 * background transparent and keeps references to the title, body, separator and button views. The
 * setters change those views. The middle button reuses the left button view and hides the right
 * one. Replacing the title or body removes the default TextView from its container.
 */
package com.huawei.it.w3m.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.core.utility.DisplayUtils;
import com.huawei.it.w3m.widget.R;

/**
 * Dialog with a title, a body and a bottom row of buttons; title and body can be replaced by any
 * view. Setters return this so calls can be chained. The "which" value passed to a button's
 * OnClickListener is BUTTON_LEFT, BUTTON_MIDDLE or BUTTON_RIGHT.
 */
public class W3Dialog extends Dialog implements DialogInterface {
    public static final int BUTTON_LEFT = 1;
    public static final int BUTTON_MIDDLE = 2;
    public static final int BUTTON_RIGHT = 3;

    private LinearLayout dialogLayout;
    private LinearLayout titleLayout;
    private TextView titleView;
    private LinearLayout bodyLayout;
    private TextView bodyView;
    private View separatorLine;
    private View buttonSeparatorLine;
    private TextView leftButton;
    private TextView rightButton;

    public W3Dialog(Context context) {
        super(context);
        init();
    }

    public W3Dialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        // requestWindowFeature must come before setContentView. With the transparent window
        // background, only the inflated layout's own background shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The inflater comes from the context held by SystemUtil, so that context must already be
        // set; while it is null, this line throws a NullPointerException.
        LayoutInflater inflater = (LayoutInflater) SystemUtil.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.w3_widget_dialog_new, null));
        dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
        titleLayout = (LinearLayout) findViewById(R.id.dialog_title_layout);
        titleView = (TextView) findViewById(R.id.dialog_title);
        bodyLayout = (LinearLayout) findViewById(R.id.dialog_content_layout);
        bodyView = (TextView) findViewById(R.id.dialog_content);
        separatorLine = findViewById(R.id.dialog_bottom_separator_line);
        buttonSeparatorLine = findViewById(R.id.dialog_bottom_separator_btn_line);
        leftButton = (TextView) findViewById(R.id.dialog_negative_button);
        rightButton = (TextView) findViewById(R.id.dialog_positive_button);
    }

    public W3Dialog setTitleText(CharSequence text) {
        titleView.setText(text);
        return this;
    }

    public W3Dialog setBodyText(CharSequence text) {
        bodyView.setText(text);
        return this;
    }

    public W3Dialog setBodyTextGravity(int gravity) {
        bodyView.setGravity(gravity);
        return this;
    }

    public W3Dialog setLeftButton(CharSequence text, OnClickListener listener) {
        leftButton.setVisibility(View.VISIBLE);
        bindButton(leftButton, text, listener, BUTTON_LEFT);
        return this;
    }

    /**
     * A single button across the whole row; the right button is hidden.
     */
    public W3Dialog setMiddleButton(CharSequence text, OnClickListener listener) {
        // The middle button is the left button view, so a later setLeftButton overwrites its text
        // and listener and reports BUTTON_LEFT again.
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        buttonSeparatorLine.setVisibility(View.GONE);
        bindButton(leftButton, text, listener, BUTTON_MIDDLE);
        return this;
    }

    public W3Dialog setRightButton(CharSequence text, OnClickListener listener) {
        rightButton.setVisibility(View.VISIBLE);
        // The separator copies the left button's visibility at this moment, and setLeftButton
        // never changes it, so call setLeftButton first to get a two-button row with a separator.
        buttonSeparatorLine.setVisibility(leftButton.getVisibility());
        bindButton(rightButton, text, listener, BUTTON_RIGHT);
        return this;
    }

    private void bindButton(TextView button, CharSequence text, final OnClickListener listener, final int which) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, a click does nothing. This handler doesn't dismiss the
                // dialog, so the listener has to call dismiss if the dialog should close.
                if (listener != null) {
                    listener.onClick(W3Dialog.this, which);
                }
            }
        });
    }

    /**
     * Replaces the body with the given view.
     */
    public W3Dialog setBodyContentView(View contentView, ViewGroup.LayoutParams layoutParams) {
        replaceContent(bodyLayout, contentView, layoutParams);
        return this;
    }

    /**
     * Replaces the title with the given view.
     */
    public W3Dialog setTitleContentView(View contentView, ViewGroup.LayoutParams layoutParams) {
        replaceContent(titleLayout, contentView, layoutParams);
        return this;
    }

    private static void replaceContent(LinearLayout layout, View contentView, ViewGroup.LayoutParams layoutParams) {
        // Afterwards the default title or body TextView is no longer shown, so setTitleText or
        // setBodyText has no visible effect. With null params, addView uses the view's own params
        // or the LinearLayout defaults.
        layout.removeAllViews();
        if (layoutParams == null) {
            layout.addView(contentView);
        } else {
            layout.addView(contentView, layoutParams);
        }
    }

    public LinearLayout getBodyLayout() {
        return bodyLayout;
    }

    /**
     * Width in dp.
     */
    public void setDialogWidth(int width) {
        // The cast requires the dialog layout's parent to be a FrameLayout. The width is converted
        // from dp: 280 dp at density 1.5 gives 280 * 1.5 + 0.5 = 420.5, which is cut to 420 px.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();
        layoutParams.width = DisplayUtils.dip2px(SystemUtil.getApplicationContext(), width);
        dialogLayout.setLayoutParams(layoutParams);
    }

    public void setSeparatorLineVisibility(int visibility) {
        separatorLine.setVisibility(visibility);
    }
}
