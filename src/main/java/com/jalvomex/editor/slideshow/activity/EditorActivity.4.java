package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.entity.ThirdPartCompressHelper;
import com.jalvomex.editor.slideshow.entity.ThirdPartGalleryHelper;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;
import hl.productor.player.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    public static int editorState;
    public static Context appContext;
    public static int[] musicTitleRes = {R.string.music_preload_loacal,
            R.string.effectnone};
    public static Intent lastIntent = null;
    private int selectedPosition;
    private String mediaType;
    private LinearLayout musicTipLayout;
    private TextView soundTitleText;
    private TextView musicVolumeText;
    private SeekBar volumeSeekBar;
    int touchMode;
    private AudioClipService audioClipService;
    private VideoPlayer videoPlayer;
    private MediaDatabase mediaDatabase;
    Dialog activeDialog;
    private int exportWidth;
    float touchDownX;
    float touchDownY;
    final Handler uiHandler2;

	protected boolean handleStartIntent() {
        PushAgent.getInstance(this).onAppStart();
		Intent intent = getIntent();
		mediaType = "image/video";
		String action;
		if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
			mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("momentImages");
            updateSoundVolumeView(mediaDatabase.getFxThemeU3DEntity());
			return true;

		} else if ((action = intent.getAction()) == null) {
			return finishWithFailure();

		} else if (action.equals("com.jalvomex.editor.slideshow.param.action.THIRD_PART_EDIT")) {
            MobclickAgent.onEvent(appContext, "THIRD_PART_EDIT_ACTION");
			try {
				Bundle bundle = intent.getBundleExtra("com.jalvomex.editor.slideshow.param.data");
				if (bundle == null) {
					return finishWithFailure();
				}

				bundle.getString("com.jalvomex.editor.slideshow.param.back_result_action");
				String packageName = bundle.getString("com.jalvomex.editor.slideshow.param.package_name");
				ArrayList<String> filesPath = bundle.getStringArrayList("com.jalvomex.editor.slideshow.param.input_files_path");
				String outputDirPath = bundle.getString("com.jalvomex.editor.slideshow.param.output_dir_path");
				String outputFileName = bundle.getString("com.jalvomex.editor.slideshow.param.output_file_name");
				String tempPathBase = bundle.getString("com.jalvomex.editor.slideshow.param.temp_dir_path");
				bundle.getBundle("com.jalvomex.editor.slideshow.param.reback_extra_bundle");

                if(packageName!=null && packageName.equalsIgnoreCase("com.thinkyeah.galleryvault")) {
                    MobclickAgent.onEvent(appContext, "GALLERYVAULT_THIRD_PART_EDIT_ACTION");
                }
				if (filesPath == null || filesPath.size() == 0) {
					return finishWithFailure();
				}

				if (outputDirPath == null) {
					outputDirPath = FileManager.getOutputDir(3);

				} else {
					String temp = FileUtil.getValidDirPath(outputDirPath);
					if (temp != null && temp.equalsIgnoreCase(outputDirPath) == false) {
						bundle.putString("com.jalvomex.editor.slideshow.param.output_dir_path", temp);
					}
					outputDirPath = temp;
				}

				FileUtil.makeDirs(outputDirPath);

				if (tempPathBase == null) {
					tempPathBase = FileManager.getTempDir();
				}
				FileUtil.makeDirs(tempPathBase);

				mediaDatabase = new MediaDatabase(outputDirPath, tempPathBase);

                VideoEditorApplication.getInstance().thirdPartEditBundle = bundle;

                mediaType = "image/video";

				String status = "video export ok";
				int opreateStatus = 1;
				for (String filePath : filesPath) {
					Logger.logInfo("EditorActivity", "inputPath:" + filePath);
					if (filePath == null) {
						continue;
					}

					if (FileUtil.isFileExist(filePath) == false) {
						continue;
					}

                    if(Tools.isUnsupportedFormat(filePath)){
                        EdToastUtil.showToast(R.string.unregnizeformat);
                        if(ThirdPartCompressHelper.isCompressAppInstalled(appContext)) {
                            if(filesPath.size()>1) {
                                MobclickAgent.onEvent(appContext,"NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");
                            }else {
                                MobclickAgent.onEvent(appContext,"NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                            }
                            Intent lauchIntent=new Intent();
                            lauchIntent.setPackage("com.jalvomex.editor.videocompress");
                            startActivity(lauchIntent);
                            finish();
                        }else {
                            if(filesPath.size()>1) {
                                MobclickAgent.onEvent(appContext,"NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
                            }else {
                                MobclickAgent.onEvent(appContext,"NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                            }
                            VideoEditorApplication.getInstance().openUrl(appContext, "https://goo.gl/uWPD21");
                        }
                        return false;
                    }
					if (FxConfig.frameSkip == 0) {
						VideoEditorApplication application = (VideoEditorApplication) getApplicationContext();
						application.initFxConfig();
					}

					boolean isList4KUnSupport = FileUtil.isFileBlocked(appContext, filePath, false);
					if (isList4KUnSupport) {
						return finishWithFailure();
					}

					int result = mediaDatabase.addClip(filePath, mediaType, true);
					switch (result) {
						case 0:
							break;

						case 1: {
							EdToastUtil.showToast(R.string.too_big_video);
							opreateStatus = -2;
							status = "video export error, video is too big";
						}
						break;

						case 2: {
                            EdToastUtil.showToast(R.string.unregnizeformat);
                            opreateStatus = -4;
                            status = "video export error,unsupported video format";
                            MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
						}
						break;

						case 3: {
                            EdToastUtil.showToast(R.string.unregnizeformat);
                            opreateStatus = -4;
                            status = "video export error,unsupported video format";
                            MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                        }
						break;

						case 4: {
							opreateStatus = -4;
							status = "video export error,unsupported video format";
							EdToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
						}
						break;

						case 5: {
                            EdToastUtil.showToast(R.string.add_video_format, -1, 1);
                            opreateStatus = -4;
                            status = "video export error,unsupported video format";
                        }
						break;

						case 6: {
							EdToastUtil.showToast(R.string.too_big_video);
							opreateStatus = -2;
							status = "video export error, video is too big";
                        }
						break;

						default: {
                        } break;
					}
				}

				if (opreateStatus != 1) {
					ThirdPartGalleryHelper.returnToThirdPartApp(EditorActivity.this, outputDirPath + File.separator + outputFileName
							, opreateStatus, status);
					finish();
                    ThirdPartGalleryHelper.resetThirdPartSession(appContext);
				}

				if (mediaDatabase.getClipArray().size() > 0) {
					return true;

				} else {
					return finishWithFailure();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else if (action.equals(Intent.ACTION_SEND) ||
				   action.equals(Intent.ACTION_SEND_MULTIPLE) ||
				   action.equals(Intent.ACTION_EDIT)){

			if(action.equals(Intent.ACTION_SEND)){
                MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_SEND_ALL");
            }else {
                MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_EDIT");
			}

			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
				try {
					ArrayList<Uri> shareArrayList = new ArrayList<Uri>();
					if(action.equals(Intent.ACTION_SEND_MULTIPLE)){
                        MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
                        shareArrayList  = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
					} else {
                        MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_SEND");
						Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
						if (uri != null) {
							shareArrayList.add(uri);
						}
					}

					if (shareArrayList != null && shareArrayList.size() != 0) {
						String outputDirPath = FileManager.getOutputDir(3);
						String tempDirPath = VideoEditorApplication.getTempDirPath();
						File outputDir = new File(outputDirPath);
						if (!outputDir.exists()) {
							outputDir.mkdirs();
						}
						mediaDatabase = new MediaDatabase(outputDirPath, tempDirPath);

						for (Uri uri : shareArrayList) {
							String sendPath = FileUtil.getPathFromUri(appContext, uri);
                            Logger.logInfo("EditorActivity", "sendPath-->" + sendPath);
							if (sendPath == null) {
								Logger.logWarning("EditorActivity", "intent.getDataString is null!222");
								if(uri.toString().contains("file://")) {
                                    sendPath = uri.getPath();
								}
								if (sendPath == null) {
									continue;
								}
							}
                            if(Tools.isUnsupportedFormat(sendPath)){
                                EdToastUtil.showToast(R.string.unregnizeformat);
                                if(ThirdPartCompressHelper.isCompressAppInstalled(appContext)) {
                                    if(shareArrayList.size()>1) {
                                        MobclickAgent.onEvent(appContext,"NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");
                                    }else {
                                        MobclickAgent.onEvent(appContext,"NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                                    }
                                    Intent lauchIntent=new Intent();
                                    lauchIntent.setPackage("com.jalvomex.editor.videocompress");
                                    startActivity(lauchIntent);
                                    finish();
                                }else {
                                    if(shareArrayList.size()>1) {
                                        MobclickAgent.onEvent(appContext,"NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
                                    }else {
                                        MobclickAgent.onEvent(appContext,"NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                                    }
                                    VideoEditorApplication.getInstance().openUrl(appContext, "https://goo.gl/uWPD21");
                                }
                                return false;
                            }

							boolean isList4KUnSupport = FileUtil.isFileBlocked(appContext, sendPath, false);
							if (isList4KUnSupport) {
								return finishWithFailure();
							}

							if (FxConfig.frameSkip == 0) {
								VideoEditorApplication application = (VideoEditorApplication) getApplicationContext();
								application.initFxConfig();
							}

							int result = mediaDatabase.addClip(sendPath, mediaType, true);
							switch (result) {
								case 1: {
									EdToastUtil.showToast(R.string.too_big_video);
								}
								break;

								case 2: {
                                    EdToastUtil.showToast(R.string.unregnizeformat);
                                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                }
								break;

								case 3: {
                                    EdToastUtil.showToast(R.string.unregnizeformat);
                                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                }
								break;

								case 4: {
									EdToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
								}
								break;

								case 5: {
									if ("image".equals(mediaType)) {
										EdToastUtil.showToast(R.string.add_video_format, -1, 1);
									} else {
										if ("video".equals(mediaType)) {
											EdToastUtil.showToast(R.string.add_video_format, -1, 1);
										}
									}
								}
								break;

								case 6: {
									show4kProDialog();
								}
								return false;

								default: {
								}
							}
						}

						if (mediaDatabase.getClipArray().size() > 0) {
							return true;
						} else {
							return finishWithFailure();
						}

					} else {
						return finishWithFailure();
					}
				} catch (Exception e) {
					Logger.logWarning("EditorActivity",e.toString());
				}

			} else if ((bundle == null || !bundle.containsKey(Intent.EXTRA_TEXT))
					&& intent.getData() != null && intent.getData().getPath() != null) {

				String sendPath = FileUtil.getPathFromUri(appContext, intent.getData());
				if (sendPath == null) {
					return finishWithFailure();
				}

				String outputDirPath = FileManager.getOutputDir(3);
				String tempDirPath = VideoEditorApplication.getTempDirPath();

				File outputDir = new File(outputDirPath);
				if (!outputDir.exists()) {
					outputDir.mkdirs();
				}

				mediaDatabase = new MediaDatabase(outputDirPath, tempDirPath);
				boolean isList4KUnSupport = FileUtil.isFileBlocked(appContext, sendPath, false);
				if (isList4KUnSupport) {
					return finishWithFailure();
				}

				if (FxConfig.frameSkip == 0) {
					VideoEditorApplication application = (VideoEditorApplication) getApplicationContext();
					application.initFxConfig();
				}

				int result = mediaDatabase.addClip(sendPath, mediaType, true);
				switch (result) {
					case 0: {
						return true;
					}

					case 1: {
						EdToastUtil.showToast(R.string.too_big_video);
					}
					return finishWithFailure();

					case 2: {
                        EdToastUtil.showToast(R.string.unregnizeformat);
                        MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    }
					return finishWithFailure();

					case 3: {
                        EdToastUtil.showToast(R.string.unregnizeformat);
                        MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    }
					return finishWithFailure();

					case 4: {
						EdToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
					}
					return finishWithFailure();

					case 5: {
						if ("image".equals(mediaType)) {
							EdToastUtil.showToast(R.string.add_video_format, -1, 1);
						} else {
							if ("video".equals(mediaType)) {
								EdToastUtil.showToast(R.string.add_video_format, -1, 1);
							}
						}
					}
					return finishWithFailure();

					case 6: {
                        show4kProDialog();
					}
					return false;

					default: {
					}
				}
			}

			EdToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
			return finishWithFailure();

		} else if (action.equals(Intent.ACTION_VIEW)) {
			Uri uri  = intent.getData();
			if (uri == null) {
				return finishWithFailure();
			}

            MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_VIEW");
			String filePath = FileUtil.getPathFromUri(appContext, uri);
			if (filePath == null) {
				Logger.logWarning("EditorActivity", "intent.getDataString is null!222");
				if(filePath == null && uri.toString().contains("file://")) {
					filePath = uri.getPath();
				}
				if (filePath == null) {
					return finishWithFailure();
				}
			}
			if(Tools.isUnsupportedFormat(filePath)){
                EdToastUtil.showToast(R.string.unregnizeformat);
                if(ThirdPartCompressHelper.isCompressAppInstalled(appContext)) {
                    MobclickAgent.onEvent(appContext,"NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");

                    Intent lauchIntent=new Intent();
                    lauchIntent.setPackage("com.jalvomex.editor.videocompress");
                    startActivity(lauchIntent);
                    finish();
                }else {
                    MobclickAgent.onEvent(appContext,"NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                    VideoEditorApplication.getInstance().openUrl(appContext, "https://goo.gl/uWPD21");
                }
                return false;
            }
			String outputDirPath = FileManager.getOutputDir(3);
			String tempDirPath = VideoEditorApplication.getTempDirPath();

			File outputDir = new File(outputDirPath);
			if (!outputDir.exists()) {
				outputDir.mkdirs();
			}

			mediaDatabase = new MediaDatabase(outputDirPath, tempDirPath);
			boolean isList4KUnSupport = FileUtil.isFileBlocked(appContext, filePath, false);
			if (isList4KUnSupport) {
				return finishWithFailure();
			}

			if (FxConfig.frameSkip == 0) {
				VideoEditorApplication application = (VideoEditorApplication) getApplicationContext();
				application.initFxConfig();
			}

			int result = mediaDatabase.addClip(filePath, mediaType, true);
			switch (result) {
				case 0: {
					return true;
				}

				case 1: {
					EdToastUtil.showToast(R.string.too_big_video);
				} return finishWithFailure();

				case 2: {
                    EdToastUtil.showToast(R.string.unregnizeformat);
                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                }
				return finishWithFailure();

				case 3: {
                    EdToastUtil.showToast(R.string.unregnizeformat);
                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                }
				return finishWithFailure();

				case 4: {
					EdToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
				}
				return finishWithFailure();

				case 5: {
					if ("image".equals(mediaType)) {
						EdToastUtil.showToast(R.string.add_video_format, -1, 1);
					} else {
						if ("video".equals(mediaType)) {
							EdToastUtil.showToast(R.string.add_video_format, -1, 1);
						}
					}
				}
				return finishWithFailure();

				case 6: {
                    show4kProDialog();
				}
				return false;

				default: {
				}
			}

			EdToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
			return finishWithFailure();
		}

		EdToastUtil.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
		return finishWithFailure();
	}

    private boolean finishWithFailure() {
        VideoEditorApplication.exitActivity(this);
        return false;
    }

    private void initVolumeControls() {
        musicTipLayout = (LinearLayout) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.conf_ln_seek_volume);
        soundTitleText = (TextView) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.conf_volume_video);
        musicVolumeText = (TextView) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.conf_volume_music);
        volumeSeekBar = (SeekBar) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.conf_volume_seek);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {

                JSONObject obj = new JSONObject();
                try {
                    obj.put("\u767e\u5206\u767e", exportWidth + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsHelper.logEventWithParams("\u8c03\u8282\u97f3\u4e50\u4e0b\u7684\u97f3\u91cf\u767e\u5206\u6bd4", obj);
                MobclickAgent.onEvent(EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
                reloadClips();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int bfb = 100 - progress;
                exportWidth = bfb;
                if (progress == 100) {
                    volumeSeekBar.setProgress(progress - 1);
                } else {
                    soundTitleText.setText(progress + "%");
                    musicVolumeText.setText(bfb + "%");
                    if (FxConfig.multiMusicEnabled) {
                        // only the sound playing at the current position takes the new video volume
                        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                        if (soundList != null && videoPlayer != null) {
                            for (int i = 0, size = soundList.size(); i < size; i++) {
                                SoundEntity soundEntity = soundList.get(i);
                                int time = (int) (videoPlayer.getRenderTime() * 1000.0f);
                                if (soundEntity != null && soundEntity.gVideoStartTime <= time && soundEntity.gVideoEndTime >= time) {
                                    soundEntity.musicset_video = progress;
                                    break;
                                }
                            }
                        }
                    } else {
                        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                        if (soundList != null) {
                            for (int i = 0, size = soundList.size(); i < size; i++) {
                                SoundEntity soundEntity = soundList.get(i);
                                if (soundEntity != null) {
                                    soundEntity.musicset_video = progress;
                                }
                            }
                        }
                        ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                        if (voiceList != null) {
                            for (int i = 0, size = voiceList.size(); i < size; i++) {
                                SoundEntity soundEntity = voiceList.get(i);
                                if (soundEntity != null) {
                                    soundEntity.musicset_video = progress;
                                }
                            }
                        }
                    }

                    if(audioClipService!=null){
                        audioClipService.setVolume(bfb / 100.0f, bfb / 100.0f);
                    }
                    if (fromUser && progress == 0) {
                        MobclickAgent.onEvent(EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
                        EdToastUtil.showToast(R.string.video_mute_tip);
                    }

                    Message msg = new Message();
                    msg.what = 44;
                    uiHandler2.sendMessage(msg);
                }
            }
        });
    }

    private class PlaybackStateListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            switch (message.getChannel()) {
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
