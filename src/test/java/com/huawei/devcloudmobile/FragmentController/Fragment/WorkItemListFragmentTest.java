package com.huawei.devcloudmobile.FragmentController.Fragment;

import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.PROJECT;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.shows;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.tap;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver;

import devcloud.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Job 19: a project's work item list, opened as a project row opens it, against the replacement
 * server.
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

    /** The list shows the project's items; a row opens the item's detail. */
    @Test
    public void listShowsTheItemsAndARowOpensItsDetail() throws IOException {
        ScreenDriver screen = new ScreenDriver(server);
        UserInfoStorage.putString("project_uuid", PROJECT);
        UserInfoStorage.putString("project_type", "normal");
        UserInfoStorage.putString("project_subject", "Demo Project");
        screen.activity.addFragment(WorkItemListFragment.class);
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "Sign-in page shows no error"));

        tap(screen.root(), "Sign-in page shows no error");
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "新建") && shows(screen.root(), "Dev User创建"));
    }
}
