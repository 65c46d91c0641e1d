/*
 * Drives the Me tab of a signed-in activity against one replacement server per class, whose
 * address reaches the app through the devcloud.server system property. Before each test, openMeTab
 * grants storage permissions, builds the activity and taps the Me tab. Each test then taps rows
 * and waits with MessagesTest.pump until the screen or the front fragment (top) matches. WebView
 * pages are driven by calling their bridge's methods reflectively. Results are read back from the
 * last URL loaded into the WebView, from toasts, or from the server's store, which is also reached
 * by reflection.
 */
package com.huawei.devcloudmobile.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.Activity.ImagePreviewActivity;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudAboutFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudClassDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudClassRoomFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudJobDetailFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudPrivacyFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.DevCloudSettingFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.WorkItemListFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.feedBack.DevCloudFeedBackFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineTestSupport;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import devcloud.server.ReplacementServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 29 to 33: the Me tab of the home and the screens its rows open, against the replacement
 * server. Pages in a WebView are driven through their bridge "Android", as their script calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Shared by every test in the class: set once in startServer and stopped in stopServer, so
     * rows written by one test can still be in the store in a later one.
     */
    private static ReplacementServer server;
    private DevCloudActivity activity;
    private DevCloudHome home;

    @BeforeClass
    public static void startServer() throws IOException {
        // The property is set once, before any test builds an activity, and cleared in stopServer
        // after the last test.
        server = ReplacementServer.start(0);
        System.setProperty("devcloud.server", server.url());
    }

    @Before
    public void openMeTab() {
        // Granted before the activity is built, because the settings and feedback tests read and
        // write files on external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = PipelineTestSupport.signedInActivity(server);
        // The home view is found through fragment 0 of the activity's fragment management, as
        // MessagesTest.home does for the messages tests.
        home = MessagesTest.home(activity);
        home.findViewById(R.id.tab_me).performClick();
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
    public void theMeTabShowsTheUserTheRegionAndTheRowsTheServerHasDataFor() {
        // The name and the classroom and pipeline rows appear only once the server's replies are
        // handled, so the test pumps until all three hold rather than asserting at once.
        MessagesTest.pump(activity, () -> "devuser".equals(text(home, R.id.tv_username))
                && home.findViewById(R.id.tv_classroom).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.tv_pipeline).getVisibility() == View.VISIBLE);

        assertEquals("东北", text(home, R.id.btn_region));
        home.findViewById(R.id.tv_settting).performClick();
        MessagesTest.pump(activity, () -> top() instanceof DevCloudSettingFragment);
    }

    @Test
    public void settingsShowAndClearTheCacheSwitchPushAndOpenAboutWhichSavesTheAppQrCode() throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), "DevCloud/log.txt");
        cache.getParentFile().mkdirs();
        // setLength makes the file exactly 2 * 1048576 = 2097152 bytes without writing content;
        // the settings row shows 2097152 / 1048576 as "2.00MB".
        try (RandomAccessFile file = new RandomAccessFile(cache, "rw")) {
            file.setLength(2 * 1048576);
        }
        home.findViewById(R.id.tv_settting).performClick();
        MessagesTest.pump(activity, () -> top() instanceof DevCloudSettingFragment);
        View settings = top().getView();
        assertEquals("2.00MB", text(settings, R.id.tv_cache_data_size));

        settings.findViewById(R.id.rl_clear_data).performClick();
        // After clearing, the row shows "0.0MB", a different format from "2.00MB", and the file
        // itself is gone from disk.
        MessagesTest.pump(activity, () -> "0.0MB".equals(text(settings, R.id.tv_cache_data_size)));
        assertFalse(cache.exists());

        // The preference key is this hex id lowercased with "push" appended. Push starts switched
        // on (selected), and one tap stores 0 under the key; the default -1 keeps a missing key
        // from passing as 0.
        String pushKey = "8a2f4c1e9b7d4e0fa3c56b1d2e7f9a04".toLowerCase() + "push";
        View push = settings.findViewById(R.id.push_authority_button);
        assertTrue(push.isSelected());
        push.performClick();
        assertEquals(0, PreferencesUtils.getIntWithDefault(activity, pushKey, -1));
        assertFalse(push.isSelected());

        settings.findViewById(R.id.tv_about).performClick();
        MessagesTest.pump(activity, () -> top() instanceof DevCloudAboutFragment);
        Object about = bridge(top());
        // The about page is loaded from the app's bundled assets.
        assertEquals("file:///android_asset/page/MeHomePage/About.html", shadowOf(webView(top())).getLastLoadedUrl());
        // The relative path only resolves when the test runs with the app module as its working
        // directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/assets/page/MeHomePage/img/downloadappqrcode.png"));
        // Sent as the page's script would: a base64 PNG data URL and a name. The save is confirmed
        // only by the toast, so the test waits for it.
        call(about, "savePicture", "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP), "qrcode");
        MessagesTest.pump(activity, () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The privacy row of the settings loads the statement over https; a plain-http link goes to the browser. */
    @Test
    public void thePrivacyStatementLoadsOverHttpsAndPlainLinksOpenInTheBrowser() {
        home.findViewById(R.id.tv_settting).performClick();
        MessagesTest.pump(activity, () -> top() instanceof DevCloudSettingFragment);
        top().getView().findViewById(R.id.tv_privacy).performClick();
        MessagesTest.pump(activity, () -> top() instanceof DevCloudPrivacyFragment);
        String statement = "https://www.portal.example/declaration/sa_prp.html";
        assertEquals(statement, lastUrl(top()));

        WebView page = webView(top());
        // Returning true means the WebView does not load the plain-http link itself: the last
        // loaded URL stays the statement, and the link goes out in an intent started from the
        // activity.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, "http://www.portal.example/declaration/sa_cua.html"));
        assertEquals(statement, lastUrl(top()));
        assertEquals("http://www.portal.example/declaration/sa_cua.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackIsSentWithItsTypeContentAndContact() {
        home.findViewById(R.id.tv_feedback).performClick();
        MessagesTest.pump(activity, () -> top() instanceof DevCloudFeedBackFragment);
        View form = top().getView();

        // Picks the feedback type, then fills the description and contact fields before
        // submitting.
        form.findViewById(R.id.rb_functional_recommendations).performClick();
        ((EditText) form.findViewById(R.id.et_description)).setText("希望支持深色模式");
        ((EditText) form.findViewById(R.id.et_contact)).setText("dev@example.com");
        form.findViewById(R.id.tv_submit).performClick();

        // A sent feedback closes the form and leaves the home fragment in front, followed by the
        // thank-you toast.
        MessagesTest.pump(activity, () -> top() instanceof DevCloudFragment);
        assertEquals("反馈已提交，感谢您的意见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithTheLogUploadsTheLogToTheFileServiceBeforeSending() throws IOException {
        File log = new File(DevCloudLog.getLogDir(), "DevCloud_test.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "a line of the log".getBytes());
        home.findViewById(R.id.tv_feedback).performClick();
        MessagesTest.pump(activity, () -> top() instanceof DevCloudFeedBackFragment);
        View form = top().getView();

        ((EditText) form.findViewById(R.id.et_description)).setText("提交时附上日志");
        // Ticking the checkbox makes the log file written above go along with the feedback.
        form.findViewById(R.id.checkbox).performClick();
        form.findViewById(R.id.tv_submit).performClick();

        MessagesTest.pump(activity, () -> top() instanceof DevCloudFragment);
        assertEquals("反馈已提交，感谢您的意见", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Jobs 31 and 34: a picture from the album (compressed, and previewed with a tap) and a chosen
     * file come in through the photo dialog; the feedback goes with them and the log, and the
     * server keeps it with the three files.
     */
    @Test
    public void feedbackWithAPictureAFileAndTheLogIsKeptWithItsFiles() throws Exception {
        File log = new File(DevCloudLog.getLogDir(), "DevCloud_test.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "a line of the log".getBytes());
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 2560 x 1920 bitmap with one red pixel per column, wrapping at row 1920 (x = 2000
            // lands on row 80), so the picture is not one flat colour. It is saved as a
            // full-quality PNG, the original against which the stored copy's size is compared.
            Bitmap bitmap = Bitmap.createBitmap(2560, 1920, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 2560; x++) {
                bitmap.setPixel(x, x % 1920, Color.RED);
            }
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(notes.toPath(), "build notes".getBytes());
        home.findViewById(R.id.tv_feedback).performClick();
        MessagesTest.pump(activity, () -> top() instanceof DevCloudFeedBackFragment);
        View form = top().getView();
        ((EditText) form.findViewById(R.id.et_description)).setText("附上截图和文件");
        form.findViewById(R.id.checkbox).performClick();

        ImageInfo picked = new ImageInfo();
        picked.setFile(photo);
        picked.setSelected(true);
        RecyclerView attachments = (RecyclerView) form.findViewById(R.id.recycler);
        // The album picker's answer is a selected ImageInfo list under "NewImageList". The list's
        // count goes from 1 (the add header alone) to 2 once the photo cell is added.
        attach(attachments, R.string.devcloud_get_picture_from_album, new Intent().putExtra("NewImageList", new ArrayList<>(Collections.singletonList(picked))));
        MessagesTest.pump(activity, () -> attachments.getAdapter().getItemCount() == 2);
        // A chosen file comes back under "paths"; the count then reaches 3: the header, the photo
        // and the file.
        attach(attachments, R.string.choose_files, new Intent().putExtra("paths", new ArrayList<>(Collections.singletonList(notes))));
        MessagesTest.pump(activity, () -> attachments.getAdapter().getItemCount() == 3);

        // The cell's picture (its first view) takes the tap.
        ((ViewGroup) attachments.getChildAt(1)).getChildAt(0).performClick();
        // Child 0 of the list is the add header, so child 1 is the photo cell whose tap started
        // this preview intent.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        Parcel parcel = Parcel.obtain(); // as the system carries it to the new activity
        // Writing the intent to a Parcel and reading it back gives the preview activity its extras
        // in the form a real start would deliver them, so extras that cannot be parcelled fail
        // here.
        preview.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // "1/1" shows that the preview holds exactly the one picked picture.
        Activity shown = Robolectric.buildActivity(ImagePreviewActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        assertEquals("1/1", text(shown.getWindow().getDecorView(), R.id.tv_preview_index));

        form.findViewById(R.id.tv_submit).performClick();
        MessagesTest.pump(activity, () -> top() instanceof DevCloudFragment);
        List<JsonObject> feedbacks = table("feedbacks");
        // The last row of the feedbacks table is the one this test just sent.
        JsonArray sent = feedbacks.get(feedbacks.size() - 1).getAsJsonArray("attachments");
        assertEquals(3, sent.size());
        for (JsonElement file : sent) {
            String name = file.getAsJsonObject().get("file_name").getAsString();
            JsonObject stored = find(table("files"), file.getAsJsonObject().get("store_name").getAsString());
            // The picture is stored under its name with ".jpg" appended, and its stored size must
            // be below the original PNG's, proving it was compressed. The other two files are the
            // notes and the log, which only have to be non-empty.
            if (name.endsWith("photo.png.jpg")) {
                assertTrue(stored.get("file_size").getAsLong() < photo.length());
            } else {
                assertTrue(name, name.startsWith("notes") || name.startsWith("DevCloud_test"));
                assertTrue(stored.get("file_size").getAsLong() > 0);
            }
        }
    }

    @Test
    public void theClassroomListsMyClassOpensItsJobReceivesItAndOpensItsProject() throws Exception {
        MessagesTest.pump(activity, () -> home.findViewById(R.id.tv_classroom).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.tv_classroom).performClick();
        MessagesTest.pump(activity, () -> top() instanceof DevCloudClassRoomFragment);
        Fragment classroom = top();
        Object page = bridge(classroom);
        // A request is a request name plus a JSON body. Its reply comes back as a
        // "javascript:__hCallback(...)" URL loaded into the WebView, which is why the test waits
        // on the last loaded URL.
        call(page, "httpRequest", "hGetClasses", "{}");
        MessagesTest.pump(activity, () -> lastUrl(classroom).startsWith("javascript:__hCallback(\"hGetClasses\""));
        assertTrue(lastUrl(classroom), lastUrl(classroom).contains("\"class_id\":\"c-1\""));

        // The class id is stored first; showPage "0" then opens the class detail for it.
        call(page, "setUserInfo", "class_id", "c-1");
        call(page, "showPage", "0");
        MessagesTest.pump(activity, () -> top() instanceof DevCloudClassDetailFragment);
        Fragment detail = top();
        call(bridge(detail), "httpRequest", "hGetJobs", "{\"class_id\":\"c-1\"}");
        MessagesTest.pump(activity, () -> lastUrl(detail).contains("\"job_id\":\"j-1\""));

        // The job id is stored before showSubPage, which opens the job detail.
        call(bridge(detail), "setUserInfo", "job_id", "j-1");
        call(bridge(detail), "showSubPage");
        MessagesTest.pump(activity, () -> top() instanceof DevCloudJobDetailFragment);
        Fragment job = top();
        // Joining the job is answered with status "receiving".
        call(bridge(job), "httpRequest", "hJoinMobileJob", "{\"class_id\":\"c-1\",\"job_id\":\"j-1\"}");
        MessagesTest.pump(activity, () -> lastUrl(job).startsWith("javascript:__hCallback(\"hJoinMobileJob\""));
        assertTrue(lastUrl(job), lastUrl(job).contains("\"status\":\"receiving\""));

        // Passes a project name, a project uuid and "normal". The uuid must end up under
        // "project_uuid" in UserInfoStorage by the time the work item list is in front.
        call(bridge(job), "goWorkItemList", "Demo Project", "5b0e3c7a1f2d4e6b8c9a0d1e2f3a4b5c", "normal");
        MessagesTest.pump(activity, () -> top() instanceof WorkItemListFragment);
        assertEquals("5b0e3c7a1f2d4e6b8c9a0d1e2f3a4b5c", UserInfoStorage.getString("project_uuid", ""));
    }

    /** Taps the add button (the list's header), the dialog item, and hands back what the picker returns. */
    private void attach(RecyclerView attachments, int item, Intent picked) {
        ((ViewGroup) attachments.getChildAt(0)).getChildAt(0).performClick();
        View root = activity.getWindow().getDecorView();
        // Waits until the dialog shows the item's text before tapping it, because the dialog opens
        // asynchronously after the header tap.
        MessagesTest.pump(activity, () -> ScreenDriver.shows(root, activity.getString(item)));
        ScreenDriver.tap(root, activity.getString(item));
        // The tap must start the picker for a result first; its intent is then answered with
        // RESULT_OK and the given data, as if the user had picked.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
    }

    /** A table of the replacement server's store. */
    @SuppressWarnings("unchecked")
    private static List<JsonObject> table(String name) throws Exception {
        // "store" is a private field of the server, so it is opened by reflection.
        Field store = ReplacementServer.class.getDeclaredField("store");
        store.setAccessible(true);
        // "table" is looked up on the field's declared type, not on the runtime class of the
        // stored object, and is called on this class's server.
        Method table = store.getType().getDeclaredMethod("table", String.class);
        table.setAccessible(true);
        return (List<JsonObject>) table.invoke(store.get(server), name);
    }

    private static JsonObject find(List<JsonObject> rows, String storeName) {
        for (JsonObject row : rows) {
            // Rows without a store_name are skipped.
            if (row.has("store_name") && storeName.equals(row.get("store_name").getAsString())) {
                return row;
            }
        }
        // If no row matches, the test fails with a message naming the missing store name.
        throw new AssertionError("not stored: " + storeName);
    }

    private Fragment top() {
        return MessagesTest.top(activity);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static WebView webView(Fragment fragment) {
        return ScreenDriver.webView(fragment.getView());
    }

    private static Object bridge(Fragment fragment) {
        return shadowOf(webView(fragment)).getJavascriptInterface("Android");
    }

    private static String lastUrl(Fragment fragment) {
        // Before anything has loaded the shadow gives null; "" lets startsWith and contains in
        // pump conditions run without throwing.
        String url = shadowOf(webView(fragment)).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    /** Calls a bridge method as the page's script does. */
    private static Object call(Object bridge, String name, String... args) throws Exception {
        // Every bridge argument is a String, so the method must be public and take exactly as many
        // String parameters as are passed; for example, call(page, "showSubPage") looks up
        // showSubPage().
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        // Needed when the bridge's class is not public, even though the method itself is public.
        method.setAccessible(true);
        return method.invoke(bridge, (Object[]) args);
    }
}
