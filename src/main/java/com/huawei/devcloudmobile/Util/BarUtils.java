/*
 * Reads system bar heights in pixels from the platform's "android" dimension resources. The
 * navigation bar height counts only when hasNavigationBar decides that one is shown. That check
 * first reads a platform bool resource, then lets the qemu.hw.mainkeys system property override
 * it, read by reflection. StatusBarView is a plain View subclass that adds no behaviour.
 */
package com.huawei.devcloudmobile.Util;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BarUtils {

    /**
     * Throws even when called through reflection, so the class can only be used through its static
     * methods.
     */
    private BarUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static int getStatusBarHeight(Context context) {
        // Stays -1 when the platform has no such resource, unlike the navigation bar method, which
        // falls back to 0.
        int statusBarHeight = -1;
        // getIdentifier returns 0 when the name is not found, hence the > 0 test.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Both checks must pass; a device that defines the dimension but hides the bar reports 0.
        if (resourceId > 0 && hasNavigationBar(context)) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    private static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources resources = context.getResources();
        int resourcesId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourcesId > 0) {
            hasNavigationBar = resources.getBoolean(resourcesId);
        }

        // The system property qemu.hw.mainkeys overrides the resource setting
        try {
            // SystemProperties is not part of the public SDK, so it is reached through reflection.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            // The get method is static, so the class object passed as the receiver is ignored.
            String navigationBarOverride = (String) getMethod.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // "1" means hardware keys, so no bar is shown; "0" forces a bar; any other value, such
            // as an empty string, keeps the resource's answer.
            if ("1".equals(navigationBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navigationBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (ClassNotFoundException e) {
            DevCloudLog.error("BarUtils", e.getMessage());
        } catch (NoSuchMethodException e) {
            DevCloudLog.error("BarUtils", e.getMessage());
        } catch (SecurityException e) {
            DevCloudLog.error("BarUtils", e.getMessage());
        } catch (IllegalAccessException e) {
            DevCloudLog.error("BarUtils", e.getMessage());
        } catch (IllegalArgumentException e) {
            DevCloudLog.error("BarUtils", e.getMessage());
        } catch (InvocationTargetException e) {
            DevCloudLog.error("BarUtils", e.getMessage());
        }

        return hasNavigationBar;
    }

    public static class StatusBarView extends View {
        public StatusBarView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public StatusBarView(Context context) {
            super(context);
        }
    }
}
