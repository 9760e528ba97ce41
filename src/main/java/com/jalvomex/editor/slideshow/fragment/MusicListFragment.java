/*
 * Shows one tab of a music picker in a ListView backed by MusicAdapter. musicType selects the tab:
 * 0 for downloaded material music, 1 for device audio from the media store, 2 for play history.
 * loadMusicList builds the list on a worker thread and hands it to a main-thread Handler, which
 * hides the loading dialog, sets dataLoaded and feeds the adapter. Types 1 and 2 load the first
 * time setUserVisibleHint reports the tab as visible, and type 0 reloads in every onResume. A
 * tapped row or a file returned from another app is passed to the host activity through
 * MusicSetHelper.OnResultListener and previewed by a MusicSetHelper on the shared MediaPlayer.
 */
package com.jalvomex.editor.slideshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MusicAdapter;
import com.jalvomex.editor.slideshow.activity.ActivityLauncher;
import com.jalvomex.editor.slideshow.activity.MusicActivityNew;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.database.MusicHistoryDao;
import com.jalvomex.editor.slideshow.entity.MusicInfo;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.MediaFileUtil;
import com.jalvomex.editor.slideshow.util.Md5Util;
import com.jalvomex.editor.slideshow.util.MusicSetHelper;
import com.jalvomex.editor.slideshow.util.TimeUtil;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;

/**
 * The constructor with arguments needs this suppression. When the framework recreates a fragment
 * it calls the no-argument constructor, and then musicType, mediaPlayer and musicDatabase keep
 * their default values.
 */
@SuppressLint("ValidFragment")
public class MusicListFragment extends Fragment {

	/**
	 * Set by the constructor and by onAttach, or taken from getActivity() in onCreateView and
	 * setUserVisibleHint when it is still null.
	 */
	private Activity activity;
	/**
	 * 0 = downloaded materials, 1 = MODE_LOCAL, 2 = MODE_HISTORY. It decides which loader runs,
	 * which banner views are wired and what text the empty list shows.
	 */
	private int musicType;
	private ListView listView;
	/**
	 * Set true only by handler message 1. onAttach and onDestroyView reset it, so the next visible
	 * setUserVisibleHint loads the list again.
	 */
	private boolean dataLoaded;
	private MusicAdapter adapter;
	private final int MODE_LOCAL = 1;
	private final int MODE_HISTORY = 2;
	private final int MODE_THREE = 3;
	private final int MODE_FOUR = 4;
	private LoadingDialog loadingDialog;
	/**
	 * Backing list for the adapter and for position lookup in the row click, so it must match the
	 * list last passed to adapter.updateData. For types 1 and 2 the worker thread replaces it, for
	 * type 0 the handler does, and chooseMusic appends to it.
	 */
	private ArrayList<MusicInfo> musicItems = new ArrayList<MusicInfo>();
    /**
     * Used as a set of MD5 hashes of item paths; the value is always 1. loadLocalMusic fills it,
     * and chooseMusic checks it so the same file is appended to the list only once.
     */
    private HashMap<String,Integer> addedPaths = new HashMap<String, Integer>();
	/**
	 * Media store queries in this fragment sort rows by track title.
	 */
	private String sortOrder = MediaStore.Audio.Media.TITLE;
	private LinearLayout topBannerLayout;
	private LinearLayout openOtherAppLayout;
	private LinearLayout noMusicHistoryLayout;
	private LinearLayout cancelMusicLayout;
	private TextView addMoreMusicText;
	private TextView musicListTitle;
	private MusicHistoryDao musicDatabase;
	/**
	 * initViews reads this, so it takes effect only when set before onCreateView.
	 */
	private boolean clearMusicVisible;

	public void setClearMusicVisible(boolean clearMusicVisible) {
		this.clearMusicVisible = clearMusicVisible;
	}

	/**
	 * Preview helper built lazily around the shared MediaPlayer. onDestroy and onDestroyView null
	 * it, and onCreateView or the next click or choice builds it again.
	 */
	public MusicSetHelper musicPlayer;
	private MusicSetHelper.OnResultListener musicCallback;
    /**
     * Player handed in by the host and shared with it. This fragment stops it when the tab is
     * hidden after its data has loaded.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Config entries keyed by an id. Each value maps attribute names (isShow, lang, fileName,
     * artist, songId, duration, musicName) to strings, and buildDownloadedMusicList reads them.
     */
    private Map<String, Map<String, String>> musicInfoMap;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs where views may be touched. Message 1 means the load finished and 2 means
     * an exception ended it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideLoadingDialog();
                    dataLoaded = true;
                    // Only a non-empty list in obj replaces musicItems. Types 1 and 2 send an
                    // empty message whose obj is null, because the worker has already assigned
                    // musicItems. An empty type 0 result leaves the previous musicItems in place,
                    // and a non-empty previous list is then shown again.
                    if (msg.obj instanceof ArrayList && !((ArrayList<?>) msg.obj).isEmpty()) {
                        musicItems = (ArrayList<MusicInfo>) msg.obj;
                    }
                    // An empty list shows a toast for the local tab and the empty-history layout
                    // plus a toast for the history tab. Type 0 falls through both cases and shows
                    // nothing.
                    if (musicItems == null || musicItems.size() == 0) {
                        switch (musicType) {
                            case MODE_LOCAL:
                                EdToastUtil.showToast(activity.getString(R.string.nomusic_info), -1, 1);
                                break;
                            case MODE_HISTORY:
                                noMusicHistoryLayout.setVisibility(View.VISIBLE);
                                EdToastUtil.showToast(activity.getString(R.string.no_music_history), -1, 1);
                                break;
                        }
                    } else {
                        adapter.updateData(musicItems);
                    }
                    break;
                case 2:
                    hideLoadingDialog();
                    break;
            }
        }
    };

    /**
     * Built once when the class loads, from FileUtil.getBaseDir() plus the preload subfolder.
     */
    public static final String preloadDir = FileUtil.getBaseDir() + "/music/preload/";

	/**
	 * Used by the framework when it recreates the fragment. musicType stays 0 and mediaPlayer and
	 * musicDatabase stay null.
	 */
	public MusicListFragment() {
	}

    /**
     * @param {musicType}:{
     * 0:已下载，1:本地，2:历史
     * }
     */
	public MusicListFragment(Activity activity, MediaPlayer mediaPlayer, int musicType) {
        Logger.logInfo("MusicConfigFragment", musicType + "===> xxw initFragment");
		// The history DAO is created only here. It is given to every MusicSetHelper and read by
		// the history loader.
		musicDatabase = new MusicHistoryDao(activity);
		this.activity = activity;
        this.mediaPlayer = mediaPlayer;
		this.musicType = musicType;
	}

	@Override
	public void onAttach(Activity activity) {
        Logger.logInfo("MusicConfigFragment", musicType + "===> xxw onAttach");
		this.activity = activity;
		// A reattached fragment has no loaded data yet, so the next visible hint triggers a
		// reload.
		dataLoaded = false;
		// The cast throws ClassCastException when the host does not implement
		// MusicSetHelper.OnResultListener.
		musicCallback = (MusicSetHelper.OnResultListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the helper means a new one is built against the current activity the next time
		// one is needed.
		musicPlayer = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		musicPlayer = null;
		// The next view gets a new empty adapter, so clearing the flag makes the next visible hint
		// fill it again.
		dataLoaded = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("MusicConfigFragment", musicType + " ===> xxw onCreateView");
		if (activity == null) {
			activity = getActivity();
		}
		// initViews and the later load steps reuse this dialog; loadMusicList and
		// hideLoadingDialog only act on it when it is non-null.
		loadingDialog = LoadingDialog.showLoading(activity);
		View view = inflater.inflate(R.layout.fragment_music_local, container, false);
		initViews(view);
		// onDestroyView always clears musicPlayer, so in practice each new view gets a new helper.
		if (musicPlayer == null) {
			musicPlayer = new MusicSetHelper(activity, mediaPlayer, (MusicSetHelper.OnResultListener) activity, musicDatabase);
		}
		return view;
	}

	public void initViews(View view) {
		topBannerLayout = (LinearLayout) view.findViewById(R.id.ll_music_top_banner);
		noMusicHistoryLayout = (LinearLayout) view.findViewById(R.id.ll_no_music_history);
		// The history tab skips the picker, clear and original-voice controls and only hides the
		// top banner.
		if (musicType != MODE_HISTORY) {
			openOtherAppLayout = (LinearLayout) view.findViewById(R.id.ll_OpenOtherApp_music);
			cancelMusicLayout = (LinearLayout) view.findViewById(R.id.ll_cancel_music);
			LinearLayout llRemoveVideosOriginalVoice = (LinearLayout) view.findViewById(R.id.ll_remove_videos_original_voice);
			TextView tvRemoveVideosOriginalVoice = (TextView) view.findViewById(R.id.tv_remove_videos_original_voice);
			ImageView ivRemoveVideosOriginalVoice = (ImageView) view.findViewById(R.id.iv_remove_videos_original_voice);
			// The label and icon reflect MusicActivityNew's original-voice state when the view is
			// built. The click below does not refresh them here.
			if(MusicActivityNew.isOriginalVoiceRemoved()){
				ivRemoveVideosOriginalVoice.setImageResource(R.drawable.bg_mulitmusic_recover);
				tvRemoveVideosOriginalVoice.setText(R.string.restore_videos_original_voice);
			}else{
				tvRemoveVideosOriginalVoice.setText(R.string.remove_videos_original_voice);
			}
			// Only the icon and text color of the clear-music row change; its click listener is
			// set in every case apart from history.
			if (clearMusicVisible) {
				((ImageView) view.findViewById(R.id.iv_mulitmusic_none)).setImageResource(R.drawable.bg_mulitmusic_none);
				((TextView) view.findViewById(R.id.tv_clear_music)).setTextColor(getResources().getColor(R.color.white));
			}
			addMoreMusicText = (TextView) view.findViewById(R.id.tv_add_more_music);
			musicListTitle = (TextView) view.findViewById(R.id.tv_music_list_title);
			// For the local tab the button opens the system content picker for audio, and the
			// reply arrives in onActivityResult with request 1002. For type 0 it logs two
			// analytics events and opens the music material category screen with request 1003.
			openOtherAppLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    try {
                        if (musicType == MODE_LOCAL) {
                            // Cleared first, because onActivityResult sets pickedMusic only when
                            // the picker returns data; a cancelled pick then leaves it null rather
                            // than holding an earlier choice.
                            MusicActivityNew.pickedMusic=null;
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("audio/*"); //选择音频
                            startActivityForResult(intent,1002);
                        } else if (musicType == 0) {
                            AnalyticsHelper.logEventWithParams("点击下载更多音乐", new JSONObject());
                            MobclickAgent.onEvent(getActivity(), "CLICK_DOWNLOAD_MORE_MUSIC");
                            Bundle bundle = new Bundle();
                            bundle.putInt("categoryIndex", 1);
                            bundle.putString("categoryTitle", getString(R.string.toolbox_music));
                            bundle.putInt("category_type", 1);
                            bundle.putString("category_tag", "MusicConfigFragment");
                            ActivityLauncher.openMaterialCategoryForResult(getActivity(), bundle, 1003);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}
			});
			cancelMusicLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MusicActivityNew.clearMusic();
				}
			});
			llRemoveVideosOriginalVoice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MusicActivityNew.toggleOriginalVoice();
				}
			});
			// The local tab gets the banner, the "select with another app" text, its title and a
			// button background. Type 0 gets the banner and the downloaded title only.
			if (musicType == MODE_LOCAL){
				topBannerLayout.setVisibility(View.VISIBLE);
				addMoreMusicText.setText(getResources().getString(R.string.use_localapp_select_musicfile));
				musicListTitle.setText(getResources().getString(R.string.music_local));
				openOtherAppLayout.setBackgroundResource(R.drawable.bg_bt_select_music_selector);
			} else if(musicType == 0){
				topBannerLayout.setVisibility(View.VISIBLE);
				musicListTitle.setText(getResources().getString(R.string.downloaded));
			}
		} else{
			topBannerLayout.setVisibility(View.GONE);
		}
		listView = (ListView) view.findViewById(R.id.choosevideo_listview);
		// The adapter starts with no data and is created only when an activity is known; the
		// handler fills it later with updateData.
		if (activity != null) {
			adapter = new MusicAdapter(activity, null, musicType);
			listView.setAdapter(adapter);
		}
        /**
         * 列表点击事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.logInfo("cxs", "listView - press position " + position);
                // position indexes musicItems directly, which is correct only while musicItems is
                // the list the adapter was last given.
                MusicInfo item = (MusicInfo) musicItems.get(position);
                Intent intent = new Intent();
                intent.putExtra("item", item);
                // The listener is taken again from the activity in case onAttach has not set it.
                // The host receives onResult(0, 1, intent) with the MusicInfo in the "item" extra.
                if (musicCallback == null && activity != null) {
                    musicCallback = (MusicSetHelper.OnResultListener) activity;
                }
                if (musicCallback != null) {
                    musicCallback.onResult(0, 1, intent);
                }
                // Rebuilds the preview helper after onDestroyView or onDestroy has cleared it, as
                // long as a player exists.
                if (musicPlayer == null && activity != null && mediaPlayer != null) {
                    musicPlayer = new MusicSetHelper(activity, mediaPlayer, (MusicSetHelper.OnResultListener) activity, musicDatabase);
                }
                if (musicPlayer != null) {
					musicPlayer.setMusic(item);
					// The shared player is bound again before show so the preview uses the
					// fragment's current MediaPlayer.
					musicPlayer.setPlayer(mediaPlayer);
					musicPlayer.show();
				}
            }
        });
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("MusicConfigFragment", musicType + "===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
        // Paging calls this method and can do so before onAttach, which is why the activity is
        // checked here. Types 1 and 2 load once per dataLoaded cycle, and type 0 is left to
        // onResume.
        Logger.logInfo("MusicConfigFragment", musicType + "===>setUserVisibleHint=" + isVisibleToUser);
		if (isVisibleToUser) {
			if (dataLoaded == false) {
				// With no activity yet the method returns early, and loading waits for a later
				// visible call.
				if (activity == null) {
					if (getActivity() == null) {
						return;
					}
					activity = getActivity();
				}
				if (musicType != 0) {
					loadMusicList();
				}
			}
		} else {
			// Hiding a tab after its data has loaded stops the shared player, so a preview does
			// not keep playing under another tab.
			if (dataLoaded ==true && mediaPlayer != null) {
				mediaPlayer.stop();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

    /**
     * Loads the list for musicType on a worker thread and replaces musicItems; type 0 passes its
     * list in message 1 so the handler replaces musicItems on the main thread. The handler then
     * updates the adapter on the main thread. Message 1 means finished and 2 means an exception
     * ended the load; both hide the dialog.
     */
    private void loadMusicList() {
        // The dialog is shown only for a live activity. On a finishing or destroyed one the show
        // is skipped, and the load still runs.
        if (activity != null
                && !activity.isFinishing()
                && !VideoEditorApplication.isActivityDestroyed(activity)
                && loadingDialog != null) {
            loadingDialog.show();
        }
        // Each call starts a new thread. Type 0 calls it on every onResume, so loads can overlap
        // when resumes come quickly.
        new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    switch (musicType)
                    {
                        case 0:
                            ArrayList<MusicInfo> materialItems = new ArrayList<MusicInfo>();

                            List<Material> musicMaterials = VideoEditorApplication.getInstance()
                                    .getDatabaseManager().siteInfoDao
                                    .getMaterialsByType(7);
                            for (int i = 0; i < musicMaterials.size(); i++) {
                                Material material = musicMaterials.get(i);
                                String name = material.getMaterial_name();
                                String musicPath = material.getMusicPath();
                                if(!TextUtils.isEmpty(musicPath) && MediaFileUtil.isAudioFile(musicPath)) {
                                    int duration;
                                    try {
                                        // The duration is probed with a throwaway MediaPlayer that
                                        // is released at once. A null from create or any exception
                                        // skips the material.
                                        MediaPlayer tmpMp = MediaPlayer.create(activity,
                                                Uri.parse(musicPath));
                                        if (tmpMp == null)
                                            continue;
                                        duration = tmpMp.getDuration();
                                        tmpMp.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                    MusicInfo item = new MusicInfo();
                                    item.name = name;
                                    item.artist = "artist";
                                    item.time = SystemUtility.getTimeMinSecFormt(duration);
                                    item.albumArtist = "artist";
                                    item.express = "";
                                    item.musicName = name;
                                    item.musicUser = "artist";
                                    // Material entries carry no song or album id, so both are 0.
                                    item.songId = Long.parseLong("0");
                                    item.albumId = 0;
                                    item.path = musicPath;
                                    item.type = false;
                                    item.isplay = false;
                                    materialItems.add(item);
                                }
                            }

                            // The config map is read again on each load. The preloaded entries
                            // from buildDownloadedMusicList come after the database materials in
                            // the final list.
                            musicInfoMap = VideoEditorApplication.getMusicConfigMap();
                            List<MusicInfo> musicInfoList = buildDownloadedMusicList();
                            materialItems.addAll(musicInfoList);
                            // The list travels in the message so the handler assigns musicItems on
                            // the main thread. The return skips the empty message 1 below.
                            handler.obtainMessage(1, materialItems).sendToTarget();
                            return;
                        case MODE_LOCAL:
                            // The worker thread assigns musicItems directly for local and history.
                            // The handler reads it after message 1 arrives.
                            musicItems = loadLocalMusic();
                            break;
                        case MODE_HISTORY:
                            // History rows come from listMusic(0, 50). The loop below only logs
                            // each row's last_time.
                            musicItems = musicDatabase.listMusic(0, 50);
                            for(int i=0;i<musicItems.size();i++){
                                Logger.logInfo("MusicConfigFragment", "--->" + musicItems.get(i).last_time);
                            }
                            break;
                    }
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Dismisses only a dialog that is showing on a live activity, with the same checks used before
     * showing it.
     */
    private void hideLoadingDialog() {
        if (activity != null
                && !activity.isFinishing()
                && !VideoEditorApplication.isActivityDestroyed(activity)
                && loadingDialog != null
                && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
        Logger.logInfo("MusicConfigFragment", musicType + "===>onResume");
		// The downloaded tab rebuilds its list on every resume, so it reflects materials added
		// while the fragment was paused.
		if (musicType == 0){
			loadMusicList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("MusicConfigFragment", "xxw onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode +" type:"+musicType);
        // Request 1002 comes from the local picker. pickerReturned is set even when the user
        // cancels, and pickedMusic only when data is present. A data intent whose Uri is null
        // yields an item with fileState 3.
        if (requestCode == 1002) {//背景音乐
			MusicActivityNew.pickerReturned=true;
			if (data!=null){
				MusicInfo item = getMusicInfoFromUri(data.getData());
				MusicActivityNew.pickedMusic = item;
			}
        }
    }

    /**
     * fileState 1 and 4 mean an unsupported format, 2 means a track under 1000 ms, and 3 means a
     * null Uri or a failed query. Any other value is checked with Tools.AudioIsValidOrNot, then
     * added to the list once, reported to the host and previewed.
     */
    public void chooseMusic(MusicInfo item) {
    	if (item == null) {
			return;
		}
    	switch (item.fileState) {
    		case 1:
    			EdToastUtil.showToast(R.string.unsupport_audio_format, -1, 1);
    			break;
    		case 2:
    			EdToastUtil.showToast(R.string.music_time_short, -1, 1);
    			break;
    		case 4:
    			EdToastUtil.showToast(R.string.unsupport_audio_format, -1, 1);
    			break;
    		case 3:
                EdToastUtil.showToast(R.string.unsupport_audio_format, 0);
                break;
            default:
                if (item.path != null) {
                    Logger.logInfo("MusicConfigFragment", "setOtherAppMusicPlay() duration:" + item.duration+ " musicPath:" + item.path);
                    TimeUtil.markStart();
                    // The time taken by the validity check is only measured for the log line that
                    // follows.
                    int musicValid = Tools.AudioIsValidOrNot(item.path, FileManager.getTempDir());
                    Logger.logInfo("MusicConfigFragment", "setOtherAppMusicPlay() musicValid:" + (musicValid == 1) + " checkedTime:" + TimeUtil.elapsedSinceStart());
                    // Only a result of 0 shows the tip dialog and stops the choice; any other
                    // value goes on.
                    if (musicValid == 0) {
                        DialogUtils.showTipDialog(activity,
                                activity.getString(R.string.select_music_cannot_support_tip), true);
                        MobclickAgent.onEvent(activity, "SELECT_MUSIC_CANNOT_SUPPORT_TIP");
                        return;
                    }
                }

                // Keyed by the MD5 of the path. Choosing the same file twice adds one row, but it
                // is still reported and previewed each time.
                String musicPathKey = Md5Util.md5(item.path);
                if (!addedPaths.containsKey(musicPathKey)) {
                    addedPaths.put(musicPathKey, 1);
                    musicItems.add(item);
                    adapter.updateData(musicItems);
                }

                if (musicCallback == null && activity != null) {
                    musicCallback = (MusicSetHelper.OnResultListener) activity;
                }
                if (musicCallback != null) {
                    Intent data = new Intent();
                    data.putExtra("item", item);
                    musicCallback.onResult(0, 1, data);
                }

                if (musicPlayer == null && activity != null && mediaPlayer != null) {
                    musicPlayer = new MusicSetHelper(activity, mediaPlayer, (MusicSetHelper.OnResultListener) activity, musicDatabase);
                }

                if (musicPlayer != null) {
                    // A loading dialog left open is dismissed before the preview is shown.
                    if (activity != null
                            && !activity.isFinishing()
                            && !VideoEditorApplication.isActivityDestroyed(activity)
                            && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    musicPlayer.setMusic(item);
                    musicPlayer.show();
                }
                break;
        }
    }

    /**
     * Turns config entries into MusicInfo rows for the downloaded tab. An entry whose isShow is
     * "1" is kept, and its path is the preload directory plus fileName. A missing file still gets
     * a row, but it clears the saved theme flag once per call. A non-numeric duration or songId
     * throws NumberFormatException, which ends the load through message 2.
     */
    private ArrayList<MusicInfo> buildDownloadedMusicList() {
        ArrayList<MusicInfo> TmusicItems = new ArrayList<MusicInfo>();
        if (musicInfoMap == null) {
            musicInfoMap = VideoEditorApplication.getMusicConfigMap();
        }
        TmusicItems.clear();
        boolean preloadCopied = false;
        for(String key : musicInfoMap.keySet()) {
            Map<String, String> musicInfo = musicInfoMap.get(key);
            if(musicInfo == null) {
                continue;
            }
            if(musicInfo.size() == 0) {
                continue;
            }
            if (musicInfo.get("isShow").equals("1")) {
                // With a UI language of "en", entries marked "zh" are dropped; with "zh_CN" they
                // are kept.
                if (!VideoEditorApplication.language.startsWith("zh") && musicInfo.get("lang").equals("zh")) {
                    continue;
                }
                String fileName = musicInfo.get("fileName");//下载到libary的文件名
                String artist = musicInfo.get("artist");//歌手
                String songId = musicInfo.get("songId");
                int duration = Integer.valueOf(musicInfo.get("duration"));
                String musicName = musicInfo.get("musicName");
                String musicPath = FileManager.getPreloadMusicDir() + fileName;
                // preload file missing: done only once per list build
                if(!preloadCopied && !new File(musicPath).exists()) {
                    AppPrefs.setSaveMusicThemeRaw(activity, false, DeviceInfo.getVersionCode(activity));
                    preloadCopied = true;
                }
                MusicInfo item = new MusicInfo();
                item.name = musicName;
                item.artist = artist;
                // duration is read from the config string and formatted here; this path never
                // probes the file.
                item.time = SystemUtility.getTimeMinSecFormt(duration);
                item.albumArtist = "";
                item.express = musicName;
                item.musicName = fileName;
                item.musicUser = artist;
                item.songId = Long.parseLong(songId);
                item.albumId = 0;
                item.path = musicPath;
                item.type = false;
                item.isplay = false;
                TmusicItems.add(item);
            }
        }
        return TmusicItems;
    }

    public MusicInfo getMusicInfoFromUri(Uri uri) {
        MusicInfo item = new MusicInfo();
        if (uri == null) {
            item.fileState = 3;
        } else {
            if (uri.toString().contains("file://")) {
                String name = null;
                //获取文件路径
                name = URLDecoder.decode(uri.toString().split("file://")[1]);
                int lastLashIndex = name.lastIndexOf("/");
                // The substring starts at the slash, so "/sdcard/a b.mp3" (last slash at index 7)
                // gives the name "/a b.mp3", leading slash included.
                item.name = name.substring(lastLashIndex,name.length());
                item.artist = activity.getString(R.string.no_artist);
                int duration = 0;
                item.time = SystemUtility.getTimeMinSecFormt(duration);
                item.duration = duration;
                item.albumArtist = "";
                item.express = "";
                item.musicName = name.substring(lastLashIndex,name.length());
                item.musicUser = activity.getString(R.string.no_artist);
                item.songId = 0;
                item.albumId = 0;
                item.path = name;
                item.type = false;
                item.isplay = false;


                // The file is accepted (state 0) only when both isAudioFile and isPlayableVideo
                // are true; otherwise the state is 1.
                if (!MediaFileUtil.isAudioFile(name) || !MediaFileUtil.isPlayableVideo(name)) {
                    item.fileState = 1;
                } else {
                    item.fileState = 0;
                }
            } else {
                Cursor cur = null;
                try {
                    cur = activity.getContentResolver().query(uri, null, null, null,
                            sortOrder);
                    // An empty cursor leaves the blank item. A null cursor throws on getCount and
                    // ends in the catch with fileState 3.
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        item = buildMusicFromCursor(cur, false);
                    }
                } catch (Exception ex) {
                    item.fileState = 3;
                    ex.printStackTrace();
                } finally {
                    if (cur != null && !cur.isClosed()) {
                        cur.close();
                    }
                }
            }
            // The fallback runs only for a failed item with no name, such as a content Uri whose
            // row lacks a DATA column. It returns unchanged when the resolved path is missing or
            // not playable audio.
            if(item.fileState != 0 && TextUtils.isEmpty(item.name)) {

                String path = FileUtil.getPathFromUri(activity, uri);
                if (!FileUtil.isFileExist(path) ) {
                    return item;
                }

                if(!MediaFileUtil.isAudioFile(path) || !MediaFileUtil.isPlayableVideo(path)) {
                    return item;
                }
                int lastLashIndex = path.lastIndexOf("/");
                // The +1 drops the slash, so "/sdcard/Music/x.mp3" gives "x.mp3".
                item.name = path.substring(lastLashIndex + 1 , path.length());
                item.artist = activity.getString(R.string.no_artist);
                int duration = 0;
                item.time = SystemUtility.getTimeMinSecFormt(duration);
                item.duration = duration;
                item.albumArtist = "";
                item.express = "";
                item.musicName = item.name;
                item.musicUser = activity.getString(R.string.no_artist);
                item.songId = 0;
                item.albumId = 0;
                item.path = path;
                item.type = false;
                item.isplay = false;
                item.fileState = 0;
            }
        }
        return item;
    }

	/**
	 * Reads the cursor's current row. It needs a DATA column and a path of at least 5 characters,
	 * otherwise the state is 1. The app's own background-music files and empty files also give
	 * state 1. A path that is not audio, or not playable when filter is false, gives state 4, as
	 * do a failed duration probe and any exception. Tracks under 1000 ms give state 2, and a full
	 * item gets state 0 as its default.
	 */
	private MusicInfo buildMusicFromCursor(Cursor cur, boolean filter) {
		MusicInfo item = new MusicInfo();
		try {
			if (cur.getColumnCount() > 0 && cur.getColumnIndex(MediaStore.Audio.Media.DATA) != -1) {
				String path = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
				boolean isValid = true;
				if (path != null && path.length() >= 5) {
					// The file name after the last slash is the default title when the TITLE
					// column is absent.
					String proj = path.substring(path.lastIndexOf("/") + 1, path.length());
					String name = proj;
					String artist = activity.getString(R.string.no_artist);
					int duration = 0;
					long albumId = 0;
					long songId = 0;
					if (cur.getColumnIndex(MediaStore.Audio.Media.TITLE) != -1) {
						name = cur.getString(cur
								.getColumnIndex(MediaStore.Audio.Media.TITLE));
					}
					if (cur.getColumnIndex(MediaStore.Audio.Media.ARTIST) != -1) {
						artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					}
					if (cur.getColumnIndex(MediaStore.Audio.Media.DURATION) != -1) {
						duration = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
					}

					if (cur.getColumnIndex(MediaStore.Audio.Media._ID) != -1) {
						songId = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media._ID));
					}
					if (cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID) != -1) {
						albumId = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					}
                    Logger.logInfo(null, "song_id=" + songId + "   album_id=" + albumId);
					// The media store reports unknown artists as "<unknown>"; both that and null
					// are shown as the localized no-artist text.
					if (artist == null || "<unknown>".equals(artist)) {
						artist = activity.getString(R.string.no_artist);
					}
					// skip the app's own background music files and empty files
					if (path == null
							|| path.endsWith("videoShowBgMusic." + FileUtil.getFileName(path))
							|| FileUtil.getFileSize(path) == 0) {
						isValid = false;
						item.fileState = 1;
					}
					if (isValid) {
						item.name = name;

						if (!MediaFileUtil.isAudioFile(path) || (!filter && !MediaFileUtil.isPlayableVideo(path))) {
							item.fileState = 4;
						} else {
							// A row with duration 0 is probed. If MediaPlayer.create returns null,
							// getDuration throws and the second try prepares a new player from the
							// path. If that also fails, the item returns with state 4.
							if (duration == 0) {
								try {
									MediaPlayer tmpMp = MediaPlayer.create(activity,
											Uri.parse(path));
									duration = tmpMp.getDuration();
									tmpMp.release();
								} catch (Exception e1) {
									e1.printStackTrace();
									try {
										MediaPlayer tmpMp = new MediaPlayer();
										tmpMp.setDataSource(path);
										tmpMp.prepare();
										duration = tmpMp.getDuration();
										tmpMp.release();
										tmpMp = null;
									} catch (Exception e) {
										e.printStackTrace();
										item.fileState = 4;

										return item;
									}
								}
							}

							// For example, 800 ms gives state 2 and 1000 ms is accepted with all
							// fields filled.
							if (duration < 1000) {
								item.fileState = 2;
							} else {
								item.artist = artist;
								item.time = SystemUtility.getTimeMinSecFormt(duration);
								item.duration = duration;
								item.albumArtist = artist;
								item.express = "";
								item.musicName = name;
								item.musicUser = artist;
								item.songId = songId;
								item.albumId = albumId;
								item.path = path;
								item.type = false;
								item.isplay = false;
							}
						}
					}
				} else {
					item.fileState = 1;
				}
			} else {
				item.fileState = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			item.fileState = 4;
		}

		return item;
	}

    /**
     * Scans every external audio row sorted by title, starting before the first row so each
     * moveToNext lands on the next one. Only rows with fileState 0 are kept. An exception part-way
     * through returns the rows collected so far, and the cursor is closed in every case.
     */
    private ArrayList<MusicInfo> loadLocalMusic() {
        ArrayList<MusicInfo> TmusicItems = new ArrayList<MusicInfo>();
        Cursor cur = null;
        try {
            cur = activity.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    sortOrder);
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToNext();
                MusicInfo item = buildMusicFromCursor(cur, true);
                if(item.fileState == 0) {
                    String musicPathKey = Md5Util.md5(item.path);
                    if (!addedPaths.containsKey(musicPathKey)) {
                        // The hash is recorded once, but the list still receives every valid row,
                        // including rows with a repeated path.
                        addedPaths.put(musicPathKey, 1);
                    }
                    TmusicItems.add(item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }

        }
        return TmusicItems;
    }
}
