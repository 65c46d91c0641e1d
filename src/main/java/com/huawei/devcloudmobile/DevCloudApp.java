/*
 * Runs the app-wide start-up steps in onCreate and tracks the live activities. instance is set
 * right after super.onCreate, so getInstance works in every step that follows. The ActivityTracker
 * is registered before the other steps, so activities created later are recorded. The tracker adds
 * an activity on creation and removes it on destruction. finishAllActivity finishes each tracked
 * activity that is not already finishing and then empties the list.
 */
package com.huawei.devcloudmobile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.huawei.devcloudmobile.Constants.HttpMatchTable;
import com.huawei.devcloudmobile.Exception.ExceptionCrashHandler;
import com.huawei.devcloudmobile.WxShare.WXShareManager;
import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;
import com.huawei.devcloudmobile.applicationStatistics.umeng.UMStatisticsEngine;
import com.huawei.devcloudmobile.componentlib.router.Router;
import com.huawei.devcloudmobile.greendao.util.DatabaseManager;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.lib.DevcloudBaseApplication;
import com.huawei.devcloudmobile.lib.utils.ForegroundCheckUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: does the start-up work that its parts expect done, and keeps the live
 * activities so that {@link #finishAllActivity()} can close them all.
 */
public class DevCloudApp extends DevcloudBaseApplication {

    /**
     * Null until onCreate runs.
     */
    private static DevCloudApp instance;

    private final List<Activity> activities = new ArrayList<>();

    public static DevCloudApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A missing native library makes loadLibrary throw UnsatisfiedLinkError here, so start-up
        // stops at this step.
        System.loadLibrary("devcloudnative");
        registerActivityLifecycleCallbacks(new ActivityTracker());
        // Logging is configured and its worker started before the crash handler and the other
        // components are initialised.
        DevCloudLog.configure(true, "debug");
        DevCloudLog.startWorker();
        MLog.init(this);
        ExceptionCrashHandler.getInstance().init(this);
        ForegroundCheckUtils.init(this);
        HttpMatchTable.initTables();
        DatabaseManager.init(this);
        Router.initApplicationLike("com.huawei.devcloudmobile.applicationLike.MainApplicationLike");
        Router.initApplicationLike("com.huawei.devcloudmobile.pushComponent.applicationLike.PushApplicationLike");
        StatisticsManager.create(this).setEngines(new UMStatisticsEngine());
        WXShareManager.getInstance().register(this);
    }

    public void finishAllActivity() {
        // Loops over a copy, so removals from activities during the loop cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once, so later onActivityDestroyed calls find nothing to remove.
        activities.clear();
    }

    /**
     * Only creation and destruction change the list; the other callbacks are required by the
     * interface and do nothing.
     */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
