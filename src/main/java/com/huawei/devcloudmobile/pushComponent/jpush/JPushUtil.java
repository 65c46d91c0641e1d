/*
 * Formats a Bundle's extras into a multi-line string for debug logging, one line per key. The
 * EXTRA JSON is expanded into one line for each of its inner keys.
 */
package com.huawei.devcloudmobile.pushComponent.jpush;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushUtil {
    /**
     * Typed keys are read with their own getters, because getString returns null for an int or
     * boolean value. The bundle must not be null, since keySet is called on it directly.
     */
    static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    DevCloudLog.info(JPushReceiver.TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // For an EXTRA of {"a":"1"} this appends key:cn.jpush.android.EXTRA, value: [a
                    // - 1]. Invalid JSON fails in the constructor, so nothing is appended for that
                    // key.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    DevCloudLog.error(JPushReceiver.TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
