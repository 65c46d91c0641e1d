package com.huawei.devcloudmobile.FragmentController.Fragment;

import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.PROJECT;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.shows;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.tap;

import android.graphics.Bitmap;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver;

import devcloud.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Job 24: the quick creation screen, opened as the drawing board opens it (photo, voice note and
 * recognised text stored first), against the replacement server. Nothing in the app opens the
 * drawing board, so the test starts from what it stores.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateWorkItemFragmentTest {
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

    /** The recognised text is the title; done creates the item with the chosen project and type. */
    @Test
    public void aPhotoWithAVoiceNoteBecomesAWorkItem() throws IOException {
        ScreenDriver screen = new ScreenDriver(server);
        File voice = new File(screen.activity.getCacheDir(), "note.amr");
        Files.write(voice.toPath(), new byte[]{1, 2, 3, 4});
        Map<String, Integer> voiceFiles = new HashMap<>();
        voiceFiles.put(voice.getPath(), 3000);
        UserInfoStorage.putObject("imageBitmap", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        UserInfoStorage.putMap("voiceFiles", voiceFiles);
        UserInfoStorage.putString("voiceRecognizeResult", "登录页面崩溃。");
        // What the project and assignee lists keep when a row is chosen.
        UserInfoStorage.putString("project", "{\"project_uuid\":\"" + PROJECT + "\",\"name\":\"Demo Project\",\"type\":\"normal\"}");
        UserInfoStorage.putString("type", "{\"id\":3,\"name\":\"缺陷\",\"checked\":true}");
        UserInfoStorage.putString("currentUser", "{\"id\":\"2\",\"user_id\":\"3c9d2b7e5a1f4c8d9e0b1a2c3d4e5f60\",\"display_name\":\"Dev Mate\"}");
        screen.activity.addFragment(CreateWorkItemFragment.class);
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "Demo Project") && shows(screen.root(), "Dev Mate"));

        tap(screen.root(), "完成");
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/4").contains("登录页面崩溃")
                && screen.get("/v2/projects/" + PROJECT + "/issues/4").contains("缺陷"));
    }
}
