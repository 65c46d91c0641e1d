// Stands in for HMS Core's HuaweiApiAvailability. The stand-in service is part of the app, so no
// connection error can be mended by the user (installing or updating the service).
package com.huawei.hms.api;

import android.app.Activity;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** Not reached: isUserResolvableError is false for every code, so there is nothing to start. */
    public void resolveError(Activity activity, int errorCode, int requestCode) {
    }
}
