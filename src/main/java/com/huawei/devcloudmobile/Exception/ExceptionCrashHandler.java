/*
 * Singleton installed as the process's default uncaught-exception handler. init saves the existing
 * default handler, installs this object in its place, and records the context and a crash
 * directory path. When a thread dies from an uncaught throwable, the time, messages and stack
 * trace are logged through DevCloudLog. The throwable is then passed to the saved handler, so the
 * platform's normal crash handling still runs. init must be called before any uncaught exception
 * reaches this object.
 */
package com.huawei.devcloudmobile.Exception;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExceptionCrashHandler implements Thread.UncaughtExceptionHandler{
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static ExceptionCrashHandler instance;
    private Context context;
    private static String TAG=ExceptionCrashHandler.class.getName();
    private String crashDir;
    private final String datePattern;

    private ExceptionCrashHandler() {
        datePattern = "yyyy_MM_dd_HH_mm";
    }

    public static ExceptionCrashHandler getInstance() {
        // Locking on the class makes sure only one instance is created even if several threads
        // call this at once.
        synchronized (ExceptionCrashHandler.class) {
            if (instance == null) {
                instance = new ExceptionCrashHandler();
            }
            return instance;
        }
    }

    public void init(Context context) {
        // A non-Application context is only logged, not rejected; it is still stored and used
        // below.
        if (!(context instanceof Application)) {
            DevCloudLog.debug(TAG, "context not instanceof application,maybe prone to memory leaks");
        }
        // The previous handler must be read before installing this one, or it would capture this
        // object and delegate to itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.context = context;
        // Falls back to a path built from the package name when getFilesDir returns null; either
        // way the directory is named "crash".
        crashDir = context.getFilesDir() == null ? "data/data" + File.separator+ context.getPackageName() + File.separator + "crash" : context.getFilesDir() + File.separator + "crash";
    }


    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 记录异常后交给系统默认的异常处理器
        handleException(ex);
        // Delegating after logging keeps the default termination behavior.
        defaultHandler.uncaughtException(thread, ex);
    }

    /**
     * 自定义错误处理,收集错误信息
     */
    private boolean handleException(Throwable ex) {
        if (ex != null) {
            Date createTime=new Date();
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSSZ", Locale.ENGLISH);
            String time=simpleDateFormat.format(createTime);
            // Example shape: "[2020-01-02
            // 03:04:05.678+0800]--------------msg----------------msg---------------" followed by
            // the stack trace.
            String info ="["+time+"]"+ "--------------" + ex.getLocalizedMessage() + "----------------"
                    + ex.getMessage() + "---------------" + Log.getStackTraceString(ex);
            DevCloudLog.debug(TAG,info);
        }
        // Returns true even when ex is null; uncaughtException ignores the result.
        return true;
    }
}
