/*
 * One test runs the whole quick-creation flow twice on the same ScreenDriver and server, with the
 * run index picking the photo, title, project, type and person from parallel arrays. The server is
 * started inside the test from seed.json plus a copied second project. Each run walks the board
 * (album result, pen stroke, recognised text), then the form: its project and assignee come
 * through the list page's JavaScript interface, its type through a dialog and its date through a
 * picker. After the save it polls the server for the new issue, checks its fields and attachments,
 * and presses back until one fragment is left, so the next run starts from the home.
 */
package com.huawei.devcloudmobile.Media.drawingBoard;

import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.PROJECT;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.shows;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.tap;
import static com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.devcloudmobile.FragmentController.Fragment.CreateWorkItemFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.CreateWorkItemListFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemListFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

import com.iflytek.cloud.SpeechRecognizer;

import devcloud.server.ReplacementServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Job 24, from the to-do tab's camera button: an album photo with a stroke and a voice note on the
 * drawing board, then project, type, assignee and date on the quick creation screen. The item is
 * created with the recognised text as its title and the photo and the voice note as attachments,
 * and shows in its project's list. Twice, with other photos, projects and people.
 */
@RunWith(RobolectricTestRunner.class)
// The board is copied from its drawing cache: real bitmaps, and the 1080 x 1920 screen that ScreenDriver lays out.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class QuickCreateTest {
    /**
     * The second project's uuid; only its equality with the copied project's project_uuid matters
     * here.
     */
    private static final String SECOND = "0a1b2c3d4e5f60718293a4b5c6d7e8f9";

    private ReplacementServer server;

    @After
    public void stopServer() {
        // Cleared so that the recognised text set by this test does not carry over.
        System.clearProperty(SpeechRecognizer.TEXT_PROPERTY);
        System.clearProperty("devcloud.server");
        server.stop();
    }

    @Test
    public void aPhotoWithAStrokeAndAVoiceNoteBecomesAWorkItemOfThePickedProject() throws Exception {
        JsonObject seed;
        try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // A deep copy of the first project keeps its other fields, members included, and leaves
        // the original unchanged when uuid, id and name are set.
        JsonObject second = seed.getAsJsonArray("projects").get(0).getAsJsonObject().deepCopy();
        second.addProperty("project_uuid", SECOND);
        second.addProperty("id", 1002);
        second.addProperty("name", "Second Project");
        // This member id is the same string as userIds[1], so Dev Mate belongs to the second
        // project and can be assigned there.
        second.getAsJsonArray("members").add("3c9d2b7e5a1f4c8d9e0b1a2c3d4e5f60");
        seed.getAsJsonArray("projects").add(second);
        server = ReplacementServer.start(0, seed.toString());
        System.setProperty("devcloud.server", server.url());
        ScreenDriver screen = new ScreenDriver(server);
        // A recognised voice note is played back once; any recording plays for a second here.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Granted up front so the camera, recording and storage checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Indexed by run: run 0 is 登录页面崩溃 in Demo Project as 缺陷 for Dev User, and run 1 is 头像无法上传
        // in Second Project as 任务 for Dev Mate.
        String[] titles = {"登录页面崩溃", "头像无法上传"};
        String[][] projects = {{PROJECT, "Demo Project"}, {SECOND, "Second Project"}};
        String[] types = {"缺陷", "任务"};
        String[] people = {"Dev User", "Dev Mate"};
        String[] userIds = {"8a2f4c1e9b7d4e0fa3c56b1d2e7f9a04", "3c9d2b7e5a1f4c8d9e0b1a2c3d4e5f60"};
        for (int run = 0; run < 2; run++) {
            // The tab is clicked on each run, since the previous run ends back on the home.
            screen.activity.findViewById(R.id.tab_await).performClick();
            tap(screen.root(), "拍照");
            screen.waitFor(() -> screen.settled() && top(screen) instanceof DrawingBoardFragment);

            // The album's icon; the album hands back the picked photo.
            View board = top(screen).getView();
            // The album icon is found by its drawable through albumButton.
            albumButton(board).performClick();
            // The album is not run; its result is delivered by hand, with one ImageInfo under
            // NewImageList.
            ShadowActivity.IntentForResult album = shadowOf(screen.activity).getNextStartedActivityForResult();
            Intent picked = new Intent().putExtra("NewImageList", new ArrayList<>(Collections.singletonList(photo(screen.activity, run))));
            shadowOf(screen.activity).receiveResult(album.intent, Activity.RESULT_OK, picked);
            screen.waitFor(() -> board.findViewById(R.id.drawingView).isShown());

            // A stroke with the pen, then a voice note that the recognizer hears.
            board.findViewById(R.id.iv_draw).performClick();
            screen.waitFor(() -> true); // a frame: the pen's area is set after layout
            View drawing = board.findViewById(R.id.drawingView);
            // Three points: down at (100,100), moves to (200,150) and (300,120), and up at
            // (300,120).
            stroke(drawing, new float[]{100, 100, 200, 150, 300, 120});
            // Set before the record tap, since this is the text the board then shows.
            System.setProperty(SpeechRecognizer.TEXT_PROPERTY, titles[run]);
            board.findViewById(R.id.iv_record).performClick();
            // Copied to a local because the lambdas below cannot read titles[run] while run
            // changes; projectName, type and person below exist for the same reason.
            String title = titles[run];
            screen.waitFor(() -> shows(board, title));
            // "完成" of the editor's top bar, the camera view's last child (the text input has one too).
            ViewGroup camera = board.findViewById(R.id.cameraView);
            tap(camera.getChildAt(camera.getChildCount() - 1), "完成");
            screen.waitFor(() -> screen.settled() && top(screen) instanceof CreateWorkItemFragment);
            View form = top(screen).getView();
            // The form shows the text with a trailing 。, which is also the subject saved for the
            // item.
            assertTrue(shows(form, title + "。"));

            // Only the first run tries to submit before a project is picked; the expected toast is
            // the choose_belongs_project string.
            if (run == 0) {
                // The greyed "完成" takes no tap; the check mark drawn on the photo submits, and is refused.
                stroke(form.findViewById(R.id.gestureovrlayview), new float[]{100, 300, 150, 350, 200, 400, 300, 250, 400, 100});
                screen.waitFor(() -> screen.activity.getString(R.string.choose_belongs_project).equals(ShadowToast.getTextOfLatestToast()));
            }

            // The project and the assignee come from the list page, as its script picks them.
            tap(form, "项目：");
            JsCommunication page = listPage(screen);
            // Called as the page script would call it; the answer reaches the web view as a loaded
            // URL, so the wait checks that URL for the project name.
            page.httpRequest("hGetMyProjects:1", "{\"page_no\":1,\"page_size\":100}");
            String projectName = projects[run][1];
            screen.waitFor(() -> shadowOf(webView(top(screen).getView())).getLastLoadedUrl().contains(projectName));
            // The picked project and a type go back through the page's user info; finish returns
            // to the form, which must then show the project.
            page.setUserInfo("project", new JSONObject().put("project_uuid", projects[run][0]).put("name", projectName)
                    .put("type", "normal").toString());
            page.setUserInfo("type", new JSONObject().put("id", 3).put("name", "缺陷").toString());
            page.finish();
            screen.waitFor(() -> screen.settled() && top(screen) instanceof CreateWorkItemFragment && shows(form, projectName));

            tap(form, "类型：");
            String type = types[run];
            // The dialog must be showing, not just created, before its option is tapped.
            screen.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type));
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
            screen.waitFor(() -> shows(form, type));

            tap(form, "处理人：");
            page = listPage(screen);
            // The members are asked for the project picked in this run, so each run's person is
            // one of its members.
            page.httpRequest("hGetUserListByProjectId:1", new JSONObject().put("project_uuid", projects[run][0]).toString());
            String person = people[run];
            screen.waitFor(() -> shadowOf(webView(top(screen).getView())).getLastLoadedUrl().contains(person));
            // The saved item must carry this person's nickname as assigned_to, which is checked
            // after the save.
            page.setUserInfo("currentUser", new JSONObject().put("id", run + 1).put("user_id", userIds[run])
                    .put("display_name", person).toString());
            page.finish();
            screen.waitFor(() -> screen.settled() && top(screen) instanceof CreateWorkItemFragment && shows(form, person));

            // The date picker opens on today; its confirm takes that day.
            tap(form, "预计结束：");
            screen.waitFor(() -> shows(screen.root(), "确定"));
            tap(screen.root(), "确定");
            // Formatted by Utils.formatDate; both the form and the saved due_date must match this
            // string.
            String today = Utils.formatDate(new Date());
            screen.waitFor(() -> shows(form, today));

            // With project, type, person and date set, 完成 now takes the tap, and the list of the
            // project opens.
            tap(form, "完成");
            screen.waitFor(() -> screen.settled() && top(screen) instanceof WorkItemListFragment
                    && shows(top(screen).getView(), projectName) && shows(top(screen).getView(), title + "。"));
            // The new item is issue 4 on run 0 and issue 5 on run 1, each in the project picked
            // for that run.
            String path = "/v2/projects/" + projects[run][0] + "/issues/" + (4 + run);
            // The attachments are put on the item ten seconds after their upload.
            screen.waitFor(() -> {
                // Each poll moves the main looper on by one second, so the delayed attach runs
                // after about ten polls.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return screen.get(path).contains(".jpg\"") && screen.get(path).contains(".wav\"");
            });
            JsonObject issue = JsonParser.parseString(screen.get(path)).getAsJsonObject()
                    .getAsJsonObject("result").getAsJsonObject("issue");
            assertEquals(title + "。", issue.get("subject").getAsString());
            assertEquals(type, issue.getAsJsonObject("type").get("name").getAsString());
            assertEquals(person, issue.getAsJsonObject("assigned_to").get("nickname").getAsString());
            assertEquals(today, issue.get("due_date").getAsString());
            // Exactly the photo and the voice note, whose .jpg and .wav names the wait above saw.
            assertEquals(2, issue.getAsJsonArray("attachments").size());

            // A down and up pair makes one back press; waiting until one fragment is left lets the
            // next run start from the home.
            screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            screen.waitFor(() -> screen.settled() && screen.activity.getFragmentManagement().getFragmentCount() == 1);
        }
    }

    private static Fragment top(ScreenDriver screen) {
        // The primary entry of the activity's fragment management, unwrapped to its support
        // Fragment.
        return screen.activity.getFragmentManagement().getPrimaryFragment().getFragment();
    }

    private static JsCommunication listPage(ScreenDriver screen) {
        // Waits for the list page to be on top, then takes the object its web view exposes as
        // Android.
        screen.waitFor(() -> screen.settled() && top(screen) instanceof CreateWorkItemListFragment);
        return (JsCommunication) shadowOf(webView(top(screen).getView())).getJavascriptInterface("Android");
    }

    /** A photo of its own colour and size, as the album hands it back. */
    private static ImageInfo photo(Activity activity, int run) throws IOException {
        // Run 0 gives a 400 x 300 blue image and run 1 a 500 x 300 yellow one, written as
        // album0.png or album1.png in the cache; PNG ignores the quality of 100.
        Bitmap bitmap = Bitmap.createBitmap(400 + 100 * run, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(run == 0 ? Color.BLUE : Color.YELLOW);
        File file = new File(activity.getCacheDir(), "album" + run + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageInfo info = new ImageInfo();
        info.setFile(file);
        return info;
    }

    /** A finger drawn through the points (x, y pairs) on view. */
    private static void stroke(View view, float[] points) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        // Moves are stamped 10 ms per array index after the down, and the up at 10 times the array
        // length; for six values, the moves land at 20 and 40 ms and the up at 60 ms.
        for (int i = 2; i < points.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * points.length, MotionEvent.ACTION_UP,
                points[points.length - 2], points[points.length - 1], 0));
    }

    private static ImageView albumButton(View view) {
        // Matches on the resource that the shadow recorded for the drawable.
        if (view instanceof ImageView && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.mipmap.devcloud_dialog_album) {
            return (ImageView) view;
        }
        // Searches depth-first over the children and returns the first match; a view that is not a
        // group ends the loop, and null means no match was found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = albumButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
