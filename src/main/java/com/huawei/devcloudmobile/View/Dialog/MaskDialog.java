/*
 * Groups a dialog, its context and a preference key; the nested click listener writes true under
 * that key through PreferencesUtils, then dismisses the dialog.
 */
package com.huawei.devcloudmobile.View.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

/**
 * Fields are package-private so MaskDialogConfirmListener can read them directly.
 */
public class MaskDialog {
    Context context;
    Dialog dialog;
    String preferenceKey;

    /**
     * Its mask field must be assigned before a click, since onClick reads it unchecked.
     */
    static class MaskDialogConfirmListener implements View.OnClickListener {
        MaskDialog mask;

        @Override
        public void onClick(View view) {
            DevCloudLog.debug("MaskDialog", "confirmView2");
            PreferencesUtils.putBoolean(mask.context, mask.preferenceKey, true);
            mask.dialog.dismiss();
        }
    }
}
