/*
 * Keeps a static handle to the running application, set in attachBaseContext before onCreate;
 * getInstance returns null until then, and DevCloudLog uses it to find the files directory.
 */
package com.huawei.devcloudmobile.lib;

import android.content.Context;

import com.huawei.it.w3m.core.system.FrontiaApplication;

public class DevcloudBaseApplication extends FrontiaApplication {

    private static DevcloudBaseApplication instance;

    public static DevcloudBaseApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
