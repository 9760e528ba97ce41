/*
 * Checks that the My MP3 screen lists only audio rows whose files lie under the app's own folder,
 * plays one on tap and deletes it through its more menu. A content provider registered at the
 * media store authority supplies the rows. The test fills the provider's shared row list, the
 * activity queries it, and the delete request removes a row by path. Reflection on the list
 * adapter reaches its private popup menu, so a menu item can be chosen without showing the popup.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.util.MaterialMusicPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** My MP3: the app's own audio files from the media store are listed, played and can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyMp3Test {

    /** The phone's media store, holding the audio rows it was given. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each row follows the five cursor columns in order: id, path, display name, modified time
         * and duration. The list is static, so it outlives a single test and must be cleared
         * before use.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored, so the activity receives every stored
            // row and must filter them itself.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DURATION});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Matches the path column against the first selection argument. Returns 1 when at
            // least one row was removed, even if several matched, else 0.
            return rows.removeIf(row -> row[1].equals(args[0])) ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void appAudioIsListedPlayedAndDeleted() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/DetlyVideo");
        dir.mkdirs();
        File song = new File(dir, "song.mp3");
        song.createNewFile();
        MediaStoreProvider.rows.clear();
        MediaStoreProvider.rows.add(new Object[]{1, song.getPath(), "song.mp3", 1500000000L, 65000L});
        // This path lies outside the app folder, so the listed count of 1 shows that only the
        // app's own audio is kept.
        MediaStoreProvider.rows.add(new Object[]{2, "/sdcard/Music/other.mp3", "other.mp3", 1500000000L, 30000L});
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        MyNewMp3Activity mp3 = Robolectric.buildActivity(MyNewMp3Activity.class).setup().get();
        ListView list = mp3.findViewById(R.id.draftbox_listview);
        // The list is measured and laid out by hand at 1080 by 1920 so it creates its child rows
        // and getChildAt returns the first one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("song", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // The shadow player needs media info registered for each data source it is given; here the
        // song's path gets a 65000 ms length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        row.findViewById(R.id.ll_my_studo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("one tap plays the song", MaterialMusicPlayer.getInstance().isPlaying());
        ShadowDialog.getLatestDialog().dismiss();

        row.findViewById(R.id.rl_more_menu).performClick();
        // The adapter keeps its menu in a private field named popupMenu. The more button's click
        // builds it, so the click must come first.
        Field field = list.getAdapter().getClass().getDeclaredField("popupMenu");
        field.setAccessible(true);
        ((PopupMenu) field.get(list.getAdapter())).getMenu().performIdentifierAction(1, 0);
        // Menu item 1 opens a confirmation dialog, and its OK performs the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(song.exists());
        assertEquals(0, list.getAdapter().getCount());
        // One row left in the provider shows that the delete reached the media store with the
        // song's path and left the other row.
        assertEquals(1, MediaStoreProvider.rows.size());
    }
}
