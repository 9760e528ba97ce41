/*
 * Runs a camera screen on the legacy Camera API. It previews onto a SurfaceTexture handed in
 * through setPendingTexture, records video clips with MediaRecorder or takes JPEG photos, and
 * stores each result in capturedPaths with a matching filter index and background sound. On
 * confirm it either returns those three parallel lists as a result or builds a MediaDatabase and
 * starts EditorActivity. onResume takes the battery receiver and wake lock; a window-focus gain
 * builds the player and a thread that waits for the texture before calling openCamera; onStop
 * releases everything through setCameraRunning(true). The flags cameraReady, switching, recording
 * and leaving gate openCamera, which shares the activity's monitor with toggleRecording.
 */
package com.jalvomex.editor.slideshow.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.EditorController;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.ClipAdapter;
import com.jalvomex.editor.slideshow.adapter.DpiAdapter;
import com.jalvomex.editor.slideshow.adapter.FilterAdapter;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.control.MediaScanner;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.entity.FilterEntity;
import com.jalvomex.editor.slideshow.media.BitmapRotator;
import com.jalvomex.editor.slideshow.service.CaptureAudioService;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PopupWindowHelper;
import com.jalvomex.editor.slideshow.util.CameraSizeComparator;
import com.jalvomex.editor.slideshow.util.CameraUtil;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.MathUtil;
import com.jalvomex.editor.slideshow.util.OrientationDetector;
import com.jalvomex.editor.slideshow.util.PermissionUtil;
import com.jalvomex.editor.slideshow.util.Resolution;
import com.jalvomex.editor.slideshow.util.ScreenOrientation;
import com.jalvomex.editor.slideshow.view.HorizontalListView;
import com.jalvomex.editor.slideshow.view.RotateImageView;
import com.jalvomex.editor.slideshow.view.RotateViewGroup;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.player.VideoPlayer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Acts as its own click listener for every toolbar button and as the gesture listener that the
 * touch listeners feed. Each gesture callback below returns false or nothing, so no gesture is
 * consumed here.
 */
@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements OnGestureListener, OnClickListener {
	/**
	 * Main-thread handler. Message 0 hides the zoom indicator. applyZoom removes any pending 0 and
	 * sends a new one 2500 ms later, so the indicator stays up while a pinch continues. Background
	 * threads in this class also post their UI work here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {	
				case 0:
					if (zoomLayout != null && zoomLayout.getVisibility() == View.VISIBLE) {
						zoomLayout.setVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Drives the recording clock. timerTask sends message 1 after 100 ms while recording, and this
	 * handler posts timerTask again, so the loop ends by itself once recording turns false.
	 */
	Handler timer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					post(timerTask);
					break;
				default:
					break;
			}
		}
	};
	private final int hideZoomMsg = 0;
	private final int timerMsg = 1;
	private View mView;
	private Camera camera;
	
	private RotateImageView toggleButton;
	private RotateImageView switchButton;
	
	private TextView durationView;
    private RotateViewGroup recRotateLayout;
    private LinearLayout recDurationLayout;
    private LinearLayout zoomLayout;    
    private TextView zoomView;
    private TextView countTips;
    
    private MediaRecorder mediaRecorder;
    
    /**
     * On connect it stores the service, sets the static isBound flag that the recorder thread in
     * toggleRecording polls, and hands over bgSound. Binding is asynchronous and this callback
     * runs on the main thread, so after a start from a click it only runs once toggleRecording has
     * returned and set recording. The prepare call here covers a bind that startAudioCapture began
     * during a recording start.
     */
    private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.logInfo(tag, "onServiceDisconnected=============断开绑定============");
			audioService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.logInfo(tag, "onServiceConnected =============绑定成功============");
			audioService = ((CaptureAudioService.LocalBinder) service).getService();
			CaptureAudioService.isBound = true;
			if (audioService != null) {//背景音乐绑定成功，开始
				audioService.setSound(bgSound);
				if (recording){
					audioService.prepare();
				}
			}
		}
	};
	
	private CaptureAudioService audioService;
	private SoundEntity bgSound;
	
    
    /**
     * Enabled in onResume and disabled in onPause; its callback updates orientationDegrees and
     * rotates the controls.
     */
    private OrientationDetector orientationListener;
    
    /**
     * Intent action the screen was started with. Null means confirm returns the captured lists as
     * a result; any other value sends them straight to the editor.
     */
    private String action;
	
    private GestureDetector detector;
    /**
     * Popup holding the filter strip and the clip strip; initPopupToolbox builds it once and
     * showToolboxTab shows it.
     */
    private PopupWindow toolboxPopup;
    
    private HorizontalListView fxList;
    private HorizontalListView clipsList;
    private TextView noPictureTips;
    
    private ClipAdapter clipAdapter;
    
    private RotateImageView backArrow;
    private RotateImageView flashlightButton;
    private RotateImageView moreButton;    
    private RotateImageView filterButton;
    private RotateImageView musicButton;
    private RotateImageView clipButton;
    
    private Button videoModeButton;
    private Button photoModeButton;
    
    private RotateImageView okButton;
    
    private RelativeLayout fxGlLayout;
    
    private LinearLayout navigationLayout;
    private LinearLayout bottomLayout;
    
    private LinearLayout captureModeLayout;
    
    /**
     * Default display size, read once in onCreate; shortSide and longSide give the same pair
     * whichever way the device was held.
     */
    private int screenWidth;
    private int screenHeight;

    private int shortSide;
    private int longSide;
    
    /**
     * Preview size clamped to the screen, stored with width and height swapped so it reads as
     * portrait; openCamera sets it.
     */
    public static Resolution captureSize;
    /**
     * videoSize and photoSize hold the selected capture sizes. openCamera fills them from the
     * first dpi entry or from the saved choice, and a dpi list click overwrites the one for the
     * current mode.
     */
    public Resolution videoSize;
    public Resolution photoSize;
    
    private RelativeLayout dpiFloatLayout;
    
    private LinearLayout dpiLayout;
    private ListView dpiListView;
    private DpiAdapter dpiAdapter;
    
    /**
     * Last list of supported flash modes read by selectFlashMode.
     */
    List<String> itemNames;
    
    /**
     * The camera reports zoom ratios in hundredths, so an entry of 150 divided by this gives 1.5x.
     */
    private final int zoomBase = 100;
	/**
	 * Static so that setPendingTexture can publish the texture. The thread started in
	 * onWindowFocusChanged polls surfaceReady before it opens the camera, and
	 * setCameraRunning(true) clears it.
	 */
	public static boolean surfaceReady = false;
    public static SurfaceTexture surfaceTexture;
    /**
     * Created on a focus gain when needsInit is set, and released on stop or back. mediaDatabase
     * is rebuilt on each focus gain and again when confirming into the editor.
     */
    private VideoPlayer videoPlayer = null;
    private EditorController editorController = null;
    private MediaDatabase mediaDatabase = null;
    
    /**
     * Camera-supported sizes. openCamera replaces them and sorts them with
     * CameraSizeComparator(-1) each time it configures a camera. They are empty until then, so the
     * first dpi list built in bindViews is empty.
     */
    public List<Camera.Size> videoSizes = new ArrayList<>();
    public List<Camera.Size> pictureSizes = new ArrayList<>();
    
    /**
     * At most this many sizes are picked for each dpi list, and picking only happens when the
     * camera offers more sizes than this.
     */
    public final int videoSizeLimit = 3;
    public final int photoSizeLimit = 3;
    
    /**
     * Starts at the back camera via resetState. The switch button flips it with (index + 1) % 2,
     * so switching only reaches indices 0 and 1.
     */
    private int cameraIndex = 0;
    /**
     * Milliseconds shown in the duration label. timerTask adds 100 per tick and does not reset it
     * between recordings. It is recomputed from durationCache when a clip is removed and on
     * confirm.
     */
    private int recordedDuration = 0;
    
    /**
     * True once the open camera has been configured; openCamera skips reopening while it is set.
     */
    public boolean cameraReady = false;
    /**
     * recording blocks openCamera. capturing blocks a second takePicture until jpegCallback
     * finishes. switching blocks openCamera and repeated switch taps.
     */
    private boolean recording = false;
    private boolean capturing = false;
    private boolean switching = false;
    
    final String tag = "CameraActivity";
    
    private int filterIndex = 0;
    
    /**
     * Set by onBackPressed so that openCamera refuses to reopen while the screen closes; cleared
     * in onResume.
     */
    private boolean leaving = false;
    
    /**
     * Parallel lists: entry i of each belongs to the same clip, so every add or remove must touch
     * all three at the same position. Videos store the current filterIndex and bgSound; photos
     * store filterIndex and null.
     */
    private ArrayList<String> capturedPaths = new ArrayList<String>();
    private ArrayList<Integer> capturedFilters = new ArrayList<Integer>();
    private List<SoundEntity> capturedSounds = new ArrayList<SoundEntity>();
    
	/**
	 * Directory for the temporary recording file; saveRecordedVideo renames that file into the
	 * camera dir.
	 */
	private File videoDir;
	private File tempVideoFile;
	
    /**
     * True after bindViews and after setCameraRunning(true). The next window-focus gain builds the
     * player, starts the camera-open thread and then clears it.
     */
    private boolean needsInit = false;
    /**
     * Pair from getCameraDisplayOrientation. Index 0 holds the mirrored or back-facing angle;
     * index 1 holds the unmirrored front-facing angle, or 0.
     */
    private int[] videoAngle = new int[] {};
    
    /**
     * hasFlash comes from the system feature list in bindViews. flashOn mirrors the mode that
     * selectFlashMode reads back. flashBusy is held for one second after each setFlashLight call.
     */
    private boolean hasFlash = false;
    private boolean flashOn = false;
    private boolean flashBusy = false;
    
    /**
     * Sentinels returned instead of a real flash mode. The first means no on-type mode is
     * supported; the second means a previous toggle is still inside its one-second window. onClick
     * picks its toast from them.
     */
    private String flashModeNone = "FLASH_MODE_NONE";
    private String flashModeIniting = "FLASH_MODE_INITTING";
    
    /**
     * Last device rotation, rounded to 0, 90, 180 or 270. It is -1 until the orientation detector
     * first reports, and getCameraDisplayOrientation snaps the resulting angle either way.
     */
    private int orientationDegrees = -1;
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
    
    /**
     * Battery percentage at or below which the flash is refused or turned off.
     */
    private final int batteryLowLevel = 15;
    private WakeLock wakeLock = null;
    
    private boolean videoMode = true;
    private boolean orientationChanging = false;
    /**
     * Counters reported as analytics events on confirm. filterCount counts videos with a non-zero
     * filter, and musicCount counts videos with a sound.
     */
    private int videoCount = 0;
    private int filterCount = 0;
    private int musicCount = 0;
    
    /**
     * Order matters here. The gesture detector must exist before bindListeners wires touch
     * listeners to it, and initPopupToolbox creates clipAdapter, which setShootingUi reads. The
     * camera is not opened here; that waits for window focus and a texture.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(tag, "onCreate begin");
        super.onCreate(savedInstanceState);
        
        action = getIntent().getAction();
        
        orientationListener = new OrientationDetector(this, orientationCallback);
        
        // getWidth and getHeight give the size at creation, so shortSide and longSide stay valid
        // for portrait sizing even if the device is turned later.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        
        shortSide = Math.min(screenHeight, screenWidth);
        longSide = Math.max(screenHeight, screenWidth);
        
        LayoutInflater inflater = LayoutInflater.from(this);
        mView = inflater.inflate(R.layout.activity_camera, null);
 
        setContentView(mView);
        
        detector = new GestureDetector(this, this);
        bindViews();
        bindListeners();
        
        initCaptureState();
        initPopupToolbox();
    }

    /**
     * Shows or hides the resolution panel with a 200 ms fade plus a scale between 0.8 and 1.0
     * around its centre. moreButton is disabled for the duration so a tap cannot start a second
     * animation. Its selected state ends equal to show, and onClick uses that to decide the next
     * direction.
     */
    private void toggleDpiPanel(boolean show) {
    	float alphaStart = 1.0f;
    	float alphaEnd = 1.0f;
    	float scaleStartX = 1.0f;
    	float scaleEndX = 1.0f;
    	float scaleStartY = 1.0f;
    	float scaleEndY = 1.0f;
    	if (!show) {
    		alphaStart = 1.0f;
    		alphaEnd = 0.0f;
    		scaleStartX = 1.0f;
    		scaleEndX = 0.8f;
    		scaleStartY = 1.0f;
    		scaleEndY = 0.8f;
    	} else {
    		alphaStart = 0.0f;
    		alphaEnd = 1.0f;
    		scaleStartX = 0.8f;
    		scaleEndX = 1.0f;
    		scaleStartY = 0.8f;
    		scaleEndY = 1.0f;
    	}
	    AlphaAnimation animAlpha = new AlphaAnimation(alphaStart, alphaEnd);
	    ScaleAnimation animScale = new ScaleAnimation(scaleStartX, scaleEndX, scaleStartY, scaleEndY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    AnimationSet animationSet = new AnimationSet(true);
	    animationSet.addAnimation(animAlpha);
	    animationSet.addAnimation(animScale);
	    animationSet.setDuration(200);
	    animationSet.setFillAfter(true);
	    animationSet.setAnimationListener(new AnimationListener() {
		    @Override
		    public void onAnimationStart(Animation animation) {
		    	dpiLayout.setVisibility(View.VISIBLE);
		    	moreButton.setEnabled(false);
		    }
		    @Override
		    public void onAnimationRepeat(Animation animation) {
		    	
		    }
		    @Override
		    public void onAnimationEnd(Animation animation) {
		    	// fillAfter would keep the faded state, so the animation is cleared and visibility
		    	// is set directly. Hiding ends INVISIBLE so the panel no longer takes clicks.
		    	dpiLayout.clearAnimation();
		    	dpiLayout.setVisibility(View.VISIBLE);
		    	moreButton.setEnabled(true);
		    	moreButton.setSelected(true);
		    	if (!show) {
		    		dpiLayout.setVisibility(View.INVISIBLE);
		    		moreButton.setSelected(false);
		    	}
		    }
	    });
	    dpiLayout.startAnimation(animationSet);
    }

    /**
     * Builds the list on the calling thread, which may be the camera-open thread, and posts only
     * the adapter update to the main thread. The videoDpiSizes field is rebuilt even while photo
     * mode is showing; only the adapter is left alone then (mode 0 is video, 1 is photo).
     */
    private void refreshVideoDpi() {
			final List<String> videoDpi = buildVideoDpiList();
			if (videoMode) {
				handler.post(new Runnable() {
					public void run() {
				        dpiAdapter.setItemsAndMode(videoDpi, 0, cameraIndex);
						moreButton.setEnabled(true);
					}
				});
			}
	}
    
    private void refreshPhotoDpi() {
			final List<String> photoDpi = buildPhotoDpiList();
			if (!videoMode) {
				handler.post(new Runnable() {
					public void run() {
				        dpiAdapter.setItemsAndMode(photoDpi, 1, cameraIndex);
						moreButton.setEnabled(true);
					}
				});
			}
	}
    
    /**
     * Matches on height alone unless strict is set, and the first entry with the same height
     * decides. With list [1280×720] and element 960×720, the result is true when not strict and
     * false when strict, even if a 960×720 entry came later. Null or empty lists give false.
     */
    private boolean containsSize(List<Camera.Size> list, Camera.Size el, boolean strict) {
    	if (list == null || list.size() == 0) {
			return false;
		} else {
			for (int i = 0, size = list.size(); i < size; i++) {
				Camera.Size obj = list.get(i);
				if (el.height == obj.height) {
					return strict ? el.width == obj.width : true;
				}
			}
			return false;
		}
    }
    
    /**
     * Fills videoDpiSizes and returns matching labels joined by the × sign, which the click
     * handler and openCamera split on.
     */
    private List<String> buildVideoDpiList() {
    	List<String> videoDpi = new ArrayList<>();
        // Reads the field, because the local table of targets below only shadows the name after
        // its declaration.
        int videoSizeCount = videoSizes.size();
        int[][] videoSizes = new int[][] { 
        	new int[] { 1280, 720 },
        	new int[] { 864, 480 },
        	new int[] { 800, 480 },
        	new int[] { 720, 480 },
        	new int[] { 640, 480 },
        	new int[] { 480, 320 },
        	new int[] { 352, 288 },
        	new int[] { 320, 240 },
        	new int[] { 176, 144 }
        };
        this.videoDpiSizes.clear();
        // Runs only when the camera offers more than videoSizeLimit sizes. Each target is mapped
        // to the closest camera size, a pick is kept only if its height is new, and picking stops
        // after three. With three or fewer sizes nothing is picked and every camera size is
        // listed.
        if (videoSizeLimit < videoSizeCount) {
        	int count = 0;
        	for (int i = 0; i < videoSizes.length; i++) {
        		Camera.Size pick = CameraUtil.getOptimalPreviewSize(this.videoSizes, videoSizes[i][0], videoSizes[i][1]);
        		if (!containsSize(this.videoDpiSizes, pick, false)) {
        			this.videoDpiSizes.add(pick);
        			count++;
        			if (count >= videoSizeLimit) {
        				break;
        			}
        		}
        	}
        }
        // Falls back to all camera sizes when picking was skipped. Example: camera sizes
        // 1920×1080, 1280×720 and 640×480 (three sizes) give no picks, so this loop lists all
        // three and copies them into videoDpiSizes. A second size whose height is already listed
        // would get a label but would not be copied.
        List<Camera.Size> dpiSizes = videoDpiSizes.size() > 0 ? videoDpiSizes : this.videoSizes;
        for (int i = 0, size = dpiSizes.size(); i < size; i++) {
        	Camera.Size dpiSize = dpiSizes.get(i);
        	String dpi = dpiSize.width + "×" + dpiSize.height;
        	if (!containsSize(this.videoDpiSizes, dpiSize, false)) {
        		this.videoDpiSizes.add(dpiSize);
        	}
        	videoDpi.add(dpi);
        }
        return videoDpi;
    }
    
    /**
     * Same selection as buildVideoDpiList, run over pictureSizes with a table of photo targets,
     * filling photoDpiSizes.
     */
    private List<String> buildPhotoDpiList() {
    	List<String> photoDpi = new ArrayList<>();
        int pictureSizeCount = pictureSizes.size();
        int[][] photoSizes = new int[][] { 
        	new int[] { 3264, 2448 }, 
        	new int[] { 2592, 1944 }, 
        	new int[] { 2048, 1536 }, 
        	new int[] { 1920, 1080 }, 
        	new int[] { 1280, 720 }, 
        	new int[] { 720, 480 }, 
        	new int[] { 640, 480 },
        	new int[] { 480, 320 },
        	new int[] { 352, 288 },
        	new int[] { 320, 240 },
        	new int[] { 176, 144 }
        };
        photoDpiSizes.clear();
        // Picks run only when more than photoSizeLimit picture sizes exist, and each kept pick has
        // a height not picked before.
        if (photoSizeLimit < pictureSizeCount) {
        	int count = 0;
        	for (int i = 0; i < photoSizes.length; i++) {
        		Camera.Size pick = CameraUtil.getOptimalPreviewSize(pictureSizes, photoSizes[i][0], photoSizes[i][1]);
        		if (!containsSize(this.photoDpiSizes, pick, false)) {
        			this.photoDpiSizes.add(pick);
        			count++;
        			if (count >= photoSizeLimit) {
        				break;
        			}
        		}
        	}
        }
        List<Camera.Size> dpiSizes = photoDpiSizes.size() > 0 ? photoDpiSizes : pictureSizes;
        for (int i = 0, size = dpiSizes.size(); i < size; i++) {
        	Camera.Size dpiSize = dpiSizes.get(i);
        	String dpi = dpiSize.width + "×" + dpiSize.height;
        	if (!containsSize(this.photoDpiSizes, dpiSize, false)) {
        		this.photoDpiSizes.add(dpiSize);
        	}
        	photoDpi.add(dpi);
        }
        return photoDpi;
    }
  
    /**
     * Returns to the back camera with no ready camera, no surface and the flash off. It also
     * empties the static durationCache shared with ClipAdapter. Runs on create and again on
     * destroy.
     */
    void resetState() {
    	cameraIndex = CameraUtil.findBackCameraId();
    	cameraReady = false;
        surfaceReady = false;
        
        flashOn = false;
        ClipAdapter.durationCache.clear();
    }
    
    void initCaptureState() {
    	resetState();
    	
        videoDir = new File(FileManager.getCameraDir());
    }
    
    /**
     * true hides every control except the shutter and shows the duration row and the red marker.
     * false restores them, refreshes the clip count, and enables OK only when clipAdapter has
     * clips, so initPopupToolbox must have run first.
     */
    public void setShootingUi(boolean record) {
    	if (record) {
        	toggleButton.setSelected(true);
        	
        	backArrow.setVisibility(View.INVISIBLE);
        	flashlightButton.setVisibility(View.INVISIBLE);
        	filterButton.setVisibility(View.INVISIBLE);
        	musicButton.setVisibility(View.INVISIBLE);
        	clipButton.setVisibility(View.INVISIBLE);
        	okButton.setVisibility(View.INVISIBLE);
        	countTips.setVisibility(View.INVISIBLE);
        	switchButton.setVisibility(View.INVISIBLE);
        	moreButton.setVisibility(View.INVISIBLE);

        	if (recDurationLayout.getVisibility() != View.VISIBLE) {
        		recDurationLayout.setVisibility(View.VISIBLE);
        	}
        	recMarker.setVisibility(View.VISIBLE);
    	} else {
    		toggleButton.setSelected(false);
    		
    		backArrow.setVisibility(View.VISIBLE);
        	flashlightButton.setVisibility(View.VISIBLE);
        	filterButton.setVisibility(View.VISIBLE);
        	musicButton.setVisibility(View.VISIBLE);
        	clipButton.setVisibility(View.VISIBLE);
        	okButton.setVisibility(View.VISIBLE);
        	countTips.setVisibility(View.VISIBLE);
        	switchButton.setVisibility(View.VISIBLE);
        	moreButton.setVisibility(View.VISIBLE);
        	
        	recMarker.setVisibility(View.INVISIBLE);
        	countTips.setVisibility(View.VISIBLE);
        	countTips.setText("" + capturedPaths.size());
        	if (clipAdapter.getCount() == 0) {
        		okButton.setEnabled(false);
        	} else {
        		okButton.setEnabled(true);
        	}
    	}
    }
    
    /**
     * start=true opens the camera if needed, checks storage, hands the camera to MediaRecorder and
     * starts it; start=false stops and saves the clip. Returns true when recording started or a
     * clip was saved. It is synchronized with openCamera, so a switch or reopen cannot interleave
     * with the camera handover.
     */
    public synchronized boolean toggleRecording(boolean start) {
    	boolean flag = false;
    	Logger.logInfo(tag, "CameraActivity.startRecordVideos startRecord:" + start);
    	if (start) {
    		if (camera == null) {
    			cameraReady = false;
    			openCamera(surfaceTexture);
    		}
    		if (camera == null) {
    			EdToastUtil.showToast(R.string.camera_recording_failed);
    			return false;
    		}
        	// Checks FileUtil.getFreeSpace of the storage chosen by isSecondSdCard. Below 10 it
        	// refuses to record; from 10 up to 50 it warns and continues. timerTask repeats the
        	// below-10 check while recording.
        	double freeSpaceSize = FileUtil.getFreeSpace(Tools.getStoragePath(VideoEditorApplication.isSecondSdCard() ? 2 : 1));
			if (freeSpaceSize < 10) {//存储空间不足，不能录制
				EdToastUtil.showToast(R.string.camera_freememory_space_no_tip);
			} else {
				if (freeSpaceSize >= 10 && freeSpaceSize < 50) {
					EdToastUtil.showToast(R.string.camera_freememory_space_low_tip);
				}
                setShootingUi(start);
    			if (bgSound != null) {
    				Logger.logInfo(null, "TestTime start to play audio");
			        startAudioCapture();
    			}
        		// A recorder kept from an earlier run is reset rather than recreated before it is
        		// configured again.
        		if (mediaRecorder == null) {
        			mediaRecorder = new MediaRecorder();
        		} else {
        			mediaRecorder.reset();
        		}
        		try {
        			// MediaRecorder.setCamera needs an unlocked camera, so the preview is stopped,
        			// the camera unlocked and the preview restarted before the handover.
        			camera.stopPreview();
		            CameraUtil.unlockCamera(camera);
		            camera.startPreview();
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
        		try {
        			mediaRecorder.setCamera(camera);
		            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			        
		            // Back camera, sensor 90, orientationDegrees 0: the pair is [90, 0], the else
		            // branch uses index 0, and the hint is 90. Front camera, sensor 270: the pair
		            // is [90, 270] and the hint is 270 from index 1. Back camera with degrees 90:
		            // the pair is [0, 0]; 0 % 180 is 0, so the hint is |180 - 0| = 180, or 0 on
		            // the model family matched below.
		            videoAngle = getCameraDisplayOrientation(cameraIndex, camera);
		            Logger.logInfo(tag, "videoAngle:[" + videoAngle[0] + "," + videoAngle[1] + "]");
		            
		            if (videoAngle[0] % 180 == 0) {
		            	if (DeviceInfo.getDeviceModel().contains("SM-T")){
		            		mediaRecorder.setOrientationHint(Math.abs(videoAngle[0]));
		            	} else {
		            		mediaRecorder.setOrientationHint(Math.abs(180 - videoAngle[0]));
		            	}
		            } else {
		            	if (videoAngle[1] != 0) {
				            mediaRecorder.setOrientationHint(videoAngle[1]);
		            	} else {
		            		mediaRecorder.setOrientationHint(videoAngle[0]);
		            	}
		            }
		            
			        // Uses this camera's high-quality profile and falls back to the low one;
			        // setVideoSize below then replaces the frame size with the chosen videoSize.
			        CamcorderProfile profile = CamcorderProfile.get(cameraIndex, CamcorderProfile.QUALITY_HIGH);
			        if (profile == null) {
			            profile = CamcorderProfile.get(cameraIndex, CamcorderProfile.QUALITY_LOW);
			        }
			        if (profile != null) {
			        	mediaRecorder.setProfile(profile);
			        }
			        
			        try {
						// Recording goes to a temp file in videoDir; saveRecordedVideo later
						// renames it with a timestamp.
						tempVideoFile = File.createTempFile("Video", ".3gp", videoDir);
					} catch (IOException e) {
						e.printStackTrace();
					}
			        
		            mediaRecorder.setOutputFile(tempVideoFile.getAbsolutePath());
		            mediaRecorder.setPreviewDisplay(null);
	                mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
	                mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
						public void onInfo(MediaRecorder mr, int what, int extra) {
							Logger.logInfo(null, "TestTime recorder onInfo what:" + what + " extra:" + extra);
	                		Logger.logInfo(tag, "setOnInfoListener what:" + what + " extra:" + extra);
						}
		            });
		            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
		            	public void onError(MediaRecorder mr, int what, int extra) {
		            		Logger.logInfo(tag, "setOnErrorListener what:" + what);
		            	}
		            });
		            mediaRecorder.prepare();
		            
		            CaptureAudioService.isStopped = false;
		            // With background music, the recorder starts on a worker thread that polls
		            // every 10 ms until the audio service reports both prepared and bound, so
		            // recording and music begin together. Play is then posted to the main thread,
		            // and any failure posts a stop instead. Without music the recorder starts
		            // directly.
		            if (bgSound != null) {
			            new Thread(new Runnable() {
		        			@Override 
		        			public void run() {
		        				try {
									Logger.logInfo(null, "TestTime recorder want to start---111");
		        					while (!CaptureAudioService.isPrepared || !CaptureAudioService.isBound) {
		        						Logger.logInfo(null, "TestTime recorder sleep~");
		        						Thread.sleep(10);
		        					}
		        					mediaRecorder.start();//startRecord
				        			handler.post(new Runnable() {
				        				@Override 
				        				public void run() {
				        					Logger.logInfo(null, "TestTime recorder want to start---222");
				        					if (audioService != null) {//背景音乐绑定成功，开始---音乐服务
				        						Logger.logInfo(null, "TestTime recorder want to start---333");
				        						audioService.play();
				        					}
				        					Logger.logInfo(null, "TestTime recorder want to start---444");
				        				}
				        			});
				        			Logger.logInfo(null, "TestTime recorder want to start---555");
		        				} catch (Exception e) {
		        					e.printStackTrace();
		        					handler.post(new Runnable() {
				        				@Override 
				        				public void run() {
				        					toggleRecording(false);
				        				}
		        					});
		        				}
		        			}
		            	}).start();
		            } else { 
		        		mediaRecorder.start();//startRecord
		            }
		            Logger.logInfo(null, "TestTime recorder start");
        		} catch (Exception e) {
        			e.printStackTrace();
        			toggleRecording(false);
        			return false;
        		}
        		// The first timer tick runs one second after start. recording flips from false to
        		// true here, after the recorder start was issued or handed to the worker thread.
        		handler.postDelayed(timerTask, 1000);
        		
        		Logger.logInfo(tag, "开始录制");
        		bottomLayout.setBackgroundColor(0);
        		navigationLayout.setBackgroundColor(0);
				recording = !recording;
				flag = true;
			}
		} else {
			// Stop path. It restores the bar backgrounds that were cleared for recording, then
			// stops and releases the recorder, dropping the reference even if stop throws.
			bottomLayout.setBackgroundColor(getResources().getColor(R.color.capture_transcent_color));
			navigationLayout.setBackgroundResource(R.drawable.bt_capture_bar_bg);
			
			boolean flag2 = false;
			try {
				if (mediaRecorder != null) {
					mediaRecorder.stop();//endRecord
					mediaRecorder.release();
				}
				mediaRecorder = null;
			} catch (Exception e) {
				mediaRecorder = null;
				e.printStackTrace();
			}
			try {
				try {
					// Takes the camera back from the recorder with a lock and restarts its preview
					// before the clip is saved.
					if (camera != null) {
			            CameraUtil.lockCamera(camera);
			            camera.stopPreview();
			            camera.startPreview();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				pauseAudioCapture();
				flag2 = saveRecordedVideo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// recording is cleared before openCamera, which refuses while it is set. openCamera
			// only reconfigures when cameraReady is false, so normally the running camera is kept.
			recording = false;
			
			setShootingUi(start);
			try {
				openCamera(surfaceTexture);
			} catch(Exception e) {
				e.printStackTrace();
			}
			// On success the newest entry of capturedPaths is the clip just saved, and it is
			// passed to MediaScanner. On failure the static isPlaying flag is also cleared.
			if (flag2) {
				flag = true;
				Logger.logInfo(tag, "录制完成，已保存");
				File mFile = new File(capturedPaths.get(capturedPaths.size() - 1));
				new MediaScanner(this, mFile);
			} else {
				Logger.logInfo(tag, "录制失败");
				EdToastUtil.showToast(R.string.camera_recording_failed);
				CaptureAudioService.isPlaying = false;
			}
		}
    	return flag;
    }
    
	/**
	 * Renames the temp recording inside the camera dir to VideoShow_ plus a millisecond timestamp,
	 * keeping the temp file's extension, then measures it. Returns whether the rename succeeded.
	 * It returns false if the temp file is gone, and false after deleting a clip whose measured
	 * length is not positive.
	 */
	protected boolean saveRecordedVideo() {
    	boolean flag = false;

    	String workspaceDir = FileManager.getCameraDir();
    	String tempFilePath = "VideoShow_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    	
    	tempFilePath += "." + FileUtil.getExtension(tempVideoFile.getAbsolutePath());
    	
		File workspaceDirF = new File(workspaceDir);
        if (!workspaceDirF.exists()) {
            workspaceDirF.mkdirs();
        }
        File captureFile = new File(workspaceDir, tempFilePath);
    	if (tempVideoFile.exists()) {
    		boolean renamed = tempVideoFile.renameTo(captureFile);
    		if (renamed) {
    			String path = captureFile.getAbsolutePath();
    			try {
    				// BitmapRotator.getDuration is tried first, and entry 3 of
    				// Tools.getVideoRealWidthHeight is the fallback for a negative result. The
    				// value, named frameRate, is cached in durationCache and later summed into
    				// recordedDuration. If measuring throws, the clip is still added.
    				int frameRate = BitmapRotator.getDuration(path);
                	if (frameRate < 0) {
                		frameRate = Tools.getVideoRealWidthHeight(path)[3];
                	}
                	if (frameRate <= 0) {
                		captureFile.delete();
                		return flag;
                	}
                	ClipAdapter.durationCache.put(path, frameRate);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			// The contains check keeps a path from being listed twice. All three parallel
    			// lists grow together, and the analytics counters grow with them.
    			if (!capturedPaths.contains(path)) {
    	        	capturedPaths.add(path);
    	        	videoCount++;
    	        	capturedFilters.add(new Integer(filterIndex));
    	        	if (filterIndex > 0) { 
    	        		filterCount++;
    	        	}
    	        	capturedSounds.add(bgSound);
    	        	if (bgSound != null) {
    	        		musicCount++;
    	        	}
    			}
    		}
    		flag = renamed;
    	}
    	return flag;
    }
    
	/**
	 * Looks up every view, builds the initially empty dpi list and detects flash support.
	 * needsInit is set so the first focus gain builds the player.
	 */
	private void bindViews() {
		fxGlLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
		needsInit = true;
		
		toggleButton = (RotateImageView) findViewById(R.id.bt_toggle);
		countTips = (TextView) findViewById(R.id.tv_count_tips);
		backArrow = (RotateImageView) findViewById(R.id.bt_back_arrow);
		flashlightButton = (RotateImageView) findViewById(R.id.bt_flashlight);
		switchButton = (RotateImageView) findViewById(R.id.bt_switch_shoot);
		
		moreButton = (RotateImageView) findViewById(R.id.bt_more);
		moreButton.setEnabled(false);
		
		recRotateLayout = (RotateViewGroup) findViewById(R.id.rec_rotate_layout);
		recRotateLayout.setRecycle(false);
		recDurationLayout = (LinearLayout) findViewById(R.id.ln_rec_duration);
		recDurationLayout.setVisibility(View.INVISIBLE);
	
		zoomLayout = (LinearLayout) findViewById(R.id.ln_zoom);
        zoomLayout.setVisibility(View.INVISIBLE);
        recMarker = (ImageView) findViewById(R.id.iv_rec_marker);
        
        durationView = (TextView) findViewById(R.id.tv_duration);
        zoomView = (TextView) findViewById(R.id.tv_zoom);
		
        navigationLayout = (LinearLayout) findViewById(R.id.ln_navigation);
        
        bottomLayout = (LinearLayout) findViewById(R.id.ln_bottom);
        
        filterButton = (RotateImageView) findViewById(R.id.bt_filter);
        musicButton = (RotateImageView) findViewById(R.id.bt_music);
        clipButton = (RotateImageView) findViewById(R.id.bt_clip);
        okButton = (RotateImageView) findViewById(R.id.bt_ok);
        okButton.setEnabled(false);
        
        captureModeLayout = (LinearLayout) findViewById(R.id.ln_capture_mode);
        videoModeButton = (Button) findViewById(R.id.bt_capture_mode_video);
        photoModeButton = (Button) findViewById(R.id.bt_capture_mode_photo);
        videoModeButton.setSelected(true);
        setModeLayoutMargin(true);
        
        clipRotateLayout = (RotateViewGroup) findViewById(R.id.clip_rotate_layout);
        clipRotateLayout.setRecycle(false);
        
        dpiFloatLayout = (RelativeLayout) findViewById(R.id.dpi_float_layout);
        dpiLayout = (LinearLayout) findViewById(R.id.dpi_layout);
        dpiListView = (ListView) findViewById(R.id.dpi_listview);
        dpiLayout.setVisibility(View.INVISIBLE);

        // videoSizes is still empty here, so this list is empty and there is no dpi item to click
        // until openCamera refreshes the adapter.
        List<String> VideoDpiList = buildVideoDpiList();
        dpiAdapter = new DpiAdapter(this, VideoDpiList);

        dpiListView.setAdapter(dpiAdapter);
        dpiListView.setOnItemClickListener(new OnItemClickListener() {
			// Hides the panel, saves the label per camera index for openCamera to restore, and
			// parses "W×H" into the size for the current mode; for example "1280×720" sets width
			// 1280 and height 720.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggleDpiPanel(false);
				
				String dpi = dpiAdapter.getItemText(position);
				dpiAdapter.saveSelection(dpi, cameraIndex);
				
				String[] wh = dpi.split("×");
				
		        if (videoMode) {
		        	videoSize.set(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
		        } else {
		        	photoSize.set(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
		        }
			}
		});
        
        // Scans the system feature list once for camera flash support; the flash button checks
        // hasFlash before it touches the camera.
        if (!hasFlash) {
        	FeatureInfo[] featureArr = getPackageManager().getSystemAvailableFeatures();
    		for (FeatureInfo info : featureArr) {
    			if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name)) {
    				hasFlash = true;
    				break;
    			}
    		}
        }
        if (!hasFlash) {
        }
	}
	
	/**
	 * Each toolbar button and its larger parent container go to onClick, which handles both ids in
	 * the same case. The touch listener only feeds the gesture detector and returns false, so the
	 * buttons still receive their clicks.
	 */
	private void bindListeners() {
		backArrow.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		flashlightButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		musicButton.setOnClickListener(this);
		clipButton.setOnClickListener(this);
		
		videoModeButton.setOnClickListener(this);
		photoModeButton.setOnClickListener(this);
		
		findViewById(R.id.bt_back_parent).setOnClickListener(this);
		findViewById(R.id.bt_ok_parent).setOnClickListener(this);
		findViewById(R.id.bt_flashlight_parent).setOnClickListener(this);
		findViewById(R.id.bt_switch_shoot_parent).setOnClickListener(this);
		findViewById(R.id.bt_more_parent).setOnClickListener(this);
		
		// Tapping the preview area closes the resolution panel if it is open.
		fxGlLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (dpiLayout.getVisibility() == View.VISIBLE) {
					toggleDpiPanel(false);
				}
			}
		});
		
		OnTouchListener listener = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
                return false;
            }
		};
		captureModeLayout.setOnTouchListener(listener);
		videoModeButton.setOnTouchListener(listener);
		photoModeButton.setOnTouchListener(listener);
	}
	
	/**
	 * Builds the toolbox popup once: a filter strip, a captured-clip strip, a dismiss button, and
	 * a dismiss listener that brings the bottom bar back.
	 */
	private void initPopupToolbox() {
    	if (toolboxPopup == null) {
    		LinearLayout toolboxView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_camera_toolbox, null);
    		
    		fxList = (HorizontalListView) toolboxView.findViewById(R.id.list_fx);
    		clipsList = (HorizontalListView) toolboxView.findViewById(R.id.list_clips);
    		noPictureTips = (TextView) toolboxView.findViewById(R.id.tv_no_take_picture);
    		
    		toolboxPopup = new PopupWindow(toolboxView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
    		toolboxPopup.setAnimationStyle(R.style.push_bottom_animation);
    		toolboxPopup.setFocusable(true);
    		toolboxPopup.setTouchable(true);
    		toolboxPopup.setOutsideTouchable(true);
    		toolboxPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        	toolboxPopup.update();
        	toolboxPopup.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					setBottomBarVisible(true, false);
				}
			});
    		
    		ImageButton dismissToolboxButton = (ImageButton) toolboxView.findViewById(R.id.bt_dismiss_toolbox);
    		dismissToolboxButton.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				toolboxPopup.dismiss();
    			}
    		});
    		
    		List<EditItem> itemList = ThemeManager.getFilterItems(this);
    		final FilterAdapter adapter = new FilterAdapter(this, itemList);
    		fxList.setAdapter(adapter);
    		// Applies the chosen filter to every clip in mediaDatabase, which on this screen holds
    		// the transparent placeholder clip from onWindowFocusChanged, then re-prepares the
    		// controller. setClipFilter also records the position as filterIndex, which later
    		// captures store.
    		fxList.setOnItemClickListener(new OnItemClickListener() {
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				adapter.setSelectedPosition(position);
    				if (mediaDatabase != null) {
    					for (MediaClip clip: mediaDatabase.getClipArray()) {
        					setClipFilter(clip, position);
    					}
	    			}
	    			editorController.setMediaDatabase(mediaDatabase);
	    			editorController.prepare(true, 9);
	    		}
    		});
    		
    		// The adapter is given capturedPaths itself. The listener keeps the other two parallel
    		// lists and the duration in step when a clip is removed.
    		clipAdapter = new ClipAdapter(this, capturedPaths, null);
    		ClipAdapter.ClipListener listener = new ClipAdapter.ClipListener() {
    			public void onClipsChanged() {
    				countTips.setText("" + clipAdapter.getCount());
    				if (clipAdapter.getCount() == 0) {
    					okButton.setEnabled(false);
                		noPictureTips.setVisibility(View.VISIBLE);
                	}
    			}
    			// Recomputes the total over the paths in capturedPaths. Any path missing from
    			// durationCache is measured and cached the same way saveRecordedVideo does it. It
    			// then drops the same position from the filter and sound lists.
    			public void onClipRemoved(int position, String path) {
    				int currentTotal = 0;
    				for (int i = 0; i < capturedPaths.size(); i++) {
						String key = capturedPaths.get(i);
						if (ClipAdapter.durationCache.containsKey(key)) {
							currentTotal += ClipAdapter.durationCache.get(key);
						} else {
							int frameRate = BitmapRotator.getDuration(key);
			            	if (frameRate < 0) {
			            		frameRate = Tools.getVideoRealWidthHeight(key)[3];
			            	}
							currentTotal += frameRate;
							ClipAdapter.durationCache.put(key, frameRate);
						}
					}
    				recordedDuration = currentTotal;
    				durationView.setText(SystemUtility.getTimeMinSecFormt(recordedDuration));
    				capturedFilters.remove(position);
    				capturedSounds.remove(position);
    			}
    		};
    		clipAdapter.setListener(listener);
    		clipsList.setAdapter(clipAdapter);
    		clipsList.setOnItemClickListener(new OnItemClickListener() {
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
    		});
    	}
    }
	
	/**
	 * Tab 0 shows the filters; any other value shows the captured clips, with a placeholder text
	 * when there are none. The bottom bar is hidden at once. The popup is anchored at the bottom
	 * and raised by the decor height minus the visible frame's bottom; for example, 1920 - 1776
	 * raises it by 144 px.
	 */
	private void showToolboxTab(int tabIndex) {
		if (tabIndex == 0) {
			fxList.setVisibility(View.VISIBLE);
			clipsList.setVisibility(View.INVISIBLE);
			noPictureTips.setVisibility(View.GONE);
		} else {
			fxList.setVisibility(View.INVISIBLE);
			clipsList.setVisibility(View.VISIBLE);
			
			if (clipsList.getAdapter().getCount() > 0) {
				((ClipAdapter) clipsList.getAdapter()).notifyDataSetChanged();
				noPictureTips.setVisibility(View.GONE);
				okButton.setEnabled(true);
			} else {
				noPictureTips.setVisibility(View.VISIBLE);
			}
		}
		setBottomBarVisible(false, false);
		Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int h = getWindow().getDecorView().getHeight();
        toolboxPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, h - r.bottom);
	}
	
	/**
	 * Sets visibility immediately. With slide set it also animates over 300 ms, from 0 down to the
	 * bar's measured height when hiding and the reverse when showing. Both callers in this class
	 * pass slide as false.
	 */
	private void setBottomBarVisible(boolean visible, boolean slide){
        bottomLayout.setVisibility(View.VISIBLE);
        if (!visible) {
        	bottomLayout.setVisibility(View.INVISIBLE);
        }
        if (slide) {
        	int from = 0;
        	int to = bottomLayout.getMeasuredHeight();
        	if (visible) {
        		int tmp = from;
        		from = to;
        		to = tmp;
        	}
        	TranslateAnimation slideTransAnimation = new TranslateAnimation(0, 0, from, to);
            slideTransAnimation.setDuration(300);
            slideTransAnimation.setFillAfter(false);
            if (!visible) {
            	slideTransAnimation.setAnimationListener(new AnimationListener() {
    				public void onAnimationStart(Animation arg0) {}
    				public void onAnimationRepeat(Animation arg0) {}
    				public void onAnimationEnd(Animation arg0) {
    					bottomLayout.setVisibility(View.INVISIBLE);
    				}
    			});
            }
            bottomLayout.startAnimation(slideTransAnimation);
        }
    }
	
	/**
	 * videoMode changes at once while the strip slides by half its width, right for video and left
	 * for photo. When the slide ends, the button selection, the dpi list for the new mode and the
	 * strip's margin are updated, so the final margin matches where the slide stopped.
	 */
	private void switchCaptureMode(boolean video) {
		videoMode = video;
		int offset = getResources().getDimensionPixelSize(R.dimen.capture_mode_lay_width) / 2;
		if (!video) {
			offset = -offset;
		}
		TranslateAnimation slideTransAnimation = new TranslateAnimation(0, offset, 0, 0);
		slideTransAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideTransAnimation.setDuration(300);
        slideTransAnimation.setFillAfter(false);
        slideTransAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				captureModeLayout.clearAnimation();
				videoModeButton.setSelected(video);
				photoModeButton.setSelected(!video);

				if (videoMode) {
					List<String> videoDpi = buildVideoDpiList();
					dpiAdapter.setItemsAndMode(videoDpi, 0, cameraIndex);
				} else {
					List<String> photoDpi = buildPhotoDpiList();
					dpiAdapter.setItemsAndMode(photoDpi, 1, cameraIndex);
				}
				setModeLayoutMargin(video);
			}
		});
        captureModeLayout.startAnimation(slideTransAnimation);
	}
	
	/**
	 * Centres the selected half of the mode strip. With screenWidth 1080 and a strip 400 wide,
	 * video gives 540 - 100 = 440 and photo gives 540 - 300 = 240. The difference of 200 is the
	 * same half-width that switchCaptureMode slides by.
	 */
	private void setModeLayoutMargin(boolean video) {
		int sz = getResources().getDimensionPixelSize(R.dimen.capture_mode_lay_width);
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) captureModeLayout.getLayoutParams();
        if (video) {
        	lParams.leftMargin = screenWidth / 2 - (sz / 4);
        } else {
        	lParams.leftMargin = screenWidth / 2 - (sz * 3 / 4);
        }
        captureModeLayout.setLayoutParams(lParams);
	}
	
    /**
     * Dispatches every toolbar click; each parent-container id shares the case of its button.
     */
    @Override
	public void onClick(View v) {
    	boolean start = true;
    	boolean stop = false;
		switch (v.getId()) {
			case R.id.bt_back_parent:
			case R.id.bt_back_arrow:
				setResult(RESULT_CANCELED);
				onBackPressed();
				break;
			case R.id.bt_flashlight_parent:
			case R.id.bt_flashlight:
				MobclickAgent.onEvent(this, "CAMERA_SHOOT_CLICK_FLASH_LIGHT");
				if (!hasFlash) {
					MobclickAgent.onEvent(this, "CAMERA_SHOOT_CANNOT_SUPPORT_FLASH_LIGHT");
					EdToastUtil.showToast(R.string.camera_phone_cannot_support_flash_tip);
				} else {
					// A battery at 15% or less refuses the flash before any camera call.
					// setFlashLight returns a sentinel when no on-type mode exists or a previous
					// toggle is still inside its one-second window.
					if (isBatteryLow()) {
						EdToastUtil.showToast(R.string.camera_low_battery_tip);
						return;
					}
					String flashMode = setFlashLight(!flashOn);
					if (flashModeNone.equals(flashMode)) {
						EdToastUtil.showToast(R.string.camera_util_cannot_support_flash_tip);
					} else if (flashModeIniting.equals(flashMode)) {
						EdToastUtil.showToast(R.string.camera_util_flash_light_initting_tip);
					}
				}
				break;
			case R.id.bt_switch_shoot_parent:
			case R.id.bt_switch_shoot:
				MobclickAgent.onEvent(this, "CAMERA_SHOOT_CLICK_SWICTH_CAMERA");
				int cameraCount = CameraUtil.getCameraCount();
				if (cameraCount == 1) {
					MobclickAgent.onEvent(this, "CAMERA_SHOOT_ONLY_ONE_CAMERA");
					EdToastUtil.showToast(R.string.camera_util_only_one_camera_tip);
					return;
				} else {
					// Refuses while a switch is pending. The old camera is released and the index
					// flipped only when the camera was ready. The reopen runs on a new thread,
					// which clears switching first, because openCamera does nothing while
					// switching is set and sets it again itself.
					if (switching) {
						EdToastUtil.showToast(R.string.camera_switch_waitting);
						return;
					}
					try {
						switching = true;
						if (cameraReady) {
							if (camera != null) {
								camera.stopPreview();
								camera.release();
								camera = null;
							}
							cameraIndex += 1;
							cameraIndex %= 2;
							cameraReady = false;
						}
						Logger.logInfo(tag, "cameraIndex:" + cameraIndex);
						new Thread(new Runnable() {
				        	public void run() {
								switching = false;
								openCamera(surfaceTexture);
				        	}
				        }).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.bt_more_parent:
			case R.id.bt_more:
				if (moreButton.isSelected()) {
					toggleDpiPanel(false);
				} else {
					toggleDpiPanel(true);
				}
				break;
			case R.id.bt_ok_parent:
			case R.id.bt_ok:
				// OK acts only when enabled, which happens once clips exist. Both branches end
				// with onBackPressed, which releases the camera and closes the screen.
				if (okButton.isEnabled()) {
					try {
						if (videoCount > 0) {
							MobclickAgent.onEvent(this, "CAMERA_SHOOT_VIDEO_NUMBER", "" + videoCount);
						}
						if (filterCount > 0) {
							MobclickAgent.onEvent(this, "CAMERA_SHOOT_FILTER_NUMBER", "" + filterCount);
						}
						if (musicCount > 0) {
							MobclickAgent.onEvent(this, "CAMERA_SHOOT_MUSIC_NUMBER", "" + musicCount);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Without an action, the three parallel lists, plus bgSound when it is set, go
					// back to the caller with result code 11090, and the static
					// EditorChooseActivityTab.fromCamera flag is set.
					if (action == null) {
						Intent intent = new Intent();
						
						Bundle b = new Bundle();
						EditorChooseActivityTab.fromCamera = true;
						b.putStringArrayList("capture_data_path", capturedPaths);
						b.putIntegerArrayList("capture_data_filter", capturedFilters);
						b.putSerializable("capture_data_sound", (Serializable) capturedSounds);
						
						if (bgSound != null) {
							intent.putExtra("item", bgSound);
						}
						intent.putExtras(b);
						setResult(11090, intent);
					} else {
						// With an action, the total duration is recomputed as in onClipRemoved. A
						// MediaDatabase is then built from the clips with their filters and
						// sounds, and EditorActivity is started with the first clip as its
						// playlist.
						int currentTotal = 0;
    					for (int i = 0; i < capturedPaths.size(); i++) {
    						String key = capturedPaths.get(i);
    						if (ClipAdapter.durationCache.containsKey(key)) {
    							currentTotal += ClipAdapter.durationCache.get(key);
    						} else {
    							int frameRate = BitmapRotator.getDuration(key);
    			            	if (frameRate < 0) {
    			            		frameRate = Tools.getVideoRealWidthHeight(key)[3];
    			            	}
    							currentTotal += frameRate;
    							ClipAdapter.durationCache.put(key, frameRate);
    						}
    					}
    					recordedDuration = currentTotal;
    					durationView.setText(SystemUtility.getTimeMinSecFormt(recordedDuration));
    					String dir = FileManager.getWorkspaceDir();
						String dbName = FileManager.getTempDir();
						File file = new File(dir);
						if (!file.exists()) {
							file.mkdirs();
						}
						mediaDatabase = new MediaDatabase(dir, dbName);
			            for (int i = 0; i < capturedPaths.size(); i++) {
    						String path = capturedPaths.get(i);
    						MediaClip clip = mediaDatabase.addClipEntity(path);
    						// addClipEntity may return null for a path. That clip is skipped, but
    						// the filter and sound lookups stay aligned because i follows
    						// capturedPaths.
    						if (clip != null) {
    							clip.isCameraClip = true;
    							setClipFilter(clip, capturedFilters.get(i));
    							SoundEntity sound = capturedSounds.get(i);
    							if (sound != null) {
    								clip.videoSound = sound;
    								// A single clip with its own sound marks the whole database as
    								// carrying camera audio.
    								mediaDatabase.isCameraAudio = true;
    							}
    						}
    					}
			            mediaDatabase.addCameraClipAudio();
			            
			            mediaDatabase.videoMode = -1;
			            
			            MobclickAgent.onEvent(CameraActivity.this, "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
						Intent localIntent= new Intent(this, EditorActivity.class);
						Bundle localBundle = new Bundle();
						localBundle.putString("load_type", "image/video");
						localBundle.putString("editor_type", "editor_video");
						localBundle.putSerializable("serializableImgData", mediaDatabase);
						localIntent.putExtras(localBundle);
						
						ArrayList<String> images = new ArrayList<String>();
						if (mediaDatabase.getClipArray().size() > 0) {
							images.add(mediaDatabase.getClipArray().get(0).path);
						}
						localIntent.putExtra("selected", 0);
						localIntent.putExtra("playlist", images);
						localIntent.putExtra("is_from_editor_choose", false);
						startActivity(localIntent);
					}
					
					onBackPressed();
				}
				break;
			case R.id.bt_capture_mode_video:
				if (!videoModeButton.isSelected()) {
					switchCaptureMode(true);
				}
				break;
			case R.id.bt_capture_mode_photo:
				if (!photoModeButton.isSelected()) {
					switchCaptureMode(false);
				}
				break;
			case R.id.bt_clip:
				showToolboxTab(1);
				break;
			case R.id.bt_toggle:
				// The shutter first closes the dpi panel. In photo mode it takes a picture unless
				// one is already in flight; jpegCallback clears capturing. In video mode it needs
				// RECORD_AUDIO, and a request with code 1 lets onRequestPermissionsResult finish
				// the same toggle.
				if (moreButton.isSelected()) {
					toggleDpiPanel(false);
				}
				if (photoModeButton.isSelected()) {
					if (camera != null && !capturing) {
						capturing = true;
						camera.takePicture(shutterCallback, rawCallback, jpegCallback);
					}
					break;
				}
				if (PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
					toggleRecording(recording ? stop : start);
				} else {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 1);
				}
				break;
			// Opens the music picker with request code 1; onActivityResult reads the chosen sound
			// without checking that code.
			case R.id.bt_music:
				Intent intent = new Intent(this, MusicActivityNew.class);
				intent.putExtra("REQUEST_CODE", 1);
				intent.putExtra("serializableImgData", mediaDatabase);
				startActivityForResult(intent, 1);
				break;
			case R.id.bt_filter:
				showToolboxTab(0);
				break;
			default:
				break;
		}
	}
    
    /**
     * A mute-flag result replaces mediaDatabase, sends message 44 to the handler and returns.
     * Otherwise a returned sound becomes bgSound for the next recordings, shows a tip after 500 ms
     * when AppPrefs allows it, and is passed to the service if one is bound.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			boolean isVideosMuteFlag = data.getBooleanExtra("isVideosMuteFlag", false);
			if (isVideosMuteFlag) {
				mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
				mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
				Message message = new Message();
				message.what = 44;
				handler.sendMessage(message);
				return;
			}
				
			SoundEntity item = (SoundEntity) data.getSerializableExtra("item");
			if (item != null) {
				bgSound = item;
				if (AppPrefs.shouldShowCameraMusicVideoTip(this)) {
					toggleButton.postDelayed(new Runnable() {
						public void run() {
							PopupWindowHelper.showCenter(CameraActivity.this, toggleButton, R.string.camera_take_pictrue_tip, 0, 10, 0);
						}
					}, 500);
				}
				if (audioService != null) {
					audioService.setSound(bgSound);
				}
			}
		}
	}
    
    /**
     * Publishes the texture and sets surfaceReady, which releases the waiting thread started in
     * onWindowFocusChanged.
     */
    public static void setPendingTexture(SurfaceTexture surfaceTexture) {
    	CameraActivity.surfaceTexture = surfaceTexture;
    	CameraActivity.surfaceReady = true;
    }
    
    public static void applyDisplayOrientation(int displayOrientation, Camera camera){
    	camera.setDisplayOrientation(displayOrientation);
    }
    
    /**
     * Normalises one negative angle by adding 360, then snaps to the nearest right angle. 46..135
     * becomes 90, 136..225 becomes 180, 226..315 becomes 270, and 1..45 or anything above 315
     * becomes 0. 0 itself matches no range and is returned as it is; for example, 91 snaps to 90
     * and 316 snaps to 0.
     */
    public int snapToRightAngle(int oldAngle){
    	if (oldAngle < 0) {
    		oldAngle = (oldAngle + 360) % 360;
    	}
    	if ((oldAngle > 0 && oldAngle <= 45) || oldAngle > 315) {
			oldAngle = 0;
		} else if (oldAngle > 45 && oldAngle <= 135) {
			oldAngle = 90;
		} else if (oldAngle > 135 && oldAngle <= 225) {
			oldAngle = 180;
		} else if (oldAngle > 225 && oldAngle <= 315) {
			oldAngle = 270;
		}
    	return oldAngle;
    }
    
    /**
     * Combines the camera's sensor orientation with orientationDegrees. Front cameras add the two
     * and mirror the sum, keeping the unmirrored sum in index 1; back cameras subtract, which
     * leaves index 1 at 0. Example: a back sensor of 90 with degrees -1, before any reading, gives
     * (90 + 1 + 360) % 360 = 91, which snaps to 90.
     */
    public int[] getCameraDisplayOrientation(int cameraId, Camera camera) {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = orientationDegrees;
        Logger.logInfo(tag, "getCameraDisplayOrientation degrees:" + degrees);
        int[] result = new int[2];
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result[0] = (info.orientation + degrees) % 360;
            result[1] = result[0];
            result[0] = (360 - result[0]) % 360;  // compensate the mirror
        } else {  // back-facing
            result[0] = (info.orientation - degrees + 360) % 360;
        }
        Logger.logInfo(tag, "getCameraDisplayOrientation result[" + result[0] + "," + result[1] + "]");
        result[0] = snapToRightAngle(result[0]);
        result[1] = snapToRightAngle(result[1]);
        Logger.logInfo(tag, "getCameraDisplayOrientation result2[" + result[0] + "," + result[1] + "]");
        return result;
    }
    
    /**
     * Called from openCamera only when Logger.debugEnabled is set; it writes every supported size
     * list, mode list and frame-rate list to the log.
     */
    public static void logCameraParameters(Camera.Parameters parameters){
    	CameraUtil.logCameraSizes(parameters.getSupportedVideoSizes(), "VideoSizes");
    	CameraUtil.logCameraSizes(parameters.getSupportedPreviewSizes(), "PreviewSizes");
    	CameraUtil.logCameraSizes(parameters.getSupportedPictureSizes(), "PictureSizes");
    	CameraUtil.logCameraSizes(parameters.getSupportedJpegThumbnailSizes(), "JpegThumbnailSizes");
    	
    	CameraUtil.logStrings(parameters.getSupportedFocusModes(), "FocusModes");
    	
		CameraUtil.logStrings(parameters.getSupportedFlashModes(), "FlashModes");
    	CameraUtil.logStrings(parameters.getSupportedSceneModes(), "SceneModes");
    	CameraUtil.logStrings(parameters.getSupportedWhiteBalance(), "WhiteBalance");
    	CameraUtil.logStrings(parameters.getSupportedColorEffects(), "ColorEffects");
    	CameraUtil.logStrings(parameters.getSupportedAntibanding(), "Antibanding");
    	
    	CameraUtil.logIntegers(parameters.getSupportedPreviewFrameRates(), "PreviewFrameRates");
    
    }
    
    /**
     * Removes the first 1080-high size that follows a 1088-high size.
     * */
    public void removeNonStandardSize(List<Camera.Size> videoSizes) {
    	// Example: [1920×1088, 1920×1080, 1280×720] loses index 1, while a 1080-high size that
    	// appears before any 1088-high one is kept.
    	if (videoSizes != null) {
			int len = videoSizes.size();
			int targetIndex = -1;
			boolean find1088 = false;
			for (int i = 0; i < len; i++) {
				Camera.Size size = videoSizes.get(i);
				if (size.height == 1088) {
					find1088 = true;
					continue;
				}
				if (size.height == 1080) {
					if (find1088) {
						targetIndex = i;
						break;
					}
				}
			}
			if (targetIndex != -1) {
				videoSizes.remove(targetIndex);
			}
		}
    }
    
    /**
     * Opens and configures the camera at cameraIndex unless recording, leaving or switching is
     * set, and holds switching for the duration to turn away concurrent calls. Returns true only
     * after a full configuration. A configuration exception still marks the camera ready and shows
     * the permission toast; failing to open at all shows the toast and leaves the screen.
     */
    public synchronized boolean openCamera(SurfaceTexture surfaceTexture) {
    	boolean flag = false;
    	if (!recording && !leaving && !switching) {
    		switching = true;
    		if (!cameraReady) {
            	if (camera != null) {
            		if (cameraReady) {
        				camera.stopPreview();
            		}
            		camera.release();
            		camera = null;
            	}
            	camera = CameraUtil.openCamera(cameraIndex);
    		}
            if (!cameraReady && camera != null) {
	            try {
	            	Camera.Parameters parameters = camera.getParameters();
	            	
	            	if (Logger.debugEnabled) {
	            		logCameraParameters(parameters);
	            	}
	            	
	            	// Devices that report no video sizes fall back to preview sizes. The list is
	            	// then sorted and the duplicate 1080-high entry removed before the dpi lists
	            	// are built from it.
	            	videoSizes = parameters.getSupportedVideoSizes();
	            	if (videoSizes == null || videoSizes.size() == 0) {
        		    	videoSizes = parameters.getSupportedPreviewSizes();
	            	}
	            	Collections.sort(videoSizes, new CameraSizeComparator(-1));
	            	removeNonStandardSize(videoSizes);
	            	
		            pictureSizes = parameters.getSupportedPictureSizes();
		            Collections.sort(pictureSizes, new CameraSizeComparator(-1));

		            refreshVideoDpi();
		            refreshPhotoDpi();
		            // The first dpi entry is the default, and a saved "W×H" for this camera index
		            // replaces it; a saved value without the × sign leaves the default in place.
		            String vSize = AppPrefs.getCaptureSelectVideoDpi(this, cameraIndex);
		            if (videoSize == null){
		            	videoSize = new Resolution(videoDpiSizes.get(0).width, videoDpiSizes.get(0).height);
		            } else {
		            	videoSize.set(videoDpiSizes.get(0).width, videoDpiSizes.get(0).height);
		            }
		            if (vSize.contains("×")) {
		            	String[] wh = vSize.split("×");
						videoSize.set(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
					}
		            String pSize = AppPrefs.getCaptureSelectPhotoDpi(this, cameraIndex);
		            if (photoSize == null){
		            	photoSize = new Resolution(photoDpiSizes.get(0).width, photoDpiSizes.get(0).height);
		            } else {
		            	photoSize.set(photoDpiSizes.get(0).width, photoDpiSizes.get(0).height);
		            }
		            if (pSize.contains("×")) {
		            	String[] wh = pSize.split("×");
						photoSize.set(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
					}
		            
		            // The preview size is chosen from the sorted preview sizes to suit shortSide
		            // by longSide, and it is applied with setParameters before the display
		            // orientation is set.
		            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		            Collections.sort(previewSizes, new CameraSizeComparator(-1));
			        Camera.Size optimalSize = CameraUtil.getOptimalPictureSize(previewSizes, shortSide, longSide);
	                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
	                
	                camera.setParameters(parameters);
	                
	                // Two device-model checks pick the display rotation per camera facing; every
	                // other device uses 90.
	                if (DeviceInfo.getDeviceModel().contains("Nexus 5X")) {
	                	Camera.CameraInfo info =
	    		                new Camera.CameraInfo();
	    		        Camera.getCameraInfo(cameraIndex, info);
	                	if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
	                		applyDisplayOrientation(90, camera);
	                	} else {
	                		applyDisplayOrientation(270, camera);
	                	}
	                } else if (DeviceInfo.getDeviceModel().contains("Nexus 6P")) {
	                	Camera.CameraInfo info =
	    		                new Camera.CameraInfo();
	    		        Camera.getCameraInfo(cameraIndex, info);
	                	if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
	                		applyDisplayOrientation(270, camera);
	                	} else {
	                		applyDisplayOrientation(90, camera);
	                	}
	                } else {
	                	applyDisplayOrientation(90, camera);	                	
	                }
	                
	                int longside = Math.max(screenWidth, screenHeight);
	    	        int shortside = Math.min(screenWidth, screenHeight);
	    	        
	    	        // Clamped after setParameters, so only captureSize sees the clamp. A 1920×1080
	    	        // preview on a 1080×1920 screen stays 1920×1080, and captureSize becomes 1080
	    	        // wide and 1920 high.
	    	        optimalSize.width = Math.min(optimalSize.width, longside);
	    	        optimalSize.height = Math.min(optimalSize.height, shortside);
	    	        
	    	        captureSize = new Resolution(optimalSize.height, optimalSize.width);
	                // The texture is attached and the flash reapplied before the preview starts;
	                // scene and focus modes are set afterwards.
	                camera.setPreviewTexture(surfaceTexture);
			        setFlashLight(flashOn);
            		camera.startPreview();
			        setSceneMode(parameters);
			        setFocusMode(parameters);
	            } catch (Exception e) {
	            	e.printStackTrace();
	            	cameraReady = true;
	            	switching = false;
	    			handler.post(new Runnable() {
	    				public void run() {
	    					EdToastUtil.showToast(R.string.camera_no_camera_permission_tip);
	    				}
	    			});
	                return flag;
	            }
				cameraReady = true;
				switching = false;
				flag = true;
            } else if (camera == null){
            	cameraReady = false;
            	handler.post(new Runnable() {
    				public void run() {
    					EdToastUtil.showToast(R.string.camera_no_camera_permission_tip);
    					setResult(RESULT_CANCELED);
    					onBackPressed();
    				}
    			});
            }
            switching = false;
    	}
    	return flag;
    }
    
    /**
     * Straight-line distance between the first two pointers; for example, (100, 100) and (400,
     * 500) are 500 px apart.
     */
    private static float getPinchDistance(MotionEvent event) {
        float x1 = event.getX(0) - event.getX(1);
        if (x1 < 0) {
            x1 = -x1;
        }
        float y1 = event.getY(0) - event.getY(1);
        if (y1 < 0) {
            y1 = -y1;
        }
        return (float)Math.sqrt(x1 * x1 + y1 * y1);
    }
    
    /**
     * touchMode 2 means a two-finger pinch is active; touchPoint keeps the last down position.
     */
    private PointF touchPoint = new PointF();
	private int touchMode = 0;
    /**
     * Handles taps and pinches on the preview. A pinch starts on the second finger when the
     * fingers are more than 10 px apart. A movement of at least th turns zooming on, and each full
     * sp of distance is one zoom step. Lifting the last finger runs autofocus at that point.
     */
    public void focusOnTouch(MotionEvent event) {
    	Logger.logInfo(tag, "CameraActivity.focusOnTouch begin~");
    	if (camera != null) {
    		switch (event.getActionMasked()) {
    			case MotionEvent.ACTION_DOWN:
    				zooming = false;
    				touchPoint.x = event.getX();
    	            touchPoint.y = event.getY();
    	            Logger.logInfo(tag, "CameraActivity.focusOnTouch ACTION_DOWN~(" + event.getX() + "," + event.getY() + ")");
    				break;
    			case MotionEvent.ACTION_MOVE:
    				Logger.logInfo(tag, "CameraActivity.focusOnTouch ACTION_MOVE~(" + event.getX() + "," + event.getY() + ")");
    				// Example with th 36 and sp 18 (a width of 1080): spreading by 40 px turns
    				// zooming on and gives 40 / 18 = 2 steps in, and only the last step sends the
    				// new zoom to the camera. oldDist moves only when a step happened, so smaller
    				// moves add up until they reach sp.
    				if (touchMode == 2 && event.getPointerCount() == 2) {
        		        float newDist = getPinchDistance(event);
        		        float dist = newDist - oldDist;
        		        Logger.logInfo(tag, "CameraActivity.focusOnTouch newDist:" + newDist + " oldDist:" + oldDist + " distGap:" + dist);
        		        if (Math.abs(dist) >= th) {
    	                	zooming = true;
    	                }
        		        if (zooming && Math.abs(dist) >= sp){
    	                	int roundTime = (int)Math.abs(dist) / sp;
    	                	if (dist > 0) {
    	                        while (roundTime-- > 0){
    	                        	if (roundTime == 0) {//apply the zoom on the last step
    	                        		changeZoom(true, true);
    	                        	} else {
    	                        		changeZoom(true, false);
    	                        	}
    	                        }
    	                    } else {
    	                    	while (roundTime-- > 0){
    	                    		if (roundTime == 0) {//apply the zoom on the last step
    	                    			changeZoom(false, true);
    	                        	} else {
    	                        		changeZoom(false, false);
    	                        	}
    	                        }
    	                    }
    	                    oldDist = newDist;
    	                }
        	        }
    				break;
    			case MotionEvent.ACTION_UP:
    				Logger.logInfo(tag, "CameraActivity.focusOnTouch ACTION_UP~(" + event.getX() + "," + event.getY() + ")");
    				// Every final lift triggers a focus at the lift point, including the end of a
    				// pinch.
    				startAutoFocus(event);
    				touchMode = 0;
    				zooming = false;
    				break;
    			case MotionEvent.ACTION_POINTER_DOWN:
    				Logger.logInfo(tag, "CameraActivity.focusOnTouch ACTION_POINTER_DOWN~(" + event.getX() + "," + event.getY() + ")");
    				zooming = false;
    				if (event.getPointerCount() == 2) {
    	                oldDist = getPinchDistance(event);
    	                if (oldDist > 10f) {
    	                    touchMode = 2;
    	                    MobclickAgent.onEvent(this, "CAMERA_SHOOT_ZOOM");
    	                }
    	            }
    				break;
    			case MotionEvent.ACTION_POINTER_UP:
    				Logger.logInfo(tag, "CameraActivity.focusOnTouch ACTION_POINTER_UP~(" + event.getX() + "," + event.getY() + ")");
    				touchMode = 0;
    				zooming = false;
    				break;
    			default:
    				break;
    		}
    	}
    }
    private boolean zooming = false;
    /**
     * th is the pinch distance that starts zooming and sp is the distance per zoom step: 1/30 and
     * 1/60 of the width from VideoEditorApplication.getScreenWidth.
     */
    private final int th = VideoEditorApplication.getScreenWidth(this, true)/30;
    private final int sp = VideoEditorApplication.getScreenWidth(this, true)/60;
    private float oldDist = 1f;
    
    /**
     * Works only on cameras that support FOCUS_MODE_AUTO. Where areas are supported it sets a
     * 300-unit focus square and a 450-unit metering square centred on the touch, cancels any
     * running focus and starts an autofocus. Errors are logged and dropped.
     */
    private void startAutoFocus(MotionEvent event) {
    	try {
    		Camera.Parameters params = camera.getParameters();
    		if (params != null) {
	    		List<String> focusModes = params.getSupportedFocusModes();
		        if (focusModes != null && focusModes.size() != 0) {
		            	if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			        		final String currentFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
			        		Rect focusRect = calcFocusRect(event.getRawX(), event.getRawY(), 1f);
			        		Rect meterRect = calcFocusRect(event.getRawX(), event.getRawY(), 1.5f);
			        		if (params.getMaxNumFocusAreas() > 0) {
			        			List<Camera.Area> focusAreas = new ArrayList<Area>();
				        		focusAreas.add(new Camera.Area(focusRect, 1000));
								params.setFocusAreas(focusAreas);
			        		}
			        		if (params.getMaxNumMeteringAreas() > 0) {
				        		List<Camera.Area> meteringAreas = new ArrayList<Area>();
				        		meteringAreas.add(new Camera.Area(meterRect, 1000));
				        		params.setMeteringAreas(meteringAreas);
			        		}
			        		camera.setParameters(params);
			        		params.setFocusMode(currentFocusMode);
			        		camera.cancelAutoFocus();
			        		params.setFocusMode(currentFocusMode);
			        		camera.autoFocus(autoFocusCallback);
			        		camera.setParameters(params);
		            	}
		        }
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Current preview size, or null when no camera is open.
     */
    public Size getPreviewSize2(){
    	return camera == null ? null : camera.getParameters().getPreviewSize();
    }
    
    /**
     * Maps screen pixels into the camera's -1000..1000 area space and builds a square whose side
     * is 300 times factor. Example: on a 1080×1920 screen, a touch at (540, 960) with factor 1
     * gives centre (0, 0), half size 150, and Rect(-150, -150, 150, 150).
     */
    private Rect calcFocusRect(float areaPointX, float areaPointY, float factor) {
        final int FOCUS_AREA_SIZE= 300;
        int touchFocusSize = Float.valueOf(FOCUS_AREA_SIZE * factor).intValue();
        
        int centerX = (int) (areaPointX / screenWidth * 2000 - 1000);
        int centerY = (int) (areaPointY / screenHeight * 2000 - 1000);

        int halfTouchFocusSize = touchFocusSize / 2;

        int left = clamp(centerX - halfTouchFocusSize, -1000, 1000);
        int top = clamp(centerY - halfTouchFocusSize, -1000, 1000);

        RectF rectF = new RectF(left, top, left + touchFocusSize,
                top + touchFocusSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
    
    /**
     * Prefers the auto scene mode, then HDR. When the device lists any scene modes, the parameters
     * are written back even if neither mode was found.
     */
    public void setSceneMode(Parameters mParameters) {
		if (camera != null) {
			//Get list of supported scene modes
			List<String> sceneModes = mParameters.getSupportedSceneModes();
			
			//Check that the list of supported scene modes isn't null (doesn't exist) or empty
			if (sceneModes == null || sceneModes.size() == 0) {
				//If it doesn't exist or is empty, return, because new scene modes can't be set
				return;
			} else {
				//Check that the list contains Camera.Parameters.SCENE_MODE_AUTO
				if(sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
					//Set scene mode to auto
					mParameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
				}
				//If Camera.Parameters.SCENE_MODE_AUTO is not supported, use Camera.Parameters.SCENE_MODE_HDR
				else {
					if(sceneModes.contains(Camera.Parameters.SCENE_MODE_HDR)) {
						mParameters.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
					}
				}
				camera.setParameters(mParameters);
			}
		}
	}
    
    public void setFocusMode(Parameters mParameters) {
		if (camera != null) {
			//Get list of supported focus modes
			List<String> focusModes = mParameters.getSupportedFocusModes();

			//Check that the list of supported focus modes isn't null (doesn't exist) or empty
			if (focusModes == null || focusModes.size() == 0) {
				//If it doesn't exist or is empty, return, because new focus modes can't be set
				return;
			}

			else {
				//Create boolean to check whether we new focus mode exists and has been set
				boolean focusSet = false;

				//Create boolean to detect whether focus mode is auto focus, as auto focus requires a specific focus call
				boolean autoFocusSet = false;

				//Cycles through all focus modes, checking whether they are supported
				for (int i = 0; i < 6; i++) {
					//Check for the next focus mode in the appropriate order
					switch (i) {
						// Example: a camera listing only continuous-video and fixed gets
						// continuous-video at step 1 and, because that is an auto-type mode, an
						// autofocus restart.
						case 0:
							if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
								mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
								focusSet = true;
								autoFocusSet = true;
							}
							break;
						case 1:
							if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
								mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
								focusSet = true;
								autoFocusSet = true;
							}
							break;
						case 2:
							if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
								mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
								focusSet = true;
								autoFocusSet = true;
							}
							break;
						case 3:
							if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
								mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
								focusSet = true;
							}
							break;
						case 4:
							if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
								mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
								focusSet = true;
							}
							break;
						case 5:
							if (focusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF)) {
								mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
								focusSet = true;
							}
							break;
					}

					//Check whether a new focus mode has been set, if it has, break from the loop
					if (focusSet) {
						break;
					}
				}

				//If a new focus mode has been set, set the parameters of the camera
				if (focusSet) {
					camera.setParameters(mParameters);

					//If the focus mode is an auto focus mode,
					//restart auto focus with the callback
					if (autoFocusSet) {
						camera.cancelAutoFocus();
						camera.autoFocus(autoFocusCallback);
					}
				}
			}
		}
	}
    
    /**
     * Shared by every autofocus call in this class; its result is ignored.
     */
    private static AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};
    
    /**
     * Unbinds the music service, then resets state after super so that the static durationCache is
     * emptied.
     */
    @Override
	protected void onDestroy() {
    	Logger.logInfo(tag, "onDestroy begin");
    	unbindAudioService();
    	
    	super.onDestroy();
    	
    	resetState();
	}
    
    /**
     * Releases the camera, flash, recording, player, battery receiver and wake lock whenever the
     * screen stops being visible.
     */
    @Override
	protected void onStop() {
    	Logger.logInfo(tag, "onStop begin");
		setCameraRunning(true);

		super.onStop();
	}
    
	@Override
	protected void onPause() {
		Logger.logInfo(tag, "onPause begin");
		if (orientationListener != null) {
			orientationListener.disable();
		}
		
		super.onPause();
	}
	
	/**
	 * Takes the battery receiver and wake lock again and clears leaving so that openCamera works.
	 * The camera itself reopens only after the next focus gain rebuilds the player.
	 */
	@Override
	protected void onResume() {
		Logger.logInfo(tag, "onResume begin");
		if (orientationListener != null) {
			orientationListener.enable();
		}
		setCameraRunning(false);
		leaving = false;
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		Logger.logInfo(tag, "onRestart begin");
		super.onRestart();
	}
	
	/**
	 * Rounds the detector's degrees to the nearest multiple of 90: 44 becomes 0, 46 becomes 90,
	 * and 350 becomes 360 % 360 = 0. 0 and 180 count as portrait, 90 as reverse landscape and 270
	 * as landscape.
	 */
	OrientationDetector.OrientationListener orientationCallback = new OrientationDetector.OrientationListener() {
		@Override
	    public void onDegreesChanged(int degrees) {
			Logger.logInfo(tag, "onOrientationChanged-1:" + degrees);
	    	// round to the nearest multiple of 90
	    	degrees += 45;
	    	degrees /= 90;
	    	degrees *= 90;
	    	degrees %= 360;
	        orientationDegrees = degrees;
			Logger.logInfo(tag, "onOrientationChanged-2:" + orientationDegrees);
			ScreenOrientation currentOrientation;
			switch (orientationDegrees) {
				case 0:
				case 180:
				case 360:
					currentOrientation = ScreenOrientation.PORTRAIT;
					break;
		    	case 90:
					currentOrientation = ScreenOrientation.LANDSCAPE_REVERSE;
					break;
		    	case 270:
					currentOrientation = ScreenOrientation.LANDSCAPE;
					break;
				default:
					currentOrientation = ScreenOrientation.PORTRAIT;
					break;
		    }
			// A change is applied at most once per second, because orientationChanging blocks
			// further changes until a delayed reset; a turn reported inside that window waits for
			// the next callback. rotation is derived from the previous orientation and passed on
			// to the toolbox adapters. orientationDegrees is updated either way, so recording
			// always uses the latest value.
			if (orientation != currentOrientation && !orientationChanging) {
				int rotation = 0;
				switch (orientation) {
					case LANDSCAPE:
						rotation = 270;
						break;
					case LANDSCAPE_REVERSE:
						rotation = 90;
						break;
					default:
						break;
				}
				orientation = currentOrientation;
				orientationChanging = true;
				applyOrientation(orientation, rotation);
				
				handler.postDelayed(new Runnable() {
					public void run() {
						orientationChanging = false;
					}
				}, 1000);
			}
	    }
	};
	
	/**
	 * Every focus gain builds a new MediaDatabase in the workspace dir holding one transparent PNG
	 * clip, copied from resources once, and that clip receives the selected filter. The player,
	 * touch handling, controller and camera-open thread are set up only when needsInit is set,
	 * which is the first gain after create or after stop.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.logInfo(tag, "onPause onWindowFocusChanged hasFocus:" + hasFocus);
		if (hasFocus) {
	        super.onWindowFocusChanged(hasFocus);
	        String workspaceDir = FileManager.getWorkspaceDir();
			String dbName = FileManager.getTempDir();
			File file = new File(workspaceDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			mediaDatabase = new MediaDatabase(workspaceDir, dbName);

			dbName = dbName + "1.png";
			if (!FileUtil.isFileExist(dbName)) {
				FileUtil.copyRawFile(this, R.raw.transparent, dbName);
			}
			mediaDatabase.addClip(dbName);
	        if (needsInit) {
	        	needsInit = false;
		        ThemeManager.reset();
		        
				// The player view is sized shortSide by longSide to fill a portrait screen, and
				// the theme manager is given the same size.
				videoPlayer = new VideoPlayer(this, handler, true);
				editorController = null;
				
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(shortSide, longSide);
				videoPlayer.getView().setLayoutParams(rlp);
				
		        ThemeManager.setViewSize(shortSide, longSide);
		        fxGlLayout.addView(videoPlayer.getView());
		        videoPlayer.getView().setVisibility(View.VISIBLE);
		        // Preview touches go to focus and zoom first, then to the gesture detector.
		        // Returning false leaves the tap to the layout's click listener, which closes the
		        // dpi panel.
		        fxGlLayout.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						focusOnTouch(event);
						detector.onTouchEvent(event);
						return false;
					}
				 });
				if (editorController == null) {
					videoPlayer.setClipRange(0, 1);
					editorController = new EditorController(this, videoPlayer, handler);
					if (mediaDatabase != null) {
						for (MediaClip clip: mediaDatabase.getClipArray()) {
        					setClipFilter(clip, filterIndex);
    					}
	    			}
	    			editorController.setMediaDatabase(mediaDatabase);
	    			editorController.prepare(true, 9);
				}
				new Thread(new Runnable() {
					public void run() {
						// Waits in 100 ms steps until setPendingTexture has delivered a texture,
						// then opens the camera off the main thread, unless onStop has released it since.
						while (!surfaceReady) {
				      		try {
								Thread.sleep(100);
							} catch (Exception localException) {
								
							}
				      	}
						// The lock is the same monitor that openCamera and the release in
						// setCameraRunning use, so the recheck and the open cannot interleave with
						// a release.
						synchronized (CameraActivity.this) {
							if (surfaceReady) {
								openCamera(surfaceTexture);
							}
						}
					}
				}).start();
	        }
		}
	}
    
    /**
     * Rotates the controls in place rather than rotating the activity. Top buttons always animate;
     * bottom buttons animate only while the bar is visible, and the toolbox adapters only while
     * their strip shows in the popup. The duration and zoom rows keep their params and change only
     * the top margin. The dpi panel gets fresh params each time, so alignment rules from the
     * previous orientation do not pile up.
     */
    private void applyOrientation(ScreenOrientation orientation, int rotation){
    	boolean animated = true;
    	
    	backArrow.setOrientation(orientation, animated);
        flashlightButton.setOrientation(orientation, animated);
        switchButton.setOrientation(orientation, animated);
        moreButton.setOrientation(orientation, animated);
        
        boolean bottomVisiable = bottomLayout.getVisibility() == View.VISIBLE;
        filterButton.setOrientation(orientation, bottomVisiable);
        musicButton.setOrientation(orientation, bottomVisiable);
        okButton.setOrientation(orientation, bottomVisiable);
        clipRotateLayout.setOrientationAnimated(orientation, bottomVisiable);
        
        ((FilterAdapter)fxList.getAdapter()).updateOrientation(orientation, rotation, !bottomVisiable && (fxList.getVisibility()==View.VISIBLE));
        ((ClipAdapter)clipsList.getAdapter()).updateOrientation(orientation, rotation, !bottomVisiable && (clipsList.getVisibility()==View.VISIBLE));
        
        int marginTop = getResources().getDimensionPixelSize(R.dimen.capture_float_title_margin);
        int zoomMArginTop = getResources().getDimensionPixelSize(R.dimen.capture_zoom_margin);
        int navBarH = navigationLayout.getHeight();
        int floatMarginRL = this.getResources().getDimensionPixelSize(R.dimen.capture_float_margin);
        RelativeLayout.LayoutParams arg0 = (RelativeLayout.LayoutParams) recDurationLayout.getLayoutParams();
        RelativeLayout.LayoutParams arg1 = (RelativeLayout.LayoutParams) zoomLayout.getLayoutParams();
        int width = getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_width);
    	int height = getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_height);
    	RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (orientation) {
            case PORTRAIT:
                arg0.topMargin = marginTop;
                arg1.topMargin = zoomMArginTop;
                lParams.topMargin = marginTop;
                lParams.rightMargin = floatMarginRL;
                lParams.leftMargin = 0;
                lParams.bottomMargin = 0;
            	lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            	lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case LANDSCAPE:
            	arg0.topMargin = marginTop - navBarH;
            	arg1.topMargin = marginTop - navBarH;
            	lParams.topMargin = floatMarginRL;
                lParams.leftMargin = marginTop;
                lParams.rightMargin = 0;
                lParams.bottomMargin = 0;
            	lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            	lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case LANDSCAPE_REVERSE:
            	arg0.topMargin = marginTop - navBarH;
            	arg1.topMargin = marginTop - navBarH;
            	lParams.rightMargin = marginTop;
                lParams.bottomMargin = floatMarginRL;
                lParams.topMargin = 0;
                lParams.leftMargin = 0;
            	lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            	lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            default:
                break;
        }
        recDurationLayout.setLayoutParams(arg0);
        zoomLayout.setLayoutParams(arg1);
        dpiLayout.setLayoutParams(lParams);
        
        recRotateLayout.setOrientation(orientation);
        
    }
    
    /**
     * Gives the clip a filter spanning 0 to 1e10 so that it covers the whole clip, with the id
     * looked up from the index, and records the index as the current filterIndex for later
     * captures.
     */
    void setClipFilter(MediaClip clip, int filterIndex){
    	FilterEntity fxFilter = new FilterEntity();
		fxFilter.index=filterIndex;
		fxFilter.startTime= 0f;
		fxFilter.endTime= 10000000000f;
		fxFilter.filterId = ThemeManager.getFilterId(fxFilter.index);

		clip.setFxFilter(fxFilter);
		this.filterIndex = filterIndex;
    }
    
    /**
     * While recording, back only stops and saves the clip and keeps the screen open. Otherwise
     * leaving is set before the camera is released, so no reopen slips in; then the player is
     * released and the activity closes.
     */
    @Override
    public void onBackPressed() {
    	if (recording) {
    		toggleRecording(false);
    	} else {
	    	leaving = true;
	    	if (camera != null) {
	    		if (cameraReady) {
					camera.stopPreview();
	    		}
	    		camera.release();
	    		camera = null;
	    	}
	    	if (videoPlayer != null && fxGlLayout != null) {
	    		videoPlayer.release();
				fxGlLayout.removeAllViews();
				videoPlayer = null;
			}
	    	
	    	super.onBackPressed();
    	}
    }
    
    /* true releases the camera and related resources, false acquires the battery receiver and wake lock */
    private void setCameraRunning(boolean stop) {
    	// Stopping clears flashBusy first so setFlashLight is not refused, turns the flash off and
    	// ends any recording, then releases the camera under the activity lock shared with
    	// openCamera. needsInit makes the next focus gain rebuild everything.
    	if (stop) {
	    	flashBusy = false;
	    	flashOn = false;
	    	setFlashLight(flashOn);
			if (recording) {
	    		toggleRecording(false);
	    	}
	    	
	    	synchronized (this) {
	    		surfaceReady = false;
	    		if (camera != null) {
	    			if (cameraReady) {
	    				camera.stopPreview();
	    			}
	    			camera.release();
	    			camera = null;
	    		}
	    	}
	    	
	    	if (videoPlayer != null) {
				videoPlayer.release();
				fxGlLayout.removeAllViews();
				videoPlayer = null;
	    	}
	    	needsInit = true;
	    	surfaceReady = false;
	        cameraReady = false;
			// The receiver is unregistered only while the activity is neither finishing nor
			// destroyed; a failed unregistration is logged.
			if (this != null && !isFinishing() && !VideoEditorApplication.isActivityDestroyed(this)) {
				try {
					unregisterReceiver(batteryReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            if (wakeLock != null) {
            	wakeLock.release();
            	wakeLock = null;
            }
    	} else {
    		// Starting registers the battery receiver on every call and takes a bright-screen wake
    		// lock once, keeping the screen on while the camera shows.
    		registerReceiver(batteryReceiver, createBatteryFilter());
            if (wakeLock == null) {
            	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    		    this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Camera Locker");
    		    this.wakeLock.acquire();
    		}
    	}
    }
    
    /**
     * Applies the flash through selectFlashMode and updates the icon on the main thread, then
     * again after one second from a second query, holding flashBusy for that second. A call inside
     * that second returns the initialising sentinel without touching the camera. Otherwise it
     * returns the mode read back from the camera, the no-flash sentinel, or null.
     */
    private String setFlashLight(boolean open) {
    	String flashMode = null;
    	if (flashBusy) {
    		return flashModeIniting;
    	}
    	flashBusy = true;
    	flashMode = selectFlashMode(open);
    	Logger.logInfo(tag, "setFlashLightModeUI flashMode:" + flashMode);
    	if (flashMode != null && (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)
				|| flashMode.equals(Camera.Parameters.FLASH_MODE_ON) || flashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE))) {
			flashIcon = R.drawable.bt_capture_flashlight_open;
		} else {
			flashIcon = R.drawable.bt_capture_flashlight_close;
		}
    	if (handler != null) {
	    	handler.post(new Runnable() {
	    		public void run() {
					flashlightButton.setImageResource(flashIcon);
				}
			});
	    	handler.postDelayed(new Runnable() {
	    		public void run() {
	    			if (camera != null) {
	    				String flashMode = selectFlashMode(open);
				    	Logger.logInfo(tag, "setFlashLightModeUI flashMode:" + flashMode);
				    	if (flashMode != null && (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)
								|| flashMode.equals(Camera.Parameters.FLASH_MODE_ON) || flashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE))) {
							flashIcon = R.drawable.bt_capture_flashlight_open;
						} else {
							flashIcon = R.drawable.bt_capture_flashlight_close;
						}
						flashlightButton.setImageResource(flashIcon);
	    			}
	    			flashBusy = false;
				}
			}, 1000);
    	} else {
    		flashBusy = false;
    	}
    	return flashMode;
    }
    
    /**
     * Icon chosen by the latest flash query, shared with the runnables that apply it.
     */
    int flashIcon;
    
    /**
     * Zoom ratios cached on the first zoom step; zoomIndex is the current position in them, and
     * zoomValue is the last ratio stepped to.
     */
    List<Integer> zoomRatios = null;
    int zoomIndex = 0;
    float zoomValue = 1;
    /**
     * Returns null when there is no camera, no zoom support, or any error.
     */
    private List<Integer> getZoomRatios() {
    	List<Integer> zoomRatios = null;
		if (camera != null) {
			try {
				Parameters params = camera.getParameters();
				if (params != null) {
					Logger.logInfo(tag, "CameraActivity.getZoomRationArr zoomSupport:" + params.isZoomSupported() + " smoothZoomSupport:" + params.isSmoothZoomSupported());
		    		if (params.isZoomSupported()) {
		    			Logger.logInfo(tag, "CameraActivity.getZoomRationArr zoom:" + params.getZoom() + " maxZoom:" + params.getMaxZoom() + " zoomRatios:" + params.getZoomRatios());
		    			zoomRatios = params.getZoomRatios();
		    		}
				}
			} catch (Exception e) {}
		}
		return zoomRatios;
	}
    
    
    /**
     * Moves zoomIndex by one distinct ratio up or down, skipping entries whose rounded ratio
     * equals zoomValue, and applies the index only when apply is set. If entries 1 and 2 round to
     * the same value, a step in that lands on 1 is followed by a step straight to 3. At either end
     * the index stays put, and an apply sends it again. Returns whether a zoom was applied.
     */
    private boolean changeZoom(boolean zoomAdd, boolean apply) {
    	boolean flag = false;
		if (zoomRatios == null) {
			zoomRatios = getZoomRatios();
		}
		if (zoomRatios != null) {
			if (zoomAdd) {
				while (zoomIndex < zoomRatios.size() - 1) {
					float zoomRatio = MathUtil.roundFloat(zoomRatios.get(++zoomIndex) / (float)zoomBase, 1, 4);
    				if (zoomValue != zoomRatio) {
    					zoomValue = zoomRatio;
    					break;
    				}
				}
				if (zoomIndex <= zoomRatios.size() - 1) {
					if (apply) {
						flag = applyZoom(zoomIndex);
					}
				}
			} else {
				while (zoomIndex > 0) {
					float zoomRatio = MathUtil.roundFloat(zoomRatios.get(--zoomIndex) / (float)zoomBase, 1, 4);
    				if (zoomValue != zoomRatio) {
    					zoomValue = zoomRatio;
    					break;
    				}
				}
				if (zoomIndex >= 0) {
					if (apply) {
						flag = applyZoom(zoomIndex);
					}
				}
			}
		}
		return flag;
	}
    
    /**
     * Uses smooth zoom where it is supported and otherwise sets the zoom parameter. It shows the
     * indicator with the ratio divided by zoomBase and restarts the 2.5 s hide timer. Returns
     * false when there is no camera or no zoom support.
     */
    private boolean applyZoom(int value) {
    	Logger.logInfo(tag, "CameraActivity.setZoom value:" + value);
    	boolean flag = false;
    	if (camera == null) {
    		return flag;
    	}
    	try {
    		Parameters params = camera.getParameters();
			if (params == null) {
				return flag;
			}
			Logger.logInfo(tag, "CameraActivity.setZoom zoomSupport:" + params.isZoomSupported() + " smoothZoomSupport:" + params.isSmoothZoomSupported());
    		if (params.isZoomSupported()) {
    			Logger.logInfo(tag, "CameraActivity.setZoom beforeZoom:" + params.getZoom() + " maxZoom:" + params.getMaxZoom() + " zoomRatios:" + params.getZoomRatios());
        		if (params.isSmoothZoomSupported()) {
        			camera.startSmoothZoom(value);
        		} else {
        			params.setZoom(value);
        			camera.setParameters(params);
        		}
        		
        		if (zoomLayout.getVisibility() != View.VISIBLE) {
            		zoomLayout.setVisibility(View.VISIBLE);
        		}

        		handler.removeMessages(0);
        		float zoomValue = zoomRatios.get(value) / (float)zoomBase;
        		zoomView.setText("x" + MathUtil.roundFloat(zoomValue, 1, 4));
        		handler.sendEmptyMessageDelayed(0, 2500);
        		
        		flag = true;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return flag;
	}
    
    /**
     * When opening it prefers torch, then on, then red-eye; when closing it sets off. If none of
     * the on modes exists, the sentinel is returned and no flash mode is changed. The mode is read
     * back after setParameters, and flashOn follows what the camera reports. Returns null when
     * there is no camera, no flash modes, or an error.
     */
    private String selectFlashMode(boolean open) {
    	String flashMode = null;
    	if (camera != null) {
    		try {
	    		Camera.Parameters cameraParams = camera.getParameters();
	    		
	    		// get the flash modes the camera supports
	    			itemNames = cameraParams.getSupportedFlashModes();
	    			
	    			if (itemNames != null && itemNames.size() != 0) {
	    				if (open) {
	    					if (itemNames.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			    				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			    				flashMode = Camera.Parameters.FLASH_MODE_TORCH;
	    					} else if (itemNames.contains(Camera.Parameters.FLASH_MODE_ON)) {
				            	cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				            	flashMode = Camera.Parameters.FLASH_MODE_ON;
				            } else if (itemNames.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
				            	cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
				            	flashMode = Camera.Parameters.FLASH_MODE_RED_EYE;
				            } else {
				            	flashMode = flashModeNone;
				            }
				    	} else {
				            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				            flashMode = Camera.Parameters.FLASH_MODE_OFF;
				    	}
	    				camera.setParameters(cameraParams);
	    				if (!flashMode.equals(flashModeNone)) {
	    					cameraParams = camera.getParameters();
	    					flashMode = cameraParams.getFlashMode();	    				
	    				}
	    				// The sentinel matches none of these modes, so it leaves flashOn false.
	    				if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)
	    						|| flashMode.equals(Camera.Parameters.FLASH_MODE_ON) || flashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE)) {
	    					camera.setParameters(cameraParams);
	            			flashOn = true;
	            		} else {
	            			flashOn = false;
	            		}
	    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return flashMode;
    }
    
    // gesture region
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view takes also reach the gesture detector.
		return detector.onTouchEvent(event);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(e1 != null && e2 != null && !recording) {
			
		}
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	// gesture region ends
	
	
	// capture record
	private ImageView recMarker;
	/**
	 * Ticks every 100 ms while recording, counting 100 per tick rather than reading the clock. A
	 * free-space check runs at most every 2 s, and on the very first tick because lastCheckTime
	 * starts at 0. Below 10 it stops and saves the clip, then shows a toast 2.5 s later.
	 */
	private Runnable timerTask = new Runnable() {
		public void run() {
			if (recording) {
				timer.sendEmptyMessageDelayed(1, 100);
				recordedDuration += 100;
				
		    	durationView.setText(SystemUtility.getTimeMinSecFormt(recordedDuration));
				if (System.currentTimeMillis() - lastCheckTime > 2000) {
					double freeSpaceSize = FileUtil.getFreeSpace(Tools.getStoragePath(VideoEditorApplication.isSecondSdCard() ? 2 : 1));
					if (freeSpaceSize < 10) {
						toggleRecording(false);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								EdToastUtil.showToast(R.string.camera_freememory_space_no_shooting_tip);
							}
						}, 2500);
					}
					lastCheckTime = System.currentTimeMillis();
				}
			}
		}
	};
	
	private long lastCheckTime = 0;

	/**
	 * If the service is bound it is prepared now. Otherwise the static ready flags are cleared so
	 * the recorder thread waits, and binding starts; onServiceConnected then does the prepare.
	 */
	private synchronized void startAudioCapture() {
		if (audioService != null) {
			audioService.prepare();
		} else {
			CaptureAudioService.isPrepared = false;
	    	CaptureAudioService.isBound = false;
			bindAudioService();//Activity与Service绑定
		}
	}

	//暂停音乐录制
	private synchronized void pauseAudioCapture() {
		// Clears the static isPlaying flag and pauses the service if one is bound; called when a
		// recording stops.
		CaptureAudioService.isPlaying = false;
		Logger.logInfo(tag, "onService =============pauseAudioService 暂停============" + audioService);
		if (audioService != null) {
			audioService.pause();
		}
	}
	
	//音乐录制绑定
	private void bindAudioService() {//还没绑过
		// Binds only when no service is held; the connection callback fills audioService.
		if (audioService == null) {
			bindService(new Intent(this, CaptureAudioService.class), conn, Context.BIND_AUTO_CREATE);
		}
	}
	
	//音乐录制解除绑定
	private void unbindAudioService() {
		// Releases and drops the service before unbinding; runs from onDestroy and does nothing if
		// the service was never bound.
		if (audioService != null) {//已经绑定
			try {
				audioService.release();
				audioService = null;
				unbindService(conn);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the sticky battery broadcast without registering a receiver. Example: level 14 of
	 * scale 100 is 14%, which is at or below 15, so the result is true. No broadcast gives false.
	 */
	private boolean isBatteryLow() {
		Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
        	int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        	int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        	float currentBattery = (level * 100.0f) / scale;
        	Logger.logDebug(tag, "currentBattery=" + currentBattery + "%");
        	if (currentBattery <= batteryLowLevel) {
        		return true;
        	}
        }
        return false;
	}
	
	/**
	 * Battery changed, low and okay actions for batteryReceiver; only the changed action is acted
	 * on.
	 */
	private IntentFilter createBatteryFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    	filter.addAction(Intent.ACTION_BATTERY_LOW);
    	filter.addAction(Intent.ACTION_BATTERY_OKAY);
    	return filter;
	}
	
	/**
	 * Takes an integer percentage from each battery change. At 15% or below with the flash on, it
	 * turns the flash off and shows a toast on the main thread.
	 */
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int batteryLevel;
				synchronized (this) {
					batteryLevel = level * 100 / scale;
				}
			    Logger.logDebug(tag, "mBatteryLevel = " +  batteryLevel + " %");
				if (batteryLevel <= batteryLowLevel && flashOn) {
		    		setFlashLight(!flashOn);
		    		handler.post(new Runnable() {
						public void run() {
							EdToastUtil.showToast(R.string.camera_low_battery_tip);
						}
					});
			    }
			} else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_LOW)) {
				
			} else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY)) {
				
			}
		}
	};
	
    /**
     * Code 1 is the microphone request from the shutter. On grant the same start-or-stop toggle
     * runs; otherwise a refusal toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	Logger.logInfo(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + Logger.joinObjects(permissions) + " grantResults:" + Logger.joinInts(grantResults));
    	switch (requestCode) {
	    	case 1: {
	    		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    			boolean start = true;
	    			boolean stop = false;
	    			toggleRecording(recording ? stop : start);
	    		} else {
	    			EdToastUtil.showToast(R.string.user_refuse_permission_audio_recorder_tip);
	    		}
	    		break;
	    	}
	    	default:
	    		break;
    	}
    }
    
    final int captureMode = 1;
    
    private RotateViewGroup clipRotateLayout;
    
    /**
     * Camera sizes behind the dpi labels, rebuilt by buildVideoDpiList and buildPhotoDpiList;
     * openCamera uses entry 0 as the default size.
     */
    List<Camera.Size> videoDpiSizes = new ArrayList<>();
    List<Camera.Size> photoDpiSizes = new ArrayList<>();
    
    /**
     * The shutter and raw callbacks only log; the JPEG callback does the work.
     */
    ShutterCallback shutterCallback = new ShutterCallback() {
		public void onShutter() {
			Logger.logInfo(tag, "myShutterCallback:onShutter...");
		}
	};
	PictureCallback rawCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Logger.logInfo(tag, "myRawCallback:onPictureTaken...");
		}
	};
	
	/**
	 * Decodes the JPEG, stops the preview, and saves the image at quality 100 as VideoShow_ plus a
	 * millisecond timestamp in the camera dir. It appends the path to the parallel lists with a
	 * null sound. The preview restarts and capturing clears at the end, so the shutter works
	 * again.
	 */
	PictureCallback jpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Logger.logInfo(tag, "myJpegCallback:onPictureTaken...");
			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			});

			Bitmap b = null;
			if (data != null) {
				b = BitmapFactory.decodeByteArray(data, 0, data.length);
				camera.stopPreview();
			}

			if (b != null) {
				String fileName = FileManager.getCameraDir();
				File imgPath = new File(fileName);
				if (!imgPath.exists()) {
					imgPath.mkdirs();
				}

				fileName += "VideoShow_"
						+ new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
				FileUtil.saveBitmap(b, fileName, 100);
				String path = fileName;
		        // Only a file that exists on disk is listed, and never twice.
		        if (FileUtil.isFileExist(path)) {
		        	if (!capturedPaths.contains(path)) {
		        		capturedPaths.add(path);
						capturedFilters.add(new Integer(filterIndex));
						capturedSounds.add(null);
					}
		        }
			}
			
			camera.startPreview();
			
			capturing = false;
		}
	};
	
	
	final int initialFx = 0;
	
	/**
	 * Decodes the picture, restarts the preview and marks the camera ready.
	 */
	private PictureCallback resumeCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
			camera.stopPreview();
			camera.startPreview();
        	cameraReady = true;
		}
	};
}
