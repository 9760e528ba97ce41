/*
 * Collects chosen media paths and routes them to the next screen. onCreate reads the load, editor
 * and bottom options with defaults, registers on bus channel 30 and adds the album fragment only
 * on a fresh start. Each bus message carries an album position; showAlbum then swaps the fragment
 * for a checkable file list. selectedPaths gathers picks across albums and from an outside picker.
 * goOn either opens a trim screen with the first path, or adds every path to a project and returns
 * it or starts EditorActivity. The listener is removed in onDestroy.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.fragment.EditorChooseFragment;
import com.jalvomex.editor.slideshow.tool.AlbumInfo;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.ImageDetailInfo;
import com.jalvomex.editor.slideshow.util.FileUtil;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The media chooser that the home tiles and the editor open. EditorChooseFragment lists the albums
 * of MediaStore; a tap on an album (bus channel 30) lists its images and videos here, and the
 * chosen files go on as the "editortype" extra says: into a new MediaDatabase for the editor, back
 * to the editor that asked for more clips ("type" "output"), or to the trim tools.
 */
public class EditorChooseActivityTab extends BaseActivity {
    /** True while the chooser adds clips to a project the editor handed in. */
    public static boolean fromEditor = false;
    /** Set by the camera when the chooser is opened from a recording. */
    public static boolean fromCamera = false;
    /** Tells the editor that clips were added to its project. */
    public static boolean clipsChanged = false;
    /** Set when a painted clip was added, so the album lists are read again. */
    public static boolean needRefresh = false;

    /**
     * Picks the album list in showAlbum and the filter in filterType, and is passed to addClip;
     * any value other than "video" or "image" counts as both.
     */
    private String loadType;
    /**
     * Decides goOn's route: "trim", "compress", "mp3" and "multi_trim" open a trim screen, and any
     * other value builds or extends a project.
     */
    private String editorType;
    private String bottomShow;
    private MediaDatabase mediaDatabase;
    private ProgressBar progressBar;
    private ListView clipListView;
    private TextView countText;
    /**
     * Files of the album on screen; list row i is albumItems.get(i), which the click listener
     * depends on.
     */
    private final List<ImageDetailInfo> albumItems = new ArrayList<>();
    /**
     * Paths chosen so far, kept across album switches; goOn adds clips in this order.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * The payload must be an Integer album position; any other type would throw ClassCastException
     * here.
     */
    private final MessageListener albumListener = new MessageListener() {
        @Override
        public void onMessage(BusMessage message) {
            showAlbum((Integer) message.getPayload());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_choose);
        Intent intent = getIntent();
        loadType = intent.getStringExtra("load_type") == null ? "image/video" : intent.getStringExtra("load_type");
        editorType = intent.getStringExtra("editortype") == null ? "editor_video" : intent.getStringExtra("editortype");
        bottomShow = intent.getStringExtra("bottom_show") == null ? "true" : intent.getStringExtra("bottom_show");
        // fromEditor is static and rewritten on every create, so the chooser opened last decides
        // its value.
        fromEditor = "output".equals(intent.getStringExtra("type"));
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");

        progressBar = (ProgressBar) findViewById(R.id.pb_editor_choose);
        clipListView = (ListView) findViewById(R.id.lv_editor_choose_clips);
        countText = (TextView) findViewById(R.id.tv_editor_choose_count);
        clipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = albumItems.get(position).filePath;
                // The list toggles the row's check before this listener runs, so a checked row is
                // a new pick and an unchecked one a removal of that path.
                if (clipListView.isItemChecked(position)) {
                    selectedPaths.add(path);
                } else {
                    selectedPaths.remove(path);
                }
                countText.setText(getString(R.string.editor_choose_count, selectedPaths.size()));
            }
        });
        ((Button) findViewById(R.id.bt_editor_choose_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn();
            }
        });
        countText.setText(getString(R.string.editor_choose_count, 0));
        MessageBus.getInstance().addListener(30, albumListener);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second album fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_editor_choose_albums, EditorChooseFragment.newInstance(loadType, filterType(), editorType, bottomShow, false))
                    .commit();
        }
    }

    // 0 lists images and videos, 1 videos only and 2 images only.
    private int filterType() {
        // For example "video" gives 1, "image" gives 2, and the default "image/video" or any other
        // string gives 0.
        if ("video".equals(loadType)) {
            return 1;
        }
        return "image".equals(loadType) ? 2 : 0;
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    // The fragment keeps the album list of each load type on MainActivity.
    private void showAlbum(int position) {
        // Each load type reads its own album list: "video" uses queuedItems, "image"
        // completedItems, and anything else pendingItems.
        List<AlbumInfo> albums = "video".equals(loadType) ? MainActivity.queuedItems
                : "image".equals(loadType) ? MainActivity.completedItems : MainActivity.pendingItems;
        // A missing list or a position past its end leaves the current view as it is.
        if (albums == null || position >= albums.size()) {
            return;
        }
        albumItems.clear();
        albumItems.addAll(albums.get(position).images);
        List<String> names = new ArrayList<>();
        for (ImageDetailInfo item : albumItems) {
            names.add(new File(item.filePath).getName());
        }
        clipListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Re-checks files picked on earlier visits, so a selection survives leaving and reopening
        // an album.
        for (int i = 0; i < albumItems.size(); i++) {
            clipListView.setItemChecked(i, selectedPaths.contains(albumItems.get(i).filePath));
        }
        clipListView.setVisibility(View.VISIBLE);
        findViewById(R.id.fl_editor_choose_albums).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the file list for the album fragment, and only a second press closes
        // the chooser.
        if (clipListView.getVisibility() == View.VISIBLE) {
            clipListView.setVisibility(View.GONE);
            findViewById(R.id.fl_editor_choose_albums).setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    private void goOn() {
        if (selectedPaths.isEmpty()) {
            EdToastUtil.showToast(R.string.editor_choose_none, -1, 0);
            return;
        }
        if (editorType.equals("trim") || editorType.equals("compress") || editorType.equals("mp3")
                || editorType.equals("multi_trim")) {
            // Trim routes take only the first chosen path; any further picks are dropped.
            String path = selectedPaths.get(0);
            Intent intent = new Intent(this, editorType.equals("multi_trim") ? TrimMultiSelectClipActivity.class : TrimActivity.class);
            ArrayList<String> videos = new ArrayList<>();
            videos.add(path);
            // "mp3" opens TrimActivity in "trim" mode and adds "trimaudio" 1; "multi_trim" opens
            // TrimMultiSelectClipActivity.
            intent.putExtra("editor_type", editorType.equals("mp3") ? "trim" : editorType);
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", videos);
            intent.putExtra("name", new File(path).getName());
            intent.putExtra("path", path);
            if (editorType.equals("mp3")) {
                intent.putExtra("trimaudio", 1);
            }
            startActivity(intent);
            finish();
            return;
        }
        // Clips join the handed-in project only when the chooser was opened with type "output" and
        // a project came along; otherwise a fresh project is made in the output directory, which
        // makeDirs creates first.
        boolean addToProject = fromEditor && mediaDatabase != null;
        if (!addToProject) {
            String outputDirPath = FileManager.getOutputDir(3);
            FileUtil.makeDirs(outputDirPath);
            mediaDatabase = new MediaDatabase(outputDirPath, FileManager.getTempDir());
        }
        // Comparing the clip count before and after shows whether any file was actually added.
        int before = mediaDatabase.getClipArray().size();
        for (String path : selectedPaths) {
            // Result 1 shows the too-big toast, 2 or 3 the format toast, and 4 the clip-limit
            // toast and stops adding the remaining paths; other values show nothing.
            int result = mediaDatabase.addClip(path, loadType, true);
            if (result == 1) {
                EdToastUtil.showToast(R.string.too_big_video);
            } else if (result == 2 || result == 3) {
                EdToastUtil.showToast(R.string.unregnizeformat);
            } else if (result == 4) {
                EdToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                break;
            }
        }
        // When no file was added the chooser stays open with its selection; for example, two
        // unreadable files leave the count equal to before and nothing is returned.
        if (mediaDatabase.getClipArray().size() == before) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", mediaDatabase);
        // In the add case the caller receives the same project with its new clips, and
        // clipsChanged tells the editor to reload them.
        if (addToProject) {
            clipsChanged = true;
            setResult(RESULT_OK, intent);
        } else {
            intent.setClass(this, EditorActivity.class);
            intent.putExtra("load_type", loadType);
            intent.putExtra("is_from_editor_choose", true);
            intent.putExtra("editortype", editorType);
            // a theme applied from the material store
            intent.putExtra("apply_new_theme_id", getIntent().getIntExtra("apply_new_theme_id", 0));
            startActivity(intent);
        }
        // Finishing in both cases keeps the chooser off the back stack.
        finish();
    }

    // 1001: a file picked in another app (the album list's footer) joins the chosen clips.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is checked first because a cancelled pick can return null; the path is resolved for
        // every request but used only for 1001.
        String path = data == null ? null : FileUtil.getPathFromUri(this, data.getData());
        // Duplicate paths are skipped, so the count shown equals the number of distinct files.
        if (requestCode == 1001 && resultCode == RESULT_OK && path != null && !selectedPaths.contains(path)) {
            selectedPaths.add(path);
            countText.setText(getString(R.string.editor_choose_count, selectedPaths.size()));
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the same listener instance from channel 30 stops the bus from calling into a
        // destroyed activity.
        MessageBus.getInstance().removeListener(30, albumListener);
        super.onDestroy();
    }
}
