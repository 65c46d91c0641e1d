/*
 * Opens the app the way the launcher does and records each screen it reaches. launch resolves the
 * manifest's MAIN/LAUNCHER activity, open builds whatever activity an intent names and drains the
 * main looper, and save renders a window to a PNG. The test follows the splash's start button to
 * LoginActivity and checks which fragment its login frame holds. The helpers are package-visible
 * so DevCloudHomeTest can reuse them against its own server.
 */
package com.huawei.devcloudmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.huawei.devcloudmobile.Activity.LoginActivity;
import com.huawei.devcloudmobile.login.userlogin.UserLoginFragment;

import devcloud.server.ReplacementServer;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens the app as a user does: the launcher activity of the manifest, against the replacement
 * server, following each activity it starts. Each screen reached is saved as a PNG under
 * target/screens (this is also the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * One server serves the whole class; it is started before the first test and stopped after the
     * last.
     */
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = ReplacementServer.start(0);
        System.setProperty("devcloud.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before stopping so later code in the JVM never reads a dead address.
        System.clearProperty("devcloud.server");
        server.stop();
    }

    @Test
    public void openingForTheFirstTimeShowsTheWelcomePagesThenTheLoginScreen() throws IOException {
        Activity splash = launch();
        save(splash, "1-guide");

        // The first run shows the welcome pages; their start button opens the login page.
        splash.findViewById(R.id.btn_guide_start).performClick();
        // Only recorded, not started; open builds it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opens a screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = open(next);
        save(login, "2-login");
        Fragment shown = ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.frame_login);
        assertEquals(UserLoginFragment.class, shown.getClass());
    }

    /** The activity the launcher starts, found through the manifest. */
    static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first matching activity; a manifest with no launcher entry fails here with an
        // index error.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // Setting the component lets open load the activity class by name.
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return open(main);
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) {
        try {
            // ClassNotFoundException is turned into an AssertionError so callers need not declare
            // it.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs work posted during the activity's start before it is returned.
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        // A detached layout pass at a fixed 1080 × 1920 gives the tree a size to draw into the
        // equally sized ARGB_8888 bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The directory is relative to the working directory; mkdirs leaves an existing one alone.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
