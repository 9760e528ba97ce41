/*
 * Shows a paged grid of downloadable theme materials fetched from "/themeClient/getThemes.htm",
 * with an optional ad header and per-item download progress. A load starts from tryLoad once the
 * views exist and the page is visible, or from pull-to-refresh, the reload button or scrolling to
 * the end. loadPage sends the request, VideoShowActionApiCallBake stores the raw reply and posts a
 * message, and messageHandler parses it into the adapter: loadMode 0 replaces the list and
 * loadMode 1 appends to it. Download callbacks also go through messageHandler, which updates
 * pause/add icons and progress pies found by view tag, and a broadcast receiver registered in
 * onStart removes the ad header.
 */
package com.jalvomex.editor.slideshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.VsCommunity.Api.VSCommunityRequest;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.BaseFragment;
import com.jalvomex.editor.slideshow.activity.MaterialNativeAdActivity;
import com.jalvomex.editor.slideshow.adapter.MaterialThemeAdapter;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreListAdHandle;
import com.jalvomex.editor.slideshow.bean.ThemeRequestParam;
import com.jalvomex.editor.slideshow.database.MaterialThemeHistoryDao;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.MaterialResult;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadListener;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.OnMoreListener;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;
import com.jalvomex.editor.slideshow.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The constructor takes the host context, a position and an editable flag; the empty constructor
 * leaves context and activity unset, so onCreateView falls back to getActivity() or the
 * application instance.
 */
@SuppressLint("ValidFragment")
public class MaterialThemeFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, VSApiInterFace, MaterialDownloadListener, OnMoreListener {
    private Context context;
    private SuperHeaderGridview gridView;
    private Button reloadButton;

    private LoadingDialog loadingDialog;
    private MaterialThemeAdapter adapter;
    private RelativeLayout noDataLayout;
    public Handler handler;
    private VSCommunityRequest request;
    private ArrayList<Material> materials;
    private ArrayList<Material> newMaterials;
    /**
     * Raw JSON of the last successful getThemes reply; it is written by the callback, parsed later
     * in messageHandler cases 10 and 11, and checked in case 2 to decide whether the no-data
     * layout appears.
     */
    private String resultJson;
    /**
     * Server-issued cursor: each reply's "nextStartId" is stored here and sent as startId on the
     * next request; a first-page load resets it to 0.
     */
    private int nextStartId = 0;
    private int position = 0;
    private Activity activity;

    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    /**
     * pageIndex and pageSize only gate onLoadMore: another page is requested while itemCount /
     * pageSize is at least pageIndex.
     */
    private int pageIndex = 1;
    private int pageSize = 50;

    /**
     * Header ad row built in initViews; its visibility follows whether the first page returned any
     * items.
     */
    private View adView = null;

    private int loadMode;// 0为第一页数据,1为更新页数据

    /**
     * Makes the visibility-triggered load in setUserVisibleHint run once; onAttach and
     * onDestroyView clear it again.
     */
    private boolean loadStarted;

    /**
     * History of downloaded materials, created in onAttach; it is shared with the adapter and used
     * to clear the new mark on listed items.
     */
    private MaterialThemeHistoryDao materialDao;

    private boolean editable;

    public MaterialThemeFragment2() {

    }

    /**
     * c must be an Activity, because it is cast without a check and any other Context throws
     * ClassCastException.
     */
    public MaterialThemeFragment2(Context c, int p, Boolean editable) {
        Logger.logInfo("MaterialThemeFragment", p + "===>initFragment");
        this.context = c;
        this.activity = (Activity) c;
        this.loadStarted = false;
        this.position = p;
        this.editable = editable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_material_theme, container, false);
        // Context falls back first to the host activity and then to the application instance, so
        // views and toasts still work after the no-argument constructor.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        initViews(inflater, layout);

        // The dialog is configured here, and tryLoad shows it only when it starts a first-page
        // request; back cancels it but a touch outside does not.
        loadingDialog = LoadingDialog.showLoading(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Set before tryLoad so that a page already marked visible loads as soon as its views
        // exist.
        viewCreated = true;
        tryLoad();
        return layout;
    }

    /**
     * Runs only when the views exist and the page is visible, so whichever of onCreateView or
     * setUserVisibleHint comes second starts the load.
     */
    private void tryLoad() {
        if (viewCreated && visibleToUser) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataLayout.setVisibility(View.GONE);
                // Only an empty list triggers a fresh first page, so the data already shown is
                // kept when the page becomes visible again.
                if (adapter == null || adapter.getCount() == 0) {
                    nextStartId = 0;
                    loadingDialog.show();
                    pageIndex = 1;
                    loadMode = 0;
                    loadStarted = true;
                    loadPage(0);
                }
            } else {
                // Offline with nothing shown: the no-data layout and its reload button appear, and
                // the ad header is hidden.
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.GONE);
                    EdToastUtil.showToast(R.string.network_bad);
                }
                dismissProgress();
            }
        }
    }


    /**
     * Resets loadStarted so a reattached fragment can load again, keeps the new activity, and
     * creates the history DAO that the adapter and the list parsing need.
     */
    @Override
    public void onAttach(Activity activity) {
        loadStarted = false;
        this.context = this.activity;
        this.activity = activity;
        this.handler = new Handler();
        super.onAttach(activity);
        materialDao = new MaterialThemeHistoryDao(getActivity());
    }

    @Override
    public void onResume() {

        super.onResume();
        // Only the visible page takes over the application's single downloadListener, so download
        // callbacks reach the page on screen; the redraw picks up download states that changed
        // while the fragment was paused.
        if (visibleToUser) {
            VideoEditorApplication.getInstance().downloadListener = this;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        MobclickAgent.onResume(activity); // 统计时长
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPause(activity);
    }

    /**
     * Builds the grid, the optional ad header and the adapter; it runs before the loading dialog
     * exists and before any data is fetched.
     */
    private void initViews(LayoutInflater inflater, View root) {
        gridView = (SuperHeaderGridview) root.findViewById(R.id.lv_theme_list_material);
        gridView.setRefreshListener(this);
        gridView.setRefreshColors(this.getResources().getColor(R.color.colorAccent),
                this.getResources().getColor(R.color.colorAccent),
                this.getResources().getColor(R.color.colorAccent),
                this.getResources().getColor(R.color.colorAccent));

        // A threshold of 1 makes the grid call onLoadMore when scrolling nears the last item.
        gridView.setOnMoreListenerWithThreshold(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);

        //ad
        adView = LayoutInflater.from(activity).inflate(R.layout.item_material_ad_view, null);
        LinearLayout layout = (LinearLayout) adView.findViewById(R.id.ln_ad_view);
        // The ad row spans the screen width minus 20dp at a fixed 50dp height; for example, a
        // 1080px-wide screen at density 3 gives 1080 - 60 = 1020 by 150 pixels.
        int adWidth = VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dpToPx(context, 20.0F);
        int adHeight = DensityUtil.dpToPx(context, 50.0F);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adWidth, adHeight);
        adView.setLayoutParams(lp);

        // The header is added only for non-pro users and only when the incentive ad has loaded;
        // otherwise adView exists but is never part of the list.
        if (!(VideoEditorApplication.isProBuild() && VideoEditorApplication.isProVersion()) &&
                MaterialStoreIncentiveAdHandle.getInstance().isAdSuccess() &&
                !VideoEditorApplication.isProVersion()) {
            gridView.getList().addHeaderView(adView);
        }

        // Tapping the ad header sets adMode and clears incentiveFromMaterialDialog on the
        // application before it opens MaterialNativeAdActivity with no extras.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击按钮，跳转到相应的广告引导界面
                VideoEditorApplication.adMode = "download_pro_material";
                VideoEditorApplication.incentiveFromMaterialDialog = false;
                Intent intent = new Intent(context, MaterialNativeAdActivity.class);
                startActivity(intent);
            }
        });

        // The adapter holds the displayed items; messageHandler replaces its contents on a first
        // page and appends to them on later pages.
        adapter = new MaterialThemeAdapter(inflater, context, gridView, editable, materialDao);
        gridView.setAdapter(adapter);
        noDataLayout = (RelativeLayout) root.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) root.findViewById(R.id.btn_reload_material_list);
        reloadButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver that onStart registered; the catch absorbs the exception
        // Android throws when the receiver is not currently registered.
        try {
            context.unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
        loadStarted = false;
    }

    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Listens for "ad_install_material" while the fragment is started, so the ad header can be
        // removed without a reload.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_install_material");
        context.registerReceiver(downloadReceiver, filter);
        super.onStart();
    }

    /**
     * On "ad_install_material" the receiver calls adapter.onProRemoved() and takes the header ad
     * out of the grid, so the list changes in place.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_install_material")) {
                adapter.onProRemoved();
                if (adView != null) {
                    gridView.getList().removeHeaderView(adView);
                }
            }
        }
    };

    /**
     * Called by the pager; the visible page becomes the application's downloadListener.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            visibleToUser = true;
            VideoEditorApplication.getInstance().downloadListener = this;
        } else {
            visibleToUser = false;
        }
        // The load needs context, so a hint that arrives before the constructor or onAttach sets
        // it does not start one; the activity comes from getActivity(), and the method returns
        // early while the fragment is unattached.
        if (isVisibleToUser && !loadStarted && context != null) {
            loadStarted = true; // 只加载一次
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }
                activity = getActivity();
            }
            tryLoad();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setRefreshing2(boolean refreshing) {

    }


    /**
     * Offline with an empty list, this shows the no-data layout and stops both spinners; offline
     * with items already shown, it does nothing.
     */
    private void loadPage(int nextStartId) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
                if (gridView != null)
                    gridView.getSwipeToRefresh().setRefreshing(false);
                EdToastUtil.showToast(R.string.network_bad);
                dismissProgress();
            }
        } else {
            try {
                // The request asks for material type "5" on OS type "1", starting from the
                // nextStartId field, and adds language, package, version and screen size from the
                // application; the reply arrives in VideoShowActionApiCallBake because this
                // fragment is passed as the callback.
                ThemeRequestParam bean = new ThemeRequestParam();
                bean.setStartId(this.nextStartId);
                bean.setActionId("/themeClient/getThemes.htm");
                bean.setLang(VideoEditorApplication.language);
                bean.setMaterialType("5");
                bean.setOsType("1");
                bean.setPkgName(VideoEditorApplication.packageName);
                bean.setVersionCode(VideoEditorApplication.versionCode + "");
                bean.setVersionName(VideoEditorApplication.versionName);
                bean.setScreenResolution(VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);

                request = VSCommunityRequest.getInstance();
                request.putParam(bean, getActivity(), this);
                request.sendRequest("/themeClient/getThemes.htm");

            } catch (Exception e) {
                // A failure while building or sending the request only closes the dialog.
                e.printStackTrace();
                dismissProgress();
            }
        }
    }

    /**
     * Handles the getThemes reply. Only actionID 1 on that path is parsed: it stores
     * interface_url, nextStartId and the raw JSON, then posts 10 or 11 by loadMode. A missing
     * "nextStartId" or malformed JSON throws into the catch, which posts 2.
     */
    @Override
    public void VideoShowActionApiCallBake(String apiPath, int actionID, String msg) {
        Logger.logError("AppStoreFragment", String.format("actionID = %d and msg = %s", actionID, msg));
        if (apiPath.equals("/themeClient/getThemes.htm") && actionID == 1) {
            try {
                JSONObject object = new JSONObject(msg);
                if (object.has("interface_url")) {
                    VideoEditorApplication.interfaceUrl = object.getString("interface_url");
                    // interfaceUrlIsCdn follows the returned interface_url on every response that
                    // carries it, and is reset to false when the host has no ".cloudfront".
                    if (VideoEditorApplication.interfaceUrl.contains(".cloudfront"))
                        VideoEditorApplication.interfaceUrlIsCdn = true;
                    else
                        VideoEditorApplication.interfaceUrlIsCdn = false;
                }
                // The cursor moves forward before the list is parsed, so the next onLoadMore
                // continues after this page even if the handler has not run yet.
                this.nextStartId = object.getInt("nextStartId");
                // List parsing is deferred to messageHandler, which reads this field.
                resultJson = msg;
                if (actionID == 1) {
                    Logger.logError("MaterialThemeFragment", "result" + msg);
                    if (loadMode == 0)
                        messageHandler.sendEmptyMessage(10);//第一页数据
                    else
                        messageHandler.sendEmptyMessage(11);//更新页数据
                } else {
                    Logger.logError("MaterialThemeFragment", "获取失败,没有更新......");
                    messageHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Message 2 shows the network toast and undoes the paging step for a load-more
                // attempt.
                messageHandler.sendEmptyMessage(2);
            }
        } else {
            // Empty replies and failed actions only close the dialog, with no toast and no no-data
            // layout. A failed page load also undoes its paging step.
            dismissProgress();
            messageHandler.sendEmptyMessage(12);
        }

    }

    /**
     * Download progress callback: the progress divided by 10 is posted as a percent, so 455
     * becomes 45, and case 5 caps it at 100. materialID must be numeric, because parseInt throws
     * otherwise.
     */
    @Override
    public void onStart2(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean != null) {
            int percent = bean.getProgress() / 10;

            Message message = messageHandler.obtainMessage();
            message.getData().putInt("materialID", Integer.parseInt(bean.materialID));
            message.getData().putInt("process", percent);
            message.what = 5;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Marks the bean with state 6 and posts it, with the message, as case 3; that case sets the
     * item's button to the pause icon and chooses a toast for low storage or no network.
     */
    @Override
    public synchronized void onError2(Exception e, String msg, Object object) {
        Logger.logError("MaterialThemeFragment", "updateProcess(Exception e, String msg,Object object)");
        Logger.logError("MaterialThemeFragment", "msg为" + msg);
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean != null) {
            Logger.logError("MaterialThemeFragment", "bean.materialID为" + bean.materialID);
            Logger.logError("MaterialThemeFragment", "bean.state为" + bean.state);
            int state = 6;//下载失败状态
            bean.state = state;
            Bundle data = new Bundle();
            data.putString("msg", msg);
            data.putSerializable("item", bean);
            Message message = Message.obtain();
            message.setData(data);
            message.what = 3;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Download finished: downloadLength is reset and case 4 is posted, which sets the item's
     * button to the add icon and redraws the list. The paths are built only for logging: zipName
     * holds sFilePath and zipPath holds sFileName.
     */
    @Override
    public void onFinish(Object object) {
        Logger.logError("MaterialThemeFragment", "updateFinish");
        SiteInfoBean iBean = (SiteInfoBean) object;
        Logger.logError("MaterialThemeFragment", "materialID" + iBean.materialID);
        Logger.logError("MaterialThemeFragment", "bean.sFileName" + iBean.sFileName);
        Logger.logError("MaterialThemeFragment", "bean.sFilePath" + iBean.sFilePath);
        Logger.logError("MaterialThemeFragment", "bean.materialOldVerCode" + iBean.materialOldVerCode);
        Logger.logError("MaterialThemeFragment", "bean.materialVerCode" + iBean.materialVerCode);
        Logger.logError("MaterialThemeFragment", "bean.fileSize" + iBean.fileSize);
        Logger.logError("MaterialThemeFragment", "filePath" + iBean.sFilePath + File.separator + iBean.sFileName);
        String filePath;
        String zipPath = iBean.sFileName;
        String zipName = iBean.sFilePath;
        // Directory first, then name: sFilePath "/x/themes" with sFileName "123" gives
        // "/x/themes/123", logged next to the ".size" name.
        filePath = zipName + File.separator + zipPath;
        String file = filePath + ".size";
        Logger.logError("MaterialThemeFragment", "filePath" + filePath);
        Logger.logError("MaterialThemeFragment", "zipPath" + zipName);
        Logger.logError("MaterialThemeFragment", "zipName" + zipPath);
        Logger.logError("MaterialThemeFragment", "解压完成状态");
        iBean.downloadLength = 0;
        Bundle data = new Bundle();
        data.putInt("materialID", Integer.parseInt(iBean.materialID));
        Message message = Message.obtain();
        message.setData(data);
        message.what = 4;
        messageHandler.sendMessage(message);
    }


    /**
     * Applies the list and view updates posted by the request and download callbacks. The what
     * codes are 2 for a failed reply, 3 for a download error, 4 for a finished download, 5 for
     * progress, 10 for a first page, 11 for a next page and 12 for an unparsed reply.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2://以此提示用户连接超时
                    dismissProgress();
                    restoreLoadMore();
                    // The no-data layout appears only when no reply was ever stored and the list
                    // is empty, so a failed page after a success keeps the items visible.
                    if ((resultJson == null || resultJson.equals("")) && (adapter == null || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                    break;
                case 3:
                    SiteInfoBean iBean = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (iBean != null) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (gridView != null) {
                            // Controls are found by tag, so only items bound to a visible row
                            // update here; other rows pick up the new state from
                            // notifyDataSetChanged.
                            ImageView playButton = (ImageView) gridView.findViewWithTag("play" + iBean.materialID);
                            if (playButton != null) {
                                playButton.setVisibility(View.VISIBLE);
                                playButton.setImageResource(R.drawable.ic_store_pause);
                            }
                        }
                        // Low storage is checked first: free external bytes below fileSize -
                        // downloadLength gives the storage-full toast instead of the network one.
                        // For example, 10 MB free against 30 - 5 = 25 MB still to download shows
                        // storage-full.
                        if (MaterialDownloadUtils.getExternalAvailableBytes() < iBean.fileSize - iBean.downloadLength) {
                            EdToastUtil.showToast(R.string.download_sd_full_fail, -1, 0);
                        } else if (!NetworkUtil.isNetworkAvailable(context)) {
                            EdToastUtil.showToast(R.string.network_bad, -1, 0);
                        }
                    }
                    break;

                case 4:
                    int materialID = msg.getData().getInt("materialID");
                    if (gridView != null) {
                        ImageView playButton = (ImageView) gridView.findViewWithTag("play" + materialID);
                        if (playButton != null) {
                            playButton.setVisibility(View.VISIBLE);
                            playButton.setImageResource(R.drawable.ic_store_add);
                        }
                    } else {
                        Logger.logError("MaterialThemeFragment", "gv_album_list为空");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        Logger.logError("MaterialThemeFragment", "albumGridViewAdapter为空");
                    }
                    break;

                case 5:
                    int materialID2 = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    if (process > 100)
                        process = 100;
                    if (gridView != null) {
                        // A progress of zero leaves the pie unchanged; the pie is found by the tag
                        // "process" plus the material ID.
                        if (process != 0) {
                            ProgressPieView circleDynamicView = (ProgressPieView) gridView.findViewWithTag("process" + materialID2);
                            if (circleDynamicView != null)
                                circleDynamicView.setProgress(process);
                        }
                    }
                    break;
                case 10://第一页
                    dismissProgress();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    MaterialResult myresult = gson.fromJson(resultJson, MaterialResult.class);

                    // The server returns relative icon and picture paths, and resource_url is
                    // prefixed to each of them.
                    String resource_url = myresult.getResource_url();
                    materials = new ArrayList<Material>();
                    materials = myresult.getMateriallist();
                    for (int i = 0; i < materials.size(); i++) {
                        materials.get(i).setMaterial_icon(resource_url + materials.get(i).getMaterial_icon());
                        materials.get(i).setMaterial_pic(resource_url + materials.get(i).getMaterial_pic());
                        if (materialDao.loadMaterial(materials.get(i).getId()) != null) {
                            materials.get(i).setIs_new(0);//下载过的素材设为非新下载
                        }
                    }
                    // updateMaterialStates sets each item's download state before the adapter
                    // receives the list.
                    MaterialDownloadUtils.updateMaterialStates(context, materials);

                    // An ad placeholder with adType 1 is inserted only when the list ad has loaded
                    // and at least 2 items came back. With 2 or 3 items the index is 1 to size, so
                    // 2 items give 1 or 2, where 2 appends at the end; with 4 or more items it is
                    // 1 to 3, and it is never 0.
                    if (MaterialStoreListAdHandle.getInstance().isAdSuccess()) {
                        if (materials.size() >= 2) {
                            int adIndex = 0;
                            if (materials.size() <= 3) {
                                adIndex = (int) (Math.random() * materials.size()) + 1;
                            } else {
                                adIndex = (int) (Math.random() * 3 + 1);
                            }
                            Material data = new Material();
                            data.setAdType(1);
                            materials.add(adIndex, data);
                        }
                    }
                    if (materials.size() <= 0) {
                        adView.setVisibility(View.GONE);
                    } else {
                        adView.setVisibility(View.VISIBLE);
                    }
                    // A first page resets pageIndex and replaces the adapter contents, so a
                    // refresh discards the pages appended before it.
                    pageIndex = 1;
                    adapter.clear();
                    adapter.setList2(materials, true);
                    gridView.hideMoreProgress();
                    break;
                case 11://更新页
                    dismissProgress();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson2 = new Gson();
                    MaterialResult myresult2 = gson2.fromJson(resultJson, MaterialResult.class);
                    String resource_url2 = myresult2.getResource_url();
                    newMaterials = new ArrayList<Material>();
                    newMaterials = myresult2.getMateriallist();
                    for (int i = 0; i < newMaterials.size(); i++) {
                        newMaterials.get(i).setMaterial_icon(resource_url2 + newMaterials.get(i).getMaterial_icon());
                        newMaterials.get(i).setMaterial_pic(resource_url2 + newMaterials.get(i).getMaterial_pic());
                        if (materialDao.loadMaterial(newMaterials.get(i).getId()) != null) {
                            newMaterials.get(i).setIs_new(0);//下载过的素材设为非新下载
                        }
                    }
                    MaterialDownloadUtils.updateMaterialStates(context, newMaterials);
                    // A next page is appended to both the kept list and the adapter, with no ad
                    // placeholder; materials must already exist, which holds once case 10 has run.
                    materials.addAll(newMaterials);
                    adapter.setList2(newMaterials,true);
                    gridView.hideMoreProgress();
                    break;
                // A reply that was not parsed only stops the swipe spinner and undoes the paging
                // step.
                case 12:
                    restoreLoadMore();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_reload_material_list://无网络，重新加载
                // Reload shows the dialog and restarts from the first page with the cursor at 0;
                // offline, it only shows a toast.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    pageIndex = 1;
                    nextStartId = 0;
                    loadMode = 0;
                    loadPage(0);
                } else
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the swipe spinner. For a load-more attempt (loadMode 1) it also decrements pageIndex,
     * undoing onLoadMore's increment, for example 2 back to 1, so the same page can be requested
     * again.
     */
    private void restoreLoadMore() {
        if (gridView != null) {
            gridView.getSwipeToRefresh().setRefreshing(false);
        }
        if (loadMode == 1) {
            pageIndex--;
            if (gridView != null) {
                gridView.hideMoreProgress();
            }
        }
    }

    /**
     * Dismisses the dialog only while it is showing and its activity is still alive, because
     * dismissing after the activity has finished or been destroyed can throw.
     */
    private void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null
                && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
    }

    /**
     * Example: an itemCount of 50 gives 50 / 50 = 1, which is at least pageIndex 1, so pageIndex
     * becomes 2 and the next page is requested. An itemCount of 73 also gives 1, which is below
     * pageIndex 2, so only the progress is hidden.
     */
    @Override
    public void onLoadMore(int itemCount, int itemsBeforeMore, int currentPosition) {
        int totalRow = itemCount / pageSize;
        if (totalRow >= pageIndex) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                pageIndex++;
                gridView.showMoreProgress();
                loadMode = 1;
                loadPage(1);//上滑加载
            } else {
                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                gridView.hideMoreProgress();
            }
        } else {
            gridView.hideMoreProgress();
        }
    }

    /**
     * Pull-to-refresh restarts from the first page without the loading dialog; the swipe spinner
     * is cleared here when offline, and by restoreLoadMore when a reply fails.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            pageIndex = 1;
            nextStartId = 0;
            loadMode = 0;
            loadPage(0);
        } else {
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            EdToastUtil.showToast(R.string.network_bad, -1, 0);
        }
    }

}
