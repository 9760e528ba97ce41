/*
 * Shows a paged grid of effect materials for one category, fetched from the server, and reflects
 * download progress on its rows. A background thread posts a JSON request through ServerApi,
 * stores the raw reply in responseJson and the next cursor in startId, then sends a what-code to
 * messageHandler. On the main thread the handler parses that reply and fills MaterialFxAdapter:
 * code 10 replaces the list, 11 appends a page and 2 reports failure. The first load,
 * pull-to-refresh and the reload button reset startId, page and loadType before requesting, while
 * scrolling near the end raises page and requests with loadType 1. Download callbacks arrive once
 * onResume registers this activity as the application's download listener; they also go through
 * messageHandler, as codes 3, 4 and 5, to update tagged row views.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MaterialFxAdapter;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreListAdHandle;
import com.jalvomex.editor.slideshow.control.ServerApi;
import com.jalvomex.editor.slideshow.database.MaterialDao;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.MaterialResult;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadListener;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.MaterialMusicPlayer;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.UniqueIdUtil;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.OnMoreListener;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;
import com.jalvomex.editor.slideshow.view.ProgressPieView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特效
 */
public class MaterialFxActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, MaterialDownloadListener, OnMoreListener {
    /**
     * Shared player from getInstance; released in onDestroy.
     */
    private MaterialMusicPlayer musicPlayer;
    private SuperHeaderGridview gridView;
    private MaterialFxAdapter adapter;
    private RelativeLayout noDataLayout;
    private Button reloadButton;
    public Handler uiHandler = new Handler();
    private Activity activity;
    private LoadingDialog loadingDialog;
    /**
     * Server-side cursor sent as startId; reset to 0 for a full reload and replaced by the reply's
     * nextStartId after each parsed reply, before retCode is checked.
     */
    private int startId = 0;
    /**
     * Items per page that onLoadMore assumes when deciding whether another page may exist.
     */
    private int pageSize = 50;
    /**
     * Read from the is_show_add_icon extra (default 0) and passed both to the adapter and to the
     * preview screen.
     */
    private int showAddIcon = 0;

    private boolean pushOpen;

    /**
     * List shown so far: replaced on code 10 and extended with newMaterials on code 11.
     */
    private ArrayList<Material> materials;
    /**
     * Raw body of the latest non-empty reply; written on the request thread and parsed later by
     * messageHandler, so the handler always parses whichever reply was stored last.
     */
    private String responseJson;
    /**
     * Pages requested so far, set back to 1 by any full reload; compared against the item count in
     * onLoadMore.
     */
    private int page = 1;
    /**
     * 0 for a full reload, 1 for an appended page; the request thread reads it when the reply
     * arrives, not when the request starts, to choose message 10 or 11.
     */
    private int loadType;
    /**
     * Category from the category_type extra; sent as typeId and also chooses the icon shown when a
     * download finishes.
     */
    private int categoryType;
    private String categoryTitle;
    private Toolbar toolbar;
    private ArrayList<Material> newMaterials;

    /**
     * Banner inflated in initViews; it becomes a grid header only when the ad conditions there
     * hold, but the load paths toggle its visibility either way.
     */
    private View adView = null;

    /**
     * Records materials the user has opened; a stored entry clears the new flag on later loads.
     */
    private MaterialDao materialDbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_material_fx);
        activity = this;

        // Extras are optional; without them categoryType and showAddIcon stay 0, pushOpen false
        // and categoryTitle null.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            pushOpen = bundle.getBoolean("pushOpen");
            categoryType = bundle.getInt("category_type");
            categoryTitle = bundle.getString("categoryTitle", "");
            showAddIcon = bundle.getInt("is_show_add_icon", 0);
        }

        // initViews has to run before the branch below, because it creates adapter, noDataLayout
        // and adView, which that branch uses.
        this.initViews();

        // The dialog can be cancelled with back but not by touching outside; it is shown only when
        // a request is actually started.
        loadingDialog = LoadingDialog.showLoading(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (NetworkUtil.isNetworkAvailable(this)) {
            noDataLayout.setVisibility(View.GONE);
            // The adapter was just created, so on a fresh launch it is empty and the first page is
            // requested with cursor 0.
            if (adapter == null || adapter.getCount() == 0) {
                startId = 0;
                page = 1;
                loadingDialog.show();
                this.loadType = 0;
                this.requestMaterials(0);
            }
        } else {
            // With no network nothing is requested: the empty-state layout with its reload button
            // is shown and the banner is hidden.
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
                EdToastUtil.showToast(R.string.network_bad);
            }
        }

        musicPlayer = MaterialMusicPlayer.getInstance();

        // Notifies the push library that the app has started.
        PushAgent mPushAgent = PushAgent.getInstance(activity);
        mPushAgent.onAppStart();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Download callbacks go to whatever object is stored here, so from this point on onStart2,
        // onError2 and onFinish report to this screen.
        VideoEditorApplication.getInstance().downloadListener = this;
        if (adapter != null) {
            // Redraws rows so that download states changed while another screen was in front are
            // shown.
            adapter.notifyDataSetChanged();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(categoryTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        gridView = (SuperHeaderGridview) findViewById(R.id.lv_fx_list_material);
        gridView.setRefreshListener(this);
        // All four refresh spinner colors use the same accent color.
        gridView.setRefreshColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        // Registers onLoadMore to be called as scrolling nears the end of the list, with a
        // threshold of 1.
        gridView.setOnMoreListenerWithThreshold(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) findViewById(R.id.btn_reload_material_list);

        adView = LayoutInflater.from(activity).inflate(R.layout.item_material_ad_view, null);
        // Banner width is the screen width minus 20dp of margin; its height is fixed at 50dp.
        int width = VideoEditorApplication.getScreenWidth(activity, true) - DensityUtil.dpToPx(activity, 20.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, DensityUtil.dpToPx(activity, 50.0F));
        adView.setLayoutParams(layoutParams);

        // The banner is added as a header only for non-pro users whose incentive ad has loaded and
        // who have neither material lock preference set.
        if (!VideoEditorApplication.isProVersion() && MaterialStoreIncentiveAdHandle.getInstance().isAdSuccess() && !UserInfoPrefs.isMaterialLockAd(activity) && !UserInfoPrefs.isMaterialLocked(activity)) {

            gridView.getList().addHeaderView(adView);

        }

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The application-wide ad fields are set before the ad screen is started, so these
                // assignments must stay ahead of startActivity.
                VideoEditorApplication.adMode = "download_pro_material";
                VideoEditorApplication.incentiveFromMaterialDialog = false;
                Intent intent = new Intent(MaterialFxActivity.this.activity, MaterialNativeAdActivity.class);
                startActivity(intent);
            }
        });

        materialDbHelper = new MaterialDao(this);
        // The same DAO instance is passed to the adapter that this activity uses for new-flag
        // checks.
        adapter = new MaterialFxAdapter(activity, pushOpen, showAddIcon, materialDbHelper);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        reloadButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean mReturn;

        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it leaves through
            // VideoEditorApplication.exitActivity, like the back key.
            case android.R.id.home:
                onBackPressed();
                mReturn = true;
                break;

            default:
                mReturn = super.onOptionsItemSelected(item);
                break;
        }

        return mReturn;
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is caught
            // and only printed so that teardown continues.
            unregisterReceiver(installReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onDestroy();
        // The shared music player is released after the activity teardown.
        musicPlayer.release();
    }


    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        // Only this one custom action is filtered; it is handled by installReceiver below.
        filter.addAction("ad_install_material");

        registerReceiver(installReceiver, filter);
    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("test", "Shareactity has reached ");
            // On this action the adapter's onProRemoved is called and the banner header is taken
            // off the list; no other action changes anything.
            if (intent.getAction().equals("ad_install_material")) {
                adapter.onProRemoved();
                if (adView != null) {
                    gridView.getList().removeHeaderView(adView);
                }
            }
        }
    };


    /**
     * 请求素材信息
     */
    private void requestMaterials(final int category) {
        // Offline, nothing is sent. If the grid is empty, the empty state is shown, the banner
        // hidden and the refresh spinner stopped; if items are already shown, the method returns
        // silently.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
                if (gridView != null) {
                    gridView.getSwipeToRefresh().setRefreshing(false);
                }
                EdToastUtil.showToast(R.string.network_bad);
            }
            return;
        }
        // The network call runs on a plain thread; it writes responseJson and startId from here,
        // and its results reach the UI only as messages to messageHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("versionName", VideoEditorApplication.versionName);
                    object.put("versionCode", VideoEditorApplication.versionCode);
                    object.put("lang", VideoEditorApplication.language);
                    // typeId selects the category and startId the page cursor; the same actionId
                    // path goes both in the body and as the request path.
                    object.put("typeId", categoryType);
                    object.put("startId", startId);
                    object.put("actionId",
                            "/fxClient/getFxs.htm?");
                    object.put("materialType", "10");
                    object.put("requestId", UniqueIdUtil.generateUniqueId());
                    object.put("osType", 1);
                    object.put("pkgName", VideoEditorApplication.packageName);
                    String contents = ServerApi
                            .postZoneRequest(
                                    "/fxClient/getFxs.htm?",
                                    object.toString());
                    // A null or empty reply leaves responseJson untouched and sends message 2.
                    if (contents != null && !contents.equals("")) {
                        try {
                            responseJson = contents;

                            JSONObject respObject = new JSONObject(contents);

                            // An interface_url in the reply replaces the application-wide
                            // endpoint, and interfaceUrlIsCdn records whether that URL contains a
                            // fixed host substring.
                            if (respObject.has("interface_url")) {
                                VideoEditorApplication.interfaceUrl = respObject.getString("interface_url");
                                if (VideoEditorApplication.interfaceUrl.contains(".cloudfront")) {
                                    VideoEditorApplication.interfaceUrlIsCdn = true;
                                } else {
                                    VideoEditorApplication.interfaceUrlIsCdn = false;
                                }
                            }

                            // nextStartId must be present: if it is missing, getInt throws
                            // JSONException, which the catch below turns into message 2. The
                            // cursor advances even when retCode is not 1.
                            startId = respObject.getInt("nextStartId");

                            // retCode 1 counts as success; loadType then picks message 10, a full
                            // reload, or message 11, an appended page.
                            if (respObject.getInt("retCode") == 1) {
                                if (loadType == 0) {
                                    messageHandler.sendEmptyMessage(10);
                                } else {
                                    messageHandler.sendEmptyMessage(11);
                                }

                            } else {
                                Logger.logError("MaterialFxActivity", "获取失败,没有更新......");
                                messageHandler.sendEmptyMessage(2);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON, or a missing nextStartId or retCode, becomes failure
                            // message 2 while responseJson already holds the unparsable body.
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(2);
                        }

                    } else {
                        Logger.logError("MaterialFxActivity", "获取失败,没有更新......");
                        messageHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    // Exceptions from building the request or from postZoneRequest are only
                    // printed and post no message.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Dismissal is skipped once the activity is finishing or destroyed, when the dialog's
            // window may already be gone.
            if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 开始下载页面状态更新
     *
     * @param object SiteInfoBean
     */
    @Override
    public void onStart2(Object object) {
        SiteInfoBean tmpInfo = (SiteInfoBean) object;
        if (tmpInfo != null) {
            // Progress is divided by ten before it reaches the pie view, so 730 becomes 73; the
            // handler caps anything above 100.
            int process = tmpInfo.getProgress() / 10;
            Message msg = messageHandler.obtainMessage();
            // materialID is a string in the bean and is parsed here; a non-numeric id throws
            // NumberFormatException inside this callback.
            msg.getData().putInt("materialID", Integer.parseInt(tmpInfo.materialID));
            msg.getData().putInt("process", process);
            msg.what = 5;
            // Sending through messageHandler moves the view update onto the thread that owns the
            // handler.
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * 下载失败页面状态更新
     *
     * @param e      Exception
     * @param ex     String
     * @param object SiteInfoBean
     */
    @Override
    public synchronized void onError2(Exception e, String ex, Object object) {
        Logger.logError("MaterialFxActivity",
                "updateProcess(Exception e, String msg,Object object)");
        Logger.logError("MaterialFxActivity", "msg为" + ex);
        SiteInfoBean tmpInfo = (SiteInfoBean) object;
        if (tmpInfo != null) {
            Logger.logError("MaterialFxActivity", "bean.materialID为"
                    + tmpInfo.materialID);
            Logger.logError("MaterialFxActivity", "bean.state为" + tmpInfo.state);
            // The same bean, with state set to 6, travels in the Bundle as a Serializable together
            // with the error text.
            tmpInfo.state = 6;
            Bundle data = new Bundle();
            data.putString("msg", ex);
            data.putSerializable("item", tmpInfo);
            Message msg = Message.obtain();
            msg.setData(data);
            msg.what = 3;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFinish(Object object) {
        SiteInfoBean tmpInfo = (SiteInfoBean) object;
        Logger.logInfo("MaterialFxActivity", "materialID"
                + tmpInfo.materialID);
        Logger.logInfo("MaterialFxActivity",
                "bean.sFileName" + tmpInfo.sFileName);
        Logger.logInfo("MaterialFxActivity",
                "bean.sFilePath" + tmpInfo.sFilePath);
        Logger.logInfo("MaterialFxActivity",
                "bean.materialOldVerCode" + tmpInfo.materialOldVerCode);
        Logger.logInfo("MaterialFxActivity",
                "bean.materialVerCode" + tmpInfo.materialVerCode);
        Logger.logInfo("MaterialFxActivity", "bean.fileSize"
                + tmpInfo.fileSize);
        Logger.logInfo(
                "MaterialFxActivity",
                "filePath" + tmpInfo.sFilePath + java.io.File.separator
                        + tmpInfo.sFileName);
        String zipName = tmpInfo.sFileName;
        String zipPath = tmpInfo.sFilePath;
        // These paths are built only for logging; nothing else in this method uses them.
        String filePath = zipPath + java.io.File.separator + zipName;
        String sizeFilePath = filePath + ".size";
        Logger.logInfo("MaterialFxActivity", "filePath" + filePath);
        Logger.logInfo("MaterialFxActivity", "zipPath" + zipPath);
        Logger.logInfo("MaterialFxActivity", "zipName" + zipName);
        Logger.logInfo("MaterialFxActivity", "解压完成状态");
        // downloadLength is reset to 0 on the bean, and only the numeric material id is sent with
        // the finish message.
        tmpInfo.downloadLength = 0;
        Bundle data = new Bundle();
        data.putInt("materialID", Integer.parseInt(tmpInfo.materialID));
        Message msg = Message.obtain();
        msg.setData(data);
        msg.what = 4;
        messageHandler.sendMessage(msg);
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity,
     * the main thread. Each what-code below is posted by requestMaterials or by one of the
     * download callbacks.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Failure stops every progress indicator. The empty-state layout appears only if
                // no reply body has ever been stored and the grid is empty, so a reply that
                // arrived but failed to parse keeps it hidden.
                case 2:
                    dismissLoading();
                    if (gridView != null) {
                        gridView.hideMoreProgress();
                        gridView.getSwipeToRefresh().setRefreshing(false);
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
                // Full reload. If the stored reply is empty and the grid is empty, the empty state
                // is shown and the case returns without touching the adapter.
                case 10:
                    dismissLoading();
                    if (responseJson == null || responseJson.equals("")) {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            EdToastUtil.showToast(R.string.network_bad);
                        }
                        return;
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }

                    // Gson parses the stored body again into MaterialResult; the earlier
                    // JSONObject pass read only the cursor, status and endpoint.
                    Gson gson = new Gson();
                    MaterialResult result = gson.fromJson(responseJson, MaterialResult.class);
                    String resourceUrl = result.getResource_url();
                    materials = new ArrayList<>();
                    materials = result.getMateriallist();
                    // resource_url is prefixed to each relative icon and picture path, so a base R
                    // and an icon path p become R directly followed by p, with no separator added.
                    // Materials already stored in the DAO are marked not new.
                    for (int i = 0; i < materials.size(); i++) {
                        materials.get(i).setMaterial_icon(resourceUrl + materials.get(i).getMaterial_icon());
                        materials.get(i).setMaterial_pic(resourceUrl + materials.get(i).getMaterial_pic());
                        Material material = materialDbHelper.getMaterial(materials.get(i).getId());
                        if (material != null) {
                            materials.get(i).setIs_new(0);
                        }
                    }

                    // Download states are refreshed before the ad placeholder is inserted, so the
                    // placeholder is not part of that update.
                    MaterialDownloadUtils.updateMaterialStates(MaterialFxActivity.this, materials);

                    // With a loaded list ad and at least two items, a placeholder Material with
                    // adType 1 is inserted at a random index from 1 to maxIndex. For 2 items that
                    // is 1 or 2 (2 appends it), for 3 items 1 to 3, and for 4 or more 1 to 4, so
                    // it is never first.
                    if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && materials.size() >= 2) {
                        adView.setVisibility(View.VISIBLE);
                        int maxIndex = 4;
                        if (materials.size() <= 3) {
                            maxIndex = materials.size();
                        }
                        int index = (int) (Math.random() * maxIndex) + 1;

                        Material adTemp = new Material();
                        adTemp.setAdType(1);
                        materials.add(index, adTemp);
                    }

                    // Banner visibility follows whether the list, placeholder included, is
                    // non-empty.
                    if (materials.size() <= 0) {
                        adView.setVisibility(View.GONE);
                    } else {
                        adView.setVisibility(View.VISIBLE);
                    }
                    // page goes back to 1 because this list replaces everything the adapter held.
                    page = 1;
                    adapter.clearMaterials();
                    adapter.addMaterials(materials, true);
                    gridView.hideMoreProgress();
                    break;
                // Appended page: the same URL prefixing and new-flag check as case 10, but with no
                // empty check and no ad placeholder. The page is added to materials, and only the
                // new items are handed to the adapter.
                case 11:
                    dismissLoading();
                    Gson gson2 = new Gson();
                    MaterialResult result2 = gson2.fromJson(responseJson, MaterialResult.class);
                    String resourceUrl2 = result2.getResource_url();
                    newMaterials = new ArrayList<>();
                    newMaterials = result2.getMateriallist();

                    for (int i = 0; i < newMaterials.size(); i++) {
                        newMaterials.get(i).setMaterial_icon(resourceUrl2 + newMaterials.get(i).getMaterial_icon());
                        newMaterials.get(i).setMaterial_pic(resourceUrl2 + newMaterials.get(i).getMaterial_pic());
                        Material material = materialDbHelper.getMaterial(newMaterials.get(i).getId());
                        if (material != null) {
                            newMaterials.get(i).setIs_new(0);
                        }
                    }

                    MaterialDownloadUtils.updateMaterialStates(MaterialFxActivity.this, newMaterials);
                    materials.addAll(newMaterials);
                    adapter.setMaterials(newMaterials);
                    gridView.hideMoreProgress();
                    break;

                // Download error: the row's play view, found by tag, shows the pause icon. A toast
                // then reports too little external space for the remaining bytes ahead of a
                // missing network; for example, fileSize 5,000,000 with downloadLength 2,000,000
                // needs 3,000,000 bytes free. If neither holds, no toast appears.
                case 3:
                    SiteInfoBean tmpBean = (SiteInfoBean) msg.getData().getSerializable("item");

                    if (tmpBean != null) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (gridView != null) {
                            ImageView iv_download = (ImageView) gridView.findViewWithTag("play" + tmpBean.materialID);
                            if (iv_download != null) {
                                iv_download.setVisibility(View.VISIBLE);
                                iv_download.setImageResource(R.drawable.ic_store_pause);
                            }
                        }
                        if (MaterialDownloadUtils.getExternalAvailableBytes() < tmpBean.fileSize - tmpBean.downloadLength) {
                            EdToastUtil.showToast(R.string.download_sd_full_fail, -1, 0);
                        } else if (!NetworkUtil.isNetworkAvailable(MaterialFxActivity.this)) {
                            EdToastUtil.showToast(R.string.network_bad, -1, 0);
                        }
                    }
                    break;
                // Download finished: an analytics event is logged, and the tagged play view gets
                // the finished icon for category type 0 or the add icon for any other type.
                case 4:
                    MobclickAgent.onEvent(MaterialFxActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
                    int materialID = msg.getData().getInt("materialID");

                    if (gridView != null) {
                        ImageView iv_download = (ImageView) gridView.findViewWithTag("play" + materialID);
                        if (iv_download != null) {
                            iv_download.setVisibility(View.VISIBLE);
                            if (categoryType == 0) {
                                iv_download.setImageResource(R.drawable.ic_store_finish);
                            } else {
                                iv_download.setImageResource(R.drawable.ic_store_add);
                            }

                        }
                    } else {
                        Logger.logError("MaterialFxActivity", "gv_album_list为空");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        Logger.logError("MaterialFxActivity", "albumGridViewAdapter为空");
                    }
                    break;
                // Progress values above 100 are capped at 100, and 0 is skipped, so the pie
                // changes only once some progress has been reported.
                case 5:
                    int materialID2 = msg.getData().getInt("materialID");
                    int s = msg.getData().getInt("process");
                    if (s > 100) {
                        s = 100;
                    }
                    if (gridView != null) {
                        if (s != 0) {
                            ProgressPieView tempView = (ProgressPieView) gridView
                                    .findViewWithTag("process" + materialID2);
                            if (tempView != null) {
                                tempView.setProgress(s);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The reload button repeats the first-load reset (cursor 0, page 1, loadType 0) and
            // shows the loading dialog.
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    page = 1;
                    loadingDialog.show();
                    startId = 0;
                    this.loadType = 0;
                    this.requestMaterials(0);
                } else {
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Swipe refresh resets cursor and page as a reload does but shows no dialog; when offline,
        // the spinner is stopped here.
        if (NetworkUtil.isNetworkAvailable(this)) {
            page = 1;
            startId = 0;
            this.loadType = 0;
            this.requestMaterials(0);
        } else {
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            EdToastUtil.showToast(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore(int number, int pos, int currentSize) {

        // Another page is requested only if the count suggests every loaded page was full. With
        // pageSize 50 and page 1, number 50 gives 50/50 = 1 ≥ 1, so page becomes 2. Number 30
        // gives 0 and only hides the footer progress.
        if (number / pageSize >= page) {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                // page is raised before the request is sent, so it counts pages requested rather
                // than pages received.
                page++;
                gridView.showMoreProgress();
                loadType = 1;
                this.requestMaterials(1);
            } else {
                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                gridView.hideMoreProgress();
            }
        } else {
            gridView.hideMoreProgress();
        }
    }

    @Override
    public void onBackPressed() {
        // Back skips the default finish and exits through VideoEditorApplication.exitActivity.
        VideoEditorApplication.exitActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (adapter != null) {
            // Positions at or beyond the adapter count are ignored.
            if (i < adapter.getCount()) {
                Material material = adapter.getMaterial(i);
                if (material != null) {
                    // If the row's new badge is visible, opening the item saves it to the DAO, so
                    // later loads mark it not new, and clears the flag on this item. The badge is
                    // hidden in either case.
                    ImageView ivNewMaterial = (ImageView) gridView.findViewWithTag("new_material" + material.getId());
                    if (ivNewMaterial != null) {
                        if (ivNewMaterial.getVisibility() == View.VISIBLE) {
                            materialDbHelper.saveMaterial(material);
                            material.setIs_new(0);
                            adapter.notifyDataSetChanged();
                        }
                        ivNewMaterial.setVisibility(View.GONE);
                    }
                    // The chosen material and the add-icon flag go to the preview screen, which is
                    // started with request code 10.
                    Intent intent = new Intent(activity, ThemeVideoPriviewDialogActivity.class);
                    intent.putExtra("material", material);
                    intent.putExtra("is_show_add_icon", showAddIcon);
                    startActivityForResult(intent, 10);
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked: a result of 10 is passed unchanged to this activity's
        // caller and the activity closes, while other results are ignored.
        if (resultCode == 10) {
            setResult(10, data);
            finish();
        }

    }

}
