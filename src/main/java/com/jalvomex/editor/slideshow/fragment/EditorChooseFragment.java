/*
 * One tab of a media picker that lists albums of videos, images or both, chosen by the load_type
 * argument. When the view is created, loadData adds a footer that opens the system content picker.
 * It then fills the list either from a list MainActivity already cached for the same load type, or
 * from a background ClipQuery that is sorted and then cached. Results reach the adapter only
 * through uiHandler on the main thread. Tapping an album publishes its position on the message
 * bus. setUserVisibleHint reloads a tab whose view exists but whose data was reset.
 */
package com.jalvomex.editor.slideshow.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.EditorChooseActivityTab;
import com.jalvomex.editor.slideshow.activity.MainActivity;
import com.jalvomex.editor.slideshow.adapter.EditListAdapter;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.control.ClipQuery;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.tool.AlbumInfo;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.ImageDetailInfo;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditorChooseFragment extends Fragment implements AdapterView.OnItemClickListener {

    private EventForwarder guideFragment = new EventForwarder();
    private Handler uiHandler;
    private ViewGroup footerView;

    /**
     * Defaults used when no arguments are present; initArguments overwrites them from the
     * newInstance bundle.
     */
    private String loadType = "video";
    private EditorChooseActivityTab hostActivity;
    private boolean isRecordResult;
    /**
     * Albums shown in the list, either a MainActivity cached list or a fresh query result.
     */
    List<AlbumInfo> mediaList;
    private int filterType = 1;
    private String bottomShow = "false";
    private String editorType = "editor_all";
    private LoadingDialog clipHelper;

    private EditListAdapter clipAdapter;
    private ListView listView;

    private DisplayImageOptions imageOptions;
    /**
     * viewCreated is set once onCreateView runs. dataLoaded is set by loadData and cleared on
     * attach and in onDestroyView. Together they gate the reload in setUserVisibleHint.
     */
    private boolean viewCreated;
    private boolean dataLoaded;


    /**
     * Packs all five settings into the arguments bundle so they survive fragment recreation;
     * initArguments reads them back under the same keys.
     */
    public static EditorChooseFragment newInstance(String loadType, int filterType, String editorType,String bottomShow,Boolean isRecordResult) {
        EditorChooseFragment fragment = new EditorChooseFragment();
        Bundle args = new Bundle();
        args.putString("load_type", loadType);
        args.putInt("filterType", filterType);
        args.putString("editor_type", editorType);
        args.putString("bottom_show", bottomShow);
        args.putBoolean("isRecordResult",isRecordResult);
        fragment.setArguments(args);
        return fragment;
    }

    public EditorChooseFragment() {
        // new Handler() binds to the looper of the constructing thread, so the fragment must be
        // constructed on the main thread for posted UI work to run there.
        uiHandler = new Handler();
        // Image options: memory cache only, exact scaling, 16-bit RGB_565 bitmaps, views reset
        // before loading, EXIF ignored.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).cacheOnDisk(false).considerExifParams(false)
                .build();
        viewCreated = false;
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.logInfo("EditorChooseFragment", filterType + "" + "onAttach context");
        // The host must be an EditorChooseActivityTab or the cast throws.
        initArguments((Activity) context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 this overload initializes. From API 23 the Context overload does it, and
        // this check keeps it from being repeated here.
        if (Build.VERSION.SDK_INT<23) {
            Logger.logInfo("EditorChooseFragment",filterType + "" + "onAttach activity");
            initArguments(activity);
        }
    }

    private void initArguments(Activity activity){
        hostActivity = (EditorChooseActivityTab) activity;
        // If the bundle lacks a key, getString returns null, getInt 0 and getBoolean false, and
        // that value replaces the field default.
        if (getArguments() != null) {
            loadType = getArguments().getString("load_type");
            filterType = getArguments().getInt("filterType");
            editorType = getArguments().getString("editor_type");
            bottomShow = getArguments().getString("bottom_show");
            isRecordResult = getArguments().getBoolean("isRecordResult");
        }
        // Forces loadData to run again for a freshly attached fragment.
        dataLoaded = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        // clipAdapter stays null if no view was ever created.
        if(clipAdapter!=null) {
            clipAdapter.clearCache();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next visibility change or view creation loads the data again.
        dataLoaded = false;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo("EditorChooseFragment",filterType + "" + "onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("EditorChooseFragment",filterType+""+"onCreateView");

        prepareViews();
        clipHelper = LoadingDialog.showLoading(hostActivity);
        View view = inflater.inflate(R.layout.fragment_editor_choose, container, false);
        bindListView(view);
        viewCreated = true;
        if (hostActivity == null) {
            hostActivity = (EditorChooseActivityTab) getActivity();
        }

        // loadData needs listView and the host, so it runs after both are set.
        loadData();

        return view;
    }



    public void bindListView(View view){
       listView = (ListView) view.findViewById(R.id.editor_list);
        listView.setOnItemClickListener(this);
    }

    public void loadData() {
        Logger.logInfo("EditorChooseFragment",filterType + "" + "initData");
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        addFooter();
        clipAdapter = new EditListAdapter(hostActivity);
        listView.setAdapter(clipAdapter);
        // Reuses MainActivity's cached list for this load type when lastPath is non-empty and that
        // cache holds items. "image/video" maps to pendingItems, "video" to queuedItems and
        // "image" to completedItems. Otherwise it queries again.
        if (!MainActivity.lastPath.isEmpty()&&loadType.equals("image/video")&&MainActivity.pendingItems!=null&&MainActivity.pendingItems.size()>0){
            MainActivity.lastPath = "image/video";
            // mediaList becomes the cached list itself, so filterMediaItems removes albums from
            // that shared list.
            mediaList = MainActivity.pendingItems;
            filterMediaItems();
        }else if (!MainActivity.lastPath.isEmpty()&&loadType.equals("video")&&MainActivity.queuedItems!=null&&MainActivity.queuedItems.size()>0){
            MainActivity.lastPath = "video";
            mediaList = MainActivity.queuedItems;
            filterMediaItems();
        }else if (!MainActivity.lastPath.isEmpty()&&loadType.equals("image")&&MainActivity.completedItems!=null&&MainActivity.completedItems.size()>0){
            MainActivity.lastPath = "image";
            mediaList = MainActivity.completedItems;
            filterMediaItems();
        }else {
            loadClips(loadType, filterType);
        }
        // Set at once, before the async work finishes, so a visibility change does not start a
        // second load.
        dataLoaded = true;
    }

    // Unless this is a record result, drops hidden albums and resets image positions off the UI thread
    private void filterMediaItems() {
        new Thread(){
            @Override
            public void run() {
                if(!isRecordResult){
                    // Walks backwards so that removing an element does not shift the ones still to
                    // visit.
                    for(int i =mediaList.size()-1;i>=0;i--){
                        AlbumInfo groupItem = mediaList.get(i);
                        // Only albums with albumType -1 can be removed, and only when hidden is 1.
                        // In other albums every image with a positive position is reset to 0; e.g.
                        // positions 2 and 0 become 0 and 0.
                        if (groupItem.albumType == -1){
                            if(groupItem.hidden ==1 ){
                                mediaList.remove(groupItem);
                            }
                        }else {
                            List<ImageDetailInfo> items = groupItem.images;
                            for(ImageDetailInfo imageInfo : items){
                                if(imageInfo.position>0){
                                    imageInfo.position=0;
                                }
                            }
                        }
                    }

                }
                // The adapter is touched only on the main thread, through uiHandler.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        clipAdapter.setItems(mediaList);
                    }
                });
            }
        }.start();
    }

    private void addFooter() {
        footerView = (ViewGroup) LayoutInflater.from(hostActivity).inflate(R.layout.choose_tail_layout, null);
        View newdir = footerView.findViewById(R.id.ln_choose_manual_search);
        newdir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hostActivity == null) {
                    hostActivity = (EditorChooseActivityTab) getActivity();
                }
                MobclickAgent.onEvent(hostActivity, "CLICK_CLIP_SELECT_FROM_OTHER_APP");
                MobclickAgent.onEvent(VideoEditorApplication.appContext, "OUTPUT_REVERSE_VIDEO_BY_TOOL");
                openSystemPicker();
            }
        });
        View view = footerView.findViewById(R.id.ln_choose_space);
        // The spacer is a quarter of the screen height; e.g. a 1920 px tall screen gives 480 px of
        // room below the last album.
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight / 4);
        view.setLayoutParams(params);
        listView.addFooterView(footerView);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

       @Override
       public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo("EditorChooseFragment",filterType + "" + "===>setUserVisibleHint=" + isVisibleToUser);

        if (isVisibleToUser == true) {

            // Reloads a tab whose view exists but whose data was reset by onDestroyView. Before
            // onCreateView the view flag blocks loading, since onCreateView loads on its own.
            if (dataLoaded == false && viewCreated == true) {
                loadData();
            }
        } else {
            if (dataLoaded == true) {
            }
        }

           super.setUserVisibleHint(isVisibleToUser);
       }
    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking follows the host activity's resume and pause.
        MobclickAgent.onResume(hostActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(hostActivity);
    }

    private void prepareViews() {
    }

    private void releaseResources() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.editor_list:
                // Positions at or past mediaList.size() belong to the footer and are ignored. An
                // album position is published on message bus channel 30.
                if (position < mediaList.size()) {
                    MessageBus.getInstance().publish(30, position);
                }
                break;
        }
    }

    /**
     * Listener whose onMessage only reads each message's channel and does nothing further;
     * guideFragment holds one instance.
     */
    private class EventForwarder implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            message.getChannel();
        }
    }

    private void loadClips(final String type,int filterType) {
        if(footerView!=null){
            // The footer stays hidden while loading and is shown again only on success.
            footerView.setVisibility(View.GONE);
        }
        hostActivity.showProgress();

        loadClipsAsync(filterType, new AppStartConfigLoader.ResultCallback() {
            @Override
            public void onSuccess(final Object object) {
                // This callback runs on the query's worker thread.
                mediaList = (List<AlbumInfo>) object;
                if (type.equals("image/video")){
                    // The cache receives a copy, so later removals from mediaList do not reach it.
                    MainActivity.pendingItems = new ArrayList<AlbumInfo>();
                    MainActivity.pendingItems.addAll(mediaList);
                }else if (type.equals("video")){
                    MainActivity.queuedItems = new ArrayList<AlbumInfo>();
                    MainActivity.queuedItems.addAll(mediaList);
                }else if(type.equals("image")){
                    MainActivity.completedItems = new ArrayList<AlbumInfo>();
                    MainActivity.completedItems.addAll(mediaList);
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(footerView!=null){
                            footerView.setVisibility(View.VISIBLE);
                        }
                        clipAdapter.setItems(mediaList);
                        hostActivity.hideProgress();
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                // On failure only the progress indicator is hidden; the list and the hidden footer
                // stay as they were.
                Logger.logWarning("EditorChooseFragment"," loadExtractClipDate 查询出错！");
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hostActivity.hideProgress();
                    }
                });
            }
        });
    }

    /**
     * Runs the query and the sort on a new thread and calls the callback from that thread. A null
     * result, or any exception from the query or the sort, ends in onFailed("ERROR").
     */
    public void loadClipsAsync(final int filterType, final AppStartConfigLoader.ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long time = System.currentTimeMillis();
                    List<AlbumInfo> clipDataLists = ClipQuery.queryClips(hostActivity, filterType);
                    Logger.logInfo("EditorChooseFragment", "query start time==" + (System.currentTimeMillis() - time));
                    long sirtTime = System.currentTimeMillis();
                    // The sort order comes from the saved preference read through AppPrefs.
                    sortClips(AppPrefs.getSortType(hostActivity),clipDataLists);
                    Logger.logInfo("EditorChooseFragment", "sort first ==" +(System.currentTimeMillis() - sirtTime));

                    if (clipDataLists != null) {
                        callback.onSuccess(clipDataLists);
                    } else {
                        callback.onFailed("ERROR");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onFailed("ERROR");
                }
            }
        }).start();
    }
    // Sort type 0 orders albums by image count (descending), otherwise by name
    private void sortClips(final int sortType, List<AlbumInfo> clips) {
        Collections.sort(clips, new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo o1, AlbumInfo o2) {
                // Null albums, and albums missing the compared field, sort after the others.
                int result = 1;
                if (sortType == 0) {
                    if (o2 == null || o2.images == null) {
                        result = -1;
                    } else if (o1 == null || o1.images == null) {
                        result = 1;
                    } else {
                        // Descending count: comparing 3 images with 5 gives 2, which places the
                        // 5-image album first.
                        result = o2.images.size() - o1.images.size();
                    }
                } else {
                    if (o2 == null || o2.name == null) {
                        result = -1;
                    } else if (o1 == null || o1.name == null) {
                        result = 1;
                    } else {
                        // String.compareTo orders by UTF-16 code units, so upper-case names come
                        // before lower-case ones.
                        result = o1.name.compareTo(o2.name);
                    }
                }
                return result;
            }
        });
    }
    private void openSystemPicker() {
        Intent intentItem = new Intent();
        // bottomShow "false" limits the picker to video, both as the type and through
        // EXTRA_MIME_TYPES; any other value asks for video or image.
        if (bottomShow.equals("false")) {
            intentItem.setType("video/*;");
            intentItem.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*"});
        }else {
            intentItem.setType("video/*;image/*");
        }
        if(editorType.equals("editor_photo")){
            intentItem.setType("image/*");
        }
        intentItem.setAction(Intent.ACTION_GET_CONTENT);
        // Started from the host, so the picked item arrives in the host's onActivityResult with
        // request code 1001.
        hostActivity.startActivityForResult(intentItem, 1001);
    }
}
