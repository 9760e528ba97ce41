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
import com.jalvomex.editor.slideshow.adapter.ItemListAdapter;
import com.jalvomex.editor.slideshow.adapter.SlidingThemeFilterTransAdapter;
import com.jalvomex.editor.slideshow.audio.BadgeNotifier;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener2;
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

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {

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
	public static String[] transitionNames = {
			  
				"OUTPUT_TRANS_NONE",				
				"OUTPUT_TRANS_CLOCK", 
				"OUTPUT_TRANS_IRIS_INOUT",
				"OUTPUT_TRANS_DISSOLUTION", 
				"OUTPUT_TRANS_SHUTTERS",
				"OUTPUT_TRANS_DISSOLVE",
				"OUTPUT_TRANS_REDUCE",
				"OUTPUT_TRANS_RIGHT",
				"OUTPUT_TRANS_WHITE",
				"OUTPUT_TRANS_BLACK",
    };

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

	 public static Intent launchIntent = null;

	 /**
	  * Being static, this value and firstEnter carry over to the next EditorActivity created in
	  * the same process. Reset them explicitly if a fresh start is needed.
	  */
	 public static int currentToolIndex = 0;
	 public static int exportHeight2 = 0;
	 public static boolean firstEnter = true;

	 private int editorState;
	 
	 private RadioGroup modeRadioGroup;
	 private RelativeLayout musicNewLayout;
	 private LinearLayout addMusicLayout;
	 private LinearLayout mSoundLayout;
	 private RelativeLayout deleteMusicLayout;
	 private TextView mSoundNameText;
	 private TextView mSoundDurationText;
	 private HorizontalListView clipListView;
	 private SlidingThemeFilterTransAdapter clipListAdapter;
	 private HorizontalListView advanceList;
	 private EffectAdapter effectAdapter;
	 private String mediaType;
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
	 private Handler uiHandler;
	 private boolean busy;
	 private HorizontalListView effectListView;
	 private SlidingThemeFilterTransAdapter themeAdapter;
	 private Button actionButton;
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
	 int glWidth;
	 int glHeight;
	 private final String TAG;
	 private AudioClipService audioClipService;
	 private VoiceClipService voiceClipService;
	 private FxSoundService fxSoundService;
	 private int currentFrame;
	 private VideoPlayer videoPlayer;
	 private int initialPosition;
	 public boolean isActivityVisible;
	 private boolean isFxLoading;
	 private float lastPosition;
	 private int selectedFxIndex;
	 private String[] fxLabels;
	 private String[] advanceClickEvents;
	 private EditorController clipManager;
	 private boolean hasChanges2;
	 private MediaDatabase mediaDatabase;
	 private MediaClip currentClip;
	 private int clipStartIndex;// 入点
	 private int clipEndIndex;// 出点
	 private String mSingleClipFlag;
	 private PowerManager.WakeLock wakeLock;
	 private float curPlayTime;
	 private float lastSeekTime;// 最后seeking的时间
	 private float mPendingDuration;
	 private int curClipIndex;
	 private boolean isDragging;
	 private boolean initialized;
	 private boolean fromEditorChoose;
	 private String themeName;
	 private int ordinal;
	 private boolean canShowDialogs;
	 private boolean ignoreToolClicks;
	 private BadgeNotifier exportNotifier;
	private int applyThemeId;
	Dialog progressDialog;
	private boolean isAdShown;
	private int currentTab;

	private boolean exportEnabled;
	
	private boolean clipDeleted;
	
	private boolean isCancelled;
	
	private boolean isHighQuality;
	
	private int exportWidth;
	private int exportHeight;
	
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
	
	private boolean filterChanged;
	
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
	private ItemListAdapter itemListAdapter;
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
	
}
