/*
 * Drives the home's scan flow end to end under Robolectric with native graphics, against a
 * ReplacementServer whose seed gains one extra project. scan() puts the code the scanner should
 * return into CaptureActivity.CODE_PROPERTY and taps the scan entry. It then runs the scanner
 * activity and hands its result back to the home. The test follows each kind of code to the page
 * it opens and acts through that page's JavaScript bridge, checking both the page stack and the
 * server's records. js() finds bridge methods by name and argument count, and request() waits
 * until the bridge's callback is loaded into the page.
 */
package com.huawei.devcloudmobile.Activity;

import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudClassDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudJobDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudJoinClassFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudReceivingJobFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectSummaryFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver;
import com.zbar.lib.CaptureActivity;

import devcloud.server.ReplacementServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * The home's scan entry: a project's code opens its summary, whose join makes the user a member;
 * a class code joins the class and opens its detail; a job code receives the job; any other text
 * only shows a message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The window is as wide as the frames ScreenDriver lays out, so no page slide sees the width change.
@Config(qualifiers = "w1080dp-h1920dp")
public class QrCodeScanTest {

    private static final String PARTNER_PROJECT = "0f0e0d0c0b0a09080706050403020100";

    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        JsonObject seed;
        try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // The added project starts with a single member, so a member_count of 2 after the join
        // shows the user was added.
        seed.getAsJsonArray("projects").add(JsonParser.parseString("{\"project_uuid\":\"" + PARTNER_PROJECT
                + "\",\"id\":3000,\"name\":\"Partner Project\",\"type\":\"normal\",\"description\":\"\","
                + "\"watcher\":false,\"members\":[\"7e1a9c3b5d2f4a6c8b0e1d2f3a4b5c6d\"]}"));
        server = ReplacementServer.start(0, seed.toString());
        System.setProperty("devcloud.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("devcloud.server");
        // Clears the code scan() leaves set, so no later scanner run reads it.
        System.clearProperty(CaptureActivity.CODE_PROPERTY);
        server.stop();
    }

    @Test
    public void scannedCodesJoinAProjectOrAClassOrReceiveAJob() throws Exception {
        ScreenDriver screen = new ScreenDriver(server);
        // The home instance is kept to check that an unknown code and the class detail's back
        // button both leave this same fragment on top.
        Fragment home = top(screen);

        scan(screen, "https://example.com/not-ours");
        assertEquals(screen.activity.getString(com.huawei.devcloudmobile.R.string.devcloud_qrcode_unknown),
                ShadowToast.getTextOfLatestToast());
        assertSame(home, top(screen));

        // the code of the project's QR page
        scan(screen, "devcloud://project/" + PARTNER_PROJECT);
        waitForTop(screen, ProjectSummaryFragment.class);
        ScreenDriver.tap(screen.root(), "加入项目");
        screen.waitFor(() -> screen.get("/v1/projects/" + PARTNER_PROJECT).contains("\"member_count\":2"));
        // Pops back to the home so the next scan starts from the home's own entry.
        screen.activity.getFragmentManagement().popUntil(DevCloudFragment.class);

        scan(screen, "devcloud://class/c-2");
        Fragment join = waitForTop(screen, DevCloudJoinClassFragment.class);
        // class_id comes from the page's getUserInfo, so the request carries the id the page took
        // from the scanned code.
        request(screen, join, "hJoinMobileClass", "{\"class_id\":\"" + js(join, "getUserInfo", "class_id") + "\"}");
        // Calling joinClassSuccess, as the page's script would after its request, is what moves on
        // to the class detail.
        js(join, "joinClassSuccess");
        Fragment detail = waitForTop(screen, DevCloudClassDetailFragment.class);
        assertTrue(screen.get("/v1/classes/c-2").contains("\"class_id\":\"c-2\""));
        // The class detail's back button shows the home again.
        detail.getView().findViewById(com.huawei.devcloudmobile.R.id.devcloud_class_detail_header_back).performClick();
        // Waits until the home is on top and the screen has settled after the back press.
        screen.waitFor(() -> top(screen) == home && screen.settled());

        scan(screen, "devcloud://job/c-1/j-1");
        Fragment receive = waitForTop(screen, DevCloudReceivingJobFragment.class);
        // assertInView checks that the pager has actually scrolled to the page, not only that the
        // page is on top of the stack.
        assertInView(screen, receive);
        request(screen, receive, "hJoinMobileJob", "{\"class_id\":\"" + js(receive, "getUserInfo", "class_id")
                + "\",\"job_id\":\"" + js(receive, "getUserInfo", "job_id") + "\"}");
        js(receive, "joinJobSuccess");
        Fragment job = waitForTop(screen, DevCloudJobDetailFragment.class);
        assertInView(screen, job);
        // A status of receiving on the server shows the job was received.
        assertTrue(screen.get("/v1/classes/c-1/jobs/j-1").contains("\"status\":\"receiving\""));
    }

    /** Taps the home's scan entry; the scanner reads the code and its result comes back to the home. */
    private static void scan(ScreenDriver screen, String code) {
        // Waits for the screen to settle so the tap reaches the page now on top.
        screen.waitFor(screen::settled);
        System.setProperty(CaptureActivity.CODE_PROPERTY, code);
        ScreenDriver.tap(screen.root(), "扫一扫");
        // The home starts the scanner for a result. The same intent builds CaptureActivity, and
        // its result code and intent are handed back to the home as a returned result.
        Intent started = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        shadowOf(screen.activity).receiveResult(started, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
    }

    private static Fragment top(ScreenDriver screen) {
        return screen.activity.getFragmentManagement().getPrimaryFragment().getFragment();
    }

    private static Fragment waitForTop(ScreenDriver screen, Class<?> type) {
        // Both conditions must hold, so the page is on top and has stopped moving before the test
        // acts on it.
        screen.waitFor(() -> type.isInstance(top(screen)) && screen.settled());
        return top(screen);
    }

    /** The page stack shows page: its view is the one scrolled into the window. */
    private static void assertInView(ScreenDriver screen, Fragment page) {
        View pager = screen.activity.findViewById(com.huawei.devcloudmobile.R.id.fragment_container);
        // The page is in view when its left edge equals the container's horizontal scroll.
        assertEquals(pager.getScrollX(), page.getView().getLeft());
    }

    /** Sends the tag through the page's bridge and waits for the answer to reach the page. */
    private static void request(ScreenDriver screen, Fragment page, String tag, String params)
            throws ReflectiveOperationException {
        js(page, "httpRequest", tag, params);
        // Polls until the last loaded URL is the __hCallback call for this tag. String.valueOf
        // turns a null URL, before any load, into the text "null" instead of throwing.
        screen.waitFor(() -> String.valueOf(shadowOf(webView(page.getView())).getLastLoadedUrl())
                .startsWith("javascript:__hCallback(\"" + tag + "\""));
        // The callback's payload must mention success.
        assertTrue(shadowOf(webView(page.getView())).getLastLoadedUrl().contains("success"));
    }

    /** Calls a method of the page's bridge ("Android") as the page's script does. */
    static Object js(Fragment page, String name, Object... args) throws ReflectiveOperationException {
        Object bridge = shadowOf(webView(page.getView())).getJavascriptInterface("Android");
        // Walks superclasses as well, since getDeclaredMethods lists only a class's own methods.
        // The first match on name and argument count is invoked, whatever its parameter types.
        for (Class<?> type = bridge.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    return method.invoke(bridge, args);
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }
}
