package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.SlidingThemeFilterTransAdapter;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.MSeekbarNew;
import com.jalvomex.editor.slideshow.tool.PopupWindowHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.view.HorizontalListView;
import hl.productor.player.VideoPlayer;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Main editing screen. It binds the toolbox tabs, the preview area, the seek bar and the player
 * buttons, and routes each control to the shared video player. It also receives touch, seek-bar
 * and download callbacks through the interfaces it implements.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;
    public static int[] labelResIds = {
            R.string.music_preload_loacal,
            R.string.effectnone
    };
    public static Intent launchIntent = null;
    private int currentIndex;
    private RelativeLayout editorContainer;
    private RadioGroup modeRadioGroup;
    private ImageView indicatorView;
    private RelativeLayout floatContainer;
    private LinearLayout bottomLayout;
    private RelativeLayout glContainer;
    private HorizontalListView clipListView;
    private SlidingThemeFilterTransAdapter clipListAdapter;
    private HorizontalListView advanceList;
    private String mediaType;
    private RelativeLayout bottomBarLayout;
    private MSeekbarNew progressSeekBar;
    private TextView curTimeView;
    private TextView totalTimeText;
    private Button playButton;
    private Button watermarkButton;
    private Button audioToggleButton;
    private Button cornerButton;
    private boolean isExporting2;
    private Handler uiHandler;
    private HorizontalListView effectListView;
    private Button actionButton;
    private boolean isTrimming;
    private boolean isLooping;
    private HorizontalListView musicList;
    private RelativeLayout titleLayout;
    private Toolbar toolbar;
    private RadioButton firstTabButton;
    private RadioButton presetTimeRadio;
    private RadioButton presetMusicRadio;
    private RadioButton editRadio;
    int glWidth;
    int glHeight;
    private AudioClipService audioClipService;
    /**
     * Left x of the tab button the indicator last moved to. The next tab animation starts from
     * here.
     */
    private int currentFrame;
    private VideoPlayer videoPlayer;
    /**
     * Last non-zero musicset_video value read from the first sound or voice entry. Unmuting writes
     * it back to every entry.
     */
    private int initialPosition;
    private EditorController clipManager;
    private MediaDatabase mediaDatabase;
    private boolean canShowDialogs;
    /**
     * While true, taps on effect items and on the fullscreen button do nothing.
     */
    private boolean ignoreToolClicks;
    Dialog progressDialog;
    /**
     * 0 theme, 1 duration, 2 music, 3 edit. The duration handling can also leave -1 here, and the
     * tab switch treats -1 like 0.
     */
    private int currentTab;
    private boolean exportEnabled;
    /**
     * Counts fullscreen taps made while tool clicks are ignored. It is reset only when the preview
     * is actually opened.
     */
    private int exportHeight;
    private UMShareListener shareListener;
    float mRenderTime;
    float mPendingSeconds;
    final Handler uiHandler2;
    boolean firstLayout;
    private boolean filterChanged;
    private boolean isPreviewing;
    int pendingIndex;
    int pendingCount;
    boolean pendingRefresh;
    boolean pendingRestart;

    /**
     * Refreshes the player for bus channels 6 to 9 and ignores every other channel.
     */
    private class PlaybackStateListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            switch (message.getChannel()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshPlayer();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds every view and listener, then loads the editor data last so that data loading finds
     * all views already set. uiHandler must exist before this runs, and mediaType must already be
     * known, because the batch button depends on it.
     */
    public void initViews() {
        Logger.logInfo("TimeTag", "EditorActivity.init() begin");
        loadTransparencyBitmap();
        DisplayMetrics layout = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(layout);
        // Stored in statics so the preview height below can use the width. For example, a 1080 px
        // wide screen gives a 1080 px tall preview.
        screenWidth = layout.widthPixels;
        screenHeight = layout.heightPixels;
        this.toolbar = (Toolbar) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.toolbar);
        this.toolbar.setTitle(this.getResources().getText(R.string.editor));
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbar.setNavigationIcon(R.drawable.ic_back_white);
        // Export stays off for 2000 ms after the screen is built. invalidateOptionsMenu redraws
        // the menu both times so it shows the current state.
        this.exportEnabled = false;
        this.invalidateOptionsMenu();
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditorActivity.this.exportEnabled = true;
                EditorActivity.this.invalidateOptionsMenu();
            }
        }, 2000L);
        this.floatContainer = (RelativeLayout) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.fm_float_container);
        this.bottomLayout = (LinearLayout) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.editor_toolbox_container);
        this.effectListView = (HorizontalListView) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.ln_editor_theme);
        this.clipListView = (HorizontalListView) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.ln_editor_fx);
        this.musicList = (HorizontalListView) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.ln_editor_music);
        this.advanceList = (HorizontalListView) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.ln_editor_advance);
        this.titleLayout = (RelativeLayout) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.ln_editor_duration);
        this.initMusicViews();
        this.effectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditorActivity.this.onThemeItemClick(parent, view, position, id);
            }
        });
        this.clipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Effect taps are dropped until the player exists and while tool clicks are
                // ignored.
                if (EditorActivity.this.videoPlayer != null) {
                    if (EditorActivity.this.ignoreToolClicks) {
                        return;
                    }

                    EditorActivity.this.clipListAdapter.setSelectedPosition(position);
                    // The analytics id comes from the effect name at this position. Position must
                    // therefore be a valid index for ThemeManager.
                    String effectName = ThemeManager.getEventId(ThemeManager.getFxName(position), 3);
                    MobclickAgent.onEvent(EditorActivity.this, effectName);
                    EditorActivity.this.applyFxFilter(position, ThemeManager.ApplyMode.SET_ALL_SELECT_VALUES, false, true);
                }
            }
        });
        this.musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditorActivity.this.onSoundItemClick(parent, view, position, id);
            }
        });
        this.advanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditorActivity.this.onToolItemClick(parent, view, position, id);
            }
        });
        this.indicatorView = (ImageView) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.editor_nav_indicator);
        // the indicator spans one of the four toolbox tabs
        int nav_width = getResources().getDisplayMetrics().widthPixels / 4;
        LinearLayout.LayoutParams src = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
        // Example: on a 1080 px wide screen the indicator is 270 px wide.
        src.width = nav_width;
        indicatorView.setLayoutParams(src);
        this.modeRadioGroup = (RadioGroup) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_group);
        this.firstTabButton = (RadioButton) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_theme);
        this.presetTimeRadio = (RadioButton) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_preset_time);
        this.presetMusicRadio = (RadioButton) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_preset_music);
        this.editRadio = (RadioButton) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_edit);
        // Initial state: only the theme tab is highlighted, matching the first tab.
        this.presetTimeRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        this.presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        this.firstTabButton.setTextColor(appContext.getResources().getColor(R.color.theme_color));
        this.editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        // Runs in addition to the group's checked-change listener. For video-only projects it
        // opens the clip editor, while the tab listener moves the selection back to the earlier
        // tab. For picture projects it only logs here, and the tab listener switches the panel.
        this.presetTimeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (EditorActivity.this.videoPlayer != null) {
                    if (EditorActivity.this.videoPlayer.isPlaying()) {
                        EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                    }

                    if (mediaDatabase.hasPicture()) {
                        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_DURATION_PICTRUE");
                    } else {
                        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_DURATION_VIDEO");
                        EditorActivity.this.openClipEditor();
                    }
                }

            }
        });
        this.modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // index of the tab the indicator moves to, -1 to leave it where it is
                int newTab = 0;
                // Any tab change ends preview mode.
                EditorActivity.this.isPreviewing = false;
                switch (arg1) {
                    case com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_theme:
                        EditorActivity.this.firstTabButton.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        EditorActivity.this.presetTimeRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.switchPanel(0, true);
                        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_THEME");
                        break;
                    case com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_preset_time:
                        // The duration tab is accepted only when the project has pictures.
                        // Otherwise the earlier tab is checked again. With RadioGroup, that
                        // re-check calls this listener again for that tab before this call
                        // finishes.
                        newTab = -1;
                        if (EditorActivity.this.videoPlayer != null) {
                            if (EditorActivity.this.videoPlayer.isPlaying()) {
                                EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                            }

                            if (mediaDatabase.hasPicture()) {
                                MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_DURATION_PICTRUE");
                                EditorActivity.this.firstTabButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                EditorActivity.this.presetTimeRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                                EditorActivity.this.presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                EditorActivity.this.editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                EditorActivity.this.switchPanel(5, true);
                                newTab = 1;
                            } else {
                                // Tab 1 has no case, so from there nothing is re-checked.
                                switch (EditorActivity.this.currentTab) {
                                    case -1:
                                    case 0:
                                        EditorActivity.this.firstTabButton.setChecked(true);
                                        break;
                                    case 2:
                                        EditorActivity.this.presetMusicRadio.setChecked(true);
                                        break;
                                    case 3:
                                        EditorActivity.this.editRadio.setChecked(true);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_DURATION");
                            break;
                        } else {
                            // Without a player, the listener returns before currentTab and the
                            // indicator are updated, while the radio button itself stays checked.
                            return;
                        }
                    case com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_preset_music:
                        newTab = 2;
                        EditorActivity.this.firstTabButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetTimeRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        EditorActivity.this.editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.switchPanel(2, true);
                        break;
                    case com.jalvomex.editor.slideshow.Rlide.R.id.toolbox_edit:
                        newTab = 3;
                        EditorActivity.this.firstTabButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetTimeRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.editRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        EditorActivity.this.switchPanel(3, true);
                        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_ADVACNE");
                        break;
                    default:
                        break;
                }
                // When the duration tab is refused for video, the nested call for the re-checked
                // tab has already run. That makes this write of -1 the last one, and the switch
                // above later maps -1 to the theme tab.
                EditorActivity.this.currentTab = newTab;
                if (newTab != -1) {
                    // Assumes the group's child at index newTab is that tab's button. fillAfter
                    // keeps the indicator at the end position, and currentFrame is updated so the
                    // next slide starts from there.
                    TranslateAnimation localTranslateAnimation = new TranslateAnimation(EditorActivity.this.currentFrame, EditorActivity.this.modeRadioGroup.getChildAt(newTab).getLeft(), 0.0F, 0.0F);
                    localTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    localTranslateAnimation.setDuration((long) EditorActivity.this.getResources().getInteger(R.integer.slider_anim_duration));
                    localTranslateAnimation.setFillAfter(true);
                    EditorActivity.this.indicatorView.startAnimation(localTranslateAnimation);
                    EditorActivity.this.currentFrame = EditorActivity.this.modeRadioGroup.getChildAt(newTab).getLeft();
                }

            }
        });
        this.glContainer = (RelativeLayout) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.rl_fx_openglview);
        this.firstLayout = true;
        this.editorContainer = (RelativeLayout) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.fm_editor);
        // -1 is MATCH_PARENT. Using the screen width as the height makes the preview square.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(-1, screenWidth);
        this.editorContainer.setLayoutParams(param);
        this.editorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the preview only pauses; it never starts playback. The play button is
                // shown but disabled for delay_response_time, so the same tap burst cannot restart
                // playback at once.
                if (EditorActivity.this.videoPlayer != null && EditorActivity.this.videoPlayer.isPlaying()) {
                    EditorActivity.this.playButton.setVisibility(View.VISIBLE);
                    EditorActivity.this.playButton.setEnabled(false);
                    EditorActivity.this.uiHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditorActivity.this.playButton.setEnabled(true);
                        }
                    }, (long) EditorActivity.this.getResources().getInteger(R.integer.delay_response_time));
                    EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                }

            }
        });
        this.bottomBarLayout = (RelativeLayout) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.rl_seekbar);
        this.curTimeView = (TextView) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.tx_bar_1);
        this.totalTimeText = (TextView) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.tx_bar_2);
        this.progressSeekBar = (MSeekbarNew) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.editor_seekbar);
        // Both the drag and the release post message 5 carrying the float position. The bundle
        // "state" is 2 while dragging and 1 on release, so the handler can tell them apart.
        this.progressSeekBar.setTouchable(true);
        this.progressSeekBar.setProgress(0.0F);
        this.progressSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekListener() {
            @Override
            public void onProgressChanged(float value) {
                Logger.logInfo("SeekTag", "OnSeekBarChange value=" + value);
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("state", 2);
                msg.setData(bundle);
                msg.obj = value;
                EditorActivity.this.uiHandler2.sendMessage(msg);
            }

            @Override
            public void onStartTrackingTouch(float value) {
                if (EditorActivity.this.videoPlayer != null) {
                    // isLooping is set on every drag start once a player exists. isTrimming is set
                    // only if playback was running when the drag began.
                    EditorActivity.this.isLooping = true;
                    if (EditorActivity.this.videoPlayer.isPlaying()) {
                        EditorActivity.this.isTrimming = true;
                        EditorActivity.this.videoPlayer.pause();
                        EditorActivity.this.videoPlayer.pauseRender();
                        EditorActivity.this.pauseAllServices();
                    }
                }

            }

            @Override
            public void onStopTrackingTouch(float value) {
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("state", 1);
                msg.setData(bundle);
                msg.obj = value;
                EditorActivity.this.uiHandler2.sendMessage(msg);
            }
        });
        this.audioToggleButton = (Button) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_video_sound_mute);
        // Hidden at start. Its click listener is still attached below.
        this.audioToggleButton.setVisibility(View.INVISIBLE);
        this.cornerButton = (Button) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_video_fullscreen);
        this.cornerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EditorActivity.this.videoPlayer != null) {
                    if (EditorActivity.this.ignoreToolClicks) {
                        // after a few taps while clicks are ignored, accept them again
                        if (EditorActivity.this.exportHeight > 2) {
                            EditorActivity.this.ignoreToolClicks = false;
                        }

                        ++EditorActivity.this.exportHeight;
                    } else {
                        EditorActivity.this.exportHeight = 0;
                        MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                        EditorActivity.this.isExporting2 = true;

                        Intent intent = new Intent(EditorActivity.this, EditorPreviewActivity.class);
                        // Render time is read once, so the clip index and the time passed to the
                        // preview agree.
                        float renderTime = EditorActivity.this.videoPlayer.getRenderTime();
                        intent.putExtra("editorRenderTime", renderTime);
                        intent.putExtra("editorClipIndex", EditorActivity.this.clipManager.getClipIndexAt(renderTime));
                        intent.putExtra("serializableImgData", EditorActivity.this.mediaDatabase);
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        if (videoPlayer != null) {
                            intent.putExtra("isPlaying", videoPlayer.isPlaying());
                        } else {
                            intent.putExtra("isPlaying", false);
                        }

                        // Request code 15 identifies this return in the activity result callback.
                        startActivityForResult(intent, 15);
                    }
                }

            }
        });
        this.actionButton = (Button) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_time_batch_editor);

        // The batch-duration listener is attached only for image projects.
        if (this.mediaType != null && this.mediaType.equals("image")) {
            this.actionButton.setVisibility(View.VISIBLE);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EditorActivity.this.videoPlayer != null) {
                        MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");
                        if (EditorActivity.this.videoPlayer.isPlaying()) {
                            EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                        }

                        EditorActivity.this.showDurationBatchDialog();
                    }

                }
            });
        }

        this.actionButton.setVisibility(View.GONE);
        this.audioToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EditorActivity.this.videoPlayer != null) {
                    MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
                    // Disabled for 1000 ms so a quick double tap cannot flip mute twice.
                    EditorActivity.this.audioToggleButton.setEnabled(false);
                    EditorActivity.this.audioToggleButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditorActivity.this.audioToggleButton.setEnabled(true);
                        }
                    }, 1000L);

                    // isSelected still holds the old state here, so "not selected" means this tap
                    // mutes. The tip is shown only on muting, after popup_delay_time, and only if
                    // the activity is still alive and may show dialogs.
                    if (!EditorActivity.this.audioToggleButton.isSelected()) {
                        if (AppPrefs.shouldShowClickToVideoMuteTip(EditorActivity.this)) {
                            EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!EditorActivity.this.isFinishing() && EditorActivity.this.canShowDialogs) {
                                        PopupWindowHelper.showRight(EditorActivity.this, EditorActivity.this.audioToggleButton, R.string.click_to_video_mute, 0, 10, 3);
                                    }

                                }
                            }, (long) EditorActivity.this.getResources().getInteger(R.integer.popup_delay_time));
                        }
                    }

                    // Playback is paused and rewound to 0 before the sound settings change, so
                    // they apply from the start.
                    if (EditorActivity.this.videoPlayer.isPlaying()) {
                        EditorActivity.this.videoPlayer.pause();
                        EditorActivity.this.videoPlayer.pauseRender();
                        EditorActivity.this.pauseAllServices();
                    }

                    EditorActivity.this.videoPlayer.setRenderTime(0.0F);
                    EditorActivity.this.videoPlayer.updateFrame();
                    // The first entry's non-zero value is kept in initialPosition. Every entry
                    // then gets 0 when muting, or that one value when unmuting. Example: first
                    // entry 50 gives all entries 0 on mute and all 50 on unmute. Entries that held
                    // different values end up equal.
                    ArrayList<SoundEntity> list = EditorActivity.this.mediaDatabase.getSoundList();
                    SoundEntity entity;
                    if (list != null && list.size() > 0) {
                        int i = list.get(0).musicset_video;
                        if (i != 0) {
                            EditorActivity.this.initialPosition = i;
                        }

                        for (int index = 0; index < list.size(); ++index) {
                            entity = list.get(index);
                            if (!EditorActivity.this.audioToggleButton.isSelected()) {
                                entity.musicset_video = 0;
                            } else {
                                entity.musicset_video = EditorActivity.this.initialPosition;
                            }
                        }
                    }

                    // Same rule for voices. A non-zero first voice value replaces initialPosition
                    // after the sound list has already been written.
                    List voiceList = EditorActivity.this.mediaDatabase.getVoiceList();
                    if (voiceList != null && voiceList.size() > 0) {
                        int i = ((SoundEntity) voiceList.get(0)).musicset_video;
                        if (i != 0) {
                            EditorActivity.this.initialPosition = i;
                        }

                        for (int index = 0; index < voiceList.size(); ++index) {
                            entity = (SoundEntity) voiceList.get(index);
                            if (!EditorActivity.this.audioToggleButton.isSelected()) {
                                entity.musicset_video = 0;
                            } else {
                                entity.musicset_video = EditorActivity.this.initialPosition;
                            }
                        }
                    }

                    // The selection flips only after both lists are written, because the loops
                    // above read the old state.
                    EditorActivity.this.updateAudioToggle(!EditorActivity.this.audioToggleButton.isSelected(), true);
                    (new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            EditorActivity.this.clipManager.updateSoundSettings(EditorActivity.this.mediaDatabase);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), false);
                        }
                    }).execute(new Void[0]);
                }

            }
        });
        this.playButton = (Button) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_video_play);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EditorActivity.this.videoPlayer != null) {
                    // Starting playback clears the filter-changed and preview flags. The button
                    // hides itself and stays disabled for delay_response_time against repeated
                    // taps.
                    EditorActivity.this.filterChanged = false;
                    EditorActivity.this.isPreviewing = false;
                    EditorActivity.this.playButton.setVisibility(View.GONE);
                    EditorActivity.this.playButton.setEnabled(false);
                    EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                    EditorActivity.this.uiHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditorActivity.this.playButton.setEnabled(true);
                        }
                    }, (long) EditorActivity.this.getResources().getInteger(R.integer.delay_response_time));
                }

            }
        });
        this.watermarkButton = (Button) this.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_watermark);
        // Button artwork and the analytics id both depend on the Chinese build flag.
        if (VideoEditorApplication.isChineseVersion()) {
            this.watermarkButton.setBackgroundResource(R.drawable.watermark_3d_btn_cn);
        } else {
            this.watermarkButton.setBackgroundResource(R.drawable.watermark_3d_btn);
        }

        this.watermarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoEditorApplication.isChineseVersion()) {
                    MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY_CN");
                } else {
                    MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY");
                }

                if (EditorActivity.this.videoPlayer != null) {
                    // Playback is stopped before the share dialog opens.
                    if (EditorActivity.this.videoPlayer.isPlaying()) {
                        EditorActivity.this.playButton.setVisibility(View.VISIBLE);
                        EditorActivity.this.releasePlayer();
                        EditorActivity.this.pauseAllServices();
                    }
                    View.OnClickListener shareClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(appContext, "WEIXIN_CIRCLE_SHARE_CLICK_IN_EDITORACTIVITY");
                            Bitmap bitmap = BitmapFactory.decodeResource(EditorActivity.this.getResources(), R.drawable.ic_umeng_share_app_icon);
                            UMImage image = new UMImage(EditorActivity.this, bitmap);
                            (new ShareAction((Activity) appContext)).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .setCallback(EditorActivity.this.shareListener)
                                    .withMedia(image)
                                    .withTitle(EditorActivity.this.getString(R.string.share_to_weixin_circle_title))
                                    .withText(EditorActivity.this.getString(R.string.share_to_weixin_circle_title))
                                    .withTargetUrl("http://slideshow.example/share/app.html")
                                    .share();
                        }
                    };
                    // The dialog is built once and reused. Later opens keep the share listener
                    // captured on the first build.
                    if (EditorActivity.this.progressDialog == null) {
                        EditorActivity.this.progressDialog = DialogUtils.showWeixinShareDialog(appContext, shareClickListener, -1000002);
                    }

                    // Logs a separate event when DialogUtils reports that an ad was shown.
                    if (DialogUtils.adShown) {
                        MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY_SHOW_AD");
                    }

                    EditorActivity.this.progressDialog.show();
                }

            }
        });
        // Runs after every view and listener above is bound.
        this.loadEditorData();
        Logger.logInfo("TimeTag", "EditorActivity.init() end");
    }
}
