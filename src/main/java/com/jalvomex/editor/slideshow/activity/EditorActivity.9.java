package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.AppState;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FxVolumeManager;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.entity.ActivityLauncher;
import com.jalvomex.editor.slideshow.entity.ClipParams;
import com.jalvomex.editor.slideshow.entity.FilterEntity;
import com.jalvomex.editor.slideshow.entity.ThemeEntity;
import com.jalvomex.editor.slideshow.entity.ThirdPartGalleryHelper;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.VideoPlayer;
import java.util.ArrayList;
import java.util.HashMap;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {

	private EditorController clipManager;
	private boolean activityPaused;

	/**
	 * 保存fx_filter是否变过
	 * 
	 * @Fields filterChanged
	 */
	private boolean filterChanged = false;
	private int clipStartIndex;  //起始位置
	private MediaClip currentClip;

	private RelativeLayout bottomBarLayout;

	float mPendingSeconds;
	private boolean glSizeInitialized = false;
	private VideoPlayer videoPlayer;
	private MediaDatabase mediaDatabase;
	boolean hasChanges = false;
	int glViewWidth;
	int glViewHeight;
	public static int[] labelResIds = { R.string.music_preload_loacal,
			R.string.effectnone };
	public static boolean isFirstLaunch = true;
	public static Context appContext;
	public static Intent launchIntent = null;
	public static int screenWidth;
	public static int screenHeight;
	public static int currentToolIndex = 0;

	private class PlaybackStateListener implements MessageListener {
		@Override
		public void onMessage(BusMessage msg) {
			// Channels 6 to 9 each refresh the player; every other channel is ignored.
			switch (msg.getChannel()) {
			case 6:
			case 7:
			case 8:
			case 9:
				refreshPlayer();
				break;
			default:
				break;
			}
		}
	}

	final Handler uiHandler2;

	private void showExportDialog2() {
		Logger.logInfo("showExportDialog", "showExportDialog---44444");
		Tools.prepareExport();
		if (mediaDatabase.isVideosMute) {
			MobclickAgent
					.onEvent(appContext, "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
		} else {
			MobclickAgent
					.onEvent(appContext, "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
		}
		// Quick exit: a convert type of -1 with an unchanged speed and no reverse on the first
		// clip only shows the export_info toast. This reads clip 0, so the clip list must not be
		// empty here.
		if (mediaDatabase.getConvertType() == -1
				&& mediaDatabase.getClipArray().get(0).ffVideoRate == 0
				&& !mediaDatabase.getClipArray().get(0).isVideoReverse) {
			EdToastUtil.showToast(
					getResources().getString(R.string.export_info),
					-1, 1);
			return;
		}
		if (ShareActivity.instance != null && !ShareActivity.instance.finished) {
			ShareActivity.instance.finish();
		}

		if (mediaDatabase.getClipArray().size() == 1
				&& mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE
				&& (!mediaDatabase.getCurrentClip().isCameraClip || (mediaDatabase
						.getCurrentClip().isCameraClip && ((mediaDatabase
						.getVoiceList() != null && mediaDatabase.getVoiceList().size() > 0)
						|| (mediaDatabase.getSoundList() != null && mediaDatabase
						.getSoundList().size() > 0))))) {
			ArrayList<TextEntity> tempTextList = mediaDatabase.getTextList();
			ArrayList<FxStickerEntity> tempStickerList = mediaDatabase
					.getStickerList();
			ArrayList<FxStickerEntity> tempDrawStickerList = mediaDatabase.getDrawStickerList();
			ArrayList<FxStickerEntity> tempWMList = mediaDatabase.getWaterMarkStickerList();
			FxTitleEntity tempCaptionEntity = mediaDatabase.getTitleEntity();
			ThemeEntity tempThemeEntiy = mediaDatabase.getFxThemeU3DEntity();
			ArrayList<ActivityLauncher> tempU3dList = mediaDatabase
					.getFxU3DEntityList();
			boolean isDefaultFilter = false;
			MediaClip tempClip = mediaDatabase.getClipArray().get(0);
			if (tempClip.fxFilterEntity == null
					|| tempClip.fxFilterEntity.filterId == -1) {
				isDefaultFilter = true;
			}
			// The direct single-clip export is taken only when nothing has to be drawn or mixed.
			// That means no square mode, and mode 1 only with a square clip. It also needs no
			// theme, caption theme, U3D list, text, sticker, GIF, drawing or watermark, no mixed
			// volumes, the default filter and output quality 1. Otherwise control falls through to
			// the full render path below.
			if ((!mediaDatabase.squareModeEnabled)
					&& ((mediaDatabase.videoMode != 1 || tempClip.getWidthReal() == tempClip
							.getHeightReal()))
					&& !mediaDatabase.isEditorClip
					// 加上主题Id等于0
					&& (tempThemeEntiy == null || (tempThemeEntiy != null && tempThemeEntiy.fxThemeId == 0))
					&& (tempCaptionEntity == null || (tempCaptionEntity != null && tempCaptionEntity.fxThemeId == 0))
					&& (tempU3dList == null || (tempU3dList != null && tempU3dList
							.size() == 0))
					&& (tempTextList == null || (tempTextList != null && tempTextList
							.size() == 0))
					&& (tempStickerList == null || (tempStickerList != null && tempStickerList
							.size() == 0))
					&& (mediaDatabase.getGifStickerList() == null || (mediaDatabase
							.getGifStickerList() != null && mediaDatabase
							.getGifStickerList().size() == 0))
					&& (tempDrawStickerList == null || (tempDrawStickerList != null && tempDrawStickerList
							.size() == 0))
					&& !FxVolumeManager.getInstance().hasMixedVolumes()
					&& (tempWMList == null || (tempWMList != null && tempWMList
							.size() == 0)) && isDefaultFilter
					&& mediaDatabase.getOutputQuality() == 1) {
				long fileSize = FileUtil.getFileSize(tempClip.path);
				boolean isOnlyRate = false;
				boolean isOnlyReverse = false;
				// Rate-only export needs an untrimmed clip with no music and no voice. An endTime
				// of 0 means untrimmed, so duration stands in for it. A muted video never counts
				// as rate-only.
				if (tempClip.ffVideoRate != 0
						&& (mediaDatabase.getSoundList() == null || mediaDatabase
								.getSoundList().size() <= 0)
						&& (mediaDatabase.getVoiceList() == null || mediaDatabase
								.getVoiceList().size() <= 0)
						&& ((tempClip.endTime == 0 ? tempClip.duration
								: tempClip.endTime) - tempClip.startTime) == tempClip.duration) {
					isOnlyRate = !mediaDatabase.isVideosMute;
				}
				// Reverse is checked only when rate-only failed, so a clip with both speed and
				// reverse counts as rate-only.
				if (!isOnlyRate) {
					if (tempClip.isVideoReverse
							&& (mediaDatabase.getSoundList() == null || mediaDatabase
									.getSoundList().size() <= 0)
							&& (mediaDatabase.getVoiceList() == null || mediaDatabase
									.getVoiceList().size() <= 0)
							&& ((tempClip.endTime == 0 ? tempClip.duration
									: tempClip.endTime) - tempClip.startTime) == tempClip.duration) {
						isOnlyReverse = true;
					}
				}
				// 预估导出所需空间(KB)
				long needSize;
				if (!isOnlyRate && !isOnlyReverse) {
					// The estimate is twice the file size, scaled by the trimmed share of the
					// clip. For example, 5000 of 10000 ms of a 40,000,000-byte file gives
					// 40,000,000 bytes, or 39062 KB after the division below.
					needSize = (long) ((float) (tempClip.endTime - tempClip.startTime)
							* (2L * fileSize) / tempClip.duration);
					// A zero estimate, for example an empty trim range, falls back to twice the
					// whole file.
					if (needSize == 0) {
						needSize = 2L * fileSize;
					}
				} else {
					// Rate-only and reverse-only exports reserve one file size.
					needSize = fileSize;
				}
				// Bytes become KB to match Tools.getFreeSpaceKb.
				needSize = needSize / 1024;
				int pathType = 1;
				if (VideoEditorApplication.isSecondStorageUsed()) {
					pathType = 2;
				}
				int savePathType = 0;
				long newFileSize = Tools.getFreeSpaceKb(pathType);
				int tempWidth = 0;
				int tempHeight = 0;
				Tools.logSpaceInfo(newFileSize, needSize, tempWidth, tempHeight,
						fileSize / 1024);
				// When space is short, a device with one card aborts with a toast. With two cards,
				// the other storage is checked instead.
				if (needSize > newFileSize) {
					if (!VideoEditorApplication.hasSecondSdCard) {
						String exportMsg = "Only one sd card~"
								+ getResources().getString(
										R.string.noenough_space_ex)
								+ ", "
								+ getResources().getString(
										R.string.noenough_space_ex_need)
								+ " "
								+ needSize
								+ " KB, "
								+ getResources().getString(
										R.string.noenough_space_ex_cur)
								+ " " + newFileSize + " KB ";
						MobclickAgent.onEvent(
								appContext,
								"NOT_ENOUGHSPACE_EX",
								"model:"
										+ android.os.Build.MODEL + ":"
										+ exportMsg);
						EdToastUtil.showToast(exportMsg, -1, 5000);
						return;
					}
					long newFileSizeTemp;
					int stringId;
					// A savePathType of 1 selects second storage in switchExportStorage. So an
					// export from primary storage (pathType 1) moves to the second card, and the
					// reverse.
					if (pathType == 1) {
						savePathType = 1;
						newFileSizeTemp = Tools.getFreeSpaceKb(2);
						stringId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					} else {
						savePathType = 0;
						newFileSizeTemp = Tools.getFreeSpaceKb(1);
						stringId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					}
					// Here equal free space is also too little, unlike the strict check above.
					if (needSize >= newFileSizeTemp) {
						String exportMsg = "Have two sd card~"
								+ getResources().getString(
										R.string.noenough_space_ex)
								+ ", "
								+ getResources().getString(
										R.string.noenough_space_ex_need)
								+ " "
								+ needSize
								+ " KB, "
								+ getResources().getString(
										R.string.noenough_space_ex_cur)
								+ " " + newFileSizeTemp + " KB ";
						MobclickAgent.onEvent(
								appContext,
								"NOT_ENOUGHSPACE_EX",
								"model:"
										+ android.os.Build.MODEL + ":"
										+ exportMsg);
						EdToastUtil.showToast(exportMsg, -1, 5000);
						return;
					} else {
						// Storage is switched and the export goes on on the other card without
						// asking.
						switchExportStorage(this, stringId, savePathType);
					}
				}
				// A plain quick export copies at the clip's own size (mode 0). Rate-only and
				// reverse-only use mode 2.
				if (!isOnlyRate && !isOnlyReverse) {
					int voiceSize = 0;
					if (mediaDatabase.getSoundList() != null) { // 有音乐
						voiceSize = mediaDatabase.getSoundList().size();
					}
					int localVoiceSize = 0;
					if (mediaDatabase.getClipArray().get(0).getVoiceList() != null) { // 有语音
						localVoiceSize = mediaDatabase.getClipArray().get(0)
								.getVoiceList().size();
					}
					if (voiceSize > 0 && localVoiceSize == 0) {
						MobclickAgent.onEvent(appContext,
								"OUTPUT_QUICK_ONE_VIDEO_ONE_MUSIC");
					} else if (voiceSize == 0 && localVoiceSize > 0) {
						MobclickAgent.onEvent(appContext,
								"OUTPUT_QUICK_ONE_VIDEO_ONE_VOICE");
					} else if (voiceSize > 0 && localVoiceSize > 0) {
						MobclickAgent.onEvent(appContext,
								"OUTPUT_QUICK_ONE_VIDEO_MUSIC_AND_VOICE");
					} else if (voiceSize == 0 && localVoiceSize == 0) {
						MobclickAgent.onEvent(
								appContext,
								"OUTPUT_QUICK_ONLY_ONE_VIDEO");
					}
					mediaDatabase
							.setOutputWidthHeight(
									mediaDatabase.getClipArray().get(0)
											.getWidthReal(),
									mediaDatabase.getClipArray().get(0)
											.getHeightReal());
					EdToastUtil
							.showToast(
									appContext
											.getResources()
											.getString(
													R.string.quick_export_sigle_video),
									-1, 5000);
					
					AppState.setExportMode(0);
				} else {
					AppState.setExportMode(2);
					// Speed codes 1 to 4 each log their own event; any other value logs nothing.
					switch (tempClip.ffVideoRate) {
					case 1:
						MobclickAgent.onEvent(appContext, "FF_EXPORT_1_4X");
						break;
					case 2:
						MobclickAgent.onEvent(appContext, "FF_EXPORT_1_2X");
						break;
					case 3:
						MobclickAgent.onEvent(appContext, "FF_EXPORT_2X");
						break;
					case 4:
						MobclickAgent.onEvent(appContext, "FF_EXPORT_4X");
						break;
					}
				}
				// These static flags must be set before message 20 is posted, so its handler sees
				// export mode.
				VideoPlayer.outputMode = true;
				VideoPlayer.exportMode = true;
				FxConfig.resumeOnLoad = true;
				Logger.logInfo("EditorActivity",
						"Set MyView.outPutMode----1 = "
								+ VideoPlayer.outputMode);
				Message msg = new Message();
				msg.what = 20;
				uiHandler2.sendMessage(msg);
				return;
			}
		}
		// Full render path, mode 4. Export is refused if any video clip has more pixels than
		// maxWidthLarge times maxWidthSmall. Only the first such clip is reported.
		AppState.setExportMode(4);
		boolean isHaveFpv = false;
		for (MediaClip mediaClip : mediaDatabase.getClipArray()) {
			if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE
					&& mediaClip.getHeightReal()
							* mediaClip.getWidthReal() > FxConfig.maxWidthLarge
							* FxConfig.maxWidthSmall) {
				isHaveFpv = true;
				HashMap<String, String> exMap = new HashMap<String, String>();
				exMap.put("videowh", mediaClip.getWidthReal() + "*"
						+ mediaClip.getHeightReal());
				exMap.put("rotation", mediaClip.getVideoRotation() + "");
				exMap.put("maxwh", FxConfig.maxWidthSmall + "*"
						+ FxConfig.maxWidthLarge);
				exMap.put("appver", DeviceInfo.getAppVersion(appContext));
				exMap.put("os:", DeviceInfo.getOsVersion());
				exMap.put("cpuname", DeviceInfo.getCpuName());
				exMap.put("model", DeviceInfo.getDeviceModel());
				exMap.put("androidid", DeviceInfo.getAndroidId(appContext));
				MobclickAgent.onEvent(appContext, "TOO_BIG_VIDEO_EXPORT", exMap);
				break;
			}
		}
		if (isHaveFpv) {
			EdToastUtil.showToast(
					getResources().getString(R.string.too_big_video),
					-1, 1);
			return;
		}
		// The start clip must be set on the player before message 20 starts the export.
		videoPlayer.setStartIndex(clipStartIndex); //指定从哪一段开始

		Logger.logInfo("EditorActivity", "showExportDialog---33333");
		Message msg = new Message();
		msg.what = 20;
		uiHandler2.sendMessage(msg);
	}

	/**
	 * A savePathType of 1 selects second storage. Paths are refreshed before the toast so later
	 * exports use the new location.
	 */
	public static void switchExportStorage(final Context context,
			int stringId, int savePathType) {
		VideoEditorApplication.setSecondStorageUsed(savePathType == 1);
		VideoEditorApplication.getInstance().refreshStoragePaths();
		EdToastUtil.showToast(stringId, -1, 6000);
	}

	@Override
	public void onBackPressed() {
		// A third-party request returns a cancel result to the caller and finishes. The session is
		// reset only after finish().
		if (VideoEditorApplication.getInstance().thirdPartRequest != null) {
			ThirdPartGalleryHelper.returnToThirdPartApp(this, null,
					0, "video export cancel");
			finish();
			ThirdPartGalleryHelper.resetThirdPartSession(appContext);
		} else {
			if (!isFinishing() && mediaDatabase != null) {
				// The draft is saved on a background thread so going back does not wait on disk
				// I/O.
				new Thread() {
					@Override
					public void run() {
						VideoEditorApplication.getInstance().getDraftManager()
								.saveDraft(mediaDatabase, true);
					}
				}.start();
				if (MainActivity.lastPath != null
						&& !MainActivity.lastPath.equals("image/video")) {
					MainActivity.sdCardAvailable = true;
				}
				Intent intent = new Intent();
				intent.setClass(this, EditorChooseActivityTab.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("serializableImgData",
						mediaDatabase);
				intent.putExtra("type", "output");
				intent.putExtra("load_type", "image/video");
				intent.putExtra("bottom_show", "true");
				// Moment layout is requested for square mode or video mode 1, the same pair the
				// quick-export check tests.
				intent.putExtra(
						"momentType",
						(mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1) ? true
								: false);
				intent.putExtra("editortype", "editor_video");
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);
			} else if (mediaDatabase == null && !this.isFinishing()) {
				VideoEditorApplication.backToHome(this);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	/*
	 * 播放状态改变
	 */
	private void onPlaybackStateChanged(int newState) {
		// The controller and the player get every state change, even when no clip is loaded yet.
		if (clipManager != null) {
			clipManager.onPlaybackStateChanged(newState);
		}
		if (videoPlayer != null) {
			videoPlayer.onPlaybackStateChanged(newState);
		}
		if (currentClip == null || videoPlayer == null || clipManager == null) {
			return;
		}

		// State 4 shows the bottom bar. On a first launch, with the view sized and the screen not
		// paused, it rewinds a stopped player to 0.
		switch (newState) {
		case 4:
			bottomBarLayout.setVisibility(View.VISIBLE);
			if (isFirstLaunch && !activityPaused && glSizeInitialized
					&& !videoPlayer.isPlaying()) {
				videoPlayer.pause();
				videoPlayer.seekTo(0f);
				// The paused UI is forced first, then synced with the player's real state.
				updatePlayState(false, false);
				updatePlayState(videoPlayer.isPlaying(), false);
			}
			// The flag is set back to true after each state 4. applyFxFilter clears it so that the
			// next state 4 does not rewind.
			isFirstLaunch = true;
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: applyFxFilter
	 * @Param @param fxId
	 * @Param @param mode
	 * @Param @param isTheme
	 * @Param @param force
	 *        force(true:不管是否设置过都设置, false:之前设置过主题的不设置新主题)
	 * @Return void
	 */
	public void applyFxFilter(int fxId, ThemeManager.ApplyMode mode, boolean isTheme,
			boolean force) {

		// Single select changes only the current clip. An endTime of 1e10 covers the whole clip.
		// With no current clip, the method returns before the filter mode is stored or the preview
		// reloaded.
		if (mode == ThemeManager.ApplyMode.SET_ONE_SELECT_VALUES) {
			int ii = fxId;
			FilterEntity filterEntity = new FilterEntity();
			filterEntity.index = ii;
			filterEntity.startTime = 0;
			filterEntity.endTime = 10000000000f;
			filterEntity.filterId = ThemeManager.getFilterId(ii);
			filterEntity.isTheme = isTheme;
			if (currentClip == null) {
				currentClip = mediaDatabase.getCurrentClip();
				if (currentClip == null) {
					return;
				}
			}
			currentClip.setFxFilter(filterEntity);
			isFirstLaunch = false;

			mediaDatabase.setFX_CURRENT_VALUES(filterEntity.filterId);
		} else if (mode == ThemeManager.ApplyMode.SET_ALL_AUTO_VALUES) {
			// One auto value is made per clip, indexed by clip position.
			int[] autoValues = ThemeManager.generateAutoValues(
					mediaDatabase.getClipArray().size(), ThemeManager.AutoMode.FX_AUTO, isTheme
					);
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip currentClip = mediaDatabase.getClipArray().get(i);
				// For a theme without force, clips that already have a filter (index above -1)
				// keep it.
				if (!isTheme || force || currentClip.fxFilterEntity == null
						|| currentClip.fxFilterEntity.index <= -1) {
					Logger.logDebug("autoValues by FX", autoValues[i] + "");
					FilterEntity filterEntity = new FilterEntity();
					filterEntity.index = autoValues[i];
					// Clip offsets are summed in ms and divided down by integer division, so 2500
					// ms becomes 2.
					filterEntity.startTime = (getClipStartTime(i) / 1000);
					filterEntity.endTime = filterEntity.startTime
							+ mediaDatabase.getCurrentClip().duration / 1000;
					filterEntity.filterId = ThemeManager
							.getFilterId(autoValues[i]);
					filterEntity.isTheme = isTheme;
					currentClip.setFxFilter(filterEntity);
				}
			}
		} else if (mode == ThemeManager.ApplyMode.SET_ALL_SELECT_VALUES) {
			FilterEntity filterEntity = new FilterEntity();
			filterEntity.index = fxId;
			filterEntity.startTime = 0;
			filterEntity.endTime = 10000000000f;
			filterEntity.isTheme = isTheme;
			// For a theme, fxId is used directly as the filter id; otherwise it is mapped through
			// ThemeManager. One FilterEntity instance is shared by every clip it is set on.
			if (isTheme) {
				filterEntity.filterId = fxId;
			} else {
				filterEntity.filterId = ThemeManager.getFilterId(fxId);
			}
			ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
			if (clips != null) {
				for (int i = 0; i < clips.size(); i++) {
					MediaClip currentClip = mediaDatabase.getClipArray()
							.get(i);
					if (!isTheme || force || currentClip.fxFilterEntity == null
							|| currentClip.fxFilterEntity.index <= -1) {
						currentClip.setFxFilter(filterEntity);
					}
				}
			}
		} else if (mode == ThemeManager.ApplyMode.SET_ALL_NULL) {
			// Clearing sets index 0 on every clip, whatever force is, and marks the current values
			// as -1.
			FilterEntity filterEntity = new FilterEntity();
			filterEntity.index = 0;
			filterEntity.filterId = ThemeManager.getFilterId(0);
			filterEntity.startTime = 0;
			filterEntity.endTime = 10000000000f;
			filterEntity.isTheme = isTheme;
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip currentClip = mediaDatabase.getClipArray().get(i);
				currentClip.setFxFilter(filterEntity);
			}
			mediaDatabase.setFX_CURRENT_VALUES(-1);
		}
		// The filter mode is stored for every mode, including ones not matched above.
		mediaDatabase.setmFilterMode(fxId);
		// Only non-theme changes restart the preview. A playing player is stopped and released,
		// the preview is moved to clip 0's trim start, message 10 is posted and the clips are
		// reloaded.
		if (!isTheme) {
			if (videoPlayer.isPlaying()) {
				videoPlayer.stop();
				videoPlayer.release();
				pauseAllServices();
			}
			videoPlayer.seekTo(0);
			videoPlayer.setPosition(mediaDatabase.getClip(0).getTrimStartTime());
			filterChanged = true;
			Message message = uiHandler2.obtainMessage(10);
			uiHandler2.sendMessage(message);
			reloadClips();
		} 
	}

	/**
	 * 获取clip特定位置之前的时间总长度
	 * 
	 * @Title: getClipStartTime
	 * @param clipIdx
	 * @return
	 * @Return int
	 */
	private int getClipStartTime(int clipIdx) {
		// The start time is the sum of the durations of all clips before clipIdx. For durations
		// 3000 and 4000, index 2 gives 7000 and index 0 gives 0.
		int clipStartTime = 0;
		if (clipIdx != 0) {
			for (int i = 0; i < clipIdx; i++) {
				clipStartTime = clipStartTime + mediaDatabase.getClip(i).duration;
			}
		}
		return clipStartTime;
	}

	/**
	 * 根据主题设置视频背景色并保存
	 */
	private void applyBackgroundColor(ThemeEntity t) {

		// A null theme resets the background to 2 (black) only while animateTitles is off.
		if (t == null) {
			if (!FxConfig.animateTitles) {
					mediaDatabase.background_color = 2;
					FxConfig.maxRetry = 2;
					FxConfig.invalidHandle = Color.BLACK;
					AppPrefs.setVideoBackground(appContext,
							FxConfig.maxRetry);
			}
		} else if (!FxConfig.animateTitles) {
			mediaDatabase.background_color = t.backgroundColor;

			FxConfig.maxRetry = t.backgroundColor;
			FxConfig.animateTitles = false;
			// Background codes: 1 is white and 2 is black. 3 is black with animated titles, but
			// only when enableTimeline is on; otherwise it drops back to 2. Codes from 4 up index
			// the app's background colors at code minus 4, so 4 selects the first entry.
			if (FxConfig.maxRetry == 1) {
				FxConfig.invalidHandle = Color.WHITE;
			} else if (FxConfig.maxRetry == 2) {
				FxConfig.invalidHandle = Color.BLACK;
			} else if (FxConfig.maxRetry == 3) {
					FxConfig.invalidHandle = Color.BLACK;
					FxConfig.animateTitles = true;
					if (!FxConfig.enableTimeline) {
						FxConfig.maxRetry = 2;
						FxConfig.invalidHandle = Color.BLACK;
						FxConfig.animateTitles = false;
					}
			} else {
				FxConfig.animateTitles = false;
				FxConfig.invalidHandle = getResources().getColor(
						((ClipParams) VideoEditorApplication.getInstance().getBackgroundColors()
								.get(FxConfig.maxRetry - 4)).startFrame);
			}
			// The final code is saved, so a 3 that dropped back is stored as 2.
			AppPrefs.setVideoBackground(appContext, FxConfig.maxRetry);
		} else {
				// While animateTitles is on, the theme colour is ignored. Only the enableTimeline
				// fallback to black is applied.
				if (!FxConfig.enableTimeline) {
					FxConfig.maxRetry = 2;
					FxConfig.invalidHandle = Color.BLACK;
					FxConfig.animateTitles = false;
				}
		}
	}

}
