/*
 * Shows the materials of one fixed database type in a grid and loads them when the page becomes
 * visible. onCreateView builds the grid and the no-data layout and opens a loading dialog.
 * setUserVisibleHint then runs loadMaterials on a new thread, and its callbacks post back through
 * handler to dismiss the dialog, install an adapter and switch the no-data layout. The loaded flag
 * is shared between these steps: it is set when a load starts and cleared in onAttach and
 * onDestroyView. Analytics resume and pause are reported with the stored activity.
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
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader.ResultCallback;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed because of the constructor that takes arguments. When the system
 * recreates the fragment it uses the no-arg constructor, so context and type are lost and type is
 * 0.
 */
@SuppressLint("ValidFragment")
public class MaterialFxSettingFragment extends Fragment implements MessageListener {
    /**
     * Set by the constructor or onAttach. It is passed to the analytics calls and checked before a
     * load starts.
     */
    private Activity activity;
    private Context context;
    /**
     * Only appears in log output, because loadMaterials queries a fixed type whatever this holds.
     */
    private int type;
    private LoadingDialog loadingDialog = null;
    private SuperHeaderGridview gridView;
    private MaterialGridAdapter2 adapter;
    private RelativeLayout noDataLayout;
    /**
     * True from the moment a load is started until onAttach or onDestroyView clears it.
     */
    private boolean loaded;
    /**
     * Replaced by the list handed to the adapter on each successful load.
     */
    List<Material> materials = new ArrayList<Material>();

    public MaterialFxSettingFragment() {

    }

    /**
     * context must be an Activity because of the cast below.
     */
    public MaterialFxSettingFragment(Context context, int type) {
        Logger.logInfo("MaterialStickerFragment", type + "===>initFragment");
        this.context = context;
        this.activity = (Activity) this.context;
        this.type = type;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.logInfo("MaterialStickerFragment", type + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        // Reset here and in onDestroyView so that a new view loads again the next time it becomes
        // visible.
        loaded = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("MaterialStickerFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo("MaterialStickerFragment", type + "===>onDestroyView");
        loaded = false;
        if (adapter != null) {
            // The adapter field is not set to null here, so a failed load after a new view still
            // sees this adapter's count.
            adapter.clearCache();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo("MaterialStickerFragment", type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("MaterialStickerFragment", type + "===>onCreateView");
        // With the no-arg constructor context can be null. The fallback order is the attached
        // activity first, then the application instance.
        if (this.context == null) {
            this.context = getActivity();
        }
        if (this.context == null) {
            this.context = VideoEditorApplication.getInstance();
        }
        View v = inflater.inflate(R.layout.fragment_material_theme_setting, container, false);
        // initViews needs context already resolved, because it opens the loading dialog with it.
        initViews(v);
        return v;
    }

    public void initViews(View v) {
        //获取布局控件
        gridView = (SuperHeaderGridview) v.findViewById(R.id.listview_material_setting);
        // Pull-to-refresh is off, so new loads come only from visibility changes after the flag is
        // cleared.
        gridView.getSwipeToRefresh().setEnabled(false);
        //设置选择器背景
        gridView.getList().setSelector(R.drawable.listview_select);
        //初始化没有数据的时候显示的页面
        noDataLayout = (RelativeLayout) v.findViewById(R.id.rl_nodata_material_setting);

        // Opened for every new view and dismissed only by the load callbacks. Back can cancel it,
        // but a touch outside cannot.
        loadingDialog = LoadingDialog.showLoading(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onMessage(BusMessage msg) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("MaterialStickerFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Used only to post runnables back to the thread that created it. handleMessage ignores every
     * message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default: return;
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo("MaterialStickerFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        // loaded is set before the query starts, so repeated visible hints do not start a second
        // load.
        if (isVisibleToUser && !loaded) {
            // With no context the flag stays false, so a later visible hint can still start the
            // load.
            if (context != null) {
                loaded = true;
                if (this.activity == null) {
                    if (getActivity() == null) {
                        // This return leaves loaded true and skips super.setUserVisibleHint, so no
                        // load starts until onAttach or onDestroyView clears the flag.
                        return;
                    }
                    this.activity = getActivity();
                }
                loadMaterials(new ResultCallback() {
                    @Override
                    public void onSuccess(final Object object) {
                        // The callback runs on the loader thread, so the view work is posted to
                        // the looper that handler was created on.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Dismisses only while the host is not finishing and the dialog is
                                // still showing.
                                if (context != null && !((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // Each success replaces both the list and the adapter.
                                materials = (List<Material>) object;
                                adapter = new MaterialGridAdapter2(context, materials, 2);
                                gridView.setAdapter(adapter);
                                // The adapter was just created, so the branch depends only on its
                                // count, and an empty list shows the no-data layout.
                                if (adapter != null && adapter.getCount() != 0) {
                                    noDataLayout.setVisibility(View.GONE);
                                } else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final String msg) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null && !((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // A failure keeps any adapter already set, and shows the no-data
                                // layout only when it is empty.
                                if (adapter != null && adapter.getCount() != 0) {
                                    noDataLayout.setVisibility(View.GONE);
                                } else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                                // The message comes from loadMaterials, which passes "error" when
                                // the query returns null.
                                EdToastUtil.showToast(msg, -1, 1);
                            }
                        });
                    }
                });
            }
        }
        // Reached on every path except the early return above.
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 加载设置的材料
    private void loadMaterials(final ResultCallback callback) {
        // Each call starts a new thread, and nothing cancels it if the fragment goes away first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query always uses type 10, whatever the type field holds. Only a null result
                // goes to onFailed, and an empty list goes to onSuccess.
                List<Material> materials = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getMaterialsByType(10);
                if (materials != null) {
                    callback.onSuccess(materials);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause and uses the same activity field, so both calls report the same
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
        // Only logs the request and result codes. The returned intent is not read.
        Logger.logInfo("MaterialStickerFragment", "MaterialStickerFragment" + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }
}
