/*
 * Holds process-wide render, export and layout settings as mutable static fields that any thread
 * can read or overwrite without locking, plus a few helpers built on them. The configEnabled
 * switch and the storage flag are gated by Tools.isAllowed(context): the setter ignores writes
 * when that check fails, and the getters then report false. getDefaultCacheSize picks a picture
 * size from the device class reported by VideoEditorApplication and caps it by the screen size.
 * The rate-control id is not held here but stored through AppPrefs.
 */
package hl.productor.fxlib;

import android.content.Context;

import com.jalvomex.editor.debug.DebugInfo;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.xvideostudio.videoeditor.activity.Tools;

public class FxConfig {
    public static boolean useHardwareDecode = true;
    public static boolean debugDraw = false;
    public static boolean smoothScale = true;
    public static float offsetX = 0f;
    public static float offsetY = 0f;
    public static float offsetZ = 0f;

    public static int previewQuality = 2;
    public static int maxWidthSmall = 2176;
    public static int maxWidthLarge = 3840;
    public static int maxHeightSmall = 1088;
    public static int previewHeight = 720;
    public static int previewWidth = 1280;
    public static int defaultCropHeight = 1088;
    public static int defaultWidth = 1920;
    public static int thumbWidth = 480;
    public static int thumbHeight = 480;
    public static int thumbHeightSmall = 360;

    public static boolean pendingReset = false;
    public static boolean hasWatermark = false;
    public static boolean showGuideLines = false;

    /**
     * Evaluated once at class initialization, so loading FxConfig also initializes
     * ConfigTransActivity; the count is one less than the number of transition icons.
     */
    public static final int transitionCount = com.jalvomex.editor.slideshow.activity.ConfigTransActivity.transIconIds.length - 1;
    public static boolean enableAudio = true;

    public static boolean forceSoftware = false;
    /**
     * Copies forceSoftware's value once, when the class initializes; later writes to forceSoftware
     * do not change this field.
     */
    public static boolean useLegacyPipeline = forceSoftware;

    public static boolean hasCustomFilter = false;
    public static boolean isExporting = false;
    public static boolean isPaused = false;

    public static boolean enableExport = false;
    public static boolean isPreviewing = false;
    public static boolean needsRedraw = false;
    public static boolean wasCancelled = false;
    public static boolean autoSave = true;
    public static boolean hasStorageAccess = true;
    public static int currentStep = 0;

    public static boolean lowMemory = false;
    public static boolean flipHorizontal = false;
    public static boolean showFps = true;
    public static boolean enableCache = true;
    public static int selectedIndex = 0;
    public static boolean snapToGrid = true;
    public static int maxRetry = 3;
    public static boolean useTexturePool = false;
    public static int defaultVolume = 50;
    public static int defaultFps = 9;
    public static boolean enableEffects = true;
    public static boolean smoothTransitions = true;
    public static boolean showDebugInfo = false;
    public static boolean keepAspect = false;
    public static boolean useNativeEncoder = false;
    public static int invalidHandle = -1;

    public static boolean isTrial = false;
    public static boolean animateTitles = true;
    public static int cacheSize = 256;
    public static float zoomFactor = 1.1f;
    public static boolean enableTimeline = true;
    public static boolean enableTrim = true;
    public static int frameSkip = 0;
    public static int maxWidthAlt = 2176;
    public static int maxHeightAlt = 3840;
    public static boolean useExternalStorage = false;
    /** Several music clips: a volume change applies only to the one playing at the current position. */
    public static boolean multiMusicEnabled = true;
    /** Sound volumes follow the effect slider only when the user moves it. */
    public static boolean volumeByUserOnly = true;
    /** Video mode: only the selected sound's volume changes, and only by the user. */
    public static boolean videoMode = false;
    /** The watermark-removal offer of the editor: 0 offered, 1 unlocked, other values neither. */
    public static int featureMode = 0;
    public static boolean featureOffered = false;
    public static boolean featureUnlocked = false;
    public static int retryCount = 0;

    public static int exportProgress = 0;

    public static boolean showWatermarkHint = true;
    public static boolean useAlphaBlend = false;

    public static float textSizeSmall = 30.0f;
    public static float textSizeMedium = 40.0f;
    public static float fontSizeSmall = 18.0f;
    public static float fontSizeMedium = 23.0f;
    public static float titleSize = 40.0f;
    public static float titleSizeLarge = 55.0f;
    public static float subtitleSize = 23.0f;
    public static float captionSize = 36.0f;


    public static int pageIndex = 0;
    public static int pageCount = 0;
    public static boolean showIntro = false;
    public static boolean showOutro = false;
    public static boolean isLandscape = false;
    private static int lastSeq = 0;
    public static int seedPrimary = 1211250229;
    public static int seedSecondary = 1330664787;
    public static boolean resumeOnLoad = false;

    public static String outputDir = "";
    /**
     * Starts at 1 and can only be replaced by a positive count through setDefaultTrackCount.
     */
    private static int defaultTrackCount = 1;

    /**
     * Read and written only through the Context-taking accessors below, which check
     * Tools.isAllowed on every call.
     */
    private static boolean configEnabled = true;
    /**
     * Stores enabled only when Tools.isAllowed(context) is true; otherwise the call does nothing
     * and the previous value stays.
     */
    public static void setConfigEnabled(Context context, boolean enabled)
    {
        if(Tools.isAllowed(context)){
            configEnabled = enabled;
        }
    }

    /**
     * Returns false whenever Tools.isAllowed(context) is false, whatever configEnabled holds, so a
     * stored true is visible only while that check passes.
     */
    public static boolean isConfigEnabled(Context context){

        if(Tools.isAllowed(context))
        {
            return configEnabled;
        }
        return false;
    }
    /**
     * Zero and negative counts are ignored and the previous count stays, so getDefaultTrackCount
     * never returns less than 1.
     */
    public static void setDefaultTrackCount(int trackCount){
        if(trackCount>0){
            defaultTrackCount = trackCount;
        }
    }

    public static int getDefaultTrackCount(){
        return defaultTrackCount;
    }
    public static boolean isLicensed(Context context) {
        return DebugInfo.isLicensed(context);
    }

    /**
     * Latches hasStorageAccess to false once Tools.isAllowed fails; this method never sets it back
     * to true, though other code can because the field is public.
     */
    public static boolean checkStorageAccess(Context context) {
        if(!Tools.isAllowed(context)){
            hasStorageAccess = false;
        }
        return hasStorageAccess;
    }

    /**
     * Picks 1280x720 for low-end devices and 1920x1080 otherwise, since the high-performance and
     * default branches give the same values. It then caps the width by the screen's longer side
     * and the height by its shorter side. For example, a standard device with a 720x1280 screen
     * yields 1280 for the width and 720 for the height. When the chosen screen side is not
     * positive, the cap is skipped and the device-class value is returned.
     */
    public static int getDefaultCacheSize(boolean isWidth){
        int value = 1920;
        if(VideoEditorApplication.isHighPerformanceDevice()){
            value = isWidth ? 1920 : 1080;
        }else if(VideoEditorApplication.isLowEndDevice()){
            value = isWidth ? 1280 : 720;
        }else{
            value = isWidth ? 1920 : 1080;
        }
        if(isWidth){
            int sdkValue = Math.max(VideoEditorApplication.screenWidth,VideoEditorApplication.screenHeight);
            if(sdkValue > 0){
                value = Math.min(value, sdkValue);
            }
        }else{
            int sdkValue = Math.min(VideoEditorApplication.screenWidth,VideoEditorApplication.screenHeight);
            if(sdkValue > 0){
                value = Math.min(value, sdkValue);
            }
        }
        Logger.logInfo(null,"FxConfig.getDefaultCachePictrueMaxWH  isWidth:"+isWidth+" size:"+value);
        return value;
    }

    /**
     * Returns 5 when isWidth is true and 50 otherwise, with no device or screen checks.
     */
    public static int getDefaultCacheLimit(boolean isWidth){
        if (isWidth) {
            return 5;
        }
        return 50;
    }

    /**
     * Reads the stored id from AppPrefs with 0 as the default, so an unset preference yields 0.
     */
    public static int getVideoRateControlId(){
        int videoRateControlId = AppPrefs.getRateControlId(VideoEditorApplication.getInstance(), 0);
        Logger.logInfo("FxConfig", "getVideoRateControlId videoRateControlId:" + videoRateControlId);
        return videoRateControlId;
    }

    /**
     * Persists the id through AppPrefs and returns that call's success flag; nothing is cached in
     * this class.
     */
    public static boolean setVideoRateControlId(int id){
        Logger.logInfo("FxConfig", "setVideoRateControlId videoRateControlId:" + id);
        return AppPrefs.setRateControlId(VideoEditorApplication.getInstance(), id);
    }
}
