/*
 * Keeps one MediaDatabase as shared state for the whole screen, and every change goes through it.
 * The add button sends the project to MusicActivityNew. onActivityResult takes back a returned
 * project if one comes, then places the picked SoundEntity through addSound. refreshList rebuilds
 * the list from the project's sound list after each add or delete, so list rows always match sound
 * indices.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.jalvomex.editor.slideshow.R;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's multi-music tool: the project's music tracks with the span each one plays on the
 * project. Add picks a sound in MusicActivityNew and lays it from the editor's play position to
 * the end; delete drops the selected track; OK hands the project back with result code 2.
 */
public class ConfigMusicActivity extends BaseActivity {
    /**
     * Used both as the request code and as the RESULT_CODE extra; onActivityResult ignores any
     * result whose request code differs.
     */
    private static final int REQUEST_MUSIC = 12;

    private MediaDatabase mediaDatabase;
    /**
     * Editor play position in milliseconds: the float seconds of "editorRenderTime" times 1000,
     * truncated, so 2.5 gives 2500 and a missing extra gives 0.
     */
    private int startMs;
    private ListView soundList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_music);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        startMs = (int) (getIntent().getFloatExtra("editorRenderTime", 0.0f) * 1000);
        soundList = (ListView) findViewById(R.id.lv_conf_music);
        // Single choice makes getCheckedItemPosition in the delete handler return the one checked
        // row, or a negative value when none is checked.
        soundList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        refreshList();
        ((Button) findViewById(R.id.bt_conf_music_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfigMusicActivity.this, MusicActivityNew.class);
                intent.putExtra("REQUEST_CODE", REQUEST_MUSIC);
                intent.putExtra("RESULT_CODE", REQUEST_MUSIC);
                intent.putExtra("serializableImgData", mediaDatabase);
                startActivityForResult(intent, REQUEST_MUSIC);
            }
        });
        ((Button) findViewById(R.id.bt_conf_music_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = soundList.getCheckedItemPosition();
                // The range check covers both no selection and a position left over from a list
                // longer than the current sound list.
                if (index >= 0 && index < mediaDatabase.getSoundList().size()) {
                    mediaDatabase.getSoundList().remove(index);
                    // Rebuilding the adapter keeps row positions equal to sound-list indices,
                    // which the next delete relies on.
                    refreshList();
                }
            }
        });
        ((Button) findViewById(R.id.bt_conf_music_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("serializableImgData", mediaDatabase);
                setResult(2, data);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_MUSIC || data == null) {
            return;
        }
        // A returned project replaces the local one; when none comes back, the current project is
        // kept and the sound is added to it.
        MediaDatabase returned = (MediaDatabase) data.getSerializableExtra("serializableImgData");
        if (returned != null) {
            mediaDatabase = returned;
        }
        SoundEntity sound = (SoundEntity) data.getSerializableExtra("item");
        if (sound != null) {
            addSound(sound);
        }
        // Runs even when no sound came back, so the list reflects a replaced project.
        refreshList();
    }

    /** Lays sound from the play position to the project's end. */
    void addSound(SoundEntity sound) {
        // Clamping keeps the start no later than the end. For example, play position 90000 on a
        // project of 60000 gives start 60000 and end 60000, a zero-length span.
        sound.gVideoStartTime = Math.min(startMs, mediaDatabase.getTotalDuration());
        sound.gVideoEndTime = mediaDatabase.getTotalDuration();
        mediaDatabase.addSoundEntity(sound);
    }

    private void refreshList() {
        List<String> names = new ArrayList<>();
        for (SoundEntity sound : mediaDatabase.getSoundList()) {
            // Each row shows the name and the span formatted as minutes and seconds; row i is
            // sound i.
            names.add(sound.name + "  " + SystemUtility.getTimeMinSecFormt(sound.gVideoStartTime)
                    + " - " + SystemUtility.getTimeMinSecFormt(sound.gVideoEndTime));
        }
        soundList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
    }
}
