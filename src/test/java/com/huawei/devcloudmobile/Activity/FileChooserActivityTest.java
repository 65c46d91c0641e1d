package com.huawei.devcloudmobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.huawei.devcloudmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The file chooser of the photo dialog ("GetFile", request 102): the storage root is listed, a
 * tapped file is checked, and confirming returns it in "paths" as BaseFragment reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {

    @Test
    public void aTappedFileIsReturnedOnConfirm() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        File report = new File(root, "report.txt");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("build log".getBytes("UTF-8"));
        }

        Activity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        ListView list = waitForRows(activity, 1);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        activity.findViewById(R.id.btn_file_confirm).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        List<?> paths = (List<?>) shadow.getResultIntent().getSerializableExtra("paths");
        assertEquals(Collections.singletonList(report), paths);
        assertTrue(activity.isFinishing());
    }

    /** The list follows the folder: each file written while it is open is listed, not only the first. */
    @Test
    public void filesWrittenWhileTheListIsOpenAreListed() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        new File(root, "a.txt").createNewFile();
        Activity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        ListView list = waitForRows(activity, 1);
        assertEquals(1, list.getAdapter().getCount());

        for (String name : new String[] {"b.txt", "c.txt"}) {
            int before = list.getAdapter().getCount();
            new File(root, name).createNewFile();
            waitForRows(activity, before + 1);
            assertEquals(before + 1, list.getAdapter().getCount());
        }
    }

    /** The folder is read by a loader off the main thread; its rows arrive through the main looper. Waits for at least rows of them. */
    private static ListView waitForRows(Activity activity, int rows) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() < rows); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }
}
