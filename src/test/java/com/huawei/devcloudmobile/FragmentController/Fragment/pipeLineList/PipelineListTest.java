/*
 * Opens the pipeline list page on a signed-in activity and checks that the replacement server's
 * pipelines appear as rows in a RecyclerView and the recently run ones as cards in a ViewPager.
 * One server with its default seed serves the whole class; its URL goes out through the
 * devcloud.server property, and the property is cleared and the server stopped after the last
 * test. Each test's activity is closed in @After.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline.PipeLineListFragmentN;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineTestSupport;
import com.huawei.devcloudmobile.R;

import devcloud.server.ReplacementServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/**
 * Job 25: the pipeline list page, opened from the home, shows the pipelines of the replacement
 * server as rows and the recently run ones as cards.
 */
@RunWith(RobolectricTestRunner.class)
public class PipelineListTest {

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
    public void theListShowsTheServersPipelinesAsRowsAndRecentCards() {
        // The activity is signed in against this server, so the page's requests reach it.
        DevCloudActivity activity = PipelineTestSupport.signedInActivity(server);
        activity.addFragment(PipeLineListFragmentN.class);
        View page = PipelineTestSupport.topFragment(activity, PipeLineListFragmentN.class).getView();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rcl_view);

        // Rows and cards are filled separately, so the wait needs both the last pipeline among the
        // row texts and an adapter on the pager.
        PipelineTestSupport.waitFor(() -> PipelineTestSupport.texts(list).contains("demo-release")
                && ((ViewPager) page.findViewById(R.id.vp_content)).getAdapter() != null);

        List<String> rows = PipelineTestSupport.texts(list);
        assertTrue(rows.toString(), rows.contains("demo-build"));
        ViewPager cards = (ViewPager) page.findViewById(R.id.vp_content);
        // Only two pipelines count as recent, and the pager's first child view is the demo-build
        // card.
        assertEquals(2, cards.getAdapter().getCount());
        TextView firstCard = (TextView) cards.getChildAt(0).findViewById(R.id.tv_pipeline_name);
        assertEquals("demo-build", firstCard.getText().toString());
    }
}
