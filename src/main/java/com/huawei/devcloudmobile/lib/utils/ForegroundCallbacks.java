/*
 * Tracks whether the app is in the foreground from activity lifecycle events and tells registered
 * listeners when that state flips. A resume marks the app foreground at once and cancels any
 * pending check. A pause posts backgroundCheck 500 ms later, and that check marks the app
 * background only if no activity has resumed in between. register creates the instance and
 * attaches it to the Application; all state lives in that instance and changes only in lifecycle
 * callbacks and the handler's posted check.
 */
package com.huawei.devcloudmobile.lib.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener for application foreground state.
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    private final String tag = ForegroundCallbacks.class.getName();
    /**
     * Starts false, so the first resume after registration is reported as a move to foreground.
     */
    private boolean inForeground;
    /**
     * Set on pause and cleared on resume; backgroundCheck reads it to tell a real exit from a
     * switch between activities.
     */
    private boolean paused;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * this object, and that thread must have one.
     */
    private Handler handler = new Handler();
    private static ForegroundCallbacks instance;
    /**
     * Created on the first add and null until then, which the notification loops check; adding the
     * same listener twice makes it be notified twice.
     */
    private List<onStateChangeListener> listeners;

    public void addStateChangeListener(onStateChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Owner register listener.
     */
    public interface onStateChangeListener {
        /**
         * application from background to foreground callback.
         */
        void onForeground();

        /**
         * application from foreground to background callback.
         */
        void onBackground();
    }

    private onStateChangeListener noOpListener = new onStateChangeListener() {
        @Override
        public void onForeground() {
        }

        @Override
        public void onBackground() {
        }
    };

    /**
     * register application state listener.
     */
    public static void register(Application application) {
        // Only the first call with a non-null application creates and attaches the instance; later
        // calls do nothing, so the callbacks are not registered twice.
        if (instance == null && application != null) {
            instance = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * get instance of ForegroundCallbacks
     *
     * @return instance of the ForegroundCallbacks
     */
    public static ForegroundCallbacks getInstance(Application application) {
        // If register has never succeeded and application is null, this returns null.
        if (instance == null) {
            register(application);
        }
        return instance;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // Read before inForeground is set, so listeners fire only on the background-to-foreground
        // edge and not on every resume.
        boolean wasBackground = !inForeground;
        inForeground = true;
        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }
        if (wasBackground) {
            DevCloudLog.debug("went foreground");
            if (listeners != null) {
                for (onStateChangeListener i : listeners) {
                    i.onForeground();
                }
            }
        } else {
            DevCloudLog.debug("still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        // Removing the earlier pending check leaves one check queued, timed from the latest pause.
        // Example: a pause at 0 ms and a resume at 200 ms cancel the check, so no background event
        // fires.
        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }
        // Delay the background check so that switching between activities is not seen as leaving the app
        handler.postDelayed(backgroundCheck, 500);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private Runnable backgroundCheck = new Runnable() {
        @Override
        public void run() {
            // Runs 500 ms after the latest pause; it reports background only while still paused
            // and not already background, so one exit gives one background event.
            if (inForeground && paused) {
                inForeground = false;
                DevCloudLog.debug("went background");
                if (listeners != null) {
                    for (onStateChangeListener i : listeners) {
                        i.onBackground();
                    }
                }
            } else {
                DevCloudLog.debug("still foreground");
            }
        }
    };
}
