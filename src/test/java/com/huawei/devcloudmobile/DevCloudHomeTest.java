/*
 * Tests the home that DevCloudActivity shows, signed in before each test against a server shared
 * by the class. The splash test saves credentials and sign-in status, launches through
 * AppStartTest, polls for the splash's next activity and opens it; the other tests build
 * DevCloudActivity directly through open. settle draws frames while advancing the clock, and home
 * takes the DevCloudHome from the fragment at the bottom of the stack. Screens are saved with
 * AppStartTest.save.
 */
package com.huawei.devcloudmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudZoneFragment;
import com.huawei.devcloudmobile.FragmentController.FragmentManagement;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.View.DevCloudHome;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;
import com.huawei.devcloudmobile.login.utils.LoginManager;
import com.huawei.it.w3m.core.exception.BaseException;

import devcloud.server.ReplacementServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The home the splash and sign-in open: its four tabs, switching tabs, and a screen pushed on the
 * stack and left again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevCloudHomeTest {

    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = ReplacementServer.start(0);
        System.setProperty("devcloud.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("devcloud.server");
        server.stop();
    }

    /** Signs in as the replacement server's seeded user, through the app's own IAM sign-in. */
    @Before
    public void signIn() throws BaseException {
        // The token response is passed straight into the check; running this before each test
        // makes every test start signed in.
        LoginManager.getInstance().checkLoginResponse("devuser", "devuser", "Passw0rd!",
                LoginManager.getInstance().requestToken("devuser", "devuser", "Passw0rd!", null));
    }

    @Test
    public void withASavedSignInTheSplashOpensTheHomeWithFourTabsOnTheToDoTab() throws IOException, InterruptedException {
        // The saved domain, account, password and sign-in status together are what the splash
        // takes as a saved sign-in.
        LoginDataShareStorageUtil.setDomain("devuser");
        LoginDataShareStorageUtil.setAccount("devuser");
        LoginDataShareStorageUtil.setPassword("Passw0rd!");
        PreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "selfLoginStatus", 1);

        Activity splash = AppStartTest.launch();
        Intent next = null;
        // Polls for up to 200 × 25 ms of real time, running posted work each round; if nothing is
        // started, next stays null and the test fails at the next line.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(DevCloudActivity.class.getName(), next.getComponent().getClassName());

        DevCloudActivity activity = (DevCloudActivity) AppStartTest.open(next);
        settle(activity);
        DevCloudHome home = home(activity);
        ViewGroup footer = home.findViewById(R.id.devcloud_home_footer);
        assertEquals(4, footer.getChildCount());
        // The footer's children are compared in order, left to right, against these tab texts.
        String[] labels = {"项目", "待办", "消息", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], ((TextView) footer.getChildAt(i).findViewById(R.id.tab_text)).getText().toString());
        }
        // the splash found open work, so the home opens on the to-do tab with the server's items
        assertEquals(DevCloudHome.TAB_AWAIT, home.getCurrentTab());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_await_list).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_project_list).getVisibility());
        // The title carries the to-do count, 2 for the server's data.
        assertEquals("待办(2)", ((TextView) home.findViewById(R.id.await_list_title)).getText().toString());
        AppStartTest.save(activity, "3-home");
    }

    @Test
    public void choosingATabShowsItsPage() throws IOException {
        // A stored "0" makes the home open on the project tab, as the next assert checks.
        UserInfoStorage.putString("CurrentPage", "0");
        DevCloudActivity activity = open();
        DevCloudHome home = home(activity);
        assertEquals(DevCloudHome.TAB_PROJECT, home.getCurrentTab());
        assertEquals("项目(1)", ((TextView) home.findViewById(R.id.project_list_title)).getText().toString());
        AppStartTest.save(activity, "home-projects");

        home.findViewById(R.id.tab_me).performClick();
        // Runs the work the tab click posts before the tab state is read.
        ShadowLooper.idleMainLooper();

        assertEquals(DevCloudHome.TAB_ME, home.getCurrentTab());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_me).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_project_list).getVisibility());
        AppStartTest.save(activity, "home-me");
    }

    @Test
    public void aPushedScreenShowsAndItsBackButtonReturnsToTheHome() throws IOException {
        DevCloudActivity activity = open();
        DevCloudHome home = home(activity);
        home.findViewById(R.id.tab_me).performClick();
        // The region row on the "me" tab pushes DevCloudZoneFragment, making the stack two deep.
        home.findViewById(R.id.rl_region).performClick();
        settle(activity);

        FragmentManagement stack = activity.getFragmentManagement();
        assertEquals(2, stack.getFragmentCount());
        assertTrue(stack.getPrimaryFragment() instanceof DevCloudZoneFragment);
        AppStartTest.save(activity, "zone");

        // The zone page's back button pops it, leaving the home alone on the stack.
        stack.getPrimaryFragment().getView().findViewById(R.id.devcloud_zone_header_back).performClick();
        settle(activity);

        assertEquals(1, stack.getFragmentCount());
        assertTrue(stack.getPrimaryFragment() instanceof DevCloudFragment);
    }

    @Test
    public void backOnTheHomeLeavesTheApp() {
        DevCloudActivity activity = open();

        // A full press, down then up, is dispatched as a key would send it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCameraPermissionAskedForByThePhotoDialogOpensTheCameraOnceGranted() {
        DevCloudActivity activity = open();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Granted in the shadow first, so permission checks made while the result is handled also
        // pass.
        shadowOf(activity.getApplication()).grantPermissions(permissions);

        // Request code 10 with every result 0, which is PackageManager.PERMISSION_GRANTED; the
        // activity answers by starting ACTION_IMAGE_CAPTURE for result with request code 1.
        activity.onRequestPermissionsResult(10, permissions, new int[]{0, 0, 0});

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
    }

    private static DevCloudActivity open() {
        // Built with no intent, as a plain launch of the home.
        DevCloudActivity activity = Robolectric.buildActivity(DevCloudActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    private static DevCloudHome home(DevCloudActivity activity) {
        // Index 0 is the bottom of the stack; the cast fails if anything other than the home sits
        // there.
        return ((DevCloudFragment) activity.getFragmentManagement().getFragment(0)).getHome();
    }

    /**
     * The stack's pager scrolls from its draw pass: draw frames while the clock runs until the
     * page change has settled.
     */
    private static void settle(DevCloudActivity activity) {
        View root = activity.getWindow().getDecorView();
        // One bitmap is reused for every frame.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // A fixed 60 frames, each advancing the clock 20 ms, so 1.2 s of looper time with no exit
        // condition.
        for (int i = 0; i < 60; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            root.draw(new Canvas(bitmap));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
