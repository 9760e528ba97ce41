package com.jalvomex.editor.slideshow;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Keeps the screens that are open, in the order they opened, so they can be closed together. */
public class ActivityTracker {

    private static final ActivityTracker instance = new ActivityTracker();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    public synchronized void register(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }

    /** Closes every open screen of the class. */
    public synchronized void finishActivity(Class<? extends Activity> cls) {
        for (Activity a : new ArrayList<Activity>(activities)) {
            if (a.getClass() == cls) {
                a.finish();
                activities.remove(a);
            }
        }
    }

    /** Closes every open screen. */
    public synchronized void finishAll(Context context) {
        for (Activity a : new ArrayList<Activity>(activities)) {
            a.finish();
        }
        activities.clear();
    }
}
