/*
 * Logs messages at graded levels to logcat and, through a background writer, to dated text files
 * under the app's files directory. Each debug, info, warn and error call is gated by the current
 * level and the enabled switch and may write to logcat. It then formats a line and enqueues it. A
 * single-thread executor runs drainTask, which waits on a lock condition, polls lines and hands
 * them to writeToFile. writeToFile stamps the time, picks or rolls over the day's file at 1 MiB,
 * prepends version details and appends the line. listLogFiles holds the directory under 5 MiB, and
 * deleteExpiredLogs removes old dated entries.
 */
package com.huawei.devcloudmobile.lib;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.it.w3m.core.system.Environment;
import com.huawei.it.w3m.core.utility.FileUtils;
import com.huawei.it.w3m.core.utility.PackageUtils;
import com.huawei.it.w3m.core.utility.PreferenceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DevCloudLog {

    /**
     * Created lazily by startWorker; with a single thread, submitted drainTask runs execute one at
     * a time.
     */
    private static ExecutorService executor;

    /**
     * Boxed flags toggled by the enable and disable methods below; fileLogEnabled is also switched
     * off after an IOException in writeToFile.
     */
    private static Boolean fileLogEnabled = Boolean.valueOf(true);
    private static Boolean logcatEnabled = Boolean.valueOf(true);

    private static DevCloudLog.DebugLevel level;
    /**
     * Public and overwritten by each getLogDir call; writeToFile builds its paths from this field,
     * so it depends on enqueue having called getLogDir first.
     */
    public static String logDir;
    /**
     * Age limit used by getExpireDate when a new log file is created.
     */
    private static int keepDays = 7;
    private static String suffix;
    private static String tag;
    private static String dirName;
    /**
     * Carries formatted lines from enqueue to drainTask; additions happen under lock so the
     * waiting writer can be signalled.
     */
    public static final ConcurrentLinkedQueue<String> logQueue;
    /**
     * volatile so drainTask sees changes made on other threads; startWorker resets it to false.
     */
    private static volatile boolean shutdown;
    private static Lock lock;
    private static Condition notEmpty;
    /**
     * Master switch checked by every level method; setLogEnabled also saves it.
     */
    private static boolean enabled;
    private static String switchKey;

    /**
     * synchronized so two concurrent first calls cannot create two executors. Each call submits
     * another drainTask, which on the single thread only starts after the running one returns.
     */
    public static synchronized void startWorker() {
        shutdown = false;
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        executor.submit(drainTask);
    }


    public static void enableFileLog() {
        if (!fileLogEnabled.booleanValue()) {
            fileLogEnabled = Boolean.valueOf(true);
        }

    }

    public static void disableFileLog() {
        if (fileLogEnabled.booleanValue()) {
            fileLogEnabled = Boolean.valueOf(false);
        }

    }

    public static void enableLogcat() {
        if (!logcatEnabled.booleanValue()) {
            logcatEnabled = Boolean.valueOf(true);
        }

    }

    public static void disableLogcat() {
        if (logcatEnabled.booleanValue()) {
            logcatEnabled = Boolean.valueOf(false);
        }

    }

    /**
     * A release build with logging on drops the level to ERROR and turns logcat off, so only
     * errors are logged, and only to file if file logging was already on. Any other build type
     * keeps VERBOSE and turns on both logcat and file logging. A release build with logging off
     * keeps VERBOSE, but setLogEnabled(false) then blocks every level.
     */
    public static void configure(boolean isLogEnabled, String buildType) {
        setLevel(DebugLevel.VERBOSE);
        enableLogcat();
        if (!"release".equals(buildType)) {
            enableFileLog();
        }

        if (isLogEnabled && "release".equals(buildType)) {
            setLevel(DebugLevel.ERROR);
            disableLogcat();
        }

        setLogEnabled(isLogEnabled);
    }

    /**
     * Null is rejected because every level method dereferences level.
     */
    public static void setLevel(DevCloudLog.DebugLevel pDebugLevel) {
        if (pDebugLevel == null) {
            throw new IllegalArgumentException("pDebugLevel must not be null!");
        } else {
            level = pDebugLevel;
        }
    }

    /**
     * Uses the static tag, "DevCloud" by default.
     */
    public static void debug(String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String type, String msg) {
        debug(type, msg, null);
    }

    /**
     * The first argument becomes the logcat and file tag and type stays null, so the file line has
     * no type column; the info, warn and error overloads route the same way.
     */
    public static void debug(String type, String msg, Throwable t) {
        debug(null, type, msg, t);
    }

    /**
     * Logcat gets the raw message, with null turned into empty only when there is no throwable;
     * the file line instead carries the message with the stack trace appended after ";  ".
     */
    public static void debug(String type, String tag, String msg, Throwable t) {
        // Passes only when level is DEBUG or VERBOSE, because isAtLeast compares enum order.
        if (level.isAtLeast(DebugLevel.DEBUG) && enabled) {
            if (logcatEnabled.booleanValue()) {
                if (t == null) {
                    Log.d(tag, msg == null ? "" : msg);
                } else {
                    Log.d(tag, msg, t);
                }
            }

            if (t != null) {
                msg = msg + ";  " + Log.getStackTraceString(t);
            }

            if (fileLogEnabled.booleanValue()) {
                enqueue(type, "D", tag, msg);
            }
        }

    }

    public static void info(String msg) {
        info(tag, msg, null);
    }

    public static void info(String type, String msg) {
        info(type, msg, null);
    }

    public static void info(String type, String msg, Throwable t) {
        info(null, type, msg, t);
    }

    public static void info(String type, String tag, String msg, Throwable t) {
        // Passes for levels INFO, DEBUG and VERBOSE.
        if (level.isAtLeast(DebugLevel.INFO) && enabled) {
            if (logcatEnabled.booleanValue()) {
                if (t == null) {
                    Log.i(tag, msg == null ? "" : msg);
                } else {
                    Log.i(tag, msg, t);
                }
            }

            if (t != null) {
                msg = msg + ";  " + Log.getStackTraceString(t);
            }

            if (fileLogEnabled.booleanValue()) {
                enqueue(type, "I", tag, msg);
            }
        }

    }

    public static void warn(String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String type, String msg) {
        warn(type, msg, null);
    }

    public static void warn(String type, String msg, Throwable t) {
        warn(null, type, msg, t);
    }

    public static void warn(String type, String tag, String msg, Throwable t) {
        // Passes for WARNING and every level above it; PROCESS, ERROR and NONE skip it.
        if (level.isAtLeast(DebugLevel.WARNING) && enabled) {
            if (logcatEnabled.booleanValue()) {
                if (t == null) {
                    Log.w(tag, msg == null ? "" : msg);
                } else {
                    Log.w(tag, msg, t);
                }
            }

            if (t != null) {
                msg = msg + ";  " + Log.getStackTraceString(t);
            }

            if (fileLogEnabled.booleanValue()) {
                enqueue(type, "W", tag, msg);
            }
        }

    }

    public static void error(String msg) {
        error(tag, msg, null);
    }

    /**
     * Logs only the throwable under the static tag, with an empty message.
     */
    public static void error(Throwable t) {
        error(tag, "", t);
    }

    public static void error(String type, String msg) {
        error(type, msg, null);
    }

    public static void error(String type, String msg, Throwable t) {
        error(null, type, msg, t);
    }

    public static void error(String type, String tag, String msg, Throwable t) {
        // Passes for any level except NONE.
        if (level.isAtLeast(DebugLevel.ERROR) && enabled) {
            // Only the error path turns a null message into empty; the other levels pass null on to the file line.
            if (msg == null) {
                msg = "";
            }

            if (logcatEnabled.booleanValue()) {
                if (t == null) {
                    Log.e(tag, msg);
                } else {
                    Log.e(tag, msg, t);
                }
            }

            if (t != null) {
                msg = msg + ";  " + Log.getStackTraceString(t);
            }

            if (fileLogEnabled.booleanValue()) {
                enqueue(type, "E", tag, msg);
            }
        }

    }

    /**
     * Drops the line without notice when the log directory is empty or free storage is under 20
     * MiB. Calling getLogDir here also refreshes the logDir field that writeToFile reads on the
     * worker thread.
     */
    private static void enqueue(String type, String level, String pTag, String msg) {
        // Starts the worker if it has never started or has been flagged to shut down.
        if (executor == null || shutdown) {
            startWorker();
        }
        if (!TextUtils.isEmpty(getLogDir()) && !isLowStorage()) {

            StringBuffer sb = new StringBuffer(pTag);
            // Right-pads the tag to 30 characters, e.g. "DevCloud" (8) gets 22 spaces; longer tags
            // are kept whole.
            if (!TextUtils.isEmpty(pTag) && (pTag.length() < 30)) {
                for (int i = pTag.length(); i < 30; i++) {
                    sb.append(" ");
                }
                pTag = sb.toString();
            }
            String logMsg;
            // The time is left as a marker here and filled in by writeToFile, so it records when
            // the line was written rather than when it was logged.
            if (TextUtils.isEmpty(type)) {
                logMsg = level + "    [DEVCLOUD_TIME_PLACEHOLDER]    [" + pTag + "]    " + msg;
            } else {
                logMsg = level + "    [DEVCLOUD_TIME_PLACEHOLDER]    [" + type + "]    [" + pTag + "]    " + msg;
            }
            // notEmpty.signal() 使调用该方法的线程唤醒，在此调用写日志方法，进行日志写入操作
            DevCloudLog.lock.lock();
            logQueue.add(logMsg);
            notEmpty.signal();
            DevCloudLog.lock.unlock();
        }

    }

    /**
     * Runs on the executor thread. It waits while the queue is empty and shutdown is false, polls
     * one line under the lock, then writes outside the lock so enqueue is not held up by file I/O.
     * It returns only once shutdown is set and the queue is empty. An interrupt leaves the line
     * null, which writeToFile ignores.
     */
    protected static final Runnable drainTask = new Runnable() {
        public void run() {
            while (true) {
                if (shutdown && logQueue.isEmpty()) {
                    return;
                }
                String log = null;
                lock.lock();
                try {
                    while (!shutdown && logQueue.isEmpty()) {
                        notEmpty.await();
                    }
                    log = (String) logQueue.poll();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    lock.unlock();
                }
                DevCloudLog.writeToFile(log);
            }
        }

    };

    /**
     * 获取日志路径（默认）
     */
    public static String getLogDir() {
        // Rebuilds the path on each call from the application's files directory plus "log" and
        // stores it in logDir; it needs DevcloudBaseApplication to be attached.
        logDir = DevcloudBaseApplication.getInstance().getFilesDir().getAbsolutePath()+ File.separator+ dirName;
        return logDir;
    }

    /**
     * Does nothing for a null or empty line; files go in a per-day subdirectory named yyyyMMdd
     * under logDir.
     */
    public static void writeToFile(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Date logTime = new Date();
            File file = null;
            // 日志时间
            String timeString = formatDate(logTime, 2);
            msg = msg.replace("DEVCLOUD_TIME_PLACEHOLDER", timeString);

            FileOutputStream fos = null;
            BufferedWriter bw = null;

            try {
                String dateString = formatDate(logTime, 1);

                // 日志目录File
                file = new File(logDir + File.separator + dateString);
                if (file != null && !file.exists()) {
                    if (file.mkdirs()) {
                        debug("Create log directory success!");
                    } else {
                        debug("Create log directory failure!");
                    }
                }

                // 日志目录下已有的文件
                File[] files = file != null ? file.listFiles() : null;
                // Arrays.asList gives a fixed-size view, which is only read here.
                List<File> fileList = files == null ? new ArrayList() : Arrays.asList(files);

                // 准备写到日志文件
                File logFile;
                String name;
                // Appends to the newest file by name (longest, then greatest); a new day starts with
                // "<tag>_<yyyyMMdd>.txt".
                if (!fileList.isEmpty()) {
                    // 已有文件
                    logFile = Collections.max(fileList, new Comparator<File>() {
                        @Override
                        public int compare(File a, File b) {
                            // Ordering by length first makes "_10" outrank "_9"; the plain name
                            // "<tag>_<yyyyMMdd>.txt" is 21 characters, so any numbered file
                            // outranks it.
                            int d = a.getName().length() - b.getName().length();
                            return d != 0 ? d : a.getName().compareTo(b.getName());
                        }
                    });
                } else {
                    // 新建文件
                    name = tag + "_" + dateString + suffix;
                    logFile = new File(logDir + File.separator + dateString, name);
                }

                // 版本信息得带上
                msg = buildVersionInfo() + " ; \n" + msg;
                // The size check includes the version prefix. At 1048576 bytes (1 MiB) a new file
                // is named from the current count, skipping names already taken, e.g. with one
                // existing file the next is "<tag>_<yyyyMMdd>_1.txt".
                if (logFile.length() + byteLength(msg) >= 1048576L) {
                    int index = fileList.size();
                    do {
                        name = tag + "_" + dateString + "_" + index + suffix;
                        logFile = new File(logDir + File.separator + dateString, name);
                        index++;
                    } while (logFile.exists());
                    // The returned list is discarded; the call matters for the 5 MiB trim it
                    // performs.
                    listLogFiles();
                }

                // 如果日志文件不存在
                if (!logFile.exists()) {
                    // Expiry cleanup runs only when a file is created, that is for a day's first
                    // file or after a rollover.
                    logFile.createNewFile();
                    // 删除过期日志文件
                    deleteExpiredLogs();
                }

                // 写入文件
                fos = new FileOutputStream(logFile, true);
                bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
                bw.write(msg);
                bw.newLine();
                bw.flush();
                fos.flush();

            } catch (FileNotFoundException e) {
                Log.e("LogTools", e.getMessage(), e);
            } catch (IOException e) {
                Log.e("LogTools", e.getMessage(), e);
                disableFileLog();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }

                    if (bw != null) {
                        bw.close();
                    }
                } catch (IOException e) {
                    Log.e("LogTools", e.getMessage(), e);
                }

            }

        }
    }

    /**
     * Type 1 gives the yyyyMMdd day name; any other value gives the full timestamp with
     * milliseconds and zone offset. A new formatter is made on each call.
     */
    private static String formatDate(Date date, int type) {
        String dateString;
        if (type == 1) {
            dateString = (new SimpleDateFormat("yyyyMMdd")).format(date);
        } else {
            dateString = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ")).format(date);
        }

        return dateString;
    }

    /**
     * 删除keepDays天之前的日志目录
     */
    private static void deleteExpiredLogs() {
        // Only direct children of logDir are checked: dated directories, and .txt files whose name
        // without the suffix parses as yyyyMMdd.
        File dir = new File(logDir);
        if (dir.exists()) {

            File[] children = dir.listFiles();
            if (children != null) {
                for (File f : children) {
                    Date expireDate = getExpireDate();
                    // Names that don't parse get the current time from parseDate, which is after
                    // the cutoff, so they are kept.
                    if (f.isDirectory() && parseDate(f.getName()).before(expireDate)) {
                        FileUtils.deleteDir(f.getAbsolutePath());
                    }

                    if (f.getName().endsWith(suffix) && parseDate(f.getName().replace(suffix, "")).before(expireDate)) {
                        f.delete();
                    }
                }
            }
        }

    }

    /**
     * Calendar fields 5, 10, 12 and 13 are DAY_OF_MONTH, HOUR, MINUTE and SECOND, so the cutoff is
     * keepDays days back with minutes and seconds zeroed. HOUR is the 12-hour field, so the time
     * lands on midnight or noon depending on the current AM/PM, and milliseconds are left as they
     * are. A day below 1 rolls into the previous month because Calendar is lenient by default.
     */
    private static Date getExpireDate() {
        Calendar keepTime = Calendar.getInstance();
        keepTime.set(5, keepTime.get(5) - keepDays);
        keepTime.set(10, 0);
        keepTime.set(12, 0);
        keepTime.set(13, 0);
        return keepTime.getTime();
    }

    /**
     * Returns the current time instead of throwing when the name does not parse.
     */
    private static synchronized Date parseDate(String dateString) {
        Date date = new Date();

        try {
            date = (new SimpleDateFormat("yyyyMMdd")).parse(dateString);
        } catch (ParseException e) {
            Log.e("LogTools", e.getMessage(), e);
        }

        return date;
    }

    /**
     * Counts UTF-8 bytes, so "é" counts as 2; an encoding failure yields 0.
     */
    private static int byteLength(String filePath) {
        byte[] bytes = new byte[0];

        try {
            bytes = filePath.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            error(e.getMessage());
        }

        return bytes.length;
    }

    /**
     * Also saves the value through PreferenceUtils under switchKey ("logSwitch").
     */
    public static void setLogEnabled(boolean isEnabled) {
        enabled = isEnabled;
        PreferenceUtils.save("mjet_preferences", switchKey, enabled);
    }
    /**
     * 获取版本信息
     */
    private static String buildVersionInfo() {
        // Prefixed to every written line before " ; " and a newline, so each entry carries the app
        // version, version code, Android release, SDK level and device model.
        String versionName = Environment.getVersionName() + "_" + PackageUtils.getVersionName();
        int versionCode = PackageUtils.getVersionCode();
        int sdkInt = Build.VERSION.SDK_INT;
        String sdkRelease = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String emui = getEmuiVersion();
        return "VersionInfo [WeLink Version=" + versionName + ", versionCode=" + versionCode + ", AndroidVersion=" + sdkRelease + ", AndroidSDK=" + sdkInt + ", DeviceModel=" + model + emui + "]";
    }

    /**
     * Only when Build.MANUFACTURER matches the checked name, ignoring case, does it read a build
     * property through reflection on android.os.SystemProperties.get. It returns "" otherwise or
     * on failure, after logging the failure through error. A non-empty value comes back with a
     * leading comma and label.
     */
    private static String getEmuiVersion() {
        String emui = "";
        String crt = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(crt) && "huawei".equalsIgnoreCase(crt)) {
            try {
                Class<?> ex = Class.forName("android.os.SystemProperties");
                Method get = ex.getDeclaredMethod("get", new Class[]{String.class});
                emui = (String) get.invoke(ex, new Object[]{"ro.build.version.emui"});
            } catch (ClassNotFoundException ex) {
                error(ex);
            } catch (NoSuchMethodException ex) {
                error(ex);
            } catch (IllegalAccessException ex) {
                error(ex);
            } catch (InvocationTargetException ex) {
                error(ex);
            }
        }
        if (!TextUtils.isEmpty(emui)) {
            emui = ", EMUI=" + emui;
        }
        return emui;
    }


    /**
     * 检查文件总大小是否超过阈值
     */
    public static boolean exceedsSizeLimit(List<File> fileList) {
        // Stops summing once the running total reaches 5 MiB (5242880 bytes); an empty list
        // returns false.
        long total = 0;
        for (File f : fileList) {
            total += f.length();
            if (total >= 5 * 1024 * 1024) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取日志目录下的全部日志文件列表
     */
    public static List<File> listLogFiles() {

        final List<File> logFiles = new ArrayList();
        // This local shadows the field, but getLogDir still refreshes the field.
        final String logDir = getLogDir();
        File logDirFile = new File(logDir);
        if (logDirFile.isDirectory()) {
            collectFiles(logDirFile, logFiles);
        }

        //按文件名倒序排序，文件名长度不同时较长的排在前面
        Collections.sort(logFiles, new Comparator<File>() {
            @Override
            public int compare(File file, File file2) {
                return compareFiles(file, file2);
            }

            // Reverse name order puts later dates first when lengths match or either name is at
            // most 21 characters. When both are longer and differ in length, the longer comes
            // first, so "_10" precedes "_9". "_1" sorts ahead of the plain name because '_' is
            // greater than '.'.
            public int compareFiles(File file, File file2) {
                String filename = file.getName();
                String filename2 = file2.getName();
                int result = filename2.compareTo(file.getName());
                if (filename.length() != filename2.length() && filename.length() > 21 && filename2.length() > 21) {
                    result = filename2.length() - filename.length();
                }
                return result;
            }
        });

        //文件总大小限制为5M
        trimToLimit(logFiles);

        return logFiles;
    }

    /**
     * 收集传入目录下的文件
     */
    private static void collectFiles(File dir, List<File> collector) {
        //遍历
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.isDirectory()) {
                    collectFiles(f, collector);
                } else {
                    collector.add(f);
                }
            }
        }
    }

    /**
     * 限制文件总大小在5M以内
     */
    private static void trimToLimit(List<File> dir) {
        // Deletes the entry at the end of the sorted order, both from the list and from disk,
        // until the total is under 5 MiB; each pass shrinks the list, so the loop ends.
        while (exceedsSizeLimit(dir)) {
            File last = dir.get(dir.size() - 1);
            dir.remove(last);
            last.delete();
        }
    }

    /**
     * Free space is available blocks times block size; under 20 MiB (20971520 bytes) counts as low
     * and makes enqueue drop lines.
     */
    private static boolean isLowStorage() {
        File file = DevcloudBaseApplication.getInstance().getFilesDir();
        StatFs stat = new StatFs(String.valueOf(file.getAbsolutePath()));
        long MB = 1048576L;
        long availableBlocks = stat.getAvailableBlocksLong();
        availableBlocks *= stat.getBlockSizeLong();
        return 20L * MB > availableBlocks;
    }

    /**
     * 日志等级（无\错误\处理\警告\信息\调试\详细）
     */
    public static enum DebugLevel {
        /**
         * Declaration order is the severity scale for isAtLeast: at NONE no message passes, and at
         * VERBOSE all pass.
         */
        NONE,
        ERROR,
        PROCESS,
        WARNING,
        INFO,
        DEBUG,
        VERBOSE;

        public static final DevCloudLog.DebugLevel defaultLevel = VERBOSE;

        private DebugLevel() {
        }

        /**
         * Compares ordinals, e.g. level INFO (4) is at least WARNING (3) but not DEBUG (5).
         */
        public boolean isAtLeast(DevCloudLog.DebugLevel anotherLevel) {
            return this.compareTo(anotherLevel) >= 0;
        }
    }

    static {
        // Defaults: VERBOSE level, "log" directory name, ".txt" suffix and "DevCloud" tag; logDir
        // stays empty until getLogDir fills it.
        level = DebugLevel.defaultLevel;
        logDir = "";
        suffix = ".txt";
        tag = "DevCloud";
        dirName = "log";
        logQueue = new ConcurrentLinkedQueue();
        shutdown = false;
        lock = new ReentrantLock();
        notEmpty = lock.newCondition();
        enabled = true;
        switchKey = "logSwitch";

    }
}
