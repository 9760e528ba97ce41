/*
 * Lists audio files recorded in the system media store whose folder path contains the app's own
 * folder, newest first, and shows them in a list with an empty-state layout as fallback. The
 * activity does one query when created, builds one ImageDetailInfo per matching row and passes the
 * whole list to MusicListAdapter. The adapter calls back through onListEmpty when its list runs
 * out, so the activity can hide the list. Views must exist before the query runs, because the
 * query writes to the adapter and switches view visibility.
 */
package com.jalvomex.editor.slideshow.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MusicListAdapter;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.tool.ImageDetailInfo;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the adapter's list-changed listener so the adapter can switch the screen to
 * the empty layout without holding the views itself.
 */
public class MyNewMp3Activity extends BaseActivity implements MusicListAdapter.OnListChangedListener {
    private Toolbar toolbar;//工具
    private MusicListAdapter audioAdapter;//音频适配器
    private List<ImageDetailInfo> audioList = new ArrayList<ImageDetailInfo>();//音频存储的集合
    private ListView draftListView;//列表显示控件
    private LinearLayout emptyLayout;//列表为空时显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_new_mp3);
        // Must run after initViews: the query fills audioAdapter and toggles emptyLayout and
        // draftListView, which are null before it.
        initViews();
        loadAudioData();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.home_mp3_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        draftListView = (ListView) findViewById(R.id.draftbox_listview);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_my_studio_null);
        audioAdapter = new MusicListAdapter(this, this);
        draftListView.setAdapter(audioAdapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * 加载本地音频数据
     */
    private void loadAudioData() {
        queryAudioFiles();
    }

    /**
     * 从系统数据库中查询音乐文件
     */
    private void queryAudioFiles() {
        // 设置查询目录
        String dirFilter = File.separator + FileManager.dcimAppDir;
        // 获取相关列
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "" + MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
        try {
            if (cursor.moveToFirst()) {
                do {
                    // 音频文件路径
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                    // The folder is the path up to its last slash, e.g.
                    // "/storage/emulated/0/Music/a.mp3" gives "/storage/emulated/0/Music";
                    // contains() also accepts any deeper folder that holds the filter text.
                    String videoDir = path.substring(0, path.lastIndexOf("/"));
                    // 仅仅加载app存储目录下的音频文件
                    if (videoDir != null && videoDir.contains(dirFilter)) {
                        // 音频Id
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                        long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                        // The list adapter reads the display name from mimeType, the file from
                        // filePath, the duration from startTime and the date (s) from endTime.
                        ImageDetailInfo info = new ImageDetailInfo();
                        info.imageId = id;
                        info.filePath = path;
                        info.endTime = dateModified;
                        info.startTime = duration;
                        // Keeps the text before the last dot, e.g. "song.mp3" becomes "song".
                        info.mimeType = name == null ? "" : name.substring(0, name.lastIndexOf("."));
                        info.title = TimeUtil.formatDate(info.endTime);
                        // Rows with zero or negative duration and names that FileUtil ignores are
                        // read but never added.
                        if (info.startTime > 0 && !FileUtil.isIgnoredFile(name)) {
                            audioList.add(info);
                        }
                    }
                } while (cursor.moveToNext());
            }

            // Reached only if the whole scan finished; an exception skips it and goes straight to
            // the catch.
            audioAdapter.setItems(audioList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // Runs on success and after a caught exception alike, so the screen always ends in one
            // of the two states: list shown when anything was collected, empty layout otherwise.
            if (audioList != null && audioList.size() != 0) {
                emptyLayout.setVisibility(View.GONE);
                draftListView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                draftListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key first notifies the application, then falls through to default handling,
            // which ends in onBackPressed and finish.
            VideoEditorApplication.exitActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onListEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        draftListView.setVisibility(View.GONE);
    }
}
