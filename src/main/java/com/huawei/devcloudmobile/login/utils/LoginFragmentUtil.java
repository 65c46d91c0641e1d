/*
 * Two view helpers for the login screens: one turns a whole TextView message into a single
 * clickable link, the other dismisses a dialog only when it exists and is showing.
 */
package com.huawei.devcloudmobile.login.utils;

import android.app.Dialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

public class LoginFragmentUtil {

    /**
     * 设置可点击的文字
     */
    public static void setClickableText(TextView textView, String message, ClickableSpan clickableSpan) {
        SpannableString spanableInfo = new SpannableString(message);
        // The span covers the whole message, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either end outside it.
        spanableInfo.setSpan(clickableSpan, 0, message.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanableInfo);
        // Without LinkMovementMethod the ClickableSpan gets no touch events; the transparent
        // highlight hides the pressed colour.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(textView.getContext().getResources()
                .getColor(android.R.color.transparent));

    }

    /**
     * 安全隐藏dialog
     * @param dialog dialog
     */
    public static void dismissDialogSafely(final Dialog dialog) {
        // 判断是否正在显示，显示则隐藏
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
