/*
 * Lists music materials fetched from the server, pages through them, tracks their download
 * progress and previews tracks in a dialog. Each load runs on a worker thread that stores the raw
 * reply in responseJson and advances nextStartId, then posts a message code to messageHandler.
 * That handler parses the reply on the UI thread and either replaces the list (loadMode 0, code
 * 10) or appends to it (loadMode 1, code 11). Download callbacks become messages 3, 4 and 5, which
 * update row views found by tag. Callers must set pageNumber, nextStartId and loadMode before
 * calling requestMaterials, because the worker thread reads them. Preview playback uses the
 * MaterialMusicPlayer instance from getInstance, whose listener is set for each dialog and cleared
 * on dismiss.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jalvomex.editor.slideshow.util.UniqueIdUtil;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MaterialMusicAdapter;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreListAdHandle;
import com.jalvomex.editor.slideshow.control.ServerApi;
import com.jalvomex.editor.slideshow.database.MaterialMusicHistoryDao;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.MaterialResult;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadListener;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.ResizableDialog;
import com.jalvomex.editor.slideshow.util.MaterialMusicPlayer;
import com.jalvomex.editor.slideshow.util.MusicDialogHelper;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.OnMoreListener;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperListview;
import com.jalvomex.editor.slideshow.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;

/**
 * Serves as its own refresh, load-more, click, item-click, play-click and download listener, so
 * all these callbacks share the paging fields and the list below.
 */
public class MaterialMusicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,AdapterView.OnItemClickListener,MaterialMusicAdapter.OnPlayClickListener,MaterialDownloadListener,OnMoreListener {
    /**
     * Sent as tagId or typeId depending on materialTag; message 4 also checks it for 0 to choose
     * the finished icon over the add icon.
     */
    private int categoryType;
    private String requestPath;//请求路径
    /**
     * Raw body of the last non-empty reply, written by the worker thread and parsed later by
     * messageHandler; an empty or null reply leaves the previous value in place.
     */
    private String responseJson;
    /**
     * Paging cursor sent as startId; reset to 0 before a fresh load and replaced by the server's
     * nextStartId after each parsed reply, so the next load-more continues from there.
     */
    private int nextStartId = 0;
    private int listOffset = 0;
    /**
     * Read only by onLoadMore, to decide whether the pages loaded so far were full.
     */
    private int pageSize = 50;//一页50条
    /**
     * List behind the item taps in onItemClick; replaced on each fresh load and extended on each
     * load-more.
     */
    private ArrayList<Material> materials;
    private ArrayList<Material> moreMaterials;
    private Activity activity;
    public Handler handler = new Handler();
    private SuperListview listView;
    private RelativeLayout noDataLayout;
    private MaterialMusicHistoryDao materialDao;
    private Button reloadButton;
    private LoadingDialog loadingDialog;
    private MaterialMusicAdapter adapter;
    private int showAddIcon = 0; // 1:显示 0 正常
    /**
     * Count of pages loaded; set to 1 by every fresh load and incremented by onLoadMore.
     */
    private int pageNumber = 1;// 页码编号
    private int loadMode; // 加载模式，刷新加载=0,加载更多=1；
    private Toolbar toolbar;
    private int orderType = 2;// 1：热门 2：最新
    private String materialTag;//判断是哪个素材菜单跳转的标志
    private String tagName;//二级tag分类过来的名
    private boolean pushOpen; //是那个推送跳转的
    private String categoryTitle;
    private MaterialMusicPlayer musicPlayer; // 播放器
    /**
     * Set true while the preview dialog is open and false on dismiss, which blocks a second
     * dialog; onPause overwrites it with whether the player was actually playing, so onResume can
     * resume.
     */
    private boolean playing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_music);
        activity = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pushOpen = bundle.getBoolean("pushOpen");
            categoryType = bundle.getInt("category_type");
            // A push launch ignores any passed tag and always requests by category, which selects
            // typeId and the plain music path in requestMaterials.
            if (pushOpen) {
                materialTag = "materialMusicCategory";
            } else {
                materialTag = bundle.getString("material_music_tag_from", "");
            }

            categoryTitle = bundle.getString("categoryTitle", "");
            tagName = bundle.getString("tag_name", "");
            showAddIcon = bundle.getInt("is_show_add_icon", 0);
        }
        // Views and the adapter must exist before the first load, since loadFirstPage reads
        // adapter and noDataLayout; the extras read above must be set first because the adapter
        // takes them.
        initViews();
        // Created before loadFirstPage, which shows it; back can cancel it but a touch outside
        // cannot.
        loadingDialog = LoadingDialog.showLoading(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadFirstPage();
        musicPlayer = MaterialMusicPlayer.getInstance();
        PushAgent.getInstance(activity).onAppStart();
    }

    /**
     * Starts a load only when the list is empty, so coming back to data already shown does not
     * refetch; offline with an empty list it shows the no-data layout and a toast instead.
     */
    private void loadFirstPage() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            noDataLayout.setVisibility(View.GONE);
            if (adapter == null || adapter.getCount() == 0) {
                nextStartId = 0;
                pageNumber = 1;
                loadingDialog.show();
                loadMode = 0;
                requestMaterials(orderType);
            }
        } else {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                EdToastUtil.showToast(R.string.network_bad);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity as the app-wide download listener each time it comes to the
        // front, so progress callbacks reach this screen.
        VideoEditorApplication.getInstance().downloadListener = this;
        MobclickAgent.onResume(this);
        // Restarts the preview only if onPause found it playing.
        if (playing) musicPlayer.play();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Records the real playback state before pausing, so onResume knows whether to restart.
        playing = musicPlayer.isPlaying();
        musicPlayer.pause();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(categoryTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        listView = (SuperListview) findViewById(R.id.lv_music_list_material);
        listView.setRefreshListener(this);
        listView.setRefreshColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        listView.setOnMoreListenerWithThreshold(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) findViewById(R.id.btn_reload_material_list);
        materialDao = new MaterialMusicHistoryDao(this);
        // The adapter also gets the history DAO and this activity as its play-click listener.
        adapter = new MaterialMusicAdapter(this, pushOpen, showAddIcon, this, materialDao, tagName, categoryTitle);
        listView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);

        // List Item 点击监听
        listView.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_material_music_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sorting is offered only for lists opened with a tag name; otherwise the sort item is
        // hidden.
        if (TextUtils.isEmpty(tagName)) {
            menu.findItem(R.id.action_sort).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_sort) {
            MobclickAgent.onEvent(activity, "TAG_SORT_CLICK");
            return true;
        } else if (id == R.id.action_sort_sub_by_new) {
            MobclickAgent.onEvent(activity, "TAG_SORT_NEW_CLICK");
            orderType = 2;
            pageNumber = 1;
            nextStartId = 0;
            loadMode = 0;
            loadingDialog.show();
            requestMaterials(orderType);
            return true;
        } else if (id == R.id.action_sort_sub_by_hot) {
            MobclickAgent.onEvent(activity, "TAG_SORT_HOT_CLICK");
            orderType = 1;
            pageNumber = 1;
            nextStartId = 0;
            loadMode = 0;
            loadingDialog.show();
            requestMaterials(orderType);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the catch keeps onDestroy going so the player is still released.
        try {
            unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        musicPlayer.release();
    }

    @Override
    public void onStart() {
        // Refreshes the rows on every start, so changes made while the screen was hidden show up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The receiver is registered on each start and removed only in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_install_material");
        registerReceiver(installReceiver, filter);
        super.onStart();
    }

    /**
     * Reports back only through messageHandler codes: 2 for an empty reply, a retCode other than 1
     * or bad JSON, 10 for a fresh load and 11 for a load-more. The orderType parameter shadows the
     * field, so the value passed in is the one sent. Offline with an empty list it stops the swipe
     * spinner, shows the no-data layout and toasts.
     */
    private void requestMaterials(final int orderType) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (listView != null) {
                    listView.getSwipeToRefresh().setRefreshing(false);
                }
                EdToastUtil.showToast(R.string.network_bad);
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("versionName", VideoEditorApplication.versionName);
                        jsonObject.put("versionCode", VideoEditorApplication.versionCode);
                        jsonObject.put("lang", VideoEditorApplication.language);
                        // Both tag values request by tagId on the tag endpoint; only the category
                        // value uses typeId on the plain music endpoint.
                        if (materialTag.equals("materialMusicAllTag")) {
                            jsonObject.put("tagId", categoryType);
                            requestPath = "/musicClient/getMusicsByTag.htm?";
                        } else if (materialTag.equals("materialMusicHeaderTag")) {
                            jsonObject.put("tagId", categoryType);
                            requestPath = "/musicClient/getMusicsByTag.htm?";
                        } else if (materialTag.equals("materialMusicCategory")) {
                            jsonObject.put("typeId", categoryType);
                            requestPath = "/musicClient/getMusics.htm?";
                        }
                        // nextStartId is read on the worker thread, so callers reset it before
                        // calling this method.
                        jsonObject.put("startId", nextStartId);
                        // actionId is always the plain music path, even when requestPath is the
                        // tag endpoint.
                        jsonObject.put("actionId", "/musicClient/getMusics.htm?");
                        jsonObject.put("pkgName", VideoEditorApplication.packageName);
                        jsonObject.put("osType", "1");
                        jsonObject.put("materialType", "7");
                        // Sent as width*height, for example 1080*1920.
                        jsonObject.put("screenResolution", VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);
                        jsonObject.put("requestId", UniqueIdUtil.generateUniqueId());
                        jsonObject.put("orderType", orderType);
                        String postDate = jsonObject.toString();
                        // Returns the reply as a string, which is why the whole request runs off
                        // the UI thread.
                        String response = ServerApi.postZoneRequest(requestPath, postDate);
                        if (response == null || response.equals("")) {
                            Logger.logError("MaterialMusicActivity", "获取失败,没有更新......");
                            messageHandler.sendEmptyMessage(2);
                        } else {
                            try {
                                // Stored before parsing, so the message handlers read this exact
                                // body; it is kept even when retCode later shows a failure.
                                responseJson = response;
                                JSONObject jsonObject2 = new JSONObject(response);
                                // An interface_url in the reply replaces the app-wide value, and
                                // the flag records whether it contains the substring checked here.
                                if (jsonObject2.has("interface_url")) {
                                    VideoEditorApplication.interfaceUrl = jsonObject2.getString("interface_url");
                                    if (VideoEditorApplication.interfaceUrl.contains(".cloudfront")) {//有cloudfront
                                        VideoEditorApplication.interfaceUrlIsCdn = true;
                                    } else {
                                        VideoEditorApplication.interfaceUrlIsCdn = false;
                                    }
                                }
                                // Read before retCode; if either key is missing, getInt throws
                                // JSONException and message 2 is sent.
                                nextStartId = jsonObject2.getInt("nextStartId");
                                int retCode = jsonObject2.getInt("retCode");
                                if (retCode == 1) {
                                    // loadMode was set by the caller before this thread started,
                                    // and it picks replace or append.
                                    if (loadMode == 0) {
                                        messageHandler.sendEmptyMessage(10);
                                    } else {
                                        messageHandler.sendEmptyMessage(11);
                                    }
                                } else {
                                    Logger.logError("MaterialMusicActivity", "获取失败,没有更新......");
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

    /**
     * Dismisses only while the activity is alive, since dismissing a dialog after its activity's
     * window is gone can throw.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on that
     * thread's looper, the UI thread; worker and download callbacks update views only through it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Failure path: stops both spinners, shows the no-data layout only when no reply
                // was ever stored and the list is empty, and shows a toast in every case.
                case 2:
                    dismissLoading();
                    if (listView != null) {
                        listView.hideMoreProgress();
                        listView.getSwipeToRefresh().setRefreshing(false);
                    }
                    if (responseJson == null || responseJson.equals("")) {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                    break;
                // Download error from onError2: refreshes the rows, switches the row's play icon
                // to the pause image, then checks free space and network.
                case 3:
                    Bundle bundle3 = msg.getData();
                    SiteInfoBean bean3 = (SiteInfoBean) bundle3.getSerializable("item");
                    if (bean3 != null) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (listView != null) {
                            ImageView iv_thumb_lock = (ImageView) listView.findViewWithTag("play" + bean3.materialID);
                            if (iv_thumb_lock != null) {
                                iv_thumb_lock.setVisibility(View.VISIBLE);
                                iv_thumb_lock.setImageResource(R.drawable.ic_store_pause);
                            }
                        }
                        long sDSize = MaterialDownloadUtils.getExternalAvailableBytes();
                        // Bytes still to fetch; for example, fileSize 5000000 with downloadLength
                        // 2000000 gives 3000000, and a toast is shown if free external space is
                        // below that.
                        long leftSize = bean3.fileSize - bean3.downloadLength;
                        if (sDSize < leftSize) {
                            EdToastUtil.showToast(R.string.download_sd_full_fail, -1, 0);
                            return;
                        }
                        boolean isNetAvailable = NetworkUtil.isNetworkAvailable(MaterialMusicActivity.this);
                        if (!isNetAvailable) {
                            EdToastUtil.showToast(R.string.network_bad, -1, 0);
                            return;
                        }
                    }
                    break;
                // Download finished: the row icon becomes the finished image when categoryType is
                // 0 and the add image otherwise.
                case 4:
                    MobclickAgent.onEvent(MaterialMusicActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
                    Bundle bundle = msg.getData();
                    int materialID2 = bundle.getInt("materialID");
                    if (listView != null) {
                        ImageView iv_thumb_lock2 = (ImageView) listView.findViewWithTag("play" + materialID2);
                        if (iv_thumb_lock2 != null) {
                            iv_thumb_lock2.setVisibility(View.VISIBLE);
                            if (categoryType == 0) {
                                iv_thumb_lock2.setImageResource(R.drawable.ic_store_finish);
                            } else {
                                iv_thumb_lock2.setImageResource(R.drawable.ic_store_add);
                            }
                        }
                    } else {
                        Logger.logError("MaterialMusicActivity", "gv_album_list为空");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        Logger.logError("MaterialMusicActivity", "albumGridViewAdapter为空");
                    }
                    break;
                // Progress from onStart2, capped at 100; a value of 0 leaves the pie as it is.
                case 5:
                    Bundle bundle2 = msg.getData();
                    int materialID = bundle2.getInt("materialID");
                    int process = bundle2.getInt("process");
                    if (process > 100) {
                        process = 100;
                    }
                    if (listView != null && process != 0) {
                        ProgressPieView progressBar = (ProgressPieView) listView.findViewWithTag("process" + materialID);
                        if (progressBar != null) {
                            progressBar.setProgress(process);
                        }
                    }
                    break;
                // Fresh load: parses responseJson with Gson, prefixes each icon and pic with
                // resource_url, clears is_new for materials already in the history DAO, then
                // replaces the adapter's list.
                case 10: //刷新加载数据
                    dismissLoading();
                    if (responseJson == null || responseJson.equals("")) {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            EdToastUtil.showToast(R.string.network_bad);
                        }
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        Gson gson2 = new Gson();
                        MaterialResult newMaterialResult = gson2.fromJson(responseJson, MaterialResult.class);
                        String apk_url = newMaterialResult.getResource_url();
                        materials = new ArrayList<Material>();
                        materials = newMaterialResult.getMateriallist();
                        // Server paths are relative, so a resource_url of base/ and an icon of
                        // a.png become base/a.png.
                        for (int i = 0; i < materials.size(); i++) {
                            materials.get(i).setMaterial_icon(apk_url + materials.get(i).getMaterial_icon());
                            materials.get(i).setMaterial_pic(apk_url + materials.get(i).getMaterial_pic());
                            //首先查询数据库是否有该记录,没有则返回空
                            if (materialDao.loadMaterial(materials.get(i).getId()) != null) {
                                materials.get(i).setIs_new(0);
                            }
                        }
                        MaterialDownloadUtils.updateMaterialStates(MaterialMusicActivity.this, materials);
                        // With an ad ready and at least two items, one placeholder with adType 1
                        // is inserted. For up to 3 items the index is 1..size: with 2 items and
                        // random 0.7, (int)(1.4)+1 = 2 puts it at the end. For more items the
                        // index is 1..4.
                        if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && materials.size() >= 2) {
                            int position = 1;
                            if (materials.size() <= 3) {
                                double random = Math.random();
                                position = (int) (random * materials.size()) + 1;
                            } else {
                                double random = Math.random();
                                position = (int) (random * 4) + 1;
                            }
                            Material adMaterial = new Material();
                            adMaterial.setAdType(1);
                            materials.add(position, adMaterial);
                        }
                        // Back to 1, so load-more counts pages from this new list.
                        pageNumber = 1;
                        adapter.clearMaterials();
                        adapter.setList3(materials, true);
                        listView.hideMoreProgress();
                    }
                    break;
                // Load-more: same URL prefixing and is_new handling as message 10, but the new
                // items are appended to both materials and the adapter.
                case 11: //加载更多数据
                    dismissLoading();
                    Gson gson3 = new Gson();
                    MaterialResult newMaterialResult2 = gson3.fromJson(responseJson, MaterialResult.class);
                    String apk_url2 = newMaterialResult2.getResource_url();
                    moreMaterials = new ArrayList<Material>();
                    moreMaterials = newMaterialResult2.getMateriallist();
                    for (int i = 0; i < moreMaterials.size(); i++) {
                        moreMaterials.get(i).setMaterial_icon(apk_url2 + moreMaterials.get(i).getMaterial_icon());
                        moreMaterials.get(i).setMaterial_pic(apk_url2 + moreMaterials.get(i).getMaterial_pic());
                        //首先查询数据库是否有该记录,没有则返回空
                        if (materialDao.loadMaterial(moreMaterials.get(i).getId()) != null) {
                            moreMaterials.get(i).setIs_new(0);
                        }
                    }

                    MaterialDownloadUtils.updateMaterialStates(MaterialMusicActivity.this, moreMaterials);
                    // Keeps materials in step with the adapter, so tap positions index the same
                    // list.
                    materials.addAll(moreMaterials);
                    adapter.appendList(moreMaterials);
                    listView.hideMoreProgress();
                    break;
            }
        }
    };

    @Override
    public void onStart2(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean != null) {
            int process = bean.getProgress() / 10;
            Message msg = messageHandler.obtainMessage();
            msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
            msg.getData().putInt("process", process);
            msg.what = 5;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError2(Exception e, String msg, Object object) {
        Logger.logError("MaterialMusicActivity", "updateProcess(Exception e, String msg,Object object)");
        Logger.logError("MaterialMusicActivity", "msg为" + msg);
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean != null) {
            Logger.logError("MaterialMusicActivity", "bean.materialID为" + bean.materialID);
            Logger.logError("MaterialMusicActivity", "bean.state为" + bean.state);
            bean.state = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putSerializable("item", bean);
            Message msgobj = Message.obtain();
            msgobj.setData(bundle);
            msgobj.what = 3;
            messageHandler.sendMessage(msgobj);
        }
    }

    @Override
    public void onFinish(Object object) {//下载完成回调
        Logger.logError("MaterialMusicActivity", "updateFinish");
        SiteInfoBean bean = (SiteInfoBean) object;
        Logger.logError("MaterialMusicActivity", "materialID" + bean.materialID);
        Logger.logError("MaterialMusicActivity", "bean.sFileName" + bean.sFileName);
        Logger.logError("MaterialMusicActivity", "bean.sFilePath" + bean.sFilePath);
        Logger.logError("MaterialMusicActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
        Logger.logError("MaterialMusicActivity", "bean.materialVerCode" + bean.materialVerCode);
        Logger.logError("MaterialMusicActivity", "bean.fileSize" + bean.fileSize);
        Logger.logError("MaterialMusicActivity", "filePath" + (bean.sFilePath + File.separator + bean.sFileName));
        String zipName = bean.sFileName;
        String zipPath = bean.sFilePath;
        String filePath = zipPath + File.separator + zipName;
        String fileSizeloc = filePath + ".size";
        Logger.logError("MaterialMusicActivity", "filePath" + filePath);
        Logger.logError("MaterialMusicActivity", "zipPath" + zipPath);
        Logger.logError("MaterialMusicActivity", "zipName" + zipName);

        Logger.logError("MaterialMusicActivity", "解压完成状态");
        bean.downloadLength = 0;

        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(bean.materialID));
        Message msg = Message.obtain();
        msg.setData(bundle);
        msg.what = 4;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry button: same reset as a refresh, but with the loading dialog; offline it only
            // shows a toast.
            case R.id.btn_reload_material_list:
                // 重新请求
                if (NetworkUtil.isNetworkAvailable(this)) {
                    pageNumber = 1;
                    loadingDialog.show();
                    nextStartId = 0;
                    loadMode = 0;
                    requestMaterials(orderType);
                } else {
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!playing) {
            Material material = adapter.getMaterial(position);
            if (material.getIs_new() == 1) {
                materialDao.saveMaterial(material);
                material.setIs_new(0);
                adapter.notifyDataSetChanged();
            }
            showPlayDialog(materials.get(position));
        }
    }

    private void showPlayDialog(Material material) {
        // Set true first, and the dismiss listener clears it and releases the player, so every way
        // of closing the dialog frees the player.
        playing = true;
        ResizableDialog dialog = new ResizableDialog(MaterialMusicActivity.this, R.style.fade_dialog_style);
        View rootView = LayoutInflater.from(MaterialMusicActivity.this).inflate(R.layout.dialog_play_music, null);

        TextView tv_title = (TextView) rootView.findViewById(R.id.tv_music_title);
        final TextView tv_loading = (TextView) rootView.findViewById(R.id.tv_loading);
        Button bt_close = (Button) rootView.findViewById(R.id.bt_close);
        final TextView tv_start = (TextView) rootView.findViewById(R.id.tv_start);
        final TextView tv_end = (TextView) rootView.findViewById(R.id.tv_end);
        final SeekBar progressSeekBar = (SeekBar) rootView.findViewById(R.id.progressbar);
        final Button bt_play = (Button) rootView.findViewById(R.id.bt_play);

        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the listener before release stops late callbacks from touching this
                // dialog's views.
                musicPlayer.setPlayerListener(null);
                musicPlayer.release();
                playing = false;
            }
        });

        tv_title.setText(material.getMaterial_name());
        tv_start.setText(SystemUtility.formatMsecToMinuteAndMsec(0));

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        bt_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state mirrors whether the player should be playing.
                if (bt_play.isSelected()) {
                    bt_play.setSelected(false);
                    musicPlayer.pause();
                } else {
                    bt_play.setSelected(true);
                    musicPlayer.play();
                }
            }
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The SeekBar works in 0..100, the same scale onProgressUpdate writes with
                // progress * 100. For example, 37 seeks to 0.37 of the track.
                float progress = seekBar.getProgress() / 100.0f;
                musicPlayer.seekTo((int) (progress * musicPlayer.getDuration()));
                // A seek resumes playback, so the button shows the playing state.
                bt_play.setSelected(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        musicPlayer.setPlayerListener(new MaterialMusicPlayer.PlayerListener() {
            @Override
            public void onPlayProgress(MediaPlayer player, float progress) {
                // progress is a 0..1 fraction; for example, 0.25 of a 200000 ms track shows 50000
                // ms and sets the bar to 25.
                if (progress != 0) {
                    if (dialog.isShowing()) {
                        String durationText = SystemUtility.formatMsecToMinuteAndMsec((int) (player.getDuration() * progress));
                        tv_start.setText(durationText);
                        progressSeekBar.setProgress((int) (progress * 100));
                    }
                }
            }

            @Override
            public void onBufferingUpdate(MediaPlayer player, int mCurrentPosition) {
                if (dialog.isShowing()) {
                    Logger.logInfo("MaterialMusicActivity", "onBufferingUpdate:" + player.getDuration() + "---" + mCurrentPosition);
                    // The end time is written once, while the placeholder set by onPreparing is
                    // still shown.
                    if ("--/--".equals(tv_end.getText().toString())) {
                        String durationText = SystemUtility.formatMsecToMinuteAndMsec(player.getDuration());
                        tv_end.setText(durationText);
                    }
                    if (tv_loading.getVisibility() == View.VISIBLE) {
                        tv_loading.setText(getString(R.string.playing_music_preview_time));
                    }
                    // Only values in 0..100 are used as buffered progress.
                    if (mCurrentPosition >= 0 && mCurrentPosition <= 100) {
                        progressSeekBar.setSecondaryProgress(mCurrentPosition);
                    }
                }
            }

            @Override
            public void onPrepared(MediaPlayer player) {
                // Starts playback once the track is prepared, but only while the dialog is open.
                if (dialog.isShowing()) {
                    musicPlayer.play();
                }
            }

            @Override
            public void onPreparing(MediaPlayer player) {
                // While a track loads, the end time shows the placeholder and buffered progress
                // goes back to 0.
                if (dialog.isShowing()) {
                    tv_end.setText("--/--");
                    if (tv_loading.getVisibility() == View.GONE) {
                        tv_loading.setVisibility(View.VISIBLE);
                    }
                    progressSeekBar.setSecondaryProgress(0);
                }
            }
        });

        Logger.logInfo(null, "音乐远程地址：" + material.getMaterial_pic());
        String musicPath = material.getMusicPath();
        // A downloaded file plays locally without the loading text; otherwise the remote
        // material_pic URL is loaded and the loading text shows until buffering updates it.
        if (new File(musicPath).exists()) {
            musicPlayer.loadMusic(musicPath, false);
            tv_loading.setVisibility(View.GONE);
        } else {
            musicPlayer.loadMusic(material.getMaterial_pic(), true);
            tv_loading.setVisibility(View.VISIBLE);
        }

        // Shown as playing before the dialog opens, because onPrepared starts playback without a
        // tap.
        bt_play.setSelected(true);
        dialog.show();
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            pageNumber = 1;
            nextStartId = 0;
            loadMode = 0;
            requestMaterials(orderType);
        } else {
            if (listView != null) {
                listView.getSwipeToRefresh().setRefreshing(false);
            }
            EdToastUtil.showToast(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore(int itemCount, int itemsBeforeMore, int lastVisiblePosition) {
        if (itemCount / pageSize >= pageNumber) {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                pageNumber++;
                listView.showMoreProgress();
                loadMode = 1;
                requestMaterials(orderType);
            } else {
                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                listView.hideMoreProgress();
            }
        } else {
            listView.hideMoreProgress();
        }
    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_install_material")) {
                adapter.onProRemoved();
            }
        }
    };

    @Override
    public void onPlayClick(MaterialMusicAdapter adapter, Material material) {
        MusicDialogHelper dialogHelper = new MusicDialogHelper(this, material,new MusicDialogHelper.ResultListener() {
            @Override
            public void onResult(Intent intent) {
                setResult(1,intent);
                finish();
            }
        });
        dialogHelper.show();
    }

    @Override
    public void onBackPressed() {
        VideoEditorApplication.exitActivity(this);
    }
}
