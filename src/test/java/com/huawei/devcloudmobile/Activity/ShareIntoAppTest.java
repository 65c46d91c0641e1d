/*
 * Drives the share flow end to end under Robolectric against a ReplacementServer that is started
 * once for the class, with its URL passed to the app through the "devcloud.server" system
 * property. The main test signs in through ScreenDriver and writes two cache files. It shares them
 * with an ACTION_SEND_MULTIPLE intent and checks that the intent resolves to DevCloudActivity. It
 * then plays the page's part by calling the bridge through js and reading the answers the native
 * side loads back into the WebView as javascript: URLs. request sends one httpRequest call, answer
 * polls for its matching __hCallback, and both rest on waitFor, which pumps the looper and lays
 * out the window until a condition holds and the pager has stopped scrolling.
 */
package com.huawei.devcloudmobile.Activity;

import static com.huawei.devcloudmobile.Activity.QrCodeScanTest.js;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemInsertionFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemListFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver;
import com.huawei.devcloudmobile.FragmentController.FragmentViewPager;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.PreferencesUtils;

import devcloud.server.ReplacementServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Two files shared from another app open the web creation page with both; saving (through the
 * bridge calls the page makes) creates the work item with both files attached, and it shows in
 * the project's list. The save button stays off without a title.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareIntoAppTest {

    /**
     * Shared by both tests: started before the first test and stopped after the last.
     */
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start(0);
        // Set after start so the property carries the address this running server reports.
        System.setProperty("devcloud.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before stopping so no later code in the same JVM reads the address of a stopped
        // server.
        System.clearProperty("devcloud.server");
        server.stop();
    }

    @Test
    public void sharedFilesBecomeAttachmentsOfANewWorkItem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // signed in earlier: the home of a ScreenDriver keeps the token; the sign-in marks the status
        ScreenDriver signedIn = new ScreenDriver(server);
        PreferencesUtils.putInt(app, "selfLoginStatus", 1);
        // The driver's activity is closed; only the sign-in it left behind is kept for the share,
        // and signedIn is still used at the end to read the item back from the server.
        signedIn.activity.finish();

        ArrayList<Uri> uris = new ArrayList<>();
        // Order matters: the checks on the page's file list and on the final attachments both
        // expect report.txt first and notes.log second.
        for (String name : new String[]{"report.txt", "notes.log"}) {
            File file = new File(app.getCacheDir(), name);
            Files.write(file.toPath(), ("content of " + name).getBytes(StandardCharsets.UTF_8));
            uris.add(Uri.fromFile(file));
        }
        // as another app shares: the system hands the streams on as the intent's clip data
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(share);
        // Robolectric records the start instead of launching it; resolving the recorded intent
        // through the package manager checks that the manifest routes a multiple share to
        // DevCloudActivity.
        Intent delivered = shadowOf(app).getNextStartedActivity();
        assertEquals(DevCloudActivity.class.getName(),
                app.getPackageManager().resolveActivity(delivered, 0).activityInfo.name);
        // The activity is built straight from this intent, so the stream-to-clip-data step a real
        // start performs is applied here first.
        delivered.migrateExtraStreamToClipData(app);
        DevCloudActivity activity = Robolectric.buildActivity(DevCloudActivity.class, delivered).setup().get();

        // The share opens the insertion page as the only fragment on the stack, not on top of the
        // home.
        Fragment page = activity.getFragmentManagement().getPrimaryFragment().getFragment();
        assertTrue(page instanceof WorkItemInsertionFragment);
        assertEquals(1, activity.getFragmentManagement().getFragmentCount());
        WebView webView = webView(page.getView());
        // The shadow WebView never finishes loading on its own, so the page-finished callback is
        // fired by hand; the fragment answers it by loading a javascript: URL that hands the
        // shared files to the page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        String opened = shadowOf(webView).getLastLoadedUrl();
        assertTrue(opened, opened.startsWith("javascript:__uOpenMultipleAttachmentFinished("));
        // Example: for javascript:__uOpenMultipleAttachmentFinished(ARG), the text between the
        // first '(' and the final ')' is ARG, with '%' carried as "%25"; wrapping it as [ARG] and
        // reading element 0 yields its text, which is then parsed as the files array.
        JSONArray files = new JSONArray(new JSONArray("[" + opened.substring(opened.indexOf('(') + 1,
                opened.length() - 1).replace("%25", "%") + "]").getString(0));
        assertEquals(2, files.length());
        assertTrue(files.getJSONObject(0).getString("src").endsWith("report.txt"));
        assertTrue(files.getJSONObject(1).getString("src").endsWith("notes.log"));
        // no title yet: the save button takes no tap, and the server refuses an empty title
        assertFalse(activity.findViewById(R.id.work_item_insertion_header_complete).isClickable());
        // A blank subject with every other field filled, and a due date one day after the test's
        // own date.
        JSONObject item = new JSONObject().put("project_uuid", ScreenDriver.PROJECT).put("subject", " ")
                .put("type_id", "2").put("due_date", LocalDate.now().plusDays(1).toString());
        // The ":1" suffix keeps this key apart from the later ":2" request, because answer matches
        // callbacks by key, so this error answer cannot be taken for the second request's answer.
        request(activity, page, "hCreateIssue:1", item, "error");

        // what the page does on save: create the item, upload the files, attach them, close
        JSONObject created = request(activity, page, "hCreateIssue:2", item.put("subject", "Shared files"), "success");
        String issueId = created.getJSONObject("result").getJSONObject("issue").getString("id");
        // The second argument is the callback key that answer then waits for.
        js(page, "uploadAttachment", "uploadAttachment", ScreenDriver.PROJECT, issueId, files.toString());
        // The upload's "result" array holds the uploaded file records, which the attach request
        // passes on as a string.
        JSONObject uploaded = answer(activity, page, "uploadAttachment", "success");
        request(activity, page, "hAddAttachmentForWorkItem", new JSONObject().put("project_uuid", ScreenDriver.PROJECT)
                .put("issue_id", issueId).put("files", uploaded.getJSONArray("result").toString()), "success");
        // Closing the page should pop the stack back to a single DevCloudFragment home that lists
        // the project.
        js(page, "finish");

        waitFor(activity, () -> activity.getFragmentManagement().getFragmentCount() == 1
                && activity.getFragmentManagement().getFragment(0) instanceof DevCloudFragment
                && ScreenDriver.shows(root(activity), "Demo Project"));
        ScreenDriver.tap(root(activity), "Demo Project");
        waitFor(activity, () -> activity.getFragmentManagement().getPrimaryFragment() instanceof WorkItemListFragment
                && ScreenDriver.shows(root(activity), "Shared files"));
        // Read back from the server through the signed-in driver, so the attachments are checked
        // where they are stored and not only on screen.
        JSONArray attachments = new JSONObject(signedIn.get("/v2/projects/" + ScreenDriver.PROJECT + "/issues/" + issueId))
                .getJSONObject("result").getJSONObject("issue").getJSONArray("attachments");
        assertEquals(2, attachments.length());
        assertTrue(attachments.getJSONObject(0).getString("filename").contains("report.txt"));
        assertTrue(attachments.getJSONObject(1).getString("filename").contains("notes.log"));
    }

    @Test
    public void withNoSavedSignInTheShareGoesToTheStartFirst() {
        // The stream path is never read here; only the redirect to the splash is checked.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/sdcard/a.txt")));
        // Only create() runs: without a saved sign-in the activity finishes during onCreate and
        // starts the splash.
        DevCloudActivity activity = Robolectric.buildActivity(DevCloudActivity.class, share).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(DevSplashScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static View root(DevCloudActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Runs the main looper, laying out the screen as a display does, until the condition holds. */
    private static void waitFor(DevCloudActivity activity, BooleanSupplier condition) {
        FragmentViewPager pager = activity.findViewById(R.id.fragment_container);
        // At most 300 rounds of 25 ms of looper time plus 20 ms of real sleep, about 13.5 s, and a
        // round ends early only when the condition holds and the pager is idle; the final assert
        // checks the condition alone.
        for (int i = 0; i < 300 && !(condition.getAsBoolean() && !pager.isScrolling()); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            // Measuring and laying out at a fixed 1080 × 1920 and calling computeScroll advances
            // the pager's page animation, which otherwise moves only when the screen is drawn.
            root(activity).measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root(activity).layout(0, 0, 1080, 1920);
            pager.computeScroll();
            try {
                // The real sleep gives work on other threads, such as network calls, time to
                // finish; an interrupt fails the test.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Sends the request through the page's bridge as the page does and returns the answer it gets. */
    private static JSONObject request(DevCloudActivity activity, Fragment page, String key, JSONObject params,
            String status) throws Exception {
        js(page, "httpRequest", key, params.toString());
        return answer(activity, page, key, status);
    }

    /** The answer with the status that the native side hands to the page's __hCallback for key. */
    private static JSONObject answer(DevCloudActivity activity, Fragment page, String key, String status)
            throws Exception {
        WebView webView = webView(page.getView());
        // quote wraps the key in JSON quotes, e.g. __hCallback("hCreateIssue:1", so a key only
        // matches its own callback.
        String prefix = "javascript:__hCallback(" + JSONObject.quote(key) + ",";
        // A one-element array lets the lambda hand out the parsed answer, since it cannot assign a
        // local variable.
        JSONObject[] found = new JSONObject[1];
        waitFor(activity, () -> {
            // valueOf turns a missing URL into "null", which fails the prefix check instead of
            // throwing.
            String script = String.valueOf(shadowOf(webView).getLastLoadedUrl()).replace("%25", "%");
            if (!script.startsWith(prefix)) {
                return false;
            }
            // Drops the prefix and the closing ')' of the call.
            String data = script.substring(prefix.length(), script.length() - 1);
            try {
                // Two forms are accepted: JSON.parse("…"), where the 11-character "JSON.parse("
                // and its ')' are stripped and the string literal is decoded as in the file list,
                // or a bare object literal.
                found[0] = data.startsWith("JSON.parse(")
                        ? new JSONObject(new JSONArray("[" + data.substring(11, data.length() - 1) + "]").getString(0))
                        : new JSONObject(data);
            } catch (org.json.JSONException e) {
                throw new AssertionError(script, e);
            }
            // An answer with another status returns false, so polling goes on until the wanted
            // status arrives or waitFor's assert fails.
            return status.equals(found[0].optString("status"));
        });
        return found[0];
    }
}
