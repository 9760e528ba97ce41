/*
 * Drives the My Studio activity, on a 360 by 640 dp phone configuration, through its two list
 * pages: exported videos and saved drafts. Each test seeds the app's data directly, through the
 * application's exported-video list or its draft handler, then opens the activity and acts on rows
 * as a user would. The list helper waits for asynchronous loads by polling and idling the main
 * looper. The menuItem helper reaches a private popupMenu field by reflection to choose a row's
 * menu item, and started intents are read from the activity's shadow.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.fragment.DraftBoxFragment;
import com.jalvomex.editor.slideshow.fragment.MyStudioFragment;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.draft.DraftBoxEntity;
import org.xvideo.videoeditor.draft.DraftDao;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** My Studio, on the start command's phone: exported videos are listed, played, shared, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MyStudioTest {

    /**
     * Runs before each test. It marks storage as mounted and grants both storage permissions, so
     * the activity can read and write the files created below.
     */
    @Before
    public void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static File video(String name) throws Exception {
        // Files go to an out folder in the app's external files directory, which is created if
        // missing.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "out");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a short fixed header so that each file exists with content rather than empty.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    /**
     * Returns the first attached fragment of the given class, or null when none is attached; the
     * caller's getView then fails.
     */
    private static Fragment page(MyStudioActivity studio, Class<?> type) {
        for (Fragment page : studio.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page;
            }
        }
        return null;
    }

    /** The list of a page once it shows the given number of rows (loads run on worker threads), as the screen lays it out. */
    private static ListView list(MyStudioActivity studio, Class<?> page, int rows) throws InterruptedException {
        ListView list = page(studio, page).getView().findViewById(R.id.draftbox_listview);
        // Polls at most 100 times. Each pass sleeps 20 ms of real time for the worker threads and
        // advances the main looper by 300 ms, so it gives up after about 2 s real time and 30 s
        // looper time. Footer views are subtracted because the adapter counts them. Ending the
        // loop does not fail the test by itself; the assertion below does.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() - list.getFooterViewsCount() != rows); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // rows must be at least 1: for 0 the index is -1, getChildAt returns null and the
        // assertion fails.
        View last = list.getChildAt(rows - 1);
        // The last expected row must have a height and end inside the list, so every row is on
        // screen and can be clicked.
        assertTrue("the list shows its rows", last != null && last.getHeight() > 0 && last.getBottom() <= list.getHeight());
        return list;
    }

    /** Opens the row's more menu and picks the item of that id, as a tap on the menu's list does. */
    private static void menuItem(Object owner, View row, int id) throws Exception {
        row.findViewById(R.id.rl_more_menu).performClick();
        // The owner must be the object that declares popupMenu. The field is read only after the
        // more button's click, which builds the menu.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField("popupMenu");
        field.setAccessible(true);
        android.support.v7.widget.PopupMenu menu = (android.support.v7.widget.PopupMenu) field.get(owner);
        menu.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void exportedVideosArePlayedSharedRenamedAndDeleted() throws Exception {
        File first = video("first.mp4");
        File second = video("second.mp4");
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        app.addExportedVideo(first.getPath(), false, 0);
        app.addExportedVideo(second.getPath(), false, 0);

        // opened as home's My Studio button opens it (HomeCenterAdapter.doMystudio)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyStudioActivity.class).putExtra("type", "input")
                .putExtra("load_type", "image/video").putExtra("bottom_show", "true").putExtra("editortype", "editor");
        // visible() attaches the window, which the layout checks in the list helper rely on.
        MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class, open).setup().visible().get();
        ListView list = list(studio, MyStudioFragment.class, 2);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getChildAt(0);

        row.findViewById(R.id.iv_state_icon).performClick();
        Intent play = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        String shown = play.getData().getPath();
        // Either file may come first, so the later steps work on whichever path this row shows.
        assertTrue(shown.equals(first.getPath()) || shown.equals(second.getPath()));
        row.findViewById(R.id.iv_thumb).performClick();
        Intent thumbPlay = shadowOf(studio).getNextStartedActivity();
        assertNotNull("the thumbnail opens the video", thumbPlay);
        assertEquals(play.getData(), thumbPlay.getData());

        row.findViewById(R.id.rl_share).performClick();
        Intent share = shadowOf(studio).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(shown, share.getStringExtra("path"));

        // Because of the footer, the list wraps its adapter in a HeaderViewListAdapter. The popup
        // menu lives on the wrapped adapter, so that adapter is the owner passed. Item 2 opens the
        // rename dialog.
        menuItem(((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), row, 2);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit)).setText("holiday");
        rename.findViewById(R.id.bt_dialog_ok).performClick();
        // The rename keeps the folder and the .mp4 extension; only the name part comes from the
        // dialog.
        File renamed = new File(new File(shown).getParent(), "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(new File(shown).exists());
        assertEquals(renamed.getPath(), app.getVideoDao().findByName("holiday").filePath);

        // The list is fetched again after the rename, and its row is read anew instead of reusing
        // the old view.
        list = list(studio, MyStudioFragment.class, 2);
        row = list.getChildAt(0);
        // Item 1 asks for a delete, which the dialog's OK confirms.
        menuItem(((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), row, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        assertFalse(renamed.exists());
        assertNull(app.getVideoDao().findByName("holiday"));
        assertEquals(1, app.getVideoDao().getCount());
        list = list(studio, MyStudioFragment.class, 1);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void draftsOpenInTheEditorAndAreCopiedRenamedAndDeleted() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "a.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 32 by 32 PNG so the draft's clip points at a decodable image.
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        MediaDatabase project = new MediaDatabase(picture.getParent(), "draft");
        project.addClip(picture.getPath(), "image/video", true);
        // The draft is stored before the activity opens, so the draft page finds it on load.
        assertTrue(app.getDraftBoxHandler().saveDraft(project));
        DraftDao drafts = app.getDraftDao();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyStudioActivity.class).putExtra("REQUEST_CODE", 1);
        MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class, open).setup().visible().get();
        Fragment page = page(studio, DraftBoxFragment.class);
        ListView list = list(studio, DraftBoxFragment.class, 1);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

        // For drafts the fragment, not an adapter, owns the popup menu. Item 1 copies the draft,
        // which gives two.
        menuItem(page, list.getChildAt(0), 1);
        assertEquals(2, drafts.countDrafts());
        list = list(studio, DraftBoxFragment.class, 2);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

        // Item 3 opens the rename dialog for the first row.
        menuItem(page, list.getChildAt(0), 3);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit)).setText("trip");
        rename.findViewById(R.id.bt_dialog_ok).performClick();
        // Polls up to 100 times at 20 ms, about 2 s, for the worker thread's write before
        // asserting.
        for (int i = 0; i < 100 && drafts.findDraftByName("trip") == null; i++) {
            Thread.sleep(20); // the store is written on a worker thread
        }
        assertNotNull(drafts.findDraftByName("trip"));

        list = list(studio, DraftBoxFragment.class, 2);
        // Item 2 on the second row deletes it once OK is pressed.
        menuItem(page, list.getChildAt(1), 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        // Each pass also idles the main looper, so work posted there by the delete can finish.
        for (int i = 0; i < 100 && drafts.countDrafts() > 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, drafts.countDrafts());

        list = list(studio, DraftBoxFragment.class, 1);
        // A tap on the thumbnail opens the editor, with the draft passed as a serializable extra.
        list.getChildAt(0).findViewById(R.id.iv_thumb).performClick();
        Intent edit = shadowOf(studio).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        DraftBoxEntity opened = (DraftBoxEntity) edit.getSerializableExtra("draftboxentity");
        // The remaining draft is the renamed one, and it still holds the picture as its first
        // clip.
        assertEquals("trip", opened.drafName);
        assertEquals(picture.getPath(), opened.getMediaDatabase().getClip(0).path);
    }
}
