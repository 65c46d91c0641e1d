/*
 * Process-wide logger. v, d, i, w and e all funnel into print, which drops messages below the set
 * level and writes the rest to logcat. When file output is on and init has supplied a context,
 * print also queues a formatted line for one background thread. That thread appends the line to
 * today's .mlog file through LogUtils, creating the file when needed. The level and the output
 * switches are volatile, so any thread may flip them at runtime.
 */
package com.huawei.hae.mcloud.bundle.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志打印实现：按等级过滤，输出到控制台（logcat）和/或日志文件（每天一个 .mlog 文件，见 LogUtils）。
 */
public final class LogTools {

    private static final LogTools INSTANCE = new LogTools();

    /**
     * Null until init is called with a context; while it is null, file output is skipped even when
     * switched on.
     */
    private Context mContext;
    private volatile MLog.DebugLevel mDebugLevel = MLog.DebugLevel.ALL;
    private volatile boolean mPrintConsole = true;
    private volatile boolean mPrintFile = false;
    /**
     * 文件写入在单独的线程中按顺序进行
     */
    private final ExecutorService mFileExecutor = Executors.newSingleThreadExecutor();

    private LogTools() {
    }

    public static LogTools getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeping the application context rather than the caller's avoids holding an activity
        // alive.
        mContext = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void printConsoleOn() {
        mPrintConsole = true;
    }

    public void printConsoleOff() {
        mPrintConsole = false;
    }

    public void printFileOn() {
        mPrintFile = true;
    }

    public void printFileOff() {
        mPrintFile = false;
    }

    public void setDebugLevel(MLog.DebugLevel level) {
        mDebugLevel = level;
    }

    public MLog.DebugLevel getDebugLevel() {
        return mDebugLevel;
    }

    /**
     * Each level method pairs this module's level, used for filtering, with the matching logcat
     * priority.
     */
    public void v(String tag, String msg) {
        print(MLog.DebugLevel.VERBOSE, Log.VERBOSE, tag, msg, null);
    }

    public void d(String tag, String msg) {
        print(MLog.DebugLevel.DEBUG, Log.DEBUG, tag, msg, null);
    }

    public void i(String tag, String msg) {
        print(MLog.DebugLevel.INFO, Log.INFO, tag, msg, null);
    }

    public void w(String tag, String msg) {
        print(MLog.DebugLevel.WARNING, Log.WARN, tag, msg, null);
    }

    public void w(String tag, String msg, Throwable tr) {
        print(MLog.DebugLevel.WARNING, Log.WARN, tag, msg, tr);
    }

    public void e(String tag, String msg) {
        print(MLog.DebugLevel.ERROR, Log.ERROR, tag, msg, null);
    }

    public void e(String tag, String msg, Throwable tr) {
        print(MLog.DebugLevel.ERROR, Log.ERROR, tag, msg, tr);
    }

    private void print(MLog.DebugLevel level, int priority, String tag, String msg, Throwable tr) {
        // A message is printed when the configured level is the same as or more verbose than its
        // own, e.g. with INFO set, ERROR/WARNING/INFO print and DEBUG/VERBOSE don't.
        if (!mDebugLevel.isSameOrLessThan(level)) {
            return;
        }
        String text = LogUtils.dealNull(msg);
        if (tr != null) {
            // The stack trace is folded into the text, so the console and the file get the same
            // content.
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        if (mPrintConsole) {
            Log.println(priority, tag, text);
        }
        if (mPrintFile && mContext != null) {
            // The time is stamped on the calling thread, so it reflects the call and not the later
            // write. A line is the time, the first letter of the level, a slash, the tag and the
            // text, e.g. "... W/Net: timeout" for WARNING. A new SimpleDateFormat is made on each
            // call because that class is not thread-safe to share.
            final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date())
                    + " " + level.name().charAt(0) + "/" + tag + ": " + text;
            // The single worker thread runs writes in submission order, so lines in the file keep
            // the order of the calls.
            mFileExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    writeToFile(line);
                }
            });
        }
    }

    private void writeToFile(String line) {
        // Today's file is reused. Otherwise a name that no created file has (those are
        // "yyyyMMdd HHmmss.mlog") makes LogUtils create a new file and store its name.
        String fileName = LogUtils.getLogFileName(mContext);
        if (!LogUtils.isTodayLog(fileName)) {
            fileName = "new.mlog";
        }
        // When no file comes back, the line is dropped without notice.
        File file = LogUtils.openOrCreateLogFile(mContext, fileName);
        if (file != null) {
            LogUtils.writeLog(file, line);
        }
    }
}
