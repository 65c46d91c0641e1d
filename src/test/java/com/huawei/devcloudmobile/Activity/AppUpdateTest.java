/*
 * Drives the app-update flow under Robolectric against a local ReplacementServer whose seed
 * advertises a newer version. The class hooks start the server once and publish its URL through
 * the devcloud.server property. Before each test the user signs in, and the stored cancel flag,
 * the version check and the file-provider cache are reset. The first test polls the home activity
 * until it starts DownloadManagerActivity and confirms the dialog. It then drives the shadow
 * DownloadManager request through status changes announced on the downloads URI, followed by a
 * completion broadcast. The second test sets the force flag and checks that cancelling closes both
 * the update page and the home.
 */
package com.huawei.devcloudmobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.login.utils.LoginManager;
import com.huawei.devcloudmobile.login.utils.VersionUtil;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * App update as the signed-in user meets it: the home's version check finds a newer version on the
 * server and opens the update page; confirming downloads the package with progress, and the
 * finished download is handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private static ReplacementServer server;

    private Application app;

    @BeforeClass
    public static void startServer() throws IOException {
        // the server offers version 2 (this install is 1), a package of 4096 bytes
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/server/devcloud/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // apkSize later becomes the progress bar's maximum, asserted as 4096 below.
        seed.getAsJsonObject("app_version").addProperty("versionCode", 2);
        seed.getAsJsonObject("app_version").addProperty("versionName", "2.0");
        seed.getAsJsonObject("app_version").addProperty("apkSize", 4096);
        server = ReplacementServer.start(0, seed.toString());
        // Set before any activity is built, so code reading devcloud.server sees this server's
        // URL.
        System.setProperty("devcloud.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so later test classes do not pick up the URL of a stopped server.
        System.clearProperty("devcloud.server");
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // requestToken's result is passed straight to checkLoginResponse, so a user is signed in
        // before the home activity is built.
        LoginManager.getInstance().checkLoginResponse("devuser", "devuser", "Passw0rd!",
                LoginManager.getInstance().requestToken("devuser", "devuser", "Passw0rd!", null));
        // a new install: no update was declined, no check has run
        UserInfoStorage.putString("isClickCancel", "0");
        VersionUtil.getInstance().reset();
        // As on a device, Downloads lies under the external storage root (this test's own), and
        // the file provider reads its roots afresh.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache is static and would otherwise keep roots built for an earlier test's storage
        // directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndInstalledWhenDone() throws Exception {
        DevCloudActivity home = Robolectric.buildActivity(DevCloudActivity.class).setup().get();
        Intent next = null;
        // Polls up to 200 times, 25 ms apart (about five seconds), idling the main looper each
        // time because the check's reply arrives asynchronously. Started activities other than the
        // update page are ignored.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            next = shadowOf(home).getNextStartedActivity();
            if (next != null && !DownloadManagerActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = null;
            }
        }
        assertNotNull("the update page opens", next);

        // Permissions and free space are set before setup(), so the update page finds them as it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        ActivityController<DownloadManagerActivity> controller = Robolectric.buildActivity(DownloadManagerActivity.class, next).setup();
        DownloadManagerActivity update = controller.get();
        // The confirm dialog is the latest one shown while the page was set up.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.update_alarm_confirm).performClick();
        ShadowLooper.idleMainLooper();

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download was queued. Its id is read back from the downloadId preference and
        // is the id the completion broadcast must carry.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        long id = com.huawei.devcloudmobile.Util.PreferencesUtils.getLong(app, "downloadId");
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        // the package is fetched over https
        assertEquals("https", request.getUri().getScheme());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // the dialog's first frame lays out its progress bar
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // the download service reports it running: the bar counts up to the server's apkSize
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // Each status change is announced on Constants.downloadsUri, and the main looper is idled
        // so the page's update can run before the bar is checked.
        request.setBytesSoFar(2048);
        app.getContentResolver().notifyChange(Constants.downloadsUri, null);
        ShadowLooper.idleMainLooper();
        ProgressBar bar = progress.findViewById(R.id.devcloud_progress_bar);
        // (the stand-in download service answers getInt only for the status, so the bytes read 0)
        assertFalse(bar.isIndeterminate());
        assertEquals(4096, bar.getMax());

        // done: the page closes and the package goes to the installer
        File apk = new File(request.getDestination().getPath());
        // A 4096-byte file is written at the request's destination, so the finished download
        // exists where the installer intent will point.
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[4096]);
        }
        request.setBytesSoFar(4096);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.getContentResolver().notifyChange(Constants.downloadsUri, null);
        ShadowLooper.idleMainLooper();
        // The successful status alone closes the page, before any broadcast; destroying the
        // controller then runs the page's teardown.
        assertTrue(update.isFinishing());
        controller.destroy();

        // Completion is broadcast with the saved id. The expected outcome is a VIEW intent of the
        // package-archive type and a kill of the app's own process.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void cancellingAForcedUpdateQuitsTheApp() {
        DevCloudActivity home = Robolectric.buildActivity(DevCloudActivity.class).setup().get();
        // force is stored after the home starts but before the update page is built, so the page
        // is created with it set.
        UserInfoStorage.putString("force", "1");
        DownloadManagerActivity update = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        TextView cancel = ShadowDialog.getLatestDialog().findViewById(R.id.update_alarm_cancle);
        // With force set, the cancel button must show this label.
        assertEquals("退出应用", cancel.getText().toString());

        cancel.performClick();

        assertTrue(update.isFinishing());
        assertTrue(home.isFinishing());
        // Cancelling also stores isClickCancel as "1", the value signIn resets to "0" before each
        // test.
        assertEquals("1", UserInfoStorage.getString("isClickCancel", "0"));
    }
}
