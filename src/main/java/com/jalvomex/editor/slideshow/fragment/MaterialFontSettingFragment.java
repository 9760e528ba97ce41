/*
 * Lists the fonts already installed on the device, read through FontCenter.getLocalFontList, in a
 * plain ListView. As in MaterialFontFragment, the scan waits until the view exists and the page is
 * visible. onCreateView scans whenever the page is already visible, while setUserVisibleHint scans
 * only when dataLoaded is false. dataLoaded is cleared on attach and when the view is destroyed,
 * so a fresh view scans again. Each result replaces the adapter's fonts in reversed order, and the
 * no-data panel shows whenever the list is empty.
 */
package com.jalvomex.editor.slideshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.jalvomex.editor.slideshow.adapter.FontListAdapter;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

import java.util.Collections;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialFontSettingFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private Context context;
    private Activity activity;
    private RelativeLayout noDataLayout;
    private FontListAdapter adapter;

    private boolean dataLoaded;
    private LoadingDialog loadingDialog;

    public MaterialFontSettingFragment() {
    }

    /**
     * context is cast directly to Activity, so it must be one.
     */
    public MaterialFontSettingFragment(Context context, int index) {
        Logger.logInfo("MaterialStickerFragment", index + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.index = index;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.logInfo("MaterialStickerFragment", index + "===>onAttach");
        this.activity = activity;
        context = this.activity;
        dataLoaded = false;
        super.onAttach(activity);
    }

    /**
     * Does nothing until the view exists and the page is visible; between them, the two callers
     * cover whichever of these happens last.
     */
    private void loadLocalFonts() {
        if (viewCreated && visibleToUser) {
            FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
                @Override
                public void onSuccess(List<Font> fonts) {
                    adapter.clearFonts();
                    // Reverses the list the SDK returned in place before adding it, so [A, B, C]
                    // is shown as C, B, A.
                    Collections.reverse(fonts);
                    adapter.addFonts(fonts);
                    adapter.notifyDataSetChanged();
                    if (adapter == null || adapter.getCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String s) {
                    // Keeps any fonts already shown; the panel appears only when the list is
                    // empty.
                    if (adapter == null || adapter.getCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                    Logger.logError("", s);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("MaterialStickerFragment", index + "===>onDestroy");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo("MaterialStickerFragment", index + "===>onDestroyView");
        // Cleared so the next visible hint after a new view scans again.
        dataLoaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo("MaterialStickerFragment", index + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.logInfo("MaterialStickerFragment", index + "===>onCreateView");
        // Falls back to the host activity and then to the application when the no-arg constructor
        // left context unset.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        View view = inflater.inflate(
                R.layout.fragment_material_font_setting, container, false);
        initViews(view);
        viewCreated = true;
        loadLocalFonts();
        return view;
    }

    public void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listview_material_setting);
        adapter = new FontListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        noDataLayout = ((RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting));
        loadingDialog = LoadingDialog.showLoading(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("MaterialStickerFragment", index + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    private int index = 0;
    private boolean viewCreated = false;
    private boolean visibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo("MaterialStickerFragment", index + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
        // One scan per attach or view, skipped without a context. If no activity can be found yet,
        // the method returns early without calling the base class.
        if (isVisibleToUser && !dataLoaded && context != null) {
            this.dataLoaded = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }
                activity = getActivity();
            }
            loadLocalFonts();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing uses the activity kept from onAttach.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPause(activity);
    }


}
