// Stands in for Umeng's MobclickAgent (usage statistics): keeps the sessions, pages and events it
// is given in memory, with their times; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** Kept records: "page name ms", "event name", "event name ms" (timed), "session ms". */
    private static final List<String> records = new ArrayList<>();
    private static final Deque<String> pages = new ArrayDeque<>();
    private static final Map<String, Long> pageStarts = new HashMap<>();
    private static final Map<String, Long> eventStarts = new HashMap<>();
    private static long sessionStart = -1;
    private static volatile boolean catchUncaughtExceptions;
    private static boolean handlerInstalled;
    /** The exception this thread is handing on to the handler before. */
    private static final ThreadLocal<Throwable> handingOn = new ThreadLocal<>();

    /** On: an uncaught exception is kept as an "error" record, then handed to the handler before, once. */
    public static synchronized void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
        if (enabled && !handlerInstalled) {
            handlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable error) {
                    // The same exception back here through the handlers after: handed on once only.
                    if (handingOn.get() == error) {
                        return;
                    }
                    if (catchUncaughtExceptions) {
                        synchronized (MobclickAgent.class) {
                            keep("error " + error);
                        }
                    }
                    if (previous != null) {
                        handingOn.set(error);
                        try {
                            previous.uncaughtException(thread, error);
                        } finally {
                            handingOn.remove();
                        }
                    }
                }
            });
        }
    }

    public static synchronized void onPageStart(String name) {
        pages.push(name);
        pageStarts.put(name, SystemClock.elapsedRealtime());
    }

    /** Ends the page of this name, started by onPageStart. */
    public static synchronized void onPageEnd(String name) {
        Long start = pageStarts.remove(name);
        pages.remove(name);
        if (start != null) {
            keep("page " + name + " " + (SystemClock.elapsedRealtime() - start));
        }
    }

    public static synchronized void onResume(Context context) {
        sessionStart = SystemClock.elapsedRealtime();
    }

    public static synchronized void onPause(Context context) {
        if (sessionStart >= 0) {
            keep("session " + (SystemClock.elapsedRealtime() - sessionStart));
            sessionStart = -1;
        }
    }

    /** Starts a timed event, ended by onEventEnd with the same name. */
    public static synchronized void onEventBegin(String name) {
        eventStarts.put(name, SystemClock.elapsedRealtime());
    }

    public static synchronized void onEventEnd(String name) {
        Long start = eventStarts.remove(name);
        if (start != null) {
            keep("event " + name + " " + (SystemClock.elapsedRealtime() - start));
        }
    }

    /** Counts one event. */
    public static synchronized void onEvent(Context context, String name) {
        keep("event " + name);
    }

    /** The process is about to end: closes what is open (session, pages), as a last save. */
    public static synchronized void onKillProcess(Context context) {
        onPause(context);
        while (!pages.isEmpty()) {
            onPageEnd(pages.peek());
        }
        eventStarts.clear();
    }

    private static void keep(String record) {
        records.add(record);
        if (UMConfigure.isLogEnabled()) {
            Log.d(TAG, record);
        }
    }
}
