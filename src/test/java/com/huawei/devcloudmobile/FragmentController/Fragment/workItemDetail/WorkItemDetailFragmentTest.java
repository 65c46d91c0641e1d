package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.PROJECT;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.find;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.shows;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.tap;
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

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.comment.CommentItemViewModel;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.comment.CommentRecyclerAdapter;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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

    /** A comment holding double quotes and a line break reaches the server as typed. */
    @Test
    public void aCommentWithQuotesAndALineBreakIsSentWhole() {
        ((EditText) screen.activity.findViewById(R.id.et_comment)).setText("says \"ok\"\nthanks");
        screen.activity.findViewById(R.id.tv_send).performClick();
        screen.waitFor(() -> screen.get("/v1/projects/" + PROJECT + "/issues/1/comments").contains("says \\\"ok\\\"\\nthanks"));
    }

    /** Job 21: twelve comments come ten at a time, the rest once the list reaches its end. */
    @Test
    public void commentsComeTenThenTheRest() throws IOException {
        List<String> newestFirst = new ArrayList<>();
        for (int i = 12; i >= 1; i--) {
            newestFirst.add("comment " + i);
        }
        for (int i = 1; i <= 12; i++) {
            HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/mobile/v1/projects/" + PROJECT
                    + "/issues/1/comments").openConnection();
            post.setRequestMethod("POST");
            post.setRequestProperty("X-Auth-Token", LoginDataShareStorageUtil.getToken());
            post.setDoOutput(true);
            post.getOutputStream().write(("{\"content\":\"comment " + i + "\"}").getBytes(StandardCharsets.UTF_8));
            assertEquals(200, post.getResponseCode());
        }
        screen.activity.addFragment(WorkItemDetailFragment.class);
        screen.waitFor(() -> comments(screen.root()).size() == 10);
        assertEquals(newestFirst.subList(0, 10), comments(screen.root()));
        // scrolled to its end, the list asks for the next page
        RecyclerView list = commentList(screen.root());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        screen.waitFor(() -> comments(screen.root()).size() == 12);
        assertEquals(newestFirst, comments(screen.root()));
    }

    /** The comment list under view that holds comments, or null. */
    private static RecyclerView commentList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof CommentRecyclerAdapter
                && !((CommentRecyclerAdapter) ((RecyclerView) view).getAdapter()).getData().isEmpty()) {
            return (RecyclerView) view;
        }
        RecyclerView found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = commentList(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private static List<String> comments(View root) {
        List<String> contents = new ArrayList<>();
        RecyclerView list = commentList(root);
        for (Object comment : list == null ? Collections.emptyList() : ((CommentRecyclerAdapter) list.getAdapter()).getData()) {
            contents.add(((CommentItemViewModel) comment).getContent());
        }
        return contents;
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
     * Job 21 and the download layer: a chosen file is uploaded and attached; on the detail opened
     * again a tap downloads it, but the connection drops halfway. Tapped on the detail opened once
     * more, the download asks for the rest only (Range) and keeps the file once it matches the
     * server's MD5String.
     */
    @Test
    public void chosenFileIsAttachedAndADroppedDownloadResumes() throws Exception {
        byte[] content = new byte[256 * 1024];
        new java.util.Random(3).nextBytes(content);
        File file = new File(Environment.getExternalStorageDirectory(), "notes.bin");
        Files.write(file.toPath(), content);
        Intent chosen = new Intent().putExtra("paths", new ArrayList<>(Collections.singletonList(file)));
        // What the file chooser hands back (request 102) after the add button's photo dialog.
        screen.activity.getFragmentManagement().onActivityResult(102, Activity.RESULT_OK, chosen);
        screen.waitFor(() -> screen.get("/v2/projects/" + PROJECT + "/issues/1").contains("notes_"));

        DroppingProxy proxy = new DroppingProxy(server.url(), content.length / 2);
        tapAttachment(proxy.url);
        screen.waitFor(() -> proxy.dropped);
        tapAttachment(proxy.url);
        screen.waitFor(() -> hasFile(Environment.getExternalStorageDirectory(), content));
        String range = proxy.ranges.get(proxy.ranges.size() - 1);
        long kept = Long.parseLong(range.substring("bytes=".length(), range.indexOf('-')));
        assertTrue(range, kept > 0 && range.equals("bytes=" + kept + "-" + (content.length - 1)));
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
        // The dialog's grid: the home's header under the detail shows a word of the same text.
        screen.waitFor(() -> screen.activity.findViewById(R.id.setting_gridview) != null
                && shows(screen.activity.findViewById(R.id.setting_gridview), label));
        tap(screen.activity.findViewById(R.id.setting_gridview), label);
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

    /**
     * Opens the detail again and taps its attachment's picture (first in its cell's frame); the
     * download the tap starts goes through the address via.
     */
    private void tapAttachment(String via) {
        System.setProperty("devcloud.server", server.url());
        screen.activity.addFragment(WorkItemDetailFragment.class);
        List<android.support.v4.app.Fragment> pages = screen.activity.getSupportFragmentManager().getFragments();
        View opened = pages.get(pages.size() - 1).getView();
        screen.waitFor(() -> screen.settled() && shows(opened, "notes_"));
        ViewGroup cell = (ViewGroup) find(opened, "notes_", TextView.class).getParent();
        System.setProperty("devcloud.server", via);
        ((ViewGroup) cell.getChildAt(0)).getChildAt(0).performClick();
    }

    /** Whether a finished file (no ".temp" left) under dir, in a Download folder, has the content. */
    private static boolean hasFile(File dir, byte[] content) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            try {
                if (f.isDirectory() ? hasFile(f, content) : f.getPath().contains(File.separator + "Download" + File.separator)
                        && !f.getName().endsWith(".temp") && java.util.Arrays.equals(Files.readAllBytes(f.toPath()), content)) {
                    return true;
                }
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Passes connections on to the server; the first file download is cut once that many bytes of
     * its answer have passed (the network drops). Keeps the Range each file download asks.
     */
    static final class DroppingProxy {
        final String url;
        final List<String> ranges = new java.util.concurrent.CopyOnWriteArrayList<>();
        volatile boolean dropped;
        private final int limit;

        DroppingProxy(String target, int limit) throws IOException {
            this.limit = limit;
            URL to = new URL(target);
            java.net.ServerSocket listener = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
            url = "http://127.0.0.1:" + listener.getLocalPort();
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        java.net.Socket client = listener.accept();
                        java.net.Socket upstream = new java.net.Socket(to.getHost(), to.getPort());
                        pass(upstream, client);
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }

        /** Copies both ways; the request decides whether the answer is cut. */
        private void pass(java.net.Socket upstream, java.net.Socket client) throws IOException {
            byte[] head = new byte[8192];
            int n = client.getInputStream().read(head);
            String request = n > 0 ? new String(head, 0, n, StandardCharsets.ISO_8859_1) : "";
            boolean download = request.contains("/prj_download_file");
            java.util.regex.Matcher range = java.util.regex.Pattern.compile("(?i)\r\nRange: *([^\r]*)").matcher(request);
            if (download) {
                ranges.add(range.find() ? range.group(1) : "");
            }
            boolean cut = download && !dropped;
            upstream.getOutputStream().write(head, 0, Math.max(n, 0));
            copy(client, upstream, Integer.MAX_VALUE);
            copy(upstream, client, cut ? limit : Integer.MAX_VALUE);
        }

        private void copy(java.net.Socket from, java.net.Socket to, int limit) {
            Thread thread = new Thread(() -> {
                byte[] buffer = new byte[8192];
                int passed = 0;
                try {
                    for (int n; passed < limit && (n = from.getInputStream().read(buffer, 0, Math.min(buffer.length, limit - passed))) > 0; ) {
                        to.getOutputStream().write(buffer, 0, n);
                        to.getOutputStream().flush();
                        passed += n;
                    }
                } catch (IOException e) {
                    // the other side closed
                }
                if (passed >= limit) {
                    dropped = true;
                }
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                    // closed already
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
    }
}
