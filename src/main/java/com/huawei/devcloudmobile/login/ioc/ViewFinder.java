/*
 * Finds views by id for the click injector: findView searches the activity when one is set,
 * otherwise the subtree of the view given to the constructor.
 */
package com.huawei.devcloudmobile.login.ioc;

import android.app.Activity;
import android.view.View;

class ViewFinder {
    private View view;

    private Activity activity;

    public ViewFinder(View view) {
        this.view = view;
    }

    public View findView(int viewId) {
        if (activity == null) {
            // Null comes back when no descendant has the id, and bindOnClick skips such ids.
            return view.findViewById(viewId);
        }
        return activity.findViewById(viewId);
    }
}
