/*
 * Builds a grid of transitions from the parallel arrays and writes the tapped transition's index
 * into clips of the project passed in as "serializableImgData". Each tap is applied at once
 * through applyTransition, which reads the "apply to all" check box at the moment of the tap.
 * Several taps simply overwrite one another. The OK button returns the edited project with
 * RESULT_OK.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.jalvomex.editor.slideshow.R;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor's transition tool: picks the transition out of the current clip, or out of every
 * clip, and hands the project back. Entry i of the arrays below is transition i (0 none).
 */
public class ConfigTransActivity extends BaseActivity {
    /**
     * The three arrays are parallel and must keep the same order and length: the grid size comes
     * from transIconIds.length, transNameIds is read with the same index, and a shorter names
     * array would throw during onCreate.
     */
    public static int[] transIconIds = {R.drawable.trans_none, R.drawable.trans_clock, R.drawable.trans_iris,
            R.drawable.trans_dissolution, R.drawable.trans_shutters, R.drawable.trans_dissolve,
            R.drawable.trans_reduce, R.drawable.trans_right, R.drawable.trans_white, R.drawable.trans_black};
    public static int[] transNameIds = {R.string.trans_none, R.string.trans_clock, R.string.trans_iris,
            R.string.trans_dissolution, R.string.trans_shutters, R.string.trans_dissolve,
            R.string.trans_reduce, R.string.trans_right, R.string.trans_white, R.string.trans_black};
    /** Analytics keys of the transitions, read by the share screen. */
    public static String[] transOutputKeys = {
			  
				"OUTPUT_TRANS_NONE",				
				"OUTPUT_TRANS_CLOCK", 
				"OUTPUT_TRANS_IRIS_INOUT",
				"OUTPUT_TRANS_DISSOLUTION", 
				"OUTPUT_TRANS_SHUTTERS",
				"OUTPUT_TRANS_DISSOLVE",
				"OUTPUT_TRANS_REDUCE",
				"OUTPUT_TRANS_RIGHT",
				"OUTPUT_TRANS_WHITE",
				"OUTPUT_TRANS_BLACK",
    };

    private MediaDatabase mediaDatabase;
    private int clipIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_trans);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        // Index of the clip the editor is on; without the extra it is 0, so a single-clip change
        // hits the first clip.
        clipIndex = getIntent().getIntExtra("editorClipIndex", 0);
        List<Map<String, Object>> items = new ArrayList<>();
        // One map per grid cell, in array order; SimpleAdapter binds "icon" to the image view and
        // "name" to the text view by matching positions in the two key and id arrays.
        for (int i = 0; i < transIconIds.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("icon", transIconIds[i]);
            item.put("name", getString(transNameIds[i]));
            items.add(item);
        }
        final GridView grid = (GridView) findViewById(R.id.gv_trans);
        grid.setAdapter(new SimpleAdapter(this, items, R.layout.item_trans,
                new String[]{"icon", "name"}, new int[]{R.id.iv_trans_icon, R.id.tv_trans_name}));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position equals the transition index because items follows array order. The
                // check box is read on each tap, so toggling it later leaves clips already set
                // unchanged.
                applyTransition(position, ((CheckBox) findViewById(R.id.cb_trans_all)).isChecked());
            }
        });
        ((Button) findViewById(R.id.bt_trans_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("serializableImgData", mediaDatabase);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /** Sets transition index on the current clip, or on every clip when toAll is set. */
    void applyTransition(int index, boolean toAll) {
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        // With toAll false and a clipIndex outside the list, no clip changes, yet the project's
        // current value below is still set.
        for (int i = 0; i < clips.size(); i++) {
            if (toAll || i == clipIndex) {
                // index and transId get the same number, so transition i in the arrays is also
                // stored as id i.
                clips.get(i).fxTransEntityNew.index = index;
                clips.get(i).fxTransEntityNew.transId = index;
            }
        }
        // Stores the chosen index on the project as well, even when no clip matched.
        mediaDatabase.setTR_CURRENT_VALUES(index);
    }
}
