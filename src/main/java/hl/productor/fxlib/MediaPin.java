/*
 * Supplies one clip's pixels to its BlendFilter renderer, taking them from a still image, a video
 * or a live camera according to mediaType. prepareFromMode is the per-frame entry point. An image
 * is decoded once, optionally cropped and uploaded. Preview video plays through a MediaPlayer
 * whose SurfaceTexture raises frameAvailable. Export video is pulled frame by frame from the
 * hardware decoder or from VideoProvider until its timestamp reaches the 0.04 s output clock. The
 * player, decoder, textures, pixel buffer, current file and clip start time are static, so every
 * pin shares one video source, and a clip switch is detected by comparing sourcePath with
 * currentVideoFile. GL objects are built in loadGlResources after the constructor registers the
 * pin with GLResourceManager, and the static play, pause and seek helpers route through the
 * getInstance singleton.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.AppState;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.CameraActivity;
import com.jalvomex.editor.slideshow.activity.EditorActivity;
import com.jalvomex.editor.slideshow.audio.FxVolumeManager;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.entity.RGBColor;
import com.jalvomex.editor.slideshow.media.BitmapRotator;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.ExportCrashUtil;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.TimeUtil;
import hl.productor.codec.MediaCodecDecoder;
import hl.productor.player.VideoPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Media source node that binds an image, video or camera frame to the texture of its renderer.
 */
@SuppressLint("NewApi")
public class MediaPin implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, GlProgram {
    /**
     * Overwritten with this pin's mediaType on every prepareFromMode call that gets past the
     * renderer validity check, so it reflects the most recently prepared pin rather than any
     * particular one.
     */
    public static MediaType sharedMediaType = MediaType.Unknown;

    MediaType mediaType = MediaType.Unknown;
    /**
     * Path handed to BitmapRotator, BitmapFactory, MediaPlayer or the decoders; clip switches
     * compare it by reference (!=) with currentVideoFile.
     */
    String    sourcePath = "";
    /**
     * Decoded and down-scaled image waiting to be uploaded; it is recycled and set to null once an
     * upload succeeds, so a non-null value means the texture may not yet hold it.
     */
    Bitmap    previewBitmap = null;

    /**
     * Target of every upload and render call in this class; applyRotation and prepareFromMode
     * dereference it without a null check, so setRenderer must be called first.
     */
    BlendFilter renderer = null;
    /**
     * Value reported by isResourceReady; set by the GL init methods, by loadGlResources for
     * unknown media types and by loadForPreviewImage.
     */
    boolean isReady  = false;
    /**
     * True once the renderer's texture holds the current image; clearing it makes the next
     * prepareFromMode upload the image again.
     */
    public boolean bitmapUpdated = false;

    /**
     * Texture-coordinate transform in OpenGL column-major order, filled by
     * SurfaceTexture.getTransformMatrix or replaced by a clone of one of the fixed rotation
     * tables, so the static tables are never written through it.
     */
    float[] videoMatrix = new float[16];
    /**
     * Raised by onFrameAvailable and consumed (cleared) by prepareFromMode; both sides touch it
     * only inside syncLock.
     */
    boolean frameAvailable = false;

    /**
     * Single preview player shared by all pins; every method that replaces or releases it sets it
     * to null, and the callers test for null before use.
     */
    static MediaPlayer videoPlayer = null;
    /**
     * External-OES camera texture plus its renderer, shader and quad, created by initCameraGl and
     * initCameraTexture and shared by all pins.
     */
    static SurfaceTexture cameraTexture = null;
    static BlendFilter     cameraTexRenderer = null;
    static ShaderProgram   cameraShader = null;
    static Quad            cameraQuad = null;

    /**
     * External-OES texture that receives MediaPlayer frames; loadForPreviewVideo releases the
     * previous one before creating a new one, and videoTexRenderer wraps the same texture id.
     */
    static SurfaceTexture videoTexture = null;
    static BlendFilter    videoTexRenderer = null;
    static ShaderProgram  videoShader = null;
    static Quad           videoQuad = null;

    /**
     * Software decoder used for export when FxConfig.isExporting is false; created once by clear()
     * and never replaced.
     */
    static VideoProvider videoProvider = null;
    /**
     * Direct native-order buffer that VideoProvider.nextFrame fills with one frame; allocated once
     * in clear() with 3 or 2 bytes per pixel plus 128 spare bytes.
     */
    public  static ByteBuffer videoBuffer = null;
    /**
     * Path of the video currently loaded in the player or decoder; an empty string forces the next
     * prepareFromMode to load the source afresh.
     */
    private static String currentVideoFile = "";
    /**
     * Global timeline position, in seconds, where the loaded clip starts; taken from
     * clipTrim.gVideoClipStartTime on each clip switch and used to tell whether renderTime has run
     * past the clip.
     */
    private static float currentVideoStartTime = 0;

    /**
     * Trimmed length of the clip before and of the current export clip; prevClipDuration feeds the
     * VideoPlayer.outputDurDelayAdjustVal computation when a new clip starts.
     */
    static float prevClipDuration;
    static float curClipDuration;
    /**
     * Pixel capacity of videoBuffer; a software-export frame larger than bufWidth*bufHeight is
     * halved before use.
     */
    static int bufWidth   = FxConfig.defaultCropHeight;
    static int bufHeight  = FxConfig.defaultWidth;

    /**
     * Lazily created by getInstance and dropped by clear(); the static play, pause, seek and stop
     * helpers act on it.
     */
    public static MediaPin instance = null;

    /**
     * Cleared whenever the player is released, errors or completes, and set by onPrepared,
     * playVideo and playVideoForce; seekVideo does nothing while it is false.
     */
    public static boolean isVideoPrepared = false;
    /**
     * Counts image frames prepared in output mode; each one is worth 0.04 s and is subtracted when
     * the export drift for the next video clip is computed.
     */
    public static int latestPicOutputCounter = 0;
    /**
     * Hardware decoder for export; loadVideoDecoder creates it only when null, so stopDecoder must
     * run before a different file can be loaded.
     */
    public static MediaCodecDecoder mediaCodecDecoder = null;

    /**
     * Read column-major, maps texture coordinate (u, v) to (u, 1 - v), a vertical flip.
     */
    public final static float matrixRot0[] ={
            1.0f,0.0f,0.0f,0.0f,
            0.0f,-1.0f,0.0f,0.0f,
            0.0f,0.0f,1.0f,0.0f,
            0.0f,1.0f,0.0f,1.0f
    };
    /**
     * Read column-major, maps (u, v) to (v, u), swapping the axes.
     */
    public final static float matrixRot90[] ={
            0.0f,1.0f,0.0f,0.0f,
            1.0f,0.0f,0.0f,0.0f,
            0.0f,0.0f,1.0f,0.0f,
            0.0f,0.0f,0.0f,1.0f
    };
    /**
     * Read column-major, maps (u, v) to (1 - u, v), a horizontal flip.
     */
    public final static float matrixRot180[] ={
            -1.0f,0.0f,0.0f,0.0f,
            0.0f,1.0f,0.0f,0.0f,
            0.0f,0.0f,1.0f,0.0f,
            1.0f,0.0f,0.0f,1.0f
    };
    /**
     * Read column-major, maps (u, v) to (1 - v, 1 - u).
     */
    public final static float matrixRot270[] ={
            0.0f,-1.0f,0.0f,0.0f,
            -1.0f,0.0f,0.0f,0.0f,
            0.0f,0.0f,1.0f,0.0f,
            1.0f,1.0f,0.0f,1.0f
    };

    /**
     * Set true after every frame the hardware decoder delivers; stopDecoder reports an analytics
     * event when it finds it false.
     */
    public static boolean hwDecodeOk = true;
    /**
     * Number of preview frames rendered since the last (re)load; once it exceeds 1 the clip leaves
     * its first-play state.
     */
    public static int  hasVideoDataTimes = 0;
    final  int  maxSamples = 50;

    boolean initialized = true;
    Bitmap  backBitmap = null;
    /**
     * Degrees passed to the renderer for images; filled from the file's own rotation by
     * loadForPreviewImage unless setRotation has fixed it (isRotationSet).
     */
    int  rotateDegree = 0;
    boolean isRotationSet = false;

    /**
     * Frame size of the export source, read from the hardware decoder or from VideoProvider when a
     * clip starts and then halved, aligned or swapped as needed.
     */
    int videoW = 0;
    int videoH = 0;

    //video volume, range 0.0 -- 1.0
    float videoVolume = 1.0f;
    /**
     * Set when the export decoder runs out of frames; later output frames then skip decoding and
     * keep the last texture until a new clip resets it.
     */
    boolean outputEnd = false;
    /**
     * Output frame index within the current export clip; reset to 1 on a clip switch and
     * multiplied by 0.04 s to give the target timestamp.
     */
    public int   frameCounter = 0;
    /**
     * Preview frames seen since the clip was loaded; reset on every reload.
     */
    public int   videoFrameCounter = 0;

    /**
     * Set to 1 / fps of the software source, for example 1/30 ≈ 0.0333 s.
     */
    double videoTimeStep;           // used for Exporting
    /**
     * Trim and timeline data of the clip; its trimStartTime, trimEndTime and duration are in
     * seconds, and trimEndTime 0 means untrimmed.
     */
    public ClipInfo clipTrim = null;

    /**
     * Holds the blurred background image that is drawn behind images when guide lines and audio
     * are both enabled.
     */
    BlendFilter bkRenderer = new BlendFilter();

    /**
     * Crop rectangle in source pixel coordinates; all four zero means no crop, and
     * adjustWidth/adjustHeight equal to picWidth/picHeight means the whole picture.
     */
    public int topLeftX;
    public int topLeftY;
    public int adjustWidth;
    public int adjustHeight;
    /**
     * Full size of the source the crop rectangle refers to; used to scale the crop onto the
     * down-sampled bitmap.
     */
    public int picWidth;
    public int picHeight;
    /**
     * Clip rotation in degrees; preview video renders with rotation - rotationOffset, while images
     * and hardware export use rotation directly.
     */
    public int rotation;
    public int rotationOffset;
    /**
     * Consecutive preview calls that found no new video frame; at 100 the player is reloaded.
     */
    int  noVideoDataTimes;

    /**
     * Video size read once from the player after each load; zero means it has not been read yet.
     */
    public int curVideoWidth;
    public int curVideoHeight;
    /**
     * True from a clip load until two frames have been rendered; while true, a missing frame makes
     * prepareFromMode return false.
     */
    boolean videoFirstPlay;
    long    startTimeMs = 0;

    /**
     * Counts calls to setVideoMultiVolume that repeat the current volume, so that every fifth such
     * call re-applies it.
     */
    private static int volumeCounter = 0;

    /**
     * External mute request; while set, setVideoMute always mutes and setVideoMultiVolume does
     * nothing.
     */
    boolean muteExt = false;
    /**
     * Mute state last applied to the player by setVideoMute.
     */
    private boolean videoMute = false;
    /**
     * Guards frameAvailable between the frame callback and the render thread.
     */
    Integer syncLock = 0;
    /**
     * Serialises creation, start and stop of the shared player across loadForPreviewVideo,
     * playVideo, playVideoForce and stopVideo.
     */
    Integer playerLock = 0;
    /**
     * Presentation time in seconds of the last decoded export frame; the decode loops run while it
     * is below the output timestamp.
     */
    public float videoDecTimeStamp;
    public float prevDecTimeStamp;

    /**
     * Only ever reset to zero by the constructor and resetTimestamps.
     */
    public  float seekTimeA;
    public  float seekTimeB;

    /**
     * Starts every timing, crop and counter field at zero, then registers the pin so the GL
     * resource manager can call loadGlResources and isResourceReady later.
     */
    public MediaPin() {
        Logger.logInfo("MediaPin","MediaPin construct");
        videoDecTimeStamp = 0;
        prevDecTimeStamp = 0;
        seekTimeA = 0;
        seekTimeB = 0;

        topLeftX = 0;
        topLeftY = 0;
        adjustWidth = 0;
        adjustHeight = 0;
        picWidth = 0;
        picHeight = 0;
        rotation = 0;
        rotationOffset = 0;
        noVideoDataTimes = 0;
        curVideoWidth = 0;
        curVideoHeight = 0;
        videoFirstPlay = false;
        startTimeMs = 0;

        Logger.logInfo("TimeTag","GLObjectManager.AddObject MediaPin()");
        GLResourceManager.register(this);

    }

    /**
     * Creates the shared instance on first use; clear() sets it to null, so the next call builds a
     * fresh pin.
     */
    public static MediaPin getInstance()
    {
        if(instance == null)
        {
            instance = new MediaPin();
        }

        return instance;
    }

    /**
     * Stops and releases the shared player and clears isVideoPrepared; an exception is printed and
     * swallowed, leaving the player reference as it was.
     */
    public static void releasePlayer(){
        try {
            if(videoPlayer != null){
                videoPlayer.stop();
                videoPlayer.release();
                isVideoPrepared = false;
                videoPlayer = null;
                Logger.logInfo("MediaPin", "SET_PLAYER_NULL releaseMediaPlayer");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the file tracking and releases the player so the next prepareFromMode reloads its
     * source, then creates the shared VideoProvider and videoBuffer if they do not exist yet.
     */
    public static void clear()
    {
        resetVideoFilePath();
        Logger.logInfo("ClearVideoPath", "MediaPin.clear");
        releasePlayer();
        instance = null;

        if( videoProvider == null )
        {
            videoProvider = new VideoProvider();
        }

        if( videoBuffer == null )
        {
            // A stored value of -1 means no saved preference, in which case the current
            // GLEnvState.textureUnit is kept as the pixel-format flag.
            int isRGB24CheckFlag = AppPrefs.getVideoDecRgb24OrRgb565Check(VideoEditorApplication.getInstance(), -1);
            if (isRGB24CheckFlag != -1)
                GLEnvState.textureUnit = isRGB24CheckFlag;

            Logger.logInfo("MediaPin","clear OpenGLEnvVariables.videoDecFmtIsRGB24OrNot =" + GLEnvState.textureUnit);
            if(GLEnvState.textureUnit == 1)
            {
                // Format flag 1 means 3 bytes per pixel; for a 1280x720 capacity that is
                // 1280*720*3 + 128 = 2,764,928 bytes, and any other flag gives 2 bytes per pixel.
                MediaPin.videoBuffer = ByteBuffer.allocateDirect(bufWidth * bufHeight * 3 + 128).order(ByteOrder.nativeOrder());
            }
            else
            {
                MediaPin.videoBuffer = ByteBuffer.allocateDirect(bufWidth * bufHeight * 2 + 128).order(ByteOrder.nativeOrder());
            }
        }
    }

    /**
     * Called on every clip switch and at end of stream so that the next decode loop starts
     * comparing against time zero.
     */
    public void resetTimestamps(){
        videoDecTimeStamp = 0;
        prevDecTimeStamp = 0;
        seekTimeA = 0;
        seekTimeB = 0;
    }


    /**
     * Must be set before a video prepareFromMode call, which reads clipTrim without a null check.
     */
    public void setClip( ClipInfo trim ) {
        clipTrim = trim;
    }

    //set source path
    public void setSourcePath( String sourcePath )
    {
        this.sourcePath = sourcePath;
    }
    //map media type
    public void setMediaType( MediaType mediaType )
    {
        this.mediaType = mediaType;
    }
    public MediaType getMediaType()
    {
        return this.mediaType;
    }
    //set texture renderer for this pin.
    public void setRenderer( BlendFilter renderer )
    {
        this.renderer = renderer;
    }
    public BlendFilter getRenderer()
    {
        return this.renderer;
    }

    /**
     * Marks the angle as chosen by the caller so loadForPreviewImage will not overwrite it with
     * the file's own rotation, and applies it immediately.
     */
    public void setRotation(boolean isRotationSet, int rotateDegree) {
        this.isRotationSet = isRotationSet;
        this.rotateDegree = rotateDegree;
        applyRotation();
    }

    /**
     * Pushes rotateDegree to the renderer; it needs a renderer to be set already.
     */
    public void applyRotation() {
        getRenderer().setRotation(rotateDegree);
    }

    /**
     * Emptying currentVideoFile makes the next preview or export pass treat its source as a new
     * clip and reload it.
     */
    public static void resetVideoFilePath()
    {
        Logger.logInfo("ClearVideoPath", "MediaPin.resetVideoFilePath");
        currentVideoFile = "";
        isVideoPrepared = false;
    }
    /**
     * Checks whether the decoder's reported rotation already shows up in videoMatrix. For ±90 the
     * cross term videoMatrix[1] must be at least 0.1 in magnitude, and for 180 videoMatrix[0] must
     * be -0.7 or below. A false result also disables FxConfig.enableCache and increments
     * FxConfig.selectedIndex, once per false return.
     */
    boolean shouldCorrectRotation(){
        if(mediaCodecDecoder.rotation == -90){
            if(Math.abs(videoMatrix[1]) < 0.1f){
                FxConfig.enableCache = false;
                FxConfig.selectedIndex++;
                return false;
            }else{
                return true;
            }
        }else if(mediaCodecDecoder.rotation == 90){
            if(Math.abs(videoMatrix[1]) < 0.1f){
                FxConfig.enableCache = false;
                FxConfig.selectedIndex++;
                return false;
            }else{
                return true;
            }
        }else if(mediaCodecDecoder.rotation == 180){
            if(videoMatrix[0] > -0.7f){
                FxConfig.enableCache = false;
                FxConfig.selectedIndex++;
                return false;
            }else{
                return true;
            }
        }else{
            // Any other decoder rotation, including 0, counts as already handled and has no side
            // effects.
            return true;
        }
    }

    /**
     * Decodes one hardware frame into the SurfaceTexture and renders it full size into the
     * renderer, choosing per decoder rotation between renderer rotation and matrix replacement.
     */
    public void decodeAndRenderVideo() {
        int width1 = mediaCodecDecoder.frameWidth;
        int height1 = mediaCodecDecoder.frameHeight;
        // Keeps decoding until the decoder reports a frame; nothing else ends this loop.
        mediaCodecDecoder.decodeNextFrame();
        while (!mediaCodecDecoder.isFrameAvailable()) {
            mediaCodecDecoder.decodeNextFrame();
        }
        SurfaceTexture st = mediaCodecDecoder.getSurfaceTexture();
        // updateTexImage latches the newest frame into the external texture, and the transform
        // must be read afterwards so that it matches that frame.
        st.updateTexImage();
        st.getTransformMatrix(videoMatrix);

        Logger.logInfo("MediaPin", "mMediaCodecDecoder.rotation = "+ mediaCodecDecoder.rotation);
        hwDecodeOk = true;
        // Cleared first so that a rotation left over from a previous frame or clip does not
        // combine with the one chosen below.
        renderer.setRotation(0);

        // rotated frames swap width and height
        if(!shouldCorrectRotation()&&mediaCodecDecoder.rotation == -90){
            renderer.setRotation(270f);
            // For a ±90 rotation not present in the matrix, the renderer rotates and the frame is
            // treated as portrait; a 1920x1080 frame becomes 1080x1920.
            height1 = mediaCodecDecoder.frameWidth;
            width1 = mediaCodecDecoder.frameHeight;
        }else if(!shouldCorrectRotation()&&mediaCodecDecoder.rotation == 90){
            renderer.setRotation(90f);
            height1 = mediaCodecDecoder.frameWidth;
            width1 = mediaCodecDecoder.frameHeight;
        }else if(mediaCodecDecoder.rotation == 180){
            if(!shouldCorrectRotation()){
                renderer.setRotation(180f);
            }else{
                // The matrix already carries the 180 flip, so it is replaced by the fixed
                // horizontal-flip table.
                videoMatrix = matrixRot180.clone();
            }
        }
        Logger.logInfo("MediaPin"
                ,"videoMatrix =" + videoMatrix[0] + ",      " + videoMatrix[1] + ",     "
                        + videoMatrix[2] + ",     " + videoMatrix[3] + "\n               "
                        +videoMatrix[4] + ",         " + videoMatrix[5] + ",         "
                        + videoMatrix[6] + ",         " + videoMatrix[7] + "\n               "
                        +videoMatrix[8] + ",         " + videoMatrix[9] + ",         "
                        + videoMatrix[10] + ",        " + videoMatrix[11] + "\n               "
                        +videoMatrix[12] + ",        " + videoMatrix[13] + ",        "
                        + videoMatrix[14] + ",        " + videoMatrix[15]);


        BlendFilter texRenderer = mediaCodecDecoder.getTextureRenderer();
        renderer.renderTexture(texRenderer, videoMatrix, width1, height1);
        // Returns the decoder's output buffer; it must follow rendering, since the texture content
        // belongs to that buffer.
        mediaCodecDecoder.releaseFrame();
    }
    /**
     * Decodes one hardware frame and renders a centred square cut of it, the side being the
     * shorter of width1 and height1, applying rotation1 either as a fixed matrix or as a renderer
     * rotation.
     */
    public void renderFrame(int width1,int height1,int rotation1) {
        mediaCodecDecoder.decodeNextFrame();
        while (!mediaCodecDecoder.isFrameAvailable()) {
            mediaCodecDecoder.decodeNextFrame();
        }
        SurfaceTexture st = mediaCodecDecoder.getSurfaceTexture();
        st.updateTexImage();
        st.getTransformMatrix(videoMatrix);

        hwDecodeOk = true;
        // Java's % keeps the sign, so 450 becomes 90 and -90 stays -90, which is why each case
        // also tests the negative equivalent.
        rotation1 = rotation1%360;
        Logger.logInfo("MediaPin", "mMediaCodecDecoder.rotation = "+ mediaCodecDecoder.rotation + "rotation1=" + rotation1);

        renderer.setRotation(0);

        if(rotation1 == 0){
            if(shouldCorrectRotation()&&mediaCodecDecoder.rotation!=0){
                // When the decoder had a rotation and the matrix already reflects it, a fixed
                // table replaces the matrix; otherwise the renderer applies the angle.
                videoMatrix = matrixRot0.clone();
            }else{
                renderer.setRotation(0);
            }
        }else if(rotation1 == 90||rotation1 == -270){
            if(shouldCorrectRotation()&&mediaCodecDecoder.rotation!=0){
                videoMatrix = matrixRot90.clone();
            }else{
                renderer.setRotation(90f);
            }
        }else if(rotation1 == 180||rotation1==-180){
            if(shouldCorrectRotation()&&mediaCodecDecoder.rotation!=0){
                videoMatrix = matrixRot180.clone();
            }else{
                renderer.setRotation(180f);
            }
        }else if(rotation1 == -90||rotation1==270){
            if(shouldCorrectRotation()&&mediaCodecDecoder.rotation!=0){
                videoMatrix = matrixRot270.clone();
            }else{
                renderer.setRotation(270f);
            }
        }
        BlendFilter texRenderer = mediaCodecDecoder.getTextureRenderer();
        // For a 720x1280 frame the cut starts at y = (1280 - 720) / 2 = 280 and is 720x720; for
        // 1280x720 it starts at x = 280.
        if(height1 >= width1) {
            renderer.renderSubTexture(texRenderer, videoMatrix, width1, height1, 0, (height1 - width1) / 2, width1, width1);
        }else{
            renderer.renderSubTexture(texRenderer, videoMatrix, width1, height1, (width1 - height1) / 2, 0, height1, height1);
        }
        mediaCodecDecoder.releaseFrame();
    }

    /**
     * Same decode and rotation selection as renderFrame, but renders the pin's own crop rectangle
     * instead of a centred square.
     */
    public void renderFrameCut(int width1,int height1,int rotation1) {
        mediaCodecDecoder.decodeNextFrame();
        while (!mediaCodecDecoder.isFrameAvailable()) {
            mediaCodecDecoder.decodeNextFrame();
        }
        SurfaceTexture st = mediaCodecDecoder.getSurfaceTexture();
        st.updateTexImage();
        st.getTransformMatrix(videoMatrix);
        hwDecodeOk = true;
        Logger.logInfo("MediaPin", "mMediaCodecDecoder.rotation = "+ mediaCodecDecoder.rotation);
        rotation1 = rotation1%360;
        Logger.logInfo("MediaPin", "mMediaCodecDecoder.rotation = "+ mediaCodecDecoder.rotation + "rotation1=" + rotation1);
        renderer.setRotation(0);
        if(rotation1 == 0){
            if(shouldCorrectRotation()&&mediaCodecDecoder.rotation!=0){
                videoMatrix = matrixRot0.clone();
            }else{
                renderer.setRotation(0);
            }
        }else if(rotation1 == 90||rotation1 == -270){
            if(shouldCorrectRotation()&&mediaCodecDecoder.rotation!=0){
                videoMatrix = matrixRot90.clone();
            }else{
                renderer.setRotation(90f);
            }
        }else if(rotation1 == 180||rotation1==-180){
            if(shouldCorrectRotation()&&mediaCodecDecoder.rotation!=0){
                videoMatrix = matrixRot180.clone();
            }else{
                renderer.setRotation(180f);
            }
        }else if(rotation1 == -90||rotation1==270){
            if(shouldCorrectRotation()&&mediaCodecDecoder.rotation!=0){
                videoMatrix = matrixRot270.clone();
            }else{
                renderer.setRotation(270f);
            }
        }
        BlendFilter texRenderer = mediaCodecDecoder.getTextureRenderer();

        renderer.renderSubTexture(texRenderer, videoMatrix, width1, height1, topLeftX, topLeftY, adjustWidth, adjustHeight);

        mediaCodecDecoder.releaseFrame();
    }

    /**
     * Stops and drops the hardware decoder; when hwDecodeOk is false it also clears the exporting
     * and paused flags and logs the device model and GPU names to analytics.
     */
    public static void stopDecoder(){
        if(mediaCodecDecoder != null){
            mediaCodecDecoder.stop();
            Logger.logInfo("MediaPin", "mMediaCodecDecoder stop begin");
            mediaCodecDecoder = null;
        }
        if(hwDecodeOk == false){
            FxConfig.isExporting = false;
            FxConfig.isPaused = false;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("model", DeviceInfo.getDeviceModel());
            map.put("gpu", GLEnvState.lastRenderName + "_" + GLEnvState.lastShaderName);
            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "HW_DECODER_ABORT_GPU_INFO", map);
        }
    }
    /**
     * Does nothing if a decoder already exists, so the caller must stopDecoder first to change
     * files.
     */
    public static void  loadVideoDecoder(String source)
    {
        if(mediaCodecDecoder == null) {
            mediaCodecDecoder = new MediaCodecDecoder();
            Logger.logInfo("MediaPin", "mMediaCodecDecoder LoadVideo begin");
            mediaCodecDecoder.setOutputTarget(VideoPlayer.outputTarget);
            mediaCodecDecoder.loadVideo(source);
        }
    }
    /**
     * The time is in microseconds, as computed by the export path (seconds * 1,000,000); ignored
     * when no decoder is loaded.
     */
    public static void setDecoderStartTime(long time){
        if(mediaCodecDecoder != null) {
            mediaCodecDecoder.setStartTime(time);
            Logger.logInfo("MediaPin", "mMediaCodecDecoder setStartTime okay");
        }
    }
    /**
     * End of the trimmed range in microseconds; ignored when no decoder is loaded.
     */
    public static void setDecoderEndTime(long time){
        if(mediaCodecDecoder != null) {
            mediaCodecDecoder.setEndTime(time);
            Logger.logInfo("MediaPin", "mMediaCodecDecoder setEndTime okay");
        }
    }


    //make sure media is opened and clip renderer has backed up last frame
    public boolean prepareFromMode(RenderMode mode, float renderTime, MediaPin nextPin, ClipInfo clipTrim) {
        // Clears the frame first, then fills the renderer for the given mode and time. It returns
        // false if either renderer is invalid, if the background upload fails, or if preview video
        // has no frame yet during first play; otherwise it returns true, even when no new frame
        // was drawn.
        clearScreen();

        // Both the background and the main renderer must be usable before any upload, since the
        // image path may write to both.
        if (!(bkRenderer.isValid() && renderer.isValid())) {
            return false;
        }
        sharedMediaType = mediaType;
        if (mediaType == MediaType.Image) {
            TimeUtil.markStart();
            if(FxRenderer.isOutputMode())
            {
                // At time zero of an export the image must be re-uploaded, because the texture may
                // still hold state from preview.
                if(renderTime ==0 )
                {
                    Logger.logInfo("MediaPin","the PrepareFromMode output state need to be synced");
                    bitmapUpdated = false;
                }
            }

            FxConfig.setDefaultTrackCount(1);

            // The image is decoded only when it is neither uploaded nor already in memory.
            if (!bitmapUpdated && previewBitmap == null){
                Logger.logInfo("MediaPin","PrepareFromMode bitmap_updated:" + bitmapUpdated +" previewBitmap:" + previewBitmap);
                if (mode == RenderMode.Output) {
                    ExportCrashUtil.getInstance().saveExportingClip(this.sourcePath, "clip_image");
                }
                loadForPreviewImage();

                Logger.logInfo("MediaPin", "PrepareFromMode rotation:" + rotateDegree);
                Logger.logInfo("MediaPin","PrepareFromMode timeGap:" + TimeUtil.elapsedSinceStart());
            }

            if(mode == RenderMode.Output)
            {
                // Counted on every output-mode image frame, uploaded or not, so the export drift
                // calculation can subtract 0.04 s for each.
                latestPicOutputCounter++;
            }
            if (!bitmapUpdated && previewBitmap != null) {
                Bitmap bkBitmap = null;
                // The background is a 30x30 thumbnail, blurred with radius 30/20 = 1 (integer
                // division), adjusted, overlaid with the transparency bitmap, then uploaded to
                // bkRenderer.
                if(FxConfig.showGuideLines && FxConfig.enableAudio) {
                    Bitmap bitmapscale = ThumbnailUtils.extractThumbnail(previewBitmap, 30, 30);
                    bkBitmap = BitmapRotator.blurBitmap(bitmapscale, bitmapscale.getWidth() / 20, true);
                    bkBitmap = BitmapRotator.adjustBitmap(bkBitmap, 0.8f, 1, 0.5f, 0, true);
                    bkBitmap = FileUtil.overlayBitmap(bkBitmap, EditorActivity.loadTransparencyBitmap(), true);
                    // The upload result decides whether the renderer gets this background at all.
                    bitmapUpdated = bkRenderer.updateFromBitmap(bkBitmap, false);

                    if (bitmapUpdated) {
                        renderer.setBackground(bkRenderer);
                    } else {
                        // On a failed background upload the bitmap is recycled and the method
                        // returns false, leaving bitmapUpdated false so the next call retries.
                        if (!bkBitmap.isRecycled()) {
                            bkBitmap.recycle();
                            Logger.logInfo("MediaPin", "PrepareFromMode bkBitmap.isRecycled()~");
                        }
                        System.gc();
                        return false;
                    }
                }
                // A bitmap with a known Config is uploaded directly; a null Config takes the
                // branch below, which works on an ARGB_8888 copy.
                if (previewBitmap.getConfig()!=null){
                    if (isFullFrame()) {
                        if(mode == RenderMode.Output){
                            Logger.logInfo("MediaPin", "updateFromBitmap renderTime =" + renderTime );
                        }
                        bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                    } else {
                        // Ratio between the decoded bitmap and the original picture by shorter
                        // side: a 1200x900 bitmap of a 4000x3000 picture gives 900 / 3000 = 0.3.
                        float imageScaleFactor = (float) ((Math.min(previewBitmap.getHeight(), previewBitmap.getWidth()) + 0.0) / (Math.min(picHeight, picWidth) + 0.0));
                        Logger.logInfo("MediaPin", "Bitmap scaleFactor = " + imageScaleFactor);
                        Logger.logInfo("MediaPin", "bitmap size:" + previewBitmap.getWidth() + "x" + previewBitmap.getHeight());
                        Logger.logInfo("MediaPin", "topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY + "adjustWidth=" + (adjustWidth) + "adjustHeight=" + (adjustHeight));
                        Logger.logInfo("MediaPin", "picWidth=" + picWidth + "picHeight=" + picHeight + "previewBmp width = " + previewBitmap.getWidth() + "previewBmp width = " + previewBitmap.getHeight());
                        Logger.logInfo("MediaPin:", "Rotate pic " + rotation);
                        // The renderer rotates by the clip rotation, and the crop rectangle is
                        // applied to the unrotated bitmap.
                        renderer.setRotation(rotation);
                        Logger.logInfo("MediaPin:", "set pic rotation " + rotation);
                        // At 0 or 180 degrees the crop rectangle maps straight onto the bitmap's
                        // width and height.
                        if(rotation%180 == 0) {
                            // 0 or 180 degrees
                            if(previewBitmap.getWidth() > previewBitmap.getHeight()) {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareDecode) {
                                        bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                    } else {
                                        // With hardware decode and no crop, a centred square is
                                        // cut: a 1200x900 bitmap gives x = (1200 - 900) / 2 = 150
                                        // and a 900x900 square.
                                        bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, (previewBitmap.getWidth() - previewBitmap.getHeight()) / 2, 0, previewBitmap.getHeight(), previewBitmap.getHeight());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
                                    // A crop equal to the whole picture needs no cut, so the
                                    // entire bitmap is uploaded.
                                    bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                } else {
                                    // Each crop value is scaled to bitmap pixels; with factor 0.3,
                                    // a crop at (400, 300) of size 2000x1500 becomes (120, 90,
                                    // 600, 450).
                                    bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, (int) ((topLeftX + 0.0f) * imageScaleFactor), (int) ((topLeftY + 0.0f) * imageScaleFactor), (int) ((adjustWidth + 0.0f) * imageScaleFactor), (int) (imageScaleFactor * (adjustHeight + 0.0f)));
                                }
                            }else{
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareDecode) {
                                        bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, 0, (previewBitmap.getHeight() - previewBitmap.getWidth())/2, previewBitmap.getWidth(), previewBitmap.getWidth());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
                                    bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, (int) ((topLeftX + 0.0f) * imageScaleFactor), (int) ((topLeftY + 0.0f) * imageScaleFactor), (int) ((adjustWidth + 0.0f) * imageScaleFactor), (int) (imageScaleFactor * (adjustHeight + 0.0f)));
                                }
                            }

                        }else{
                            // At 90 or 270 degrees the whole-picture test compares adjustHeight
                            // with picWidth and adjustWidth with picHeight, because the crop was
                            // chosen on the rotated picture.
                            if(previewBitmap.getWidth() > previewBitmap.getHeight()) {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareDecode) {
                                        bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, 0, (previewBitmap.getWidth() - previewBitmap.getHeight()) / 2, previewBitmap.getHeight(), previewBitmap.getHeight());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
                                    bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, (int) ((topLeftX + 0.0f) * imageScaleFactor), (int) ((topLeftY + 0.0f) * imageScaleFactor), (int) ((adjustWidth + 0.0f) * imageScaleFactor), (int) (imageScaleFactor * (adjustHeight + 0.0f)));
                                }
                            }else{
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareDecode) {
                                        bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, (previewBitmap.getHeight() - previewBitmap.getWidth()) / 2, 0, previewBitmap.getWidth(), previewBitmap.getWidth());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
                                    bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, (int) ((topLeftX + 0.0f) * imageScaleFactor), (int) ((topLeftY + 0.0f) * imageScaleFactor), (int) ((adjustWidth + 0.0f) * imageScaleFactor), (int) (imageScaleFactor * (adjustHeight + 0.0f)));
                                }
                            }
                        }
                    }
                }else{
                    // The copy is used for every upload except the full-frame one, and it is
                    // recycled once this branch ends.
                    Bitmap copyOfBm = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (isFullFrame()) {
                        // The full-frame case uploads the original bitmap rather than the copy.
                        bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                    } else {
                        float imageScaleFactor = (float) ((Math.min(copyOfBm.getHeight(), copyOfBm.getWidth()) + 0.0) / (Math.min(picHeight, picWidth) + 0.0));
                        Logger.logInfo("MediaPin", "Bitmap scaleFactor = " + imageScaleFactor);
                        renderer.setRotation(rotation);
                        Logger.logInfo("MediaPin:", "set pic rotation " + rotation);
                        if(rotation%180 == 0) {
                            // 0 or 180 degrees
                            if(copyOfBm.getWidth() > copyOfBm.getHeight()) {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareDecode) {
                                        bitmapUpdated = renderer.updateFromBitmap(copyOfBm, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(copyOfBm, (copyOfBm.getWidth() - copyOfBm.getHeight()) / 2, 0, copyOfBm.getHeight(), copyOfBm.getHeight());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
                                    bitmapUpdated = renderer.updateFromBitmap(copyOfBm, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(copyOfBm, (int) ((topLeftX + 0.0f) * imageScaleFactor), (int) ((topLeftY + 0.0f) * imageScaleFactor), (int) ((adjustWidth + 0.0f) * imageScaleFactor), (int) (imageScaleFactor * (adjustHeight + 0.0f)));
                                }
                            }else {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareDecode) {
                                        bitmapUpdated = renderer.updateFromBitmap(copyOfBm, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(copyOfBm, (copyOfBm.getHeight() - copyOfBm.getWidth()) / 2, 0, copyOfBm.getWidth(), copyOfBm.getWidth());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {
                                    bitmapUpdated = renderer.updateFromBitmap(copyOfBm, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(copyOfBm, (int) ((topLeftX + 0.0f) * imageScaleFactor), (int) ((topLeftY + 0.0f) * imageScaleFactor), (int) ((adjustWidth + 0.0f) * imageScaleFactor), (int) (imageScaleFactor * (adjustHeight + 0.0f)));
                                }
                            }
                        }else{
                            if(copyOfBm.getWidth() > copyOfBm.getHeight()) {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareDecode) {
                                        bitmapUpdated = renderer.updateFromBitmap(copyOfBm, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(copyOfBm, 0, (copyOfBm.getWidth() - copyOfBm.getHeight()) / 2, copyOfBm.getHeight(), copyOfBm.getHeight());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
                                    bitmapUpdated = renderer.updateFromBitmap(copyOfBm, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(copyOfBm, (int) ((topLeftX + 0.0f) * imageScaleFactor), (int) ((topLeftY + 0.0f) * imageScaleFactor), (int) ((adjustWidth + 0.0f) * imageScaleFactor), (int) (imageScaleFactor * (adjustHeight + 0.0f)));
                                }
                            }else {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                    if (!FxConfig.useHardwareDecode) {
                                        bitmapUpdated = renderer.updateFromBitmap(copyOfBm, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(copyOfBm, 0, (copyOfBm.getHeight() - copyOfBm.getWidth()) / 2, copyOfBm.getWidth(), copyOfBm.getWidth());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {
                                    bitmapUpdated = renderer.updateFromBitmap(copyOfBm, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(copyOfBm, (int) ((topLeftX + 0.0f) * imageScaleFactor), (int) ((topLeftY + 0.0f) * imageScaleFactor), (int) ((adjustWidth + 0.0f) * imageScaleFactor), (int) (imageScaleFactor * (adjustHeight + 0.0f)));
                                }
                            }
                        }

                    }
                    // The copy is recycled here, after the upload methods have returned.
                    if (!copyOfBm.isRecycled()) {
                        copyOfBm.recycle();
                    }
                }
                Logger.logInfo("MediaPin", "PrepareFromMode path:" + sourcePath);
                Logger.logInfo("MediaPin", "PrepareFromMode updateFromBitmap~");

                // Recycles the background bitmap under the same condition that created it.
                if(FxConfig.showGuideLines && FxConfig.enableAudio){
                    if (!bkBitmap.isRecycled()) {
                        bkBitmap.recycle();
                        Logger.logInfo("MediaPin", "PrepareFromMode bkBitmap.isRecycled()~");
                    }
                }
                // Only a successful upload frees the decoded bitmap; on failure it stays in memory
                // for the next attempt.
                if (bitmapUpdated) {
                    if (!previewBitmap.isRecycled()) {
                        previewBitmap.recycle();
                        Logger.logInfo("MediaPin", "PrepareFromMode previewBitmap.isRecycled()~");
                    }
                    previewBitmap = null;
                }
                System.gc();

            }

            // In output mode at time zero the upload state is discarded again, so the next output
            // frame reloads and re-uploads the image.
            if (mode == RenderMode.Output && renderTime == 0) {
                bitmapUpdated = false;
                if (previewBitmap!=null && !previewBitmap.isRecycled()) {
                    previewBitmap.recycle();
                    Logger.logInfo("MediaPin", "PrepareFromMode previewBitmap.isRecycled()~");
                }
                previewBitmap = null;
            }

        } else if (mediaType == MediaType.Video) {
            // Preview plays the video through the shared MediaPlayer and draws whatever frame its
            // SurfaceTexture last received.
            if (mode == RenderMode.Preview) {
                FxConfig.setDefaultTrackCount(FxConfig.previewQuality);
                float duration = 0;
                // Effective clip length in seconds; trimEndTime 0 means untrimmed, so the full
                // duration is used.
                if( clipTrim.trimEndTime == 0 )
                {
                    duration = clipTrim.duration;
                }
                else
                    duration = clipTrim.trimEndTime - clipTrim.trimStartTime;

                Logger.logInfo(null, "test===duration:" + duration + " renderTime:" + "(" + renderTime + "-" + currentVideoStartTime + ")=" + (renderTime - currentVideoStartTime));
                // Steps the recorded start back by whole clip lengths until renderTime is not
                // before it; with start 12, duration 5 and renderTime 3 the start becomes 7, 2.
                while (renderTime - currentVideoStartTime < 0) {
                    currentVideoStartTime -= duration;
                }
                // The clip counts as finished once renderTime passes its end by more than one 0.04
                // s frame; with start 10 and duration 5, renderTime 15.05 gives 5.05 > 5.04.
                boolean differentClip = renderTime - currentVideoStartTime > duration + 0.04f;

                // True when there is no following pin, or when the following pin is not an image.
                boolean hasNextVideoClip = (nextPin == null || nextPin.mediaType != MediaType.Image);

                if(hasNextVideoClip )
                {
                    // A new source, or a run past the clip end, reloads the player and resets all
                    // first-play counters.
                    if ((sourcePath != currentVideoFile) || differentClip) {
                        currentVideoStartTime = clipTrim.gVideoClipStartTime;
                        videoFirstPlay = true;
                        hasVideoDataTimes = 0;
                        noVideoDataTimes = 0;
                        videoFrameCounter = 0;
                        startTimeMs = TimeUtil.currentTime();
                        Logger.logInfo("MediaPin", "test===duration2 video source2:" + sourcePath
                                + " currentVideoFile2:" + currentVideoFile);
                        currentVideoFile = sourcePath;

                        loadForPreviewVideo();
                        // Drops the renderer's current texture so that a frame from the previous
                        // clip is not drawn with the new one.
                        renderer.resetTexture();
                    }
                }

                videoFrameCounter++;

                synchronized (syncLock) {
                    Logger.logInfo("MediaPin", "BlackScreen-MediaPin.PrepareFromMode isUpdated:" + frameAvailable + " isVideoFirstPlay:" + videoFirstPlay +
                            " noVideoDataTimes:" + noVideoDataTimes + " hasVideoDataTimes:" + hasVideoDataTimes);
                    // Draws when a frame has arrived, or on every call while the texture pool is
                    // in use and rendering is not paused.
                    if ((frameAvailable || (FxConfig.useTexturePool && !VideoPlayer.renderPaused))) {
                        // A player that was released elsewhere, for example by onCompletion, is
                        // rebuilt here before the texture is read.
                        if( hasNextVideoClip && videoPlayer == null )
                        {
                            noVideoDataTimes = hasVideoDataTimes = 0;
                            videoFirstPlay = false;
                            loadForPreviewVideo();
                            videoFrameCounter = 0;
                        }
                        // Latches the newest player frame and its transform into videoMatrix.
                        videoTexture.updateTexImage();
                        videoTexture.getTransformMatrix(videoMatrix);
                        // The player's size is read only once per load, because
                        // loadForPreviewVideo resets the cached size to zero.
                        if (videoPlayer != null && (curVideoHeight == 0 || curVideoWidth == 0 )) {
                            curVideoWidth = videoPlayer.getVideoWidth();
                            curVideoHeight = videoPlayer.getVideoHeight();
                        }
                        int videoW = curVideoWidth;
                        int videoH = curVideoHeight;

                        Logger.logInfo("MediaPin", "curVideoWidth = " + curVideoWidth + "curVideoHeight = " + curVideoHeight);


                        renderer.setRotation(0);
                        // isFullFrame draws the whole frame with no rotation.
                        if (isFullFrame()) {
                            renderer.renderTexture(videoTexRenderer,videoMatrix, videoW, videoH);
                        } else {
                            // Preview uses the rotation relative to rotationOffset; with rotation
                            // 90 and offset 0 a 1920x1080 video is treated as 1080x1920.
                            int rotation1 = rotation - rotationOffset;
                            renderer.setRotation(rotation1);
                            Logger.logInfo("MediaPin", "rotation = " + rotation + " tmpRotation = " + rotation1);
                            if (rotation1 % 180 != 0) {
                                videoW = videoH;
                                videoH = curVideoWidth;
                            }
                            Logger.logInfo("MediaPin","video size:  " + videoW + "x" + videoH);
                            Logger.logInfo("MediaPin","topleftXloc =" + topLeftX + "topleftYloc =" + topLeftY);
                            Logger.logInfo("MediaPin","adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
                            Logger.logInfo("MediaPin","picWidth =" + picWidth + "picHeight =" + picHeight);
                            Logger.logInfo("MediaPin","rotation =" + rotation);
                            // With no crop, hardware mode draws a centred square; otherwise the
                            // crop rectangle is drawn.
                            if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                if (!FxConfig.useHardwareDecode) {
                                    renderer.renderTexture(videoTexRenderer,videoMatrix, videoW,videoH);
                                } else {
                                    if (videoH >= videoW) {
                                        renderer.renderSubTexture(videoTexRenderer,videoMatrix, videoW, videoH, 0, (videoH - videoW) / 2, videoW, videoW);
                                    } else {
                                        renderer.renderSubTexture(videoTexRenderer,videoMatrix, videoW, videoH, (videoW - videoH) / 2, 0, videoH, videoH);
                                    }
                                }
                            } else {
                                Logger.logInfo("MediaPin","CaptureFromSubVideo begin");
                                renderer.renderSubTexture(videoTexRenderer,videoMatrix, videoW, videoH, topLeftX, topLeftY, adjustWidth, adjustHeight);
                            }
                        }

                        // Consumes the frame flag, so the next call draws again only after a new
                        // frame arrives (or in texture-pool mode).
                        frameAvailable = false;
                        hasVideoDataTimes++;
                        // After the second rendered frame the clip leaves first play and the
                        // empty-frame counter is cleared.
                        if (hasVideoDataTimes > 1) {
                            videoFirstPlay = false;
                            noVideoDataTimes = 0;
                        }
                    }
                    else if (hasNextVideoClip && (videoFirstPlay || hasVideoDataTimes == 0)) {
                        // reload the player after too many frames without video data
                        if (noVideoDataTimes++ >= 100) {
                            // The test uses the value before the increment, so the reload happens
                            // on the 101st consecutive empty call; the counters and first-play
                            // flag are cleared with it.
                            noVideoDataTimes = 0;
                            hasVideoDataTimes = 0;
                            videoFirstPlay = false;
                            loadForPreviewVideo();
                            videoFrameCounter = 0;
                        }
                        // Tells the caller that no video frame was drawn.
                        return false;
                    }
                }
            } else if (mode == RenderMode.Output) {
                // The exporting path pulls frames from the hardware decoder; the else branch below
                // uses VideoProvider and videoBuffer.
                if (FxConfig.isExporting) {
                    frameCounter++;
                    Logger.logInfo("MediaPin", "OutPut Mode, topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY + "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight + "picWidth=" + picWidth + "picHeight=" + picHeight);
                    AppState.outputFrameCount++;
                    // The previous clip's duration is saved before curClipDuration is recomputed
                    // for the current clip.
                    prevClipDuration = curClipDuration;
                    Logger.logInfo("MediaPin", "prevVidClipDuration = " + prevClipDuration + "ms");
                    if( clipTrim.trimEndTime == 0 )
                    {
                        curClipDuration = clipTrim.duration;
                    }
                    else
                        curClipDuration = clipTrim.trimEndTime - clipTrim.trimStartTime;
                    float videoClipEndTime = curClipDuration;

                    // The current clip's length is shortened by the drift carried over from
                    // earlier clips.
                    curClipDuration -= VideoPlayer.outputDurDelayAdjustVal;
                    Logger.logInfo("MediaPin", "frame_counter = " + frameCounter + " source:" + sourcePath + " currentVideoFile:" + currentVideoFile + " outputend:" + outputEnd + "duration = " + curClipDuration);

                    // Uses the untrimmed end, start plus length, without the drift adjustment.
                    boolean differentClip = renderTime > videoClipEndTime + currentVideoStartTime;

                    if (differentClip) {
                        Logger.logInfo("MediaPin","Test----1 this:+" + this + " renderTime:" + renderTime + " currentVideoStartTime:" + currentVideoStartTime + " curVidClipDuration:" + curClipDuration );
                    }

                    Logger.logInfo("MediaPin", "differentClip = " + differentClip);

                    // encode new video clip begin here
                    if (sourcePath != currentVideoFile || (differentClip && nextPin == null) || VideoPlayer.outputIsReset) {
                        // Reached for a new source, when the clip end is passed with no following
                        // pin, or after VideoPlayer flagged an output reset.
                        Logger.logInfo("MediaPin","Test----2 this:+" + this + " differentClip:" + differentClip + " pin2:" + nextPin + " MyView.OutputIsReset:" + VideoPlayer.outputIsReset + " MyView.output_video_time:" + VideoPlayer.outputVideoTime +
                                " source:" + sourcePath + " currentVideoFile:" + currentVideoFile );
                        if( VideoPlayer.outputClipCount > 0 )
                        {
                            // Records timeline drift: for renderTime 10, start 2, previous clip
                            // 7.5 and 10 image frames, 10 - 2 - 7.5 - 0.4 = 0.1 s.
                            VideoPlayer.outputDurDelayAdjustVal = renderTime - currentVideoStartTime - prevClipDuration - (float)latestPicOutputCounter * 0.04f;
                            Logger.logInfo("MediaPin","Test----3 this:+" + this + " MyView.outputDurDelayAdjustVal:" + VideoPlayer.outputDurDelayAdjustVal + " renderTime:" + renderTime +
                            " currentVideoStartTime:" + (currentVideoStartTime) + " prevVidClipDuration:" + prevClipDuration + " latestPicOuputCntr:" + latestPicOutputCounter );

                            Logger.logInfo("MediaPin", " meet the next video clip, MyView.outputDurDelayAdjustVal = " + VideoPlayer.outputDurDelayAdjustVal);
                        }
                        // Counts export clips started; drift is computed only from the second clip
                        // on.
                        ++VideoPlayer.outputClipCount;

                        // A reset on the same file empties currentVideoFile, so the decoder is
                        // stopped and the file is loaded again below.
                        if (VideoPlayer.outputIsReset && sourcePath == currentVideoFile) {
                            Logger.logInfo("MediaPin", "OutputIsReset, need clear currentVideoFile");
                            currentVideoFile = "";
                            VideoPlayer.clearOutputReset();
                        }
                        currentVideoStartTime = clipTrim.gVideoClipStartTime;

                        // Output frame numbering restarts at 1, so the first target timestamp is
                        // 0.04 s.
                        frameCounter = 1;
                        if (outputEnd) {
                            outputEnd = false;
                        }

                        // The old decoder is stopped only when a file was loaded, because
                        // loadVideoDecoder will not replace a live decoder.
                        if (currentVideoFile != "") {
                            stopDecoder();
                            resetTimestamps();
                        }
                        ExportCrashUtil.getInstance().saveExportingClip(this.sourcePath, "clip_video");
                        Logger.logInfo("MediaPin", "LoadFileByHwDecoder begin");
                        // currentVideoFile is updated only after the load, so later calls see this
                        // clip as current.
                        loadVideoDecoder(sourcePath);
                        currentVideoFile = sourcePath;

                        Logger.logInfo("MediaPin","trimStartTime = " + clipTrim.trimStartTime + " second");
                        // The first output frame only opens a clip; any later switch closes the
                        // previous clip before opening the next.
                        if (AppState.outputFrameCount <= 1) {
                            AppState.beginClip();
                        } else {
                            AppState.endClip();
                            AppState.beginClip();
                        }

                        if (clipTrim.trimStartTime > 0) {
                            // Trim times are converted from seconds to microseconds; 2.5 s becomes
                            // 2,500,000 µs.
                            long timestamp = (long) (clipTrim.trimStartTime * 1000000);
                            Logger.logInfo("MediaPin","mediaExtractor SetStartTime to " + timestamp + " us");
                            setDecoderStartTime(timestamp);
                        }

                        if (clipTrim.trimEndTime > 0) {
                            long timestamp2 = (long) (clipTrim.trimEndTime * 1000000);
                            Logger.logInfo("MediaPin","mediaExtractor SetStartTime to " + timestamp2 + " us");
                            setDecoderEndTime(timestamp2);
                        }
                        // Read from the new decoder so that the crop and rotation code below uses
                        // the source size.
                        videoW = mediaCodecDecoder.videoWidth;
                        videoH = mediaCodecDecoder.videoHeight;
                    }

                    // Once the stream has ended, no more frames are decoded and the renderer keeps
                    // its last content.
                    if (!outputEnd) {

                        if (VideoPlayer.outputIsReset) {
                            VideoPlayer.clearOutputReset();
                        }

                        // Target time of this output frame on a fixed 0.04 s step; frame 3 targets
                        // 0.12 s.
                        float OutputTimeStamp = frameCounter * 0.04f;
                        float OutputTimeStampForward = (frameCounter + 1) * 0.04f;
                        Logger.logInfo("MediaPin", "OutputTimeStamp = " + OutputTimeStamp + " second");

                        boolean retrieved = false;

                        // Decodes only while the source lags the target. With a 15 fps source and
                        // the last frame at 0.2 s, frame 5 (0.20 s) decodes nothing and reuses the
                        // previous texture.
                        if (videoDecTimeStamp < OutputTimeStamp) {
                            do {
                                Logger.logInfo("MediaPin","VideoTimeTest 1111 videoDecTimeStamp:" + videoDecTimeStamp + " OutputTimeStamp:" + OutputTimeStamp);
                                // Each pass renders the decoded frame, so frames before the target
                                // are drawn and then overwritten.
                                if (isFullFrame()) {
                                    decodeAndRenderVideo();
                                } else {
                                    int width = videoW;
                                    int height = videoH;
                                    Logger.logInfo("MediaPin", "rotation = " + rotation);
                                    // At 90 or 270 degrees the width and height passed to the
                                    // render helpers are swapped.
                                    if (rotation % 180 != 0) {
                                        width = videoH;
                                        height = videoW;
                                    }
                                    Logger.logInfo("MediaPin","video size:  " + width + "x" + height);
                                    Logger.logInfo("MediaPin","topleftXloc =" + topLeftX + "topleftYloc =" + topLeftY);
                                    Logger.logInfo("MediaPin","adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
                                    Logger.logInfo("MediaPin","picWidth =" + picWidth + "picHeight =" + picHeight);
                                    Logger.logInfo("MediaPin","rotation =" + rotation);
                                    // No crop: full frame without hardware decode, centred square
                                    // with it; otherwise the crop rectangle is used.
                                    if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                        if (!FxConfig.useHardwareDecode) {
                                            Logger.logInfo("MediaPin","HwVideoDecodeOneFrame begin haha");
                                            decodeAndRenderVideo();
                                        } else {
                                            Logger.logInfo("MediaPin","HwVideoDecodeOneCutDefaultFrame begin haha");
                                            renderFrame(width, height, rotation);
                                        }
                                    } else {
                                        Logger.logInfo("MediaPin","HwVideoDecodeOneCutFrame begin");
                                        renderFrameCut(width, height, rotation);
                                    }
                                }
                                // A negative sample time marks the end of the stream; otherwise it
                                // is microseconds, so 120000 gives 0.12 s.
                                long videoPts = mediaCodecDecoder.getSampleTime();
                                Logger.logInfo("MediaPin","videopts = " + videoPts );
                                if(videoPts >= 0 ){
                                    videoDecTimeStamp = (videoPts + 0.0f) / 1000000.0f;
                                    Logger.logInfo("MediaPin","videoDecTimeStamp = " + videoDecTimeStamp + "second");
                                    if (retrieved == false ) {
                                        if(videoDecTimeStamp >= OutputTimeStamp) {
                                            retrieved = true;
                                        } else {
                                            // continue jumps to the loop condition, so decoding
                                            // repeats until a frame at or after the target
                                            // arrives.
                                            continue;
                                        }
                                    }
                                }else{
                                    // The end of the stream stops the loop and clears the
                                    // timestamps for the next clip.
                                    outputEnd = true;
                                    resetTimestamps();
                                    Logger.logInfo("MediaPin","outputend is set to be true!");
                                    Logger.logInfo("MediaPin","meet output end videoDecTimeStamp = " + videoDecTimeStamp);
                                }
                            } while (retrieved == false && !outputEnd);
                        }
                    }
                } else {
                        // Software export: the same timeline bookkeeping as the hardware path, but
                        // frames come from VideoProvider into videoBuffer.
                        frameCounter++;
                        Logger.logInfo("MediaPin", "OutPut Mode, topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY + "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight + "picWidth=" + picWidth + "picHeight=" + picHeight);
                        AppState.outputFrameCount++;
                        prevClipDuration = curClipDuration;
                        Logger.logInfo("JNIMsg", "prevVidClipDuration = " + prevClipDuration + "ms");
                        if (clipTrim.trimEndTime == 0) {
                            curClipDuration = clipTrim.duration;
                        } else
                            curClipDuration = clipTrim.trimEndTime - clipTrim.trimStartTime;
                        float videoClipEndTime = curClipDuration;

                        curClipDuration -= VideoPlayer.outputDurDelayAdjustVal;
                        Logger.logInfo("MediaPin", "frame_counter = "+ frameCounter +" source:" + sourcePath + " currentVideoFile:" + currentVideoFile + " outputend:" + outputEnd + "duration = " + curClipDuration);

                        boolean differentClip = renderTime > videoClipEndTime + currentVideoStartTime;

                        // encode new video clip begin here
                        if (sourcePath != currentVideoFile || (differentClip && nextPin == null) || VideoPlayer.outputIsReset) {
                            if( VideoPlayer.outputClipCount > 0 )
                            {
                                VideoPlayer.outputDurDelayAdjustVal = renderTime - currentVideoStartTime - prevClipDuration - (float)latestPicOutputCounter * 0.04f;
                                Logger.logInfo("JNIMsg","renderTime :" + renderTime + "currentVideoStartTime : " + currentVideoStartTime + "prevVidClipDuration :" + prevClipDuration
                                + "latestPicOuputCntr :" + latestPicOutputCounter);
                                Logger.logInfo("JNIMsg", " meet the next video clip, MyView.outputDurDelayAdjustVal = " + VideoPlayer.outputDurDelayAdjustVal);
                            }
                            ++VideoPlayer.outputClipCount;
                            if (VideoPlayer.outputIsReset && sourcePath == currentVideoFile) {
                                Logger.logInfo("MediaPin", "OutputIsReset, need clear currentVideoFile");
                                currentVideoFile = "";
                                VideoPlayer.clearOutputReset();
                            }
                            currentVideoStartTime = clipTrim.gVideoClipStartTime;

                            frameCounter = 1;
                            if (outputEnd) {
                                outputEnd = false;
                            }

                            // Any previous software decode is aborted before another file is
                            // loaded.
                            if (currentVideoFile != "") {
                                videoProvider.AbortEncoding();
                                resetTimestamps();
                            }
                            ExportCrashUtil.getInstance().saveExportingClip(this.sourcePath, "clip_video");
                            Logger.logInfo("JNIMsg", "ggg loadFromFile begin");
                            // VideoProvider is fed trim times in seconds, unlike the hardware
                            // decoder.
                            videoProvider.loadFromFile(sourcePath);
                            currentVideoFile = sourcePath;

                            Logger.logInfo("JNIMsg","trimStartTime = " + clipTrim.trimStartTime + " second");
                            if (AppState.outputFrameCount <= 1) {
                                AppState.beginClip();
                            } else {
                                AppState.endClip();
                                AppState.beginClip();
                            }

                            if (clipTrim.trimStartTime > 0) {
                                Logger.logInfo("JNIMsg","SetStartTime to " + clipTrim.trimStartTime + " second");
                                videoProvider.SetStartTime(clipTrim.trimStartTime);
                            }

                            if (clipTrim.trimEndTime > 0) {
                                videoProvider.SetEndTime(clipTrim.trimEndTime);
                            }

                            // The width is rounded down to a multiple of 8 for the 3-byte format,
                            // or 4 otherwise: 1078 gives 1072 or 1076.
                            videoW = videoProvider.getWidth();
                            if( GLEnvState.textureUnit == 1)
                                videoW = (videoW / 8) * 8;
                            else
                                videoW = (videoW/4)*4;

                            videoH = videoProvider.getHeight();
                            // A frame that exceeds videoBuffer's pixel capacity is decoded at half
                            // size, and the crop rectangle is halved with it: 3840x2160 becomes
                            // 1920x1080.
                            if(videoW * videoH > bufWidth * bufHeight )
                            {
                                videoW /= 2;
                                videoH /= 2;
                                adjustWidth /= 2;
                                adjustHeight /= 2;
                                topLeftX /= 2;
                                topLeftY /= 2;
                            }
                            // videoTimeStep is the source frame interval, 1/30 ≈ 0.0333 s for 30
                            // fps.
                            double fps = VideoProvider.getFPS();
                            videoTimeStep = 1.0 / fps;
                            Logger.logInfo("JNIMsg", "videoTimeStep = " + videoTimeStep);
                            // This local rotation hides the field only inside this block; the
                            // frame upload code further down reads the field rotation.
                            int rotation = videoProvider.getVideoRotation();

                            Logger.logInfo("JNIMsg", "outputend = " + outputEnd);

                            renderer.setRotation(rotation);

                            System.gc();
                        }

                        if (!outputEnd) {
                            if (VideoPlayer.outputIsReset) {
                                VideoPlayer.clearOutputReset();
                            }

                            // Same 0.04 s output clock as the hardware path.
                            float OutputTimeStamp = frameCounter * 0.04f;
                            float OutputTimeStampForward = (frameCounter + 1) * 0.04f;
                            Logger.logInfo("JNIMsg", "OutputTimeStamp = " + OutputTimeStamp + " second");

                            int[] result = null;
                            boolean retrieved = false;

                            if (videoDecTimeStamp < OutputTimeStamp) {
                                do {
                                    Logger.logInfo(null, "VideoTimeTest 1111 videoDecTimeStamp:" + videoDecTimeStamp + " OutputTimeStamp:" + OutputTimeStamp);
                                    // result[1] == 0 means no frame yet, so nextFrame is polled
                                    // again; result[0] == 1 means a frame was written into
                                    // videoBuffer.
                                    do {
                                        result = videoProvider.nextFrame(videoBuffer, GLEnvState.textureUnit);
                                        Logger.logInfo(null,"VideoTimeTest 2222");
                                    } while (result[1] == 0);
                                    // An error code is only logged; the result is then handled by
                                    // the checks below like any other.
                                    if(result[1] == -1) // error handle
                                    {
                                        Logger.logError("MediaPin","decode video file error, just skip !");
                                    }

                                    prevDecTimeStamp = videoDecTimeStamp;
                                    if (result[0] == 1) {
                                        // Here result[1] is in milliseconds: 120 gives 0.12 s.
                                        videoDecTimeStamp = (float) ((result[1] + 0.0f) / 1000.0);
                                        Logger.logInfo("JNIMsg", "videoDecTimeStamp = " + videoDecTimeStamp + "second");
                                        // Only the first frame at or after the target is uploaded;
                                        // any earlier frames are decoded and discarded.
                                        if (retrieved == false && videoDecTimeStamp >= OutputTimeStamp) {
                                            if (isFullFrame()) {
                                                renderer.updateFromBuffer(videoW, videoH, videoBuffer);
                                            } else {
                                                // Uses the field rotation, not the local value from
                                                // the clip-switch block above.
                                                renderer.setRotation(rotation);
                                                Logger.logInfo("MediaPin", "video size:" + videoW + "x" + videoH);
                                                if (rotation % 180 == 0) {
                                                    if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                                        if (!FxConfig.useHardwareDecode) {
                                                            renderer.updateFromBuffer(videoW, videoH, videoBuffer);
                                                        } else if (videoH >= videoW) {
                                                            renderer.updateFromSubBuffer(videoBuffer, videoW, videoH, 0, (videoH - videoW) / 2, videoW, videoW);
                                                        } else {
                                                            renderer.updateFromSubBuffer(videoBuffer, videoW, videoH, (videoW - videoH) / 2, 0, videoH, videoH);
                                                        }
                                                    } else {
                                                        Logger.logInfo("MediaPin", "updateFromSubBuffer 0 or 180 degree");
                                                        renderer.updateFromSubBuffer(videoBuffer, videoW, videoH, topLeftX, topLeftY, adjustWidth, adjustHeight);
                                                    }
                                                } else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                                    if (!FxConfig.useHardwareDecode) {
                                                        renderer.updateFromBuffer(videoW, videoH, videoBuffer);
                                                    } else if (videoH >= videoW) {
                                                        renderer.updateFromSubBuffer(videoBuffer, videoW, videoH, 0, (videoH - videoW) / 2, videoW, videoW);
                                                    } else {
                                                        renderer.updateFromSubBuffer(videoBuffer, videoW, videoH, 0, (videoW - videoH) / 2, videoH, videoH);
                                                    }
                                                } else {
                                                    Logger.logInfo("MediaPin", "updateFromSubBuffer 90 or 270 degree ");
                                                    renderer.updateFromSubBuffer(videoBuffer, videoW, videoH, topLeftX, topLeftY, adjustWidth, adjustHeight);
                                                }
                                            }
                                            // Ends the loop once this output frame has its image.
                                            retrieved = true;
                                        }
                                    } else {
                                        // A non-frame result ends the stream for this clip; later
                                        // output frames keep the last uploaded image.
                                        outputEnd = true;
                                        resetTimestamps();
                                        Logger.logInfo("JNIMsg","outputend is set to be true!");
                                        Logger.logInfo("JNIMsg","meet output end videoDecTimeStamp = " + videoDecTimeStamp);
                                    }
                                } while (retrieved == false && !outputEnd);

                            }
                        }
                    }

            }
        } else if (mediaType == MediaType.Camera) {
            // The camera texture is created only while the camera surface is not ready, and the
            // track count depends on a device-model check.
            if (mode == RenderMode.Preview) {
                if (!CameraActivity.surfaceReady)
                {
                    if (DeviceInfo.getDeviceModel().equalsIgnoreCase("GT-N7100")) {
                        FxConfig.setDefaultTrackCount(FxConfig.previewQuality);
                    } else {
                        FxConfig.setDefaultTrackCount(1);
                    }
                    // Hands a new SurfaceTexture to CameraActivity and releases the previous one.
                    initCameraTexture();
                }
                synchronized (syncLock) {
                    // Draws at the capture size only when a new camera frame has arrived since the
                    // last call.
                    if (frameAvailable) {
                        cameraTexture.updateTexImage();
                        cameraTexture.getTransformMatrix(videoMatrix);
                        int videoW = CameraActivity.captureSize.getWidth();
                        int videoH = CameraActivity.captureSize.getHeight();
                        renderer.renderTexture(cameraTexRenderer,videoMatrix, videoW, videoH);
                    }
                    // Cleared even when nothing was drawn, so only frames that arrive later
                    // trigger a draw.
                    frameAvailable = false;
                }


            }
        }

        // Reached by every path that did not return false above, whether or not anything was
        // drawn.
        return true;
    }

    /**
     * True only when FxConfig.debugDraw is set and no crop rectangle exists; every caller then
     * renders the whole frame without cropping.
     */
    private boolean isFullFrame() {
        return FxConfig.debugDraw && topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0;
    }

    /**
     * Builds the video shader, quad and an external-OES texture with linear filtering, then marks
     * the pin ready.
     */
    void initVideoGl()
    {
        // Flips the texture v coordinate and then applies video_matrix, matching the
        // SurfaceTexture transform convention; z is scaled by 0.001.
        String vshader =
                "uniform mat4 video_matrix; void main(){\n" +
                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +
                "float uvx=hlv_texcoord.x;\n" +
                "float uvy=hlv_texcoord.y;\n" +
                "gl_Position=pos;\n" +
                "vec4 uv=vec4(uvx,uvy,0,1);\n" +
                "uv.y=1.0-uv.y;\n" +
                "uv=video_matrix*uv;" +
                "hlf_texcoord=uv.xy;\n" +
                "}\n";
        videoShader = new ShaderProgram(vshader, "");
        // External-OES textures need GL_OES_EGL_image_external and a samplerExternalOES to be
        // sampled.
        String fshader =
                "#version 100\n" +
                        "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "varying vec2 hlf_texcoord;\n" +
                        "uniform samplerExternalOES sTexture1;\n" +
                        "uniform mat4 texture_matrix;\n" +
                        "void main() {\n" +
                        "\tvec4 uv=vec4(hlf_texcoord.xy,0,0);\n" +
                        "  gl_FragColor = texture2D(sTexture1, uv.xy);\n" +
                        "}\n";
        videoShader.setFragmentSource(fshader);
        // A 2x2 quad for full-surface rendering.
        videoQuad = new Quad(2.0f, 2.0f);
        int[] textures = new int[1];
        // The renderer wraps this texture id; loadForPreviewVideo later replaces it with a fresh
        // id tied to the player's SurfaceTexture.
        GLES20.glGenTextures(1, textures, 0);
        int textureId = textures[0];
        videoTexRenderer = new BlendFilter(textureId);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        isReady = true;
        initialized = true;
    }

    /**
     * load the video source and prepare video player.
     */
    public void loadForPreviewVideo() {
        // Rebuilds the shared player around a new SurfaceTexture and prepares it synchronously.
        // Any exception releases the player and leaves it null, so the next preview call retries
        // the load.
        synchronized (playerLock) {
            try {
                Logger.logInfo("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player1:" + videoPlayer);

                // A size of zero forces prepareFromMode to read the size from the new player.
                curVideoWidth = 0;
                curVideoHeight = 0;

                // The old player is released before a new one is created; a failure there is
                // printed and the reference is dropped regardless.
                if (videoPlayer != null) {
                    try {
                        videoPlayer.stop();
                        videoPlayer.release();
                        isVideoPrepared = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    videoPlayer = null;
                    Logger.logInfo("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---1");
                }
                videoPlayer = new MediaPlayer();
                hasVideoDataTimes = 0;
                Logger.logInfo("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player2:" + videoPlayer);

                // A new texture id for each load, so the player writes to a texture the renderer
                // has not yet used.
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                int textureId = textures[0];
                videoTexRenderer = new BlendFilter(textureId);

                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                // The previous SurfaceTexture is released before being replaced.
                if (videoTexture != null)
                    videoTexture.release();

                videoTexture = new SurfaceTexture(textureId);
                Surface surface = new Surface(videoTexture);

                videoPlayer.setSurface(surface);
                // The local Surface wrapper is released once the player has been given it.
                surface.release();

                // Lets the volume manager apply its settings to the new player before playback.
                FxVolumeManager.onPlayerReady(videoPlayer);

                videoPlayer.setDataSource(sourcePath);
                // This pin receives all player and frame callbacks, so onPrepared, onCompletion
                // and onFrameAvailable act on the shared static state.
                videoPlayer.setOnPreparedListener(this);
                videoPlayer.setOnCompletionListener(this);
                videoPlayer.setOnSeekCompleteListener(this);
                videoPlayer.setOnInfoListener(this);
                videoPlayer.setOnErrorListener(this);
                videoTexture.setOnFrameAvailableListener(this);
                // Cleared before prepare so that onPrepared's first-time branch runs for this
                // player.
                isVideoPrepared = false;
                videoPlayer.prepare();

                Logger.logInfo("MediaPin", "MediaPin.LoadForPreviewVideo onVideoPrepared");
            } catch (Exception ex) {
                Logger.logError("MediaPin", "MediaPin.LoadForPreviewVideo player start failed.");
                ex.printStackTrace();
                // On failure, stop may throw for a player that was never prepared, so it is
                // guarded separately before release.
                if (videoPlayer != null) {
                    try {
                        videoPlayer.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    videoPlayer.release();
                    isVideoPrepared = false;
                    videoPlayer = null;
                    Logger.logInfo("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---2");
                }
            }
        }
    }

    /**
     * Camera counterpart of initVideoGl: same shaders, quad and external-OES texture setup, stored
     * in the camera statics.
     */
    void initCameraGl()
    {
        String vshader =
                "uniform mat4 video_matrix; void main(){\n" +
                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +
                "float uvx=hlv_texcoord.x;\n" +
                "float uvy=hlv_texcoord.y;\n" +
                "gl_Position=pos;\n" +
                "vec4 uv=vec4(uvx,uvy,0,1);\n" +
                "uv.y=1.0-uv.y;\n" +
                "uv=video_matrix*uv;" +
                "hlf_texcoord=uv.xy;\n" +
                "}\n";
        cameraShader = new ShaderProgram(vshader, "");
        String fshader =
                "#version 100\n" +
                        "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "varying vec2 hlf_texcoord;\n" +
                        "uniform samplerExternalOES sTexture1;\n" +
                        "uniform mat4 texture_matrix;\n" +
                        "void main() {\n" +
                        " vec4 uv=vec4(hlf_texcoord.xy,0,0);\n" +
                        "  gl_FragColor = texture2D(sTexture1, uv.xy);\n" +
                        "}\n";
        cameraShader.setFragmentSource(fshader);
        cameraQuad = new Quad(2.0f, 2.0f);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int textureId = textures[0];
        cameraTexRenderer = new BlendFilter(textureId);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        isReady = true;
        initialized = true;
    }

    /**
     * Creates a new external-OES texture and SurfaceTexture for the camera, listens for its frames
     * and passes it to CameraActivity; any exception is printed and ignored.
     */
    public void initCameraTexture() {
        try {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            int textureId = textures[0];
            cameraTexRenderer = new BlendFilter(textureId);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            if (cameraTexture != null)
                cameraTexture.release();

            cameraTexture = new SurfaceTexture(textureId);
            cameraTexture.setOnFrameAvailableListener(this);
            CameraActivity.setPendingTexture(cameraTexture);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns {sampleSize, targetWidth, targetHeight}. For a 4000x3000 image with limits 1280x720:
     * bw = (int)(3.125 + 0.5) = 3, bh = (int)(4.17 + 0.5) = 4, sample 4; since 720 <= 750 the
     * height is 720 and the width is 720*4000/3000 = 960, giving {4, 960, 720}.
     */
    public static int[] computeScale(int w1, int h1) {
        int biggerSize = Math.max(w1, h1);
        int SmallSize  = Math.min(w1, h1);

        int bigSize = Math.max(VideoEditorApplication.screenWidth,
                VideoEditorApplication.screenHeight);
        int smallSize = Math.min(VideoEditorApplication.screenWidth,
                VideoEditorApplication.screenHeight);

        // Defaults to {1, 1, 1} if none of the branches below sets the size.
        int[] scale = new int[]{1, 1, 1};
        int maxWPreviewSize = FxConfig.previewHeight;
        int maxHPreviewSize = FxConfig.previewWidth;
        // The screen-based limits set above are overwritten here by the preview size, the larger
        // side becoming bigSize.
        if (maxWPreviewSize < maxHPreviewSize) {
            bigSize = maxHPreviewSize;
            smallSize = maxWPreviewSize;
        } else {
            bigSize = maxWPreviewSize;
            smallSize = maxHPreviewSize;
        }
        // High-performance devices allow up to 1920x1080 before the screen clamp.
        if( VideoEditorApplication.isHighPerformanceDevice() )
        {
            bigSize = 1920;
            smallSize = 1080;
        }

        // The limits never exceed the screen's own longer and shorter sides.
        bigSize = Math.min(bigSize, Math.max(VideoEditorApplication.screenWidth,
                VideoEditorApplication.screenHeight));
        smallSize = Math.min(smallSize, Math.min(VideoEditorApplication.screenWidth,
                VideoEditorApplication.screenHeight));

        // The ratio is rounded to the nearest integer and raised to at least 1; a zero limit also
        // gives 1.
        int bw = bigSize > 0 ? (int) (biggerSize * 1.0f / bigSize + 0.5f) : 1;
        if (bw == 0)
            bw = 1;
        int bh = smallSize > 0 ? (int) (SmallSize * 1.0f / smallSize + 0.5f) : 1;
        if (bh == 0)
            bh = 1;
        // The larger of the two ratios becomes the sample size, so both sides fit after sampling.
        scale[0] = Math.max(bw, bh);

        // The side that limits the result is pinned to its bound, and the other side is scaled by
        // the source aspect ratio; otherwise the sampled size is kept.
        if (bigSize <= biggerSize / scale[0]) {
            scale[1] = bigSize;
            scale[2] = (scale[1] * SmallSize) / biggerSize;
        }
        else if (smallSize <= SmallSize / scale[0]) {
            scale[2] = smallSize;
            scale[1] = (scale[2] * biggerSize) / SmallSize;
        }
        else if (bigSize > biggerSize / scale[0]) {
            scale[1] = biggerSize / scale[0];
            scale[2] = (scale[1] * SmallSize) / biggerSize;
        }

        // A portrait source swaps width and height so the result keeps its orientation.
        if (w1 < h1) {
            int t = scale[1];
            scale[1] = scale[2];
            scale[2] = t;
        }
        return scale;
    }

    /**
     * Decodes the image only if none is held: reads its size and rotation, decodes with the sample
     * size from computeScale, rescales to the exact target, then marks the pin ready and applies
     * the rotation unless a caller set it.
     */
    public void loadForPreviewImage() {
        Logger.logInfo("MediaPin", "LoadForPreviewImage entry");


        Logger.logInfo("TimeTag","MediaPin.LoadForPreviewImage begin");
        if ( previewBitmap == null ) {
            TimeUtil.markStart();
            int w1 = 0;
            int h1 = 0;
            try {
                // getImageInfo returns {width, height, rotation}; if it throws, the size stays 0x0
                // and the rotation falls back to 0 unless one was set.
                int[] infos = BitmapRotator.getImageInfo(sourcePath);
                int rotation = infos[2];
                Logger.logInfo("MediaPin","rotation:" + rotation + " * " + sourcePath);
                w1 = infos[0];
                h1 = infos[1];

                if (!isRotationSet) {
                    rotateDegree = rotation;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                if (!isRotationSet) {
                    rotateDegree = 0;
                }
            }

            Logger.logInfo("MediaPin", "mRotateDegree=" + rotateDegree);

            Logger.logInfo("TimeTag","MediaPin.LoadForPreviewImage begin-decode bitmap");

            if(previewBitmap == null)
            {
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = false;
                    // inSampleSize makes BitmapFactory skip pixels; 4 decodes a 4000x3000 file at
                    // 1000x750.
                    int[] s = computeScale(w1, h1);
                    opt.inSampleSize = s[0];
                    Logger.logInfo("MediaPin","opt.inSampleSize=" + opt.inSampleSize);

                    Logger.logInfo("TimeTag", "MediaPin.LoadForPreviewImage w1:" + w1 + " h1:" + h1 + " rot:" + rotateDegree + " inSampleSize:" + opt.inSampleSize);
                    previewBitmap = BitmapFactory.decodeFile(sourcePath,opt);
                    Logger.logInfo("TimeTag", "MediaPin.LoadForPreviewImage w2:" + previewBitmap.getWidth() + " h2:" + previewBitmap.getHeight());

                    Logger.logInfo("MediaPin", "decode time=" + TimeUtil.elapsedSinceStart());


                    if (previewBitmap != null) {
                        // The sampled bitmap is replaced by an exact resize when its width misses
                        // the target, for example 1000 becoming 960.
                        if (previewBitmap.getWidth() != s[1]) {
                            Bitmap newBitmap = Bitmap.createScaledBitmap(previewBitmap, s[1], s[2], true);
                            if (!previewBitmap.isRecycled())
                                previewBitmap.recycle();
                            previewBitmap = newBitmap;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Set even when decoding failed; prepareFromMode then finds previewBitmap null and
            // skips the upload.
            isReady = true;
            if( isRotationSet == false )
                applyRotation();
        }
        Logger.logInfo("TimeTag","MediaPin.LoadForPreviewImage end");
    }

    /**
     * Images need no GL setup here, because their texture is filled later from the decoded bitmap.
     */
    @Override
    public void loadGlResources() {

        if (mediaType != MediaType.Image) {
            if (mediaType == MediaType.Video){
                initVideoGl();
            }

            else if (mediaType == MediaType.Camera){
                initCameraGl();
            }
            else{
                isReady = true;
            }
        }
    }

    @Override
    public boolean isResourceReady() {
        return isReady;
    }


    /**
     * The callback can arrive on a thread other than the renderer's, so the flag is set under
     * syncLock.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture SurfaceTexture) {
        synchronized (syncLock) {
            frameAvailable = true;
        }
    }

    /**
     * An IllegalStateException from the player drops it and triggers a full reload, and false is
     * returned for that call.
     */
    public boolean isVideoPlaying() {
        boolean isVideoPlaying = false;
        if (videoPlayer != null) {
            try {
                isVideoPlaying = videoPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                videoPlayer = null;
                Logger.logInfo("MediaPin", "SET_PLAYER_NULL isVideoPlaying");
                Logger.logInfo("MediaPin", "BlackScreen-MediaPin.isVideoPlaying entry player3:" + videoPlayer);
                loadForPreviewVideo();
            }
        }

        return isVideoPlaying;
    }

    /**
     * Values outside 0.0 to 1.0 are ignored. setNow applies the volume to both channels at once;
     * otherwise it is only stored for later unmuting.
     */
    public void setVideoVolume(float value, boolean setNow ) {
        Logger.logInfo("MediaPin", "setVideoVolume videoVolume:" + value + " refresh:" + setNow);
        if ( value < 0 || value > 1.0f ) {
            return;
        }

        videoVolume = value;
        if( setNow ) {
            if (videoPlayer != null) {
                try {
                    Logger.logInfo("MediaPin", "player.setVolume-111 videoVolume:" + value);
                    videoPlayer.setVolume(value,value);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes a percentage: 80 becomes 0.8.
     */
    public void setVideoMultiVolume(int value, boolean isNeedResetVideoVolume) {
        float videoVol = value * 1.0f / 100.0f;

        Logger.logInfo("MediaPin", "muteErrDebug videoVolume:" + value + " isNeedResetVideoVolume:" + isNeedResetVideoVolume);

        boolean fresh = (videoVolume != videoVol);

        // an unchanged volume is still re-applied every fifth call
        if (!fresh) {
            volumeCounter++;
            // An unchanged volume is re-applied on the 1st, 6th, 11th... repeat, since the counter
            // is checked modulo 5.
            if (volumeCounter % 5 == 1) {
                fresh = true;
            }
        }
        Logger.logInfo("MediaPin", "muteErrDebug setVideoMultiVolume voluem:" + videoVol + " this.videoVolume:"
                + videoVolume + " needRefresh:" + fresh + " isVideoMute:" + videoMute + " muteExt:" + muteExt);
        // While muted, no volume is applied, and videoVolume keeps its old value.
        if ( videoMute || muteExt) {
            return;
        }

        if (isNeedResetVideoVolume || fresh)
        {
            // A real change restarts the repeat count.
            if (videoVolume != videoVol) {
                volumeCounter = 0;
            }
            setVideoVolume(videoVol, true);
        }
    }

    /**
     * Ignored when no player exists, so the external mute is not remembered until a player is
     * present.
     */
    public void setVideoMuteExt(boolean mute, boolean force) {
        Logger.logInfo("setVideoVol", "MediaPin.setVideoMuteExt entry player:" + videoPlayer +
                " mute:" + mute + " force:" + force);
        if (videoPlayer != null) {
            muteExt = mute;
            setVideoMute( muteExt, force );
        }
    }

    /**
     * Without force, a call can only move from unmuted to muted; unmuting needs force. muteExt
     * overrides the requested value to muted.
     */
    public void setVideoMute(boolean mute, boolean force) {
        Logger.logInfo("setVideoVol", "MediaPin.setVideoMute entry player:" + videoPlayer);
        if (videoPlayer != null) {
            Logger.logInfo("setVideoVol", "MediaPin.setVideoMute force:" + force + " muteExt:" + muteExt + " mute:" + mute + " isVideoMute:" + videoMute);
            if( muteExt ) {
                mute = muteExt;
            }
            // Without force, the state changes only when the player is unmuted and mute asks for
            // muting.
            if ( force  || (!videoMute && videoMute != mute)) {
                videoMute = mute;
                try {
                    if (videoMute) {
                        Logger.logInfo("MediaPin", "player.setVolume-333-1 videoVolume:" + 0);
                        videoPlayer.setVolume(0,0);
                    } else {
                        Logger.logInfo("MediaPin", "player.setVolume-333-2 videoVolume:" + videoVolume);
                        videoPlayer.setVolume(videoVolume,videoVolume);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Acts on the singleton, creating it if clear() removed it.
     */
    public static void pauseVideoStatic()
    {
        Logger.logInfo("MediaPin","BlackScreen-MediaPin.pauseVideoStatic entry ");
        getInstance().pauseVideo();
    }

    /**
     * A failed pause drops the player reference without releasing it, and the next preview pass
     * reloads it.
     */
    public void pauseVideo() {
        Logger.logInfo("MediaPin", "BlackScreen-MediaPin.pauseVideo entry player:" + videoPlayer);
        if ( null != videoPlayer ) {
            try {
                videoPlayer.pause();
            }catch (Exception ex) {
                Logger.logInfo("MediaPin", "BlackScreen-MediaPin.pauseVideo entry player2:" + videoPlayer);
                videoPlayer = null;
                Logger.logInfo("MediaPin", "SET_PLAYER_NULL pauseVideo");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reports the player position in milliseconds, or 0 with no player or on error.
     */
    public static int getVideoPositionStatic()
    {
        if(videoPlayer == null)
            return 0;
        try
        {
            return videoPlayer.getCurrentPosition();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    // force play
    public static void playVideoStaticForce()
    {
        Logger.logInfo("MediaPin","BlackScreen-MediaPin.playVideoStaticForce entry ");
        getInstance().playVideoForce();
    }
    /**
     * Actually starts playback if the player is idle, clears the pending-play flag and marks the
     * player prepared; with no player it only clears the flag.
     */
    public void playVideoForce(){

        Logger.logInfo(null, "TEST_DEBUG playVideoForce entry~ ");
        synchronized (playerLock) {
            Logger.logInfo(null, "TEST_DEBUG playVideoForce player:" + videoPlayer);
            if (videoPlayer == null) {
                setPreparePlay(false);
            } else {
                try {
                    if (!videoPlayer.isPlaying()) {
                        Logger.logInfo(null, "TEST_DEBUG playVideoForce player.start()");
                        videoPlayer.start();
                    }
                    setPreparePlay(false);
                    isVideoPrepared = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    /**
     * Set by playVideo to mark that a start was requested; playVideoForce clears it.
     */
    private static boolean isPreparePlay = false;
    public static void setPreparePlay(boolean preparePlay){
        isPreparePlay = preparePlay;
    }
    /**
     * Does not start the player: it records a pending start, marks the player prepared and tells
     * VideoPlayer that playback is on, but only when no request is pending and the player is idle.
     */
    public void playVideo() {

        synchronized (playerLock) {
            Logger.logInfo("MediaPin", "BlackScreen-MediaPin.playVideo entry player1:" + videoPlayer);
            if (videoPlayer != null) {
                try {
                    boolean isPlaying = videoPlayer.isPlaying();
                    Logger.logInfo("MediaPin", "BlackScreen-MediaPin.playVideo entry player2:" + videoPlayer + " isPreparePlay:" + isPreparePlay + " isPlaying:" + isPlaying);

                    if (!isPreparePlay) {
                        if (!isPlaying) {
                            setPreparePlay(true);
                            isVideoPrepared = true;
                            VideoPlayer.setVideoPlaying(true);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logInfo("MediaPin", "BlackScreen-MediaPin.playVideo entry player3:" + videoPlayer);
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Seeks only a prepared player, only to positive positions, and only when the target differs
     * from the current position by more than 50 ms.
     */
    private void seekVideo(int pos)
    {
        if (videoPlayer != null &&(isVideoPrepared)&&pos > 0) {
            try {
                Logger.logInfo("MediaPin", "prepared: MediaPin.seekVideo2 player2:" + videoPlayer + " seekTime:" + pos);
                if( Math.abs(pos - videoPlayer.getCurrentPosition() ) > 50 ) {
                    videoPlayer.seekTo(pos);
                }
            }
            catch (Exception ex) {
                Logger.logInfo("MediaPin", "MediaPin.seekVideo2 player3:" + videoPlayer);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 if there is no player or the query fails.
     */
    private int getVideoTime()
    {
        int pos = 0;
        if (videoPlayer != null) {
            try {
                pos = videoPlayer.getCurrentPosition();
                Logger.logInfo("MediaPin", "MediaPin.getVideoTime player1:" + videoPlayer + " pos:" + pos);
            }
            catch (Exception ex) {
                Logger.logInfo("MediaPin", "MediaPin.getVideoTime player2:" + videoPlayer);
                ex.printStackTrace();
            }
        }

        return pos;
    }

    public static int getVideoTimeStatic()
    {
        Logger.logInfo("MediaPin", "MediaPin.getVideoTimeStatic entry player:" + videoPlayer);
        return getInstance().getVideoTime();
    }

    public static void seekVideoStatic(int pos)
    {
        Logger.logInfo("MediaPin", "seekVideo MediaPin.seekVideoStatic(int) entry player:" + videoPlayer);
        getInstance().seekVideo(pos);
    }

    /**
     * Releases the player under playerLock; on failure the reference is still cleared, so later
     * calls create a new one.
     */
    private void stopVideo() {

        synchronized (playerLock) {
            Logger.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideo entry player1:" + videoPlayer);
            if (videoPlayer != null) {
                Logger.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideo entry player2:" + videoPlayer);
                try {
                    videoPlayer.stop();
                    videoPlayer.release();
                    isVideoPrepared = false;
                    videoPlayer = null;
                    Logger.logInfo("MediaPin", "SET_PLAYER_NULL stopVideo---1");
                } catch (Exception ex) {
                    Logger.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideo entry player2:" + videoPlayer);
                    ex.printStackTrace();
                    videoPlayer = null;
                    Logger.logInfo("MediaPin", "SET_PLAYER_NULL stopVideo---2");
                }
            }
        }
    }

    public static void stopVideoStatic()
    {
        Logger.logInfo("MediaPin", "BlackScreen-MediaPin.stopVideoStatic entry player1:" + videoPlayer);
        getInstance().stopVideo();
    }

    /**
     * Only the first callback after a load acts: it marks the player prepared and, if the player
     * is not playing, forces mute and tells VideoPlayer that playback is off.
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        Logger.logInfo("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared isVideoOnPrepared:" + isVideoPrepared + " entry player1:" + videoPlayer);
        Logger.logInfo(null, "TEST_DEBUG onPrepared isVideoOnPrepared:" + isVideoPrepared);
        try {
            if(!isVideoPrepared) {
                isVideoPrepared = true;
                Logger.logInfo(null, "TEST_DEBUG onPrepared player:" + videoPlayer);
                if (videoPlayer != null && !videoPlayer.isPlaying()) {
                    Logger.logInfo(null, "TEST_DEBUG onPrepared 111");
                    Logger.logInfo("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared entry player2:" + videoPlayer );
                    setVideoMute(true, true);
                    VideoPlayer.setVideoPlaying(false);
                }
                else{
                    Logger.logInfo(null, "TEST_DEBUG onPrepared 222");
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Logs the info code by name and returns false, so the event counts as not handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
        String infoStr = null;
        switch (arg1) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                infoStr = "MEDIA_INFO_BAD_INTERLEAVING";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                infoStr = "MEDIA_INFO_BUFFERING_END";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                infoStr = "MEDIA_INFO_BUFFERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                infoStr = "MEDIA_INFO_METADATA_UPDATE";
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                infoStr = "MEDIA_INFO_NOT_SEEKABLE";
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                infoStr = "MEDIA_INFO_UNKNOWN";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                infoStr = "MEDIA_INFO_VIDEO_RENDERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                infoStr = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                infoStr = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                infoStr = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
                break;
        }
        Logger.logInfo("MediaPin", "MediaPin.onInfo entry player:" + videoPlayer + " mp:" + mp + " info:" + infoStr);
        return false;
    }


    /**
     * Returning true marks the error handled, so MediaPlayer does not follow it with onCompletion;
     * the player is marked unprepared.
     */
    @Override
    public boolean onError(MediaPlayer mp, int arg1, int arg2) {
        String errorStr = null;
        switch (arg1) {
            case MediaPlayer.MEDIA_ERROR_IO:
                errorStr = "MEDIA_ERROR_IO";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                errorStr = "MEDIA_ERROR_MALFORMED";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                errorStr = "MEDIA_ERROR_SERVER_DIED";

                // After the media server dies the player must be reset before it can be used
                // again.
                mp.reset();

                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                errorStr = "MEDIA_ERROR_TIMED_OUT";
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                errorStr = "MEDIA_ERROR_UNKNOWN";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                errorStr = "MEDIA_ERROR_UNSUPPORTED";
                break;
        }

        Logger.logInfo("MediaPin", "MediaPin.onError entry player:" + videoPlayer +
                " mp:" + mp + " err:" +errorStr);

        isVideoPrepared = false;
        return true;
    }


    /**
     * The end of playback releases the shared player; the next preview pass rebuilds it because
     * videoPlayer is null.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.logInfo("MediaPin", "BlackScreen-MediaPin.onCompletion entry player:" + videoPlayer + " mp:" + mp);
        isVideoPrepared = false;
        stopVideo();
    }



    /**
     * Forwards seek completion to VideoPlayer.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        VideoPlayer.onVideoSeekComplete(mp);
    }

    /**
     * The clear colour depends on FxConfig.maxRetry: 1 is white, 2 and 3 are black, and 4 or more
     * picks entry maxRetry - 4 of the application's background colours, each channel divided by
     * 255.
     */
    public void clearScreen()
    {
        if(FxConfig.maxRetry ==1) {
            GLES20.glClearColor(1, 1, 1, 1);
        }else if(FxConfig.maxRetry == 2){
            GLES20.glClearColor(0f, 0f, 0f, 1);
        }else if(FxConfig.maxRetry == 3){
            GLES20.glClearColor(0f, 0f, 0f, 1);
        }else {
            // For maxRetry 5 this reads list index 1.
            RGBColor rgb = (RGBColor) VideoEditorApplication.getInstance().getBackgroundColors().get(FxConfig.maxRetry - 4);
            GLES20.glClearColor(rgb.red / 255.0f, rgb.green / 255.0f, rgb.blue / 255.0f, 1);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Releases the renderer's GL resources; the pin still refers to it afterwards.
     */
    public void releaseRenderer()
    {
        if( renderer != null )
            renderer.release();
    }
}
