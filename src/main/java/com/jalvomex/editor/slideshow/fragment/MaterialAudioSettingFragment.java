/*
 * Lists stored materials of type 4 in a ListView and loads them lazily the first time the fragment
 * becomes visible. setUserVisibleHint starts loadMaterials, which queries the database on a new
 * thread and reports through a callback. Both callback branches post to handler, so dismissing the
 * loading dialog, updating the adapter and toggling the empty view all run on the handler's
 * thread. The loaded flag prevents repeat loads and is reset in onAttach and onDestroyView, so a
 * recreated view loads again. The callbacks use emptyView, which initViews sets, without a null
 * check.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MaterialSettingAdapter;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialAudioSettingFragment extends Fragment implements
		AdapterView.OnItemClickListener, MessageListener {

	private Context context;
	private ListView listView;
	private MaterialSettingAdapter adapter;
	private boolean loaded;
	private RelativeLayout emptyView;
	private LoadingDialog progressDialog = null;
	/**
	 * The adapter uses this list at first; onSuccess replaces it with the loaded list and passes
	 * the new list to the adapter.
	 */
	List<Material> materials = new ArrayList<Material>();
	private int type;
	private Activity activity;

	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment, normally the
	 * main thread, which is where the load callbacks post their UI work.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			}
		}

	};

	/**
	 * The context and type are stored directly, and type is also put in the arguments. A fragment
	 * that the system recreates gets only its arguments back, so onCreateView rereads type from
	 * there. The context must be an Activity, or the cast throws ClassCastException.
	 */
	public static MaterialAudioSettingFragment newInstance(Context context,
			int type) {
		Logger.logInfo("MaterialAudioSettingFragment", type + "===>initFragment");
		MaterialAudioSettingFragment f = new MaterialAudioSettingFragment();
		f.context = context;
		f.activity = (Activity) context;
		f.type = type;
		Bundle args = new Bundle();
		args.putInt("type", f.type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		Logger.logInfo("MaterialAudioSettingFragment", type + "===>onAttach");
		this.activity = activity;
		context = activity;
		// Reset so that a fragment reattached after being detached loads its list again.
		loaded = false;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.logInfo("MaterialAudioSettingFragment", type + "===>onDestroy");

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.logInfo("MaterialAudioSettingFragment", type + "===>onDestroyView");
		loaded = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.logInfo("MaterialAudioSettingFragment", type + "===>onDetach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.logInfo("MaterialAudioSettingFragment", type + "===>onCreateView");
		// Falls back first to the host activity and then to the application when no context was
		// stored, as happens after the system recreates the fragment.
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}
		Bundle bundle = getArguments();
		// Throws if the arguments are missing; newInstance always sets them.
		type = bundle.getInt("type");
		View view = inflater.inflate(R.layout.fragment_material_setting,
				container, false);
		initViews(view);

		return view;
	}

	public void initViews(View v) {
		listView = (ListView) v.findViewById(R.id.listview_material_setting);
		adapter = new MaterialSettingAdapter(context, materials);
		listView.setAdapter(adapter);
		emptyView = (RelativeLayout) v
				.findViewById(R.id.rl_nodata_material_setting);

		listView.setOnItemClickListener(this);
		// The loading dialog appears as soon as the views exist and is dismissed only by a load
		// callback.
		progressDialog = LoadingDialog.showLoading(context);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.logInfo("MaterialAudioSettingFragment", type + "===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.logInfo("MaterialAudioSettingFragment", type + "===>setUserVisibleHint="+isVisibleToUser);
		// Loads only once per view: on the first visible hint after attach or after the view is
		// destroyed, and only when a context exists.
		if (isVisibleToUser && !loaded && context != null) {
			loaded = true;
			if (activity == null) {
				if (getActivity() == null) {
					// Returns without calling super when no activity is available yet.
					return;
				}
				activity = getActivity();
			}
			loadMaterials(new AppStartConfigLoader.ResultCallback() {

				@Override
				public void onSuccess(final Object obj) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Leaves the dialog alone once the activity is finishing. The cast
							// assumes context is an Activity.
							if (context != null
									&& !((Activity) context).isFinishing()) {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}

							materials = (List<Material>) obj;
							if (materials != null && adapter != null) {
								adapter.setMaterials(materials);
							}

							// With an empty list, or with no adapter, the empty view is shown in
							// place of the list.
							if (adapter != null && adapter.getCount() != 0) {
								emptyView.setVisibility(View.GONE);
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}
						}
					});
				}

				@Override
				public void onFailed(final String error) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (context != null
									&& !((Activity) context).isFinishing()) {

								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}

							if (adapter != null && adapter.getCount() != 0) {
								emptyView.setVisibility(View.GONE);
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}
							// Shows the error text from loadMaterials, which is "error" in its
							// only failure branch.
							EdToastUtil.showToast(error, -1, 1);

						}
					});
				}
			});
		}
		super.setUserVisibleHint(isVisibleToUser);

	}

	// Loads the type 4 materials on a background thread
	private void loadMaterials(final AppStartConfigLoader.ResultCallback callback) {
		 new Thread(new Runnable() {
		 @Override
		 public void run() {
		 // The query runs off the main thread. A null result counts as failure, while an empty
		 // list counts as success and leads to the empty view.
		 List<Material> temp =
		 VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getMaterialsByType(4);
		 if (temp != null) {
		 callback.onSuccess(temp);
		 } else {
		 callback.onFailed("error");
		 }
		 }
		 }).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports page resume and pause to the Umeng analytics agent, using the stored activity.
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logInfo("MaterialAudioSettingFragment",
				"MaterialAudioSettingFragment" + type
						+ "===>onActivityResult: requestCode:" + requestCode
						+ "  resultCode:" + resultCode);

	}

	@Override
	public void onMessage(BusMessage msg) {

	}

}
