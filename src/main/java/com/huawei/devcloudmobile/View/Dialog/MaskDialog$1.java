package com.huawei.devcloudmobile.View.Dialog;

import android.view.View;

import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

class MaskDialog$1 implements View.OnClickListener {
    MaskDialog mask;

    @Override
    public void onClick(View view) {
        DevCloudLog.debug("MaskDialog", "confirmView2");
        PreferencesUtils.putBoolean(mask.context, mask.preferenceKey, true);
        mask.dialog.dismiss();
    }
}
