/*
 * Signs the seed user in against the replacement server, keeps the returned token, and opens a
 * Robolectric DevCloudActivity with that login stored, so tests start on a signed-in home. Static
 * fields hold the token, the activity and its controller: signedInActivity sets them, finish
 * clears the last two, request sends the token once it is set, and waitFor settles the activity's
 * pagers only while an activity is open. The other helpers find the newest fragment of a type and
 * collect the texts shown under a view.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.login.data.source.LoginInfo;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;

import devcloud.server.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared steps of the pipeline tests: a signed-in home, the top page, waiting for answers. */
public final class PipelineTestSupport {

    /** The seed account of the replacement server. */
    static final String USER_ID = "8a2f4c1e9b7d4e0fa3c56b1d2e7f9a04";

    /**
     * Set by request from the X-Subject-Token header of any call to /v3/auth/tokens, and sent as
     * X-Auth-Token on later calls; it stays null until a sign-in answers with that header.
     */
    private static String token;
    /**
     * Set by signedInActivity and cleared by finish; while it is null, waitFor only runs the
     * looper and skips settling the pagers.
     */
    private static DevCloudActivity activity;
    private static ActivityController<DevCloudActivity> controller;

    private PipelineTestSupport() {
    }

    /** Signs in against the server and opens the home activity with that token. */
    public static DevCloudActivity signedInActivity(ReplacementServer server) {
        LoginInfo info = new LoginInfo();
        info.userName = "devuser";
        // The stored login info carries the token that signIn got, not a typed password.
        info.password = signIn(server);
        LoginDataShareStorageUtil.saveLoginInfo(info);
        UserInfoStorage.putString("user_id", USER_ID);
        // Built only after the login info and user id are stored, so both are already in place
        // when the activity starts up.
        controller = Robolectric.buildActivity(DevCloudActivity.class).setup();
        activity = controller.get();
        // Runs the tasks posted to the main looper during start-up before the activity is handed
        // back.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Closes the activity, so the pages stop their polling timers. */
    public static void finish() {
        // A second call, or a call before any sign-in, does nothing.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
            activity = null;
        }
    }

    /**
     * Returns the most recently added fragment of the type by scanning the manager's list from its
     * end; the unchecked cast is guarded by isInstance, and when nothing matches an AssertionError
     * names the type and lists the fragments present.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T topFragment(DevCloudActivity activity, Class<T> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i))) {
                return (T) fragments.get(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + fragments);
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The 15-second deadline is wall-clock time; each round advances the looper's clock by 50
        // ms and then sleeps 20 ms for real, so answers from other threads have time to be posted.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The clock moves on and the pagers step their scroll (nothing draws here), so a page
            // push settles and the next push is not refused as "scrolling".
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (activity != null) {
                settle(activity.getWindow().getDecorView());
            }
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Walks the whole view tree depth first and calls computeScroll on every ViewPager it meets,
     * nested ones included.
     */
    private static void settle(View view) {
        if (view instanceof ViewPager) {
            view.computeScroll();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                settle(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Texts of all TextViews under view. */
    public static List<String> texts(View view) {
        // Depth first, so a view's own text comes before the texts of its children; a tree with no
        // TextView gives an empty list.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A request to the server as the signed-in user; returns the answer body. */
    static String request(ReplacementServer server, String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            connection.setRequestMethod(method);
            // Before any sign-in, and during signIn itself, the request goes without a token.
            if (token != null) {
                connection.setRequestProperty("X-Auth-Token", token);
            }
            if (body != null) {
                // Output is enabled before the body stream is opened; with a null body nothing is
                // written and only the method and headers are sent.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // HttpURLConnection throws from getInputStream for status 400 and above, so those
            // answers are read from the error stream and their body is returned like any other.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // Any call to the token path replaces the stored token, with null when the answer
            // carries no X-Subject-Token header.
            if (path.startsWith("/v3/auth/tokens")) {
                token = connection.getHeaderField("X-Subject-Token");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String signIn(ReplacementServer server) {
        // Cleared first so the sign-in request is sent without an earlier token; the method
        // returns null if the server hands back none.
        token = null;
        request(server, "POST", "/v3/auth/tokens", "{\"auth\":{\"identity\":{\"password\":{\"user\":"
                + "{\"name\":\"devuser\",\"password\":\"Passw0rd!\",\"domain\":{\"name\":\"devuser\"}}}}}}");
        return token;
    }
}
