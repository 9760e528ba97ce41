/*
 * Shows a paged grid of sound categories fetched from a remote server and opens a category's own
 * screen when one is tapped. A load starts from the visibility check, the reload button,
 * pull-to-refresh or load-more. Each of these calls loadData, which sends a JSON request on a
 * worker thread and passes the raw reply to messageHandler. The handler parses the reply and
 * stamps each category with the version code kept in SoundCategoryDao. It then replaces or appends
 * the adapter's data according to pageMode. nextStartId, pageNumber and pageMode are shared by
 * these paths and must be set before loadData is called.
 */
package com.jalvomex.editor.slideshow.fragment;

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
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.ActivityLauncher;
import com.jalvomex.editor.slideshow.adapter.CategoryAdapter;
import com.jalvomex.editor.slideshow.control.ServerApi;
import com.jalvomex.editor.slideshow.database.SoundCategoryDao;
import com.jalvomex.editor.slideshow.gsonentity.MaterialCategory;
import com.jalvomex.editor.slideshow.gsonentity.MaterialSoundsCategoryResult;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.OnMoreListener;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialSoundsFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    private SuperHeaderGridview gridView;
    private CategoryAdapter adapter;
    /**
     * Cursor sent as startId in each request; reset to 0 for a fresh load and advanced from each
     * reply's nextStartId.
     */
    private int nextStartId;
    private Button reloadButton;
    private LoadingDialog loadingDialog;
    private View noDataView;
    private int type;
    private boolean pushOpen;
    /**
     * Read from the categoryType argument; a value of 1 makes a category tap open the next screen
     * for a result.
     */
    private int showAddIcon;
    /**
     * 0 means the next reply replaces the adapter's categories and 1 means it is appended; each
     * caller sets it before loadData.
     */
    private int pageMode;

    private Activity activity;
    private Context context;
    private SoundCategoryDao dataStore;
    /**
     * Both flags must be true for tryLoad to fetch, because the visibility hint can arrive before
     * or after the view exists.
     */
    private boolean viewCreated = false;
    private boolean visible = false;

    /**
     * pageNumber counts pages requested since the last reset and only decides in onLoadMore
     * whether another page may exist; pageSize is the page length that decision assumes.
     */
    private int pageNumber=1;
    private int pageSize=50;

    /**
     * Bound to the looper of the thread that constructs the fragment, so replies from the worker
     * thread in loadData are handled on that thread, where the views and adapter are updated.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    finishLoading();
                    String requestData = msg.getData().getString("request_data");
                    // An empty or missing reply counts as a network failure. The empty-state view
                    // and toast appear only if nothing is listed yet, so pages already shown stay
                    // visible.
                    if (requestData == null || requestData.equals("")) {
                        if (adapter == null || adapter.getCount() == 0) {
                            EdToastUtil.showToast(R.string.network_bad);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noDataView.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(requestData);
                            int nextStartId = object.getInt("nextStartId");
                            // A nextStartId of 0 or less leaves the cursor unchanged, so the next
                            // load-more sends the previous start id again.
                            if (nextStartId > 0)
                                MaterialSoundsFragment.this.nextStartId = nextStartId;
                            int resultCode = object.getInt("retCode");
                            // Only retCode 1 is parsed into categories; any other code shows the
                            // network toast and leaves the adapter as it was. A missing
                            // nextStartId or retCode key throws JSONException, which is printed
                            // and also leaves the list unchanged.
                            if (resultCode == 1) {
                                Gson gson = new Gson();
                                MaterialSoundsCategoryResult result = gson.fromJson(requestData, MaterialSoundsCategoryResult.class);
                                List<MaterialCategory> categoryList = result.getSoundTypelist();
                                for(int i=0,len=categoryList.size();i<len;i++){
                                    MaterialCategory category=categoryList.get(i);
                                    // old_code holds the version last stored on this device for
                                    // the category, so onItemClick can compare it with the
                                    // server's ver_code.
                                    category.setOld_code(dataStore.loadVerCode(category.getId()));
                                }
                                if (pageMode == 0) { // new data, reset the list data
                                    adapter.setCategories(categoryList);
                                } else { // continue loading
                                    adapter.appendCategories(categoryList);
                                }
                            } else {
                                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The values go into the arguments bundle, which survives recreation of the fragment. The
     * getters then read them back from it, so setArguments must come first. showAddIcon is stored
     * under the categoryType key.
     */
    public static MaterialSoundsFragment newInstance(Context context, int type,
                                                     Boolean pushOpen, int showAddIcon) {
        Logger.logInfo("MaterialSoundsCategortFragment", type + "===>initFragment");
        MaterialSoundsFragment f = new MaterialSoundsFragment();
        f.context = context;
        f.activity = (Activity) context;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("pushOpen", pushOpen);
        args.putInt("categoryType", showAddIcon);
        f.setArguments(args);
        f.type = f.getType();
        f.pushOpen = f.isPushOpen();
        f.showAddIcon = f.getCategoryType();
        return (f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("MaterialSoundsCategortFragment", type + "===>onCreateView");
        View layout = inflater.inflate(R.layout.fragment_material_sounds, container, false);
        initViews(layout);
        bindListeners();
        setupList();
        return layout;
    }

    private void initViews(View layout) {
        gridView = (SuperHeaderGridview) layout.findViewById(R.id.material_music_listview);
        gridView.getList().setSelector(R.drawable.listview_select);
        noDataView = layout.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) layout.findViewById(R.id.btn_reload_material_list);
    }

    private void bindListeners() {
        gridView.setOnItemClickListener(this);
        gridView.setRefreshListener(this);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts from the first page: the cursor, page counter and mode are reset so the
                // reply replaces the list.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    pageNumber = 1;
                    nextStartId=0;
                    pageMode=0;
                    loadData(0);
                } else {
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                }
            }
        });
    }

    private void setupList() {
        gridView.setRefreshColors(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue), getResources().getColor(R.color.green), getResources().getColor(R.color.red));
        gridView.setOnMoreListenerWithThreshold(this, 1);
        loadingDialog = LoadingDialog.showLoading(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // dataStore is created in onAttach, which runs before onCreateView, so it is ready when
        // the adapter receives it.
        adapter = new CategoryAdapter(getActivity(), pushOpen, showAddIcon,dataStore);
        gridView.setAdapter(adapter);
        // Marks the view as ready and then checks at once whether the page is already visible.
        viewCreated = true;
        tryLoad();
    }

    // loads only once both the view exists and the page is visible
    private void tryLoad() {
        if (!viewCreated || !visible)
            return;
        if (NetworkUtil.isNetworkAvailable(context)) {
            noDataView.setVisibility(View.GONE);
            // Fetches only when the list is empty, so a page that already shows categories is not
            // reloaded when it becomes visible again.
            if (adapter == null || adapter.getCount() == 0) {
                nextStartId=0;
                loadingDialog.show();
                pageNumber = 1;
                pageMode=0;
                loadData(0);
            }
        } else {
            if (adapter == null || adapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                EdToastUtil.showToast(R.string.network_bad);
            }
            // Offline, the dialog is closed right away instead of waiting for a reply that will
            // not come.
            finishLoading();
        }
    }

    private void finishLoading() {
        // Dismisses only while the host activity is neither finishing nor destroyed; the load-more
        // spinner below is hidden in every case.
        if (loadingDialog != null && loadingDialog.isShowing() && (activity != null && !activity.isFinishing())) {
            if (!VideoEditorApplication.isActivityDestroyed(activity)) loadingDialog.dismiss();
        }
        gridView.hideMoreProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        MaterialCategory category = adapter.getCategory(position);
        // When the server's version differs from the stored one, the category is saved and its
        // old_code updated. The next comparison then matches, and the adapter redraws with the new
        // state.
        if (category.getVer_code() != category.getOld_code()) {
            dataStore.saveCategory(category);
            category.setOld_code(category.getVer_code());
            adapter.notifyDataSetChanged();
        }
        Bundle b = new Bundle();
        b.putInt("category_type", category.getId());
        b.putString("categoryTitle", category.getName());
        b.putBoolean("pushOpen", pushOpen);
        b.putInt("is_show_add_icon", showAddIcon);

        // With showAddIcon 1 the screen is opened for a result with request code 0; otherwise it
        // is opened normally.
        if (showAddIcon == 1) {
            ActivityLauncher.openMaterialSoundsForResult(getActivity(), b, 0);
        } else {
            ActivityLauncher.openMaterialSounds(getActivity(), b);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("MaterialSoundsCategortFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo("MaterialSoundsCategortFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        // Records visibility and tries the load. tryLoad also reads it when the view is built.
        if (isVisibleToUser) {
            visible = true;
            tryLoad();
        } else {
            visible = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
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

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    // down refresh
    @Override
    public void onRefresh() {
        // Works like the reload button but without the dialog. Offline it stops the refresh
        // spinner itself, since no reply will arrive to end it.
        if (NetworkUtil.isNetworkAvailable(context)) {
            pageNumber = 1;
            nextStartId=0;
            pageMode=0;
            loadData(0);
        } else {
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            EdToastUtil.showToast(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore(int itemsCount, int diff, int page) {
        // Requests another page only if the items shown fill every page asked for so far. Example
        // with pageSize 50: 50 items and pageNumber 1 give 50/50 = 1 >= 1, so a second page is
        // requested. If the total then becomes 80, 80/50 = 1 < 2 and loading stops.
        if (itemsCount / pageSize >= pageNumber) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                pageNumber++;
                gridView.showMoreProgress();
                pageMode=1;
                loadData(1);
            } else {
                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                gridView.hideMoreProgress();
            }
        } else {
            gridView.hideMoreProgress();
        }
    }

    private void loadData(int mode) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // Offline with categories already listed, the call returns without any message and the
            // existing list stays.
            if (adapter == null || adapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                if (gridView != null) {
                    gridView.getSwipeToRefresh().setRefreshing(false);
                }
                EdToastUtil.showToast(R.string.network_bad);
                finishLoading();
            }
            return;
        }
        // postZoneRequest returns its reply synchronously, so the request runs on a new thread;
        // the reply goes back to messageHandler as message 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject jsonObject=new JSONObject();
                    // nextStartId is read when the thread runs, so callers must reset it before
                    // calling loadData for a fresh load.
                    jsonObject.put("startId", nextStartId);
                    jsonObject.put("lang", VideoEditorApplication.language);
                    jsonObject.put("versionCode", VideoEditorApplication.versionCode);
                    jsonObject.put("versionName", VideoEditorApplication.versionName);
                    jsonObject.put("actionId", "/soundClient/getSoundTypeList.htm?");
                    jsonObject.put("osType", 1);
                    jsonObject.put("pkgName", VideoEditorApplication.packageName);

                    String requestData=ServerApi.postZoneRequest("/soundClient/getSoundTypeList.htm?",jsonObject.toString());
                    Logger.logError("MaterialSoundsCategortFragment",requestData.toString());
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("request_data", requestData);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Each of these three getters reads one argument and returns the default when the fragment has
     * no arguments.
     */
    private int getType() {
        if (getArguments() != null) {
            int page = getArguments().getInt("type", 0);
            return page;
        }
        return 0;
    }

    private boolean isPushOpen() {
        if (getArguments() != null) {
            boolean isPushOpen = getArguments().getBoolean("pushOpen", false);
            return isPushOpen;
        }
        return false;
    }

    private int getCategoryType() {
        if (getArguments() != null) {
            int showAdd = getArguments().getInt("categoryType", 0);
            return showAdd;
        }
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.logInfo("MaterialSoundsCategortFragment", type + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        super.onAttach(activity);
        // Re-reads the arguments because, after recreation, only the bundle still holds these
        // values; the fields set in newInstance do not.
        type = getType();
        pushOpen = isPushOpen();
        showAddIcon = getCategoryType();
        dataStore=new SoundCategoryDao(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("MaterialSoundsCategortFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo("MaterialSoundsCategortFragment", type + "===>onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo("MaterialSoundsCategortFragment", type + "===>onDetach");
    }

}
