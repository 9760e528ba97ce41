/*
 * Drives the app's three guide screens in Robolectric and checks how each one ends. The two
 * screens in the first test are paged by setting the pager's item directly. The GIF guide is
 * stepped with its own next arrow. For each screen, the test checks that the button shown on the
 * last page finishes the activity.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvomex.editor.slideshow.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guides page through to their last page, whose start button closes them. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    /** Pages to the end and presses the button that the last page shows. */
    private static void pageThrough(Activity guide, int pagerId, int buttonId) {
        // The helper works for any guide whose pager holds pages that each carry a button with the
        // given id.
        ViewPager pager = guide.findViewById(pagerId);
        // Paging starts at index 1 because the pager opens on page 0, so a three-page guide is set
        // to pages 1 and 2.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false); // a swipe's scroll ends here; nothing draws the smooth one
            // idleFor moves the shadow clock forward two seconds and runs every main-looper task
            // due in that time, so work posted by the page change runs before the next page or the
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        View shown = null;
        // The pager keeps the pages next to the current one as children too, and each has a button
        // with this id, so only a visible one counts. If several are visible, the last in child
        // order wins; if none is, shown stays null and the click below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Every child must hold a view with buttonId, or getVisibility is called on null.
            View button = pager.getChildAt(i).findViewById(buttonId);
            if (button.getVisibility() == View.VISIBLE) {
                shown = button;
            }
        }
        shown.performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void walkthroughAndEditingGuideShowTheirCloseButtonOnTheLastPage() {
        // setup() takes each activity through create, start and resume before it is paged.
        pageThrough(Robolectric.buildActivity(FuncGuideActivity.class).setup().get(),
                R.id.func_guide_viewpager, R.id.func_guide_start);
        pageThrough(Robolectric.buildActivity(EditGuideActivity.class).setup().get(),
                R.id.guide_viewpager, R.id.bt_close);
    }

    @Test
    public void gifGuideStepsThroughItsPagesWithTheArrows() {
        // The activity is built from an explicit intent carrying the boolean extra "isFirst" as
        // false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifGuideActivity.class).putExtra("isFirst", false);
        GifGuideActivity guide = Robolectric.buildActivity(GifGuideActivity.class, intent).setup().get();
        ViewPager pager = guide.findViewById(R.id.func_guide_viewpager);
        View next = guide.findViewById(R.id.bt_next);
        View start = guide.findViewById(R.id.bt_start);
        // The page count comes from the adapter, so the loop follows however many pages the guide
        // has.
        int pages = pager.getAdapter().getCount();
        // The pager starts at item 0 and each click should move it one page, so after the click
        // the current item must equal the loop counter. With three pages the clicks land on items
        // 1 and 2.
        for (int page = 1; page < pages; page++) {
            // Start must stay hidden on every page before the last one is reached.
            assertEquals(View.GONE, start.getVisibility());
            // Ten milliseconds of shadow time let tasks posted by the previous click run before
            // the next click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the roles swap: start is shown and next is INVISIBLE, which keeps its
        // space in the layout rather than being GONE.
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
        // Going back a page must leave the guide open; only start closes it.
        guide.findViewById(R.id.bt_previous).performClick();
        assertFalse(guide.isFinishing());
        start.performClick();
        assertTrue(guide.isFinishing());
    }
}
