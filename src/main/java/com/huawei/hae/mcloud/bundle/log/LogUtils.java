/*
 * Static helpers for a file-based log: they find and create the log directory, open or create a
 * dated ".mlog" file, append lines to it, and remove files older than seven days.
 * openOrCreateLogFile drives the main flow. It gets the directory from makeSystemLogDir, which
 * combines getDirName and getStorageDir, and reuses the named file if it exists. Otherwise it
 * creates a file named after the current time, saves that name in the default SharedPreferences,
 * logs device facts through LogTools, and starts a thread that prunes old files. Both pruning
 * methods read a yyyyMMdd date from the first eight characters of each file name, the same prefix
 * isTodayLog compares.
 */
package com.huawei.hae.mcloud.bundle.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日志的工具类
 *
 */
public class LogUtils {

    private static final String TAG = "log";

    /**
     * The result is local midnight of the parsed day. parse reads only a leading match and ignores
     * trailing text. A ParseException here makes both cleanup methods delete the file.
     */
    public static final Date fileName2Date(String filename) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Date date = format.parse(filename);
        return date;
    }

    /**
     * 获取7天前时间
     *
     * @return
     */
    public static Date getDateBefore() {
        // Builds the cutoff from the current time moved back seven calendar days. The lenient
        // Calendar rolls a negative day into the previous month, so day 3 minus 7 lands four days
        // before the first.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.DATE, now.get(Calendar.DATE) - 7);
        now.set(Calendar.HOUR, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        return now.getTime();
    }


    /**
     * 获取当前应用的版本信息
     *
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        // Returns an empty string if the package lookup throws.
        String version = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_CONFIGURATIONS);
            version = pinfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return version;
    }

    /**
     * 获取当前应用的版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Returns 0 if the package lookup throws.
        int version = 0;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_CONFIGURATIONS);
            version = pinfo.versionCode;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return version;
    }

    /**
     * 判断是否存在 SDCard
     *
     * @return boolean true:存在 | false:不存在
     */
    public static boolean isExistSDCard() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获得文件本身信息  如:环境  版本
     */
    public static void getFirstLineInfo(Context context) {
        // openOrCreateLogFile calls this right after creating a new file, so these facts are
        // logged once per file, near its start.
        LogTools.getInstance().i("PhoneState", "env:" + getEnvironment(context));
        LogTools.getInstance().i("PhoneState", "appName:" + context.getPackageName());
        LogTools.getInstance().i("PhoneState", "appVersion:" + getVersion(context));
        LogTools.getInstance().i("PhoneState", "appCode:" + String.valueOf(getVersionCode(context)));
        LogTools.getInstance().i("PhoneState", "phoneType:" + getProductModel());
        LogTools.getInstance().i("PhoneState", "osVersion:" + getSysReleaseVersion());
        LogTools.getInstance().i("PhoneState", "cpuInfo:" + getCpuInfo());
        LogTools.getInstance().i("PhoneState", "timeZone:" + getTimeZone());
    }

    public static String getTimeZone()
    {
        TimeZone tz = TimeZone.getDefault();
        // Uses the short standard-time name, ignoring daylight saving, in the default locale.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 环境判断
     * @return
     */
    public static String getEnvironment(Context context){
        // Reads the "env" entry from the manifest meta-data. It falls back to "pro" when the
        // package manager is null or the package is not found. If meta-data exists but has no
        // "env" key, getString returns null rather than "pro".
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle b = appInfo.metaData;
                if (null != b) {
                    return b.getString("env");
                }
            } catch (PackageManager.NameNotFoundException e) {
                return "pro";
            }
        }
        return "pro";
    }

    /**
     * 获取CPU信息
     * @return
     */
    public static String getCpuInfo() {
        String[] cpuInfo = {"", ""};
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            // Splits the first line of /proc/cpuinfo on whitespace and joins tokens from index 2
            // on, each followed by a space, dropping the key and colon. "Processor : AArch64
            // Processor" gives "AArch64 Processor ". Only IOException is caught, and the method
            // returns whatever part was collected.
            String[] tokens = reader.readLine().split("\\s+");
            for(int i = 2; i < tokens.length; i++) {
                cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
            }
            tokens = reader.readLine().split("\\s+");
            cpuInfo[1] = cpuInfo[1] + tokens[2];
            reader.close();
        } catch (IOException e) {
            Log.w("", e);
        }
        return cpuInfo[0];
    }


    /**
     * 解决null值
     * @param str
     * @return
     */
    public static String dealNull(String str) {
        // Turns null into the literal text "null", so string concatenation and output never see a
        // null reference.
        if (str == null) {
            return "null";
        } else {
            return str;
        }
    }

    /**
     * Return the product model.
     */
    private static String getProductModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Return the system release version.
     */
    private static String getSysReleaseVersion() {
        return android.os.Build.VERSION.RELEASE;
    }


    /**
     * 获取当前日志文件对应的名字，存放在SharedPreferences
     *
     * @param context
     * @return
     */
    public static String getLogFileName(Context context) {
        // Returns an empty string when no name has been saved yet.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String fileName = sp.getString("logFileName", "");
        return fileName;
    }

    /**
     * 设置当前日志文件的名字，存放在SharedPreferences
     *
     * @param context  Context
     * @param fileName String
     */
    public static void setLogFileName(Context context, String fileName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory value at once and writes to disk in the background, so
        // getLogFileName sees the new name immediately.
        sp.edit().putString("logFileName", fileName).apply();
    }

    /**
     * 判断给定的日志文件名是否对应今天
     *
     * @param fileName boolean 如果等于true,表示是今天的
     * @return
     */
    public static boolean isTodayLog(String fileName) {
        boolean ret = false;

        // The name must be longer than eight characters, a date prefix plus more. Its first eight
        // characters are compared with today's yyyyMMdd in the default time zone. A name like
        // "yyyyMMdd HHmmss.mlog", built by openOrCreateLogFile, matches on the day it was created.
        if (!TextUtils.isEmpty(fileName) && fileName.length() > 8) {
            String todayStr = fileName.substring(0, 8);
            String now = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
            if (!TextUtils.isEmpty(todayStr) && !TextUtils.isEmpty(now)) {
                ret = todayStr.equals(now);
            }
        }
        return ret;
    }

    /**
     * write log
     * @param file
     * @param msg
     */
    public static void writeLog(File file, String msg) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            // Opens in append mode, so each call adds msg plus a line separator. The file is
            // opened and closed on every call, so no handle is kept between writes.
            fw = new FileWriter(file, true);
            bw = new BufferedWriter(fw);
            bw.write(msg);
            bw.newLine();
            bw.flush();
            fw.flush();
        } catch (Exception e) {
            Log.e(TAG, "writeLog", e);
        } finally {
            IOUtils.closeSilently(fw);
            IOUtils.closeSilently(bw);
        }
    }

    public static void deleteOutDateLog(final File file) {
        if (file.exists()) {
            // Only names ending in ".mlog" or ".bak" are checked here, so other files in the
            // directory are left alone.
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".mlog") || filename.endsWith(".bak");
                }
            });
            if (files.length > 0) {
                for (File f : files) {
                    try {
                        Date deleteDate = LogUtils.getDateBefore();
                        // Strips both suffixes and parses the first eight characters as yyyyMMdd.
                        // "yyyyMMdd HHmmss.mlog" yields its date prefix, and the file is deleted
                        // if that date is before the seven-day cutoff.
                        if (LogUtils.fileName2Date(f.getName().replace(".bak", "").replace(".mlog", "").substring(0, 8)).before(deleteDate)) {
                            f.delete();
                        }
                    } catch (Exception e) {
                        // A name shorter than eight characters, or one that does not parse,
                        // throws, and that file is deleted as well.
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * 获取日志的存放目录
     *
     * @param context Context
     * @return String
     */
    public static String getDirName(Context context) {
        String appId = context.getPackageName();
        // Produces a relative path of the form DEFAULT_LOG_FILE_DIR_NAME/<package name>/Log, which
        // getStorageDir then resolves under a storage root.
        return Constants.DEFAULT_LOG_FILE_DIR_NAME + File.separator + appId + File.separator + "Log";
    }

    /**
     * the purpose of this is get the file path
     * firstly, try get the sdcard path
     * secondly, try get app's private path
     * thirdly ,get cache path to store files
     *
     * @param context context
     * @param dirName dirName
     * @return file
     */
    public static File getStorageDir(Context context, String dirName) {
        File sdcartDir = null;
        // to get sdcard path
        if (isExistSDCard()) {
            sdcartDir = Environment.getExternalStorageDirectory();
        }
        // get private file path
        if (sdcartDir == null) {
            // getExternalFilesDir returns null when external storage is unavailable, which
            // triggers the next fallback.
            sdcartDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

            if (sdcartDir == null) {
                sdcartDir = context.getExternalCacheDir();
            }
        }
        // finally get app's cache path
        if (sdcartDir == null) {
            // The internal cache directory is the last fallback, used when every external option
            // returned null.
            sdcartDir = context.getCacheDir();
        }

        return new File(sdcartDir, dirName);
    }

    /**
     * get system log dir
     *
     * @return
     */
    public static synchronized File makeSystemLogDir(Context context) {
        // synchronized so that callers on the cleanup thread and the writing thread do not
        // interleave the exists and mkdirs checks. It returns null when the directory cannot be
        // created.
        String dirName = getDirName(context);
        File storeDir = getStorageDir(context, dirName);

        if (!storeDir.exists() && !storeDir.mkdirs()) {
            Log.e(TAG, "SystemLog folder create failed:" + storeDir.getAbsolutePath());
            storeDir = null;
        }
        return storeDir;
    }

    public static void deleteTempLog(Context context) {
        // Applies the same seven-day rule to every entry in the "temp" subdirectory, with no
        // filter on file extension.
        File storeDir = LogUtils.makeSystemLogDir(context);
        if (storeDir.exists() && storeDir.isDirectory()) {
            File file = new File(storeDir, "temp");
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    try {
                        Date deleteDate = LogUtils.getDateBefore();
                        if (LogUtils.fileName2Date(f.getName().replace(".bak", "").replace(".mlog", "").substring(0, 8)).before(deleteDate)) {
                            f.delete();
                        }
                    } catch (Exception e) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * 如果文件名指定的文件不存在，就创建一个，否则直接返回
     *
     * @param context Context
     * @param fileName String
     * @return File
     */
    public static File openOrCreateLogFile(final Context context, String fileName) {
        // The requested name is used only to test whether that file exists in the log directory.
        // If it exists, it is returned unchanged.
        File file = null;
        try {
            final File dir = makeSystemLogDir(context);

            file = new File(dir, fileName);
            if (!file.exists()) {
                // A missing file is replaced by a new one named from the current time, "yyyyMMdd
                // HHmmss" plus ".mlog". Its date prefix is what isTodayLog and the cleanup methods
                // later parse.
                String realFName = getFormativeDateStr(new Date(), "yyyyMMdd HHmmss") + ".mlog";
                file = new File(dir, realFName);
                // createNewFile returns false if a file with this second's name already exists.
                // That file is still returned, but the name is not saved and the device facts are
                // not logged.
                if (file.createNewFile()) {
                    Log.i(TAG, "openOrCreateLogFile createNewFile : " + realFName);
                    LogUtils.setLogFileName(context, realFName);
                    //每次创建完日志文件的时候获取手机信息
                    LogUtils.getFirstLineInfo(context);
                }
                //if not exists create and start thread to delete out of date files;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a separate thread so that listing and deleting files does not
                        // block the caller. It runs each time the requested file was missing.
                        LogUtils.deleteOutDateLog(dir);
                        LogUtils.deleteTempLog(context);
                    }
                }).start();
            }
        } catch (Exception e) {
            // Any failure, including a failed directory creation or file creation, makes the
            // method return null.
            Log.e(TAG, "", e);
            file = null;
        }
        return file;
    }

    /**
     * get formatted time string
     *
     * @param date   date
     * @param format formate
     * @return String
     * @throws IllegalArgumentException IllegalArgumentException
     * @throws NullPointerException     NullPointerException
     */
    private static String getFormativeDateStr(Date date, String format) throws IllegalArgumentException, NullPointerException {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe, and
        // this code runs on both the caller's thread and the cleanup thread.
        SimpleDateFormat formativeFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        return formativeFormat.format(date);
    }
}
