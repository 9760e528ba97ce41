/*
 * Shows a paged grid of downloadable sticker materials fetched from the material server, with an
 * optional promotional header and an ad placeholder mixed into the list. A background thread
 * performs each HTTP request and stores the raw JSON in a shared field, then posts a message code
 * to the handler, which parses that field on the handler's thread and either replaces the list
 * (first page) or appends to it (later pages). Loading starts only once the view exists and the
 * fragment is visible, and only while the adapter is empty. While the fragment is visible it
 * registers itself as the application-wide download listener, and the download callbacks reach the
 * UI through the same handler.
 */
package com.jalvomex.editor.slideshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.MaterialNativeAdActivity;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreListAdHandle;
import com.jalvomex.editor.slideshow.adapter.MaterialListViewAdapter;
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
import com.jalvomex.editor.slideshow.util.UrlUtil;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.OnMoreListener;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Grid fragment that is also the reload-button click handler, download listener, load-more
 * listener and pull-to-refresh listener; the non-default constructor is why the ValidFragment lint
 * check is suppressed.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment3 extends Fragment implements
        View.OnClickListener, MaterialDownloadListener, OnMoreListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Grid with header support, pull-to-refresh and load-more; it is the adapter's host and the
     * source of onLoadMore calls.
     */
    private SuperHeaderGridview gridView;
    private Button reloadButton;
    private RelativeLayout noDataLayout;
    /**
     * Raw body of the most recent successful response, written on the worker thread before the
     * handler message is sent and read by handler cases 10 and 11; it stays set after later
     * failures, which case 2 relies on to decide whether to show the empty layout.
     */
    private String materialJson;
    private MaterialListViewAdapter adapter = null;
    /**
     * Set at the end of onCreateView; together with visibleToUser it gates tryLoad, so a
     * visibility hint that arrives before the view exists loads nothing until onCreateView calls
     * tryLoad itself.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private LoadingDialog loadingDialog;
    private Context context;
    private Activity activity;
    /**
     * Keeps setUserVisibleHint from starting a second load; reset in onAttach and onDestroyView so
     * that a recreated view can load again.
     */
    private boolean requested;
    /**
     * Full list shown in the grid; replaced by case 10 and extended by case 11, so an append needs
     * a first page to have been parsed.
     */
    private ArrayList<Material> materials;
    /**
     * Last page requested, starting at 1; onLoadMore raises it before a request and case 2 lowers
     * it again when that request fails.
     */
    private int page = 1;
    /**
     * Items per request; onLoadMore also divides the current item count by it to decide whether
     * another page can exist.
     */
    private int pageSize = 50;
    private int fragmentType;
    private ArrayList<Material> moreMaterials;
    /**
     * Promotional header view inflated in initViews; it is attached to the grid only under the
     * conditions checked there, while its visibility follows whether the loaded list is empty.
     */
    private View adView = null;
    private boolean adEnabled;
    private int sourceType = 0;

    /**
     * Only this constructor fills fragmentType, adEnabled and sourceType; when the system
     * recreates the fragment through the no-argument constructor they keep their defaults of 0,
     * false and 0, and context comes from onAttach instead.
     */
    public MaterialStickerFragment3(Context context, int fragmentType, Boolean adEnabled, int sourceType) {
        Logger.logInfo("MaterialStickerFragment", fragmentType + "===>initFragment");
        this.context = context;
        // The context is cast directly, so a non-Activity context throws ClassCastException here.
        this.activity = (Activity) context;
        this.fragmentType = fragmentType;
        this.adEnabled = adEnabled;
        this.sourceType = sourceType;
    }

    public MaterialStickerFragment3() {

    }

    @Override
    public void onAttach(Activity activity) {

        Logger.logInfo("MaterialStickerFragment", fragmentType + "===>onAttach");
        this.activity = activity;
        context = this.activity;
        // A new attachment must be able to load again, so the guard flag is cleared before any
        // visibility hint arrives.
        requested = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("MaterialStickerFragment", fragmentType + "===>onDestroy");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logger.logInfo("MaterialStickerFragment", fragmentType + "===>onDestroyView");
        // Clearing the flag lets the next visibility hint call tryLoad against the new view, whose
        // adapter starts empty.
        requested = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo("MaterialStickerFragment", fragmentType + "===>onDetach");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Logger.logInfo("MaterialStickerFragment", fragmentType + "===>onCreateView");
        View v = inflater.inflate(R.layout.fragment_material_sticker, container, false);
        // Context falls back from the constructor value to the host activity and then to the
        // application instance, so the calls below always get a non-null context.
        if (context == null) {
            context = getActivity();

        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        initViews(inflater, v);
        // The dialog may be dismissed by back press but not by touching outside it; tryLoad and
        // the reload button show it again, and dismissProgress hides it.
        loadingDialog = LoadingDialog.showLoading(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        viewCreated = true;
        tryLoad();
        return v;
    }

    /**
     * Does nothing unless the view is built and the fragment is visible; when online it requests
     * page 1 in replace mode (flag 0) only while the adapter is empty, and when offline it shows
     * the empty layout and a toast only when there is nothing to display.
     */
    private void tryLoad() {
        if (viewCreated && visibleToUser) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataLayout.setVisibility(View.GONE);
                if (adapter == null || adapter.getCount() == 0) {

                    loadingDialog.show();

                    page = 1;
                    requested = true;
                    fetchMaterials(page, pageSize, 1, 0);
                }

            } else {
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    // adView is set by initViews, which runs before the first call, so it is
                    // non-null on this path.
                    adView.setVisibility(View.GONE);
                    EdToastUtil.showToast(R.string.network_bad);
                }
                dismissProgress();
            }
        }
    }

    /**
     * Skips the dismissal when the dialog is absent or hidden, or when the host activity is null,
     * finishing or reported destroyed by the application helper.
     */
    private void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()) {
            if (!VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 实例化UI
     */
    public void initViews(LayoutInflater inflater, View v) {
        gridView = (SuperHeaderGridview) v.findViewById(R.id.lv_emoji_list_material);
        gridView.setRefreshListener(this);

        gridView.setRefreshColors(getResources().getColor(
                        R.color.orange), getResources().getColor(
                        R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        // Registers onLoadMore with a threshold of 1 on the grid.
        gridView.setOnMoreListenerWithThreshold(this,
                1);
        gridView.getList().setSelector(R.drawable.listview_select);

        noDataLayout = (RelativeLayout) v
                .findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) v
                .findViewById(R.id.btn_reload_material_list);

        // Inflated without a parent, so it has no layout parameters of its own; the next lines
        // give it a width of the screen width minus 20 dp and a height of 50 dp.
        adView = LayoutInflater.from(activity).inflate(
                R.layout.item_material_ad_view, null);
        int width = VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dpToPx(context, 20.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width, DensityUtil.dpToPx(context, 50.0F));
        adView.setLayoutParams(layoutParams);
        // The header is attached only for the non-pro version, when the incentive ad handle
        // reports success and neither material lock preference is set; onResume detaches it once
        // either preference becomes set.
        if (!VideoEditorApplication.isProVersion() && MaterialStoreIncentiveAdHandle.getInstance().isAdSuccess() && !UserInfoPrefs.isMaterialLockAd(context) && !UserInfoPrefs.isMaterialLocked(context)) {
            gridView.getList().addHeaderView(adView);
        }
        // Sets two application-wide flags before launching the native ad activity, so that
        // activity sees this entry point.
        adView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoEditorApplication.adMode = "download_pro_material";
                VideoEditorApplication.incentiveFromMaterialDialog = false;
                Intent maintent = new Intent(context,
                        MaterialNativeAdActivity.class);
                startActivity(maintent);
            }
        });
        // adEnabled and sourceType from the constructor reach the adapter here; the adapter starts
        // empty, which is what tryLoad checks.
        adapter = new MaterialListViewAdapter(inflater, context,
                gridView, adEnabled,sourceType);

        gridView.setAdapter(adapter);

        reloadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload_material_list:
                // Retries the first page in replace mode, showing the loading dialog; unlike
                // tryLoad it loads even when the adapter already has items.
                if (NetworkUtil.isNetworkAvailable(context)) {

                    loadingDialog.show();

                    page = 1;
                    fetchMaterials(page, pageSize, 1, 0);
                } else {
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("MaterialStickerFragment", fragmentType + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo("MaterialStickerFragment", fragmentType + "===>setUserVisibleHint="+isVisibleToUser);
        if (isVisibleToUser) {

            VideoEditorApplication.getInstance().downloadListener = this;

            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
        // Loads at most once per attachment or view; with no activity yet it gives up before
        // tryLoad, but the requested flag is already set, so this attachment's first load is left
        // to the tryLoad call in onCreateView.
        if (isVisibleToUser && !requested && context != null) {
            requested = true;
            if (activity == null) {
                if (getActivity() == null) return;
                activity = getActivity();
            }
            tryLoad();
        }
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again after a pause so downloads started from another screen report to this
        // fragment when it is visible.
        if (visibleToUser) {
            VideoEditorApplication.getInstance().downloadListener = this;
        }
        MobclickAgent.onResume(activity);
        // Drops the header once either lock preference has been set while away; it is never added
        // back during this view's lifetime.
        if (UserInfoPrefs.isMaterialLockAd(context) || UserInfoPrefs.isMaterialLocked(context)) {
            gridView.getList().removeHeaderView(adView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onStart() {


        // Refreshes the grid from the adapter's current data each time the fragment starts, before
        // the superclass start runs.
        if (adapter != null) {

            adapter.notifyDataSetChanged();
        }
        super.onStart();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Runs one request on a new thread; flag 0 makes a success post code 10 (replace the list) and
     * flag 1 posts code 11 (append), while a non-200 status, an empty entity, ret other than 1 or
     * any exception posts code 2.
     */
    private void fetchMaterials(final int page, final int pageSize, final int materialType, final int flag) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String getMaterialUrl = ConfigServer.getMaterialUrl(true) + "getMaterialList";

                    // Builds the query from application-wide values; for example page 2 with 50
                    // items asks for "&page=2&item=50", the resolution is sent as width*height
                    // such as "1080*1920", and the version name is URL-encoded twice.
                    String url = getMaterialUrl + "&pkgname=" + VideoEditorApplication.packageName
                            + "&page=" + page + "&item=" + pageSize
                            + "&lang=" + VideoEditorApplication.language + "&osType=1&materialType=" + materialType
                            + "&versionCode=" + VideoEditorApplication.versionCode + "&versionName=" + UrlUtil.doubleUrlEncode(VideoEditorApplication.versionName) +
                            "&screenResolution=" + VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight;

                    HttpClient httpClient = new DefaultHttpClient();

                    // Only the connect timeout is set, to 15 seconds; the time to read the
                    // response has no limit set here.
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);

                    HttpGet httpGet = new HttpGet(url);

                    HttpResponse response = httpClient.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            // The field is written before the handler message is sent, so the
                            // handler parses this exact body.
                            materialJson = EntityUtils.toString(entity);
                            JSONObject jsonObject = new JSONObject(materialJson);
                            // When interface_url is present, it overwrites the application-wide
                            // interfaceUrl and recomputes interfaceUrlIsCdn from it. One material
                            // request therefore changes these values for the whole app.
                            if (jsonObject.has("interface_url")) {

                                VideoEditorApplication.interfaceUrl = jsonObject.getString("interface_url");
                                // The CDN flag is true only when the URL contains the fixed
                                // substring checked here.
                                if (VideoEditorApplication.interfaceUrl.contains(".cloudfront")) {
                                    VideoEditorApplication.interfaceUrlIsCdn = true;
                                } else {
                                    VideoEditorApplication.interfaceUrlIsCdn = false;
                                }
                            }
                            int ret = jsonObject.getInt("ret");
                            if (ret == 1) {
                                if (flag == 0) {
                                    handler.sendEmptyMessage(10);
                                } else {
                                    handler.sendEmptyMessage(11);
                                }

                            } else {//获取失败,没有更新
                                Logger.logInfo("MaterialStickerFragment", "获取失败,没有更新......");
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        handler.sendEmptyMessage(2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logInfo("MaterialStickerFragment", "连接服务器失败.....");
                    // The refresh spinner is stopped on the handler thread, since the grid may
                    // only be touched there; the failure message follows.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (gridView != null) {
                                gridView.getSwipeToRefresh().setRefreshing(false);
                            }
                        }
                    });

                    handler.sendEmptyMessage(2);
                }
            }

        }).start();

    }

    /**
     * Created without a looper, so it is bound to the looper of the thread that constructs the
     * fragment, and every case below runs there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    dismissProgress();
                    // Every first-page load resets page to 1, so page above 1 means a load-more
                    // failed; it undoes its paging step.
                    if (page > 1) {
                        page--;
                        gridView.hideMoreProgress();
                    }
                    // The empty layout appears only when no response body has ever been stored and
                    // the grid has no items; earlier content stays visible after a failed refresh.
                    if ((materialJson == null || materialJson.equals("")) && (adapter == null || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);

                    break;
                // Posted by onError2; after refreshing the grid it tells storage shortage from
                // network loss, e.g. fileSize 5,000,000 with 2,000,000 downloaded needs 3,000,000
                // free bytes, and if fewer are free the storage toast wins over the network check.
                case 3:
                    SiteInfoBean siteInfoBean = (SiteInfoBean) msg
                            .getData().getSerializable("item");

                    if (siteInfoBean != null) {

                        if (adapter != null) {

                            adapter.notifyDataSetChanged();
                        }
                        long dataFreeLength = MaterialDownloadUtils.getExternalAvailableBytes();
                        long needDownloadDataLength = siteInfoBean.fileSize - siteInfoBean.downloadLength;
                        if (dataFreeLength < needDownloadDataLength) {
                            EdToastUtil.showToast(R.string.download_sd_full_fail, -1, 0);

                        } else if (!NetworkUtil.isNetworkAvailable(context)) {
                            EdToastUtil.showToast(R.string.network_bad, -1, 0);

                        }
                    }
                    break;

                // Posted by onFinish; material id 123 looks up the view tagged "play123" and shows
                // it with the add icon, then refreshes the adapter.
                case 4:
                    int materialId = msg.getData().getInt("materialID");
                    if (gridView != null) {
                        final ImageView imgPlay = (ImageView) gridView
                                .findViewWithTag("play" + materialId);
                        if (imgPlay != null) {
                            imgPlay.setVisibility(View.VISIBLE);
                            imgPlay.setImageResource(R.drawable.ic_store_add);

                        }
                    } else {
                        Logger.logInfo("MaterialStickerFragment", "gv_album_list为空");
                    }


                    if (adapter != null) {

                        adapter.notifyDataSetChanged();
                    } else {
                        Logger.logInfo("MaterialStickerFragment", "albumGridViewAdapter为空");
                    }


                    break;
                case 5:
                    int materialID = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    if (process > 100) {
                        process = 100;
                    }

                    break;

                // Parses the stored body, prefixes every icon and picture path with the response's
                // resource URL and updates each item's download state before display.
                case 10:
                    dismissProgress();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    MaterialResult materialResult = gson.fromJson(materialJson,
                            MaterialResult.class);
                    String prefixUrl = materialResult.getResource_url();
                    materials = new ArrayList<Material>();
                    materials = materialResult.getMateriallist();
                    for (int i = 0; i < materials.size(); i++) {
                        materials.get(i).setMaterial_icon(
                                prefixUrl + materials.get(i).getMaterial_icon());
                        materials.get(i).setMaterial_pic(
                                prefixUrl + materials.get(i).getMaterial_pic());
                    }
                    MaterialDownloadUtils.updateMaterialStates(context, materials);
                    // With at least two items, one ad entry goes at index 1 or higher: two items
                    // give index 1 or 2, three give 1 to 3, four or more give 1 to 4, so it never
                    // comes first and may land at the end of a short list.
                    if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && materials.size() >= 2) {
                        int index = 0;
                        if (materials.size() <= 3) {
                            index = (int) (Math.random() * materials.size()) + 1;
                        } else {
                            index = (int) (Math.random() * 4) + 1;
                        }
                        Material material = new Material();
                        material.setAdType(1);
                        materials.add(index, material);
                    }
                    if (materials.size() <= 0) {
                        adView.setVisibility(View.GONE);
                    } else {
                        adView.setVisibility(View.VISIBLE);
                    }

                    // The list now holds page 1 only, so later load-more requests count from here.
                    page = 1;

                    // Clearing first makes this a full replacement, for pull-to-refresh and reload
                    // as well as the first load.
                    adapter.clearMaterials();
                    adapter.addMaterials(materials, true);
                    gridView.hideMoreProgress();
                    break;
                // Appends a later page without inserting an ad entry; it extends the materials
                // list from case 10, so it depends on a first page having been parsed.
                case 11:
                    dismissProgress();
                    noDataLayout.setVisibility(View.GONE);
                    Gson mgson = new Gson();
                    MaterialResult materialMoreResult = mgson.fromJson(materialJson, MaterialResult.class);
                    String moreUrl = materialMoreResult.getResource_url();
                    moreMaterials = new ArrayList<Material>();
                    moreMaterials = materialMoreResult.getMateriallist();
                    for (int i = 0; i < moreMaterials.size(); i++) {
                        moreMaterials.get(i).setMaterial_icon(
                                moreUrl + moreMaterials.get(i).getMaterial_icon());
                        moreMaterials.get(i).setMaterial_pic(
                                moreUrl + moreMaterials.get(i).getMaterial_pic());
                    }
                    MaterialDownloadUtils.updateMaterialStates(context, moreMaterials);
                    materials.addAll(moreMaterials);

                    adapter.addMaterials(moreMaterials, true);

                    gridView.hideMoreProgress();

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onStart2(Object obj) {
        final SiteInfoBean siteInfoBean = (SiteInfoBean) obj;
        if (siteInfoBean != null) {
            int downloadPercent = siteInfoBean.getProgress() / 10;
            Message msg = handler.obtainMessage();
            msg.getData().putInt("materialID",
                    Integer.parseInt(siteInfoBean.materialID));
            msg.getData().putInt("process", downloadPercent);
            msg.what = 5;
            handler.sendMessage(msg);
            return;
        }
    }

    @Override
    public synchronized void onError2(Exception e, String msg, Object object) {
        Logger.logInfo("MaterialStickerFragment", "updateProcess(Exception e, String msg,Object object)");
        Logger.logInfo("MaterialStickerFragment", "msg为" + msg);
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        if (siteInfoBean != null) {
            Logger.logInfo("MaterialStickerFragment", "bean.materialID为" + siteInfoBean.materialID);
            Logger.logInfo("MaterialStickerFragment", "bean.state为" + siteInfoBean.state);
            siteInfoBean.state = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putSerializable("item", siteInfoBean);
            Message obtain = Message.obtain();
            obtain.setData(bundle);
            obtain.what = 3;
            handler.sendMessage(obtain);
            return;
        }

    }

    @Override
    public void onFinish(Object object) {
        Logger.logInfo("MaterialStickerFragment", "updateFinish");
        // The bean is used without a null check, so a null argument throws NullPointerException at
        // the next log line.
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        Logger.logInfo("MaterialStickerFragment", "materialID" + siteInfoBean.materialID);
        Logger.logInfo("MaterialStickerFragment", "bean.sFileName" + siteInfoBean.sFileName);
        Logger.logInfo("MaterialStickerFragment", "bean.sFilePath" + siteInfoBean.sFilePath);
        Logger.logInfo("MaterialStickerFragment", "bean.materialOldVerCode"
                + siteInfoBean.materialOldVerCode);

        Logger.logInfo("MaterialStickerFragment", "bean.materialVerCode" + siteInfoBean.materialVerCode);
        Logger.logInfo("MaterialStickerFragment", "bean.fileSize" + siteInfoBean.fileSize);

        Logger.logInfo("MaterialStickerFragment", "filePath" + (siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName));
        String zipName = siteInfoBean.sFileName;
        String zipPath = siteInfoBean.sFilePath;
        String filePath = zipPath + File.separator + zipName;
        String sizePath = filePath + ".size";
        Logger.logInfo("MaterialStickerFragment", "filePath" + (filePath));
        Logger.logInfo("MaterialStickerFragment", "zipPath" + (zipPath));
        Logger.logInfo("MaterialStickerFragment", "zipName" + zipName);

        Logger.logInfo("MaterialStickerFragment", "解压完成状态");
        siteInfoBean.downloadLength = 0;

        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
        Message obtain = Message.obtain();
        obtain.setData(bundle);
        obtain.what = 4;
        handler.sendMessage(obtain);


    }

    @Override
    public void onLoadMore(int itemCount, int beforeMoreCount, int itemPosition) {

        int totalPage = itemCount;
        int currentPage = totalPage / pageSize;
        if (currentPage >= page) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                page++;
                gridView.showMoreProgress();

                // Flag 1 makes the result append through case 11. A failed request takes page back
                // in case 2.
                fetchMaterials(page, pageSize, 1, 1);

            } else {
                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                gridView.hideMoreProgress();
            }
        } else {
            gridView.hideMoreProgress();
        }


    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            page = 1;
            fetchMaterials(page, pageSize, 1, 0);
        } else {
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
            }

            EdToastUtil.showToast(R.string.network_bad, -1, 0);
        }

    }


}
