/*
 * Shows a grid of materials read from the app's database and loads them the first time the
 * fragment becomes visible to the user. setUserVisibleHint starts loadMaterials, which queries on
 * a worker thread and reports to a callback. The callback posts back through handler to dismiss
 * the loading dialog that initViews showed, build the adapter and toggle the empty-state layout.
 * The loaded flag stops a second load, and onAttach and onDestroyView reset it. context and
 * activity come from the two-argument constructor or onAttach, with fallbacks in onCreateView.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MaterialGridAdapter2;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed because the fragment also has a constructor that takes arguments.
 */
@SuppressLint("ValidFragment")
public class MaterialThemeSettingFragment extends Fragment implements MessageListener {
    private SuperHeaderGridview gridView;
    private LoadingDialog loadingDialog = null;
    private MaterialGridAdapter2 adapter;
    private RelativeLayout noDataLayout;
    /**
     * A successful load replaces this list with the loaded one rather than adding to it.
     */
    List<Material> materials = new ArrayList<Material>();

    private int position;
    private Activity activity;
    /**
     * Set before the worker thread starts, so repeated visible hints during a running load do not
     * start another one.
     */
    private boolean loaded;
    private Context context;

    public MaterialThemeSettingFragment() {
        super();
    }

    /**
     * context is cast to Activity, so it must be one; position is used only in log messages.
     */
    public MaterialThemeSettingFragment(Context context, int position) {
        super();
        Logger.logInfo("MaterialStickerFragment", position + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.position = position;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.logInfo("MaterialStickerFragment", position + "===>onAttach");
        // Overwrites whatever the constructor stored with the activity actually attached, and
        // clears loaded so a reattached fragment loads again when next shown.
        this.activity = activity;
        this.context = activity;
        loaded = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("MaterialStickerFragment", position + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo("MaterialStickerFragment", position + "===>onDestroyView");
        // Clearing loaded lets the next visible hint fill the new view; the adapter's cache is
        // dropped along with the old grid.
        loaded = false;
        if (adapter != null)
            adapter.clearCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo("MaterialStickerFragment", position + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("MaterialStickerFragment", position + "===>onCreateView");
    	// Falls back first to the attached activity, then to the application instance.
    	if(context == null){
    		context = getActivity();
    	}
    	if(context == null){
    		context = VideoEditorApplication.getInstance();
    	}

        View view = inflater.inflate(R.layout.fragment_material_theme_setting, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        gridView = (SuperHeaderGridview) view.findViewById(R.id.listview_material_setting);
        gridView.getList().setSelector(R.drawable.listview_select);
        // Pull-to-refresh is off, so the only load path is the visibility hint.
        gridView.getSwipeToRefresh().setEnabled(false);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);
        // The dialog appears as soon as the view is built and is dismissed only inside the load
        // callbacks.
        loadingDialog = LoadingDialog.showLoading(context);
        loadingDialog.setCancelable(true); 
        loadingDialog.setCanceledOnTouchOutside(false); 
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("MaterialStickerFragment", position + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo("MaterialStickerFragment", position + "===>setUserVisibleHint=" + isVisibleToUser);
        // For example, the first swipe to this page starts a load; swiping away and back finds
        // loaded true and skips it.
        if (isVisibleToUser && !loaded&&context!=null) {
            loaded = true;
            // Returning here leaves loaded true, so no retry happens until onAttach or
            // onDestroyView resets it.
            if(activity == null ){
            	if(getActivity() == null ){
            		return;
            	}else{
            		activity = getActivity();
            	}
            }
            loadMaterials(new AppStartConfigLoader.ResultCallback() {
                @Override
                public void onSuccess(final Object result) {
                    // The callback runs on the worker thread, so the UI work is posted to handler,
                    // which is bound to the looper of the thread that constructed the fragment.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses only while the hosting activity is still running and the
                            // dialog is up.
                            if(context!= null&&!((Activity)context).isFinishing()&&loadingDialog!=null&&loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            materials = (List<Material>) result;
                            adapter = new MaterialGridAdapter2(context, materials, 0);
                            gridView.setAdapter(adapter);
                            // An empty result list shows the no-data layout instead of an empty
                            // grid.
                            if (adapter == null || adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final String message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(context!= null&&!((Activity)context).isFinishing()&&loadingDialog!=null&&loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            // No adapter is built on failure, so a list from an earlier load stays
                            // and hides the no-data layout.
                            if (adapter == null || adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                            EdToastUtil.showToast(message, -1, 1);
                        }
                    });
                }
            });
        }
        // The base class records the hint whether or not a load was started.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * It handles no message types and serves only as the target of post.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    // Loads the materials of type 5 off the main thread and reports them to the callback
    private void loadMaterials(final AppStartConfigLoader.ResultCallback callback) {
        // Each call starts a new thread, and the callback is invoked on that thread. A null from
        // the query goes to onFailed, while an empty list goes to onSuccess.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Material> materials = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao
                        .getMaterialsByType(5);
                if (materials != null) {
                    callback.onSuccess(materials);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    /**
     * Bus messages are ignored.
     */
    @Override
    public void onMessage(BusMessage message) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking follows the fragment's resume and pause, using the stored
        // activity.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are only logged.
        Logger.logInfo("MaterialStickerFragment", "MaterialStickerFragment" + position + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }
}
