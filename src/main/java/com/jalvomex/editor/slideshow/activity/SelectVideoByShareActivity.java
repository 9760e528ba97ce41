/*
 * Lists the video files found in the app's output directories so the user can pick one to share.
 * onCreate binds the toolbar and list, then loadVideos scans the first output directory and, when
 * the application reports two SD cards, the second one too. Each non-empty mp4, 3gp or m4v file
 * becomes one map with the keys icon, name, path, size and lastmodified. The combined list is
 * sorted newest first by ModifiedTimeComparator and handed to MyStudioVideosAdapter in ClientShare
 * mode, or the empty-state text is shown when nothing was found. initViews must run before
 * loadVideos, because loadVideos writes to listView and emptyText.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MyStudioVideosAdapter;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SelectVideoByShareActivity extends BaseActivity {
    private Toolbar toolbar;
    private Activity activity;
    private ListView listView;
    MyStudioVideosAdapter adapter;
    private TextView emptyText;
    /**
     * Both scans fill this one list, and the adapter receives the same reference, so it also backs
     * the rows on screen.
     */
    private List<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = SelectVideoByShareActivity.this;
        setContentView(R.layout.share_export_activity);
        initViews();
        loadVideos();
    }

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(activity.getResources().getText(R.string.tv_My_video_selectvideo_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //set the back arrow drawable
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        listView = (ListView) findViewById(R.id.export_listview);
        emptyText = (TextView) findViewById(R.id.tv_no_video_selectVideo);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void loadVideos() {
        // collectVideos appends into videoList directly for the first directory.
        collectVideos(videoList, new File(FileManager.getOutputDir(1)));
        if (VideoEditorApplication.hasTwoSdCards) {
            // Any exception while reading or creating the second directory is caught here, so the
            // screen still shows what the first scan found.
            try {
                String recordAPPDir = FileManager.getOutputDir(2);
                if (FileUtil.isFileExist(recordAPPDir)) {
                    // Second-card results are gathered separately and appended after the
                    // first-card entries; the sort below then merges both sets by time.
                    List<HashMap<String, String>> files = new ArrayList<HashMap<String, String>>();
                    collectVideos(files, new File(recordAPPDir));
                    if (files != null && files.size() > 0) {
                        videoList.addAll(files);
                    }
                } else {
                    // A missing second directory is created and contributes no videos on this
                    // pass.
                    FileUtil.makeDirs(recordAPPDir);
                }
            } catch (Exception e) {
            }
        }
        if (videoList != null && videoList.size() > 0) {
            ModifiedTimeComparator modifiedTimeComparator = new ModifiedTimeComparator();
            Collections.sort(videoList, modifiedTimeComparator);
            // The adapter is built once and reused if loadVideos runs again.
            if (adapter == null) {
                adapter = new MyStudioVideosAdapter(activity, videoList, MyStudioVideosAdapter.ViewMode.ClientShare, false);
            }
            listView.setAdapter(adapter);

        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * listFiles is called only for its filter callback, which collects matches into the passed
     * list as a side effect; the returned array is not used. A name containing a dot is judged
     * only by its extension, while a dotless directory is scanned recursively into the same list.
     */
    private void collectVideos(final List<HashMap<String, String>> videoList, File pathDir) {
        pathDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File entry) {
                String name = entry.getName();
                if (name.indexOf('.') != -1) {
                    String extension = FileUtil.getExtension(name);
                    if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("3gp")
                            || extension.equalsIgnoreCase("m4v")) {
                        // Zero-length files match the extension test but are not listed.
                        if (entry.length() != 0) {
                            HashMap<String, String> thumb = new HashMap<String, String>();
                            // "icon" and "path" hold the same absolute path.
                            thumb.put("icon", entry.getAbsolutePath());
                            thumb.put("name", entry.getName());
                            thumb.put("path", entry.getAbsolutePath());
                            thumb.put("size", formatSize(entry.length()));
                            // Stored as decimal millisecond text so the comparator can parse it
                            // back with Long.valueOf.
                            thumb.put("lastmodified", String.valueOf(entry.lastModified()));
                            videoList.add(thumb);
                        }
                        return true;
                    }
                } else if (entry.isDirectory()) {
                    collectVideos(videoList, entry);
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Sorts newest first: with first at 1000 and second at 2000, 2000.compareTo(1000) is positive,
     * so first goes after second. Equal times compare their equal strings and give 0, so the
     * stable Collections.sort keeps scan order. Elements that are not String maps fail the casts
     * with ClassCastException.
     */
    public class ModifiedTimeComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            HashMap<String, String> take1 = (HashMap<String, String>) first;
            HashMap<String, String> take2 = (HashMap<String, String>) second;
            String name1 = (String) take1.get("lastmodified");
            String name2 = (String) take2.get("lastmodified");
            Long m_name1 = Long.valueOf(name1);
            Long m_name2 = Long.valueOf(name2);
            int result = m_name2.compareTo(m_name1);
            if (result == 0) {
                return ((String) take1.get("lastmodified")).compareTo((String) take2.get("lastmodified"));
            } else {
                return result;
            }
        }
    }

    /**
     * Picks the unit by binary thresholds and divides by the matching power of 1024. The "#.00"
     * pattern always prints two decimals: 500 gives "500.00B", 1536 gives 1536/1024 = 1.5, printed
     * as "1.50K", and 5242880 gives "5.00M".
     */
    public String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {//B
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {//K
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {//M
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {//G
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }
}
