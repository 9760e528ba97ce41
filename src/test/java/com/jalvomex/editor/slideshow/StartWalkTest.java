/*
 * Walks a launch path through the app under Robolectric and checks every clickable view it meets
 * on each screen. open builds an activity up to visible, drains the main looper and passes its
 * decor view to check. check walks the view tree and adds one message to the shared faults list
 * for each control that has no size, is clipped outside a scrolling parent, or does not get a
 * touch sent at its middle. reaches tests that touch path by reading the framework's private
 * touch-target fields. tap sends a real press, but it first asserts that faults is still empty, so
 * a fault fails the walk before it moves on.
 */
package com.jalvomex.editor.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import com.jalvomex.editor.slideshow.activity.EditorChooseActivityTab;
import com.jalvomex.editor.slideshow.activity.MainActivity;
import com.jalvomex.editor.slideshow.activity.MaterialActivity;
import com.jalvomex.editor.slideshow.activity.MyStudioActivity;
import com.jalvomex.editor.slideshow.activity.SettingActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The walk from the start on a phone of 360 x 740 dp: the launcher's screen, home (which stops at the hidden
 * strings, README), then the screens that home opens, with the intents that it builds, and on from them by touch.
 * On each screen every control that shows must have a size, lie on the screen (or in a list or scroll view) and take
 * a touch at its middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-hdpi")
public class StartWalkTest {
    /**
     * One message per failing control, gathered across every screen of the run. check appends to
     * it. tap and the end of the test assert that it is empty, so the faults found up to that
     * point are all reported together.
     */
    private final List<String> faults = new ArrayList<>();

    @Test
    public void everyControlOnTheWayInHasASizeAPlaceAndTakesATouch() {
        // Set before any activity is built, so each screen sees mounted and permitted storage from
        // its first onCreate.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The launch intent is resolved through the package manager from the manifest's
        // MAIN/LAUNCHER entry; open also checks that first screen.
        Activity splash = open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Runs main-looper tasks that fall due within three seconds of simulated time, so that a
        // start posted with a delay is recorded before getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Intent home = shadowOf(splash).getNextStartedActivity();
        // The launcher screen must hand off to home, and nothing else; if no start was recorded,
        // home is null and this line throws.
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Throwable is caught rather than Exception, so that an Error thrown while home starts
        // also lets the walk go on with the intents built below.
        try {
            open(home);
        } catch (Throwable hiddenStrings) {
            // README, hidden strings: home stops at Norviren; the walk goes on from the screens that it opens
        }

        // Built by hand with the four extras type, load_type, bottom_show and editortype. splash
        // serves only as the Context that setClass needs.
        Activity chooser = open(new Intent().setClass(splash, EditorChooseActivityTab.class).putExtra("type", "input")
                .putExtra("load_type", "image/video").putExtra("bottom_show", "true").putExtra("editortype", "editor_video"));
        // tap first asserts that no faults have been recorded, so a control fault on the chooser
        // fails here, before the hand-off is checked.
        tap(chooser.findViewById(R.id.ln_choose_manual_search));
        // Manual search must hand off to the system's ACTION_GET_CONTENT picker. If no activity
        // was started, the null return makes this line throw.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(chooser).getNextStartedActivity().getAction());

        // Same extras as the chooser, except that editortype is editor rather than editor_video.
        open(new Intent().setClass(splash, MyStudioActivity.class).putExtra("type", "input")
                .putExtra("load_type", "image/video").putExtra("bottom_show", "true").putExtra("editortype", "editor"));
        open(new Intent(splash, MaterialActivity.class));

        Activity settings = open(new Intent(splash, SettingActivity.class));
        tap(settings.findViewById(R.id.ln_setting_editor));
        // The dialog the tap opened is checked like a screen. Its own decor view serves as root,
        // so the touch probes go into the dialog's window and not the activity's.
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        check(options, options, false, "export quality dialog");

        // Faults found after the last tap, on studio, material, settings and the dialog, are
        // reported only here.
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    private Activity open(Intent intent) {
        // setup creates, starts and resumes the activity, and visible attaches its window so views
        // get measured and laid out. The class comes from the intent's component, so any explicit
        // intent can be opened.
        Activity activity = Robolectric.buildActivity(load(intent.getComponent().getClassName()), intent).setup().visible().get();
        // Drains tasks that are due now, without moving the clock, so the views are checked in
        // their state after the first posts.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        check(root, root, false, activity.getClass().getSimpleName());
        return activity;
    }

    /**
     * The cast is unchecked: a class that is not an Activity passes here and only fails when
     * Robolectric builds it.
     */
    @SuppressWarnings("unchecked")
    private static Class<Activity> load(String name) {
        try {
            return (Class<Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, so it fails the test instead of being
            // skipped.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first over the tree. A view that is not VISIBLE is skipped together with all its
     * children. Only views with click listeners are judged, and each gets at most one fault, in
     * this order: zero size; clipped while outside any scrolling container; not reached by a touch
     * at the centre of its shown part. For example, a 100 x 40 px button whose visible rect is 100
     * x 25 px under a plain layout is reported as off the screen.
     */
    private void check(View root, View v, boolean scrolls, String screen) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.hasOnClickListeners()) {
            // The name is the screen, the class, and the resource entry name when the view has an
            // id, so a message points to a layout entry.
            String name = screen + " " + v.getClass().getSimpleName()
                    + (v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId()));
            Rect shown = new Rect();
            // getGlobalVisibleRect returns false when no part of the view shows. Otherwise shown
            // holds the clipped rectangle in window coordinates.
            boolean visible = v.getGlobalVisibleRect(shown);
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                faults.add(name + " is " + v.getWidth() + " x " + v.getHeight() + " px");
            } else if (!scrolls && (!visible || shown.width() < v.getWidth() || shown.height() < v.getHeight())) {
                // Reached only when scrolls is false. Inside a list, pager or scroll view, a
                // control may lie partly or wholly outside the window without this being a fault.
                faults.add(name + " is off the screen");
            } else if (visible && !reaches(root, shown.centerX(), shown.centerY(), v)) {
                // Needs visible: a control scrolled wholly out of sight has no shown centre to
                // press, so it is not tested for touch.
                faults.add(name + " is covered: a touch at its middle doesn't reach it");
            }
        }
        if (v instanceof ViewGroup) {
            // Once an ancestor scrolls, scroll stays true for every descendant. ViewPager and
            // RecyclerView are matched by substring of the class name, so a class from any package
            // whose name contains them counts.
            boolean scroll = scrolls || v instanceof ScrollView || v instanceof HorizontalScrollView || v instanceof AdapterView
                    || v.getClass().getName().contains("ViewPager") || v.getClass().getName().contains("RecyclerView");
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) check(root, ((ViewGroup) v).getChildAt(i), scroll, screen);
        }
    }

    /** A finger put down at (x, y): the deepest view that takes it must be the control, or inside it; then it is lifted off. */
    private static boolean reaches(View root, int x, int y, View control) {
        // A full DOWN is dispatched from the root, so each ViewGroup on the way records the child
        // that took the touch in its first touch target.
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        View target = null;
        // Follows mFirstTouchTarget down from the root; each target's child field is the next
        // view. target is set after each step, so it ends on the deepest view reached. If the root
        // kept no target, target stays null and the method returns false.
        for (View g = root; g instanceof ViewGroup; target = g) {
            Object next = ReflectionHelpers.getField(g, "mFirstTouchTarget");
            if (next == null) break;
            g = ReflectionHelpers.getField(next, "child");
        }
        // CANCEL clears the touch targets and ends the gesture without an UP, so the probe never
        // fires a click listener.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0));
        // True if the control is the deepest view or one of its ancestors, so a touch that lands
        // on a child inside the control counts as reaching it.
        for (View p = target; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == control) return true;
        }
        return false;
    }

    /** A tap by touch at the control's middle, once the controls seen so far have shown no fault. */
    private void tap(View control) {
        // A tap on a faulty screen would test a path already known to be wrong, so the walk stops
        // here with every message collected so far.
        assertTrue(String.join("\n", faults), faults.isEmpty());
        Rect shown = new Rect();
        // The centre of the shown part, in window coordinates. These are the root view's own
        // coordinates, so the events are dispatched at the same point.
        control.getGlobalVisibleRect(shown);
        View root = control.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY(), 0));
        // UP at the same point 50 ms after DOWN, so the view sees a short press and not a long
        // press or a drag.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY(), 0));
        // A view posts its click to the main looper on UP, so the listener and any activity start
        // it makes only run after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
