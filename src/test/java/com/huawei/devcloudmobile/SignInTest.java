/*
 * Walks the sign-in flows from the launcher against a ReplacementServer started once for the
 * class, whose address is published under the devcloud.server system property. Each test opens the
 * login screen with openLoginScreen(), which launches the splash through AppStartTest and follows
 * its start button. It then fills whichever form fragment frame_login shows and taps that form's
 * button with signIn(). Background work is awaited with waitFor(), which rechecks a condition
 * while idling the main looper for up to 15 seconds. waitForStart() and waitForSavedCredentials()
 * build on waitFor() to catch the next started activity and the four encrypted credential rows.
 * The greendao session is released and reopened around each test, and the saved domain is emptied
 * afterwards, because both outlive the test's Application.
 */
package com.huawei.devcloudmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.Activity.LoginActivity;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudZoneFragment;
import com.huawei.devcloudmobile.Security.dao.CipherInfo;
import com.huawei.devcloudmobile.Security.dao.DaoUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.DevCloudHome;
import com.huawei.devcloudmobile.View.DevCloudZone;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.greendao.util.DatabaseManager;
import com.huawei.devcloudmobile.login.companylogin.CompanyLoginFragment;
import com.huawei.devcloudmobile.login.data.source.LoginInfo;
import com.huawei.devcloudmobile.login.forgetpassword.ForgetPasswordWebViewFragment;
import com.huawei.devcloudmobile.login.privatestatement.StateWebViewFragment;
import com.huawei.devcloudmobile.login.register.RegisterWebViewFragment;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;
import com.huawei.devcloudmobile.login.utils.LoginManager;

import devcloud.server.ReplacementServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Sign-in as a user does it, from the launcher against the replacement server: a wrong password,
 * the seeded account (and the app reopened afterwards), an intranet account, the saved credentials, a company user,
 * sign-out and an expired session, the register and password pages, the region, leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Shared by every test in the class. Tests only reach it through the address set in
     * startServer().
     */
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = ReplacementServer.start(0);
        // Must be in place before the first test opens the splash, since the app is pointed at
        // this server through it.
        System.setProperty("devcloud.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before stopping, so later classes do not inherit the address of a stopped
        // server.
        System.clearProperty("devcloud.server");
        server.stop();
    }

    /** The greendao session is process-wide; each test gets one on its own application's database. */
    @Before
    public void openDatabase() {
        // release() comes first so that init() binds the session to this test's Application.
        // Otherwise the session would stay on the previous test's database.
        DatabaseManager.release();
        DatabaseManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeDatabase() {
        // Empties the domain that a company sign-in saves, so the next test does not start with a
        // company domain.
        LoginDataShareStorageUtil.setDomain("");
        DatabaseManager.release();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final Activity login = openLoginScreen();
        signIn(login, "devuser", "wrong-password");

        final String expected = login.getString(R.string.error_wrong_accountpassword);
        // Waits for the wrong-password toast, which arrives only after the server has answered.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Drains every started intent. Ones without a component, such as permission requests, are
        // allowed, but any intent with a component would mean a screen was opened.
        for (Intent next = shadowOf(login).getNextStartedActivity(); next != null; next = shadowOf(login).getNextStartedActivity()) {
            assertNull(next.getComponent());
        }
        // A refused sign-in must leave no token row in the cipher table.
        assertNull(DaoUtils.findByName("token"));
    }

    /** With a field left empty the button stays unselected and a tap sends nothing. */
    @Test
    public void anEmptyFieldSendsNothing() {
        Activity login = openLoginScreen();
        // A password of two spaces is treated as empty, so the button stays unselected and the tap
        // does nothing.
        signIn(login, "devuser", "  ");

        assertFalse(login.findViewById(R.id.btn_login).isSelected());
        // The progress overlay never appears, and LoginManager reports no sign-in in flight.
        assertEquals(View.GONE, ((LoginActivity) login).loadingContainer.getVisibility());
        assertFalse(LoginManager.getInstance().isLoggingIn());
    }

    @Test
    public void seededAccountSignsInAndTheReopenedAppSignsInByItself() throws Exception {
        Activity login = openLoginScreen();
        // Picks the south region before signing in. The reopened app below must come back to it.
        login.findViewById(R.id.btn_change_region).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.region_south).performClick();
        signIn(login, "devuser", "Passw0rd!");
        assertEquals(DevCloudActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        // 1 marks this account sign-in. The intranet path stores 2, and sign-out stores 0.
        assertEquals(1, prefs().getInt("selfLoginStatus", -1));

        // The self sign-in on reopen reads the saved credentials, so all four rows must exist
        // before the splash is launched again.
        waitForSavedCredentials();
        Constants.setEnvironment(0); // a new process starts in the first region
        Activity splash = AppStartTest.launch();
        assertEquals(DevCloudActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
        // Although the region was reset to 0, the reopened app restores environment 3, the south
        // region chosen at sign-in.
        assertEquals(3, Constants.getEnvironment());
    }

    /**
     * An intranet account (seed.json's intranet_accounts) is refused by the account sign-in; the
     * sign-in service's fallback lets it in, and the app works through the gateway (environment 4).
     */
    @Test
    public void intranetAccountSignsInThroughTheFallbackAndTheReopenedAppSignsInByItself() throws Exception {
        Activity login = openLoginScreen();
        // With the wrong password, the intranet account gets the same error toast as an ordinary
        // account.
        signIn(login, "d00123456", "wrong-password");
        final String expected = login.getString(R.string.error_wrong_accountpassword);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // The right password goes through the fallback. Environment 4 and a selfLoginStatus of 2
        // then mark the intranet sign-in.
        signIn(login, "d00123456", "Intra#2026");
        DevCloudActivity activity = (DevCloudActivity) AppStartTest.open(waitForStart(login));
        assertEquals(4, Constants.getEnvironment());
        assertEquals(2, prefs().getInt("selfLoginStatus", -1));
        final DevCloudHome home = ((DevCloudFragment) activity.getFragmentManagement().getFragment(0)).getHome();
        // The list titles must show the counts the server holds for this account: 2 in the first
        // list and, after the project tab is tapped, 1 project.
        waitForText(home, R.id.await_list_title, "待办(2)");
        home.findViewById(R.id.tab_project).performClick();
        waitForText(home, R.id.project_list_title, "项目(1)");

        // Only the password and account rows are waited for here before the app is reopened.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DaoUtils.findByName("password") != null && DaoUtils.findByName("account") != null;
            }
        });
        Constants.setEnvironment(0); // a new process starts in the first region
        Activity splash = AppStartTest.launch();
        assertEquals(DevCloudActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
        // The reopened app signs in by itself back into environment 4, not the region 0 it starts
        // in.
        assertEquals(4, Constants.getEnvironment());
    }

    @Test
    public void savedCredentialsAreEncryptedInTheCipherTable() throws Exception {
        Activity login = openLoginScreen();
        signIn(login, "devuser", "Passw0rd!");
        waitForStart(login);
        waitForSavedCredentials();

        CipherInfo password = DaoUtils.findByName("password");
        // The stored cipher text differs from the plain password, yet loadPassword() decrypts it
        // back to the original.
        assertNotEquals("Passw0rd!", password.getCipherText());
        assertEquals("Passw0rd!", LoginDataShareStorageUtil.loadPassword());
        assertEquals("devuser", LoginDataShareStorageUtil.loadAccount());
        assertTrue(LoginDataShareStorageUtil.getToken().length() > 0);
    }

    @Test
    public void companyUserSignsIn() throws Exception {
        Activity login = openLoginScreen();
        // tapLink fires the link's ClickableSpan, which replaces the form in frame_login with the
        // company form.
        tapLink(login, R.id.tv_company_login);
        Fragment shown = shownFragment(login);
        assertEquals(CompanyLoginFragment.class, shown.getClass());

        ((EditText) shown.getView().findViewById(R.id.et_company_account)).setText("devuser");
        signIn(login, "devuser", "Passw0rd!");
        assertEquals(DevCloudActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        waitForSavedCredentials();
        // The company account entered on the form is what comes back as the saved domain.
        assertEquals("devuser", LoginDataShareStorageUtil.loadDomain());
    }

    /** The company form reports the sign-in service's answer itself (no fallback), and hides the progress. */
    @Test
    public void companyUserWithAWrongPasswordIsToldSo() throws Exception {
        final Activity login = openLoginScreen();
        tapLink(login, R.id.tv_company_login);
        ((EditText) shownFragment(login).getView().findViewById(R.id.et_company_account)).setText("devuser");
        signIn(login, "devuser", "wrong-password");

        final String expected = login.getString(R.string.error_wrong_accountpassword);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Even on failure, the progress overlay is hidden again once the toast is shown.
        assertEquals(View.GONE, ((LoginActivity) login).loadingContainer.getVisibility());
    }

    @Test
    public void signOutReturnsToTheLoginScreen() throws Exception {
        Activity home = signInAndOpenHome();
        // The logout control is found from the home activity's view hierarchy.
        home.findViewById(R.id.tv_logout).performClick();

        assertEquals(LoginActivity.class.getName(), waitForStart(home).getComponent().getClassName());
        // Sign-out stores 0 as selfLoginStatus and deletes the token and password rows.
        assertEquals(0, prefs().getInt("selfLoginStatus", -1));
        assertNull(DaoUtils.findByName("token"));
        assertNull(DaoUtils.findByName("password"));
    }

    @Test
    public void anExpiredSessionEndsAtTheLoginScreen() throws Exception {
        // Stores expired-token in the password field of a new LoginInfo. Saving it over the live
        // session makes the next user-info request, made right after, end in the dialog awaited
        // below.
        LoginInfo expired = new LoginInfo();
        expired.password = "expired-token";
        Activity home = signInAndOpenHome();
        LoginDataShareStorageUtil.saveLoginInfo(expired);
        Utils.requestCurrentUserInfo();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        // The dialog's negative button ends the session and starts the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStart(home).getComponent().getClassName());
    }

    @Test
    public void registerPageOpensTheDeclarationsAndForgotPasswordOpensItsPage() {
        Activity login = openLoginScreen();
        tapLink(login, R.id.tv_register);
        Fragment register = shownFragment(login);
        assertEquals(RegisterWebViewFragment.class, register.getClass());

        WebView registerPage = (WebView) register.getView().findViewById(R.id.webview);
        // Hands the register page's WebViewClient a declaration URL, as if the page had navigated
        // there. The app intercepts it and shows the statement fragment.
        shadowOf(registerPage).getWebViewClient()
                .shouldOverrideUrlLoading(registerPage, "http://www.cloudportal.example/declaration/sa_cua.html");
        ShadowLooper.idleMainLooper();
        Fragment declaration = shownFragment(login);
        assertEquals(StateWebViewFragment.class, declaration.getClass());
        WebView declarationPage = (WebView) declaration.getView().findViewById(R.id.webview_statement);
        // The statement is loaded from the bundled agreement asset rather than from the network.
        assertEquals("file:///android_asset/UserAgreement.html", shadowOf(declarationPage).getLastLoadedUrl());

        // Agreeing returns to the register page it came from.
        declaration.getView().findViewById(R.id.btn_agree).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RegisterWebViewFragment.class, shownFragment(login).getClass());

        // Back leaves the register page, so the forgotten-password link belongs to the login form
        // again.
        login.onBackPressed();
        ShadowLooper.idleMainLooper();
        tapLink(login, R.id.tv_forget_password);
        assertEquals(ForgetPasswordWebViewFragment.class, shownFragment(login).getClass());
    }

    @Test
    public void chosenRegionSetsTheEnvironment() {
        Activity login = openLoginScreen();
        Button region = (Button) login.findViewById(R.id.btn_change_region);
        region.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // East maps to environment 2. The same number is persisted as current_region, the button
        // shows the region's name, and the dialog closes.
        dialog.findViewById(R.id.region_east).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, Constants.getEnvironment());
        assertEquals(2, prefs().getInt("current_region", -1));
        assertEquals(login.getString(R.string.region_east), region.getText().toString());
        assertFalse(dialog.isShowing());
    }

    /** Job 29: the Me tab's region row and the region page show the region chosen at sign-in. */
    @Test
    public void theRegionPageShowsTheRegionChosenAtSignIn() throws Exception {
        Activity login = openLoginScreen();
        // Each row holds the dialog button id, the expected environment number and the label
        // string. East is 2 and south is 3.
        for (int[] region : new int[][] {{R.id.region_east, 2, R.string.region_east}, {R.id.region_south, 3, R.string.region_south}}) {
            login.findViewById(R.id.btn_change_region).performClick();
            ShadowDialog.getLatestDialog().findViewById(region[0]).performClick();
            signIn(login, "devuser", "Passw0rd!");
            // Builds the home from the intent the login screen started, then waits for the
            // credentials, so later steps see a fully signed-in app.
            final DevCloudActivity home = (DevCloudActivity) AppStartTest.open(waitForStart(login));
            waitForSavedCredentials();
            home.findViewById(R.id.tab_me).performClick();
            // The Me tab's region row shows the same label as the region button on the login
            // screen.
            assertEquals(home.getString(region[2]), ((TextView) home.findViewById(R.id.btn_region)).getText().toString());

            // Opening the region page replaces the primary fragment. The wait ends once the zone
            // fragment is on top.
            home.findViewById(R.id.rl_region).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return home.getFragmentManagement().getPrimaryFragment() instanceof DevCloudZoneFragment;
                }
            });
            WebView page = ((DevCloudZone) ((Fragment) home.getFragmentManagement().getPrimaryFragment()).getView()).getWebView();
            assertEquals("file:///android_asset/page/MeHomePage/Zone.html", shadowOf(page).getLastLoadedUrl());
            JsCommunication bridge = (JsCommunication) shadowOf(page).getJavascriptInterface("Android");
            // The page's JavaScript bridge reports the environment number and its host. For south,
            // that is zone 3 and Constants.getHostNames()[3].
            assertEquals(region[1], bridge.getCurrentZone());
            assertEquals(Constants.getHostNames()[region[1]], bridge.getZoneHttpHost());

            home.findViewById(R.id.tv_logout).performClick();
            // Signing out returns to a fresh login screen, which becomes the login used by the
            // next row.
            login = AppStartTest.open(waitForStart(home));
        }
    }

    @Test
    public void backTwiceOnTheLoginScreenLeavesTheApp() {
        // Clearing earlier kills means wasKilled below reflects only this test.
        ShadowProcess.clearKilledProcesses();
        Activity login = openLoginScreen();
        // The first back press only shows the exit hint and keeps the activity.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(login.getString(R.string.dev_try_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // A second press straight after finishes the activity and kills the process.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static Activity signInAndOpenHome() throws Exception {
        Activity login = openLoginScreen();
        signIn(login, "devuser", "Passw0rd!");
        Activity home = AppStartTest.open(waitForStart(login));
        waitForSavedCredentials();
        // Returns only after the credential rows exist, so callers can sign out or reopen the app
        // safely.
        return home;
    }

    private static Fragment shownFragment(Activity activity) {
        // Every login form, including the company, register, statement and forgotten-password
        // pages, is shown in frame_login.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_login);
    }

    /** Taps the link a login form sets on the text view with the given id. */
    private static void tapLink(Activity activity, int id) {
        TextView link = (TextView) shownFragment(activity).getView().findViewById(id);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        // Lets the resulting fragment transaction commit before the caller looks at frame_login.
        ShadowLooper.idleMainLooper();
    }

    private static Activity openLoginScreen() {
        Activity splash = AppStartTest.launch();
        // The splash's start button starts the login activity, and open() builds that activity
        // from the recorded intent.
        splash.findViewById(R.id.btn_guide_start).performClick();
        return AppStartTest.open(shadowOf(splash).getNextStartedActivity());
    }

    /** Types into the shown sign-in form and taps its button. */
    private static void signIn(Activity login, String account, String password) {
        Fragment shown = shownFragment(login);
        ((EditText) shown.getView().findViewById(R.id.et_account)).setText(account);
        ((EditText) shown.getView().findViewById(R.id.et_password)).setText(password);
        // The click starts the request only. Callers wait for its outcome with waitFor() or
        // waitForStart().
        shown.getView().findViewById(R.id.btn_login).performClick();
    }

    /** The next activity the given one starts by name (permission requests are skipped). */
    private static Intent waitForStart(final Activity activity) throws Exception {
        // A one-element array lets the anonymous Callable hand the found intent back out.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Drains started intents until one names a component. Intents without a component,
                // such as permission requests, are skipped, and any left after the match stay
                // queued.
                for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && started[0] == null;
                        next = shadowOf(activity).getNextStartedActivity()) {
                    if (next.getComponent() != null) {
                        started[0] = next;
                    }
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static void waitForText(final View root, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up and its text reread on every poll, so text set by a later
                // server answer is seen.
                return text.equals(((TextView) root.findViewById(id)).getText().toString());
            }
        });
    }

    /** The credentials are encrypted on a background thread after the sign-in answer. */
    private static void waitForSavedCredentials() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All four rows must exist, since they are written on a background thread and not
                // all at once.
                return DaoUtils.findByName("password") != null && DaoUtils.findByName("account") != null
                        && DaoUtils.findByName("token") != null && DaoUtils.findByName("userId") != null;
            }
        });
    }

    private static android.content.SharedPreferences prefs() {
        // The devcloud_config preferences hold selfLoginStatus and current_region.
        return RuntimeEnvironment.getApplication().getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before any idling, so one that is already true returns at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // Fails the test with a plain timeout if the condition never turns true.
                throw new AssertionError("timed out");
            }
            // Idles the main looper so posted callbacks run, then sleeps 20 ms to give background
            // threads time.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
