// Stands in for HMS push's HuaweiPush. No device push service here: the token is made at random
// for this install, kept in the app's private preferences, and handed to the app's PushReceiver
// as the service does, by a broadcast to this package.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public final class HuaweiPush {
    public static final Api PUSH_API = new Api("HuaweiPush.API");

    static final String PREFS = "hms_push";
    static final String KEY_TOKEN = "token";

    private HuaweiPush() {
    }

    public static final class HuaweiPushApi {
        private HuaweiPushApi() {
        }

        /** The token of this install (made on first use); it also reaches PushReceiver.onToken. */
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            Context context = client.getContext();
            if (!client.isConnected()) {
                return new PendingResult<>(new TokenResult(null, 1));
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token;
            synchronized (HuaweiPush.class) {
                token = prefs.getString(KEY_TOKEN, null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString(KEY_TOKEN, token).commit();
                }
            }
            Intent intent = new Intent(PushReceiver.ACTION_TOKEN).setPackage(context.getPackageName());
            intent.putExtra(PushReceiver.EXTRA_TOKEN, token);
            intent.putExtra("belongId", context.getPackageName());
            context.sendBroadcast(intent);
            return new PendingResult<>(new TokenResult(token, 0));
        }

        /** Forgets the token if it is this install's; the next getToken makes a new one. */
        public static void deleteToken(HuaweiApiClient client, String token) {
            SharedPreferences prefs = client.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            synchronized (HuaweiPush.class) {
                if (token != null && token.equals(prefs.getString(KEY_TOKEN, null))) {
                    prefs.edit().remove(KEY_TOKEN).commit();
                }
            }
        }
    }
}
