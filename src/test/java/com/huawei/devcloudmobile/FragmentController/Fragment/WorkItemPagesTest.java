package com.huawei.devcloudmobile.FragmentController.Fragment;

import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.PROJECT;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.shows;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.SearchView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemDetailFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

import devcloud.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 11, 19, 21: the work item pages (filter, detail pickers) and the searches, from the signed-in
 * home against the replacement server. The pages' scripts don't run here: what a page does is
 * done through its bridge, as the page calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkItemPagesTest {
    private static final String ASSETS = "file:///android_asset/";

    private ReplacementServer server;
    private ScreenDriver screen;

    @Before
    public void openHome() throws IOException {
        UserInfoStorage.clear();
        JsonObject seed;
        try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // A second member and an iteration to pick on the detail.
        seed.getAsJsonArray("projects").get(0).getAsJsonObject().getAsJsonArray("members")
                .add("3c9d2b7e5a1f4c8d9e0b1a2c3d4e5f60");
        seed.add("iterations", JsonParser.parseString("[{\"id\":11,\"name\":\"Sprint 1\",\"project_uuid\":\"" + PROJECT
                + "\",\"start_date\":\"2030-01-01\",\"due_date\":\"2030-01-31\"}]"));
        // Two tags of the project to pick beside a new one.
        seed.add("tags", JsonParser.parseString("[{\"id\":21,\"name\":\"frontend\",\"color_id\":1,\"project_uuid\":\"" + PROJECT
                + "\"},{\"id\":22,\"name\":\"backend\",\"color_id\":3,\"project_uuid\":\"" + PROJECT + "\"}]"));
        server = ReplacementServer.start(0, seed.toString());
        System.setProperty("devcloud.server", server.url());
        screen = new ScreenDriver(server);
    }

    @After
    public void stopServer() {
        System.clearProperty("devcloud.server");
        server.stop();
    }

    /** Job 19: the list's filter button opens the filter page; the filter it stores changes the list. */
    @Test
    public void filterPageChangesTheList() throws Exception {
        openProject();
        screen.activity.findViewById(R.id.work_item_list_header_filter).performClick();
        screen.waitFor(() -> screen.settled() && top() instanceof WorkItemFilterFragment);
        JsCommunication page = page("page/workItemFilter/workItemFilter.html");
        page.httpRequest("hGetStatusesNew:1", "{}");
        waitForScript("新建");
        page.httpRequest("hGetUserListByProjectId:2", "{\"project_uuid\":\"" + PROJECT + "\"}");
        waitForScript("Dev Mate");
        assertEquals("", page.getFilterParams());

        // The user ticks 新建 and taps the header's complete button, which asks the page.
        complete(page, "1");
        screen.waitFor(() -> screen.settled() && top() instanceof WorkItemListFragment
                && shows(top().getView(), "Sign-in page shows no error") && !shows(top().getView(), "Set up the build"));

        // A filter that matches nothing (status 已拒绝) leaves the list empty with its no-match text.
        screen.activity.findViewById(R.id.work_item_list_header_filter).performClick();
        screen.waitFor(() -> screen.settled() && top() instanceof WorkItemFilterFragment);
        complete(page("page/workItemFilter/workItemFilter.html"), "6");
        screen.waitFor(() -> screen.settled() && top() instanceof WorkItemListFragment
                && shows(top().getView(), screen.activity.getString(R.string.nomatchworkitem))
                && !shows(top().getView(), "Sign-in page shows no error"));
    }

    /** The filter page's complete button, tapped once the page allows it; the page keeps the status filter and closes. */
    private void complete(JsCommunication page, String statusId) throws ReflectiveOperationException {
        Method clickable = page.getClass().getMethod("setSaveButtonClickable", String.class);
        clickable.setAccessible(true);
        clickable.invoke(page, "true");
        View complete = screen.activity.findViewById(R.id.work_item_filter_header_complete);
        screen.waitFor(complete::isClickable);
        complete.performClick();
        assertEquals("javascript:__uPublicCompleteButtonOnClick()", script());
        page.setFilterParams("{\"status_id\":\"" + statusId + "\",\"severity_id\":\"\",\"priority_id\":\"\",\"module_id\":\"\","
                + "\"fixed_version_id\":\"\",\"domain_id\":\"\",\"assigned_to_id\":\"\",\"author_id\":\"\",\"tag_id\":\"\"}");
        page.finish();
    }

    /** Job 11 and 19: the to-do tab's and a project's search list the items whose title holds the text. */
    @Test
    public void searchesListMatchesOnly() {
        screen.activity.findViewById(R.id.tab_await).performClick();
        screen.activity.findViewById(R.id.await_list_header_search).performClick();
        search("build", "Set up the build", "Sign-in page shows no error");
        search("no such item", screen.activity.getString(R.string.nomatchworkitem), "Set up the build");
        screen.activity.findViewById(R.id.search_cancel).performClick();

        openProject();
        screen.activity.findViewById(R.id.work_item_list_header_search).performClick();
        search("sign-in", "Sign-in page shows no error", "Set up the build");
        search("no such item", screen.activity.getString(R.string.nomatchworkitem), "Sign-in page shows no error");
    }

    /** Job 21: assignee, iteration, tags and parent picked on their pages are saved and shown. */
    @Test
    public void detailPickersSaveAndShow() {
        openProject();
        tap(top().getView(), "Set up the build");
        screen.waitFor(() -> screen.settled() && top() instanceof WorkItemDetailFragment && shows(screen.root(), "进行中"));

        pick("处理人", "workItemDetailListN.html", "hGetUserListByProjectId:1", "{\"project_uuid\":\"" + PROJECT + "\"}",
                "Dev Mate", "assigned_to_id", "{\"id\":2,\"name\":\"devmate\",\"nickname\":\"Dev Mate\"}");
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("Dev Mate")
                && screen.settled() && shows(screen.root(), "Dev Mate"));

        screen.activity.findViewById(R.id.iv_fold).performClick();
        screen.waitFor(() -> shows(screen.root(), "迭代"));
        pick("迭代", "workItemDetailListN.html", "hGetMilestone:1", "{\"project_uuid\":\"" + PROJECT + "\"}",
                "Sprint 1", "iteration_id", "{\"id\":11,\"name\":\"Sprint 1\"}");
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("Sprint 1")
                && screen.settled() && shows(screen.root(), "Sprint 1"));

        pick("父工作项", "parentIssueList.html", "hQueryIssue:1", "{\"project_uuid\":\"" + PROJECT + "\",\"page_size\":\"100\","
                + "\"page_no\":\"1\",\"sort\":\"is_watcher:desc,created_on:desc,status:desc\",\"tracker_id\":\"1,2,3\"}",
                "Sign-in page shows no error", "parent_issue_id", "{\"id\":2,\"subject\":\"Sign-in page shows no error\"}");
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("\"parent\":{\"id\":2")
                && screen.settled() && shows(screen.root(), "Sign-in page shows no error"));

        // Two of the project's tags and a new one (no id yet) with the second colour of the colour dialog.
        pick("标签", "workItemTagN.html", "hQueryProjectTags:1", "{\"project_uuid\":\"" + PROJECT + "\"}",
                "backend", null, null);
        page().setUserInfo("choosedTags", "[{\"id\":21,\"name\":\"frontend\",\"color_id\":1},"
                + "{\"id\":22,\"name\":\"backend\",\"color_id\":3},{\"name\":\"urgent\",\"color_id\":2}]");
        page().finish();
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("urgent")
                && screen.settled() && shows(screen.root(), "frontend") && shows(screen.root(), "backend")
                && shows(screen.root(), "urgent"));
    }

    /** Home → 项目 tab → the Demo project's work item list. */
    private void openProject() {
        screen.activity.findViewById(R.id.tab_project).performClick();
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "Demo Project"));
        tap(screen.root(), "Demo Project");
        screen.waitFor(() -> screen.settled() && top() instanceof WorkItemListFragment
                && shows(top().getView(), "Set up the build"));
    }

    /** Types the query into the search page and submits it; shown appears, hidden doesn't. */
    private void search(String query, String shown, String hidden) {
        screen.waitFor(() -> screen.settled() && top() instanceof SearchFragment);
        ((SearchView) screen.activity.findViewById(R.id.search_view)).setQuery(query, true);
        screen.waitFor(() -> shows(top().getView(), shown) && !shows(top().getView(), hidden));
    }

    /**
     * Taps the detail's cell, checks its page, loads the page's list as the page asks for it and,
     * when a key is given, hands back the item the user taps.
     */
    private void pick(String cell, String pageFile, String key, String params, String listed, String itemKey, String item) {
        tap(top().getView(), cell);
        screen.waitFor(() -> screen.settled() && top() instanceof WebViewFragment);
        assertEquals(ASSETS + "page/workItemSubPage/" + pageFile, UserInfoStorage.getString("web_view_fragment_url", ""));
        page("page/workItemSubPage/" + pageFile).httpRequest(key, params);
        waitForScript(listed);
        if (itemKey != null) {
            page().setUserInfo("choosedItemKey", itemKey);
            page().setUserInfo("choosedItem", item);
            page().finish();
        }
    }

    private Fragment top() {
        return screen.activity.getFragmentManagement().getPrimaryFragment().getFragment();
    }

    private WebView webView() {
        return ScreenDriver.webView(top().getView());
    }

    /**
     * Runs the main looper, without laying the screen out (a layout pass hands the page its
     * keyboard height, a script of its own), until the page's last script holds text.
     */
    private void waitForScript(String text) {
        for (int i = 0; i < 200 && !script().contains(text); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(script(), script().contains(text));
    }

    /** The last URL or script the top page's WebView was given. */
    private String script() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** The top page's bridge, after checking that the app carries its page. */
    private JsCommunication page(String asset) {
        try (InputStream in = screen.activity.getAssets().open(asset)) {
            assertTrue(in.read() > 0);
        } catch (IOException e) {
            throw new AssertionError("no page " + asset, e);
        }
        return page();
    }

    private JsCommunication page() {
        return (JsCommunication) shadowOf(webView()).getJavascriptInterface("Android");
    }
}
