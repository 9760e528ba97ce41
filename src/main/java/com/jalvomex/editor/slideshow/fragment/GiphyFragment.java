/*
 * Shows a paged grid of Giphy stickers, either trending ones or results for a typed search, and
 * tracks downloads of those stickers. Every load path (first show, search, reload button, swipe
 * refresh, scroll to the end) builds an API URL and calls requestGiphy. requestGiphy merges each
 * page into giphyResult, sets offset to the item count and posts message 10 or 11 to uiHandler,
 * which rebinds the adapter with the stored download map. A search first goes through
 * translateSearchText, which turns the query into English before the sticker search runs. Download
 * callbacks post messages 3, 4 and 5 to the same handler. The fields page, offset, loadMode and
 * searchText carry paging state between these calls, so each request reads what the previous one
 * left.
 */
package com.jalvomex.editor.slideshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.BaseFragment;
import com.jalvomex.editor.slideshow.adapter.MaterialGiphyAdapter;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.control.ServerApi;
import com.jalvomex.editor.slideshow.database.MaterialThemeHistoryDao;
import com.jalvomex.editor.slideshow.gsonentity.GifTranslateResult;
import com.jalvomex.editor.slideshow.gsonentity.GiphyResult;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadListener;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.OnMoreListener;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;
import com.jalvomex.editor.slideshow.view.ProgressPieView;

import org.xvideo.videoeditor.database.ConfigServer;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONObject;

import com.jalvomex.editor.slideshow.util.Md5Util;

/**
 * The lint suppression is needed because the fragment has a constructor with arguments. When the
 * platform recreates it through the no-argument constructor, context, fragmentType and
 * isDownloadable keep their defaults, and onCreateView falls back for a null context.
 */
@SuppressLint("ValidFragment")
public class GiphyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, VSApiInterFace, MaterialDownloadListener, OnMoreListener {
    /**
     * Created fresh in onAttach. Nothing in this class posts to it.
     */
    public Handler handler;
    /**
     * Set when setUserVisibleHint or loadData starts a load and cleared on attach and on view
     * destruction, so a fragment that becomes visible again does not reload while this is true.
     */
    private boolean loading;
    private Activity activity;
    private Context context;
    private SuperHeaderGridview gridView;
    private RelativeLayout noDataLayout;
    private MaterialGiphyAdapter adapter;
    private Button reloadButton;
    private LoadingDialog progressDialog;
    /**
     * Read only in VideoShowActionApiCallBake and reset to 0 on reload and refresh. The sticker
     * requests never use it.
     */
    private int nextStartId = 0;
    private int fragmentType = 0;
    /**
     * loadData runs only when both viewCreated and userVisible are true. It is called from
     * onCreateView and from setUserVisibleHint, so the first load happens on whichever of the two
     * comes second.
     */
    private boolean viewCreated = false;
    private boolean userVisible = false;
    /**
     * Raw response kept by VideoShowActionApiCallBake. Message 2 shows the no-data layout only
     * while this is empty and the adapter has no items.
     */
    private String lastResult;
    /**
     * Download records keyed by material id, reloaded from the database before each adapter rebind
     * so that item states stay current.
     */
    private Hashtable<String, SiteInfoBean> downloadMap;
    private MaterialThemeHistoryDao dataManager;
    /**
     * Page counter compared in onLoadMore. A value of 1 also tells requestGiphy to replace the
     * list instead of appending to it.
     */
    private int page = 1;  //当前页数
    private int pageSize = 25;
    /**
     * 0 means a fresh load and leads requestGiphy to post message 10. 1 means load-more and leads
     * to message 11.
     */
    private int loadMode;
    /**
     * One result object kept for the fragment's lifetime. Later pages are appended to its data
     * list, so its size is the total shown.
     */
    private GiphyResult giphyResult = null;
    private boolean isDownloadable;
    private EditText searchEdit;
    /**
     * Number of items already loaded, set after each successful response and sent as the API
     * offset. For example, after two pages of 25 it is 50, so the next request asks for items from
     * 50 on.
     */
    private int offset = 0;
    private String searchText = "";
    // The box's last accepted text, kept apart from the submitted searchText that paging reads.
    private String typedText = "";

    public GiphyFragment() {
    }

    /**
     * Moves network and download callbacks onto the main thread. The what codes are: 0 submits a
     * search, 2 reports a failure, 3 reports a download error, 4 reports a finished download, 5
     * updates progress, 10 ends a fresh load and 11 ends a load-more.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // The query comes from the box's text at the moment of submission, not from
                    // typedText.
                    searchText = msg.getData().getString("editsext_search");
                    progressDialog.show();
                    page = 1;
                    loadMode=0;
                    // A new search starts from the first item, so the translation callbacks build
                    // their request with offset 0.
                    offset = 0;
                    if (TextUtils.isEmpty(searchText))
                        requestGiphy("http://api.giphy.com/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=" + offset);
                    else {
                        translateSearchText();
                    }
                    break;
                }
                case 2:
                    dismissProgress();
                    // The no-data view appears only if nothing has ever been shown, so a failed
                    // refresh or load-more keeps the current grid visible.
                    if ((lastResult == null || lastResult.equals("")) && (adapter == null || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                    break;
                case 3:
                    SiteInfoBean item = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (item != null) {
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        if (gridView != null) {
                            // The adapter tags each item's views with "play" or "process" plus the
                            // sticker id, and these lookups depend on that naming.
                            ImageView play = (ImageView) gridView.findViewWithTag("play" + item.materialGiphyId);
                            if (play != null) {
                                play.setVisibility(View.VISIBLE);
                                play.setImageResource(R.drawable.ic_store_pause);
                            }

                        }
                        // Bytes still needed equal fileSize minus downloadLength. For example,
                        // with 5000 and 2000 the download needs 3000 free bytes, otherwise the
                        // storage-full toast is shown before the network check.
                        if (MaterialDownloadUtils.getExternalAvailableBytes() < (item.fileSize - item.downloadLength)) {
                            EdToastUtil.showToast(R.string.download_sd_full_fail, -1, 0);
                        } else if (!NetworkUtil.isNetworkAvailable(context)) {
                            EdToastUtil.showToast(R.string.network_bad, -1, 0);
                        }
                    }
                    break;
                case 4:
                    MobclickAgent.onEvent(context, "GIF_GIPHY_DOWNLOAD_SUCCESS");
                    if (adapter != null) {
                        // Rereading the database picks up the record of the download that just
                        // finished, so the rebind shows its new state.
                        downloadMap = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao
                                .getSiteInfoMap();
                        adapter.setData(giphyResult,downloadMap, true);
                    } else {
                        Logger.logError("MaterialGiphyFragment",
                                "albumGridViewAdapter为空");
                    }
                    break;
                case 5:
                    String materialGiphyId = msg.getData().getString("materialGiphyId");
                    int process = msg.getData().getInt("process");
                    if (process > 100) {
                        process = 100;
                    }
                    // A progress of 0 is skipped, so the pie only updates once some progress has
                    // been reported.
                    if (gridView != null && process != 0) {
                        ProgressPieView pie = (ProgressPieView) gridView.findViewWithTag("process" + materialGiphyId);
                        if (pie != null) {
                            pie.setProgress(process);
                        }
                    }
                    break;
                case 10:
                    dismissProgress();
                    noDataLayout.setVisibility(View.GONE);
                    downloadMap = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao
                            .getSiteInfoMap();
                    // Resets the page counter after a fresh load, so the next onLoadMore compares
                    // against page 1.
                    page = 1;
                    if (adapter != null) {
                        adapter.setData(giphyResult,downloadMap, true);
                    }
                    gridView.hideMoreProgress();
                    break;
                case 11:
                    dismissProgress();
                    downloadMap = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getSiteInfoMap();
                    if (adapter != null) {
                        adapter.setData(giphyResult,downloadMap, true);
                    }
                    gridView.hideMoreProgress();
                    break;
            }
        }

    };

    /**
     * The context must be an Activity, since the cast throws otherwise.
     */
    public GiphyFragment(Context context, int fragmentType, Boolean isDownload, Handler handler) {
        Logger.logInfo("MaterialGiphyFragment", fragmentType + "===>initFragment");
        this.context = context;
        activity = (Activity) context;
        loading = false;
        this.fragmentType = fragmentType;
        isDownloadable = isDownload;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_giphy, container, false);
        // Two fallbacks: the attached activity first, then the application context, for when the
        // no-argument constructor was used.
        if (context == null)
            context = getActivity();
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        initViews(inflater, view);
        // The dialog is created here but stays hidden until a load path calls show().
        progressDialog = LoadingDialog.showLoading(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        viewCreated = true;
        loadData();
        return view;
    }

    private void loadData() {
        if (viewCreated && userVisible) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataLayout.setVisibility(View.GONE);
                // Loads only when the grid is empty, so returning to a tab that already has
                // stickers does not refetch them.
                if (adapter == null || adapter.getCount() == 0) {
                    nextStartId = 0;
                    progressDialog.show();
                    page = 1;
                    loadMode=0;
                    loading=true;
                    if (TextUtils.isEmpty(searchText))
                        requestGiphy("http://api.giphy.com/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=" + offset);
                    else {
                        requestGiphy("http://api.giphy.com/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=" + offset + "&q=" + Uri.encode(searchText));
                    }
                }
            } else {
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    EdToastUtil.showToast(R.string.network_bad);
                }
                dismissProgress();
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        loading = false;
        // Runs before this.activity is reassigned, so context takes the previously stored
        // activity, which is null on a first attach.
        context = this.activity;
        this.activity = activity;
        handler = new Handler();
        super.onAttach(activity);
        dataManager = new MaterialThemeHistoryDao(getActivity());
    }

    @Override
    public void setRefreshing2(boolean bl) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Download states may have changed while the fragment was paused, so the map is reread and
        // rebound.
        downloadMap = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao
                .getSiteInfoMap();
        if (userVisible) {
            // The application holds a single download listener, so each visible fragment claims it
            // again on resume.
            VideoEditorApplication.getInstance().downloadListener = this;
            if (adapter != null) {
                if (giphyResult != null && downloadMap != null) {
                    adapter.setData(giphyResult,downloadMap, true);
                }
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

    private void initViews(LayoutInflater inflater, View view) {
        gridView = (SuperHeaderGridview) view.findViewById(R.id.lv_theme_list_material);
        gridView.setRefreshListener(this);
        gridView.setRefreshColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        // A threshold of 1 asks the grid to call onLoadMore when the last item comes near.
        gridView.setOnMoreListenerWithThreshold(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);
        adapter = new MaterialGiphyAdapter(inflater, context, fragmentType, gridView, isDownloadable, dataManager);
        gridView.setAdapter(adapter);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        reloadButton.setOnClickListener(this);
        searchEdit = (EditText) view.findViewById(R.id.edt_toolbar_search);
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setCursorVisible(true);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // A null event comes from the soft keyboard's search action. A hardware Enter
                // arrives with IME_NULL on both key down and key up, and only ACTION_DOWN is
                // accepted, so one press fires one search.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == EditorInfo.IME_ACTION_SEARCH || keyCode == EditorInfo.IME_NULL)) {
                    //搜索功能是按键信息
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("editsext_search", v.getText().toString());
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                    // fragmentType 1 picks the GIF analytics event name, and any other type counts
                    // as a material search.
                    if(fragmentType==1)
                        MobclickAgent.onEvent(activity, "GIF_GIPHY_SEARCH");
                    else
                        MobclickAgent.onEvent(activity, "MATERIAL_GIPHY_SEARCH");
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Input over 200 characters is rolled back to the last accepted text with the cursor
            // at the end. Setting that text fires this method again with the shorter text, which
            // then simply re-stores it.
            if (s.length() > 200) {
                searchEdit.setText(typedText);
                searchEdit.setSelection(searchEdit.length());
                EdToastUtil.showToast(getString(R.string.gif_search_text_over));
            } else
                typedText = (s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loading = false;
    }

    @Override
    public void onStart() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            userVisible = true;
            // Registers this fragment as the application's download listener whenever its tab is
            // shown, so progress callbacks reach the visible grid.
            VideoEditorApplication.getInstance().downloadListener = this;
        } else {
            userVisible = false;
        }
        if (isVisibleToUser) {
            if (!loading && context != null) {
                loading = true;
                // Returns without loading while no activity is available, even though loading is
                // already true at that point.
                if (activity == null) {
                    if (getActivity() != null)
                        activity = getActivity();
                    else {
                        return;
                    }
                }
                loadData();
            }

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void requestGiphy(String path) {
        // Giphy's key is a placeholder: the app's own server (ConfigServer) answers its API.
        path = path.replace("http://api.giphy.com", ConfigServer.getBaseUrl() + "/giphy");
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (this.gridView != null) {
                    this.gridView.getSwipeToRefresh().setRefreshing(false);
                }
                EdToastUtil.showToast(R.string.network_bad);
                dismissProgress();
            }
        } else {
            Logger.logDebug("MaterialGiphyFragment", "path ==" + path);
            // Both callbacks only post messages or show toasts, and each grid change happens
            // through uiHandler.
            ServerApi.fetchUrl(path, new AppStartConfigLoader.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        // The first response is used as-is, so on that path there is no
                        // empty-search toast and no clearing of old data.
                        if (giphyResult == null)
                            giphyResult = new Gson().fromJson(result.toString(), GiphyResult.class);
                        else {
                            GiphyResult tempResult = new Gson().fromJson(result.toString(), GiphyResult.class);
                            if (!TextUtils.isEmpty(searchText) && tempResult.getData().size() == 0)
                                EdToastUtil.showToast(getString(R.string.giphy_noresult));
                            // A page-1 response replaces the list only if it has items. An empty
                            // result keeps the old stickers on screen after the no-result toast.
                            if (page == 1 && tempResult.getData().size() > 0)
                                giphyResult.getData().clear();
                            if (tempResult.getData().size() > 0)
                                giphyResult.getData().addAll(tempResult.getData());

                        }
                         // For example, a fresh load of 25 gives offset 25, and the next scroll
                         // appends 25 more, making it 50.
                         offset = giphyResult.getData().size();
                        Logger.logDebug("MaterialGiphyFragment", giphyResult.toString());
                        if (loadMode == 0)
                            //这意味着数据第一次加载，所以得重置分页和adapter
                            uiHandler.sendEmptyMessage(10);
                        else {
                            uiHandler.sendEmptyMessage(11);
                        }
                        // Analytics counts success and failure only for trending loads, not for
                        // searches.
                        if(TextUtils.isEmpty(searchText))
                            MobclickAgent.onEvent(context, "MATERIAL_GIPHY_SUCCESS");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure is reported the same way as a network failure.
                        uiHandler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onFailed(String error) {
                    Logger.logDebug("MaterialGiphyFragment", error);
                    uiHandler.sendEmptyMessage(2);
                    if(TextUtils.isEmpty(searchText))
                        MobclickAgent.onEvent(context, "MATERIAL_GIPHY_FAILED");
                }
            });
        }
    }

    private void translateSearchText() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                EdToastUtil.showToast(R.string.network_bad);
                dismissProgress();
            }
        } else {
            String q = searchText;
            // Translates from the device's language into English, so searches typed in any
            // language query the English-indexed sticker search.
            String from = DeviceInfo.getLanguage();
            String to = "en";
            // The current time in milliseconds serves as the salt, and the same value is sent in
            // the URL so the server can check the signature.
            String salt = String.valueOf(System.currentTimeMillis());
            String content = "YOUR_BAIDU_APP_ID" + q + salt + "YOUR_BAIDU_SECRET_KEY";
            // The signature is an MD5 over the app id, the raw query, the salt and the key, in
            // that order. It is computed before URL-encoding because it must cover the unencoded
            // text.
            String sign = Md5Util.md5(content);
            try {
                q = URLEncoder.encode(q, "UTF-8");
                Logger.logDebug(
                        "MaterialGiphyFragment", "Translate =q=" + q);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String requestPath = ConfigServer.getBaseUrl() + "/fanyi/api/trans/vip/translate?q=" + q + "&from=" + from + "&to=" + to + "&salt=" + salt + "&appid=YOUR_BAIDU_APP_ID&sign=" + sign;
            Logger.logDebug("MaterialGiphyFragment", "TranslatePath ==" + requestPath);
            ServerApi.fetchUrlWithCallback(requestPath, new AppStartConfigLoader.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    Logger.logDebug("MaterialGiphyFragment", "TranslatePath ==" + result.toString());
                    try {
                        GifTranslateResult translateResult = new Gson().fromJson(result.toString(), GifTranslateResult.class);
                        // Replaces searchText with the first translation, so later load-more and
                        // refresh requests page through the English query.
                        searchText = (translateResult.getTrans_result().get(0).getDst());
                        page = 1;
                        requestGiphy("http://api.giphy.com/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=" + offset + "&q=" + Uri.encode(searchText));
                    } catch (Exception e) {
                        e.printStackTrace();
                        page = 1;
                        requestGiphy("http://api.giphy.com/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=" + offset + "&q=" + Uri.encode(searchText));
                    }
                }

                @Override
                public void onFailed(String error) {
                    page = 1;
                    requestGiphy("http://api.giphy.com/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=" + offset + "&q=" + Uri.encode(searchText));
                }
            });
        }
    }


    @Override
    public void VideoShowActionApiCallBake(String actionKey, int actionId, String result) {
        Logger.logError("AppStoreFragment",
                String.format("actionID = %d and msg = %s", actionId, result));
        // Acts only on the theme-list action with id 1. Any other key just closes the progress
        // dialog.
        if (actionKey.equals("/themeClient/getThemes.htm") && actionId == 1) {
            try {
                // A result without nextStartId throws here and is reported as failure message 2.
                nextStartId = new JSONObject(result).getInt("nextStartId");
                lastResult = result;
                if (actionId == 1) {
                    Logger.logError("MaterialGiphyFragment", "result" + result);
                    if (loadMode == 0)
                        //这意味着数据第一次加载，所以得重置分页和adapter
                        uiHandler.sendEmptyMessage(10);
                    else {
                        uiHandler.sendEmptyMessage(11);
                    }
                } else {
                    Logger.logError("MaterialGiphyFragment",
                            "获取失败,没有更新......");
                    uiHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                uiHandler.sendEmptyMessage(2);
            }
        } else {
            dismissProgress();
        }
    }

    @Override
    public void onStart2(Object item) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) item;
        if (siteInfoBean != null) {
            // The reported progress is divided by 10 using integer division, so 455 becomes 45.
            // The handler caps the result at 100.
            int updateProcess = siteInfoBean.getProgress() / 10;
            Message msg = uiHandler.obtainMessage();
            msg.getData().putString("materialGiphyId", siteInfoBean.materialGiphyId);
            msg.getData().putInt("process", updateProcess);
            Logger.logError("MaterialGiphyFragment",
                    "updateProcess==" + updateProcess);
            msg.what = 5;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError2(Exception e, String msg,
                                      Object item) {
        Logger.logError("MaterialGiphyFragment",
                "updateProcess(Exception e, String msg,Object object)");
        Logger.logError("MaterialGiphyFragment", "msg为" + msg);
        SiteInfoBean siteInfoBean = (SiteInfoBean) item;
        if (siteInfoBean != null) {
            Logger.logError("MaterialGiphyFragment", "bean.materialID为" + siteInfoBean.materialGiphyId);
            Logger.logError("MaterialGiphyFragment",
                    "bean.state为" + siteInfoBean.state);
            // Sets state 6 on the bean before posting it with message 3.
            siteInfoBean.state = 6;
            Bundle b = new Bundle();
            b.putString("msg", msg);
            b.putSerializable("item", siteInfoBean);
            Message message = Message.obtain();
            message.setData(b);
            message.what = 3;
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void onFinish(Object item) {
        Logger.logError("MaterialGiphyFragment", "updateFinish");
        SiteInfoBean siteInfoBean = (SiteInfoBean) item;
        Bundle b = new Bundle();
        // Message 4 does not read this id. The handler rebuilds the entire grid from the database
        // instead.
        b.putString("materialGiphyId", siteInfoBean.materialGiphyId);
        Message message = Message.obtain();
        message.setData(b);
        message.what = 4;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 重新加载素材
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(context)) {
                    progressDialog.show();
                    page = 1;
                    nextStartId = 0;
                    loadMode=0;
                    if (TextUtils.isEmpty(searchText))
                        requestGiphy("http://api.giphy.com/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=" + offset);
                    else {
                        requestGiphy("http://api.giphy.com/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=" + offset + "&q=" + Uri.encode(searchText));
                    }
                } else {
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                }
                break;
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()
                && activity != null && !activity.isFinishing()) {
            // Dismissing only while the activity is alive avoids acting on a dialog whose window
            // is being torn down.
            if (!VideoEditorApplication.isActivityDestroyed(activity))
                progressDialog.dismiss();
        }
    }

    @Override
    public void onLoadMore(int currentPage, int pageCount, int totalItemCount) {
        // Integer division: with 50 items and page 2, 50/25 = 2 ≥ 2, so page becomes 3 and a
        // request runs at offset 50. With 40 items, 40/25 = 1 < 2, so no request is made because
        // the last page came back short.
        if (currentPage / pageSize >= page) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                page++;
                gridView.showMoreProgress();
                // Marks this as an append, so requestGiphy posts message 11 and the grid is not
                // reset.
                loadMode = 1;
                if (TextUtils.isEmpty(searchText))
                    requestGiphy("http://api.giphy.com/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=" + offset);
                else {
                    requestGiphy("http://api.giphy.com/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=" + offset + "&q=" + Uri.encode(searchText));
                }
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
            nextStartId = 0;
            loadMode=0;
            // Refresh starts from the first item, so the response replaces the list through the
            // page-1 path.
            offset=0;
            if (TextUtils.isEmpty(searchText))
                requestGiphy("http://api.giphy.com/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=" + offset);
            else {
                requestGiphy("http://api.giphy.com/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=" + offset + "&q=" + Uri.encode(searchText));
            }
        } else {
            if (this.gridView != null) {
                // Stops the swipe spinner, since no callback will arrive to end it.
                this.gridView.getSwipeToRefresh().setRefreshing(false);
            }
            EdToastUtil.showToast(R.string.network_bad, -1, 0);
        }
    }
    private void hideKeyboard() {
        // Hides the cursor along with the keyboard. Tapping the box makes the cursor visible
        // again.
        searchEdit.setCursorVisible(false);
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                searchEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
