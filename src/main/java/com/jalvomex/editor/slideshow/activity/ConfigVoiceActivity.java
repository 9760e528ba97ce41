/*
 * Lets the user record voice-overs or add audio files onto a slideshow project's timeline while a
 * preview plays. onCreate reads the MediaDatabase from the intent and keeps a deep copy of its
 * voice list. The first window-focus call builds the VideoPlayer and EditorController in
 * initPreviewPlayer. Both controller and player report to PreviewHandler, which moves the timeline
 * and refreshes the controls. A recording starts on the add button: a background thread ticks
 * every recordStepMsec, the handler grows the new clip, and stateDoneCode stops the recorder. A
 * bound VoiceClipService plays the voice entries in step with the player, and finishEditing
 * returns the database with result code 6.
 */
package com.jalvomex.editor.slideshow.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.AudioRecordUtil;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PopupWindowHelper;
import com.jalvomex.editor.slideshow.tool.VoiceTimelineView;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.PermissionUtil;
import com.jalvomex.editor.slideshow.util.SerializationUtil;
import com.jalvomex.editor.slideshow.util.TimeUtil;

import hl.productor.player.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

public class ConfigVoiceActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, VoiceTimelineView.OnTimelineListener {
  final int modeCode = 1;
  private final String tag = "ConfigVoiceActivity";
  /**
   * Static, so the value outlives this instance: onCreate uses it as the fallback editor size,
   * initPreviewPlayer refreshes it from the player view, and finishEditing sends it back.
   */
  private static int glWidthConfig;
  private static int glHeightConfig;
  public static int glWidthEditor = 0;
  public static int glHeightEditor = 0;
  public static boolean autoPlayEnabled = true;
  private LinearLayout volumeSeekLayout;
  private ImageView musicVolumeIcon;
  private TextView textLength;
  private TextView seekTimeText;
  private SeekBar volumeSeekBar;
  private TextView musicVolumeText;
  private TextView videoVolumeText;

  /**
   * Total project length in milliseconds, set by the runnable posted in initPreviewPlayer; while
   * it is zero seekPreviewToMsec does nothing.
   */
  private int videoMsecDuration;
  private int editorClipIndex;
  /**
   * Last non-zero musicset_video seen by the mute button, written back when the mute is undone.
   */
  private int savedMusicVolume = 0;

  private EditorController clipManager;
  private VoiceTimelineView timelineView;
  private ImageButton addMusicButton;
  private ImageButton deleteMusicButton;
  private Button addAudioButton;
  private Button muteButton;
  private Button durationButton;
  private FrameLayout previewFrame;
  private Button previewButton;
  private VideoPlayer videoPlayer;
  private FrameLayout previewContainer;
  private RelativeLayout openGlContainer;
  private Handler previewHandler;
  private Handler timelineHandler;
  private MediaDatabase mediaDatabase;
  /**
   * Deep copy taken in onCreate; finishEditing(false) puts it back into the database so discarded
   * edits are not returned.
   */
  private ArrayList<SoundEntity> originalVoiceList;
  private SoundEntity currentSound;
  /**
   * These three values are both record states and PreviewHandler message codes, so they must stay
   * distinct from the handler's other codes 3, 0, 26, 8 and 44.
   */
  private final int stateIdleCode = 0x999;
  private final int stateRecordingCode = 0x99a;
  private final int stateDoneCode = 0x99b;
  /**
   * Written on the main thread and polled by the recording thread in startRecording to decide when
   * its loop ends.
   */
  private int recordState = stateIdleCode;
  private int recordTimeMsec;
  /**
   * Length of one recording tick: the thread sleeps this long per step, and each
   * stateRecordingCode message extends the clip by the same amount.
   */
  private int recordStepMsec = 100;
  /**
   * Set when the recorder starts; stateDoneCode subtracts it from System.currentTimeMillis() to
   * get the take length passed to finishRecording.
   */
  private long recordStartTime = 0;
  /**
   * Timeline position where the take began; a take that is too short rewinds timeline and preview
   * back here.
   */
  private int recordStartMsec;
  /**
   * True while recording has muted the preview's own audio; onRecordFinished clears it and
   * unmutes.
   */
  private boolean videoMuted = false;
  private VoiceClipService voiceService = null;
  private Toolbar toolbar;
  private boolean restarted;
  int lastClipIndex = -1;
  /**
   * Position in seconds handed over by the editor, used on first focus to place player, timeline
   * and time label.
   */
  private float editorRenderTime = 0.0f;
  public boolean soundListDirty = false;
  private int popupDelayMs = 0;
  private boolean firstTimeUpdate = true;
  /**
   * Set by any change to a sound; when true, back press asks whether to save instead of leaving at
   * once.
   */
  private Boolean hasUnsavedChanges = false;
  private boolean saveRequested = false;
  /**
   * Screen width is also used as the preview height in initViews, which makes the preview area
   * square.
   */
  public static int screenWidth;
  public static int screenHeight;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_conf_voice);

    Intent intentIn = getIntent();
    // The caller's serialized project; every edit here is made on this object in place.
    mediaDatabase = (MediaDatabase) intentIn.getSerializableExtra("serializableImgData");
    // Falls back to the static size from an earlier run when the extra is absent.
    glWidthEditor = intentIn.getIntExtra("glWidthEditor", glWidthConfig);
    glHeightEditor = intentIn.getIntExtra("glHeightEditor", glHeightConfig);
    editorRenderTime = intentIn.getFloatExtra("editorRenderTime", 0.0f);
    editorClipIndex = intentIn.getIntExtra("editorClipIndex", 0);
    originalVoiceList = new ArrayList<SoundEntity>();
    // A deep copy, so later edits to voice entries do not reach the snapshot that cancel restores.
    if (mediaDatabase.getVoiceList() != null) {
      originalVoiceList.addAll(SerializationUtil.deepCopyList(mediaDatabase.getVoiceList()));
    }
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    // initViews creates previewHandler; initHandler then creates timelineHandler, which is only
    // attached to the timeline in initPreviewPlayer.
    initViews();
    initHandler();
    // Invalid entries are dropped before the timeline or the voice service read the list.
    removeInvalidVoices();
    popupDelayMs = getResources().getInteger(R.integer.popup_delay_time);

  }

  /**
   * The timeline sends message 10 through this handler to get redrawn on the main thread.
   */
  private void initHandler() {
    timelineHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 10:
            timelineView.invalidate();
            break;
        }
      }
    };
  }

  /**
   * Removes voice entries whose end is not after their start, or whose duration is under 1000 ms.
   * For example, start 5000 and end 5000 is removed, and so is a duration of 800. The loop runs
   * backwards, so removing index i never shifts an entry not yet visited. Called in onCreate,
   * before each recording and after each finished take.
   */
  private void removeInvalidVoices() {
    if (mediaDatabase != null) {
      ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
      if (voiceList != null) {
        for (int i = voiceList.size() - 1; i >= 0; i--) {
          SoundEntity sound = voiceList.get(i);
          if (sound.gVideoEndTime <= sound.gVideoStartTime || sound.duration < 1000) {
            voiceList.remove(i);
          }
        }
      }
    }
  }

  /**
   * Puts the player back into play state 4 with recording mode on. Through the handler it unmutes
   * the preview if recording had muted it. The state check moves recordState to done and sends
   * stateDoneCode once; a second call finds the state already done and sends nothing.
   */
  private void onRecordFinished() {
    videoPlayer.setPlayState(4);
    videoPlayer.setRecordingMode(true);
    previewHandler.post(new Runnable() {
      @Override
      public void run() {
        if (videoMuted) {
          videoMuted = false;
          videoPlayer.pause();
          previewButton.setVisibility(View.VISIBLE);
          Logger.logInfo("setVideoVol", "ConfigVoiceActivity.setOnTouchListener ACTION_UP mute:false");
          videoPlayer.setAudioMuted(false, true);
        }
      }
    });
    if (recordState == stateRecordingCode) {
      Logger.logInfo(tag, "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---111");
      recordState = stateDoneCode;
      previewHandler.sendEmptyMessage(stateDoneCode);
    }
  }

  /**
   * Binds the views and listeners. The add button, the volume bar and the delete button start
   * disabled. The runnable queued in initPreviewPlayer enables volume and delete, and
   * updateVoiceControls enables the add button.
   */
  private void initViews() {
    previewFrame = (FrameLayout) findViewById(R.id.conf_preview_container);
    // Height set to the screen width, so the preview frame is square.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
    previewFrame.setLayoutParams(layoutParams);
    previewButton = (Button) findViewById(R.id.conf_btn_preview);
    previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);
    muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
    muteButton.setVisibility(View.INVISIBLE);
    textLength = (TextView) findViewById(R.id.conf_text_length);
    seekTimeText = (TextView) findViewById(R.id.conf_text_seek);
    timelineView = (VoiceTimelineView) findViewById(R.id.conf_timeline_view);
    addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
    deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
    addAudioButton = (Button) findViewById(R.id.conf_add_audio);
    openGlContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
    volumeSeekLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
    videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
    musicVolumeIcon = (ImageView) findViewById(R.id.conf_volume_music_label);
    musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
    musicVolumeIcon.setImageResource(R.drawable.ic_sound_volumn);
    volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
    ControlClickListener clickListener = new ControlClickListener();
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(getResources().getText(R.string.toolbox_sound));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationIcon(R.drawable.ic_cross_white);
    previewFrame.setOnClickListener(clickListener);
    previewButton.setOnClickListener(clickListener);

    deleteMusicButton.setOnClickListener(clickListener);
    addAudioButton.setOnClickListener(clickListener);
    muteButton.setOnClickListener(clickListener);
    volumeSeekBar.setOnSeekBarChangeListener(this);
    addMusicButton.setEnabled(false);
    volumeSeekBar.setEnabled(false);
    deleteMusicButton.setEnabled(false);
    // The add button toggles: a press with recordToggled false starts a take or asks for the
    // microphone permission, and the next press finishes the take.
    addMusicButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (videoPlayer != null) {

          // No more than 50 voice entries are allowed per project.
          if (mediaDatabase != null && mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() >= 50) {
            EdToastUtil.showToast(R.string.tip_config_sound_add_count_50);
            return;
          }

          if (!recordToggled) {
            // Without the permission, request code 1 is sent and nothing is recorded on this
            // press; recordToggled is still set, so the next press takes the finish branch.
            if (PermissionUtil.hasPermission(ConfigVoiceActivity.this, Manifest.permission.RECORD_AUDIO)) {
              startRecording();
            } else {
              ActivityCompat.requestPermissions(ConfigVoiceActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
            recordToggled = true;
            // Passing true installs a touch listener that consumes every event, which locks the
            // timeline while recording.
            if (recordState == stateRecordingCode) {
              setTimelineTouchEnabled(true);
            }
          } else {
            recordToggled = false;
            onRecordFinished();
            if (recordState != stateRecordingCode) {
              setTimelineTouchEnabled(false);
            }
          }
        }
      }
    });
    // Handles messages from the player, the controller and the recording thread; created here,
    // before any of them exists.
    previewHandler = new PreviewHandler();
    timelineView.setOnTimelineListener(this);
    seekTimeText.setText(SystemUtility.getTimeMinSecFormt(0));

    durationButton = (Button) findViewById(R.id.bt_duration_selection);
    durationButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showDurationDialog();
      }
    });
  }

  /**
   * onTouch returning true consumes the event, so the timeline's own touch handling never runs:
   * true locks it and false lets touches through again. Each call replaces the previous listener.
   */
  private void setTimelineTouchEnabled(final boolean enabled) {
    timelineView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return enabled;
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    int id = item.getItemId();
    // The toolbar's up arrow follows the same save-or-discard path as the back key.
    if (id == android.R.id.home) {
      onBackPressed();
    } else if (id == R.id.action_next_tick) {
      finishEditing(true);
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /**
   * True from the press that starts a take until the press that ends it; stateDoneCode also resets
   * it.
   */
  private boolean recordToggled;

  /**
   * Starts a take at the player's current position. addRecordSound reserves a new entry on the
   * timeline and returns null when there is no free gap. In that case a toast is shown and an
   * analytics event records the duration, the cursor and every voice range. Otherwise the recorder
   * starts, and its return code either removes the reserved entry or starts the tick thread and
   * plays the preview.
   */
  void startRecording() {
    removeInvalidVoices();
    if (recordState != stateRecordingCode) {
      int clip_index = clipManager.getClipIndex(videoPlayer.getRenderTime());
      float render_time = videoPlayer.getRenderTime();
      // The timeline follows the render time in milliseconds, for example 12.34 s becomes 12340.
      timelineView.setTimelineByMsec((int) (render_time * 1000));
      ClipInfo clip = clipManager.getClipInfo(clip_index);
      currentSound = timelineView.addRecordSound(clip, true, true);
      if (currentSound == null) {
        EdToastUtil.showToast(R.string.timeline_not_space);
        try {
          // Builds a text such as "dura=30000 - cur=12000{g0=1000-g1=5000 | }" with one range per
          // voice entry. Any exception while building it is swallowed.
          String str = "dura=" + videoMsecDuration + " - cur=" + timelineView.getMsecForTimeline() + "{";
          for (int i = 0; i < mediaDatabase.getVoiceList().size(); i++) {
            SoundEntity sound = mediaDatabase.getVoiceList().get(i);
            str += "g0=" + sound.gVideoStartTime + "-g1=" + sound.gVideoEndTime + " | ";
          }
          str += "}";
          MobclickAgent.onEvent(this, "CONFIG_VOICE_NO_SPACE_NEW", str);
        } catch (Exception e) {
        }
      } else {
        // The player is paused before the recorder starts; playback resumes in the runnable posted
        // below.
        videoPlayer.pause();
        int tipStringId = AudioRecordUtil.startRecording(this);
        recordStartTime = TimeUtil.currentTime();
        recordStartMsec = timelineView.getMsecForTimeline();
        // Return codes 0 to 3 each remove the entry just reserved, so a failed start leaves the
        // timeline unchanged; codes 0, 2 and 3 also show a toast.
        switch (tipStringId) {
          case 0:
            EdToastUtil.showToast(R.string.unvailable_sd);
            timelineView.removeSound(currentSound, true);
            break;
          case 1:
            timelineView.removeSound(currentSound, true);
            break;
          case 2:
            EdToastUtil.showToast(R.string.disallow_record_tips);
            timelineView.removeSound(currentSound, true);
            break;
          case 3:
            EdToastUtil.showToast(R.string.audio_exception);
            timelineView.removeSound(currentSound, true);
            break;
          default:
            Logger.logInfo(tag, "ConfigVoiceActivity.setOnTouchListener RECORD_ING---111");
            // Set before the thread starts, so the loop condition holds on its first check.
            recordState = stateRecordingCode;
            timelineView.markRecording();

            videoPlayer.setPlayState(7);
            videoPlayer.setRecordingMode(false);
            // Counts recorded time by steps, not by reading the player. It starts at the current
            // render time and adds recordStepMsec after each sleep, sending one stateRecordingCode
            // per tick. For example, a start at 28000 with a 30000 ms project reaches 30000 after
            // 20 ticks, posts the finish and leaves the loop.
            new Thread(new Runnable() {
              public void run() {
                recordTimeMsec = (int) (videoPlayer.getRenderTime() * 1000);
                while (recordState == stateRecordingCode) {
                  Logger.logInfo(tag, "ConfigVoiceActivity.startRecord recording^^^ recordTime：" + recordTimeMsec + " videoMsecDuration:" + videoMsecDuration);
                  // Re-applied on every tick so the preview stays silent for the whole take.
                  videoPlayer.setAudioMuted(true, true);
                  // Reaching the project end asks the main thread to finish the take. The handler's
                  // stateDoneCode branch still does the actual stop and save on the main thread.
                  if (recordTimeMsec >= videoMsecDuration) {
                    previewHandler.post(new Runnable() {
                      @Override
                      public void run() {
                        // Rechecked on the main thread so that a take already finished by the
                        // handler or the button is not finished twice.
                        if (recordState == stateRecordingCode) {
                          recordState = stateDoneCode;
                          previewHandler.sendEmptyMessage(stateDoneCode);
                        }
                      }
                    });
                    break;
                  } else {
                    try {
                      Thread.sleep(recordStepMsec);
                      recordTimeMsec = recordTimeMsec + recordStepMsec;
                      int renderTime = (int) (videoPlayer.getRenderTime() * 1000);
                      Logger.logInfo(tag, "ConfigVoiceActivity.startRecord recording^^^ recordTime：" + recordTimeMsec + " renderTime:" + renderTime + " videoPos:" + videoPlayer.getRenderTime());
                      previewHandler.sendEmptyMessage(stateRecordingCode);
                    } catch (InterruptedException e) {
                      e.printStackTrace();
                    }
                  }
                }
              }
            }).start();

            // Runs after the current click handling returns. It mutes the preview, stores the
            // start render position and starts playback.
            previewHandler.post(new Runnable() {
              @Override
              public void run() {
                videoMuted = true;
                recordRenderMsec = (int) (videoPlayer.getRenderTime() * 1000);
                videoPlayer.play();
                previewButton.setVisibility(View.GONE);
                Logger.logInfo("setVideoVol", "ConfigVoiceActivity.setOnTouchListener ACTION_DOWN mute:true");
              }
            });
            // Runs right away, before the posted runnable, so the runnable's GONE is what remains
            // on screen.
            previewButton.setVisibility(View.VISIBLE);
        }

      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cleared so the too-short popup in stateDoneCode is not shown while the activity is paused.
    windowFocused = false;
    MobclickAgent.onPause(this);
    if (videoPlayer != null && videoPlayer.isPlaying()) {
      resumeAfterPause = true;
      videoPlayer.pause();
      videoPlayer.stopVideo();
      pauseVoicePlayback();
    } else {
      resumeAfterPause = false;
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    restarted = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    if (videoPlayer != null) {
      videoPlayer.setAudioMuted(false, true);
    }

    if (resumeAfterPause) {
      resumeAfterPause = false;
      previewHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          videoPlayer.play();
          startVoicePlayback();
          previewButton.setVisibility(View.GONE);
        }
      }, 800);
    }
  }

  /**
   * Once bound, the service gets the current voice list, starts playing and is tied to the player.
   * Later, voice timing is driven by updateTime calls from message 3.
   */
  private ServiceConnection voiceServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceDisconnected(ComponentName name) {
      voiceService = null;
      Logger.logInfo(tag, "onServiceDisconnected=============断开绑定============");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      Logger.logInfo(tag, "onServiceConnected=============绑定成功============");
      VoiceClipService.VoiceBinder binder = (VoiceClipService.VoiceBinder) service;
      voiceService = binder.getService();
      if (voiceService != null) {
        voiceService.setVoiceList(mediaDatabase.getVoiceList());
        Logger.logInfo(tag, "onServiceConnected====>" + timelineView.getMsecForTimeline());
        voiceService.play();
        voiceService.setPlayer(videoPlayer);
      }
    }
  };
  private boolean windowFocused = false;
  boolean resumeAfterPause = false;
  /**
   * Render position in milliseconds, stored when recording starts and again on each tick.
   */
  int recordRenderMsec = 0;
  int seekOffsetMsec = 0;
  int lastRecordedMsec = 0;
  int previousDuration = 0;
  int previousIndex = 0;
  float previewOffsetY = 0.0f;
  private float lastTouchY = 0.0f;

  /**
   * When the service is not bound yet, this only binds it, and playback starts later in
   * onServiceConnected. Both voice methods are synchronized on the activity.
   */
  private synchronized void startVoicePlayback() {
    if (voiceService != null) {
      voiceService.play();
      voiceService.setPlayer(videoPlayer);
    } else {
      bindVoiceService();
    }
  }

  private synchronized void pauseVoicePlayback() {
    if (voiceService != null) {
      voiceService.pause();
    }
  }

  /**
   * For a non-image clip, finds the position inside the source file: render time minus the clip's
   * timeline start plus its trim start. For example, render 12.5, clip start 10.0 and trim 2.0
   * give 4.5 s, seeked as 4510 ms. Seeks only past 0.1 s, then queues play. The clip index comes
   * from render_time, but the offset uses the player's current render time.
   */
  private void prepareClipPlayback(float render_time) {
    if (videoPlayer != null && clipManager != null) {
      int tmp_cur_clip_index = clipManager.getClipIndex(render_time);
      ArrayList<ClipInfo> clipList = clipManager.getTimeline().getClipList();
      if (clipList != null) {
        Logger.logInfo("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
        ClipInfo clip = clipList.get(tmp_cur_clip_index);
        if (clip.type != MediaType.Image) {
          final float seek_clip_time = videoPlayer.getRenderTime() - clip.gVideoClipStartTime + clip.trimStartTime;
          Logger.logInfo(tag, "prepared===" + videoPlayer.getRenderTime() + "===" + clip.gVideoClipStartTime + "===" + clip.trimStartTime);
          if (seek_clip_time > 0.1d) {
            previewHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                Logger.logInfo("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                videoPlayer.seekVideo((int) (seek_clip_time * 1000) + 10);
              }
            }, 0);
          }

          previewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (videoPlayer != null) {
                videoPlayer.play();
              }
            }
          }, 0);
        }
      }
    }
  }

  @Override
  public void onTimelineChanged(int msec) {
    int seek_render_time = timelineView.timelineToMsec((float) msec);
    Logger.logInfo(tag, "ConfigVoiceActivity onTimeline msec:" + seek_render_time + " timeline:" + msec);
    seekTimeText.setText(SystemUtility.getTimeMinSecFormt(seek_render_time));
    videoPlayer.setSeeking(true);
    seekPreviewToMsec(seek_render_time);
    if (videoPlayer.getPlayState() != -1) {
      videoPlayer.setPlayState(-1);
    }
  }


  @Override
  public void onSoundSelected(SoundEntity sound) {
    updateVoiceControls(currentSound, recordState);
  }


  @Override
  public void onTouchDown(VoiceTimelineView v) {
    if (videoPlayer != null && videoPlayer.isPlaying()) {
      videoPlayer.pause();
      pauseVoicePlayback();
      previewButton.setVisibility(View.VISIBLE);
    }
  }


  int pendingClipIndex = -1;
  private boolean seekPending = false;

  @Override
  public void onSeekRequested(boolean playing, float time) {
    updateVoiceControls(timelineView.getCurSoundEntity(), recordState);
    previewHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (voiceService != null) {
          voiceService.seekTo((int) (videoPlayer.getRenderTime() * 1000), videoPlayer.isPlaying());
        }
        videoPlayer.setSeeking(false);
      }
    }, 200);
  }

  /**
   * Sets the render time and, for a video clip, seeks its decoder: (time - clip start) in ms plus
   * the clip's trim start. For example, time 7.25, clip start 5.0 and trim 1500 give 2250 + 1500 =
   * 3750. Returns the clip index, or 0 when there is no player.
   */
  private int seekPreviewTo(float time) {
    int clip_index = 0;
    if (videoPlayer == null) {
      return clip_index;
    }
    videoPlayer.setRenderTime(time);
    clip_index = clipManager.getClipIndex(time);
    MediaClip clip = mediaDatabase.getClip(clip_index);
    if (clip != null) {
      if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
        float clip_start_time = clipManager.getClipStartTime(clip_index);
        int clip_seek_time = (int) ((time - clip_start_time) * 1000);
        clip_seek_time += clip.getTrimStartTime();
        videoPlayer.seekVideo(clip_seek_time);
      }
    }
    return clip_index;
  }

  private boolean clipInitDoneAlt = false;

  /**
   * Stores the sound as currentSound and shows the matching controls. While recording, a selected
   * add button is shown; otherwise delete and the volume bar are shown. The bar holds the video
   * share and the music label shows the rest, so 30 gives 30% and 70%. Calling setProgress fires
   * onProgressChanged with fromUser false when the value changes.
   */
  private void updateVoiceControls(SoundEntity sound, int state) {
    currentSound = sound;
    if (sound != null) {
      switch (state) {
        case stateRecordingCode:
          addMusicButton.setSelected(true);
          addMusicButton.setVisibility(View.VISIBLE);
          deleteMusicButton.setVisibility(View.GONE);
          durationButton.setVisibility(View.GONE);
          volumeSeekLayout.setVisibility(View.GONE);
          volumeSeekBar.setProgress(sound.musicset_video);
          videoVolumeText.setText(sound.musicset_video + "%");
          musicVolumeText.setText((100 - sound.musicset_video) + "%");
          break;
        case stateDoneCode:
        case stateIdleCode:
        default:
          addMusicButton.setSelected(false);
          addMusicButton.setVisibility(View.GONE);
          deleteMusicButton.setVisibility(View.VISIBLE);
          durationButton.setVisibility(View.GONE);
          volumeSeekLayout.setVisibility(View.VISIBLE);
          volumeSeekBar.setProgress(sound.musicset_video);
          videoVolumeText.setText(sound.musicset_video + "%");
          musicVolumeText.setText((100 - sound.musicset_video) + "%");
          break;
      }
    } else {
      addMusicButton.setVisibility(View.VISIBLE);
      deleteMusicButton.setVisibility(View.GONE);
      durationButton.setVisibility(View.GONE);
      volumeSeekLayout.setVisibility(View.GONE);
      if (state == stateRecordingCode) {
        addMusicButton.setSelected(true);
      } else {
        addMusicButton.setSelected(false);
      }
    }
    // The first call after the player is ready is what enables the add button that initViews
    // disabled.
    if (!addMusicButton.isEnabled()) {
      addMusicButton.setEnabled(true);
    }
    // INVISIBLE rather than GONE keeps the layout's space for the add-audio button.
    if (addMusicButton.getVisibility() == View.VISIBLE) {
      addAudioButton.setVisibility(View.VISIBLE);
    } else {
      addAudioButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onHandleMoved(int direction, SoundEntity sound) {
    float time;
    if (direction == 0) {
      time = sound.gVideoStartTime / 1000.0f;
    } else {
      time = sound.gVideoEndTime / 1000.0f;
    }
    timelineView.seekToMsec((int) (time * 1000), false);
    updateVoiceControls(sound, recordState);
    previewHandler.sendEmptyMessage(34);
    seekPreviewTo(time);
  }


  @Override
  public void onHandleReleased(int direction, SoundEntity sound) {
    float time;

    if (direction == 0) {
      time = sound.gVideoStartTime / 1000.0f;
      seekPreviewTo(time);
    } else {
      time = sound.gVideoEndTime / 1000.0f;
      seekPreviewTo(time);
    }

    timelineView.seekToMsec((int) (time * 1000), false);
    seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));
    updateVoiceControls(sound, recordState);
    hasUnsavedChanges = true;
    Message msg = new Message();
    msg.what = 34;
    previewHandler.sendMessage(msg);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (resultCode) {
      case 1:
        timelineView.setCurSound(false);
        String result = data.getStringExtra("extra_data");
        Logger.logInfo(tag, "111111111111====>result:" + result + " render_time:" + timelineView.getMsecForTimeline());
        int[] results = timelineView.applyRecordedPath(this, result);
        if (results[0] == 2) { //成功添加声音
          MobclickAgent.onEvent(this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");
          if (voiceService != null) {
            // The service keeps its own reference to the list, so it is handed the updated one.
            voiceService.setVoiceList(mediaDatabase.getVoiceList());
          }
          hasUnsavedChanges = true;
        } else if (results[0] == 1) {
          Logger.logInfo(tag, "音效时长太短！");
        }
        break;
      default:
        timelineView.setCurSound(false);
        timelineView.deleteCurSound();
        currentSound = null;
    }
  }

  @Override
  public void onBackPressed() {
    if (hasUnsavedChanges) {
      confirmExit();
    } else {
      finishEditing(false);
    }
  }

  /**
   * Save keeps the edits, the other button restores the copy, and any key only dismisses the
   * dialog.
   */
  private void confirmExit() {
    DialogUtils.showTipDialog(ConfigVoiceActivity.this, "", getString(R.string.save_operation), false, false, new OnClickListener() {
      @Override
      public void onClick(View v) {
        finishEditing(true);
      }
    }, new OnClickListener() {
      @Override
      public void onClick(View v) {
        finishEditing(false);
      }
    }, new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        dialog.dismiss();
        return false;
      }
    }, true);
  }

  /**
   * The flag tells whether playback is running now: true pauses everything and selects the sound
   * at the cursor, false clears the selection and starts voices and video.
   */
  private void setPlaying(boolean playing) {
    if (playing) {
      pauseVoicePlayback();
      videoPlayer.pause();
      previewButton.setVisibility(View.VISIBLE);
      currentSound = timelineView.findSoundAtCursor(true);
      updateVoiceControls(currentSound, recordState);
    } else {
      timelineView.cancelSelection();
      startVoicePlayback();
      videoPlayer.play();
      if (videoPlayer.getPlayState() != -1) {
        videoPlayer.setPlayState(-1);
      }
      previewButton.setVisibility(View.GONE);
      durationButton.setVisibility(View.GONE);
    }
  }

  /**
   * Restores the deep copy unless saved, then releases the player and the service before
   * returning. Result code 6 carries the database and the static GL sizes back to EditorActivity.
   */
  private void finishEditing(boolean saved) {
    if (!saved) {
      mediaDatabase.setVoiceList(originalVoiceList);
    }
    if (videoPlayer != null) {
      videoPlayer.stopVideo();
      videoPlayer.release();
    }
    openGlContainer.removeAllViews();
    unbindVoiceService();
    Intent intentOut = new Intent(ConfigVoiceActivity.this, EditorActivity.class);
    intentOut.putExtra("serializableImgData", mediaDatabase);
    intentOut.putExtra("isConfigTextEditor", true);
    intentOut.putExtra("isConfigStickerEditor", true);
    intentOut.putExtra("isConfigDrawEditor", true);
    intentOut.putExtra("glWidthConfig", glWidthConfig);
    intentOut.putExtra("glHeightConfig", glHeightConfig);
    setResult(6, intentOut);
    finish();
  }

  @Override
  public void onDestroy() {
    // The timeline's frames are recycled before the framework tears down the activity.
    if (timelineView != null) {
      timelineView.recycleFrames();
    }
    super.onDestroy();
  }

  /**
   * BIND_AUTO_CREATE creates the service if needed; voiceService stays null until
   * onServiceConnected runs.
   */
  private void bindVoiceService() {
    if (voiceService == null) {
      Intent voiceIntent = new Intent(ConfigVoiceActivity.this, VoiceClipService.class);
      bindService(voiceIntent, voiceServiceConnection, BIND_AUTO_CREATE);
    }
  }

  /**
   * Stops playback and clears voiceService before unbinding; any exception is only logged.
   */
  private void unbindVoiceService() {
    if (voiceService != null) {
      try {
        voiceService.stop();
        voiceService = null;
        unbindService(voiceServiceConnection);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Acts only when the preview is paused and the duration is known, and moves the render time only
   * outside recording. A position equal to the duration is pulled back by one, for example 30000
   * becomes 29999 or 29.999 s. For a video clip the decoder is seeked to the offset inside the
   * source file; a negative offset is skipped.
   */
  private void seekPreviewToMsec(int p) {
    if (videoPlayer == null || clipManager == null) {
      return;
    }
    if (!videoPlayer.isPlaying() && videoMsecDuration != 0) {
      float time;
      if (p == videoMsecDuration) {
        p--;
      }
      time = p / 1000.0f;
      if (recordState != stateRecordingCode) {
        videoPlayer.setRenderTime(time);
        ArrayList<ClipInfo> clipList = clipManager.getTimeline().getClipList();
        if (clipList == null) {
          return;
        }
        ClipInfo clip = clipList.get(clipManager.getClipIndex(time));
        if (clip.type == MediaType.Video) {
          float videoSeekTime = time - clip.gVideoClipStartTime + clip.trimStartTime;
          if (videoSeekTime >= 0) {
            videoPlayer.seekVideo((int) (videoSeekTime * 1000));
          }
        }
      }
    }
  }


  /**
   * Runs on the main thread. Messages that arrive before both the player and the controller exist
   * are dropped.
   */
  private class PreviewHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      int res;
      Bundle bundle;
      float mRenderCurrentTime;
      float mRenderTotalDuration;
      int mRenderCurrentTimeMsec;
      if (videoPlayer == null || clipManager == null) {
        return;
      }
      switch (msg.what) {
        // Progress report with cur_time and total_time in seconds. A value one millisecond short
        // of the total is snapped to it, so 29.999 with total 30 becomes 30000. The voice service
        // is driven by the player's own render time.
        case 3: {
          bundle = msg.getData();
          mRenderCurrentTime = bundle.getFloat("cur_time");
          mRenderTotalDuration = bundle.getFloat("total_time");
          mRenderCurrentTimeMsec = (int) (mRenderCurrentTime * 1000);
          if (mRenderCurrentTimeMsec == (int) (mRenderTotalDuration * 1000) - 1) {
            mRenderCurrentTimeMsec = (int) (mRenderTotalDuration * 1000);
          }
          int currentRenderTime = (int) (videoPlayer.getRenderTime() * 1000);
          if (voiceService != null) {
            voiceService.updateTime(currentRenderTime);
          }
          Logger.logInfo(tag, "FX_STATE_PLAY_UPDATE_CURRENT_TIME renderTime:" + mRenderCurrentTime + "--->currentRenderTime:" + currentRenderTime);
          // A zero position sends the timeline home and reselects a sound after 300 ms.
          // prepareClipPlayback then seeks and plays the first clip again.
          if (mRenderCurrentTime == 0) {
            if (!videoPlayer.isPlaying()) {
              pauseVoicePlayback();
            }
            timelineView.seekToMsec(0, false);
            seekTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
            previewHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                currentSound = timelineView.findSoundAtCursor(true);
                updateVoiceControls(currentSound, recordState);
              }
            }, 300);
            prepareClipPlayback(mRenderCurrentTime);
          } else if (videoPlayer.isPlaying()) {
            // While recording, the timeline is moved by the recording ticks, not by progress
            // reports.
            if (recordState != stateRecordingCode) {
              currentSound = timelineView.findSoundAtCursor(false);
              updateVoiceControls(currentSound, recordState);
              timelineView.seekToMsec(mRenderCurrentTimeMsec, false);
              seekTimeText.setText(SystemUtility.getTimeMinSecFormt(mRenderCurrentTimeMsec));
            }
          }
          // The first progress report selects the sound under the cursor once.
          if (firstTimeUpdate) {
            firstTimeUpdate = false;
            currentSound = timelineView.findSoundAtCursor(true);
            updateVoiceControls(currentSound, recordState);
          }
          int clip_index = clipManager.getClipIndex(mRenderCurrentTime);
          // On crossing into another clip the player gets a new frame. A video-to-image change
          // also stops the decoder. The bounds check keeps the initial index of -1 from being
          // used.
          if (lastClipIndex != clip_index) {
            ArrayList<ClipInfo> list = clipManager.getTimeline().getClipList();
            if (lastClipIndex >= 0 && list.size() - 1 >= lastClipIndex && clip_index >= 0 && list.size() - 1 >= clip_index) {
              ClipInfo lastClip = list.get(lastClipIndex);
              ClipInfo curClip = list.get(clip_index);
              if (lastClip.type == MediaType.Video && curClip.type == MediaType.Image) {
                videoPlayer.stopVideo();
                videoPlayer.refreshFrame();
              } else if (lastClip.type == MediaType.Image && curClip.type == MediaType.Video) {
                videoPlayer.refreshFrame();
              }
            }
            lastClipIndex = clip_index;
          }
          break;
        }
        // Playback stopped: a running take is finished and the timeline unlocked, and the voices
        // are rewound to 0 without playing.
        case 0:
          Logger.logInfo(tag, "ConfigVoiceActivity PreviewHandler.handleMessage FX_STATE_PLAY_STOP");
          videoPlayer.stopVideo();
          previewButton.setVisibility(View.VISIBLE);
          if (recordState == stateRecordingCode) {
            Logger.logInfo(tag, "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---555");
            onRecordFinished();
            setTimelineTouchEnabled(false);
          }
          if (voiceService != null) {
            voiceService.seekTo(0, false);
          }
          break;
        case 26:
          msg.getData().getBoolean("state");
          prepareClipPlayback(videoPlayer.getRenderTime());
          break;
        // One tick of a take. extendRecordClip grows the entry by recordStepMsec and returns 2 to
        // go on, 1 when there is no more room, or 0 on error. Either end result sends
        // stateDoneCode once; the state check skips it if a finish is already on its way.
        case stateRecordingCode:
          Logger.logInfo(tag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recordTime:" + recordTimeMsec);
          int renderTime = (int) (videoPlayer.getRenderTime() * 1000);
          res = timelineView.extendRecordClip(recordStepMsec);
          recordRenderMsec = renderTime;
          Logger.logInfo(tag, "ConfigVoiceActivity PreviewHandler.handleMessage state:" + res);

          switch (res) {
            case 2:
              Logger.logInfo(tag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recording...");
              break;
            case 1:
              Logger.logInfo(tag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_done!");
              if (recordState != stateDoneCode) {
                Logger.logInfo(tag, "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---444");
                recordState = stateDoneCode;
                sendEmptyMessage(stateDoneCode);
              }
              break;
            case 0:
              Logger.logInfo(tag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_ing error!");
              if (recordState != stateDoneCode) {
                Logger.logInfo(tag, "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---333");
                recordState = stateDoneCode;
                sendEmptyMessage(stateDoneCode);
              }
              break;
          }
          break;
        // Stops the recorder and hands the file path and take length to the timeline;
        // finishRecording returns 2 for saved, 1 for too short and 0 for error. Every outcome
        // pauses, unlocks the timeline, resets the add toggle and purges invalid entries.
        case stateDoneCode:
          videoPlayer.setRecordingMode(true);
          Logger.logInfo(tag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE");
          long timeTmp = System.currentTimeMillis() - recordStartTime;
          String str = AudioRecordUtil.stopRecording(ConfigVoiceActivity.this);
          int type = timelineView.finishRecording(ConfigVoiceActivity.this, str, timeTmp);
          Logger.logInfo(tag, "ConfigVoiceActivity PreviewHandler.handleMessage type:" + type);

          switch (type) {
            case 2:
              Logger.logInfo(tag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded ok~");
              if (voiceService != null) {
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
              }
              hasUnsavedChanges = true;
              EdToastUtil.showToast(R.string.record_completed);
              break;
            case 0:
              Logger.logError(tag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded error~");
              break;
            case 1:
              Logger.logError(tag, "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded too short~");
              currentSound = null;
              // A short take rewinds to where it began, and the popup appears only if the activity
              // is still open and focused.
              timelineView.seekToMsec(recordStartMsec, true);
              seekPreviewToMsec(recordStartMsec);
              addMusicButton.setVisibility(View.VISIBLE);
              deleteMusicButton.setVisibility(View.GONE);
              addAudioButton.setVisibility(View.VISIBLE);
              addMusicButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                  if (!isFinishing() && windowFocused) {
                    PopupWindowHelper.showCenter(ConfigVoiceActivity.this, addMusicButton, R.string.record_too_short, 0, 0, 0);
                  }
                }
              }, popupDelayMs);
              break;
          }
          videoPlayer.pause();
          previewButton.setVisibility(View.VISIBLE);
          setTimelineTouchEnabled(false);
          recordToggled = false;
          removeInvalidVoices();
          Logger.logInfo(tag, "ConfigVoiceActivity PreviewHandler.handleMessage recordTime=" + recordTimeMsec + "  path=" + str + "<timeTmp--->" + timeTmp);
          break;
        case 8:
          // Queued inside initPreviewPlayer and handled after onWindowFocusChanged sets
          // clipInitDoneAlt, so the flag is already true here; the controller then loads the
          // database and prepares from position 0.
          if (clipInitDoneAlt) {
            clipManager.setMediaDatabase(mediaDatabase);
            clipManager.prepare(true, 0);
            videoPlayer.setPlayState(1);
          }
          break;
        case 44:
          // Sent after volume changes and after the last sound is deleted, so the controller
          // reloads the database with its new volumes.
          if (!soundListDirty && clipManager != null) {
            clipManager.setMediaDatabase(mediaDatabase);
            soundListDirty = false;
          }
          break;
      }
    }
  }


  /**
   * Tears down any earlier player and builds a new one that reports to previewHandler. The view
   * and its container are sized to the editor's GL size. The config size comes from the view, or
   * from the editor size while the view still reports 0.
   */
  private void initPreviewPlayer() {
    if (videoPlayer != null) {
      openGlContainer.removeView(videoPlayer.getView());
      videoPlayer.release();
      videoPlayer = null;
    }
    ThemeManager.reset();
    clipManager = null;
    videoPlayer = new VideoPlayer(this, previewHandler);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glWidthEditor, glHeightEditor);
    videoPlayer.getView().setLayoutParams(layoutParams);
    ThemeManager.setViewSize(glWidthEditor, glHeightEditor);
    videoPlayer.getView().setVisibility(View.VISIBLE);
    openGlContainer.removeAllViews();
    openGlContainer.addView(videoPlayer.getView());
    FrameLayout.LayoutParams contaLp = new FrameLayout.LayoutParams(glWidthEditor, glHeightEditor, Gravity.CENTER);
    previewContainer.setLayoutParams(contaLp);
    Logger.logInfo("OpenGL", "changeGlViewSizeDynamic width:" + glWidthEditor + " height:" + glHeightEditor);
    glWidthConfig = videoPlayer.getView().getWidth() == 0 ? glWidthEditor : videoPlayer.getView().getWidth();
    glHeightConfig = videoPlayer.getView().getHeight() == 0 ? glHeightEditor : videoPlayer.getView().getHeight();

    // Always taken, since clipManager was set to null above. The player is limited to the editor's
    // clip, and the controller is created.
    if (clipManager == null) {
      videoPlayer.setRenderTime(editorRenderTime);
      videoPlayer.setClipRange(editorClipIndex, editorClipIndex + 1);
      clipManager = new EditorController(this, videoPlayer, previewHandler);
      Message msg = new Message();
      msg.what = 8;
      previewHandler.sendMessage(msg);
      // Queued after message 8 on the same handler, so it runs after that message. The duration is
      // turned into milliseconds, for example 45.5 s into 45500, and fed to the timeline and the
      // length label.
      previewHandler.post(new Runnable() {
        public void run() {
          volumeSeekBar.setEnabled(true);
          deleteMusicButton.setEnabled(true);
          float duration = clipManager.getTimeline().getTotalDuration();
          videoMsecDuration = (int) (duration * 1000);
          timelineView.setDatabaseAndDuration(mediaDatabase, videoMsecDuration);
          timelineView.setMEventHandler(timelineHandler);
          textLength.setText("" + SystemUtility.getTimeMinSecFormt((int) (duration * 1000)));
          Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + duration);
        }
      });

    }
  }

  boolean firstLayout = true;


  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    windowFocused = true;
    // Only the first call builds the player and places everything at the editor's position.
    if (firstLayout) {
      firstLayout = false;
      lastRenderSec = openGlContainer.getY();
      initPreviewPlayer();
      clipInitDoneAlt = true;
      previewHandler.post(new Runnable() {
        @Override
        public void run() {
          // The decoder is seeked to trim start plus the offset inside the clip. For example,
          // editor time 8.0, clip start 6.0 and trim 500 give 500 + 2000 = 2500 ms.
          MediaClip clip = mediaDatabase.getClip(editorClipIndex);
          if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
            float clip_start_time = clipManager.getClipStartTime(editorClipIndex);
            videoPlayer.seekVideo(clip.getTrimStartTime() + (int) ((editorRenderTime - clip_start_time) * 1000));
          }
          timelineView.seekToMsec((int) (editorRenderTime * 1000), false);
          seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
          currentSound = timelineView.findSoundAtCursor(false);
          updateVoiceControls(currentSound, recordState);
        }
      });
    }
  }


  float lastRenderSec;

  @Override
  public void onProgressChanged(SeekBar voiceSeekBar, int progressValue, boolean fromUser) {
    int all = 100;
    if (progressValue == all) {
      progressValue--;
      volumeSeekBar.setProgress(progressValue);
    }
    int musicProgress = all - progressValue;
    videoVolumeText.setText(progressValue + "%");
    musicVolumeText.setText(musicProgress + "%");
    if (FxConfig.videoMode) {
      if (fromUser) {
        if (mediaDatabase.isVideosMute) {
        }
        if (currentSound != null) {
          currentSound.musicset_video = progressValue;
          currentSound.musicset_video_tmp = progressValue;
        }
      }
    } else {
      ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
      if (voiceList != null) {
        int size = voiceList.size();
        for (int i = 0; i < size; i++) {
          SoundEntity tempMusic = voiceList.get(i);
          if (tempMusic != null) {
            tempMusic.musicset_video = progressValue;
          }
        }
      }
      ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
      if (soundList != null) {
        int size = soundList.size();
        for (int i = 0; i < size; i++) {
          SoundEntity tempMusic = soundList.get(i);
          if (tempMusic != null) {
            tempMusic.musicset_video = progressValue;
          }
        }
      }
    }
    // The service volume takes the music share as a fraction, so progress 70 gives 0.3 on both
    // channels.
    if (voiceService != null) {
      voiceService.setVolume(musicProgress / 100f, musicProgress / 100f);
    }
    // A drag down to zero shows the mute tip; any drag flags the database as having adjusted
    // volumes.
    if (fromUser) {
      if (progressValue == 0) {
        EdToastUtil.showToast(R.string.video_mute_tip);
      }
      mediaDatabase.isVideosMuteAdjustVolume = true;
    }
    Message msg = new Message();
    msg.what = 44;
    previewHandler.sendMessage(msg);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  /**
   * Needs a selected sound and a paused preview. The dialog's start value is limited so the whole
   * sound fits in the free range from getSoundBounds. For example, bounds 2000 to 20000 with a
   * duration of 5000 allow starts from 2000 to 15000.
   */
  private void showDurationDialog() {
    if (videoPlayer == null || clipManager == null || currentSound == null) {
      return;
    } else if (videoPlayer.isPlaying()) {
      EdToastUtil.showToast(R.string.voice_info1);
      return;
    }

    OnClickListener affirmClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog passes the chosen start and end as an int array in the view's tag; only
        // changed values are written.
        int[] data = (int[]) v.getTag();
        boolean modified = false;
        if (data[0] != currentSound.gVideoStartTime) {
          currentSound.gVideoStartTime = data[0];
          modified = true;
        }
        if (data[1] != currentSound.gVideoEndTime) {
          currentSound.gVideoEndTime = data[1];
          modified = true;
        }
        if (modified) {
          AnalyticsHelper.logEventWithParams("使用FastSetting", new JSONObject());
          timelineView.setCurSoundEntity(currentSound);
          // Seeks 100 ms past the new start, so the cursor lands inside the moved sound and
          // selects it.
          timelineView.seekToMsec(currentSound.gVideoStartTime + 100, true);
          Message msg = new Message();
          msg.what = 13;
          previewHandler.sendMessage(msg);
        }
      }
    };

    int[] bounds = timelineView.getSoundBounds(currentSound);
    int maxValue = bounds[1] - currentSound.duration;
    int minValue = bounds[0];
    int currentValue = (int) (videoPlayer.getRenderTime() * 1000);

    DialogUtils.showDurationInputDialog(this, affirmClickListener, null,
            minValue, maxValue, currentValue, currentSound.gVideoStartTime, currentSound.gVideoEndTime, true, currentSound.duration,
            13
    );
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Logger.logInfo(null, "onRequestPermissionsResult requestCode:" + requestCode
            + " permissions:" + Logger.joinObjects(permissions)
            + " grantResults:" + Logger.joinInts(grantResults));
    switch (requestCode) {
      case 1:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          EdToastUtil.showToast(R.string.user_permit_permission_audio_recorder_tip);
        } else {
          EdToastUtil.showToast(R.string.user_refuse_permission_audio_recorder_tip);
        }
        break;
    }
  }

  /**
   * Handles the preview, play, mute, delete and add-audio buttons.
   */
  private class ControlClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.conf_preview_container:
          if (videoPlayer != null) {
            // Tapping the preview pauses only while playing and not recording.
            if (recordState != stateRecordingCode) {
              if (videoPlayer.isPlaying()) {
                setPlaying(true);
              }
            }
          }
          break;
        case R.id.conf_btn_preview:
          if (videoPlayer != null) {
            if (recordState != stateRecordingCode) {
              if (!videoPlayer.isPlaying()) {
                // If the timeline is still fast-scrolling, it is stopped first and playback starts
                // 500 ms later.
                if (timelineView.getFastScrollMovingState()) {
                  timelineView.setFastScrollMoving(false);
                  previewHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      setPlaying(false);
                    }
                  }, 500);
                } else {
                  setPlaying(false);
                }
              }
            }
          }
          break;
        case R.id.bt_video_sound_mute:
          if (videoPlayer != null) {
            // Disabled for one second so quick repeated taps cannot toggle twice.
            muteButton.setEnabled(false);
            muteButton.postDelayed(new Runnable() {
              @Override
              public void run() {
                muteButton.setEnabled(true);
              }
            }, 1000);
            if (videoPlayer.isPlaying()) {
              setPlaying(true);
            }

            videoPlayer.setRenderTime(0);
            videoPlayer.refreshFrame();

            ArrayList<SoundEntity> mSoundList = mediaDatabase.getSoundList();

            // The button's state before the flip picks the direction: unselected zeroes every
            // entry's video volume and selected restores savedMusicVolume. A non-zero first entry
            // is saved first, so a first entry at 60 is remembered as 60, then everything is set
            // to 0, and the next press restores 60.
            if (mSoundList != null && mSoundList.size() > 0) {
              int videovolume = mSoundList.get(0).musicset_video;
              if (videovolume != 0) {
                savedMusicVolume = videovolume;
              }
              for (int i = 0; i < mSoundList.size(); i++) {
                SoundEntity tempMusic = mSoundList.get(i);
                if (!muteButton.isSelected()) {
                  tempMusic.musicset_video = 0;
                } else {
                  tempMusic.musicset_video = savedMusicVolume;
                }
              }
            }

            List<SoundEntity> voiceList = mediaDatabase.getVoiceList();
            if (voiceList != null && voiceList.size() > 0) {
              int videovolume = voiceList.get(0).musicset_video;
              if (videovolume != 0) {
                savedMusicVolume = videovolume;
              }
              for (int i = 0; i < voiceList.size(); i++) {
                SoundEntity tempMusic = voiceList.get(i);
                if (!muteButton.isSelected()) {
                  tempMusic.musicset_video = 0;
                } else {
                  tempMusic.musicset_video = savedMusicVolume;
                }
              }
            }

            muteButton.setSelected(!muteButton.isSelected());

            // The controller reloads the changed volumes on a background thread.
            new AsyncTask<Void, Void, Void>() {

              @Override
              protected Void doInBackground(Void... params) {
                clipManager.setMediaDatabase(mediaDatabase);
                return null;
              }

              @Override
              protected void onPostExecute(Void aVoid) {
              }
            }.execute();
          }
          break;
        case R.id.conf_del_music:
          if (videoPlayer != null) {
            videoPlayer.pause();
            // After confirmation the current sound is removed and the sound under the cursor, if
            // any, is selected. If no voice or sound entries remain, message 44 reloads the
            // database.
            DialogUtils.showTipDialog(ConfigVoiceActivity.this, getString(R.string.editor_text_dialog_title), getString(R.string.sure_delete_file), false,
                    new OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        hasUnsavedChanges = true;
                        timelineView.removeSound(currentSound, true);
                        currentSound = timelineView.findSoundAtCursor(false);
                        updateVoiceControls(currentSound, recordState);

                        boolean noMusic = (mediaDatabase.getSoundList() != null) ? (mediaDatabase.getVoiceList().size() == 0 && mediaDatabase.getSoundList().size() == 0) : (mediaDatabase.getVoiceList().size() == 0);
                        if (noMusic) {
                          Message msg = new Message();
                          msg.what = 44;
                          previewHandler.sendMessage(msg);
                        }
                      }
                    });
            previewButton.setVisibility(View.VISIBLE);
          }
          break;
        case R.id.conf_add_audio:
          // Checks the 50-entry limit and the free space at the cursor, then reserves an entry
          // that is not a recording and opens the audio picker. onActivityResult fills the entry,
          // or deletes it if nothing was picked.
          timelineView.setCurSound(true);
          MobclickAgent.onEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO");
          if (mediaDatabase != null && mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() >= 50) {
            EdToastUtil.showToast(R.string.tip_config_sound_add_count_50);
            return;
          }
          boolean requested = mediaDatabase.requestAudioSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec());
          if (requested) {
            int clip_index = clipManager.getClipIndex(videoPlayer.getRenderTime());
            float render_time = videoPlayer.getRenderTime();
            timelineView.setTimelineByMsec((int) (render_time * 1000));
            ClipInfo clip = clipManager.getClipInfo(clip_index);
            currentSound = timelineView.addRecordSound(clip, false, false);
            if (currentSound == null) {
              EdToastUtil.showToast(R.string.timeline_not_space);
              MobclickAgent.onEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
            } else {
              ActivityLauncher.openAudioPickerForResult(ConfigVoiceActivity.this, null, 0);

            }
          } else {
            EdToastUtil.showToast(R.string.timeline_not_space);
            MobclickAgent.onEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
          }
          break;
      }
    }
  }
}
