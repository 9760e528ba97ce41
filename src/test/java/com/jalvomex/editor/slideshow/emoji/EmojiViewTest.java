/*
 * Builds an EmojiView inside a bare Robolectric activity and tests it through its page grids. page
 * finds a grid by searching the view tree depth-first for a GridView whose adapter returns that
 * page's whole string array as item 0. tap builds a cell from the adapter and clicks it, and Picks
 * records every listener call as a string so that a test can compare the full sequence. The first
 * test picks a built-in face sticker and finds it again on the recent page. The second test adds
 * and removes user stickers and taps the two fixed cells.
 */
package com.jalvomex.editor.slideshow.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalvomex.editor.slideshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sticker picker of the sticker and GIF screens: its pages list the stickers and a tap reports the pick. */
@RunWith(RobolectricTestRunner.class)
public class EmojiViewTest {

    /** Records what the picker reports, as ConfigStickerActivity hears it. */
    static class Picks implements EmojiView.EmojiEventListener {
        /**
         * Holds the calls in the order they arrived, so one list check covers both the content and
         * the order.
         */
        final List<String> picked = new ArrayList<String>();

        @Override
        public void onEmojiTouch(View v, MotionEvent event) {
        }

        @Override
        public void onItemLongPress(AdapterView<?> parent, View v, int position, long id) {
        }

        @Override
        public void onCategorySelected(Boolean isOnly, int type, int index) {
            // Recorded as "category <type> <index>".
            picked.add("category " + type + " " + index);
        }

        @Override
        public void onEmojiSelected(String emojiCode, int type) {
            // Recorded as "<type> <code>". For example, a face pick gives "0 sticker_face_2".
            picked.add(type + " " + emojiCode);
        }
    }

    private static EmojiView picker(Picks picks) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmojiView view = new EmojiView(activity);
        view.setScreenWidth(320);
        view.setEventListener(picks);
        activity.setContentView(view);
        // Runs the work that attaching and laying out the view posted, so the pages exist before a
        // test searches them.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** The grid of the page whose items are these, found in the picker's views. */
    private static GridView page(View view, String... items) {
        if (view instanceof GridView) {
            // Item 0 of a page's adapter is the page's whole String[], not one sticker. That is
            // why a page is matched by comparing arrays, while getCount gives the number of cells.
            Object list = ((GridView) view).getAdapter().getItem(0);
            if (list instanceof String[] && Arrays.equals(items, (String[]) list)) {
                return (GridView) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = page(((ViewGroup) view).getChildAt(i), items);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null if no grid holds the list anywhere below the view.
        return null;
    }

    private static void tap(GridView grid, int position) {
        // The cell comes from the adapter rather than from the grid's children, so the tap works
        // whether or not the grid has laid out children. The item id passed with the click equals
        // the position.
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBuiltInStickerIsReportedAndShowsOnTheRecentPage() {
        Picks picks = new Picks();
        EmojiView view = picker(picks);
        // the face tab, third in the strip
        ((ViewGroup) ((ViewGroup) view.findViewById(R.id.emojis_tab)).getChildAt(0)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] faces = view.getResources().getStringArray(R.array.emoji_face);
        GridView facePage = page(view, faces);
        assertNotNull(facePage);
        // The face page has 4 cells.
        assertEquals(4, facePage.getAdapter().getCount());

        tap(facePage, 1);
        // Position 1, the second face, is reported with type 0 and its bare name.
        assertEquals(Arrays.asList("0 sticker_face_2"), picks.picked);

        // The recent page stores the pick as "t", then the type digit 0, then the name. That is
        // why it matches this one-element array.
        GridView recentPage = page(view, "t0sticker_face_2");
        assertNotNull(recentPage);
        tap(recentPage, 0);
        // A tap on the recent page reports type 2 and the stored string with its prefix.
        assertEquals("2 t0sticker_face_2", picks.picked.get(1));
        // The recent page still has one cell after the second tap.
        assertEquals(1, recentPage.getAdapter().getCount());
    }

    @Test
    public void addedStickersFollowTheTwoFixedCellsNewestFirstWithoutRepeats() {
        Picks picks = new Picks();
        EmojiView view = picker(picks);
        view.addUserSticker("/s/a.png", 3);
        view.addUserSticker("/s/b.png", 3);
        // Adding a.png again moves it to the front instead of adding a copy. The list runs [a],
        // then [b, a], then [a, b], which matches the array below.
        view.addUserSticker("/s/a.png", 3);
        GridView own = page(view, "fixed1", "fixed1", "/s/a.png", "/s/b.png");
        assertNotNull(own);

        view.removeUserSticker("/s/b.png");
        // The same adapter now returns the shorter array, so removal changes the page that is
        // already shown.
        assertArrayEquals(new String[]{"fixed1", "fixed1", "/s/a.png"}, (String[]) own.getAdapter().getItem(0));

        tap(own, 0);
        tap(own, 1);
        tap(own, 2);
        // The two fixed cells report onCategorySelected with types 1 and 2 and the index 3 passed
        // to addUserSticker. The third cell reports type 1 with the file path.
        assertEquals(Arrays.asList("category 1 3", "category 2 3", "1 /s/a.png"), picks.picked);
    }
}
