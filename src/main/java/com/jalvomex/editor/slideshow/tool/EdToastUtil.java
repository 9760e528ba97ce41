/*
 * Shows a single reusable custom text toast, with optional gravity and offsets. The duration is
 * given either as a Toast constant (0 or 1) or in milliseconds. Every overload funnels into the
 * five-argument showToast, which inflates the view once and keeps the toast and text view in
 * static fields. Durations above 3500 ms get extra time from a Timer that re-shows the same toast
 * every 100 ms for a computed number of ticks. The counter is shared with the timer thread under
 * lock.
 */
package com.jalvomex.editor.slideshow.tool;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.util.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class EdToastUtil {
    public static String message = null;
    /**
     * Ticks the timer has run since the last long toast started, guarded by lock because the timer
     * thread increments it.
     */
    private static int counter = 0;
    /**
     * Number of ticks after which the repeating timer stops itself.
     */
    private static int gapCount = 0;
    /**
     * Zero-length array used only as a monitor for counter.
     */
    private static final byte[] lock = new byte[0];
    private static Toast toast;
    private static TextView textView;
    private static Timer timer = null;
    private static TimerTask timerTask = null;

    /**
     * Resolves the string resource through the application instance, so no Activity context is
     * needed.
     */
    public static void showToast(int i) {
        showToast(VideoEditorApplication.getInstance().getResources().getString(i));
    }

    public static void showToast(int i, int i2) {
        showToast(VideoEditorApplication.getInstance().getResources().getString(i), i2);
    }

    public static void showToast(int i, int i2, int i3) {
        showToast(VideoEditorApplication.getInstance().getResources().getString(i), i2, i3);
    }

    /**
     * Gravity -1 means the toast's current gravity is left unchanged.
     */
    public static void showToast(String str) {
        showToast(str, -1);
    }

    public static void showToast(String str, int i) {
        showToast(str, i, 0);
    }

    public static void showToast(String str, int i, int i2) {
        showToast(str, i, i2, 0, 0);
    }

    /**
     * str is the text and i the gravity (or -1); i2 is the duration, and i3/i4 are the x/y
     * offsets. A null str shows nothing.
     */
    public static void showToast(String str, int i, int i2, int i3, int i4) {
        int i5 = i2;
        if (str != null) {
            // Built once and reused, so a later call replaces the text of the visible toast
            // instead of stacking a new one.
            if (toast == null) {
                View inflate = LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_toast_style, null);
                textView = (TextView) inflate.findViewById(R.id.tv_toast_content);
                toast = new Toast(VideoEditorApplication.getInstance());
                toast.setView(inflate);
            }
            if (i != -1) {
                toast.setGravity(i, i3, i4);
            }
            textView.setText(str);
            // Values 0 and 1 are passed through as LENGTH_SHORT/LENGTH_LONG. Anything else counts
            // as milliseconds, so 1500 maps to short and 3000 maps to long.
            if (1 == i5 || i5 == 0) {
                toast.setDuration(i5);
                displayToast();
            } else if (i5 <= 2000) {
                toast.setDuration(0);
                displayToast();
            } else if (i5 <= 3500) {
                toast.setDuration(1);
                displayToast();
            } else {
                toast.setDuration(1);
                displayToast();
                // Keep re-showing the toast every 100 ms to cover the time beyond the long duration
                if (((((double) i2) * 1.0d) / 3500.0d) > 1.0d) {
                    // The time past 3500 ms is turned into 100 ms ticks, rounding half up: 5000
                    // gives 15 ticks and 5060 gives 15.6, which becomes 16.
                    double d = (((double) (i5 - 3500)) * 1.0d) / 100.0d;
                    int i6 = (int) d;
                    if (d - ((double) i6) >= 0.5d) {
                        i6++;
                    }
                    synchronized (lock) {
                        // The count restarts so the new run gets its full number of ticks.
                        counter = 0;
                    }
                    // Sets the reference point for the elapsed times written by the timer's log
                    // lines.
                    TimeUtil.markStart();
                    scheduleGapTimer(0, 100, i6);
                }
            }
        }
    }

    /**
     * Exceptions from show() are printed and swallowed, so the caller and the timer thread keep
     * running.
     */
    private static void displayToast() {
        if (toast != null) {
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any earlier timer and task are cancelled first so only one repeater runs at a time. The zero
     * delay makes the first re-show immediate.
     */
    private static void scheduleGapTimer(int delay, int period, int time) {
        gapCount = time;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, not the main thread.
                EdToastUtil.displayToast();
                synchronized (EdToastUtil.lock) {
                    EdToastUtil.counter++;
                    Logger.logInfo("EdToast", "Showing GapTime:" + TimeUtil.elapsedSinceStart() + "ms");
                    // With a computed count of 0 (e.g. 3520 ms gives 0.2, which rounds to 0), the
                    // first tick already meets the target, so the toast is re-shown once.
                    if (EdToastUtil.counter >= EdToastUtil.gapCount) {
                        EdToastUtil.timerTask.cancel();
                        EdToastUtil.timerTask = null;
                        EdToastUtil.timer.cancel();
                        EdToastUtil.timer = null;
                        EdToastUtil.counter = 0;
                        Logger.logInfo("EdToast", "Finished GapTime:" + TimeUtil.elapsedSinceStart() + "ms");
                    }
                }
            }
        };
        timer.schedule(timerTask, (long) delay, (long) period);
    }
}
