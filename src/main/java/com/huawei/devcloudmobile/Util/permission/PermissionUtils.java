/*
 * Reflection and permission-check helpers for PermissionHelper. Callback dispatch looks only at
 * methods declared on the target's own class, so annotated methods inherited from a superclass are
 * not found, and it calls each match with no arguments. Whether a permission is denied depends on
 * the app's target SDK: at 6.0 or later the standard self-check decides, and below that only an
 * app-op denial counts.
 */
package com.huawei.devcloudmobile.Util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class PermissionUtils {
    private static String TAG = PermissionUtils.class.getName();

    /**
     * Every declared method whose PermissionSucceed code equals requestCode is called, so several
     * may run, in the unspecified order of getDeclaredMethods.
     */
    public static void invokeSucceedMethods(Object target, int requestCode) {
        Class targetClass = target.getClass();
        Method[] methods = targetClass.getDeclaredMethods();
        for (Method method : methods) {
            PermissionSucceed permissionSucceed = method.getAnnotation(PermissionSucceed.class);
            if (permissionSucceed != null && permissionSucceed.requestCode() == requestCode) {
                invokeMethod(target, method);
            }
        }
    }

    /**
     * setAccessible lets private callbacks run. An exception thrown inside the callback is logged
     * with its cause and not rethrown.
     */
    private static void invokeMethod(Object target, Method method) {
        try {
            method.setAccessible(true);
            method.invoke(target);
        } catch (InvocationTargetException e) {
            DevCloudLog.error(TAG, method.getName(), e.getCause());
        } catch (IllegalAccessException e) {
            DevCloudLog.error(TAG, e.getMessage());
        }
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns false when the package lookup fails, which sends getDeniedPermissions down the
     * app-op branch.
     */
    public static boolean targetsMarshmallow(Context context) {
        boolean targetMarshmallow = false;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            if (packageInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                targetMarshmallow = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            DevCloudLog.error(e);
        }

        return targetMarshmallow;
    }

    /**
     * Example: an app targeting 6.0 with CAMERA granted and RECORD_AUDIO denied gets a list
     * holding only RECORD_AUDIO. If no Activity can be resolved, such as for a detached Fragment,
     * nothing is added, and callers treat that as all granted.
     */
    public static List<String> getDeniedPermissions(Object target, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            Activity activity = toActivity(target);

            if (activity != null && targetsMarshmallow(activity)) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(permission);
                }
            } else {
                // For older targets only PERMISSION_DENIED_APP_OP is added; a plain
                // PERMISSION_DENIED result is not.
                if (activity != null && PermissionChecker.checkSelfPermission(activity, permission) == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                    deniedPermissions.add(permission);
                }
            }
        }
        return deniedPermissions;
    }

    /**
     * Returns null for anything that is neither an Activity nor a support Fragment, and for a
     * Fragment with no Activity.
     */
    public static Activity toActivity(Object target) {
        return target instanceof Activity ? (Activity) target
                : target instanceof Fragment ? ((Fragment) target).getActivity() : null;
    }

    public static void invokeFailedMethods(Object target, int requestCode) {
        Class targetClass = target.getClass();
        Method[] methods = targetClass.getDeclaredMethods();
        for (Method method : methods) {
            PermissionFailed permissionFailed = method.getAnnotation(PermissionFailed.class);
            if (permissionFailed != null && permissionFailed.requestCode() == requestCode) {
                invokeMethod(target, method);
            }
        }
    }
}
