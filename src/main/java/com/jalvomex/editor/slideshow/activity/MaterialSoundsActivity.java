/*
 * Shows a server-provided, paged list of downloadable sound materials for one category and returns
 * the chosen item's audio path to the caller. onCreate reads the category and display options from
 * the intent extras, builds the list and fetches the first page; pull-to-refresh and the reload
 * button start again from the first page, while scrolling near the end asks for the next one. Each
 * request runs on a worker thread that stores the raw response in responseJson and signals the
 * main-thread messageHandler with a message code, where the JSON is parsed, URLs are completed,
 * local history is checked and the adapter is filled. While resumed, the activity is the
 * application's download listener, so progress, completion and failure callbacks also become
 * handler messages that update the matching row, found by view tag.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MaterialAudioAdapter2;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreListAdHandle;
import com.jalvomex.editor.slideshow.control.ServerApi;
import com.jalvomex.editor.slideshow.database.SoundHistoryDao;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.MaterialResult;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadListener;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.MaterialMusicPlayer;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.UniqueIdUtil;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.OnMoreListener;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperListview;
import com.jalvomex.editor.slideshow.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh, click, item, download and load-more listener, so all list and download
 * events come back to this one instance.
 */
public class MaterialSoundsActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MaterialAudioAdapter2.MaterialClickListener,
        MaterialDownloadListener, OnMoreListener {
	
	/**
	 * The first page as shown, including any ad placeholder row; later pages are appended to it in
	 * message case 11.
	 */
	private ArrayList<Material> materials;
	/**
	 * Local sound history; any material found in it by id is marked not new before it is
	 * displayed.
	 */
	private SoundHistoryDao materialDatabase;
    /**
     * The most recent page from a load-more request, which is handed to the adapter on its own.
     */
    private ArrayList<Material> extraMaterials;

	private boolean pushOpen;
	private Button reloadButton;
	private LoadingDialog loadingDialog;

	/**
	 * Raw body of the latest usable response, written by the worker thread and parsed again by
	 * messageHandler on the main thread; it must be set before code 10 or 11 is sent.
	 */
	private String responseJson;
    /**
     * Number of pages the list is taken to hold; onLoadMore compares it with itemsCount / pageSize
     * to decide whether another page may exist.
     */
    private int pageIndex = 1;
    /**
     * 0 means replace the list and 1 means append; the worker thread reads this field, not its
     * parameter, to pick message 10 or 11, so callers set it before each request.
     */
    private int loadType;
	private Activity context;
	private Toolbar toolbar ;
	private int categoryType;
	private String categoryTitle;
    private SuperListview listView;
    private MaterialAudioAdapter2 adapter;
    private RelativeLayout emptyLayout;
    public Handler mainHandler = new Handler();
    /**
     * Server cursor for the next page: 0 for a fresh load, then replaced by nextStartId from each
     * parsed response.
     */
    private int startId = 0;
    /**
     * Used only for page arithmetic in onLoadMore; it is not sent with the request.
     */
    private int pageSize = 50;
	private MaterialMusicPlayer musicPlayer;
	/**
	 * Read from the intent and passed unchanged to the adapter.
	 */
	private int showAddIcon = 0;//是否显示添加图标

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_sounds);
		context = this;
		// Without extras, the category type stays 0, the title stays empty and the add icon stays
		// hidden.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pushOpen = extras.getBoolean("pushOpen");
			categoryType = extras.getInt("category_type");
			categoryTitle = extras.getString("categoryTitle", "");
			showAddIcon = extras.getInt("is_show_add_icon", 0);
		}

		// Views and the adapter must exist before loadInitialMaterials runs, because it reads the
		// adapter and emptyLayout.
		initViews();
		// 加载进度框
		loadingDialog = LoadingDialog.showLoading(this);
		// 设置按返回键是否关闭框
		loadingDialog.setCancelable(true);
		// 设置在点击Dialog外是否取消Dialog进度条
		loadingDialog.setCanceledOnTouchOutside(false);

		// Runs after the dialog is built because the first load shows it.
		loadInitialMaterials();

		// The player is a shared singleton; onDestroy releases it.
		musicPlayer = MaterialMusicPlayer.getInstance();
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();

	}


    /**
     * 加载素材列表
     */
	private void loadInitialMaterials() {
		// Loads only when the adapter is empty, so a list that is already filled is kept; offline
		// with an empty list shows the no-data layout and a toast instead.
		if (NetworkUtil.isNetworkAvailable(this)) {
			emptyLayout.setVisibility(View.GONE);
			if (this.adapter == null || this.adapter.getCount() == 0) {
				// Resets the cursor and page count so the request starts at the first page, and
				// loadType 0 makes the result replace the list.
				startId = 0;
				pageIndex = 1;
				loadingDialog.show();
				loadType = 0;
				requestMaterials(0);
			}
		} else {
			if (this.adapter == null || this.adapter.getCount() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				EdToastUtil.showToast(R.string.network_bad);
			}

		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back arrow goes through the same exit path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onResume() {
		super.onResume();
		// Registers this instance as the application-wide download listener, so onStart2, onError2
		// and onFinish arrive here while the screen is in front.
		VideoEditorApplication.getInstance().downloadListener = this;
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops any preview playing in the adapter when the screen is left.
		if (adapter != null){
			adapter.stopPlaying();
		}
	}

	private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(categoryTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        listView = (SuperListview) findViewById(R.id.lv_music_list_material);
        listView.setRefreshListener(this);
        // The same accent colour is used for all four refresh spinner colours.
        listView.setRefreshColors(getResources().getColor(R.color.colorAccent), getResources()
                        .getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent), getResources()
                        .getColor(R.color.colorAccent));

        listView.setOnMoreListenerWithThreshold(this, 1);
        (listView.getList()).setSelector(R.drawable.listview_select);
        this.emptyLayout = (RelativeLayout) this
                .findViewById(R.id.rl_nodata_material);
        this.reloadButton = (Button) this
                .findViewById(R.id.btn_reload_material_list);
        // The history DAO is created before the adapter because the adapter receives it, along
        // with pushOpen and showAddIcon, which onCreate has already read from the extras.
        materialDatabase = new SoundHistoryDao(this);
        adapter = new MaterialAudioAdapter2(
                context, pushOpen, showAddIcon, materialDatabase, this);
        listView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);

    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared player obtained in onCreate.
		musicPlayer.release();
	}

	@Override
	public void onStart() {
		// Redraws the rows on every start so download states that changed while the screen was
		// away are shown.
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
		super.onStart();
	}

	/**
	 * 获取素材
	 *
	 */
	private void requestMaterials(final int loadType) {
		// The network is checked again here because refresh, reload and load-more call this method
		// directly.
		if (NetworkUtil.isNetworkAvailable(this)) {
			// The network call runs off the main thread; its results come back only through
			// messageHandler codes 2, 10 and 11.
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jsObj;
					try {
						// The startId field is read when the thread runs, so the cursor from the
						// previous response sets which page is returned.
						jsObj = new JSONObject();
						jsObj.put("versionName",
								VideoEditorApplication.versionName);
						jsObj.put("versionCode",
								VideoEditorApplication.versionCode);
						jsObj.put("lang", VideoEditorApplication.language);
						jsObj.put("typeId", categoryType);
                        jsObj.put("startId", startId);
						jsObj.put("actionId",
								"/soundClient/getSounds.htm?");
						jsObj.put("materialType", "4");
						jsObj.put("requestId", UniqueIdUtil.generateUniqueId());
						jsObj.put("osType", 1);
						jsObj.put("pkgName", VideoEditorApplication.packageName);
						String response = ServerApi.postZoneRequest(
								"/soundClient/getSounds.htm?", jsObj.toString());
						// A null or empty body sends code 2 without changing responseJson, so the
						// previous body stays in place.
						if (response == null || response.equals("")) {// 返回信息不对，没更新
							Logger.logError(MaterialSoundsActivity.class
									.getSimpleName(), "获取失败,没有更新......");
							messageHandler.sendEmptyMessage(2);
						} else {
							try {
								// Stored before parsing so the handler can parse the same body
								// with Gson on the main thread.
								responseJson = response;
								JSONObject jsObject = new JSONObject(response);
								// The server may send a new interface base URL; it is stored
								// globally, and the CDN flag is set by a substring test on it.
								if (jsObject.has("interface_url")) {
									String urlHead = jsObject
											.getString("interface_url");
									VideoEditorApplication.interfaceUrl = urlHead;
									if (VideoEditorApplication.interfaceUrl.contains(".cloudfront")) {
										VideoEditorApplication.interfaceUrlIsCdn = true;
									} else {
										VideoEditorApplication.interfaceUrlIsCdn = false;
									}
								}

                                // Cursor for the following page; a missing key throws
                                // JSONException, which leads to code 2.
                                startId = jsObject.getInt("nextStartId");
								int retCode = jsObject.getInt("retCode");

								if (retCode == 1) {
                                    // Reads the activity field rather than the parameter to choose
                                    // replace (10) or append (11).
                                    if (MaterialSoundsActivity.this.loadType == 0) {
                                        messageHandler.sendEmptyMessage(10);
                                    } else {
                                        messageHandler.sendEmptyMessage(11);
                                    }
									// 获取到更新数据
								} else {// 获取下来不对，没更新数据
									Logger.logError(
											MaterialSoundsActivity.class
													.getSimpleName(),
											"获取失败,没有更新......");
									messageHandler.sendEmptyMessage(2);
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								messageHandler.sendEmptyMessage(2);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		} else {
			// Offline with an empty list, this shows the no-data layout and stops the refresh
			// spinner; when items are already listed nothing visible happens.
			if (this.adapter == null || this.adapter.getCount() == 0) {
				this.emptyLayout.setVisibility(View.VISIBLE);
				if (listView != null) {
					listView.getSwipeToRefresh().setRefreshing(false);
				}
				EdToastUtil.showToast(R.string.network_bad);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload_material_list:
			// Reload starts again from the first page with the loading dialog, as the first load
			// does, but runs even when the list already has items.
			if (NetworkUtil.isNetworkAvailable(this)) {
				pageIndex = 1;
				loadingDialog.show();
                startId = 0;
                loadType = 0;
				requestMaterials(0);
			} else {
				EdToastUtil.showToast(R.string.network_bad, -1, 0);
			}
			break;
		}
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh resets the cursor and page count and replaces the list; unlike reload it
		// shows no loading dialog.
		if (NetworkUtil.isNetworkAvailable(this)) {
			pageIndex = 1;
            startId = 0;
            loadType = 0;
            requestMaterials(0);
		} else {
			if (listView != null) {
				listView.getSwipeToRefresh().setRefreshing(false);
			}
			EdToastUtil.showToast(R.string.network_bad, -1, 0);
		}
	}

	@Override
	public void onLoadMore(int itemsCount, int maxLastVisiblePosition,
			int position) {
        // Example: with pageSize 50 and pageIndex 1, itemsCount 50 gives page 1, so the next page
        // is requested and pageIndex becomes 2; itemsCount 30 gives 0, meaning the last page was
        // short, so only the progress is hidden. An inserted ad row counts in itemsCount, so 51
        // still gives 1.
        int current_page = itemsCount / pageSize;
        if (current_page >= pageIndex) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                pageIndex++;
                listView.showMoreProgress();
                loadType = 1;
                requestMaterials(1);
            } else {
                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                listView.hideMoreProgress();
            }
        } else {
            listView.hideMoreProgress();
        }

	}

	/**
	 * Runs on the main thread because the Handler is created with the activity; codes: 2 request
	 * failed, 10 first page, 11 next page, 3 download error, 4 download finished, 5 download
	 * progress.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
            // Stops every progress indicator; the no-data layout is shown only when no body was
            // ever received and the list is empty.
            case 2:
                dismissLoading();
                if (listView != null) {
                    listView.hideMoreProgress();
                    listView.getSwipeToRefresh().setRefreshing(false);
                }
                if (responseJson == null || responseJson.equals("")) {
                    if (adapter == null || adapter.getCount() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                EdToastUtil.showToast(R.string.network_bad, -1, 0);
                break;
            case 10:
                dismissLoading();
                // An empty body while items are already listed leaves the list untouched and
                // returns before the break.
                if (responseJson == null || responseJson.equals("")) {
                    if (adapter == null || adapter.getCount() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        EdToastUtil.showToast(R.string.network_bad);
                    } else {
                        return;
                    }

                } else {
                    //隐藏无网络提示层
                    emptyLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    MaterialResult result = gson.fromJson(responseJson,
                            MaterialResult.class);
                    // Icon and picture paths arrive relative; prefixing resource_url turns them
                    // into full addresses.
                    String resource_url = result.getResource_url();
                    materials = new ArrayList<>();
                    materials = result.getMateriallist();

                    for (int i = 0; i < materials.size(); i++) {
                        materials.get(i).setMaterial_icon(
                                resource_url
                                        + materials.get(i).getMaterial_icon());
                        materials.get(i).setMaterial_pic(resource_url
                                + materials.get(i).getMaterial_pic());
                        // Materials already in the local history are marked not new.
                        if (materialDatabase
                                .findMaterial(materials.get(i).getId()) != null) {

                            materials.get(i).setIs_new(0);
                        }
                    }

                    // Each item's state is updated through MaterialDownloadUtils before the
                    // adapter receives the list.
                    MaterialDownloadUtils.updateMaterialStates(MaterialSoundsActivity.this,
                            materials);

                    // Ad placeholder position: a size of 3 gives random*3 in [0,3), so index 1 to
                    // 3, where 3 appends at the end; larger lists give index 1 to 4. Index 0 is
                    // never used, so the first row is always a real material.
                    if (MaterialStoreListAdHandle.getInstance().isAdSuccess()
                            && materials.size() >= 2) {//服务器数据2条以上才有广告信息
                        int insertPosition;
                        if (materials.size()  <= 3) {
                            insertPosition = (int) (Math.random() * materials.size()) + 1;
                        } else {
                            insertPosition = (int) (Math.random() * 4) + 1;
                        }
                        Material adMaterial = new Material();
                        adMaterial.setAdType(1);
                        materials.add(insertPosition, adMaterial);
                    }
                    // A fresh first page resets the page counter that onLoadMore compares against.
                    pageIndex = 1;

                    // Clearing before adding makes a first-page load replace the list rather than
                    // append to it.
                    adapter.clearMaterials();
                    adapter.addMaterials(materials,true);
                    listView.hideMoreProgress();
                }
                break;
            case 11:
                // Parses the same shared responseJson and appends to the materials list built in
                // case 10; no ad row is inserted for later pages.
                dismissLoading();
                Gson gson = new Gson();
                MaterialResult result = gson.fromJson(responseJson,
                        MaterialResult.class);

                String resource_url = result.getResource_url();

                extraMaterials = new ArrayList<>();
                extraMaterials = result.getMateriallist();

                for (int i = 0; i < extraMaterials.size(); i++) {
                    extraMaterials.get(i).setMaterial_icon(
                            resource_url
                                    + extraMaterials.get(i).getMaterial_icon());
                    extraMaterials.get(i).setMaterial_pic(resource_url
                            + extraMaterials.get(i).getMaterial_pic());
                    if (materialDatabase
                            .findMaterial(extraMaterials.get(i).getId()) != null) {
                        extraMaterials.get(i).setIs_new(0);
                    }
                }

                MaterialDownloadUtils.updateMaterialStates(MaterialSoundsActivity.this,
                        extraMaterials);
                materials.addAll(extraMaterials);
                // Only the new page is handed to the adapter.
                adapter.setMaterials(extraMaterials);
                listView.hideMoreProgress();

                break;
            case 3:
                // The error bundle comes from onError2; the row's icon changes to the pause image
                // so the stopped download is visible.
                Bundle bundle = msg.getData();
                SiteInfoBean siteItemError = (SiteInfoBean) bundle
                        .getSerializable("item");
                if (siteItemError != null) {
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        ImageView ivDownloadState = (ImageView) listView
                                .findViewWithTag("play"
                                        + siteItemError.materialID);
                        if (ivDownloadState != null) {
                            ivDownloadState.setVisibility(View.VISIBLE);
                            ivDownloadState
                                    .setImageResource(R.drawable.ic_store_pause);
                        }
                    }
                    // Remaining bytes: a fileSize of 5,000,000 with a downloadLength of 2,000,000
                    // needs 3,000,000 free. Less free space gives the storage toast, otherwise
                    // being offline gives the network toast, and when online no toast is shown.
                    long length = siteItemError.fileSize
                            - siteItemError.downloadLength;
                    if (MaterialDownloadUtils.getExternalAvailableBytes() < length) {
                        EdToastUtil.showToast(R.string.download_sd_full_fail, -1, 0);
                    } else {
                        if (!NetworkUtil.isNetworkAvailable(MaterialSoundsActivity.this)) {
                            EdToastUtil.showToast(R.string.network_bad, -1, 0);
                        }
                    }
                }
                break;
            case 4:

                MobclickAgent.onEvent(MaterialSoundsActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");

                // The row is found by the tag "play" plus the id; its finished icon depends on the
                // category, as chosen below.
                int materialID = msg.getData().getInt("materialID");
                if (listView != null) {
                    ImageView ivDownloadState = (ImageView) listView
                            .findViewWithTag("play" + materialID);
                    if (ivDownloadState != null) {
                        ivDownloadState.setVisibility(View.VISIBLE);
                        //下载完成时，根据categoryType不同图标也不同
                        if (categoryType == 0){
                            ivDownloadState
                                    .setImageResource(R.drawable.ic_store_finish);
                        } else {
                            ivDownloadState
                                    .setImageResource(R.drawable.ic_store_add);
                        }
                    }
                } else {
                    Logger.logError("MaterialSoundsActivity",
                            "gv_album_list为空");
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    Logger.logError("MaterialSoundsActivity",
                            "albumGridViewAdapter为空");
                }
                break;
            case 5:
                int materialID2 = msg.getData().getInt("materialID");
                // The progress was already divided by 10 in onStart2 and is capped here at 100; a
                // value of 0 leaves the pie unchanged.
                int process = msg.getData().getInt("process");
                if (process > 100) {
                    process = 100;
                }
                if (listView != null && process != 0) {
                    ProgressPieView pieView = (ProgressPieView) listView
                            .findViewWithTag("process" + materialID2);
                    if (pieView != null){
                        pieView.setProgress(process);
                    }
                }
                break;
            default:
                break;
            }
		}

	};

    /**
     * 关闭Loading
     */
	private void dismissLoading() {
		// 加载完数据后结束进度框
		if (loadingDialog != null && loadingDialog.isShowing() && context != null && !context.isFinishing()
			&&!VideoEditorApplication.isActivityDestroyed(context)) {
			// Reached only while the dialog shows and the activity is neither finishing nor
			// destroyed, so messages that arrive after the screen closes skip the dismissal.
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onStart2(Object downinfo) {
		SiteInfoBean siteBean = (SiteInfoBean) downinfo;
		if (siteBean != null) {
			// Example: a getProgress of 550 gives 55. The message comes from
			// messageHandler.obtainMessage so it targets that handler; materialID must parse as an
			// integer or NumberFormatException is thrown on the calling thread.
			int process = (int) (siteBean.getProgress() / 10);
			Message msg = messageHandler.obtainMessage();
			msg.getData().putInt("materialID",
					Integer.parseInt(siteBean.materialID));
			msg.getData().putInt("process", process);
			msg.what = 5;
			messageHandler.sendMessage(msg);
		}
	}

	@Override
	public synchronized void onError2(Exception error, String msg,
			Object downinfo) {
		Logger.logError(MaterialSoundsActivity.class.getSimpleName(),
				"updateProcess(Exception e, String msg,Object object)");
		Logger.logError(MaterialSoundsActivity.class.getSimpleName(),
				"msg为" + msg);
		// Synchronized on the activity; the state is written into the shared bean before the bean
		// is sent.
		SiteInfoBean siteBean = (SiteInfoBean) downinfo;
		if (siteBean != null) {
			Logger.logError(MaterialSoundsActivity.class.getSimpleName(),
					"bean.materialID为" + siteBean.materialID);
			Logger.logError(MaterialSoundsActivity.class.getSimpleName(),
					"bean.state为" + siteBean.state);
			siteBean.state = 6;// 下载失败
			// The bean travels as a Serializable under "item", which case 3 reads back; "msg" is
			// also put in the bundle, but case 3 does not read it.
			Bundle mBundle = new Bundle();
			mBundle.putString("msg", msg);
			mBundle.putSerializable("item", siteBean);
			Message localMessage = Message.obtain();
			localMessage.setData(mBundle);
			localMessage.what = 3;
			messageHandler.sendMessage(localMessage);
		}
	}

	@Override
	public void onFinish(Object downinfo) {
		// Logs the finished file's details; only materialID leads to a change on screen.
		SiteInfoBean siteInfoBean = (SiteInfoBean) downinfo;
		Logger.logError(MaterialSoundsActivity.class.getSimpleName(),
				"materialID" + siteInfoBean.materialID);
		Logger.logError(MaterialSoundsActivity.class.getSimpleName(),
				"bean.sFileName" + siteInfoBean.sFileName);
		Logger.logError(MaterialSoundsActivity.class.getSimpleName(),
				"bean.sFilePath" + siteInfoBean.sFilePath);
		Logger.logError(MaterialSoundsActivity.class.getSimpleName(),
				"bean.materialOldVerCode" + siteInfoBean.materialOldVerCode);
		Logger.logError(MaterialSoundsActivity.class.getSimpleName(),
				"bean.materialVerCode" + siteInfoBean.materialVerCode);
		Logger.logError(MaterialSoundsActivity.class.getSimpleName(),
				"bean.fileSize" + siteInfoBean.fileSize);
		Logger.logError(MaterialSoundsActivity.class.getSimpleName(),
				"filePath" + siteInfoBean.sFilePath + File.separator
						+ siteInfoBean.sFileName);
		String zipName = siteInfoBean.sFileName;
		String zipPath = siteInfoBean.sFilePath;
		String filePath = zipPath + File.separator + zipName;
		String sizePath = filePath + ".size"; // 记录文件大小的路径
		Logger.logError(MaterialSoundsActivity.class.getSimpleName(), "filePath"
				+ filePath);
		Logger.logError(MaterialSoundsActivity.class.getSimpleName(), "zipPath"
				+ zipPath);
		Logger.logError(MaterialSoundsActivity.class.getSimpleName(), "zipName"
				+ zipName);
		Logger.logError(MaterialSoundsActivity.class.getSimpleName(), "解压完成状态");
		// Clears the downloaded length on the shared bean, then posts code 4 with the numeric id;
		// a non-numeric materialID throws here and no message is sent.
		siteInfoBean.downloadLength = 0;
		Bundle bundle = new Bundle();
		bundle.putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
		Message message = Message.obtain();
		message.setData(bundle);
		message.what = 4;

		messageHandler.sendMessage(message);

	}

    @Override
    public void onItemStateClick(MaterialAudioAdapter2 adapter, Material model) {
        // Returns the chosen audio path to the caller under "extra_data" with result code 1, then
        // closes the screen.
        Intent data = new Intent();
        String path = model.getAudioPath();
        data.putExtra("extra_data", path);
        setResult(1, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving goes through the application's exitActivity instead of the default back
        // handling.
        VideoEditorApplication.exitActivity(this);
    }
}
