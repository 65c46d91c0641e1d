package com.huawei.devcloudmobile.View.Dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Fields are package-private so MaskDialog$1 can read them directly.
 */
public class MaskDialog {
    Context context;
    Dialog dialog;
    String preferenceKey;
}
