/*
 * Draws a video timeline of ten thumbnail frames under two draggable handles that mark a selected
 * time range, or, when trim mode is off, a playback line that can be dragged inside that range.
 * Geometry is computed on the first window focus gain while viewWidth is still unset, and every
 * drawing and touch method reads that shared layout state. Callers set the source with
 * setVideoSource and the duration and handler with setDuration before loadFrames, which decodes a
 * placeholder on the calling thread and then starts three worker threads. The workers share one
 * MediaMetadataRetriever, take slot numbers from a synchronized counter, fill the frame list and
 * notify the handler. Handle positions are kept in pixels and reported to a RangeListener as
 * fractions of the track width.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.media.BitmapRotator;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.MediaClip;

/**
 * 裁剪用的时间轴seekbar，显示视频缩略帧，可拖动左右滑块选择区间
 */
public class TrimGifSeekBar extends View {
    /**
     * 当前手指下的按键
     */
    private Thumb pressedThumb;
    /**
     * 缩略图区域的垂直中间位置
     */
    private int centerY;
    /**
     * 左滑块的X轴位置
     */
    private float minX;
    /**
     * 右滑块的X轴位置
     */
    private float maxX;

    /**
     * X of the previous touch event; each ACTION_MOVE shifts the pressed handle by the distance
     * from this value and then stores the new X. It is reset to 0 on release.
     */
    private float lastTouchX;

    /**
     * Screen metrics whose density turns the dp sizes below into pixels; rightBound also reads the
     * screen width from here rather than the view width.
     */
    private DisplayMetrics displayMetrics;
    /**
     * seekbar border color
     */
    private int frameBorderColor = Color.BLACK;
    /**
     * 时间轴两侧未选中区域的颜色
     */
    private int barColor = Color.WHITE;
    /**
     * 时间轴边线颜色
     */
    private int highlightColor = Color.WHITE;

    /**
     * Shared fill paint; onDraw sets its color before each kind of shape, so the color left from
     * the previous draw does not matter.
     */
    private Paint paint = new Paint();

    /**
     * Receives range changes in trim mode and progress changes and releases otherwise; every call
     * site checks it for null first.
     */
    private RangeListener listener;

    /**
     * 左滑块图标
     */
    private final Bitmap leftThumbBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_timeline_left);
    /**
     * 左滑块按下时的图标
     */
    private final Bitmap leftThumbPressedBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_timeline_leftpress);
    /**
     * 右滑块图标
     */
    private final Bitmap rightThumbBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_timeline_right);
    /**
     * 右滑块按下时的图标
     */
    private final Bitmap rightThumbPressedBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_timeline_rightpress);

    /**
     * 播放进度线宽度（dp）
     */
    private float handleWidthDp = 3;
    /**
     * 三角形宽度（dp）
     */
    private float triangleWidthDp = 8.5f;
    /**
     * 三角形高度（dp）
     */
    private float triangleHeightDp = 7;

    /**
     * Image stretched into axisRect to draw the vertical playback line in progress mode.
     */
    private final Bitmap axisBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_conf_music_axis);
    /**
     * Image stretched into triangleRect to draw the marker above the playback line.
     */
    private final Bitmap triangleBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.bg_editor_triangle);

    /**
     * Bounds of the playback line; top and bottom are set in onWindowFocusChanged, while left and
     * right are moved on each draw to follow the progress.
     */
    private RectF axisRect = new RectF();

    /**
     * Bounds of the triangle marker, from y = 0 down to the triangle height, so it sits in the
     * space above the thumbnail band.
     */
    private RectF triangleRect = new RectF();

    /**
     * 时间轴上小箭头图片半径
     */
    private final float handleRadius = leftThumbBitmap.getWidth() / 2.679f;

    /**
     * 最外面的进度条 时间轴 上下边框多出的距离
     */
    private final float handleHeight = 0.0F;

    /**
     * 时间轴 上小箭头图片偏移量
     */
    private final float handleOffset = handleRadius * 0.5F;
    /**
     * 时间轴 进度条  左右的留白
     */
    private final float handleInset = handleOffset;

    private int frameCount = 30;

    /**
     * 时间轴的时间段  ，比如从0:05到0:09
     */
    private MediaClip clip;
    /**
     * 控件宽度
     */
    private float viewWidth;

    /**
     * 缩略图区域底部的Y坐标
     */
    private float viewBottom;

    /**
     * 缩略图区域顶部的Y坐标，上方留给三角形
     */
    private static float bitmapTop;

    /**
     * Left end of the track in pixels, equal to handleInset once layout runs; the first thumbnail
     * is drawn here and the left handle is held at or right of it.
     */
    private float leftBound = 0F;
    /**
     * 最小间距
     */
    private final float minGap = 0.1F;

    // 播放进度
    private float progress = 0F;

    /**
     * Right end of the track in pixels; the right handle is held at or left of it, and the ten
     * thumbnail columns fill the span from leftBound to here.
     */
    private float rightBound = 0F;
    /**
     * 当前手指下作用的首个按键
     */
    private int activeThumbIndex = -1;

    /**
     * True shows and drags the two range handles; false hides them and lets a drag inside the
     * range move the playback line instead.
     */
    private boolean trimMode = true;

    /**
     * Clip length in whole seconds, used for the frame spacing and for the ten-second minimum
     * distance between the handles.
     */
    private int durationSeconds;
    /**
     * 相邻帧的时间差（毫秒）
     */
    private int frameIntervalMs;
    /**
     * Ten slots, one per thumbnail column; loadFrames fills them all with the placeholder and the
     * workers replace slots 1 to 9 as frames decode.
     */
    private List<Bitmap> frames;
    /**
     * 首帧，其他帧加载出来之前用它来占位
     */
    private Bitmap placeholderFrame;
    /**
     * Size of one thumbnail column in pixels, a tenth of the track width by the height of the
     * frame band, set in onWindowFocusChanged; decoded frames larger than this are scaled and
     * cropped to it.
     */
    private int momentWidth;
    private int momentHeight;

    @SuppressWarnings("unused")
    private boolean ready = false;
    /**
     * Shared decoder: created by extractFrame on the calling thread, read by all three workers,
     * and released by the worker that finishes after the other two.
     */
    private MediaMetadataRetriever retriever = null;
    /**
     * Path compared in setVideoSource to tell whether the video changed, and opened by
     * extractFrame.
     */
    private String videoPath = null;
    /**
     * Receives message 10 from the workers after each frame slot is filled; set in setDuration.
     */
    private Handler handler;
    /**
     * Clip whose rotation fields are applied to every decoded frame and whose index is compared in
     * setVideoSource.
     */
    private MediaClip currentClip = null;

    /**
     * Every constructor runs initResources so the pixel sizes and colors are ready before the
     * first layout and draw.
     */
    public TrimGifSeekBar(Context context) {
        super(context);
        initResources(context);
    }

    public TrimGifSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public TrimGifSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initResources(context);

    }

    /**
     * 初始化相关数据数据
     *
     * @param context
     */
    private void initResources(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        // Top of the thumbnail band: 2 dp of margin plus the 7 dp triangle height, so at density 3
        // frames start at 27 px and the triangle fits above them. The field is static, so all
        // instances share the last value written.
        bitmapTop = displayMetrics.density * 2 + (displayMetrics.density * triangleHeightDp);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(displayMetrics.density * 2);
        frameBorderColor = Color.parseColor("#363636");
        // Gray used for the overlays on the parts of the track outside the selection.
        barColor = getResources().getColor(R.color.seek_bar_bg_gray_color);
        paint.setColor(barColor);
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 为true时，每次获得窗口焦点都会重新加载缩略图
     */
    public boolean needsReload = false;

    /**
     * Geometry needs the real width and height, so it is computed here on a focus gain while
     * viewWidth is still 0; later focus changes leave it alone and only reload frames when
     * needsReload is set.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (viewWidth == 0 && hasFocus) {
            viewWidth = getWidth();
            //seekbar界面高度扣除底部空白高度
            viewBottom = getHeight() - displayMetrics.density * 5;

            //垂直中间位置
            centerY = (int) ((viewBottom + bitmapTop) / 2);
            // leftBound equals handleInset, so the half handle drawn left of minX stays on screen
            // and getMinValue, which subtracts handleInset, gives 0 at the left end.
            leftBound = handleInset;
            // The track ends 30 dp plus the inset short of the screen width; a 1080 px screen at
            // density 3 with a 10 px inset gives 1080 - 10 - 90 = 980.
            rightBound = displayMetrics.widthPixels - leftBound - displayMetrics.density * 2 * 15;

            // The line starts one line width left of leftBound; onDraw moves it sideways, so this
            // mainly seeds axisRect's top and bottom.
            float axisCenterX = leftBound - handleWidthDp * displayMetrics.density;
            axisRect = new RectF(axisCenterX, bitmapTop, axisCenterX + (handleWidthDp * displayMetrics.density), viewBottom);

            // The triangle is centered on the line: left edge = axis left + half line width - half
            // triangle width, right edge mirrored.
            triangleRect = new RectF(axisCenterX - (triangleWidthDp * displayMetrics.density) / 2 + (handleWidthDp * displayMetrics.density) / 2, 0
                    , axisCenterX + (handleWidthDp * displayMetrics.density) / 2 + (triangleWidthDp * displayMetrics.density) / 2, triangleHeightDp * displayMetrics.density);

            // Without a clip, a nonzero handle position, such as one restored by
            // onRestoreInstanceState, is kept; only zero positions go to the ends of the track.
            if (clip == null) {
                if (minX == 0)
                    minX = leftBound;
                if (maxX == 0)
                    maxX = rightBound;
            } else {
                // A start or end of 0 means the track end; otherwise the time is taken as a
                // fraction of clip.duration times the track width. With viewWidth 1000, inset 10,
                // start 5000 and duration 20000: 980 * 0.25 + 10 = 255.
                if (clip.startTime == 0)
                    minX = leftBound;
                else {
                    minX = (viewWidth - handleInset * 2) * (clip.startTime * 1.0f / clip.duration) + leftBound;
                }
                if (clip.endTime == 0)
                    maxX = rightBound;
                else {
                    maxX = (viewWidth - handleInset * 2) * (clip.endTime * 1.0f / clip.duration) + leftBound;
                }
            }

            // With bounds 10 and 980, each column is (980 - 10) / 10 = 97 px wide, so ten columns
            // exactly cover the track.
            momentWidth = (int) ((rightBound - leftBound) / 10);
            // One pixel shorter than the band between bitmapTop and viewBottom.
            momentHeight = (int) (viewBottom - bitmapTop - 1);
            Logger.logError("test", "=1==momentWidth=" + momentWidth + "===momentHeight=" + momentHeight);
        }
        // Runs on every focus gain while set, not only the first, so returning to the window
        // reloads all thumbnails.
        if (needsReload) {
            loadFrames();
        }
    }

    /**
     * Recycles each bitmap in the list; the isRecycled check skips the slots that share the
     * placeholder once it has been recycled. The list object is kept, loadFrames replaces it.
     */
    public void recycleFrames() {
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap bitmap = frames.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * 检查视频文件是否更换，更换时记录新的视频并返回true
     *
     * @param _videoPath
     */
    public boolean setVideoSource(String _videoPath, MediaClip mediaClip) {
        // Returns false only when a path is already stored, a stored clip has the same index as
        // mediaClip and the path is equal, and then nothing is stored; otherwise both values are
        // replaced and true is returned. mediaClip.index is read whenever both stored values
        // exist, so mediaClip must not be null then.
        boolean changeFlag = false;
        if (this.videoPath != null && currentClip != null && currentClip.index == mediaClip.index && this.videoPath.equals(_videoPath)) {
            // 如果当前要设置的视频帧和传入参数指向的视频一致的话，就返回了，避免刷新界面
            changeFlag = false;
        } else {
            videoPath = _videoPath;
            currentClip = mediaClip;
            changeFlag = true;

        }
        return changeFlag;
    }

    /**
     * Must run before loadFrames: the handler receives the frame-ready messages and the interval
     * decides where each frame is taken.
     */
    public void setDuration(int durationSeconds, Handler handler) {
        this.durationSeconds = durationSeconds;
        this.handler = handler;
        // Integer tenth of the duration in milliseconds; 25 s gives 25000 / 10 = 2500 ms per
        // column.
        frameIntervalMs = this.durationSeconds * 1000 / 10;
    }

    /**
     * Old bitmaps are recycled first, the list is filled with ten copies of the placeholder so
     * onDraw shows something in every column at once, and the done flags are cleared before any
     * worker starts so the retriever is released only after all three workers of this load finish.
     */
    public void loadFrames() {
        recycleFrames();
        frames = new ArrayList<Bitmap>();
        // extractFrame also opens the retriever and resets the slot counter, so it has to run
        // before the workers start.
        placeholderFrame = extractFrame(0);
        for (int i = 0; i < 10; i++) {
            frames.add(placeholderFrame);
        }
        firstWorkerDone = false;
        secondWorkerDone = false;
        thirdWorkerDone = false;
        startFrameWorkerFirst();
        startFrameWorkerSecond();
        startFrameWorkerThird();
    }

    /**
     * Last slot number handed out; extractFrame resets it to 0, so the first call returns 1 and
     * slot 0 keeps the placeholder.
     */
    private int frameCounter = 0;

    /**
     * Synchronized so the three workers each get a distinct slot number; numbers keep growing past
     * 9, which is how a worker learns that no slots are left.
     */
    public synchronized int getBitmapIndex() {
        frameCounter++;
        return frameCounter;
    }

    /**
     * Returns one thumbnail taken at the middle of the first interval, cropped to momentWidth by
     * momentHeight, or the decoded frame unchanged if it already fits, or null if nothing could be
     * decoded. It also leaves the retriever open for the workers.
     */
    private Bitmap extractFrame(int frameId) {
        frameCounter = 0;
        Bitmap srcBitmap;
        Bitmap resizeBitmap;
        Bitmap destBitmap = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // The time is in microseconds: with a 2500 ms interval, 0.5 * 2500 * 1000 = 1,250,000,
            // which is 1.25 s into the video.
            srcBitmap = retriever.getFrameAtTime((long) (0.5 * frameIntervalMs) * 1000);
            if (srcBitmap == null) {
                // Fallbacks when the retriever yields no frame: a thumbnail at the column size,
                // then one at 120 by 120.
                srcBitmap = ThumbnailUtil.createVideoThumbnail(videoPath,
                        momentWidth, momentHeight);
            }
            if (srcBitmap == null) {
                srcBitmap = ThumbnailUtil.createVideoThumbnail(videoPath,
                        120, 120);
            }
            // The clip's video_rotate is applied only when isFFRotation is set; lastRotation is
            // applied on top, so both turns can add up.
            if (srcBitmap != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                srcBitmap = BitmapRotator.rotateBitmap(currentClip.video_rotate, srcBitmap, true);
            }
            if (srcBitmap != null && currentClip.lastRotation != 0) {
                srcBitmap = BitmapRotator.rotateBitmap(currentClip.lastRotation, srcBitmap, true);
            }
            if (srcBitmap != null) {
                int w = srcBitmap.getWidth();
                int h = srcBitmap.getHeight();
                // 不大于目标尺寸时直接使用
                if (momentWidth >= w && momentHeight >= h) {
                    // A frame no larger than a column is returned as it is, possibly smaller than
                    // the column, and skips the recycling at the end.
                    return srcBitmap;
                }
                // Taking the larger of the two ratios makes the scaled frame cover the whole
                // column before the overflow is cropped. Example: 1280x720 into 100x60 gives 0.078
                // and 0.083, scale 0.083, about 107x60, then a crop from x = 3.
                float scaleHeight = (float) momentHeight / h;
                float scaleWidth = (float) momentWidth / w;
                // 长宽放大比例
                float scale = Math.max(scaleHeight, scaleWidth);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);// 产生缩放后的Bitmap对象
                resizeBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, w, h,
                        matrix, true);
                // 将缩放后图片多余的部份裁掉。
                int x = 0;
                int y = 0;
                int resizeW = resizeBitmap.getWidth();
                int resizeH = resizeBitmap.getHeight();
                // If the scaled width differs from the column width the overflow is horizontal and
                // is split evenly on both sides; otherwise the overflow is vertical.
                if (resizeW != momentWidth) {
                    x = (resizeW - momentWidth) / 2;
                } else {
                    y = (resizeH - momentHeight) / 2;
                }
                destBitmap = Bitmap.createBitmap(resizeBitmap, x, y, momentWidth,
                        momentHeight);
            } else {
                resizeBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the method returns destBitmap, which is null unless the crop
            // already finished, and leaves the intermediate bitmaps unrecycled.
            return destBitmap;
        }
        // The source and scaled copies are recycled after the crop; only the cropped bitmap leaves
        // this method.
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        if (resizeBitmap != null && !resizeBitmap.isRecycled()) {
            resizeBitmap.recycle();
        }
        return destBitmap;
    }

    // 开启线程提取缩略图
    private void startFrameWorkerFirst() {
        // One run takes the next slot, decodes the frame at the middle of that slot's interval,
        // scales and crops it to a column, stores it and starts a new thread for the next slot;
        // once the counter passes 9 the worker marks itself done.
        Runnable worker = new Runnable() {
            @Override
            public void run() {
                int currentFrameIndex = getBitmapIndex();
                if (currentFrameIndex < 10) {
                    try {
                        // Slot 3 with a 2500 ms interval gives (7500 + 1250) * 1000 = 8,750,000
                        // microseconds, the middle of the fourth tenth.
                        long time = (long) (currentFrameIndex * frameIntervalMs + 0.5 * frameIntervalMs) * 1000;
                        // retriever is shared with the other two workers and was opened by
                        // extractFrame on the calling thread.
                        Bitmap frameBitmap = retriever.getFrameAtTime(time);
                        if (frameBitmap != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                            frameBitmap = BitmapRotator.rotateBitmap(currentClip.video_rotate, frameBitmap, true);
                        }
                        if (frameBitmap != null && currentClip.lastRotation != 0) {
                            frameBitmap = BitmapRotator.rotateBitmap(currentClip.lastRotation, frameBitmap, true);
                        }
                        if (frameBitmap != null) {
                            int w = frameBitmap.getWidth();
                            int h = frameBitmap.getHeight();
                            if (momentWidth >= w && momentHeight >= h) {

                            } else {
                                // Same cover-then-crop sizing as in extractFrame, with the
                                // original frame recycled as soon as the scaled copy exists.
                                float scaleHeight = (float) momentHeight / h;
                                float scaleWidth = (float) momentWidth / w;
                                // 长宽放大比例
                                float scale = Math.max(scaleHeight, scaleWidth);
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);// 产生缩放后的Bitmap对象
                                Bitmap resizeBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, w, h,
                                        matrix, true);
                                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                                    frameBitmap.recycle();
                                }
                                frameBitmap = null;
                                // 将缩放后图片多余的部份裁掉。
                                int x = 0;
                                int y = 0;
                                int resizeW = resizeBitmap.getWidth();
                                int resizeH = resizeBitmap.getHeight();
                                if (resizeW != momentWidth) {
                                    x = (resizeW - momentWidth) / 2;
                                } else {
                                    y = (resizeH - momentHeight) / 2;
                                }
                                Bitmap destBitmap = Bitmap.createBitmap(resizeBitmap, x, y, momentWidth,
                                        momentHeight);
                                if (resizeBitmap != null && !resizeBitmap.isRecycled()) {
                                    resizeBitmap.recycle();
                                }
                                resizeBitmap = null;
                                // frames is written from this worker thread while onDraw reads it
                                // on the UI thread; the list stays ten long, only entries change.
                                frames.set(currentFrameIndex, destBitmap);
                                // One message with code 10 is sent per stored frame.
                                handler.sendEmptyMessage(10);
                                // A fresh thread is started for the next slot instead of looping
                                // inside this one.
                                startFrameWorkerFirst();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The retriever is released only by the worker that finds the other two done
                    // flags already set; the flags are plain fields shared across threads.
                    firstWorkerDone = true;
                    if (retriever != null) {
                        if (secondWorkerDone && thirdWorkerDone) {
                            try {
                                retriever.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            retriever = null;
                        }
                    }
                }
            }
        };
        Thread thread = new Thread(worker);
        thread.start();
    }

    // 开启线程提取缩略图
    private void startFrameWorkerSecond() {
        // Same steps as the first worker with its own done flag; the three run side by side and
        // split the slots through getBitmapIndex.
        Runnable worker = new Runnable() {
            @Override
            public void run() {
                int currentFrameIndex = getBitmapIndex();
                if (currentFrameIndex < 10) {
                    try {
                        long time = (long) (currentFrameIndex * frameIntervalMs + 0.5 * frameIntervalMs) * 1000;
                        Bitmap frameBitmap = retriever.getFrameAtTime(time);
                        if (frameBitmap != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                            frameBitmap = BitmapRotator.rotateBitmap(currentClip.video_rotate, frameBitmap, true);
                        }
                        if (frameBitmap != null && currentClip.lastRotation != 0) {
                            frameBitmap = BitmapRotator.rotateBitmap(currentClip.lastRotation, frameBitmap, true);
                        }
                        if (frameBitmap != null) {
                            int w = frameBitmap.getWidth();
                            int h = frameBitmap.getHeight();
                            if (momentWidth >= w && momentHeight >= h) {

                            } else {
                                float scaleHeight = (float) momentHeight / h;
                                float scaleWidth = (float) momentWidth / w;
                                // 长宽放大比例
                                float scale = Math.max(scaleHeight, scaleWidth);
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);// 产生缩放后的Bitmap对象
                                Bitmap resizeBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, w, h,
                                        matrix, true);
                                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                                    frameBitmap.recycle();
                                }
                                frameBitmap = null;
                                // 将缩放后图片多余的部份裁掉。
                                int x = 0;
                                int y = 0;
                                int resizeW = resizeBitmap.getWidth();
                                int resizeH = resizeBitmap.getHeight();
                                if (resizeW != momentWidth) {
                                    x = (resizeW - momentWidth) / 2;
                                } else {
                                    y = (resizeH - momentHeight) / 2;
                                }
                                Bitmap destBitmap = Bitmap.createBitmap(resizeBitmap, x, y, momentWidth,
                                        momentHeight);
                                if (resizeBitmap != null && !resizeBitmap.isRecycled()) {
                                    resizeBitmap.recycle();
                                }
                                resizeBitmap = null;
                                frames.set(currentFrameIndex, destBitmap);
                                handler.sendEmptyMessage(10);
                                // Starts this same worker again for the next slot.
                                startFrameWorkerSecond();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Releases the retriever only if the first and third workers are already done.
                    secondWorkerDone = true;
                    if (retriever != null) {
                        if (firstWorkerDone && thirdWorkerDone) {
                            try {
                                retriever.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            retriever = null;
                        }
                    }
                }
            }
        };
        Thread thread = new Thread(worker);
        thread.start();
    }

    // 开启线程提取缩略图
    private void startFrameWorkerThird() {
        // Third copy of the same worker, adding one more decoder thread that draws slots from the
        // shared counter.
        Runnable worker = new Runnable() {
            @Override
            public void run() {
                int currentFrameIndex = getBitmapIndex();
                if (currentFrameIndex < 10) {
                    try {
                        long time = (long) (currentFrameIndex * frameIntervalMs + 0.5 * frameIntervalMs) * 1000;
                        Bitmap frameBitmap = retriever.getFrameAtTime(time);
                        if (frameBitmap != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                            frameBitmap = BitmapRotator.rotateBitmap(currentClip.video_rotate, frameBitmap, true);
                        }
                        if (frameBitmap != null && currentClip.lastRotation != 0) {
                            frameBitmap = BitmapRotator.rotateBitmap(currentClip.lastRotation, frameBitmap, true);
                        }
                        if (frameBitmap != null) {
                            int w = frameBitmap.getWidth();
                            int h = frameBitmap.getHeight();
                            if (momentWidth >= w && momentHeight >= h) {

                            } else {
                                float scaleHeight = (float) momentHeight / h;
                                float scaleWidth = (float) momentWidth / w;
                                // 长宽放大比例
                                float scale = Math.max(scaleHeight, scaleWidth);
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);// 产生缩放后的Bitmap对象
                                Bitmap resizeBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, w, h,
                                        matrix, true);
                                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                                    frameBitmap.recycle();
                                }
                                frameBitmap = null;
                                // 将缩放后图片多余的部份裁掉。
                                int x = 0;
                                int y = 0;
                                int resizeW = resizeBitmap.getWidth();
                                int resizeH = resizeBitmap.getHeight();
                                if (resizeW != momentWidth) {
                                    x = (resizeW - momentWidth) / 2;
                                } else {
                                    y = (resizeH - momentHeight) / 2;
                                }
                                Bitmap destBitmap = Bitmap.createBitmap(resizeBitmap, x, y, momentWidth,
                                        momentHeight);
                                if (resizeBitmap != null && !resizeBitmap.isRecycled()) {
                                    resizeBitmap.recycle();
                                }
                                resizeBitmap = null;
                                frames.set(currentFrameIndex, destBitmap);
                                handler.sendEmptyMessage(10);
                                startFrameWorkerThird();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Releases the retriever only if the first and second workers are already
                    // done.
                    thirdWorkerDone = true;
                    if (retriever != null) {
                        if (firstWorkerDone && secondWorkerDone) {
                            try {
                                retriever.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            retriever = null;
                        }
                    }
                }
            }
        };
        Thread thread = new Thread(worker);
        thread.start();
    }

    /**
     * One flag per worker, set when that worker finds no slot left; loadFrames clears all three at
     * the start of every load.
     */
    private boolean firstWorkerDone = false;

    private boolean secondWorkerDone = false;

    private boolean thirdWorkerDone = false;

    /**
     * Returns true for every event so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pointerX;
        float delta;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent, such as a scrolling container, from taking over the drag until
                // release.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = event.getX();
                // In progress mode hitTest returns null, so no handle is pressed and only the
                // progress part of ACTION_MOVE runs.
                pressedThumb = hitTest(event.getX());
                // Touching a handle resets progress and puts the handle back inside the track and
                // at least minGap away from the other one; activeThumbIndex is 0 for left, 1 for
                // right and -1 for none.
                if (Thumb.LEFT == pressedThumb) {
                    progress = 0;
                    activeThumbIndex = 0;
                    if (minX < leftBound)
                        minX = leftBound;
                    if (minX >= maxX) {
                        minX = maxX - minGap;
                    }
                } else if (Thumb.RIGHT == pressedThumb) {
                    progress = 0;
                    activeThumbIndex = 1;
                    if (maxX > rightBound)
                        maxX = rightBound;
                    if (maxX <= minX) {
                        maxX = minX + minGap;
                    }
                } else {
                    activeThumbIndex = -1;
                }
                invalidate();
                // The listener gets both handle positions as fractions, see getMinValue, plus the
                // index of the pressed handle.
                if (listener != null && trimMode)
                    listener.onRangeChanged(this, getMinValue(), getMaxValue(), activeThumbIndex,
                            event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    pointerX = event.getX();
                    delta = pointerX - lastTouchX;
                    // Moves under 0.1 px are dropped but still update lastTouchX, so tiny steps do
                    // not add up into a jump.
                    if (Math.abs(delta) < (minGap)) {
                        lastTouchX = pointerX;
                        return true;
                    }
                    // Because leftBound equals handleInset, the limit computed next reduces to the
                    // share of the track width covering ten seconds: a 40 s clip on a 980 px track
                    // gives 10 / 40 * 980 = 245 px.
                    progress = 0;
                    // 左右滑块之间至少保留10秒对应的距离
                    float minLimitMove = ((10.0F
                            / durationSeconds) * (viewWidth - handleInset * 2) + handleInset) - leftBound;
                    if (Thumb.LEFT == pressedThumb) {
                        minX += delta;
                        if (minX < leftBound)
                            minX = leftBound;
                        // A left handle pushed into that limit is placed just short of it, but not
                        // below leftBound, so on a short clip the handles can end up closer than
                        // ten seconds.
                        if (minX >= maxX - minLimitMove) {
                            minX = Math.max(leftBound, maxX - minGap - minLimitMove);
                        }
                    } else if (Thumb.RIGHT == pressedThumb) {
                        maxX += delta;
                        if (maxX > rightBound)
                            maxX = rightBound;
                        // Mirror rule for the right handle, capped at rightBound.
                        if (maxX <= minX + minLimitMove) {
                            maxX = Math.min(rightBound, minX + minGap + minLimitMove);
                        }
                    }

                    invalidate();
                    lastTouchX = pointerX;
                    if (listener != null && trimMode)
                        listener.onRangeChanged(this, getMinValue(), getMaxValue(), activeThumbIndex,
                                event);
                }
                // Progress mode: a drag inside [minX, maxX) sets progress to the fraction of the
                // selected span, and one outside it is ignored. With minX 100, maxX 500 and the
                // pointer at 300, progress is 0.5.
                if (!trimMode) {
                    pointerX = event.getX();
                    if (pointerX < minX || pointerX >= maxX) {
                        break;
                    }
                    progress = (pointerX - minX) / (maxX - minX);
                    invalidate();
                    if (listener != null)
                        listener.onProgressChanged(this, progress);
                }
                break;
            // Release clears the drag, reports index -1 in trim mode or the release in progress
            // mode, and lets the parent intercept again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchX = 0;
                pressedThumb = null;
                activeThumbIndex = -1;
                invalidate();
                if (listener != null && trimMode)
                    listener.onRangeChanged(this, getMinValue(), getMaxValue(), activeThumbIndex,
                            event);
                if (!trimMode)
                    if (listener != null)
                        listener.onProgressReleased(this);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clearing and then filling with dark gray gives an opaque background under the frames.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawARGB(255, 33, 33, 33);
        // Until a focus gain sets up the layout only the background is drawn.
        if (viewWidth == 0)
            return;
        paint.setColor(getResources().getColor(R.color.theme_bg_color));

        // 绘制界面，最底层是时间轴上的缩略图
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = frames.get(i);
                if (frame != null) {
                    // Column i starts at leftBound + i * momentWidth, so with a 97 px column the
                    // fourth frame starts 291 px right of leftBound; null slots are left empty.
                    canvas.drawBitmap(frame, leftBound + momentWidth * i, 0 + bitmapTop, null);
                }
            }
        }

        // 时间轴左右未选中区域背景
        paint.setColor(barColor);
        // The 0 multiplier makes these equal to minX and maxX.
        float leftBoundX = minX + 0.0F * handleRadius;
        float rightBoundX = maxX - 0.0F * handleRadius;
        // 时间线重叠时避免右边箭头跑到左边
        if (leftBoundX > rightBoundX) {
            rightBoundX = leftBoundX;
        }
        // Gray overlays cover the track outside the selection, from leftBound to the left handle
        // and from the right handle to rightBound.
        canvas.drawRect(leftBound, 0 + bitmapTop + handleHeight, leftBoundX, viewBottom, paint);
        canvas.drawRect(rightBoundX, 0 + bitmapTop, rightBound, viewBottom, paint);


        // 非裁剪模式下绘制播放进度线和三角形
        if (pressedThumb == null && !trimMode) {
            // The line sits progress times the selected span right of minX, so 0 puts it on the
            // left handle and 1 on the right one.
            float drawAxisCenterX = (maxX - minX) * progress + minX;
            axisRect.left = drawAxisCenterX;
            axisRect.right = drawAxisCenterX + (handleWidthDp * displayMetrics.density);
            canvas.drawBitmap(axisBitmap, null, axisRect, null);

            // Centered on the line the same way as in onWindowFocusChanged; top and bottom keep
            // their layout values.
            triangleRect.left = drawAxisCenterX - (triangleWidthDp * displayMetrics.density) / 2
                    + (handleWidthDp * displayMetrics.density) / 2;
            triangleRect.right = drawAxisCenterX + (triangleWidthDp * displayMetrics.density) / 2
                    + (handleWidthDp * displayMetrics.density) / 2;
            canvas.drawBitmap(triangleBitmap, null, triangleRect, null);
        }
        // 裁剪模式下绘制选中区域的上下边线和左右滑块
        if (trimMode) {
            paint.setColor(highlightColor);
            // Two thin strips, from 0.5 px above to 1.5 px below each edge, outline the top and
            // bottom of the selection.
            canvas.drawRect(leftBoundX,
                    bitmapTop - 0.5f, rightBoundX,
                    0 + bitmapTop + 1.5f,
                    paint);
            canvas.drawRect(leftBoundX,
                    viewBottom - 0.5f, rightBoundX,
                    viewBottom + 1.5f,
                    paint);
            // 决定左右滑块的绘制顺序，后画的显示在上面
            if (minX <= viewWidth / 6) {

                // When the left handle lies in the left sixth of the view it is drawn first so the
                // right handle lies on top; elsewhere the order flips. The pressed handle uses its
                // pressed image.
                if (pressedThumb == Thumb.LEFT) {
                    // Each handle is drawn a third of handleOffset outside its edge, so it sits
                    // just outside the selected span.
                    drawThumb(minX - handleOffset / 3, true, canvas, Thumb.LEFT);
                    drawThumb(maxX + handleOffset / 3, false, canvas, Thumb.RIGHT);
                } else if (pressedThumb == Thumb.RIGHT) {
                    drawThumb(minX - handleOffset / 3, false, canvas, Thumb.LEFT);
                    drawThumb(maxX + handleOffset / 3, true, canvas, Thumb.RIGHT);
                } else {
                    drawThumb(minX - handleOffset / 3, false, canvas, Thumb.LEFT);
                    drawThumb(maxX + handleOffset / 3, false, canvas, Thumb.RIGHT);
                }
            } else {
                if (pressedThumb == Thumb.LEFT) {
                    drawThumb(maxX + handleOffset / 3, false, canvas, Thumb.RIGHT);
                    drawThumb(minX - handleOffset / 3, true, canvas, Thumb.LEFT);
                } else if (pressedThumb == Thumb.RIGHT) {
                    drawThumb(maxX + handleOffset / 3, true, canvas, Thumb.RIGHT);
                    drawThumb(minX - handleOffset / 3, false, canvas, Thumb.LEFT);
                } else {
                    drawThumb(maxX + handleOffset / 3, false, canvas, Thumb.RIGHT);
                    drawThumb(minX - handleOffset / 3, false, canvas, Thumb.LEFT);
                }
            }
        }
    }

    /**
     * Switches between trimming mode and progress mode. The View will get invalidated when
     * calling this method.
     */
    public void setTriming(boolean trimming) {
        // The redraw shows or hides the handles at once; touch handling follows the new mode from
        // the next event.
        trimMode = trimming;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Read by onDraw as a fraction of the selected span, where 0 is the left handle and 1 the
     * right one; the value is not clamped here.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Returns the normalized minimum value of the range that has currently been selected. @return The min value as a ratio of the
     * duration
     */
    public float getMinValue() {
        // Inverse of the mapping in setMinMaxValue, since leftBound equals handleInset: minX 255
        // with inset 10 and width 1000 gives 245 / 980 = 0.25. Meaningful only after layout sets
        // viewWidth.
        return (minX - handleInset) / (viewWidth - handleInset * 2);
    }

    /**
     * Returns the normalized maximum value of the range that has currently been selected. @return The max value as a ratio of the
     * duration
     */
    public float getMaxValue() {
        // Same mapping for the right handle; when the view spans the screen, rightBound maps below
        // 1 because it stops 30 dp short of the screen width.
        return (maxX - handleInset) / (viewWidth - handleInset * 2);
    }

    /**
     * Saves the state upon rotation
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the handle pixel positions are saved, with the superclass state nested under its
        // own key.
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putFloat("MIN", minX);
        bundle.putFloat("MAX", maxX);
        return bundle;
    }

    /**
     * Restores the state upon rotation
     */
    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        // onWindowFocusChanged keeps these restored values when no clip is set, because it only
        // replaces zero positions.
        minX = bundle.getFloat("MIN");
        maxX = bundle.getFloat("MAX");
    }

    /**
     * 绘制进度条左右两侧的捏手
     *
     * @param x
     * @param pressed 是否处于点击状态
     * @param canvas
     */
    private void drawThumb(float x, boolean pressed, Canvas canvas, Thumb which) {
        // Picks one of four images by side and pressed state, then stretches it to 2 *
        // handleOffset wide around x and from 1 px above bitmapTop to 1 px below viewBottom.
        Bitmap buttonToDraw;
        if (which == Thumb.LEFT) {
            if (pressed) {
                buttonToDraw = leftThumbPressedBitmap;
            } else {
                buttonToDraw = leftThumbBitmap;
            }
        } else {
            if (pressed) {
                buttonToDraw = rightThumbPressedBitmap;
            } else {
                buttonToDraw = rightThumbBitmap;
            }
        }
        canvas.drawBitmap(buttonToDraw, new Rect(0, 0, buttonToDraw.getWidth(), buttonToDraw.getHeight()), new RectF(x - handleOffset, 0 + bitmapTop - 1.0F, x + handleOffset, viewBottom + 1.0F), null);
    }

    /**
     * 判断手指是否放到了滑块上面
     * @param x
     * @return
     */
    private Thumb hitTest(float x) {
        // Returns the handle within 1.2 handle radii of x, or null; in progress mode it returns
        // null at once.
        Thumb result = null;
        float nincr = handleRadius * 1.2f;
        if (!trimMode) {
            return result;
        }
        // 滑块停留在界面左边或者右边时，要判断谁在上谁在下
        if (x <= viewWidth / 6 || x >= maxX) {
            // In the left sixth of the view or at or right of the right handle, the right handle
            // wins if x is also right of minX; elsewhere the left handle is checked first, which
            // decides who gets grabbed when the two overlap.
            if (x > minX && x >= (maxX - nincr) && x <= (maxX + nincr)) {
                result = Thumb.RIGHT;
            } else if (x >= (minX - nincr) && x <= (minX + nincr)) {
                result = Thumb.LEFT;
            }
        } else {
            if (x >= (minX - nincr) && x <= (minX + nincr)) {
                result = Thumb.LEFT;
            } else if (x >= (maxX - nincr) && x <= (maxX + nincr)) {
                result = Thumb.RIGHT;
            }
        }
        return result;
    }

    private enum Thumb {
        LEFT, RIGHT
    }

    /**
     * 时间轴上点击监听，判断是滑块左还是滑块右
     */
    public interface RangeListener {

        /**
         * Called on release in progress mode.
         */
        void onProgressReleased(TrimGifSeekBar rangeSeekBar);

        /**
         * Called while dragging in progress mode with the fraction of the selected span.
         */
        void onProgressChanged(TrimGifSeekBar rangeSeekBar, float value);

        /**
         * Called on press, drag and release in trim mode with both handle fractions and the
         * pressed handle index, which is -1 on release.
         */
        void onRangeChanged(TrimGifSeekBar rangeSeekBar, float leftValue,
                float rightValue, int activeThumb, MotionEvent event);
    }

    /**
     * 当轨道被裁剪的时候，为了动态显示左右滑块的位置，需要根据裁剪时间判断滑块在时间轴的位置
     *
     * @param clip
     */
    public void setMinMaxValue(MediaClip clip) {
        // A null clip changes nothing; otherwise the clip is stored even before layout so
        // onWindowFocusChanged can place the handles from it later.
        if (clip == null)
            return;
        this.clip = clip;
        if (viewWidth == 0)
            return;
        if (this.clip.startTime == 0)
            minX = leftBound;
        else {
            minX = (viewWidth - handleInset * 2) * (this.clip.startTime * 1.0f / this.clip.duration) + leftBound;
        }
        if (this.clip.endTime == 0)
            maxX = rightBound;
        else {
            maxX = (viewWidth - handleInset * 2) * (this.clip.endTime * 1.0f / this.clip.duration) + leftBound;
        }
        invalidate();
    }

    /**
     * The listener is called from onTouchEvent on the UI thread.
     */
    public void setSeekBarListener(RangeListener listener) {
        this.listener = listener;
    }
}
