/*
 * Builds a themed Dialog as soon as the Builder is constructed, then configures it step by step.
 * Each setter returns the builder for chaining and handles size from dimension resources, the
 * content view, or cancelability. The dialog can be reached through the public field or getDialog;
 * the builder itself never shows it.
 */
package com.huawei.devcloudmobile.View.Component;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.DimenRes;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/*
 *<p>Description: 弹出框 </p>
 */

public class MessagePopup {
    public static class Builder {
        private Context context;
        public final Dialog dialog;

        public Builder(Context context, @StyleRes int themeId) {
            this.context = context;
            dialog = new Dialog(context, themeId);
        }

        public Builder setWidth(@DimenRes int resId) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The dimension resource is converted to pixels and truncated to int; the width and
            // height setters each change only their own field of the window attributes.
            params.width = (int) context.getResources().getDimension(resId);
            window.setAttributes(params);
            return this;
        }

        public Builder setHeight(@DimenRes int resId) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = (int) context.getResources().getDimension(resId);
            window.setAttributes(params);
            return this;
        }

        public Builder setContentView(View view) {
            dialog.setContentView(view);
            return this;
        }

        public Builder setCancelable(boolean isCancel) {
            dialog.setCancelable(isCancel);
            return this;
        }

        public Dialog getDialog() {
            return dialog;
        }
    }
}
