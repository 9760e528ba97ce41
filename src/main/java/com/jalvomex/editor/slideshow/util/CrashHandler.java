package com.jalvomex.editor.slideshow.util;

import android.os.Handler;
import android.os.Message;

/**
 * Catches an exception that no code catches during an export and reports it to the export
 * screen's handler as message -1 (the exception as its object) before the app ends.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Handler handler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Handler h = handler;
        if (h != null) {
            h.sendMessage(Message.obtain(h, -1, e));
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
