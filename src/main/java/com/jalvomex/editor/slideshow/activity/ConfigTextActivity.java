/*
 * Lets the user place, style, time and move text overlays on a slideshow preview, then hands the
 * edited MediaDatabase back to the caller or on to export. onCreate reads the database from the
 * intent, takes appended intro and outro clips out of the clip list and snapshots the text list on
 * a background thread. The first window focus builds the VideoPlayer and EditorController, and
 * from then on PlaybackHandler drives the timeline, the position label and three sound services
 * from player messages. Text edits reach currentText from FreePuzzleView gestures, timeline
 * callbacks and the style popup, and most of them send message 13 so the controller reloads the
 * database. saveAndFinish puts the removed clips back, keeps the edits or restores the snapshot,
 * releases the player and services and finishes with a result; GIF sources instead go through a
 * quality dialog into the export flow.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.EffectListAdapter;
import com.jalvomex.editor.slideshow.adapter.FontAdapter;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadListener;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.paintviews.ColorPickerOvalView;
import com.jalvomex.editor.slideshow.paintviews.ColorPickerSeekBar;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.FreePuzzleView;
import com.jalvomex.editor.slideshow.tool.PuzzleToken;
import com.jalvomex.editor.slideshow.tool.ShareHelper;
import com.jalvomex.editor.slideshow.tool.TextTimelineView;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.SerializationUtil;
import hl.productor.player.VideoPlayer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.Menu;
import android.view.MenuItem;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.TimeUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import org.stagex.danmaku.helper.SystemUtility;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.RadioGroup;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.service.FxBgExportService;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.PermissionUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import java.util.Iterator;
import android.view.Gravity;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import hl.productor.fxlib.MediaPin;
import org.xvideo.videoeditor.database.VideoEditData;
import android.text.TextUtils;
import com.jalvomex.editor.slideshow.media.BitmapUtils;
import com.jalvomex.editor.slideshow.common.text.measure.TextMeasurer;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import hl.productor.fxlib.HLRenderThread;
import java.io.File;
import org.json.JSONObject;
import android.support.v7.widget.StaggeredGridLayoutManager;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.audio.SubtitleLoader;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import android.graphics.Typeface;
import com.jalvomex.editor.slideshow.tool.PopupWindowHelper;
import com.jalvomex.editor.slideshow.util.MathUtil;
import com.jalvomex.editor.slideshow.util.Md5Util;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import java.util.LinkedHashMap;
import org.xvideo.videoeditor.database.MyFontEntity;
import com.jalvomex.editor.slideshow.bean.MediaClipBean;
import hl.productor.fxlib.FxRenderer;

/**
 * Implements MaterialDownloadListener so style downloads report through onStart2, onError2 and
 * onFinish. It also implements TextTimelineView.OnTimelineListener, so timeline scrolls, touches
 * and handle drags call back into this activity.
 */
public class ConfigTextActivity extends BaseActivity implements MaterialDownloadListener, TextTimelineView.OnTimelineListener {
    /**
     * Screen size in pixels, captured in onCreate. It is static, so every instance overwrites the
     * same values. computeVideoSize clamps the preview to it, and isEnoughSpace2 derives the
     * export frame from it.
     */
    private static int canvasWidth;
    private static int canvasHeight;
    /**
     * Set in onCreate from the device language: true when the tag starts with "ar-" or "fa-". It
     * is reset to false first so a value from an earlier instance does not linger.
     */
    public static boolean isRtlLanguage = false;
    /**
     * Preview height in pixels, read from the glHeightEditor extra with the screen height as
     * default. rebuildPreview replaces it with the computeVideoSize result for GIF sources. Text
     * positions and the stored textModifyView sizes are compared against it and baseWidth.
     */
    public static int baseHeight = 0;
    private ImageButton addTextButton;
    private ImageButton deleteTextButton;
    private int seekPosition;
    private RelativeLayout bottomLayout;
    private FrameLayout previewContainer;
    private VideoPlayer player;
    /**
     * Timeline controller built in rebuildPreview; PlaybackHandler drops every message until both
     * it and the player exist.
     */
    private EditorController clipEditor;
    private Handler handler;
    /**
     * Self-reference set in onCreate and used as the Context inside anonymous listeners and
     * dialogs.
     */
    private ConfigTextActivity activity;
    private PuzzleToken selectedToken;
    private FreePuzzleView puzzleView;
    private Button textSetButton;
    private Button durationButton;
    private LinearLayout fontPanel;
    private List<String> fontNames;
    private RecyclerView fontRecyclerView;
    private FontAdapter fontAdapter;
    private String fromActivity;
    private int fontId;
    private float offsetX;
    private float offsetY;
    private boolean isMoveStarted;
    private boolean isMoveFinished;
    private float textSize;
    private boolean isPopupShown;
    private ImageView previewImage;
    private MediaClip headerClip;
    private MediaClip footerClip;
    private Handler invalidateHandler;
    private Toolbar toolbar;
    private boolean isFontChanged;
    private boolean isStyleChanged;
    private boolean isPanelOpen;
    private Button styleButton;
    private LinearLayout stylePanel;
    private RecyclerView effectRecyclerView;
    private EffectListAdapter effectAdapter;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorOvalView;
    private DisplayMetrics displayMetrics;
    private RelativeLayout textSettingsLayout;
    private ImageView boldImage;
    private ImageView italicImage;
    private ImageView shadowImage;
    private ImageView alignLeftImage;
    private ImageView alignCenterImage;
    private ImageView alignRightImage;
    private SeekBar seekBar;
    private TextView alphaView;
    /**
     * Keys of the application font map in reversed order, filled once in onCreate; refreshFontList
     * appends them after the local fonts and skips "9" because that entry is already placed near
     * the top.
     */
    List<String> fontNames2;
    private MediaDatabase mediaDatabase;
    private FrameLayout previewFrame;
    private Button playButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private final String logTag;
    private AudioClipService audioService;
    private VoiceClipService voiceService;
    private FxSoundService fxSoundService;
    int selectedIndex;
    private boolean isPlaying;
    /**
     * Total timeline length in seconds, read from the controller's timeline once the preview is
     * built. New text end times are capped to it, and PlaybackHandler compares the render time
     * against it near the end.
     */
    float durationSeconds;
    private int lastSelectedId;
    private String fontKey;
    private float endTime;
    private String textContent;
    /**
     * Holds a text id, not a color: copyTextValue stores the TextId of the last copied text here,
     * and addTextToTimeline looks that text up by this id to clone its subtitle style.
     */
    private int colorIndex;
    private float textCenterX;
    private float textCenterY;
    private String[] fontNameArray;
    private int popupDelayTime;
    private int minTextDuration;
    /**
     * Start position in seconds from the editorRenderTime extra. It is forced to zero when an
     * intro clip is removed, and it is used to seek and pick the first selected text after the
     * preview is built.
     */
    private float renderTime;
    /**
     * First a clip index from the editorClipIndex extra that limits the player's clip range; the
     * GIF quality dialog later reuses it to hold quality 1, 2 or 3, which isEnoughSpace2 and the
     * export intents read.
     */
    private int clipIndex;
    private boolean isFirstLoad;
    private boolean isSeeking;
    private int scrollPosition;
    private Boolean isModified;
    /**
     * Intro clip duration in milliseconds. It is added to player positions handed to the sound
     * services so their timing still counts the intro that was taken out of the clip list.
     */
    private int headerDuration;
    private boolean initialized;
    private boolean hasResumed;
    private boolean isTextAdded;
    private boolean isTextDeleted;
    private boolean canAddText;
    private boolean isDownloading;
    /**
     * Wraps the binder of the background export service once messengerConnection connects; null
     * before that and after a disconnect.
     */
    Messenger messenger;
    private String selectedMaterialPath;
    private int materialCount;
    int downloadCount;
    private String editText;
    private String originalText;
    private FxMoveDragEntity moveDragEntity;
    private List<FxMoveDragEntity> moveDragList;
    private ServiceConnection messengerConnection;
    private ShareHelper.MeipaiCallback shareCallback;
    boolean isTouching;
    ArrayList<String> downloadingList;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection voiceServiceConnection;
    private ServiceConnection fxSoundServiceConnection;
    int moveStartTime;
    int moveEndTime;
    float moveOffset;
    int moveIndex;
    private boolean isMoving;
    boolean isFirstMove;
    private float downX;
    private float downY;
    private int maxTextSize;
    private int minTextSize;
    private int defaultTextSize;
    private boolean isBold;
    private boolean isItalic;
    private boolean isShadow;
    private int textAlpha;
    private int textAlign;
    private boolean isAlphaChanged;
    private Handler downloadHandler;

    /**
     * Sets the starting state of nearly every field, including fields declared further down such
     * as startTime, timelinePosition, subtitlePaths, maxTextWidth and alpha. It also creates the
     * four service connections and the download handler, so all of them exist before onCreate or
     * any lifecycle callback can use them.
     */
    public ConfigTextActivity() {
        logTag = "ConfigTextActivity";
        activityTag = logTag;
        tag = logTag;
        audioService = null;
        voiceService = null;
        fxSoundService = null;
        selectedIndex = -1;
        isPlaying = false;
        durationSeconds = 0.0F;
        lastSelectedId = -1;
        // Default font id. refreshFontList places the same "9" entry directly after "more_font" in
        // the font list.
        fontKey = "9";
        startTime = 0.0F;
        endTime = 0.0F;
        textContent = null;
        colorIndex = -1;
        textCenterX = 50.0F;
        textCenterY = 50.0F;
        // Names indexed by a numeric font id; the font tab builds its analytics event name from
        // the entry for the chosen id.
        fontNameArray = new String[]{"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
                "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT"};
        popupDelayTime = 0;
        minTextDuration = 500;
        renderTime = 0.0F;
        clipIndex = 0;
        isFirstLoad = true;
        timelinePosition = 0;
        isSeeking = false;
        scrollPosition = 0;
        isModified = false;
        headerDuration = 0;
        subtitlePaths = new ArrayList<>();
        initialized = false;
        hasResumed = false;
        isTextAdded = false;
        isTextDeleted = false;
        canAddText = true;
        isDownloading = false;
        messenger = null;
        selectedMaterialPath = "";
        materialCount = 0;
        downloadCount = 0;
        editText = "";
        originalText = "";
        moveDragEntity = null;
        moveDragList = null;
        // Bound in showExportDialog to the background export service. It wraps the returned binder
        // in a Messenger and clears it on disconnect; unbindPlayerService unbinds it.
        messengerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ConfigTextActivity.this.messenger = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ConfigTextActivity.this.messenger = null;
            }
        };
        // Shows an informational tip dialog; the click listener passed to it has an empty body.
        shareCallback = new ShareHelper.MeipaiCallback() {
            @Override
            public void onShowTip() {
                DialogUtils.showTipDialog(ConfigTextActivity.this.activity,
                        ConfigTextActivity.this.getString(com.jalvomex.editor.slideshow.R.string.editor_text_dialog_title),
                        ConfigTextActivity.this.getString(com.jalvomex.editor.slideshow.R.string.share_wei_xin_friend_maseege),
                        true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {}
                });
            }
        };
        isTouching = false;
        downloadingList = new ArrayList<>();
        // Runs when bindAudioService connects. Both volume channels get the project's f_music
        // value, the sound list comes from mediaDatabase, playback starts, and only after that the
        // player is attached.
        audioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                ConfigTextActivity.this.audioService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ConfigTextActivity.this.audioService = ((AudioClipService.AudioBinder) binder).getService();
                if (ConfigTextActivity.this.audioService != null) {
                    ConfigTextActivity.this.audioService.setVolume(ConfigTextActivity.this.mediaDatabase.f_music, ConfigTextActivity.this.mediaDatabase.f_music);
                    ConfigTextActivity.this.audioService.setSoundList(ConfigTextActivity.this.mediaDatabase.getSoundList());
                    ConfigTextActivity.this.audioService.play();
                    ConfigTextActivity.this.audioService.setPlayer(ConfigTextActivity.this.player);
                }
            }
        };
        // Same setup for the voice list, plus a seek to the player's render time in milliseconds
        // plus headerDuration: 2.5 s with a 3000 ms intro seeks to 5500. The seek also takes the
        // player's current play state.
        voiceServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                ConfigTextActivity.this.voiceService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ConfigTextActivity.this.voiceService = ((VoiceClipService.VoiceBinder) binder).getService();
                if (ConfigTextActivity.this.voiceService != null) {
                    ConfigTextActivity.this.voiceService.setVolume(ConfigTextActivity.this.mediaDatabase.f_music, ConfigTextActivity.this.mediaDatabase.f_music);
                    ConfigTextActivity.this.voiceService.setVoiceList(ConfigTextActivity.this.mediaDatabase.getVoiceList());
                    ConfigTextActivity.this.voiceService.seekTo((int) (ConfigTextActivity.this.player.getRenderTime() * 1000.0F)
                            + ConfigTextActivity.this.headerDuration, ConfigTextActivity.this.player.isPlaying());
                    ConfigTextActivity.this.voiceService.play();
                    ConfigTextActivity.this.voiceService.setPlayer(ConfigTextActivity.this.player);
                }
            }
        };
        // Like the other two connections, but the start position is set with updateTime, without
        // headerDuration, and only when a player already exists.
        fxSoundServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                ConfigTextActivity.this.fxSoundService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ConfigTextActivity.this.fxSoundService = ((FxSoundService.FxSoundBinder) binder).getService();
                if (ConfigTextActivity.this.fxSoundService != null) {
                    ConfigTextActivity.this.fxSoundService.setFxSoundList(ConfigTextActivity.this.mediaDatabase.getFxSoundEntityList());
                    if (ConfigTextActivity.this.player != null) {
                        ConfigTextActivity.this.fxSoundService.updateTime((int) (ConfigTextActivity.this.player.getRenderTime() * 1000.0F));
                    }
                    ConfigTextActivity.this.fxSoundService.play();
                    ConfigTextActivity.this.fxSoundService.setPlayer(ConfigTextActivity.this.player);
                }
            }
        };
        moveStartTime = 0;
        moveEndTime = 0;
        moveOffset = 0.0F;
        moveIndex = -1;
        isMoving = false;
        isFirstMove = true;
        downX = 0.0F;
        downY = 0.0F;
        // Text size limits are 10 to 45 with 25 as the default. maxTextWidth copies the upper
        // limit; initTextViews uses it as the measuring width and addTextToTimeline compares
        // textSize against it.
        maxTextSize = 45;
        maxTextWidth = maxTextSize;
        minTextSize = 10;
        defaultTextSize = 25;
        textSize = defaultTextSize;
        isBold = false;
        isItalic = false;
        isShadow = false;
        // Alpha runs from 0 to 255; 255 is fully opaque, and alpha starts equal to it.
        textAlpha = 255;
        alpha = textAlpha;
        textAlign = 0;
        isAlphaChanged = false;
        // Reports progress of subtitle style material downloads to the style list
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Message 3 comes from onError2, which marks the bean with state 6 and puts it in
                // the bundle as "item". The list is redrawn, then a storage toast takes priority
                // over a network toast: a 5 MB file with 2 MB already written needs 3 MB of free
                // space.
                switch (message.what) {
                    case 3:
                        {
                            SiteInfoBean siteInfo = (SiteInfoBean) message.getData().getSerializable("item");
                            if (siteInfo != null) {
                                if (ConfigTextActivity.this.effectAdapter != null) {
                                    ConfigTextActivity.this.effectAdapter.notifyDataSetChanged();
                                }
                                if (MaterialDownloadUtils.getExternalAvailableBytes()
                                        < siteInfo.fileSize - siteInfo.downloadLength) {
                                    EdToastUtil.showToast(com.jalvomex.editor.slideshow.R.string.download_sd_full_fail, -1, 0);
                                    break;
                                }
                                if (!NetworkUtil.isNetworkAvailable(ConfigTextActivity.this.activity)) {
                                    EdToastUtil.showToast(com.jalvomex.editor.slideshow.R.string.network_bad, -1, 0);
                                }
                            }
                            break;
                        }
                    // Message 4 comes from onFinish. The progress bar and download icon of the
                    // material, found by the tags "pb" and "iv_down" plus its id, are hidden (8 is
                    // View.GONE). The list is then rebuilt so the item shows as ready, keeping the
                    // current text's style selected.
                    case 4:
                        {
                            int materialId = message.getData().getInt("materialID");
                            if (ConfigTextActivity.this.effectRecyclerView != null) {
                                ProgressBar bar = (ProgressBar) ConfigTextActivity.this.effectRecyclerView.findViewWithTag("pb" + materialId);
                                if (bar != null && bar.getVisibility() != 8) {
                                    bar.setVisibility(8);
                                }
                                ImageView view = (ImageView) ConfigTextActivity.this.effectRecyclerView.findViewWithTag("iv_down" + materialId);
                                if (view != null && view.getVisibility() != 8) {
                                    view.setVisibility(8);
                                }
                            }
                            if (ConfigTextActivity.this.effectAdapter != null) {
                                if (ConfigTextActivity.this.currentText != null) {
                                    ConfigTextActivity.this.effectAdapter.setSelectedId(ConfigTextActivity.this.currentText.subtitleU3dId);
                                }
                                ConfigTextActivity.this.effectAdapter.setItems(ConfigTextActivity.this.loadEffectItems());
                            }
                            break;
                        }
                    // Message 5 comes from onStart2 with a percentage under "process". A progress
                    // of 0 changes nothing, so the views appear only once data arrives; the bar
                    // becomes visible (0 is View.VISIBLE) with a maximum of 100, the download icon
                    // is hidden and the percent label is shown.
                    case 5:
                        {
                            int materialId = message.getData().getInt("materialID");
                            int progress = message.getData().getInt("process");
                            if (ConfigTextActivity.this.effectRecyclerView != null && progress != 0) {
                                ProgressBar bar = (ProgressBar) ConfigTextActivity.this.effectRecyclerView.findViewWithTag("pb" + materialId);
                                if (bar != null) {
                                    if (bar.getVisibility() != 0) {
                                        bar.setVisibility(0);
                                    }
                                    bar.setMax(100);
                                    bar.setProgress(progress);
                                }
                                ImageView view = (ImageView) ConfigTextActivity.this.effectRecyclerView.findViewWithTag("iv_down" + materialId);
                                if (view != null && view.getVisibility() != 8) {
                                    view.setVisibility(8);
                                }
                                TextView processText = (TextView) ConfigTextActivity.this.effectRecyclerView.findViewWithTag("tv_process" + materialId);
                                if (processText != null) {
                                    if (processText.getVisibility() != 0) {
                                        processText.setVisibility(0);
                                    }
                                    processText.setText(progress + "%");
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Reads the editing session from the intent, prepares the clip list for text editing and wires
     * the views. The player is not created here; onWindowFocusChanged builds it on first focus,
     * once the layout has sizes.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = this;
        DisplayMetrics metrics = new DisplayMetrics();
        // The full screen size becomes the preview size below when the intent carries no
        // glWidthEditor or glHeightEditor extra.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        canvasWidth = metrics.widthPixels;
        canvasHeight = metrics.heightPixels;
        isRtlLanguage = false;
        VideoEditorApplication.appLanguage = DeviceInfo.getLanguage(activity);
        if (VideoEditorApplication.appLanguage.startsWith("ar-") || VideoEditorApplication.appLanguage.startsWith("fa-")) {
            isRtlLanguage = true;
        }
        setContentView(com.jalvomex.editor.slideshow.R.layout.activity_conf_text);
        Intent intent = getIntent();
        // The database is edited in place from here on; this same object goes back in the result
        // intent.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        baseWidth = intent.getIntExtra("glWidthEditor", canvasWidth);
        baseHeight = intent.getIntExtra("glHeightEditor", canvasHeight);
        renderTime = intent.getFloatExtra("editorRenderTime", 0.0F);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        // editor_type selects the exit route: "gif_video_activity", "gif_photo_activity" or
        // anything else, which is treated as the normal editor.
        fromActivity = intent.getStringExtra("editor_type");
        // Appended intro/outro clips are taken out of the list while text is edited
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        // The last clip is checked before the first so that removing it does not move index 0. An
        // appended outro is kept in footerClip and taken out of the list; otherwise footerClip is
        // cleared so saveAndFinish does not add anything back.
        footerClip = clipArray.get(clipArray.size() - 1);
        if (footerClip.isAppendClip) {
            clipArray.remove(clipArray.size() - 1);
        } else {
            footerClip = null;
        }
        // An appended intro is kept aside the same way. Its duration becomes headerDuration and
        // renderTime restarts at zero.
        headerClip = clipArray.get(0);
        if (headerClip.isAppendClip) {
            clipArray.remove(0);
            renderTime = 0.0F;
            headerDuration = headerClip.duration;
        } else {
            headerClip = null;
        }
        // An index past the shortened list points at the last clip, and the start moves to 100 ms
        // before the end: a 12000 ms project starts at 11.9 s.
        if (clipIndex >= clipArray.size()) {
            clipIndex = clipArray.size() - 1;
            renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0F;
        }
        // Deep-copies the text list into textEntities on a background thread; saveAndFinish(false)
        // puts this copy back to discard the edits. Until the thread finishes textEntities is
        // null, and saveAndFinish then keeps the edited list.
        new Thread() {
            @Override
            public void run() {
                ArrayList<TextEntity> copy = new ArrayList<>();
                if (ConfigTextActivity.this.mediaDatabase.getTextList() != null) {
                    copy.addAll(SerializationUtil.deepCopyList(ConfigTextActivity.this.mediaDatabase.getTextList()));
                }
                ConfigTextActivity.this.textEntities = copy;
            }
        }.start();
        // initViews runs first because it finds the timeline, puzzle view and buttons that the
        // later setup and the handlers use.
        initViews();
        initButtons();
        loadFontNames();
        initInvalidateHandler();
        popupDelayTime = getResources().getInteger(com.jalvomex.editor.slideshow.R.integer.popup_delay_time);
    }

    /**
     * The timeline is redrawn only for message 10; other codes are ignored.
     */
    private void initInvalidateHandler() {
        invalidateHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 10:
                        ConfigTextActivity.this.timelineView.invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Offers three exits. The GIF video source returns result 2 to GifTrimActivity without asking.
     * The GIF photo source saves. Other sources ask to save when isModified is true, and otherwise
     * leave with the snapshot restored.
     */
    @Override
    public void onBackPressed() {
        if (fromActivity != null && fromActivity.equals("gif_video_activity")) {
            if (player != null) {
                player.pause();
                player.stopVideo();
            }
            bottomLayout.removeAllViews();
            unbindAllServices();
            Intent intent = new Intent(this, GifTrimActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("glWidthConfig", baseWidth);
            intent.putExtra("glHeightConfig", baseHeight);
            intent.putExtra("isConfigTextEditor", false);
            intent.putExtra("isConfigStickerEditor", true);
            intent.putExtra("isConfigDrawEditor", true);
            setResult(2, intent);
            hasTextChanged = false;
            finish();
        } else if (fromActivity != null && fromActivity.equals("gif_photo_activity")) {
            saveAndFinish(true);
        } else if (isModified) {
            showSaveDialog();
        } else {
            saveAndFinish(false);
        }
    }

    /**
     * Yes keeps the edits through saveAndFinish(true); no discards them by restoring the snapshot
     * through saveAndFinish(false). A key press only dismisses the dialog.
     */
    private void showSaveDialog() {
        DialogUtils.showTipDialog(this, "",
                getString(com.jalvomex.editor.slideshow.R.string.save_operation), false, false,
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigTextActivity.this.saveAndFinish(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigTextActivity.this.saveAndFinish(false);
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
     * Wires the add-text, time-range and style buttons; the style button also logs an analytics
     * event after opening the popup.
     */
    private void initButtons() {
        ((Button) findViewById(R.id.bt_add_font))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigTextActivity.this.showAddTextDialog();
            }
        });
        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigTextActivity.this.showTimeRangeDialog();
            }
        });
        textSetButton = (Button) findViewById(R.id.bt_text_set);
        textSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigTextActivity.this.showConfigPopup(view);
                MobclickAgent.onEvent(ConfigTextActivity.this.activity, "CLICK_CONFIGTEXT_FONT_SET");
            }
        });
    }

    /**
     * Collects the application font map keys in reversed order into fontNames2. It is called once
     * in onCreate, before any font tab can open.
     */
    public void loadFontNames() {
        fontNames2 = new ArrayList<>();
        for (String key : VideoEditorApplication.getFontMap().keySet()) {
            fontNames2.add(key);
        }
        Collections.reverse(fontNames2);
    }
    private final String activityTag;

    private ImageButton redoButton;

    private Boolean cellInited;
    private boolean isTextChanged;
    int pendingIndex;
    private FxMoveDragEntity currentMoveDrag;
    private List<FxMoveDragEntity> dragEntityList;
    private float subtitleScale;
    float timelinePosition;
    int fixedHeight;
    private boolean isColorChanged;
    private Button toolButton;
    private float colorHue;
    private float colorSaturation;

    /**
     * The preview container gets a height equal to the screen width, making a square area above
     * the timeline: a 1080-pixel-wide screen gives a 1080 by 1080 container.
     */
    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_text);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, canvasWidth);

        previewContainer.setLayoutParams(linearParams);

        playButton = (Button) findViewById(R.id.btn_preview_conf_text);

        lengthText = (TextView) findViewById(R.id.tv_length_conf_text);

        hintLabel = (TextView) findViewById(R.id.tv_seek_conf_text);
        timelineView = (TextTimelineView) findViewById(R.id.timeline_view_conf_text);

        addTextButton = (ImageButton) findViewById(R.id.ib_add_text_conf_text);

        redoButton = (ImageButton) findViewById(R.id.ib_del_text_conf_text);

        bottomLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_text);
        previewFrame = (FrameLayout)findViewById(R.id.fl_preview_container_common);
        PreviewClickListener listener = new PreviewClickListener();

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(com.jalvomex.editor.slideshow.R.string.toolbox_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(com.jalvomex.editor.slideshow.R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(listener);
        playButton.setOnClickListener(listener);

        redoButton.setOnClickListener(listener);

        addTextButton.setOnClickListener(listener);
        // Redo stays disabled until rebuildPreview's posted setup runs. The add button stays
        // disabled until showTextControls runs, which enables it whether or not a text is
        // selected.
        redoButton.setEnabled(false);
        addTextButton.setEnabled(false);

        // PlaybackHandler is handed to VideoPlayer and EditorController in rebuildPreview and
        // receives their messages.
        handler = new PlaybackHandler();

        timelineView.setOnTimelineListener(this);

        hintLabel.setText(SystemUtility.getTimeMinSecFormt(0));

        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_text);
        // The puzzle view reports gestures on the text overlay: mode 1 moves, mode 3 rotates or
        // scales, plus drag-path recording, taps and selection. Each callback writes its result
        // into currentText and asks PlaybackHandler to reload the database.
        puzzleView
                .setCellChangeListener(new FreePuzzleView.CellChangeListener() {
                    @Override
                    public void onCellChanged(int mode, Matrix matrix,
                            float x, float y, float scale_sx, float scale_sy,
                            float scale, float[] values, float posX, float posY,
                            float rotate_rest, double distance, float angle,
                            boolean changed) {
                        switch (mode) {
                            // 1: the cell was moved
                            case 1: {
                                // Without a selection, the text under the render position is used;
                                // if there is none, the move is ignored.
                                if (currentText == null) {
                                    currentText = findTextEntityForRenderTime(player.getRenderTime());
                                    Logger.logInfo("xxw3", "findText is null \u627e\u4e0d\u5230\u5b57\u5e55");
                                    if (currentText == null) {
                                        break;
                                    }
                                }
                                // isColorChanged is the drag-path recording flag set by
                                // onMoveDrag. While recording, each move appends an entry from the
                                // previous entry's end to the current render time at the new
                                // position: after an entry for 0.0 to 1.2 s, a move at 1.5 s adds
                                // 1.2 to 1.5 s. The first entry starts at colorHue, the render
                                // time when recording began.
                                if (isColorChanged) {
                                    int size = dragEntityList.size();
                                    if (size == 0) {
                                        currentMoveDrag = new FxMoveDragEntity(colorHue, player.getRenderTime(), posX, posY);
                                        dragEntityList.add(currentMoveDrag);
                                    } else {
                                        float nowPosition = player.getRenderTime();
                                        if (nowPosition > 0) {
                                            currentMoveDrag = new FxMoveDragEntity(dragEntityList.get(size - 1).endTime,
                                                    nowPosition, posX, posY);
                                            dragEntityList.add(currentMoveDrag);
                                            // Entries go into the text's own list only when it
                                            // already has some; an empty list is filled with the
                                            // whole recorded list when recording stops.
                                            if (currentText.moveDragList.size() > 0) {
                                                currentText.moveDragList.add(currentMoveDrag);
                                            }
                                        }
                                    }
                                } else {
                                    // Outside recording the move edits the stored path. Before the
                                    // first entry the first entry moves, after the last one the
                                    // last moves, otherwise the entry whose range holds the render
                                    // time. Ranges include their start and exclude their end, and
                                    // the loop stops at the first entry that starts later.
                                    int size = currentText.moveDragList.size();
                                    if (size > 0) {
                                        float nowPosition = player.getRenderTime();
                                        FxMoveDragEntity fxMoveDragEntity = currentText.moveDragList.get(0);
                                        if (nowPosition <= fxMoveDragEntity.startTime) {
                                            fxMoveDragEntity.posX = posX;
                                            fxMoveDragEntity.posY = posY;
                                        } else {
                                            FxMoveDragEntity fxMoveDragEntity2 = currentText.moveDragList.get(size - 1);
                                            if (nowPosition >= fxMoveDragEntity2.endTime) {
                                                fxMoveDragEntity2.posX = posX;
                                                fxMoveDragEntity2.posY = posY;
                                            } else {
                                                for (FxMoveDragEntity fxMove : currentText.moveDragList) {
                                                    if (nowPosition >= fxMove.startTime && nowPosition < fxMove.endTime) {
                                                        fxMove.posX = posX;
                                                        fxMove.posY = posY;
                                                    } else if (fxMove.startTime > nowPosition) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The matrix and integer offsets are saved on the text, then
                                // message 13 carrying the effect mode makes the controller reload
                                // the database.
                                matrix.getValues(currentText.matrix_value);
                                currentText.offset_x = (int) posX;
                                currentText.offset_y = (int) posY;
                                Message msg = new Message();
                                msg.obj = currentText.effectMode;
                                msg.what = 13;
                                handler.sendMessage(msg);
                                break;
                            }
                            // 3: the cell was rotated or scaled
                            case 3:
                                // Rotation and cell size are read from the current token; the
                                // scale factors are stored as reported.
                                if (currentText != null) {
                                    if (puzzleView.getTokenList() != null) {
                                        PuzzleToken token = puzzleView.getTokenList()
                                                .getCurrentToken();
                                        if (token != null) {
                                            currentText.rotate_init = token.rotation;
                                            PointF point = token.getCellSize(matrix);
                                            currentText.cellWidth = point.x;
                                            currentText.cellHeight = point.y;
                                        }
                                    }
                                    currentText.scale_sx = scale_sx;
                                    currentText.scale_sy = scale_sy;
                                    // For style subtitles (effectMode 1) the scale multiplies the
                                    // value captured when the gesture began, not the value already
                                    // updated, so repeated callbacks in one gesture do not
                                    // compound: 0.8 at touch start and 1.25 now gives 1.0.
                                    if (currentText.effectMode == 1) {
                                        currentText.subtitleScale = subtitleScale * scale_sx;
                                        Logger.logInfo("", "CENTER_ROTATE scale_sx: " + scale_sx + " | subtitleScale2: " + currentText.subtitleScale+" | findText.cellWidth:"+currentText.cellWidth);
                                    }
                                    // Plain text size is likewise recomputed from textSize, the
                                    // size captured when the gesture began.
                                    if (scale_sx > 0) {
                                        currentText.size = Tools.scaleFontSize(textSize, currentText.scale_sx);
                                    }
                                    matrix.getValues(currentText.matrix_value);
                                    if (mode == 3) {
                                        Logger.logInfo("Text", "rotate_init: " + currentText.rotate_init + " | rotationChange:" + rotate_rest);
                                        currentText.rotate_rest = rotate_rest;
                                    }
                                    Message msg = new Message();
                                    msg.obj = currentText.effectMode;
                                    msg.what = 13;
                                    handler.sendMessage(msg);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onCellChangeEnd(int mode, Matrix paramMatrix,
                            float x, float y,
                            float scale, float offset_x, float offset_y,
                            boolean isDragging, boolean released) {
                        cellInited = true;
                        if (currentText != null) {
                            if (mode == 3) {
                                Logger.logInfo("Text", "onUpDateChanged rotate_init: " + currentText.rotate_init + " | rotationChange:" + currentText.rotate_rest);
                            } else {
                                if (!isColorChanged) {
                                    int size = currentText.moveDragList.size();
                                    if (size > 0) {
                                        float nowPosition = player.getRenderTime();
                                        FxMoveDragEntity fxMoveDragEntity = currentText.moveDragList.get(0);
                                        if (nowPosition <= fxMoveDragEntity.startTime) {
                                            fxMoveDragEntity.posX = offset_x;
                                            fxMoveDragEntity.posY = offset_y;
                                        } else {
                                            FxMoveDragEntity fxMoveDragEntity2 = currentText.moveDragList.get(size - 1);
                                            if (nowPosition >= fxMoveDragEntity2.endTime) {
                                                fxMoveDragEntity2.posX = offset_x;
                                                fxMoveDragEntity2.posY = offset_y;
                                            } else {
                                                for (FxMoveDragEntity fxMove : currentText.moveDragList) {
                                                    if (nowPosition >= fxMove.startTime && nowPosition < fxMove.endTime) {
                                                        fxMove.posX = offset_x;
                                                        fxMove.posY = offset_y;
                                                    } else if (fxMove.startTime > nowPosition) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Recording stops: flags are cleared, playback pauses, and a
                                    // final entry is added from the last entry's end to the
                                    // current time. At render time 0 no entry is added and the
                                    // last recorded entry is reused instead.
                                    isColorChanged = false;
                                    puzzleView.finishDrag();
                                    timelineView.setIsDragSelect(false);
                                    if (player.isPlaying()) {
                                        player.pause();
                                    }
                                    if (dragEntityList != null && dragEntityList.size() > 0) {
                                        float nowPosition = player.getRenderTime();
                                        if (nowPosition > 0) {
                                            currentMoveDrag = new FxMoveDragEntity(0, nowPosition, offset_x, offset_y);
                                            currentMoveDrag.startTime = dragEntityList.get(dragEntityList.size() - 1).endTime;
                                            // A final entry ending within 0.5 s of the text's
                                            // start is stretched: a text starting at 3.0 s with
                                            // recording stopped at 3.2 s ends at 3.5 s.
                                            if ((currentMoveDrag.endTime - currentText.startTime) < 0.5F) {
                                                currentMoveDrag.endTime = currentText.startTime + 0.5F;
                                            }
                                            dragEntityList.add(currentMoveDrag);
                                        } else {
                                            currentMoveDrag = dragEntityList.get(dragEntityList.size() - 1);
                                        }
                                        // The text's end becomes the later of the final entry's
                                        // end and colorSaturation, the end it had when recording
                                        // began: 6.0 against 5.0 gives 6.0. gVideoEndTime mirrors
                                        // it in milliseconds.
                                        if (currentMoveDrag.endTime >= colorSaturation) {
                                            currentText.endTime = currentMoveDrag.endTime;
                                        } else {
                                            currentText.endTime = colorSaturation;
                                        }
                                        currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                                        // A text that already had entries gets only the final one;
                                        // otherwise the whole recorded list is copied in.
                                        if (currentText.moveDragList.size() > 0) {
                                            currentText.moveDragList.add(currentMoveDrag);
                                        } else {
                                            currentText.moveDragList.addAll(dragEntityList);
                                        }
                                    } else {
                                        currentText.endTime = colorSaturation;
                                        currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                                    }
                                    dragEntityList = null;
                                    currentMoveDrag = null;
                                    // After 100 ms the player moves to 1 ms before the text's end.
                                    // The text is still visible there because token ranges exclude
                                    // their end time, and the token then gets the new range.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            float seekSeconds = currentText.endTime - 0.001f;
                                            seekVideo(seekSeconds);
                                            timelineView.seekTo((int) (seekSeconds * 1000), false);
                                            hintLabel.setText(SystemUtility.getTimeMinSecFormt((int) (seekSeconds * 1000)));
                                            PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                                            if (token != null) {
                                                token.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                                            }
                                            setFreeCellMatrix2(false);
                                        }
                                    }, 100);
                                }
                                currentText.offset_x = (int) offset_x;
                                currentText.offset_y = (int) offset_y;
                                paramMatrix.getValues(currentText.matrix_value);
                                // Message 25 reloads the database once the finger is released, not
                                // while the drag continues.
                                if (!isDragging) {
                                    Message localMessage = new Message();
                                    localMessage
                                            .obj = Integer
                                            .valueOf(currentText.effectMode);
                                    localMessage.what = 25;
                                    handler.sendMessage(localMessage);
                                }
                            }
                        }
                    }

                    // isDown starts recording a drag path. The text keeps only its entries
                    // starting at or before the current time, recording resumes at the last kept
                    // entry's end, and the text is stretched to 0.01 s before the timeline's end
                    // so it stays visible while playback runs. The real end is set when recording
                    // stops.
                    @Override
                    public void onMoveDrag(boolean isDown) {
                        if (currentText != null && player != null
                                && clipEditor != null) {
                            // Size and subtitle scale are captured now as the base for the scale
                            // callbacks during this gesture.
                            if (currentText.effectMode == 0) {
                                textSize = currentText.size;
                            }
                            subtitleScale = currentText.subtitleScale;
                            if (isDown) {

                                dragEntityList = new ArrayList<FxMoveDragEntity>();
                                colorHue = player.getRenderTime();
                                colorSaturation = currentText.endTime;//结束位置
                                // With entries for 1 to 2, 2 to 3 and 3 to 4 s and the player at
                                // 2.5 s, the first two are kept and recording resumes at 3.0 s.
                                // When no entry is kept, the offsets snap to the token's centre.
                                if (currentText.moveDragList.size() > 0) {
                                    List<FxMoveDragEntity> dragEntityList = new ArrayList<FxMoveDragEntity>();
                                    for (FxMoveDragEntity fxMoveDrag : currentText.moveDragList) {
                                        if (fxMoveDrag.startTime <= colorHue) {
                                            dragEntityList.add(fxMoveDrag);
                                        } else {
                                            if (fxMoveDrag.endTime > colorHue) {
                                                break;
                                            }
                                        }
                                    }
                                    if (dragEntityList.size() > 0) {
                                        colorHue = dragEntityList.get(dragEntityList.size() - 1).endTime;
                                    } else if (puzzleView.getTokenList() != null
                                            && puzzleView.getTokenList().getCurrentToken() != null) {
                                        PointF point = puzzleView.getTokenList().getCurrentToken().getCenter();
                                        currentText.offset_x = point.x;
                                        currentText.offset_y = point.y;
                                    }
                                    currentText.moveDragList = dragEntityList;

                                }
                                currentText.endTime = clipEditor.getTimeline().getTotalDuration() - 0.01f;

                                Message msg = new Message();
                                msg.obj = currentText.effectMode;
                                msg.what = 13;
                                handler.sendMessage(msg);

                                // Playback starts so the render time advances while the finger
                                // moves; each move then adds an entry.
                                if (!player.isPlaying()) {
                                    player.play();
                                }
                                isColorChanged = true;
                            }
                        }
                    }


                    // Stores the subtitle scale and copies the text's style into the defaults used
                    // for the next added text.
                    @Override
                    public void onCellTouchUp() {
                        if (currentText != null) {
                            subtitleScale = currentText.subtitleScale;
                            copyTextValue(currentText);
                        }
                    }


                    // A touch on the text opens the title editor, except while a drag path is
                    // being recorded.
                    @Override
                    public void onCellTouchDown() {
                        if (!isColorChanged) {
                            showEditTextDialog();
                        }
                    }

                    // A tap picks the token under the finger that is visible at the current
                    // millisecond. When it belongs to another text, the old text's fade flag is
                    // cleared, the new one becomes current in the timeline and token list, and its
                    // token is fitted to the current view size.
                    @Override
                    public void onCellClick(float offset_x, float offset_y) {
                        if (currentText != null && player != null) {
                            if (puzzleView.getTokenList() != null) {
                                float nowPosition = player.getRenderTime();
                                PuzzleToken token = puzzleView.getTokenList().hitTest(0, currentText.TextId,
                                        (int) (nowPosition * 1000), offset_x, offset_y);
                                if (token != null) {
                                    if (currentText.TextId != token.id) {
                                        currentText.subtitleIsFadeShow = 0;
                                        currentText = timelineView.findEntityById(token.id);
                                        if (currentText != null) {

                                            currentText.subtitleIsFadeShow = 1;
                                            timelineView.setCurTextEntity(currentText);
                                            puzzleView.getTokenList().setCurrentToken(0, currentText.TextId);
                                            // isTextChanged is false until the first switch; on
                                            // that switch a text laid out for a different view
                                            // size is refitted once more before the usual fit.
                                            if (!isTextChanged) {
                                                if (currentText.textModifyViewWidth != baseWidth
                                                        || currentText.textModifyViewHeight != baseHeight) {
                                                    setFreeCellMatrix2(false);
                                                }
                                            }
                                            setFreeCellMatrix2(currentText.effectMode == 1);
                                            isTextChanged = true;
                                            puzzleView.setIsDrawShow(true);
                                            mediaDatabase.updateTextSort(currentText);
                                            copyTextValue(currentText);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onDragSelectChanged(boolean paramBoolean) {
                        timelineView.setIsDragSelect(paramBoolean);
                        if (paramBoolean) {
                            MobclickAgent.onEvent(activity, "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
                        }
                    }
                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.jalvomex.editor.slideshow.R.menu.menu_config_editor_activity, menu);
        return true;
    }

    /**
     * Home acts as back. The tick opens the GIF quality dialog for both GIF sources, ignoring a
     * second tap within 1000 ms; other sources save and return.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }else if (id == R.id.action_next_tick) {
            // && binds tighter than ||, so this reads as: the source is gif_video_activity, or the
            // source is gif_photo_activity.
            if (fromActivity != null
                    && fromActivity.equals("gif_video_activity") || fromActivity != null
                    && fromActivity.equals("gif_photo_activity")) {
                if (!TimeUtil.getInstance().isFastDoubleClick(item.getActionView(), 1000)) {
                    showGifResolutionDialog(true);
                }
            } else {
                saveAndFinish(true);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same dialog as showSaveDialog, but the listener for the second button has an empty body, so
     * that choice does not call saveAndFinish.
     */
    private void showSaveDialog2() {
        getString(com.jalvomex.editor.slideshow.R.string.save_operation);
        DialogUtils.showTipDialog(ConfigTextActivity.this,
                "",
                getString(com.jalvomex.editor.slideshow.R.string.save_operation),
                false,
                false,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ConfigTextActivity.this.saveAndFinish(true);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                },
                true);

    }
    /**
     * Static flag shared across the class; every exit route and onDestroy reset it to false.
     */
    public static boolean hasTextChanged = false;
    private String exportName;
    private int exportOrdinal;
    private boolean hasChanged;

    private boolean isPreviewing;
    private boolean isAnimated;

    // 播放时间轴
    private TextTimelineView timelineView;
    private Button actionButton;

    private TextView hintLabel;

    private boolean isRestarted;
    private boolean canShowPreciseTip;
    int fixedWidth;

    private String fontIdValue;

    private final String tag;

    int exportTag;

    /**
     * Starts export for GIF sources. A background thread first deletes rendered subtitle images
     * listed in subtitlePaths: with checkTextUsage true, files still used by a style text are
     * kept, and with false all listed files go. Then a single-choice dialog picks the quality.
     */
    private void showGifResolutionDialog(final boolean checkTextUsage) {
        // 后台删除未被字幕使用的字幕图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Iterator<String> its = subtitlePaths.iterator();
                    while (its.hasNext()) {
                        String textPicName = its.next();
                        boolean noDel = true;//没有废弃
                        if (checkTextUsage) {
                            Iterator<TextEntity> it = mediaDatabase.getTextList().iterator();
                            noDel = true;//没有废弃
                            while (it.hasNext()) {
                                TextEntity text = it.next();
                                if (text.effectMode == 1) {//运用中
                                    if (text.subtitleTextPath.equals(textPicName)) {//运用中
                                        noDel = false;
                                    }
                                }
                            }
                        }
                        if (noDel) {//没有废弃,删除
                            FileUtil.deleteFile(FileManager.getSubtitleTextPicDir() + textPicName);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Choosing an option releases the player before export and stores quality 1, 2 or 3 in
        // clipIndex, which isEnoughSpace2 passes to VideoPlayer.setExportQuality and the export
        // intents carry as exportvideoquality.
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (player != null) {
                    player.stopVideo();
                    player.release();

                    bottomLayout.removeAllViews();
                }
                switch (checkedId) {
                    case R.id.rb_0:
                        clipIndex = 1;
                        MobclickAgent.onEvent(activity, "EXPORT_GIF_CLICK", clipIndex + "");
                        prepareExport(1, null);
                        break;
                    case R.id.rb_1:
                        clipIndex = 2;
                        MobclickAgent.onEvent(activity, "EXPORT_GIF_CLICK", clipIndex + "");
                        prepareExport(1, null);
                        break;
                    case R.id.rb_2:
                        clipIndex = 3;
                        MobclickAgent.onEvent(activity, "EXPORT_GIF_CLICK", clipIndex + "");
                        prepareExport(1, null);
                        break;
                    default:
                        break;
                }
            }
        };
        // Option labels come from the gif_quality array; -1 leaves none preselected.
        String[] items = activity.getResources().getStringArray(R.array.gif_quality);
        DialogUtils.showSingleOptionDialog(ConfigTextActivity.this, getResources().getString(R.string.select_gif_resolution), items, -1, listener);
    }

    /**
     * The first call, with both saved FxConfig values at zero, records the current previewHeight
     * and previewWidth in them; every call then writes the saved values back before the export
     * flow starts.
     */
    private void prepareExport(final int childReceiverCount, final ResolveInfo paramResolveInfo) {
        if (FxConfig.retryCount == 0 && FxConfig.exportProgress == 0) {
            FxConfig.retryCount = FxConfig.previewHeight;
            FxConfig.exportProgress = FxConfig.previewWidth;
        }

        FxConfig.previewHeight = FxConfig.retryCount;
        FxConfig.previewWidth = FxConfig.exportProgress;
        startExportFlow(childReceiverCount, paramResolveInfo);
    }

    //是否有效的媒体数据信息
    private boolean isExportMediaDataValid(boolean needToastTip) {
        // Returns false when the database is null or holds no image or video clip, optionally with
        // an error toast; startExportFlow then finishes the activity.
        Logger.logInfo("ConfigTextActivity", "isExportMediaDataValid is called~ showToast\uff1a" + needToastTip + " mMediaDB:" + mediaDatabase);
        if (mediaDatabase != null) { //检查媒体信息是否可以导出
            if (mediaDatabase.getClipsSize("image/video") <= 0) {
                if (needToastTip) {
                    EdToastUtil.showToast(R.string.toast_unexpected_error);
                }
                return false;
            }
        } else {
            if (mediaDatabase == null) { //检查媒体信息是否为null
                if (needToastTip) {
                    EdToastUtil.showToast(R.string.toast_unexpected_error);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 计算存储空间是否足够
     * * @return true、空间足够；false、空间不够. 弹出提示
     */
    private boolean isEnoughSpace2() {
        // Estimates the export size and compares it with free space, switching storage when only
        // the other storage has room.
        Logger.logInfo("ConfigTextActivity", "isEnoughSpace() is called~");
        int defmWidth, defmHeight;
        // The export frame starts as the screen in landscape order and is fitted to the preview's
        // aspect: a 1080 by 1920 screen gives 1920 by 1080, and a square 1080 preview (ratio 1.0,
        // not above 1.78) sets the width to 1080 times 1080 over 1080, making the frame square.
        int newSaveClipWidth = Math.max(canvasWidth, canvasHeight);
        int newSaveClipHeight = Math.min(canvasWidth, canvasHeight);
        //根据比例设置导出边的大小
        if (baseWidth * 1.0f / baseHeight <= newSaveClipWidth * 1.0f / newSaveClipHeight) {
            newSaveClipWidth = baseWidth * newSaveClipHeight / baseHeight;
        } else {
            newSaveClipHeight = baseHeight * newSaveClipWidth / baseWidth;
        }
        //根据MediaDB来计算导出后的视频的时长
        EditorController draftEi = new EditorController(activity, null, null);
        // A controller without a player gives the timeline length in seconds used for the
        // estimate.
        draftEi.setMediaDatabase(mediaDatabase);
        float total = draftEi.getTimeline().getTotalDuration();
        if (total == 0) {
            total = draftEi.getTimeline().getTotalDuration();
        }

        VideoPlayer.setExportQuality(clipIndex);

        int[] result = VideoPlayer.getExportSize(draftEi.getTimeline(), newSaveClipWidth, newSaveClipHeight);
        defmWidth = result[0];
        defmHeight = result[1];

        int clipCount = mediaDatabase.getClipArray().size();
        // The estimate in bytes is width times height times seconds times 3.2, plus 40 KiB per
        // second, then divided by 1024. A 720 by 720, 10 s export gives 16,588,800 plus 409,600
        // bytes, which is 16,600 KiB.
        long defcalSize = (long) ((defmWidth) * (defmHeight) * total * 3.2);
        long rateSize = (long) (total * 40 * 1024);

        long calSize = defcalSize + rateSize;
        calSize /= 1024;

        // 1: 内部存储, 2: SD卡
        int location = VideoEditorApplication.isSecondSdCard() ? 2 : 1;

        // Free space is read from the current storage (1 internal, 2 the second card) and compared
        // with the estimate; both values are shifted left by 10 before being formatted for the
        // message.
        long sizeLeftReal = Tools.getAvailableSize(location);
        final long unitGB = 1024 * 1024 * 1024;
        Tools.logSpaceInfo(sizeLeftReal, calSize, defmWidth, defmHeight, 0L);

        if (calSize > sizeLeftReal) {//internal storage is not enough
            String siezInfo = "";
            // With a single storage the dialog offers clip editing, which opens EditorClipActivity
            // with this database and finishes.
            if (!VideoEditorApplication.hasTwoSdCards) {//不支持多sd卡功能 提示用户清理空间
                siezInfo = getResources().getString(R.string.share_no_enough_space)
                        + getResources().getString(R.string.noenough_space_ex_need)
                        + " " + FileUtil.formatSize(calSize << 10, unitGB)
                        + ". " + getResources().getString(R.string.noenough_space_ex_cur) + " "
                        + FileUtil
                        .formatSize(sizeLeftReal << 10, unitGB)
                        + (". " + getResources().getString(R.string.share_please_free_your));
                MobclickAgent.onEvent(activity, "NOT_ENOUGHSPACE_EX", "clipCount:" + clipCount
                        + " model:" + Build.MODEL + ":" + siezInfo);
                View.OnClickListener goClipListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activity, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
                        Intent intent = new Intent(activity, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);

                        intent.putExtra("editorRenderTime", 0.0);
                        intent.putExtra("editorClipIndex", 0);

                        intent.putExtra("glWidthEditor", baseWidth);
                        intent.putExtra("glHeightEditor", baseHeight);
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("isShareActivityto", true);
                        intent.putExtras(bundle);

                        startActivity(intent);
                        finish();
                    }
                };
                DialogUtils.showSdCardNotEnoughDialog(
                        activity, siezInfo,
                        goClipListener);
                Logger.logInfo("ConfigTextActivity", "siezInfo:" + siezInfo);
                return false;
            } else {//支持多sd卡功能
                // With two storages the other one is checked. No room there either gives a toast
                // and false; room there switches storage through handleNotEnoughSpace, and export
                // goes on.
                long sizeLeftTiwa = 0;
                boolean isInTernal = location == 1;
                int textResId = -1;
                if (isInTernal) {//选sd卡
                    sizeLeftTiwa = Tools.getAvailableSize(2);
                    textResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                } else {//选内部存储
                    sizeLeftTiwa = Tools.getAvailableSize(1);
                    textResId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                }

                if (calSize >= sizeLeftTiwa) {
                    siezInfo = "Have two sd card~"
                            + getResources().getString(R.string.noenough_space_ex) + ", "
                            + getResources().getString(R.string.noenough_space_ex_need)
                            + " " + FileUtil.formatSize(calSize << 10, unitGB)
                            + ", " + getResources().getString(R.string.noenough_space_ex_cur) + " "
                            + FileUtil
                            .formatSize(sizeLeftTiwa << 10, unitGB);

                    MobclickAgent.onEvent(activity, "NOT_ENOUGHSPACE_EX", "clipCount:" + clipCount
                            + " model:" + Build.MODEL + ":" + siezInfo);
                    EdToastUtil.showToast(siezInfo, -1, 6000);
                    Logger.logInfo("ConfigTextActivity", "siezInfo:" + siezInfo);
                    return false;
                }
                handleNotEnoughSpace(activity, textResId, isInTernal ? 1 : 0);
            }
        }
        Logger.logInfo("ConfigTextActivity", "isEnoughSpace() is end~");
        return true;
    }

    /**
     * useSdCard 1 selects the second card and any other value internal storage; storage paths are
     * refreshed before the toast appears.
     */
    public static void handleNotEnoughSpace(Context context, int textResId, int useSdCard) {
        VideoEditorApplication.setSecondSdCard(useSdCard == 1);
        VideoEditorApplication.getInstance().refreshStoragePath();
        EdToastUtil.showToast(textResId, -1, 6000);
    }

    /**
     * Validates the data, sets encoder flags, checks space and then opens the export screen or
     * service through showExportDialog.
     */
    private void startExportFlow(final int childReceiverCount, final ResolveInfo paramResolveInfo) {

        Logger.logInfo("ConfigTextActivity", "checkFloatPermission is called~");

        if (!isExportMediaDataValid(true)) {
            finish();
        } else {//媒体信息有效

            // Two FxConfig flags are restored from their stored counterparts before this export's
            // rules below change them.
            FxConfig.useLegacyPipeline = FxConfig.forceSoftware;
            Logger.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity isSWEncodeMode:" + mediaDatabase.isSWEncodeMode
                    + " video_hw_encode_enable:" + FxConfig.forceSoftware);

            FxConfig.isPaused = FxConfig.isExporting;
            Logger.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity isSWDecodeMode:" + mediaDatabase.isSWDecodeMode
                    + " video_hw_decode_enable:" + FxConfig.isExporting);

            if (!isEnoughSpace2()) {
                Logger.logInfo("ConfigTextActivity", "Export Video Space Is Not Enough~");
            } else {
                Logger.logInfo("ConfigTextActivity", "Export Video Space Is Enough~");

                //=================自动降级导出参数调整逻辑 Begin===============
                if (mediaDatabase.isDraftExportSuccessful == -1) {//开启导出自动降级策略后第1次导出
                    // isDraftExportSuccessful drives a step-down: -1 becomes 0 on the first
                    // export. On a later export with 0, rate control id 2 is chosen first, and
                    // once it is already chosen both of the database's software flags are forced
                    // on.
                    mediaDatabase.isDraftExportSuccessful = 0;
                } else if (mediaDatabase.isDraftExportSuccessful == 0) {//开启导出自动降级策略后除第1次以外的导出
                    if (FxConfig.getVideoRateControlId() != 2) {//不是CBR模式
                        Logger.logInfo("ConfigTextActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                        FxConfig.setVideoRateControlId(2);//使用CBR模式
                    } else {//若是CBR模式了,则进入软编软解模式导出
                        mediaDatabase.isSWDecodeMode = true;//强制使用软解
                        mediaDatabase.isSWEncodeMode = true;//强制使用软编
                    }
                }
                if (mediaDatabase.isSWDecodeMode) {//强制要求软解
                    FxConfig.isExporting = false;
                }
                if (mediaDatabase.isSWEncodeMode) {//强制要求软编
                    FxConfig.forceSoftware = false;
                } else {//可以使用硬编
                    // Hardware stays enabled when at least one clip reaches 176 by 144 by its long
                    // and short side, and the loop stops at the first one: a 160 by 120 clip
                    // fails, a 1280 by 720 clip passes. Clips with a cached image are measured by
                    // the cached size.
                    ArrayList<MediaClip> mediaTracks = mediaDatabase.getClipArray();
                    boolean minHWSupport = false;
                    if (mediaTracks != null) {
                        int size = mediaTracks.size();
                        for (int i = 0; i < size; i++) {
                            MediaClip editorClip = mediaTracks.get(i);
                            Logger.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity cacheImagePath:" + editorClip.cacheImagePath);
                            int mediaWidth = 0;
                            int mediaHeight = 0;
                            if (editorClip.cacheImagePath != null) {
                                mediaWidth = Math.max(editorClip.getCachePictrueRealWidth(), editorClip.getCachePictrueRealHeight());
                                mediaHeight = Math.min(editorClip.getCachePictrueRealWidth(), editorClip.getCachePictrueRealHeight());
                            } else {
                                mediaWidth = Math.max(editorClip.getWidthReal(), editorClip.getHeightReal());
                                mediaHeight = Math.min(editorClip.getWidthReal(), editorClip.getHeightReal());
                            }
                            int supportMinWidth = Math.max(176, 144);
                            int supportMinHeight = Math.min(176, 144);
                            Logger.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity mediaWH[" + mediaWidth + "," + mediaHeight + "], supportWH[" + supportMinWidth + "," + supportMinHeight + "]");
                            if (mediaWidth >= supportMinWidth && mediaHeight >= supportMinHeight) {
                                minHWSupport = true;
                                break;
                            }
                        }
                    }
                    Logger.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity minHWSupport:" + minHWSupport);

                    // No clip is large enough, so both hardware flags are turned off.
                    if (!minHWSupport) {
                        FxConfig.forceSoftware = false;
                        FxConfig.isExporting = false;
                    }
                }
                //=================自动降级导出参数调整逻辑 End===============

                if (DeviceInfo.getSdkVersion() >= 23) {
                    // From SDK 23 on autoSave is switched off, so showExportDialog takes its
                    // FullScreenExportActivity route.
                    FxConfig.autoSave = false;
                }

                // With autoSave off the export dialog opens at once. Otherwise
                // FxConfig.resumeOnLoad is set and the stored background type, overlay permission
                // and SDK level decide whether showExportDialog runs.
                if (!FxConfig.autoSave) {
                    showExportDialog(childReceiverCount, paramResolveInfo);
                } else {
                    FxConfig.resumeOnLoad = true;
                    int exportBackgroundType = AppPrefs.getOutputBackgroundType(activity, 0);
                    Logger.logInfo("ConfigTextActivity", "checkFloatPermission video_export_background:" + exportBackgroundType + " video_hw_encode_enable:" + FxConfig.forceSoftware);
                    if (exportBackgroundType == 1 || FxConfig.forceSoftware) {//全屏导出
                        showExportDialog(childReceiverCount, paramResolveInfo);
                    } else {//前台后台导出
                        if (PermissionUtil.isOverlayPermitted(this)) {//由后台导出
                            showExportDialog(childReceiverCount, paramResolveInfo);
                        } else {
                            if (DeviceInfo.getSdkVersion() >= 23) {
                                showExportDialog(childReceiverCount, paramResolveInfo);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Three routes. autoSave off opens FullScreenExportActivity and finishes. Background type 0
     * without forceSoftware binds FxBgExportService through messengerConnection. Otherwise the
     * type is stored as 1 and the full-screen activity opens, finishing unless the share channel
     * is 5.
     */
    private void showExportDialog(final int childReceiverCount,
                                  final ResolveInfo paramResolveInfo) {

        Logger.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity showExportDialog---77777");
        if (FxConfig.showOutro) {
            float duration  = mediaDatabase.getTotalDuration() / 1000f;
        }
        if (!FxConfig.autoSave) {
            Intent fullEditorIntent = new Intent(ConfigTextActivity.this, FullScreenExportActivity.class);
            fullEditorIntent.putExtra("serializableImgData", mediaDatabase);
            fullEditorIntent.putExtra("glViewWidth", baseWidth);
            fullEditorIntent.putExtra("glViewHeight", baseHeight);
            fullEditorIntent.putExtra("exportvideoquality", clipIndex);
            fullEditorIntent.putExtra("name", exportName);
            fullEditorIntent.putExtra("ordinal", exportOrdinal);
            fullEditorIntent.putExtra("gif_video_activity", fromActivity);
            fullEditorIntent.putExtra("gif_photo_activity", fromActivity);
            fullEditorIntent.putExtra("shareChannel", childReceiverCount);
            fullEditorIntent.putExtra("tag", exportTag);
            if (paramResolveInfo != null) {
                fullEditorIntent.putExtra("paramResolveInfo", paramResolveInfo);
            }
            startActivity(fullEditorIntent);
            finish();
        } else {

            int exportBackgroundType = AppPrefs.getOutputBackgroundType(activity, 0);

            if (exportBackgroundType == 0 && !FxConfig.forceSoftware) {//后台导出

                Intent fullEditorIntent = new Intent(ConfigTextActivity.this, FxBgExportService.class);
                fullEditorIntent.putExtra("serializableImgData", mediaDatabase);
                fullEditorIntent.putExtra("glViewWidth", baseWidth);
                fullEditorIntent.putExtra("glViewHeight", baseHeight);
                fullEditorIntent.putExtra("exportvideoquality", clipIndex);
                fullEditorIntent.putExtra("shareChannel", childReceiverCount);
                fullEditorIntent.putExtra("editorType", fromActivity);
                fullEditorIntent.putExtra("name", exportName);
                fullEditorIntent.putExtra("ordinal", exportOrdinal);
                fullEditorIntent.putExtra("gif_video_activity", "gif_video_activity");
                fullEditorIntent.putExtra("gif_photo_activity", "gif_photo_activity");
                fullEditorIntent.putExtra("tag", exportTag);
                if (paramResolveInfo != null) {
                    fullEditorIntent.putExtra("paramResolveInfo", paramResolveInfo);
                }
                fullEditorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The service receives a static reference to this activity before the bind.
                FxBgExportService.exportActivity = ConfigTextActivity.this;
                bindService(fullEditorIntent, messengerConnection, Context.BIND_AUTO_CREATE);

            } else {//前台导出

                if (exportBackgroundType == 0) {//有后台权限切到前台
                    AppPrefs.setOutputBackgroundType(this, 1);
                }
                Intent fullEditorIntent = new Intent(ConfigTextActivity.this, FullScreenExportActivity.class);
                fullEditorIntent.putExtra("serializableImgData", mediaDatabase);
                fullEditorIntent.putExtra("glViewWidth", baseWidth);
                fullEditorIntent.putExtra("glViewHeight", baseHeight);
                fullEditorIntent.putExtra("exportvideoquality", clipIndex);
                fullEditorIntent.putExtra("shareChannel", childReceiverCount);
                fullEditorIntent.putExtra("name", exportName);
                fullEditorIntent.putExtra("gif_video_activity", "gif_video_activity");
                fullEditorIntent.putExtra("gif_photo_activity", "gif_photo_activity");
                fullEditorIntent.putExtra("ordinal", exportOrdinal);
                fullEditorIntent.putExtra("editorType", fromActivity);
                fullEditorIntent.putExtra("tag", exportTag);
                if (paramResolveInfo != null) {
                    fullEditorIntent.putExtra("paramResolveInfo", paramResolveInfo);
                }
                startActivity(fullEditorIntent);
                if (childReceiverCount != 5) {
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isAnimated) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        canShowPreciseTip = false;
        MobclickAgent.onPause(this);
        if (player != null && player.isPlaying()) {
            initialized = true;
            player.pause();
            player.pause();
            pauseAllServices();
        } else {
            initialized = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isRestarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        VideoEditorApplication.activityRegistry.put("ConfigTextActivity", this);

        if (player != null) {
            player.setRendering(true);
        }
        if (initialized) {
            initialized = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.play();
                    resumeServices();
                    playButton.setVisibility(View.GONE);
                }
            }, 800);
        }

        if (!hasChanged) {
            refreshStyleList();
        }
        hasChanged = false;
    }

    /**
     * Resumes each bound service or binds it; a fresh binding starts playback from its connection
     * callback.
     */
    private synchronized void resumeServices() {

        if (this.audioService != null) {
            this.audioService.play();
        } else {
            this.bindAudioService();
        }
        if (this.voiceService != null) {
            this.voiceService.play();
        } else {
            this.bindVoiceService();
        }
        if (this.fxSoundService != null) {
            this.fxSoundService.play();
        } else {
            this.bindFxService();
        }
    }

    /**
     * For a video clip, the in-clip position is render time minus the clip's timeline start plus
     * its trim: render 5.0 s, start 3.5 s and trim 1.0 s give 2.5 s, so the decoder seeks to 2510
     * ms. Positions of 0.1 s or less and style previews skip the seek; playback is posted either
     * way.
     */
    private void onVideoPrepared(float fPos) {
        if (player != null && clipEditor != null) {
            int tmp_cur_clip_index = clipEditor.getClipIndex(fPos);
            ArrayList<ClipInfo> tmp_clip_array = clipEditor.getTimeline().getClipList();
            if (tmp_clip_array != null) {
                Logger.logInfo("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                final ClipInfo current_clip = tmp_clip_array.get(tmp_cur_clip_index);
                if (current_clip.type != MediaType.Image) {
                    final float clipTime = player.getRenderTime()
                            - current_clip.gVideoClipStartTime
                            + current_clip.trimStartTime;
                    Logger.logInfo("ConfigTextActivity", "prepared===" + player.getRenderTime()
                            + "===" + current_clip.gVideoClipStartTime + "===" + current_clip.trimStartTime + " previewStatus " + isPreviewing);
                    if (clipTime > 0.1 && !isPreviewing) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Logger.logInfo("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                player.seekVideo((int) (clipTime * 1000) + 10);
                            }
                        }, 0);

                    }
                    // 强制播放
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player != null) {
                                player.play();
                            }
                        }
                    }, 0);

                }
            }
        }
    }

    @Override
    public void onScrollTimeline(float value) {
        hasTextChanged=false;
        float fPos = timelineView.timelineToMsecF(value);
        Logger.logInfo("ConfigTextActivity", "================>" + fPos + " | " + ((int) fPos) + " | " + player.getRenderTime() + " previewStatus:" + isPreviewing);

        hintLabel.setText(SystemUtility.getTimeMinSecFormt((int) fPos));
        player.setSeeking(true);
        seekToPosition((int) fPos);
        Logger.logInfo("ConfigTextActivity", "================>" + player.getRenderTime());
    }
	/**
	 * Total duration in milliseconds, set when the preview is built; 0 means not ready yet, and
	 * seekToPosition ignores seeks then.
	 */
	private int pendingSeekPosition;

	private TextView lengthText;

	boolean isFirstFocus = true;
	private boolean isSeekPending;

	// 画幅比例
	public static int baseWidth = 0;

	/**
	 * Set after the first preview build; message 8 prepares the controller only once this is true.
	 */
	private boolean hasPendingRender;
	private boolean isFontLoaded;
	@Override
	public void onEntitySelected(TextEntity entity) {
	}

	@Override
	public void onTimelineTouched(TextTimelineView timelineView) {

		if (player != null && player.isPlaying()) {
			player.pause();
			player.setPlayState(-1);
			if (voiceService != null) {
				voiceService.pause();
			}

			if (audioService != null) {
				audioService.pause();
			}

			if (fxSoundService !=null){
				fxSoundService.pause();
			}

			playButton.setVisibility(View.VISIBLE);
			puzzleView.setVisibility(View.VISIBLE);
		}

		if (puzzleView != null) {

			hasTextChanged = false;
			puzzleView.setIsDrawShowAll(false);

		}

        textSetButton.setVisibility(View.GONE);

		durationButton.setVisibility(View.GONE);

	}

	@Override
	public void onSeekRequested(boolean isTouchTimelineUp, float position) {

		Logger.logInfo("xxw2", "onTouchTimelineUp:" + isTouchTimelineUp);

		if (isTouchTimelineUp) {
			currentText = findTextEntityForRenderTime(position);
			if (currentText != null) {

				currentText.startTime = currentText.gVideoStartTime / 1000.0f;
				currentText.endTime = currentText.gVideoEndTime / 1000.0f;

				float seekPos = position >= (currentText.startTime + currentText.endTime) / 2 ? (currentText.endTime - 0.001f)
						: (currentText.startTime + 0.001f);

				seekVideo(seekPos);

				timelineView.seekTo((int) (seekPos * 1000), false);

				hintLabel.setText(SystemUtility.getTimeMinSecFormt((int) (seekPos * 1000)));

				selectedToken = puzzleView.getTokenList().findTokenAtTime(0,
						(int) (position * 1000));
			}
		} else {

			selectedToken = null;
			if (player != null) {
				float ratio = player.getRenderTime();
				currentText = timelineView.findEntityAtPosition(ratio);
			}

		}

		if (currentText != null) {
			// A selected text is raised to the top, gets its token created when it has no matrix
			// or refitted otherwise, and the database is reloaded with its sort order updated.
			showTextControls(currentText);
			// 将当前移至token的最上层
			puzzleView.getTokenList().moveToTop(0, currentText.TextId);

			hasTextChanged = true;
			puzzleView.setIsDrawShow(true);

			if (currentText.matrix_value == null) {
				initTextToken();
			}else {
				selectedToken = puzzleView.getTokenList().getCurrentToken();
				if (null != selectedToken) {
					setFreeCellMatrix2(false);
				}
			}

			Message message = new Message();
			message.obj = currentText.effectMode;
			message.what = 13;
			handler.sendMessage(message);

			mediaDatabase.updateTextSort(currentText);

		}
		showTextControls(currentText);
		// After 200 ms, each sound service is moved to the player position plus the intro length
		// in milliseconds, and then the player's seeking flag is cleared.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != audioService) {
					audioService.seekTo((int) (player.getRenderTime() * 1000) + headerDuration,player.isPlaying());
				}
				if (null != voiceService) {
					voiceService.seekTo((int) (player.getRenderTime() * 1000) + headerDuration,player.isPlaying());
				}

				if (fxSoundService!=null){
					fxSoundService.seekTo((int) (player.getRenderTime() * 1000) + headerDuration,
							player.isPlaying());
				}
				player.setSeeking(false);
			}
		}, 200);
	}

	/**
	 * Returns the text shown at a time in seconds. With isSeekPending set, the text at the cursor
	 * is taken instead; if the render time sits exactly on its end, time moves 1 ms forward, or
	 * back at the timeline's end, so lookups land inside a range, and after a forward step the
	 * text is looked up again.
	 */
	private TextEntity findTextEntityForRenderTime(float position){

		Logger.logInfo("ConfigTextActivity", "====>findTextEntityForRenderTime");

		TextEntity entityAtCursor;

		if (isSeekPending) {
			isSeekPending = false;
			entityAtCursor = timelineView.selectEntityAtCursor(true);
			if (entityAtCursor != null
					&& renderTime == entityAtCursor.endTime) {
				if (renderTime < durationSeconds) {
					renderTime = renderTime + 0.001f;
					player.setRenderTime(renderTime);
					Logger.logInfo("ConfigTextActivity", "editorRenderTime="
							+ renderTime);

					entityAtCursor = timelineView.findEntityAt( (int)(renderTime * 1000));

				} else {
					renderTime = renderTime - 0.001f;
					Logger.logInfo("ConfigTextActivity", "editorRenderTime="
							+ renderTime);
					player.setRenderTime(renderTime);
				}
			}
		}else {
			entityAtCursor = timelineView.findEntityAt((int) (position * 1000));

		}

		return entityAtCursor;
	}

	@Override
	public void onEntityTimeChanging(int leftOrRight, TextEntity textEntity) {

		float time;

		if (leftOrRight == 0) {

			if (selectedToken!= null){
				selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
			}

			time = textEntity.gVideoStartTime / 1000.0f;
			textEntity.startTime = time - 1;

			hintLabel.setText(SystemUtility
					.getTimeMinSecFormt(textEntity.gVideoStartTime));

		} else {

			if (selectedToken!= null){
				selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
			}

			time = textEntity.gVideoEndTime / 1000.0f;

			textEntity.endTime = time + 1;
			hintLabel.setText(SystemUtility
					.getTimeMinSecFormt(textEntity.gVideoEndTime));

			if (time >= durationSeconds) {
				time = durationSeconds - 0.001f;
			}
		}

		hasTextChanged = true;

		Message message = new Message();
		message.obj = textEntity.effectMode;
		message.what = 13;

		seekVideo(time);

	}

	@Override
	public void onEntityTimeChanged(int leftOrRight, TextEntity textEntity) {
		float time;
		if (player != null) {

			if (leftOrRight == 0) {

				// For a video clip the start is taken from the decoder's real position, which can
				// differ from the requested seek.
				int clipIndex = seekVideo(textEntity.gVideoStartTime / 1000.0f);

				ClipInfo clip = clipEditor.getClipInfo(clipIndex);

				if (clip != null && clip.type == MediaType.Video) {

					int current = MediaPin.getVideoPositionStatic();
					Logger.logInfo("Text", "ConfigTextActivity onTouchThumbUp curPlayingTime:" + current
							+ " render_time:" + player.getRenderTime() * 1000);
					// Turns the decoder position inside the clip into timeline milliseconds. The
					// seconds difference is scaled before the cast, so a clip at 3.5 s with a
					// 1.0 s trim adds 2500 to the position.
					int render_time = (int) ((clip.gVideoClipStartTime - clip.trimStartTime) * 1000) + current;
					Logger.logInfo("Text", "ConfigTextActivity onTouchThumbUp render_time:" + render_time);
					// A start at or past the end is pulled 500 ms before it: end 4000 and computed
					// 4100 give 3500. Starts of 20 ms or less become 0.
					if (render_time >= textEntity.gVideoEndTime) {
						render_time = textEntity.gVideoEndTime - 500;
					}

					if (render_time <= 20) {
						render_time = 0;
					}

					seekVideo(render_time / 1000.0f);
					textEntity.gVideoStartTime = render_time;

				}

				if (selectedToken!= null){
					selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
				}

				textEntity.startTime = textEntity.gVideoStartTime / 1000.0f;
				puzzleView.getTokenList().moveToTop(0, textEntity.TextId);
				time = textEntity.startTime;
			} else {

				// A text with a drag path may end no later than 100 ms before the timeline's end:
				// a 10 s timeline caps it at 9900 ms.
				if (textEntity.moveDragList.size() > 0){
					if (null != clipEditor && textEntity.gVideoEndTime >= clipEditor.getTimeline().getTotalDuration() * 1000 - 100) {
						textEntity.gVideoEndTime = (int)((clipEditor.getTimeline().getTotalDuration() * 1000)- 100);
					}
				}
				if (selectedToken!= null){
					selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
				}

				textEntity.endTime = textEntity.gVideoEndTime / 1000.0f;

				puzzleView.getTokenList().moveToTop(0, textEntity.TextId);

				// The preview lands 1 ms before the end so the text is still on screen.
				time = textEntity.endTime - 0.001f;
				seekVideo(time);

			}

			timelineView.seekTo((int) (time * 1000), false);

			hintLabel.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));

			showTextControls(textEntity);

			// 修改时间后，刷新当前token的时间范围
			final PuzzleToken timtoken = puzzleView.getTokenList().getCurrentToken();
			if (null != timtoken){
				timtoken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
			}
			if (textEntity.moveDragList.size() > 0){
				setFreeCellMatrix2(false);
			}

			// After 50 ms the overlay is shown only if the render time lies within the token's
			// range, start included and end excluded.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (player != null && timtoken!= null) {
						int cur_time = (int) (player.getRenderTime() * 1000);
						//判断是否在这时间点展示
						if (cur_time >= timtoken.startTimeMs && cur_time < timtoken.endTimeMs) {

							hasTextChanged = true;
							puzzleView.setIsDrawShow(true);
						} else {
							puzzleView.setIsDrawShow(false);
						}
					}
				}
			}, 50);

			cellInited = true;

			Message message = new Message();
			message.obj = textEntity.effectMode;
			message.what = 13;
			handler.sendMessage(message);
		}

	}



	/**
	 * true pauses for editing: the overlay shows and the text at the cursor is selected with a
	 * fitted token. false starts playback: the overlay and buttons hide, the sound services are
	 * bound or resumed, and the timeline frames are rebuilt.
	 */
	private void toggleEditMode(boolean showTextPreview) {

		if (showTextPreview) {

			playButton.setVisibility(View.VISIBLE);

			puzzleView.setVisibility(View.VISIBLE);

			player.pause();

			pauseAllServices();

			currentText = timelineView.selectEntityAtCursor(true);
			showTextControls(currentText);
			if (currentText!= null){
				puzzleView.getTokenList().moveToTop(0, currentText.TextId);
				setFreeCellMatrix2(true);
				puzzleView.setIsDrawShow(true);
				mediaDatabase.updateTextSort(currentText);
			}

		} else {

			playButton.setVisibility(View.GONE);
			puzzleView.setVisibility(View.GONE);
			puzzleView.setIsDrawShowAll(false);
			textSetButton.setVisibility(View.GONE);
			durationButton.setVisibility(View.GONE);

			bindAllServices();
			player.play();
			if (player.getPlayState() != -1) {
				player.setPlayState(-1);
			}
			timelineView.buildFrameList();
		}

	}

	/**
	 * Leaves with the result for EditorActivity. isGoBack true keeps the edits and false restores
	 * the text snapshot. A background thread deletes rendered subtitle images listed in
	 * subtitlePaths, keeping the ones still used by style texts when saving.
	 */
	private void saveAndFinish(final boolean isGoBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (String fileName : subtitlePaths) {
						boolean isDel = true;
						if (isGoBack) {
							for (TextEntity textEntity : mediaDatabase.getTextList()) {
								if (textEntity.effectMode == 1) {
									if (textEntity.subtitleTextPath.equals(fileName)) {
										isDel = false;
									}
								}
							}
						}
						if (isDel) {
							FileUtil.deleteFile(FileManager.getSubtitleTextPicDir()+fileName);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		// The snapshot stays null until the copy thread from onCreate has finished; in that case
		// the edited list stays.
		if (!isGoBack && textEntities != null) {
			mediaDatabase.setTextList(textEntities);
		}
		// Intro and outro clips return to the ends of the list before the database goes into the
		// result, giving back the project in the shape it arrived in.
		if (headerClip != null) {
			mediaDatabase.getClipArray().add(0, headerClip);
		}
		if (footerClip != null) {
			mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), footerClip);
		}

		if (player != null) {
			player.stopVideo();
			player.release();
		}

		// Views and services are released before the result is set, so no sound or rendering
		// continues after finish.
		bottomLayout.removeAllViews();
		unbindAllServices();

		// Result code 8, with isConfigTextEditor telling the caller whether the edits were kept.
		Intent resultIntent = new Intent(this, EditorActivity.class);

		resultIntent.putExtra("serializableImgData", mediaDatabase);
		resultIntent.putExtra("glWidthConfig", baseWidth);
		resultIntent.putExtra("glHeightConfig", baseHeight);
		resultIntent.putExtra("isConfigTextEditor", isGoBack);
		resultIntent.putExtra("isConfigStickerEditor", true);
		resultIntent.putExtra("isConfigDrawEditor", true);

		setResult(8, resultIntent);

		hasTextChanged = false;

		finish();
	}

	@Override
	public void onDestroy() {

		if (this.timelineView != null) {
			this.timelineView.recycleFrames();
		}

		if (this.puzzleView != null) {
			this.puzzleView.release();
		}

		hasTextChanged = false;

		super.onDestroy();
	}

    /**
     * Already bound: resume and reattach the player. Otherwise bind, and the connection callback
     * sets the service up and starts it. The voice and effect-sound versions below work the same
     * way.
     */
    private synchronized void bindAudioService() {
		if (null != audioService) {
			audioService.play();
			audioService.setPlayer(player);
		} else {
			bindService(new Intent(activity, AudioClipService.class), audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

    private synchronized void bindVoiceService() {
		if (null != voiceService) {
			voiceService.play();
			voiceService.setPlayer(player);
		} else {
			bindService(new Intent(activity, VoiceClipService.class), voiceServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

    private synchronized void bindFxService(){
    	if (fxSoundService!=null){
    		fxSoundService.play();
    		fxSoundService.setPlayer(player);
    	}else {
			bindService(new Intent(this,FxSoundService.class),fxSoundServiceConnection,Context.BIND_AUTO_CREATE);
		}
    }

    /**
     * Stops and unbinds; exceptions from unbinding are printed. The field is nulled so a later
     * bind starts over. The other two unbind methods match this one.
     */
    private synchronized void unbindAudioService() {
		try {
			if (null != audioService) {
				audioService.stop();
				unbindService(audioServiceConnection);
				audioService = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    private synchronized void unbindVoiceService() {
		try {
			if (null != voiceService) {
				voiceService.stop();
				unbindService(voiceServiceConnection);
				voiceService = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    private synchronized void unbindFxService(){
    	try {
			if (fxSoundService!=null){
				fxSoundService.stop();
				unbindService(fxSoundServiceConnection);
				fxSoundService = null;
			}
		}catch (Exception ex){
    		ex.printStackTrace();
		}
    }

    /**
     * Synchronized on the activity, as are the single-service helpers it calls, so a bind and an
     * unbind from different callers do not interleave.
     */
    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxService();
    }

    private synchronized void pauseAllServices() {
    	if (audioService != null) {
    		audioService.pause();
    	}

    	if (voiceService != null) {
    		voiceService.pause();
    	}

		if (fxSoundService != null){
    		fxSoundService.pause();
		}
    }

	/**
	 * Moves the preview to a timeline millisecond while paused. Nothing happens during playback or
	 * before the duration is known. The exact end is stepped back 1 ms, so a 12000 ms timeline
	 * seeks to 11999. For a video clip the decoder seeks to render time minus clip start plus
	 * trim; negative offsets are skipped.
	 */
	private void seekToPosition(int position) {
		if (player.isPlaying() || pendingSeekPosition == 0)
			return;

		if(position == pendingSeekPosition)
			position--;
		float renderTime = position / 1000.0f;
		player.setRenderTime(renderTime);

		ArrayList<ClipInfo> allClips = clipEditor.getTimeline().getClipList();
		if (allClips != null) {

			int nCurIndex = clipEditor.getClipIndex(renderTime);

			ClipInfo curClip = allClips.get(nCurIndex);
			if (curClip.type == MediaType.Video) {
				float diffTime = renderTime - curClip.gVideoClipStartTime ;
				diffTime += curClip.trimStartTime;
				if(diffTime >= 0){
					int nCurPos = (int) (diffTime * 1000);
					player.seekVideo(nCurPos);
				}
			}
		}
	}

	/**
	 * A non-null text gets its fade flag set and shows the style and time-range buttons, and the
	 * precise-time tip is requested while isShadow is false; the add dialog sets it true. null
	 * hides both buttons. The add button is enabled in either case.
	 */
	private void showTextControls(TextEntity textEntity) {

		if (textEntity != null) {

			textEntity.subtitleIsFadeShow = 1;

            textSetButton.setVisibility(View.VISIBLE);
			durationButton.setVisibility(View.VISIBLE);

			if(!isShadow){
				showPreciseTimeTip();
			}
		} else {
            textSetButton.setVisibility(View.GONE);
			durationButton.setVisibility(View.GONE);
		}
		if (!addTextButton.isEnabled()) {
			addTextButton.setEnabled(true);
		}

	}

	/**
	 * Creates a fresh VideoPlayer and EditorController sized to baseWidth by baseHeight. GIF
	 * sources recompute that size first with computeVideoSize, whose first value is ignored here.
	 */
	private void rebuildPreview() {

		if ((fromActivity != null && fromActivity.equalsIgnoreCase("gif_photo_activity")) ||
				(fromActivity != null && fromActivity.equalsIgnoreCase("gif_video_activity"))) {
			int[] videoSize = computeVideoSize();
			int glHeight = videoSize[0];
			baseWidth = videoSize[1];
			baseHeight = videoSize[2];
		}


		if (player != null) {
			bottomLayout.removeView(player.getView());
			player.release();
			player = null;
		}

		// Theme state is reset before the new player is created, and the theme view size is set to
		// the preview size.
		ThemeManager.reset();
		clipEditor = null;
		player = new VideoPlayer(this, handler);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(baseWidth, baseHeight);
		player.getView().setLayoutParams(param);

		ThemeManager.setViewSize(baseWidth, baseHeight);
		player.getView().setVisibility(View.VISIBLE);
		bottomLayout.removeAllViews();
		bottomLayout.addView(player.getView());
		bottomLayout.setVisibility(View.VISIBLE);
		puzzleView.setVisibility(View.VISIBLE);

		previewFrame.setLayoutParams(new FrameLayout.LayoutParams(baseWidth, baseHeight,
				Gravity.CENTER));


		if (clipEditor == null) {
			// The player starts at renderTime and covers the clips from clipIndex up to clipIndex
			// plus one. Message 8 is queued, so it is handled after onWindowFocusChanged has set
			// hasPendingRender.
			player.setRenderTime(renderTime);
			player.setClipRange(clipIndex, clipIndex + 1);
			clipEditor = new EditorController(this, player, handler);
			Message msg = new Message();
			msg.what = 8;
			handler.sendMessage(msg);
			// Posted so the controller's timeline exists: stores the duration in seconds and
			// milliseconds, gives the timeline the database and handler, shows the length and
			// enables redo.
			handler.post(new Runnable() {

				@Override
				public void run() {

					if (clipEditor.getTimeline() != null) {
						ConfigTextActivity.this.durationSeconds = clipEditor
								.getTimeline().getTotalDuration();

						pendingSeekPosition = (int) (durationSeconds * 1000);
						timelineView.setDatabaseAndDuration(mediaDatabase, pendingSeekPosition);
						timelineView.setMEventHandler(handler);
						lengthText.setText(""
								+ SystemUtility.getTimeMinSecFormt((int) (durationSeconds * 1000)));
						Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE",
								"changeGlViewSizeDynamic--->" + durationSeconds);
					}
					redoButton.setEnabled(true);
				}
			});
		}

	}

	/**
	 * Allows the precise-time tip. On the first focus only, the preview sizes are fixed, the text
	 * at the start time is found, the player is built, and a posted task seeks to renderTime and
	 * builds the text tokens.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		canShowPreciseTip = true;
		if (isFirstFocus) {
			isFirstFocus = false;
			this.fixedHeight = ConfigTextActivity.baseHeight;
			this.fixedWidth = ConfigTextActivity.baseWidth;

			currentText = mediaDatabase.findTextByTime(renderTime);

			if (currentText!=null && currentText.effectMode ==1){

				currentText.subtitleIsFadeShow = 1;
				hasTextChanged = true;
			}

			rebuildPreview();

			handler.post(new Runnable() {

				@Override
				public void run() {
					// For a video clip the decoder position is trim plus the offset into the clip:
					// trim 500 ms, clip start 4.0 s and render 5.2 s give 1700 ms.
					MediaClip clip = mediaDatabase.getClip(clipIndex);
					if (clip != null) {
						if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
							float gStart = 0;
							gStart = clipEditor.getClipStartTime(clipIndex);
							int nSeekTime = clip.getTrimStartTime()
									+ ((int) ((renderTime - gStart) * 1000));
							player.seekVideo(nSeekTime);
						}
					}
					timelineView.seekTo((int) (renderTime * 1000), false);

					hintLabel
							.setText(SystemUtility
									.getTimeMinSecFormt((int) (renderTime * 1000)));

					initTextViews();

				}
			});

			hasPendingRender  = true;
		}

	}



	/**
	 * Sets the render time in seconds, seeks the decoder when the clip at that time is a video,
	 * and returns that clip's index, or 0 without a player. The index comes from the controller
	 * and is used on the database's clip list, which no longer contains the intro.
	 */
	private int seekVideo(float renderTime) {

		if (player == null)
			return 0;
		player.setRenderTime(renderTime);

		int nextIndex = clipEditor.getClipIndex(renderTime);

		MediaClip clip = mediaDatabase.getClip(nextIndex);
		if (clip != null) {
			if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
				float gStart = 0;
				gStart = clipEditor.getClipStartTime(nextIndex);
				Logger.logInfo("seekVideo", "renderTime:" + renderTime + "  previewStatus:" + isPreviewing);
				int nSeekTime = clip.getTrimStartTime() + ((int) ((renderTime - gStart) * 1000));

				player.seekVideo(nSeekTime);
			}
		}

		return nextIndex;
	}

	/**
	 * Creates a token for currentText with a fresh nine-value matrix. The Thread object is only
	 * used as a Runnable: handler.post runs it on the handler's thread, and no thread is started.
	 */
	private void initTextToken()
	{
		handler.post(new Thread() {
			@Override
			public void run() {

				currentText.matrix_value = new float[9];

				final PuzzleToken token = puzzleView.addToken(currentText.title, currentText.border,
						0, currentText.effectMode,
						currentText.offset_x, currentText.offset_y);

				puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
					@Override
					public void onCellSelected(PuzzleToken cell) {
						showDeleteConfirm(cell);
					}
				});

				currentText.hightLines = token.highLines;

				token.setTextSize(currentText.size);

				token.setColor(currentText.color);

				token.setFont(null, currentText.font_type);

				token.setTimeRange((int)(currentText.startTime * 1000),
						(int)(currentText.endTime * 1000));

				puzzleView.setVisibility(View.VISIBLE);
				token.setBorderVisible(false);
				token.setId(currentText.TextId);

				// Each matrix change pins the token to the text's offset, corrects the centre once
				// after font loading when its y differs, saves matrix and centre on the text and
				// reloads the database.
				token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
					@Override
					public void onMatrixChanged(float[] matrixValue, Matrix matrix) {
						if (currentText != null) {

							token.setCenter(currentText.offset_x, currentText.offset_y);

							if (isFontLoaded) {
								if ((int) token.getCenter().y != currentText.offset_y) {
									isFontLoaded = false;
									Logger.logDebug("xxw2", "OnInitCell" + " centerY:" + token.getCenter().y + "  | textPosY:" + currentText.offset_y);
									puzzleView.moveTokenTo((float) (int) currentText.offset_x, (float) (int) currentText.offset_y);
								}
							}

							token.getMatrix().getValues(currentText.matrix_value);

							PointF pointf = token.getCenter();

							currentText.offset_x = pointf.x;
							currentText.offset_y = pointf.y;

							Message message = new Message();
							message.obj = currentText.effectMode;
							message.what = 13;
							handler.sendMessage(message);
						}
					}
				});
			}
		});
	}
    /**
     * Start and end in seconds of the text being added; set by addTextWithTitle and by style
     * changes that re-add a text.
     */
    private float startTime;

    /**
     * Width limit passed to TextMeasurer in initTextViews; starts equal to maxTextSize.
     */
    private float maxTextWidth;
    // Bold
    private boolean bold;

    // Alpha
    private int alpha;

    /**
     * isOutlineOn holds the text's isSkew and isGlowOn its isShadow, as copied by copyTextValue
     * and the style list; both are passed on to MediaDatabase.addText.
     */
    private boolean isOutlineOn;
    private boolean isGlowOn;
    // Subtitle effect paths
    ArrayList<String> effectPaths;
    /**
     * Subtitle style path of the last copied text; a non-empty value makes a newly added text take
     * that style.
     */
    private String selectedFontName;
    int selectedPosition;
    int lastPosition;
    float lastTime;
    boolean isEditing;

    // Creates a token for every saved text and selects the text shown at the current render time.
    private void initTextViews() {
        // A puzzle view without a centre yet is moved to the static fallback centre, and
        // isFontLoaded lets the first matrix callback of a new token correct its position once.
        if (this.puzzleView.centerX == 0 && this.puzzleView.centerY == 0) {
            Logger.logDebug("xxw2", "initTextFreePuzzleView centerX:" + this.puzzleView.centerX + "  | centerY:" + this.puzzleView.centerY);
            Logger.logDebug("xxw2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);

            this.puzzleView.moveTokenTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            this.isFontLoaded = true;
        }

        // Only texts with a saved matrix get a token here; a text without one gets its token from
        // initTextToken when it is selected.
        if (this.mediaDatabase.getTextList().size() > 0) {
            FxConfig.enableExport = true;
            this.puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            for (TextEntity textEntity : mediaDatabase.getTextList()) {
                if (textEntity.matrix_value != null) {
                    // A border whose first two values are not both zero is replaced by a fresh
                    // measurement of the title that starts at 0,0.
                    if (textEntity.border[0] != 0
                            || textEntity.border[1] != 0) {
                        int[] wh = TextMeasurer.measureText(textEntity.title,
                                maxTextWidth, textEntity.font_type);
                        textEntity.setBorder(new int[] { 0, 0, wh[0], wh[1] });
                    }
                    PuzzleToken token = this.puzzleView.addToken(textEntity.title, textEntity.border, 0, textEntity.effectMode, textEntity.offset_x, textEntity.offset_y);

                    this.puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                        @Override
                        public void onCellSelected(PuzzleToken selectedToken) {
                            showDeleteConfirm(selectedToken);
                        }
                    });
                    token.setId(textEntity.TextId);
                    token.setTimeRange((int) (textEntity.startTime * 1000.0F),  (int) (textEntity.endTime * 1000.0F));
                    token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
                        @Override
                        public void onMatrixChanged(float[] paramArrayOfFloat, Matrix paramMatrix) {
                        }
                    });
                    this.puzzleView.setResetLayout(false);
                    this.puzzleView.setBorder(textEntity.border);
                    token.setSelected(false);
                    token.setTextSize(textEntity.freeTextSize);
                    token.setColor(textEntity.color);
                    token.setFont(null, textEntity.font_type);
                    token.setTimeRange((int) (textEntity.startTime * 1000.0F), (int) (textEntity.endTime * 1000.0F));

                    if (textEntity.rotate_init != 0.0f) {
                        token.initRotation = textEntity.rotate_init;
                        token.useDefaultRotation = (false);
                    }

                    // The saved matrix restores position, scale and rotation of the token.
                    Matrix matrix = new Matrix();
                    matrix.setValues(textEntity.matrix_value);
                    token.setMatrix(matrix);

                    // Texts with sort above -1 copy their style into the defaults, so the last
                    // such text in the list wins.
                    if (textEntity.sort > -1) {
                        copyTextValue(textEntity);
                    }
                }
            }

            float currentTime = this.player.getRenderTime();

            currentText = findTextEntityForRenderTime(currentTime);
            if (currentText != null) {
                currentText.subtitleIsFadeShow = (1);
                hasTextChanged = true;

                if (currentText.matrix_value == null) {
                    puzzleView.setIsDrawShow(true);
                    initTextToken();
                } else {
                    this.puzzleView.getTokenList().setCurrentToken(0, currentText.TextId);

                    // After 250 ms the overlay is shown and the token refitted. A style text laid
                    // out for another view size also triggers a reload, and 500 ms later a
                    // repeated selection at the same time.
                    this.handler.postDelayed(new Thread() {
                        public void run() {
                            puzzleView.setVisibility(0);
                            puzzleView.setIsDrawShow(true);

                            // true when the text was laid out for another view size
                            boolean bool = false;
                            if ((currentText.textModifyViewWidth != baseWidth ||
                                    currentText.textModifyViewHeight != baseHeight)) {
                                bool = true;
                            }
                            if (bool && currentText.effectMode == 1) {
                                Message subtitleMsg = new Message();
                                subtitleMsg.obj = currentText.effectMode;
                                subtitleMsg.what = 13;
                                handler.sendMessage(subtitleMsg);
                            }
                            if ((currentText.textModifyViewWidth != baseWidth ||
                                    currentText.textModifyViewHeight != baseHeight)) {
                                setFreeCellMatrix2(false);
                            }

                            setFreeCellMatrix2(false);

                            if (bool && currentText.effectMode == 1) {
                                handler.postDelayed(new Thread() {
                                    @Override
                                    public void run() {
                                        onSeekRequested(false, currentTime);
                                    }
                                }, 500L);
                            }
                        };
                    }
                    , 250L);
                }

                copyTextValue(currentText);
            }
        }
        showTextControls(this.currentText);
    }

    // Moves and scales the selected token to fit the current view size; sends a refresh message when asked.
    private void setFreeCellMatrix2(boolean isDelDifferent) {
        // Fits tokens to the current preview size and their drag path positions at the current
        // time.
        PuzzleToken token = this.puzzleView.getTokenList().getCurrentToken();
        if ((token == null) || (this.currentText == null)) {
            return;
        }

        // A stored view size of 0 means the current size. The scale is the smaller of the two size
        // ratios: laid out at 720 by 720 and shown at 1080 by 1080 gives 1.5.
        float scale_w = currentText.textModifyViewWidth == 0 ? baseWidth : currentText.textModifyViewWidth;
        float scale_h = currentText.textModifyViewHeight == 0 ? baseHeight : currentText.textModifyViewHeight;

        float scale_value = Math.min(baseWidth / scale_w, baseHeight / scale_h);

        float currentTime = this.player.getRenderTime();

        // Other texts with a drag path that are visible now have their token moved to the path
        // position at this time, scaled to the current view. Every text's fade flag is cleared
        // here and only the current text's is set again below.
        for (TextEntity entity : mediaDatabase.getTextList()) {
            entity.subtitleIsFadeShow = 0;
            if ((entity.id != currentText.id)
                    && (entity.moveDragList.size() != 0)) {
                if ((currentTime < entity.startTime) || (currentTime >= entity.endTime))
                    continue;
                this.puzzleView.getTokenList().setCurrentToken(0, entity.TextId);

                float offsetX = entity.offset_x;
                float offsetY = entity.offset_y;
                if (entity.moveDragList.size() > 0) {
                    FxMoveDragEntity moveEntity = getMoveDragAt(entity, currentTime);

                    if (moveEntity != null) {
                        offsetX = moveEntity.posX;
                        offsetY = moveEntity.posY;
                    }
                }
                offsetX = offsetX * baseWidth / scale_w;
                offsetY = offsetY * baseHeight / scale_h;

                PointF centerPoint = token.getCenter();
                if ((int) centerPoint.x != (int) offsetX
                        || (int) centerPoint.y != (int) offsetY) {
                    this.puzzleView.moveTokenTo(offsetX, offsetY);
                }
            }
        }
        currentText.subtitleIsFadeShow = 1;
        this.puzzleView.getTokenList().setCurrentToken(0, currentText.TextId);

        // The current text sits at its drag path position or its offset, scaled the same way; its
        // token moves only when the integer pixels differ.
        float offsetX = currentText.offset_x;
        float offsetY = currentText.offset_y;
        FxMoveDragEntity moveEntity = null;
        if (currentText.moveDragList.size() > 0) {
            moveEntity = getMoveDragAt(currentText, currentTime);
            if (moveEntity != null) {
                offsetX = moveEntity.posX;
                offsetY = moveEntity.posY;
            }
        }
        offsetX = offsetX * baseWidth / scale_w;
        offsetY = offsetY * baseHeight / scale_h;

        boolean needNotify = false;

        PointF centerPoint = token.getCenter();
        if (((int) centerPoint.x != (int) offsetX)
                || ((int) centerPoint.y != (int) offsetY)) {
            this.puzzleView.moveTokenTo(offsetX, offsetY);
            needNotify = true;
        }

        if (scale_value != 1.0F) {
            this.puzzleView.scaleToken(scale_value, scale_value, 0.0F);
            needNotify = true;
        }

        // When something changed and the text was laid out for another size, its font size, and
        // the subtitle scale of a style text, are scaled and the current size stored, so a repeat
        // call finds scale 1. The matrix is saved only when no path entry applies.
        if (needNotify) {
            if ((currentText.textModifyViewWidth != baseWidth ||
                    currentText.textModifyViewHeight != baseHeight)) {

                currentText.size = (currentText.size * scale_value);
                if (currentText.effectMode == 1) {
                    currentText.subtitleScale *= scale_value;
                }

                currentText.textModifyViewWidth = baseWidth;
                currentText.textModifyViewHeight = baseHeight;
            }
            if (moveEntity == null) {
                token.getMatrix().getValues(currentText.matrix_value);
            }
        }

        // true also asks the controller to reload the database.
        if (isDelDifferent) {
            Logger.logInfo("SubtitleByStyle", "setFreeCellMatrix() findText.subtitleIsFadeShow:" + currentText.subtitleIsFadeShow);

            Message subtitleMsg = new Message();
            subtitleMsg.obj = currentText.effectMode;
            subtitleMsg.what = 13;
            this.handler.sendMessage(subtitleMsg);
        }
    }

    // Returns the drag entry that covers the given time, clamped to the first and last entry.
    private FxMoveDragEntity getMoveDragAt(TextEntity entity, float time) {
        if ((entity == null) || (entity.moveDragList.size() <= 0)) {
            return null;
        }

        boolean hasFind = false;
        float preTime = 0.0f;

        // With entries for 1.0 to 2.0 s and 2.0 to 3.5 s, time 0.5 returns the first, 4.0 the last
        // and 2.5 the second. Each entry's range is taken to start at the previous entry's end, so
        // a gap between entries belongs to the next one.
        FxMoveDragEntity moveEntity = entity.moveDragList.get(0);
        if (time <= moveEntity.startTime) {
            return moveEntity;
        }
        preTime = moveEntity.startTime;

        moveEntity = entity.moveDragList.get(entity.moveDragList.size() - 1);
        if (time >= moveEntity.endTime) {
            return moveEntity;
        }

        for (FxMoveDragEntity dragEntity : entity.moveDragList) {
            if (time >= preTime && time < dragEntity.endTime) {
                hasFind = true;
                moveEntity = dragEntity;
                break;
            }
            preTime = dragEntity.endTime;
        }

        if (hasFind) {
            return moveEntity;
        }
        return null;
    }

    // Adds a text, copied from the chosen subtitle style or newly created, and creates its token.
    private boolean addTextToTimeline(boolean isNew, int subtitleU3dId,
                                      String subtitleU3dPath, String title) {
        // Copies the current text's style as defaults, then places the new text at the saved
        // offset clamped to the view, or at the centre when the offset is 0,0: in a 1080-wide view
        // x = -20 becomes 0 and x = 1200 becomes 1080.
        copyTextValue(currentText);

        if (offsetX == 0.0f && offsetY == 0.0f) {
            offsetX = baseWidth / 2;
            offsetY = baseHeight / 2;
        } else {
            if (offsetX < 0) {
                offsetX = 0;
            }
            if (offsetY < 0) {
                offsetY = 0;
            }
            if (offsetX > baseWidth) {
                offsetX = baseWidth;
            }
            if (offsetY > baseHeight) {
                offsetY = baseHeight;
            }
        }

        // currentText is cleared before the new text is created, so the branches below start from
        // the copied defaults.
        currentText = null;
        this.puzzleView.setVisibility(0);
        this.puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        hasTextChanged = false;
        this.puzzleView.setIsDrawShow(true);

        // On screens whose short side is at least 1080, a title of at most 10 bytes at a size
        // equal to maxTextWidth gets size 100.
        int bigValue = Math.min(VideoEditorApplication.screenWidth,
                VideoEditorApplication.screenHeight);
        if (bigValue >=1080 && ( textSize == maxTextWidth) && (title != null)
                && (title.getBytes().length <= 10)) {
            textSize = 100f;
        }

        // A new text clones the text whose id was copied last into colorIndex when a style path is
        // set. The clone gets new id and sort numbers, the title and times, a rendered image
        // recorded for cleanup, and a token restored from its matrix.
        boolean LogicU3D = isNew && !TextUtils.isEmpty(selectedFontName);
        if (LogicU3D && (currentText = timelineView.findEntityById(colorIndex)) != null) {
            currentText = (TextEntity) SerializationUtil
                    .deepCopy(currentText);

            currentText.TextId = mediaDatabase.textCount;
            currentText.sort = mediaDatabase.textSort;
            currentText.id = String.valueOf(mediaDatabase.textCount);
            currentText.title = title;
            currentText.startTime = startTime;
            currentText.endTime = endTime;
            // When the style has its own duration the end follows it: start 8 s, style 3 s and
            // video 10 s give 11, capped to 10. A video no longer than the style ends the text at
            // the video's end.
            if (currentText.subtitleDuration != endTime - startTime) {
                if (durationSeconds <= currentText.subtitleDuration) {
                    endTime = durationSeconds;
                } else {
                    endTime = startTime + currentText.subtitleDuration;
                    if (endTime > durationSeconds) {
                        endTime = durationSeconds;
                    }
                }
                currentText.endTime = endTime;
            }

            BitmapUtils
                    .renderSubtitleBitmap(currentText, baseWidth);
            subtitlePaths
                    .add(currentText.subtitleTextPath);
            currentText.subtitleIsFadeShow = 1;
            mediaDatabase.textCount++;
            mediaDatabase.textSort++;

            mediaDatabase.getTextList().add(currentText);
            mediaDatabase.updateText(currentText);

            PuzzleToken token = this.puzzleView.addToken(
                    currentText.title, currentText.border,
                    0, currentText.effectMode,
                    currentText.offset_x, currentText.offset_y);
            this.puzzleView
                    .setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                        @Override
                        public void onCellSelected( PuzzleToken paramPuzzleToken) {
                            showDeleteConfirm(paramPuzzleToken);
                        }
                    });
            token.setId(currentText.TextId);

            token.setTimeRange((int) (currentText.startTime * 1000.0F), (int) (currentText.endTime * 1000.0F));

            this.puzzleView.setBorder(currentText.border);
            token.setSelected(false);
            token.setTextSize(currentText.freeTextSize);
            token.setColor(currentText.color);
            token.setFont(null, currentText.font_type);
            token.setTimeRange((int) (currentText.startTime * 1000.0F), (int) (currentText.endTime * 1000.0F));
            if (currentText.rotate_init != 0.0f) {
                token.initRotation = currentText.rotate_init;
                token.useDefaultRotation = (false);
            }
            Matrix projectionMatrix = new Matrix();
            projectionMatrix
                    .setValues(currentText.matrix_value);
            token.setMatrix(projectionMatrix);

            token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
                @Override
                public void onMatrixChanged(float[] param,
                                            Matrix paramMatrix) {
                    Message subtitleMsg = new Message();
                    subtitleMsg.obj = currentText.effectMode;
                    subtitleMsg.what = 13;
                    handler.sendMessage(subtitleMsg);

                    Logger.logInfo("xxw",
                            "cur myView.getRenderTime() : "
                                    + player.getRenderTime());

                    copyTextValue(currentText);
                }
            });

            if (effectAdapter != null && effectPaths != null && effectPaths.size() > 0) {

                effectAdapter.setSelectedPosition(effectPaths
                        .indexOf(currentText.subtitleU3dPath));
            }
        } else {
            // Otherwise a new text is created: subtitleType 1 when a style path is given or a new
            // text has a selected style, 0 for plain text.
            int subtitleType = 0;
            if (!TextUtils.isEmpty(subtitleU3dPath)) {
                subtitleType = 1;
            } else if (isNew && !TextUtils.isEmpty(selectedFontName)) {
                subtitleType = 1;
                subtitleU3dPath = selectedFontName;
                if (effectAdapter != null && effectPaths != null) {
                    if (effectPaths.size() > 0) {
                        effectAdapter
                                .setSelectedPosition(effectPaths
                                        .indexOf(selectedFontName));
                    }

                }
            }

            currentText = mediaDatabase.addText(subtitleType, title,
                    textSize, fontId, offsetX, offsetY, 0.0F,
                    startTime, endTime, fontIdValue, player.getSurfaceView()
                            .getX(), player.getSurfaceView().getY(), baseWidth,
                    baseHeight, bold, isOutlineOn, isGlowOn,
                    alpha,textAlign);
            // addText returns null when the text cannot be created; the user sees a toast and
            // false is returned.
            if (currentText == null) {

                EdToastUtil.showToast(R.string.editor_text_info2,
                        -1, 0);
                return false;
            }

            if (subtitleType == 1) {
                currentText.subtitleU3dPath = subtitleU3dPath;
                currentText.subtitleU3dId = subtitleU3dId;
                ThemeManager.applyTheme(currentText, baseWidth,
                        baseHeight);

                subtitlePaths
                        .add(currentText.subtitleTextPath);

                if (currentText.subtitleDuration != endTime - startTime) {
                    if (durationSeconds <= currentText.subtitleDuration) {
                        endTime = durationSeconds;
                    } else {
                        endTime = startTime + currentText.subtitleDuration;
                        if (endTime > durationSeconds) {
                            endTime = durationSeconds;
                        }
                    }
                    currentText.endTime = endTime;
                }
                currentText.subtitleIsFadeShow = (0);

                // Place the subtitle by its initial gravity: 1-9 go row by row from top left to bottom right.
                if (isNew || currentText.subtitleInitIsGravity == 1) {
                    switch (currentText.subtitleInitGravity) {
                        case 1:
                            currentText.offset_x = (currentText.cellWidth / 2.0F);
                            currentText.offset_y = (currentText.cellHeight / 2.0F);
                            break;
                        case 2:
                            currentText.offset_x = (baseWidth / 2.0F);
                            currentText.offset_y = (currentText.cellHeight / 2.0F);
                            break;
                        case 3:
                            currentText.offset_x = (baseWidth - currentText.cellWidth / 2.0F);
                            currentText.offset_y = (currentText.cellHeight / 2.0F);
                            break;
                        case 4:
                            currentText.offset_x = (currentText.cellWidth / 2.0F);
                            currentText.offset_y = (baseHeight / 2.0F);
                            break;
                        case 5:
                            currentText.offset_x = (baseWidth / 2.0F);
                            currentText.offset_y = (baseHeight / 2.0F);
                            break;
                        case 6:
                            currentText.offset_x = (baseWidth - currentText.cellWidth / 2.0F);
                            currentText.offset_y = (baseHeight / 2.0F);
                            break;
                        case 7:
                            currentText.offset_x = (currentText.cellWidth / 2.0F);
                            currentText.offset_y = (baseHeight - currentText.cellHeight / 2.0F);
                            break;
                        case 8:
                            currentText.offset_x = (baseWidth / 2.0F);
                            currentText.offset_y = (baseHeight - currentText.cellHeight / 2.0F);
                            break;
                        case 9:
                            currentText.offset_x = (baseWidth - currentText.cellWidth / 2.0F);
                            currentText.offset_y = (baseHeight - currentText.cellHeight / 2.0F);
                            break;
                    }
                }
            }

            // The token border spans the measured text size from 0,0.
            int[] border = { 0, 0, currentText.text_width, currentText.text_height };

            Logger.logInfo("xxw", "findText.startTime : "+ currentText.startTime + " | " + currentText.endTime + " | findText.text_width:" + currentText.text_width + " | findText.text_height:" +
                            currentText.text_height);
            Logger.logInfo("xxw", "glViewWidth:" + baseWidth + " | glViewHeight:"+ baseHeight);
            PuzzleToken token = this.puzzleView.addToken(
                    title, border,
                    0, subtitleType,
                    currentText.offset_x, currentText.offset_y);
            this.puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener()
            {
                @Override
                public void onCellSelected(PuzzleToken token) {
                    showDeleteConfirm(token);
                }
            });

            currentText.hightLines = token.highLines;
            currentText.setBorder(border);
            currentText.freeTextSize = currentText.size;
            token.setTextSize(currentText.size);
            token.setColor(currentText.color);
            token.setFont(null, currentText.font_type);
            this.puzzleView.refresh();
            this.timelineView.dragSelect = false;

            // Millisecond copies of start and end used by the token and the timeline.
            currentText.gVideoStartTime = (int) (startTime * 1000.0F);
            currentText.gVideoEndTime = (int) (endTime * 1000.0F);

            token.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
            token.setId(currentText.TextId);

            // Runs when the token's matrix changes: corrects the first position after font
            // loading, saves matrix and centre, reloads the database and copies the style. With a
            // single text, a re-added plain text is brought into view after 250 ms when the render
            // time lies outside it.
            token.setMatrixListener(new PuzzleToken.TokenMatrixListener() {
                @Override
                public void onMatrixChanged(float[] param,
                                            Matrix paramMatrix) {
                    if (currentText == null) {
                        return;
                    }
                    cellInited = (true);

                    if (isFontLoaded && (int) token.getCenter().y != currentText.offset_y) {
                        isFontLoaded = (false);
                        Logger.logDebug("xxw2", "OnInitCell centerY:" + token.getCenter().y + "  | textPosY:" + currentText.offset_y);
                        puzzleView.moveTokenTo((int) currentText.offset_x, (int) currentText.offset_y);
                    }

                    token.getMatrix().getValues(currentText.matrix_value);

                    PointF centralPoint = token.getCenter();
                    currentText.offset_x = centralPoint.x;
                    currentText.offset_y = centralPoint.y;

                    if (mediaDatabase.getTextList().size() <= 1)
                    {
                        FxConfig.enableExport = true;
                        if (!isNew && (currentText.effectMode != 1)) {
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    // seek to the text when the render time lies outside it
                                    if (player != null)
                                    {
                                        if ((player.getRenderTime() >= currentText.startTime)
                                                && (player.getRenderTime() < currentText.endTime)) {
                                            return;
                                        }
                                        seekVideo(currentText.startTime);
                                    }

                                }
                            }, 250L);
                        }
                    }

                    // Marks a style preview as running; PlaybackHandler then stops playback near
                    // the text's end, and the style list pauses playback on the next tap.
                    isPreviewing = true;

                    Message subtitleMsg = new Message();
                    subtitleMsg.obj = currentText.effectMode;
                    subtitleMsg.what = 13;
                    handler.sendMessage(subtitleMsg);

                    Logger.logInfo("xxw",
                            "cur myView.getRenderTime() : "
                                    + player.getRenderTime());

                    copyTextValue(currentText);
                }
            });
        }

        if (isNew || (currentText.effectMode == 1)
                || ((timelineView.getMsecForTimeline() >= currentText.gVideoStartTime) &&
                (timelineView.getMsecForTimeline() < currentText.gVideoEndTime))) {
            // timeline already inside the text
        } else {
            seekVideo(startTime);
            timelineView.setTimelineByMsec(((int) (startTime * 1000.0f)));
        }

        // selectEntity fails when the timeline has no room at this time, and a toast is shown.
        // Either way the method returns true once the text exists.
        if (timelineView.selectEntity(currentText)) {
            showTextControls(currentText);
            if (currentText != null && textSetButton!=null) {
                showConfigPopup(textSetButton);
            }
        } else {
            EdToastUtil.showToast(R.string.timeline_not_space);
            MobclickAgent.onEvent(this, "CONFIG_TEXT_NO_SPACE_NEW_2", "textStartTime"+startTime+ "textEndTime"+endTime);
        }

        return true;
    }

    // Adds a text of up to two seconds at the current render time.
    private void addTextWithTitle(String textString) {
        // Needs a player and database. The text starts at the render time and lasts two seconds,
        // cut at the video end: at 7.0 s of 8.0 s it gets 1.0 s; at 7.6 s only 0.4 s remains,
        // under the 0.5 s minimum, so a toast is shown and nothing is added.
        if (player == null || mediaDatabase == null) {
            return;
        }
        startTime = player.getRenderTime();
        if (durationSeconds == 0f){
            durationSeconds = mediaDatabase.getTotalDuration();
        }

        if (durationSeconds <= 2f) {
            endTime = durationSeconds;
        } else {
            endTime = startTime + 2f;
            if (endTime > durationSeconds) {
                endTime = durationSeconds;
            }
        }
        Logger.logInfo("FreeCell", " textStartTime="+startTime+" | textEndTime="+endTime);

        if (endTime - startTime < 0.5F) {
            MobclickAgent.onEvent(this, "CONFIG_TEXT_NO_SPACE_NEW_1", "textStartTime:" + startTime
                    + " textEndTime:" + endTime + " totalDuration:" + durationSeconds +
                    " listSize:" + mediaDatabase.getTextList().size()+" editorRenderTime:"+renderTime);
            EdToastUtil.showToast(R.string.timeline_not_space);
        } else {

            // The first text of a project switches the puzzle view to the text token list.
            if (mediaDatabase.getTextList().size() == 0){
                this.puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            }


            if (this.puzzleView.centerX == 0 && this.puzzleView.centerY == 0) {
                Logger.logDebug("xxw2", "addTextMethod centerX:" + this.puzzleView.centerX + "  | centerY:" + this.puzzleView.centerY);
                Logger.logDebug("xxw2", "addtextMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);

                this.puzzleView.moveTokenTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
                this.isFontLoaded = true;
            }

            addTextToTimeline(true, 0, "", textString);

        }
    }
    private Button btnClosePopup;
    private int sliderOffsetX;
    private Button confirmButton;

    int currentIndex;

    /**
     * Opens the exact start and end dialog for the selected text while paused; during playback
     * only a toast appears.
     */
    private void showTimeRangeDialog() {
        if (player != null && clipEditor != null && currentText != null) {
            if (player.isPlaying()) {
                EdToastUtil.showToast(R.string.voice_info1);
                return;
            }
            currentText.gVideoStartTime = (int) (currentText.startTime * 1000);
            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);

            // The dialog returns start and end in milliseconds in the view's tag. Only changed
            // values are applied; a changed end alone is stored 1 ms later and the cursor goes 1
            // ms before it, keeping the text visible. Any change logs an event, updates the token
            // range and reloads the database.
            View.OnClickListener btnListenr = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean b = false;
                    int tt[] = (int[]) v.getTag();
                    if (tt[0] != currentText.gVideoStartTime
                            && tt[1] != currentText.gVideoEndTime) {
                        currentText.gVideoStartTime = tt[0];
                        currentText.startTime = currentText.gVideoStartTime / 1000f;
                        currentText.gVideoEndTime = tt[1];
                        currentText.endTime = currentText.gVideoEndTime / 1000f;
                        timelineView.seekTo(currentText.gVideoStartTime + 1, true);
                        b = true;
                    } else if (tt[0] != currentText.gVideoStartTime) {
                        currentText.gVideoStartTime = tt[0];
                        currentText.startTime = currentText.gVideoStartTime / 1000f;
                        timelineView.seekTo(currentText.gVideoStartTime + 1, true);
                        b = true;
                    } else if (tt[1] != currentText.gVideoEndTime) {
                        currentText.gVideoEndTime = tt[1] + 1;
                        currentText.endTime = currentText.gVideoEndTime / 1000f;
                        timelineView.seekTo(currentText.gVideoEndTime - 1, true);
                        b = true;
                    }
                    if (b) {
                        JSONObject jsonObject = new JSONObject();
                        AnalyticsHelper.logEventWithParams("使用FastSetting", jsonObject);
                        cellInited = true;
                        PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                        if (token != null) {
                            token.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                        }
                        Message msg = new Message();
                        msg.obj = currentText.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);
                    }
                }
            };

            // The dialog is bounded by the timeline length in milliseconds, and a longer end is
            // shown as that length.
            int msec = (int) (player.getRenderTime() * 1000);
            int maxDuration = (int) (clipEditor.getTimeline().getTotalDuration() * 1000);
            DialogUtils.showDurationInputDialogShort(activity, btnListenr, null,
                    maxDuration, msec, currentText.gVideoStartTime,
                    currentText.gVideoEndTime > maxDuration ? maxDuration : currentText.gVideoEndTime, 8);
        }
    }

    /**
     * Shows the style popup for the selected text while paused. The popup and its four panels are
     * built only when none exists; dismissing nulls it, so the next opening builds them again with
     * current values.
     */
    private void showConfigPopup(View parent) {

        if (player != null && clipEditor != null && currentText != null && !player.isPlaying()) {

            if (popupWindow == null) {

                LinearLayout layout = (LinearLayout) ((LayoutInflater) this
                        .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.popwindow_config_text, null);
                final RadioGroup radioGroup = (RadioGroup) layout
                        .findViewById(R.id.toolbox_group_config_text);
                btnClosePopup = (Button) layout.findViewById(R.id.btn_config_text_ok);
                previewImage = (ImageView) layout.findViewById(R.id.editor_nav_indicator);

                // The tab indicator is a quarter of the screen width; slideIndicatorTo animates it
                // from the previous tab's left edge to the new one and keeps the end position.
                int numberOfTabs = 4;
                int sliderWidth = getResources().getDisplayMetrics().widthPixels / numberOfTabs;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sliderWidth,
                        getResources().getDimensionPixelSize(R.dimen.slider_height));
                previewImage.setLayoutParams(layoutParams);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup arg0, int arg1) {
                        switch (arg1) {
                            case R.id.toolbox_effect:
                                slideIndicatorTo(0);
                                selectTab(0, true);
                                MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
                                break;
                            case R.id.toolbox_color:
                                slideIndicatorTo(1);
                                selectTab(1, true);
                                MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SET_COLOR");
                                break;
                            case R.id.toolbox_font:
                                slideIndicatorTo(2);
                                selectTab(2, true);
                                MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SET_DEFAULT_FONT");
                                break;
                            case R.id.toolbox_setting:
                                slideIndicatorTo(3);
                                selectTab(3, true);
                                MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING");
                                break;
                        }

                    }

                    private void slideIndicatorTo(int position) {
                        TranslateAnimation slide = new TranslateAnimation(sliderOffsetX,
                                radioGroup.getChildAt(position).getLeft(), 0, 0);
                        slide.setInterpolator(new AccelerateDecelerateInterpolator());
                        slide.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
                        slide.setFillAfter(true);
                        previewImage.startAnimation(slide);
                        sliderOffsetX = radioGroup.getChildAt(position).getLeft();

                    }
                });

                int height = getResources().getDimensionPixelSize(
                        R.dimen.pop_config_text_height);
                popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, height);
                // Dismissing also requests the precise-time tip and shows the tick in the menu.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindow = null;
                        showPreciseTimeTip();
                        isAnimated = true;
                        invalidateOptionsMenu();
                    }
                });

                // The panels must exist before selectTab uses their layouts and the close button.
                initEffectPanel(layout);
                initColorPanel(layout);
                initFontPanel(layout);
                initSettingPanel(layout);

                popupWindow.setAnimationStyle(R.style.sticker_popup_animation);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                ColorDrawable dw = new ColorDrawable(0);
                popupWindow.setBackgroundDrawable(dw);
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            selectTab(0, true);
            // 400 ms after opening, the tick is hidden again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAnimated = false;
                    invalidateOptionsMenu();
                }
            }, 400);
        }

    }

    /**
     * The OK button is disabled while handling to block a second add; an empty title re-enables it
     * with a toast. A valid title sets isShadow, which stops showTextControls from requesting the
     * tip.
     */
    public void showAddTextDialog() {
        final Dialog dialog = DialogUtils.showInputDialog(activity, null, null);
        final EditText input = (EditText) dialog.findViewById(R.id.dialog_edit);
        final Button ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok.setEnabled(false);
                String title = input.getText().toString();
                if (title != null && !title.equals("")) {
                    isShadow = true;
                    dialog.dismiss();
                    addTextWithTitle(title);
                } else {
                    EdToastUtil.showToast(R.string.editor_text_info2, -1, 0);
                    ok.setEnabled(true);
                }
            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Edits the title of the selected text, or of the text at the render time; the title is
     * applied only when it differs from the current one.
     */
    public void showEditTextDialog() {

        if (currentText == null) {
            currentText = timelineView.findEntityAtPosition(player.getRenderTime());
            if (currentText == null)
                return;
        }
        final Dialog dialog = DialogUtils.showInputDialog(activity, null, null);
        final EditText input = (EditText) dialog.findViewById(R.id.dialog_edit);

        if (currentText.title == null)
            currentText.title = "";

        input.setText(currentText.title);
        input.setSelection(currentText.title.length());

        Button ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (player == null) {
                    return;
                }

                String title = input.getText().toString();
                if (title != null && !title.equals("")) {
                    if (currentText == null) {
                        currentText = timelineView.findEntityAtPosition(player.getRenderTime());
                        if (currentText == null)
                            return;
                    }
                    if (!title.equals(currentText.title)) {
                        applyTitle(title);
                    }
                } else {
                    EdToastUtil.showToast(R.string.editor_text_info2, -1, 0);
                }
            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Rebuilds the selected text's token after a title, font or style change. Style texts get
     * their image rendered again and their box size recomputed from subtitle size and scale,
     * rounded plus 1: 200 times 1.5 gives 301.
     */
    public void applyTitle(String title) {
        if (currentText != null && player != null) {
            currentText.title = title;

            final float size = currentText.size;

            mediaDatabase.updateText(currentText);
            if (currentText.effectMode == 1) {
                BitmapUtils.renderSubtitleBitmap(currentText, baseWidth);
                subtitlePaths.add(currentText.subtitleTextPath);
                subtitleScale = currentText.subtitleScale;
                currentText.text_width = Math.round(currentText.subtitleWidth * currentText.subtitleScale) + 1;
                currentText.text_height = Math.round(currentText.subtitleHeight * currentText.subtitleScale) + 1;
                currentText.subtitleIsFadeShow = 1;
            }

            final int rect[] = {0, 0, currentText.text_width, currentText.text_height};

            currentText.setBorder(rect);

            // The old token is replaced by a new one; its rotation is kept only when the text has
            // a rotation change stored.
            if (puzzleView != null && puzzleView.getTokenList() != null) {
                final PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                final float startRotation = currentText.rotate_rest != 0 && token != null
                        ? puzzleView.getTokenRotation(token) : 0f;
                if (token != null) {
                    puzzleView.getTokenList().removeToken(token);
                }

                final PuzzleToken newToken = puzzleView
                        .addToken(currentText.title, currentText.border, 0,
                                currentText.effectMode, currentText.offset_x, currentText.offset_y);
                puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                    @Override
                    public void onCellSelected(PuzzleToken token) {
                        showDeleteConfirm(token);
                    }
                });
                newToken.setTimeRange((int) (currentText.startTime * 1000), (int) (currentText.endTime * 1000));

                puzzleView.setResetLayout(false);

                puzzleView.setBorder(currentText.border);
                newToken.setEditing(true);
                newToken.setTextSize(size);
                newToken.setColor(currentText.color);
                newToken.setFont(null, currentText.font_type);
                newToken.setId(currentText.TextId);

                // When the new token is laid out, it moves to the drag path position or offset,
                // its scale returns to 1 with the kept rotation, cell size and matrix are stored,
                // and the size from before the rebuild is restored.
                newToken.setMatrixListener(new PuzzleToken.TokenMatrixListener() {

                    @Override
                    public void onMatrixChanged(float[] matrix, Matrix m) {

                        if (currentText == null)
                            return;
                        float rotate_init = puzzleView.getTokenInitRotation(newToken);
                        currentText.rotate_init = rotate_init;
                        float startX = currentText.offset_x;
                        float startY = currentText.offset_y;
                        float curmPercent = player.getRenderTime();
                        if (currentText.moveDragList.size() > 0) {
                            FxMoveDragEntity moveDragEntity = getMoveDragAt(currentText, curmPercent);
                            if (moveDragEntity != null) {
                                startX = moveDragEntity.posX;
                                startY = moveDragEntity.posY;
                            }
                        }
                        puzzleView.moveTokenTo(startX, startY);
                        float sx = 1;
                        float sy = 1;

                        // 设置矩阵变化
                        puzzleView.scaleToken(sx, sy, startRotation);
                        currentText.scale_sx = sx;
                        currentText.scale_sy = sy;

                        newToken.getMatrix().getValues(currentText.matrix_value);

                        PointF pf = newToken.getCellSize();

                        Logger.logInfo("FreeCell", "cellW:" + pf.x + "| cellH:" + pf.y);
                        currentText.cellWidth = pf.x;
                        currentText.cellHeight = pf.y;
                        currentText.size = size;

                        newToken.setEditing(false);

                        Message msg = new Message();
                        msg.obj = currentText.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);

                        copyTextValue(currentText);
                    }
                });
            }

        }
    }

    /**
     * After confirmation, the deletion is posted; only type 0 tokens remove the current text.
     */
    public void showDeleteConfirm(final PuzzleToken token) {

        DialogUtils.showTipDialog(activity,
                getString(R.string.delete_subtitle_tips),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                switch (token.type) {
                                    case 0:
                                        if (puzzleView != null) {
                                            removeCurrentText(false, true);
                                        }
                                        break;
                                    default:
                                        break;
                                }

                            }
                        });

                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    /**
     * Deletes the selected text and, unless isMove, its token, then selects the text at the render
     * time and fits its token. With needSeek the controller reloads using the deleted text's
     * effect mode.
     */
    private void removeCurrentText(boolean isMove, boolean needSeek) {

        if (currentText != null && player != null) {
            int effectMode = currentText.effectMode;
            mediaDatabase.deleteText(currentText);
            currentText = null;
            cellInited = true;
            if (!isMove && puzzleView != null) {
                puzzleView.rotateAngle = 0;
                if (puzzleView.getTokenList() != null) {
                    PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                    if (token != null) {
                        puzzleView.getTokenList().removeToken(token);
                        puzzleView.setIsDrawShowAll(false);
                    }
                }
            }
            currentText = timelineView.findEntityAtPosition(player.getRenderTime());
            timelineView.setCurTextEntity(currentText);
            showTextControls(currentText);
            if (currentText != null && puzzleView.getTokenList() != null) {
                // 暂时用TextId作为唯一id值
                puzzleView.getTokenList().setCurrentToken(0, currentText.TextId);
                hasTextChanged = true;
                puzzleView.setIsDrawShow(true);

                setFreeCellMatrix2(false);

                copyTextValue(currentText);
            }

            FxConfig.enableExport = true;
            if (needSeek) {
                Message msg = new Message();
                msg.obj = effectMode;
                msg.what = 13;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Linear search in fontPaths; -1 for a null key, a missing list or no match.
     */
    public int indexOfFontPath(String key) {
        if (key == null || fontPaths == null)
            return -1;
        for (int i = 0; i < fontPaths.size(); i++) {
            if (fontPaths.get(i).equals(key))
                return i;
        }
        return -1;
    }

    /**
     * Reloads local fonts while fontPaths has fewer than 100 entries, and rebuilds the style list
     * when isBold is set, reselecting the current text's style or position 1.
     */
    public void refreshStyleList() {
        if (fontPaths != null && fontPaths.size() < 100) {
            loadLocalFonts();
        }
        if (isBold) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (effectAdapter == null || effectRecyclerView == null)
                        return;
                    List<EditItem> items = loadEffectItems();
                    effectAdapter.replaceItems(items);
                    if (currentText != null && currentText.subtitleU3dPath != null) {
                        int selectedIndex = effectPaths.indexOf(currentText.subtitleU3dPath);
                        effectAdapter.setSelectedPosition(selectedIndex);
                    } else {
                        effectAdapter.setSelectedPosition(1);
                    }

                }
            });
        }
    }

    /**
     * Offers to open the fonts folder in another app through a chooser; failures are printed.
     */
    public void showAddFontDialog() {
        String addString = getString(R.string.add);

        final Dialog dialog = DialogUtils.showTipDialog(this,
                getString(R.string.add_font_tip_title),
                getString(R.string.add_font_tip_content), true, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        try {
                            Intent fontIntent = new Intent(Intent.ACTION_VIEW);
                            Uri fontUri = Uri.fromFile(new File(FileManager
                                    .getFontsDir()));
                            fontIntent.setDataAndType(fontUri, "*/*");
                            startActivity(Intent.createChooser(fontIntent,
                                    getString(R.string.choose_other_font_localapp)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, null);
        Button ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        ok.setText(addString);
        Button cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Pauses the player; with FxConfig.needsRedraw the last rendered surface is cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.logInfo("ConfigTextActivity", "ConfigTextActivity stopped");
        if (player != null) {
            player.pause();
            if (true == FxConfig.needsRedraw && null != player.getView()) {
                HLRenderThread.clearLastSurface();
            }
        }
    }
    /* 弹出界面 */
    private PopupWindow popupWindow;
    private Button button;


    /**
     * 页面子元素
     */
    private LinearLayout colorLayout;
    private LinearLayout effectLayout;
    private LinearLayout fontLayout;
    private RelativeLayout styleLayout;


    /**
     * 字幕变量
     */
    private volatile ArrayList<TextEntity> textEntities;
    // 特效字幕路径集合
    List<String> subtitlePaths;
    /**
     * Copy of the current text's isSkew, taken when a new style material replaces the text.
     */
    private boolean isSkew;

    /**
     * 色彩资源
     */
    private int selectedColor;
    private int defaultRadius;

    /**
     * 字体样式资源
     */
    private int fontIndex;
    private ImageView boldView;
    private ImageView skewView;
    private ImageView shadowView;
    private ImageView alignLeftView;
    private ImageView alignCenterView;
    private ImageView alignRightView;// 特效列表
    /**
     * Font keys in the order the font adapter shows them; rebuilt by refreshFontList.
     */
    List<String> fontPaths;


    /**
     * Builds the style list and effectPaths in the same order, so a list position is also an index
     * into effectPaths: the default entry, then imported materials of type 8 with a path ending in
     * a separator, then 23 built-in styles.
     */
    private List<EditItem> loadEffectItems() {
        List<EditItem> subtitles = new ArrayList<EditItem>();
        effectPaths = new ArrayList<String>();
        EditItem et = new EditItem();
        et.type = SubtitleLoader.getIntValue(0, 1);
        et.name = getResources().getString(SubtitleLoader.getIntValue(0, 2));
        subtitles.add(et);
        effectPaths.add(SubtitleLoader.getStringValue(0, 6));

        // imported effects
        List<Material> importMaterialLs = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getMaterialsByType(8);
        int size = importMaterialLs.size();

        for (int i = 0; i < size; i++) {
            Material material = importMaterialLs.get(i);
            EditItem ett = new EditItem();
            ett.id = material.getId();
            ett.type = 0;// 0 ,imported effect
            ett.path = material.getSave_path();
            if (!ett.path.endsWith(File.separator)) {
                ett.path += File.separator;
            }
            ett.name = material.getMaterial_name();
            subtitles.add(ett);
            effectPaths.add(ett.path);
        }

        // built-in effects
        ArrayList<Material> materialLs = new ArrayList<Material>();
        for (int i = 0; i < 23; i++) {
            EditItem item = new EditItem();
            int showIndex = i + 1;
            int id = SubtitleLoader.getThemeId(showIndex);
            item.id = id;
            item.type = SubtitleLoader.getIntValue(id, 1);
            item.name = getResources().getString(SubtitleLoader.getIntValue(id, 2));
            String path = SubtitleLoader.getStringValue(id, 6);
            // A built-in style marked state 1 counts as ready (0) when its config.json exists;
            // otherwise it is listed as a type 11 material, and updateMaterialStates refreshes
            // those states.
            int state = SubtitleLoader.getIntValue(id, 5);
            if (state == 1) {
                if (FileUtil.isFileExist(path + "config.json")) {
                    state = 0;
                }
            }
            if (state == 1) {
                Material materialDraft = new Material();
                materialDraft.setId(item.id);
                materialDraft.setMaterial_name(item.name);
                materialDraft.setMaterial_type(11);
                materialDraft.setMusic_id(item.musicId);
                materialLs.add(materialDraft);
                item.setMaterial(materialDraft);

            }
            item.ready = 0;
            item.state = state;
            item.path = path;
            subtitles.add(item);
            effectPaths.add(path);
        }
        MaterialDownloadUtils.updateMaterialStates(activity, materialLs);

        return subtitles;
    }

    /*
    import material added
    apply it
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 11 applies a new style material by id and result 12 a new font. hasChanged stops
        // onResume from rebuilding the style list over this result.
        Logger.logInfo("ConfigTextActivity", "xxw onActivityResult>> resultCode:" + resultCode);
        switch (resultCode) {
            case 11: {//added new effect
                if (player != null && data != null) {
                    hasChanged = true;
                    int material_id = data.getIntExtra("apply_new_material_id", 0);
                    applyNewEffectMaterial(material_id);
                }
                break;
            }
            case 12: {
                if (player != null && data != null) {
                    hasChanged = true;
                    String fontType = data.getStringExtra("apply_new_material_id");
                    applyNewFontMaterial(fontType);
                }
                break;
            }
            default:
                break;
        }
    }

    private void applyNewEffectMaterial(final int materialId) {
        // The background thread only checks that the activity isn't finished. All list and view
        // work is posted to the handler.
        new Thread() {
            @Override
            public void run() {
                if (finished) return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == effectAdapter || null == effectRecyclerView) {
                            return;
                        } else {
                            List<EditItem> subtitles = loadEffectItems();
                            effectAdapter.replaceItems(subtitles);
                            SiteInfoBean bean = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getSiteInfoById(materialId);
                            // The material path is built in the same form as imported entries,
                            // ending with a separator, so indexOf can find it in effectPaths.
                            String path = bean.sFilePath + File.separator + bean.materialID + "material" + File.separator;
                            cellInited = true;
                            if (path != null) {
                                effectAdapter.setSelectedPosition(effectPaths.indexOf(path));
                            } else {
                                effectAdapter.setSelectedPosition(1);
                            }

                            // The selected text's properties are saved, then the text is removed
                            // and added again with the new material.
                            if (currentText != null) {
                                cellInited = true;
                                String title = currentText.title;
                                offsetX = currentText.offset_x;
                                offsetY = currentText.offset_y;
                                startTime = currentText.startTime;
                                endTime = currentText.endTime;
                                isBold = currentText.isBold;
                                isShadow = currentText.isShadow;
                                isSkew = currentText.isSkew;
                                if (currentText.subtitleTextAlign != currentText.subtitleTextAlignInit) {
                                    textAlign = currentText.subtitleTextAlign;
                                } else {
                                    textAlign = 0;
                                }
                                Logger.logInfo("xxw", " loadTextStyleEffectOnActivityResult textAlign: " + textAlign);

                                alpha = currentText.textAlpha;
                                removeCurrentText(false, true);
                                addTextToTimeline(false, materialId , path, title);
                            }
                        }

                    }

                });
            }

        }.start();

    }

    private void applyNewFontMaterial(final String fontType) {
        // Nothing happens when fontPaths is missing or has 100 or more entries. After a reload,
        // the new font is applied to the selected text 500 ms later.
        if (fontPaths == null || fontPaths.size() >= 100) {
            return;
        }
        loadLocalFonts();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null == fontAdapter || null == fontRecyclerView) {
                    return;
                } else {
                    cellInited = true;
                    if (currentText != null && fontType != currentText.font_type) {
                        currentText.font_type = fontType;
                        applyTitle(currentText.title);
                        fontAdapter.setSelectedPosition(indexOfFontPath(fontType));
                    }
                }
            }
        }, 500L);


    }

    /**
     * 函数功能：初始化调色板的面板
     *
     * @param popupLayout
     */
    private void initColorPanel(LinearLayout popupLayout) {

        // Colours picked while dragging are only previewed in the oval and kept in selectedColor,
        // and only while the popup shows. Releasing stores the seek position in preferences and
        // applies the colour to the text and token, rendering a style text's image again.
        colorLayout = (LinearLayout) popupLayout.findViewById(R.id.layout_config_text_color);
        colorSeekBar = (ColorPickerSeekBar) popupLayout
                .findViewById(R.id.cpsb_color_picker_seekbar);
        colorOvalView = (ColorPickerOvalView) popupLayout
                .findViewById(R.id.color_panel);
        colorSeekBar
                .setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorSeekbarChangeListener() {

                    @Override
                    public void onTrackingStopped(SeekBar seekBar) {
                        // 存储
                        UserInfoPrefs
                                .setFontColorProgress(activity,
                                        colorSeekBar.getProgress());

                        if (currentText != null && currentText.color != selectedColor) {
                            currentText.color = selectedColor;
                            if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getCurrentToken() != null) {
                                puzzleView.getTokenList().getCurrentToken().setColor(currentText.color);
                                puzzleView.postInvalidate();
                            }
                            if (currentText.effectMode == 1) {
                                BitmapUtils.renderSubtitleBitmap(currentText, baseWidth);
                                subtitlePaths.add(currentText.subtitleTextPath);
                            }
                            Message msg = new Message();
                            msg.obj = currentText.effectMode;
                            msg.what = 13;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onTrackingStarted(SeekBar seekBar) {

                    }

                    @Override
                    public void onColorChanged(SeekBar seekBar, int color,
                                               boolean fromUser) {
                        if (popupWindow == null || (popupWindow != null && !popupWindow.isShowing())) {
                            return;
                        }
                        selectedColor = color;
                        colorOvalView.setColor(selectedColor);
                    }

                });

        int fontColorProgress = UserInfoPrefs
                .getFontColorProgress(activity);
        colorSeekBar.setProgress(fontColorProgress);
        if (currentText != null) {
            colorOvalView.setColor(currentText.color);
        }

    }

    /**
     * 函数功能：初始化我的字体面板
     *
     * @param popupLayout
     */
    private void initFontPanel(LinearLayout popupLayout) {
        // Two-row horizontal grid; the adapter receives screen width times 10 over (defaultRadius
        // plus 8) minus 30, which for a 1080-pixel screen and defaultRadius at its default 0 is
        // 1320.
        fontLayout = (LinearLayout) popupLayout
                .findViewById(R.id.layout_config_text_my_font);
        fontRecyclerView = (RecyclerView) popupLayout.findViewById(R.id.rv_effect_text_font);
        fontRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        fontAdapter = new FontAdapter(activity, displayMetrics.widthPixels * 10 / (defaultRadius + 8) - 30, popupWindow);
        fontRecyclerView.setAdapter(fontAdapter);
    }

    /**
     * 函数功能：初始化选择特效的面板
     *
     * @param popupLayout
     */
    private void initEffectPanel(LinearLayout popupLayout) {
        // Two-row horizontal grid of styles, filled from loadEffectItems so that positions match
        // effectPaths.
        effectLayout = (LinearLayout) popupLayout
                .findViewById(R.id.layout_config_text_effect);
        effectRecyclerView = (RecyclerView) popupLayout.findViewById(R.id.rv_effect);
        effectRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        effectAdapter = new EffectListAdapter(activity, loadEffectItems(), true,6);
        effectRecyclerView.setAdapter(effectAdapter);
    }

    /**
     * 函数功能：初始化字体样式的面板
     *
     * @param popupLayout
     */
    private void initSettingPanel(LinearLayout popupLayout) {
        // The style toggles share FontStyleClickListener. Opacity runs from 0 to 255; the label
        // shows the percent while dragging (128 shows 50%), and the text changes only on release
        // when the value differs.
        styleLayout = (RelativeLayout) popupLayout
                .findViewById(R.id.layout_config_setting_text);
        boldView = (ImageView) popupLayout.findViewById(R.id.iv_text_bold);
        skewView = (ImageView) popupLayout.findViewById(R.id.iv_text_skew);
        shadowView = (ImageView) popupLayout
                .findViewById(R.id.iv_text_shadow);
        alignLeftView = (ImageView) popupLayout
                .findViewById(R.id.iv_text_align_left);
        alignCenterView = (ImageView) popupLayout
                .findViewById(R.id.iv_text_align_center);
        alignRightView = (ImageView) popupLayout
                .findViewById(R.id.iv_text_align_right);
        seekBar = (SeekBar) popupLayout.findViewById(R.id.seekbar_text_alpha);
        alphaView = (TextView) popupLayout
                .findViewById(R.id.tv_text_alpha);
        boldView.setOnClickListener(new FontStyleClickListener());
        skewView.setOnClickListener(new FontStyleClickListener());
        shadowView.setOnClickListener(new FontStyleClickListener());
        alignLeftView.setOnClickListener(new FontStyleClickListener());
        alignCenterView.setOnClickListener(new FontStyleClickListener());
        alignRightView.setOnClickListener(new FontStyleClickListener());
        seekBar.setMax(255);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (currentText != null && currentText.textAlpha != alpha) {
                    currentText.textAlpha = alpha;
                    if (currentText.effectMode == 1) {
                        BitmapUtils.renderSubtitleBitmap(currentText,baseWidth);
                        subtitlePaths.add(currentText.subtitleTextPath);
                    }

                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    handler.sendMessage(msg);
                    MobclickAgent.onEvent(activity,
                            "CLICK_CONFIGTEXT_FONT_SETTING_OPACITY");
                    copyTextValue(currentText);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                alpha = progress;
                alphaView.setText(Math.round((progress / 255f) * 100)
                        + "%");

            }
        });
    }

    /**
     * 0 shows no alignment pressed; 1, 2 and 3 show left, centre and right pressed.
     */
    private void setAlignIcons(boolean needUpdate, int subtitleTextAlign) {
        switch (subtitleTextAlign) {
            case 0: {
                alignLeftView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_left));
                alignCenterView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center));
                alignRightView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_right));
                break;
            }
            case 1: {
                alignLeftView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_left_press));
                alignRightView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_right));
                alignCenterView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center));
                break;
            }
            case 2: {
                alignLeftView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_left));
                alignCenterView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center_press));
                alignRightView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_right));
                break;
            }
            case 3: {
                alignLeftView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_left));
                alignRightView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_right_press));
                alignCenterView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center));
                break;
            }
            default:
                break;
        }
    }

    public static boolean firstRun = true;
    private TextView timeText;

    private Button btnConfirm;
    private boolean isDirty;
    private int selectedTab;
    private boolean isUnderline;

    /**
     * Shows one panel of the style popup and wires its list and close button. Tabs 0 to 2 act only
     * when isShow is true; tab 3 always refreshes the style toggles from the selected text.
     */
    private void selectTab(int index, boolean isShow) {
        selectedTab = index;

        switch (selectedTab) {
            case 0:
                if (isShow) {
                    MobclickAgent.onEvent(activity, "SELECT_SUBTITLE_EFFECT_TAB");
                    effectLayout.setVisibility(View.VISIBLE);
                    colorLayout.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);

                    //初始化3D字幕列表
                    if(effectPaths == null || effectAdapter.getItemCount() == 0) {
                        List<EditItem> editItemList = loadEffectItems();
                        effectAdapter.replaceItems(editItemList);
                    }

                    // Select Item
                    if (currentText != null && currentText.subtitleU3dPath != null) {
                        effectAdapter.setSelectedPosition(effectPaths.indexOf(currentText.subtitleU3dPath));
                    } else {
                        effectAdapter.setSelectedPosition(1);
                    }

                    // Tapping the style already on the selected subtitle previews it: playback
                    // from the text's start with the overlay hidden until PlaybackHandler stops
                    // it. Tapping another style replaces the text with a copy that keeps title,
                    // place, times and style flags.
                    effectAdapter.setOnItemClickListener(new EffectListAdapter.OnItemClickListener(){
                        @Override
                        public void onItemClick(View itemView, int position) {
                            if (isPreviewing) {
                                isPreviewing = false;
                                if (VideoPlayer.isVideoPlaying()) {
                                    player.pauseVideo();
                                    pauseAllServices();
                                }
                            }

                            if (position < effectPaths.size() && player != null) {
                                isBold = false;
                                EffectListAdapter.ItemHolder holder = (EffectListAdapter.ItemHolder) itemView.getTag();
                                Object obj = holder.itemText.getTag();
                                if (obj != null) {
                                    EditItem item = (EditItem) obj;
                                    int subtitleId = item.id;

                                    if (item.type != 1) {
                                        if(SubtitleLoader.getIntValue(subtitleId, 1).intValue() != 0) {
                                            MobclickAgent.onEvent(activity, SubtitleLoader.getStringValue(subtitleId, 3));
                                        } else {
                                            MobclickAgent.onEvent(activity, "CLICK_3DSUBTITLE_" + item.id);
                                        }
                                        if (currentText != null && currentText.effectMode == 1 && currentText.subtitleU3dId == subtitleId) {
                                            isPreviewing = true;
                                            seekVideo(currentText.startTime);
                                            player.playVideo();
                                            resumeServices();
                                            puzzleView.setVisibility(View.GONE);
                                            puzzleView.setIsDrawShow(false);
                                            timelineView.seekTo((int) (currentText.startTime * 1000), true);
                                            return;
                                        }

                                        cellInited = true;
                                        effectAdapter.setSelectedPosition(position);

                                        String effectPath;
                                        String strText;
                                        if (position < effectPaths.size()) {
                                            effectPath = effectPaths.get(position);
                                        } else {
                                            return;
                                        }
                                        if (currentText != null) {
                                            strText = currentText.title;
                                            offsetX = currentText.offset_x;
                                            offsetY = currentText.offset_y;
                                            startTime = currentText.startTime;
                                            endTime = currentText.endTime;
                                            bold = currentText.isBold;
                                            isGlowOn = currentText.isShadow;
                                            isOutlineOn = currentText.isSkew;
                                            if (currentText.subtitleTextAlign != currentText.subtitleTextAlignInit) {
                                                textAlign = currentText.subtitleTextAlign;
                                            } else {
                                                textAlign = 0;
                                            }
                                            Logger.logInfo("xxw", "adapter_effectClickListener textAlign: " + textAlign);
                                            alpha = currentText.textAlpha;
                                        } else {
                                            return;
                                        }
                                        removeCurrentText(false, true);
                                        seekVideo(startTime);
                                        timelineView.seekTo((int) (startTime * 1000), true);
                                        addTextToTimeline(false, subtitleId, effectPath, strText);
                                    }
                                }
                            }
                        }
                    });

                    // Each tab rewires the close button to dismiss the popup.
                    btnClosePopup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
            case 1:
                if (isShow) {
                    colorLayout.setVisibility(View.VISIBLE);
                    effectLayout.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);

                    btnClosePopup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
            case 2:
                if (isShow) {
                    colorLayout.setVisibility(View.GONE);
                    effectLayout.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.VISIBLE);
                    styleLayout.setVisibility(View.GONE);

                    // The font list loads once, unless scanning is disabled.
                    if (fontPaths == null || fontAdapter.getItemCount() == 0) {
                        if (VideoEditorApplication.isFontScanDisabled()) {
                            break;
                        }
                        loadLocalFonts();

                        fontAdapter.setOnFontSelectedListener(new FontAdapter.OnFontSelectedListener() {
                            @Override
                            public void onFontSelected(int position, String fontPath) {
                                // "more_font" opens the font store with request code 12; isLocked
                                // makes the next scan refresh the list.
                                if (fontPath.equals("more_font")) {
                                    isLocked = true;
                                    Bundle bd = new Bundle();
                                    bd.putInt("categoryIndex", 7);
                                    bd.putString("categoryTitle", activity.getString(R.string.material_category_font));
                                    bd.putInt("category_type", 1);
                                    ActivityLauncher.openMaterialCategoryForResult(activity, bd, 12);
                                    return;
                                }

                                // A numeric key is a built-in font, and its number picks the name
                                // for the analytics event. Other keys are scanned or downloaded
                                // fonts. Either way the font is applied by rebuilding the token
                                // through applyTitle.
                                if (MathUtil.isInteger(fontPath)) {
                                    fontAdapter.setSelectedPosition(position);
                                    fontIdValue = fontPath;
                                    if (position < fontNameArray.length) {
                                        MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_TYPE_" + fontNameArray[Integer.valueOf(fontPath)]);
                                    } else {
                                        MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                    }

                                    if (currentText != null && fontIdValue != currentText.font_type) {
                                        currentText.font_type = fontIdValue;
                                        applyTitle(currentText.title);
                                    }
                                } else { // download font
                                    fontAdapter.setSelectedPosition(position);
                                    fontIdValue = fontPath;
                                    MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                    if (currentText != null && fontIdValue != currentText.font_type) {
                                        currentText.font_type = fontIdValue;
                                        applyTitle(currentText.title);
                                    }
                                }
                            }
                        });
                    }

                    btnClosePopup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
            case 3:
                colorLayout.setVisibility(View.GONE);
                effectLayout.setVisibility(View.GONE);
                fontLayout.setVisibility(View.GONE);
                styleLayout.setVisibility(View.VISIBLE);

                // Toggle images and the opacity slider show the selected text's values, or off and
                // 0 without one.
                if (currentText != null) {
                    if (currentText.isBold) {
                        boldView.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold_press));
                    } else {
                        boldView.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    }

                    if (currentText.isSkew) {
                        skewView.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic_press));
                    } else {
                        skewView.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    }

                    if (currentText.isShadow) {
                        shadowView.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow_press));
                    } else {
                        shadowView.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    }

                    setAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);

                    seekBar.setProgress(currentText.textAlpha);
                    int percent = Math.round(currentText.textAlpha/255.0f*100);
                    alphaView.setText(percent + "%");
                } else {
                    boldView.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    skewView.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    shadowView.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    setAlignIcons(false, 0);

                    seekBar.setProgress(0);
                    alphaView.setText("0%");
                }
                btnClosePopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
    /**
     * Scans local fonts. isPlaying is reused as a flag for an answered scan: if it is still false
     * after 250 ms, fontTimeoutFired is set and the list refreshes with the fonts already known.
     * New fonts are keyed by the MD5 of their path and fall back to the default typeface on
     * failure.
     */
    private void loadLocalFonts() {// 获取本地所有字体的字体库方法
        isPlaying = false;
        fontTimeoutFired = false;
        fontPaths = new ArrayList<>();

        FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
            @Override
            public void onSuccess(final List<Font> fontslist) {
                if (fontslist != null) {
                    isPlaying = true;
                    if(VideoEditorApplication.localFontMap == null){
                        VideoEditorApplication.localFontMap = new LinkedHashMap<>();
                    }

                    boolean hasNew = false;
                    for (int j = 0; j < fontslist.size(); j++) {
                        final String fontKey = Md5Util.md5(fontslist.get(j).getFontLocalPath());

                        if(!VideoEditorApplication.localFontMap.containsKey(fontKey)){
                            hasNew = true;
                            final String fontName = fontslist.get(j).getFontName();
                            try {
                                fontslist.get(j).getTypeface(new FontTypefaceCallBack() {
                                    @Override
                                    public void onSuccess(String path, Typeface tf) {
                                        VideoEditorApplication.localFontMap.put(fontKey, new MyFontEntity(tf, fontName));
                                    }

                                    @Override
                                    public void onFailure(FailureInfo failureInfo) {
                                        VideoEditorApplication.localFontMap.put(fontKey, new MyFontEntity(Typeface.DEFAULT, fontName));
                                    }
                                });
                            } catch (Exception e) {
                                VideoEditorApplication.localFontMap.put(fontKey, new MyFontEntity(Typeface.DEFAULT, fontName));
                                e.printStackTrace();
                            }
                        }
                    }
                    // An answer after the timeout refreshes again only when it found new fonts or
                    // a store visit set isLocked.
                    if(isLocked || hasNew || !fontTimeoutFired) {
                        refreshFontList();
                    }
                    isLocked = false;
                }
            }

            @Override
            public void onFailure(String s) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fontAdapter != null && fontRecyclerView != null) {
                            fontAdapter.setFonts(fontPaths);
                            fontAdapter.setSelectedPosition(indexOfFontPath(fontIdValue));
                        }
                    }
                });
            }
        });
        if(!isLocked) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isPlaying) {
                        fontTimeoutFired = true;
                        refreshFontList();
                    }
                }
            }, 250);
        }
    }

    /**
     * Order: "more_font", "9", local fonts in reversed key order, then application fonts except
     * "9". Local keys a and b with application keys 3 and 9 give more_font, 9, b, a, 3. The
     * adapter update is posted to the handler's thread.
     */
    private void refreshFontList() {

        fontNames = new ArrayList<>();
        if (VideoEditorApplication.localFontMap != null) {
            for (String key : VideoEditorApplication.localFontMap.keySet()) {
                fontNames.add(key);
            }

            Collections.reverse(fontNames);
        }

        fontPaths = new ArrayList<>();
        fontPaths.add("more_font");
        fontPaths.add("9");
        fontPaths.addAll(fontNames);
        for(int i = 0; i < fontNames2.size(); i++) {
            if (!fontNames2.get(i).equals("9")) { // "9" was already added above
                fontPaths.add(fontNames2.get(i));
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fontAdapter != null && fontRecyclerView != null) {
                    fontAdapter.setFonts(fontPaths);
                    fontAdapter.setSelectedPosition(indexOfFontPath(fontIdValue));
                }
            }
        });
    }

    /**
     * The tip appears at most once per activity, when the preference allows, after the popup
     * delay, and only if the activity is not finishing and has window focus since its last pause.
     */
    private void showPreciseTimeTip() {
        if(!isUnderline) {
            isUnderline = true;
            if(AppPrefs.shouldShowClickFastSettingTip(this)) {
                int delayTime = getResources().getInteger(R.integer.popup_delay_time);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing() && canShowPreciseTip) {
                            PopupWindowHelper.showBottom(ConfigTextActivity.this, durationButton, R.string.set_precise_time, 0, 5, 3, null);
                        }
                    }
                }, delayTime);
            }
        }
    }

    /**
     * Copies the style values of the given text into the current settings.
     * @param text1
     */
    private void copyTextValue(TextEntity text1){
        // fontId receives the colour. textSize is copied only for plain texts, since style texts
        // scale through subtitleScale. Alignment is copied only when it differs from the style's
        // initial value, otherwise 0.
        if(text1 != null) {
            this.offsetX = text1.offset_x;
            this.offsetY = text1.offset_y;
            this.fontIdValue = text1.font_type;
            this.fontId = text1.color;
            if (text1.effectMode == 0) {
                this.textSize = text1.size;
            }
            this.selectedFontName = text1.subtitleU3dPath;
            this.colorIndex = text1.TextId;
            this.bold = text1.isBold;
            this.isOutlineOn = text1.isSkew;
            this.isGlowOn = text1.isShadow;
            this.alpha = text1.textAlpha;
            if (text1.subtitleTextAlign != text1.subtitleTextAlignInit) {
                textAlign = text1.subtitleTextAlign;
            } else {
                textAlign = 0;
            }
            Logger.logInfo("xxw", " copyTextValue textAlign: " + textAlign);
        }
    }

    private boolean isLocked;
    private boolean fontTimeoutFired;

    /**
     * Reports download progress; the bean's progress divided by 10 is sent as the percent, so 550
     * becomes 55.
     */
    @Override
    public void onStart2(Object flag) {
        SiteInfoBean bean = (SiteInfoBean) flag;
        if (null != bean) {
            int size = bean.getProgress();
            int process = size / 10;// 这里控制下载的进度
            Message message = downloadHandler.obtainMessage();
            message.getData().putInt("materialID", Integer.parseInt(bean.materialID));
            message.getData().putInt("process", process);
            message.what = 5;
            downloadHandler.sendMessage(message);
        }
    }

    /**
     * Marks the bean with state 6 and sends it with the error text as message 3.
     */
    @Override
    public synchronized void onError2(Exception ex, String msg, Object flag) {
        SiteInfoBean bean = (SiteInfoBean) flag;
        if (null != bean) {
            bean.state = 6;
            Bundle bd = new Bundle();
            bd.putString("msg", msg);
            bd.putSerializable("item", bean);
            Message message = Message.obtain();
            message.setData(bd);
            message.what = 3;
            downloadHandler.sendMessage(message);
        }
    }

    /**
     * Clears the downloaded length and sends the material id as message 4.
     */
    @Override
    public void onFinish(Object flag) {
        SiteInfoBean bean = (SiteInfoBean) flag;
        bean.downloadLength = 0;
        Bundle bd = new Bundle();
        bd.putInt("materialID", Integer.parseInt(bean.materialID));
        Message message = Message.obtain();
        message.setData(bd);
        message.what = 4;
        downloadHandler.sendMessage(message);
    }
	public static boolean defaultEnabled = true;
	int activeTrack;

	private RelativeLayout bottomlayout;

	// texteffect
	private TextEntity currentText;

	private TextView tvNumLimitInfo;

	// 计算目标视频显示大小
	private int[] computeVideoSize() {

		// Returns clip type, width and height for GIF previews; null data or no clip list returns
		// the current size with type 0.
		if (mediaDatabase == null) {
			return (new int[] { 0, baseWidth, baseHeight });
		}
		ArrayList<MediaClip> videoList = mediaDatabase
				.getClipArray();
		if (videoList == null) {
			return (new int[] { 0, baseWidth, baseHeight });
		}
		int width = baseWidth;
		int height = baseHeight;
		
		Object [] clipTypes = this.mediaDatabase.getClipType();
		int videoClipType = (Integer)clipTypes[0];
		ArrayList<MediaClipBean> mediaClipBeanArrayList = (ArrayList<MediaClipBean>)clipTypes[1];
		int videoMode = this.mediaDatabase.videoMode;
		// Without a stored mode (-1), or with a theme above 1 lacking square support, the mode
		// follows the clips: type 3 gives mode 1, type 2 mode 2, types 0 and 1 mode 0. The mode is
		// stored on the database only when no theme is used.
		if((videoMode == -1) ||
		    (mediaDatabase.getFxThemeU3DEntity() != null && 
		     mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 &&
		     !mediaDatabase.getIsThemeSupportSize(3))){
			switch(videoClipType){
			case 3:
				videoMode = 1;
				break;
			case 2:
				videoMode = 2;
				break;
			case 1:
			case 0:
				videoMode = 0;
				break;
			}
		}

		if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
			mediaDatabase.videoMode = videoMode; // 如果不使用模版会遵循视频片段中的videoClipType
		}
		System.out.println("videoMode:"+ mediaDatabase.videoMode);
		videoList.size();
		switch (videoMode) {
		// Mode 0: type 2 clips give screen width times 9/16. Otherwise width is fixedWidth and
		// height follows the widest landscape clip, but never flatter than 16:9: width 1080 and a
		// 1920 by 800 clip give 450, below 0.5625 of the width, so 607.
		case 0: {
			if (videoClipType == 2) {
				width = canvasWidth;
				height = width * 9 / 16;
				break;
			}
			FxConfig.enableAudio = true;
			width = fixedWidth;
			int size = mediaClipBeanArrayList.size();
			if (size == 0)
				break;
			float maxWidthRatio = 0;
			int maxWidthIndex = 0;
			for(int i=0;i<size;i++){
				MediaClipBean clip = mediaClipBeanArrayList.get(i);
				if(clip.width != 0 && clip.orientationType == 0){
					float tmp = clip.width * 1.0f/clip.height;
					if(tmp>maxWidthRatio){
						maxWidthRatio = tmp;
						maxWidthIndex = i;
					}
				}
			}
			MediaClipBean choiceClip = mediaClipBeanArrayList.get(maxWidthIndex);
			float widthRatio = 0;
			if (widthRatio == 0)
				widthRatio = choiceClip.width * 1.0f / choiceClip.height;
			activeTrack = -1;
			if (choiceClip.width != 0)
				height = choiceClip.height * width / choiceClip.width;
			if ((float) height / width < 0.5625) {
				height = canvasWidth * 9 / 16;
			}
			break;
		}

		// Mode 1 is a square of the screen width.
		case 1:
			width = canvasWidth;
			height = width;
			FxConfig.enableAudio = false;
			FxConfig.debugDraw = true;
			break;
		// Mode 2: height is fixedHeight and width follows the clip with the largest width to
		// height ratio: height 1080 and a 720 by 1280 clip give 607.
		case 2: {
			FxConfig.enableAudio = true;
			height = fixedHeight;
			int size = mediaClipBeanArrayList.size();
			if (size == 0)
				break;
			float maxHeightRatio = 0;
			int maxHeightIndex = 0;
			for(int i=0;i<size;i++){
				MediaClipBean tmpClip = mediaClipBeanArrayList.get(i);
				if(tmpClip.height != 0){
					float fheightRatio = tmpClip.width * 1.0f/tmpClip.height;
					if(fheightRatio>maxHeightRatio){
						maxHeightRatio = fheightRatio;
						maxHeightIndex = i;
					}
				}
			}
			MediaClipBean choiceClip = mediaClipBeanArrayList.get(maxHeightIndex);
			float widthRatio = 0;
			if (widthRatio == 0)
				widthRatio = choiceClip.width * 1.0f / choiceClip.height;
			activeTrack = -1;
			if (choiceClip.width == 0) {
				break;
			}
			width = choiceClip.width * height / choiceClip.height;
			break;
		}

		default:
			break;
		}
		// The size is clamped to the screen before the template rules below.
		if (width > canvasWidth)
			width = canvasWidth;
		if (height > canvasHeight)
			height = canvasHeight;
		// A theme above 1 takes the screen width and picks the height by ratio: up to 10/9 square
		// if supported, else 4:3; up to 14/9 4:3; wider 16:9. A ratio of 1.6 on 1080 pixels gives
		// 607.
		if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) { //使用了主题，根据主题所支持的视频类型来定
			float widthHeightRatio = (float) width / height;
			width = canvasWidth;
			if (widthHeightRatio <= (10.0 / 9)) {
				if (mediaDatabase.getIsThemeSupportSize(3)) { //1:1
					FxConfig.debugDraw = true;
					height = width;
				} else {
					height = (int) (width * 3.0 / 4);
					FxConfig.debugDraw = true;
				}
			} else if (widthHeightRatio <= (14.0 / 9)) {
				height = (int) (width * 3.0 / 4);
				FxConfig.debugDraw = true;
			} else {
				height = (int) (width * 9.0 / 16);
				FxConfig.debugDraw = true;
			}
		} else if(!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0){ //使用了动态文图的模版
			// A title template with folds uses the same ratio buckets, with foldSize 1 forcing a
			// square, and falls back to a square when the template lacks the "4" or "16" folder.
			float widthHeightRatio = (float) width / height;
			width = canvasWidth;
			if(mediaDatabase.titleEntity.foldSize == 1 && width != height){
				FxConfig.debugDraw = true;
				height = width;
			}else if(widthHeightRatio <= (10.0 / 9)){
				FxConfig.debugDraw = true;
				height = width;
			}else if (widthHeightRatio <= (14.0 / 9)) {
				 height = (int) (width * 3.0 / 4);
				 FxConfig.debugDraw = true;
				 File resDir = new File(mediaDatabase.titleEntity.themeFilePath+"4");
				 if(!resDir.isDirectory())
					 height = width;
			} else {
				height = (int) (width * 9.0 / 16);
				FxConfig.debugDraw = true;
				File resDir = new File(mediaDatabase.titleEntity.themeFilePath+"16");
				 if(!resDir.isDirectory())
					 height = width;
			}
		}else{
			// With effects present, height starts at the screen width and becomes the width; the
			// ratio bucket then sets the height to that value, 3/4 of it or 9/16 of it.
			if (mediaDatabase.getFxU3DEntityList().size() > 0) {
				float widthHeightRatio = (float) width / height;
				height = canvasWidth;
				if (widthHeightRatio <= (10.0 / 9)) {
					FxConfig.debugDraw = true;
					width = height;
				} else if (widthHeightRatio <= (14.0 / 9)) {
					FxConfig.debugDraw = true;
					width = height;
					height = (int)(height * 3.0 / 4);
				} else {
					FxConfig.debugDraw = true;
					width = height;
					height = (int)(height * 9.0 / 16);
				}
			}
		}
		System.out.println("after videoMode:"+ mediaDatabase.videoMode);
		return (new int[] { videoClipType, width, height });
	}
	
	
	/**
	 * Unbinds the background export service and clears the FxRenderer background flag.
	 */
	public void unbindPlayerService() {
		if (messengerConnection != null) {
			unbindService(messengerConnection);
		}
		 FxRenderer.backgroundExporting = false;
	}

	/**
	 * Handles the preview area, the play button and the add button.
	 */
	private class PreviewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fl_preview_container_conf_text:
				if (player == null) {

					return;
				}

				// A tap on the preview during playback switches to editing.
				hasTextChanged = true;
				if (player.isPlaying()) {
					toggleEditMode(true);
					return;
				}

				break;
			case R.id.btn_preview_conf_text:
				if (player == null) {
					return;
				}
				// Play starts playback; during a fast timeline scroll the scroll is stopped first
				// and playback begins 500 ms later.
				hasTextChanged = false;
				if (!player.isPlaying()) {
					if (timelineView.getFastScrollMovingState()) {
						timelineView.setFastScrollMoving(false);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								toggleEditMode(false);
							}
						}, 500);
					} else {
						toggleEditMode(false);
					}
				}
				break;

			case R.id.ib_add_text_conf_text:
				if (player == null) {
					return;
				}
				//新按钮点击以后不可用，添加完字幕以后，可用
				addTextButton.setEnabled(false);
				if (player.isPlaying()) {

					addTextButton.setEnabled(true);

				}

				// The database must have room at the timeline position; the add button is
				// re-enabled on every refusal.
				if (!mediaDatabase.requestMultipleSpace(
						timelineView.getMsecForTimeline(),
						timelineView.getDurationMsec())) {
					EdToastUtil
							.showToast(R.string.timeline_not_space);
					addTextButton.setEnabled(true);
					break;
				}

				// The returned count is compared with 5: five or more refuses with a limit toast;
				// otherwise an event records count plus one for the values 2 to 5.
				int count = timelineView.createFrameBitmap((int) (1000 * player
                        .getRenderTime()));
				
				if (count >= 5) {
					EdToastUtil.showToast(R.string.text_count_limit_info);
					addTextButton.setEnabled(true);
					MobclickAgent.onEvent(activity,
							"EDITOR_ADD_TEXT_SHOW_TOAST");
					break;
				} else {
					if (count + 1 == 2) {
						MobclickAgent.onEvent(activity,
								"EDITOR_ADD_TEXT_SAMETIME_2");
					} else if (count + 1 == 3) {
						MobclickAgent.onEvent(activity,
								"EDITOR_ADD_TEXT_SAMETIME_3");
					} else if (count + 1 == 4) {
						MobclickAgent.onEvent(activity,
								"EDITOR_ADD_TEXT_SAMETIME_4");
					} else if (++count == 5) {
						MobclickAgent.onEvent(activity,
								"EDITOR_ADD_TEXT_SAMETIME_5");
					}
				}

				// Playback pauses before the title dialog opens.
				player.pause();

				showAddTextDialog();
				addTextButton.setEnabled(true);
				playButton.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	/**
	 * Bold, italic and shadow flip a flag and rebuild the token through applyTitle; alignment sets
	 * 1, 2 or 3, renders a style text's image again and reloads the database. Taps are ignored
	 * while the application reports busy.
	 */
	private class FontStyleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			VideoEditorApplication.getInstance();
			if (VideoEditorApplication.isBusy()) {
				return;
			}
			switch (v.getId()) {
			case R.id.iv_text_bold:
				if (currentText != null) {
					MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING_BOLD");
					currentText.isBold = !currentText.isBold;

					applyTitle(currentText.title);

					if (currentText.isBold) {
						boldView.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.subtitle_btn_bold_press));
					} else {
						boldView.setImageDrawable(getResources()
								.getDrawable(R.drawable.subtitle_btn_bold));
					}
				}
				break;
			case R.id.iv_text_skew:
				if (currentText != null) {
					MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING_ITALIC");
					currentText.isSkew = !currentText.isSkew;
					applyTitle(currentText.title);

					if (currentText.isSkew) {
						skewView
								.setImageDrawable(getResources().getDrawable(
										R.drawable.subtitle_btn_italic_press));
					} else {
						skewView.setImageDrawable(getResources()
								.getDrawable(R.drawable.subtitle_btn_italic));
					}
				}
				break;
			case R.id.iv_text_shadow:
				if (currentText != null) {
					MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING_SHADOW");
					currentText.isShadow = !currentText.isShadow;
					applyTitle(currentText.title);

					if (currentText.isShadow) {
						shadowView
								.setImageDrawable(getResources().getDrawable(
										R.drawable.subtitle_btn_shadow_press));
					} else {
						shadowView.setImageDrawable(getResources()
								.getDrawable(R.drawable.subtitle_btn_shadow));
					}
				}
				break;

			case R.id.iv_text_align_left:
				if (currentText != null) {
					if (currentText.subtitleTextAlign != 1) {
						MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING_LEFT");
						currentText.subtitleTextAlign = 1;

						if (currentText.effectMode == 1) {
							BitmapUtils.renderSubtitleBitmap(
									currentText, baseWidth);
						
						subtitlePaths.add(currentText.subtitleTextPath);
						}

						Message message = new Message();
						message.obj = currentText.effectMode;
						message.what = 13;
						handler.sendMessage(message);

						setAlignIcons(
								currentText.effectMode == 1 ? true : false,
								currentText.subtitleTextAlign);

						copyTextValue(currentText);
					}
				}
				break;

			case R.id.iv_text_align_center:
				if (currentText != null) {
					if (currentText.subtitleTextAlign != 2) {
						MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING_MIDDLE");
						currentText.subtitleTextAlign = 2;

						if (currentText.effectMode == 1) {
							BitmapUtils.renderSubtitleBitmap(
									currentText, baseWidth);
							subtitlePaths
									.add(currentText.subtitleTextPath);
						}

						Message message = new Message();
						message.obj = currentText.effectMode;
						message.what = 13;
						handler.sendMessage(message);

						setAlignIcons(
								currentText.effectMode == 1 ? true : false,
								currentText.subtitleTextAlign);

						copyTextValue(currentText);
					}
				}
				break;

			case R.id.iv_text_align_right:
				if (currentText != null) {
					if (currentText.subtitleTextAlign != 3) {
						MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_SETTING_RGHT");
						currentText.subtitleTextAlign = 3;

						if (currentText.effectMode == 1) {
							BitmapUtils.renderSubtitleBitmap(
									currentText, baseWidth);
							subtitlePaths
									.add(currentText.subtitleTextPath);
						}

						Message message = new Message();
						message.obj = currentText.effectMode;
						message.what = 13;
						handler.sendMessage(message);

						setAlignIcons(
								currentText.effectMode == 1 ? true : false,
								currentText.subtitleTextAlign);

						copyTextValue(currentText);
					}
				}
				break;

			default:
				break;
			}

		}
	}
    List<String> labelList;
    List<String> valueList;

    /**
     * Receives player and controller messages on the main thread and ignores them until both
     * exist.
     */
    private class PlaybackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (null == player || null == clipEditor)
                return;

            switch (msg.what) {
                // Message 0: a running style preview returns to the text's start and re-seeks
                // after 250 ms if the timeline has not arrived. Otherwise an unfinished drag
                // recording is merged, with the text stretched to the timeline's end, and playback
                // resets to 0 together with the services and the selection.
                case 0: {
                    if (isPreviewing && currentText != null) {
                        isPreviewing = false;
                        pauseAllServices();
                        seekVideo(currentText.startTime);
                        final int startMs = (int) (currentText.startTime * 1000.0f);
                        timelineView.seekTo(startMs, true);
                        hintLabel.setText(SystemUtility.getTimeMinSecFormt(startMs));
                        // Re-seek if the timeline has not settled on the text start yet
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (timelineView.getMsecForTimeline() != startMs) {
                                    timelineView.seekTo(startMs, false);
                                    showTextControls(currentText);
                                }
                            }
                        }, 250L);
                        break;
                    }

                    if (isColorChanged) {
                        isColorChanged = false;
                        puzzleView.setVisibility(View.GONE);

                        if(currentText.moveDragList.size() > 0){
                            if (currentMoveDrag != null && !currentText.moveDragList.contains(currentMoveDrag)) {
                                currentText.moveDragList.add(currentMoveDrag);
                            }
                        }else {
                            currentText.moveDragList.addAll(dragEntityList);
                        }
                        currentText.endTime = clipEditor.getTimeline().getTotalDuration() - 0.01f;
                        currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                        puzzleView.finishDrag();
                        PuzzleToken puzzleToken = puzzleView.getTokenList().getCurrentToken();
                        if(puzzleToken != null){
                            puzzleToken.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                        }
                        EdToastUtil.showToast(R.string.move_drag_video_play_stop);
                        dragEntityList = null;
                        currentMoveDrag = null;
                    }

                    if (null != audioService)
                        audioService.seekTo(0, false);

                    if (null != voiceService)
                        voiceService.seekTo(0, false);
                    if (null != fxSoundService)
                        fxSoundService.seekTo(0, false);

                    isPreviewing = false;
                    player.resetPlayback();

                    puzzleView.setVisibility(View.VISIBLE);
                    currentText = timelineView.findEntityAt(0);
                    if(currentText != null) {
                        puzzleView.getTokenList().setCurrentToken(0, currentText.TextId);
                        setFreeCellMatrix2(true);
                        hasTextChanged = true;
                        puzzleView.setIsDrawShow(true);
                    }else {
                        puzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.dragSelect = false;
                    timelineView.setCurTextEntity(currentText);
                    showTextControls(currentText);
                    break;
                }

                // Playback position update with current and total time in seconds
                case 3: {
                    // Message 3 carries positions in seconds. One millisecond short of the total
                    // is rounded up: total 10.0 s and 9999 become 10000. The services get the
                    // timeline position plus headerDuration.
                    float current_time = msg.getData().getFloat("cur_time");
                    float total_time = msg.getData().getFloat("total_time");
                    int current_time_int = (int) (current_time * 1000.0f);

                    if (current_time_int == ((int) (total_time * 1000f)) - 1) {
                        current_time_int = (int) (total_time * 1000f);
                    }
                    int tmpMsec = timelineView.getMsecForTimeline();
                    if (audioService != null) {
                        audioService.updateTime(headerDuration + tmpMsec);
                        audioService.sync(clipEditor, headerDuration + current_time_int);
                    }

                    if (voiceService != null) {
                        voiceService.updateTime(headerDuration + tmpMsec);
                    }
                    if (null != fxSoundService) {
                        fxSoundService.updateTime(tmpMsec + headerDuration);
                    }

                    hintLabel.setText("" + SystemUtility.getTimeMinSecFormt(current_time_int));
                    Logger.logInfo("ConfigTextActivity",
                            "================>" + current_time + "--->" + current_time_int);
                    // At time 0 a stopped player also stops the sounds, and the timeline, label
                    // and play button reset.
                    if (current_time == 0) {
                        if (!player.isPlaying()) {
                            if (null != voiceService) {
                                voiceService.pause();
                            }

                            if (null != audioService) {
                                audioService.stop();
                            }

                            if (null != fxSoundService) {
                                fxSoundService.pause();
                            }
                        }

                        timelineView.seekTo(0, false);
                        hintLabel.setText(SystemUtility.getTimeMinSecFormt(0));

                        if (player.isPlaying()) {
                            playButton.setVisibility(View.GONE);
                        } else {
                            playButton.setVisibility(View.VISIBLE);
                        }
                        seekToPosition(current_time_int);
                    } else if (player.isPlaying()) {
                        // A style preview ends 100 ms before the text's end: playback pauses and
                        // the text's start is shown again with its overlay.
                        if (isPreviewing && currentText != null
                                && current_time * 1000 >= currentText.gVideoEndTime - 100) {
                            isPreviewing = false;
                            player.pause();
                            pauseAllServices();
                            hasTextChanged = true;
                            currentText.subtitleIsFadeShow = 1;
                            seekVideo(currentText.startTime);
                            timelineView.seekTo((int) (currentText.startTime * 1000f), false);
                            System.out.println(currentText.startTime + " ================>SubtitleByStyle");
                            System.out.println(player.getRenderTime() + " ================>SubtitleByStyle");
                            puzzleView.setVisibility(View.VISIBLE);
                            puzzleView.setIsDrawShow(true);
                            hintLabel.setText("" + SystemUtility.getTimeMinSecFormt((int) (currentText.startTime * 1000f)));
                            showTextControls(currentText);
                        } else {

                            // While a drag path is recorded and the position comes within 250 ms
                            // of the text's end, the end is set to the current position.
                            if (isColorChanged && currentText != null &&
                                    (0.25f + current_time) * 1000 > currentText.gVideoEndTime) {
                                currentText.gVideoEndTime = (int) (current_time * 1000);
                            }

                            timelineView.seekTo(current_time_int, false);
                            hintLabel.setText("" + SystemUtility.getTimeMinSecFormt(current_time_int));
                        }
                    }

                    // When playback crosses into another clip, a switch from video to image stops
                    // video and shows images, and image to image switches again; both indices are
                    // bounds-checked first.
                    if (!isPreviewing) {
                        int newIndex = clipEditor.getClipIndex(current_time);
                        if (pendingIndex != newIndex){
                            ArrayList<ClipInfo> pl = clipEditor.getTimeline().getClipList();
                            if(null != pl){
                                if (pendingIndex >= 0 && (pl.size() - 1) >= pendingIndex && newIndex >= 0 && (pl.size() - 1) >= newIndex){
                                    ClipInfo curInfo = pl.get(pendingIndex);
                                    ClipInfo lastInfo = pl.get(newIndex);
                                    if (MediaType.Video == curInfo.type && MediaType.Image == lastInfo.type) {
                                        player.stopVideo();
                                        player.switchToImage();
                                    } else if (MediaType.Image == curInfo.type && MediaType.Image == lastInfo.type){
                                        player.switchToImage();
                                    }
                                }
                                pendingIndex = newIndex;
                            }
                        }
                    }

                    break;
                }

                // Message 8 prepares the controller with the database after the first build and
                // sets play state 1.
                case 8:
                    if (hasPendingRender) {
                        clipEditor.setMediaDatabase(mediaDatabase);
                        clipEditor.prepare(true, 0);
                        player.setPlayState(1);
                    }
                    break;

                // Message 13 reloads the database into the controller. isDirty skips a request
                // that arrives while one is running. For a style subtitle during a preview, video
                // stops, the services resume and the overlay hides.
                case 13: {
                    if (!isDirty && null != clipEditor) {
                        int compileFlag = (Integer) msg.obj;
                        isDirty = true;
                        if (compileFlag == 1) {
                            clipEditor.setMediaDatabase(mediaDatabase);
                            if (isPreviewing) {
                                player.stopVideo();
                                resumeServices();
                                puzzleView.setVisibility(View.GONE);
                                puzzleView.setIsDrawShow(false);
                            }
                        } else {
                            clipEditor.setMediaDatabase(mediaDatabase);
                        }
                        isDirty = false;
                    }
                    break;
                }

                // Message 25 reloads the database too, without the isDirty check and without
                // preview handling.
                case 25: {
                    if (null != clipEditor) {
                        isDirty = true;
                        if (((Integer) msg.obj).intValue() == 1) {
                            clipEditor.setMediaDatabase(mediaDatabase);
                        } else {
                            clipEditor.setMediaDatabase(mediaDatabase);
                        }
                        isDirty = false;
                    }
                    break;
                }

                // Message 26 seeks to the current render time again.
                case 26: {
                    msg.getData().getBoolean("state");
                    seekToPosition((int) (player.getRenderTime() * 1000));
                    break;
                }

                default:
                    break;
            }
        }
    }
}
