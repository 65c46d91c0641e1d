// Stands in for the zbar QR scanner activity (com.zbar.lib.CaptureActivity). No camera here: the
// code "scanned" is the system property devcloud.qrcode; it is returned at once as the result
// (RESULT_OK, extra "result"); with the property unset the scan is cancelled (RESULT_CANCELED).
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    public static final String CODE_PROPERTY = "devcloud.qrcode";
    public static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = System.getProperty(CODE_PROPERTY);
        if (code == null || code.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, code));
        }
        finish();
    }
}
