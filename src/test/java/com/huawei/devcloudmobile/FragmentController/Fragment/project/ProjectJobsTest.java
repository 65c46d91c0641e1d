/*
 * Runs the project jobs a user does from the home's project tab under Robolectric: tests click the
 * native views, call each web page's "Android" bridge as its script would, and check the result on
 * screen and by reading the replacement server directly through ProjectScreens. Before every test
 * a new server is started on the port chosen once in pickPort, seeded with 22 projects of the user
 * plus one to join, its url set as the devcloud.server property, and a signed-in activity is
 * opened and held until the list title shows 22. After every test the activity is closed before
 * the server stops; only the port and the current server are shared.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.project;

import static com.huawei.devcloudmobile.FragmentController.Fragment.project.ProjectScreens.DEMO_UUID;
import static com.huawei.devcloudmobile.FragmentController.Fragment.project.ProjectScreens.OTHER_UUID;
import static com.huawei.devcloudmobile.FragmentController.Fragment.project.ProjectScreens.js;
import static com.huawei.devcloudmobile.FragmentController.Fragment.project.ProjectScreens.lastScript;
import static com.huawei.devcloudmobile.FragmentController.Fragment.project.ProjectScreens.request;
import static com.huawei.devcloudmobile.FragmentController.Fragment.project.ProjectScreens.serverGet;
import static com.huawei.devcloudmobile.FragmentController.Fragment.project.ProjectScreens.top;
import static com.huawei.devcloudmobile.FragmentController.Fragment.project.ProjectScreens.waitFor;
import static com.huawei.devcloudmobile.FragmentController.Fragment.project.ProjectScreens.waitForTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.google.gson.JsonObject;
import com.huawei.devcloudmobile.FragmentController.Fragment.AddMemberFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.AddMemberOfOtherCorporationFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.CreateProjectIterationFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DescriptionEditFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudQrCodeFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectAuthorityFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectIterationDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectIterationModuleFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectSummaryFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectMemberFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectSettingFragmentN;
import com.huawei.devcloudmobile.FragmentController.Fragment.editTitleContent.TitleEditFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.ProjectInsertionFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemListFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineTestSupport;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.DevCloudHome;

import devcloud.server.ReplacementServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * The project jobs as a user runs them from the home's project tab, against the replacement
 * server (a fresh one for each test, on the same port).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest {

    /**
     * Found once per class; every test's server listens on it.
     */
    private static int port;
    private static ReplacementServer server;
    private DevCloudActivity activity;
    private DevCloudHome home;

    /**
     * Starts a throwaway server and keeps the port at the end of its url, e.g. a url ending in
     * ":40123" gives 40123, then stops it so the per-test servers can take that port.
     */
    @BeforeClass
    public static void pickPort() throws IOException {
        ReplacementServer first = ReplacementServer.start(0);
        port = Integer.parseInt(first.url().substring(first.url().lastIndexOf(':') + 1));
        first.stop();
    }

    @AfterClass
    public static void clearServer() {
        // Removes the url the tests published, so it does not carry over into later test classes
        // in the same JVM.
        System.clearProperty("devcloud.server");
    }

    @Before
    public void openHome() throws IOException {
        // A new server with the extended seed, so no test sees another test's changes.
        server = ReplacementServer.start(port, ProjectScreens.seed());
        System.setProperty("devcloud.server", server.url());
        UserInfoStorage.putString("CurrentPage", "0");
        activity = PipelineTestSupport.signedInActivity(server);
        // Fragment 0 of the activity's fragment management is the DevCloudFragment; its home view
        // holds the project list and its title.
        home = ((DevCloudFragment) activity.getFragmentManagement().getFragment(0)).getHome();
        // The title shows the project count once the first list answer has arrived: 22, from the
        // seed.
        waitFor(activity, () -> "项目(22)".equals(title()));
    }

    @After
    public void close() {
        // The activity is closed first, then the server it was talking to is stopped.
        PipelineTestSupport.finish();
        server.stop();
    }

    private String title() {
        return ((TextView) home.findViewById(R.id.project_list_title)).getText().toString();
    }

    private ListView projectList() {
        // The list is the content_view inside the project_list_view container, which is the view
        // the pull gesture below is sent to.
        return (ListView) home.findViewById(R.id.project_list_view).findViewById(R.id.content_view);
    }

    @Test
    public void theProjectListPagesRefreshesAndOpensAProject() {
        ListView list = projectList();
        // The first page holds 20 of the 22 seeded projects.
        assertEquals(20, list.getAdapter().getCount());

        // scrolled to its end, the list loads the next page
        list.setSelection(19);
        // Footer views count in the adapter, so they are taken off; 22 means the last 2 projects
        // were appended to the first 20.
        waitFor(activity, () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 22);

        // pulled down, it loads the first page again
        View pull = home.findViewById(R.id.project_list_view);
        list.setSelection(0);
        // The pull is sent only once the first row is shown.
        waitFor(activity, () -> list.getFirstVisiblePosition() == 0);
        // A synthetic drag at x 500: down at y 300, 24 moves from y 350 to 1500 in steps of 50
        // with event times rising with y, then up at 1500, 1600 ms after the down.
        long down = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 500, 300, 0));
        for (int y = 350; y <= 1500; y += 50) {
            pull.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 1600, MotionEvent.ACTION_UP, 500, 1500, 0));
        // Back to 20 rows means the reload replaced both pages with the first page only.
        waitFor(activity, () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 20);

        // a row opens the project's work items
        list.getChildAt(0).findViewById(R.id.project_list_background).performClick();
        // Row 0 is the Demo project; opening it stores its uuid and subject in UserInfoStorage,
        // which the next two checks read.
        waitForTop(activity, WorkItemListFragment.class);
        assertEquals(DEMO_UUID, UserInfoStorage.getString("project_uuid", ""));
        assertEquals("Demo Project", UserInfoStorage.getString("project_subject", ""));
    }

    @Test
    public void aProjectCreatedFromTheHomeShowsInTheList() throws Exception {
        // The header button with the search id opens the project insertion page.
        home.findViewById(R.id.project_list_header_search).performClick();
        ProjectInsertionFragment page = waitForTop(activity, ProjectInsertionFragment.class);

        // the page enables the header's complete button once a name is typed, which asks the page
        js(page, "setSaveButtonClickable", "true");
        // The click only loads the page's complete handler into the WebView; the test then plays
        // the page's part with the bridge calls that follow.
        page.getView().findViewById(R.id.project_insertion_header_complete).performClick();
        assertEquals("javascript:__uPublicCompleteButtonOnClick()", lastScript(page));
        // The create request goes through the native side as the page would send it, and its
        // answer carries the new project's uuid used further down.
        JSONObject answer = request(activity, page, "hCreateProject",
                "{\"name\":\"Mobile App\",\"description\":\"made on the phone\",\"type\":\"scrum\"}");
        assertEquals("success", answer.getString("status"));
        // What the page does after creating: flag the project list for reloading and switch back
        // to the project layout, after which the test waits for the home and a count of 23.
        js(page, "setUserInfo", "needRequestProject", "true");
        js(page, "changeLayoutTo", "rProject");

        waitForTop(activity, DevCloudFragment.class);
        waitFor(activity, () -> "项目(23)".equals(title()));
        String uuid = answer.getJSONObject("result").getJSONObject("project").getString("project_uuid");
        // Read from the server directly to show the chosen type was stored, not only listed.
        assertEquals("scrum", serverGet(server, "/v1/projects/" + uuid).getAsJsonObject("result")
                .getAsJsonObject("project").get("type").getAsString());
        assertTrue(top(activity) instanceof DevCloudFragment);
    }

    /** Home → the Demo project → more → project settings, with the project's details shown. */
    private ProjectSettingFragmentN openSettings() {
        projectList().getChildAt(0).findViewById(R.id.project_list_background).performClick();
        WorkItemListFragment list = waitForTop(activity, WorkItemListFragment.class);
        list.getView().findViewById(R.id.work_item_list_header_more).performClick();
        // The more button opens a popup window; its settings entry is found in the newest popup
        // the application shows.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.work_item_list_header_setting).performClick();
        ProjectSettingFragmentN settings = waitForTop(activity, ProjectSettingFragmentN.class);
        // The subject appears once the project's details have loaded, so the page is ready for
        // clicks.
        waitFor(activity, () -> "Demo Project".equals(text(settings, R.id.tv_subject)));
        return settings;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Reads the Demo project from the server on every call, so a waitFor condition built on it
     * polls the server each round.
     */
    private JsonObject demo() {
        return serverGet(server, "/v1/projects/" + DEMO_UUID).getAsJsonObject("result").getAsJsonObject("project");
    }

    /**
     * Clicks the positive button of the newest dialog; a dialog must already have been shown.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
    }

    @Test
    public void theProjectSettingsChangeTitleDescriptionAndWatch() {
        ProjectSettingFragmentN settings = openSettings();
        // The seed project's type label and its visible delete entry are checked before any
        // change.
        assertEquals("精简", text(settings, R.id.tv_project_type));
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.tv_delete_project).getVisibility());

        settings.getView().findViewById(R.id.tv_subject).performClick();
        // Each edit page returns to the settings page on finish; the test waits for that before
        // checking the new text on screen and then on the server.
        TitleEditFragment title = waitForTop(activity, TitleEditFragment.class);
        ((EditText) title.getView().findViewById(R.id.et_title_content)).setText("Demo Renamed");
        title.getView().findViewById(R.id.devcloud_edit_title_content_header_finish).performClick();
        waitForTop(activity, ProjectSettingFragmentN.class);
        waitFor(activity, () -> "Demo Renamed".equals(text(settings, R.id.tv_subject)));
        assertEquals("Demo Renamed", demo().get("name").getAsString());

        settings.getView().findViewById(R.id.tv_description).performClick();
        DescriptionEditFragment description = waitForTop(activity, DescriptionEditFragment.class);
        ((EditText) description.getView().findViewById(R.id.et_description_content)).setText("What the demo is for");
        description.getView().findViewById(R.id.devcloud_edit_description_content_header_finish).performClick();
        waitForTop(activity, ProjectSettingFragmentN.class);
        waitFor(activity, () -> "What the demo is for".equals(text(settings, R.id.tv_description)));
        assertEquals("What the demo is for", demo().get("description").getAsString());

        // the seed project is watched: the star un-watches it, and a second tap watches it again
        assertTrue(demo().get("is_watch").getAsBoolean());
        settings.getView().findViewById(R.id.iv_iswatch).performClick();
        waitFor(activity, () -> !demo().get("is_watch").getAsBoolean());
        // Un-watching also leaves needRequestProject set to "true" in UserInfoStorage.
        assertEquals("true", UserInfoStorage.getString("needRequestProject", ""));
        // The second tap waits until the star is clickable again.
        waitFor(activity, () -> settings.getView().findViewById(R.id.iv_iswatch).isClickable());
        settings.getView().findViewById(R.id.iv_iswatch).performClick();
        waitFor(activity, () -> demo().get("is_watch").getAsBoolean());
    }

    @Test
    public void deletingAProjectTakesItOffTheList() {
        ProjectSettingFragmentN settings = openSettings();
        // Deleting asks twice, so two dialogs are confirmed in turn.
        settings.getView().findViewById(R.id.tv_delete_project).performClick();
        confirm();
        confirm();
        waitForTop(activity, WorkItemListFragment.class);
        // The deleted project now gets an error answer from the server; serverGet parses error
        // bodies as well.
        assertEquals("error", serverGet(server, "/v1/projects/" + DEMO_UUID).get("status").getAsString());

        top(activity).getView().findViewById(R.id.work_item_list_header_back).performClick();
        waitForTop(activity, DevCloudFragment.class);
        // The home's count drops from 22 to 21.
        waitFor(activity, () -> "项目(21)".equals(title()));
    }

    @Test
    public void membersAreAddedFromTheOwnAndFromAnotherCompany() throws Exception {
        ProjectSettingFragmentN settings = openSettings();
        settings.getView().findViewById(R.id.tv_assigner).performClick();
        ProjectMemberFragment members = waitForTop(activity, ProjectMemberFragment.class);
        // Before any additions the Demo project has 1 member.
        JSONObject list = request(activity, members, "hGetUserListByProjectId", "{\"project_uuid\":\"" + DEMO_UUID + "\"}");
        assertEquals(1, list.getJSONObject("result").getInt("total"));

        members.getView().findViewById(R.id.project_member_header_add).performClick();
        AddMemberFragment add = waitForTop(activity, AddMemberFragment.class);
        JSONObject users = request(activity, add, "hGetUserList", "{\"project_uuid\":\"" + DEMO_UUID + "\"}");
        // The user list's second entry is the one to add, and it is not yet a member.
        JSONObject mate = users.getJSONObject("result").getJSONArray("users").getJSONObject(1);
        assertEquals("devmate", mate.getString("name"));
        assertFalse(mate.getBoolean("is_member"));
        // the page counts the checked users and enables the header's add button
        js(add, "setUserInfo", "member_count", "1");
        js(add, "setSaveButtonClickable", "true");
        waitFor(activity, () -> "添加(1)".equals(text(add, R.id.add_member_header_complete)));
        add.getView().findViewById(R.id.add_member_header_complete).performClick();
        assertEquals("javascript:__uPublicCompleteButtonOnClick()", lastScript(add));
        request(activity, add, "hAddMember", "{\"project_uuid\":\"" + DEMO_UUID + "\",\"user_ids\":\""
                + mate.getString("id") + "\",\"role_id\":\"4\"}");
        // With this flag set, the member page loads __updateProject when it is back on top, as
        // checked further down.
        js(add, "setUserInfo", "project_member_updated", "true");

        // another company's user, found by company and user name
        js(add, "showSubPage");
        AddMemberOfOtherCorporationFragment other = waitForTop(activity, AddMemberOfOtherCorporationFragment.class);
        // The other company's user is found by company and user name; its id is then used for the
        // invitation.
        JSONObject found = request(activity, other, "hUserTenantVerification",
                "{\"enterprise_name\":\"partnerco\",\"user_name\":\"partner\"}");
        String partnerId = found.getJSONObject("result").getJSONObject("user").getString("id");
        request(activity, other, "hTenantInvitation", "{\"project_uuid\":\"" + DEMO_UUID + "\",\"user_id\":\"" + partnerId + "\"}");
        // Each finish closes one page: first the other-company page, then the add page.
        js(other, "finish");
        waitForTop(activity, AddMemberFragment.class);
        js(add, "finish");

        // back on the member list, the page is told to reload, and the list has all three
        waitForTop(activity, ProjectMemberFragment.class);
        assertEquals("javascript:__updateProject()", lastScript(members));
        list = request(activity, members, "hGetUserListByProjectId", "{\"project_uuid\":\"" + DEMO_UUID + "\"}");
        // 3 members: the original one, the added user and the invited user from the other company.
        assertEquals(3, list.getJSONObject("result").getInt("total"));
    }

    /**
     * A JSON member without braces, spliced into request bodies such as "{" + DEMO + "}".
     */
    private static final String DEMO = "\"project_uuid\":\"" + DEMO_UUID + "\"";

    @Test
    public void anIterationIsCreatedOpenedRenamedAndDeleted() throws Exception {
        ProjectSettingFragmentN settings = openSettings();
        settings.getView().findViewById(R.id.tv_milestone).performClick();
        ProjectIterationModuleFragment iterations = waitForTop(activity, ProjectIterationModuleFragment.class);
        // Iterations, modules and domains share one fragment class; the title tells them apart.
        assertEquals("迭代", text(iterations, R.id.system_message_title));

        iterations.getView().findViewById(R.id.devcloud_iteration_header_add).performClick();
        CreateProjectIterationFragment create = waitForTop(activity, CreateProjectIterationFragment.class);
        assertEquals("新建迭代", text(create, R.id.system_message_title));
        // the page has the server check the dates before it creates: an end before the begin is refused
        JSONObject refused = request(activity, create, "hCheckIterationDate", "{" + DEMO
                + ",\"start_date\":\"2030-01-14\",\"due_date\":\"2030-01-01\"}");
        assertEquals(activity.getString(R.string.end_date_cant_earlier_than_start_data),
                refused.getJSONObject("error").getString("reason"));
        assertEquals("success", request(activity, create, "hCheckIterationDate", "{" + DEMO
                + ",\"start_date\":\"2030-01-01\",\"due_date\":\"2030-01-14\"}").getString("status"));
        request(activity, create, "hCreateIterations", "{" + DEMO + ",\"name\":\"Sprint 1\",\"description\":\"first\","
                + "\"start_date\":\"2030-01-01\",\"due_date\":\"2030-01-14\"}");
        // The refresh flag makes the iteration list load __updateProjectIteration once the create
        // page finishes.
        js(create, "setUserInfo", "needRefreshIteration", "true");
        js(create, "finish");
        waitForTop(activity, ProjectIterationModuleFragment.class);
        assertEquals("javascript:__updateProjectIteration()", lastScript(iterations));
        JSONObject list = request(activity, iterations, "hGetIterations", "{" + DEMO + "}");
        JSONObject sprint = list.getJSONObject("result").getJSONArray("iterations").getJSONObject(0);
        assertEquals("Sprint 1", sprint.getString("name"));

        // The detail page is opened after the iteration id is stored through the bridge.
        js(iterations, "setUserInfo", "iteration_id", sprint.getString("id"));
        js(iterations, "goProjectIterationDetail");
        ProjectIterationDetailFragment detail = waitForTop(activity, ProjectIterationDetailFragment.class);
        // Left without its closing brace, so each call below either closes it or appends more
        // fields first, e.g. ids + ",\"name\":\"Sprint One\"}".
        String ids = "{" + DEMO + ",\"iteration_id\":\"" + sprint.getString("id") + "\"";
        assertEquals("2030-01-14", request(activity, detail, "hGetProjectIterationDetail", ids + "}")
                .getJSONObject("result").getJSONObject("iteration").getString("due_date"));

        // the name is edited on the title page and handed back to the page, which saves it
        js(detail, "goTitlePageWithStr", "Sprint 1");
        TitleEditFragment title = waitForTop(activity, TitleEditFragment.class);
        ((EditText) title.getView().findViewById(R.id.et_title_content)).setText("Sprint One");
        title.getView().findViewById(R.id.devcloud_edit_title_content_header_finish).performClick();
        waitForTop(activity, ProjectIterationDetailFragment.class);
        // The title page hands the new name back to the detail page as a script; saving it is then
        // the page's own request.
        assertEquals("javascript:__updateIterationTitle('Sprint One')", lastScript(detail));
        request(activity, detail, "hUpatateIterations", ids + ",\"name\":\"Sprint One\"}");
        assertEquals("Sprint One", request(activity, detail, "hGetProjectIterationDetail", ids + "}")
                .getJSONObject("result").getJSONObject("iteration").getString("name"));

        // the header's delete asks first, then has the page delete it
        detail.getView().findViewById(R.id.project_iteration_detail_delete).performClick();
        confirm();
        // The confirm only loads the page's delete handler; the delete request itself is sent
        // next, as the page would.
        assertEquals("javascript:__deleteProjectIteration()", lastScript(detail));
        request(activity, detail, "hDeleteIteration", ids + "}");
        js(detail, "finish");
        waitForTop(activity, ProjectIterationModuleFragment.class);
        // With the one iteration deleted the list is empty.
        assertEquals(0, request(activity, iterations, "hGetIterations", "{" + DEMO + "}")
                .getJSONObject("result").getJSONArray("iterations").length());
    }

    @Test
    public void modulesAreCreatedAndDomainsSwitchedOnAndOff() throws Exception {
        ProjectSettingFragmentN settings = openSettings();
        settings.getView().findViewById(R.id.tv_module).performClick();
        ProjectIterationModuleFragment modules = waitForTop(activity, ProjectIterationModuleFragment.class);
        assertEquals("模块", text(modules, R.id.system_message_title));
        modules.getView().findViewById(R.id.devcloud_iteration_header_add).performClick();
        CreateProjectIterationFragment create = waitForTop(activity, CreateProjectIterationFragment.class);
        assertEquals("新建模块", text(create, R.id.system_message_title));
        request(activity, create, "hCreateModule", "{" + DEMO + ",\"name\":\"Login\",\"description\":\"\"}");
        js(create, "setUserInfo", "needRefreshModule", "true");
        js(create, "finish");
        waitForTop(activity, ProjectIterationModuleFragment.class);
        // The refresh flag brings __updateProjectModules on return; the new module is then checked
        // by asking the server through the page.
        assertEquals("javascript:__updateProjectModules()", lastScript(modules));
        assertEquals("Login", request(activity, modules, "hGetModules", "{" + DEMO + "}")
                .getJSONObject("result").getJSONArray("modules").getJSONObject(0).getString("name"));
        // Back to the settings to open the domains from there.
        modules.getView().findViewById(R.id.devcloud_iteration_header_back).performClick();

        waitForTop(activity, ProjectSettingFragmentN.class);
        settings.getView().findViewById(R.id.tv_domain).performClick();
        ProjectIterationModuleFragment domains = waitForTop(activity, ProjectIterationModuleFragment.class);
        assertEquals("领域", text(domains, R.id.system_message_title));
        // Domains cannot be added here, so the header's add button is gone.
        assertEquals(View.GONE, domains.getView().findViewById(R.id.devcloud_iteration_header_add).getVisibility());
        JSONObject all = request(activity, domains, "hGetAllDomains", "{}");
        // The domain at index 1 of all domains is switched on for the project and then off again.
        String backend = all.getJSONObject("result").getJSONArray("domains").getJSONObject(1).getString("id");
        request(activity, domains, "hOpenDomains", "{" + DEMO + ",\"domain_id\":\"" + backend + "\"}");
        assertEquals("后端", request(activity, domains, "hGetDomains", "{" + DEMO + "}")
                .getJSONObject("result").getJSONArray("domains").getJSONObject(0).getString("name"));
        request(activity, domains, "hCloseDomains", "{" + DEMO + ",\"domain_id\":\"" + backend + "\"}");
        // After closing, the project has no domains left.
        assertEquals(0, request(activity, domains, "hGetDomains", "{" + DEMO + "}")
                .getJSONObject("result").getJSONArray("domains").length());
    }

    @Test
    public void theProjectAuthoritySwitchTurnsOnJoinApproval() {
        ProjectSettingFragmentN settings = openSettings();
        settings.getView().findViewById(R.id.tv_authority).performClick();
        ProjectAuthorityFragment authority = waitForTop(activity, ProjectAuthorityFragment.class);
        Switch audit = authority.getView().findViewById(R.id.project_authority_audit_switch);
        // Join approval starts off; one tap on the switch turns it on, which the server's audit
        // status then shows.
        assertFalse(audit.isChecked());
        audit.performClick();
        waitFor(activity, () -> serverGet(server, "/v1/projects/" + DEMO_UUID + "/audit_status")
                .getAsJsonObject("result").get("audit_status").getAsBoolean());
    }

    @Test
    public void aScannedProjectIsJoinedFromItsSummary() {
        // what the scan of a project's code leaves: the project to show, then its summary
        UserInfoStorage.putString("project_uuid", OTHER_UUID);
        // The summary page is pushed directly, as after a scan, and shows the project stored just
        // above.
        activity.addFragment(ProjectSummaryFragment.class);
        ProjectSummaryFragment summary = waitForTop(activity, ProjectSummaryFragment.class);
        summary.getView().findViewById(R.id.project_summary_join_button).performClick();
        // Joining raises the user's project count from 22 to 23, seen by polling the server's
        // project list.
        waitFor(activity, () -> serverGet(server, "/v1/projects").getAsJsonObject("result").get("total").getAsInt() == 23);

        // joining again is refused, and the reason is shown
        summary.getView().findViewById(R.id.project_summary_join_button).performClick();
        // The second join is refused by the server and the page shows the reason in a dialog,
        // checked once it is showing.
        waitFor(activity, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您已经是该项目成员",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void theProjectQrCodeIsSavedToTheGallery() {
        projectList().getChildAt(0).findViewById(R.id.project_list_background).performClick();
        WorkItemListFragment list = waitForTop(activity, WorkItemListFragment.class);
        list.getView().findViewById(R.id.work_item_list_header_more).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.work_item_list_header_qrcode).performClick();
        DevCloudQrCodeFragment qrCode = waitForTop(activity, DevCloudQrCodeFragment.class);
        // Opening the project stored its subject, which the QR page reads through the bridge.
        assertEquals("Demo Project", js(qrCode, "getUserInfo", "project_subject"));

        // The storage permission is granted before the picture is handed over.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 30 by 20 bitmap compressed to JPEG at quality 90 and Base64-encoded without line
        // breaks makes a small data URL of the kind the page hands over.
        Bitmap card = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        card.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        js(qrCode, "savePicture", "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP),
                "project_" + DEMO_UUID);
        // The picture is expected under DCIM/Camera, named after the name passed to savePicture
        // with .jpg added.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/project_" + DEMO_UUID + ".jpg");
        waitFor(activity, saved::exists);
    }
}
