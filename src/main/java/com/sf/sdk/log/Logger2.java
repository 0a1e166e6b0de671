package com.sf.sdk.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log, on android.util.Log. debug, info and log print only while logging is enabled;
 * warn, error and exceptions always print.
 */
public class Logger2 {

    private static final String TAG = "SFSDK";

    /**
     * Whether logging is on. debugEnabled is the same flag under the name the request classes
     * read; setEnabled keeps the two equal.
     */
    public static boolean enabled = false;
    public static boolean debugEnabled = false;

    /**
     * Turns logging on when the "SFSDK" log tag is set to DEBUG (adb shell setprop
     * log.tag.SFSDK DEBUG).
     */
    public static void init() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            setEnabled(true);
        }
    }

    /**
     * As init(), and also turns logging on for a debuggable app.
     */
    public static void init(Context context) {
        init();
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setEnabled(true);
        }
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        debugEnabled = value;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * Long texts such as the HTTP exchange; printed at info level.
     */
    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void exception(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }

    public static void logException(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }
}
