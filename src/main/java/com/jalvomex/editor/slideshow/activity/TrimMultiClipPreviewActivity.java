/*
 * Previews a list of time ranges from one video as a single continuous timeline, then passes a
 * range to ShareActivity for export. Clips come from VideoEditorApplication.trimClipList or the
 * "clipList" extra, and the video comes from the "playlist" extra or an ACTION_VIEW uri. A surface
 * callback prepares either the default player or a VLC-based one. Player callbacks and seek bar
 * moves become Handler messages handled on the UI thread. A 50 ms timer thread reads the position,
 * jumps from each clip's end to the next clip's start and posts progress, sharing clipIndex and
 * clipOffset with the handler.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.MSeekbarNew;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.MathUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;
import org.xvideo.videoeditor.database.MediaClipTrim;

/**
 * The activity is itself every player listener, so prepareMediaPlayer can register this one object
 * for all callbacks.
 */
public class TrimMultiClipPreviewActivity extends BaseActivity
		implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
		AbsMediaPlayer.OnBufferingUpdateListener,
		AbsMediaPlayer.OnCompletionListener,
		AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener,
		AbsMediaPlayer.OnProgressUpdateListener,
		AbsMediaPlayer.OnVideoSizeChangedListener

{

	private static String TAG = "TrimClipPreviewActivity";
	private static String EXTRA_PATH = "path";
	/**
	 * Set to the latest created activity in onCreate; nothing in this class clears it.
	 */
	public static TrimMultiClipPreviewActivity instance = null;
	/**
	 * Built in initMessageHandler during onCreate on the UI thread, so player callbacks and timer
	 * ticks sent here are handled on that thread.
	 */
	private Handler messageHandler;

	private Toolbar toolbar;
	File exportDir;
	File cacheDir;
	private String inputPath;
	private boolean prepared;
	private String sourceName;
	private String editorType;
	private Context context;
	private Button playButton;
	private RelativeLayout seekbarLayout;
	private MSeekbarNew seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private int trimStart;
	private int trimEnd;
	/**
	 * 导出视频裁剪起始时间
	 */
	private int exportStart;
	/**
	 * 导出视频裁剪时展时间
	 */
	private int trimDuration;
	private int lastPosition;

	private ArrayList<String> inputPathList = new ArrayList<String>();


	private SurfaceView defSurfaceView, vlcSurfaceView;
	private SurfaceHolder defHolder, vlcHolder;

	private boolean ready = false;
	private AbsMediaPlayer mediaPlayer = null;
	private ArrayList<String> playlist = null;
	/**
	 * Index into playlist of the video being played; stays -1 until parseIntent sets it.
	 */
	private int selectedIndex = -1;
	/**
	 * Set when the prepared message arrives; startPlaybackIfReady waits for it.
	 */
	private boolean mediaReady = false;
	/**
	 * Keeps the prepared message from restarting playback more than once; cleared when the player
	 * is destroyed or an export finishes, so the next prepare starts again from clipIndex.
	 */
	private boolean started = false;
	private int currentPosition = -1;
	/**
	 * Length of the whole source file in ms, taken from the first positive prepared duration; -1
	 * until then. It is not the sum of the clips.
	 */
	private int duration = -1;
	/**
	 * Passed to fitVideoToView; mode 0 keeps the video's own aspect ratio.
	 */
	private int scaleMode = 0;

	private String outputPath = null;
	private ArrayList<MediaClipTrim> clips = null;
	/**
	 * Sum of all clip durations; the seek bar maximum and the upper cap for timeline progress.
	 */
	private int totalDuration = 0;
	private Timer progressTimer = null;
	private ProgressTimerTask positionTask = null;
	/**
	 * Used both as the tick interval and as the lead time for switching clips before a clip's
	 * endTime.
	 */
	private final int timerPeriod = 50;
	/**
	 * clipIndex is the clip now playing; clipOffset is the combined timeline ms of the clips
	 * before it, so timeline progress = clipOffset + (position - clip.startTime).
	 */
	private int clipIndex = 0;
	private int clipOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoEditorApplication.getInstance().currentData = null;
		Tools.init();
		setContentView(R.layout.trim_clip_preview_activity);
		context = this;
		instance = this;
		// The application-wide list wins; the intent extra is read only when that list is null.
		clips = VideoEditorApplication.trimClipList;
		if (clips == null) {
			clips = (ArrayList<MediaClipTrim>) getIntent().getSerializableExtra("clipList");
		}
		if (clips == null) {
			EdToastUtil.showToast(context.getResources().getString(R.string.no_add_video_trim_clip_toast), -1, 1);
			finish();
			return;
		}
		// Must run before initSeekBar, which writes this total into its label; durations 3000,
		// 5000 and 4000 give 12000.
		for (int i = 0; i < clips.size(); i++) {
			totalDuration += clips.get(i).duration;
		}
		initSeekBar();
		initViews();
		initMessageHandler();
		parseIntent();
		// parseIntent may call finish but onCreate keeps running, so the empty playlist is checked
		// again here before the surfaces read it.
		if (playlist == null || playlist.size() == 0) {
			finish();
			return;
		}
		// Set up only after parseIntent, because the surface callbacks read
		// playlist.get(selectedIndex).
		initSurfaceViews();
		String uri = playlist.get(selectedIndex);
		Logger.logInfo("cxs", "uri=" + uri);
		// Passing false lets the file extension alone choose which surface is shown.
		updateSurfaceVisibility(uri, false);
		//umeng push sdk初始化
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
	}

	/**
	 * Estimates the space the export needs, checks free space on the current storage (and the
	 * other one if two exist), builds the output path and starts ShareActivity with the export
	 * range.
	 */
	private void exportTrimmedClip() {
		long videoSize = FileUtil.getFileSize(inputPath);
		// Scales the source size by the kept fraction plus 10%: a 104857600-byte file with trimEnd
		// - trimStart = 30000 of duration 60000 gives 57671680 bytes, then 56320 KB below.
		long neNeed = (long) (1.1 * videoSize * ((trimEnd - trimStart) * 1.0f / duration));
		neNeed = neNeed / 1024;// 获得大小KB
		int flag = 0;
		// Flag 2 is the second storage and flag 1 the first; Tools.getFreeSpaceKb takes the same
		// flag.
		if(VideoEditorApplication.isSecondSdCard()){
			flag=2;
		}else{
			flag=1;
		}

		long sdAvailable = Tools.getFreeSpaceKb(flag);
		Tools.logSpaceInfo(sdAvailable, neNeed, 0, 0, videoSize / 1024);

		// 比较sd卡可用空间和源视频大小
		if (neNeed > sdAvailable) {
			// With two storages the other one is checked. Flag 1 pairs with storeType 1 and
			// Tools.getFreeSpaceKb(2); otherwise storeType 0 and Tools.getFreeSpaceKb(1). If that one is also short, a toast
			// is shown and nothing is exported.
			if (VideoEditorApplication.hasTwoSdCards) {

				int storeType = 1;
				long reserveNeedH = 0;
				if (flag == 1) {
					reserveNeedH = Tools.getFreeSpaceKb(2);
				} else {
					storeType = 0;
					reserveNeedH = Tools.getFreeSpaceKb(1);
				}

				if (neNeed >= reserveNeedH) {
					String str0 = "Have two sd card~"
							+ getResources().getString(R.string.noenough_space_ex)
							+ ", "
							+ getResources().getString(R.string.noenough_space_ex_need)
							+ " " + neNeed + " KB, "
							+ getResources().getString(R.string.noenough_space_ex_cur)
							+ " " + reserveNeedH + " KB ";
					MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:"
							+ android.os.Build.MODEL + ":" + str0);
					EdToastUtil.showToast(str0, -1, 6000);
					return;
				}

				// There is room on the other storage, so the user is asked to switch, and the
				// method goes on to build the output path and export.
				EditorActivity.switchExportStorage(this,
						storeType == 1 ? R.string.export_not_enough_space_change_config_tip_sd_udisk
								: R.string.export_not_enough_space_change_config_tip_udisk_sd,
						storeType);
			} else {
				String str0 = getResources().getString(R.string.share_no_enough_space)
						+ getResources().getString(R.string.noenough_space_ex)
						+ ", "
						+ getResources().getString(R.string.noenough_space_ex_need)
						+ " " + neNeed + " KB. "
						+ getResources().getString(R.string.noenough_space_ex_cur)
						+ " " + sdAvailable + " KB. ";
				MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:"
						+ android.os.Build.MODEL + ":" + str0);
				EdToastUtil.showToast(str0, -1, 6000);
				return;
			}
		}
		exportDir = new File(FileManager.getOutputDir(3));
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		// An alphanumeric base name lets the output name be derived from sourceName; any other
		// name gets a generated output name with the same extension.
		if (MathUtil.isAlphanumeric(FileUtil.getFileNameWithoutExt(sourceName))) {
			outputPath = exportDir + "/"
					+ FileManager.getTrimFileName(context, "." + FileUtil.getExtension(sourceName), sourceName, 0);
		} else {
			outputPath = exportDir + "/"
					+ FileManager.getOutputFileName(context, "." + FileUtil.getExtension(sourceName), "");
		}
		Logger.logInfo("FileManager", "410outFilePath = " + outputPath);
		MobclickAgent.onEvent(context, "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
		int editType = 5;
		Logger.logInfo("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trimStart + ",trim_end:" + trimEnd);
		// A zero export length falls back to trimEnd - trimStart.
		if(trimDuration==0){
			trimDuration = trimEnd-trimStart;
		}
		if(exportStart<0){
			exportStart=0;
		}
		// Edit type 5 with a 0 by 0 compress size; an exportStart of 0 and trimDuration of 60000
		// export the range 0 to 60000 ms.
		startShareActivity(editType, 0,
				0, exportStart,	exportStart+trimDuration);
	}

	/**
	 * Sends the export request to ShareActivity, first finishing any ShareActivity still open and
	 * releasing the preview player before leaving.
	 */
	protected void startShareActivity(int editType, int compressWidth,
									  int compressHeight, int videoStartTime, int videoEndTime) {
		if (ShareActivity.instance != null
				&& ShareActivity.instance.finished == false)
			ShareActivity.instance.finish();

		releasePlayer();

		Intent intent = new Intent();
		intent.setClass(context, ShareActivity.class);
		intent.putExtra("editor_type", editorType);
		intent.putExtra("path", "");
		intent.putExtra("exporttype", "1");
		intent.putExtra("exportduration", 0);
		intent.putExtra("tag", 2);
		intent.putExtra("enableads", true);
		intent.putExtra("export2share", true);
		Bundle bundle = new Bundle();
		bundle.putInt("editType", editType);
		bundle.putStringArrayList("inputPathList", inputPathList);
		bundle.putString("outputPath", outputPath);
		bundle.putString("outputPath2", "");
		bundle.putInt("startTime", videoStartTime);
		bundle.putInt("endTime", videoEndTime);
		bundle.putInt("compressWidth", compressWidth);
		bundle.putInt("compressHeight", compressHeight);
		// ShareActivity reads every export parameter from this one "trim_bundle" extra.
		intent.putExtra("trim_bundle", bundle);

		// Reset before starting ShareActivity; onResume checks ShareActivity.exportFinished to
		// rewind the preview on return.
		VideoEditorApplication.exportState = 0;
		context.startActivity(intent);
	}

	/**
	 * Reads name, path and editor_type from the intent; path becomes the only entry of
	 * inputPathList, the list handed to the export.
	 */
	public void initViews() {
		sourceName = getIntent().getStringExtra("name");
		inputPath = getIntent().getStringExtra(EXTRA_PATH);
		editorType = getIntent().getStringExtra("editor_type");
		// 第一个视频
		inputPathList.add(inputPath);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmm");
		dateFormat.format(new java.util.Date());
		createProgressDialog(this,
				getString(R.string.editor_triming));
		// Creates the export and cache directories up front if they do not exist.
		exportDir = new File(FileManager.getOutputDir(3));
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		cacheDir = new File(FileManager.getOutputDirPath(3));
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.title_preview));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
		playButton = (Button) findViewById(R.id.img_video);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
					} else {
						mediaPlayer.start();
						startProgressTimer();
						playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
					}
				}

			}
		});


	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_trim_multiclip_preview_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.action_trim_multi_export) {
			MobclickAgent.onEvent(context, "Ultracut_preview_click_save");
			// Pauses the preview before exporting so the timeline does not keep advancing behind
			// the export screen.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			}
			exportTrimmedClip();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// After an export, clip state is rewound and started cleared, so the next prepared player
		// starts again from the first clip.
		if (ShareActivity.exportFinished) {
			started = false;
			clipIndex = 0;
			clipOffset = 0;
			ShareActivity.exportFinished = false;
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * Replaces mediaPlayer with a new player of the chosen kind and prepares it asynchronously;
	 * the result arrives through onPrepared as message 16389.
	 */
	protected void prepareMediaPlayer(boolean useDefPlayer, String path, SurfaceHolder holder) {
		mediaPlayer = AbsMediaPlayer.getMediaPlayer(useDefPlayer);
		mediaPlayer.setOnBufferingUpdateListener(TrimMultiClipPreviewActivity.this);
		mediaPlayer.setOnCompletionListener(TrimMultiClipPreviewActivity.this);
		mediaPlayer.setOnErrorListener(TrimMultiClipPreviewActivity.this);
		mediaPlayer.setOnInfoListener(TrimMultiClipPreviewActivity.this);
		mediaPlayer.setOnPreparedListener(TrimMultiClipPreviewActivity.this);
		mediaPlayer.setOnProgressUpdateListener(TrimMultiClipPreviewActivity.this);
		mediaPlayer.setOnVideoSizeChangedListener(TrimMultiClipPreviewActivity.this);

		mediaPlayer.reset();

		mediaPlayer.setDisplay(holder);
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepareAsync();
		mediaPlayer.setFrameGrabMode(0);
	}

	protected void initSurfaceViews() {
		vlcSurfaceView = (SurfaceView)findViewById(R.id.player_surface_vlc);
		vlcHolder = vlcSurfaceView.getHolder();
		vlcHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		vlcHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Only the surface made visible by updateSurfaceVisibility is expected to be
				// created, so its kind decides which player is prepared.
				prepareMediaPlayer(false, playlist.get(selectedIndex), vlcHolder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
									   int width, int height) {
				if (vlcSurfaceView.getVisibility() == View.VISIBLE){
				}
				mediaPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Logger.logVerbose("emmaplayer", "destroyMediaPlayer\n");
				// Passing false releases the player only if it is not the default kind.
				destroyMediaPlayer(false);
			}
		});
		vlcSurfaceView.setOnTouchListener(this);

		defSurfaceView = (SurfaceView)findViewById(R.id.player_surface_def);
		defSurfaceView.setOnTouchListener(this);

		defHolder = defSurfaceView.getHolder();
		defHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		defHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Prepares the default player on the push-buffer surface.
				prepareMediaPlayer(true, playlist.get(selectedIndex), defHolder);
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
									   int width, int height) {
				mediaPlayer.setDisplay(holder);
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				destroyMediaPlayer(true);
			}
		});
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
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Player callbacks are forwarded to messageHandler with codes: 16385 buffering, 16386
	 * completion, 16387 error, 16388 info, 16389 prepared, 16391 video size; 16390 is sent by the
	 * timer.
	 */
	@Override
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16385;
		msg.arg1 = percent;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onCompletion(AbsMediaPlayer mp) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16386;
		messageHandler.sendMessage(msg);
	}

	@Override
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16387;
		msg.arg1 = what;
		msg.arg2 = extra;
		messageHandler.sendMessage(msg);
		// The error itself is handled by message 16387, which shows a toast and finishes the
		// activity.
		return true;
	}

	@Override
	public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16388;
		msg.arg1 = what;
		msg.arg2 = extra;
		messageHandler.sendMessage(msg);	
		return true;
	}

	@Override
	public void onPrepared(AbsMediaPlayer mp) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16389;
		// The file duration in ms travels in arg2 so the handler can set duration and trimEnd.
		msg.arg2 = mp.getDuration();
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onProgressUpdate(AbsMediaPlayer mp, int percent, int ext) {
		Logger.logInfo(TAG, "onProgressUpdate time:" + percent + " length:"
				+ ext);
	}

	@Override
	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16391;
		msg.arg1 = width;
		msg.arg2 = height;
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Stops the player's timer, then releases it only when its kind matches useDefPlayer, so
	 * destroying one surface does not release a player built for the other.
	 */
	protected void destroyMediaPlayer(boolean useDefPlayer) {
		Logger.logInfo("TEST", "$$$ destroyMediaPlayer");
		if (mediaPlayer != null) {
			mediaPlayer.setTimerStop(true);
			if (useDefPlayer == isDefPlayer(mediaPlayer)) {
				mediaPlayer.setDisplay(null);
				mediaPlayer.release();
				mediaPlayer = null;
				started = false;
			}
		}
	}

	private static boolean isDefPlayer(Object obj) {
		// Compares exact class names, so a subclass of DefMediaPlayer does not count as the
		// default player.
		return obj.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0;
	}

	/**
	 * An ACTION_VIEW intent plays its data uri as a one-item playlist; otherwise "selected" and
	 * "playlist" extras are used, with index 0 by default.
	 */
	protected void parseIntent() {
		Intent intent = this.getIntent();
		String action = intent.getAction();
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			String uri = intent.getDataString();
			if (TextUtils.isEmpty(uri)) return;
			selectedIndex = 0;
			playlist = new ArrayList<String>();
			playlist.add(uri);
		} else {
			selectedIndex = intent.getIntExtra("selected", 0);
			playlist = intent.getStringArrayListExtra("playlist");
		}

		if (playlist == null || playlist.size() == 0) {
			finish();
		}
	}

	/**
	 * Reuses one daemon Timer, cancels any earlier task and schedules a new one that starts at
	 * once and runs every timerPeriod ms.
	 */
	private void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.purge();
		} else {
			progressTimer = new Timer(true);
		}
		if (positionTask != null) {
			try {
				positionTask.cancel();
				positionTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		positionTask = new ProgressTimerTask();
		progressTimer.schedule(positionTask, 0, timerPeriod);
	}

	/**
	 * Runs on the timer thread, reads the player position, maps it to the combined timeline, moves
	 * to the next clip near each clip's end and posts message 16390.
	 */
	private class ProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			boolean isComplete = false;
			Logger.logInfo(TAG,"VideoPlayerTimerTask running~");
			try {
				if(mediaPlayer != null && mediaPlayer.isPlaying()){
					int time = mediaPlayer.getCurrentPosition();
					if(duration == 0){
						duration = mediaPlayer.getDuration();
					}
					// A negative position is replaced with trimStart, or with 0 if trimStart is
					// negative.
					if(time < 0){
						if(trimStart >= 0){
							time = trimStart;
						}else{
							time = 0;
						}
					}
					currentPosition = time;
					lastPosition = currentPosition;
					Logger.logInfo(TAG, "VideoPlayerTimerTask time:" + time);
					if (trimEnd <= 0) {
						trimEnd = duration;
						Logger.logInfo(TAG, "VideoPlayerTimerTask trim_end:" + trimEnd);
					}
					int startTime = clips.get(clipIndex).startTime;
					int endTime = clips.get(clipIndex).endTime;
					int offset = 0;
					// With clip startTime 2000 and position 4500, offset is 2500; with clipOffset
					// 3000, progress is 5500, capped at totalDuration.
					offset = time - startTime;
					int progress = 0;
					if(offset >= 0){
						progress = offset + clipOffset;
						if(progress >= totalDuration){
							progress = totalDuration;
						}
					}
					// The switch happens one tick early: with endTime 7000, position 6960
					// qualifies because 6960 + 50 >= 7000, and offset 4960 is added to clipOffset.
					if (time + timerPeriod >= endTime) {
						clipOffset += offset;
						clipIndex += 1;
						if(clipIndex < clips.size()){
							mediaPlayer.pause();
							mediaPlayer.seekTo(clips.get(clipIndex).startTime);
							mediaPlayer.start();
							isComplete = false;
						}
						else{
							isComplete = true;
							if (mediaPlayer != null) {
								mediaPlayer.seekTo(clips.get(0).startTime);
							}
							mediaPlayer.pause();
							clipIndex = 0;
							clipOffset = 0;
						}
					} 
					Message msg = new Message();
					msg.obj = isComplete;
					msg.what = 16390;
					msg.arg1 = time;
					// arg2 carries timeline progress, which the handler shows as the current time;
					// arg1 carries the raw player position.
					msg.arg2 = progress;
					messageHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 初始化消息句柄
	protected void initMessageHandler() {
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 16385: {
						if (mediaReady) {
						}
					}
					break;
					case 16391: {
						// Resizes whichever surface belongs to the player that reported the new
						// video size.
						AbsMediaPlayer mp = (AbsMediaPlayer) msg.obj;
						SurfaceView targetView = null;
						if (isDefPlayer(mp)) {
							targetView = defSurfaceView;
						} else {
							targetView = vlcSurfaceView;
						}

						int newSize = scaleMode;
						fitVideoToView(mp, targetView, newSize);
					}
					break;
					case 16389: {
						// Either player kind counts as ready; the prepared callback only arrives
						// after prepareAsync.
						if (isDefPlayer(msg.obj)) {
							mediaReady = true;
						} else if (isVlcPlayer(msg.obj)) {
							mediaReady = true;
						}

						int time = msg.arg2;
						// Duration and default trimEnd are taken only from the first positive
						// duration; later prepares keep them.
						if (duration <= 0 && time > 0) {
							duration = time;
							if (trimEnd == 0) {
								trimEnd = duration;
							}
							if (!prepared) {
								prepared = true;
							}
							currentTimeView.setText(SystemUtility.getTimeMinSecFormt(duration));
						}

						startPlaybackIfReady();
					}
					break;
					case 16386: {
						// The file ended before the timer switched clips, so the whole clip
						// duration is added and playback moves to the next clip's start, or
						// rewinds to the first clip after the last.
						clipOffset += clips.get(clipIndex).duration;
						clipIndex += 1;
						if(clipIndex < clips.size()){
							mediaPlayer.pause();
							mediaPlayer.seekTo(clips.get(clipIndex).startTime);
							mediaPlayer.start();
						}else{
							mediaPlayer.pause();
							playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
							currentTimeView.setText(SystemUtility.getTimeMinSecFormt(0));
							if(mediaPlayer != null){
								mediaPlayer.seekTo(clips.get(0).startTime);
							}
							seekBar.setProgress(0);
							clipIndex = 0;
							clipOffset = 0;
						}
					}
					break;
					case 16387: {
						EdToastUtil.showToast(getResources().getString(R.string.openvideo_error), -1, 1);
						finish();
					}
					break;

					case 16390: {
						// A progress tick always sets the seek bar maximum to totalDuration before
						// setting the progress.
						if (!prepared) {
							prepared = true;
						}
						int totalTime = msg.arg2;
						boolean isComplete = (Boolean)msg.obj;
						currentTimeView.setText(SystemUtility.getTimeMinSecFormt(totalTime));
						seekBar.setMax(totalDuration);
						seekBar.setProgress(totalTime);
						if(isComplete){
							playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
							currentTimeView.setText(SystemUtility.getTimeMinSecFormt(0));
							seekBar.setProgress(0);
						}
					}
					break;
					case 5: {
						String state = msg.getData().getString("state");

						// Maps a seek bar value on the combined timeline to a clip and an offset
						// inside it.
						int time = Math.round(((Float) (msg.obj)).floatValue());
						int index = 0;
						int offset = 0;
						int remaining = time;
						int passedDuration = 0;
						// 找到进度所在的片段及片段内偏移
						while (index < clips.size()) {
							MediaClipTrim clip = clips.get(index);
							remaining -= clip.duration;
							// With durations 3000, 5000 and 4000 and value 6000, clip 0 leaves
							// 3000, clip 1 goes negative, so clipIndex 1, clipOffset 3000 and
							// offset 3000; a value of exactly 3000 lands at offset 0 of clip 1.
							if (remaining >= 0) {
								passedDuration += clip.duration;
								clipOffset = passedDuration;
								index++;
								offset = remaining;
								continue;
							}
							if (index > 0) {
								clipIndex = index;
								int seekTime = passedDuration + offset;
							} else {
								clipIndex = 0;
								clipOffset = 0;
								offset = time;
							}
							break;
						}
						// A value at or past the total, such as 12000, subtracts every clip and is
						// pinned to the end of the last clip: clipIndex 2, offset 4000, clipOffset
						// 8000.
						if (index == clips.size() && index > 0) {
							clipIndex = index - 1;
							offset = clips.get(clipIndex).duration;
							clipOffset = passedDuration - offset;
						}
						currentTimeView.setText(SystemUtility.getTimeMinSecFormt(time));
						mediaPlayer.seekTo(clips.get(clipIndex).startTime + offset);

						// 按住seekbar时，暂停播放
						if (state.equals("move")) {
							if (mediaPlayer.isPlaying()) {
								// 播放时，停止播放
								mediaPlayer.pause();
								playButton
										.setBackgroundResource(R.drawable.btn_preview_play_select);
							}
						} else {
							if (!mediaPlayer.isPlaying()) {
								mediaPlayer.start();
								playButton
										.setBackgroundResource(R.drawable.btn_preview_pause_select);
							}

						}
					}
					break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Extensions .flv, .hlv, .m3u8, .mkv, .rm and .rmvb (any case) show the VLC surface; anything
	 * else, or a path with no dot, shows the default surface. Passing true also shows the VLC
	 * surface.
	 */
	protected void updateSurfaceVisibility(String path, boolean useDefPlayer) {
		boolean usePlayer = true;
		int pos = path.lastIndexOf('.');
		if (pos != -1) {
			String ext = path.substring(pos).toLowerCase();
			if (ext.compareTo(".flv") == 0 || ext.compareTo(".hlv") == 0 || ext.compareTo(".m3u8") == 0
					|| ext.compareTo(".mkv") == 0 || ext.compareTo(".rm") == 0 || ext.compareTo(".rmvb") == 0) {
				usePlayer = false;
			}
		}
		if (useDefPlayer) {
			usePlayer = false;
		}
		defSurfaceView.setVisibility(usePlayer ? View.VISIBLE : View.GONE);

		vlcSurfaceView.setVisibility(usePlayer ? View.GONE : View.VISIBLE);
	}

	/**
	 * Either of the two VLC player classes, matched by exact class name.
	 */
	private static boolean isVlcPlayer(Object obj) {
		return obj.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0 || obj.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0;
	}


	/**
	 * Runs once per prepared player: seeks to the current clip's start, starts playback and starts
	 * the progress timer.
	 */
	protected void startPlaybackIfReady() {
		if (!started && mediaReady && mediaPlayer != null) {
			mediaPlayer.seekTo(clips.get(clipIndex).startTime);
			mediaPlayer.start();
			startProgressTimer();
			started = true;
			playButton
					.setBackgroundResource(R.drawable.btn_preview_pause_select);
		}
	}

	/**
	 * Sizes the surface to fit the screen by the chosen mode. Sizes of 0 or below are ignored.
	 */
	protected void fitVideoToView(AbsMediaPlayer mp, SurfaceView view, int scaleType) {
		int vw = mp.getVideoWidth();
		int vh = mp.getVideoHeight();
		if (vw > 0 && vh > 0) {

			SurfaceHolder holer = view.getHolder();
			holer.setFixedSize(vw, vh);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int w = dm.widthPixels;
			int h = dm.heightPixels;
			int scale_w = -1, scale_h = -1;
			// Mode 0 keeps the video aspect, 1 fills the screen, 2 uses the native video size, and
			// 3, 4 and 5 force 4:3, 16:9 and 16:10.
			switch (scaleType) {
				case 0:
					scale_w = vw;
					scale_h = vh;
					break;
				case 1:
					scale_w = -1;
					scale_h = -1;
					break;
				case 2:
					scale_w = -1;
					scale_h = -1;
					w = vw;
					h = vh;
					break;
				case 3:
					scale_w = 4;
					scale_h = 3;
					break;
				case 4:
					scale_w = 16;
					scale_h = 9;
					break;
				case 5:
					scale_w = 16;
					scale_h = 10;
					break;
				default:
					break;
			}

			if (scale_w > 0 && scale_h > 0) {
				// On a 1080 by 1920 screen a 1280 by 720 video in mode 0 is narrower than the
				// screen's ratio, so the height becomes 1080 * 720 / 1280 = 607.
				if ((double) w / h > (double) scale_w / scale_h) {
					w = h * scale_w / scale_h;
				} else {
					h = w * scale_h / scale_w;
				}
			}

			ViewGroup.LayoutParams lp = view.getLayoutParams();
			// When the view's current height is smaller than the result, both sides shrink by the
			// same factor to that height.
			int lh = view.getBottom() - view.getTop();
			if(lh <h){
				w = w * lh / h;
				h = lh;
			}
			lp.width = w;
			lp.height = h;

			view.setLayoutParams(lp);
			view.invalidate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code 1 is only read and logged; nothing in the preview changes.
		if (resultCode == RESULT_OK) {
			if(1 == requestCode){
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (null != bundle) {
						String audioPath=bundle.getString("path");
						String startTimeString=bundle.getString("starttime");
						String endTimeString=bundle.getString("endtime");
						Logger.logInfo("cxs","musicPath="+audioPath+"---startTimeString="+startTimeString+"---endTimeString="+endTimeString);
					}
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pauses without releasing, so the player can resume when the activity returns.
		if(mediaPlayer != null){
			mediaPlayer.pause();
		}
	}

	/**
	 * Shows totalDuration as the total time; seek bar moves send message 5 with state "move" while
	 * dragging and "up" on release, with the value in ms.
	 */
	public void initSeekBar() {
		seekbarLayout=(RelativeLayout)findViewById(R.id.rl_seekbar);
		currentTimeView = (TextView) findViewById(R.id.tx_bar_1);
		totalTimeView = (TextView) findViewById(R.id.tx_bar_2);
		totalTimeView.setText(""+SystemUtility.getTimeMinSecFormt(totalDuration));
		seekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
		seekBar.setTouchable(true);
		seekBar.setProgress(0);
		seekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekListener() {
			@Override
			public void onProgressChanged(float value) {
				Logger.logInfo("cxs","OnSeekBarChange value="+value);
				Message msg = new Message();
				msg.what = 5;
				Bundle data = new Bundle();
				data.putString("state", "move");
				msg.setData(data);
				msg.obj = value;
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onStartTrackingTouch(float value) {
			}

			@Override
			public void onStopTrackingTouch(float value) {
				Message msg = new Message();
				msg.what = 5;
				Bundle data = new Bundle();
				data.putString("state", "up");
				msg.setData(data);
				msg.obj = value;
				messageHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Builds a horizontal dialog without showing it; showing and dismissing it are left to the
	 * caller.
	 */
	public static ProgressDialog createProgressDialog(Activity activity,
													  String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("提示");
		dialog.setMessage(message);
		dialog.setIcon(android.R.drawable.ic_menu_upload);
		dialog.setIndeterminate(false);
		dialog.setProgress(100);
		dialog.setCancelable(true);
		return dialog;
	}

	@Override
	public void onBackPressed() {
		// The player is released before finishing, and RESULT_OK is returned to the caller.
		releasePlayer();
		setResult(RESULT_OK);

		finish();
	}

	/**
	 * Pauses, stops and releases the player, catching any exception; the progress timer keeps
	 * running, and its task skips work while mediaPlayer is null.
	 */
	private void releasePlayer() {
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the player and then cancels the task and the Timer, so no tick runs after the
		// activity is destroyed.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (positionTask != null) {
				positionTask.cancel();
				positionTask = null;
			}
			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
