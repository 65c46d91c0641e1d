/*
 * Checks the file log with DevcloudBaseApplication as the app. After enableFileLog, a debug line
 * lands in a per-day file named by yyyyMMdd under the log directory. listLogFiles returns the
 * files and deletes the oldest ones once their total is over five megabytes. Lines are written on
 * another thread, so the first test polls the file.
 */
package com.huawei.devcloudmobile.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The file log as the app uses it: log calls go through the worker thread into daily files under
 * files/log, and the log upload lists those files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DevcloudBaseApplication.class)
public class DevCloudLogTest {

    @Before
    public void giveTheDeviceFreeSpace() {
        // Robolectric reports no free space unless told; the log drops lines under 20 MB free.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
    }

    @Test
    public void aLogCallIsWrittenToTodaysFileAndListed() throws Exception {
        DevCloudLog.enableFileLog();
        DevCloudLog.debug("LogTest", "opened the work item list");

        // The day's folder and file name both use the yyyyMMdd form, so today's file is
        // dir/yyyyMMdd/DevCloud_yyyyMMdd.txt.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File expected = new File(DevCloudLog.getLogDir(), today + File.separator + "DevCloud_" + today + ".txt");
        String text = waitForText(expected, "opened the work item list");

        // The tag column is padded to 30 characters.
        assertTrue(text, text.contains("[LogTest                       ]    opened the work item list"));
        // The listing for the upload must include today's file.
        List<File> files = DevCloudLog.listLogFiles();
        assertTrue(files.contains(expected));
    }

    @Test
    public void listingDropsTheOldestFilesOverFiveMegabytes() throws IOException {
        File dir = new File(DevCloudLog.getLogDir());
        // Two files of 3 MiB each make 6 MiB, over the limit. Dropping the older one leaves 3 MiB,
        // so only the newer one is listed and the older one is deleted from disk. The folder names
        // give their order.
        File older = makeFile(new File(dir, "20200101"), "DevCloud_20200101.txt", 3 * 1024 * 1024);
        File newer = makeFile(new File(dir, "20200102"), "DevCloud_20200102.txt", 3 * 1024 * 1024);

        List<File> files = DevCloudLog.listLogFiles();

        assertEquals(1, files.size());
        assertEquals(newer, files.get(0));
        assertFalse(older.exists());
    }

    private static File makeFile(File dir, String name, long size) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength gives the file exactly this size without writing any content.
            raf.setLength(size);
        }
        return file;
    }

    private static String waitForText(File file, String wanted) throws Exception {
        // Polls every 50 ms for up to 10 seconds, rereading the whole file each time, because
        // another thread writes it. It returns the text on the first match and otherwise fails,
        // naming the file.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (file.exists()) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.contains(wanted)) {
                    return text;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not written: " + file);
    }
}
