/*
 * Shows every music tag from the server as a list and keeps the last good reply in preferences as
 * a cache. onCreate reads the extras, builds the views and adapter, shows the loading dialog and
 * then starts the first load through initData and loadTags(0). loadTags either reuses the cached
 * JSON or posts a request on a background thread. In both cases the outcome reaches messageHandler
 * as message 10 (parse and show) or 2 (failure state), so view changes happen on the main thread.
 * The reload button and swipe refresh call loadTags(1), which skips the cache. A track chosen in
 * the preview dialog, or a child screen returning result code 1, sends the intent back to the
 * caller and closes this screen.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.util.UniqueIdUtil;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MaterialMusicAdapter;
import com.jalvomex.editor.slideshow.adapter.MusicAllTagAdapter;
import com.jalvomex.editor.slideshow.control.MaterialVersionChecker;
import com.jalvomex.editor.slideshow.control.ServerApi;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.MaterialMusicTagResult;
import com.jalvomex.editor.slideshow.gsonentity.MusicAllTag;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.MusicDialogHelper;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperListview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐素材全部标签界面
 */
public class MaterialMusicAllTagActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, MaterialMusicAdapter.OnPlayClickListener {

    public Handler handler = new Handler();
    private Toolbar toolbar;
    private SuperListview superListView;
    private MusicAllTagAdapter musicAdapter;
    /**
     * Holds the tag list last parsed from responseJson in message 10.
     */
    private List<MusicAllTag> musicTags;
    private boolean pushOpen;
    private Activity activity;
    private RelativeLayout noDataLayout;
    private Button reloadButton;
    private int startIndex = 0;
    /**
     * Read from the "is_show_add_icon" extra, which defaults to 0, and passed unchanged to
     * MusicAllTagAdapter.
     */
    private int showAddIcon = 0;
    /**
     * Raw JSON of the latest cached or fetched reply; the background thread or loadTags writes it
     * and messageHandler reads it. A non-empty value is what the handler treats as having data.
     */
    private String responseJson;
    private LoadingDialog loadingDialog;
    /**
     * Reset to 1 before every full load and after a successful parse.
     */
    private int page = 1;
    /**
     * Chooses the message the background thread posts after a reply with retCode 1; with 0 the
     * reply is saved to preferences and message 10 follows.
     */
    private int loadMode;
    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler binds
     * to the main looper and handleMessage may touch views.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // In the failure branch the empty-state layout stays hidden when a reply string or
                // adapter rows already exist, so a failed refresh keeps the old list on screen.
                case 2:
                    // 加载失败(没有更新)
                    dismissLoading();
                    superListView.getSwipeToRefresh().setRefreshing(false);
                    if (responseJson != null && !responseJson.equals("")) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        if (musicAdapter != null && musicAdapter.getCount() != 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                    break;
                case 10:
                    // 加载新的数据Layout
                    dismissLoading();
                    if (responseJson != null && !responseJson.equals("")) {
                        noDataLayout.setVisibility(View.GONE);
                        // The parsed entity's tag list replaces musicTags, then the adapter is
                        // cleared before adding so a refresh replaces rows instead of appending to
                        // them.
                        MaterialMusicTagResult jsonEntity = new Gson().fromJson(responseJson, MaterialMusicTagResult.class);
                        musicTags = new ArrayList<MusicAllTag>();
                        musicTags = jsonEntity.getMusicTaglist();
                        page = 1;
                        musicAdapter.clear();
                        musicAdapter.addTags(musicTags, true);
                        superListView.getSwipeToRefresh().setRefreshing(false);
                        // Stores the current errorCount as the cache code, which lets the next
                        // loadTags(0) serve the saved JSON while the two values still match.
                        UserInfoPrefs.setMusicTagCacheCode(activity, MaterialVersionChecker.errorCount);
                    } else {
                        // An empty reply only shows the empty state and toast when there are no
                        // rows to keep.
                        if (musicAdapter == null || musicAdapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            EdToastUtil.showToast(R.string.network_bad);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_music_all_tag);
        activity = this;
        //获取方式
        Bundle bundleIntent = getIntent().getExtras();
        // Without extras, pushOpen stays false and showAddIcon stays 0 when the adapter is built.
        if (bundleIntent != null) {
            pushOpen = bundleIntent.getBoolean("pushOpen");
            showAddIcon = bundleIntent.getInt("is_show_add_icon", 0);
        }
        //设置界面
        initViews();
        // The dialog is created after initViews and before initData, because initData shows it.
        // Back dismisses it, but a touch outside does not.
        loadingDialog = LoadingDialog.showLoading(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        //获取素材数据
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (NetworkUtil.isNetworkAvailable(MaterialMusicAllTagActivity.this)) {
            noDataLayout.setVisibility(View.GONE);
            // A load starts only when the adapter has no rows, so initData never replaces a list
            // that is already filled.
            if (musicAdapter == null || musicAdapter.getCount() == 0) {
                page = 1;
                loadingDialog.show();
                // 初始加载
                loadMode = 0;
                loadTags(0);
            }
        } else {
            //无网络
            if (musicAdapter == null || musicAdapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                EdToastUtil.showToast(R.string.network_bad);
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 初始化
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.all_tags));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        superListView = (SuperListview) findViewById(R.id.lv_music_list_material);
        superListView.setRefreshListener(MaterialMusicAllTagActivity.this);
        superListView.setRefreshColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent));
        superListView.setOnMoreListenerWithThreshold(null, 1);
        superListView.getList().setSelector(R.drawable.listview_select);
        // 无网络界面
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        // 重新加载按钮
        reloadButton = (Button) findViewById(R.id.btn_reload_material_list);
        // 绑定adapter
        musicAdapter = new MusicAllTagAdapter(MaterialMusicAllTagActivity.this, pushOpen, showAddIcon);
        superListView.setAdapter(musicAdapter);
        reloadButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Redraws the rows each time the screen becomes visible again, before the base class's
        // onStart runs.
        if (musicAdapter != null) musicAdapter.notifyDataSetChanged();
        super.onStart();
    }

    /**
     * 获取音乐标签列表，mode 为 0 时优先使用缓存
     */
    private void loadTags(int mode) {
        //从缓存中获取数据
        if (mode == 0 && MaterialVersionChecker.errorCount == UserInfoPrefs.getMusicTagCacheCode(activity) && !UserInfoPrefs.getMusicAlltagList(activity).isEmpty()) {
            //无新消息
            responseJson = UserInfoPrefs.getMusicAlltagList(activity);
            messageHandler.sendEmptyMessage(10);
        } else {
            // Records the current errorCount as the cache code before fetching.
            UserInfoPrefs.setMusicTagCacheCode(activity, MaterialVersionChecker.errorCount);
            // When offline, the spinner is stopped here because no message will arrive to stop it.
            // The empty state appears only if the list has no rows.
            if (!NetworkUtil.isNetworkAvailable(MaterialMusicAllTagActivity.this)) {
                //无网络
                if (musicAdapter == null || musicAdapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    if (superListView != null) {
                        SwipeRefreshLayout swipeRefreshLayout = superListView.getSwipeToRefresh();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    EdToastUtil.showToast(R.string.network_bad);
                }
            } else {
                // The request runs on a new thread and reports back only through messageHandler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("versionName", VideoEditorApplication.versionName);
                            json.put("versionCode", VideoEditorApplication.versionCode);
                            json.put("lang", VideoEditorApplication.language);
                            json.put("pkgName", VideoEditorApplication.packageName);
                            // Each request carries a fresh id from UniqueIdUtil beside the app
                            // version, language and package fields.
                            json.put("requestId", UniqueIdUtil.generateUniqueId());
                            String urlUpdateMaterial = "/musicClient/getMusicTagList.htm?";
                            String responses = ServerApi.postZoneRequest(urlUpdateMaterial, json.toString());
                            // A null or empty reply is reported as failure (message 2), and
                            // responseJson keeps its earlier value.
                            if (responses == null || responses.equals("")) {
                                //加载失败(没有更新)
                                Logger.logError("MaterialMusicAllTagActivity", "获取失败,没有更新......");
                                messageHandler.sendEmptyMessage(2);
                            } else {
                                try {
                                    // Assigned before validation so the handler can parse the same
                                    // string once message 10 is sent.
                                    responseJson = responses;
                                    JSONObject jsonResults = new JSONObject(responseJson);
                                    // Only retCode 1 counts as success. If the key is missing,
                                    // getInt throws JSONException, which is caught here and
                                    // posted as a failure (message 2).
                                    boolean resultCode = jsonResults.getInt("retCode") == 1;
                                    if (resultCode) {
                                        //接口获取数据成功
                                        if (loadMode == 0) {
                                            //保存数据新数据
                                            UserInfoPrefs.setMusicAlltagList(activity, responseJson);
                                            messageHandler.sendEmptyMessage(10);
                                        } else {
                                            //加载更多数据
                                            messageHandler.sendEmptyMessage(11);
                                        }
                                    } else {
                                        //加载失败(没有更新)
                                        Logger.logError("MaterialMusicAllTagActivity", "获取失败,没有更新......");
                                        messageHandler.sendEmptyMessage(2);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    messageHandler.sendEmptyMessage(2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

    }

    private void dismissLoading() {
        // The dialog is dismissed only while it is showing and the activity is neither finishing
        // nor destroyed, so nothing touches its window once the screen is going away.
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity))
            loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload_material_list: {
                if (NetworkUtil.isNetworkAvailable(MaterialMusicAllTagActivity.this)) {
                    page = 1;
                    loadingDialog.show();
                    // 初始加载
                    loadMode = 0;
                    // Mode 1 skips the cache check and always goes to the network when it is
                    // available.
                    loadTags(1);
                } else {
                    // 无网络
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Same as the reload button, but without the loading dialog. The swipe spinner is stopped
        // in handleMessage case 10 or 2.
        if (NetworkUtil.isNetworkAvailable(MaterialMusicAllTagActivity.this)) {
            page = 1;
            // 初始加载
            loadMode = 0;
            loadTags(1);
        } else {
            // 无网络
            if (superListView != null) {
                SwipeRefreshLayout swipeRefreshLayout = superListView.getSwipeToRefresh();
                swipeRefreshLayout.setRefreshing(false);
            }
            EdToastUtil.showToast(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onPlayClick(MaterialMusicAdapter adapter, Material musical) {//音乐试听
        // Opens the preview dialog for the tapped track. Its result intent is returned to the
        // caller with result code 1 and this screen closes.
        new MusicDialogHelper(this, musical, new MusicDialogHelper.ResultListener() {
            @Override
            public void onResult(Intent data) {
                setResult(1, data);
                finish();
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through VideoEditorApplication.exitActivity instead of the default back
        // handling.
        VideoEditorApplication.exitActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from a child screen is forwarded unchanged, so a selection made deeper in
        // the flow reaches the original caller.
        if (resultCode == 1) {
            setResult(1, data);
            finish();
        }
    }
}
