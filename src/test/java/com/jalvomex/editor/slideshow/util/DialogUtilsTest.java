/*
 * Each test opens a dialog through DialogUtils on a Robolectric activity, finds its views by id,
 * clicks or types as a user would, and checks what the listeners received and whether the dialog
 * closed. Plain button listeners log a label into heard. Dialogs that return values pass them as
 * the clicked view's tag: an int[] of milliseconds for the duration dialog, and an Object[] for
 * the theme title dialog. parseRange is also tested directly for the rules behind the duration
 * dialog.
 */
package com.jalvomex.editor.slideshow.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    private Activity activity;
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Appends the label on each click, so the order of several clicks can be compared as one list
     * string.
     */
    private View.OnClickListener record(final String what) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heard.add(what);
            }
        };
    }

    @Test
    public void tipDialogShowsAndReportsOkOrCancel() {
        Dialog dialog = DialogUtils.showTipDialog(activity, "Exit", "Leave the editor?", true, false,
                record("ok"), record("cancel"));
        assertTrue(dialog.isShowing());
        assertEquals("Exit", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("Leave the editor?",
                ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        // Clicking OK must call only the OK listener and dismiss the dialog.
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals("[ok]", heard.toString());
        assertFalse(dialog.isShowing());

        // The overload without a title hides the title view.
        Dialog second = DialogUtils.showTipDialog(activity, "Delete?", record("ok"), record("cancel"));
        assertEquals(View.GONE, second.findViewById(R.id.tv_dialog_title).getVisibility());
        second.findViewById(R.id.bt_dialog_cancel).performClick();
        assertEquals("[ok, cancel]", heard.toString());
        assertFalse(second.isShowing());
    }

    @Test
    public void durationDialogReportsTheTypedSpan() {
        // A one-slot holder, because the anonymous listener can only write through a final
        // reference; it stays null until OK accepts a range.
        final int[][] range = new int[1][];
        Dialog dialog = DialogUtils.showDurationInputDialogShort(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                range[0] = (int[]) v.getTag();
            }
        }, null, 10000, 0, 1000, 4000, 10);
        // The start given as 1000 ms is shown in seconds as "1.0".
        assertEquals("1.0", ((EditText) dialog.findViewById(R.id.et_duration_start)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_duration_start)).setText("2.5");
        ((EditText) dialog.findViewById(R.id.et_duration_end)).setText("12");
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        // 12 s is 12000 ms, beyond the 10000 ms passed in, so OK neither reports a range nor
        // closes the dialog.
        assertNull("an end past the total keeps the dialog open", range[0]);
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_duration_end)).setText("7.25");
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        // Seconds are turned into ms: 2.5 gives 2500 and 7.25 gives 7250; the dialog then closes.
        assertArrayEquals(new int[]{2500, 7250}, range[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void spanRules() {
        // The arguments are start and end as text in seconds, then the minimum, the maximum and a
        // fixed length in ms, with -1 for none. Here 1 and 3 become 1000 and 3000.
        assertArrayEquals(new int[]{1000, 3000}, DialogUtils.parseRange("1", "3", 0, 5000, -1));
        assertNull("end before start", DialogUtils.parseRange("3", "1", 0, 5000, -1));
        assertNull("same start and end", DialogUtils.parseRange("2", "2", 0, 5000, -1));
        assertNull("start below the minimum", DialogUtils.parseRange("0.5", "2", 1000, 5000, -1));
        assertNull("not a number", DialogUtils.parseRange("x", "2", 0, 5000, -1));
        // With a fixed 2000 ms, the typed end "9" is ignored: start 1500 gives end 1500 + 2000 =
        // 3500.
        assertArrayEquals("a fixed length moves the end with the start",
                new int[]{1500, 3500}, DialogUtils.parseRange("1.5", "9", 0, 5000, 2000));
        // 4000 + 2000 = 6000, past the 5000 maximum, so no range is returned.
        assertNull("a fixed length that runs past the end", DialogUtils.parseRange("4", "9", 0, 5000, 2000));
    }

    @Test
    public void singleChoiceReportsTheChosenItem() {
        // Holds the checked radio button's id, -1 until the listener runs.
        final int[] chosen = {-1};
        Dialog dialog = DialogUtils.showSingleOptionDialog(activity, "Resolution",
                new String[]{"480p", "720p", "1080p"}, 0, new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        chosen[0] = checkedId;
                    }
                });
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rb_2).performClick();
        assertEquals(R.id.rb_2, chosen[0]);
        // Choosing an item also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exportTypeDialogShowsTheOfferedModesAndReportsTheTappedOne() {
        final List<Integer> tapped = new ArrayList<Integer>();
        View.OnClickListener mode = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapped.add(v.getId());
            }
        };
        // The first entry is empty here, which hides the 1080 pro row; the plain dialog also hides
        // the moments share row.
        Dialog dialog = DialogUtils.showShareExportTypeDialog(activity, new String[]{"", "fast", "hd"}, mode);
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_1080HD_mode_pro).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_share_weixin_circle).getVisibility());
        dialog.findViewById(R.id.ll_HD_mode).performClick();

        // A "1080_pro" first entry shows the pro row; the ad variant also takes its own listener
        // for the moments row.
        Dialog pro = DialogUtils.showShareExportTypeWithAdDialog(activity, new String[]{"1080_pro", "fast", "hd"}, mode,
                record("moments"));
        assertEquals(View.VISIBLE, pro.findViewById(R.id.ll_1080HD_mode_pro).getVisibility());
        pro.findViewById(R.id.ll_1080HD_mode_pro).performClick();
        pro.findViewById(R.id.ll_share_weixin_circle).performClick();
        // Both dialogs share the mode listener, so the tapped ids arrive in order across them; the
        // moments tap goes only to its own listener.
        assertEquals(java.util.Arrays.asList(R.id.ll_HD_mode, R.id.ll_1080HD_mode_pro), tapped);
        assertEquals("[moments]", heard.toString());
    }

    @Test
    public void themeTitleDialogReportsTheEditedTextsAndFlags() {
        // The tag is read as an Object[] of title, ending text and two flags.
        final Object[][] result = new Object[1][];
        Dialog dialog = DialogUtils.showThemeTitleEditDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result[0] = (Object[]) v.getTag();
            }
        }, null, "My trip", null, true, false);
        // The content layout is reached as the parent of the button row; its children are then
        // taken by index, so this depends on the layout's child order.
        android.view.ViewGroup content = (android.view.ViewGroup) dialog.findViewById(R.id.ll_dialog_buttons).getParent();
        EditText title = (EditText) content.getChildAt(2);
        android.widget.CheckBox animated = (android.widget.CheckBox) content.getChildAt(3);
        assertEquals("My trip", title.getText().toString());
        assertTrue(animated.isChecked());
        // With a null ending text, no ending row is added and the layout has 5 children.
        assertEquals("no ending row without an ending text", 5, content.getChildCount());
        title.setText("Summer");
        animated.setChecked(false);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        // The null ending text comes back as "", the unticked box as false, and the last flag as
        // the false that was passed in.
        assertArrayEquals(new Object[]{"Summer", "", false, false}, result[0]);
        assertFalse(dialog.isShowing());
    }
}
