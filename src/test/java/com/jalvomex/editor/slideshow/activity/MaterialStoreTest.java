/*
 * Runs the material store screens against a local MaterialServer that is started fresh for each
 * test. The app is pointed at it through ConfigServer's base URL and VSCommunityConfig.SERVE_URL.
 * Each test opens the store home, taps a category row, and builds the activity from the intent
 * that the tap recorded. It then polls the main looper with waitFor until the server's replies
 * appear in the views. Downloads are run by building FileDownloaderService from the intent the
 * click recorded, and results are handed back from screen to screen with receiveResult, innermost
 * first. Some tests change the store data with storeData and serve, which restarts the server on a
 * temporary copy.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editor.VsCommunity.Api.VSCommunityConfig;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.control.MaterialVersionChecker;
import com.jalvomex.editor.slideshow.materialdownload.FileDownloaderService;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperListView;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import materialserver.MaterialServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.ConfigServer;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.time.Duration;

/** The material store's screens against the local store server. */
@RunWith(RobolectricTestRunner.class)
public class MaterialStoreTest {
    /**
     * Replaced by serve() when a test needs changed store data, so the field always names the
     * server currently running.
     */
    private MaterialServer server;
    /**
     * The application singleton; its material state map and database show what the downloads
     * changed.
     */
    private VideoEditorApplication app;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed to start, and the base URL is read back from the started server rather
        // than built from a fixed port.
        server = new MaterialServer(MaterialServer.defaultDataDir()).start(0);
        ConfigServer.setBaseUrl(server.baseUrl());
        // read once per run from ConfigServer; each test's server has its own port
        VSCommunityConfig.SERVE_URL = ConfigServer.getVSZoneUrl();
        // Set before initApp so the tests and the app share this instance.
        app = VideoEditorApplication.getInstance();
        app.initApp(); // as the home screen does on start
    }

    /**
     * Resets the static state the tests change, so one test's server, base URL or version count
     * never reaches the next.
     */
    @After
    public void stopServer() {
        server.stop();
        // successCount is set by the version-check test and read by the store home's new-material
        // marks.
        MaterialVersionChecker.successCount = 0;
        ConfigServer.setBaseUrl(ConfigServer.DEFAULT_BASE_URL);
    }

    /** Runs the main looper until the condition holds or about ten seconds pass. */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // There are 500 rounds, each with a 20 ms sleep, which is about ten seconds of wall time.
        // idle() runs only main-looper tasks already due. The sleep gives background threads, such
        // as network calls to the local server, time to post their results.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle, so results posted in the last round are
            // seen before sleeping again.
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Opens the store home and taps the category's row; the pager opens with the intent that the tap starts. */
    private MaterialCategoryActivity openCategory(int title) {
        // visible() attaches the window, so views are laid out and isShown can be true.
        MaterialActivity store = Robolectric.buildActivity(MaterialActivity.class).setup().visible().get();
        AbsListView list = ((SuperListView) store.findViewById(R.id.superlistview)).getList();
        // This is a linear scan that compares each adapter item with the title string, so the
        // store home's adapter items must be those strings. A title that is not listed drives
        // position past the adapter's end.
        int position = 0;
        while (!store.getString(title).equals(list.getAdapter().getItem(position))) {
            position++;
        }
        // The row view is passed as null, and the position is used as the id.
        list.performItemClick(null, position, position);
        // The started activity is only recorded by the shadow, so the test builds it from that
        // intent itself.
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(MaterialCategoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup().visible().get();
    }

    /** The fragment that the category pager shows at the given page. */
    private static Fragment page(MaterialCategoryActivity activity, int index) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so a page the pager has not built yet gives null.
        return activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + com.jalvomex.editor.slideshow.R.id.viewpager + ":" + index);
    }

    /** The view that shows the text, or null. */
    private static View shown(View v, String text) {
        // This is a depth-first search that returns the first match in child order. contentEquals
        // compares any CharSequence, including styled text, and isShown requires the view and all
        // its ancestors to be visible.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the page shows the text and gives back the list row that holds it. */
    private View row(MaterialCategoryActivity activity, int index, String text) throws InterruptedException {
        // The text is the assertion message, so a timeout names what never showed. The fragment
        // and its view may both still be missing at first, and each is checked before the search.
        assertTrue(text, waitFor(() -> {
            Fragment f = page(activity, index);
            return f != null && f.getView() != null && shown(f.getView(), text) != null;
        }));
        // The lambda only answers yes or no, so the view is looked up again once it is shown.
        View v = shown(page(activity, index).getView(), text);
        // The climb stops at the direct child of the list, which is the row view; its parent is
        // then the list itself, which openList relies on.
        while (!(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void eachCategoryListsTheServersMaterials() throws Exception {
        // The two arrays run in step with the pager's page indexes: titles[i] opens the pager from
        // the store home, and names[i] must appear on page i. Page 4 has no title or name here
        // because the GIF page is checked separately below.
        int[] titles = {R.string.material_category_theme, R.string.toolbox_music, R.string.editor_fx,
                R.string.config_text_toolbox_effect, 0, R.string.material_category_sticker, R.string.material_category_audio};
        String[] names = {"Sunny Day", "Happy", "Magic", "Outline", null, "Smiles", "Bells"};
        for (int index = 0; index < names.length; index++) {
            if (names[index] != null) {
                // Each category is opened from a fresh store home, but the row is always looked
                // for on the page matching the array index.
                row(openCategory(titles[index]), index, names[index]);
            }
        }
        // the GIF page lists the stickers that the Giphy API (served here too) names, as pictures
        MaterialCategoryActivity gifs = openCategory(R.string.config_text_toolbox_gip);
        // The unchanged store data makes the GIF page list exactly one sticker.
        assertTrue("GIFs listed", waitFor(() -> page(gifs, 4).getView() != null
                && ((SuperListView) page(gifs, 4).getView().findViewById(R.id.lv_theme_list_material)).getAdapter().getCount() == 1));

        // with a page (50) more themes than the theme list asks for, scrolling to its end loads the rest
        com.google.gson.JsonObject store = storeData();
        // deepCopy keeps the edits off the first material. The copies get ids 1001 to 1050 and
        // names "Theme 1" to "Theme 50".
        com.google.gson.JsonArray materials = store.getAsJsonArray("materials");
        for (int i = 1; i <= 50; i++) {
            com.google.gson.JsonObject theme = materials.get(0).getAsJsonObject().deepCopy();
            theme.addProperty("id", 1000 + i);
            theme.addProperty("material_name", "Theme " + i);
            materials.add(theme);
        }
        // The themes are served from a restarted server, so only the category opened after this
        // line sees them.
        serve(store);
        MaterialCategoryActivity themes = openCategory(R.string.material_category_theme);
        row(themes, 0, "Sunny Day");
        AbsListView grid = ((SuperListView) page(themes, 0).getView().findViewById(R.id.lv_theme_list_material)).getList();
        // The row count before scrolling is taken as the size of the first page.
        int firstPage = grid.getAdapter().getCount();
        // Selecting the last row scrolls the grid to its end, which is what asks for the next
        // page.
        grid.setSelection(firstPage - 1);
        // The assertion expects the second request to add exactly two rows after the first page.
        assertTrue("second page", waitFor(() -> grid.getAdapter().getCount() == firstPage + 2));
    }

    @Test
    public void aGifSearchOfTwoWordsListsOnlyTheStickerNamedByBoth() throws Exception {
        // a second sticker, "green tea", beside the store's "green dot"
        com.google.gson.JsonObject store = storeData();
        // The first GIF entry is copied so the new sticker has every field the list needs; only
        // its id and title change.
        com.google.gson.JsonObject tea = store.getAsJsonArray("giphy").get(0).getAsJsonObject().deepCopy();
        tea.addProperty("id", "tea");
        tea.addProperty("title", "green tea");
        store.getAsJsonArray("giphy").add(tea);
        serve(store);
        MaterialCategoryActivity gifs = openCategory(R.string.config_text_toolbox_gip);
        java.util.function.IntSupplier listed = () -> ((SuperListView) page(gifs, 4).getView()
                .findViewById(R.id.lv_theme_list_material)).getAdapter().getCount();
        // Two rows: the store's own sticker and the added one.
        assertTrue("both listed", waitFor(() -> page(gifs, 4).getView() != null && listed.getAsInt() == 2));
        android.widget.EditText search = page(gifs, 4).getView().findViewById(R.id.edt_toolbar_search);
        search.setText("green tea");
        // onEditorAction with IME_ACTION_SEARCH stands for pressing the keyboard's search key.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Only "green tea" holds both words; "green dot" lacks "tea", so the count falls from 2 to
        // 1.
        assertTrue("only green tea", waitFor(() -> listed.getAsInt() == 1));
    }

    @Test
    public void aGifSearchEditedButNotSubmittedPagesOnInTheSubmittedSearch() throws Exception {
        // thirty stickers "green tea" and thirty "blue sky": more than the 25 of a page each
        com.google.gson.JsonObject store = storeData();
        com.google.gson.JsonArray giphy = store.getAsJsonArray("giphy");
        com.google.gson.JsonObject first = giphy.get(0).getAsJsonObject();
        // The loop adds 60 entries, alternating tea0, sky0, tea1, sky1 and so on.
        for (int i = 0; i < 30; i++) {
            com.google.gson.JsonObject tea = first.deepCopy();
            tea.addProperty("id", "tea" + i);
            tea.addProperty("title", "green tea");
            giphy.add(tea);
            com.google.gson.JsonObject sky = first.deepCopy();
            sky.addProperty("id", "sky" + i);
            sky.addProperty("title", "blue sky");
            giphy.add(sky);
        }
        serve(store);
        MaterialCategoryActivity gifs = openCategory(R.string.config_text_toolbox_gip);
        // The unsearched list must stop at 25, one page, although far more stickers exist.
        assertTrue("trending listed", waitFor(() -> page(gifs, 4).getView() != null
                && ((SuperListView) page(gifs, 4).getView().findViewById(R.id.lv_theme_list_material)).getAdapter().getCount() == 25));
        SuperListView grid = page(gifs, 4).getView().findViewById(R.id.lv_theme_list_material);
        android.widget.EditText search = page(gifs, 4).getView().findViewById(R.id.edt_toolbar_search);
        search.setText("green tea");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The results are in place once the first row is tea0, the first "green tea" added.
        assertTrue("a page of green tea", waitFor(() -> "tea0".equals(
                ((com.jalvomex.editor.slideshow.gsonentity.GiphyList) grid.getAdapter().getItem(0)).getId())));
        // the box edited without a search, then the grid scrolled to its end
        search.setText("blue sky");
        // The box now says "blue sky", but only the scroll is done, with no new search.
        grid.getList().setSelection(grid.getAdapter().getCount() - 1);
        // A first page of 25 plus the remaining 5 of the 30 "green tea" stickers makes 30 rows.
        assertTrue("the second page", waitFor(() -> grid.getAdapter().getCount() == 30));
        // Every row must be tea0 to tea29 in order, so the second page came from the submitted
        // search and held no "blue sky" sticker.
        for (int i = 0; i < 30; i++) {
            assertEquals("tea" + i, ((com.jalvomex.editor.slideshow.gsonentity.GiphyList) grid.getAdapter().getItem(i)).getId());
        }
    }

    @Test
    public void aPageBuiltBesideTheOpenOneListsItsMaterialsWhenSwipedTo() throws Exception {
        MaterialCategoryActivity activity = openCategory(R.string.toolbox_music);
        // Opening the music category shows page 1, and the pager builds page 2 beside it before it
        // is swiped to.
        row(activity, 1, "Happy");
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // setCurrentItem without a second argument scrolls smoothly; row() then waits until page 2
        // shows its material.
        row(activity, 2, "Magic");
    }

    @Test
    public void aThemeDownloadsAndAProThemeAsksANonProUserToBuy() throws Exception {
        MaterialCategoryActivity activity = openCategory(R.string.material_category_theme);
        // "Red Carpet" is expected to be a pro theme; the default user here is not pro.
        View pro = row(activity, 0, "Red Carpet");
        pro.findViewById(R.id.btn_download_material_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("purchase dialog", dialog);
        assertTrue(dialog.isShowing());
        // peekNextStartedService returns without removing, so a download the dialog let through
        // would show up here.
        assertNull("nothing downloads", shadowOf(app).peekNextStartedService());
        dialog.dismiss();

        row(activity, 0, "Sunny Day").findViewById(R.id.btn_download_material_item).performClick();
        // The click only records the service start; runQueuedDownload runs it.
        runQueuedDownload();
        // The test counts state 3 in the application's state map as downloaded. The key is the
        // material id as a string.
        assertTrue("downloaded", waitFor(() -> Integer.valueOf(3).equals(app.getMaterialStateMap().get("101"))));
        // The theme must be unpacked into a folder named by the id plus "material".
        assertTrue("unpacked", new java.io.File(com.jalvomex.editor.slideshow.audio.FileManager.getThemeNewDir(), "101material").isDirectory());
        assertTrue("marked downloaded", waitFor(() -> {
            // BooleanSupplier cannot throw checked exceptions, so the InterruptedException from
            // row() is rethrown as an AssertionError.
            try {
                return row(activity, 0, "Sunny Day").findViewById(R.id.btn_download_material_item).getVisibility() == View.GONE;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }));

        // manage: the category's settings list the downloaded theme; removing it forgets it
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaterialCategorySettingActivity.class.getName(), manage.getComponent().getClassName());
        MaterialCategorySettingActivity settings = Robolectric.buildActivity(MaterialCategorySettingActivity.class, manage)
                .setup().visible().get();
        row(settings, "Sunny Day").findViewById(R.id.btn_remove_emoji_setting_item).performClick();
        // The latest dialog is the removal confirmation, and its OK runs the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        // Both the database rows for type 5 and the state-map entry for "101" must be gone.
        assertTrue("removed", waitFor(() -> app.getDatabaseManager().siteInfoDao.getMaterialsByType(5).isEmpty()
                && !app.getMaterialStateMap().containsKey("101")));
        // null means no shown view holds the text anywhere in the settings window.
        assertNull(shown(settings.getWindow().getDecorView(), "Sunny Day"));
    }

    @Test
    public void aFinishedDownloadLeavesNoFileOpen() throws Exception {
        download(openCategory(R.string.material_category_theme), "Sunny Day", "101");
        // The canonical path is used because symbolic-link targets are resolved paths; a path
        // reached through a link would not match by prefix.
        String dir = new File(FileManager.getThemeNewDir()).getCanonicalPath();
        List<String> open = new ArrayList<>();
        // Every entry under /proc/self/fd is a symbolic link from one of this process's open
        // descriptors to its target, so any target inside the theme folder is a file still open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                String target = java.nio.file.Files.readSymbolicLink(fd.toPath()).toString();
                if (target.startsWith(dir)) {
                    open.add(target);
                }
            } catch (java.io.IOException closedMeanwhile) {
                // a descriptor closed while the list was read
            }
        }
        assertTrue("still open: " + open, open.isEmpty());
    }

    @Test
    public void aDownloadedThemeAppliedFromTheStoreIsTheThemeOfTheProjectTheEditorOpens() throws Exception {
        MaterialCategoryActivity themes = openCategory(R.string.material_category_theme);
        download(themes, "Sunny Day", "101");
        // On a downloaded theme the state icon applies it; the tap starts the clip chooser.
        row(themes, "Sunny Day").findViewById(R.id.iv_download_state_material_item).performClick();
        EditorChooseActivityTab chooser = Robolectric.buildActivity(EditorChooseActivityTab.class,
                shadowOf(themes).getNextStartedActivity()).setup().get();
        // the album that the chooser's fragment read from MediaStore, tapped: a picture the test wrote
        com.jalvomex.editor.slideshow.tool.AlbumInfo album = new com.jalvomex.editor.slideshow.tool.AlbumInfo();
        // The album holds a single image whose path is a real PNG written by picture().
        album.images.add(new com.jalvomex.editor.slideshow.tool.ImageDetailInfo());
        album.images.get(0).filePath = picture();
        // The chooser's progress bar is gone once its album read has finished. The static list is
        // set only after that.
        assertTrue("albums read", waitFor(() -> chooser.findViewById(R.id.pb_editor_choose).getVisibility() == View.GONE));
        MainActivity.pendingItems = new java.util.ArrayList<>(java.util.Collections.singletonList(album));
        // The message is published with code 30 and value 0 on the app's bus, after pendingItems
        // is in place.
        com.jalvomex.editor.slideshow.bus.MessageBus.getInstance().publish(30, 0);
        android.widget.ListView clips = chooser.findViewById(R.id.lv_editor_choose_clips);
        assertTrue(waitFor(() -> clips.getAdapter() != null));
        // The first clip is tapped before next, so the editor is started with a clip.
        clips.performItemClick(null, 0, 0);
        chooser.findViewById(R.id.bt_editor_choose_next).performClick();

        // the track that the theme's config.json names, as the media player reads it
        String music = com.jalvomex.editor.slideshow.audio.FileManager.getThemeNewDir() + "101material/music.wav";
        // ShadowMediaPlayer only plays sources that have registered info. The track is given a
        // 3000 ms duration and no preparation delay, before the editor opens and reads it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(music),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        EditorActivity editor = openEditor(shadowOf(chooser).getNextStartedActivity());
        // The static list is cleared so later tests start without this album.
        MainActivity.pendingItems = new java.util.ArrayList<>();
        // The editor's project is a private field, read by reflection.
        MediaDatabase project = ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(101, project.getFxThemeU3DEntity().fxThemeId);
        assertEquals("the theme's music", 1, project.getSoundList().size());
        assertEquals(music, project.getSoundList().get(0).path);
    }

    /** A picture file that the test writes, as a clip. */
    private static String picture() throws java.io.IOException {
        // A 64 by 36 ARGB bitmap saved as PNG at quality 100 gives the editor a real image file to
        // load.
        java.io.File picture = java.io.File.createTempFile("clip", ".png");
        android.graphics.Bitmap.createBitmap(64, 36, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
        return picture.getPath();
    }

    /** Opens the editor (storage granted, its sound services bound) and lets it lay out its preview, as on the screen. */
    private EditorActivity openEditor(Intent intent) {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // For each service class a real instance is created. Its binder is registered for an
        // intent naming that class, so a bindService call with such an intent connects to it.
        Class<?>[] services = {com.jalvomex.editor.slideshow.service.AudioClipService.class,
                com.jalvomex.editor.slideshow.service.VoiceClipService.class, com.jalvomex.editor.slideshow.service.FxSoundService.class};
        for (Class<?> type : services) {
            @SuppressWarnings("unchecked")
            android.app.Service service = Robolectric.buildService((Class<android.app.Service>) type).create().get();
            Intent bind = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new android.content.ComponentName(app, type),
                    service.onBind(bind));
        }
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // The editor is given window focus, which the test comment above ties to laying out its
        // preview.
        editor.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        // Two seconds of shadow time run the tasks the layout and the service bindings post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return editor;
    }

    @Test
    public void aThemePreviewIsRated() throws Exception {
        MaterialCategoryActivity activity = openCategory(R.string.material_category_theme);
        row(activity, 0, "Sunny Day").findViewById(R.id.btn_preview_material_item).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeVideoPriviewDialogActivity.class.getName(), preview.getComponent().getClassName());
        ThemeVideoPriviewDialogActivity dialog = Robolectric.buildActivity(ThemeVideoPriviewDialogActivity.class, preview)
                .setup().visible().get();
        // This opens the rating dialog, whose options are radio buttons.
        dialog.findViewById(R.id.tv_rating_rate_improve).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) rate.findViewById(R.id.rb_1)).setChecked(true);
        rate.findViewById(R.id.bt_dialog_ok).performClick();
        // The server keeps reported ratings as lists keyed by material id; the test waits for
        // theme 101's list.
        assertTrue("rating reported", waitFor(() -> server.ratings.containsKey(101)));
        // The assertion expects choosing rb_1 to send the value 3 as the first rating.
        assertEquals(Integer.valueOf(3), server.ratings.get(101).get(0));
    }

    /** The list row of the screen that shows the text. */
    private static View row(android.app.Activity activity, String text) throws InterruptedException {
        // Unlike the pager overload, this searches the whole window and takes the first shown
        // match.
        assertTrue(text, waitFor(() -> shown(activity.getWindow().getDecorView(), text) != null));
        View v = shown(activity.getWindow().getDecorView(), text);
        // The climb ends at the list's direct child, the row.
        while (!(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Downloads through the screen's button and waits until the screen marks the item downloaded. */
    private void download(android.app.Activity activity, String name, String id) throws Exception {
        // The flow is the same as the theme download above: click, run the recorded service, wait
        // for state 3, then wait for the button to hide.
        row(activity, name).findViewById(R.id.btn_download_material_item).performClick();
        runQueuedDownload();
        // id is the material id as a string key, such as "301".
        assertTrue("downloaded", waitFor(() -> Integer.valueOf(3).equals(app.getMaterialStateMap().get(id))));
        assertTrue("marked downloaded", waitFor(() -> {
            try {
                return row(activity, name).findViewById(R.id.btn_download_material_item).getVisibility() == View.GONE;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }));
    }

    /** Taps the page's category row and opens the list screen that the tap starts. */
    private <T extends android.app.Activity> T openList(MaterialCategoryActivity pager, int page, String category, Class<T> screen)
            throws Exception {
        View row = row(pager, page, category);
        // row() climbs to the list's direct child, so its parent is the list.
        AbsListView grid = (AbsListView) row.getParent();
        int position = grid.getPositionForView(row);
        // The real row view and its adapter id are passed, so the click reaches the list's item
        // listener as a tap would.
        grid.performItemClick(row, position, grid.getItemIdAtPosition(position));
        Intent list = shadowOf(pager).getNextStartedActivity();
        assertEquals(screen.getName(), list.getComponent().getClassName());
        return Robolectric.buildActivity(screen, list).setup().visible().get();
    }

    @Test
    public void musicFxSoundAndTextStyleDownload() throws Exception {
        // The categories sit on pages 1, 2 and 6, and each one's category row opens its own list
        // screen. The ids 301, 201 and 401 are the expected state-map keys.
        download(openList(openCategory(R.string.toolbox_music), 1, "Happy", MaterialMusicActivity.class), "Sunny", "301");
        download(openList(openCategory(R.string.editor_fx), 2, "Magic", MaterialFxActivity.class), "Sparkle", "201");
        download(openList(openCategory(R.string.material_category_audio), 6, "Bells", MaterialSoundsActivity.class), "Bell", "401");
        // The text style materials are downloaded straight from the pager screen, since download()
        // takes any activity.
        download(openCategory(R.string.config_text_toolbox_effect), "Outline", "801");
    }

    @Test
    public void aFreeSongDownloadedFromTheMusicPickersStoreBecomesTheProjectsMusic() throws Exception {
        // The project is a new MediaDatabase rooted in the app's cache folder, holding one picture
        // clip.
        MediaDatabase project = new MediaDatabase(app.getCacheDir().getPath(), app.getCacheDir().getPath());
        project.addClip(picture(), "image/video", true);
        EditorActivity editor = openEditor(new Intent(app, EditorActivity.class)
                .putExtra("serializableImgData", project).putExtra("load_type", "image/video"));
        editor.findViewById(R.id.ln_click_add_music).performClick();
        // getNextStartedActivityForResult pops the request, and its intent is kept to hand the
        // picker's result back.
        Intent toPicker = shadowOf(editor).getNextStartedActivityForResult().intent;
        MusicActivityNew picker = Robolectric.buildActivity(MusicActivityNew.class, toPicker).setup().visible().get();
        // the Downloaded page's link to the store's music, a category there, and a free song downloaded in it
        ReflectionHelpers.<com.jalvomex.editor.slideshow.fragment.MusicListFragment[]>getField(picker, "pages")[0]
                .getView().findViewById(R.id.ll_OpenOtherApp_music).performClick();
        Intent toStore = shadowOf(picker).getNextStartedActivityForResult().intent;
        MaterialCategoryActivity store = Robolectric.buildActivity(MaterialCategoryActivity.class, toStore).setup().visible().get();
        MaterialMusicActivity songs = openList(store, 1, "Happy", MaterialMusicActivity.class);
        // runQueuedDownload asserts that the next started service is the downloader, so the sound
        // services the editor started have to be cleared first.
        shadowOf(app).clearStartedServices(); // the editor's sound services
        download(songs, "Sunny", "301");
        String song = FileManager.getMusicDownloadDir() + "/301material/music.mp3";
        org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(song);
        // The player gets a 250 ms duration. The retriever is told the file has audio and is
        // audio/mpeg, so both accept the downloaded song.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(source, new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(250, 0));
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");

        // its add icon opens the song's setting, whose OK chooses it; each screen hands it back
        row(songs, "Sunny").findViewById(R.id.iv_download_state_material_item).performClick();
        // The song's setting is looked up as the last view added to the window manager, which is
        // where this test finds the OK button.
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                songs.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.bt_dialog_ok).performClick();
        // The result is handed back innermost first: songs to the store page, then to the picker,
        // then to the editor. Each step passes the intent the receiver started and the code and
        // data the inner screen set, so each screen sets its own result before the next step reads
        // it.
        shadowOf(store).receiveResult(shadowOf(store).getNextStartedActivityForResult().intent, shadowOf(songs).getResultCode(),
                shadowOf(songs).getResultIntent());
        shadowOf(picker).receiveResult(toStore, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        shadowOf(editor).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // idle runs whatever the editor posted while handling the result, before the project is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        MediaDatabase edited = ReflectionHelpers.getField(editor, "mediaDatabase");
        // The project must hold exactly the one downloaded song.
        assertEquals(1, edited.getSoundList().size());
        assertEquals(song, edited.getSoundList().get(0).path);
    }

    @Test
    public void aStickerOfASetDownloadedFromTheStickerScreenGoesIntoTheEditorsProject() throws Exception {
        MediaDatabase project = new MediaDatabase(app.getCacheDir().getPath(), app.getCacheDir().getPath());
        project.addClip(picture(), "image/video", true);
        EditorActivity editor = openEditor(new Intent(app, EditorActivity.class)
                .putExtra("serializableImgData", project).putExtra("load_type", "image/video"));
        ((android.widget.AdapterView<?>) editor.findViewById(R.id.ln_editor_advance)).performItemClick(null, 5, 0);
        Intent toSticker = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The controller is kept so the screen can be taken through pause, stop and destroy later.
        org.robolectric.android.controller.ActivityController<ConfigStickerActivity> screen =
                Robolectric.buildActivity(ConfigStickerActivity.class, toSticker).setup();
        ConfigStickerActivity sticker = screen.get();
        // As in openEditor, window focus and two seconds of shadow time let the screen lay out.
        sticker.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // the sticker panel's store entry opens the sticker page; a set is downloaded on its detail screen
        sticker.findViewById(R.id.ib_add_sticker_conf_sticker).performClick();
        // emojiPanel is private and read by reflection; its views and fields are used until the
        // end of the test.
        android.view.ViewGroup panel = ReflectionHelpers.getField(sticker, "emojiPanel");
        shadowOf(app).clearStartedServices(); // the editor's sound services
        panel.findViewById(R.id.rl_add_emoji).performClick();
        Intent toStore = shadowOf(sticker).getNextStartedActivityForResult().intent;
        MaterialCategoryActivity stickers = Robolectric.buildActivity(MaterialCategoryActivity.class, toStore)
                .setup().visible().get();
        // On page 5 the row's frame opens the set's detail screen instead of downloading.
        row(stickers, 5, "Smiles").findViewById(R.id.fl_material_material_item).performClick();
        Intent detail = shadowOf(stickers).getNextStartedActivity();
        assertEquals(MaterialStickerDetailActivity.class.getName(), detail.getComponent().getClassName());
        MaterialStickerDetailActivity set = Robolectric.buildActivity(MaterialStickerDetailActivity.class, detail)
                .setup().visible().get();
        // The set is downloaded from its detail screen, through the same service path as the other
        // downloads.
        set.findViewById(R.id.btn_download_material_item).performClick();
        runQueuedDownload();
        assertTrue("downloaded", waitFor(() -> Integer.valueOf(3).equals(app.getMaterialStateMap().get("501"))));
        assertTrue("marked downloaded", waitFor(() ->
                set.findViewById(R.id.btn_download_material_item).getVisibility() == View.GONE));
        // the sticker screen's panel gets the set as a tab after its four own tabs
        assertTrue("the set's tab", waitFor(() -> ReflectionHelpers.<java.util.List<?>>getField(panel, "gridViews").size() == 5));
        // the panel's sticker manager lists the set, and a tap on it opens its detail screen
        panel.findViewById(R.id.rl_setting_emoji).performClick();
        // The manager screen is built from the intent the settings tap recorded.
        EmojiSettingActivity manager = Robolectric.buildActivity(EmojiSettingActivity.class, shadowOf(sticker).getNextStartedActivity()).setup().get();
        android.widget.GridView owned = manager.findViewById(R.id.listview_material_setting);
        // The downloaded set is the only entry the manager lists.
        assertTrue("listed", waitFor(() -> owned.getAdapter().getCount() == 1));
        owned.performItemClick(null, 0, 0);
        assertEquals(MaterialStickerDetailActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        // tapping the downloaded set hands its id back through the sticker page to the sticker screen
        set.findViewById(R.id.iv_download_state_material_item).performClick();
        shadowOf(stickers).receiveResult(detail, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        shadowOf(sticker).receiveResult(toStore, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // the panel turns to the set's tab; its first sticker is added and the project goes back to the editor
        android.support.v4.view.ViewPager tabs = ReflectionHelpers.getField(panel, "pager");
        java.util.List<android.widget.GridView> grids = ReflectionHelpers.getField(panel, "gridViews");
        android.widget.GridView grid = grids.get(tabs.getCurrentItem());
        // getView builds a view for position 0, which is passed as the clicked view so the
        // listener sees a real item.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A RoboMenuItem with the next-tick id stands for the action-bar tap that confirms the
        // sticker.
        sticker.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_next_tick));
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy(); // it finished: its bus listeners go, as on a phone
        shadowOf(editor).receiveResult(toSticker, shadowOf(sticker).getResultCode(), shadowOf(sticker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The editor's project is read again after it received the sticker screen's result.
        MediaDatabase edited = ReflectionHelpers.getField(editor, "mediaDatabase");
        assertEquals(1, edited.getStickerList().size());
        // The path is the assertion message. The path must lie in the set's folder, named by id
        // 501 plus "material", under the material folder.
        assertTrue(edited.getStickerList().get(0).path, edited.getStickerList().get(0).path.startsWith(
                com.jalvomex.editor.slideshow.audio.FileManager.getMaterialDir() + java.io.File.separator + "501material"));
    }

    @Test
    public void aFontDownloadsIntoTheFontsFolderAndTheTextEditorListsIt() throws Exception {
        VideoEditorApplication.scanFonts(null); // as the splash does: the font SDK gets the app's font folder
        MaterialCategoryActivity fonts = openCategory(R.string.material_category_font);
        // Fonts sit on page 7 of the pager.
        View row = row(fonts, 7, "Roboto Condensed");
        row.findViewById(R.id.btn_download_material_item).performClick();
        // The progress pie must show right after the click, before any download has run.
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressPieView_material_item).getVisibility());
        // A row counts as downloaded only when both the button and the progress pie are GONE and
        // the state icon was made from ic_store_finish.
        assertTrue("marked downloaded", waitFor(() -> {
            try {
                // The row is looked up again on every poll, since the list may rebind its rows.
                View now = row(fonts, 7, "Roboto Condensed");
                ImageView state = now.findViewById(R.id.iv_download_state_material_item);
                return now.findViewById(R.id.btn_download_material_item).getVisibility() == View.GONE
                        && now.findViewById(R.id.progressPieView_material_item).getVisibility() == View.GONE
                        && shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.ic_store_finish;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }));
        // The saved font must have the same byte length as the file the server holds, and it is
        // saved under the font's name plus ".ttf".
        File served = new File(MaterialServer.defaultDataDir(), "res/RobotoCondensed-Regular.ttf");
        assertEquals(served.length(), new File(FileManager.getFontsDir(), "Roboto Condensed.ttf").length());
        // the font scan that the text editor's font list reads finds it
        final List<String> listed = new ArrayList<>();
        // Each font name the scan finds is collected. A failure adds nothing, so it shows up as
        // the timeout below.
        VideoEditorApplication.scanFonts(new FontScanCallBack() {
            @Override
            public void onSuccess(List<Font> found) {
                for (Font f : found) {
                    listed.add(f.getFontName());
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
        assertTrue("listed", waitFor(() -> listed.contains("Roboto Condensed")));
    }

    /** The new-material mark on the store home's row of the category. */
    private int marker(int title) {
        // A fresh store home is built each time, so the mark shows the state at that moment.
        MaterialActivity store = Robolectric.buildActivity(MaterialActivity.class).setup().visible().get();
        // idle runs posted updates before the row's mark is read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = shown(store.getWindow().getDecorView(), store.getString(title));
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.master_marker).getVisibility();
    }

    @Test
    public void theVersionCheckMarksNewMaterialsUntilTheCategoryIsOpened() throws Exception {
        // HomeFragment runs this request and stores the versions; it can't start here (its ad SDK's
        // hidden strings), so its callback's first line is taken over as it stands
        final String[] reply = new String[1];
        MaterialVersionChecker.requestMaterialVersion(app, new AppStartConfigLoader.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                reply[0] = String.valueOf(data);
            }

            @Override
            public void onFailed(String error) {
                reply[0] = error;
            }
        });
        assertTrue(waitFor(() -> reply[0] != null));
        // The reply is parsed as JSON, and its themeVerCode becomes the static count the store
        // home reads.
        MaterialVersionChecker.successCount = new JSONObject(reply[0]).getInt("themeVerCode");
        // The local store data answers with theme version 2.
        assertEquals(2, MaterialVersionChecker.successCount);

        // Before the category is opened, its row shows the mark.
        assertEquals(View.VISIBLE, marker(R.string.material_category_theme));
        MaterialCategoryActivity themes = openCategory(R.string.material_category_theme);
        // Opening the category once clears the mark for the next store home.
        assertEquals(View.GONE, marker(R.string.material_category_theme));
        // the new items themselves carry the server's "new" mark
        assertEquals(View.VISIBLE, row(themes, 0, "Sunny Day").findViewById(R.id.iv_new_material_item).getVisibility());
    }

    /** Waits for the download that the click queued, runs the service it started as the system would. */
    private void runQueuedDownload() throws Exception {
        // The service start is only recorded by the shadow application, and nothing runs it. The
        // loop waits until the click's recorded start shows up.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedService() != null));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloaderService.class.getName(), started.getComponent().getClassName());
        // The service is created and one start command is delivered with flags 0 and start id 1,
        // which is how the system would run it.
        Robolectric.buildService(FileDownloaderService.class, started).create().startCommand(0, 1);
    }

    /** The server replacement's store data, to be changed and served by {@link #serve}. */
    private static com.google.gson.JsonObject storeData() throws Exception {
        // A fresh parse is made on each call, so a test can change the data without touching the
        // server's files.
        return com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                new File(MaterialServer.defaultDataDir(), "store.json").toPath()), "UTF-8")).getAsJsonObject();
    }

    /** Restarts the server replacement on the given store data, and points the app at it. */
    private void serve(com.google.gson.JsonObject store) throws Exception {
        // Each call writes to a new temporary folder, leaving the default data folder unchanged.
        File data = java.nio.file.Files.createTempDirectory("store").toFile();
        java.nio.file.Files.write(new File(data, "store.json").toPath(), store.toString().getBytes("UTF-8"));
        // The old server is stopped before the new one starts.
        server.stop();
        server = new MaterialServer(data).start(0);
        // The same two steps as in startServer are repeated, since the restarted server has its
        // own base URL.
        ConfigServer.setBaseUrl(server.baseUrl());
        VSCommunityConfig.SERVE_URL = ConfigServer.getVSZoneUrl();
    }
}
