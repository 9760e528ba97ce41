package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.MSeekbarNew;
import com.jalvomex.editor.slideshow.util.SystemMemoryInfo;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.VideoPlayer;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * The editor page.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {
	public static int editorMode;
	public static Context appContext;
	public static EditorActivity instance;
	public static int exportHeight2 = 0;
	public static int[] iconResIds = new int[]{R.drawable.icon_music_local, R.drawable.icon_effect_none};
	public static boolean isFirstLaunch = true;
	private RelativeLayout editorContainer;
	private RelativeLayout bottomLayout;
	private RelativeLayout glContainer;
	private SeekBar seekBar;
	private LinearLayout addMusicLayout;
	private LinearLayout mSoundLayout;
	private RelativeLayout deleteMusicLayout;
	private TextView mSoundNameText;
	private TextView mSoundDurationText;
	private boolean isPlaying;
	private MSeekbarNew progressSeekBar;
	private Button playButton;
	private boolean isExporting2;
	private boolean isModified;
	private Handler uiHandler;
	private Button actionButton;
	int glHeight;
	private final String logTag;
	private AudioClipService audioClipService;
	private VoiceClipService voiceClipService;
	private FxSoundService fxSoundService;
	private VideoPlayer videoPlayer;
	private EditorController clipManager;
	private boolean hasChanges2;
	private MediaDatabase mediaDatabase;
	private String mediaType;
	private String mSingleClipFlag;
	private boolean isAnimating;
	private boolean isReversed;
	private PowerManager.WakeLock wakeLock;
	private boolean canShowDialogs;
	Dialog progressDialog;
	private boolean isAdShown;
	private int currentTab;
	private boolean isBtnClickAllow;
	float touchStartX;
	final Handler uiHandler2;
	boolean firstLayout;
	private ServiceConnection audioConnection;
	private ServiceConnection voiceConnection;
	private ServiceConnection fxConnection;
	private BroadcastReceiver mMessageReceiver;
	int viewWidth;
	int viewHeight;
	int marginLeft;
	int marginTop;
	Dialog mExportDialog;
	boolean isExporting;

	int counterF;
	private MediaClip currentClip; // Current media clip
	// Duration in seconds, used when the project duration is not known yet.
	private float mPendingDuration;
	public static int currentToolIndex = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logInfo("EditorActivity", "onActivityResult===========");
		// Buttons and the options menu are disabled for 2 * 1000 ms after any result, then
		// re-enabled.
		isBtnClickAllow = false;
		invalidateOptionsMenu();
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isBtnClickAllow = true;
				invalidateOptionsMenu();
			}
		}, 2 * 1000);
		switch (requestCode) {
			case 2:
				// Only result codes 2, 6, 7, 8 and 9 reload the project; any other code leaves it
				// unchanged.
				if (resultCode != 2 && resultCode != 6 && resultCode != 7 && resultCode != 8 && resultCode != 9) {
					break;
				}
				isFirstLaunch = true;
				FxConfig.enableExport = false;
				mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
				if (mediaDatabase.getClipArray().size() > 0) {
					counterF = -1;
					firstLayout = true;
					isExporting2 = false;
					int isTip = 0;
					currentToolIndex = isTip;
					exportHeight2 = isTip;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					float duration = mediaDatabase.getTotalDuration();
					// Durations are in ms and the seek bar is in seconds. The float division keeps
					// fractions, so 12500 gives 12.5.
					progressSeekBar.setMax(duration / 1000);
					reloadClips();
				}
				break;
			case 3:
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						int nFilterMode = extras.getInt("filtermode");
						mediaDatabase.setmFilterMode(nFilterMode);
						if (mediaDatabase != null) {
							for (MediaClip mc : mediaDatabase.getClipArray()) {
								if (mc.mediaType == 0) {
									mc.setFilterMode(nFilterMode);
								}
							}
						}
						EdToastUtil.showToast(R.string.editor_fx_info, -1, 1);
					}
				}
				break;
			case 4: //Select picture return
				if (data != null) {
					Logger.logInfo("cxs", "选取图片返回");
					// The fallback length is read before the database below is replaced, so it
					// reflects the project as it was before the picker opened. A pending 12.5 s
					// becomes 12500 ms; without one, the old total duration is used.
					float fDurationS = mPendingDuration;
					int fDuration = 0;
					if (fDurationS > 0.0f) {
						fDuration = (int) (fDurationS * 1000);
					} else if (mediaDatabase != null) {
						fDuration = mediaDatabase.getTotalDuration();
					}
					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					if (data.getBooleanExtra("isEditorToChooseToEditor", false)) {
						isAdShown = true;
					} else {
						isAdShown = false;
					}
					Logger.logInfo("cxs", "list size = " + mediaDatabase.getClipArray().size());
					if (isAdShown) {
						if (!mediaDatabase.hasPicture()) {
							if (currentTab == 1) {
								selectFirstTab();
							}
						}
					}

					// Once more than one clip is present, the single-clip flag is turned off for
					// good, so it stays "false" even if clips are later removed.
					if (mSingleClipFlag.equals("true") && mediaDatabase.getClipArray().size() > 1) {
						mSingleClipFlag = "false";
					}
					if (EditorChooseActivityTab.fromEditor) {
						if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
							boolean bImageMode = mediaType != null && mediaType.equals("image");
							mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(),
									false, bImageMode, false);
						}
					}
					if (mediaDatabase.getClipArray().size() > 0) {
						int assetDuration = mediaDatabase.getTotalDuration();
						fDuration = (fDuration == 0) ? assetDuration : fDuration;
						if (EditorChooseActivityTab.fromEditor) {
							mediaType = "image/video";
							mediaDatabase.load_type = mediaType;
							actionButton.setVisibility(View.GONE);
							if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
								if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1) {
									if (!mediaDatabase.getSoundList().get(0).isCamera && mediaDatabase.getSoundList().get(0).isTheme) {
										// A single theme sound that reached to within 150 ms of
										// the old length is stretched to the new total. For
										// example, with an old length of 10000 ms, an end of 9900
										// passes (9900 >= 9850) and is set to assetDuration.
										// Sounds that end earlier keep their own end time.
										if (mediaDatabase.getSoundList().get(0).gVideoEndTime >= (fDuration - 150)) {
											mediaDatabase.getSoundList().get(0).gVideoEndTime = assetDuration;
										}
									}
								}
							}
						}
						mediaDatabase.setCurrentClip(0);
						currentClip = mediaDatabase.getCurrentClip();
						mediaDatabase.isExecution = true;
						progressSeekBar.setList(mediaDatabase);
						float duration = assetDuration;
						progressSeekBar.setMax(duration / 1000);

						reloadClips();
					}
				}
				break;
			case 5: //Handdrawn picture return
				if (data != null) {
					Logger.logInfo("cxs", "手绘图片返回");
					// The length is taken before the returned clips are merged into the existing
					// database. Unlike the picker result, this list is appended rather than
					// replacing the database.
					float fDurationS = mPendingDuration;
					int fDuration = 0;
					if (fDurationS > 0.0f) {
						fDuration = (int) (fDurationS * 1000);
					} else if (mediaDatabase != null) {
						fDuration = mediaDatabase.getTotalDuration();
					}
					MediaDatabase list = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					Logger.logInfo("cxs", "list size = " + list.getClipArray().size());
					MediaClip lastClip =
							mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
					MediaClip endClip = null;
					// A trailing append clip is taken off before the new clips are added and put
					// back afterwards, so it stays the last clip.
					if (lastClip.isAppendClip) {
						endClip = mediaDatabase.getClipArray().remove(mediaDatabase.getClipArray().size() - 1);
					}
					for (int i = 0; i < list.getClipArray().size(); i++) {
						mediaDatabase.addClip(list.getClip(i).path, list.getClip(i).clipType);
					}
					if (endClip != null) {
						mediaDatabase.getClipArray().add(endClip);
					}
					if (mSingleClipFlag.equals("true") && mediaDatabase.getClipArray().size() > 1) {
						mSingleClipFlag = "false";
					}
					if (EditorChooseActivityTab.fromEditor) {
						if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
							boolean bImageMode = mediaType != null && mediaType.equals("image");
							mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(),
									false, bImageMode, false);
						}
					}
					if (mediaDatabase.getClipArray().size() > 0) {
						mediaDatabase.setCurrentClip(0);
						currentClip = mediaDatabase.getCurrentClip();
						mediaDatabase.isExecution = true;
						int assetDuration = mediaDatabase.getTotalDuration();
						fDuration = (fDuration == 0) ? assetDuration : fDuration;
						progressSeekBar.setList(mediaDatabase);
						float duration = assetDuration;
						progressSeekBar.setMax(duration / 1000);
						if (EditorChooseActivityTab.fromEditor) {
							if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
								if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1) {
									if (!mediaDatabase.getSoundList().get(0).isCamera && mediaDatabase.getSoundList().get(0).isTheme) {
										if (mediaDatabase.getSoundList().get(0).gVideoEndTime >= (fDuration - 150)) {
											mediaDatabase.getSoundList().get(0).gVideoEndTime = assetDuration;
										}
									}
								}
							}
						}
						reloadClips();
					}
				}
				break;
			case 10:
			{
				if (data != null) {
					// The fallback length comes from the current database before it is replaced by
					// the returned one.
					float fDurationS = mPendingDuration;
					int fDuration = 0;
					if (fDurationS > 0.0f) {
						fDuration = (int) (fDurationS * 1000);
					} else if (mediaDatabase != null) {
						fDuration = mediaDatabase.getTotalDuration();
					}
					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					// A result without a database extra is ignored.
					if (mediaDatabase != null) {
						Logger.logInfo("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " + mediaDatabase.getClipArray().size());
						if (mSingleClipFlag.equals("true") && mediaDatabase.getClipArray().size() > 1) {
							mSingleClipFlag = "false";
						}
						if (mediaDatabase.getClipArray().size() > 0) {
							isFirstLaunch = true;
							counterF = -1;
							firstLayout = true;
							isExporting2 = false;
							int isTip = 0;
							currentToolIndex = isTip;
							exportHeight2 = isTip;
							mediaDatabase.setCurrentClip(0);
							currentClip = mediaDatabase.getCurrentClip();
							mediaDatabase.isExecution = true;
							progressSeekBar.setList(mediaDatabase);
							int assetDuration = mediaDatabase.getTotalDuration();
							fDuration = (fDuration == 0) ? assetDuration : fDuration;
							float duration = assetDuration;
							progressSeekBar.setMax(duration / 1000);
							if (isAdShown) {
								if (!mediaDatabase.hasPicture()) {
									if (currentTab == 1) {
										selectFirstTab();
									}
								}
							}
							if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
								if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1) {
									if (!mediaDatabase.getSoundList().get(0).isCamera && mediaDatabase.getSoundList().get(0).isTheme) {
										if (mediaDatabase.getSoundList().get(0).gVideoEndTime >= (fDuration - 150)) {
											mediaDatabase.getSoundList().get(0).gVideoEndTime = assetDuration;
										}
									}
								}
							}
							reloadClips();
						}
					}
				}
			}
			break;
			case 11:
			{
				if (resultCode == 11) {
					isFirstLaunch = true;
					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					reloadClips();
					if (mediaDatabase.getClipArray().size() > 0) {
						counterF = -1;
						firstLayout = true;
						isExporting2 = false;
						int isTip = 0;
						currentToolIndex = isTip;
						exportHeight2 = isTip;
						mediaDatabase.setCurrentClip(0);
						currentClip = mediaDatabase.getCurrentClip();
						mediaDatabase.isExecution = true;
						progressSeekBar.setList(mediaDatabase);
						float duration = mediaDatabase.getTotalDuration();
						progressSeekBar.setMax(duration / 1000);
						reloadClips();
					}
				}
			}
			break;

			case 12://Background music added or canceled
				// The sound comes from the "item" extra unless the result is a mute toggle. A
				// cancel with no data instead picks up MusicActivityNew.pendingSound and clears
				// it, so a pending sound is used only once.
				SoundEntity resultSound = null;
				if (data != null) {
					if (!data.getBooleanExtra("isVideosMuteFlag", false)) {
						resultSound = (SoundEntity) data.getSerializableExtra("item");
					}
				} else {
					if (resultCode == RESULT_CANCELED && data == null) {
						if (MusicActivityNew.pendingSound != null) {
							resultSound = MusicActivityNew.pendingSound;
							MusicActivityNew.pendingSound = null;
						}
					}
				}
				if (data != null) {
					if (data.getBooleanExtra("isVideosMuteFlag", false)) {
						mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
						mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
					} else {
						mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					}
				}
				if ((mediaDatabase != null) && (resultSound != null)) {
					// Only one background sound is kept: any existing list is cleared before the
					// chosen sound is added.
					if (mediaDatabase.getSoundList() != null) {
						mediaDatabase.getSoundList().clear();
						mediaDatabase.upCameraClipAudio();
					}
					resultSound.gVideoStartTime = 0; // Do not trim the selected audio now.
					// The end time falls back in order: project total, then timeline duration
					// (seconds to ms, e.g. 8.4 s gives 8400), then mPendingDuration.
					resultSound.gVideoEndTime = mediaDatabase.getTotalDuration();
					if (resultSound.gVideoEndTime == 0) {
						if ((clipManager != null) && (clipManager.getTimeline() != null)) {
							resultSound.gVideoEndTime = (int) (clipManager.getTimeline().getDuration() * 1000);
						} else if (mPendingDuration > 0.0f) {
							resultSound.gVideoEndTime = (int) (mPendingDuration * 1000);
						}
					}
					mediaDatabase.addSoundEntity(resultSound);
				}
				if ((mediaDatabase != null) && (mediaDatabase.getClipArray().size() > 0)) {
					isFirstLaunch = true;
					counterF = -1;
					firstLayout = true;
					isExporting2 = false;
					int isTip = 0;
					currentToolIndex = isTip;
					exportHeight2 = isTip;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					float duration = mediaDatabase.getTotalDuration();
					progressSeekBar.setMax(duration / 1000);
					reloadClips();
				}

				// The volume view and the music row both follow the first sound in the list, or
				// show the empty state when there is none.
				if ((mediaDatabase != null) && (mediaDatabase.getSoundList() != null) && (mediaDatabase.getSoundList().size() > 0)) {
					updateSoundVolumeView(mediaDatabase.getSoundList().get(0));
				} else {
					updateSoundVolumeView(null);
				}

				if ((mediaDatabase != null) && (mediaDatabase.getSoundList() != null) && (mediaDatabase.getSoundList().size() > 0)) {
					addMusicLayout.setVisibility(View.GONE);
					mSoundLayout.setVisibility(View.VISIBLE);
					mSoundDurationText.setVisibility(View.VISIBLE);
					deleteMusicLayout.setVisibility(View.VISIBLE);
					resultSound = mediaDatabase.getSoundList().get(0);
					mSoundNameText.setText(resultSound.name);
					mSoundDurationText.setText(SystemUtility.getTimeMinSecFormt(resultSound.duration));
				} else {
					addMusicLayout.setVisibility(View.VISIBLE);
					mSoundLayout.setVisibility(View.GONE);
					mSoundDurationText.setVisibility(View.GONE);
					deleteMusicLayout.setVisibility(View.GONE);
				}
				Message msgSave = new Message();
				msgSave.what = 44;
				uiHandler2.sendMessage(msgSave);
				break;
			case 13:
			{
				if (data != null) {
					boolean isTip = data.getBooleanExtra("is_complete_setting_video", false);
					if (isTip) {
						currentToolIndex = 0;
						exportHeight2 = 0;
						firstLayout = true;
						isAnimating = true;
						mediaDatabase.background_color = FxConfig.maxRetry;
						mediaDatabase.setCurrentClip(0);
						if (FxConfig.maxRetry == 1) {
							FxConfig.invalidHandle = -1;
						} else if (FxConfig.maxRetry == 2) {
							FxConfig.invalidHandle = 0xFF000000;
						} else if (FxConfig.maxRetry == 3) {
							FxConfig.invalidHandle = 0xFF000000;
						}
						FxConfig.debugDraw = true;
						reloadClips();
					} else {
						// When not confirmed, FxConfig.maxRetry is restored from the database, so
						// an unconfirmed choice is dropped.
						isAnimating = false;
						FxConfig.maxRetry = mediaDatabase.background_color;
					}
				} else {
					isAnimating = false;
					FxConfig.maxRetry = mediaDatabase.background_color;
				}
			}
			break;
			case 14: // The theme was replaced.
				if (data != null) {
					int apply_new_theme_id = data.getIntExtra("apply_new_theme_id", 0);
					EditorActivity.this.switchFxTheme(apply_new_theme_id);
				}
				isExporting2 = false;
				break;
			case 15:
			{
				if (resultCode == 15) {
					isFirstLaunch = true;
					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					if (mediaDatabase.getClipArray().size() > 0) {
						counterF = -1;
						firstLayout = true;
						isExporting2 = false;
						int isTip = 0;
						currentToolIndex = isTip;
						exportHeight2 = isTip;
						mediaDatabase.setCurrentClip(0);
						currentClip = mediaDatabase.getCurrentClip();
						mediaDatabase.isExecution = true;
						progressSeekBar.setList(mediaDatabase);
						float duration = mediaDatabase.getTotalDuration();
						progressSeekBar.setMax(duration / 1000);
					}
				}
			}
			break;
			case 16:
				// With data present, a missing "exportend" extra counts as finished and closes the
				// editor. With no data, the GL view is rebuilt instead.
				boolean exportEnd = false;
				if (data != null) {
					exportEnd = data.getBooleanExtra("exportend", true);
				}

				if (exportEnd) {
					finish();
				} else {
					reloadGlView();
				}
				break;
			case 18:
				if (data != null) {
					mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
					firstLayout = true;
					isExporting2 = false;
					int isTip = 0;
					currentToolIndex = isTip;
					exportHeight2 = isTip;
					isAnimating = true;
					mediaDatabase.setCurrentClip(0);
					FxConfig.debugDraw = true;
					reloadClips();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * If the service is already bound, playback starts on it. Otherwise this only binds, and
	 * playback is not started by this call.
	 */
	private synchronized void startAudioService() {

		if (audioClipService != null) {
			audioClipService.startPlay();
			audioClipService.setPlayer(videoPlayer);
		} else {
			bindService(new Intent(this, AudioClipService.class), audioConnection, BIND_AUTO_CREATE);
		}
	}

	private synchronized void startVoiceService() {
		if (voiceClipService != null) {
			voiceClipService.startPlay();
			voiceClipService.setPlayer(videoPlayer);
		} else {
			bindService(new Intent(this, VoiceClipService.class), voiceConnection, BIND_AUTO_CREATE);
		}
	}

	private synchronized void startFxService() {

		if (fxSoundService != null) {
			fxSoundService.startPlay();
			fxSoundService.setPlayer(videoPlayer);
		} else {
			bindService(new Intent(this, FxSoundService.class), fxConnection, BIND_AUTO_CREATE);
		}
	}

	private synchronized void stopAudioService() {
		// The field is cleared before unbinding, so a failed unbind still leaves the service
		// treated as stopped, and the next start binds again. Exceptions are only logged.
		if (audioClipService != null) {
			try {
				audioClipService.stopPlay();
				audioClipService = null;
				unbindService(audioConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void stopVoiceService() {
		if (voiceClipService != null) {
			try {
				voiceClipService.stopPlay();
				voiceClipService = null;
				unbindService(voiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void stopFxService() {
		if (fxSoundService != null) {
			try {
				fxSoundService.stopPlay();
				fxSoundService = null;
				unbindService(fxConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void startAllServices() {
		startAudioService();
		startVoiceService();
		startFxService();
	}

	private synchronized void stopAllServices() {
		stopAudioService();
		stopVoiceService();
		stopFxService();
	}

	private synchronized void pauseAllServices() {
		if (audioClipService != null) {
			audioClipService.pausePlay();
		}
		if (voiceClipService != null) {
			voiceClipService.pausePlay();
		}
		if (fxSoundService != null) {
			fxSoundService.pausePlay();
		}
	}

	// Syncs the sound services to the player position, then starts (0) or pauses (1) them.
	private synchronized void syncServices(int cmd) {
		if (audioClipService != null) {
			audioClipService.syncPlay((int) (videoPlayer.getPlayTime() * 1000), videoPlayer.isPlaying());
		}
		if (voiceClipService != null) {
			voiceClipService.syncPlay((int) (videoPlayer.getPlayTime() * 1000), videoPlayer.isPlaying());
		}
		if (fxSoundService != null) {
			fxSoundService.syncPlay((int) (videoPlayer.getPlayTime() * 1000), videoPlayer.isPlaying());
		}
		switch (cmd) {
			case 0:
				startAllServices();
				break;
			case 1:
				pauseAllServices();
				break;
			default:
				break;
		}
	}

	private int currentMode;

	@Override
	protected void onPause() {
		super.onPause();
		Logger.logInfo("VIDEOEDIT", "EditorActivity onPause");
		canShowDialogs = false;
		isReversed = true;
		SystemMemoryInfo.logMemory("EditorActivity onPause before:");
		MobclickAgent.onPause(this);
		// Nothing is released or paused while exporting, so the export keeps running in the
		// background.
		if (!isExporting) {
			// In this state the player is torn down completely and removed from the view. In the
			// other branch it is only paused, and hasChanges2 records whether it had been playing.
			if (isExporting2) {
				if (videoPlayer != null) {
					releasePlayer();
					glContainer.removeView(videoPlayer.getView());
					videoPlayer.release();
					videoPlayer = null;
				}
				playButton.setVisibility(View.GONE);
			} else {
				if (videoPlayer != null && videoPlayer.isPlaying()) {
					hasChanges2 = true;
					videoPlayer.pause();
					videoPlayer.pauseRender();
					pauseAllServices();
				} else {
					hasChanges2 = false;
				}
			}
			try {
				if (wakeLock != null) {
					// Releasing a wake lock that is not held throws, hence the isHeld check; any
					// other failure is only logged.
					if (wakeLock.isHeld())
						wakeLock.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (videoPlayer != null) {
				videoPlayer.setRenderEnabled(false);
				if (isFinishing() || isPlaying) {
					videoPlayer.release();
				}
			}
			SystemMemoryInfo.logMemory("EditorActivity onPause after:");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver listens only for "ad_install_watermark". It is registered on every start.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ad_install_watermark");
		registerReceiver(mMessageReceiver, intentFilter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private boolean ignoreToolClicks;

	@Override
	public void onResume() {
		super.onResume();
		FxConfig.resumeOnLoad = false;
		ignoreToolClicks = false;
		VideoEditorApplication.getInstance().editorActivity = this;
		Logger.logInfo("TimeTag", "EditorActivity.onResume begin");
		Logger.logInfo("EditorActivity", "onResume=====");
		SystemMemoryInfo.logMemory("EditorActivity onResume before:");
		MobclickAgent.onResume(this);
		if (!isExporting) {
			// This acquire is matched by the release in onPause; both are skipped during export.
			if (wakeLock != null)
				wakeLock.acquire();
			// Playback auto-resumes only when both indices are non-zero, no export state is set,
			// nothing is modified and the editor was not entered from the chooser.
			if (currentToolIndex != 0 && exportHeight2 != 0 && !isExporting2 && !isModified && !EditorChooseActivityTab.fromEditor) {
				if ((mExportDialog != null) && mExportDialog.isShowing()) {
				} else {
					if (clipManager == null && videoPlayer != null) {
						videoPlayer.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
						clipManager = new EditorController(this, videoPlayer, uiHandler2);
					}
					// If the progress dialog is still showing, playback is not restarted behind
					// it.
					if (progressDialog != null && progressDialog.isShowing()) {
						isFirstLaunch = false;
					} else {
						isFirstLaunch = true;
					}
					if (!isExporting) {
						if (isFirstLaunch) {
							if (!videoPlayer.isPlaying()) {
								togglePlayback(videoPlayer.isPlaying(), true);
							}
						}
					}
				}
			}
			if (videoPlayer != null) {
				videoPlayer.setRenderEnabled(true);
			}
			// A modified project restarts playback if the player is stopped, then the flag is
			// cleared so this happens once.
			if (isModified) {
				if (videoPlayer != null) {
					if (!videoPlayer.isPlaying()) {
						togglePlayback(videoPlayer.isPlaying(), true);
					}
				}
				isModified = false;
			}

			SystemMemoryInfo.logMemory("EditorActivity onResume after:");
			Logger.logInfo("TimeTag", "EditorActivity.onResume end");
		}
	}

	/**
	 * Playback state messages on channels 6 to 9 refresh the player; all other channels are
	 * ignored.
	 */
	private class PlaybackStateListener implements MessageListener {
		@Override
		public void onMessage(BusMessage msg) {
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

}
