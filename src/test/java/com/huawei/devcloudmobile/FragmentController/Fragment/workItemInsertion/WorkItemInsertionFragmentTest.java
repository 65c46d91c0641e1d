package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion;

import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.PROJECT;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.shows;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.WebViewFragment;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * Job 23: creating a work item on the native creation screen, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkItemInsertionFragmentTest {
    private ReplacementServer server;

    /** A server of its own for each test: each starts from the seed. */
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
     * The home's add button opens the creation screen of the current project; a title, an assignee
     * picked from its cell and save create the item.
     */
    @Test
    public void theAddButtonCreatesAWorkItem() throws IOException {
        ScreenDriver screen = openCreationWithTitle("Write the README");

        // The 处理人 cell opens the member list page; the member picked there is shown and saved.
        tap(screen.root(), "处理人");
        screen.waitFor(() -> screen.settled() && screen.activity.getFragmentManagement().getPrimaryFragment() instanceof WebViewFragment);
        assertEquals("file:///android_asset/page/workItemSubPage/workItemDetailListN.html",
                UserInfoStorage.getString("web_view_fragment_url", ""));
        JsCommunication page = (JsCommunication) shadowOf(ScreenDriver.webView(
                screen.activity.getFragmentManagement().getPrimaryFragment().getView())).getJavascriptInterface("Android");
        page.setUserInfo("choosedItemKey", "assigned_to_id");
        page.setUserInfo("choosedItem", "{\"id\":2,\"name\":\"devmate\",\"nickname\":\"Dev Mate\"}");
        page.finish();
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "Dev Mate"));

        tap(screen.root(), "保存");
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/4").contains("Write the README")
                && screen.get("/v2/projects/" + PROJECT + "/issues/4").contains("Dev Mate"));
    }

    /** A title with double quotes is taken as typed, and the priority picked in its dialog is the one saved. */
    @Test
    public void aQuotedTitleAndThePickedPriorityAreSaved() throws IOException {
        ScreenDriver screen = openCreationWithTitle("Say \"hi\"");

        // the fold button above the cells shows the rest of them; the page's own cell is tapped,
        // as the home under it has a priority filter of the same name
        View page = screen.activity.getFragmentManagement().getPrimaryFragment().getView();
        ((ViewGroup) page.findViewById(R.id.rlv_work_item_insertion).getParent()).getChildAt(0).performClick();
        screen.waitFor(() -> ScreenDriver.find(page, "优先级", TextView.class) != null);
        tap(page, "优先级");
        screen.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "高"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "高");
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "高"));

        tap(screen.root(), "保存");
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/4").contains("Say \\\"hi\\\"")
                && screen.get("/v2/projects/" + PROJECT + "/issues/4").contains("\"priority\":{\"id\":3"));
    }

    /** Signs in, opens the creation screen of the current project with the home's add button and enters the title. */
    private ScreenDriver openCreationWithTitle(String title) throws IOException {
        ScreenDriver screen = new ScreenDriver(server);
        UserInfoStorage.putString("project_uuid", PROJECT);
        UserInfoStorage.putString("project_type", "normal");
        screen.activity.findViewById(R.id.devcloud_public_add_button).performClick();
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "Demo Project"));

        tap(screen.root(), "标题");
        screen.waitFor(() -> screen.settled() && screen.activity.findViewById(R.id.et_title_content) != null);
        ((EditText) screen.activity.findViewById(R.id.et_title_content)).setText(title);
        screen.activity.findViewById(R.id.devcloud_edit_title_content_header_finish).performClick();
        screen.waitFor(() -> screen.settled() && shows(screen.root(), title));
        return screen;
    }

    /** The detail's add-child button opens the creation screen under that item; the child keeps it as parent. */
    @Test
    public void theDetailsAddChildButtonCreatesAChild() throws IOException {
        ScreenDriver screen = new ScreenDriver(server);
        UserInfoStorage.putString("project_uuid", PROJECT);
        UserInfoStorage.putString("project_type", "normal");
        UserInfoStorage.putString("issue_id", "1");
        UserInfoStorage.putString("issue_subject", "Set up the build");
        UserInfoStorage.putInt("issue_type", 2);
        screen.activity.addFragment(WorkItemDetailFragment.class);
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "进行中"));

        screen.activity.findViewById(R.id.iv_add_child).performClick();
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "Demo Project"));
        tap(screen.root(), "添加子工作项标题");
        screen.waitFor(() -> screen.settled() && screen.activity.findViewById(R.id.et_title_content) != null);
        ((EditText) screen.activity.findViewById(R.id.et_title_content)).setText("Add the pom");
        screen.activity.findViewById(R.id.devcloud_edit_title_content_header_finish).performClick();
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "Add the pom"));

        tap(screen.root(), "保存");
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/4").contains("Add the pom")
                && screen.get("/v2/projects/" + PROJECT + "/issues/4").contains("\"parent\":{\"id\":1"));
    }
}
