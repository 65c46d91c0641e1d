/*
 * Runs the list screens through ScreenDriver against a server started per test, so a test can
 * restart it with its own data. The paging test adds 21 issues to the seed and restarts the
 * server. It then checks, first on the to-do tab and then on the project's list, that the first
 * page holds 20 rows and that scrolling to the 20th row brings in the 21st. The other test stores
 * the current project in UserInfoStorage, pushes WorkItemListFragment and taps a seeded item to
 * reach its detail.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.PROJECT;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.shows;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver;
import com.huawei.devcloudmobile.R;

import devcloud.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Jobs 11 and 19: the to-do tab and a project's work item list, opened as a project row opens it,
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkItemListFragmentTest {
    private ReplacementServer server;

    @Before
    public void startServer() throws IOException {
        server = ReplacementServer.start(0);
        System.setProperty("devcloud.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("devcloud.server");
        server.stop();
    }

    /**
     * Jobs 11 and 19: with 21 items, the to-do tab and the project's list each show a page of 20
     * and, scrolled to the end, load the 21st.
     */
    @Test
    public void listsOf21ItemsLoadTheLastWhenScrolledToTheEnd() throws IOException {
        JsonObject seed;
        // The server's own seed data, read from its package resources and changed only in its
        // issue list.
        try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonArray issues = new JsonArray();
        // Ids 1 to 21, all in PROJECT, with subjects "Item 1" to "Item 21" and the same type,
        // priority, status and assignee.
        for (int i = 1; i <= 21; i++) {
            issues.add(JsonParser.parseString("{\"id\":" + i + ",\"project_uuid\":\"" + PROJECT + "\",\"subject\":\"Item " + i
                    + "\",\"type\":{\"id\":2,\"name\":\"任务\"},\"priority\":{\"id\":2,\"name\":\"中\"},"
                    + "\"status\":{\"id\":1,\"name\":\"新建\"},\"assigned_to\":\"8a2f4c1e9b7d4e0fa3c56b1d2e7f9a04\","
                    + "\"is_watcher\":false,\"due_date\":\"2030-01-15\"}"));
        }
        // add replaces the seed's issues, so only these 21 exist.
        seed.add("issues", issues);
        server.stop();
        // The field takes the new server so @After stops it, and the property is reset to its
        // address.
        server = ReplacementServer.start(0, seed.toString());
        System.setProperty("devcloud.server", server.url());
        ScreenDriver screen = new ScreenDriver(server);

        screen.activity.findViewById(R.id.tab_await).performClick();
        scrollToTheEndUntil21(screen, screen.root());

        screen.activity.findViewById(R.id.tab_project).performClick();
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "Demo Project"));
        tap(screen.root(), "Demo Project");
        screen.waitFor(() -> screen.settled() && screen.activity.getFragmentManagement().getPrimaryFragment()
                instanceof WorkItemListFragment);
        scrollToTheEndUntil21(screen, screen.activity.getFragmentManagement().getPrimaryFragment().getView());
    }

    /** The list under page holding "Item 1" is scrolled to its 20th row; then it holds 21 items. */
    private static void scrollToTheEndUntil21(ScreenDriver screen, View page) {
        screen.waitFor(() -> screen.settled() && shows(page, "Item 1"));
        View row = ScreenDriver.find(page, "Item 1", TextView.class);
        // Climbs from the row's text view to the ListView that holds it.
        while (!(row instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row;
        // Footer views, such as a load-more row, are left out so only item rows count: 20 after
        // the first page.
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Selecting index 19, the last row of the page, brings the list to its end so the next
        // page loads.
        list.setSelection(19);
        screen.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 21);
    }

    /** The list shows the project's items; a row opens the item's detail. */
    @Test
    public void listShowsTheItemsAndARowOpensItsDetail() throws IOException {
        ScreenDriver screen = new ScreenDriver(server);
        // The project context the list fragment reads when it opens.
        UserInfoStorage.putString("project_uuid", PROJECT);
        UserInfoStorage.putString("project_type", "normal");
        UserInfoStorage.putString("project_subject", "Demo Project");
        screen.activity.addFragment(WorkItemListFragment.class);
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "Sign-in page shows no error"));

        tap(screen.root(), "Sign-in page shows no error");
        // The detail is recognised by the item's status and its creator line.
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "新建") && shows(screen.root(), "Dev User创建"));
    }
}
