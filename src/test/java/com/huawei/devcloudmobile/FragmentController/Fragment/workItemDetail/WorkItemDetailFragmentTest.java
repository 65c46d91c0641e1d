package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail;

import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.PROJECT;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.find;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.shows;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.attachment.AttachmentRecyclerAdapter;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.Util.LaunchAppUtils;
import com.huawei.devcloudmobile.R;

import devcloud.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * A work item's detail, opened as a list row opens it (its ids in UserInfoStorage), against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkItemDetailFragmentTest {
    private ReplacementServer server;
    private ScreenDriver screen;

    @Before
    public void openDetail() throws Exception {
        // FileProvider keeps the storage roots it read first; each test has storage of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A server of its own for each test: each starts from the seed.
        server = ReplacementServer.start(0);
        System.setProperty("devcloud.server", server.url());
        screen = new ScreenDriver(server);
        UserInfoStorage.putString("project_uuid", PROJECT);
        UserInfoStorage.putString("project_type", "normal");
        UserInfoStorage.putString("issue_id", "1");
        UserInfoStorage.putString("issue_subject", "Set up the build");
        UserInfoStorage.putInt("issue_type", 2);
        screen.activity.addFragment(WorkItemDetailFragment.class);
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "进行中"));
    }

    @After
    public void stopServer() {
        System.clearProperty("devcloud.server");
        server.stop();
    }

    /** Job 21: the properties are changed through the selection dialog; a comment is sent. */
    @Test
    public void statusChangeAndCommentReachTheServer() {
        tap(screen.root(), "进行中");
        screen.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已解决"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已解决");
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("已解决")
                && shows(screen.root(), "已解决"));

        ((EditText) screen.activity.findViewById(R.id.et_comment)).setText("looks good");
        screen.activity.findViewById(R.id.tv_send).performClick();
        screen.waitFor(() -> screen.get("/v1/projects/" + PROJECT + "/issues/1/comments").contains("looks good"));
    }

    /** Job 22: the header's title and description open their editors; what they hand back is saved. */
    @Test
    public void editedTitleAndDescriptionAreSaved() {
        find(screen.root(), "Set up the build", EditText.class).performClick();
        screen.waitFor(() -> screen.settled() && screen.activity.findViewById(R.id.et_title_content) != null);
        ((EditText) screen.activity.findViewById(R.id.et_title_content)).setText("Set up the Maven build");
        View finish = screen.activity.findViewById(R.id.devcloud_edit_title_content_header_finish);
        finish.performClick();
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("Set up the Maven build")
                && screen.settled() && shows(screen.root(), "Set up the Maven build"));

        screen.activity.findViewById(R.id.tv_description).performClick();
        screen.waitFor(() -> screen.settled() && screen.activity.findViewById(R.id.et_description_content) != null);
        ((EditText) screen.activity.findViewById(R.id.et_description_content)).setText("Use Maven 3.8");
        screen.activity.findViewById(R.id.devcloud_edit_description_content_header_finish).performClick();
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("Use Maven 3.8")
                && shows(screen.root(), "Use Maven 3.8"));
    }

    /** Job 21: the header's watch button stops watching; the project master deletes the item. */
    @Test
    public void headerUnwatchesAndDeletes() {
        screen.activity.findViewById(R.id.iv_watch).performClick();
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("\"is_watcher\":false"));

        screen.activity.findViewById(R.id.iv_delete).performClick();
        screen.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定删除该工作项吗？"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").isEmpty()
                && screen.settled() && !shows(screen.root(), "Set up the build"));
    }

    /** Job 22: a prefix saved in the title editor is put before the title when tapped. */
    @Test
    public void savedPrefixGoesBeforeTheTitle() {
        find(screen.root(), "Set up the build", EditText.class).performClick();
        screen.waitFor(() -> screen.settled() && screen.activity.findViewById(R.id.et_common_prefix) != null);
        ((EditText) screen.activity.findViewById(R.id.et_common_prefix)).setText("[CI]");
        screen.activity.findViewById(R.id.tv_confirm_the_addition).performClick();
        screen.waitFor(() -> shows(screen.root(), "[CI]"));
        tap(screen.root(), "[CI]");
        screen.waitFor(() -> ((EditText) screen.activity.findViewById(R.id.et_title_content)).getText().toString()
                .equals("[CI]Set up the build"));
    }

    /**
     * Job 21: a chosen file is uploaded and attached; on the detail opened again it is listed from
     * the server, and a tap downloads it.
     */
    @Test
    public void chosenFileIsAttachedAndDownloaded() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(file.toPath(), "build notes".getBytes(StandardCharsets.UTF_8));
        Intent chosen = new Intent().putExtra("paths", new ArrayList<>(Collections.singletonList(file)));
        // What the file chooser hands back (request 102) after the add button's photo dialog.
        screen.activity.getFragmentManagement().onActivityResult(102, Activity.RESULT_OK, chosen);
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("notes_"));

        screen.activity.addFragment(WorkItemDetailFragment.class);
        screen.waitFor(() -> screen.settled() && shows(screen.root(), "notes_"));
        // The cell's picture (first in its frame) takes the tap.
        ViewGroup cell = (ViewGroup) find(screen.root(), "notes_", TextView.class).getParent();
        ((ViewGroup) cell.getChildAt(0)).getChildAt(0).performClick();
        screen.waitFor(() -> contains(Environment.getExternalStorageDirectory(), "Download", "build notes"));
    }

    /**
     * Job 34: each item of the add button's dialog attaches a file to the work item on the server:
     * the camera's photo, an album picture (compressed), a recorded voice note and a chosen file.
     */
    @Test
    public void eachPhotoDialogItemAttachesAFile() throws Exception {
        shadowOf(screen.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(notes.toPath(), "build notes".getBytes(StandardCharsets.UTF_8));
        ImageInfo picked = new ImageInfo();
        picked.setFile(photo);

        Intent camera = choose(R.string.devcloud_take_picture);
        // The camera writes the photo where it is asked to.
        File taken = new File(LaunchAppUtils.getInstance().getPhotoPath());
        assertEquals(taken.getName(), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        Files.copy(photo.toPath(), taken.toPath());
        shadowOf(screen.activity).receiveResult(camera, Activity.RESULT_OK, null);
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("\"IMG_"));

        shadowOf(screen.activity).receiveResult(choose(R.string.devcloud_get_picture_from_album), Activity.RESULT_OK,
                new Intent().putExtra("NewImageList", new ArrayList<>(Collections.singletonList(picked))));
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("_photo.jpg_"));

        assertNull(choose(R.string.add_record));
        screen.waitFor(() -> screen.settled() && screen.activity.findViewById(R.id.add_voice_record) != null);
        screen.activity.findViewById(R.id.add_voice_record).performClick();
        // What the microphone records for a little over a second; the screen plays it back.
        String clip = screen.activity.getFragmentManagement().getRecordPath();
        Files.write(Paths.get(clip), new byte[] {35, 33, 65, 77, 82, 10});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1100, 0));
        Thread.sleep(1100);
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        screen.activity.findViewById(R.id.add_voice_confirm).performClick();
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains(".amr\""));

        shadowOf(screen.activity).receiveResult(choose(R.string.choose_files), Activity.RESULT_OK,
                new Intent().putExtra("paths", new ArrayList<>(Collections.singletonList(notes))));
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("\"notes_"));
    }

    /** Taps the add button and the dialog's item; what the item starts for a result, or null. */
    private Intent choose(int item) {
        String label = screen.activity.getString(item);
        // The add button heads the attachment list.
        ((ViewGroup) attachmentList(screen.root()).getChildAt(0)).getChildAt(0).performClick();
        screen.waitFor(() -> shows(screen.root(), label));
        tap(screen.root(), label);
        screen.waitFor(() -> !screen.activity.getFragmentManagement().isDialogShowing());
        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private static RecyclerView attachmentList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof AttachmentRecyclerAdapter) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = attachmentList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a file under dir, on a path holding part, has the content. */
    private static boolean contains(File dir, String part, String content) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            try {
                if (f.isDirectory() ? contains(f, part, content)
                        : f.getPath().contains(part) && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).equals(content)) {
                    return true;
                }
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }
}
