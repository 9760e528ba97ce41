/*
 * Lets the user reorder and delete the clips of the project passed in the intent. Each edit
 * changes the clip array in place, calls updateIndex, then rebuilds the single-choice list with
 * the affected clip checked. The caller gets the edited project only through the OK button;
 * leaving any other way sets no result.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.jalvomex.editor.slideshow.R;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's clip tool: the project's clips in order, where the selected clip can be moved up
 * or removed; OK hands the project back under "serializableImgData".
 */
public class EditorClipActivity extends BaseActivity {
    /** Progress of a running reverse export, and whether the user stopped it. */
    public static int reverseProgress = 0;
    public static boolean reverseStopping = false;

    private MediaDatabase mediaDatabase;
    private ListView clipList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_clip);
        // Every edit below mutates this object, and only the OK button hands it back to the
        // caller.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        clipList = (ListView) findViewById(R.id.lv_editor_clips);
        clipList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // "editorClipIndex" preselects a clip, defaulting to the first one.
        refreshList(getIntent().getIntExtra("editorClipIndex", 0));
        ((Button) findViewById(R.id.bt_clip_up)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked this is ListView.INVALID_POSITION (-1), which the range
                // checks in moveUp and delete reject.
                int index = clipList.getCheckedItemPosition();
                if (moveUp(index)) {
                    // The check follows the moved clip to its new slot; for example, moving index
                    // 3 up checks index 2.
                    refreshList(index - 1);
                }
            }
        });
        ((Button) findViewById(R.id.bt_clip_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = clipList.getCheckedItemPosition();
                if (delete(index)) {
                    // Checks the clip before the removed one; deleting index 0 keeps index 0
                    // checked, which is now the former second clip.
                    refreshList(Math.max(0, index - 1));
                }
            }
        });
        ((Button) findViewById(R.id.bt_clip_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("serializableImgData", mediaDatabase);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Rebuilds the adapter from scratch, labelling each clip with its file name and its duration
     * divided by 1000 plus "s", so 2500 shows as "2.5s".
     */
    private void refreshList(int checked) {
        List<String> names = new ArrayList<>();
        for (MediaClip clip : mediaDatabase.getClipArray()) {
            names.add(new File(clip.path).getName() + "  " + clip.duration / 1000.0f + "s");
        }
        clipList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        if (checked < names.size()) {
            clipList.setItemChecked(checked, true);
        }
    }

    /** Swaps clip index with the one before it. */
    boolean moveUp(int index) {
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        if (index < 1 || index >= clips.size()) {
            return false;
        }
        // Remove-then-insert swaps a clip with its predecessor: [A,B,C] at index 2 becomes
        // [A,C,B].
        clips.add(index - 1, clips.remove(index));
        mediaDatabase.updateIndex();
        return true;
    }

    /** Removes clip index; the last clip stays. */
    boolean delete(int index) {
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        // Besides the bounds check, a lone clip can't be deleted, so the project never becomes
        // empty and the list stays unchanged.
        if (index < 0 || index >= clips.size() || clips.size() < 2) {
            return false;
        }
        clips.remove(index);
        mediaDatabase.updateIndex();
        return true;
    }
}
