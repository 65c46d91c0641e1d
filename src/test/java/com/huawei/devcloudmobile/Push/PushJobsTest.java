/*
 * Drives the signed-in app under Robolectric against a ReplacementServer started once for the
 * class, whose address reaches the app through the devcloud.server system property. Each test
 * signs in through LoginManager, opens DevCloudActivity with open(), then feeds it input: JPush
 * broadcasts built by receive(), taps on the settings switch, or connectivity broadcasts. Results
 * that arrive asynchronously are awaited by polling. waitForToken() queries the server's token
 * list over HTTP while idling the main looper, and settle() draws frames so pager scrolling
 * started from the draw pass can finish. Static singletons outlive each test's Application, so
 * signIn() resets the foreground tracker and open() re-registers the push-message subscription.
 */
package com.huawei.devcloudmobile.Push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudSettingFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemDetailFragment;
import com.huawei.devcloudmobile.Push.pushMsg.PushMsgManager;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.utils.PreferencesUtils;
import com.huawei.devcloudmobile.View.DevCloudHome;
import com.huawei.devcloudmobile.lib.utils.ForegroundCallbacks;
import com.huawei.devcloudmobile.lib.utils.ForegroundCheckUtils;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;
import com.huawei.devcloudmobile.login.utils.LoginManager;
import com.huawei.it.w3m.core.exception.BaseException;

import cn.jpush.android.api.JPushInterface;

import devcloud.server.ReplacementServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Push as the signed-in user meets it: the home registers push and the token reaches the server;
 * push off in the settings deletes it; a push message opens the messages in the app, or comes as a
 * notification whose tap opens the work item. Also the notice when the network is lost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobsTest {

    /**
     * One server for the whole class. Its url() is used both by the app, through the system
     * property, and by waitForToken(), which reads the stored tokens directly.
     */
    private static ReplacementServer server;

    /**
     * Robolectric gives each test a fresh Application, so this is reread in signIn() before every
     * test rather than kept across tests.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws IOException {
        // Started with port argument 0. The real address is taken from url() afterwards rather
        // than assumed.
        server = ReplacementServer.start(0);
        // Publishes the server address before any test runs, so every activity opened in this
        // class sees it.
        System.setProperty("devcloud.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before the server stops, so test classes that run later do not pick up the
        // address of a stopped server.
        System.clearProperty("devcloud.server");
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The inner requestToken call runs first, and its response goes straight to
        // checkLoginResponse. This signs devuser in without going through the login screen.
        LoginManager.getInstance().checkLoginResponse("devuser", "devuser", "Passw0rd!",
                LoginManager.getInstance().requestToken("devuser", "devuser", "Passw0rd!", null));
        // Region 0, which matches the host=0 that receive() puts into every message.
        Constants.setEnvironment(0);
        // Each test has a new Application while statics live on: track the foreground as a new
        // process would.
        Field instance = ForegroundCallbacks.class.getDeclaredField("instance");
        // The static ForegroundCallbacks instance from an earlier test is still bound to that
        // test's Application. Nulling it lets init() below register a new tracker on this test's
        // app.
        instance.setAccessible(true);
        instance.set(null, null);
        ForegroundCheckUtils.init(app);
    }

    @Test
    public void theHomeSendsThePushTokenAndPushOffInTheSettingsDeletesIt() throws Exception {
        DevCloudActivity activity = open().get();

        // The JPush registration ID is the push token the home uploads. The polled row must carry
        // Jiguang as its platform.
        String registrationId = JPushInterface.getRegistrationID(app);
        assertEquals("Jiguang", waitForToken(registrationId, true).get("platform").getAsString());

        // stored by sign-in's hGetCurrentUserInfo
        String userId = LoginDataShareStorageUtil.getUserId();
        // Copies the signed-in user's id into UserInfoStorage under user_id before the settings
        // page is opened.
        UserInfoStorage.putString("user_id", userId);
        activity.addFragment(DevCloudSettingFragment.class);
        settle(activity);
        View pushSwitch = ((DevCloudSettingFragment) activity.getFragmentManagement().getPrimaryFragment())
                .getView().findViewById(R.id.push_authority_button);
        // Selected means push is on after the home's registration. The click then turns it off.
        assertTrue(pushSwitch.isSelected());
        pushSwitch.performClick();

        // With present false, this polls until the token's row is gone from the server, and it
        // fails the test if the row never goes away.
        waitForToken(registrationId, false);
        // The default of -1 would show the preference was never written. 0 under userId + "push"
        // records push as off.
        assertEquals(0, PreferencesUtils.getIntOrDefault(app, userId + "push", -1));
    }

    @Test
    public void aPushMessageWhileTheAppIsOpenShowsTheMessagesTab() throws Exception {
        DevCloudActivity activity = open().get();

        // The app is in the foreground here, so a page=message push is handled inside the app
        // rather than as a notification.
        receive("page=message");
        // Lets the home's pager scroll to the messages tab before getCurrentTab() is read.
        settle(activity);

        DevCloudHome home = ((DevCloudFragment) activity.getFragmentManagement().getFragment(0)).getHome();
        assertEquals(DevCloudHome.TAB_MESSAGE, home.getCurrentTab());
        assertEquals("您有最新未读消息，请前往查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushMessageInTheBackgroundIsANotificationWhoseTapOpensTheWorkItem() throws Exception {
        // Pausing and then stopping moves the only activity into the background before the push
        // arrives.
        ActivityController<DevCloudActivity> controller = open();
        controller.pause().stop();
        // Advances the main looper by 600 ms so pending foreground-state callbacks run before
        // receive() is called.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        // A workDetail push naming a project, its type and issue 1. The issue id is checked again
        // after the tap.
        receive("page=workDetail&projectUUID=5b0e3c7a1f2d4e6b8c9a0d1e2f3a4b5c&projectType=normal&issueId=1");

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification must be posted. Its contentIntent is the PendingIntent a tap
        // would fire.
        assertEquals(1, notifications.size());
        Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals("com.huawei.devcloud.action", tap.getAction());

        // Delivers the tap to the existing activity through newIntent, then brings it back to the
        // foreground so it acts on that intent.
        controller.newIntent(tap).restart().resume();
        settle(controller.get());

        // The issueId=1 from the push query ends up stored under issue_id, and the work-item
        // detail becomes the primary fragment.
        assertEquals("1", UserInfoStorage.getString("issue_id", ""));
        assertTrue(controller.get().getFragmentManagement().getPrimaryFragment() instanceof WorkItemDetailFragment);
    }

    @Test
    public void losingTheNetworkShowsANotice() {
        DevCloudActivity activity = open().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected Wi-Fi state is reported and broadcast first. This way the change that
        // follows is a loss of an existing connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // A null active network means no connection at all. The second broadcast reports the loss.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.devcloud_http_request_error), ShadowToast.getTextOfLatestToast());
    }

    private static ActivityController<DevCloudActivity> open() {
        // setup() drives the activity through create, start and resume, so its views exist before
        // anything else happens.
        ActivityController<DevCloudActivity> controller = Robolectric.buildActivity(DevCloudActivity.class).setup();
        // An earlier test's home (never destroyed) may still hold the push-message subscription.
        PushMsgManager.getInstance().unregister(controller.get());
        PushMsgManager.getInstance().register(controller.get());
        // Lets the freshly opened home finish its first layout and scroll before the test acts on
        // it.
        settle(controller.get());
        return controller;
    }

    /** A push message for the signed-in user in region 0, as the JPush service delivers it. */
    private void receive(String query) {
        // Appends the signed-in user's id as usersId and region 0 as host to the given query,
        // inside the app's devcloud push URI.
        String content = "devcloud://com.huawei.devcloudmobile/push?" + query + "&usersId="
                + LoginDataShareStorageUtil.getUserId() + "&host=0";
        // setPackage limits the broadcast to the app's own receivers. The two extras carry the
        // title and the URI content, in the form a JPush custom message uses.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.TITLE", "DevCloud").putExtra("cn.jpush.android.MESSAGE", content));
        // Runs the receiver and whatever it posts to the main thread before the caller checks the
        // outcome.
        ShadowLooper.idleMainLooper();
    }

    /** The server's row of this push token of the signed-in user, once it is there (or gone). */
    private static JsonObject waitForToken(String token, boolean present) throws Exception {
        JsonObject found = null;
        // Polls at most 200 times, 25 ms apart, which is about 5 seconds plus request time. It
        // stops as soon as whether the row was found matches present.
        for (int i = 0; i < 200 && (found != null) != present; i++) {
            Thread.sleep(25);
            // Idling each round lets queued app work, such as the token upload, run between polls.
            ShadowLooper.idleMainLooper();
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/mobile/v2/notifications/tokens")
                    .openConnection();
            // Authenticates the query as the signed-in user, using the token saved at sign-in.
            connection.setRequestProperty("X-Auth-Token", LoginDataShareStorageUtil.getToken());
            try (InputStream in = connection.getInputStream()) {
                // Reset for every response, so a row seen in an earlier poll does not count once
                // the server has dropped it.
                found = null;
                for (JsonElement row : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("result").getAsJsonArray("tokens")) {
                    if (row.getAsJsonObject().get("push_token").getAsString().equals(token)) {
                        found = row.getAsJsonObject();
                    }
                }
            }
        }
        // Fails the test if the wanted state was never reached within the polls. When present is
        // false, a null row is what gets returned.
        assertEquals(present, found != null);
        return found;
    }

    /** The stack's pager scrolls from its draw pass: draw frames while the clock runs. */
    private static void settle(DevCloudActivity activity) {
        View root = activity.getWindow().getDecorView();
        // One full-HD bitmap is reused as the canvas target for every frame.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // 60 frames of 20 ms each advance the main looper by 1.2 seconds in total.
        for (int i = 0; i < 60; i++) {
            // Measures and lays out at exactly the bitmap's size on every frame, so the draw pass
            // sees current bounds after fragments change.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            root.draw(new Canvas(bitmap));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
