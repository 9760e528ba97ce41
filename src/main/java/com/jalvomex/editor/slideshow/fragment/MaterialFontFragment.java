/*
 * Shows a paged list of downloadable fonts, fetched from FontCenter under one tag chosen from the
 * device country and language, in a SuperListview with pull-to-refresh, load-more and a footer
 * tip. Loading waits until the view exists and the page is visible, and whichever of the two
 * happens last starts it. Each network reply is copied into the shared fonts field, and then a
 * message is posted to uiHandler, which wraps the fonts as Material rows. Message 10 replaces the
 * rows and may insert one ad row; message 11 appends rows. A font-download broadcast makes the
 * adapter redraw its rows.
 */
package com.jalvomex.editor.slideshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreListAdHandle;
import com.jalvomex.editor.slideshow.activity.BaseFragment;
import com.jalvomex.editor.slideshow.adapter.MaterialFontListAdapter;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.OnMoreListener;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperListview;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.IHttpCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialFontFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, OnClickListener, OnMoreListener {

    private SuperListview listView;
    private Context context;
    /**
     * Rows built by the last full load; message 11 appends to this list, so a full load must have
     * created it first.
     */
    protected ArrayList<Material> materials;
    private Activity activity;
    private RelativeLayout noDataLayout;
    private MaterialFontListAdapter adapter;
    private Button reloadButton;

    private boolean loaded;
    /**
     * 0 means a full load that replaces the rows, 1 means a load-more that appends; it is set
     * alongside each loadFontList call, which also receives it as a parameter.
     */
    private int loadMode;
    private String keyword;
    private boolean autoLoad;
    private int fontType;
    private TextView downloadTipView;
    private BroadcastReceiver downloadReceiver;
    /**
     * Copy of the most recent reply, read by uiHandler when message 10 or 11 arrives, so each
     * reply overwrites what an earlier pending message would read.
     */
    private List<Font> fonts;
    private ArrayList<Material> moreFonts;
    /**
     * Server page number sent with each request; it is reset to 1 on full loads and advances only
     * when a reply is non-empty.
     */
    private int page = 1;
    public Handler handler;
    private LoadingDialog loadingDialog;

    public MaterialFontFragment() {
    }

    /**
     * context is cast directly to Activity, so it must be one; fontType is later handed to the
     * adapter.
     */
    public MaterialFontFragment(Context context, int index, Boolean autoLoad,
            int fontType) {
        super();
        Logger.logInfo("MaterialFontFragment", index + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        loaded = false;
        this.index = index;
        this.autoLoad = autoLoad;
        this.fontType = fontType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_font, container, false);
        // Falls back to the host activity and then to the application when the no-arg constructor
        // left context unset.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        initViews(inflater, view);
        // The dialog is created here but shown only when a load starts in loadIfReady or from the
        // reload button.
        loadingDialog = LoadingDialog.showLoading(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Set only after initViews, because loadIfReady touches noDataLayout and the adapter.
        viewCreated = true;
        loadIfReady();
        return view;
    }

    /**
     * Together these two flags gate loadIfReady, since the visibility hint can arrive before or
     * after onCreateView.
     */
    private int index = 0;
    private boolean viewCreated = false;
    private boolean visibleToUser = false;

    /**
     * Called from both onCreateView and setUserVisibleHint; only the later call, with both flags
     * true, does any work. It starts a first-page load only while the list is empty, so showing
     * the page again keeps rows already loaded. When offline with an empty list, it shows the
     * no-data panel and a toast.
     */
    private void loadIfReady() {
        if (viewCreated && visibleToUser) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataLayout.setVisibility(View.GONE);
                if (adapter == null || adapter.getCount() == 0) {
                    page = 1;
                    loadingDialog.show();
                    pageIndex = 1;
                    loadMode = 0;
                    loaded = true;
                    loadFontList(0);
                }
            } else {
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    EdToastUtil.showToast(R.string.network_bad);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Clearing loaded lets the next visible hint try to load again.
        this.loaded = false;
        this.context = this.activity;
        this.activity = activity;
        handler = new Handler();
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    private void initViews(LayoutInflater inflater, View view) {
        listView = (SuperListview) view.findViewById(R.id.list_material);
        listView.setRefreshListener(this);
        listView.setRefreshColors(getResources().getColor(R.color.orange), getResources()
                .getColor(R.color.blue), getResources().getColor(R.color.green), getResources()
                .getColor(R.color.red));
        listView.setOnMoreListenerWithThreshold(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);

        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);

        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        adapter = new MaterialFontListAdapter(getActivity(), fontType);

        // Each view creation registers one receiver on the host activity, and the matching
        // onDestroyView removes it.
        downloadReceiver = new FontDownloadReceiver();
        getActivity().registerReceiver(downloadReceiver,
                new IntentFilter("android.intent.action.FONT_DOWNLOAD_SUCCESS_ACTION"));
        // The footer is added before setAdapter; the tip inside it stays hidden until a full load
        // returns fonts.
        LinearLayout footerView = (LinearLayout)inflater.inflate(R.layout.layout_fontlist_foot_view, null);
        listView.getList().addFooterView(footerView);
        reloadButton.setOnClickListener(this);
        listView.setVisibility(View.VISIBLE);
        downloadTipView = (TextView)footerView.findViewById(R.id.tv_download_fontmanager);
        highlightDownloadTip(downloadTipView);
        listView.setAdapter(adapter);
        downloadTipView.setVisibility(View.GONE);
    }

    /**
     * Picks the name to emphasise: the first of two fixed names that the tip contains, ignoring
     * case, or else the third literal.
     */
    private void highlightDownloadTip(final TextView view) {
        final String tip1 = getString(R.string.hifont_download_tip);
        String tip2;
        if (tip1.toUpperCase().contains("字体管家".toUpperCase())) {
            tip2 = "字体管家";
        } else if(tip1.toUpperCase().contains("字體管家".toUpperCase())){
            tip2 = "字體管家";
        } else {
            tip2 = "Emoji Maker";
        }
        // The contains check ignores case but indexOf does not, so a match that differs only in
        // case leaves start at -1; the loop then never runs, and the text is set without
        // highlight.
        if (null != tip1 && tip1.toUpperCase().contains(tip2.toUpperCase())) {
            Spannable spanText = new SpannableString(tip1);
            int start = tip1.indexOf(tip2);
            int end = 0;
            // Highlight every occurrence of the app name in the tip
            while (start >= end) {
                end = start + tip2.length();
                spanText.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // Each search resumes after the previous match, and -1 from indexOf is below end,
                // which ends the loop. Example: a 4-character name found at 10 sets end to 14, and
                // the next search starts from 15.
                start = tip1.indexOf(tip2, end + 1);
            }
            view.setText(spanText);
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Open Google Play if it is installed, otherwise the browser
                    boolean isUseGooglePlay = false;
                    try {
                        Intent it = new Intent();
                        it.setAction(Intent.ACTION_VIEW);
                        // Naming the store activity sends the link straight to the Play app;
                        // without it, the plain VIEW intent goes to whatever app handles the URL.
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            isUseGooglePlay = true;
                            it.setClassName("com.android.vending",
                                    "com.android.vending.AssetBrowserActivity");
                        }
                        it.setData(Uri
                                .parse("https://play.google.com/store/apps/details?id=com.jalvomex.editor.slideshow"));
                        activity.startActivity(it);
                        if (isUseGooglePlay) {
                            MobclickAgent.onEvent(activity,
                                    "DOWNLOAD_HIFONT_GO_TO_GP_SUCCESSFUL");
                        } else {
                            MobclickAgent.onEvent(activity,
                                    "DOWNLOAD_HIFONT_GO_TO_BROWSER_SUCCESSFUL");
                        }
                    } catch (Exception e) {
                        // startActivity throws when no app can handle the intent; the failure
                        // event records which route was tried.
                        if (isUseGooglePlay) {
                            MobclickAgent.onEvent(activity,
                                    "DOWNLOAD_HIFONT_GO_TO_GP_FAILED");
                        } else {
                            MobclickAgent.onEvent(activity,
                                    "DOWNLOAD_HIFONT_GO_TO_BROWSER_FAILED");
                        }

                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a recreated view loads again when shown; the receiver must be removed here
        // because the next onCreateView registers a new one.
        this.loaded = false;
        getActivity().unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onStart() {
        // Redraws existing rows each time the fragment starts; adapter is still null before the
        // first onCreateView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
        // loaded limits this path to one run per attach or view, and it is skipped without a
        // context. If no activity can be found yet, the method returns before the base class is
        // told, and onCreateView loads later instead.
        if (isVisibleToUser && !loaded && context != null) {
            this.loaded = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }
                activity = getActivity();
            }
            loadIfReady();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setRefreshing2(boolean refreshState) {
    }

    /**
     * Counts requested pages for the load-more stop test; unlike page, it advances when a request
     * is sent, not when data arrives.
     */
    private int pageIndex = 1;// for load more

    /**
     * Results reach the list only through uiHandler messages 10 and 11, while failures are handled
     * directly in onErr or in the catch block.
     */
    private void loadFontList(final int loadMode) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (listView != null) {
                    listView.getSwipeToRefresh().setRefreshing(false);
                }
                EdToastUtil.showToast(R.string.network_bad);
            }
        } else {
            try {
                List<Font> fonts = new ArrayList<Font>();
                String[] fontArr;
                // Pick the font tag from the device country, falling back by language
                List<String> hotFontCountries = Arrays.asList(
                        new String[]{"cn", "us", "jp", "kr"});
                String country = DeviceInfo.getCountry().toLowerCase().trim();
                String lang = DeviceInfo.getLanguage();
                // Example: country "de" with language "de" becomes "us", "hk" becomes "cnft", and
                // any unlisted country with Arabic language becomes "ar"; the four listed
                // countries pass through unchanged.
                if (!hotFontCountries.contains(country.toLowerCase().trim())) {
                    if (country.toLowerCase().trim().equals("tw") || country.toLowerCase().trim().equals("hk")) {
                        country = "cnft";
                    } else if (lang.equalsIgnoreCase("ar")) {
                        country = "ar";
                    } else {
                        country = "us";
                    }
                }
                fontArr = new String[]{country};
                // Asks for 20 fonts per page under the single chosen tag.
                FontCenter.getInstance().getFontListByTag(fontArr, page, 20, new IHttpCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleFontList((ArrayList<Font>) o);
                    }

                    @SuppressWarnings("unchecked")
                    public void handleFontList(final ArrayList<Font> fonts) {
                        // A fresh copy replaces the shared field, which uiHandler reads when it
                        // handles the message posted below.
                        MaterialFontFragment.this.fonts = new ArrayList<Font>();
                        MaterialFontFragment.this.fonts.addAll(fonts);
                        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
                                && !VideoEditorApplication.isActivityDestroyed(activity)) {
                            loadingDialog.dismiss();
                        }
                        if (MaterialFontFragment.this.fonts != null && MaterialFontFragment.this.fonts.size() > 0) {
                            // page advances only on a non-empty reply, so an empty page is
                            // requested again the next time.
                            page++;
                            Logger.logInfo(
                                    "MaterialFontFragment",
                                    "getHotFontListFromServer success" + fonts.size());

                            noDataLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            // An empty reply hides the list only on a full load; on load-more the
                            // existing rows stay, and message 11 appends nothing.
                            if (loadMode == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                EdToastUtil.showToast(R.string.network_bad);
                                listView.setVisibility(View.GONE);
                                downloadTipView.setVisibility(View.GONE);
                            }
                        }

                        if (loadMode == 0) {
                            // Results go through uiHandler so that the adapter and views are
                            // changed on the thread that created the fragment.
                            uiHandler.sendEmptyMessage(10);
                        } else if (loadMode == 1) {
                            uiHandler.sendEmptyMessage(11);
                        }
                    }

                    @Override
                    public void onErr(int i, String s) {
                        Logger.logError("MaterialFontFragment", s);
                        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
                                && !VideoEditorApplication.isActivityDestroyed(activity)) {
                            loadingDialog.dismiss();
                        }
                        // Stops the load-more spinner even when a full load fails; the no-data
                        // panel appears only while nothing is listed.
                        listView.hideMoreProgress();
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            EdToastUtil.showToast(R.string.network_bad);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Mirrors onErr for exceptions thrown while building or sending the request.
                if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
                        && !VideoEditorApplication.isActivityDestroyed(activity)) {
                    loadingDialog.dismiss();
                }
                listView.hideMoreProgress();
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }

                EdToastUtil.showToast(R.string.network_bad, -1, 0);
            }
        }
    }

    // UI handler
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        // Every case reads shared fields such as fonts and materials, so each message must be
        // handled after the reply it refers to has been stored.
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
                            && !VideoEditorApplication.isActivityDestroyed(activity)) {
                        loadingDialog.dismiss();
                    }
                    // The no-data panel is shown only when there is no search keyword and the list
                    // is empty.
                    if ((keyword == null || keyword.equals("")) && (adapter == null || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                    break;
                case 10:

                    materials = new ArrayList<Material>();
                    for (int i = 0; i < fonts.size(); i++) {
                        Material tempMaterial = new Material();
                        tempMaterial.setFont(fonts.get(i));
                        tempMaterial.setAdType(0);
                        materials.add(tempMaterial);
                    }
                    // Insert an ad item at a random position near the top
                    if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && materials.size() >= 2) {

                        int index;
                        // Example: with 2 fonts the ad goes at index 1 or 2, with 3 at 1 to 3, and
                        // with 10 at 1 to 4. Index 0 is never chosen, and the index is at most the
                        // size, which List.add accepts as an append.
                        if (materials.size() <= 3) {
                            index = (int) (Math.random() * materials.size()) + 1;
                        } else {
                            index = (int) (Math.random() * 4) + 1;
                        }
                        Material adMaterial = new Material();
                        adMaterial.setAdType(1);
                        materials.add(index, adMaterial);
                    }
                    // Clearing first makes a full load or refresh replace the rows instead of
                    // duplicating them.
                    adapter.clearMaterials();
                    adapter.addMaterials(materials);
                    adapter.notifyDataSetChanged();

                    // The footer tip appears only after a full load that returned fonts.
                    if (fonts != null && fonts.size() > 0) {
                        downloadTipView.setVisibility(View.VISIBLE);

                    }
                    break;

                case 11:
                    moreFonts = new ArrayList<Material>();
                    for(int i = 0; i < fonts.size(); i++) {
                        Material tempMaterial = new Material();
                        tempMaterial.setFont(fonts.get(i));
                        tempMaterial.setAdType(0);
                        moreFonts.add(tempMaterial);
                    }
                    // Appended rows go into both materials and the adapter, and load-more never
                    // inserts an ad row.
                    materials.addAll(moreFonts);
                    adapter.addMaterialsAndRefresh(moreFonts, true);
                    listView.hideMoreProgress();
                default:
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        // The reload button restarts from page 1 with the dialog shown, the same reset that
        // loadIfReady does.
        switch (v.getId()) {
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    pageIndex = 1;
                    page = 1;
                    loadMode = 0;
                    loadFontList(0);
                } else {
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                }

                break;
        }
    }

    @Override
    public void onLoadMore(int numberOfItems, int nombreJetonsRecus,
                           int nombreJetonApres) {
        // Stops once a page came back short. Example: after one page pageIndex is 1, and 20 items
        // give 20/20=1, not below 1, so page 2 is requested and pageIndex becomes 2. If that page
        // returned 15, then 35/20=1 is below 2 and further calls stop. Integer division means one
        // extra row, such as the ad, does not change the result.
        if ((numberOfItems / 20) < pageIndex) {
            listView.hideMoreProgress();
            return;
        }
        if (NetworkUtil.isNetworkAvailable(context)) {
            pageIndex++;
            listView.showMoreProgress();
            loadMode = 1;
            loadFontList(1);
        } else {
            EdToastUtil.showToast(R.string.network_bad, -1, 0);
            listView.hideMoreProgress();
        }
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1 like the reload button, but without the loading dialog; when
        // offline it stops the refresh spinner at once.
        if (NetworkUtil.isNetworkAvailable(context)) {
            pageIndex = 1;
            page = 1;
            loadMode = 0;
            loadFontList(0);

        } else {
            if (listView != null) {
                listView.getSwipeToRefresh().setRefreshing(false);
            }
            EdToastUtil.showToast(R.string.network_bad, -1, 0);
        }

    }

    /**
     * Any font-download success broadcast makes the list redraw every row.
     */
    class FontDownloadReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetInvalidated();
        }
    }
}
