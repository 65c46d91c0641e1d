/*
 * Static helpers for hiding the keyboard, the status bar height, density conversions, screen size,
 * and margins or padding. Eight methods just forward to another one unchanged: hideSoftKeyboard,
 * getSystemBarHeight, dip2px, getScreenScale, setOffsets, adjustLayout, setViewPadding and
 * setStatusBarPadding. The margin and padding helpers reorder their arguments into Android's left,
 * top, right, bottom order.
 */
package com.huawei.devcloudmobile.Util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * Window, keyboard and size helpers. The offset setters take the view, then left, right, top and
 * bottom in pixels.
 */
public class WindowUtils {

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        // The focused view supplies the window token; when nothing has focus the keyboard is left
        // as it is.
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    /**
     * The status bar height in pixels, 0 when the platform gives none.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks the platform dimension up by name in the android package; an id of 0 means it
        // doesn't exist.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int getSystemBarHeight(Context context) {
        return getStatusBarHeight(context);
    }

    public static float dpToPx(Context context, float dp) {
        // Example: 16 dp at density 2.75 gives 44.0 px; the float result is left for the caller to
        // round.
        return dp * getDensity(context);
    }

    public static float dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getScreenScale(Context context) {
        return getDensity(context);
    }

    /**
     * Turns screen pixels into the density-independent pixels a web page measures in.
     */
    public static float getScaleRatio(Context context) {
        // Example: density 3 gives about 0.333, so 1080 px becomes 360.
        return 1.0F / getDensity(context);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static void setMargins(View view, int left, int right, int top, int bottom) {
        // Only views whose layout params carry margins are changed; a view without layout params
        // fails instanceof and is left alone.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Android's order is left, top, right, bottom, unlike this method's parameters.
            params.setMargins(left, top, right, bottom);
            // Setting the params again makes the view request a new layout with the new margins.
            view.setLayoutParams(params);
        }
    }

    public static void setOffsets(View view, int left, int right, int top, int bottom) {
        setMargins(view, left, right, top, bottom);
    }

    public static void adjustLayout(View view, int left, int right, int top, int bottom) {
        setMargins(view, left, right, top, bottom);
    }

    public static void setPadding(View view, int left, int right, int top, int bottom) {
        if (view != null) {
            // Reordered into Android's left, top, right, bottom order; a null view is ignored.
            view.setPadding(left, top, right, bottom);
        }
    }

    public static void setViewPadding(View view, int left, int right, int top, int bottom) {
        setPadding(view, left, right, top, bottom);
    }

    public static void setStatusBarPadding(View view, int left, int right, int top, int bottom) {
        setPadding(view, left, right, top, bottom);
    }
}
