package com.jalvomex.editor.slideshow.util;

import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers: the current time, dates as text, day differences, a start mark for measuring
 * how long something took, and the guard against a double tap.
 */
public class TimeUtil {

    private static final TimeUtil instance = new TimeUtil();
    private static long startTime;

    private long lastClickTime;
    private int lastClickViewId;

    public static TimeUtil getInstance() {
        return instance;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** A time as "yyyyMMddHHmmss" for file names, or "yyyy-MM-dd HH:mm:ss" to read. */
    public static String formatTimestamp(long time, boolean readable) {
        String pattern = readable ? "yyyy-MM-dd HH:mm:ss" : "yyyyMMddHHmmss";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** A date (milliseconds) as "yyyy-MM-dd". */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /** Whole days from the first date to the second, both in the given pattern; 0 when unreadable. */
    public static long dateDiffDays(String from, String to, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            long diff = format.parse(to).getTime() - format.parse(from).getTime();
            return diff / (24L * 60 * 60 * 1000);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static void markStart() {
        startTime = System.currentTimeMillis();
    }

    public static long elapsedSinceStart() {
        return System.currentTimeMillis() - startTime;
    }

    /** True when the same view was tapped again within the given milliseconds. */
    public boolean isFastDoubleClick(View view, long interval) {
        long now = System.currentTimeMillis();
        int id = view == null ? 0 : view.getId();
        boolean fast = id == lastClickViewId && now - lastClickTime < interval;
        lastClickTime = now;
        lastClickViewId = id;
        return fast;
    }
}
