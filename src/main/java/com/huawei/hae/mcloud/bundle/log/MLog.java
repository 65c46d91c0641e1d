package com.huawei.hae.mcloud.bundle.log;

import android.content.Context;

import java.io.File;

/**
 * 日志操作的工具类
 *
 */
public class MLog {

    /**
     * 日志等级
     */
    public enum DebugLevel implements Comparable<DebugLevel> {

        /**
         * 打印ERROR及以上级别日志
         */
        ERROR,
        /**
         * 打印WARNING及以上级别日志
         */
        WARNING,
        /**
         * 打印INFO及以上级别日志
         */
        INFO,
        /**
         * 打印DEBUG及以上级别日志
         */
        DEBUG,
        /**
         * 打印VERBOSE级别日志
         */
        VERBOSE;

        /**
         * 全部日志打印
         */
        public static final DebugLevel ALL = DebugLevel.VERBOSE;

        /**
         * 判断日志等级
         *
         * @param level DebugLevel
         * @return boolean
         */
        public boolean isSameOrLessThan(DebugLevel level) {
            // Returns true when this level is declared at or after the given one. ERROR comes
            // first, so DEBUG.isSameOrLessThan(INFO) is true (ordinal 3 against 2), while
            // ERROR.isSameOrLessThan(INFO) is false.
            if (compareTo(level) < 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Every MLog call forwards to this single shared LogTools instance, taken when the class is
     * first loaded.
     */
    private static final LogTools sLogTools = LogTools.getInstance();

    /**
     * Static-only class, so it is never instantiated.
     */
    private MLog() {

    }


    /**
     * 运行时调用，初始化日志需要的一些变量
     *
     * @param context Context
     */
    public static void init(Context context) {
        // Hands the context to the shared LogTools, from which getContext and getLogDir read it
        // back.
        sLogTools.init(context);
    }

    /**
     * 获取日志使用的Context
     *
     * @return Context
     */
    static Context getContext() {
        return sLogTools.getContext();
    }

    /**
     * 打印verbose级别日志
     *
     * @param tag    String
     * @param msgStr String
     */
    public static void v(String tag, String msgStr) {
        sLogTools.v(tag, msgStr);
    }

    /**
     * 打印info级别日志
     *
     * @param tag    String
     * @param msgStr String
     */
    public static void i(String tag, String msgStr) {
        sLogTools.i(tag, msgStr);
    }

    /**
     * 打印debug级别日志
     *
     * @param tag    String
     * @param msgStr String
     */
    public static void d(String tag, String msgStr) {
        sLogTools.d(tag, msgStr);
    }


    /**
     * 打印warning级别日志
     *
     * @param tag    String
     * @param msgStr String
     */
    public static void w(String tag, String msgStr) {
        sLogTools.w(tag, msgStr);
    }


    /**
     * 打印warning级别日志
     *
     * @param tag    String
     * @param msgStr String
     * @param tr     Throwable
     */
    public static void w(String tag, String msgStr, Throwable tr) {
        sLogTools.w(tag, msgStr, tr);
    }

    /**
     * 打印error级别日志
     *
     * @param tag    String
     * @param msgStr String
     */
    public static void e(String tag, String msgStr) {
        sLogTools.e(tag, msgStr);
    }

    /**
     * 打印error级别日志
     *
     * @param tag    String
     * @param msgStr String
     * @param tr     Throwable
     */
    public static void e(String tag, String msgStr, Throwable tr) {
        sLogTools.e(tag, msgStr, tr);
    }


    /**
     * 打开(关闭)控制台打印日志
     *
     * @param run
     */
    public static void togglePrintConsole(boolean run) {
        if (run) {
            sLogTools.printConsoleOn();
        } else {
            sLogTools.printConsoleOff();
        }
    }

    /**
     * 打开(关闭)文件打印日志
     *
     * @param run
     */
    public static void togglePrintFile(boolean run) {
        if (run) {
            sLogTools.printFileOn();
        } else {
            sLogTools.printFileOff();
        }
    }

    /**
     * 设置打印日志等级
     *
     * @param level DebugLevel
     */
    public static void setLevel(DebugLevel level) {
        // A null level is ignored, and the current level stays in place.
        if (null != level) {
            sLogTools.setDebugLevel(level);
        }
    }

    /**
     * 获取打印日志等级
     */
    public static DebugLevel getLevel() {
        return sLogTools.getDebugLevel();
    }

    /**
     * 获取日志文件存放的目录
     *
     * @return File
     */
    public static File getLogDir() {
        // May return null when the log directory cannot be created.
        return LogUtils.makeSystemLogDir(sLogTools.getContext());
    }

}
