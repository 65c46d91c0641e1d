package com.huawei.devcloudmobile.Exception;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the app's start sets going in the background: a crash is written to the file log before the
 * platform's handler gets it, and the screens' usage reaches the statistics engine.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashAndStatisticsTest {

    private Application app;

    @Before
    public void giveTheDeviceFreeSpace() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric reports no free space unless told; the log drops lines under 20 MB free.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
    }

    @Test
    public void aCrashIsWrittenToTheFileLogThenHandedToThePlatform() throws Exception {
        List<Throwable> platform = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // the platform's handler, then the crash handler as the app's start installs it
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> platform.add(error));
            ExceptionCrashHandler.getInstance().init(app);

            Thread worker = new Thread(() -> {
                throw new IllegalStateException("crash for the log");
            });
            worker.start();
            worker.join();

            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            File log = new File(DevCloudLog.getLogDir(), today + File.separator + "DevCloud_" + today + ".txt");
            String text = "";
            for (int i = 0; i < 200 && !text.contains("crash for the log"); i++) {
                Thread.sleep(25);
                text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
            }
            assertTrue(text.contains("java.lang.IllegalStateException: crash for the log"));
            assertTrue(platform.get(0) instanceof IllegalStateException);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void leavingTheHomeRecordsTheSession() {
        Robolectric.buildActivity(DevCloudActivity.class).setup().pause();

        boolean recorded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            recorded |= item.msg.startsWith("session ");
        }
        assertTrue(recorded);
    }

    @Test
    public void aCrashAfterTheStatisticsStartIsHandedOnOnce() {
        // the app started again in the same process (as each test's start does): the crash
        // handler now hands on to the stand-in, which hands on to the crash handler
        ExceptionCrashHandler.getInstance().init(app);
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("crash once"));

        int kept = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            kept += item.msg.contains("crash once") ? 1 : 0;
        }
        assertTrue(kept == 1);
    }
}
