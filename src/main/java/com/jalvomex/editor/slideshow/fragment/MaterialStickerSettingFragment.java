/*
 * Shows a grid of stored sticker materials inside a tab-like fragment and loads them only when the
 * fragment first becomes visible to the user. setUserVisibleHint starts loadMaterials, which
 * queries the database on a new thread and reports through a callback. The callback posts its UI
 * work to the handler, which dismisses the loading dialog shown in initViews, fills the adapter
 * and toggles the empty-state layout. The loadRequested flag is reset in onAttach and
 * onDestroyView, so each attach or rebuilt view gets one fresh load.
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
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MaterialListAdapter;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning about the extra constructor; when the system recreates the fragment
 * it uses the no-argument constructor, so context, activity and materialType keep their defaults
 * until onAttach or onCreateView fills the first two.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerSettingFragment extends Fragment implements AdapterView.OnItemClickListener, MessageListener{
    private LoadingDialog loadingDialog = null;
    private SuperHeaderGridview gridView;
    private MaterialListAdapter adapter;
    /**
     * Shared between the background load and the UI; the success callback replaces this reference
     * with the loaded list before passing it to the adapter.
     */
    List<Material> materials = new ArrayList<>();
    private RelativeLayout noDataLayout;
    private Context context;
    /**
     * Used only through post(): the runnables run on the looper of the thread that created the
     * fragment, which keeps adapter and view updates off the loading thread; handleMessage returns
     * for every message.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    };

    public MaterialStickerSettingFragment(){}

    private int materialType;

    /**
     * Casts the given context to Activity, so a non-Activity context fails here with a
     * ClassCastException.
     */
    public MaterialStickerSettingFragment(Context context, int materialType){
        Logger.logInfo("MaterialStickerFragment", materialType +"===>initFragment");
        this.context = context;
        activity = (Activity) context;
        this.materialType = materialType;
    }

    private Activity activity;

    private boolean loadRequested ;//标记是否已请求素材

    /**
     * Refreshes activity and context from the attaching Activity, replacing anything set by the
     * constructor, and clears loadRequested so the next visible hint can load again.
     */
    @Override
    public void onAttach(Activity activity) {
        Logger.logInfo("MaterialStickerFragment", materialType +"===>onAttach");
        this.activity = activity;
        context = activity;
        loadRequested = false;

        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("MaterialStickerFragment", materialType+"===>onDestroy");
    }

    /**
     * Clearing loadRequested here means a rebuilt view, whose new adapter starts with whatever the
     * materials list holds, triggers another database load once it is visible.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo("MaterialStickerFragment", materialType+"===>onDestroyView");
        loadRequested = false;

        if(adapter!=null){
            adapter.clearCache();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo("MaterialStickerFragment", materialType+"===>onDetach");
    }

    /**
     * Falls back from the stored context to getActivity() and then to the application instance, so
     * initViews always receives a non-null context for the adapter and dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("MaterialStickerFragment",materialType+"===>onCreateView");
        if (context==null){
            context=getActivity();
        }
        if (context==null){
            context = VideoEditorApplication.getInstance();
        }
        View view = inflater.inflate(R.layout.fragment_material_theme_setting, container, false);
        initViews(view);
        return view;
    }

    /**
     * The loading dialog is shown as soon as the view is built and stays up until a load callback
     * dismisses it; it can be cancelled with back but not by touching outside.
     */
    public void initViews(View view){
        gridView = (SuperHeaderGridview) view.findViewById(R.id.listview_material_setting);
        gridView.getSwipeToRefresh().setEnabled(false);
        gridView.getList().setSelector(R.drawable.listview_select);

        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);

        adapter = new MaterialListAdapter(context, materials, 5);
        gridView.setAdapter(adapter);

        loadingDialog = LoadingDialog.showLoading(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("MaterialStickerFragment",materialType+"===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Loads only when the fragment is visible, no load has been requested since the last attach or
     * view teardown, and a context exists; the flag is set before the activity check, so an early
     * return still counts as requested.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo("MaterialStickerFragment",materialType+"===>setUserVisibleHint="+isVisibleToUser);

        if (isVisibleToUser && loadRequested == false && context!= null){
            loadRequested = true;

            if (activity == null){
                Activity act = getActivity();
                if (act == null){
                    return;
                }
                activity = act;
            }

            loadMaterials(new AppStartConfigLoader.ResultCallback() {
                @Override
                public void onSuccess(final Object value) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses the dialog only while the hosting activity is not
                            // finishing and the dialog is still showing.
                            if (context !=null && !((Activity)context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            materials = (List<Material>) value;
                            if (materials != null && adapter != null){
                                adapter.setMaterials(materials);
                            }
                            // The empty-state layout is shown when the adapter has no items,
                            // including when the query returned an empty list.
                            if (adapter != null && adapter.getCount() != 0){
                                noDataLayout.setVisibility(View.GONE);
                            }else{
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final String fail) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context !=null && !((Activity)context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            // On failure the adapter keeps its earlier items, so previously loaded
                            // materials stay visible and hide the empty-state layout.
                            if (adapter != null && adapter.getCount() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }

                            EdToastUtil.showToast(fail, -1, 1);
                        }
                    });
                }
            });
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs the query on a new thread and calls the callback from that thread, which is why both
     * callback methods post to the handler; a null result is reported as failure with the message
     * "error".
     */
    private void loadMaterials(final AppStartConfigLoader.ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Material> materials = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getMaterialsByType(1);
                if (materials != null){
                    callback.onSuccess(materials);
                }else{
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    /**
     * Reports the page resume to the analytics agent with the stored activity; onPause below
     * reports the matching pause.
     */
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

    /**
     * Only logs the request and result codes; the result data is not used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("MaterialStickerFragment", "MaterialStickerFragment"+materialType + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    @Override
    public void onMessage(BusMessage message) {
    }


}
