/*
 * Shows a grid of Giphy site entries read from the local database, loading them the first time the
 * page becomes visible to the user. onCreateView builds the grid with an empty list and shows a
 * loading dialog. setUserVisibleHint then starts loadData, which reads the sites on a background
 * thread and calls back from that thread. Both callbacks post to the fragment's Handler, so the
 * dialog, adapter data and empty-state view are updated on the thread that built the fragment. The
 * loadStarted flag is cleared in onAttach and onDestroyView, so each new view loads once.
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
import com.jalvomex.editor.slideshow.adapter.MaterialGiphySettingAdapter;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-argument constructor is what the ValidFragment lint check flags. A fragment rebuilt by
 * the framework goes through the no-argument constructor, so type stays 0 and context stays null
 * until onAttach.
 */
@SuppressLint("ValidFragment")
public class GiphySettingFragment extends Fragment implements AdapterView.OnItemClickListener, MessageListener {

    private final static String TAG = "MaterialGiphySettingFragment";
    /**
     * Passed to the adapter and written into every log line; nothing else in the shown code reads
     * it.
     */
    private int type;
    private Context context;
    private Activity activity;
    private LoadingDialog progressDialog = null;
    private SuperHeaderGridview gridView;
    private RelativeLayout noDataView;
    private MaterialGiphySettingAdapter adapter;
    /**
     * True once a load has been started for the current view, so later visibility changes do not
     * query the database again.
     */
    private boolean loadStarted;
    /**
     * loadData replaces this list as a whole on the worker thread, and it is null after a failed
     * read.
     */
    List<SiteInfoBean> items = new ArrayList<>();

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public GiphySettingFragment(Context context, int type) {
        Logger.logInfo(TAG, type + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.type = type;
    }

    public GiphySettingFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        Logger.logInfo(TAG, type + "===>onAttach");
        this.activity = activity;
        context = this.activity;
        // Cleared so that a re-attached fragment loads again the next time it is shown.
        loadStarted = false;
        super.onAttach(activity);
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
        // Cleared together with releasing the adapter, so a recreated view starts a fresh load
        // when shown.
        loadStarted = false;
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo(TAG, type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(TAG, type + "===>onCreateView");
        // Falls back first to the host activity and then to the application instance, so the
        // adapter and dialog always get some context.
        if (context == null)
            context = getActivity();
        if (context == null)
            context = VideoEditorApplication.getInstance();
        View view = inflater.inflate(R.layout.fragment_material_giphy_setting, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        gridView = (SuperHeaderGridview) view.findViewById(R.id.listview_material_setting);
        adapter = new MaterialGiphySettingAdapter(context, items, type);
        gridView.setAdapter(adapter);
        noDataView = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);
        // The dialog appears as soon as the view exists, and only the loader callbacks dismiss it.
        progressDialog = LoadingDialog.showLoading(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo(TAG, type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo(TAG, type + "===>setUserVisibleHint=" + isVisibleToUser);
        // Needs a context from the constructor or onAttach; a fragment built with no arguments and
        // not yet attached ignores the hint.
        if (isVisibleToUser && !loadStarted && context != null) {
            loadStarted = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                } else {
                    activity = getActivity();
                }
            }
            loadData(new AppStartConfigLoader.ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses only while the context's activity is not finishing and the
                            // dialog is still up.
                            if ((context != null && !((Activity) context).isFinishing()) && (progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Hands the adapter the list that loadData assigned, because the
                            // adapter was built with the earlier empty list.
                            if ((items != null) && (adapter != null)) {
                                adapter.setData(items);
                            }
                            // An empty result and a failed read both leave the no-data view
                            // showing.
                            if ((adapter != null) && (adapter.getCount() != 0)) {
                                noDataView.setVisibility(View.GONE);
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(String reason) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ((context != null && !((Activity) context).isFinishing()) && (progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if ((adapter != null) && (adapter.getCount() != 0)) {
                                noDataView.setVisibility(View.GONE);
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                            // The reason comes from loadData, which passes "error" when the
                            // database returns null.
                            EdToastUtil.showToast(reason, -1, 1);
                        }
                    });
                }
            });
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Created with the fragment and bound to that thread's Looper; only its post method is used,
     * so handleMessage handles no message codes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    /**
     * The callback runs on the worker thread, so callers must move any UI work to another thread
     * themselves.
     */
    private void loadData(final AppStartConfigLoader.ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                items = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getGiphySites();
                // A null result from the DAO becomes onFailed, and any non-null list, even an
                // empty one, becomes onSuccess.
                if(items!=null){
                    callback.onSuccess(items);
                }else{
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking uses the stored activity, which onAttach sets.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onMessage(BusMessage message) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo(TAG, TAG + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }
}
