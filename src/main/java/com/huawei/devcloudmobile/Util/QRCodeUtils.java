package com.huawei.devcloudmobile.Util;

import android.app.Activity;
import android.content.Intent;

import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.zbar.lib.CaptureActivity;

public class QRCodeUtils {
    /**
     * open CaptureActivity to capture QRCode.
     *
     * @param activity  the activity that receives the result
     */
    public static void openCapture(Activity activity) {
        DevCloudLog.debug("QRCodeUtils", "QRCodeUtils openCapture");
        Intent intent = new Intent(activity, CaptureActivity.class);
        // Request code 0: the activity's onActivityResult must match 0 to receive the scan result.
        activity.startActivityForResult(intent, 0);
    }
}
