/*
 * Tests the messages tab against a server whose seed is read from the server's seed.json resource
 * and extended before start. It also holds static helpers the Me tab tests use: home finds the
 * home view, top gives the front fragment, and pump lays the screen out and loops until a
 * condition holds while no page transition is running. Each test builds its own signed-in
 * activity, which is closed after it.
 */
package com.huawei.devcloudmobile.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineTestSupport;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.WorkItemDetailFragment;
import com.huawei.devcloudmobile.FragmentController.FragmentViewPager;
import com.huawei.devcloudmobile.R;

import devcloud.server.ReplacementServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Jobs 27 and 28: the messages tab of the home, against a replacement server whose seed also
 * holds a join request and a pipeline run waiting for its manual check.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Shared by both tests, so the second one sees whatever the first changed on the server.
     */
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        JsonObject seed;
        // The resource is resolved next to ReplacementServer's class; if it is missing, the stream
        // is null and readAllBytes throws.
        try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // The audit is the join request that shows up in the to-do list.
        JsonObject audit = new JsonObject();
        audit.addProperty("audit_uuid", "a-1");
        audit.addProperty("project_uuid", "5b0e3c7a1f2d4e6b8c9a0d1e2f3a4b5c");
        audit.addProperty("user_id", "0c9d8e7f6a5b4c3d2e1f0a9b8c7d6e5f");
        audit.addProperty("createTime", 1764560000000L);
        JsonArray audits = new JsonArray();
        audits.add(audit);
        // add replaces any "audits" member the seed already has, so this audit is the only one.
        seed.add("audits", audits);
        // A run of the second pipeline (index 1): still "Running", with no result and manual_check
        // true, so it waits for a manual check. Its startTime (1764570000000) is later than the
        // audit's createTime (1764560000000), which is why it is listed first.
        JsonObject run = new JsonObject();
        run.addProperty("build_id", "7");
        run.addProperty("result", "");
        run.addProperty("status", "Running");
        run.addProperty("startTime", "1764570000000");
        run.addProperty("executor_id", "8a2f4c1e9b7d4e0fa3c56b1d2e7f9a04");
        run.addProperty("version_name", "1.0.1");
        run.addProperty("manual_check", true);
        seed.getAsJsonArray("pipelines").get(1).getAsJsonObject().getAsJsonArray("runs").add(run);
        // The extended seed is handed to the server as a JSON string.
        server = ReplacementServer.start(0, seed.toString());
        System.setProperty("devcloud.server", server.url());
    }

    @After
    public void closeActivity() {
        PipelineTestSupport.finish();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("devcloud.server");
        server.stop();
    }

    @Test
    public void theCommonListShowsTheUnreadMessageMarksAllReadAndOpensItsWorkItem() {
        DevCloudActivity activity = PipelineTestSupport.signedInActivity(server);
        DevCloudHome home = home(activity);
        home.findViewById(R.id.tab_message).performClick();
        ListView common = (ListView) ((DevCloudMessage) home.findViewById(R.id.home_message))
                .getCommonPullToRefreshLayout().findViewById(R.id.content_view);

        // Both the row and the stored unread count come from the server's replies, so the test
        // waits for both.
        pump(activity, () -> common.getChildCount() == 1 && UserInfoStorage.getInt("UnReadmessageCount", 0) == 1);

        View row = common.getChildAt(0);
        assertTrue(PipelineTestSupport.texts(row).contains("Set up the build"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_message_point).getVisibility());
        assertEquals("1", unreadBadge(home).getText().toString());

        // the to-do tab marks the common messages read (PUT /v2/messages)
        tab(home, 0).performClick();
        // The default is -1 so that a missing key cannot pass as 0.
        pump(activity, () -> UserInfoStorage.getInt("UnReadmessageCount", -1) == 0);
        tab(home, 1).performClick();
        // After switching back, the row is shown again without its unread dot.
        pump(activity, () -> common.getChildCount() == 1
                && common.getChildAt(0).findViewById(R.id.iv_message_point).getVisibility() == View.GONE);

        // Opening the message's work item stores its issue id, here "1".
        common.getChildAt(0).findViewById(R.id.ll_whole).performClick();
        pump(activity, () -> top(activity) instanceof WorkItemDetailFragment);
        assertEquals("1", UserInfoStorage.getString("issue_id", ""));
    }

    @Test
    public void toDoMessagesAgreeToAJoinRequestAndRefuseAPipelineCheck() {
        DevCloudActivity activity = PipelineTestSupport.signedInActivity(server);
        DevCloudHome home = home(activity);
        home.findViewById(R.id.tab_message).performClick();
        tab(home, 0).performClick();
        ListView deal = (ListView) ((DevCloudMessage) home.findViewById(R.id.home_message))
                .getDealPullToRefreshLayout().findViewById(R.id.content_view);

        // Exactly two to-do rows: the pipeline run and the join request.
        pump(activity, () -> deal.getChildCount() == 2);
        // newest first: the pipeline run (started later) above the join request
        View pipelineRow = deal.getChildAt(0);
        View auditRow = deal.getChildAt(1);
        assertEquals("流水线待审核：demo-release", text(pipelineRow, R.id.tv_deal_message_title));
        assertEquals("成员申请加入项目", text(auditRow, R.id.tv_deal_message_title));

        // The join request is agreed to and the pipeline check refused; each row then shows its
        // result text.
        auditRow.findViewById(R.id.ll_agree).performClick();
        pipelineRow.findViewById(R.id.ll_refuse).performClick();
        pump(activity, () -> "已同意".equals(text(auditRow, R.id.tv_deal_message_result))
                && "已拒绝".equals(text(pipelineRow, R.id.tv_deal_message_result)));

        // shown again, the list is asked for anew: nothing is left to handle
        home.refreshCurrentTab();
        // Once both are handled, the server returns none, and the empty-list text is shown.
        pump(activity, () -> deal.getChildCount() == 0
                && ((DevCloudMessage) home.findViewById(R.id.home_message)).getDealPullToRefreshLayout()
                .findViewById(R.id.work_item_list_no_match_text).getVisibility() == View.VISIBLE);
    }

    static DevCloudHome home(DevCloudActivity activity) {
        // Fragment 0 is the home fragment, which holds the home view.
        return ((DevCloudFragment) activity.getFragmentManagement().getFragment(0)).getHome();
    }

    static Fragment top(DevCloudActivity activity) {
        return (Fragment) activity.getFragmentManagement().getPrimaryFragment();
    }

    private static View tab(DevCloudHome home, int index) {
        // The header's first child holds the tabs: index 0 is the to-do tab and index 1 the common
        // tab, which carries the unread badge.
        return ((ViewGroup) ((ViewGroup) home.findViewById(R.id.message_header_tab)).getChildAt(0)).getChildAt(index);
    }

    private static TextView unreadBadge(DevCloudHome home) {
        return (TextView) tab(home, 1).findViewById(R.id.tv_message_count);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lays the screen out (lists make their rows then) and runs the looper until the condition holds. */
    static void pump(DevCloudActivity activity, BooleanSupplier condition) {
        // Each poll measures the screen at exactly 1080 x 1920 and lays it out, so lists create
        // rows that can be read.
        View root = activity.getWindow().getDecorView();
        PipelineTestSupport.waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // The condition is checked only while no page stack is moving.
            return !scrolling(root) && condition.getAsBoolean();
        });
    }

    /** Whether the page stack is still moving to a page (a push while it moves is refused). */
    private static boolean scrolling(View view) {
        // Searches the view tree depth first and answers true as soon as any FragmentViewPager is
        // moving; a pager's own children are not searched.
        if (view instanceof FragmentViewPager) {
            return ((FragmentViewPager) view).isScrolling();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrolling(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    static List<String> texts(View view) {
        return PipelineTestSupport.texts(view);
    }
}
