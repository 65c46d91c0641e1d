package com.huawei.hae.mcloud.bundle.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.it.w3m.core.system.SystemUtil;

public final class NetUtils {

    private NetUtils() {
    }

    /**
     * True when a network is connected. Before the application context is known the state can't be
     * read, and the request is let through.
     */
    public static boolean isAvailableNetwork() {
        Context context = SystemUtil.getApplicationContext();
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
