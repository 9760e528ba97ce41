/*
 * Wraps android.util.Log so that every logging method does nothing until debugEnabled is true.
 * Each logged message gets the current thread name appended, and a null or empty tag falls back to
 * the default tag. initDebugFlag should run before logging is expected to appear. Stack-trace and
 * array-joining helpers work regardless of the flag.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.util.Log;

import com.jalvomex.editor.debug.DebugInfo;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
    private static String defaultTag = "videoshow";
    /**
     * Public, so other code can also switch logging on or off directly.
     */
    public static boolean debugEnabled = false;

    /**
     * Checks DebugInfo first and asks Tools only when DebugInfo is off. The flag can only be
     * raised here, never cleared.
     */
    public static void initDebugFlag(Context ctx) {
        if (DebugInfo.isDebugEnabled(ctx)) {
            debugEnabled = true;
        } else if (Tools.isDebugEnabled(ctx)) {
            debugEnabled = true;
        }
    }

    /**
     * Null messages are dropped. For example, tag "" and message "x" on thread "main" logs "x |
     * main" under "videoshow".
     */
    public static void logError(String tag, String message) {
        if (debugEnabled && message != null) {
            message = message + " | " + Thread.currentThread().getName();
            if (tag != null && tag.length() > 0) {
                Log.e(tag, message);
            } else {
                Log.e(defaultTag, message);
            }
        }
    }

    /**
     * A null throwable suppresses the whole entry, not just the stack trace.
     */
    public static void logErrorWithException(String tag, String message, Throwable t) {
        if (debugEnabled && message != null && t != null) {
            message = message + " | " + Thread.currentThread().getName();
            if (tag != null && tag.length() > 0) {
                Log.e(tag, message, t);
            } else {
                Log.e(defaultTag, message, t);
            }
        }
    }

    public static void logInfo(String tag, String message) {
        if (debugEnabled && message != null) {
            message = message + " | " + Thread.currentThread().getName();
            if (tag != null && tag.length() > 0) {
                Log.i(tag, message);
            } else {
                Log.i(defaultTag, message);
            }
        }
    }

    public static void logInfoWithException(String tag, String message, Throwable t) {
        if (debugEnabled && message != null && t != null) {
            message = message + " | " + Thread.currentThread().getName();
            if (tag != null && tag.length() > 0) {
                Log.i(tag, message, t);
            } else {
                Log.i(defaultTag, message, t);
            }
        }
    }

    public static void logWarning(String tag, String message) {
        if (debugEnabled && message != null) {
            message = message + " | " + Thread.currentThread().getName();
            if (tag != null && tag.length() > 0) {
                Log.w(tag, message);
            } else {
                Log.w(defaultTag, message);
            }
        }
    }

    public static void logDebug(String tag, String message) {
        if (debugEnabled && message != null) {
            message = message + " | " + Thread.currentThread().getName();
            if (tag != null && tag.length() > 0) {
                Log.d(tag, message);
            } else {
                Log.d(defaultTag, message);
            }
        }
    }

    public static void logVerbose(String tag, String message) {
        if (debugEnabled && message != null) {
            message = message + " | " + Thread.currentThread().getName();
            if (tag != null && tag.length() > 0) {
                Log.v(tag, message);
            } else {
                Log.v(defaultTag, message);
            }
        }
    }

    /**
     * Not gated by debugEnabled. A null tr throws NullPointerException.
     */
    public static String getStackTraceString(Throwable tr) {
        StringWriter trace = new StringWriter();
        tr.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }

    /**
     * Returns null, not an empty string, for a null or empty array. Elements are appended with
     * String.valueOf, so {1, "a", null} gives "1 | a | null".
     */
    public static String joinObjects(Object[] l) {
        if (l == null || l.length == 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < l.length; i++) {
            buffer.append(l[i]);
            if (i != l.length - 1) {
                buffer.append(" | ");
            }
        }
        return buffer.toString();
    }

    /**
     * Same joining for ints: {3, 5} gives "3 | 5", and an empty array gives null.
     */
    public static String joinInts(int[] l) {
        if (l == null || l.length == 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < l.length; i++) {
            buffer.append(l[i]);
            if (i != l.length - 1) {
                buffer.append(" | ");
            }
        }
        return buffer.toString();
    }
}
