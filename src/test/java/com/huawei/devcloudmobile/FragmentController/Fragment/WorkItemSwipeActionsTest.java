/*
 * Swipes a work item row left with real touch events and taps one button of the menu it reveals,
 * then checks what that button leads to: a share sheet and toast, a project picker page that
 * copies the item, or a delete confirm that removes it from the list and the server. Setup seeds
 * the replacement server with a copy of the first project, marks the Demo project as current in
 * UserInfoStorage and pushes the work item list directly instead of opening it from the home. Each
 * test gets its own server and system property, which @After clears and stops. Menu buttons are
 * picked by index: 0 share, 1 duplicate, 2 delete.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.PROJECT;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.find;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.shows;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.List.PullableListView;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

import devcloud.server.ReplacementServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Job 20: the swipe menu of a work item row (share, duplicate into another project, delete),
 * swiped and tapped as a user does, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkItemSwipeActionsTest {
    /**
     * Uuid of the copied project; the duplicate test hands it back through the bridge and then
     * expects it as the stored project_uuid.
     */
    private static final String SECOND = "0a1b2c3d4e5f60718293a4b5c6d7e8f9";

    private ReplacementServer server;
    private ScreenDriver screen;

    @Before
    public void openList() throws IOException {
        UserInfoStorage.clear();
        JsonObject seed;
        try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // deepCopy keeps the first project untouched while the copy gets its own uuid, id 1002 and
        // name, and keeps every other field of the first project, members among them.
        JsonObject second = seed.getAsJsonArray("projects").get(0).getAsJsonObject().deepCopy();
        second.addProperty("project_uuid", SECOND);
        second.addProperty("id", 1002);
        second.addProperty("name", "Second Project");
        seed.getAsJsonArray("projects").add(second);
        server = ReplacementServer.start(0, seed.toString());
        // The app reads the server address from this property, so it must be set before the driver
        // and its activity are created.
        System.setProperty("devcloud.server", server.url());
        screen = new ScreenDriver(server);
        // These keys are set before the list is pushed so that it opens on the Demo project.
        UserInfoStorage.putString("project_uuid", PROJECT);
        UserInfoStorage.putString("project_type", "normal");
        UserInfoStorage.putString("project_subject", "Demo Project");
        screen.activity.addFragment(WorkItemListFragment.class);
        // The list is ready once the first seeded item shows and the screen has settled.
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "Set up the build"));
    }

    @After
    public void stopServer() {
        System.clearProperty("devcloud.server");
        server.stop();
    }

    /** Share: the share sheet offers WeChat; without WeChat the tap says it is not installed. */
    @Test
    public void shareWithoutWeChatSaysSo() {
        // Button 0 is share; the newest dialog is the sheet that tap opened.
        swipeAndTap("Set up the build", 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((LinearLayout) sheet.findViewById(R.id.ll_container)).getChildAt(0).performClick();
        // The sheet closes on the tap, so its closing is waited for before the toast is read.
        screen.waitFor(() -> !sheet.isShowing());

        assertEquals(screen.activity.getString(R.string.wexin_uninstall), ShadowToast.getTextOfLatestToast());
    }

    /** Duplicate: the project picker opens; picking a project copies the item there and shows that project. */
    @Test
    public void duplicateCopiesTheItemIntoThePickedProject() throws Exception {
        // Button 1 is duplicate; its picker is a WebViewFragment whose asset URL is kept under
        // web_view_fragment_url.
        swipeAndTap("Sign-in page shows no error", 1);
        screen.waitFor(() -> screen.settled() && top() instanceof WebViewFragment);
        WebView page = webView(top().getView());
        assertTrue(shows(top().getView(), "选择项目"));
        assertEquals("file:///android_asset/page/workItemSubPage/projectList.html", UserInfoStorage.getString("web_view_fragment_url", ""));

        // What the page's script does: list the projects, then on a row tap hand the choice back and close.
        JsCommunication bridge = (JsCommunication) shadowOf(page).getJavascriptInterface("Android");
        bridge.httpRequest("hGetMyProjects:1", "{\"page_no\":1,\"page_size\":100}");
        // The bridge's answer reaches the WebView as its last loaded URL, so the project names
        // appear there once the request returns.
        screen.waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("Second Project"));
        // The choice carries project_uuid, name and type; finish closes the picker and hands
        // control back to the list.
        bridge.setUserInfo("toProjectInfo", new JSONObject().put("project_uuid", SECOND)
                .put("name", "Second Project").put("type", "normal").toString());
        bridge.finish();

        screen.waitFor(() -> screen.settled() && top() instanceof WorkItemListFragment
                && shows(top().getView(), "Second Project") && shows(top().getView(), "Sign-in page shows no error"));
        // Duplicating also switches the current project in storage to the picked one.
        assertEquals(SECOND, UserInfoStorage.getString("project_uuid", ""));
    }

    /** Delete: the project's creator may delete; after the confirm the item leaves the list and the server. */
    @Test
    public void deleteAsMasterRemovesTheItemAfterTheConfirm() {
        // Button 2 is delete; the confirm dialog appears only after the tap is handled, hence the
        // wait for it to show.
        swipeAndTap("Set up the build", 2);
        screen.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shows(confirm.getWindow().getDecorView(), "确定删除该工作项吗？"));

        ScreenDriver.tap(confirm.getWindow().getDecorView(), "确定");
        // The deleted row must vanish while the other item stays, so the list was reloaded rather
        // than just emptied.
        screen.waitFor(() -> screen.settled() && !shows(top().getView(), "Set up the build")
                && shows(top().getView(), "Sign-in page shows no error"));
        // The server's issue 1 no longer carries the deleted title.
        assertFalse(screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("Set up the build"));
    }

    /**
     * The page on top is the primary fragment of the activity's own fragment management.
     */
    private Fragment top() {
        return screen.activity.getFragmentManagement().getPrimaryFragment().getFragment();
    }

    /** Drags the row showing text to the left until its menu is open, then taps the menu button. */
    private void swipeAndTap(String text, int button) {
        // find returns the TextView; climbing parents stops at the list's direct child, which is
        // the whole row.
        View row = find(top().getView(), text, android.widget.TextView.class);
        while (!(row.getParent() instanceof PullableListView)) {
            row = (View) row.getParent();
        }
        PullableListView list = (PullableListView) row.getParent();
        ViewGroup refreshLayout = (ViewGroup) list.getParent();
        // Events go to the refresh layout, so y is the row's middle in its coordinates: a list at
        // top 120 with the row at 0 and height 80 gives 160.
        float y = list.getTop() + row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down at x 1000, 18 moves from 950 to 100 in steps of 50, then up at 100: a 900-pixel
        // drag to the left.
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1000, y, 0));
        for (int x = 950; x >= 100; x -= 50) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 100, y, 0));
        // An effectively final copy is needed because row is reassigned in the loop and the lambda
        // must capture it.
        View swipedRow = row;
        // Child 0 is the row's content, whose left goes negative as it slides away; child 1 holds
        // the menu buttons, picked by index.
        screen.waitFor(() -> ((ViewGroup) swipedRow).getChildAt(0).getLeft() < 0);
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(button).performClick();
    }
}
