// Stands in for the JPush client (JPushInterface). No device push service here: init makes a
// registration id for this install at random, keeps it in the app's private preferences, and, as
// the service does, broadcasts REGISTRATION and CONNECTION to this package's JPush receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static volatile boolean debugMode;
    private static volatile boolean connected;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    /** Registers this install and connects; the broadcasts follow on the main thread's next turn. */
    public static void init(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String registrationId = registrationId(app, true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (debugMode) {
                    Log.d(TAG, "registered: " + registrationId);
                }
                app.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION").setPackage(app.getPackageName())
                        .putExtra("cn.jpush.android.REGISTRATION_ID", registrationId));
                app.sendBroadcast(new Intent("cn.jpush.android.intent.CONNECTION").setPackage(app.getPackageName())
                        .putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
            }
        });
    }

    /** Connected once init has registered this install (whose id is kept with the app's data). */
    public static boolean getConnectionState(Context context) {
        return connected && !registrationId(context, false).isEmpty();
    }

    /** The id of this install, or "" before the first init. */
    public static String getRegistrationID(Context context) {
        return registrationId(context, false);
    }

    private static synchronized String registrationId(Context context, boolean create) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, "");
        if (id.isEmpty() && create) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }
}
