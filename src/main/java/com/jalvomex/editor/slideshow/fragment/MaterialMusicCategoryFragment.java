/*
 * Lists music material categories from a paged server endpoint, with a horizontal row of music
 * tags as the list header, and opens the music list for a tapped category or tag. Loading starts
 * in loadDataIfReady once both onCreateView and setUserVisibleHint(true) have run. Swipe refresh,
 * the reload button and onLoadMore also start it. loadCategories either replays cached JSON or
 * sends a request on a worker thread, and both paths send message 1 to the handler. The handler
 * parses the reply on the thread that built the fragment and either replaces the list and tags
 * (loadMode 0) or appends to them (loadMode 1). Each trigger sets the shared fields page,
 * nextStartId and loadMode before calling loadCategories.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.ActivityLauncher;
import com.jalvomex.editor.slideshow.activity.MaterialMusicAllTagActivity;
import com.jalvomex.editor.slideshow.adapter.MusicCategoryAdapter;
import com.jalvomex.editor.slideshow.adapter.MusicTagAdapter;
import com.jalvomex.editor.slideshow.control.MaterialVersionChecker;
import com.jalvomex.editor.slideshow.control.ServerApi;
import com.jalvomex.editor.slideshow.database.MusicCategoryDao;
import com.jalvomex.editor.slideshow.gsonentity.MaterialCategory;
import com.jalvomex.editor.slideshow.gsonentity.MaterialMusicCategoryResult;
import com.jalvomex.editor.slideshow.gsonentity.MusicTag;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.OnMoreListener;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialMusicCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, OnMoreListener {

    private final static String TAG = "MaterialMusicCategoryFragment";

    private int type;
    private Context context;
    private Activity activity;

    /**
     * Counts the pages requested so far, starting at 1; onLoadMore compares it with number /
     * pageSize to decide whether to ask for more.
     */
    private int page = 1;
    private int pageSize = 50;
    private LoadingDialog progressDialog;
    private SuperHeaderGridview gridView;
    private View noDataView;
    private Button reloadButton;

    private View tagHeader;
    private MusicTagAdapter tagAdapter;

    private MusicCategoryAdapter categoryAdapter;

    /**
     * 0 means the next reply replaces the categories and rebuilds the tags, and 1 means the reply
     * is appended; each trigger sets it before loadCategories.
     */
    private int loadMode = 0;
    /**
     * Both viewCreated and visible must be true before loadDataIfReady does anything.
     */
    private boolean viewCreated = false;
    private boolean visible = false;
    private boolean pushOpen;
    /**
     * Holds the last raw JSON from the cache or the server; the network path writes it on the
     * worker thread.
     */
    private String requestData;
    /**
     * Server cursor sent as startId. 0 requests the first page and is also required for the cached
     * list to be used; the handler replaces it only with a positive value from a reply.
     */
    private int nextStartId;
    /**
     * Stores each category's last saved version code. onAttach creates it, so it exists before
     * onCreateView hands it to the adapter.
     */
    private MusicCategoryDao categoryStore;
    private int showAddIcon;

    /**
     * type, pushOpen and showAddIcon are copied from the bundle here and again in onAttach. The
     * context must be an Activity for the cast.
     */
    public static MaterialMusicCategoryFragment newInstance(Context context, int type,
                                                            Boolean pushOpen, int is_show_add_icon) {
        Logger.logInfo(TAG, type + "===>initFragment");
        MaterialMusicCategoryFragment fragment = new MaterialMusicCategoryFragment();
        // Kept so the fields are usable before attachment; a context that is not an Activity makes
        // the cast throw ClassCastException.
        fragment.context = context;
        fragment.activity = (Activity) context;

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("pushOpen", pushOpen);
        args.putInt("is_show_add_icon", is_show_add_icon);
        fragment.setArguments(args);
        // Read back from the arguments just set, so these fields match what onAttach restores
        // later.
        fragment.type = fragment.getType();
        fragment.pushOpen = fragment.getPushOpen();
        fragment.showAddIcon = fragment.getShowAddIcon();
        return fragment;
    }

    private int getType() {
        // Without arguments, type is 0, pushOpen false and showAddIcon 0.
        return (getArguments() != null) ? getArguments().getInt("type", 0) : 0;
    }

    private boolean getPushOpen() {
        return (getArguments() != null) ? getArguments().getBoolean("pushOpen", false) : false;
    }

    private int getShowAddIcon() {
        return (getArguments() != null) ? getArguments().getInt("is_show_add_icon", 0) :
                0;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.logInfo(TAG, type + "===>onAttach");
        this.activity = activity;
        context = this.activity;
        super.onAttach(activity);
        // Restored from the arguments because a fragment the framework rebuilds through the
        // no-argument constructor has none of the fields newInstance set.
        type = getType();
        pushOpen = getPushOpen();
        showAddIcon = getShowAddIcon();
        categoryStore = new MusicCategoryDao(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo(TAG, type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo(TAG, type + "===>onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo(TAG, type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(TAG, type + "===>onCreateView");

        View view = inflater.inflate(R.layout.fragment_material_music, container, false);
        gridView = (SuperHeaderGridview) view.findViewById(R.id.gv_material_music_category);
        gridView.setOnItemClickListener(this);
        gridView.setRefreshListener(this);
        gridView.setRefreshColors(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue), getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        gridView.setOnMoreListenerWithThreshold(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);


        // Inflated without a parent and kept INVISIBLE until the first full load in the handler
        // fills the tag row.
        tagHeader = LayoutInflater.from(activity).inflate(R.layout.layout_tag_header, null);
        gridView.getList().addHeaderView(tagHeader);
        tagHeader.setVisibility(View.INVISIBLE);
        RecyclerView tagListView = (RecyclerView) tagHeader.findViewById(R.id.hlv_music_tag);
        tagAdapter = new MusicTagAdapter(activity);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagListView.setLayoutManager(mLayoutManager);
        tagListView.setAdapter(tagAdapter);
        tagAdapter.setOnItemClickListener(new MusicTagAdapter.OnTagClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the all-tags entry with id 0, which the handler places first in
                // every tag list it builds.
                if(position == 0){
                    MobclickAgent.onEvent(context, "ALL_TAG_CLICK");
                    Intent intent = new Intent(context, MaterialMusicAllTagActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("pushOpen", pushOpen);
                    bundle.putInt("is_show_add_icon", showAddIcon);
                    intent.putExtras(bundle);

                    // With showAddIcon 1, the host activity starts the screen for a result with
                    // request code 0, so that activity receives the result rather than this
                    // fragment.
                    if(showAddIcon == 1){
                        ((Activity)context).startActivityForResult(intent, 0);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    // The tapped MusicTag comes from the tag on the view holder's tagBackground,
                    // so the adapter must set both the holder and that tag when binding.
                    MusicTagAdapter.MusicTagViewHolder holder = (MusicTagAdapter.MusicTagViewHolder) view
                            .getTag();
                    MusicTag musicTag = (MusicTag) holder.tagBackground.getTag();
                    MobclickAgent.onEvent(context, "TAG_CLICK", musicTag.getName());
                    Bundle bundle = new Bundle();
                    bundle.putString("material_music_tag_from", "materialMusicHeaderTag");
                    bundle.putInt("category_type", musicTag.getId());
                    // The title is the tag name prefixed with "#", and category_type carries the
                    // tag id rather than a category id.
                    bundle.putString("categoryTitle", "#" + musicTag.getName());
                    bundle.putString("tag_name", musicTag.getName());
                    bundle.putBoolean("pushOpen", pushOpen);
                    bundle.putInt("is_show_add_icon", showAddIcon);
                    if(showAddIcon == 1){
                        ActivityLauncher.openMaterialMusicForResult(context, bundle, 0);
                    }else{
                        ActivityLauncher.openMaterialMusic(context, bundle);
                    }
                }
            }
        });

        noDataView = (View) view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
        progressDialog = LoadingDialog.showLoading(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reload resets paging and passes selectPosition 1, which never takes the cache
                // branch because that branch needs 0.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    progressDialog.show();
                    page = 1;
                    nextStartId = 0;
                    loadMode = 0;
                    loadCategories(1);
                } else {
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                }
            }
        });
        // The adapter shares categoryStore with the handler and onItemClick, which write version
        // codes into it.
        categoryAdapter = new MusicCategoryAdapter(getActivity(), pushOpen, showAddIcon, categoryStore);
        gridView.setAdapter(categoryAdapter);

        // Data loads only when the view exists and the page is visible. This call and
        // setUserVisibleHint both trigger it.
        viewCreated = true;
        loadDataIfReady();
        return view;
    }

    private void loadDataIfReady() {
        if (viewCreated && visible) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataView.setVisibility(View.GONE);
                // Loads only when the list is empty, so returning to a page that already has
                // categories shows them without a new request.
                if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                    nextStartId = 0;
                    progressDialog.show();
                    page = 1;
                    loadMode = 0;
                    loadCategories(0);
                }
            } else {
                if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    EdToastUtil.showToast(R.string.network_bad);
                }
                // Dismisses the dialog shown when the view was built, whether or not the list
                // already has items.
                finishLoading();
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 carries both cached and network replies. A failed request sends it
                // with no data, so getData returns an empty Bundle, request_data is null and the
                // no-data branch runs.
                case 1:
                    finishLoading();
                    String requestdata = msg.getData().getString("request_data");
                    if (requestdata != null && !requestdata.equals("")) {
                        noDataView.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(requestdata);
                            int receiveNextStartId = jsonObject.getInt("nextStartId");
                            // A nextStartId of 0 or below keeps the previous cursor.
                            if (receiveNextStartId > 0) {
                                nextStartId = receiveNextStartId;
                            }

                            // getInt throws JSONException when nextStartId or retCode is missing;
                            // the catch only prints the error, and the list stays as it was.
                            int retCode = jsonObject.getInt("retCode");
                            // Only retCode 1 counts as success; any other value shows the network
                            // toast and changes nothing.
                            if (retCode == 1) {
                                Gson gson = new Gson();
                                MaterialMusicCategoryResult result = gson.fromJson(requestdata, MaterialMusicCategoryResult.class);
                                List<MaterialCategory> categories = result.getMusicTypelist();
                                for (int i = 0; i < categories.size(); i++) {
                                    MaterialCategory category = categories.get(i);
                                    // Each category gets the version code last saved for its id,
                                    // and onItemClick compares that code with ver_code.
                                    category.setOld_code(categoryStore.loadVerCode(category.getId()));
                                }
                                // A full load stores the raw JSON for later first loads, replaces
                                // the whole list and rebuilds the tag row.
                                if (loadMode == 0) {
                                    UserInfoPrefs.setMusicCategoryList(activity, requestdata);
                                    categoryAdapter.setCategories(categories);

                                    List<MusicTag> musicTagList = new ArrayList<>();
                                    // This entry takes its name from the all_tags string, and the
                                    // tag click listener relies on it being at position 0.
                                    MusicTag materiaMusicAllTag = new MusicTag();
                                    materiaMusicAllTag.setId(0);
                                    materiaMusicAllTag.setName(activity.getString(R.string.all_tags));
                                    musicTagList.add(materiaMusicAllTag);
                                    if (result.getMusicTaglist()!=null && result.getMusicTaglist().size()>0) {
                                        musicTagList.addAll(result.getMusicTaglist());
                                    }
                                    tagHeader.setVisibility(View.VISIBLE);
                                    tagAdapter.setTags(musicTagList);

                                    // Records the version code that the stored list belongs to;
                                    // loadCategories reuses the list only while this value still
                                    // equals MaterialVersionChecker.errorCount.
                                    UserInfoPrefs.setMusicCategoryCacheCode(activity, MaterialVersionChecker.errorCount);
                                } else {
                                    categoryAdapter.appendCategories(categories);
                                }
                            } else {
                                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty or missing reply shows the no-data view and toast only when
                        // nothing is listed yet.
                        if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                            EdToastUtil.showToast(R.string.network_bad);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * selectPosition is 0 for the first load, 1 for refresh or reload and 2 for load more, and
     * only 0 may use the cache. For example, a first load with nextStartId 0, a matching cache
     * code and a non-empty stored list is served from the cache without network access.
     */
    private void loadCategories(int selectPosition) {
        // the first load reuses the cached list while the cached version code is still current
        if (selectPosition == 0 && (MaterialVersionChecker.errorCount == UserInfoPrefs
                .getMusicCategoryCacheCode(activity)) && nextStartId == 0 && !UserInfoPrefs
                .getMusicCategoryList(activity).isEmpty()) {
            // The cached reply goes through the same handler message as a network reply, so both
            // share one parsing path.
            requestData = UserInfoPrefs.getMusicCategoryList(activity);
            Logger.logError(TAG, requestData.toString());
            final Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("request_data", requestData);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            UserInfoPrefs.setMusicCategoryCacheCode(activity,
                    MaterialVersionChecker.errorCount);

            // When offline with an empty list, shows the no-data view, stops the refresh spinner
            // and finishes loading. When items are already listed, it returns with no visible
            // change.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    if (gridView != null) {
                        gridView.getSwipeToRefresh().setRefreshing(false);
                    }
                    EdToastUtil.showToast(R.string.network_bad);
                    finishLoading();
                }
                return;
            } else {

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The body carries the cursor as startId with the app language,
                            // version, package and action path, and the same path is passed to
                            // postZoneRequest.
                            JSONObject object = new JSONObject();
                            object.put("startId", nextStartId);
                            object.put("lang", VideoEditorApplication.language);
                            object.put("versionCode", VideoEditorApplication.versionCode);
                            object.put("versionName", VideoEditorApplication.versionName);
                            object.put("actionId", "/musicClient/getMusicTypeList.htm?");
                            object.put("osType", 1);
                            object.put("pkgName", VideoEditorApplication.packageName);
                            String data = object.toString();
                            // Blocks the worker thread; the response reaches the views only
                            // through the handler message.
                            requestData = ServerApi.postZoneRequest(
                                    "/musicClient/getMusicTypeList.htm?", data);
                            Logger.logError(TAG, requestData.toString());
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("request_data", requestData);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } catch (Exception e) {

                            e.printStackTrace();
                            // Any exception, including a null response reaching toString, sends an
                            // empty message 1 that the handler treats as no data.
                            handler.sendEmptyMessage(1);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Dismisses the dialog only while the activity is alive, and always hides the load-more
     * indicator, so gridView must already exist.
     */
    private void finishLoading() {
        if (progressDialog != null && progressDialog.isShowing() && activity != null
                && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            progressDialog.dismiss();
        }
        gridView.hideMoreProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Subtracts 2 from the list position to get the category index, so the row at position 2
        // is category 0.
        MaterialCategory category = categoryAdapter.getCategory(i - 2);

        // When the server version differs from the saved one, saves the category and copies
        // ver_code into old_code, then redraws. For example, ver_code 5 with old_code 3 becomes 5
        // and 5, so the next tap skips this step.
        if (category.getVer_code() != category.getOld_code()) {
            categoryStore.saveCategory(category);
            category.setOld_code(category.getVer_code());
            categoryAdapter.notifyDataSetChanged();
        }
        MobclickAgent.onEvent(context, "CATEGORY_CLICK", category.getName());

        Bundle args = new Bundle();
        args.putString("material_music_tag_from", "materialMusicCategory");
        args.putInt("category_type", category.getId());
        args.putString("categoryTitle", category.getName());
        args.putBoolean("pushOpen", pushOpen);
        args.putInt("is_show_add_icon", showAddIcon);

        // With showAddIcon 1 the music list opens for a result with request code 0; otherwise it
        // opens as a plain screen.
        if(showAddIcon == 1){
            ActivityLauncher.openMaterialMusicForResult(getActivity(), args, 0);
        }else{
            ActivityLauncher.openMaterialMusic(getActivity(), args);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo(TAG, type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo(TAG, type + "===>setUserVisibleHint=" + isVisibleToUser);
        // This records visibility and starts a load once the view exists.
        if (isVisibleToUser) {
            visible = true;
            loadDataIfReady();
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

    @Override
    public void onRefresh() {
        // Swipe refresh resets paging and fetches from the server with selectPosition 1; when
        // offline it only stops the spinner.
        if (NetworkUtil.isNetworkAvailable(context)) {
            page = 1;
            nextStartId = 0;
            loadMode = 0;
            loadCategories(1);
        } else {
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            EdToastUtil.showToast(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore(int number, int max, int listViewItemCount) {
        // Integer division decides whether to load another page. With pageSize 50 and page 1,
        // number 50 gives 1 and loads page 2, while number 49 gives 0 and only hides the progress.
        // After page 2, number must reach 100.
        if (number / pageSize >= page ) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                page++;
                gridView.showMoreProgress();
                loadMode = 1;
                // loadMode 1 makes the handler append the reply, and nextStartId from the previous
                // reply selects where the server continues.
                loadCategories(2);
            } else {
                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                gridView.hideMoreProgress();
            }
        } else {
            gridView.hideMoreProgress();
        }
    }
}
