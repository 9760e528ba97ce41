/*
 * Shows a grid of stored materials of database type 8, loaded on a background thread the first
 * time the page becomes visible to the user. onCreateView inflates the layout, and initViews finds
 * the grid and the empty-state layout and shows a loading dialog straight away. setUserVisibleHint
 * starts loadMaterials at most once while dataRequested is set; onAttach and onDestroyView clear
 * that flag. The loader's callbacks run on the worker thread and post to handler, which dismisses
 * the dialog, builds the adapter and chooses between the grid and the no-data layout.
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
import com.jalvomex.editor.slideshow.adapter.MaterialGridAdapter;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint is suppressed because the class keeps a constructor with arguments besides the required
 * no-argument one.
 */
@SuppressLint("ValidFragment")
public class MaterialTextStyleSettingFragment extends Fragment implements MessageListener {
    private Activity activity;
    private Context context;
    private int type;

    private SuperHeaderGridview gridView;
    private MaterialGridAdapter adapter;
    /**
     * Stops repeated loads while the page is shown again; it is cleared in onAttach and
     * onDestroyView so a new view or attachment loads again.
     */
    private boolean dataRequested;
    private RelativeLayout noDataLayout;

    private LoadingDialog loadingDialog = null;
    /**
     * Replaced as a whole by the list passed to onSuccess, not merged.
     */
    List<Material> materials = new ArrayList<>();

    public MaterialTextStyleSettingFragment()
    {
    }

    /**
     * Casting context to Activity throws ClassCastException for any other Context. When the system
     * recreates the fragment through the no-argument constructor, type stays 0 and context stays
     * null until onAttach.
     */
    public MaterialTextStyleSettingFragment(Context context,int type)
    {
        Logger.logInfo("MaterialStickerFragment",type+"===>initFragment");
        this.context = context;
        activity = (Activity)context;
        this.type = type;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.logInfo("MaterialStickerFragment",type+"===>onAttach");
        this.activity = activity;
        this.context = activity;
        // Cleared so a re-attached fragment loads again on its next visible hint.
        dataRequested = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("MaterialStickerFragment",type+"===>onDestroy");
    }

    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo("MaterialStickerFragment",type+"===>onDestroyView");
        // The old grid is gone, so the next visible hint must load and build a new adapter.
        dataRequested = false;
        if(adapter != null)
        {
            adapter.clearCache();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo("MaterialStickerFragment",type+"===>onDetach");
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        Logger.logInfo("MaterialStickerFragment",type+"===>onCreateView");
        // Tries the stored context first, then the host activity, then the application instance.
        if(context == null)
        {
            context = this.getActivity();
        }
        if(context == null)
        {
            context = VideoEditorApplication.getInstance();
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView= layoutInflater.inflate(R.layout.fragment_material_theme_setting, viewGroup, false);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View view) {
        gridView = (SuperHeaderGridview)view.findViewById(R.id.listview_material_setting);
        // Pull-to-refresh is turned off; the data is loaded only through setUserVisibleHint.
        gridView.getSwipeToRefresh().setEnabled(false);
        gridView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);
        // The dialog is shown before any load starts, and only the load callbacks dismiss it.
        loadingDialog = LoadingDialog.showLoading(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("MaterialStickerFragment",type+"===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    public void setUserVisibleHint(boolean z) {
        Logger.logInfo("MaterialStickerFragment",type+"===>setUserVisibleHint=" + z);
        // Loads only when the page becomes visible, has not loaded yet and has a context.
        if (z && !dataRequested && context != null) {
            // Set before the activity check, so the early return below still counts as a request
            // until onAttach or onDestroyView clears the flag.
            dataRequested = true;
            if(activity == null)
            {
                if(getActivity() != null)
                {
                    activity = getActivity();
                }
                else
                {
                    return;
                }
            }
            loadMaterials(new AppStartConfigLoader.ResultCallback() {
                @Override
                public void onSuccess(final Object result) {
                    // onSuccess runs on the loader thread; handler is bound to the looper of the
                    // thread that constructed the fragment, so the view work runs there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed only while the activity is not finishing and
                            // the dialog is still showing.
                            if (context != null && !((Activity)context).isFinishing() && loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            materials = (List<Material>)result;
                            adapter = new MaterialGridAdapter(context, materials,3);
                            gridView.setAdapter(adapter);
                            // An empty list from the database counts as success, so it is shown
                            // here through the no-data layout.
                            if(adapter == null || adapter.getCount() == 0)
                            {
                                //无数据显示空界面
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }

                    });
                }

                @Override
                public void onFailed(final String failMessage) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity)context).isFinishing() && loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // A failure keeps any adapter from an earlier load, so the empty
                            // layout appears only when nothing is shown yet.
                            if(adapter == null || adapter.getCount() == 0)
                            {
                                //无数据显示空界面
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                noDataLayout.setVisibility(View.GONE);
                            }
                            // From loadMaterials the message is always "error".
                            EdToastUtil.showToast(failMessage, -1, 1);
                        }
                    });
                }
            });
        }
        super.setUserVisibleHint(z);
    }

    /**
     * Each call starts a new thread. A null list from the query goes to onFailed, and any list,
     * even an empty one, goes to onSuccess.
     */
    private void loadMaterials(final AppStartConfigLoader.ResultCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<Material> appThemeList = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getMaterialsByType(8);
                if (appThemeList != null)
                    callback.onSuccess(appThemeList);
                else
                    callback.onFailed("error");
            }
        }).start();

    }

    /**
     * Bus messages are received but ignored.
     */
    @Override
    public void onMessage(BusMessage busMessage) {

    }

    public void onResume() {
        super.onResume();
        // Reports resume and pause to Umeng analytics with the host activity.
        MobclickAgent.onResume(activity);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The result is only logged; super is not called and nothing is updated.
        Logger.logInfo("MaterialStickerFragment","MaterialStickerFragment"+type+"===>onActivityResult: requestCode:"+requestCode+"  resultCode:"+resultCode);
    }

    /**
     * No message codes are handled; the handler is used only to post the load callbacks.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                default:
                    break;
            }
        }
    };
}
