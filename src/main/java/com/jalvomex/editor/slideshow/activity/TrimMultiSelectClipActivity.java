/*
 * Lets the user mark several time ranges of one video while previewing it in an embedded player,
 * and collects those ranges as trim clips for a preview screen. One of two surface views is shown
 * according to the file extension, and the creation of its surface builds the player. Player
 * callbacks are forwarded as handler messages, so widget updates run on the main thread. A 50 ms
 * timer task polls the playing position, stops at the trim end and posts progress messages that
 * move the seek bar cursor and time labels. The trimStart/trimEnd pair is shared by the seek bar
 * handles, the duration dialog, the play button and the add button, which copies the range into a
 * clip with a thumbnail and resets it to the whole video.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PopupWindowHelper;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.view.StoryBoardViewTrim;
import com.jalvomex.editor.slideshow.view.TrimToolSeekBar;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;
import org.xvideo.videoeditor.database.MediaClipTrim;

/**
 * preparePlayer registers the player listener interfaces on each new player. Most of them copy
 * their arguments into a message with a code from 16385 to 16391, and the switch in initHandler
 * handles that message on the main thread.
 */
public class TrimMultiSelectClipActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, StoryBoardViewTrim.OnDeleteClipListener,
        AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener,
        AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener {

    private static String TAG = "TrimMultiSelectClipActivity";
    /**
     * Intent extra key for the source video path; the same key passes the path on to the preview
     * activity.
     */
    private static String PATH_EXTRA= "path";
    /**
     * Main-thread handler built in initHandler. Player callbacks and the timer task post to it,
     * and it is handed to the trim seek bar once the duration is known.
     */
    private Handler handler;
    private Button playButton;
    private TextView startTimeText, endTimeText, durationText, addClipButton;
    /**
     * Shows the clips added so far and reports deletions through onDeleteClip.
     */
    private StoryBoardViewTrim storyBoardView;
    private TrimToolSeekBar trimSeekBar;
    private ArrayList<String> pathList = new ArrayList<String>();
    /**
     * Source video used for frame alignment, thumbnails and the preview intent. The player itself
     * plays playlist.get(selectedIndex).
     */
    private String videoPath;
    private String clipName;
    private String editorType;
    // seek related
    private boolean seeking;
    /**
     * Handle grabbed at ACTION_DOWN, where 0 is the start and 1 is the end; on release it decides
     * which label to update and where to seek.
     */
    private int seekSide;
    private int trimStart;// in milliseconds
    /**
     * Zero means the end is not yet known; the prepared message or the timer task replaces it with
     * the video duration.
     */
    private int trimEnd;// in milliseconds

    // player related
    private RelativeLayout openGlContainer;
    /**
     * Display size taken in onCreate before initTrimControls, which uses the width to make the
     * video container square.
     */
    public static int screenWidth, screenHeight;
    private SurfaceHolder defSurfaceHolder, vlcHolder;
    private SurfaceView defSurfaceView, vlcSurfaceView;
    private boolean userTouching = false;
    /**
     * Null before a surface is created and after release; onRestart treats null as the sign that
     * playback must be rebuilt.
     */
    private AbsMediaPlayer mediaPlayer = null;
    private ArrayList<String> playlist = null;
    /**
     * Filled by readIntentExtras; playlist.get(selectedIndex) is the source for every player that
     * preparePlayer builds.
     */
    private int selectedIndex = -1;
    /**
     * Set only by a prepared message from a recognised player class; startPlaybackIfReady does
     * nothing until it is true.
     */
    private boolean playerReady = false;
    /**
     * Limits startPlaybackIfReady to one automatic start per player. It is cleared before a
     * rebuild (preview launch, onRestart) so that the next prepare starts playback again.
     */
    private boolean playbackStarted = false;// playback started or not
    /**
     * Position in ms, written by the timer thread and read by the handler's progress case.
     */
    private int currentPosition = -1;
    /**
     * Stays -1 until the first prepared message with a positive duration; the timer task fills it
     * only if it is exactly 0.
     */
    private int videoDuration = -1;
    /**
     * Display mode passed to adjustVideoSize; with 0 the view is fitted to the video's own aspect
     * ratio.
     */
    private int videoDisplayMode = 0;
    private boolean durationShown;// end time label already set
    private String lastUri = null;
    private String lastPath = null;
    /**
     * Last known position, taken from the timer or from the start handle while dragging; it is
     * passed to the duration dialog as its starting point.
     */
    private int lastSeekPosition;
    private int clipCounter = 0;
    /**
     * Restricts the drag tip to the first successful add.
     */
    private boolean showAddTip = true;
    /**
     * Clips in the order they were added, at most 10. The storyboard view, the application-wide
     * trimClipList and the preview intent all receive this list.
     */
    private ArrayList<MediaClipTrim> clipList = new ArrayList<MediaClipTrim>();

    /**
     * Set at the end of initTrimControls; the first window-focus change consumes it so the
     * storyboard is sized only once.
     */
    boolean layoutReady;
    private Boolean seekPending = false;// pause and seek to trim start on the next progress update
    /**
     * Makes the first progress update after a rebuild keep the trim length and cursor instead of
     * resetting them to zero.
     */
    private Boolean restartFromStart = false;// set in onRestart
    File cacheDir;
    File outputDir;
    /**
     * Decides whether Back asks for confirmation; deleting clips does not clear it.
     */
    private boolean clipsAdded = false;// true once a clip has been added
    private Toolbar toolbar;

    /**
     * Set in onCreate; the save dialog's confirm button exits through it.
     */
    public static TrimMultiSelectClipActivity instance;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.init();
        setContentView(R.layout.trim_select_clip_activity);
        instance = this;
        context = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Must run after screenWidth is set and before initPlayer, which calls setVideoPath on the
        // trim seek bar found here.
        initTrimControls();// 初始化裁切相关控件

        initPlayer();

        initOptional();

        // The handler must exist before any surface or player callback can post to it.
        initHandler();

        // Fills playlist and selectedIndex, which the next lines and the surface callbacks index
        // into.
        readIntentExtras();

        initSurfaces();

        final String uri = playlist.get(selectedIndex);
        Logger.logInfo("cxs","uri="+uri);
        // Only picks which surface view is visible; the player is created later, when that view's
        // surface is created.
        chooseSurface(uri,false);

        PushAgent.getInstance(context).onAppStart();
    }

    /**
     * Reads the clip name, video path and editor type extras, creates the two output folders if
     * missing, and sets up the toolbar and play button. No player is created here; preparePlayer
     * does that from a surface callback.
     */
    public void initPlayer() {

        clipName = getIntent().getStringExtra("name");
        videoPath = getIntent().getStringExtra(PATH_EXTRA);
        editorType = getIntent().getStringExtra("editor_type");
        trimSeekBar.setVideoPath(videoPath);
        pathList.add(videoPath);

        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmm");
        String timeStamp = sdf.format(new Date());
        showProgressDialog(this, getString(R.string.editor_triming));

        cacheDir = new File(FileManager.getOutputDir(3));
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        outputDir = new File(FileManager.getOutputDirPath(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.title_trim_select_clip));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        playButton = (Button) findViewById(R.id.img_video);
        // Toggles playback. Pausing puts the seek bar into trimming mode. Resuming restores full
        // volume (preparePlayer starts muted), restarts the progress timer and switches the seek
        // bar out of trimming mode.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        trimSeekBar.setTriming(true);
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                    } else {
                        if (mediaPlayer != null) {
                            Logger.logInfo(TAG,"bt_start onClick getCurrentPosition:"+mediaPlayer.getCurrentPosition()+" trim_end:"+trimEnd);
                            // Playback that was paused within seekToleranceMs of the trim end
                            // restarts from trimStart. For example, trimEnd 8000 and position 7960
                            // differ by 40 ≤ 50, so the player seeks back first.
                            if (Math.abs(mediaPlayer.getCurrentPosition() - trimEnd) <= seekToleranceMs) {
                                mediaPlayer.seekTo(trimStart);
                            }
                            mediaPlayer.setVolume(1.0f, 1.0f);
                            mediaPlayer.start();
                            startProgressTimer();
                            trimSeekBar.setTriming(false);
                            playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
                        }
                    }

                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trim_select_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bol = true;

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();

        } else if (id == R.id.action_preview) {
            MobclickAgent.onEvent(context, "Ultracut_click_preview");
            // Preview needs at least one added clip; with none, a toast is shown and the item
            // still counts as handled.
            if(clipList.size()==0){
                EdToastUtil.showToast(context.getResources().getString(R.string.no_add_video_trim_clip_toast),
                        -1, 1);
                return bol;
            }
            // The player is stopped and released before the preview opens; the surface callbacks
            // build a new one when this screen's surface comes back.
            try {
                if(mediaPlayer != null){
                    if(mediaPlayer.isPlaying()) mediaPlayer.pause();
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 预览剪切的片断
            VideoEditorApplication.trimClipList=clipList;			//传递需被裁切的文件片段集合
            Intent intent = new Intent(context,TrimMultiClipPreviewActivity.class);// 多个片断预览
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(videoPath);
            intent.putExtra("editor_type", editorType);
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", paths);
            intent.putExtra("name", clipName);
            intent.putExtra(PATH_EXTRA, videoPath); //传递需被裁切的原文件
            intent.putExtra("clipList", clipList);
            // Request code 2 is matched in onActivityResult, which sets the surfaces up again.
            startActivityForResult(intent, 2);
            // Cleared so the next prepared player starts playing automatically.
            playbackStarted = false;
            return bol;
        }

        bol = super.onOptionsItemSelected(item);
        return bol;
    }

    public void initOptional() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (mediaPlayer == null) {// player was released: reset state; the kept surface callbacks rebuild it
            playbackStarted = false;
            // Tells the first progress update after the rebuild to show the trim length and cursor
            // instead of zero.
            restartFromStart = true;
            // initSurfaces returns at once here because vlcHolder is already set; the callbacks
            // registered earlier handle the rebuild.
            initSurfaces();
            final String uri = playlist.get(selectedIndex);
            Logger.logInfo("cxs","uri="+uri);
            chooseSurface(uri,false);
        }

    }

    /**
     * Builds a player of the requested kind (true means the default engine) bound to one surface,
     * registers this activity for all its callbacks, and starts asynchronous preparation; the
     * handler's prepared case continues from there.
     */
    protected void preparePlayer(boolean def, String source, SurfaceHolder surface) {
        mediaPlayer = AbsMediaPlayer.getMediaPlayer(def);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);

        mediaPlayer.reset();
        mediaPlayer.setDisplay(surface);
        mediaPlayer.setDataSource(source);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);

        // Starts muted, so the automatic start after prepare makes no sound until the play button
        // raises the volume.
        mediaPlayer.setVolume(0.0f, 0.0f);
    }

    /**
     * Registers callbacks on both surface views just once. Each callback creates a player of its
     * own kind when its surface appears and releases it when the surface goes away.
     */
    protected void initSurfaces() {
        if (vlcHolder != null) {// holder callbacks are already registered
            return;
        }
        vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
        vlcHolder = vlcSurfaceView.getHolder();
        vlcHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        vlcHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Plays the current playlist entry with the non-default (Vlc) engine on this
                // surface.
                preparePlayer(false, playlist.get(selectedIndex), vlcHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (vlcSurfaceView.getVisibility() == View.VISIBLE) {
                }
                // Rebinds the display whenever the surface's format or size changes.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.logVerbose("emmaplayer", "destroyMediaPlayer\n");
                // Passing false releases the player only if it is not the default kind, so tearing
                // down this surface leaves a default player alone.
                releasePlayer(false);
            }
        });
        vlcSurfaceView.setOnTouchListener(this);

        defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);
        defSurfaceHolder = defSurfaceView.getHolder();
        defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                preparePlayer(true, playlist.get(selectedIndex), defSurfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releases the player only if it is the default kind.
                releasePlayer(true);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
        // Returning false leaves the touch unconsumed for the surface views.
        return false;
    }

    /**
     * Each player callback copies its arguments into a message so the handler does the work on the
     * main thread; the handler's buffering case does nothing.
     */
    @Override
    public void onBufferingUpdate(AbsMediaPlayer player, int percent) {
        Message msg = new Message();
        msg.obj = player;
        msg.what = 16385;
        msg.arg1 = percent;
        handler.sendMessage(msg);
    }

    @Override
    public void onCompletion(AbsMediaPlayer player) {
        Message msg = new Message();
        msg.obj = player;
        msg.what = 16386;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onError(AbsMediaPlayer player, int arg1, int arg2) {
        Message msg = new Message();
        msg.obj = player;
        msg.what = 16387;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.sendMessage(msg);
        // Returning true reports the error as handled; the handler's error case shows a toast and
        // finishes the activity.
        return true;
    }

    @Override
    public boolean onInfo(AbsMediaPlayer player, int arg1, int arg2) {
        Message msg = new Message();
        msg.obj = player;
        // The handler's switch has no case for 16388, so info events fall through to default.
        msg.what = 16388;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.sendMessage(msg);
        return true;
    }

    @Override
    public void onPrepared(AbsMediaPlayer player) {
        Message msg = new Message();
        msg.obj = player;
        msg.what = 16389;
        // The duration travels in arg2, and the prepared case reads it there to set up the trim
        // range.
        msg.arg2 = player.getDuration();
        handler.sendMessage(msg);
    }

    /**
     * Only logs; the on-screen progress comes from VideoPlayerTimerTask.
     */
    @Override
    public void onProgressUpdate(AbsMediaPlayer player, int time, int duration) {
        Logger.logInfo(TAG,"onProgressUpdate time:"+time+" length:"+duration);
    }

    /**
     * Width and height are sent along, but adjustVideoSize reads them from the player again.
     */
    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer player, int width, int height) {
        Message msg = new Message();
        msg.obj = player;
        msg.what = 16391;
        msg.arg1 = width;
        msg.arg2 = height;
        handler.sendMessage(msg);

    }

    /**
     * Stops the player's timer in every case but releases and clears the player only when its kind
     * matches def. For example, with a default player, destroying the Vlc surface calls
     * releasePlayer(false), isDefPlayer returns true, and nothing is released.
     */
    protected void releasePlayer(boolean def) {
        Logger.logInfo("TEST", "$$$ destroyMediaPlayer");
        if (mediaPlayer == null)
            return;
        mediaPlayer.setTimerStop(true);
        if(def == isDefPlayer(mediaPlayer) ){
           mediaPlayer.setDisplay(null);
           mediaPlayer.release();
           mediaPlayer = null;
        }
    }

    /**
     * Compares exact class names, so a subclass of DefMediaPlayer would not count as a default
     * player.
     */
    private static boolean isDefPlayer(Object obj) {
        return (obj.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0);
    }

    /**
     * A VIEW intent supplies its data URI as a one-item playlist at index 0. Any other intent
     * supplies the playlist and selected extras, and the index defaults to 0.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            String intentData = intent.getDataString();
            if (TextUtils.isEmpty(intentData)) {
                return;
            }
            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(intentData);
        } else {
            selectedIndex = intent.getIntExtra("selected", 0);
            playlist = intent.getStringArrayListExtra("playlist");
        }

        if (playlist == null || playlist.size() == 0) {
            finish();
        }
    }

    /**
     * One daemon Timer is kept and reused; each start cancels the previous task so that only the
     * newest polling task keeps running.
     */
    private Timer progressTimer =null;
    private VideoPlayerTimerTask progressTask=null;


    /**
     * Purging drops cancelled tasks from the timer's queue. The new task runs immediately and then
     * every 50 ms.
     */
    private void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.purge();
        } else {
            progressTimer = new Timer(true);
        }
        if (progressTask != null) {
            try {
                progressTask.cancel();
                progressTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressTask = new VideoPlayerTimerTask();
        progressTimer.schedule(progressTask, 0, 50);
    }


    /**
     * 16390 comes from VideoPlayerTimerTask; the other 1638x codes come from the player callbacks
     * above.
     */
    protected void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:// redraw the trim seek bar
                        trimSeekBar.invalidate();
                        break;
                    case 16385:// buffering update
                        if (playerReady) {
                        }
                        break;
                    case 16386:// playback completed
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        // On completion, the labels show the trim length, the player goes back to
                        // trimStart, and the cursor returns to the left handle.
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(trimStart);
                        }
                        trimSeekBar.setProgress(0.0f);
                        trimSeekBar.setTriming(true);
                        break;
                    case 16387: {// error
                        EdToastUtil.showToast(getResources().getString(R.string.openvideo_error), -1, 1);
                        // Any player error closes the screen.
                        finish();
                        break;
                    }
                    case 16389: {// prepared
                        // Only the recognised player classes mark the player as ready.
                        if (isDefPlayer(msg.obj) || isVlcPlayer(msg.obj)) {
                            playerReady = true;
                        }
                        //do seekto trim start
                        int duration = msg.arg2;
                        // In practice runs once per activity. videoDuration stays set across
                        // player rebuilds, so later prepares skip this block.
                        if (videoDuration <= 0 && duration > 0) {
                            trimSeekBar.setDuration(duration, handler);
                            videoDuration = duration;

                            if (trimEnd == 0) {// set trim_end for view
                                trimEnd = videoDuration;
                            }

                            if (!durationShown) {//set end time
                                endTimeText.setText(SystemUtility.getTimeMinSecFormt(videoDuration));
                                durationShown = true;
                            }

                            durationText.setText(SystemUtility.getTimeMinSecFormt(videoDuration));
                            // Gives the seek bar its range in ms; for a 12 s video with no trim
                            // yet the values are 0, 12000 and 12000.
                            trimSeekBar.setTrimRange(trimStart, trimEnd, videoDuration);
                        }

                        // A rebuilt player resumes at the trim start that was kept.
                        if (trimStart > 0 && mediaPlayer != null) {
                            mediaPlayer.seekTo(trimStart);
                        }

                        // Playback starts muted, and seekPending makes the first progress update
                        // pause it and park it on trimStart. The net effect is a brief silent play
                        // followed by a pause at the trim start.
                        startPlaybackIfReady();
                        seekPending = true;
                        trimSeekBar.setTriming(false);
                        break;
                    }
                    case 16390:// progress update from the timer task
                        if (!durationShown) {
                            endTimeText.setText(SystemUtility.getTimeMinSecFormt(videoDuration));
                            trimSeekBar.setTrimRange(trimStart, trimEnd, videoDuration);
                            durationShown = true;
                        }

                        // The cursor shows the position within the trim range. For example, start
                        // 2000, end 6000 and position 3000 give 1000/4000 = 0.25. A position
                        // before trimStart or an empty range leaves the cursor where it is.
                        if (currentPosition - trimStart >= 0 && trimEnd - trimStart > 0) {
                            if (!userTouching) {
                                durationText.setText(SystemUtility.getTimeMinSecFormt(currentPosition));
                            }
                            trimSeekBar.setProgress((float) (currentPosition - trimStart) / (float) (trimEnd - trimStart));
                        }

                        // trim end reached
                        if ((Boolean)msg.obj) {
                            trimSeekBar.setTriming(true);
                            trimSeekBar.setProgress(0.0f);
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));

                        }

                        // Consumed by the first progress update after each prepare.
                        if (seekPending) {
                            seekPending = false;
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);

                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                                mediaPlayer.seekTo(trimStart);
                            }

                            if (restartFromStart) {
                                restartFromStart = false;
                                durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                                if (currentPosition - trimStart >= 0 && trimEnd - trimStart > 0) {
                                    trimSeekBar.setProgress((float) (currentPosition - trimStart) / (float) (trimEnd - trimStart));
                                }
                            } else {
                                durationText.setText(SystemUtility.getTimeMinSecFormt(0));
                                trimSeekBar.setProgress(0.0f);
                            }
                            trimSeekBar.setTriming(true);

                        }


                        break;
                    case 16391: {// video size changed
                        AbsMediaPlayer player = (AbsMediaPlayer) msg.obj;
                        SurfaceView vv = isDefPlayer(player) ? defSurfaceView : vlcSurfaceView;
                        int iDisplayMode = videoDisplayMode;
                        adjustVideoSize(player, vv, iDisplayMode);
                        break;
                    }
                    default:
                        break;
                }

            }
        };
    }

    /**
     * Files ending in .flv, .hlv, .m3u8, .mkv, .rm or .rmvb use the non-default engine; every
     * other extension uses the default one. The match ignores case, so "a/b.MKV" yields ".mkv". A
     * path without a dot uses the default engine, and forceVlc overrides the test. Every call in
     * this class passes false. Hiding one view with GONE means only the other view's surface
     * should be created, and that surface's callback chooses the player kind.
     */
    protected void chooseSurface(String url, boolean forceVlc) {
        final String fpath = url;
        boolean useDef = true;
        int idxExt = fpath.lastIndexOf('.');
        if (idxExt != -1) {
            String strExt = fpath.substring(idxExt).toLowerCase();
            if (strExt.compareTo(".flv") == 0 || strExt.compareTo(".hlv") == 0 || strExt.compareTo(".m3u8") == 0
                    || strExt.compareTo(".mkv") == 0 || strExt.compareTo(".rm") == 0 || strExt.compareTo(".rmvb") == 0) {
                useDef = false;
            }
        }
        if (forceVlc) {// 用系统不能播时，统一强制用vlc播放
            useDef = false;
        }
        defSurfaceView.setVisibility(useDef ? View.VISIBLE : View.GONE);
        vlcSurfaceView.setVisibility(useDef ? View.GONE : View.VISIBLE);
    }

    /**
     * Exact class-name match against either of the two Vlc player classes.
     */
    private static boolean isVlcPlayer(Object obj) {
        boolean ret = (obj.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0);
        ret = ret || (obj.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0);
        return ret;
    }

    /**
     * Starts the player and the progress timer once per player build. It does nothing until the
     * player is prepared, or if playback was already started automatically.
     */
    protected void startPlaybackIfReady() {
        if (playbackStarted) {
            return;
        }
        if (!playerReady || mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        startProgressTimer();
        playbackStarted = true;
        playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
    }

    /**
     * Sizes the surface view for the current video; only the size-changed message calls it, with
     * videoDisplayMode.
     */
    protected void adjustVideoSize(AbsMediaPlayer player, SurfaceView vv, int iDisplayMode) {

        int nSurfaceWidth;
        int nSurfaceHeight;
        nSurfaceWidth = player.getVideoWidth();
        nSurfaceHeight = player.getVideoHeight();
        if (nSurfaceWidth <= 0 || nSurfaceHeight <= 0) {// 如果得到了非法大小直接返回
            return;
        }
        // The surface buffer gets the video's own pixel size; the view's on-screen size is worked
        // out separately below.
        vv.getHolder().setFixedSize(nSurfaceWidth, nSurfaceHeight);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int w2 = 0, h2 = 0;
        // Picks a target aspect ratio w2:h2, and non-positive values skip the fitting step. Mode 2
        // also replaces the screen box with the video size.
        switch (iDisplayMode) {
            case 0:
                w2 = nSurfaceWidth;
                h2 = nSurfaceHeight;
                break;
            case 1:
                w2 = h2 = -1;
                break;
            case 2:
                w2 = -1;
                w = nSurfaceWidth;
                h = nSurfaceHeight;
                h2 = -1;
                break;
            case 3:
                w2 = 4;
                h2 = 3;
                break;
            case 4:
                w2 = 16;
                h2 = 9;
                break;
            case 5:
                w2 = 16;
                h2 = 10;
                break;
            default:
                w2 = -1;
                h2 = -1;
                break;
        }
        // 适配宽高
        if (w2 > 0 && h2 > 0) {
            if ((double) w / h > (double) w2 / h2) {
                w = h * w2 / h2;
            } else {
                h = w * h2 / w2;
            }
        }

        ViewGroup.LayoutParams lp = vv.getLayoutParams();
        // Then scales down to the view's current laid-out height and keeps the ratio; a height of
        // 500 turns 1080x607 into 889x500.
        int currentHeight = vv.getBottom() - vv.getTop();
        if (currentHeight < h) {
            w = w * currentHeight / h;
            h = currentHeight;
        }
        lp.width = w;
        lp.height = h;
        vv.setLayoutParams(lp);
        vv.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled. Request code 1 only logs its extras, and code 2 is the
        // return from the clip preview.
        if (resultCode == Activity.RESULT_OK) {
            if (1 == requestCode) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String musicPath = bundle.getString("path");
                        String startTimeString = bundle.getString("starttime");
                        String endTimeString = bundle.getString("endtime");

                        Logger.logInfo("cxs", "musicPath=" + musicPath + "---startTimeString=" + startTimeString
                                + "---endTimeString=" + endTimeString);
                    }
                }
            } else if (requestCode == 2 ) {
                // When the preview returns RESULT_OK, a new player is set up on the kept surface,
                // since the old player was released before launching it.
                initSurfaces();
                final String uri = playlist.get(selectedIndex);
                Logger.logInfo("cxs","uri="+uri);
                chooseSurface(uri, false);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            // Pauses but keeps the player; the surface's destroy callback releases it if the
            // surface goes away.
            mediaPlayer.pause();
            trimSeekBar.setTriming(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onDeleteClip(MediaClipTrim clip) {
        // ArrayList.remove(Object) removes the first element that equals the clip, and then the
        // storyboard is redrawn from the list.
        clipList.remove(clip);
        storyBoardView.setData(clipList);
    }

    /**
     * Finds the trim widgets, makes the video container a square of screen width, and wires up the
     * add button, the trim seek bar and the duration button. It sets layoutReady last.
     */
    public void initTrimControls() {
        openGlContainer = (RelativeLayout) findViewById(R.id.conf_rl_trans_openglview);
        // A square of screen width, e.g. 1080x1080 on a screen 1080 px wide.
        FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        openGlContainer.setLayoutParams(rl);

        storyBoardView = (StoryBoardViewTrim) findViewById(R.id.choose_storyboard_view);

        addClipButton = (TextView) findViewById(R.id.btn_next_editor_choose);
        addClipButton.setText(R.string.bt_trim_clip_add);
        addClipButton.setVisibility(View.VISIBLE);
        addClipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses the untrimmed whole video: start 0 with the end either still unknown (0)
                // or at the full duration.
                if(trimStart ==0 && (trimEnd ==0 || trimEnd == videoDuration)){
                    EdToastUtil.showToast(context.getResources().getString(R.string.video_no_trim_clip_toast), -1, 1);
                    return;
                }

                // A clip must span more than 100 ms; 2000 to 2100 is refused and 2000 to 2101 is
                // accepted.
                if(trimEnd - trimStart <=100){
                    EdToastUtil.showToast(context.getResources().getString(R.string.video_trim_clip_duration_toast), -1, 1);
                    return;
                }

                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    trimSeekBar.setTriming(true);
                }
                if (trimEnd == 0) {// set trim_end for view
                    trimEnd = videoDuration;
                }
                if (trimStart >= trimEnd) {
                    EdToastUtil.showToast(context.getResources().getString(R.string.video_trim_clip_duration_toast), -1, 1);
                    return ;
                }

                // At most 10 clips can be added.
                if (clipList.size() >= 10) {
                    EdToastUtil.showToast(context.getResources().getString(R.string.video_clip_count_toast), -1, 1);
                    return ;
                }

                clipsAdded = true;//标记被裁切
                MediaClipTrim clip = new MediaClipTrim();
                clip.startTime = trimStart;
                clip.endTime = trimEnd;
                clip.duration = trimEnd-trimStart;

                //获取截断的第一帧 
                Bitmap mbmp=extractFrame(videoPath, trimStart);
				// A null frame just leaves the clip without a thumbnail.
				if (mbmp != null){
					clip.bitmap=mbmp;
				}
                clipList.add(clip);

                storyBoardView.setData(clipList);//显示选中的一段

                //reset to all
                trimStart =0;
                trimEnd =videoDuration;//属性初始化

                // After an add, the range resets to the whole video, and the labels and seek bar
                // follow.
                startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));

                trimSeekBar.setProgress(0.0f);
                // Passes trimEnd as the duration too, which equals videoDuration right after the
                // reset.
                trimSeekBar.setTrimRange(trimStart, trimEnd, trimEnd);


                mediaPlayer.seekTo(0);//default seek to frame 0

                // The drag tip is considered only after the very first add and only if preferences
                // allow it. It appears after the slider animation delay, and isFinishing keeps it
                // off a closing screen.
                if(showAddTip && clipList.size()==1){
                    if (AppPrefs.shouldShowPreviewTrimAddDragAxisTip(context)) {
                        int time = getResources().getInteger(R.integer.slider_anim_duration);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    PopupWindowHelper.showBottom(context, addClipButton, R.string.bt_trim_clip_add_tips, 0, 0, 3, null);
                                }
                            }
                        }, time);
                    }
                }
                showAddTip = false;
            }
        });

        storyBoardView.setOnDeleteClipListener(this);
        storyBoardView.getSortClipGridView().setOnItemClickListener(this);

        startTimeText = (TextView) findViewById(R.id.tx_trim_1);
        endTimeText = (TextView) findViewById(R.id.tx_trim_2);
        durationText = (TextView) findViewById(R.id.tv_touch_tip);
        trimSeekBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);

        trimSeekBar.setSeekBarListener(new TrimToolSeekBar.OnTrimSeekListener() {
            @Override
            public void onSeek(TrimToolSeekBar seekBar, float percent) {
                // percent is relative to the trim range; start 2000, end 6000 and 0.5 seek to
                // 4000.
                int offsetInVideo = (int) ((trimEnd - trimStart) * percent);
                int seekTo = trimStart + offsetInVideo;
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekTo);
                }
            }

            @Override
            public void onTrimChanged(TrimToolSeekBar seekBar, float minValue, float maxValue, int maxTouchImgWhich, MotionEvent event) {
                if (mediaPlayer == null) {
                    return;
                }

                // Handle 0 is the start, and any other value updates the end. Changes smaller than
                // 0.005 of the duration (300 ms for a 60 s video) are dropped.
                if (maxTouchImgWhich == 0) {
                    if (Math.abs(minValueLast - minValue) < 0.005f)
                        return;
                    Logger.logInfo(null, "TrimMultiSelectClipActivity.initTrim.onSeekBar minValueLast:" + minValueLast + " minValue:" + minValue);
                    minValueLast = minValue;

                    // For example, a duration of 60000 and 0.25 give 15000, which is then snapped
                    // to a nearby frame. Pushing the start past the end drags the end along with
                    // it.
                    trimStart = (int) (videoDuration * minValue);
                    trimStart = Tools.alignToFrame(videoPath, trimStart, Tools.AlignMode.mode_closer);

                    if (trimStart > trimEnd) {
                        trimEnd = trimStart;
                    }

                } else {
                    if (Math.abs(maxValueLast - maxValue) < 0.005f)
                        return;
                    Logger.logInfo(null, "TrimMultiSelectClipActivity.initTrim.onSeekBar maxValueLast:" + maxValueLast + " maxValue:" + maxValue);
                    maxValueLast = maxValue;
                    // The end is not frame-aligned and is clamped so it never comes before the
                    // start.
                    trimEnd = (int) (videoDuration * maxValue);
                    if (trimEnd < trimStart) {
                        trimEnd = trimStart;
                    }
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));

                        // -1 means no handle was touched, so releasing the touch does not seek.
                        if (maxTouchImgWhich != -1) {
                            if (mediaPlayer.isPlaying()) {
                                trimSeekBar.setProgress(0.0f);
                                mediaPlayer.pause();
                                trimSeekBar.setTriming(true);
                                playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            }
                            seekSide = maxTouchImgWhich;
                            seeking = true;
                        } else {
                            seeking = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP://after seek
                    case MotionEvent.ACTION_CANCEL:
                        // On release, the label of the dragged side is updated and the player is
                        // parked on that edge.
                        if (seeking) {
                            durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                            if (seekSide == 0) {
                                startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                                mediaPlayer.seekTo(trimStart);
                            } else if (seekSide == 1) {
                                endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                                mediaPlayer.seekTo(trimEnd);
                            }
                            resumePlayback();
                            Logger.logInfo("TRIM_DEBUG", "Start mediaplayer play. to get real timestamp after seek");
                        }
                        break;
                    case MotionEvent.ACTION_MOVE://on move
                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        // While dragging, the player follows the moving edge so the frame at that
                        // edge is shown.
                        if (maxTouchImgWhich == 0) {
                            startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                            mediaPlayer.seekTo(trimStart);
                        } else if (maxTouchImgWhich == 1) {
                            endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                            mediaPlayer.seekTo(trimEnd);
                        }

                        // Records the start even when the end handle moves; the duration dialog
                        // receives this value.
                        lastSeekPosition = trimStart;

                        Logger.logInfo("TRIM SEEK","trim_start "+trimStart+",trim_end "+trimEnd);
                        break;
                }
            }
        });
        trimSeekBar.setProgress(0.0f);

        Button durationSelectionBt = (Button) findViewById(R.id.bt_duration_selection);
        durationSelectionBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationSelector();
            }
        });




        layoutReady = true;
    }

    /**
     * Last handle values accepted by onTrimChanged, as fractions of the duration.
     */
    private float minValueLast = 0;
    private float maxValueLast = 0;
    /**
     * Applies to the play button's at-end check, in ms.
     */
    private final float seekEpsilon = 0.005f;
    private final int seekToleranceMs = 50; //50ms
    private void resumePlayback() {
    }

    /**
     * Works only with a player and a known duration. It pauses playback first, then opens a dialog
     * whose OK button carries the chosen {start, end} in ms as its tag.
     */
    private void showDurationSelector() {
        if (mediaPlayer != null && videoDuration > 0) {
            // stop playing if it's in play state.
            if (mediaPlayer.isPlaying()) {
                trimSeekBar.setProgress(0.0f);//reset to from cursor to left marker
                mediaPlayer.pause();
                trimSeekBar.setTriming(true);
                playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
            }

            View.OnClickListener okListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isDurationChanged = false;
                    int[] durations = (int[]) v.getTag();
                    // Only changed values are applied. A new start is snapped to a frame, while
                    // the end is used as given.
                    if (durations[0] != trimStart) {
                        isDurationChanged = true;
                        trimStart = durations[0];
                        trimStart = Tools.alignToFrame(videoPath, trimStart, Tools.AlignMode.mode_closer);

                        startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
                    }

                    if (durations[1] != trimEnd) {
                        isDurationChanged = true;
                        trimEnd = durations[1];
                        endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
                    }

                    // Any change logs an analytics event, redraws the range and parks the player
                    // at the new start; seekSide 0 marks the start as the last side used.
                    if (isDurationChanged) {
                        AnalyticsHelper.logEventWithParams("\u4f7f\u7528FastSetting", new JSONObject());

                        durationText.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
                        trimSeekBar.setTrimRange(trimStart, trimEnd, videoDuration);
                        trimSeekBar.setProgress(0.0f);

                        mediaPlayer.seekTo(trimStart);
                        resumePlayback();
                        seekSide = 0;
                    }
                }
            };
            DialogUtils.showDurationInputDialogShort(context, okListener, null, videoDuration, lastSeekPosition
                    , trimStart, trimEnd, 1);
        }
    }


    /**
     * Builds a cancelable, non-indeterminate horizontal progress dialog set to 100 with the given
     * message. It returns the dialog without showing it, so show() is left to the caller.
     */
    public static ProgressDialog showProgressDialog(Activity activity, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(activity);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("提示");

        progressDialog.setMessage(msg);
        progressDialog.setIcon(android.R.drawable.ic_menu_upload);

        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(100);
        progressDialog.setCancelable(true);
        return progressDialog;
    }


    @Override
    public void onBackPressed() {
        Logger.logInfo("-------------",clipsAdded+"");
        // Leaves at once when no clip has been added; otherwise it asks for confirmation first.
        if (!clipsAdded) {
            VideoEditorApplication.exitActivity(this);
            return;
        } else {
            showSaveDialog();
        }
    }

    /**
     * The confirm listener exits through the static instance, and the second listener does
     * nothing. The key listener dismisses the dialog on any key and returns false, so the key
     * event is not consumed.
     */
    private void showSaveDialog() {

        String title = getString(R.string.save_operation);

        DialogUtils.showTipDialog(
                this,
                "",
                getString(R.string.save_operation),
                false, false,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.exitActivity(instance);
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                },
                new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);

    }


    /**
     * Frees the seek bar, the player and the polling timer inside one try block, so an exception
     * in an earlier step skips the later ones; super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (trimSeekBar != null) {
                trimSeekBar.release();
            }
            if (mediaPlayer != null) {

                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Runs once, on the first focus change after initTrimControls, when child views have measured
     * heights. The storyboard fills the application screen height minus the action bar dimension
     * and the tools bar height, with a floor of 25 px; for example, 1920 - 168 - 900 = 852.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (layoutReady) {
            layoutReady = false;

            int actionBarHeight = getResources().getDimensionPixelSize(
                    R.dimen.actionbar_title_height);
            LinearLayout lb_clip_tools_linearlayout = (LinearLayout) findViewById(R.id.lb_clip_tools);
            int height = VideoEditorApplication.screenHeight - actionBarHeight -
                    lb_clip_tools_linearlayout.getHeight();
            int param_height = height<25?25:height;

            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, param_height);

            rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            storyBoardView.setAllowLayout(true);
            storyBoardView.setLayoutParams(rp);
            storyBoardView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Grabs one frame with MediaMetadataRetriever and returns null on any exception; 1500 ms
     * becomes 1500000 µs.
     */
    private Bitmap extractFrame(String path, int timeMs){
        Bitmap theFrame;
        Bitmap baseFrame = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            retriever.setDataSource(path);

            // the retriever expects microseconds
            theFrame = retriever.getFrameAtTime(timeMs * 1000L);
            retriever.release();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        if (baseFrame != null && !baseFrame.isRecycled()) {
            baseFrame.recycle();
        }
        return theFrame;
    }


    // MediaPlayer TimerTask
    private class VideoPlayerTimerTask extends TimerTask {
        /**
         * Runs on the Timer's background thread every 50 ms. It acts only while the player is
         * playing: it reads the position, handles the trim end and posts code 16390 so the handler
         * updates the widgets.
         */
        @Override
        public void run() {
            boolean isEnd = false;
            Logger.logInfo(TAG,"VideoPlayerTimerTask running~");
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int newPosition = mediaPlayer.getCurrentPosition();
                    // Fills a duration of exactly 0 from the player; the initial -1 is left for
                    // the prepared message.
                    if (videoDuration == 0)
                        videoDuration = mediaPlayer.getDuration();
                    // A negative position falls back to trimStart, or to 0.
                    if (newPosition < 0) {
                        newPosition = trimStart>=0 ? trimStart:0;
                    }
                    currentPosition = newPosition;
                    lastSeekPosition = currentPosition;

                    Logger.logInfo(TAG,"VideoPlayerTimerTask time:"+newPosition);
                    // An end that is not set (0 or less) becomes the whole video.
                    if (trimEnd > 0) {
                    } else {
                        trimEnd = videoDuration;
                        Logger.logInfo(TAG,"VideoPlayerTimerTask trim_end:"+trimEnd);
                    }

                    // Matches the 50 ms polling interval, so a position within 50 ms of the end
                    // counts as reached. For example, trimEnd 5000 and position 4960 give 5010 ≥
                    // 5000, so the player rewinds to trimStart and pauses.
                    if(newPosition +50 >= trimEnd){
                        Logger.logInfo(TAG,"VideoPlayerTimerTask reach trim_end:"+trimEnd+" seekto trim_start:"+trimStart);
                        mediaPlayer.seekTo(trimStart);
                        mediaPlayer.pause();
                        isEnd = true;
                    }
                    Message msg = new Message();
                    // isEnd travels as a boxed Boolean, which the progress case casts back and
                    // tests.
                    msg.obj = isEnd;
                    msg.what = 16390;
                    msg.arg1 = newPosition;
                    msg.arg2 = videoDuration;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Exceptions are only printed; an uncaught one would end the Timer's thread and
                // stop all polling.
                e.printStackTrace();
            }
        }

    }



}
