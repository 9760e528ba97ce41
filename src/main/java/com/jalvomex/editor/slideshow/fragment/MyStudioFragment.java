/*
 * Lists the user's saved videos from the VideoDao in pages of ten. When an ad provider reports a
 * loaded ad, it inserts one native ad row, and a long press starts batch selection and deletion.
 * The first page loads once the view exists and the fragment is visible. Database work runs on
 * plain threads, and results come back through handler so the views are updated on the main
 * thread. On first run with an empty database, the output folders are scanned and each video found
 * is inserted. Scrolling to the bottom fetches further pages while pageCount allows, with adOffset
 * subtracted so the ad row does not shift database offsets. Batch actions come from this
 * fragment's buttons and from MessageBus channels 26 and 27, and selection changes are announced
 * on channels 24 and 25.
 */
package com.jalvomex.editor.slideshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobvista.msdk.out.Campaign;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MyStudioVideosAdapter2;
import com.jalvomex.editor.slideshow.activity.EditorChooseActivityTab;
import com.jalvomex.editor.slideshow.activity.MainActivity;
import com.jalvomex.editor.slideshow.ads.BaiduAdMyVideo;
import com.jalvomex.editor.slideshow.ads.BatMobiMyStudio;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdForMyStudio;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.control.MediaScanner;
import com.jalvomex.editor.slideshow.media.BitmapRotator;
import com.jalvomex.editor.slideshow.gsonentity.MyStudioBatchDeleteInfo;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import org.xvideo.videoeditor.database.VideoDao;
import org.xvideo.videoeditor.database.VideoInfo;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;

@SuppressLint("ValidFragment")
public class MyStudioFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code passed to the host activity by startForResult; it stays -1 unless a caller
     * assigns it, and a negative code makes Android start the activity without delivering a
     * result.
     */
    public int requestCode = -1;
    private MyStudioVideosAdapter2 adapter;
    private ListView listView;
    private Activity activity;
    private LinearLayout emptyLayout;
    private TextView createOneText;
    private ProgressBar progressBar;
    /**
     * Rows per database page; the first load and every scroll load each request this many.
     */
    private int pageSize = 10;
    /**
     * Total database pages, computed as the ceiling of count / pageSize; while it is 1, onScroll
     * never loads more. Example: 23 videos give 23 % 10 = 3, so 2 + 1 = 3 pages.
     */
    private int pageCount = 1;
    /**
     * Cleared when a scroll load starts and set again by handler after the page is appended, so
     * only one scroll load runs at a time.
     */
    private boolean canLoadMore = true;
    private View footerView;
    private VideoDao videoDatabase;
    private boolean loadingStarted;
    /**
     * Subtracted from list positions when computing database offsets; once an ad row is inserted
     * it stays 1 for the life of the fragment.
     */
    private int adOffset = 0;//如果有广告，则会偏移一个
    /**
     * loadVideos needs both viewCreated and visibleToUser, so whichever of onCreateView and
     * setUserVisibleHint comes second starts the first load.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    /**
     * Entered by a long press and left through cancelBatch; each new adapter is given this value,
     * so a reload keeps the mode.
     */
    public boolean batchMode = false;
    /**
     * Row that started batch mode. onItemLongClick returns false, so Android also delivers a click
     * for that row; the click is ignored once, and the field then resets to -1.
     */
    private int longPressPosition;
    //选中的视频列表,用于批量选中
    final List<VideoInfo> selectedItems = new ArrayList<>();

    private List<VideoInfo> videoList = new ArrayList<>();//用于显示的视频数据

    private Campaign mobvistaCampaign = null;

    /**
     * A single receiver instance, so the same object is added in registerEvents and removed in
     * unregisterEvents.
     */
    private EventReceiver eventReceiver = new EventReceiver();

    /**
     * Bound to the looper of the thread that constructs the fragment, normally the main thread;
     * what=100 messages carry a page of VideoInfo to append, and the Runnables posted by
     * loadVideos also run here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            List<VideoInfo> addList = (List<VideoInfo>) msg.obj;
            videoList.addAll(addList);
            adapter.replaceVideos(videoList);
            adapter.notifyDataSetChanged();
            // The footer was added by onScroll while a page loads; it is removed once the page
            // arrives, and canLoadMore then allows the next load.
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            canLoadMore = true;

        }
    };

    @Override
    public void onAttach(Activity activity) {
        // Resetting loadingStarted lets a re-attached fragment load again the next time it becomes
        // visible.
        this.activity = activity;
        loadingStarted = false;
        super.onAttach(activity);
    }

    private void loadVideos() {
        // Does nothing until the view is built and the fragment is visible, since the callbacks
        // touch listView, emptyLayout and progressBar.
        if (viewCreated && visibleToUser) {
            loadVideosAsync(activity, new AppStartConfigLoader.ResultCallback() {
                @Override
                public void onSuccess(final Object value) {
                    // onSuccess runs on the loader thread, so the list changes and view updates
                    // are posted to handler.
                    final List<VideoInfo> list = (List<VideoInfo>) value;
                    handler.post(new Runnable() {
                        public void run() {
                            // Only the first loaded provider, checked in the order Facebook,
                            // Baidu, BatMobi, gets a slot; each branch inserts one placeholder
                            // VideoInfo with adType 1, 3 or 4 respectively.
                            if (FaceBookNativeAdForMyStudio.getInstace().isLoaded()) {
                                if (list.size() >= 1) {
                                    // The ad goes at a random index starting at 1. With 2 videos,
                                    // 1 + (int)(random * 2) gives 1 or 2, and adding at 2 appends.
                                    // With 10 videos it lands at 1 to 4, so it never comes before
                                    // the first video.
                                    int index = 1;
                                    adOffset = 1;
                                    if (list.size() <= 3) {
                                        index += (int) (Math.random() * list.size());
                                    } else {
                                        index += (int) (Math.random() * 4);
                                    }
                                    VideoInfo videoInfo = new VideoInfo();
                                    videoInfo.adType = 1;
                                    list.add(index, videoInfo);
                                }
                            } else if (BaiduAdMyVideo.getInstance().isLoaded()) {
                                if (list.size() >= 1) {
                                    int index = 1;
                                    adOffset = 1;
                                    if (list.size() <= 3) {
                                        index += (int) (Math.random() * list.size());
                                    } else {
                                        index += (int) (Math.random() * 4);
                                    }
                                    VideoInfo videoInfo = new VideoInfo();
                                    videoInfo.adType = 3;
                                    list.add(index, videoInfo);
                                }
                            } else if (BatMobiMyStudio.getInstance().isLoaded()) {
                                if (list.size() >= 1) {
                                    int index = 1;
                                    adOffset = 1;
                                    if (list.size() <= 3) {
                                        index += (int) (Math.random() * list.size());
                                    } else {
                                        index += (int) (Math.random() * 4);
                                    }
                                    VideoInfo videoInfo = new VideoInfo();
                                    videoInfo.adType = 4;
                                    list.add(index, videoInfo);
                                }
                            }
                            videoList = list;
                            // The empty layout shows when no rows came back; videoList here is the
                            // loaded list, ad row included.
                            if (videoList != null && videoList.size() != 0) {
                                emptyLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                            // A fresh adapter is built on each load, carrying the current
                            // batchMode and the DAO.
                            adapter = new MyStudioVideosAdapter2(activity, videoList, MyStudioFragment.this, MyStudioVideosAdapter2.ListMode.Normal, batchMode, videoDatabase);
                            listView.setAdapter(adapter);
                            // Removes the footer added in onCreateView, so it only reappears
                            // during scroll loads.
                            listView.removeFooterView(footerView);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onFailed(String msg) {
                    // Called from the loader thread, so views are updated on the main thread
                    handler.post(new Runnable() {
                        public void run() {
                            // A failure switches to the empty layout only when nothing is shown
                            // yet; rows already listed stay.
                            if (videoList == null || videoList.size() == 0) {
                                progressBar.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs the first-page query on a new thread and reports through callback from that thread; any
     * exception, including one from the folder scan, ends in onFailed.
     */
    private void loadVideosAsync(final Context context, final AppStartConfigLoader.ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int nums = videoDatabase.getCount();
                    // The folder scan runs only while the UserInfoPrefs flag is unset and the
                    // database is empty; the flag is set afterwards, so later loads skip the scan.
                    if (!UserInfoPrefs.isMyVideoDataInit(context) && nums == 0) {
                        scanVideoFolders();
                        UserInfoPrefs.setMyVideoDataInit(context, true);
                    }
                    List<VideoInfo> list = videoDatabase.getVideos(0, pageSize);
                    callback.onSuccess(list);
                    // pageCount is updated after the callback, and only when the first page came
                    // back full; a short first page leaves it at its current value, initially 1,
                    // which keeps scroll loading off.
                    if (list.size() >= pageSize) {
                        nums = videoDatabase.getCount();
                        pageCount = nums % pageSize == 0 ? nums / pageSize : nums / pageSize + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("ERROR");
                }
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bus listeners are registered here and removed in onDestroy.
        View view = inflater.inflate(R.layout.fragment_shots, null);
        registerEvents();
        FaceBookNativeAdForMyStudio.getInstace().setFirstShowAd(true);
        listView = (ListView) view.findViewById(R.id.draftbox_listview);
        listView.setOnScrollListener(new ScrollLoadListener());
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_my_studio_null);
        createOneText = (TextView) view.findViewById(R.id.tv_create_one);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_load_videos);
        footerView = inflater.inflate(R.layout.draftbox_listview_footer, null);
        // The footer is added from the start, so it shows until the first load removes it.
        listView.addFooterView(footerView);
        // onAttach normally sets activity; getActivity is the fallback when it did not.
        if (activity == null) {
            activity = getActivity();
        }
        viewCreated = true;
        // The DAO must be set before loadVideos, whose thread uses it immediately.
        videoDatabase = VideoEditorApplication.getInstance().getVideoDao();
        loadVideos();
        setupItemListeners();
        return view;
    }

    private void setupItemListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps only matter in batch mode. Each tap toggles the row's isSelect flag, its
                // selection overlay and its membership in selectedItems, then publishes the new
                // count on channel 24 with type 0.
                if (batchMode) {
                    if (longPressPosition != position) {
                        if (videoList.get(position).isSelect == 1) {
                            view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                            videoList.get(position).isSelect = 0;
                            selectedItems.remove(videoList.get(position));
                        } else {
                            view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                            videoList.get(position).isSelect = 1;
                            selectedItems.add(videoList.get(position));
                        }
                        MyStudioBatchDeleteInfo info = new MyStudioBatchDeleteInfo();
                        info.setType(0);
                        info.setSize(selectedItems.size());
                        MessageBus.getInstance().publish(24,
                                info);
                    } else {
                        longPressPosition = -1;
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press outside batch mode vibrates for 50 ms, switches the adapter to
                // select mode, selects the pressed row and publishes the count on channel 24.
                if (!batchMode) {
                    Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(50);
                    batchMode = true;
                    adapter.setSelectMode(batchMode);
                    longPressPosition = position;
                    view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                    videoList.get(position).isSelect = 1;
                    selectedItems.add(videoList.get(position));
                    adapter.notifyDataSetChanged();
                    MyStudioBatchDeleteInfo info = new MyStudioBatchDeleteInfo();
                    info.setType(0);
                    info.setSize(selectedItems.size());
                    MessageBus.getInstance().publish(24,
                            info);
                }
                return false;
            }
        });
        createOneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chooser for a new video project, then finishes the host activity.
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session timing follows the fragment's resume and pause, reported against the host
        // activity.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    private void registerEvents() {
        MessageBus.getInstance().addListener(26,
                eventReceiver);
        MessageBus.getInstance().addListener(27,
                eventReceiver);
    }

    private void unregisterEvents() {
        MessageBus.getInstance().removeListener(26,
                eventReceiver);
        MessageBus.getInstance().removeListener(27,
                eventReceiver);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {//此Fragment可见
            visibleToUser = true;
            // loadingStarted makes the first visibility after attach trigger the load; later
            // visibility changes do not reload.
            if (!loadingStarted && activity != null) {
                loadingStarted = true;
                if (activity == null) {
                    if (getActivity() == null) {
                        return;
                    }
                    activity = getActivity();
                }
                loadVideos();
            }
        } else {//此Fragment不可见
            visibleToUser = false;
        }
        // hasBeenVisible records that the fragment has been shown at least once.
        if (isVisibleToUser && !hasBeenVisible) {
            hasBeenVisible = true;

        }
    }

    private boolean hasBeenVisible = false;

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Loads the next page when the bottom row becomes visible and more pages remain.
     */
    private final class ScrollLoadListener implements AbsListView.OnScrollListener {
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            if (pageCount > 1) {
                // lastVisiblePosition + 1 == totalItemCount means the bottom row is on screen.
                if ((listView.getLastVisiblePosition() + 1 == totalItemCount)) {
                    if (totalItemCount - adOffset > 0) {
                        int mod;
                        // Video rows shown, rounded up to pages, plus one gives the page to fetch.
                        // Example: 11 rows with adOffset 1 give 10 videos, that is 1 page, so page
                        // 2 is fetched if pageCount is at least 2.
                        if ((totalItemCount - adOffset) % pageSize == 0) {
                            mod = (totalItemCount - adOffset) / pageSize;
                        } else {
                            mod = (totalItemCount - adOffset) / pageSize + 1;
                        }
                        int curPageCount = 0;
                        curPageCount = mod + 1;
                        if (curPageCount <= pageCount) {
                            if (canLoadMore) {
                                canLoadMore = false;
                                // The footer shows while the thread runs; handler removes it when
                                // the page arrives.
                                listView.addFooterView(footerView);
                                //启动线程去加载数据
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // The start argument is the number of video rows
                                            // already listed, excluding the ad row.
                                            List<VideoInfo> addList = videoDatabase.getVideos(totalItemCount - adOffset, pageSize);
                                            Message msg = handler.obtainMessage(100, addList);
                                            handler.sendMessage(msg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Shows the empty layout if the adapter has no rows. A worker thread then either refreshes
     * pageCount, when at least a full page is listed, or fetches more rows and hands them to
     * handler. Example: 5 rows with adOffset 1 give 6 < 11, so rows are requested from start 5.
     */
    public void loadNextPage() {
        if (adapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<VideoInfo> addList;
                try {
                    if (adapter.getCount() + 1 >= pageSize + adOffset) {
                        int nums = videoDatabase.getCount();
                        pageCount = nums % pageSize == 0 ? nums / pageSize : nums / pageSize + 1;
                    } else {
                        addList = videoDatabase.getVideos(adapter.getCount() + 1 - adOffset, pageSize);
                        // A null or empty result sends nothing, so handler never appends an empty
                        // page.
                        if (addList != null && addList.size() > 0) {
                            Message msg = handler.obtainMessage(100, addList);
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Recomputes pageCount after deletions. When at least a full page is listed it is the ceiling
     * of the database count over pageSize; otherwise it is 1, which stops scroll loading.
     */
    private void updatePageCount() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (adapter.getCount() + 1 >= pageSize + adOffset) {
                        int nums = videoDatabase.getCount();
                        pageCount = nums % pageSize == 0 ? nums / pageSize : nums / pageSize + 1;
                    } else {
                        pageCount = 1;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listeners added in onCreateView and resets loadingStarted for a later
        // attach.
        unregisterEvents();
        loadingStarted = false;
        if (adapter != null)
            adapter.release();
    }

    @Override
    public void onClick(View v) {
        // Routes the batch delete and cancel buttons to deleteSelected and cancelBatch.
        switch (v.getId()) {
            case R.id.btn_delete:
                //批量删除事件
                deleteSelected();
                break;
            case R.id.btn_cancel:
                cancelBatch();
                break;
        }
    }

    /**
     * Clears each selected row's flag and the selection list, leaves batch mode, and shows the
     * empty layout if no rows remain. Channel 25 is published even when batch mode was already
     * off.
     */
    public void cancelBatch() {
        if (batchMode) {
            for (VideoInfo fileInfo : selectedItems) {
                fileInfo.isSelect = 0;
            }
            selectedItems.clear();
            batchMode = false;
            adapter.setSelectMode(batchMode);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
        MessageBus.getInstance().publish(25, null);
    }

    /**
     * Asks for confirmation first; only the dialog's confirm listener deletes anything.
     */
    public void deleteSelected() {
        DialogUtils.showTipDialog(activity, activity.getString(R.string.sure_delete),
                activity.getString(R.string.sure_delete_file),
                false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        // Database rows are deleted first; then each file is deleted and removed
                        // from videoList, pageCount is refreshed, and a MediaScanner is built for
                        // the path.
                        videoDatabase.deleteVideos(selectedItems);
                        for (VideoInfo video : selectedItems) {
                            String path = video.filePath;
                            FileUtil.deleteFile(path);
                            videoList.remove(video);
                            updatePageCount();
                            MediaScanner mediaScanner = new MediaScanner(activity, new File(path));
                        }
                        // The adapter gets the trimmed list, and MainActivity's static
                        // sdCardAvailable and lastPath are reset. cancelBatch then clears the
                        // selection and publishes channel 25.
                        adapter.setVideos(videoList);
                        MainActivity.sdCardAvailable = true;
                        MainActivity.lastPath = "";
                        cancelBatch();
                    }
                });
    }

    /**
     * 扫描视频文件夹,并存入数据库
     */

    public void scanVideoFolders() {
        // Output directory 1 is always scanned. Directory 2 is scanned only when the app reports
        // two SD cards and the directory exists and differs from the first; otherwise makeDirs is
        // called on it. Errors while handling directory 2 are swallowed.
        String firstDir = FileManager.getOutputDir(1);
        scanFolder(new File(firstDir));
        //get  second directory
        boolean hasSDCard = VideoEditorApplication.hasTwoSdCards;
        try {
            if (hasSDCard) {
                String secondDir = FileManager.getOutputDir(2);
                if (FileUtil.isFileExist(secondDir) && !firstDir.equals(secondDir)) {
                    scanFolder(new File(secondDir));
                } else {
                    FileUtil.makeDirs(secondDir);
                }
            }
        } catch (Exception ex) {

        }
    }

    private void scanFolder(File docs) {
        // listFiles is called for its filter's side effects: matching videos are inserted while
        // filtering, and the returned array is ignored.
        docs.listFiles(new FileFilter() {
            public boolean accept(File f) {
                String fileName = f.getName();
                // Names containing a dot are checked by extension; names without one are recursed
                // into when they are directories.
                if (fileName.indexOf('.') != -1) {
                    String ext = FileUtil.getExtension(fileName);
                    if (SystemUtility.isSupVideoFormat(ext)) {
                        // Zero-length files and files DeviceInfo rejects are skipped.
                        if (f.length() != 0) {
                            String filepath = f.getAbsolutePath();
                            if (DeviceInfo.isSupportVideo(filepath)) {
                                VideoInfo videoInfo = new VideoInfo();
                                videoInfo.filePath = filepath;
                                videoInfo.fileSize = formatFileSize(f.length());
                                videoInfo.videoName = f.getName();
                                videoInfo.showTime = f.lastModified();
                                // The duration comes from index 3 of the Tools result. If that
                                // throws, BitmapRotator.getDuration is tried, and if both fail the
                                // duration is left as it was.
                                try {
                                    videoInfo.videoDuration = SystemUtility.getMinSecFormtTime(Tools.getVideoRealWidthHeight(f.getAbsolutePath())[3]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        videoInfo.videoDuration = SystemUtility.getMinSecFormtTime(BitmapRotator.getDuration(f.getAbsolutePath()));
                                    } catch (Exception ex) {
                                        e.printStackTrace();
                                    }
                                }
                                videoInfo.isShowName = 0;
                                videoInfo.newName = FileUtil.getDisplayName(f.getName());
                                // Inserts one record per qualifying file.
                                videoDatabase.insertVideo(videoInfo);
                            }
                        }
                        return true;
                    }
                } else if (f.isDirectory()) {
                    scanFolder(f);
                }
                return false;
            }
        });
    }

    /**
     * 格式化单位
     */
    public String formatFileSize(long size) {
        // Uses binary units with two decimals: 1536 bytes is 1536 / 1024 = 1.5, formatted "1.50K".
        // The pattern drops a leading zero, so 0 bytes gives ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    public void startForResult(Intent intent) {
        // Starts from the host activity, so any result goes to the activity's onActivityResult
        // rather than this fragment's.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Channel 26 runs deleteSelected and channel 27 runs cancelBatch, so batch actions can also be
     * triggered over MessageBus.
     */
    private class EventReceiver implements MessageListener {
        @Override
        public void onMessage(BusMessage msg) {
            switch (msg.getChannel()) {
                case 26:
                    deleteSelected();
                    break;
                case 27:
                    cancelBatch();
                    break;
            }
        }
    }
}
