package com.huawei.it.w3m.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.huawei.it.w3m.appmanager.dialog.IDialog;

/**
 * Adapts W3Dialog to the IDialog interface. Each call is passed unchanged to a single W3Dialog
 * built from the given context, so the button and gravity behaviour is whatever W3Dialog does.
 */
public class MeapDialog implements IDialog {
    /**
     * W3Dialog
     */
    private W3Dialog w3Dialog;

    /**
     * The wrapped dialog is created once here and is never replaced.
     */
    public MeapDialog(Context context) {
        w3Dialog = new W3Dialog(context);
    }

    /**
     * set title
     *
     * @param text text
     */
    @Override
    public void setTitleText(String text) {
        w3Dialog.setTitleText(text);
    }

    /**
     * set body
     *
     * @param text text
     */
    @Override
    public void setBodyText(String text) {
        w3Dialog.setBodyText(text);
    }

    /**
     * set body gravity
     *
     * @param gravity gravity
     */
    @Override
    public void setBodyTextGravity(int gravity) {
        w3Dialog.setBodyTextGravity(gravity);
    }

    /**
     * set right button
     *
     * @param text     text
     * @param listener listener
     */
    @Override
    public void setRightButton(String text, final DialogInterface.OnClickListener listener) {
        w3Dialog.setRightButton(text, listener);
    }

    /**
     * set left button
     *
     * @param text     text
     * @param listener listener
     */
    @Override
    public void setLeftButton(String text, final DialogInterface.OnClickListener listener) {
        w3Dialog.setLeftButton(text, listener);
    }

    /**
     * set middle button
     *
     * @param text     text
     * @param listener listener
     */
    @Override
    public void setMiddleButton(String text, final DialogInterface.OnClickListener listener) {
        w3Dialog.setMiddleButton(text, listener);
    }

    /**
     * show dialog
     */
    @Override
    public void show() {
        w3Dialog.show();
    }
}
