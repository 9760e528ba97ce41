/*
 * Abstract Android view that lays out a horizontal timeline of clip thumbnails taken from a
 * MediaDatabase, converts between milliseconds and timeline pixels, draws trim handles and runs
 * inertial scrolling. Call order matters: onWindowFocusChanged sizes each thumbnail from the view
 * height, setDatabaseAndDuration then computes the timeline width and fills frameBitmaps with
 * placeholders, and setMEventHandler starts three loader chains. Each chain claims slots through
 * the synchronized getBitmapIndex, decodes the matching video frame or image, stores it and sends
 * what=10 to the handler. msecPerFrame, frameWidth, clipMinMsec, topOffset, edgeWidth and
 * shortMargin are static, so the most recently initialized instance sets them for every instance.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.media.BitmapRotator;
import com.jalvomex.editor.slideshow.media.DateUtils;
import com.jalvomex.editor.slideshow.util.MathUtil;
import com.jalvomex.editor.slideshow.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

public abstract class BaseTimelineView extends View {
	private static final String TAG = "BaseTimelineView";
	/** 高亮显示颜色值 */
	private static int highlightColor = Color.parseColor("#99fc5730");
	
	protected enum GestureState {
		TOUCH,
		SLIDE,
		CLICK,
		RECORD,
		RECORD_DONE
	}

	public enum Side {
		LEFT, RIGHT
	}
	
	/**
	 * Implemented by subclasses to report which trim handle, left or right, a timeline position
	 * falls on.
	 */
	protected abstract Side hitTestSide(float timeline);
	
	protected float leftPadding, rightPadding;
	/** 时间轴的总长度 */
	protected float totalWidth;
	/** 当前时间轴时间 */
	protected float currentTimeline;
	/** 左右手柄的bitmap */
	protected Bitmap leftHandleBitmap = null;
    /**
     * Pressed variants are drawn by drawHandle when its selected flag is true; all four stay null
     * until loadHandleBitmaps runs, so drawHandle needs that call first.
     */
    protected Bitmap leftHandlePressedBitmap = null;
    protected Bitmap rightHandleBitmap = null;
    protected Bitmap rightHandlePressedBitmap = null;
    /** 画笔 */
    protected Paint paint; 
    /** 屏幕显示属性*/
    protected DisplayMetrics displayMetrics;
    /** 顶部偏移 */
    protected static float topOffset;
    /** 是否拖动以选中状态 */
    public boolean dragSelect = false;
    /** 每帧在时间轴上的宽度 */
    public static int msecPerFrame = 25;
    /** 每帧的毫秒数 */
    public static int frameWidth = 1000;
    /** 约定最小片段的长度 */
    public static int clipMinMsec = 150;
    protected MediaDatabase mediaDatabase;
    /**
     * Receives an empty message with what=10 each time a loader stores a thumbnail in
     * frameBitmaps.
     */
    protected Handler eventHandler;
    /** 界面宽度 */
    protected int viewWidth, viewBottom;
    /** 中心点 */
    protected int centerX;
    /** 纵向中间点 */
    protected int midY;
    /** 手柄的宽度，半宽，间距，左右偏移*/
    protected float handleWidth, handleHalfWidth, handleSpacing, handleInset;
    /** 中心线的半宽，顶部拖动按钮的宽高*/
    private float centerLineHalfWidth = 3f, topHandleWidth = 8.5f, topHandleHeight = 7f;
    /** 中间时间轴的矩形区域，顶部拖动点的矩形区域 */
    protected RectF centerLineRect, topHandleRect;
    /** 当前选中的手柄 */
    protected Side selectedSide = null;
    /**
     * Replaced by a dark gray in initResources; setPaint(5) applies it.
     */
    protected int defaultLineColor = Color.BLACK;
    protected int seekBarColor = Color.WHITE;
    /** 音乐轴图片 */
    protected final Bitmap musicAxisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
    /** 上三角的图片 */
    protected final Bitmap triangleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_editor_triangle);
    /** 每帧切边 */
    protected int frameMargin = 10;
    /** 数据库中的总时长*/
    protected int durationMsec = 0;
    /** 视频帧提取工具*/
    protected MediaMetadataRetriever metadataRetriever = null;
    /** 路径 */
    protected String currentPath = null;
    /** 片段列表 */
    protected List<MediaClip> clipList = null;
    /**
     * Number of entries in clipList, compared against clipIndex in getBitmapIndex to stop
     * advancing past the last clip.
     */
    protected int clipCount = 0;
    /**
     * Clip that createFrameBitmap decodes; buildFrameList points it at the first clip, or the
     * second when the first is an append clip.
     */
    protected MediaClip currentClip = null;
    /**
     * Cumulative end time in ms of every clip before the one a loader is sampling; loaders
     * subtract it to turn a timeline time into a time inside that clip.
     */
    protected float previousClipEnd = 0;
    /**
     * Cumulative end time in ms of the clip at clipIndex, including transition time added for
     * image clips that carry a transition or effect.
     */
    protected float clipEndTime = 0;
    /** 当前贴片序号*/
    protected int clipIndex = 0;	
    protected int clipStartIndex = 0;
    /** 每个片段的长度*/
    protected int segmentMsec = 2000;
    /** 保存bitmap引用*/
    protected List<Bitmap> frameBitmaps = null;
    /** 视频帧切图的数目*/
    protected int frameCount = 0;
    /** 像素的余数*/
    protected int remainderPixels = 0;
    protected float lastFrameFraction = 0;
    /** 第一张图*/
    protected Bitmap firstFrameBitmap = null;
    /**
     * Left remainderPixels columns of the first thumbnail, placed in the final slot by
     * buildFrameList; createFrameBitmap sets it only when remainderPixels > 0.
     */
    protected Bitmap lastFrameBitmap = null;
    /** 帧宽度和帧长度*/
    protected int frameBitmapWidth = 0, frameBitmapHeight = 0;
    protected boolean isLoading = false;
    /** 当前帧数*/
    protected int frameIndex = 0;
    /** 每个线程是否完成*/
    protected boolean firstThreadDone = false, secondThreadDone = false, thirdThreadDone = false;
    /** append片段的时长和余数 */
    protected  int appendDuration = 0, appendRemainder = 0;
    /** 最后一个片段是否是append视频*/
    protected boolean lastClipAppended = false;
    
	public BaseTimelineView(Context context) {
		super(context);
		initResources(context);
	}

	public BaseTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources(context);
	}

	public BaseTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initResources(context);
	}
	
	/**
	 * Invalidates at once so the next draw reflects the new selection state.
	 */
	public void setIsDragSelect(boolean isDragSelect){
		this.dragSelect = isDragSelect;
		invalidate();
	}
	
	/***********************************界面初始化操作***************************************/
	/** 读取资源中的帧参数并初始化画笔*/
	private void initResources(Context context){
		// These resource reads overwrite static fields, so each new instance resets them for all
		// instances; frameWidth is the number of milliseconds that msecPerFrame pixels represent.
		frameWidth = getResources().getInteger(R.integer.msec_frame);
		frameMargin = getResources().getInteger(R.integer.frame_margin);
		clipMinMsec = this.getResources().getInteger(R.integer.clip_min_msec);
		
		displayMetrics = context.getResources().getDisplayMetrics();
		// edgeWidth is a third of the screen width and shortMargin a twelfth, e.g. 360 and 90 on a
		// 1080-pixel-wide screen.
		edgeWidth = displayMetrics.widthPixels / 3;
		shortMargin = displayMetrics.widthPixels / 12;
		// Space reserved above the thumbnails for the top drag handle plus a 2dp gap: with density
		// 2 this is 7*2 + 2*2 = 18 pixels.
		topOffset =  topHandleHeight*displayMetrics.density + 2*displayMetrics.density;
		
		// 画笔初始化
		paint = new Paint();
		defaultLineColor = Color.parseColor("#363636");
		paint.setColor(defaultLineColor);
		seekBarColor = getResources().getColor(R.color.seek_bar_line_color);
	}
	
    /** 根据时间轴类型加载左右手柄图片
     * @param ComboTimelineViewType 时间轴类型
     **/
    protected void loadHandleBitmaps(String ComboTimelineViewType) {
    	//VoiceTimeline使用另一套手柄图片
		if (ComboTimelineViewType != null && ComboTimelineViewType.equalsIgnoreCase("VoiceTimeline")) {
			// A type string equal to VoiceTimeline in any letter case selects the alternate
			// drawables; null or any other string selects the default set.
			leftHandleBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_timeline_left1);
			leftHandlePressedBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.btn_timeline_leftpress1);
			rightHandleBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_timeline_right1);
			rightHandlePressedBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.btn_timeline_rightpress1);

		} else {
			leftHandleBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_timeline_left);
			leftHandlePressedBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.btn_timeline_leftpress);
			rightHandleBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_timeline_right);
			rightHandlePressedBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.btn_timeline_rightpress);
		}
		
		// All four handle metrics scale with the unpressed left bitmap's width, so drawHandle
		// stretches every handle to the same on-screen width.
		handleWidth = leftHandleBitmap.getWidth() / 2.679f;
		handleHalfWidth = handleWidth * .5f;
		handleSpacing = handleWidth * .8f;
		handleInset = handleWidth * .155f;
    }
	
	/** 视图布局的初始化*/
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
		// Geometry is set up once, on the first focus change after the view has a width; if
		// getWidth() still returns 0, the block runs again on the next focus change.
		super.onWindowFocusChanged(hasFocus);
		if (viewWidth == 0) {
			viewWidth = getWidth();
			// The bottom 5dp of the view is left empty.
			viewBottom = (int) (getHeight() - displayMetrics.density * 5);
			centerX = viewWidth / 2;
			// Vertical center of the thumbnail strip, halfway between topOffset and viewBottom.
			midY = (int) ((viewBottom + topOffset) / 2);
			// Center marker: a bar 6dp wide across the thumbnail strip, with a small 8.5dp by 7dp
			// rectangle above it in the topOffset band.
			centerLineRect = new RectF(centerX - centerLineHalfWidth
					* displayMetrics.density, topOffset, centerX
					+ centerLineHalfWidth * displayMetrics.density, viewBottom);
			topHandleRect = new RectF(centerX - topHandleWidth
					* displayMetrics.density / 2, 0, centerX + topHandleWidth
					* displayMetrics.density / 2, topHandleHeight * displayMetrics.density);
			
			// Thumbnails fill the height between the top handle band and viewBottom; a zero or
			// negative height leaves msecPerFrame and frameBitmapWidth unchanged.
			frameBitmapHeight = (int) (viewBottom - topOffset);
			if (frameBitmapHeight > 0) {
				// 定义每帧切图的宽度
				msecPerFrame = frameBitmapHeight / 2;
				if ((msecPerFrame % 10) > 5) {
					msecPerFrame = (msecPerFrame / 10) * 10 + 10;
				} else {
					msecPerFrame = (msecPerFrame / 10) * 10;
				}
				// Each thumbnail is two msecPerFrame units wide, so it covers 2 * frameWidth ms of
				// timeline, e.g. 80 pixels for 2000 ms when msecPerFrame is 40 and frameWidth is
				// 1000.
				frameBitmapWidth = msecPerFrame * 2;
			}
		}
	}
    
    protected static int edgeWidth = 0;
    protected static int shortMargin = 0;
	/** OnMeasure重新测量*/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    
	/**
	 * 设置不同样式的画笔
	 * @param style 画笔类型
	 */
	protected void setPaint(int style) {
		// The one shared paint is changed in place, so callers must select a style before each
		// draw; values outside 0 to 5 leave the paint as it was.
		switch (style) {
		case 0:// rectangle
			paint.setColor(highlightColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1 * displayMetrics.density);
			break;
		case 1:// center line
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(2 * displayMetrics.density);
			break;
		case 2:// trim off part
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1 * displayMetrics.density);
			break;
		case 3:// center line shadow
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(2 * displayMetrics.density);
			break;
		case 4:
			paint.setColor(getResources().getColor(R.color.time_line_view_bg_color));
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1 * displayMetrics.density);
			break;
		case 5:
			paint.setColor(defaultLineColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1 * displayMetrics.density);
			break;
		default:
			break;
		}
	}
	
    /**
     * Stretches the chosen handle bitmap into a column handleWidth wide, centered on the timeline
     * x, then shifts it outward by handleInset: left for the left handle, right for the right
     * handle.
     */
    protected void drawHandle(float timeline, boolean selected, Canvas canvas, Side side) {
		Bitmap bitmap;
		if (side == Side.LEFT) {
			bitmap = selected ? leftHandlePressedBitmap : leftHandleBitmap;
		} else {
			bitmap = selected ? rightHandlePressedBitmap : rightHandleBitmap;
		}
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The column reaches 1 pixel above the thumbnail top and 1 pixel below viewBottom, so the
		// handle overlaps the strip edges.
		RectF dst = new RectF(timeline - handleHalfWidth, 0 + topOffset - 1, timeline + handleHalfWidth, viewBottom + 1);
		if (side == Side.LEFT) {
			dst.left -= handleInset;
			dst.right -= handleInset;
		} else {
			dst.left += handleInset;
			dst.right += handleInset;
		}
		canvas.drawBitmap(bitmap, src, dst, null);
	}
    
    /**
     * The same placeholder bitmap can fill many slots, so the isRecycled check keeps each shared
     * bitmap from being recycled twice; the list itself is kept.
     */
    public void recycleFrames(){
		if (frameBitmaps != null) {
			Bitmap bm;
			for (int i = 0; i < frameBitmaps.size(); i++) {
				bm = frameBitmaps.get(i);
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
		}
	}
	
    /** 在时间轴上提取出bitmap*/
	public void setDatabaseAndDuration(MediaDatabase mediaDatabase, int duration) {
		this.mediaDatabase = mediaDatabase;
		// A negative duration is clamped to 0, which gives a timeline width of 0.
		if (duration <= 0) {
			duration = 0;
		}
		this.durationMsec = duration;
		/** 时间轴的总长度*/
		this.totalWidth = 1.0f * msecPerFrame * duration / frameWidth;
		// Requires mediaDatabase to hold at least one clip, or two when the first is an append
		// clip, because clips are fetched by index without checks.
		buildFrameList();
		
		invalidate();
	}
	
	/** 确定每帧的宽度和时间*/
	private void buildFrameList() {
		// Resets the shared loader cursor: frameIndex is the last slot already claimed, and
		// getBitmapIndex claims frameIndex + 1, so slot 0, filled here, is skipped by the loaders.
		frameIndex = 0;
		clipList = mediaDatabase.getClipArray();
		clipCount = clipList.size();
		// 第一张图初始化
		clipIndex = 0;
		currentClip = clipList.get(clipIndex);
		currentPath = currentClip.path;
		clipEndTime = currentClip.getClipDuration();
		// 判断当前片段是否为append片段
		if (currentClip.isAppendClip) {
			// 第一张图的初始化时间
			appendDuration = currentClip.getClipDuration();
			
			// Example: a 5000 ms append clip with 2000 ms segments gives appendRemainder 1000 and
			// frameIndex 2, so loaders start at slot 3 and subtract 1000 ms from their seek time.
			appendRemainder = appendDuration % segmentMsec;
			// 跳过append片段占用的帧
			frameIndex = appendDuration / segmentMsec;
			clipIndex = 1;
			currentClip = clipList.get(clipIndex);
			currentPath = currentClip.path;
			clipEndTime += currentClip.getClipDuration();
		}
		// Image clips with a transition id or an active effect file add the transition duration,
		// scaled by 1000, to the end time so later slots map to the next clip at the right point.
		if (currentClip.mediaType == VideoEditData.IMAGE_TYPE
				&& (currentClip.fxTransEntityNew != null && 
				(currentClip.fxTransEntityNew.transId > 0 || (currentClip.fxTransEntityNew.effectMode == 1 && 
				!TextUtils.isEmpty(currentClip.fxTransEntityNew.effectPath)))) ) {
			clipEndTime += currentClip.fxTransEntityNew.duration * 1000;
		}
			
		frameBitmaps = new ArrayList<Bitmap>();
		// Example: a 250-pixel timeline with 80-pixel thumbnails gives 3 full slots plus a
		// 10-pixel remainder, so frameCount becomes 4.
		frameCount = (int) (totalWidth / frameBitmapWidth);
		remainderPixels = Math.round(totalWidth % frameBitmapWidth);
		if (remainderPixels > 0) {
			frameCount += 1;
			lastFrameFraction = remainderPixels / frameBitmapWidth;
		}

		// The first thumbnail fills every slot as a placeholder until the loader threads replace
		// the slots one by one.
		firstFrameBitmap = createFrameBitmap(0);
		for (int i = 0; i < frameCount - 1; i++) {
			Logger.logInfo("BaseTimelineView", "initVideoBitmap i:" + i);
			frameBitmaps.add(firstFrameBitmap);
		}
		
		if (remainderPixels > 0) 
			frameBitmaps.add(lastFrameBitmap);
		else 
			frameBitmaps.add(firstFrameBitmap);
		
		// When the first thumbnail could not be made, the cursor drops to -1 so the loaders' first
		// claim is slot 0 and it is loaded again.
		if (firstFrameBitmap == null) {
			frameIndex = -1;
		}
	}
	
	/** 设置handler*/
	public void setMEventHandler(Handler mHandler) {
		// Must run after setDatabaseAndDuration, since the loaders read frameBitmaps and lock on
		// the metadataRetriever that createFrameBitmap creates.
		this.eventHandler = mHandler;
		startLoaderOne();
		startLoaderTwo();
		startLoaderThree();
	}
	
	/** 多线程中影响切图时的重要变量的初始化*/
	public synchronized int[] getBitmapIndex(){
		int[] indexs = new int[2]; 
		frameIndex++;
		// 切图的时候视频时间大于图片时间并且要小于总时间就可以切图
		if (frameIndex * segmentMsec + 1 > clipEndTime
				&& frameIndex * segmentMsec <= durationMsec) {
			clipIndex++;
			// 如果片段序号小于片段的数量就继续切图
			if (clipIndex < clipCount) {
				MediaClip clip = clipList.get(clipIndex);
				String clipPath = clip.path;
				previousClipEnd = clipEndTime;
				clipEndTime += clip.getClipDuration();
				if (clip.mediaType == VideoEditData.IMAGE_TYPE
						&& (clip.fxTransEntityNew != null && 
						(clip.fxTransEntityNew.transId > 0 || (clip.fxTransEntityNew.effectMode == 1 && 
						!TextUtils.isEmpty(clip.fxTransEntityNew.effectPath)))) ) {
					clipEndTime += clip.fxTransEntityNew.duration * 1000;
				}					
				// 最后一个片段为append片段时继续使用前一个片段切图
				if (clipIndex == clipCount-1 && clip.isAppendClip) {
					lastClipAppended = true;
					clipIndex--;
					String previousClipPath = clipList.get(clipIndex).path;
				}
			}
		}
		indexs[0] = frameIndex;indexs[1] = clipIndex;
		return indexs;
	}
	
	/** 对视频和图片的创建帧图片*/
	private Bitmap createFrameBitmap(int index){
		Bitmap bm = null;
		int bitmapWidth = frameBitmapWidth;
		int bitmapHeight = frameBitmapHeight;
		Bitmap originalBitmap = null;
		Bitmap newBitmap = null;
		try {
			// The retriever is stored in the field because the loader threads reuse it and lock on
			// it.
			metadataRetriever = new MediaMetadataRetriever();
			if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
				metadataRetriever.setDataSource(currentPath);
				// Seeks 1 second past the clip's start, converting startTime from ms to the
				// microseconds that getFrameAtTime takes.
				long time=currentClip.startTime * 1000 + 1000000;
				originalBitmap = metadataRetriever.getFrameAtTime(time);
				// Falls back to a thumbnail at slot size, then at 120x120, when no frame is
				// returned at that time.
				if(originalBitmap == null){
					originalBitmap = ThumbnailUtil.createVideoThumbnail(currentPath, bitmapWidth, bitmapHeight);
                }
				if(originalBitmap == null){
					originalBitmap = ThumbnailUtil.createVideoThumbnail(currentPath, 120, 120);
				}
				
				if (originalBitmap != null 
						&& currentClip.isFFRotation && currentClip.video_rotate != 0) {
					originalBitmap = BitmapRotator.rotateBitmap(currentClip.video_rotate, originalBitmap, true);
				}
			}else {
				// Images whose short side is at least the slot's long side are subsampled: a
				// 1080x1920 image for an 80x86 slot gives inSampleSize 1080 / 86 = 12, which
				// BitmapFactory rounds down to a power of two.
				if (Math.min(currentClip.video_w_real, currentClip.video_h_real) 
						>= Math.max(bitmapWidth, bitmapHeight)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = Math.min(currentClip.video_w_real, currentClip.video_h_real)
							/ Math.max(bitmapWidth, bitmapHeight);
					originalBitmap = BitmapFactory.decodeFile(currentPath,  options);
				}else{
					originalBitmap = BitmapFactory.decodeFile(currentPath);
				}

				if (originalBitmap != null && currentClip.video_rotate != 0) {
					originalBitmap = BitmapRotator.rotateBitmap(currentClip.video_rotate, originalBitmap, true);
				}
			}
			
			// A last rotation of 90 or 270 swaps the target width and height, since postRotate
			// turns the scaled picture a quarter turn before the crop.
			int realRotate = currentClip.lastRotation;
			if (originalBitmap != null && (realRotate == 90 || realRotate == 270)) {
				int tempBitmapwidth = bitmapWidth;
				bitmapWidth = bitmapHeight;
				bitmapHeight = tempBitmapwidth;
			}
			if (originalBitmap != null) {
				int originalWidth = originalBitmap.getWidth();
				int originalHeight = originalBitmap.getHeight();
				// 图片不大于帧尺寸时直接使用
				if (bitmapWidth >= originalWidth && bitmapHeight >= originalHeight) {
					return originalBitmap;
				}
				// The larger ratio makes the picture cover the slot: 640x360 into 80x86 gives
				// max(86/360, 80/640) = 0.239, about 153x86.
				float scale = Math.max((float) bitmapHeight / originalHeight, (float) bitmapWidth / originalWidth);
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				// 旋转图片 动作
				matrix.postRotate(realRotate);
				newBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
				originalWidth = newBitmap.getWidth();
				originalHeight = newBitmap.getHeight();
				int heightOffset = 0, widthOffset = 0, realWidth = frameBitmapWidth, realHeight = frameBitmapHeight;
				// The crop centers on whichever axis overflows: in the 153x86 example, widthOffset
				// is (153 - 80) / 2 = 36 and the crop is 80x86 from x = 36.
				if (originalWidth != realWidth) {
					widthOffset = (originalWidth - realWidth) / 2;
				} else {
					heightOffset = (originalHeight - realHeight) / 2;
				}
				Bitmap croppedBitmap = Bitmap.createBitmap(newBitmap, widthOffset, heightOffset, realWidth, realHeight);
				// The final, narrower slot uses the left remainderPixels columns of the same
				// thumbnail.
				if (remainderPixels > 0) {
					lastFrameBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, 
							remainderPixels, croppedBitmap.getHeight());
				}
				bm = croppedBitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return bm;
		}
		// Intermediate bitmaps are recycled; newBitmap is spared only when it is the returned
		// bitmap.
		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
		}
		if (newBitmap != null && newBitmap != bm && !newBitmap.isRecycled()) {
			newBitmap.recycle();
		}
		return bm;
	}
	
	/** 开启第一个线程*/
    private void startLoaderOne() {
		// Each run claims one slot, decodes its frame, stores it, notifies the handler and starts
		// a new thread of the same chain; the chain ends when the claimed slot is at or past
		// frameCount.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = null;
				int w = frameBitmapWidth;
				int h = frameBitmapHeight;
				int[] index = getBitmapIndex();
				int frameIndex = index[0];
				int clipIndex = index[1];
				if (frameIndex < frameCount) {
					try {
						MediaClip clip = clipList.get(clipIndex);
						path = clip.path;
						Bitmap originalBitmap;
						if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
							// Lock on the shared retriever so the three chains do not change its
							// data source while another one is fetching a frame.
							synchronized (metadataRetriever) {
								metadataRetriever.setDataSource(path);
								// Seek time in ms turned into microseconds: slot 2 with
								// previousClipEnd 3000, no append remainder and startTime 0 gives
								// 4000 + 1000 - 3000 = 2000 ms, the middle of that 2000 ms
								// segment.
								long time = (long) (frameIndex * segmentMsec + 1000 - previousClipEnd - appendRemainder + clip.startTime) * 1000L;
								// For a trailing append clip every slot shows a frame 100 ms
								// before the sampled clip's endTime.
								if (lastClipAppended) {
									time = (clip.endTime - 100) * 1000;
								}
								originalBitmap = metadataRetriever.getFrameAtTime(time);
							}
							if (originalBitmap != null && clip.isFFRotation && clip.video_rotate != 0) {
								originalBitmap = BitmapRotator.rotateBitmap(clip.video_rotate, originalBitmap, true);
							}
						} else {
							if (Math.min(clip.video_w_real, clip.video_h_real) >= Math.max(w, h)) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = false;
								options.inSampleSize = Math.min(clip.video_w_real, clip.video_h_real)
										/ Math.max(w, h);
								originalBitmap = BitmapFactory.decodeFile(path, options);
							} else {
								originalBitmap = BitmapFactory.decodeFile(path);
							}
							if (originalBitmap != null && clip.video_rotate != 0) {
								originalBitmap = BitmapRotator.rotateBitmap(clip.video_rotate, originalBitmap, true);
							}
						}
						int realRotate = clip.lastRotation;
						if (originalBitmap != null && (realRotate == 90 || realRotate == 270)) {
							int temp = w;
							w = h;
							h = temp;
						}
						if (originalBitmap != null) {
							int originalWidth = originalBitmap.getWidth();
							int originalHeight = originalBitmap.getHeight();
							// Only this branch, where the picture exceeds the slot in some
							// direction, stores a frame and starts the next thread of the chain.
							if (w < originalWidth || h < originalHeight) {
								float scale = Math.max((float) h / originalHeight, (float) w / originalWidth);
								Matrix matrix = new Matrix();
								matrix.postScale(scale, scale);
								matrix.postRotate(realRotate);
								Bitmap newBitmap = Bitmap.createBitmap(originalBitmap, 
										0, 0, originalWidth, originalHeight, matrix, true);
								// Each intermediate bitmap is recycled once the next one is made,
								// so only the stored bitmap stays alive.
								if (originalBitmap != null && originalBitmap != newBitmap && !originalBitmap.isRecycled()) {
									originalBitmap.recycle();
								}
								originalWidth = newBitmap.getWidth();
								originalHeight = newBitmap.getHeight();
								int heightOffset = 0, widthOffset = 0, realWidth = frameBitmapWidth, realHeight = frameBitmapHeight;
								if (originalWidth != realWidth) {
									widthOffset = (originalWidth - realWidth) / 2;
								} else {
									heightOffset = (originalHeight - realHeight) / 2;
								}
								Bitmap croppedBitmap = Bitmap.createBitmap(newBitmap, widthOffset, heightOffset, realWidth, realHeight);
								if (newBitmap != null && newBitmap != croppedBitmap && !newBitmap.isRecycled()) {
									newBitmap.recycle();
								}
								Bitmap lastbm = croppedBitmap;
								// Only the last slot is trimmed to remainderPixels wide, matching
								// the narrower final slot.
								if (remainderPixels > 0 && frameIndex == frameCount - 1) {
									lastbm = Bitmap.createBitmap(croppedBitmap, 0, 0, remainderPixels, croppedBitmap.getHeight());
									if (croppedBitmap != null && croppedBitmap != lastbm && !croppedBitmap.isRecycled()) {
										croppedBitmap.recycle();
									}
								}
								// Replaces the placeholder in place; the list size set by
								// buildFrameList does not change.
								frameBitmaps.set(frameIndex, lastbm);
								eventHandler.sendEmptyMessage(10);
								startLoaderOne();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// The retriever is released only by the chain that finishes last, once all
					// three done flags are set, and the field is then cleared.
					firstThreadDone = true;
					if (metadataRetriever != null && secondThreadDone && thirdThreadDone) {
						try {
							metadataRetriever.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
						metadataRetriever = null;
					}
				}
			}
		}).start();
	}
    
    /** 开启第二个线程*/
    private void startLoaderTwo() {
		// Same steps as startLoaderOne, but it sets secondThreadDone and restarts itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = null;
				int w = frameBitmapWidth;
				int h = frameBitmapHeight;
				int[] index = getBitmapIndex();
				int frameIndex = index[0];
				int clipIndex = index[1];
				if (frameIndex < frameCount) {
					try {
						MediaClip clip = clipList.get(clipIndex);
						path = clip.path;
						Bitmap originalBitmap;
						if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
							synchronized (metadataRetriever) {
								metadataRetriever.setDataSource(path);
								long time = (long) (frameIndex * segmentMsec + 1000 - previousClipEnd - appendRemainder + clip.startTime) * 1000L;
								if (lastClipAppended) {
									time = (clip.endTime - 100) * 1000;
								}
								originalBitmap = metadataRetriever.getFrameAtTime(time);
							}
							if (originalBitmap != null && clip.isFFRotation && clip.video_rotate != 0) {
								originalBitmap = BitmapRotator.rotateBitmap(clip.video_rotate, originalBitmap, true);
							}
						} else {
							if (Math.min(clip.video_w_real, clip.video_h_real) >= Math.max(w, h)) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = false;
								options.inSampleSize = Math.min(clip.video_w_real, clip.video_h_real)
										/ Math.max(w, h);
								originalBitmap = BitmapFactory.decodeFile(path,
										options);
							} else {
								originalBitmap = BitmapFactory.decodeFile(path);
							}
							if (originalBitmap != null && clip.video_rotate != 0) {
								originalBitmap = BitmapRotator.rotateBitmap(clip.video_rotate,originalBitmap, true);
							}
						}
						int realRotate = clip.lastRotation;
						if (originalBitmap != null
								&& (realRotate == 90 || realRotate == 270)) {
							int temp = w;
							w = h;
							h = temp;
						}
						if (originalBitmap != null) {
							int originalWidth = originalBitmap.getWidth();
							int originalHeight = originalBitmap.getHeight();
							if (w < originalWidth || h < originalHeight) {
								float scale = Math.max((float) h / originalHeight, (float) w / originalWidth);
								Matrix matrix = new Matrix();
								matrix.postScale(scale, scale);
								// 旋转图片 动作
								matrix.postRotate(realRotate);
								Bitmap newBitmap = Bitmap.createBitmap(originalBitmap,
										0, 0, originalWidth, originalHeight, matrix, true);
								if (originalBitmap != null && originalBitmap != newBitmap && !originalBitmap.isRecycled()) {
									originalBitmap.recycle();
								}
								originalWidth = newBitmap.getWidth();
								originalHeight = newBitmap.getHeight();
								int heightOffset = 0, widthOffset = 0, realWidth = frameBitmapWidth, realHeight = frameBitmapHeight;
								if (originalWidth != realWidth) {
									widthOffset = (originalWidth - realWidth) / 2;
								} else {
									heightOffset = (originalHeight - realHeight) / 2;
								}
								Bitmap croppedBitmap = Bitmap.createBitmap(newBitmap, widthOffset, heightOffset, realWidth, realHeight);
								if (newBitmap != null && newBitmap != croppedBitmap && !newBitmap.isRecycled()) {
									newBitmap.recycle();
								}
								Bitmap lastbm = croppedBitmap;
								if (remainderPixels > 0 && frameIndex == frameCount - 1) {
									lastbm = Bitmap.createBitmap(croppedBitmap, 0, 0, remainderPixels, croppedBitmap.getHeight());
									if (croppedBitmap != null && croppedBitmap != lastbm && !croppedBitmap.isRecycled()) {
										croppedBitmap.recycle();
									}
								}
								frameBitmaps.set(frameIndex, lastbm);
								eventHandler.sendEmptyMessage(10);
								startLoaderTwo();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					secondThreadDone = true;
					if (metadataRetriever != null && firstThreadDone && thirdThreadDone) {
						try {
							metadataRetriever.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
						metadataRetriever = null;
					}
				}
			}
		}).start();
	}
    
    /** 开启第三个线程*/
    private void startLoaderThree() {
		// Same steps as startLoaderOne, but it sets thirdThreadDone and restarts itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = null;
				int w = frameBitmapWidth;
				int h = frameBitmapHeight;
				int[] index = getBitmapIndex();
				int frameIndex = index[0];
				int clipIndex = index[1];
				if (frameIndex < frameCount) {
					try {
						MediaClip clip = clipList.get(clipIndex);
						path = clip.path;
						Bitmap originalBitmap;
						if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
							synchronized (metadataRetriever) {
								metadataRetriever.setDataSource(path);
								long time = (long) (frameIndex * segmentMsec + 1000 - previousClipEnd - appendRemainder + clip.startTime) * 1000L;
								if (lastClipAppended) {
									time = (clip.endTime - 100) * 1000;
								}
								originalBitmap = metadataRetriever.getFrameAtTime(time);
							}
							if (originalBitmap != null && clip.isFFRotation && clip.video_rotate != 0) {
								originalBitmap = BitmapRotator.rotateBitmap(clip.video_rotate, originalBitmap, true);
							}
						} else {
							if (Math.min(clip.video_w_real, clip.video_h_real) >= Math.max(w, h)) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = false;
								options.inSampleSize = Math.min(clip.video_w_real, clip.video_h_real)
										/ Math.max(w, h);
								originalBitmap = BitmapFactory.decodeFile(path,
										options);
							} else {
								originalBitmap = BitmapFactory.decodeFile(path);
							}
							if (originalBitmap != null && clip.video_rotate != 0) {
								originalBitmap = BitmapRotator.rotateBitmap(clip.video_rotate, originalBitmap, true);
							}
						}
						int realRotate = clip.lastRotation;
						if (originalBitmap != null
								&& (realRotate == 90 || realRotate == 270)) {
							int temp = w;
							w = h;
							h = temp;
						}
						if (originalBitmap != null) {
							int originalWidth = originalBitmap.getWidth();
							int originalHeight = originalBitmap.getHeight();
							if (w < originalWidth || h < originalHeight) {
								float scale = Math.max((float) h / originalHeight, (float) w / originalWidth);
								Matrix matrix = new Matrix();
								matrix.postScale(scale, scale);
								// 旋转图片 动作
								matrix.postRotate(realRotate);
								Bitmap newBitmap = Bitmap.createBitmap(originalBitmap,
										0, 0, originalWidth, originalHeight,  matrix, true);
								if (originalBitmap != null && originalBitmap != newBitmap && !originalBitmap.isRecycled()) {
									originalBitmap.recycle();
								}
								originalWidth = newBitmap.getWidth();
								originalHeight = newBitmap.getHeight();
								int heightOffset = 0, widthOffset = 0, realWidth = frameBitmapWidth, realHeight = frameBitmapHeight;
								if (originalWidth != realWidth) {
									widthOffset = (originalWidth - realWidth) / 2;
								} else {
									heightOffset = (originalHeight - realHeight) / 2;
								}
								Bitmap croppedBitmap = Bitmap.createBitmap(newBitmap, widthOffset, heightOffset, realWidth, realHeight);
								if (newBitmap != null && newBitmap != croppedBitmap && !newBitmap.isRecycled()) {
									newBitmap.recycle();
								}
								Bitmap lastbm = croppedBitmap;
								if (remainderPixels > 0 && frameIndex == frameCount - 1) {
									lastbm = Bitmap.createBitmap(croppedBitmap, 
											0, 0, remainderPixels, croppedBitmap.getHeight());
									if (croppedBitmap != null && croppedBitmap != lastbm && !croppedBitmap.isRecycled()) {
										croppedBitmap.recycle();
									}
								}
								frameBitmaps.set(frameIndex, lastbm);
								eventHandler.sendEmptyMessage(10);
								startLoaderThree();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					thirdThreadDone = true;
					if (metadataRetriever != null && firstThreadDone
							&& secondThreadDone) {
						try {
							metadataRetriever.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
						metadataRetriever = null;
					}
				}
			}
		}).start();
	}
    
    /** 获取毫秒数*/
    public int getDurationMsec() {
		return durationMsec;
	}

	public void setMediaDatabase(MediaDatabase mediaDatabase) {
		// A null database is ignored; unlike setDatabaseAndDuration this neither rebuilds the
		// thumbnails nor redraws.
		if (mediaDatabase != null) {
			this.mediaDatabase = mediaDatabase;
		}
	}

	public MediaDatabase getMediaDatabase() {
		return mediaDatabase;
	}
	
	/** 毫秒数转换为时间轴值
	 * 时间轴=毫秒数*msecPerFrame/frameWidth
	 * @param msec 毫秒数
	 * @return 时间轴
	 */
	public int msecToTimeline(int msec) {
		Logger.logInfo(TAG, "BaseTimelineView.msecToTimeline msec:" + msec);
		// Example: 2500 ms with frameWidth 1000 and msecPerFrame 40 gives 100 pixels; the int cast
		// drops any fraction.
		return (int) (1.0f * msec / frameWidth * msecPerFrame);
	}
	
	public float msecToTimelineF(int msec) {
		Logger.logInfo(TAG, "BaseTimelineView.msecToTimeline msec:" + msec);
		return 1.0f * msec / frameWidth * msecPerFrame;
	}
	
	/** 转换时间轴值为毫秒数
	 * @param timeline 时间轴
	 * @return 当前毫秒数
	 */
	public int timelineToMsec(float timeline) {
		Logger.logInfo(TAG, "BaseTimelineView.timelineToMsec timeline:" + timeline);
		// Inverse of msecToTimeline: 100 pixels with the same values gives 2500 ms, truncated
		// toward zero.
		return (int) (1.0f * timeline * frameWidth / msecPerFrame);
	}
	
	public float timelineToMsecF(float timeline) {
		Logger.logInfo(TAG, "BaseTimelineView.timelineToMsec timeline:" + timeline);
		return 1.0f * timeline * frameWidth / msecPerFrame;
	}
	
	/**时间轴坐标转换为当前时间轴的值*/
	public int getTimeline() {
		return (int) currentTimeline;
	}
	
	public float getTimelineF() {
		return currentTimeline;
	}

	public int getMsecForTimeline() {
		// Converts the current position to ms the same way as timelineToMsec, without logging.
		return (int) (currentTimeline * 1.0f * frameWidth / msecPerFrame);
	}

	public void setTimelineByMsec(int msec) {
		// The position is truncated to whole pixels, and no redraw is requested.
		currentTimeline = msecToTimeline(msec);
	}
	
	/** 根据时间轴的坐标值，转换成bitmap的数组，返回数组[开始，结束]**/
	protected int[] calcFrameRange(float scrollHeight) {
		// Returns slot indices for the view's width of timeline centered on scrollHeight, clamped
		// to 0 and totalWidth; the end index rounds up.
		int minIndex = 0;
		int maxIndex = 0;
		float scrollMin = scrollHeight - centerX;
		float scrollMax = scrollHeight + centerX;
		Logger.logInfo(TAG, "BaseTimelineView.calStartEnd timeline:" + scrollHeight + " centerX:" + centerX);
		Logger.logInfo(TAG, "BaseTimelineView.calStartEnd startx:" + scrollMin + " endx:" + scrollMax);
		float startX = (scrollMin < 0) ? 0 : scrollMin;
		float endX = (scrollMax > totalWidth) ? totalWidth : scrollMax;
		// Example: scrollHeight 500, centerX 360, msecPerFrame 40 and a long timeline give start
		// 140, index 3, and end 860, which leaves 20 pixels over, so index 21 + 1 = 22.
		minIndex = ((int) startX) / msecPerFrame;
		maxIndex = ((int) endX) % msecPerFrame == 0 ? ((int) endX) / msecPerFrame
				: ((int) endX) / msecPerFrame + 1;
		Logger.logInfo(TAG, "BaseTimelineView.calStartEnd sindz:" + minIndex + " eindz:" + maxIndex);
		return new int[] { minIndex, maxIndex };
	}
	
	/**************** 惯性滚动**********************/
	protected long lastTimeMillis = 0;
	/**
	 * Largest absolute speed seen since the last resetInertia, in timeline pixels per ms, keeping
	 * its sign.
	 */
	protected double maxFlingSpeed = 0;//保存飞速，判断最大飞速是否小于当前计算出的飞速。
	protected double flingSpeed = 0;//当前飞速
	protected boolean fastScrollMoving = false;//判断当前状态是否飞速滚动
	/**
	 * A release speed at or below 0.15 pixels per ms starts no fling.
	 */
	private final double flingThreshold=0.15;//判断快速滑动的阀值
	// 惯性移动的临界值
	private final double minFlingSpeed = 1.0d;
	/**
	 * flingDivisor scales speed into the animation duration, while the step bounds 30 and 60
	 * multiplied by flingStepDivisor (20) give the 600 ms and 1200 ms limits used in
	 * startInertiaAnimation.
	 */
	private final int flingDivisor = 5;
	private final int flingStepDivisor = 20;
	private final int minFlingDuration = 30;
	private final int maxFlingDuration = 60;
	
	protected void resetInertia() {
		// Clears all speeds and stamps the clock so the next updateFlingSpeed measures from this
		// point.
		lastTimeMillis = DateUtils.nowMillis();
		maxFlingSpeed = 0;
		flingSpeed = 0;
		fastScrollMoving = false;
	}
	
	/**
	 * 在onMoveHandle的过程中，计算实时速率和历史最大速率
	 * @param disX 预移动的距离
	 */
	protected void updateFlingSpeed(float disX) {
		// Speed is the move distance over the ms since the previous call; maxFlingSpeed is
		// replaced only by a larger absolute speed.
		long curMs = DateUtils.nowMillis();
		long gapTime = curMs - lastTimeMillis;//real time.
		lastTimeMillis = curMs;
		double curSpeed = disX * 1.0 / gapTime;
		if (Math.abs(maxFlingSpeed) < Math.abs(curSpeed)) {
			maxFlingSpeed = curSpeed;
		}
		flingSpeed = curSpeed;
		Logger.logInfo(TAG, "BaseTimelineView.initInertiaOnMoveHandler fastScrollMaxSpeed:"
				+ maxFlingSpeed + " curSpeed:" + curSpeed + " disx:"
				+ disX + " gapTime:" + gapTime);
	}
	
	protected boolean isFlingSpeedHigh() {
        return Math.abs(flingSpeed) > flingThreshold;
    }
	
    protected void continueFling(){
        // 惯性滚动 -- 速度过小时修正成最小值。
        Logger.logInfo(TAG, "fastScrollUpSpeed----1:" + flingSpeed);
		// Flings only from the last measured speed, not from maxFlingSpeed.
		if (isFlingSpeedHigh()) {
			if (Math.abs(flingSpeed) < minFlingSpeed) {
				if (flingSpeed > 0) {
					flingSpeed = minFlingSpeed;
				} else {
					flingSpeed = -minFlingSpeed;
				}
			}
            Logger.logInfo(TAG, "fastScrollUpSpeed----2:" + flingSpeed);
			startInertiaAnimation(flingSpeed);
		}
    }

	private void startInertiaAnimation(final double startSpeed) {
		// Duration is 200 ms per unit of speed, with short results raised and long ones capped:
		// speed 1.0 gives 200 ms, raised to 600; 4.0 gives 800, kept; 7.0 gives 1400, capped to
		// 1200.
		int defaultDuration = (int) (1000 * Math.abs(startSpeed) / flingDivisor);
		if ((defaultDuration / flingStepDivisor) < minFlingDuration) {
			defaultDuration = 600;
		} else if ((defaultDuration / flingStepDivisor) > maxFlingDuration) {
			defaultDuration = 1200;
		}
		final int animationDuration = defaultDuration;
		fastScrollMoving = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Background loop that posts one move to the UI thread about every 20 ms until the
				// duration ends or fastScrollMoving is cleared.
				long startAnimationTime = DateUtils.nowMillis();
				while(true) {
					final long gapTime = DateUtils.nowMillis() - startAnimationTime;
					Logger.logInfo(TAG, "isDoingInertiaMoving:"+ fastScrollMoving +" gapTime:" + gapTime);
					// animationDuration 快速滑行的时间
					if (fastScrollMoving && gapTime < animationDuration) {
						// 需要在画面线程进行处理。
						post(new Runnable() {
							@Override
							public void run() {
								// 使用贝塞尔曲线取值
								double rate = 2 * Math.abs(startSpeed)/flingDivisor;
								// The progress value is gapTime / animationDuration, and the
								// Bezier control values fall from 50 to 1 times rate, so each
								// step's move shrinks as the fling ends.
								double y = MathUtil.cubicBezierValue(1 - 1.0 * (animationDuration - gapTime) / animationDuration, rate * 50, rate * 30, rate * 10, rate * 1);
								int disX = (int) (startSpeed * y);
								if (disX == 0) {
									// A move of at least one pixel keeps a slow fling from
									// stalling.
									disX = startSpeed > 0 ? 1 : -1;//防止位移不动
								}
								Logger.logInfo(TAG, "BaseTimelineView.refreshUI startSpeed:" + startSpeed
										+ " disX:" + disX + " y:" + y
										+ " animationDuration:" + animationDuration);
								// A positive speed moves the timeline position down, toward 0.
								currentTimeline -= disX;

								/** 时间轴的滚动如果小于零，就等于0；如果大于总长度，时间轴就等于总长度*/
								if (currentTimeline < 0) {
									currentTimeline = 0;
								} else if (currentTimeline > totalWidth) {
									currentTimeline = totalWidth;
								}
								// Reaching 0 stops the fling and reports a final scroll; reaching
								// totalWidth does not stop it.
								if (currentTimeline != 0) {
									onTimelineScroll(false);
									invalidate();
								} else {
									fastScrollMoving = false;
									onTimelineScroll(true);
									invalidate();
								}
							}
						});
						try {
							Thread.sleep(20);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} else {
						break;
					}
				}
				// Always sends one last scroll with isFromUser true after the loop ends, so
				// subclasses see the fling finish.
				post(new Runnable() {
					@Override
					public void run() {
						onTimelineScroll(true);
						invalidate();
					}
				});
			}
		}).start();
	}
	
	protected abstract void onTimelineScroll(boolean isFromUser);

	public void setFastScrollMoving(boolean isMoving) {
		// Setting false makes a running fling loop exit at its next check, within about 20 ms.
		this.fastScrollMoving = isMoving;
	}
	
	public boolean getFastScrollMovingState() {
		return fastScrollMoving;
	}
}
