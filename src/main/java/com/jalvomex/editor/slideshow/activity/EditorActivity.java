package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.umeng.socialize.UMShareListener;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.adapter.EffectAdapter;
import com.jalvomex.editor.slideshow.adapter.SlidingThemeFilterTransAdapter;
import com.jalvomex.editor.slideshow.audio.ExportProgressNotifier;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadListener;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.LoadingDialog;
import com.jalvomex.editor.slideshow.tool.MSeekbarNew;
import com.jalvomex.editor.slideshow.view.HorizontalListView;
import com.jalvomex.editor.slideshow.view.guide.GuideBuilder;
import hl.productor.player.VideoPlayer;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.jalvomex.editor.slideshow.ExportManager;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.BackgroundAdapter;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.bean.ExportNotifyBean;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.view.VerticalProgressBar;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.GraphicsView;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.RenderState;
import hl.productor.fxlib.VideoEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import org.stagex.danmaku.helper.SystemUtility;
import android.Manifest;
import android.graphics.Color;
import com.jalvomex.editor.slideshow.AppState;
import com.jalvomex.editor.slideshow.ads.AdsInitUtil;
import com.jalvomex.editor.slideshow.util.FeatureGate;
import com.jalvomex.editor.slideshow.util.PermissionUtil;
import com.jalvomex.editor.slideshow.util.SystemMemoryInfo;
import com.xvideostudio.videoeditor.activity.Tools;
import java.io.File;
import java.io.Serializable;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.draft.DraftBoxEntity;
import android.net.Uri;
import com.umeng.message.PushAgent;
import com.jalvomex.editor.slideshow.entity.ThirdPartCompressHelper;
import com.jalvomex.editor.slideshow.entity.ThirdPartGalleryHelper;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.SoundEntity;
import android.media.MediaPlayer;
import android.widget.AdapterView;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.entity.ThemeEntity;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import java.util.Map;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.jalvomex.editor.slideshow.tool.PopupWindowHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import java.util.List;
import android.view.Menu;
import android.view.MenuItem;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.ResizableDialog;
import org.json.JSONArray;
import android.os.Build;
import com.jalvomex.editor.slideshow.audio.FxVolumeManager;
import com.jalvomex.editor.slideshow.entity.FxU3DEntity;
import com.jalvomex.editor.slideshow.entity.ClipParams;
import com.jalvomex.editor.slideshow.entity.FilterEntity;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.view.KeyEvent;
import com.jalvomex.editor.slideshow.ads.BaiDuNativeAdShareDialog;
import com.jalvomex.editor.slideshow.bean.MediaClipBean;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import hl.productor.fxlib.MediaPin;
import android.graphics.drawable.ColorDrawable;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar.OnSeekBarChangeListener;
import com.jalvomex.editor.slideshow.util.ExportCrashUtil;
import com.jalvomex.editor.slideshow.util.MathUtil;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import android.widget.EditText;
import com.jalvomex.editor.slideshow.entity.SlideTextInfo;
import com.jalvomex.editor.slideshow.media.BitmapUtils;
import com.jalvomex.editor.slideshow.tool.TitleGuidePopup;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener {

	/**
	 * Static fields belong to the class rather than to one activity. They keep whatever was last
	 * assigned while the process lives, even after this activity is recreated.
	 */
	public static EditorActivity instance;
	
	public static  int screenWidth;
	public static  int screenHeight;
	public static Context appContext;
	
	/**
	 * This starts as null. Code reading it must handle the case where no bitmap has been stored
	 * yet.
	 */
	public static Bitmap previewBitmap = null;

	
	private RelativeLayout editorContainer;
	private ImageView indicatorView;
	private RelativeLayout floatContainer;
	private LinearLayout bottomLayout;
	private RelativeLayout glContainer;





	 /**
	  * This array runs parallel to labelResIds and fxNames. All three hold two entries and are
	  * read with the same index, so change them together.
	  */
	 public static int[] iconResIds = {
		 R.drawable.icon_music_local,
		 R.drawable.icon_effect_none
		 
     };

	 public static int[] labelResIds = {
		 R.string.music_preload_loacal,
		 R.string.effectnone
     };
	
	 public static String[] fxNames = {
		 "",
		 ""
		
    };
	 
	/**
	 * Each name's position is its index. OUTPUT_TRANS_NONE sits at 0 and there are ten entries, so
	 * inserting a name shifts every later index.
	 */
	public static String[] transitionNames = ConfigTransActivity.transOutputKeys;

	 /**
	  * This array runs parallel to toolboxLabelResIds. Entry i of each describes the same tool, so
	  * both hold eleven entries. Reorder or extend them together, or icons and labels will
	  * mismatch.
	  */
	 public static int[] toolboxIconResIds = {
			R.drawable.ic_proeditor_clipedit, //剪辑
			R.drawable.ic_proeditor_subtitle, //字幕
			R.drawable.ic_proeditor_effects,//特效
			R.drawable.ic_proeditor_gif,//gif
			R.drawable.ic_proeditor_multimusic, //多音乐
			R.drawable.ic_proeditor_sticker, //贴图
			R.drawable.ic_proeditor_transition, //转场
			R.drawable.ic_proeditor_fliter,//滤镜
		 	R.drawable.ic_proeditor_sound, //音效
		 	R.drawable.ic_proeditor_draw,
		 	R.drawable.ic_proeditor_addclip,
    };

	 /**
	  * Same length and order as toolboxIconResIds. The label at index i belongs to the icon at
	  * index i.
	  */
	 public static int[] toolboxLabelResIds = {
		 R.string.toolbox_clip_edit,
		 R.string.toolbox_text,
		 R.string.editor_fx,
		 R.string.editor_gif,
		 R.string.toolbox_multi_music,
		 R.string.editor_sticker,
		 R.string.editor_title_trans,
		 R.string.toolbox_fx,
		 R.string.toolbox_sound,
		 R.string.editor_draw,
		 R.string.editor_addclip,
    };

	 /**
	  * Being static, this value and firstEnter carry over to the next EditorActivity created in
	  * the same process. Reset them explicitly if a fresh start is needed.
	  */
	 public static int currentToolIndex = 0;
	 public static int exportHeight2 = 0;
	 public static boolean firstEnter = true;

	 private int editorState;
	 
	 private RadioGroup modeRadioGroup;
	 private LinearLayout addMusicLayout;
	 private LinearLayout mSoundLayout;
	 private RelativeLayout deleteMusicLayout;
	 private TextView mSoundNameText;
	 private TextView mSoundDurationText;
	 private HorizontalListView clipListView;
	 private SlidingThemeFilterTransAdapter clipListAdapter;
	 private HorizontalListView advanceList;
	 private EffectAdapter effectAdapter;
	 private boolean isPlaying;
	 private RelativeLayout bottomBarLayout;
	 private MSeekbarNew progressSeekBar;
	 private TextView curTimeView;
	 private TextView totalTimeText;
	 private Button playButton;
	 private Button watermarkButton;
	 private Button audioToggleButton;
	 private Button cornerButton;
	 private boolean isExporting2;
	 private boolean isModified;
	 private boolean busy;
	 private HorizontalListView effectListView;
	 private boolean isTrimming;
	 private boolean isLooping;
	 private HorizontalListView musicList;
	 private SlidingThemeFilterTransAdapter soundAdapter;
	 private android.widget.RelativeLayout.LayoutParams markerParams;
	 private RelativeLayout titleLayout;
	 private LinearLayout gifLayout;
	 private TextView gifText;
	 private Toolbar toolbar;
	 private GuideBuilder shareDialogView;
	 private View menuView;
	 private SeekBar durationSeekBar;
	 private PlaybackStateListener listener;
	 private PopupWindow mSelectClipsPopup;
	 private LinearLayout musicTipLayout;
	 private TextView soundTitleText;
	 private TextView musicVolumeText;
	 private SeekBar volumeSeekBar;
	 private LoadingDialog loadingDialog;
	 private int contestId;
	 private RadioButton firstTabButton;
	 private RadioButton presetTimeRadio;
	 private RadioButton presetMusicRadio;
	 private RadioButton editRadio;
	 private boolean isReversed;
	 private long lastClickTime;
	 private boolean clipFlag;
	 private int durationProgress;
	 private int batchType;
	 private int batchDuration;
	 private int mTotalTransDuration;
	 private final String TAG;
	 private VoiceClipService voiceClipService;
	 private FxSoundService fxSoundService;
	 public boolean isActivityVisible;
	 private boolean isFxLoading;
	 private float lastPosition;
	 private int selectedFxIndex;
	 private String[] advanceClickEvents;
	 private EditorController clipManager;
	 private boolean hasChanges2;
	 private MediaDatabase mediaDatabase;
	 private int clipStartIndex;// 入点
	 private int clipEndIndex;// 出点
	 private String mSingleClipFlag;
	 private PowerManager.WakeLock wakeLock;
	 private float curPlayTime;
	 private float lastSeekTime;
	 private int curClipIndex;
	 private boolean isDragging;
	 private boolean initialized;
	 private boolean fromEditorChoose;
	 private String themeName;
	 private int ordinal;
	 private boolean canShowDialogs;
	 private ExportProgressNotifier exportNotifier;
	private int applyThemeId;
	Dialog progressDialog;
	private boolean isAdShown;

	private boolean exportEnabled;
	
	private boolean clipDeleted;
	
	private boolean isCancelled;
	
	private boolean isHighQuality;
	
	private int exportWidth;
	
	private UMShareListener shareListener;
	
	private float scaleX;
	private float scaleY;
	
	float touchX;
	float touchY;
	int touchState;
	float touchValue;
	
	private boolean isAnimating;
	private int animationDuration;
	
	/**
	 * Being final, this handler is fixed once constructed and cannot be replaced later.
	 */
	final Handler mainHandler;
	boolean pendingUpdate;

	private boolean activityPaused;
	
	private boolean isPreviewing;

	private int panelMode;
	
	private float speedFactor;

	private ServiceConnection audioConnection;
	private ServiceConnection voiceConnection;
	private ServiceConnection fxConnection;

	
	/**
	 * These finals, like TAG and mainHandler, get no value at their declaration. Every constructor
	 * must assign each of them exactly once, or the class will not compile.
	 */
	private final int REQUEST_NONE;
	private final int REQUEST_NORMAL;
	private final int REQUEST_PLAY;
	
	
	private BroadcastReceiver mMessageReceiver;
	
	int previewWidth;
	int previewHeight;
	int previewLeft;
	int previewTop;
	int previewRight;
	int previewBottom;
	private boolean needReload;
	private boolean needSeek;
	Dialog seekDialog;
	SeekBar seekDialogBar;
	TextView seekDialogText;
	boolean dialogShowing;
	boolean dialogChanged;
	private Handler delayHandler;
	boolean playPending;
	boolean seekPending;
	private View.OnClickListener clickListener;
	private long clickStartTime;
	private long clickEndTime;
	private View.OnTouchListener touchListener;
	private Dialog optionDialog;
	private RadioGroup optionRadioGroup;
	private int optionIndex;
	private int optionValue;
	
	/**
	 * 接收广播
	 */
	private class PlaybackStateListener implements MessageListener{

		/**
		 * Channels 6 to 9 fall through to one branch, so each of them refreshes the player. Every
		 * other channel is ignored. To react to another channel, add a case label above the
		 * refresh call.
		 */
		@Override
		public void onMessage(BusMessage msg) {
			// The listener is a non-static inner class, so it holds a reference to the activity
			// that created it. That reference is how it reaches refreshPlayer.
			switch (msg.getChannel()) {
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
     * Static state survives this activity. Export mode 4 and the end of export finish the activity
     * without clearing it.
     */
    public static Intent launchIntent = null;
    public static int exportVideoWidth = 0;
    public static int exportVideoHeight = 0;
    /**
     * Shared by all instances. It is cleared for one reset and restored to true after each reset
     * runs.
     */
    public static boolean canAutoPlay = true;
    /**
     * Render time in milliseconds, taken on each play update and handed to the audio services.
     */
    private int currentTimeMs;
    private boolean isLeaving;
    private boolean resumeAfterDrag;
    /**
     * True from a drag start until the drag-end message clears it. Meanwhile the end, play-update,
     * prepared and seek-complete messages do nothing.
     */
    private boolean isSeeking;
    private RelativeLayout.LayoutParams glLayoutParams;
    private boolean isClip1080p;
    int glViewWidth;
    int glViewHeight;
    private int toolIndex;
    public boolean isMuteUpdating;
    private boolean isFirstShow;
    private float touchStartX;
    private int selectedMusicIndex;
    private String[] musicClickEvents;
    private int exportVideoQuality;
    private int clipIndex;
    private float fxPlayCurTime;
    /**
     * Time of the last handled video-prepared message. It lets repeats at the same time be
     * skipped.
     */
    private float lastPreparedTime;
    private float fxPlayTotalTime;
    /**
     * Set when a video seek has to wait until the video reports it is prepared. Message 26
     * consumes and clears it.
     */
    private boolean needSeekVideo;
    /**
     * Set by the reset messages 9, 46 and 47, which also block 46 and 47 from overlapping. It is
     * cleared when their work is done.
     */
    private boolean isResetting;
    private boolean isMenuShown;
    private int defaultMusicIndex;
    private boolean isFirstLaunchTip;
    float lastTouchX;
    float lastTouchY;
    int exportState;
    float trimPlayTime;
    private boolean isLongPress;
    private int longPressIndex;
    final Handler uiHandler;
    boolean isUserSeeking;
    private boolean isAudioReady;
    private boolean isVoiceReady;
    private boolean isTrimPreview;
    private int selectedTabIndex;
    private float dragStartTime;
    int layoutLeft;
    int layoutTop;
    int layoutRight;
    int layoutBottom;
    int layoutMargin;
    int selectedLayoutIndex;
    private boolean glSizeInitialized;
    private boolean pendingSeek;
    Dialog mExportDialog;
    SeekBar exportProgressBar;
    TextView exportTitleView;
    /**
     * Set only by the cancel message (23). It is read and cleared by the end-of-export message
     * (24).
     */
    boolean exportCancelled;
    boolean isExporting;
    private Handler downloadHandler;
    boolean isToolbarShown;
    boolean isMenuExpanded;
    private View.OnClickListener toolClickListener;
    private long touchDownTime;
    private long touchUpTime;
    private View.OnTouchListener longPressTouchListener;
    private BackgroundAdapter backgroundAdapter;
    private Dialog musicDialog;
    private RadioGroup filterGroup;
    private int selectedFilterIndex;
    private int lastFilterIndex;

    public EditorActivity() {
        TAG = "EditorActivity";
        logTag = TAG;
        audioClipService = null;
        voiceClipService = null;
        fxSoundService = null;
        currentFrame = 0;
        videoPlayer = null;
        toolIndex = 0;
        isMuteUpdating = false;
        isFirstShow = true;
        touchStartX = 0.0F;
        selectedMusicIndex = -1;
        musicClickEvents = new String[]{"CLICK_EDITOR_SCREEN_MUSIC_LOCAL", "CLICK_EDITOR_SCREEN_MUSIC_NONE",
                "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY", "CLICK_EDITOR_SCREEN_MUSIC_SMILE",
                "CLICK_EDITOR_SCREEN_MUSIC_HAPPY", "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER",
                "CLICK_EDITOR_SCREEN_MUSIC_PARTY", "CLICK_EDITOR_SCREEN_MUSIC_LOVE"};
        advanceClickEvents = new String[]{"CLICK_ADVACNE_EDIT", "CLICK_ADVACNE_TEXT", "CLICK_ADVACNE_FX_SOUND", "CLICK_ADVACNE_GIF",
                "CLICK_ADVACNE_MUSIC", "CLICK_ADVACNE_STICKER", "CLICK_ADVACNE_TRANS", "CLICK_ADVACNE_FX_FILTER",
                "CLICK_ADVACNE_VOICE", "CLICK_ADVACNE_DRAW", "CLICK_ADVACNE_ADDCLIP"};
        clipManager = null;
        isModified = false;
        mediaDatabase = null;
        currentClip = null;
        exportVideoQuality = 0;
        clipIndex = 0;
        mSingleClipFlag = "false";
        wakeLock = null;
        // Playback position and total length are kept in seconds. They are multiplied by 1000
        // wherever milliseconds are needed.
        fxPlayCurTime = 0.0F;
        lastPreparedTime = 0.0F;
        fxPlayTotalTime = 0.0F;
        // -1 means no clip tracked yet. The handler recomputes it from render time when it sees a
        // negative value.
        curClipIndex = -1;
        needSeekVideo = false;
        isAdShown = false;
        fromEditorChoose = false;
        themeName = "";
        ordinal = 0;
        ignoreToolClicks = false;
        isResetting = false;
        exportNotifier = null;
        applyThemeId = 0;
        progressDialog = null;
        isMenuShown = false;
        defaultMusicIndex = -1;
        clipDeleted = false;
        isCancelled = false;
        isTrimming = false;
        isFirstLaunchTip = true;
        exportWidth = 0;
        exportHeight = 0;
        // A successful share turns off the intro and outro and refreshes the watermark. A failed
        // share shows a toast. A cancel does nothing.
        shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA media) {
                MobclickAgent.onEvent(EditorActivity.appContext, "WEIXIN_CIRCLE_SHARE_SUCCESS_IN_EDITORACTIVITY");
                UserInfoPrefs.recordAdInstall(EditorActivity.appContext);
                FxConfig.showIntro = false;
                FxConfig.showOutro = false;
                EditorActivity.this.updateWatermark();
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable e1) {
                MobclickAgent.onEvent(EditorActivity.appContext, "WEIXIN_CIRCLE_SHARE_FAIL_IN_EDITORACTIVITY");
                EdToastUtil.showToast("\u5206\u4eab\u5931\u8d25", 0);
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {}
        };
        scaleX = 0.0F;
        scaleY = 0.0F;
        lastTouchX = 0.0F;
        lastTouchY = 0.0F;
        exportState = 0;
        trimPlayTime = 0.0F;
        isLongPress = false;
        longPressIndex = 0;
        // Drives the preview, the audio services and the export from the render thread's state messages.
        uiHandler = new Handler() {
            final int minTimeGap;

            {
                minTimeGap = 50;
            }

            @Override
            public void handleMessage(Message message) {
                boolean defaultFlag = false;
                // Every message is dropped while myView or clipManager is null. After export mode
                // 4 or release, myView is set to null, so later state messages do nothing instead
                // of touching a released view.
                if (EditorActivity.this.videoPlayer != null && EditorActivity.this.clipManager != null) {
                    switch (message.what) {
                        case 0:
                            // End of playback is ignored while the user is seeking, so a drag that
                            // crosses the end does not rewind.
                            if (!EditorActivity.this.isSeeking) {
                                EditorActivity.this.releasePlayer();
                                EditorActivity.this.fxPlayCurTime = 0.0F;
                                EditorActivity.this.curClipIndex = -1;
                                EditorActivity.this.selectClip(0, true);
                                EditorActivity.this.progressSeekBar.setProgress(0.0F);
                                if (EditorActivity.this.audioClipService != null) {
                                    EditorActivity.this.audioClipService.seekTo(0, false);
                                }
                                if (EditorActivity.this.voiceClipService != null) {
                                    EditorActivity.this.voiceClipService.seekTo(0, false);
                                }
                                if (EditorActivity.this.fxSoundService != null) {
                                    EditorActivity.this.fxSoundService.seekTo(0, false);
                                }
                                // After a trim preview, the video goes back to the clip's trim
                                // start instead of the beginning. The break skips resetToStart.
                                if (EditorActivity.this.isTrimPreview) {
                                    EditorActivity.this.isTrimPreview = false;
                                    EditorActivity.this.videoPlayer.setRenderTime(0.0F);
                                    EditorActivity.this.videoPlayer.seekVideo(EditorActivity.this.currentClip.getTrimStartTime());
                                    break;
                                }
                                EditorActivity.this.videoPlayer.resetPlayback();
                            }
                            break;
                        case 3:
                            if (!EditorActivity.this.isSeeking) {
                                Bundle data = message.getData();
                                EditorActivity.this.fxPlayCurTime = data.getFloat("cur_time");
                                EditorActivity.this.fxPlayTotalTime = data.getFloat("total_time");
                                // currentTimeMs is the view's render time in milliseconds, and the
                                // audio services are driven by it. fxPlayCurTime is in seconds.
                                EditorActivity.this.currentTimeMs = (int) (EditorActivity.this.videoPlayer.getRenderTime() * 1000.0F);
                                if (EditorActivity.this.audioClipService != null) {
                                    EditorActivity.this.audioClipService.updateTime(EditorActivity.this.currentTimeMs);
                                    EditorActivity.this.audioClipService.sync(EditorActivity.this.clipManager, EditorActivity.this.currentTimeMs);
                                }
                                if (EditorActivity.this.voiceClipService != null) {
                                    EditorActivity.this.voiceClipService.updateTime(EditorActivity.this.currentTimeMs);
                                }
                                if (EditorActivity.this.fxSoundService != null) {
                                    EditorActivity.this.fxSoundService.updateTime(EditorActivity.this.currentTimeMs);
                                }
                                // Within 50 ms of the end the label shows the total, so it ends on
                                // the full length. Example: total 12.0 s, current 11.97 s leaves
                                // 30 ms, so the label shows 12.0 s.
                                if ((EditorActivity.this.fxPlayTotalTime - EditorActivity.this.fxPlayCurTime) * 1000.0F < 50.0F) {
                                    EditorActivity.this.curTimeView.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (EditorActivity.this.fxPlayTotalTime
                                            * 1000.0F)));
                                } else {
                                    EditorActivity.this.curTimeView.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (EditorActivity.this.fxPlayCurTime
                                            * 1000.0F)));
                                }
                                EditorActivity.this.progressSeekBar.setMax(EditorActivity.this.fxPlayTotalTime);
                                EditorActivity.this.progressSeekBar.setProgress(EditorActivity.this.fxPlayCurTime);
                                // Clip under the current time.
                                int intValue = Integer.valueOf(EditorActivity.this.clipManager.getClipIndex(EditorActivity.this.fxPlayCurTime));
                                if (EditorActivity.this.curClipIndex != intValue) {
                                    Logger.logInfo("ClearVideoPath",
                                            "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                            + EditorActivity.this.curClipIndex + "index:" + intValue + "fx_play_cur_time:"
                                            + EditorActivity.this.fxPlayCurTime);
                                    ArrayList<ClipInfo> list = EditorActivity.this.clipManager.getTimeline().getClipList();
                                    // Both indexes are checked against the clip list before use.
                                    // The catch handles a list that shrinks between the check and
                                    // get().
                                    if (EditorActivity.this.curClipIndex >= 0 && list != null
                                            && list.size() - 1 >= EditorActivity.this.curClipIndex && intValue >= 0
                                            && list.size() - 1 >= intValue) {
                                        try {
                                            ClipInfo clipCur = list.get(EditorActivity.this.curClipIndex);
                                            ClipInfo clipNext = list.get(intValue);
                                            // Moving from a video clip to an image clip stops the
                                            // video and drops its file path, so the decoder does
                                            // not keep running under a still image.
                                            if (clipCur != null && clipNext != null && clipCur.type == MediaType.Video && clipNext.type == MediaType.Image) {
                                                EditorActivity.this.videoPlayer.pauseVideo();
                                                EditorActivity.this.videoPlayer.resetVideoFilePath();
                                            }
                                        } catch (IndexOutOfBoundsException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    // curClipIndex is updated after the transition check, which
                                    // needs the old value.
                                    EditorActivity.this.curClipIndex = intValue;
                                }
                                Logger.logInfo("handler", "index:" + intValue);
                            }
                            break;
                        case 4:
                            {
                                // Total length in seconds arrives in message.obj as a Float. The
                                // current-time label is reset to zero along with it.
                                EditorActivity.this.fxPlayTotalTime = (Float) message.obj;
                                EditorActivity.this.curTimeView.setText(SystemUtility.getTimeMinSecNoMilliFormt(0));
                                EditorActivity.this.totalTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (EditorActivity.this.fxPlayTotalTime
                                        * 1000.0F)));
                                EditorActivity.this.progressSeekBar.setMax(EditorActivity.this.fxPlayTotalTime);
                                break;
                            }
                        case 5:
                            {
                                Bundle data = message.getData();
                                // Dragging sets the play state to -1 before time and selection are
                                // updated.
                                EditorActivity.this.videoPlayer.setPlayState(-1);
                                EditorActivity.this.fxPlayCurTime = (Float) message.obj;
                                int totalMs = (int) (EditorActivity.this.fxPlayTotalTime * 1000.0F);
                                int curMs = (int) (EditorActivity.this.fxPlayCurTime * 1000.0F);
                                // Snaps a drag that lands very near the start back to zero: if the
                                // total is 50 or more times the current time, the time becomes 0.
                                // Example: total 10000 ms, drop at 150 ms gives 66, which resets
                                // to 0. A drop at 250 ms gives 40 and is kept. The curMs != 0
                                // check also keeps this division from dividing by zero.
                                if (curMs != 0 && totalMs / curMs >= 50) {
                                    EditorActivity.this.fxPlayCurTime = 0.0F;
                                }
                                // Same rule as the play update: within 50 ms of the end, the label
                                // shows the total.
                                if (totalMs - curMs < 50) {
                                    EditorActivity.this.curTimeView.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (EditorActivity.this.fxPlayTotalTime
                                            * 1000.0F)));
                                } else {
                                    EditorActivity.this.curTimeView.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (EditorActivity.this.fxPlayCurTime
                                            * 1000.0F)));
                                }
                                EditorActivity.this.videoPlayer.getRenderTime();
                                EditorActivity.this.videoPlayer.setRenderTime(EditorActivity.this.fxPlayCurTime);
                                EditorActivity.this.updateFilterSelection(-1);
                                int intValue = Integer.valueOf(EditorActivity.this.clipManager.getClipIndex(EditorActivity.this.fxPlayCurTime));
                                ArrayList<ClipInfo> list = EditorActivity.this.clipManager.getTimeline().getClipList();
                                if (list != null) {
                                    // curClipIndex is -1 when no clip has been tracked yet, so it
                                    // is taken from the view's render time.
                                    if (EditorActivity.this.curClipIndex < 0) {
                                        EditorActivity.this.curClipIndex = EditorActivity.this.clipManager.getClipIndex(EditorActivity.this.videoPlayer.getRenderTime());
                                    }
                                    int size = list.size();
                                    // Both indexes must be inside the clip list before get().
                                    if (EditorActivity.this.curClipIndex < size && intValue < size) {
                                        ClipInfo clipCur = list.get(EditorActivity.this.curClipIndex);
                                        ClipInfo clipNext = list.get(intValue);
                                        Logger.logInfo("EDITORACTIVITY",
                                                "cur_clip_index:" + EditorActivity.this.curClipIndex + ",index:" + intValue
                                                + "clipCur.type=" + clipCur.type.toString());
                                        // State 2 means the drag is still in progress. Otherwise
                                        // the dragging flag is cleared 200 ms later, and the null
                                        // check covers the view being released in between.
                                        if (data.getInt("state") == 2) {
                                            EditorActivity.this.videoPlayer.setSeeking(true);
                                        } else {
                                            EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (EditorActivity.this.videoPlayer != null) {
                                                        EditorActivity.this.videoPlayer.setSeeking(false);
                                                    }
                                                }
                                            }, 200L);
                                        }
                                        // On devices where RenderState reports no seek support, a
                                        // drag that stays inside the same clip with state 2 does
                                        // not seek now. It only sets needSeekVideo, which the
                                        // video-prepared message (26) consumes, and it leaves
                                        // before isSeeking is cleared below.
                                        if (!RenderState.isSeekSupported && EditorActivity.this.curClipIndex == intValue && data.getInt("state") == 2) {
                                            EditorActivity.this.needSeekVideo = true;
                                            break;
                                        }
                                        // Crossing from video into an image pauses the video and
                                        // drops its path. A drag inside one video clip seeks
                                        // within the source.
                                        if (EditorActivity.this.curClipIndex != intValue && clipCur.type == MediaType.Video
                                                && clipNext.type == MediaType.Image) {
                                            EditorActivity.this.videoPlayer.pauseVideo();
                                            EditorActivity.this.videoPlayer.resetVideoFilePath();
                                        } else if (EditorActivity.this.curClipIndex == intValue && clipCur.type == MediaType.Video) {
                                            float trimStartTime = clipCur.trimStartTime;
                                            // Converts timeline time to time inside the source
                                            // file: subtract the clip's start on the timeline,
                                            // then add its trim start. Example: clip starts at 4.0
                                            // s, trim start 1.5 s, position 5.0 s gives 2.5 s, so
                                            // the seek goes to 2500 ms.
                                            float seekTime = EditorActivity.this.fxPlayCurTime - clipCur.gVideoClipStartTime + trimStartTime;
                                            Logger.logInfo("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
                                            EditorActivity.this.videoPlayer.seekVideo((int) (seekTime * 1000.0F));
                                        }
                                        // On a clip change the video path is cleared. Entering a
                                        // video sets needSeekVideo so the seek happens after the
                                        // new file is prepared. Entering an image switches the
                                        // view to image mode.
                                        if (EditorActivity.this.curClipIndex != intValue) {
                                            Logger.logInfo("ClearVideoPath",
                                                    "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                                    + EditorActivity.this.curClipIndex + " index" + intValue);
                                            RenderState.clearVideoPath();
                                            if (clipNext.type == MediaType.Video) {
                                                EditorActivity.this.needSeekVideo = true;
                                                Logger.logInfo("ClearVideoPath",
                                                        "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                                EditorActivity.this.videoPlayer.resetVideoFilePath();
                                            } else {
                                                EditorActivity.this.videoPlayer.switchToImage();
                                            }
                                            EditorActivity.this.curClipIndex = intValue;
                                            EditorActivity.this.selectClip(intValue, true);
                                        }
                                        // If playback was running before the drag, it restarts.
                                        // The playback state is resumed only when more than 0.1 s
                                        // remains. Example: total 20 s, drop at 19.95 s does not
                                        // resume.
                                        if (EditorActivity.this.resumeAfterDrag) {
                                            EditorActivity.this.resumeAfterDrag = false;
                                            EditorActivity.this.videoPlayer.play();
                                            EditorActivity.this.videoPlayer.playVideo();
                                            if (EditorActivity.this.fxPlayCurTime < EditorActivity.this.fxPlayTotalTime - 0.1F) {
                                                EditorActivity.this.startAllServices();
                                            }
                                        }
                                        // Seeking ends here. Cases 0, 3, 26 and 27 stay inert
                                        // until this flag is cleared.
                                        EditorActivity.this.isSeeking = false;
                                    }
                                }
                                break;
                            }
                        case 6:
                            {
                                int arg1 = message.arg1;
                                int intValue = (Integer) message.obj;
                                ArrayList<ClipInfo> list = EditorActivity.this.clipManager.getTimeline().getClipList();
                                if (list != null && list.size() > 0) {
                                    // An out-of-range index wraps to the first clip. The list is
                                    // known to be non-empty here, so index 0 is always valid.
                                    if (intValue >= list.size()) {
                                        intValue = 0;
                                    }
                                    Logger.logInfo("ClearVideoPath",
                                            "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + EditorActivity.this.curClipIndex
                                            + " index:" + intValue + " auto:" + arg1);
                                    // Compare before overwriting curClipIndex. A click on the clip
                                    // already shown must not reset the video path (see the arg1 ==
                                    // 0 branch below).
                                    int sameClip = EditorActivity.this.curClipIndex == intValue ? 1 : 0;
                                    EditorActivity.this.curClipIndex = intValue;
                                    ClipInfo clipCur = list.get(EditorActivity.this.curClipIndex);
                                    // arg1 == 0 is a user click: it forces playback state 1,
                                    // requests a seek, and moves render time to the clip's seek
                                    // time. arg1 == 1 (sent by the reset paths) keeps the current
                                    // render time.
                                    if (arg1 == 0) {
                                        EditorActivity.this.videoPlayer.setPlayState(1);
                                    }
                                    if (clipCur.type == MediaType.Video) {
                                        // A clicked video always requests a seek after prepare.
                                        // Its path is reset only when the clip changed, so the
                                        // same clip is not reloaded.
                                        if (arg1 == 0) {
                                            EditorActivity.this.needSeekVideo = true;
                                            Logger.logInfo("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                            if (sameClip == 0) {
                                                EditorActivity.this.videoPlayer.resetVideoFilePath();
                                            }
                                        }
                                        // An untrimmed clip seeks by gVideoClipStartTime. A
                                        // trimmed clip maps timeline time to source time in
                                        // milliseconds, as in the drag case.
                                        float trimStartTime = clipCur.trimStartTime;
                                        if (trimStartTime == 0.0F) {
                                            EditorActivity.this.videoPlayer.seekVideo((int) clipCur.gVideoClipStartTime);
                                        } else {
                                            float localTime = EditorActivity.this.fxPlayCurTime - clipCur.gVideoClipStartTime + trimStartTime;
                                            EditorActivity.this.videoPlayer.seekVideo((int) (localTime * 1000.0F));
                                        }
                                    } else {
                                        EditorActivity.this.videoPlayer.pauseVideo();
                                        if (arg1 == 0) {
                                            EditorActivity.this.videoPlayer.resetVideoFilePath();
                                        }
                                        EditorActivity.this.videoPlayer.switchToImage();
                                    }
                                    // Only a user click moves the render time to the clip's seek
                                    // time. Automatic re-selection keeps playing from where it is.
                                    if (arg1 == 0) {
                                        EditorActivity.this.videoPlayer.setRenderTime(EditorActivity.this.clipManager.getClipStartTime(intValue));
                                    }
                                    // fxPlayCurTime is read back from the view after any
                                    // setRenderTime above, so the label and the audio services
                                    // follow the time the view actually uses.
                                    EditorActivity.this.fxPlayCurTime = EditorActivity.this.videoPlayer.getRenderTime();
                                    EditorActivity.this.selectClip(intValue, arg1 == 1 ? true : defaultFlag);
                                    EditorActivity.this.updateFilterSelection(EditorActivity.this.curClipIndex);
                                }
                                break;
                            }
                        case 7:
                            {
                                Bundle data = message.getData();
                                int position = data.getInt("position");
                                data.getString("path");
                                EditorActivity.this.clipManager.setMediaDatabase(EditorActivity.this.mediaDatabase);
                                EditorActivity.this.updateTimeline();
                                break;
                            }
                        case 8:
                            // Reset requests are ignored until the editor is ready, and again once
                            // it is leaving, so the database is not reloaded into a torn-down
                            // view.
                            if (EditorActivity.this.glSizeInitialized && !EditorActivity.this.isLeaving) {
                                EditorActivity.this.mediaDatabase.deleteWaterMarkSticker("WaterMark");
                                EditorActivity.this.clipManager.setMediaDatabase(EditorActivity.this.mediaDatabase);
                                EditorActivity.this.clipManager.prepare(true, 0);
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE",
                                        new StringBuilder()
                                        .append(String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s",
                                        Boolean.toString(!EditorActivity.this.isExporting), Boolean.toString(EditorActivity.canAutoPlay),
                                        Boolean.toString(!EditorActivity.this.videoPlayer.isPlaying()))).append("@")
                                        .append(Boolean.toString(!EditorActivity.this.isExporting && EditorActivity.canAutoPlay
                                        && !EditorActivity.this.videoPlayer.isPlaying() ? true : defaultFlag)).toString());
                                // Auto-plays after a reset unless an export runs, auto-play was
                                // suppressed, or the view is already playing.
                                if (!EditorActivity.this.isExporting && EditorActivity.canAutoPlay && !EditorActivity.this.videoPlayer.isPlaying()) {
                                    EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                                }
                                // canAutoPlay only suppresses one reset. Case 18 clears it right
                                // before sending 8, and it is set back to true here whether or not
                                // playback started.
                                EditorActivity.canAutoPlay = true;
                                // 200 ms after the reset, it re-selects the clip under the current
                                // time through message 6. arg1 = 1 marks this as automatic, so
                                // render time and the video path are left as they are.
                                EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message message = new Message();
                                        message.what = 6;
                                        message.obj = Integer.valueOf(EditorActivity.this.clipManager.getClipIndex(EditorActivity.this.fxPlayCurTime))
                                                .intValue();
                                        message.arg1 = 1;
                                        EditorActivity.this.uiHandler.sendMessage(message);
                                    }
                                }, 200L);
                            }
                            break;
                        case 9:
                            // Full reset runs on a worker thread behind the loading dialog.
                            // isResetting is cleared when the refresh ends.
                            if (EditorActivity.this.glSizeInitialized && !EditorActivity.this.isLeaving) {
                                if (EditorActivity.this.loadingDialog == null) {
                                    EditorActivity.this.loadingDialog = LoadingDialog.showLoading(EditorActivity.this);
                                }
                                EditorActivity.this.showLoading();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EditorActivity.this.prepareMediaReset();
                                        EditorActivity.this.mediaDatabase.deleteWaterMarkSticker("WaterMark");
                                        EditorActivity.this.clipManager.setMediaDatabase(EditorActivity.this.mediaDatabase);
                                        EditorActivity.this.clipManager.prepare(true, 0);
                                        EditorActivity.this.isResetting = false;
                                        EditorActivity.this.uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                EditorActivity.this.dismissLoading();
                                            }
                                        });
                                    }
                                }).start();
                            }
                            break;
                        case 10:
                            {
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                                // Filter, transition, theme, hide-record and insert-clip changes
                                // all go through the same reset (message 8).
                                EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                break;
                            }
                        case 11:
                            {
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                                EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                break;
                            }
                        case 18:
                            {
                                // Inserting a clip suppresses the auto-play in the next reset
                                // only.
                                EditorActivity.canAutoPlay = false;
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                                EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                break;
                            }
                        case 19:
                            {
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                                EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                break;
                            }
                        case 20:
                            {
                                Logger.logInfo("showExportDialog", "showExportDialog---22222");
                                EditorActivity.this.exportCancelled = false;
                                EditorActivity.this.isExporting = true;
                                EditorActivity.this.updatePlayButton();
                                // Preview playback is stopped before the export starts.
                                // isExporting is already true, so the reset paths will not
                                // auto-play during export.
                                if (EditorActivity.this.videoPlayer.isPlaying()) {
                                    EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                                }
                                // The actual export start runs as a separate message (21), after
                                // this handler has updated the play button.
                                EditorActivity.this.uiHandler.sendEmptyMessage(21);
                                break;
                            }
                        case 21:
                            Logger.logInfo("showExportDialog", "showExportDialog---11111");
                            // Export mode 4 skips the progress dialog. It tears down the preview
                            // and opens the share page, handing over the media database, the view
                            // size and the quality.
                            if (ExportManager.getExportMode() != 4) {
                                EditorActivity.this.showExportDialog();
                            }
                            // The view is detached and released before the new activity starts.
                            // The render thread itself is released only for background export with
                            // a live view.
                            if (ExportManager.getExportMode() == 4) {
                                if (EditorActivity.this.videoPlayer != null) {
                                    EditorActivity.this.videoPlayer.setRendering(false);
                                    EditorActivity.this.videoPlayer.release();
                                    EditorActivity.this.glContainer.removeView(EditorActivity.this.videoPlayer.getView());
                                    if (true == FxConfig.needsRedraw && EditorActivity.this.videoPlayer.getView() != null) {
                                        GraphicsView.stopRenderThread();
                                    }
                                    EditorActivity.this.videoPlayer = null;
                                }
                                // isLeaving blocks the reset messages 8 and 9 for the rest of this
                                // activity's life.
                                EditorActivity.this.isLeaving = true;
                                Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
                                intent.putExtra("serializableImgData", EditorActivity.this.mediaDatabase);
                                intent.putExtra("glViewWidth", EditorActivity.this.glViewWidth);
                                intent.putExtra("glViewHeight", EditorActivity.this.glViewHeight);
                                intent.putExtra("exportvideoquality", EditorActivity.this.exportVideoQuality);
                                intent.putExtra("exporttype", "4");
                                intent.putExtra("videoLength",
                                        SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.fxPlayTotalTime * 1000.0F)));
                                intent.putExtra("exportVideoTotalTime", EditorActivity.this.fxPlayTotalTime);
                                intent.putExtra("tag", 2);
                                intent.putExtra("contest_id", EditorActivity.this.contestId);
                                intent.putExtra("isClip1080p", EditorActivity.this.isClip1080p);
                                intent.putExtra("name", EditorActivity.this.themeName);
                                intent.putExtra("ordinal", EditorActivity.this.ordinal);
                                VideoEditorApplication.exportState = 0;
                                EditorActivity.this.startActivity(intent);
                                EditorActivity.this.finish();
                                break;
                            }
                            // Mode 0 hands the export to ExportManager on a worker thread, after
                            // the view has prepared for export on the main thread.
                            if (ExportManager.getExportMode() == 0) {
                                if (EditorActivity.this.videoPlayer != null) {
                                    EditorActivity.this.videoPlayer.prepareExport();
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ExportCrashUtil.getInstance().startExportFromProject(EditorActivity.this.videoPlayer.getExportInfo(), 2);
                                        ExportManager.startExport(VideoEditorApplication.getInstance(), FileManager.getExportDir(3),
                                                FileManager.getTempDir(), 100, EditorActivity.this.themeName);
                                    }
                                }).start();
                                break;
                            }
                            // Mode 3 encodes from the preview view itself, at its current
                            // on-screen width and height.
                            if (ExportManager.getExportMode() == 3) {
                                if (EditorActivity.this.videoPlayer != null) {
                                    EditorActivity.this.videoPlayer.prepareExport();
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ExportCrashUtil.getInstance().startExportFromProject(EditorActivity.this.videoPlayer.getExportInfo(), 1);
                                        // The output size is the view's current width and height,
                                        // read on the worker thread.
                                        EditorActivity.this.videoPlayer.startExport(EditorActivity.this.exportVideoQuality,
                                                EditorActivity.this.videoPlayer.getView().getWidth(),
                                                EditorActivity.this.videoPlayer.getView().getHeight());
                                    }
                                }).start();
                                break;
                            }
                            if (ExportManager.getExportMode() == 2) {
                                MediaClip clip = (MediaClip) EditorActivity.this.mediaDatabase.getClipArray().get(0);
                                if (clip != null) {
                                    // Reports the copy progress and opens the share page once the copy is done.
                                    Handler copyHandler = new Handler() {
                                        @Override
                                        public void handleMessage(Message message) {
                                            switch (message.what) {
                                                case 0:
                                                    {
                                                        Bundle data = message.getData();
                                                        // Multiplies in long before dividing, so large files
                                                        // do not overflow int. Example: 3,000,000 of
                                                        // 12,000,000 bytes gives 25.
                                                        int progress = (int) (data.getLong("progress") * 100L
                                                                / data.getLong("total"));
                                                        EditorActivity.this.exportProgressBar.setProgress(progress);
                                                        EditorActivity.this.exportProgressBar.setMax(100);
                                                        break;
                                                    }
                                                case 1:
                                                    {
                                                        Intent intent = new Intent();
                                                        intent.setClass(EditorActivity.appContext, ShareActivity.class);
                                                        intent.putExtra("path", ExportManager.exportPath);
                                                        intent.putExtra("exporttype", "2");
                                                        intent.putExtra("date", EditorActivity.this.mediaDatabase);
                                                        intent.putExtra("isDraft", true);
                                                        intent.putExtra("enableads", true);
                                                        intent.putExtra("export2share", false);
                                                        intent.putExtra("tag", 1);
                                                        intent.putExtra("contest_id", EditorActivity.this.contestId);
                                                        intent.putExtra("isClip1080p", EditorActivity.this.isClip1080p);
                                                        intent.putExtra("name", EditorActivity.this.themeName);
                                                        intent.putExtra("ordinal", EditorActivity.this.ordinal);
                                                        VideoEditorApplication.exportState = 0;
                                                        if (true == FxConfig.needsRedraw) {
                                                            EditorActivity.this.videoPlayer.getView().setVisibility(4);
                                                        }
                                                        EditorActivity.this.videoPlayer.release();
                                                        EditorActivity.appContext.startActivity(intent);
                                                        // The output flags are cleared only after the share
                                                        // page has been started and the view released.
                                                        // isExporting goes false before the dialog is
                                                        // dropped.
                                                        VideoPlayer.outPutMode = false;
                                                        VideoPlayer.outPutAudioMode = false;
                                                        FxConfig.resumeOnLoad = false;
                                                        Logger.logInfo("EditorActivity",
                                                                "Set MyView.outPutMode----2 = " + VideoPlayer.outPutMode);
                                                        EditorActivity.this.isExporting = false;
                                                        ExportCrashUtil.getInstance().markExportIdle();
                                                        if (EditorActivity.this.mExportDialog != null
                                                                && EditorActivity.this.mExportDialog.isShowing()) {
                                                            EditorActivity.this.mExportDialog.dismiss();
                                                        }
                                                        EditorActivity.this.mExportDialog = null;
                                                        ((Activity) EditorActivity.appContext).finish();
                                                        break;
                                                    }
                                                case 2:
                                                    // A failed copy ends the export the same way a cancel does.
                                                    EditorActivity.this.uiHandler.sendEmptyMessage(23);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    };
                                    String sourcePath = clip.path;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ExportCrashUtil.getInstance().startExportFromProject(EditorActivity.this.videoPlayer.getExportInfo(), 3);
                                            ExportManager.exportPath = FileManager.getExportDir(3)
                                                    + FileManager.getOutputFileName(EditorActivity.this,
                                                    ".mp4", EditorActivity.this.themeName);
                                            // Mode 2 exports by copying the first clip's file to a
                                            // new .mp4 in the export directory. copyHandler gets
                                            // progress messages during the copy, then 1 on success
                                            // or 2 on failure.
                                            if (FileUtil.copyFile(sourcePath, ExportManager.exportPath, copyHandler)) {
                                                copyHandler.sendEmptyMessage(1);
                                            } else {
                                                copyHandler.sendEmptyMessage(2);
                                            }
                                        }
                                    }).start();
                                }
                            }
                            break;
                        case 22:
                            // Progress messages are ignored unless an export is active, so a late
                            // update after the end or a cancel cannot reopen the progress UI.
                            if (EditorActivity.this.isExporting) {
                                Bundle data = message.getData();
                                EditorActivity.this.exportState = data.getInt("state");
                                int progress = data.getInt("progress");
                                ExportCrashUtil.getInstance().saveExportProgress("" + progress);
                                if (EditorActivity.this.exportProgressBar != null && EditorActivity.this.exportTitleView != null) {
                                    EditorActivity.this.exportProgressBar.setProgress(progress);
                                    EditorActivity.this.exportTitleView.setText(EditorActivity.this.getResources()
                                            .getString(com.jalvomex.editor.slideshow.R.string.export_output_title)
                                            + String.format("   %d/100", Integer.valueOf(progress)));
                                }
                                // exportState 1 replaces the progress title with the muxing tip.
                                // Other states keep the "title   N/100" text set just above.
                                if (1 == EditorActivity.this.exportState) {
                                    EditorActivity.this.exportTitleView.setText(com.jalvomex.editor.slideshow.R.string.export_output_muxer_tip);
                                } else if (EditorActivity.this.exportState == 0) {}
                                // With background export, progress is mirrored into a
                                // notification. The notifier is created on first use and then
                                // reused, including by the end and cancel handlers.
                                if (FxConfig.needsRedraw) {
                                    ExportNotifyBean bean = new ExportNotifyBean();
                                    bean.title = EditorActivity.this.getResources()
                                            .getString(com.jalvomex.editor.slideshow.R.string.app_name);
                                    bean.progress = progress;
                                    bean.speedStr = "";
                                    bean.exportInfo = "";
                                    if (1 == EditorActivity.this.exportState) {
                                        EditorActivity.this.exportTitleView.setText(com.jalvomex.editor.slideshow.R.string.export_output_muxer_tip);
                                        bean.tip = EditorActivity.this.getString(com.jalvomex.editor.slideshow.R.string.export_output_muxer_tip);
                                    } else if (EditorActivity.this.exportState == 0) {
                                        bean.tip = EditorActivity.this.getString(com.jalvomex.editor.slideshow.R.string.export_output_title);
                                    }
                                    if (EditorActivity.this.exportNotifier == null) {
                                        EditorActivity.this.exportNotifier = new ExportProgressNotifier(EditorActivity.this);
                                    }
                                    EditorActivity.this.exportNotifier.show(bean, false);
                                }
                            }
                            break;
                        case 23:
                            {
                                VideoPlayer.outPutMode = false;
                                VideoPlayer.outPutAudioMode = false;
                                FxConfig.resumeOnLoad = false;
                                Logger.logInfo("EditorActivity", "Set MyView.outPutMode----4 = " + VideoPlayer.outPutMode);
                                EditorActivity.this.isExporting = false;
                                EditorActivity.this.fxPlayCurTime = 0.0F;
                                if (EditorActivity.this.mExportDialog != null && EditorActivity.this.mExportDialog.isShowing()) {
                                    EditorActivity.this.mExportDialog.dismiss();
                                }
                                EditorActivity.this.mExportDialog = null;
                                if (FxConfig.needsRedraw && EditorActivity.this.exportNotifier != null) {
                                    EditorActivity.this.exportNotifier.show(null, true);
                                }
                                // The export size set for this run is reset to the static
                                // exportVideoWidth and exportVideoHeight.
                                ThemeManager.setExportSize(EditorActivity.exportVideoWidth, EditorActivity.exportVideoHeight);
                                // Setting exportCancelled before sending 24 makes the shared
                                // end-of-export handler take its cancel branch: it deletes the
                                // partial file and restarts the preview.
                                EditorActivity.this.exportCancelled = true;
                                EditorActivity.this.uiHandler.sendEmptyMessage(24);
                                break;
                            }
                        case 24:
                            {
                                VideoPlayer.outPutMode = false;
                                VideoPlayer.outPutAudioMode = false;
                                FxConfig.resumeOnLoad = false;
                                Logger.logInfo("EditorActivity", "Set MyView.outPutMode----5 = " + VideoPlayer.outPutMode);
                                EditorActivity.this.isExporting = false;
                                // The tracker is finished and the encoding buffer is released on
                                // both the normal and the cancel path, before the branch splits.
                                ExportCrashUtil.getInstance().markExportIdle();
                                VideoEncoder.ReleaseEncodingBuffer();
                                Logger.logInfo("showExportDialog", "showExportDialog---00000");
                                if (EditorActivity.this.mExportDialog != null && EditorActivity.this.mExportDialog.isShowing()) {
                                    Logger.logInfo("showExportDialog", "showExportDialog---aaaaa");
                                    EditorActivity.this.mExportDialog.dismiss();
                                }
                                EditorActivity.this.mExportDialog = null;
                                // Cancel branch: returns to the start, deletes whatever was
                                // written to exportPath, clears the flag so the next export starts
                                // clean, and reloads the preview through message 8. No share page
                                // is opened.
                                if (EditorActivity.this.exportCancelled) {
                                    EditorActivity.this.fxPlayCurTime = 0.0F;
                                    EditorActivity.this.videoPlayer.resetPlayback();
                                    FileUtil.deleteFile(ExportManager.exportPath);
                                    EditorActivity.this.exportCancelled = false;
                                    Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                                    EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                    break;
                                }
                                if (FxConfig.needsRedraw && EditorActivity.this.exportNotifier != null) {
                                    ExportNotifyBean bean = new ExportNotifyBean();
                                    bean.title = EditorActivity.this.getResources()
                                            .getString(com.jalvomex.editor.slideshow.R.string.app_name);
                                    bean.progress = 100;
                                    bean.speedStr = "";
                                    bean.exportInfo = "";
                                    bean.tip = EditorActivity.this.getResources()
                                            .getString(com.jalvomex.editor.slideshow.R.string.export_output_complete);
                                    bean.clsName = "activity.ShareActivity";
                                    EditorActivity.this.exportNotifier.show(bean, false);
                                }
                                // Export speed details are reported only when
                                // MyView.exportSpeedRate is above 5 and reporting is enabled for
                                // the app context.
                                if (VideoPlayer.exportSpeedRate > 5.0F && FxConfig.isConfigEnabled(EditorActivity.appContext)) {
                                    HashMap map = new HashMap<>();
                                    map.put("appver", DeviceInfo.getAppVersion(EditorActivity.appContext));
                                    map.put("rate", "1-" + VideoPlayer.exportSpeedRate);
                                    map.put("passtime", "" + VideoPlayer.exportPassTime);
                                    map.put("outwh", VideoPlayer.exportOutWidth + "*" + VideoPlayer.exportOutHeight);
                                    map.put("phonewh", EditorActivity.screenWidth + "*" + EditorActivity.screenHeight);
                                    map.put("os:", "" + DeviceInfo.getOsVersion());
                                    map.put("cpuname", DeviceInfo.getCpuName());
                                    map.put("cpunum", "" + DeviceInfo.getCpuCoreCount());
                                    map.put("cpufreq", DeviceInfo.getMaxCpuFreq());
                                    map.put("model", DeviceInfo.getDeviceModel());
                                    MobclickAgent.onEvent(EditorActivity.appContext, "EXPORT_VIDEO_SPEED_INFO", map.toString());
                                }
                                // addExportedVideo and the share intent both read
                                // ExportManager.exportPath. It is cleared only after both, further
                                // down.
                                VideoEditorApplication.getInstance()
                                        .addExportedVideo(ExportManager.exportPath, !TextUtils.isEmpty(EditorActivity.this.themeName), EditorActivity.this.ordinal);
                                Intent intent = new Intent();
                                intent.setClass(EditorActivity.appContext, ShareActivity.class);
                                intent.putExtra("path", ExportManager.exportPath);
                                intent.putExtra("exporttype", "3");
                                intent.putExtra("serializableImgData", EditorActivity.this.mediaDatabase);
                                intent.putExtra("tag", 1);
                                intent.putExtra("isDraft", true);
                                intent.putExtra("enableads", true);
                                intent.putExtra("export2share", true);
                                intent.putExtra("contest_id", EditorActivity.this.contestId);
                                intent.putExtra("isClip1080p", EditorActivity.this.isClip1080p);
                                intent.putExtra("name", EditorActivity.this.themeName);
                                intent.putExtra("ordinal", EditorActivity.this.ordinal);
                                VideoEditorApplication.exportState = 0;
                                EditorActivity.appContext.startActivity(intent);
                                ((Activity) EditorActivity.appContext).finish();
                                if (true == FxConfig.needsRedraw) {
                                    EditorActivity.this.videoPlayer.getView().setVisibility(4);
                                }
                                EditorActivity.this.videoPlayer.release();
                                // Cleared last. The share intent already holds the path string, so
                                // clearing the static does not affect it.
                                ExportManager.exportPath = null;
                                break;
                            }
                        case 25:
                            // Reloads the controller from the current database without the full
                            // reset path and without auto-play.
                            EditorActivity.this.clipManager.setMediaDatabase(EditorActivity.this.mediaDatabase);
                            break;
                        case 26:
                            if (!EditorActivity.this.isSeeking) {
                                boolean prepared = message.getData().getBoolean("state");
                                // Skips repeated prepared messages. If no seek is pending, the
                                // time has not moved since the last one, and the state flag is
                                // false, it only logs. lastPreparedTime is updated only after this
                                // check passes.
                                if (!EditorActivity.this.needSeekVideo && EditorActivity.this.lastPreparedTime == EditorActivity.this.fxPlayCurTime && !prepared) {
                                    Logger.logInfo("Seek", "prepared: break; fx_play_cur_time:" + EditorActivity.this.fxPlayCurTime);
                                    break;
                                }
                                EditorActivity.this.lastPreparedTime = EditorActivity.this.fxPlayCurTime;
                                int tmpCurClipIndex = EditorActivity.this.clipManager.getClipIndex(EditorActivity.this.videoPlayer.getRenderTime());
                                ArrayList<ClipInfo> list = EditorActivity.this.clipManager.getTimeline().getClipList();
                                Logger.logInfo("ClearVideoPath",
                                        "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                        + tmpCurClipIndex);
                                if (list != null && list.size() != 0) {
                                    ClipInfo clipCur = list.get(tmpCurClipIndex);
                                    if (clipCur.type != MediaType.Image) {
                                        float localTime = EditorActivity.this.fxPlayCurTime - clipCur.gVideoClipStartTime + clipCur.trimStartTime;
                                        Logger.logInfo("Seek",
                                                "prepared: fx_play_cur_time:" + EditorActivity.this.fxPlayCurTime
                                                + " clipCur1.gVideoClipStartTime:" + clipCur.gVideoClipStartTime
                                                + " clipCur1.trimStartTime:" + clipCur.trimStartTime);
                                        Logger.logInfo("Seek",
                                                "prepared: local_time:" + localTime + " needSeekVideo:" + EditorActivity.this.needSeekVideo);
                                        // A video is sought after prepare only when it is trimmed
                                        // or a seek was requested. Inside that, the seek runs only
                                        // past 0.1 s into the source unless needSeekVideo forces
                                        // it. The flag is cleared either way, so each request is
                                        // served once.
                                        if (clipCur.trimStartTime > 0.0F || EditorActivity.this.needSeekVideo) {
                                            if (localTime > 0.1 || EditorActivity.this.needSeekVideo) {
                                                EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Logger.logInfo("Seek",
                                                                "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                        if (EditorActivity.this.videoPlayer != null) {
                                                            // Seeks 10 ms past the computed source time, in
                                                            // milliseconds. The null check covers the view being
                                                            // released before the posted runnable runs.
                                                            EditorActivity.this.videoPlayer.seekVideo((int) (localTime * 1000.0F) + 10);
                                                        }
                                                    }
                                                }, 0L);
                                            }
                                            EditorActivity.this.needSeekVideo = false;
                                        }
                                        // Video playback resumes after any seek posted above. Both
                                        // runnables go to the same queue with a zero delay, so
                                        // they run in posting order.
                                        EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (EditorActivity.this.videoPlayer != null) {
                                                    EditorActivity.this.videoPlayer.playVideo();
                                                }
                                            }
                                        }, 0L);
                                    }
                                }
                            }
                            break;
                        case 27:
                            if (!EditorActivity.this.isSeeking) {
                                if (EditorActivity.this.curClipIndex < 0) {
                                    EditorActivity.this.curClipIndex = EditorActivity.this.clipManager.getClipIndex(EditorActivity.this.videoPlayer.getRenderTime());
                                }
                                int seekComplete = message.getData().getInt("cur_time_seek_complete");
                                ArrayList<ClipInfo> list = EditorActivity.this.clipManager.getTimeline().getClipList();
                                if (list != null && list.size() != 0) {
                                    if (EditorActivity.this.curClipIndex >= list.size()) {
                                        EditorActivity.this.curClipIndex = EditorActivity.this.clipManager.getClipIndex(EditorActivity.this.videoPlayer.getRenderTime());
                                    }
                                    // curClipIndex is refreshed if it is unset or outside the
                                    // list. The new timeline time is clip start + (seek result in
                                    // s − trim start). Example: start 4.0 s, seek result 2500 ms,
                                    // trim 1.5 s gives 5.0 s.
                                    float trimStartTime = list.get(EditorActivity.this.curClipIndex).trimStartTime;
                                    Logger.logInfo("Seek",
                                            "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seekComplete
                                            + " trimStartTime=" + trimStartTime + " new_time_float="
                                            + (EditorActivity.this.clipManager.getClipStartTime(EditorActivity.this.curClipIndex)
                                            + (seekComplete / 1000.0F - trimStartTime)));
                                }
                            }
                            break;
                        case 29:
                            {
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
                                // The reset (8) is queued before the play/exit runnable, so the
                                // runnable runs after the reloaded timeline has been applied.
                                String string = message.getData().getString("state");
                                EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                // "play" restarts from trimPlayTime. "exit" drops the video path
                                // and returns to time 0 stopped. Other values only reset.
                                if (string.equals("play")) {
                                    EditorActivity.this.uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            EditorActivity.this.videoPlayer.setPlayState(1);
                                            EditorActivity.this.videoPlayer.setRenderTime(EditorActivity.this.trimPlayTime);
                                            EditorActivity.this.videoPlayer.play();
                                            EditorActivity.this.updatePlayButton();
                                        }
                                    });
                                    break;
                                }
                                if (string.equals("exit")) {
                                    EditorActivity.this.uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            EditorActivity.this.videoPlayer.resetVideoFilePath();
                                            EditorActivity.this.videoPlayer.setPlayState(-1);
                                            EditorActivity.this.videoPlayer.setRenderTime(0.0F);
                                        }
                                    });
                                }
                                break;
                            }
                        case 30:
                            {
                                Bundle data = message.getData();
                                int trimStart = data.getInt("trim_start_time");
                                int trimEnd = data.getInt("trim_end_time");
                                int selectThumb = data.getInt("trim_select_thumb");
                                // Moving a trim handle stops playback first, so the seek shows a
                                // still frame at the handle.
                                if (EditorActivity.this.videoPlayer != null && EditorActivity.this.videoPlayer.isPlaying()) {
                                    EditorActivity.this.videoPlayer.pause();
                                    EditorActivity.this.videoPlayer.pauseVideo();
                                    EditorActivity.this.playButton.setBackgroundResource(com.jalvomex.editor.slideshow.R.drawable.btn_preview_play_select);
                                    EditorActivity.this.playButton.setVisibility(0);
                                }
                                Logger.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + selectThumb);
                                // Thumb 0 is the start handle and 1 the end handle. The time from
                                // the bundle is passed to seekVideo unchanged. Other values do not
                                // seek.
                                if (selectThumb == 0) {
                                    Logger.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trimStart);
                                    EditorActivity.this.videoPlayer.seekVideo(trimStart);
                                    break;
                                }
                                if (selectThumb == 1) {
                                    Logger.logInfo("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trimEnd);
                                    EditorActivity.this.videoPlayer.seekVideo(trimEnd);
                                }
                                break;
                            }
                        case 37:
                            EditorActivity.this.refreshPlayer();
                            break;
                        case 38:
                            EditorActivity.this.onToolItemClick(null, null, 10, 0L);
                            break;
                        case 40:
                            // Acts only when a seek is pending and clears it afterwards, so
                            // repeated 40s apply one seek.
                            if (EditorActivity.this.pendingSeek) {
                                int arg1 = message.arg1;
                                // A non-negative arg1 is a time in milliseconds. A negative one
                                // means the start of the current clip.
                                float seekTime = arg1 >= 0 ? arg1 / 1000.0F : EditorActivity.this.clipManager.getClipStartTime(EditorActivity.this.curClipIndex);
                                EditorActivity.this.videoPlayer.setRenderTime(seekTime);
                                EditorActivity.this.pendingSeek = false;
                            }
                            break;
                        case 41:
                            EditorActivity.this.onToolItemClick(null, null, 12, 0L);
                            break;
                        case 42:
                            {
                                Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                                EditorActivity.this.uiHandler.sendEmptyMessage(8);
                                break;
                            }
                        case 44:
                            // isMuteUpdating prevents re-entry while the mute is applied. Unless
                            // arg1 is 1, the database is marked unmuted before it is pushed to the
                            // controller.
                            if (!EditorActivity.this.isMuteUpdating && EditorActivity.this.clipManager != null) {
                                EditorActivity.this.isMuteUpdating = true;
                                if (message.arg1 != 1) {
                                    EditorActivity.this.mediaDatabase.isVideosMute = false;
                                }
                                EditorActivity.this.clipManager.setMediaDatabase(EditorActivity.this.mediaDatabase);
                                EditorActivity.this.isMuteUpdating = false;
                            }
                            break;
                        case 45:
                            EditorActivity.this.dismissLoading();
                            EditorActivity.this.updateMusicState(true);
                            break;
                        case 46:
                        case 47:
                            // isResetting stops a second effect reload from starting while one is
                            // running. For 47 the flag is cleared on the worker thread when the
                            // reload ends. For 46 it is cleared when message 54 is handled.
                            if (!EditorActivity.this.isResetting && EditorActivity.this.clipManager != null) {
                                EditorActivity.this.isResetting = true;
                                // 47 reloads on a background thread behind the loading dialog. 46
                                // refreshes inline and then posts 54 with obj 8.
                                if (message.what == 47) {
                                    if (EditorActivity.this.loadingDialog == null) {
                                        EditorActivity.this.loadingDialog = LoadingDialog.showLoading(EditorActivity.this);
                                    }
                                    EditorActivity.this.showLoading();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            EditorActivity.this.clipManager.setMediaDatabase(EditorActivity.this.mediaDatabase);
                                            EditorActivity.this.isResetting = false;
                                            EditorActivity.this.uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    EditorActivity.this.dismissLoading();
                                                }
                                            });
                                        }
                                    }).start();
                                    break;
                                }
                                EditorActivity.this.clipManager.setMediaDatabase(EditorActivity.this.mediaDatabase);
                                Message message1 = new Message();
                                message1.what = 54;
                                message1.obj = 8;
                                EditorActivity.this.uiHandler.sendMessage(message1);
                            }
                            break;
                        case 54:
                            {
                                int intValue = (Integer) message.obj;
                                switch (intValue) {
                                    case 0:
                                    case 8:
                                    case 10:
                                        {
                                            // obj 8 (sent by message 46) skips the bottom-menu
                                            // refresh. 0 and 10 also rebuild the menu. Any other
                                            // value does nothing and leaves isResetting as it was.
                                            if (intValue != 8) {
                                                EditorActivity.this.refreshPlayer();
                                            }
                                            EditorActivity.this.updateTimeline();
                                            if (!EditorActivity.this.isExporting && EditorActivity.canAutoPlay && !EditorActivity.this.videoPlayer.isPlaying()) {
                                                EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                                            }
                                            EditorActivity.canAutoPlay = true;
                                            EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Message message = new Message();
                                                    message.what = 6;
                                                    message.obj = Integer.valueOf(EditorActivity.this.clipManager.getClipIndex(EditorActivity.this.fxPlayCurTime))
                                                            .intValue();
                                                    message.arg1 = 1;
                                                    EditorActivity.this.uiHandler.sendMessage(message);
                                                }
                                            }, 200L);
                                            EditorActivity.this.isResetting = false;
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        };
        isUserSeeking = false;
        isAudioReady = false;
        isVoiceReady = false;
        isTrimPreview = false;
        selectedTabIndex = 0;
        dragStartTime = 0.0F;
        // Each connection pushes its list from the database, aligns the service to the view's
        // render time in milliseconds, attaches the view, and starts playing. On disconnect the
        // field is nulled, so the handler's null checks skip that service.
        audioConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                EditorActivity.this.audioClipService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                EditorActivity.this.audioClipService = ((AudioClipService.AudioBinder) binder).getService();
                if (EditorActivity.this.audioClipService != null) {
                    EditorActivity.this.audioClipService.setSoundList(EditorActivity.this.mediaDatabase.getSoundList());
                    if (EditorActivity.this.videoPlayer != null) {
                        // Render time is in seconds. Example: 3.25 s becomes 3250 ms.
                        EditorActivity.this.audioClipService.updateTime((int) (EditorActivity.this.videoPlayer.getRenderTime() * 1000.0F));
                    }
                    EditorActivity.this.audioClipService.setPlayer(EditorActivity.this.videoPlayer);
                    EditorActivity.this.audioClipService.play();
                }
            }
        };
        voiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                EditorActivity.this.voiceClipService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                EditorActivity.this.voiceClipService = ((VoiceClipService.VoiceBinder) binder).getService();
                if (EditorActivity.this.voiceClipService != null) {
                    // The same volume value is passed for both arguments.
                    EditorActivity.this.voiceClipService.setVolume(EditorActivity.this.mediaDatabase.f_music, EditorActivity.this.mediaDatabase.f_music);
                    EditorActivity.this.voiceClipService.setVoiceList(EditorActivity.this.mediaDatabase.getVoiceList());
                    if (EditorActivity.this.videoPlayer != null) {
                        EditorActivity.this.voiceClipService.updateTime((int) (EditorActivity.this.videoPlayer.getRenderTime() * 1000.0F));
                    }
                    EditorActivity.this.voiceClipService.setPlayer(EditorActivity.this.videoPlayer);
                    EditorActivity.this.voiceClipService.play();
                }
            }
        };
        fxConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                EditorActivity.this.fxSoundService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                EditorActivity.this.fxSoundService = ((FxSoundService.FxSoundBinder) binder).getService();
                if (EditorActivity.this.fxSoundService != null) {
                    EditorActivity.this.fxSoundService.setFxSoundList(EditorActivity.this.mediaDatabase.getFxSoundEntityList());
                    if (EditorActivity.this.videoPlayer != null) {
                        EditorActivity.this.fxSoundService.updateTime((int) (EditorActivity.this.videoPlayer.getRenderTime() * 1000.0F));
                    }
                    EditorActivity.this.fxSoundService.setPlayer(EditorActivity.this.videoPlayer);
                    EditorActivity.this.fxSoundService.play();
                }
            }
        };
        // Fixed request codes: none is -1, normal is 0, play is 1.
        REQUEST_NONE = -1;
        REQUEST_NORMAL = 0;
        REQUEST_PLAY = 1;
        mainHandler = uiHandler;
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.logDebug("test", "Shareactity has reached ");
                // Only the "ad_install_watermark" action is handled. It records the install and
                // refreshes the watermark.
                if (intent.getAction().equals("ad_install_watermark")) {
                    UserInfoPrefs.recordAdInstall(context);
                    EditorActivity.this.updateWatermark();
                    // The extra analytics event is sent only when an install time is already
                    // stored.
                    if (!UserInfoPrefs.isAdInstallTimeEmpty(context)) {
                        MobclickAgent.onEvent(context, "INCENTIVE_AD_AGAIN_REMOVE_WATER_EDITORACTIVITY");
                    }
                }
            }
        };
        layoutLeft = 0;
        layoutTop = 0;
        layoutRight = 0;
        layoutBottom = 0;
        layoutMargin = 0;
        selectedLayoutIndex = -1;
        glSizeInitialized = false;
        pendingSeek = false;
        mExportDialog = null;
        exportProgressBar = null;
        exportTitleView = null;
        exportCancelled = false;
        isExporting = false;
        // Updates the material list while a material is downloading.
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 3:
                        {
                            SiteInfoBean serializable = (SiteInfoBean) message.getData().getSerializable("item");
                            if (serializable != null) {
                                if (EditorActivity.this.soundAdapter != null) {
                                    EditorActivity.this.soundAdapter.notifyDataSetChanged();
                                }
                                // Stops with a toast when free space is less than the bytes still
                                // to fetch. Example: 8,000,000-byte file with 3,000,000 downloaded
                                // needs 5,000,000 free.
                                if (MaterialDownloadUtils.getExternalAvailableBytes()
                                        < serializable.fileSize - serializable.downloadLength) {
                                    EdToastUtil.showToast(com.jalvomex.editor.slideshow.R.string.download_sd_full_fail, -1, 0);
                                    break;
                                }
                                // A lost connection only shows a warning. The handler does not
                                // stop or retry.
                                if (!NetworkUtil.isNetworkAvailable(EditorActivity.appContext)) {
                                    EdToastUtil.showToast(com.jalvomex.editor.slideshow.R.string.network_bad, -1, 0);
                                }
                            }
                            break;
                        }
                    case 4:
                        {
                            int materialId = message.getData().getInt("materialID");
                            if (EditorActivity.this.soundAdapter != null) {
                                EditorActivity.this.soundAdapter.notifyDataSetChanged();
                            }
                            if (EditorActivity.this.effectListView != null) {
                                // Row views are found by tag plus material id. A row that is not
                                // currently in the list is not found, and nothing is updated for
                                // it.
                                VerticalProgressBar bar = (VerticalProgressBar) EditorActivity.this.effectListView.findViewWithTag("pb"
                                        + materialId);
                                // A finished download hides the progress bar and the download icon
                                // (8 is View.GONE).
                                if (bar != null && bar.getVisibility() != 8) {
                                    bar.setVisibility(8);
                                }
                                ImageView view = (ImageView) EditorActivity.this.effectListView.findViewWithTag("iv_down" + materialId);
                                if (view != null && view.getVisibility() != 8) {
                                    view.setVisibility(8);
                                }
                            }
                            break;
                        }
                    case 5:
                        {
                            int materialId = message.getData().getInt("materialID");
                            int process = message.getData().getInt("process");
                            // A progress of 0 is skipped. Otherwise the bar is made visible (0 is
                            // View.VISIBLE) and set out of 100, the download icon is hidden, and
                            // the percentage text is shown.
                            if (EditorActivity.this.effectListView != null && process != 0) {
                                VerticalProgressBar bar = (VerticalProgressBar) EditorActivity.this.effectListView.findViewWithTag("pb"
                                        + materialId);
                                if (bar != null) {
                                    if (bar.getVisibility() != 0) {
                                        bar.setVisibility(0);
                                    }
                                    bar.setMax(100);
                                    bar.setProgress(process);
                                }
                                ImageView view = (ImageView) EditorActivity.this.effectListView.findViewWithTag("iv_down" + materialId);
                                if (view != null && view.getVisibility() != 8) {
                                    view.setVisibility(8);
                                }
                                TextView processView = (TextView) EditorActivity.this.effectListView.findViewWithTag("tv_process" + materialId);
                                if (processView != null) {
                                    if (processView.getVisibility() != 0) {
                                        processView.setVisibility(0);
                                    }
                                    processView.setText(process + "%");
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        };
        isToolbarShown = false;
        isMenuExpanded = false;
        toolClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        };
        touchDownTime = 0L;
        touchUpTime = 0L;
        // A press longer than one second counts as a long click on the tool item.
        longPressTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case 0:
                        {
                            EditorActivity.this.touchDownTime = System.currentTimeMillis();
                            break;
                        }
                    case 1:
                        {
                            EditorActivity.this.touchUpTime = System.currentTimeMillis();
                            if (EditorActivity.this.touchUpTime - EditorActivity.this.touchDownTime > 1000L) {
                                // The tool item's tag must be an integer string. Anything else
                                // makes parseInt throw.
                                int parseInt = Integer.parseInt(view.getTag().toString());
                                EditorActivity.this.onToolItemClick(null, view, parseInt, 0L);
                            }
                            break;
                        }
                    default:
                        break;
                }
                // Returns false so the same touch still reaches the normal click handling.
                return false;
            }
        };
        backgroundAdapter = null;
        musicDialog = null;
        filterGroup = null;
        selectedFilterIndex = 0;
        lastFilterIndex = 0;
    }

    public static int[] musicLabelIds = {R.string.music_preload_loacal, R.string.effectnone};

    float mPendingSeconds;
    SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared before the permission check, so it is dropped even when the activity finishes
        // right away.
        VideoEditorApplication.getInstance().currentData = null;

        // Without the storage permission, the incoming intent is kept in launchIntent and the
        // splash screen takes over. This activity finishes before any editor state is built.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchIntent = getIntent();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        Logger.logInfo("TimeTag", "EditorActivity.onCreate begin");
        // The static instance is set only after the permission check passes.
        instance = this;
        VideoEditorApplication.getInstance().initApp();
        SystemMemoryInfo.logMemory("EditorActivity onCreate before:");

        initialized = true;

        FxTitleEntity.getFxTitleEntityInstance().resetState();
        VideoEditorApplication.getInstance().getDraftBoxHandler().clear();

        boolean isdraft = false;
        if (getIntent() != null) {
            // A draft entity in the intent wins. "serializableImgData" is read only when no draft
            // supplied a database.
            Serializable serializable = getIntent().getSerializableExtra("draftboxentity");
            if (serializable != null) {
                DraftBoxEntity draftBoxEntity = (DraftBoxEntity) serializable;
                if (draftBoxEntity != null) {
                    isdraft = true;
                    VideoEditorApplication.getInstance().getDraftBoxHandler().setDraftBoxEntity(draftBoxEntity);
                    mediaDatabase = draftBoxEntity.getMediaDatabase();
                }
            }
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // The wake lock is only created here. It stays null when no PowerManager is available.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
        }
        Tools.initialize();
        appContext = this;
        String isOneClip = getIntent().getStringExtra("isone_clip");
        Logger.logInfo("cxs", "one_clip=" + isOneClip);
        // A missing or empty extra leaves mSingleClipFlag unchanged.
        if (!TextUtils.isEmpty(isOneClip)) {
            mSingleClipFlag = isOneClip;
        }
        contestId = getIntent().getIntExtra("contest_id", 0);
        applyThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);
        themeName = getIntent().getStringExtra("name");
        ordinal = getIntent().getIntExtra("ordinal", 0);

        if (mediaDatabase == null) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        }
        // A non-empty load_type stored in the database takes precedence. The "load_type" extra is
        // the fallback, and is also used when there is no database.
        if (mediaDatabase != null) {
            if (!TextUtils.isEmpty(mediaDatabase.load_type)) {
                mediaType = mediaDatabase.load_type;
            } else {
                mediaType = getIntent().getStringExtra("load_type");
            }
        } else {
            mediaType = getIntent().getStringExtra("load_type");
        }
        fromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
        clipDeleted = getIntent().getBooleanExtra("isClipDel", false);

        // With no database, handleStartIntent decides whether to go on. If it returns false,
        // onCreate stops before any layout is set. The static flag makes ad setup run at most once
        // per process.
        if (mediaDatabase == null) {
            boolean handled = handleStartIntent();
            if (!handled) {
                return;
            }
            if (AdsInitUtil.is_ads_init == false) {
                AdsInitUtil.is_ads_init = true;
                AdsInitUtil.initAllAds(appContext, uiHandler);
            }
        }

        // Pick a layout for 800x480 and 480x320 screens
        int w = 800;
        int h = 480;
        // The layout is chosen by pixel area (width times height), not by each side: 800*480 =
        // 384000, and 153600 = 480*320. Any other area gets the default layout.
        if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == w
                * h) {
            setContentView(R.layout.editor_activity_new_800x480);
        } else if (VideoEditorApplication.getScreenWidth(appContext, true)
                * VideoEditorApplication.screenHeight == 153600) {
            setContentView(R.layout.editor_activity_new_480x320);
        } else {
            setContentView(R.layout.editor_activity_new);
        }

        // With no database, the background is always mode 2 on black.
        if (mediaDatabase == null) {
            FxConfig.maxRetry = 2;
            FxConfig.invalidHandle = Color.BLACK;
        } else {
            // Coming from the editor chooser, the database takes the current global mode.
            // Otherwise a stored 0 is replaced by mode 2 and written back, so later saves keep it.
            if (fromEditorChoose) {
                mediaDatabase.background_color = FxConfig.maxRetry;
            } else {
                if (mediaDatabase.background_color == 0) {
                    mediaDatabase.background_color = 2;
                    FxConfig.maxRetry = 2;
                } else {
                    FxConfig.maxRetry = mediaDatabase.background_color;
                }
            }

            // Mode 1 gives white, mode 2 black, and mode 3 black with the background effect on.
            // Later modes count from 4: mode 4 picks the first entry of the background color list,
            // and mode 6 picks the third.
            if (FxConfig.maxRetry == 1) {
                FxConfig.invalidHandle = Color.WHITE;
                FxConfig.animateTitles = false;
            } else if (FxConfig.maxRetry == 2) {
                FxConfig.invalidHandle = Color.BLACK;
                FxConfig.animateTitles = false;
            } else if (FxConfig.maxRetry == 3) {
                FxConfig.invalidHandle = Color.BLACK;
                FxConfig.animateTitles = true;
            } else {
                // Modes from 4 on index the application's background color list
                FxConfig.invalidHandle = getResources().getColor(
                        ((ClipParams) VideoEditorApplication.getInstance().getBackgroundColorList()
                                .get(FxConfig.maxRetry - 4)).startFrame);
                FxConfig.animateTitles = false;
            }
        }

        if (applyThemeId > 0) {
            applyThemeMusic(applyThemeId);
        }
        initViews();
        showSelectClipsPopup();

        String savePathDir = FileManager
                .getOutputDir(3);
        File fpath = new File(savePathDir);
        if (!fpath.exists()) {
            fpath.mkdirs();
        }
        if (mediaDatabase != null) {
            progressSeekBar.setList(mediaDatabase);
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        // These statics outlive the activity, so each creation resets them.
        currentToolIndex = 0;
        exportHeight2 = 0;
        SystemMemoryInfo.logMemory("EditorActivity onCreate after:");

        // Panel 0 is switched last and is the only one passed true.
        switchPanel(2, false);
        switchPanel(1, false);
        switchPanel(3, false);
        switchPanel(0, true);

        // When ads cannot be shown, both feature flags are cleared and the watermark button is
        // hidden. Otherwise featureMode 0 marks the feature as offered and keeps the button
        // visible; mode 1 unlocks it. Every other mode hides the button.
        if (!FeatureGate.canShowAds(appContext)) {
            FxConfig.featureUnlocked = false;
            FxConfig.featureOffered = false;
            watermarkButton.setVisibility(View.GONE);
        } else {
            if (FxConfig.featureMode == 0) {
                FxConfig.featureOffered = true;
            } else if (FxConfig.featureMode == 1) {
                FxConfig.featureUnlocked = true;
                watermarkButton.setVisibility(View.GONE);
            } else {
                watermarkButton.setVisibility(View.GONE);
            }
        }
        AppState.initState();

        // A draft's database is not saved again; only one passed in directly goes through
        // saveDraftInBackground.
        if (isdraft == false) {
            if (mediaDatabase != null) {
                saveDraftInBackground();
            }
        }
        Logger.logInfo("TimeTag", "EditorActivity.onCreate end");
        menuView = findViewById(R.id.menuView);
    }
    public static int[] musicTitleRes = {R.string.music_preload_loacal,
            R.string.effectnone};
    public static Intent lastIntent = null;
    private int selectedPosition;
    int touchMode;
    Dialog activeDialog;
    float touchDownX;
    float touchDownY;

	protected boolean handleStartIntent() {
        PushAgent.getInstance(this).onAppStart();
		Intent intent = getIntent();
		mediaType = "image/video";
		String action;
		if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
			mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("momentImages");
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
                            Intent lauchIntent=getPackageManager().getLaunchIntentForPackage("com.jalvomex.editor.videocompress");
                            if (lauchIntent != null) {
                                startActivity(lauchIntent);
                            }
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
						String tempDirPath = FileManager.getTempDir();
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
                                    Intent lauchIntent=getPackageManager().getLaunchIntentForPackage("com.jalvomex.editor.videocompress");
                                    if (lauchIntent != null) {
                                        startActivity(lauchIntent);
                                    }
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
				String tempDirPath = FileManager.getTempDir();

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

                    Intent lauchIntent=getPackageManager().getLaunchIntentForPackage("com.jalvomex.editor.videocompress");
                    if (lauchIntent != null) {
                        startActivity(lauchIntent);
                    }
                    finish();
                }else {
                    MobclickAgent.onEvent(appContext,"NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                    VideoEditorApplication.getInstance().openUrl(appContext, "https://goo.gl/uWPD21");
                }
                return false;
            }
			String outputDirPath = FileManager.getOutputDir(3);
			String tempDirPath = FileManager.getTempDir();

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
        musicTipLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        soundTitleText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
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
                saveDraftInBackground();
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
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    // ── UI Controls ──
    private Button actionButton;
    boolean hasChanges;
    boolean canShowTip;

    public static boolean isFirstLaunch = true;
    private final String logTag;
    int currentIndex;
    float previewScale;
    int touchStartY;
    int touchOffset;

    /**
     * 更新音量面板显示
     */
    private void updateSoundVolumeView(SoundEntity entity) {
        if (entity != null) {
            musicTipLayout.setVisibility(View.VISIBLE);
            // The seek bar holds the track volume in percent. For 30, the title shows "30%" and
            // the volume text "70%".
            volumeSeekBar.setProgress(entity.musicset_video);
            soundTitleText.setText(entity.musicset_video + "%");
            musicVolumeText.setText(100 - entity.musicset_video + "%");
        } else {
            musicTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 主题列表项点击处理
     */
    private void onThemeItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        // Clicks arriving before the player and controller exist are dropped.
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        VideoEditorApplication.getInstance();
        if (VideoEditorApplication.isBusy()) {
            return;
        }
        // 连续忽略点击，超过2次后恢复响应
        if (ignoreToolClicks) {
            // The counter lives in exportHeight: starting from 0, four clicks are swallowed and
            // the fourth clears ignoreToolClicks, so the fifth click is handled and resets the
            // counter to 0.
            if (exportHeight > 2) {
                ignoreToolClicks = false;
            }
            exportHeight++;
            return;
        }
        exportHeight = 0;
        hasChanges = true;
        if (isFxLoading) {
            isFxLoading = false;
        }
        // The EditItem is stored as the tag of the holder's title view. A missing tag means the
        // row has no item.
        Object tag = ((SlidingThemeFilterTransAdapter.ViewHolder) view.getTag()).titleView.getTag();
        if (tag == null) {
            return;
        }
        final EditItem item = (EditItem) tag;
        final int themeId = item.id;
        // Items of type 1 are not applied as themes.
        if (item.type == 1) {
            return;
        }
        // The analytics event name depends on whether theme int field 1 is 0.
        if (ThemeManager.getThemeInt(themeId, 1).intValue() == 0) {
            MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_3DTHEME_" + item.id);
        } else {
            MobclickAgent.onEvent(this, ThemeManager.getThemeInfoString(themeId, 3));
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("\u4e3b\u9898", item.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("\u4f7f\u7528\u4e3b\u9898", jSONObject);
        // True only when the clicked theme is already the applied one. isFxLoading was cleared
        // just above, so the theme id comparison decides.
        if ((isFxLoading || mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId != themeId) ? false : true) {
            // Re-clicking the selected theme pauses and opens the title dialog when the edit mark
            // is shown. Otherwise it only resumes playback.
            if (canShowTip) {
                if (videoPlayer.isPlaying()) {
                    togglePlayback(videoPlayer.isPlaying(), true);
                }
                showThemeTitleDialog();
            } else {
                if (!videoPlayer.isPlaying()) {
                    togglePlayback(videoPlayer.isPlaying(), true);
                }
            }
        } else {
            // Selecting another theme hides the edit mark and moves the selection before loading
            // starts.
            canShowTip = false;
            themeAdapter.setShowEditMark(canShowTip);
            themeAdapter.setSelectedId(themeId);//传递当前选择的id

            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.showLoading(this);
            }
            showLoading();
            final int i = position;
            // Theme loading runs off the UI thread, and UI changes are requested only through
            // uiHandler2 messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mediaDatabase.titleEntity = null;
                    ThemeEntity themeEntity = ThemeManager.getThemeEntity(themeId, i);
                    boolean z = mediaType != null && mediaType.equals("image");
                    mediaDatabase.initThemeU3D(themeEntity, true, z, true);
                    // Position 1 passes null, so no theme background colour is applied.
                    applyBackgroundColor(i == 1 ? null : themeEntity);
                    //修改theme
                    mediaDatabase.setThemeU3dEntity(themeEntity);
                    ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                    // Theme music replaces the sound list only when there is no track, or only the
                    // previous theme's own track, and the new theme defines musicConfig.
                    // User-picked music is kept.
                    if ((soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme)) && themeEntity != null && !TextUtils.isEmpty(themeEntity.musicConfig)) {

                        try {
                            // The new track inherits the old first track's volume unless that
                            // track is camera audio. It defaults to 50, and muted-video mode
                            // forces 0.
                            int musicVolume = 50;
                            if (soundList != null) {
                                if (soundList.size() >= 1 && !soundList.get(0).isCamera) {
                                    musicVolume = soundList.get(0).musicset_video;
                                }
                                soundList.clear();
                                mediaDatabase.upCameraClipAudio();
                            }
                            if (mediaDatabase.isVideosMuteExceptSoundArea) {
                                musicVolume = 0;
                            }

                            int totalDuration = mediaDatabase.getTotalDuration();
                            // musicConfig is either a JSON object, whose path is relative to
                            // u3dThemePath and which carries per-language names, or a key into the
                            // preload music configs.
                            if (themeEntity.musicConfig.startsWith("{") && themeEntity.musicConfig.endsWith("}")) {
                                JSONObject musicConfig = new JSONObject(themeEntity.musicConfig);
                                String musicPath = (themeEntity.u3dThemePath + musicConfig.getString("path"));
                                if (new File(musicPath).exists()) {
                                    String language = DeviceInfo.getLanguage();
                                    String language2 = DeviceInfo.getLanguageCode();
                                    String musicName = "";
                                    // Name lookup order is full locale code, then language code,
                                    // then "en". If none is present, the name stays empty.
                                    if (!musicConfig.isNull(language)) {
                                        musicName = musicConfig.getString(language);
                                    } else if (!musicConfig.isNull(language2)) {
                                        musicName = musicConfig.getString(language2);
                                    } else if (!musicConfig.isNull("en")) {
                                        musicName = musicConfig.getString("en");
                                    }
                                    // MediaPlayer.create returns null on failure, so getDuration
                                    // then throws and the setDataSource/prepare path is tried. If
                                    // both fail, the duration stays 0 and no track is added.
                                    int musicDuration = 0;
                                    try {
                                        MediaPlayer mp = MediaPlayer.create(appContext, Uri.parse(musicPath));
                                        musicDuration = mp.getDuration();
                                        mp.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            MediaPlayer mp2 = new MediaPlayer();
                                            mp2.setDataSource(musicPath);
                                            mp2.prepare();
                                            musicDuration = mp2.getDuration();
                                            mp2.release();
                                        } catch (Exception e1) {//getduration 会出错
                                            e1.printStackTrace();
                                        }
                                    }
                                    if (musicDuration > 0) {
                                        mediaDatabase.addClipAudio(musicName,
                                                musicPath, 0, musicDuration, musicDuration, true, 0, totalDuration, false, true);
                                        // Index 0 is the track just added, since the list was
                                        // emptied above.
                                        mediaDatabase.getSoundList().get(0).musicset_video = musicVolume;
                                        if (audioClipService != null) {
                                            audioClipService.setSoundList(mediaDatabase.getSoundList());
                                        }
                                    }
                                }
                            } else {
                                Map musicInfo = (Map) VideoEditorApplication.getMusicConfigMap().get(themeEntity.musicConfig);
                                if (musicInfo != null) {
                                    String musicPath = FileManager.getPreloadMusicDir() + (String) musicInfo.get("fileName");
                                    if (new File(musicPath).exists()) {
                                        // A non-numeric duration throws here and the outer catch
                                        // skips the theme music.
                                        int musicDuration = Integer.valueOf((String) musicInfo.get("duration"));
                                        mediaDatabase.addClipAudio((String) musicInfo.get("musicName"),
                                                musicPath, 0, musicDuration, musicDuration, true, 0, totalDuration, false, true);
                                        mediaDatabase.getSoundList().get(0).musicset_video = musicVolume;
                                        if (audioClipService != null) {
                                            audioClipService.setSoundList(mediaDatabase.getSoundList());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (soundList != null && soundList.size() > 0) {
                        if (soundList.size() == 1 && soundList.get(0).isTheme) {

                            mediaDatabase.getSoundList().clear();
                        } else if (soundList.size() == 1 && !soundList.get(0).isCamera) {
                            mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                        } else {
                            mediaDatabase.addCameraClipAudio();
                        }
                    }

                    int oldToolIndex = currentToolIndex;
                    int oldExportHeight2 = exportHeight2;

                    // Index 1 and 2 of the result are compared with the static currentToolIndex
                    // and exportHeight2. If the size is unchanged, playback restarts in place and
                    // message 47 is sent. Otherwise isAnimating is set and message 45 is sent. The
                    // media database is posted on both paths.
                    int[] newSize = computeViewSize();

                    final int width = newSize[1];
                    final int height = newSize[2];
                    if (currentToolIndex == width && exportHeight2 == height) {
                        if (videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                            videoPlayer.resetPlayback();
                            pauseAllServices();
                        }
                        filterChanged = true;
                        videoPlayer.setRenderTime(0.0f);//从头开始
                        // Seeking to the first clip's trim start needs at least one clip.
                        if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                            videoPlayer.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());//从头开始
                        }

                        uiHandler.sendEmptyMessage(47);
                        return;
                    }
                    isAnimating = true;
                    uiHandler.sendEmptyMessage(45);
                }
            }).start();
        }
    }

    /**
     * 音乐列表项点击处理
     */
    private void onSoundItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        // position must be a valid index into musicClickEvents and fxNames.
        MobclickAgent.onEvent(this, musicClickEvents[position]);
        // Position 0 is the picker entry: it hides the volume panel and opens the music screen
        // with code 12, passing the whole media database.
        if (position == 0) {
            if (!AppPrefs.isNewMultiMusic(appContext)) {
                AppPrefs.setNewMultiMusic(appContext, true);
                soundAdapter.notifyDataSetChanged();
            }
            isExporting2 = true;
            isFirstLaunch = false;
            updateSoundVolumeView((SoundEntity) null);
            Intent intent = new Intent(appContext, MusicActivityNew.class);
            intent.putExtra("REQUEST_CODE", 12);
            intent.putExtra("RESULT_CODE", 12);
            intent.putExtra("serializableImgData", mediaDatabase);//放的是mediadatabase
            startActivityForResult(intent, 12);
            return;
        }
        soundAdapter.setSelectedPosition(position);

        // The list is always cleared first, so an entry equal to "" leaves no music track.
        String musicFile = fxNames[position];
        if (mediaDatabase.getSoundList() != null) {
            mediaDatabase.getSoundList().clear();
            mediaDatabase.upCameraClipAudio();
        }
        if (!"".equals(musicFile)) {
            String fullMusicPath = FileManager.preloadMusicDir + musicFile;
            MediaPlayer mp = MediaPlayer.create(this, Uri.parse(fullMusicPath));
            // MediaPlayer.create returns null when the file cannot be opened; then no track is
            // added.
            if (mp != null) {
                // Zero means the volume is unset, so 50 is used.
                if (initialPosition == 0) {
                    initialPosition = 50;
                }
                SoundEntity se = SoundEntity.createSoundEntity(musicFile, fullMusicPath, 0, 0, mp.getDuration(), mp.getDuration(), true, initialPosition);

                se.gVideoStartTime = 0;
                // Seconds to milliseconds, for example 12.5 s gives 12500.
                se.gVideoEndTime = (int) (clipManager.getTimeline().getTotalDuration() * 1000);
                se.index = position;
                mediaDatabase.addSoundEntity(se);
            }
        }
        if (clipManager != null) {
            clipManager.setMediaDatabase(mediaDatabase);
        }
        if (audioClipService != null) {
            audioClipService.setSoundList(mediaDatabase.getSoundList());
        }
        if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
            updateSoundVolumeView(mediaDatabase.getSoundList().get(0));
        } else {
            updateSoundVolumeView((SoundEntity) null);
        }
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
            videoPlayer.resetPlayback();
            pauseAllServices();
        }
        videoPlayer.setRenderTime(0.0f);//从头开始
        // Like the theme path, this restarts from the first clip's trim start and needs at least
        // one clip.
        videoPlayer.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());//从头开始
        filterChanged = true;
        // The player was paused above, so this starts playback from the beginning.
        togglePlayback(videoPlayer.isPlaying(), false);
        saveDraftInBackground();
    }
    Dialog dialog;
    float renderTime;

    /**
     * The position selects the tool: 0 to 9 open an editing screen with the project and current
     * playback position, and 10 opens the add-clip dialog.
     */
    private void onToolItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // This returns before the click counter below is touched, so clicks made before the player
        // and controller exist neither count toward nor reset the counter.
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        // While ignoreToolClicks is set, clicks are swallowed and counted in exportHeight.
        // Starting from 0, the fourth swallowed click clears the flag but is still dropped; the
        // fifth click goes through and resets the count to 0.
        if (ignoreToolClicks) {
            //防抖
            if (exportHeight > 2) {
                ignoreToolClicks = false;
            }
            exportHeight++;
            return;
        } else {
            exportHeight = 0;
        }
        // The position indexes advanceClickEvents before the switch, so it must be within that
        // array's length even for positions the switch ignores.
        MobclickAgent.onEvent(this, advanceClickEvents[position]);
        // The tool is marked as selected before its screen opens, so the highlight stays even if
        // the launch below fails.
        effectAdapter.setSelectedPosition(position);
        try {
            JSONObject json = new JSONObject();
            Intent intent;
            Bundle bundle;
            float fl;
            switch (position) {
                case 0://片段
                    json.put("功能", "片段编辑");
                    isExporting2 = true;
                    // isFirstLaunch is static, so clearing it affects every EditorActivity
                    // instance, not just this one.
                    isFirstLaunch = false;
                    intent = new Intent(appContext, EditorClipActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    // The render time is read once so that editorRenderTime and editorClipIndex
                    // describe the same moment; reading it twice could give a clip index for a
                    // later frame.
                    fl = videoPlayer.getRenderTime();//获取播放的时间值
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtra("load_type", mediaType);
                    intent.putExtra("startType", "tab_pro_edit");
                    intent.putExtras(bundle);
                    // Request code 10 is shared by clip editing, transitions and filters; the
                    // other tools in this switch use 2, gallery selection uses 4 and a new blank
                    // clip uses 5.
                    startActivityForResult(intent, 10);
                    break;
                case 1://字幕
                    json.put("功能", "字幕");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_TEXT");
                    Logger.logInfo("cxs", "toolbox_text");
                    if (AppPrefs.shouldShowNewTextV2Tip(appContext)) {
                        AppPrefs.setNewTextV2Tip(appContext, false);
                    }
                    isExporting2 = true;
                    isFirstLaunch = false;
                    intent = new Intent(appContext, ConfigTextActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtra("editor_type", "editor_video_activity");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                    break;
                case 2://特效
                    json.put("功能", "特效");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_FX_SOUND");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    Logger.logInfo("EditorActivity", "entry FX activity");
                    intent = new Intent(appContext, ConfigFxActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    // The FX, music and voice screens always receive 50 for both musicset_video
                    // and musicset_voice from this point.
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                    // Only the FX and voice screens change the play state here, and only after
                    // their activity has been started.
                    if (videoPlayer != null) {
                        videoPlayer.setPlayState(1);
                    }
                    break;
                case 3://gif 制作
                    json.put("功能", "GIF");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_GIF");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    Logger.logInfo("cxs", "toolbox_gif");
                    intent = new Intent(appContext, ConfigGifActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                    break;
                case 4://音乐
                    json.put("功能", "配乐");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_BG_MUSIC");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    Logger.logInfo("cxs", "toolbox_music");
                    intent = new Intent(appContext, ConfigMusicActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    intent.putExtra("load_type", mediaType);
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);

                    break;
                case 5://表情
                    json.put("功能", "表情");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_STICKER");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    Logger.logInfo("cxs", "toolbox_sticker");
                    intent = new Intent(appContext, ConfigStickerActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                    break;
                case 6://转场
                    json.put("功能", "转场");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    intent = new Intent(appContext, ConfigTransActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 10);
                    break;
                case 7://滤镜
                    json.put("功能", "滤镜");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    intent = new Intent(appContext, ConfigFilterActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 10);
                    break;
                case 8://录音
                    json.put("功能", "配音");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    Logger.logInfo("EditorActivity", "entry record activity");
                    intent = new Intent(appContext, ConfigVoiceActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                    if (videoPlayer != null) {
                        videoPlayer.setPlayState(1);
                    }
                    break;
                case 9://涂鸦
                    json.put("功能", "涂鸦");
                    isExporting2 = true;
                    isFirstLaunch = false;
                    Logger.logInfo("cxs", "toolbox_draw");
                    intent = new Intent(appContext, ConfigDrawActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    // The extras come from the bundle first here, but the keys are distinct, so
                    // the order has no effect on what the target receives.
                    intent.putExtras(bundle);
                    fl = videoPlayer.getRenderTime();
                    intent.putExtra("editorRenderTime", fl);
                    intent.putExtra("editorClipIndex", clipManager.getClipIndex(fl));
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    startActivityForResult(intent, 2);
                    break;
                case 10://  图库选择、新增空白片段
                    json.put("功能", "添加片段");
                    //inflate Dialog 的 view
                    View addClipDialogView = LayoutInflater.from(this)
                            .inflate(com.jalvomex.editor.slideshow.R.layout.dialog_add_clip_select, null);
                    //产生 Dialog
                    final Dialog addClipDialog = new Dialog(appContext, com.jalvomex.editor.slideshow.R.style.fade_dialog_style);
                    addClipDialog.setContentView(addClipDialogView);
                    Window dialogWindow = addClipDialog.getWindow();
                    // These settings make the dialog span the full width and sit at the bottom of
                    // the screen, sized to its content.
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.BOTTOM;
                    dialogWindow.setAttributes(lp);
                    LinearLayout rvSelectClipsEditor = (LinearLayout) addClipDialogView.findViewById(R.id.rv_select_clips_editor);
                    LinearLayout rvAddBlankClipsEditor = (LinearLayout) addClipDialogView.findViewById(R.id.rv_add_blank_clips_editor);
                    rvSelectClipsEditor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addClipDialog.dismiss();
                            // The static sdCardAvailable flag is set only when a last path exists
                            // and is not "image/video"; otherwise it is left as it was.
                            if (MainActivity.lastPath != null && !MainActivity.lastPath.equals("image/video")) {
                                MainActivity.sdCardAvailable = true;
                            }
                            Intent intent = new Intent();
                            intent.setClass(EditorActivity.this, EditorChooseActivityTab.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("serializableImgData", mediaDatabase);
                            intent.putExtra("type", "output");
                            intent.putExtra("load_type", "image/video");
                            intent.putExtra("bottom_show", "true");
                            intent.putExtra("isEditorAddClip", true);
                            // momentType is true when square mode is on or videoMode is 1.
                            intent.putExtra("momentType", (mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1));
                            intent.putExtra("editortype", "editor_video");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, REQUEST_CODE_MAKE_SELECTION);
                        }
                    });
                    rvAddBlankClipsEditor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addClipDialog.dismiss();
                            MobclickAgent.onEvent(appContext, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                            Intent intent = new Intent();
                            intent.setClass(appContext, PaintNewClipActivity.class);
                            intent.putExtra("type", "isFromEditorActivity");
                            intent.putExtra("glWidthEditor", glViewWidth);
                            intent.putExtra("glHeightEditor", glViewHeight);
                            // The blank-clip screen receives the current clip count so it can
                            // place the new clip relative to the existing ones.
                            intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
                            startActivityForResult(intent, REQUEST_CODE_DEFAULT);
                        }
                    });
                    // The dialog is shown only while the activity is not finishing and
                    // canShowDialogs is set; otherwise it is built and discarded.
                    if (!isFinishing() && canShowDialogs) {
                        addClipDialog.show();
                    }
                    break;
                default:
                    break;
            }
            // This runs for every position that gets past the checks above, so a position outside
            // 0 to 10 logs an empty JSON object.
            AnalyticsHelper.logEventWithParams("点击高级编辑", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Left x of the tab button the indicator last moved to. The next tab animation starts from
     * here.
     */
    private int currentFrame;
    /**
     * Last non-zero musicset_video value read from the first sound or voice entry. Unmuting writes
     * it back to every entry.
     */
    private int initialPosition;
    /**
     * While true, taps on effect items and on the fullscreen button do nothing.
     */
    private boolean ignoreToolClicks;
    /**
     * 0 theme, 1 duration, 2 music, 3 edit. The duration handling can also leave -1 here, and the
     * tab switch treats -1 like 0.
     */
    private int currentTab;
    /**
     * Counts fullscreen taps made while tool clicks are ignored. It is reset only when the preview
     * is actually opened.
     */
    private int exportHeight;
    float mRenderTime;
    boolean firstLayout;
    int pendingIndex;
    int pendingCount;
    boolean pendingRefresh;
    boolean pendingRestart;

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
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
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
        this.floatContainer = (RelativeLayout) this.findViewById(R.id.fm_float_container);
        this.bottomLayout = (LinearLayout) this.findViewById(R.id.editor_toolbox_container);
        this.effectListView = (HorizontalListView) this.findViewById(R.id.ln_editor_theme);
        this.clipListView = (HorizontalListView) this.findViewById(R.id.ln_editor_fx);
        this.musicList = (HorizontalListView) this.findViewById(R.id.ln_editor_music);
        this.advanceList = (HorizontalListView) this.findViewById(R.id.ln_editor_advance);
        this.titleLayout = (RelativeLayout) this.findViewById(R.id.ln_editor_duration);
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
        this.indicatorView = (ImageView) this.findViewById(R.id.editor_nav_indicator);
        // the indicator spans one of the four toolbox tabs
        int nav_width = getResources().getDisplayMetrics().widthPixels / 4;
        LinearLayout.LayoutParams src = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
        // Example: on a 1080 px wide screen the indicator is 270 px wide.
        src.width = nav_width;
        indicatorView.setLayoutParams(src);
        this.modeRadioGroup = (RadioGroup) this.findViewById(R.id.toolbox_group);
        this.firstTabButton = (RadioButton) this.findViewById(R.id.toolbox_theme);
        this.presetTimeRadio = (RadioButton) this.findViewById(R.id.toolbox_preset_time);
        this.presetMusicRadio = (RadioButton) this.findViewById(R.id.toolbox_preset_music);
        this.editRadio = (RadioButton) this.findViewById(R.id.toolbox_edit);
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
                    case R.id.toolbox_theme:
                        EditorActivity.this.firstTabButton.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        EditorActivity.this.presetTimeRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.switchPanel(0, true);
                        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_THEME");
                        break;
                    case R.id.toolbox_preset_time:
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
                    case R.id.toolbox_preset_music:
                        newTab = 2;
                        EditorActivity.this.firstTabButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetTimeRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
                        EditorActivity.this.editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.switchPanel(2, true);
                        break;
                    case R.id.toolbox_edit:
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
        this.glContainer = (RelativeLayout) this.findViewById(R.id.rl_fx_openglview);
        this.firstLayout = true;
        this.editorContainer = (RelativeLayout) this.findViewById(R.id.fm_editor);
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
                    EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditorActivity.this.playButton.setEnabled(true);
                        }
                    }, (long) EditorActivity.this.getResources().getInteger(R.integer.delay_response_time));
                    EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                }

            }
        });
        this.bottomBarLayout = (RelativeLayout) this.findViewById(R.id.rl_seekbar);
        this.curTimeView = (TextView) this.findViewById(R.id.tx_bar_1);
        this.totalTimeText = (TextView) this.findViewById(R.id.tx_bar_2);
        this.progressSeekBar = (MSeekbarNew) this.findViewById(R.id.editor_seekbar);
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
                EditorActivity.this.uiHandler.sendMessage(msg);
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
                        EditorActivity.this.videoPlayer.setRendering(false);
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
                EditorActivity.this.uiHandler.sendMessage(msg);
            }
        });
        this.audioToggleButton = (Button) this.findViewById(R.id.bt_video_sound_mute);
        // Hidden at start. Its click listener is still attached below.
        this.audioToggleButton.setVisibility(View.INVISIBLE);
        this.cornerButton = (Button) this.findViewById(R.id.bt_video_fullscreen);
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
                        intent.putExtra("editorClipIndex", EditorActivity.this.clipManager.getClipIndex(renderTime));
                        intent.putExtra("serializableImgData", EditorActivity.this.mediaDatabase);
                        intent.putExtra("glWidthEditor", glViewWidth);
                        intent.putExtra("glHeightEditor", glViewHeight);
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
        this.actionButton = (Button) this.findViewById(R.id.bt_time_batch_editor);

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
                        EditorActivity.this.videoPlayer.setRendering(false);
                        EditorActivity.this.pauseAllServices();
                    }

                    EditorActivity.this.videoPlayer.setRenderTime(0.0F);
                    EditorActivity.this.videoPlayer.refreshFrame();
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
                            EditorActivity.this.clipManager.setMediaDatabase(EditorActivity.this.mediaDatabase);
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
        this.playButton = (Button) this.findViewById(R.id.bt_video_play);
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
                    EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditorActivity.this.playButton.setEnabled(true);
                        }
                    }, (long) EditorActivity.this.getResources().getInteger(R.integer.delay_response_time));
                }

            }
        });
        this.watermarkButton = (Button) this.findViewById(R.id.bt_watermark);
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
                        EditorActivity.this.progressDialog = DialogUtils.showTipDialog(appContext, EditorActivity.this.getString(R.string.share_to_weixin_circle_title), true, shareClickListener);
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
        this.initVolumeControls();
        Logger.logInfo("TimeTag", "EditorActivity.init() end");
    }
    // Music panel layouts
    private RelativeLayout musicNewLayout;

    float offsetX;
    private int panelIndex;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Android re-runs this before showing the menu, so export availability follows
        // exportEnabled at that moment.
        if (exportEnabled) {
            menu.findItem(R.id.action_export).setEnabled(true);
        } else {
            menu.findItem(R.id.action_export).setEnabled(false);
        }

        if (UserInfoPrefs.isClickVideoSetting(appContext)) {
            menu.findItem(R.id.action_settings).setIcon(R.drawable.ic_edit_setting);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_settings) {
            MobclickAgent.onEvent(EditorActivity.this, "CLICK_EDITOR_SCREEN_VIDEO_SETTING");

            // The flag is stored on the first tap, and the icon is swapped here because the menu
            // is not rebuilt yet.
            if (!UserInfoPrefs.isClickVideoSetting(appContext)) {
                UserInfoPrefs.setClickVideoSetting(appContext, true);
                item.setIcon(R.drawable.ic_edit_setting);
            }

            Intent intent = new Intent();
            // The extra names are used as they stand. They carry currentToolIndex and
            // exportHeight2.
            intent.putExtra("glViewWidth", currentToolIndex);
            intent.putExtra("glViewHeight", exportHeight2);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.setClass(EditorActivity.this, EditorSettingsActivity.class);
            // Request code 18 identifies the settings result.
            startActivityForResult(intent, 18);

            return true;
        } else if (id == R.id.action_export) {

            // Each guard returns true so the menu event is consumed even when no export starts.
            if (videoPlayer == null) {
                return true;
            }

            if (mediaDatabase == null) {
                return true;
            }
            if (isDoubleClick()) {
                return true;
            }

            // Passing true for the playing state pauses through releasePlayer before exporting.
            if (videoPlayer.isPlaying()) {
                togglePlayback(videoPlayer.isPlaying(), true);
            }

            // The holiday theme stays locked until it is unlocked by sharing
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == ThemeManager.getLocalThemeId(2)
                    && !UserInfoPrefs.getThemeHolidayLock(appContext) && !VideoEditorApplication.isProVersion()) {
                MobclickAgent.onEvent(EditorActivity.this, "THEME_LOCK_EXPORT_THEME_HOLIDAY");
                LayoutInflater inflater = LayoutInflater.from(appContext);
                View dialogView = inflater.inflate(R.layout.dialog_facebook_share, null);
                final Dialog dialog = new ResizableDialog(appContext, R.style.fade_dialog_style);
                dialog.setContentView(dialogView);

                LinearLayout shareFacebookLayout = dialog.findViewById(R.id.ll_share_facebook);
                shareFacebookLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        MobclickAgent.onEvent(EditorActivity.this, "THEME_UNLOCK_CLICK_SHARE_FACEBOOK");
                        unlockThemeByShare();
                    }
                });

                dialog.show();
                // The locked case stops here. Export proceeds only on a later tap once the lock
                // flag is set or the version is unlocked.
                return true;
            }

            MobclickAgent.onEvent(EditorActivity.this, "CLICK_EDITOR_SCREEN_EXPORT");

            if (mediaDatabase.hasAudio()) {
                MobclickAgent.onEvent(EditorActivity.this, "EXPORT_HAD_AUDIO");
            }

            // The export type is read with a default of 0, and the draft is saved before the
            // dialog opens.
            clipStartIndex = AppPrefs.getExportType(appContext, 0);
            saveDraftInBackground();

            Logger.logInfo("showExportDialog", "showExportDialog---77777");

            showExportDialog2();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateFilterSelection(int index) {
        // Falls back to the database's current clip and does nothing if there is none.
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }

        // Only updates while the clip list is visible. A clip without a filter selects nothing
        // (-1), as the filter panel does.
        if (clipListView.getVisibility() == View.VISIBLE) {
            if (currentClip.fxFilterEntity == null) {
                clipListAdapter.setSelectedPosition(-1);
                return;
            }
            System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);
            clipListAdapter.setSelectedPosition(currentClip.fxFilterEntity.index);
        }

    }

    /**
     * The bitmap is decoded once and cached in a static field. When animateTitles is off, this
     * returns whatever is cached, possibly null.
     */
    public static Bitmap loadTransparencyBitmap() {
        if (FxConfig.animateTitles) {
            if (previewBitmap == null) {
                previewBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance()
                        .getResources(), R.drawable.video_transparency);
            }
        }
        return previewBitmap;
    }

    public void togglePlayback(boolean playing, boolean touching) {
        Logger.logInfo("VIDEOSHOW", "$$$ click play/pause button");
        // Ignored while busy or before the player and controller exist. playing is the current
        // state, so true pauses and false plays.
        if (videoPlayer == null || clipManager == null || busy) {
            return;
        }

        if (playing) {
            playButton.setVisibility(View.VISIBLE);
            releasePlayer();
        } else {
            playButton.setVisibility(View.GONE);
            videoPlayer.play();

            // The first play after a filter change skips startTimer and marks preview mode
            // instead.
            if (filterChanged) {
                filterChanged = false;
                isPreviewing = true;
            } else {
                videoPlayer.play();
            }

            // Playback always runs across the whole timeline, not a single clip.
            if (videoPlayer.getPlayState() != -1) {
                videoPlayer.setPlayState(-1);
            }

            // A value of zero or less means the duration is not known yet, so it is taken from the
            // timeline once and reused.
            if (mPendingDuration <= 0) {
                mPendingDuration = clipManager.getTimeline().getTotalDuration();
            }
            // A 0.1 s margin stops services from restarting at the very end. For example, with a
            // total of 12.0 and a render time of 11.95, nothing starts.
            if (videoPlayer.getRenderTime() < (mPendingDuration - 0.1f)) {
                startAllServices();
            }
        }
    }

    /**
     * All panels are hidden first so that at most one is visible afterwards. panelMode keeps the
     * last panel even when show is false.
     */
    private void switchPanel(int panel, boolean show) {
        panelMode = panel;

        effectListView.setVisibility(View.GONE);
        clipListView.setVisibility(View.GONE);
        musicList.setVisibility(View.GONE);
        advanceList.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        musicNewLayout.setVisibility(View.GONE);

        if (panel == 2 && show) {
            AnalyticsHelper.logEventWithParams("点击配乐", new JSONObject());
            musicNewLayout.setVisibility(View.VISIBLE);

            // Only the first sound in the list is shown in the music panel.
            if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                addMusicLayout.setVisibility(View.GONE);
                mSoundLayout.setVisibility(View.VISIBLE);
                mSoundDurationText.setVisibility(View.VISIBLE);
                deleteMusicLayout.setVisibility(View.VISIBLE);
                SoundEntity soundEntity = mediaDatabase.getSoundList().get(0);
                mSoundNameText.setText(soundEntity.name);
                mSoundDurationText.setText(SystemUtility.getTimeMinSecFormt(soundEntity.duration));
                updateSoundVolumeView(soundEntity);
            } else {
                addMusicLayout.setVisibility(View.VISIBLE);
                mSoundLayout.setVisibility(View.GONE);
                mSoundDurationText.setVisibility(View.GONE);
                deleteMusicLayout.setVisibility(View.GONE);
                updateSoundVolumeView((SoundEntity) null);
            }

        } else {
            // Every panel other than the music panel clears the volume view.
            updateSoundVolumeView((SoundEntity) null);

        }

        switch (panelMode) {
            case 0:
                // The adapter is built once and then reused. Later theme changes reach it through
                // refreshPlayer.
                if (themeAdapter == null) {
                    checkU3dEffect();
                    themeAdapter = new SlidingThemeFilterTransAdapter(appContext,
                            buildItemList(0), true, panelMode);
                    themeAdapter.setShowEditMark(canShowTip);
                    effectListView.setAdapter(themeAdapter);
                }
                if (show) {
                    effectListView.setVisibility(View.VISIBLE);
                }

                // mediaDatabase must be non-null for panel 0. A positive theme id is selected by
                // id, and anything else falls back to position 1.
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int fxThemeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (fxThemeId > 0) {
                        themeAdapter.setSelectedId(fxThemeId);
                    } else {
                        themeAdapter.setSelectedPosition(1);
                    }
                } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    themeAdapter.setSelectedId(1);
                } else {
                    themeAdapter.setSelectedPosition(1);
                }

                break;

            case 1:
                if (clipListAdapter == null) {
                    clipListAdapter = new SlidingThemeFilterTransAdapter(appContext,
                            buildItemList(1), false, panelMode);
                    clipListView.setAdapter(clipListAdapter);
                }
                if (show) {
                    // The selection follows clip 0. A positive filterId is mapped to a list
                    // position, otherwise the stored index is used. It stays -1 when there is no
                    // clip or filter.
                    MediaClip clip = mediaDatabase.getClip(0);
                    int clipFilterPosition = -1;
                    if ((clip != null) && (clip.fxFilterEntity != null)) {
                        if (clip.fxFilterEntity.filterId > 0) {
                            clipFilterPosition = ThemeManager.getFilterInfo(clip.fxFilterEntity.filterId, 0);
                        } else {
                            clipFilterPosition = clip.fxFilterEntity.index;
                        }
                    }
                    clipListAdapter.setSelectedPosition(clipFilterPosition);
                    clipListView.setVisibility(View.VISIBLE);
                }
                break;

            case 3:
                if (effectAdapter == null) {
                    effectAdapter = new EffectAdapter(appContext,
                            buildItemList(3), toolClickListener,
                            longPressTouchListener);
                    effectAdapter.setShowSelection(false);
                    advanceList.setAdapter(effectAdapter);
                }
                if (show) {
                    advanceList.setVisibility(View.VISIBLE);
                }
                break;

            case 5:
                if (show) {
                    titleLayout.setVisibility(View.VISIBLE);
                }
                // The title panel is refreshed even when it is not shown.
                setupDurationSlider();
                break;

            default:
                break;
        }
    }

    /**
     * Must cover the same channels that registerRefreshEvents subscribes to.
     */
    private void unregisterRefreshEvents() {
        MessageBus.getInstance()
                .removeListener(6,
                        listener);
        MessageBus.getInstance()
                .removeListener(7,
                        listener);
        MessageBus.getInstance()
                .removeListener(8,
                        listener);
        MessageBus.getInstance()
                .removeListener(9,
                        listener);
    }

    private void registerRefreshEvents() {
        // The listener is created once so that unregisterRefreshEvents removes the same instance.
        if (listener == null) {
            listener = new PlaybackStateListener();
        }
        MessageBus.getInstance()
                .addListener(6,
                        listener);
        MessageBus.getInstance()
                .addListener(7,
                        listener);
        MessageBus.getInstance()
                .addListener(8,
                        listener);
        MessageBus.getInstance()
                .addListener(9,
                        listener);
    }

    private void refreshPlayer() {
        Logger.logDebug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + themeAdapter);
        if (themeAdapter != null) {
            themeAdapter.setItems(buildItemList(0));

            // A theme entity with id zero or less falls through to the title check here, while
            // switchPanel selects position 1 for it directly.
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                themeAdapter.setSelectedId(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                themeAdapter.setSelectedId(1);
            } else {
                themeAdapter.setSelectedPosition(1);
            }
        }
    }

    /**
     * Types 0 to 3 are handled. Any other type leaves iconIds null, so the loop after the switch
     * cannot run with it.
     */
    private List<EditItem> buildItemList(int type) {
        List<EditItem> items = new ArrayList<EditItem>();
        int[] iconIds = null;
        int[] labelIds = null;
        EditItem newTheme;
        switch (type) {
            // Theme order is the first entry, then recommended themes in JSON order, then theme id
            // 1, then downloaded themes not already listed, then the four built-in themes.
            case 0:
                newTheme = new EditItem();
                newTheme.iconResId = ThemeManager.getThemeInfo(0, 1);
                newTheme.name = getResources().getString(ThemeManager.getThemeInfo(0, 2));
                items.add(newTheme);

                List<EditItem> downloadList = new ArrayList<>();
                List<Material> downloadedList = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getMaterialsByType(5);
                Map<Integer, EditItem> downloadedMap = new HashMap<Integer, EditItem>();
                ArrayList<Material> downloadingList = new ArrayList<>();

                int downloadedSize = downloadedList.size();
                if (downloadedSize > 0) {
                    // Downloaded themes
                    for (int i = 0; i < downloadedSize; i++) {
                        Material downloadedMaterial = downloadedList.get(i);

                        final EditItem inf = new EditItem();
                        inf.id = downloadedMaterial.getId();
                        inf.musicId = downloadedMaterial.getMusic_id();
                        inf.iconResId = 0;
                        inf.path = downloadedMaterial.getSave_path();
                        // Normalised to end with a separator so file names can be appended
                        // directly.
                        if (!inf.path.endsWith(File.separator)) {
                            inf.path += File.separator;
                        }
                        inf.name = downloadedMaterial.getMaterial_name();
                        inf.verCode = downloadedMaterial.getVer_code();

                        downloadList.add(inf);
                        downloadedMap.put(inf.id, inf);

                        Logger.logDebug("DownMaterial", "material: " + downloadedMaterial.getMaterial_name() + " | inf.verCode: " + inf.verCode);
                    }
                }

                // Recommended themes, which may not be downloaded yet
                String themeRecommendMaterialList = AppPrefs.getThemeRecommendMaterialList(appContext);
                Map<Integer, Integer> markCurrentTheme = new HashMap<Integer, Integer>();
                if (!TextUtils.isEmpty(themeRecommendMaterialList)) {
                    try {
                        JSONArray themeRecommendMaterialArray = new JSONArray(themeRecommendMaterialList);
                        for (int i = 0; i < themeRecommendMaterialArray.length(); i++) {
                            JSONObject itemJSONObject = themeRecommendMaterialArray.getJSONObject(i);
                            int mInfId = itemJSONObject.getInt("id");

                            EditItem inf = null;
                            // An already-downloaded recommendation reuses the downloaded item, so
                            // it appears only once and is not queued again.
                            if (downloadedMap.containsKey(mInfId)) {
                                inf = downloadedMap.get(mInfId);
                            } else {
                                inf = new EditItem();
                                inf.id = mInfId;
                                inf.musicId = itemJSONObject.getInt("music_id");
                                inf.iconResId = 0;
                                // For a theme that is not downloaded yet, path holds the
                                // material_icon value instead of a save directory.
                                inf.path = itemJSONObject.getString("material_icon");
                                inf.name = itemJSONObject.getString("material_name");
                                inf.verCode = itemJSONObject.getInt("ver_code");
                                inf.needDownload = 1;
                            }

                            if (inf.needDownload == 1) {
                                Material material = new Material();
                                material.setId(inf.id);
                                material.setMaterial_name(inf.name);
                                material.setMaterial_icon(inf.path);
                                material.setMaterial_type(5);
                                material.setMusic_id(inf.musicId);

                                downloadingList.add(material);
                                inf.setMaterial(material);
                            }

                            items.add(inf);
                            // Used only as a set of ids, so downloaded themes already shown as
                            // recommendations are skipped below.
                            markCurrentTheme.put(inf.id, inf.id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                newTheme = new EditItem();
                newTheme.id = 1;
                newTheme.iconResId = ThemeManager.getThemeInfo(1, 1);
                newTheme.name = getResources().getString(ThemeManager.getThemeInfo(1, 2));
                newTheme.needDownload = 0;
                items.add(newTheme);
                // Downloaded themes that are not in the recommended list
                if (downloadedSize > 0) {
                    for (EditItem tipInfo : downloadList) {
                        if (!markCurrentTheme.containsKey(tipInfo.id)) {
                            items.add(tipInfo);
                        }
                    }

                    downloadList.clear();
                }

                // Built-in themes
                for (int i = 0; i < 4; i++) {

                    newTheme = new EditItem();
                    int themeId = ThemeManager.getLocalThemeId(i + 1);
                    newTheme.id = themeId;
                    newTheme.musicId = ThemeManager.getThemeInfo(themeId, 7);
                    newTheme.iconResId = ThemeManager.getThemeInfo(themeId, 1);
                    newTheme.name = getResources().getString(ThemeManager.getThemeInfo(themeId, 2));

                    String themeDir = ThemeManager.getThemeInfoString(themeId, 6);
                    int isNewTheme = ThemeManager.getThemeInfo(themeId, 5);

                    // Already present on disk, no download needed
                    if ((isNewTheme == 1) && FileUtil.isFileExist(themeDir + "config.json")) {
                        isNewTheme = 0;
                    }

                    if (isNewTheme == 1) {
                        Material material = new Material();
                        material.setId(newTheme.id);
                        material.setMaterial_name(newTheme.name);
                        // Built-in themes are queued as type 6. Downloaded and recommended themes
                        // use type 5.
                        material.setMaterial_type(6);
                        material.setMusic_id(newTheme.musicId);

                        downloadingList.add(material);
                        newTheme.setMaterial(material);
                    }

                    newTheme.downloadProgress = 0;
                    newTheme.needDownload = isNewTheme;
                    newTheme.path = themeDir;
                    items.add(newTheme);
                }

                // Every type-0 build refreshes the download states of the themes still to fetch,
                // including rebuilds triggered from refreshPlayer.
                MaterialDownloadUtils.updateMaterialStates(appContext, downloadingList);
                return items;
            case 1:
                // The filter list has exactly 32 entries. Position i maps to
                // ThemeManager.getFilterId(i).
                iconIds = new int[32];
                labelIds = new int[32];

                for (int i = 0; i < iconIds.length; i++) {
                    int filterId = ThemeManager.getFilterId(i);
                    iconIds[i] = ThemeManager.getFilterInfo(filterId, 1);
                    labelIds[i] = ThemeManager.getFilterInfo(filterId, 2);
                }
                break;
            case 2:
                iconIds = iconResIds;
                labelIds = labelResIds;
                break;
            case 3:
                iconIds = EditorActivity.toolboxIconResIds;
                labelIds = EditorActivity.toolboxLabelResIds;
                break;
            default:
                break;
        }
        // iconIds and labelIds are parallel arrays and must be the same length.
        for (int i = 0; i < iconIds.length; i++) {
            EditItem inf = new EditItem();
            inf.iconResId = iconIds[i];
            inf.name = getResources().getString(labelIds[i]);
            items.add(inf);
        }
        return items;
    }

    /**
     * Pauses the player, stops the timer and services, then shows the play button again.
     */
    private void releasePlayer() {

        videoPlayer.pause();

        pauseAllServices();

        playButton.setVisibility(View.VISIBLE);
    }

    private void updateAudioToggle(boolean isDialog, boolean needReload) {

        // Does nothing unless clip audio is supported. isDialog becomes the button's selected
        // state.
        if (VideoEditorApplication.supportsClipAudio) {
            mediaDatabase.getCurrentClip();
            if (isDialog) {
                audioToggleButton.setSelected(true);
            } else {
                audioToggleButton.setSelected(false);
            }
            if (needReload) {
                saveDraftInBackground();
            }
        }
    }

	/**
	 * 保存fx_filter是否变过
	 * 
	 * @Fields filterChanged
	 */
	private boolean filterChanged = false;  //起始位置
	private MediaClip currentClip;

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
			ArrayList<FxU3DEntity> tempU3dList = mediaDatabase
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
				if (VideoEditorApplication.isSecondSdCard()) {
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
					if (!VideoEditorApplication.hasTwoSdCards) {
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
					if (mediaDatabase.getVoiceList() != null) { // 有语音
						localVoiceSize = mediaDatabase.getVoiceList().size();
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
				VideoPlayer.outPutMode = true;
				FxConfig.resumeOnLoad = true;
				Logger.logInfo("EditorActivity",
						"Set MyView.outPutMode----1 = "
								+ VideoPlayer.outPutMode);
				Message msg = new Message();
				msg.what = 20;
				uiHandler.sendMessage(msg);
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
		videoPlayer.setClipRange(clipStartIndex, mediaDatabase.getClipArray().size()); //指定从哪一段开始

		Logger.logInfo("EditorActivity", "showExportDialog---33333");
		Message msg = new Message();
		msg.what = 20;
		uiHandler.sendMessage(msg);
	}

	/**
	 * A savePathType of 1 selects second storage. Paths are refreshed before the toast so later
	 * exports use the new location.
	 */
	public static void switchExportStorage(final Context context,
			int stringId, int savePathType) {
		VideoEditorApplication.setSecondSdCard(savePathType == 1);
		VideoEditorApplication.getInstance().refreshStoragePath();
		EdToastUtil.showToast(stringId, -1, 6000);
	}

	@Override
	public void onBackPressed() {
		// A third-party request returns a cancel result to the caller and finishes. The session is
		// reset only after finish().
		if (VideoEditorApplication.getInstance().thirdPartEditBundle != null) {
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
						VideoEditorApplication.getInstance().getDraftBoxHandler()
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
				startActivityForResult(intent, REQUEST_CODE_MAKE_SELECTION);
			} else if (mediaDatabase == null && !this.isFinishing()) {
				VideoEditorApplication.goHome(this);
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
				videoPlayer.setRenderTime(0f);
				// The paused UI is forced first, then synced with the player's real state.
				togglePlayback(false, false);
				togglePlayback(videoPlayer.isPlaying(), false);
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
			int[] autoValues = ThemeManager.getAutoValues(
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
		// the preview is moved to clip 0's trim start, message 10 is posted and the draft is
		// saved.
		if (!isTheme) {
			if (videoPlayer.isPlaying()) {
				videoPlayer.stopVideo();
				videoPlayer.release();
				pauseAllServices();
			}
			videoPlayer.seekVideo(0);
			videoPlayer.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
			filterChanged = true;
			Message message = uiHandler.obtainMessage(10);
			uiHandler.sendMessage(message);
			saveDraftInBackground();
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
						((ClipParams) VideoEditorApplication.getInstance().getBackgroundColorList()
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
    //播放
    private VideoPlayer videoPlayer;
    /**
     * 音频service
     */
    private AudioClipService audioClipService;
    int clipCount;
    int counterValue;
    float scaleValue;
    /**
     * type
     * image
     */
    private String mediaType;
    // 主题
    private SlidingThemeFilterTransAdapter themeAdapter;

    /**
     * Applies theme id obj and swaps in its music track. Does nothing when no project is loaded.
     */
    private void applyThemeMusic(int obj) {
        if (mediaDatabase != null) {
            mediaDatabase.titleEntity = null;
            ThemeEntity themeEntity = null;
            themeEntity = ThemeManager.getThemeEntity(obj, 0);
            boolean has3D;
            // The 3D flag is set only for the "image" media type; a null type counts as not image.
            if (mediaType != null && mediaType.equals("image")) {
                has3D = true;
            } else {
                has3D = false;
            }
            mediaDatabase.initThemeU3D(themeEntity, true, has3D, false);
            applyBackgroundColor(themeEntity);
            mediaDatabase.setThemeU3dEntity(themeEntity);
            ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
            // Theme music only replaces an empty list or a single theme track
            if (themeEntity != null && !TextUtils.isEmpty(themeEntity.musicConfig)
                    && (soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme))) {
                try {
                    // The new track keeps the old first track's volume unless that track came from
                    // a camera clip; otherwise it starts at 50.
                    int volume = 50;
                    if (soundList != null && soundList.size() >= 1 && !soundList.get(0).isCamera) {
                        volume = soundList.get(0).musicset_video;
                    }
                    // The list is cleared before the new track is added, so an exception further
                    // on leaves the project with no music.
                    if (soundList != null) {
                        soundList.clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    // The mute flag wins over any kept volume.
                    if (mediaDatabase.isVideosMuteExceptSoundArea) {
                        volume = 0;
                    }
                    int duration = mediaDatabase.getTotalDuration();
                    // A musicConfig wrapped in braces is inline JSON; any other value is a key
                    // into the preloaded music config map.
                    if (themeEntity.musicConfig.startsWith("{") && themeEntity.musicConfig.endsWith("}")) {
                        try {
                            JSONObject jsonObj = new JSONObject(themeEntity.musicConfig);
                            String musicPath = themeEntity.u3dThemePath + jsonObj.getString("path");
                            if (new File(musicPath).exists()) {
                                String langFlag = DeviceInfo.getLanguageCode();
                                String locFlag = DeviceInfo.getCountry();
                                String musicName = "";
                                // The display name is looked up by language code, then country
                                // code, then "en". If none is present it stays empty.
                                if (!jsonObj.isNull(langFlag)) {
                                    musicName = jsonObj.getString(langFlag);
                                } else if (!jsonObj.isNull(locFlag)) {
                                    musicName = jsonObj.getString(locFlag);
                                } else if (!jsonObj.isNull("en")) {
                                    musicName = jsonObj.getString("en");
                                }
                                int musicDuration = 0;
                                // MediaPlayer.create is tried first, with setDataSource/prepare as
                                // the fallback. If both fail the duration stays 0.
                                try {
                                    MediaPlayer mp = MediaPlayer.create(appContext, Uri.parse(musicPath));
                                    musicDuration = mp.getDuration();
                                    mp.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        MediaPlayer mp2 = new MediaPlayer();
                                        mp2.setDataSource(musicPath);
                                        mp2.prepare();
                                        musicDuration = mp2.getDuration();
                                        mp2.release();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                                // A track whose length could not be read is never added.
                                if (musicDuration > 0) {
                                    mediaDatabase.addClipAudio(musicName, musicPath, 0, musicDuration, musicDuration, true, 0, duration, false, true);
                                    // Index 0 is the new track only because the list was emptied
                                    // above.
                                    mediaDatabase.getSoundList().get(0).musicset_video = volume;
                                    if (audioClipService != null) {
                                        audioClipService.setSoundList(mediaDatabase.getSoundList());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Map<String, String> map = VideoEditorApplication.getMusicConfigMap().get(themeEntity.musicConfig);
                        if (map != null) {
                            String path = FileManager.getPreloadMusicDir() + map.get("fileName");
                            if (new File(path).exists()) {
                                // A non-numeric "duration" throws here and is caught by the outer
                                // catch, so no track is added.
                                int configDuration = Integer.valueOf(map.get("duration"));
                                mediaDatabase.addClipAudio(map.get("musicName"), path, 0, configDuration, configDuration, true, 0, duration, false, true);
                                mediaDatabase.getSoundList().get(0).musicset_video = volume;
                                if (audioClipService != null) {
                                    audioClipService.setSoundList(mediaDatabase.getSoundList());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // No theme music: a lone theme track is dropped, and a lone user track is
                // stretched to the project length. Otherwise camera clip audio is added.
                if (soundList != null && soundList.size() > 0) {
                    if (soundList.size() == 1 && soundList.get(0).isTheme) {
                        mediaDatabase.getSoundList().clear();
                    } else if (soundList.size() == 1 && !soundList.get(0).isCamera) {
                        mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                    } else {
                        mediaDatabase.addCameraClipAudio();
                    }
                }
            }
        }
    }

    private void switchFxTheme(final int id) {
        // Reapplies the theme while a load is in progress, when no fx theme is set, or when the id
        // differs.
        if (isFxLoading || mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId != id) {
            themeAdapter.setSelectedId(id);
            // The loading dialog is created once and reused on later switches.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.showLoading(this);
            }
            loadingDialog.show();
            // Theme and music work runs off the UI thread. Screen changes are posted through
            // uiHandler2.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyThemeMusic(id);
                    if (videoPlayer != null) {
                        int tmp = currentToolIndex;
                        int tmpHeight = exportHeight2;
                        int[] size = computeViewSize();
                        int w = size[1];
                        int h = size[2];
                        // The stored static values are compared with entries 1 and 2 of the
                        // freshly computed size. A match restarts the player in place; a mismatch
                        // hands off to the animated path.
                        if (currentToolIndex == w && exportHeight2 == h) {

                            if (videoPlayer.isPlaying()) {
                                videoPlayer.stopVideo();
                                videoPlayer.release();
                                pauseAllServices();
                            }
                            filterChanged = true;
                            // Playback restarts muted from the first clip's trim start.
                            videoPlayer.setAudioMuted(true, true);
                            videoPlayer.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
                            uiHandler.sendEmptyMessage(47);

                            // The project is saved on both paths after the theme change.
                            VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);

                        } else {
                            isAnimating = true;
                            uiHandler.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
                        }

                    }
                }
            }).start();

        } else {
            // Same fx theme already applied: just resume playback
            if (videoPlayer != null && !videoPlayer.isPlaying()) {
                // isPlaying() is false here, so false is always passed.
                togglePlayback(videoPlayer.isPlaying(), true);
            }
        }
    }
	public static int editorMode;
	private boolean isBtnClickAllow;
	int viewWidth;
	int viewHeight;
	int marginLeft;
	int marginTop;

	int counterF; // Current media clip
	// Duration in seconds, used when the project duration is not known yet.
	private float mPendingDuration;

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
					saveDraftInBackground();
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
			case REQUEST_CODE_MAKE_SELECTION: //Select picture return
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

						saveDraftInBackground();
					}
				}
				break;
			case REQUEST_CODE_DEFAULT: //Handdrawn picture return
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
						saveDraftInBackground();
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
							saveDraftInBackground();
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
					saveDraftInBackground();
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
						saveDraftInBackground();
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
							resultSound.gVideoEndTime = (int) (clipManager.getTimeline().getTotalDuration() * 1000);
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
					saveDraftInBackground();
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
				msgSave.arg1 = (data != null && data.getBooleanExtra("isVideosMuteFlag", false)) ? 1 : 0;
				uiHandler.sendMessage(msgSave);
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
						saveDraftInBackground();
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
					saveDraftInBackground();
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
			audioClipService.play();
			audioClipService.setPlayer(videoPlayer);
		} else {
			bindService(new Intent(this, AudioClipService.class), audioConnection, BIND_AUTO_CREATE);
		}
	}

	private synchronized void startVoiceService() {
		if (voiceClipService != null) {
			voiceClipService.play();
			voiceClipService.setPlayer(videoPlayer);
		} else {
			bindService(new Intent(this, VoiceClipService.class), voiceConnection, BIND_AUTO_CREATE);
		}
	}

	private synchronized void startFxService() {

		if (fxSoundService != null) {
			fxSoundService.play();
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
				audioClipService.stop();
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
				voiceClipService.stop();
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
				fxSoundService.stop();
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
			audioClipService.pause();
		}
		if (voiceClipService != null) {
			voiceClipService.pause();
		}
		if (fxSoundService != null) {
			fxSoundService.pause();
		}
	}

	// Syncs the sound services to the player position, then starts (0) or pauses (1) them.
	private synchronized void syncServices(int cmd) {
		if (audioClipService != null) {
			audioClipService.seekTo((int) (videoPlayer.getRenderTime() * 1000), videoPlayer.isPlaying());
		}
		if (voiceClipService != null) {
			voiceClipService.seekTo((int) (videoPlayer.getRenderTime() * 1000), videoPlayer.isPlaying());
		}
		if (fxSoundService != null) {
			fxSoundService.seekTo((int) (videoPlayer.getRenderTime() * 1000), videoPlayer.isPlaying());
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
					videoPlayer.setRendering(false);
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
				videoPlayer.setRendering(false);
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

	@Override
	public void onResume() {
		super.onResume();
		FxConfig.resumeOnLoad = false;
		ignoreToolClicks = false;
		VideoEditorApplication.activityRegistry.put("EditorActivity", this);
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
						clipManager = new EditorController(this, videoPlayer, uiHandler);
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
				videoPlayer.setRendering(true);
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
    public static int[] mMusicLocalIconViewIds = {
            R.drawable.icon_music_local,
            R.drawable.icon_effect_none
    };

    public static int[] mMusicTextViewIds = {
            R.string.music_preload_loacal,
            R.string.effectnone
    };
    private int lastPersistedDraftId;
    int horizontalWidth, horizontalHeight;
    int currentThemeIndex;
    int glOriginHeight;
    int glOriginWidth;
    int lastViewHeight;
    int lastViewWidth;
    int lastClipType;
    boolean isChangeTheme;

    /**
     * Runs only once the ad-install reward is valid. The persisted mark-remove flag makes the
     * success toast appear once, however often this is called.
     */
    private void updateWatermark() {
        if (UserInfoPrefs.isAdInstallValid(appContext)) {
            watermarkButton.setVisibility(View.GONE);
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
            if (!UserInfoPrefs.isMarkRemove(appContext)) {
                EdToastUtil.showToast(getString(R.string.remove_watermark_success));
                UserInfoPrefs.setMarkRemove(appContext, true);
            }
        }
    }

    @Override
    public void onStop() {
        Logger.logInfo("TimeTag", "EditorActivity.onStop begin");
        super.onStop();
        // While exporting, the player keeps rendering and the services keep running when the
        // activity stops.
        if (!isExporting) {
            if (videoPlayer != null) {
                videoPlayer.setRendering(false);
                if (true == FxConfig.needsRedraw && videoPlayer.getView() != null) {
                    HLRenderThread.clearLastSurface();
                }
            }
            SystemMemoryInfo.logMemory("EditorActivity onStop before:");
            Logger.logInfo("VIDEOEDIT", "EditorActivity onStop");
            stopAllServices();
            Logger.logInfo("ClearVideoPath", "EditorActivity.onStop");
            SystemMemoryInfo.logMemory("EditorActivity onStop after:");
            Logger.logInfo("TimeTag", "EditorActivity.onStop end");
        }
    }

    /**
     * Returns true when the previous recorded click was less than 1000 ms ago. A true result does
     * not update lastClickTime, so the window runs from the first click of a burst. A gap of
     * exactly 0 ms or a negative gap counts as a fresh click and resets the timestamp.
     */
    public boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }

    /**
     * Returns {clipType, width, height}. When there is no project or no clip array, it returns
     * clip type 0 and the current GL size. Besides computing the size, it also sets clipFlag,
     * lastClipType, FxConfig.enableAudio, FxConfig.debugDraw and projectData.videoMode.
     */
    private int[] computeViewSize() {

        int mWidth = 0, mHeight = 0;
        int clipType;

        if (mediaDatabase == null) {
            return new int[]{0, glViewWidth, glViewHeight};
        }
        final ArrayList<MediaClip> mClipArray = mediaDatabase.getClipArray();
        if (mClipArray == null) {
            return new int[]{0, glViewWidth, glViewHeight};
        }
        mWidth = glViewWidth;
        mHeight = glViewHeight;

        Object[] typeAndClip = mediaDatabase.getClipType();
        clipType = ((Integer) typeAndClip[0]).intValue();
        @SuppressWarnings("unchecked")
        ArrayList<MediaClipBean> mediaClipBeans = (ArrayList<MediaClipBean>) typeAndClip[1];
        clipFlag = ((Boolean) typeAndClip[2]).booleanValue();

        int videoMode = mediaDatabase.videoMode;

        float clipAspect;

        // The mode is derived from the clip type when it is unset (-1), or when a theme with id
        // above 1 cannot do size 3. Clip types 0 and 1 map to mode 0, 2 maps to 2, and 3 maps to
        // 1. Any other type leaves the mode unchanged.
        if (videoMode == -1
                || (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                && !mediaDatabase.getIsThemeSupportSize(3))) {
            // pick the mode from the clip type
            switch (clipType) {
                case 0:
                    videoMode = 0;
                    break;
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
                default:
                    break;
            }
        }
        // The derived mode is stored only for projects without a theme id above 0. Themed projects
        // keep their stored mode, although the local value still drives the sizing below.
        if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);
        int mClipCount = mClipArray.size();

        switch (videoMode) {
            case 0: {

                // Clip type 2 is fixed at 16:9 of the screen width, e.g. 1080 * 9 / 16 = 607 after
                // integer division.
                if (clipType == 2) {
                    mWidth = screenWidth;
                    mHeight = (screenWidth * 9) / 16;
                    break;
                }

                // find out the clip with the largest aspect

                FxConfig.enableAudio = true;
                mWidth = glOriginWidth;
                mClipCount = mediaClipBeans.size();
                if (mClipCount == 0) {
                    break;
                }
                float largestAspect = 0;
                int maxAspectIndex = 0;

                for (int i = 0; i < mClipCount; i++) {
                    MediaClipBean clip = mediaClipBeans.get(i);
                    // Only clips with a non-zero width and orientationType 0 compete. If none
                    // qualifies, index 0 is used anyway.
                    if (clip.width != 0 && clip.orientationType == 0) {
                        clipAspect = clip.width * 1.0f / clip.height;
                        if (clipAspect > largestAspect) {
                            largestAspect = clipAspect;
                            maxAspectIndex = i;
                        }
                    }
                }
                MediaClipBean clip = mediaClipBeans
                        .get(maxAspectIndex);
                // the first branch is always taken
                if (0.0f == 0.0f) {
                    clipAspect = clip.width * 1.0f / clip.height;
                    lastClipType = -1;
                } else if (0.0f != largestAspect) {
                    clipAspect = clip.width * 1.0f / clip.height;
                    lastClipType = -1;
                }
                if (clip.width != 0) {
                    // Scales the clip to glOriginWidth while keeping its aspect, e.g. width 1080
                    // with a 1920x1080 clip gives 1080 * 1080 / 1920 = 607.
                    mHeight = (clip.height * mWidth) / clip.width;
                }
                // video limit aspect ratio
                if ((float) mHeight / mWidth < 0.5625) {
                    mHeight = (screenWidth * 9) / 16;
                }
                break;
            }
            // Mode 1 is a square whose side is the screen width.
            case 1:
                mHeight = screenWidth;
                FxConfig.enableAudio = false;
                FxConfig.debugDraw = true;
                mWidth = mHeight;
                break;

            case 2: {
                FxConfig.enableAudio = true;
                mHeight = glOriginHeight;
                mClipCount = mediaClipBeans.size();
                if (mClipCount == 0) {
                    break;
                }
                float rawLargestAspect = 0;
                int r32maxAspectIndex = 0;

                // Unlike mode 0, any clip with a non-zero height competes here, whatever its
                // orientation.
                for (int i = 0; i < mClipCount; i++) {
                    MediaClipBean clip = mediaClipBeans.get(i);
                    if (clip.height != 0) {
                        clipAspect = clip.width * 1.0f / clip.height;
                        if (clipAspect > rawLargestAspect) {
                            rawLargestAspect = clipAspect;
                            r32maxAspectIndex = i;
                        }
                    }
                }
                MediaClipBean clip = mediaClipBeans
                        .get(r32maxAspectIndex);
                // the first branch is always taken
                if (0.0f == 0.0f) {
                    clipAspect = clip.width * 1.0f / clip.height;
                    lastClipType = -1;
                } else if (0.0f != rawLargestAspect) {
                    clipAspect = clip.width * 1.0f / clip.height;
                    lastClipType = -1;
                }
                // Height stays at glOriginHeight and the width follows the clip aspect, e.g.
                // height 1200 with a 720x1280 clip gives 720 * 1200 / 1280 = 675.
                mWidth = clip.width == 0 ? mWidth : (clip.width * mHeight)
                        / clip.height;
                break;
            }
            default:
                break;
        }
        // Each side is clamped on its own, so clamping can change the aspect ratio.
        if (mWidth > screenWidth) {
            mWidth = screenWidth;
        }
        if (mHeight > screenHeight) {
            mHeight = screenHeight;
        }

        // For themes with id above 1, the width becomes the screen width and the height snaps to
        // 1:1, 4:3 or 16:9. The ratio cut-offs are 10/9 (about 1.11) and 14/9 (about 1.56). For
        // example, 1080x607 has a ratio of 1.78 and becomes 1080x607.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float themeRatio = (float) mWidth / mHeight;
            // phone screen size
            mWidth = screenWidth;

            if (themeRatio <= 10.0 / 9) {// themeRatio<=1:1
                // Square is allowed only if the theme supports size 3. Otherwise the 1:1 range
                // falls back to 4:3, e.g. 1080 gives 810.
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    FxConfig.debugDraw = true;
                    mHeight = mWidth;
                } else {
                    mHeight = (int) (mWidth * 3.0 / 4.0);
                    FxConfig.debugDraw = true;
                }
            } else if (themeRatio <= 14.0 / 9)// themeRatio<=4:3
            {
                mHeight = (int) (mWidth * 3.0 / 4.0);
                FxConfig.debugDraw = true;
            } else {
                mHeight = (int) (mWidth * 9.0 / 16.0);
                FxConfig.debugDraw = true;
            }
        } else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
                && mediaDatabase.titleEntity != null
                && mediaDatabase.titleEntity.foldSize > 0) {
            float themeRatio = (float) mWidth / mHeight;
            // phone screen size
            mWidth = screenWidth;

            // With foldSize 1, any non-square result becomes square, since the width was just set
            // to the screen width.
            if (mediaDatabase.titleEntity.foldSize == 1
                    && (mWidth != mHeight)) {
                FxConfig.debugDraw = true;
                mHeight = mWidth;
            } else {
                if (themeRatio <= 10.0 / 9) {// themeRatio<=1:1
                    FxConfig.debugDraw = true;
                    mHeight = mWidth;
                } else if (themeRatio <= 14.0 / 9)// themeRatio<=4:3
                {
                    mHeight = (int) (mWidth * 3.0 / 4.0);
                    FxConfig.debugDraw = true;

                    // 4:3 is kept only if a directory named themeFilePath + "4" exists; otherwise
                    // the view falls back to square. The 16:9 case below checks themeFilePath +
                    // "16" the same way.
                    File tmp = new File(mediaDatabase.titleEntity.themeFilePath
                            + "4");
                    if (!tmp.isDirectory()) {
                        mHeight = mWidth;
                    }
                } else {
                    mHeight = (int) (mWidth * 9.0 / 16.0);
                    FxConfig.debugDraw = true;

                    File tmp = new File(

                            mediaDatabase.titleEntity.themeFilePath
                                    + "16");
                    if (!tmp.isDirectory()) {
                        mHeight = mWidth;
                    }
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList()
                .size() > 0) {
            float themeRatio = (float) mWidth / mHeight;
            // Here the side is fixed first and the width copies it. The result is therefore always
            // screenWidth wide, with the height cut to 3/4 or 9/16 as needed.
            mHeight = screenWidth;
            if (themeRatio <= 10.0 / 9) {// themeRatio<=1:1
                FxConfig.debugDraw = true;
                mWidth = mHeight;
            } else if (themeRatio <= 14.0 / 9)// themeRatio<=4:3
            {
                FxConfig.debugDraw = true;
                mWidth = mHeight;
                mHeight = (int) (mHeight * 3.0 / 4.0);
            } else {
                FxConfig.debugDraw = true;
                mWidth = mHeight;
                mHeight = (int) (mHeight * 9.0 / 16.0);
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        return new int[]{clipType, mWidth, mHeight};
    }

    private void reloadGlView() {
        changeGlViewSizeDynamic(false);
    }

    /**
     * bNeedTryReInit only selects message 9 instead of 8 when a new EditorController is created.
     */
    private void changeGlViewSizeDynamic(boolean bNeedTryReInit) {
        int[] res = computeViewSize();
        int clipType = res[0];
        glViewWidth = res[1];
        glViewHeight = res[2];

        // Modes 0 and 2 set lastClipType to -1 whenever they have clips. After those paths, this
        // comparison and the one below match only if clipType is also -1, so the player gets
        // rebuilt.
        if (lastClipType == clipType) {
            MediaPin.clear();
        }

        // The existing player is reused only when no animation is pending, the clip type is
        // unchanged and a player exists. Nulling playerHelper still forces a new EditorController
        // and a reset message below.
        if (!isAnimating && lastClipType == clipType
                && videoPlayer != null) {
            clipManager = null;
        } else {
            isAnimating = false;

            // remove current player
            if (videoPlayer != null) {
                // The player is released and detached from the container before a new one is
                // created for the new size.
                releasePlayer();
                glContainer.removeView(videoPlayer.getView());
                videoPlayer.release();
                videoPlayer = null;
            }
            Logger.logInfo("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            ThemeManager.reset();

            clipManager = null;

            videoPlayer = new VideoPlayer(this, uiHandler);
            FxVolumeManager.getInstance().setEditor(videoPlayer);
            Logger.logInfo("EditorActivity",
                    "changeGlViewSizeDynamic myViewWidth2:" + glViewWidth
                            + " myViewHeight2:" + glViewHeight);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    glViewWidth, glViewHeight);
            videoPlayer.getView().setLayoutParams(params);
            ThemeManager.setViewSize(glViewWidth, glViewHeight);
            videoPlayer.getView().setVisibility(View.VISIBLE);

            // This threshold is on the product of the screen's width and height. Only at or above
            // it is the corner button repositioned.
            if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight >= 384000) {
                // high resolution
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        DensityUtil.dpToPx(appContext, 28.0F), DensityUtil.dpToPx(appContext, 28.0F));

                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params2.setMargins(
                        (screenWidth - glViewWidth) / 2 + DensityUtil.dpToPx(appContext, 7.0F),
                        0,
                        0,
                        (screenWidth - glViewHeight) / 2 + DensityUtil.dpToPx(appContext, 6.0F));

                cornerButton.setLayoutParams(params2);

            }

            if (FeatureGate.canShowAds(appContext)) {
                RelativeLayout.LayoutParams params2;
                if (VideoEditorApplication.isProVersion()) {
                    params2 = new RelativeLayout.LayoutParams(
                            DensityUtil.dpToPx(appContext, 51.0F), DensityUtil.dpToPx(appContext, 28.0F));
                } else {
                    params2 = new RelativeLayout.LayoutParams(
                            DensityUtil.dpToPx(appContext, 92.0F), DensityUtil.dpToPx(appContext, 38.0F));
                }

                // A screen whose width times height is exactly this value places the mark button
                // top-right; every other screen places it bottom-right.
                if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 153600) {
                    params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params2.setMargins(
                            0,
                            (screenWidth - glViewHeight) / 2 + DensityUtil.dpToPx(appContext, 6.0F),
                            (screenWidth - glViewWidth) / 2 + DensityUtil.dpToPx(appContext, 7.0F),
                            0);
                } else {
                    params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params2.setMargins(
                            0,
                            0,
                            (screenWidth - glViewWidth) / 2 + DensityUtil.dpToPx(appContext, 7.0F),
                            (screenWidth - glViewHeight) / 2 + DensityUtil.dpToPx(appContext, 6.0F));

                }
                watermarkButton.setLayoutParams(params2);
                watermarkButton.setVisibility(View.VISIBLE);
            }

            if (lastViewWidth != 0
                    && mediaDatabase != null) {

                // Zoom values are cleared only for a size change that matters. Widths are compared
                // rounded down to a multiple of 16, so 1080 vs 1072 (both 1072) does not count. A
                // height change of 125 or more counts, and so does either size being square.
                if ((lastViewWidth != glViewWidth || lastViewHeight != glViewHeight)
                        && (lastViewWidth - lastViewWidth % 16 != glViewWidth - glViewWidth % 16
                        || lastViewHeight != glViewHeight && Math.abs(lastViewHeight - glViewHeight) >= 125
                        || glViewWidth == glViewHeight || lastViewWidth == lastViewHeight)) {
                    mediaDatabase.clearClipZoomValue();
                }
            }

            // The container holds only the player view. The editor and toolbar are then brought
            // forward again so they draw over the surface.
            glContainer.removeAllViews();
            glContainer.addView(videoPlayer.getView());

            editorContainer.bringToFront();
            bottomLayout.bringToFront();
            // lastClipType is updated only when the player is rebuilt.
            lastClipType = clipType;
        }

        Logger.logInfo("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + glViewHeight);
        // Records this size as the baseline for the next call's zoom comparison.
        lastViewWidth = glViewWidth;
        lastViewHeight = glViewHeight;
        // Before layout, the view reports 0, so the computed size is used instead.
        horizontalWidth = videoPlayer.getView().getWidth() == 0 ? glViewWidth
                : videoPlayer.getView().getWidth();
        horizontalHeight = videoPlayer.getView().getHeight() == 0 ? glViewHeight
                : videoPlayer.getView().getHeight();

        if (clipManager == null) {
            // The range covers all clips.
            videoPlayer.setClipRange(0, mediaDatabase.getClipArray().size());
            clipManager = new EditorController(this, videoPlayer, uiHandler);

            Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message message = new Message();
            message.what = bNeedTryReInit ? 9 : 8;

            uiHandler.sendMessage(message);

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.logInfo("TimeTag", "onWindowFocusChanged begin");
        Logger.logInfo("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
        canShowDialogs = true;
        if (hasFocus) {

            // This runs once, on the first focus gain. glOrigin* records the container size before
            // any player shrinks it, and modes 0 and 2 scale from it.
            if (firstLayout) {
                firstLayout = false;
                glViewWidth = glContainer.getWidth();
                glViewHeight = glContainer.getHeight();

                glOriginHeight = glViewHeight;
                glOriginWidth = glViewWidth;
                if (videoPlayer != null) {
                    glViewWidth = videoPlayer.getView().getWidth();
                    glViewHeight = videoPlayer.getView().getHeight();
                }
                glSizeInitialized = true;
                Logger.logInfo("EditorActivity", "onWindowFocusChanged glOriginWidth:" + glOriginWidth + " glOriginHeight:" + glOriginHeight);

                // players will be created here
                if (mediaDatabase.getFxThemeU3DEntity() != null
                        && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                    // Themes with id above 1 request the reinit variant of the reset message.
                    changeGlViewSizeDynamic(true);
                }
                else {
                    changeGlViewSizeDynamic(false);
                }

                // auto play, then show the export dialog
                if (VideoEditorApplication.isAutoTest) {
                    currentThemeIndex = 0;
                    if (mediaDatabase.getClipArray().size() > 0) {
                        selectClip(0, false);
                        progressSeekBar
                                .setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                    }

                    // Autoplay starts 3 s after focus. It stops after the total duration plus 5 s,
                    // then shows the export dialog; for a 30000 ms project that is 38 s after
                    // focus. The seek bar max is in seconds.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!videoPlayer.isPlaying()) {
                                togglePlayback(videoPlayer.isPlaying(), true);
                            }
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (videoPlayer.isPlaying()) {
                                        togglePlayback(videoPlayer.isPlaying(), true);
                                    }
                                    clipStartIndex = 1;
                                    Logger.logInfo("showExportDialog", "showExportDialog---99999");
                                    showExportDialog2();
                                }
                            }, mediaDatabase.getTotalDuration() + 5000);
                        }
                    }, 3000);

                }
                // The null check makes the bus listener register only once.
                if (listener == null) {
                    listener = new PlaybackStateListener();
                    registerRefreshEvents();
                }

                if (clipDeleted) {
                    clipDeleted = false;
                    String tip = getString(R.string.draftbox_is_null_tip_revert);
                    DialogUtils.showTipDialog(appContext, tip, new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            dialog.dismiss();
                            return false;
                        }
                    });
                }
            } else if (EditorChooseActivityTab.clipsChanged) {
                EditorChooseActivityTab.clipsChanged = false;
                mediaDatabase.addCameraClipAudio();
                reloadGlView();
            }

            // The flag is cleared on every focus gain, so a change seen during first layout does
            // not cause a second reload.
            EditorChooseActivityTab.clipsChanged = false;

            Logger.logInfo("TimeTag", "onWindowFocusChanged end");

            if (effectListView != null && effectListView.getVisibility() == View.VISIBLE) {
                themeAdapter.setShowEditMark(canShowTip);

                // isCancelled makes the bottom popup appear at most once.
                if (canShowTip && isChangeTheme) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCancelled) {
                                isCancelled = true;
                                showBottomPopup();
                            }
                        }
                    }, 300);
                }
                themeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {

        Logger.logInfo("TimeTag", "EditorActivity.onDestroy begin");
        stopAllServices();
        MediaPin.releasePlayer();

        // The bitmap is static, so it is recycled and nulled to stop a later instance from drawing
        // a recycled bitmap.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        dismissLoading();
        super.onDestroy();
        Logger.logInfo("ClearVideoPath", "EditorActivity.onDestroy");
        // In app state 4, MediaPin is released but not cleared.
        if (AppState.getState() != 4) {
            MediaPin.clear();
        }
        Logger.logInfo("TimeTag", "EditorActivity.onDestroy end");
        unregisterRefreshEvents();
        // unregisterReceiver throws if the receiver was never registered, so the exception is
        // caught and logged.
        try {
            unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (FxConfig.showOutro) {
            // 退出编辑界面时，应该初始化会遮罩广告
            if (BaiDuNativeAdShareDialog.getInstance().isLoaded()) {
                // The ad dialog is initialised only without a valid ad-install reward, without
                // watermark theme setting 1 and outside the pro version.
                if (!UserInfoPrefs.isAdInstallValid(appContext) && AppPrefs.getWatermarkOpenTheme3d(appContext) != 1
                        && !VideoEditorApplication.isProVersion()) {
                    MobclickAgent.onEvent(appContext, "ADS_INCENTIVE_EDITOR_INIT_BAIDU");
                    BaiDuNativeAdShareDialog.getInstance().initAds(appContext, null);
                }
            }
        }
    }
	
	private static final int REQUEST_CODE_MAKE_SELECTION = 4;
    private static final int REQUEST_CODE_DEFAULT = 5;
    private static final int REQUEST_CODE_CURRENT_CLIP = 10;
	
	private void showSelectClipsPopup()
	{
		LinearLayout menuPop = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.popup_select_clips_editor, null);

		RelativeLayout paint_clips = (RelativeLayout) menuPop.findViewById(R.id.rl_paint_clips_editor);
		RelativeLayout select_clips = (RelativeLayout) menuPop.findViewById(R.id.rl_select_clips_editor);
		
		int widthOfPop = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_width);
		int heightOfPop = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_height);
		
		// Each call builds a new popup and replaces the previous reference.
		mSelectClipsPopup = new PopupWindow(menuPop, widthOfPop, heightOfPop,true);
		mSelectClipsPopup.setAnimationStyle(R.style.select_clips_menu_animation);
		mSelectClipsPopup.setFocusable(true);
		mSelectClipsPopup.setTouchable(true);
		mSelectClipsPopup.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the popup on older
		// Android versions.
		mSelectClipsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		OnClickListener clickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.rl_paint_clips_editor:
					{
						MobclickAgent.onEvent(appContext,"CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
						Intent intent = new Intent();
						intent.setClass(appContext, PaintNewClipActivity.class);
						intent.putExtra("type","isFromEditorActivity");
						intent.putExtra("glWidthEditor", glViewWidth);
						intent.putExtra("glHeightEditor", glViewHeight);
						intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
						startActivityForResult(intent,REQUEST_CODE_DEFAULT);
					}
					break;
					case R.id.rl_select_clips_editor:
					{
						// sdCardAvailable is set only when a last path exists and it is not
						// "image/video".
						if(MainActivity.lastPath !=null && !MainActivity.lastPath.equals("image/video"))
							MainActivity.sdCardAvailable = true;
						Intent intent = new Intent();
						intent.setClass(EditorActivity.this, EditorChooseActivityTab.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("serializableImgData", mediaDatabase);
						
						intent.putExtra("type","output");
						intent.putExtra("load_type", "image/video");
						intent.putExtra("bottom_show", "true");
						// Moment mode is passed when square mode is on or videoMode is 1.
						intent.putExtra("momentType",mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1?true:false);
						intent.putExtra("editortype", "editor_video");
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUEST_CODE_MAKE_SELECTION);
					}
					break;
				}
				// The popup closes after either choice.
				mSelectClipsPopup.dismiss();
			}
		};
		
		paint_clips.setOnClickListener(clickListener);
		select_clips.setOnClickListener(clickListener);
	}

	public void selectClip(int index,boolean isplay){
		// Only the upper bound is checked here. If no current clip results, selection falls back
		// to clip 0.
		if(mediaDatabase!=null && index < mediaDatabase.getClipArray().size()) {
			mediaDatabase.setCurrentClip(index);
			currentClip = mediaDatabase.getCurrentClip();
			if(currentClip == null) {
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
			}
			// Services are synced only when not playing.
			if(!isplay){
				syncServices(-1);
			}
			mediaDatabase.isExecution=true;
		}
		
	}

	boolean isBusy;

	private boolean clipEditorOpened;

	boolean exportCompleted;
	int counterE;
	int counterC;
	int exportProgress;


	// A first tap only warns; a second tap within two seconds aborts the export.
	private void stopExport(){
		if(isExporting2) {
			// exportState 1 aborts the muxer's transcoding. State 0 aborts the encoder: the
			// software encoder directly, or the hardware path by ending frame encoding, plus the
			// muxer when hardware muxing is on.
			if(1 == exportState){
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			}else if(0 == exportState){
				if(!FxConfig.forceSoftware){
					Logger.logInfo("JNIMsg", "VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				}else{
					Logger.logInfo("JNIMsg", "hw VideoEncoder.AbortEncode called");
					VideoPlayer.encodeFrameIsNotEnded = false;
					Logger.logInfo("EditorActivity", "Set encodeFrameIsNotEnded----1 = " + VideoPlayer.encodeFrameIsNotEnded);
					if(FxConfig.isPreviewing)
						VideoMuxer.nativeAbortTranscodingRunningInfo();
				}
			}
			isBusy = true;
			MobclickAgent.onEvent(appContext,"OUTPUT_STOP_EXPORTING");
			if(true == FxConfig.needsRedraw)
			{
				// Drops the render thread's last surface and flags a change, so preview rendering
				// does not reuse the export surface.
				HLRenderThread.clearLastSurface();
				HLRenderThread.markSurfaceChanged();
			}
			ExportCrashUtil.getInstance().markExportIdle();
			// Output-mode flags are reset and the dialog is closed only in app state 2. In any
			// other state they are left as they are.
			if (AppState.getState() == 2)
			{	
				VideoPlayer.outPutMode = false;
				VideoPlayer.keepGLView = false;
				FxConfig.resumeOnLoad = false;
				Logger.logInfo("EditorActivity", "Set MyView.outPutMode----2 = " + VideoPlayer.outPutMode);
				isExporting = false;
				if(mExportDialog != null){
					if(mExportDialog.isShowing())
						mExportDialog.dismiss();
				}
				mExportDialog = null;
			}
		} else {
			EdToastUtil.showToast(appContext.getResources().getString(R.string.stop_exporting_video_tip), -1, 1);
			// Opens the two-second window in which a second tap aborts.
			new Thread() {
				public void run() {
					isExporting2 = true;
					try {
						sleep(2000);
						isExporting2 = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}.start();
		}
	}
	
	private void showExportDialog() {
		// A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
		if(mExportDialog==null||!mExportDialog.isShowing()){
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = mLayoutInflater.inflate(R.layout.dialog_export, null);
			if(mExportDialog!=null){
				mExportDialog=null;
			}
			mExportDialog = new ResizableDialog(this,R.style.fade_dialog_style);
			mExportDialog.setContentView(view);  
			exportProgressBar = (SeekBar) view.findViewById(R.id.progressBar1);
			exportProgressBar.setClickable(false);
			// The progress bar only displays progress and cannot be dragged.
			exportProgressBar.setEnabled(false);
			mExportDialog.setCanceledOnTouchOutside(false);
			exportProgressBar.setFocusableInTouchMode(false);
			exportTitleView = (TextView) view.findViewById(R.id.textView1);
	        exportProgressBar.setMax(100);
	        exportProgressBar.setProgress(0);
	        
	        Button ok = (Button) view.findViewById(R.id.bt_dialog_ok);
	        ok.setOnClickListener(new OnClickListener()
	    	{
	            public void onClick(View v)
	            {
	            	stopExport();
	            }
	        });
	        
	        mExportDialog.setOnKeyListener(new Dialog.OnKeyListener() {
					
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    		// Only the first back-key release counts, so a held key does not fire
		    		// stopExport twice.
		    		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		    		{
		    	        if (event.getAction() == KeyEvent.ACTION_UP )
		    	        {
		    	        	stopExport();
		    	        }
		    		}
		    		// Returning false leaves the key unconsumed. setCancelable(false) still keeps
		    		// back from closing the dialog.
		    		return false;
				}
			});
	
	        mExportDialog.setCancelable(false);
	        mExportDialog.show(); 
		}
		
	}
	
	public void saveDraftInBackground() {
		new Thread(){
			public void run() {

				VideoEditorApplication
				.getInstance()
				.getDraftBoxHandler().saveDraft(mediaDatabase);
			}
		}.start();
	
	}
	
	
	private void showDurationBatchDialog()
	{
		if(videoPlayer != null && clipManager != null && mediaDatabase != null)
		{
			LayoutInflater mInflater = LayoutInflater.from(appContext);
			final View view = mInflater.inflate(R.layout.dialog_duration_batch_editor, null);
			final Dialog dialog = new ResizableDialog(appContext, R.style.fade_dialog_style);
			dialog.setContentView(view);
			
			batchType = mediaDatabase.durationBatchType;
			
			mTotalTransDuration = mediaDatabase.getTotalTransDuration();
			int clipNum = mediaDatabase.getClipArray().size();
			int firstClipDuration = 0;
			
			int lengthOfVideoFromPicture = clipNum;
			
			
			// Requires at least one clip, since both get(0) and get(size - 1) are read.
			MediaClip clip = mediaDatabase.getClipArray().get(0);
			if(clip.isAppendClip)
			{
				firstClipDuration = clip.duration;
				lengthOfVideoFromPicture--;
			}
			
			int lastClipDuration = 0;
			clip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size()-1);
			if(clip.isAppendClip)
			{
				lastClipDuration = clip.duration;
				lengthOfVideoFromPicture--;
			}
			int extraClipDuration = firstClipDuration + lastClipDuration;
			String loadingString = appContext.getString(R.string.duration_batch_video_char);
			String mediaTypeString2;
			String preMediaTypeString = loadingString + ": ";
			
			mediaTypeString2 = "s " + appContext.getString(R.string.duration_batch_clip_char);
			
			int totalDuration = mediaDatabase.getTotalDuration();
			
			// Average length per picture clip: picture clips exclude a leading or trailing append
			// clip, and transitions and append-clip time come off the total first. Example: 20000
			// ms total, 2000 ms of transitions, 3000 ms of append clips, 5 picture clips gives
			// 15000 / 5 = 3000 ms.
			batchDuration = Math.round(((totalDuration - mTotalTransDuration - extraClipDuration)/(float)lengthOfVideoFromPicture));
			
			final TextView videoDuration = (TextView) dialog.findViewById(R.id.tv_dialog_duration_title);
			videoDuration.setText(preMediaTypeString + SystemUtility.getTimeMinSecFormt(totalDuration)
					+ " / " + MathUtil.formatOneDecimal(batchDuration/1000f) + mediaTypeString2);
			
			
			final SeekBar seekBar =  (SeekBar) dialog.findViewById(R.id.seekbar_duration_batch);
			
			final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_group);
			switch (mediaDatabase.durationBatchType) {
			case 0:
				group.check(R.id.rb_0);
				break;
			case 1:
				group.check(R.id.rb_1);
				break;
			default:
				break;
			}
			
			final String finalMediaTypeString = mediaTypeString2;
			final String finalPreMediaTypeString = preMediaTypeString;

			final int finalLengthOfVideoFromPicture = lengthOfVideoFromPicture;
			final int finalExtraClipDuration = extraClipDuration;
			RadioGroup.OnCheckedChangeListener checkedListener = new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1)
				{
					switch (arg1) {
					case R.id.rb_0:
						batchType = 0;
						int progressDuration = finalLengthOfVideoFromPicture * batchDuration + mTotalTransDuration
								+ finalExtraClipDuration;
						
						videoDuration.setText(finalPreMediaTypeString + SystemUtility.getTimeMinSecFormt(progressDuration)
								+ " / " + MathUtil.formatOneDecimal(batchDuration/1000f) + finalMediaTypeString);
						// Milliseconds become bar steps, so 3000 ms gives progress 30.
						seekBar.setProgress((int)(batchDuration/1000f * 10));
						break;
					case R.id.rb_1:
						batchType = 1;
						int preferTotalDuration = 0;
						preferTotalDuration = 15 * 1000;
						// The preset targets a 15 s video. Example: 2000 ms of transitions, no
						// append clips, 5 picture clips gives 13000 / 5 = 2600 ms per clip.
						batchDuration = (preferTotalDuration - mTotalTransDuration - finalExtraClipDuration)/finalLengthOfVideoFromPicture;
						// With transitions, a share under 1 s drops their time and splits 15 s
						// evenly. Example: 20 clips and 10000 ms of transitions gives 250 ms, so
						// 15000 / 20 = 750 ms is used instead.
						if(mTotalTransDuration > 0 && batchDuration < 1000)
						{
							batchDuration = 15 * 1000 / finalLengthOfVideoFromPicture;
						}
						videoDuration.setText(finalPreMediaTypeString + SystemUtility.getTimeMinSecFormt(preferTotalDuration)
								+ " / " + MathUtil.formatOneDecimal(batchDuration/1000f) + finalMediaTypeString);
						seekBar.setProgress((int)(batchDuration/1000f * 10));
						break;
					default:
						break;
					}
				}
			};
			
			
			// One step of the bar is a tenth of a second
			seekBar.setMax(100);
			seekBar.setProgress((int)((batchDuration)/1000f * 10));
			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar arg0)
				{
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar arg0)
				{
					// Dragging the bar always switches the mode to custom.
					group.check(R.id.rb_0);
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Progress 0 is raised to 1, so a clip is never shorter than 100 ms.
					if(progress == 0)
					{
						durationProgress = 1;
					}
					else
					{
						durationProgress = progress;
					}
					int progressDuration = 0;
					// Progress counts tenths of a second, so 30 becomes 3000 ms. The bar's maximum
					// of 100 caps custom clips at 10 s.
					batchDuration = durationProgress * 1000/10;
					
					progressDuration = finalLengthOfVideoFromPicture * batchDuration + mTotalTransDuration
							+ finalExtraClipDuration;
					videoDuration.setText(finalPreMediaTypeString + SystemUtility.getTimeMinSecFormt(progressDuration) 
							+ " / " + MathUtil.formatOneDecimal(batchDuration/1000f) + finalMediaTypeString);
				}
			});
			
			// The listener is attached only after the initial group.check, so opening the dialog
			// keeps the computed text and bar position.
			group.setOnCheckedChangeListener(checkedListener);
			
			Button ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
			ok.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					boolean isModifyDuration = false;
					int preferTotalDuration = 0;
					// Custom mode recomputes the total from the chosen per-clip length, e.g. 5 ×
					// 3000 + 2000 + 3000 = 20000 ms.
					if(batchType == 0)
					{
						preferTotalDuration = finalLengthOfVideoFromPicture * batchDuration + mTotalTransDuration
								+ finalExtraClipDuration;
						MobclickAgent.onEvent(appContext,"EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
					}
					else
					{
						preferTotalDuration = 15 * 1000;
						batchDuration = (preferTotalDuration - mTotalTransDuration - finalExtraClipDuration)/finalLengthOfVideoFromPicture;
						// Same 15 s rule as the preset button. A share under 1 s also makes
						// applyBatchDuration give every picture clip one shared transition.
						if(mTotalTransDuration > 0 && batchDuration < 1000)
						{
							batchDuration = 15 * 1000 / finalLengthOfVideoFromPicture;
							isModifyDuration = true;
						}
						MobclickAgent.onEvent(appContext,"EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
					}
					applyBatchDuration(batchDuration, preferTotalDuration, batchType, isModifyDuration);
					// The mode is stored only after the durations are applied, and only when
					// confirmed. Cancel leaves the stored mode unchanged.
					mediaDatabase.durationBatchType = batchType;
					dialog.dismiss();
				}
			});
	
		    Button cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
			cancel.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
	}
	private void openClipEditor()
	{
		if(videoPlayer != null && clipManager != null) {
			clipEditorOpened = true;
			isFirstLaunch = false;
			
			Intent intent = new Intent(appContext, EditorClipActivity.class);
			Bundle bundle = new Bundle();

			bundle.putSerializable("serializableImgData", mediaDatabase);
			// Render time and the clip index under it are passed so the clip editor opens at the
			// current playhead.
			float mRenderTime = videoPlayer.getRenderTime();
			intent.putExtra("editorRenderTime", mRenderTime);
			intent.putExtra("editorClipIndex",clipManager.getClipIndex(mRenderTime));
			intent.putExtra("glWidthEditor", glViewWidth);
			intent.putExtra("glHeightEditor", glViewHeight);
			intent.putExtra("load_type", mediaType);
			intent.putExtra("startType", "tab_duration");
			intent.putExtras(bundle);

			startActivityForResult(intent, REQUEST_CODE_CURRENT_CLIP);
		}
	}

	
	private void applyBatchDuration(int batchDuration, int preferTotalDuration, int type, boolean hasTransition)
	{
		if(clipManager != null && videoPlayer != null)
		{
			// The old length is taken from the timeline first. It falls back to the database total
			// when the timeline reports 0.
			int originDuration = (int)(1000 * clipManager.getTimeline().getTotalDuration());
			
			if(originDuration == 0)
			{
				originDuration = mediaDatabase.getTotalDuration();
			}
			
			ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
			if(clipArray != null)
			{
				MediaClip currentMediaClip = null;
				
				FxTransEntityNew currentTran = null;
				if(hasTransition) 
				{
					currentTran = new FxTransEntityNew();
					int themeID = ThemeManager.getTransId(0);
					currentTran.index = 0;
					currentTran.transId = themeID;
					mediaDatabase.setTR_CURRENT_VALUES(currentTran.transId);
				}
				
				for(int i = 0; i < clipArray.size(); i++)
				{
					currentMediaClip = clipArray.get(i);
					// Only picture clips that are not append clips change. durationTmp is reset so
					// the new duration is the one that counts.
					if(!currentMediaClip.isAppendClip && currentMediaClip.mediaType == VideoEditData.IMAGE_TYPE)
					{
						currentMediaClip.duration = batchDuration;
						currentMediaClip.durationTmp = 0;
						mediaDatabase.isUpDurtion = true;
						if(hasTransition) {
							// Every changed clip references the same transition object.
							currentMediaClip.fxTransEntityNew = currentTran;
						}
					}
				}
			}
			
			// 如果是只有一个片尾曲，那么更新
			if(mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0)
			{
				if(mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1)
				{
					if(mediaDatabase.getSoundList().get(0).isCamera == false && mediaDatabase.getSoundList().get(0).isTheme == true)
					{
						// A theme track that ends within 150 ms of the old end is treated as
						// covering the whole video. It is stretched to the new total.
						if(mediaDatabase.getSoundList().get(0).gVideoEndTime >= originDuration - 150)
						{
							mediaDatabase.getSoundList().get(0).gVideoEndTime = preferTotalDuration;
						}
					}
				}
			}
			
			isFirstLaunch = false;
			// Playback restarts from the beginning, at the first clip's trim start, because clip
			// lengths have changed.
			videoPlayer.setRenderTime(0);
			
			videoPlayer.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
			Logger.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
			Message msg = new Message();
			msg.what = 8;
			uiHandler.sendMessage(msg);
			// Persists the changed database on a background thread.
			saveDraftInBackground();
		}
	}
    
    public void show4kProDialog() {
		MobclickAgent.onEvent(appContext,"EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		String pro = getString(R.string.setting_purchase);
		Dialog dialog = DialogUtils.showTipDialog(
				EditorActivity.this,
				getString(R.string.choose_4k_buypro_title), 
				getString(R.string.choose_4k_buypro_content), 
				true, 
				false, 
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(appContext,"EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
						VideoEditorApplication.openPurchasePage(appContext, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
					}
				}, 
				new OnClickListener(){
					@Override
					public void onClick(View v) {
						VideoEditorApplication.exitActivity(EditorActivity.this);
					}
				},
				new Dialog.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Any key event on the dialog cancels the purchase. Returning false still
						// lets the dialog handle the key.
						VideoEditorApplication.exitActivity(EditorActivity.this);
						return false;
					}
				},
				false);
		Button okButton =	(Button) dialog.findViewById(R.id.bt_dialog_ok);
		okButton.setText(pro);
		Button cancleButton = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancleButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	
    }


	@Override
	public void onStart2(Object mSiteInfoBean) {
		SiteInfoBean bean = (SiteInfoBean) mSiteInfoBean;
		if(bean!=null){
			// Bean progress is divided by 10, so 550 is posted as 55.
			int itemProgress = (int) bean.getProgress()/10;
			Message message = downloadHandler.obtainMessage();
			// materialID must be numeric; parseInt throws on anything else.
			message.getData().putInt("materialID", Integer.parseInt(bean.materialID));
			message.getData().putInt("process", itemProgress);
			message.what = 5;
			downloadHandler.sendMessage(message);
		}
	}

	@Override
	public synchronized void onError2(Exception error, String message, Object mSiteInfoBean) {
		SiteInfoBean bean = (SiteInfoBean) mSiteInfoBean;
		if(bean!=null){
			// The bean is marked with state 6 before being handed to downloadHandler.
			bean.state = 6;
			Bundle data = new Bundle();
			data.putString("msg", message);
			data.putSerializable("item", bean);
			Message msg = Message.obtain();
			msg.setData(data);
			msg.what = 3;
			downloadHandler.sendMessage(msg);
		}
	}

	@Override
	public void onFinish(Object mSiteInfoBean) {
		SiteInfoBean bean = (SiteInfoBean) mSiteInfoBean;
		String sFileName = bean.sFileName;
		String fullPath = bean.sFilePath + File.separator + sFileName;
		String sizeFilePath = fullPath + ".size";
		// The download length is reset before completion is posted.
		bean.downloadLength = 0 ;
		Bundle data = new Bundle();
		data.putInt("materialID", Integer.parseInt(bean.materialID));
		Message msg = Message.obtain();
		msg.setData(data);
		msg.what = 4;
		downloadHandler.sendMessage(msg);
	
	}
    private int menuIndex;
    private int fixedDuration;

    private void dismissLoading() {
        try {
            // The dialog is left alone once the activity is finishing. Any exception from the
            // dialog is only logged.
            if (this != null && !isFinishing()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        try {
            if (this != null && !isFinishing()) {
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkU3dEffect() {
        canShowTip = false;
        // Only themes with an id above 1 are checked. The result is true if any theme text entry
        // is a title (type 3) or an ending (type 4); it is also stored in canShowTip.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            for (SlideTextInfo i : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (i.type == 3) {//主题名称
                    canShowTip = true;
                } else if (i.type == 4) {//结尾
                    canShowTip = true;
                }
                if (canShowTip) {
                    break;
                }
            }
        }
        return canShowTip;
    }

    private void initMusicViews() {
        musicNewLayout = (RelativeLayout) findViewById(R.id.ln_editor_music_new);

        addMusicLayout = (LinearLayout) findViewById(R.id.ln_click_add_music);
        mSoundLayout = (LinearLayout) findViewById(R.id.ln_click_replace_music);
        deleteMusicLayout = (RelativeLayout) findViewById(R.id.rl_delete_music);
        mSoundNameText = (TextView) findViewById(R.id.tv_music_name);
        mSoundDurationText = (TextView) findViewById(R.id.tv_music_duration);

        OnClickListener clickListener1 = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ln_click_add_music:
                        openMusicPicker();
                        break;
                    case R.id.ln_click_replace_music:
                        openMusicPicker();
                        break;
                    case R.id.rl_delete_music:

                        AnalyticsHelper.logEventWithParams("点击删除已添加配乐", new JSONObject());

                        if (clipManager == null || videoPlayer == null) {
                            return;
                        }

                        // Playback is paused before the sound list changes.
                        if (videoPlayer.isPlaying()) {
                            togglePlayback(videoPlayer.isPlaying(), true);
                        }

                        if (mediaDatabase.getSoundList() != null) {
                            // The first sound entry is removed, then camera-clip audio is updated
                            // and the player's audio reloaded from the database.
                            mediaDatabase.getSoundList().remove(0);
                            mediaDatabase.upCameraClipAudio();
                            clipManager.setMediaDatabase(mediaDatabase);
                        }
                        // Switch the panel back to the "add music" state.
                        addMusicLayout.setVisibility(View.VISIBLE);
                        mSoundLayout.setVisibility(View.GONE);
                        mSoundDurationText.setVisibility(View.GONE);
                        deleteMusicLayout.setVisibility(View.GONE);

                        if (musicTipLayout.getVisibility() == View.VISIBLE) {
                            musicTipLayout.setVisibility(View.GONE);
                        }

                        saveDraftInBackground();
                        break;
                }
            }
        };

        addMusicLayout.setOnClickListener(clickListener1);
        mSoundLayout.setOnClickListener(clickListener1);
        deleteMusicLayout.setOnClickListener(clickListener1);
    }

    private void openMusicPicker() {

        AnalyticsHelper.logEventWithParams("点击添加配乐", new JSONObject());

        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_MUSIC");

        isExporting2 = true;

        // Static flag, so the change is visible to every instance of this activity.
        isFirstLaunch = false;

        // Clears the volume view. The cast selects the SoundEntity overload for the null argument.
        updateSoundVolumeView((SoundEntity) null);
        Intent intent = new Intent(appContext,
                MusicActivityNew.class);
        // The same code 12 is sent as request code, as extras and to startActivityForResult.
        intent.putExtra("REQUEST_CODE", 12);
        intent.putExtra("RESULT_CODE", 12);
        intent.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(intent, 12);
    }

    private void showThemeTitleDialog() {
        // Nothing to edit without a player or a theme entity, or while both scale factors are
        // negative.
        if (videoPlayer == null || mediaDatabase.getFxThemeU3DEntity() == null || (scaleX < 0 && scaleY < 0))
            return;
        if (videoPlayer.isPlaying()) {
            releasePlayer();
        }
        SlideTextInfo slideTextInfoTitle = null;
        SlideTextInfo slideTextInfoTail = null;
        // If several entries share a type, the last one wins.
        for (SlideTextInfo i : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
            if (i.type == 3) {
                slideTextInfoTitle = i;
            } else if (i.type == 4) {
                slideTextInfoTail = i;
            }
        }
        // The original flags are captured so that only real changes are written back and trigger a
        // reload.
        final boolean oldStartFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
        final boolean oldEndFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
        final SlideTextInfo finalSlideTextInfoTitle = slideTextInfoTitle;
        final SlideTextInfo finalSlideTextInfoTail = slideTextInfoTail;
        OnClickListener okListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needReloadClip = false;
                boolean needRecordImgAnim = false;
                // The dialog returns its values in the tag: [0] title text, [1] ending text, [2]
                // start-animation flag, [3] end-animation flag.
                Object[] obj = (Object[]) v.getTag();
                if (finalSlideTextInfoTitle != null) {
                    boolean startFlag = (boolean) obj[2];
                    if (oldStartFlag != startFlag) {//开始动画更改
                        mediaDatabase.getFxThemeU3DEntity().clipStartFlag = startFlag;
                        needRecordImgAnim = true;
                    }
                    String title = obj[0].toString();
                    if (!title.equals(finalSlideTextInfoTitle.textTitle)) {
                        finalSlideTextInfoTitle.textTitle = title;
                        // A changed text is re-rendered into the theme's title image before the
                        // clip is reloaded.
                        BitmapUtils.renderTextTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, finalSlideTextInfoTitle);
                        mediaDatabase.themeTitle = title;
                        needReloadClip = true;
                    }
                }
                if (finalSlideTextInfoTail != null) {
                    boolean endFlag = (boolean) obj[3];
                    if (oldEndFlag != endFlag) {//结尾动画更改
                        mediaDatabase.getFxThemeU3DEntity().clipEndFlag = endFlag;
                        needRecordImgAnim = true;
                    }
                    String tail = obj[1].toString();
                    if (!tail.equals(finalSlideTextInfoTail.textTitle)) {
                        finalSlideTextInfoTail.textTitle = tail;
                        BitmapUtils.renderTextTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, finalSlideTextInfoTail);
                        mediaDatabase.themeTail = tail;
                        needReloadClip = true;
                    }
                }
                // initThemeU3DClipTitle runs only when an animation flag changed, and is told
                // whether the text also changed. Any change rewinds to the trim start of the first
                // clip before message 47 is sent.
                if (needReloadClip || needRecordImgAnim) {
                    if (needRecordImgAnim) {
                        mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), needReloadClip);
                    }
                    filterChanged = true;
                    videoPlayer.setRenderTime(0f);
                    videoPlayer.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
                    uiHandler.sendEmptyMessage(47);
                    MobclickAgent.onEvent(appContext, "THEME_TITLE_CHANGED");
                }
            }
        };

        String dialogTitle = null;
        // A text stays null for the dialog unless its entry exists and has a positive width/height
        // ratio; a null textTitle is shown as an empty string.
        if (slideTextInfoTitle != null && slideTextInfoTitle.textWhRatio > 0) {
            dialogTitle = slideTextInfoTitle.textTitle == null ? "" : slideTextInfoTitle.textTitle;
        }
        String dialogTail = null;
        if (slideTextInfoTail != null && slideTextInfoTail.textWhRatio > 0) {
            dialogTail = slideTextInfoTail.textTitle == null ? "" : slideTextInfoTail.textTitle;
        }


        MobclickAgent.onEvent(appContext, "CLICK_THEME_TITLE");
        showThemeTitleEditDialog(appContext, okListener, null, dialogTitle, dialogTail, oldStartFlag, oldEndFlag);
    }

    /**
     * The theme's opening and ending titles with their animation switches; a null text hides its
     * row. Ok hands okListener a view whose tag is {title, tail, startFlag, endFlag}.
     */
    private Dialog showThemeTitleEditDialog(Context context, final OnClickListener okListener, final OnClickListener cancelListener,
                                            String title, String tail, boolean startFlag, boolean endFlag) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_theme_title);
        final EditText titleEdit = (EditText) dialog.findViewById(R.id.et_theme_title);
        final EditText tailEdit = (EditText) dialog.findViewById(R.id.et_theme_tail);
        final android.widget.CheckBox startBox = (android.widget.CheckBox) dialog.findViewById(R.id.cb_theme_title_anim);
        final android.widget.CheckBox endBox = (android.widget.CheckBox) dialog.findViewById(R.id.cb_theme_tail_anim);
        titleEdit.setText(title == null ? "" : title);
        tailEdit.setText(tail == null ? "" : tail);
        startBox.setChecked(startFlag);
        endBox.setChecked(endFlag);
        titleEdit.setVisibility(title == null ? View.GONE : View.VISIBLE);
        startBox.setVisibility(title == null ? View.GONE : View.VISIBLE);
        tailEdit.setVisibility(tail == null ? View.GONE : View.VISIBLE);
        endBox.setVisibility(tail == null ? View.GONE : View.VISIBLE);
        dialog.findViewById(R.id.bt_dialog_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(new Object[]{titleEdit.getText().toString(), tailEdit.getText().toString(),
                        startBox.isChecked(), endBox.isChecked()});
                dialog.dismiss();
                okListener.onClick(v);
            }
        });
        dialog.findViewById(R.id.bt_dialog_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 显示底部弹窗
     */
    public void showBottomPopup() {
        // 是否能够显示
        if (AppPrefs.canShowTitleGuide(appContext)) {
            // Playback is paused before the guide popup covers the screen.
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                togglePlayback(videoPlayer.isPlaying(), true);
            }
            TitleGuidePopup popupWindow = new TitleGuidePopup(appContext);
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void remove(View view) {
        if (shareDialogView != null) {
            shareDialogView.dismiss();
        }
    }

    private void setupDurationSlider() {
        if (videoPlayer == null || clipManager == null || mediaDatabase == null) {
            return;
        }

        batchType = mediaDatabase.durationBatchType;
        mTotalTransDuration = mediaDatabase.getTotalTransDuration();
        int menuTotal = mediaDatabase.getClipArray().size();

        // 开头附加片段的时长
        int headNoMenuDuration = 0;
        int startIndex = 0;
        int totalReduce = 0;

        MediaClip startClip = mediaDatabase.getClipArray().get(0);
        if (startClip.isAppendClip) {
            headNoMenuDuration = startClip.duration;
            startIndex = 1;
            totalReduce += 1;
        }

        // 结尾附加片段的时长
        int endNoMenuDuration = 0;
        MediaClip endClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (endClip.isAppendClip) {
            endNoMenuDuration = endClip.duration;
            totalReduce += 1;
        }

        int curMenuSize = menuTotal - totalReduce;

        int noMenuSourceTotalDuration = 0;
        int noMenuCount = 0;

        // Walks only the clips between the optional head and tail append clips. Each mediaType 0
        // clip keeps its own length and counts toward fixedDuration instead of the batch duration;
        // its trimmed length is used only when it lies strictly between 0 and the full duration.
        for (int i = startIndex; i < curMenuSize + startIndex; i++) {

            MediaClip clip = mediaDatabase.getClipArray().get(i);

            if (clip.mediaType == 0) {
                int clipDuration = clip.getTrimEndTime() - clip.getTrimStartTime();

                if (clipDuration > 0 && clipDuration < clip.duration) {
                    noMenuSourceTotalDuration += clipDuration;
                } else {
                    noMenuSourceTotalDuration += clip.duration;
                }

                noMenuCount = noMenuCount + 1;
            }
        }

        // Number of clips whose duration the batch setting controls; every other slot is already
        // covered by fixedDuration.
        menuIndex = curMenuSize - noMenuCount;

        fixedDuration = headNoMenuDuration + endNoMenuDuration + noMenuSourceTotalDuration;

        int total = mediaDatabase.getTotalDuration();

        int animTotal = (int) (clipManager.getTimeline().getTotalDuration() * 1000);

        // Per-clip share of the remaining time, spread over the editable clips only. Example: 5
        // clips with append clips of 2000 ms at both ends and one 3000 ms trimmed video in between
        // give menuIndex 2 and fixedDuration 7000; with total 15000 and transitions 1000 this is
        // round(7000 / 2) = 3500 ms.
        batchDuration = Math.round((float) (total - mTotalTransDuration - fixedDuration) / menuIndex);

        // Marker geometry is scaled from a 1080 px wide layout. At screenWidth 1080 the bubble is
        // 119 x 76 px, the track starts at 96 px, and each of the 100 progress steps is 786 / 100
        // = 7.86 px.
        int markerWidth = EditorActivity.screenWidth * 119 / 1080;
        int markerHeight = EditorActivity.screenWidth * 76 / 1080;
        int markerTop = EditorActivity.screenWidth * 30 / 1080;
        int markerLengthStart = EditorActivity.screenWidth * 96 / 1080;
        int markerLengthEnd = EditorActivity.screenWidth * 786 / 1080;
        markerParams = new RelativeLayout.LayoutParams(markerWidth, markerHeight);
        markerParams.topMargin = markerTop;

        gifLayout = (LinearLayout) findViewById(R.id.move_layout);
        gifText = (TextView) findViewById(R.id.select_duration_textview);
        gifText.setText(MathUtil.formatOneDecimal((float) (batchDuration / 1000.0f)) + "s");

        lastPosition = markerLengthEnd / 100f;
        // Slider position in tenths of a second, capped at 100 (10 s). Example: 3500 ms gives
        // progress 35 and a bubble left margin of 35 * 7.86 + 96 = 371 px.
        int progress = (int) (batchDuration / 1000f * 10);
        if (progress >= 100) {
            progress = 100;
        }
        markerParams.leftMargin = (int) (progress * lastPosition) + markerLengthStart;
        gifLayout.setLayoutParams(markerParams);

        durationSeekBar = (SeekBar) findViewById(R.id.seekbar_duration_bottom);
        TextView seekText = (TextView) findViewById(R.id.seek_text_2);

        durationSeekBar.setMax(100);

        durationSeekBar.setProgress(progress);
        durationSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                JSONObject object = new JSONObject();
                try {
                    object.put("时长", MathUtil.formatOneDecimal((float) (batchDuration / 1000.0f)) + "s");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AnalyticsHelper.logEventWithParams("确认时长", object);

                if (batchType == 0) {
                    // The 101 marker means the slider reached its end: 10 s per clip is applied
                    // first, then the dialog lets the user type any value.
                    if (durationProgress >= 101) {
                        durationProgress = 100;
                        int result = durationProgress * 1000 / 10 * menuIndex
                                + mTotalTransDuration + fixedDuration;
                        applyBatchDuration(batchDuration, result,
                                batchType, false);
                        mediaDatabase.durationBatchType = batchType;
                        showDurationDialog();
                        return;
                    }
                    int result = menuIndex * batchDuration + mTotalTransDuration + fixedDuration;

                    MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                    applyBatchDuration(batchDuration, result, batchType, false);
                    mediaDatabase.durationBatchType = batchType;

                } else {
                    // This branch fits the whole video into a fixed 15000 ms, with integer
                    // division rather than the rounding used at setup. Example: 10 clips with 6000
                    // ms of transitions give 900 ms; because that is under 1000 ms and transitions
                    // exist, each clip gets 15000 / 10 = 1500 ms and notSame is set.
                    boolean notSame = false;
                    int result = 15000;
                    batchDuration = (result - mTotalTransDuration - fixedDuration) / menuIndex;

                    if (mTotalTransDuration > 0) {
                        if (batchDuration < 1000) {
                            batchDuration = 15000 / menuIndex;
                            notSame = true;
                        }
                    }

                    MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                    applyBatchDuration(batchDuration, result, batchType,
                            notSame);
                    mediaDatabase.durationBatchType = batchType;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Progress 0..99 maps to 0.1..10.0 s per clip in 0.1 s steps (durationProgress
            // 1..100). Progress 100 sets durationProgress to the 101 marker and 10 s without
            // moving the bubble; releasing there opens the custom duration dialog.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                progressSeekBar.setProgress(0.0f);
                if (progress <= 99) {
                    durationProgress = progress + 1;
                    batchDuration = durationProgress * 1000 / 10;
                    int result = menuIndex * batchDuration + mTotalTransDuration + fixedDuration;
                    totalTimeText.setText(SystemUtility.getTimeMinSecFormt(result));
                    markerParams.leftMargin = (int) (progress * lastPosition) + markerLengthStart;
                    gifLayout.setLayoutParams(markerParams);
                    gifText.setText(MathUtil.formatOneDecimal((float) (batchDuration / 1000.0f)) + "s");
                } else {
                    durationProgress = 101;
                    batchDuration = 10000;
                    int result = menuIndex * batchDuration + mTotalTransDuration + fixedDuration;
                    totalTimeText.setText(SystemUtility.getTimeMinSecFormt(result));
                    gifText.setText(MathUtil.formatOneDecimal((float) (batchDuration / 1000.0f)) + "s");
                }
            }
        });
    }

    protected void showDurationDialog() {
        final Dialog dialog = DialogUtils.createDurationDialog(this, null, null);

        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        ImageView ivMinus = (ImageView) dialog.findViewById(R.id.iv_minus);
        ImageView ivPlus = (ImageView) dialog.findViewById(R.id.iv_plus);

        Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);

        // Starts at the end-of-track value so that OK can move the slider back in step with the
        // typed value.
        durationProgress = 100;
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float duration;
                // An empty field or a lone "." counts as 10 s. Any other value must be from 0.1 to
                // 3600 s, or a toast is shown and the dialog stays open.
                if (TextUtils.isEmpty(editText.getText().toString()) || editText.getText().toString().trim().equals(".")) {
                    duration = 10;
                } else {
                    duration = Float.parseFloat(editText.getText().toString());
                }
                Logger.logError("EditorActivity", "onClick duration为" + duration);
                if (duration > 3600 || duration < 0.1f) {
                    EdToastUtil.showToast(com.jalvomex.editor.slideshow.R.string.dialog_duration_more_setting_tip);
                    return;
                }
                // The typed seconds are truncated to tenths. Example: 2.55 s gives
                // durationProgress 25, which is 2500 ms per clip.
                durationProgress = (int) (duration * 10);
                batchDuration = durationProgress * 1000 / 10;
                int result = menuIndex * batchDuration + mTotalTransDuration + fixedDuration;

                applyBatchDuration(batchDuration, result, batchType, false);
                mediaDatabase.durationBatchType = batchType;

                totalTimeText.setText(SystemUtility.getTimeMinSecFormt(result));

                gifText.setText(MathUtil.formatOneDecimal((float) (batchDuration / 1000.0f)) + "s");

                // The slider is synced only while the value fits its range. 101 (10.1 s) lands on
                // the end position 100; longer durations leave the slider where it is.
                if (durationProgress <= 101) {
                    durationSeekBar.setProgress(durationProgress - 1);
                }

                dialog.dismiss();
            }
        });
        ivMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Float duration;
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    duration = Float.parseFloat(editText.getText().toString());
                } else {
                    duration = 10F;
                }
                // Decrements only from 1.2 upward, so the minus button never takes the value below
                // 0.2. The plus button has no cap; OK enforces the 3600 s limit.
                if (duration >= 1.2f) {
                    duration--;
                    editText.setText(String.valueOf(duration));
                }

            }
        });
        ivPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Float duration;
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    duration = Float.parseFloat(editText.getText().toString());
                } else {
                    duration = 10F;
                }
                duration++;
                editText.setText(String.valueOf(duration));
            }
        });
    }

    private void selectFirstTab() {
        isHighQuality = true;
        currentTab = 0;
        firstTabButton.setTextColor(appContext.getResources().getColor(com.jalvomex.editor.slideshow.R.color.theme_color));
        presetTimeRadio.setTextColor(appContext.getResources().getColor(com.jalvomex.editor.slideshow.R.color.toolbox_edit_text_color));
        presetMusicRadio.setTextColor(appContext.getResources().getColor(com.jalvomex.editor.slideshow.R.color.toolbox_edit_text_color));
        editRadio.setTextColor(appContext.getResources().getColor(com.jalvomex.editor.slideshow.R.color.toolbox_edit_text_color));

        switchPanel(0, true);

        firstTabButton.setChecked(true);
        // Slides the tab indicator from its last position to the first tab. fillAfter keeps it
        // there, and currentFrame is updated so the next slide starts from this spot.
        TranslateAnimation slider = new TranslateAnimation(currentFrame,
                modeRadioGroup.getChildAt(0).getLeft(), 0, 0);
        slider.setInterpolator(new AccelerateDecelerateInterpolator());
        slider.setDuration(getResources().getInteger(
                com.jalvomex.editor.slideshow.R.integer.slider_anim_duration));
        slider.setFillAfter(true);
        indicatorView.startAnimation(slider);
        currentFrame = modeRadioGroup.getChildAt(0).getLeft();
    }

    private void emptyStub() {
    }

    // Hides the play button while an export runs and shows it otherwise.
    private void updatePlayButton() {
        playButton.setVisibility(isExporting ? View.GONE : View.VISIBLE);
    }

    // Drops the cached theme state before the project is handed to the controller again.
    private void prepareMediaReset() {
        ThemeManager.reset();
    }

    // The seek bar holds the clip list and the total length, both taken from the project.
    private void updateTimeline() {
        progressSeekBar.setList(mediaDatabase);
        progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
    }

    // Refreshes the music panel when it is the current one.
    private void updateMusicState(boolean show) {
        if (panelMode == 2) {
            switchPanel(2, show);
        }
    }

    // Shares the app link; the share unlocks the holiday theme.
    private void unlockThemeByShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, getString(R.string.share_facebook_unlock)));
    }
}
