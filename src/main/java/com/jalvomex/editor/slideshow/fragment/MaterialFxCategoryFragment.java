/*
 * Shows a swipe-refreshable grid of effect categories that are fetched page by page from the
 * server, and opens a category's screen when one is tapped. Loading starts only when both the view
 * exists and the fragment is visible to the user, whichever of those two happens last. Each
 * request runs on a background thread that posts the raw response to the handler, which replaces
 * or appends the grid contents. The choice between replacing and appending comes from the loadMode
 * field, which the caller sets before calling loadCategories. Every category is stamped with the
 * version stored locally in CategoryDao, so the adapter can compare it with the server version.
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
import com.jalvomex.editor.slideshow.adapter.CategoryAdapter2;
import com.jalvomex.editor.slideshow.control.ServerApi;
import com.jalvomex.editor.slideshow.database.CategoryDao;
import com.jalvomex.editor.slideshow.gsonentity.MaterialCategory;
import com.jalvomex.editor.slideshow.gsonentity.MaterialFxCategoryResult;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.OnMoreListener;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperGridview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialFxCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, OnMoreListener {
    private Activity activity;
    private Context context;
    private int type;
    private boolean pushOpen;
    private int categoryType;
    private SuperGridview gridView;
    private CategoryAdapter2 adapter;
    private LoadingDialog loadingDialog;
    private Button reloadButton;
    private View noDataView;
    /**
     * Set by setUserVisibleHint. Together with viewCreated it gates loadIfReady, so a fragment
     * that is created but off-screen makes no request.
     */
    private boolean visibleToUser = false;
    private boolean viewCreated = false;
    /**
     * Only gates onLoadMore. The server is paged by nextStartId, not by this counter.
     */
    private int pageNo = 1;
    private int pageSize = 50;
    /**
     * Cursor sent as startId. It is reset to 0 for a fresh load and is otherwise only advanced by
     * responses carrying a positive nextStartId.
     */
    private int nextStartId;
    /**
     * 0 means the handler replaces the adapter contents and 1 means it appends. It is read when
     * the response arrives, not when the request is sent.
     */
    private int loadMode;

    private String requestData;
    /**
     * Created in onAttach, so it is null until the fragment is attached. It supplies the locally
     * stored version of each category and records the version once the category is opened.
     */
    private CategoryDao categoryStore;
    /**
     * Handler 消息回传
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A null or empty response is treated as a network failure. The no-data view
                // appears only if the grid has nothing to show, so items that are already loaded
                // stay visible.
                case 1:
                    dismissLoading();
                    String requestData = msg.getData().getString("request_data");

	                if (requestData == null || requestData.equals("")) {
                        if (adapter == null || adapter.getCount() == 0) {
                            EdToastUtil.showToast(R.string.network_bad);
                            noDataView.setVisibility(View.VISIBLE);
                        }
						break;
                    }

	                noDataView.setVisibility(View.GONE);

                    try {
                        //拿到全局的json
                        JSONObject json = new JSONObject(requestData);
                        // getInt throws JSONException if the key is missing. The catch below then
                        // skips the whole response, including the retCode check.
                        int nextStartId = json.getInt("nextStartId");
                        if (nextStartId > 0) {
                            MaterialFxCategoryFragment.this.nextStartId = nextStartId;
                        }
                        int retCode = json.getInt("retCode");
                        // Only retCode 1 is parsed into categories. Any other code leaves the grid
                        // unchanged and shows a toast.
                        if (retCode == 1) {
                            Gson gson = new Gson();
                            MaterialFxCategoryResult result = gson.fromJson(requestData, MaterialFxCategoryResult.class);
                            List<MaterialCategory> categories = result.getFxTypelist();
	                        // Sets old_code from the local store so each item carries both
	                        // versions. A category with no stored entry gets whatever
	                        // getCategoryVersion returns for an unknown id.
	                        for (MaterialCategory category : categories) {
                                int oldCode = categoryStore.getCategoryVersion(category.getId());
                                category.setOld_code(oldCode);
	                        }

	                        if(loadMode==0){
                                adapter.setCategories(categories);
	                        }else{
                                adapter.appendCategories(categories);
                            }
                        } else {
                            EdToastUtil.showToast(R.string.network_bad, -1, 0);
                        }
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }
    };

    /**
     * The arguments bundle is the durable copy of these values, because onAttach reads them back
     * from it. The context and activity assigned here are replaced in onAttach.
     */
    public static MaterialFxCategoryFragment newInstance(Context context, int type, Boolean pushOpen, int categoryType) {
        Logger.logInfo("MaterialFxCategoryFragment", type + "===>initFragment");
        MaterialFxCategoryFragment fragment = new MaterialFxCategoryFragment();
        fragment.context = context;
        fragment.activity = (Activity) fragment.context;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("pushOpen", pushOpen);
        args.putInt("categoryType", categoryType);
        fragment.setArguments(args);
        // Arguments were just set, so these getters return the values passed in instead of their
        // defaults.
        fragment.type = fragment.getType();
        fragment.pushOpen = fragment.isPushOpen();
        fragment.categoryType = fragment.getCategoryType();
        return fragment;
    }

    private int getType() {
        return getArguments() != null ? getArguments().getInt("type", 0) : 0;
    }

    private boolean isPushOpen() {
        return getArguments() != null ? getArguments().getBoolean("pushOpen", false) : false;
    }

    private int getCategoryType() {
        return getArguments() != null ? getArguments().getInt("categoryType", 0) : 0;
    }

    /**
     * Re-reads type, pushOpen and categoryType from the arguments, so the values are restored when
     * the system recreates the fragment without going through newInstance. The DAO is built here
     * because it needs the attached activity.
     */
    @Override
    public void onAttach(Activity activity) {
        Logger.logInfo("MaterialFxCategoryFragment", type + "===>onAttach");
        this.activity = activity;
        context = this.activity;
        super.onAttach(activity);
        type = getType();
        pushOpen = isPushOpen();
        categoryType = getCategoryType();
        categoryStore = new CategoryDao(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("MaterialFxCategoryFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo("MaterialFxCategoryFragment", type + "===>onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo("MaterialFxCategoryFragment", type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("MaterialFxCategoryFragment", type + "===>onCreateView");

        //获取fragment的布局
        View v = inflater.inflate(R.layout.fragment_material_fx, container, false);
        gridView = (SuperGridview) v.findViewById(R.id.material_fx_listview);
        gridView.setOnItemClickListener(this);
        gridView.setRefreshListener(this);//下拉刷新
        //设置GridView 下拉刷新时刷新的小圆圈的变化颜色
        gridView.setRefreshColors(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        // A threshold of 1 lets the grid call onLoadMore when the last item is close to view.
        gridView.setOnMoreListenerWithThreshold(this, 1);//底部加载更多
        gridView.getList().setSelector(R.drawable.listview_select);//设置item的点击选择器样式
        noDataView = v.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) v.findViewById(R.id.btn_reload_material_list);
        // The dialog is created here but is only shown by a path that actually starts a load.
        loadingDialog = LoadingDialog.showLoading(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        //如果不能加载数据
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload button starts over from the first page, with the cursor reset and
                // replace mode.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    //显示loading 重置数据 加载
                    loadingDialog.show();
                    pageNo = 1;
                    nextStartId = 0;
                    loadMode = 0;
	                loadCategories(0);
                } else {
                    EdToastUtil.showToast(R.string.network_bad, -1, 0);
                }
            }
        });

        // The adapter gets the same pushOpen, categoryType and store, so it can compare versions
        // per item.
        adapter = new CategoryAdapter2(getActivity(), pushOpen, categoryType, categoryStore);
        gridView.setAdapter(adapter);
        viewCreated = true;
        // Covers the case where setUserVisibleHint(true) arrived before the view existed. That
        // earlier call did nothing because viewCreated was still false.
        loadIfReady();
        return v;
    }

    /**
     * Called from onCreateView and from setUserVisibleHint. The first page is
     * requested only when the grid is still empty.
     */
    private void loadIfReady() {
        //视图已创建且对用户可见时 才会执行加载数据的操作
        if (viewCreated && visibleToUser) {
            // A new request is made only for an empty grid. Becoming visible again with data
            // already shown triggers no reload.
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataView.setVisibility(View.GONE);
                //如果适配器为空 或 没有数据
                if (adapter == null || adapter.getCount() == 0) {
                    nextStartId = 0;
                    loadingDialog.show();
                    pageNo = 1;
                    loadMode = 0;
	                loadCategories(0);
                }
            } else {
                // With no network, existing items stay visible and the no-data view is shown only
                // for an empty grid.
                if (adapter == null || adapter.getCount() == 0) {
                    //显示没有数据的页面
                    noDataView.setVisibility(View.VISIBLE);
                }
                //关闭加载对话框
                dismissLoading();
            }
        }
    }

	/**
	 * 加载分类
	 */
	private void loadCategories(final int loadMode) {
		// The offline branch also stops the swipe spinner, which onRefresh would otherwise leave
		// running. It does this only when the grid is empty.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			if (adapter == null || adapter.getCount() == 0) {
				noDataView.setVisibility(View.VISIBLE);
				if (gridView != null) {
					gridView.getSwipeToRefresh().setRefreshing(false);
				}
				dismissLoading();
			}
			return;
		}

		// The request blocks, so it runs off the UI thread. UI changes wait for the handler
		// message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					// Reads nextStartId at the time the thread runs. Callers therefore set the
					// cursor before calling this method.
					json.put("startId", nextStartId);
					json.put("lang", VideoEditorApplication.language);
					json.put("versionCode", VideoEditorApplication.versionCode);
					json.put("versionName", VideoEditorApplication.versionName);
					json.put("actionId", "/fxClient/getFxTypeList.htm?");
					json.put("osType", 1);
					json.put("pkgName", VideoEditorApplication.packageName);

					String bodyString = json.toString();
					//请求服务器 得到返回数据
					requestData = ServerApi.postZoneRequest("/fxClient/getFxTypeList.htm?", bodyString);

					// If postZoneRequest returns null, this line throws. The catch then swallows
					// it, no message is sent and the loading dialog stays up.
					Logger.logError("MaterialFxCategoryFragment", requestData.toString());
					Message msg = new Message();
					msg.what = 1;
					Bundle bd = new Bundle();
					bd.putString("request_data", requestData);
					msg.setData(bd);
					// The payload travels in the message bundle under request_data, which is the
					// key the handler reads.
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

    /**
     * Dismissing a dialog that belongs to a finishing or destroyed activity is skipped. The footer
     * progress is hidden in every case.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
        		&& !VideoEditorApplication.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }

        gridView.hideMoreProgress();
    }

    /**
     * A tapped category whose server version differs from its stored version is saved, and its
     * old_code is updated. After the refresh the item no longer differs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MaterialCategory category = adapter.getCategory(position);
        if (category.getVer_code() != category.getOld_code()) {
            categoryStore.saveCategory(category);
            category.setOld_code(category.getVer_code());
            adapter.notifyDataSetChanged();
        }
        //传递参数
        Bundle params = new Bundle();
        params.putInt("category_type", category.getId());

        params.putString("categoryTitle", category.getName());

        params.putBoolean("pushOpen", pushOpen);
        params.putInt("is_show_add_icon", categoryType);

         //categoryType为1时 带请求码打开
        if (categoryType == 1) {
            // With categoryType 1 the screen opens for a result with request code 0. Otherwise it
            // opens without expecting a result.
            ActivityLauncher.openMaterialFxForResult(getActivity(), params, 0);
        } else {
	          ActivityLauncher.openMaterialFx(getActivity(), params);
	       }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("MaterialFxCategoryFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Records visibility before calling loadIfReady. Becoming hidden only clears the flag, because
     * loadIfReady does nothing when visibleToUser is false.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo("MaterialFxCategoryFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
        loadIfReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the session start and end for the hosting activity to the analytics agent.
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

    /**
     * A pull-to-refresh starts a fresh first page. loadMode 0 means the response replaces the
     * current items instead of adding to them.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            pageNo = 1;
            nextStartId = 0;
            loadMode = 0;
	        loadCategories(0);
        } else {
            //用户刷新时 没网络 setRefreshing设为false
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            EdToastUtil.showToast(R.string.network_bad, -1, 0);
        }
    }

    /**
     * Loads another page only when the item count fills the pages requested so far. For example,
     * 50 items with pageNo 1 gives 50/50 = 1 >= 1, so it loads and pageNo becomes 2. Then 80 items
     * gives 1 >= 2, which is false, and it stops; 100 items gives 2 >= 2 and it continues.
     */
    @Override
    public void onLoadMore(int totalItemsCount, int itemsPerPage, int initItems) {
        //如果 item/50 >= pageno说明还可以接着加载数据
        if (totalItemsCount / pageSize >= pageNo) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                pageNo++;
                gridView.showMoreProgress();//底部加载更多
                loadMode = 1;
	            loadCategories(1);
            } else {
                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                gridView.hideMoreProgress();//隐藏加载更多
            }
        } else {
        //如果小于固定数 不需要加载更多
            gridView.hideMoreProgress();//隐藏加载更多
        }
    }
}
