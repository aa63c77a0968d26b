/*
 * Reports are written only after init has stored a context; earlier ones are dropped with a
 * warning. On a crash, the installed handler writes a report and then either kills the process or
 * hands the crash to the handler it replaced.
 */
package com.umeng.umcrash;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement of Umeng's crash SDK (com.umeng.umsdk:apm; its served build lacks enableKillProcessAfterCrash
 * and addCustomInfo): keeps the switches, and writes crash and custom reports under files/umcrash/.
 */
public class UMCrash {
    private static final String TAG = "UMCrash";
    private static boolean debug, anrLog, nativeLog, memoryMonitor, killProcessAfterCrash;
    private static long paTimeout;
    private static Bundle config;
    private static final Map<String, String> customInfo = new LinkedHashMap<>();
    private static Context context;
    private static String appKey, channel;
    private static Thread.UncaughtExceptionHandler previous;
    private static final Thread.UncaughtExceptionHandler HANDLER = (thread, e) -> {
        Log.e(TAG, "crash in thread " + thread.getName(), e);
        write("crash", "thread: " + thread.getName() + "\n" + Log.getStackTraceString(e));
        if (killProcessAfterCrash) {
            Process.killProcess(Process.myPid());
        } else if (previous != null) {
            previous.uncaughtException(thread, e);
        } else {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            e.printStackTrace();
        }
    };

    private static void log(String msg) {
        if (debug) Log.d(TAG, msg);
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
        log("setDebug " + enabled);
    }

    /**
     * In this stub the ANR, native-log and memory-monitor switches are only stored and logged, and
     * never turn on any capture, unlike Umeng's SDK, which collects those reports when enabled.
     */
    public static void enableANRLog(boolean enabled) {
        anrLog = enabled;
        log("enableANRLog " + enabled);
    }

    public static void enableNativeLog(boolean enabled) {
        nativeLog = enabled;
        log("enableNativeLog " + enabled);
    }

    public static void enableMemoryMonitor(boolean enabled) {
        memoryMonitor = enabled;
        log("enableMemoryMonitor " + enabled);
    }

    public static void enableKillProcessAfterCrash(boolean enabled) {
        killProcessAfterCrash = enabled;
        log("enableKillProcessAfterCrash " + enabled);
    }

    public static void setPaTimeoutTime(long timeoutMillis) {
        paTimeout = timeoutMillis;
        log("setPaTimeoutTime " + timeoutMillis);
    }

    public static synchronized void addCustomInfo(String key, String value) {
        customInfo.put(key, value);
        log("addCustomInfo " + key + "=" + value);
    }

    public static void generateCustomLog(String message, String type) {
        log("generateCustomLog " + type + ": " + message);
        write(type, message);
    }

    public static void initConfig(Bundle bundle) {
        config = bundle;
        log("initConfig " + bundle);
    }

    /** Keeps the app, key and channel for the reports and puts the crash handler on top of the current one. */
    public static synchronized void init(Context ctx, String key, String chan) {
        context = ctx.getApplicationContext();
        appKey = key;
        channel = chan;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != HANDLER) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(HANDLER);
        }
        log("init " + key + " " + chan);
    }

    private static synchronized void write(String type, String body) {
        if (context == null) {
            Log.w(TAG, "not inited, " + type + " report dropped");
            return;
        }
        try {
            File dir = new File(context.getFilesDir(), "umcrash");
            dir.mkdirs();
            File file = File.createTempFile(type + "-", ".log", dir);
            try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
                out.println("type: " + type);
                out.println("appKey: " + appKey);
                out.println("channel: " + channel);
                out.println("time: " + System.currentTimeMillis());
                for (Map.Entry<String, String> info : customInfo.entrySet()) {
                    out.println("custom " + info.getKey() + ": " + info.getValue());
                }
                out.println(body);
            }
            log(type + " report written to " + file);
        } catch (Exception e) {
            Log.e(TAG, type + " report not written", e);
        }
    }
}
