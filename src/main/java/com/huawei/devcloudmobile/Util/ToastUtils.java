/*
 * Shows short centered toasts through one shared Toast, replacing its text so rapid calls update
 * one toast rather than queuing many. Nothing is shown while DevCloudApp.getInstance() is null.
 */
package com.huawei.devcloudmobile.Util;

import android.content.res.Resources;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.devcloudmobile.DevCloudApp;

public class ToastUtils {

    private static Toast toast = null;

    private static int messageId = 0;

    public static void showToast(final String text) {
        if (DevCloudApp.getInstance() != null) {
            if (toast == null) {
                toast = Toast.makeText(DevCloudApp.getInstance(), text,
                        Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_SHORT);
            }

            // The system id of the toast's text view is looked up once; 0 means not found yet, so
            // a failed lookup is retried on each call.
            if (messageId == 0) {
                messageId = Resources.getSystem().getIdentifier("message", "id",
                        "android");
            }

            // A text toast built by the host may have no view of its own to center.
            if (toast.getView() != null) {
                ((TextView) toast.getView().findViewById(messageId)).setGravity(Gravity.CENTER);
            }
            toast.show();
        }
    }

    public static void cancelToast() {
        // The Toast is kept after cancel and reused by the next showToast.
        if (toast != null) {
            toast.cancel();
        }
    }
}
