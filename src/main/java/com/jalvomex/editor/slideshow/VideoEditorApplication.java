package com.jalvomex.editor.slideshow;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.bean.MySelfAdResponse;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;
import com.jalvomex.editor.slideshow.database.DatabaseHolder;
import org.xvideo.videoeditor.database.MyFontEntity;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadListener;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloader2;
import com.jalvomex.editor.slideshow.receiver.BusinessTimeTaskReceiver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The application that the manifest names: keeps the process-wide values that the screens read
 * (screen size, version, language, package) and the app's instance.
 */
public class VideoEditorApplication extends Application {

    public static VideoEditorApplication instance;
    public static Context appContext;

    public static int screenWidth;
    public static int screenHeight;
    public static String versionName = "";
    public static int versionCode;
    public static String packageName = "";
    public static String language = "";

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        packageName = getPackageName();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Locale locale = getResources().getConfiguration().locale;
        language = locale.getLanguage();
        getScreenWidth(this, false);
        // the daily file-scan reminder: its receiver scans once a day from 20:00 (MainActivity cancels it when turned off)
        if (AppPrefs.getFileScanNotificationOpen(this) != 2) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, BusinessTimeTaskReceiver.class), 0);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                    System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
        }
    }

    /**
     * The display width; the size is read into screenWidth/screenHeight unless it is known and cached is true
     * (screens call it with true, some before their context is attached).
     */
    public static int getScreenWidth(Context context, boolean cached) {
        if (!cached || screenWidth == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        return screenWidth;
    }

    // ---- members of the data-model part ----

    /** The request of another app that opened the editor (its files and output folder), or null. */
    public Bundle thirdPartEditBundle;
    /** The API host the app-config answer named, and whether it is a CDN. */
    public static String interfaceUrl;
    public static boolean interfaceUrlIsCdn;

    /** Whether the app with this package name is installed. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            return packageName != null && context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private org.xvideo.videoeditor.draft.DraftDao draftDao;
    private org.xvideo.videoeditor.draft.DraftBoxHandler draftBoxHandler;
    private org.xvideo.videoeditor.database.VideoDao videoDao;

    /** The drafts. */
    public synchronized org.xvideo.videoeditor.draft.DraftDao getDraftDao() {
        if (draftDao == null) {
            draftDao = new org.xvideo.videoeditor.draft.DraftDao(this);
        }
        return draftDao;
    }

    /** The draft of the project being edited. */
    public synchronized org.xvideo.videoeditor.draft.DraftBoxHandler getDraftBoxHandler() {
        if (draftBoxHandler == null) {
            draftBoxHandler = new org.xvideo.videoeditor.draft.DraftBoxHandler(this);
        }
        return draftBoxHandler;
    }

    /** The videos of My Studio. */
    public synchronized org.xvideo.videoeditor.database.VideoDao getVideoDao() {
        if (videoDao == null) {
            videoDao = new org.xvideo.videoeditor.database.VideoDao(this);
        }
        return videoDao;
    }

    /**
     * Records an exported video in My Studio: its file, size, length and time; named tells that
     * the file carries a name the user gave (its copy number is ordinal).
     */
    public long addExportedVideo(String path, boolean named, int ordinal) {
        java.io.File file = new java.io.File(path);
        org.xvideo.videoeditor.database.VideoInfo video = new org.xvideo.videoeditor.database.VideoInfo();
        video.filePath = path;
        video.fileSize = android.text.format.Formatter.formatFileSize(this, file.length());
        video.videoName = file.getName();
        int dot = video.videoName.lastIndexOf('.');
        video.newName = dot > 0 ? video.videoName.substring(0, dot) : video.videoName;
        video.showTime = System.currentTimeMillis();
        int durationMs = 0;
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationMs = d == null ? 0 : Integer.parseInt(d);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int seconds = (durationMs + 500) / 1000;
        video.videoDuration = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        video.isShowName = named ? 1 : 0;
        video.ordinal = ordinal;
        return getVideoDao().insertVideo(video);
    }

    private final MediaSession session = new MediaSession();

    /** The session of the media being handed on (the file another app got back is kept here). */
    public MediaSession getSession() {
        return session;
    }

    public static class MediaSession {
        private String mediaPath;

        public void setMediaPath(String path) {
            mediaPath = path;
        }
    }

    // ---- members of the engine part ----

    /** A device the system treats as low on memory: the renderer caches smaller pictures. */
    public static boolean isLowEndDevice() {
        android.app.ActivityManager am = (android.app.ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /** The background colours (mode 4 on) as red, green and blue, for the renderer's clear colour. */
    public ArrayList<com.jalvomex.editor.slideshow.entity.RGBColor> getBackgroundColors() {
        ArrayList<com.jalvomex.editor.slideshow.entity.RGBColor> colors = new ArrayList<>();
        for (com.jalvomex.editor.slideshow.entity.ClipParams item : getBackgroundColorList()) {
            int color = getResources().getColor(item.startFrame);
            colors.add(new com.jalvomex.editor.slideshow.entity.RGBColor(
                    android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color)));
        }
        return colors;
    }

    // ---- members of the SDK part ----

    /** Ads are switched off for this run. */
    public static boolean adsDisabled;
    /** Reward of the incentive ad now on offer: "REMOVE_WATER" (watermark), else pro materials. */
    public static String adMode = "";
    /** From the shuffle config: 0 enables the pro-material incentive ads. */
    public static int materialProStatus = 1;
    /** From the shuffle config: 0 shows featured apps. */
    public static int appFeaturedStatus = 1;
    /** The pro-material incentive ad was opened from the material window (not the material page). */
    public static boolean materialWindowFlag;
    /** An incentive ad was clicked and its app install is awaited. */
    public static boolean appInstallPending;
    /** The awaited install removes the watermark (editor) ... */
    public static boolean removeWaterPending;
    /** ... or unlocks the export quality (share dialog). */
    public static boolean shareAppPending;
    public static boolean isAdClicked;
    public static boolean incentiveAdClicked;
    public static boolean incentiveFromMaterialDialog;
    public static boolean isEditorActivityAd;
    public static boolean isExportQualityAd;

    /** The hourly analytics check of the badge services stays off (analytics are a stand-in here). */
    public static boolean isUmengReportEnabled() {
        return false;
    }

    /** The badge services' screen receiver (local statistics) runs. */
    public static boolean isLocalStatisDisabled() {
        return false;
    }

    /** The maker's apps shown on the share result page (AdMySelfControl fills it, installed ones left out). */
    public List<MySelfAdResponse.AppItem> shareAdList = new ArrayList<MySelfAdResponse.AppItem>();

    /** Gives the font SDK the app's font folder and lists the fonts found there (callBack may be null). */
    public static void scanFonts(FontScanCallBack callBack) {
        FontCenter.getInstance().addFontFolder(FileManager.getFontsDir());
        FontCenter.getInstance().getLocalFontList(callBack);
    }

    /** Starts the app's screen of that class name (activity package) in a task of its own. */
    public static void startActivityByName(Context context, String activityName) {
        Intent intent = new Intent().setClassName(context,
                VideoEditorApplication.class.getPackage().getName() + ".activity." + activityName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    /** Loads an image into view with the app's image loader. */
    public void loadImage(String uri, ImageView view, DisplayImageOptions options) {
        getImageLoader().displayImage(uri, view, options);
    }

    /** Fetches an image into the loader's caches, telling listener how it went. */
    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        getImageLoader().loadImage(uri, options, listener);
    }

    // ---- members of the helpers part ----

    /** True once the screen is destroyed, so no dialog may be shown on it. */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isDestroyed();
    }

    /** The id of the app's drawable of that name, 0 when there is none. */
    public static int getDrawableResId(String name) {
        return appContext.getResources().getIdentifier(name, "drawable", appContext.getPackageName());
    }

    // ---- members of the start and home part ----

    /** Device language and country as "en-US"; MainActivity refreshes it from the OS settings. */
    public static String appLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    /** A second (removable) storage volume is mounted; set by initApp. */
    public static boolean hasTwoSdCards;
    private static boolean secondSdCard;
    /** The ad-free purchase was found (MainActivity.checkAdPurchase). */
    public static boolean adsRemoved;
    /** Purchases may be queried online. */
    public static boolean billingEnabled = true;
    /** The autotest start (MainActivity); off in every normal run. */
    public static boolean debugMode;
    /** Screens registered by name (MainActivity, UADActivity). */
    public static final Map<String, Context> activityRegistry = new HashMap<String, Context>();
    /** Badge state that each screen refreshes on resume, when one is set. */
    public static BadgeStatus badgeStatus;
    /** Hardware encoder size {width, height}, when the engine has found one. */
    public static int[] hardwareEncodeSize;
    /** 1: featured apps on the home gift tile, 0: buy Pro, -1: nothing loaded yet. */
    public static int homeGiftMode = 0;
    public static List<Object> bannerAdList = new ArrayList<Object>();
    public static String appwallUnitId = "";
    public static String mobvistaWallUnitId = "";
    public static String materialInterfaceUrl = "";
    public static boolean materialUseCloudfront;
    public static String themeInterfaceUrl = "";
    public static boolean themeUseCloudfront;
    public static int exportFrom;
    public static int shareEntryType;
    public static int shareFlag;

    public static final String playStoreUrlPrefix = "https://play.google.com/store/";
    /** This app's page on Google Play (update, rating and share links). */
    public static final String googlePlayUrl = playStoreUrlPrefix + "apps/details?id=com.jalvomex.editor.slideshow";
    /** The store's web search, for when no app handles a market link. */
    public static final String storeFallbackUrl = playStoreUrlPrefix + "search?q=com.jalvomex.editor&c=apps";
    /** The normal (non-lite) build's page. */
    public static final String normalVersionUrl = googlePlayUrl;
    /** Clicked when a home app has no link of its own. */
    public static final String defaultClickUrl = storeFallbackUrl;

    public Bundle currentData;
    /** The maker's apps shown on the home banner pages (AdMySelfControl fills it, installed ones left out). */
    public List<MySelfAdResponse.AppItem> homeAdList = new ArrayList<MySelfAdResponse.AppItem>();

    public interface BadgeStatus {
        void refresh(Object data, boolean force);
    }

    /** Prepares what the screens need at start: image loader, storage volumes, output folder. */
    public void initApp() {
        ImageLoaderHelper.initImageLoader(this, FileManager.getRelativeCacheDir());
        refreshStoragePath();
        onOutputPathChanged();
    }

    /** Applies the output path chosen in the settings and creates its folder. */
    public void onOutputPathChanged() {
        setSecondSdCard(hasTwoSdCards && AppPrefs.getOutputPathType(this, 0) == 1);
        FileManager.getOutputDir(isSecondSdCard() ? 2 : 1);
    }

    /** Closes every open screen and marks the app as not running. */
    public static void exitApp(Activity activity) {
        ActivityTracker.getInstance().finishAll(activity);
        AppPrefs.setAppRunning(activity, "false");
    }

    /** The name of a new project's database: a fresh folder under the temp dir. */
    public static String getMediaDbName() {
        return FileManager.getTempDir();
    }

    /** Looks again at the mounted volumes, after the export storage was switched. */
    public void refreshStoragePath() {
        java.io.File[] dirs = getExternalFilesDirs(null);
        hasTwoSdCards = dirs != null && dirs.length > 1 && dirs[1] != null;
        if (!hasTwoSdCards) {
            setSecondSdCard(false);
        }
    }

    public static boolean isSecondSdCard() {
        return secondSdCard;
    }

    public static void setSecondSdCard(boolean second) {
        secondSdCard = second;
    }

    public static SharedPreferences getAppPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        getImageLoader().displayImage(uri, view, options);
    }

    private static String metaData(String name) {
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (Exception e) {
            return null;
        }
    }

    /** The build flavour follows the manifest's UMENG_CHANNEL and the package name. */
    public static boolean isLabsBuild() {
        return "VIDEOSHOWLABS".equalsIgnoreCase(metaData("UMENG_CHANNEL"));
    }

    public static boolean isLiteBuild() {
        return "VIDEOSHOWLITE".equalsIgnoreCase(metaData("UMENG_CHANNEL"));
    }

    public static boolean isProBuild() {
        return packageName.endsWith(".pro");
    }

    public static boolean isDefaultBuild() {
        return !isLabsBuild() && !isLiteBuild() && !isProBuild();
    }

    /** The device runs in simplified Chinese. */
    public static boolean isChineseVersion() {
        Locale locale = appContext.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
    }

    /** Pro functions are open: a Pro build, or the login-reward Pro days (MainActivity.checkLoginRewards). */
    public static boolean isProVersion() {
        return isProBuild() || FxConfig.isLandscape;
    }

    public static boolean isAdFree() {
        return adsRemoved || isProVersion();
    }

    /** The shuffle config turns featured apps on with 0 (AdTrafficControl). */
    public static boolean isFeaturedAppsHidden() {
        return appFeaturedStatus != 0;
    }

    /** Without Google Play the home gift tile opens the guide instead of featured apps. */
    public static boolean isGuideMode() {
        return !isGooglePlayInstalled();
    }

    /** A channel other than Google Play's. */
    public static boolean isSecondaryChannel() {
        return !"GOOGLEPLAY".equalsIgnoreCase(metaData("UMENG_CHANNEL"));
    }

    /** The hardware encoder takes 1080p. */
    public static boolean isSupport1080p() {
        return hardwareEncodeSize != null && hardwareEncodeSize.length >= 2
                && Math.min(hardwareEncodeSize[0], hardwareEncodeSize[1]) >= 1080;
    }

    public static boolean canBuyPro() {
        return !isProVersion() && !isLiteBuild();
    }

    public static boolean canUpdateToNormal() {
        return isLiteBuild();
    }

    /** A newer version was announced by the server (MainActivity.checkUpdateInfo). */
    public static boolean canUpgrade() {
        return appContext.getSharedPreferences("update_info", Context.MODE_PRIVATE).getBoolean("need_update", false);
    }

    /** Opens the Pro version's store page, tagged with the referrer. */
    public static void openPurchasePage(Context context, String referrer) {
        openUrl(context, playStoreUrlPrefix + "apps/details?id=" + packageName + ".pro&referrer=" + referrer);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openGooglePlay(Activity activity, String appPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        if (isGooglePlayInstalled()) {
            intent.setPackage("com.android.vending");
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrlPrefix + "apps/details?id=" + appPackageName));
        }
        activity.startActivity(intent);
    }

    public static boolean isGooglePlayInstalled() {
        try {
            appContext.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    // ---- members of the editor part ----

    /** Background colours of the editor settings: entry i is background mode i + 4, with its colour and thumbnail. */
    private static final int[][] BACKGROUND_COLORS = {
            {R.color.bg_color_red, R.drawable.bg_color_red}, {R.color.bg_color_orange, R.drawable.bg_color_orange},
            {R.color.bg_color_yellow, R.drawable.bg_color_yellow}, {R.color.bg_color_green, R.drawable.bg_color_green},
            {R.color.bg_color_blue, R.drawable.bg_color_blue}, {R.color.bg_color_purple, R.drawable.bg_color_purple}};
    private ArrayList<com.jalvomex.editor.slideshow.entity.ClipParams> backgroundColorList;

    /** The background colour items: layer is the mode, startFrame the colour, endFrame the thumbnail, reversed the selection. */
    public ArrayList<com.jalvomex.editor.slideshow.entity.ClipParams> getBackgroundColorList() {
        if (backgroundColorList == null) {
            backgroundColorList = new ArrayList<>();
            for (int i = 0; i < BACKGROUND_COLORS.length; i++) {
                com.jalvomex.editor.slideshow.entity.ClipParams item = new com.jalvomex.editor.slideshow.entity.ClipParams();
                item.layer = i + 4;
                item.startFrame = BACKGROUND_COLORS[i][0];
                item.endFrame = BACKGROUND_COLORS[i][1];
                backgroundColorList.add(item);
            }
        }
        return backgroundColorList;
    }

    /** The item of background mode; the first one when the mode is not a colour of the list. */
    public com.jalvomex.editor.slideshow.entity.ClipParams getBackgroundColorItem(int mode) {
        for (com.jalvomex.editor.slideshow.entity.ClipParams item : getBackgroundColorList()) {
            if (item.layer == mode) {
                return item;
            }
        }
        return getBackgroundColorList().get(0);
    }

    /** Marks the item of background mode as the selected one (none for the modes below 4). */
    public void setSelectedBackgroundColor(int mode) {
        for (com.jalvomex.editor.slideshow.entity.ClipParams item : getBackgroundColorList()) {
            item.reversed = item.layer == mode;
        }
    }

    /** Whether the editor's clip sound toggle is offered; no build turns it on. */
    public static boolean supportsClipAudio;

    /**
     * The renderer's per-device settings, filled once (FxConfig.frameSkip is 0 until then): a
     * low-end device draws every other frame of the preview, others every frame.
     */
    public void initFxConfig() {
        hl.productor.fxlib.FxConfig.frameSkip = isLowEndDevice() ? 2 : 1;
    }

    /** The preloaded theme music by config name (fileName, musicName, artist, duration, songId, isShow, lang); none ships. */
    private static final Map<String, Map<String, String>> musicConfigMap = new java.util.LinkedHashMap<String, Map<String, String>>();

    public static Map<String, Map<String, String>> getMusicConfigMap() {
        return musicConfigMap;
    }

    /** The text tool's built-in fonts: keys "0" to "9", "9" the default face. */
    private static final String[] FONT_FAMILIES = {"sans-serif", "cursive", "sans-serif-condensed", "casual",
            "sans-serif-medium", "serif-monospace", "sans-serif-light", "serif", "sans-serif-smallcaps", null};
    private static Map<String, android.graphics.Typeface> fontMap;

    public static Map<String, android.graphics.Typeface> getFontMap() {
        if (fontMap == null) {
            fontMap = new java.util.LinkedHashMap<String, android.graphics.Typeface>();
            for (int i = 0; i < FONT_FAMILIES.length; i++) {
                fontMap.put("" + i, FONT_FAMILIES[i] == null ? android.graphics.Typeface.DEFAULT
                        : android.graphics.Typeface.create(FONT_FAMILIES[i], android.graphics.Typeface.NORMAL));
            }
        }
        return fontMap;
    }

    /** The face of a text's font key: a built-in key "0" to "9", else a scanned font of localFontMap; the default face otherwise. */
    public static android.graphics.Typeface getTypeface(String fontKey) {
        android.graphics.Typeface face = getFontMap().get(fontKey);
        if (face == null && localFontMap != null && localFontMap.get(fontKey) != null) {
            face = localFontMap.get(fontKey).typeface;
        }
        return face == null ? android.graphics.Typeface.DEFAULT : face;
    }

    /** The name of a scanned font's key, null for the built-in keys. */
    public static String getFontName(String fontKey) {
        org.xvideo.videoeditor.database.MyFontEntity font = localFontMap == null ? null : localFontMap.get(fontKey);
        return font == null ? null : font.fontName;
    }

    /** The font scan of the text tool runs on every build. */
    public static boolean isFontScanDisabled() {
        return false;
    }

    // ---- members of the tools, export and share part ----
    /** The segments marked on the multi-cut screen, handed to its preview. */
    public static java.util.ArrayList<org.xvideo.videoeditor.database.MediaClipTrim> trimClipList;
    /** What the vault app waits on while it hides a video; cleared when it answers. */
    public Object galleryVaultCallback;
    /** Whether the share screen offers to hide the saved video in the vault app. */
    public boolean galleryVaultEnabled;

    public boolean isGalleryVaultEnabled() {
        return galleryVaultEnabled;
    }

    /** The export progress notification, shared so that the share screens can clear it. */
    public static com.jalvomex.editor.slideshow.audio.ExportProgressNotifier exportNotifier;
    /** Set by the export screens when they start or finish an export (0 = idle). */
    public static int exportState;
    public static int exportResultCode;
    /** Non-zero once the app is exiting: screens opened after that close at once. */
    public static int exitFlag;
    /** Set to 1 when the share screen exported without asking (quick export). */
    public static int directExportFlag;
    public static int shareStartMode;
    /** Set by a screen that opens the share page without the WeChat-moments offer. */
    public static boolean skipWeixinCircle;
    /** When true the share screen picks the export quality itself instead of asking. */
    public static boolean randomExportQuality;
    /** Automated test run: the share screen saves to My Studio on its own. */
    public static boolean isAutoTest;
    public static int sharePageShownCount;

    /** Leaves a screen that an outside app or a failed check brought up. */
    public static void exitActivity(android.app.Activity activity) {
        activity.finish();
    }

    /** Back to the home screen, closing the screens above it. */
    public static void goHome(android.app.Activity activity) {
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(activity, "com.jalvomex.editor.slideshow.activity.MainActivity");
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void onSharePageShown() {
        sharePageShownCount++;
    }

    private long lastAcceptedClick;

    /** True for a click that comes within half a second of the last one the app let through. */
    public static boolean isBusy() {
        VideoEditorApplication app = getInstance();
        long now = android.os.SystemClock.elapsedRealtime();
        if (app.lastAcceptedClick != 0 && now - app.lastAcceptedClick < 500) {
            return true;
        }
        app.lastAcceptedClick = now;
        return false;
    }

    /** 1080p export is offered on devices with at least four cores. */
    public static boolean isHighPerformanceDevice() {
        return Runtime.getRuntime().availableProcessors() >= 4;
    }

    // ---- members of the material store part ----
    /** The install channel, as the store records it when it opens. */
    public static String channel = "";
    /** Downloaded and local fonts by the MD5 of their file path, for the text editor's font list. */
    public static Map<String, MyFontEntity> localFontMap;
    /** Which purchase page a pro material's dialog opens. */
    public static int proDialogType;
    /** Download tasks by material id (the Giphy id for GIFs). */
    public Hashtable<String, SiteInfoBean> taskList = new Hashtable<String, SiteInfoBean>();
    /** Download state shown for each material id: 1 loading, 2 loaded, 3 installed, 4 update, 5 paused. */
    private final Map<String, Integer> materialStateMap = new Hashtable<String, Integer>();
    /** Download records by material id, read from the database on the first state refresh. */
    public Map<String, SiteInfoBean> siteInfoMap;
    public List<SiteInfoBean> allMaterials;
    private final List<String> downloadingIdList = new ArrayList<String>();
    /** The screen that shows download progress now; FileDownloaderService hands it each task. */
    public MaterialDownloadListener downloadListener;
    private MaterialDownloader2 materialDownloader;
    private DatabaseHolder databaseManager;

    public Hashtable<String, SiteInfoBean> getTaskList() {
        return taskList;
    }

    public Map<String, Integer> getMaterialStateMap() {
        return materialStateMap;
    }

    public List<String> getDownloadingIdList() {
        return downloadingIdList;
    }

    /** The local database's DAOs; siteInfoDao keeps the downloaded materials. */
    public synchronized DatabaseHolder getDatabaseManager() {
        if (databaseManager == null) {
            databaseManager = new DatabaseHolder(this);
        }
        return databaseManager;
    }

    public synchronized MaterialDownloader2 getMaterialDownloader() {
        if (materialDownloader == null) {
            materialDownloader = new MaterialDownloader2(this);
        }
        return materialDownloader;
    }
}
