package com.huawei.it.w3m.core.system;

import android.app.Application;
import android.content.Context;

/**
 * The framework's base Application: it hands the application context to {@link SystemUtil}
 * as early as it is known.
 */
public class FrontiaApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SystemUtil.setApplicationContext(this);
    }
}
