package com.huawei.it.w3m.appmanager.dialog;

import android.content.DialogInterface;

/**
 * A message dialog with a title, a body and up to three buttons.
 */
public interface IDialog {

    void setTitleText(String text);

    void setBodyText(String text);

    void setBodyTextGravity(int gravity);

    void setRightButton(String text, DialogInterface.OnClickListener listener);

    void setLeftButton(String text, DialogInterface.OnClickListener listener);

    void setMiddleButton(String text, DialogInterface.OnClickListener listener);

    void show();
}
