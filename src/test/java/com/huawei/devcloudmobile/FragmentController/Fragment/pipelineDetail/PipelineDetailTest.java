package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.R;

import devcloud.server.ReplacementServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 26: on the pipeline detail page the start icon runs the pipeline through the parameters
 * page, and the same icon then stops the run after a confirmation; a run waiting at a breakpoint
 * or a review is answered from the prompt the page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PipelineDetailTest {

    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = ReplacementServer.start(0);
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
    public void theStartIconRunsThePipelineAndThenStopsIt() {
        DevCloudActivity activity = PipelineTestSupport.signedInActivity(server);
        Map<String, String> opened = new HashMap<>();
        opened.put("id", "pl-1");
        opened.put("name", "demo-build");
        opened.put("creator", "Dev User");
        opened.put("time", "2025-12-01");
        opened.put("projectName", "Demo Project");
        opened.put("result", "SUCCESS");
        opened.put("status", "Finished");
        UserInfoStorage.putMap("pipelineDetailData", opened);
        activity.addFragment(PipelineDetailFragment.class);
        View detail = PipelineTestSupport.topFragment(activity, PipelineDetailFragment.class).getView();
        View start = detail.findViewById(R.id.iv_start);

        // The tap is ignored until the run's parameters have come back.
        PipelineTestSupport.waitFor(() -> {
            start.performClick();
            return shown(activity, PipelineExecuteParamsFragment.class) != null;
        });
        // "执行" closes the page (refused while the page is still sliding in); the detail page
        // then sends the run.
        PipelineTestSupport.waitFor(() -> {
            Fragment params = shown(activity, PipelineExecuteParamsFragment.class);
            if (params != null && params.getView() != null) {
                params.getView().findViewById(R.id.tv_execute).performClick();
            }
            return runs().contains("\"status\":\"Running\",\"build_id\":\"2\"");
        });

        // The stop icon appears once a poll reports the new run.
        PipelineTestSupport.waitFor(() -> {
            start.performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_positive_button).performClick();
        PipelineTestSupport.waitFor(() -> runs().contains("\"result\":\"ABORTED\""));
        assertTrue(runs(), runs().indexOf("ABORTED") < runs().indexOf("SUCCESS"));
    }

    @Test
    public void aBreakpointAndAReviewAreAnsweredFromTheirPrompts() {
        DevCloudActivity activity = PipelineTestSupport.signedInActivity(server);
        // run 1 stops at the breakpoint, then at the review: both go on
        openWaitingRun(activity);
        answer("执行");
        answer("同意");
        PipelineTestSupport.waitFor(() -> runs("pl-3").contains("\"status\":\"Running\",\"build_id\":\"1\""));
        // run 2: the breakpoint is aborted
        openWaitingRun(activity);
        answer("中止");
        PipelineTestSupport.waitFor(() -> runs("pl-3").contains("\"result\":\"ABORTED\",\"status\":\"Finished\",\"build_id\":\"2\""));
        // run 3: the review is rejected
        openWaitingRun(activity);
        answer("执行");
        answer("驳回");
        PipelineTestSupport.waitFor(() -> runs("pl-3").contains("\"result\":\"ABORTED\",\"status\":\"Finished\",\"build_id\":\"3\""));
    }

    /** Starts a run of demo-approval (it waits at its breakpoint) and opens its detail page. */
    private static void openWaitingRun(DevCloudActivity activity) {
        PipelineTestSupport.request(server, "POST", "/mobile/v1/pipelines/pl-3/execute", "{}");
        Map<String, String> opened = new HashMap<>();
        opened.put("id", "pl-3");
        opened.put("name", "demo-approval");
        opened.put("creator", "Dev Mate");
        opened.put("time", "2025-12-04");
        opened.put("projectName", "Demo Project");
        opened.put("result", "");
        opened.put("status", "Waiting");
        UserInfoStorage.putMap("pipelineDetailData", opened);
        // a push is refused while the page before still slides in
        int before = activity.getSupportFragmentManager().getFragments().size();
        PipelineTestSupport.waitFor(() -> {
            if (activity.getSupportFragmentManager().getFragments().size() == before) {
                activity.addFragment(PipelineDetailFragment.class);
            }
            return activity.getSupportFragmentManager().getFragments().size() > before;
        });
    }

    /** Taps the button of that text on the prompt the detail page shows. */
    private static void answer(String button) {
        PipelineTestSupport.waitFor(() -> {
            Dialog prompt = ShadowDialog.getLatestDialog();
            if (prompt == null || !prompt.isShowing()) {
                return false;
            }
            for (View view : prompt.getWindow().getDecorView().getTouchables()) {
                if (view instanceof TextView && button.equals(((TextView) view).getText().toString())) {
                    view.performClick();
                    return true;
                }
            }
            return false;
        });
    }

    /** The added fragment of that type, or null. */
    private static Fragment shown(DevCloudActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return fragment;
            }
        }
        return null;
    }

    /** The pipeline's run records, newest first. */
    private static String runs() {
        return runs("pl-1");
    }

    private static String runs(String pipeline) {
        return PipelineTestSupport.request(server, "GET", "/mobile/v1/pipelines/" + pipeline + "/records", null);
    }
}
