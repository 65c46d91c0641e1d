/*
 * Watches connectivity broadcasts and calls the callback only on a change from connected to
 * disconnected. The connected flag starts false, so a disconnect seen before any connected
 * broadcast produces no callback, and repeated disconnect broadcasts report only once.
 */
package com.huawei.devcloudmobile.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.devcloudmobile.Util.NetUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class NetStateReceiver extends BroadcastReceiver {
    private boolean connected;
    private NetStateCallback callback;
    //网络断开时回调
    public interface NetStateCallback{
        void onDisconnected();
    }

    public NetStateReceiver(NetStateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DevCloudLog.debug("NetStateReceiver", "onReceive: " + intent.getAction());
        boolean isConnected = NetUtils.isNetworkConnected(context);
        // Fires only on the edge: the flag must have been set by an earlier connected broadcast.
        if (!isConnected && connected) {
            connected = false;
            callback.onDisconnected();
        }
        if (isConnected) {
            connected = true;
        }

    }
}
