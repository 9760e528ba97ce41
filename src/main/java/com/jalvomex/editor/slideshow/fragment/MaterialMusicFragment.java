/*
 * Shows a list of locally stored materials of one fixed kind in a ListView, loading them from the
 * application's database the first time the page becomes visible. The view lifecycle and the
 * visibility hint work together through the dataLoaded flag. onCreateView builds the list and
 * shows a loading dialog. setUserVisibleHint then starts a background AsyncTask whose result
 * replaces the shared materials list, feeds the adapter and toggles the empty-state layout.
 */
package com.jalvomex.editor.slideshow.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MusicSettingAdapter;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.ArrayList;
import java.util.List;

public class MaterialMusicFragment extends Fragment implements AdapterView.OnItemClickListener, MessageListener {

    private MusicSettingAdapter adapter;
    private RelativeLayout noDataLayout;
    private LoadingDialog loadingDialog = null;
    private int type;
    private Activity activity;
    private Context context;
    private boolean dataLoaded;
    private ListView listView;

    /**
     * Starts empty so the adapter built in initViews has a list to wrap before loading finishes;
     * updateMaterials later swaps in the loaded list.
     */
    List<Material> materials = new ArrayList<Material>();


    /**
     * Stores type in the arguments bundle because arguments survive when the system recreates the
     * fragment, while the fields set here do not; onCreateView reads type back from the bundle.
     */
    public static MaterialMusicFragment newInstance(Context context, int type) {
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>initFragment");
        MaterialMusicFragment f = new MaterialMusicFragment();
        f.context = context;
        f.activity = (Activity) context;
        f.type = type;
        Bundle args = new Bundle();
        args.putInt("type", f.type);
        f.setArguments(args);
        return (f);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>onAttach");
        this.activity = activity;
        context = this.activity;
        // Cleared on each attach so a fragment reattached to a new activity loads its data again.
        dataLoaded = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>onDestroyView");
        // Cleared with the view so the next view, which starts with a fresh dialog and adapter,
        // triggers a new load when it is shown.
        dataLoaded = false;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>onCreateView");
        // Falls back first to the host activity and then to the application object when the fields
        // set in newInstance are absent, as after recreation.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }

        Bundle bundle = this.getArguments();
        // Requires the arguments bundle set in newInstance; without it getArguments returns null
        // and this line throws.
        type = bundle.getInt("type");
        // inflate xml file
        View layout = inflater.inflate(R.layout.fragment_material_setting, container, false);
        initViews(layout);
        return layout;
    }

    public void initViews(View layout) {
        listView = (ListView) layout.findViewById(R.id.listview_material_setting);
        // The adapter wraps the current materials list; later loads hand it a new list through
        // setMaterials instead of changing this one.
        adapter = new MusicSettingAdapter(context, materials);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        noDataLayout = (RelativeLayout) layout.findViewById(R.id.rl_nodata_material_setting);
        // The dialog appears as soon as the view is built and is dismissed only when the
        // background load delivers its result.
        loadingDialog = LoadingDialog.showLoading(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo("MaterialMusicSettingFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        // Loads at most once per view. The flag is set before the task starts, so repeated
        // visibility callbacks start no second load. context must be known because the result
        // handling casts it to an activity.
        if (isVisibleToUser && !dataLoaded && context != null) {
            dataLoaded = true;
            if (activity == null) {
                if (getActivity() != null) {
                    activity = getActivity();
                } else {
                    return;
                }
            }
            // doInBackground runs the database query off the main thread, and onPostExecute
            // applies the result on the main thread, where views may be touched.
            AsyncTask<Void, Void, List<Material>> task = new AsyncTask<Void, Void, List<Material>>() {

                @Override
                protected List<Material> doInBackground(Void... arg0) {
                    return loadMaterials(arg0);
                }

                @Override
                protected void onPostExecute(List<Material> result) {
                    updateMaterials(result);
                }

                protected List<Material> loadMaterials(Void... arg0) {
                    // load local materials
                    return VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getMaterialsByType(7);
                }

                protected void updateMaterials(List<Material> result) {
                    // Dismisses the dialog only while the host activity is not finishing.
                    if (context != null && !((Activity) context).isFinishing()) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    materials = result;
                    // A null result leaves the adapter on its previous list and only shows a
                    // generic error toast.
                    if (materials != null && adapter != null) {
                        adapter.setMaterials(materials);
                    } else {
                        EdToastUtil.showToast("error", -1, 1);
                    }
                    // set view
                    if (adapter == null || adapter.getCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }

                }
            };
            task.execute();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("MaterialMusicSettingFragment", "MaterialMusicSettingFragment" + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    @Override
    public void onMessage(BusMessage msg) {

    }

}
