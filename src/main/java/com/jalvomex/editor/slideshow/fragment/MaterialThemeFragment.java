/*
 * Shows a paged, refreshable grid of downloadable materials fetched from a community API, and
 * reflects download progress for each item. A network request in loadPage answers through
 * VideoShowActionApiCallBake, which stores the raw JSON in resultJson and posts a code to
 * messageHandler. Code 10 replaces the list and code 11 appends a page; codes 3, 4 and 5 update
 * item views from download callbacks. The first load waits until onCreateView has built the views
 * and setUserVisibleHint has reported the page visible, in either order. loadMode, pageIndex and
 * nextStartId carry the paging state between requests.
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
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.VsCommunity.Api.VSCommunityRequest;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.BaseFragment;
import com.jalvomex.editor.slideshow.adapter.MaterialListAdapter2;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreListAdHandle;
import com.jalvomex.editor.slideshow.bean.ThemeRequestParam;
import com.jalvomex.editor.slideshow.database.MaterialTextStyleHistoryDao;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.MaterialResult;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadListener;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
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
 * Fragment for one page of a material store. It implements the refresh, load-more, click, API and
 * download callbacks itself, so every listener it registers points back to this instance.
 */
@SuppressLint("ValidFragment")
public class MaterialThemeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, VSApiInterFace,
        MaterialDownloadListener, OnMoreListener {

    private Context context = null;
    private Activity activity = null;
    private RelativeLayout noDataLayout = null;
    private Button reloadButton = null;
    private MaterialListAdapter2 adapter = null;
    private SuperHeaderGridview gridView = null;
    private VSCommunityRequest request = null;
    /**
     * Paging cursor sent as the request's start id: reset to 0 for a fresh load and replaced by
     * the response's nextStartId after each successful reply.
     */
    private int nextStartId = 0;
    private ArrayList<Material> materials;
    private ArrayList<Material> newMaterials;
    /**
     * Last successful response body. The handler parses it in cases 10 and 11, and case 2 checks
     * whether it is null or empty before showing the no-data layout.
     */
    private String resultJson;
    private int position = 0;
    private boolean editable;
    private LoadingDialog loadingDialog;
    private int mode;
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    /**
     * Set once a first load has been triggered, so repeated visibility changes do not start
     * another; onAttach and onDestroyView clear it.
     */
    private boolean loadStarted;

    /**
     * 0 means the next reply replaces the list (message 10); 1 means it is appended as a further
     * page (message 11) and a failure rolls pageIndex back.
     */
    private int loadMode;
    /**
     * Number of pages loaded so far, compared with pageSize in onLoadMore to decide whether
     * another page is due.
     */
    private int pageIndex = 1;
    private int pageSize = 50;
    public Handler handler;
    /**
     * Opened in onAttach; a material it can load is shown as not new.
     */
    private MaterialTextStyleHistoryDao materialDao;

    /**
     * Calls onProRemoved on the adapter when an "ad_install_material" broadcast arrives.
     * Registered in onStart and unregistered in onDestroyView.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent i) {
            Logger.logDebug("test", "Shareactity has reached ");
            String action = i.getAction();
            if (action.equals("ad_install_material")) {
                adapter.onProRemoved();
            }
        }

    };

    public MaterialThemeFragment() {

    }

    /**
     * Stores the page position, edit flag and mode for the adapter. The context is cast to
     * Activity, so passing any other Context throws ClassCastException.
     */
    public MaterialThemeFragment(Context context, int position, Boolean editable, int mode) {
        Logger.logInfo("MaterialThemeFragment", position + "===>initFragment");
        this.context = context;
        activity = (Activity) context;
        loadStarted = false;
        this.position = position;
        this.editable = editable;
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View viewMain = inflater.inflate(R.layout.fragment_material_theme, container, false);
        // Falls back to the host activity and then to the application object, so that later
        // network checks and the dialog always get a non-null context.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        initViews(inflater, viewMain);
        loadingDialog = LoadingDialog.showLoading(context);
        // Back can cancel the loading dialog, but touching outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Marks the views as ready; tryLoad loads only when this flag and visibleToUser are both
        // true.
        viewCreated = true;
        tryLoad();

        return viewMain;
    }

    /**
     * Starts the first load only when the views exist and the page is visible, and only while the
     * adapter is empty, so showing the page again does not reload data that is already there.
     * Without network it shows the no-data layout and a toast, but only if nothing is listed yet.
     */
    private void tryLoad() {
        if (viewCreated && visibleToUser) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                if ((adapter == null || adapter.getCount() == 0)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    EdToastUtil.showToast(R.string.network_bad);
                }
                dismissProgress();
            } else {
                noDataLayout.setVisibility(View.GONE);
                if ((adapter == null || adapter.getCount() == 0)) {
                    nextStartId = 0;
                    loadingDialog.show();
                    pageIndex = 1;
                    loadMode = 0;
                    // Setting loadStarted here stops setUserVisibleHint from calling tryLoad again
                    // for the same view.
                    loadStarted = true;
                    loadPage(0);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        loadStarted = false;
        context = this.activity;
        this.activity = activity;
        handler = new Handler();
        super.onAttach(activity);
        // The DAO is built after super.onAttach so that getActivity() returns the attached
        // activity.
        materialDao = new MaterialTextStyleHistoryDao(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page takes the application-wide download listener slot, so progress
        // callbacks go to the fragment the user is looking at. The adapter is refreshed to show
        // state changes made while paused.
        if (visibleToUser) {
            VideoEditorApplication.getInstance().downloadListener = this;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    private void initViews(LayoutInflater inflater, View viewMain) {
        gridView = (SuperHeaderGridview) viewMain.findViewById(R.id.lv_theme_list_material);
        gridView.setRefreshListener(this);
        gridView.setRefreshColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        // With a threshold of 1, onLoadMore fires when the list is scrolled to within one item of
        // its end.
        gridView.setOnMoreListenerWithThreshold(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);

        noDataLayout = (RelativeLayout) viewMain.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) viewMain.findViewById(R.id.btn_reload_material_list);
        adapter = new MaterialListAdapter2(inflater, context, gridView, editable, mode, materialDao);
        gridView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the call is wrapped to keep view teardown going.
            context.unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
        // Clearing the flag lets a recreated view start its first load again when it becomes
        // visible.
        loadStarted = false;
    }

    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The receiver is registered on every start and the adapter is refreshed first, so
        // download or purchase changes made while stopped show up.
        IntentFilter filter = new IntentFilter();

        filter.addAction("ad_install_material");
        context.registerReceiver(installReceiver, filter);
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible also claims the global download listener, as onResume does.
        if (isVisibleToUser) {
            visibleToUser = true;
            VideoEditorApplication.getInstance().downloadListener = this;
        } else {
            visibleToUser = false;
        }
        // Loads only on a change to visible that has not already started a load. If no activity is
        // available yet it returns early, leaving loadStarted true and skipping the super call for
        // this change.
        if (!isVisibleToUser || loadStarted) {
        } else {
            if (context != null) {
                loadStarted = true;
                if (activity == null) {
                    if (getActivity() == null) {
                        return;
                    }
                    activity = getActivity();
                }
                tryLoad();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Builds the request parameters from the application's global language, package, version and
     * screen values plus the current nextStartId, then sends the request. The reply comes back
     * through VideoShowActionApiCallBake. If there is no network the toast and no-data layout
     * appear only when the list is empty; any exception while building or sending dismisses the
     * dialog.
     */
    private void loadPage(int nextId) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if ((adapter == null || adapter.getCount() == 0)) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (gridView != null) {
                    gridView.getSwipeToRefresh().setRefreshing(false);
                }
                EdToastUtil.showToast(R.string.network_bad);
                dismissProgress();
            }
        } else {
            try {
                ThemeRequestParam themeRequestParam = new ThemeRequestParam();
                themeRequestParam.setStartId(nextStartId);
                themeRequestParam.setActionId("/subtitleClient/getSubtitles.htm");
                themeRequestParam.setLang(VideoEditorApplication.language);
                themeRequestParam.setMaterialType("8");
                themeRequestParam.setOsType("1");
                themeRequestParam.setPkgName(VideoEditorApplication.packageName);
                themeRequestParam.setVersionCode("" + VideoEditorApplication.versionCode);
                themeRequestParam.setVersionName(VideoEditorApplication.versionName);
                // Resolution is sent as width*height, for example 1080*1920.
                themeRequestParam.setScreenResolution(VideoEditorApplication.screenWidth
                        + "*" + VideoEditorApplication.screenHeight);
                request = VSCommunityRequest.getInstance();
                // This fragment is passed as the callback, so the reply arrives in
                // VideoShowActionApiCallBake.
                request.putParam(themeRequestParam, getActivity(), this);
                request.sendRequest("/subtitleClient/getSubtitles.htm");
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgress();
            }
        }
    }

    /**
     * Handles the API reply. For this action with actionID 1 it reads nextStartId, keeps the body
     * in resultJson and posts 10 or 11 according to loadMode. A body that fails JSON parsing, or
     * lacks nextStartId, posts 2 instead, as does any other action or id. All list and view work
     * is left to messageHandler.
     */
    @Override
    public void VideoShowActionApiCallBake(String action, int actionID, String msg) {
        Logger.logError("AppStoreFragment", String.format("actionID = %d and msg = %s", actionID, msg));
        if (action.equals("/subtitleClient/getSubtitles.htm") && actionID == 1) {
            try {
                JSONObject localObject = new JSONObject(msg);
                if (localObject.has("interface_url")) {
                    // A returned interface_url replaces the global one. Its host decides the
                    // interfaceUrlIsCdn flag for later requests.
                    VideoEditorApplication.interfaceUrl =
                            localObject.getString("interface_url");
                    if (VideoEditorApplication.interfaceUrl.contains(".cloudfront")) {
                        VideoEditorApplication.interfaceUrlIsCdn = true;
                    } else VideoEditorApplication.interfaceUrlIsCdn = false;
                }
                // The cursor is advanced before the list is built, so the next onLoadMore asks for
                // the page after this one.
                nextStartId = ((JSONObject) localObject).getInt("nextStartId");
                resultJson = msg;
                if (actionID == 1) {
                    Logger.logError("MaterialThemeFragment", "result" + msg);
                    // 获取新特效数据成功并且有新的内容
                    if (loadMode == 0) {
                        messageHandler.sendEmptyMessage(10);
                    } else messageHandler.sendEmptyMessage(11);
                } else {
                    Logger.logError("MaterialThemeFragment", "获取失败,没有更新......");
                    // 获取新特效数据没有数据，更新失败
                    messageHandler.sendEmptyMessage(2);
                }

            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(2);
            }
        } else {
            // Failure path: the dialog is closed here and again in case 2, where the refresh
            // indicators are also reset.
            dismissProgress();
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Download progress callback. The bean's progress is divided by 10 before posting, so a raw
     * value of 550 becomes 55, and case 5 clamps anything over 100. materialID must be a decimal
     * string, or Integer.parseInt throws.
     */
    @Override
    public void onStart2(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean != null) {
            int progress = bean.getProgress() / 10;
            Message msg = messageHandler.obtainMessage();
            msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
            msg.getData().putInt("process", progress);
            msg.what = 5;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Created on the thread that builds the fragment, and used to move API and download callbacks
     * onto that thread's looper before any view is touched.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Load failure: stops both refresh indicators and undoes the pageIndex increment
                // from onLoadMore, so scrolling to the end asks for the same page again.
                case 2:
                    dismissProgress();
                    if (gridView != null) {
                        gridView.getSwipeToRefresh().setRefreshing(false);
                        gridView.hideMoreProgress();
                    }
                    if (loadMode == 1) {
                        pageIndex--;
                    }
                    // The no-data layout is shown only when no response was ever kept and the list
                    // is empty; a failed later page leaves the loaded items on screen.
                    if (resultJson == null || resultJson.equals("")) {
                        if ((adapter == null || adapter.getCount() == 0)) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                    break;
                case 3:
                    // Download error posted by onError2. The item's play view, found by the tag
                    // "play" plus its material id, is switched to the pause icon.
                    SiteInfoBean infoBean = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (infoBean != null) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (gridView != null) {
                            ImageView imageView = (ImageView) gridView.findViewWithTag("play"
                                    + infoBean.materialID);
                            if (imageView != null) {
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageResource(R.drawable.ic_store_pause);
                            }
                        }
                        // Checks whether external storage can hold the rest of the file. For
                        // example, a file size of 10,000,000 with 4,000,000 already downloaded
                        // needs 6,000,000 free bytes; with less free, the storage-full toast is
                        // shown, otherwise the network toast appears only when the network is
                        // down.
                        if (MaterialDownloadUtils.getExternalAvailableBytes() < ((infoBean.fileSize) - +(infoBean.downloadLength))) {
                            EdToastUtil.showToast(R.string.download_sd_full_fail, -1, 0);
                        } else {
                            if (!NetworkUtil
                                    .isNetworkAvailable(context)) {
                                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                            }
                        }
                    }
                    break;
                case 4:
                    // Download finished, posted by onFinish: the play view tagged with this id
                    // gets the add icon and the adapter is redrawn.
                    int circleId = msg.getData().getInt("materialID");
                    if (gridView != null) {
                        ImageView imageView = (ImageView) gridView.findViewWithTag("play"
                                + circleId);
                        if (imageView != null) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.ic_store_add);
                        }
                    } else Logger.logError("MaterialThemeFragment", "gv_album_list为空");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else Logger.logError("MaterialThemeFragment", "albumGridViewAdapter为空");

                    break;
                case 5:
                    // Progress update from onStart2. A progress of 0 is skipped, and the pie view
                    // is found by the tag "process" plus the material id.
                    int materialId = msg.getData().getInt("materialID");
                    int pro = msg.getData().getInt("process");
                    if (pro > 100) {
                        pro = 100;
                    }
                    if (gridView != null && pro != 0) {
                        ProgressPieView progressPieView = (ProgressPieView) gridView.findViewWithTag("process"
                                + materialId);
                        if (progressPieView != null) {
                            progressPieView.setProgress(pro);
                        }
                    }
                    break;
                // First page or refresh: parses resultJson with Gson and rebuilds the whole list.
                case 10:
                    dismissProgress();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    MaterialResult result = gson.fromJson(resultJson, MaterialResult.class);
                    String resourceUrl = result.getResource_url();
                    materials = new ArrayList<Material>();
                    // Icon and picture names are relative, so each gets the response's
                    // resource_url in front: a base B and icon x.png give Bx.png.
                    materials = result.getMateriallist();
                    for (int i = 0; i < materials.size(); i++) {
                        Material material = materials.get(i);
                        materials.get(i).setMaterial_icon(resourceUrl
                                + material.getMaterial_icon());
                        materials.get(i).setMaterial_pic(resourceUrl
                                + material.getMaterial_pic());
                        if (materialDao.loadMaterial(materials.get(i).getId()) != null) {
                            materials.get(i).setIs_new(0);
                        }
                    }
                    // Per-item download states are updated before the ad slot is added, so the
                    // blank ad entry is not included in that update.
                    MaterialDownloadUtils.updateMaterialStates(context, materials);
                    // When the ad handle reports success and there are at least two items, a blank
                    // Material with ad type 1 is inserted. For 2 or 3 items the index is 1 to size
                    // (size 2 gives 1 or 2, and 2 appends at the end); for more items it is 1 to
                    // 4. Index 0 is never used.
                    if (MaterialStoreListAdHandle.getInstance().isAdSuccess()) {
                        if (materials.size() >= 2) {
                            int position = 0;
                            if (materials.size() <= 3) {
                                position = (int) (Math.random() * materials.size()) + 1;
                            } else {
                                int index = (int) (Math.random() * 4) + 1;
                                position = index;
                            }
                            Material ad = new Material();
                            ad.setAdType(1);
                            materials.add(position, ad);
                        }
                    }
                    // clearList runs before setList4, so a refresh replaces the list rather than
                    // adding to it.
                    pageIndex = 1;
                    adapter.clearList();
                    adapter.setList4(materials, true);
                    gridView.hideMoreProgress();

                    break;
                // Next page: the same parsing and URL prefixing as case 10, but without an ad
                // slot. The page is added to materials, and only the new page is passed to the
                // adapter.
                case 11:
                    dismissProgress();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson2 = new Gson();
                    MaterialResult result2 = gson2.fromJson(resultJson, MaterialResult.class);
                    String resourceUrl2 = result2.getResource_url();
                    newMaterials = new ArrayList<Material>();
                    newMaterials = result2.getMateriallist();
                    for (int i = 0; i < newMaterials.size(); i++) {
                        Material material = newMaterials.get(i);
                        newMaterials.get(i).setMaterial_icon(resourceUrl2
                                + material.getMaterial_icon());
                        newMaterials.get(i).setMaterial_pic(resourceUrl2
                                + material.getMaterial_pic());
                        if (materialDao.loadMaterial(newMaterials.get(i).getId()) != null) {
                            newMaterials.get(i).setIs_new(0);
                        }
                    }
                    MaterialDownloadUtils.updateMaterialStates(context, newMaterials);
                    materials.addAll(newMaterials);
                    adapter.setList4(newMaterials, true);
                    gridView.hideMoreProgress();
                    break;
            }
        }

        ;
    };

    /**
     * Download-finished callback. It logs the bean's file details, sets downloadLength to 0 and
     * posts code 4 with the material id, which must parse as an int. The file paths built here are
     * only logged.
     */
    @Override
    public void onFinish(Object object) {
        Logger.logError("MaterialThemeFragment", "updateFinish");
        SiteInfoBean infoBean = (SiteInfoBean) object;
        Logger.logError("MaterialThemeFragment", "materialID" + infoBean.materialID);
        Logger.logError("MaterialThemeFragment", "bean.sFileName" + infoBean.sFileName);
        Logger.logError("MaterialThemeFragment", "bean.sFilePath" + infoBean.sFilePath);
        Logger.logError("MaterialThemeFragment", "bean.materialOldVerCode" + infoBean.materialOldVerCode);
        Logger.logError("MaterialThemeFragment", "bean.materialVerCode" + infoBean.materialVerCode);
        Logger.logError("MaterialThemeFragment", "bean.fileSize" + infoBean.fileSize);
        Logger.logError("MaterialThemeFragment", "filePath" + infoBean.sFilePath + File.separator + infoBean.sFileName);

        String zipName = infoBean.sFileName;
        String zipPath = infoBean.sFilePath;
        String filePath = zipPath + File.separator + zipName;
        String sizePath = filePath + ".size";


        Logger.logError("MaterialThemeFragment", "filePath" + filePath);
        Logger.logError("MaterialThemeFragment", "zipPath" + zipPath);
        Logger.logError("MaterialThemeFragment", "zipName" + zipName);
        Logger.logError("MaterialThemeFragment", "解压完成状态");
        infoBean.downloadLength = 0;
        Bundle data = new Bundle();
        data.putInt("materialID", Integer.parseInt(infoBean.materialID));
        Message msg = Message.obtain();
        msg.setData(data);
        msg.what = 4;
        messageHandler.sendMessage(msg);
    }

    /**
     * Download-error callback. It sets the bean's state to 6 and posts it as a Serializable,
     * together with the message, to case 3. A null bean posts nothing.
     */
    @Override
    public synchronized void onError2(Exception e, String msg, Object object) {
        Logger.logError("MaterialThemeFragment", "updateProcess(Exception e, String msg,Object object)");
        Logger.logError("MaterialThemeFragment", "msg为" + msg);
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean != null) {
            Logger.logError("MaterialThemeFragment", "bean.materialID为" + bean.materialID);
            Logger.logError("MaterialThemeFragment", "bean.state为" + bean.state);
            bean.state = 6;
            Bundle data = new Bundle();
            data.putString("msg", msg);
            data.putSerializable("item", bean);
            Message message = Message.obtain();
            message.setData(data);
            message.what = 3;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // Reload button: resets paging the same way as a pull-to-refresh, but also shows the
            // loading dialog.
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    pageIndex = 1;
                    nextStartId = 0;
                    loadMode = 0;
                    loadPage(0);
                } else {
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                            long arg3) {
        // Positions at or past the adapter's count are ignored; other clicks reach no further
        // handling here.
        if (null != adapter && arg2 >= adapter.getCount())
            return;
    }

    /**
     * Dismisses only a dialog that is showing and whose activity is neither finishing nor
     * destroyed, so a late reply after the activity has gone does not dismiss a dialog on a dead
     * window.
     */
    private void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void setRefreshing2(boolean isRefreshing) {

    }

    /**
     * The first argument is compared with the pages already requested. With pageSize 50 and
     * pageIndex 1, a value of 50 gives 1 >= 1, so page 2 is requested and pageIndex becomes 2; a
     * value of 80 then gives 1 < 2 and only hides the more-progress view.
     */
    @Override
    public void onLoadMore(int i, int i1, int i2) {
        // request the next page only once all loaded pages have been reached
        if (i / pageSize >= pageIndex) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                pageIndex++;
                gridView.showMoreProgress();
                loadMode = 1;
                loadPage(1);
            } else {
                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                gridView.hideMoreProgress();
            }

        } else {
            gridView.hideMoreProgress();
        }

    }

    /**
     * Pull-to-refresh: resets the cursor and page count and reloads in replace mode. Without
     * network it stops the spinner at once and shows the network toast.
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
