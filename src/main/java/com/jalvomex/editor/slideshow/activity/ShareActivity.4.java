package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.InterstitialAdUtil;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.control.MediaScanner;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.RandomSeedUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Share screen for an exported file. Depending on the intent's editMode it may also finish an
 * export or start a new one before handing the file to another app.
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {

    private boolean allow1080p;
    Messenger messenger = null;
    public static ShareActivity instance;
    String videoPath;
    private ImageView logoImage, thumbnailView, firstIcon;
    private LinearLayout overseasSharePanelTop, overseasSharePanelBottom, domesticSharePanelTop, domesticSharePanelBottom;
    private FrameLayout frameLayout;

    static Dialog adDialog = null;
    /**
     * 广告是否已经加载好
     */
    public static boolean adLoaded = false;
    public static boolean exportFinished = false;

    /**
     * 视频导出名称（如果有）
     */
    private String exportName = "";
    /**
     * 视频导出序号（如果有）
     */
    private int exportOrdinal = 0;
    int shareType = 0;
    boolean hasPendingExport = false;
    private int editMode = -1;
    private String draftPath = "";
    private MediaDatabase mediaDatabase;
    private Context context;
    private TextView durationText;
    String facebookUrl = VideoEditorApplication.marketUrl + "apps/details?id=com.facebook.katana";
    String meituUrl = "http://u.meitu.com/eu2e6rh";

    private boolean isExporting = false;

    private PackageManager packageManager;
    private String language;
    @SuppressWarnings("FieldCanBeLocal")
    private ImageLoader shareManager;
    @SuppressWarnings("FieldCanBeLocal")
    private int exportMode = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createFileUri() {
        Uri.parse("file://" + videoPath);
    }

    private void exportTrimBundle(int shareChannel, ResolveInfo resolveInfo) {
        Bundle trimBundle = getIntent().getBundleExtra("trim_bundle");
        int editType = trimBundle.getInt("editType", 0);
        ArrayList<String> inputPathList = trimBundle.getStringArrayList("inputPathList");
        String outputPath = trimBundle.getString("outputPath");
        String outputPath2 = trimBundle.getString("outputPath2");
        int startTime = trimBundle.getInt("startTime");
        int endTime = trimBundle.getInt("endTime");
        int compressWidth = trimBundle.getInt("compressWidth");
        int compressHeight = trimBundle.getInt("compressHeight");
        int editTypeNew = trimBundle.getInt("editTypeNew");
        String oldPath = trimBundle.getString("oldPath");
        shareToTarget(shareChannel, Tools.createTrimEditData(this, editType, inputPathList,
                outputPath, outputPath2,
                startTime, endTime, compressWidth, compressHeight, 0), resolveInfo, editTypeNew, oldPath);
    }

    /**
     * Reads the intent extras and sets up the screen. editMode, language, shareManager and the
     * views must be set before this runs, because language.equals is called directly and a null
     * language throws.
     */
    private void initFromIntent() {
        videoPath = getIntent().getStringExtra("path");
        exportName = getIntent().getStringExtra("name");
        exportOrdinal = getIntent().getIntExtra("ordinal", 0);
        Logger.logInfo(null, "视频路径--->" + videoPath);
        hasPendingExport = getIntent().getBooleanExtra("isDraft", false);
        boolean enableads =
                getIntent().getBooleanExtra("enableads", false);
        if (enableads) {
            // getInstance is called before isLoaded is read. adLoaded is static, so its value
            // outlives this activity instance.
            InterstitialAdUtil.getInstance(context);
            adLoaded = (InterstitialAdUtil.isLoaded());
        } else {
            adLoaded = false;
        }

        Boolean trimOnlyAudio =
                getIntent().getBooleanExtra("trimOnlyAudio", false);

        // editMode 0, or 1 with trimOnlyAudio, takes the quick-export branch. Modes 2, 3 and 4
        // show the output info. Any other value, including the default -1 and 1 without
        // trimOnlyAudio, does neither.
        if (editMode != 0 && (editMode != 1 || !trimOnlyAudio)) {
            if (editMode == 3 ||
                    editMode == 2 ||
                    editMode == 4) {

                boolean export2share =
                        getIntent().getBooleanExtra("export2share", false);

                showOutputInfo();
                // The finishing steps run only for mode 2 or when export2share is set. Only mode 2
                // registers the file with the application's exported-video list.
                if (editMode == 2 || export2share) {
                    try {
                        handleExportSuccess();
                        reportExport();
                        if (editMode == 2) {
                            VideoEditorApplication.getInstance().addExportedVideo(videoPath, !TextUtils.isEmpty(exportName), exportOrdinal);
                        }
                        // The player is released on its own thread, so the UI thread does not wait
                        // on it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MediaPin.releasePlayer();
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            quickExport();
            VideoEditorApplication.directExportFlag = 1;
        }

        // Only the exact string "zh-CN" selects the domestic panels. Every other language value
        // gets the overseas panels.
        if (language.equals("zh-CN")) {
            overseasSharePanelTop.setVisibility(View.GONE);
            overseasSharePanelBottom.setVisibility(View.GONE);
            domesticSharePanelTop.setVisibility(View.VISIBLE);
            domesticSharePanelBottom.setVisibility(View.VISIBLE);
        } else {
            overseasSharePanelTop.setVisibility(View.VISIBLE);
            overseasSharePanelBottom.setVisibility(View.VISIBLE);
            domesticSharePanelTop.setVisibility(View.GONE);
            domesticSharePanelBottom.setVisibility(View.GONE);
        }

        // For shareType 1 or 4 the thumbnail comes from the file itself and is left unchanged when
        // no frame can be made. Otherwise it comes from the first clip, so the clip array must not
        // be empty.
        if (1 == shareType || 4 == shareType) {
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bm != null) {
                thumbnailView.setImageBitmap(bm);
            }
        } else {
            if (mediaDatabase != null) {
                shareManager.a(((MediaClip) mediaDatabase.getClipArray().get(0)).path, thumbnailView, "hsview_big");
            }
        }
    }

    /**
     * Does nothing unless shareType is 1 or 4 and videoPath is set. Only a lowercase ".mp3" suffix
     * is shown as audio.
     */
    private void showOutputInfo() {
        Logger.logInfo(null, "ShareActivity outputVide path:" + videoPath);
        if ((1 == shareType || 4 == shareType) && videoPath != null) {
            TextView mTvVideoPath = (TextView) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.tv_video_path);
            mTvVideoPath.setText(getResources().getString(R.string.file_path) + videoPath);
            durationText.setVisibility(View.VISIBLE);

            String durationStr;
            if (videoPath.endsWith(".mp3")) {
                logoImage.setBackgroundResource(R.drawable.bg_music_play_red);
                thumbnailView.setBackgroundResource(R.drawable.bg_music_mp3);
                firstIcon.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.GONE);
                // For audio the duration comes from the "exportduration" extra and defaults to 0.
                // For video it is read from index 3 of the measured file info.
                int duration = getIntent().getIntExtra("exportduration", 0);
                durationStr = SystemUtility.getTimeMinSecFormt(duration) + "(" + FileUtil.formatSize(FileUtil.getFileSize(videoPath), 1073741824L) + " )";
            } else {
                logoImage.setBackgroundResource(R.drawable.my_studio_play_icon);
                firstIcon.setVisibility(View.GONE);
                logoImage.setVisibility(View.VISIBLE);
                int videoDuration = Tools.getVideoRealWidthHeight(videoPath)[3];
                durationStr = SystemUtility.getTimeMinSecFormt(videoDuration) + "(" + FileUtil.formatSize(FileUtil.getFileSize(videoPath), 1073741824L) + " )";
            }

            durationText.setText(durationStr);
            //更新系统相册
            new MediaScanner(context, new File(videoPath));
            MainActivity.sdCardAvailable = true;
            MainActivity.lastPath = "";
        }
    }

    /**
     * Logs one analytics event per known target package, then sends the file. Anything thrown,
     * including from startActivity, is caught and only printed.
     */
    public void shareVideoTo(final ResolveInfo resolveInfo) {
        try {
            // 友盟
            if (!resolveInfo.activityInfo.packageName
                    .equals("com.google.android.youtube")) {
                if (resolveInfo.activityInfo.packageName
                        .equals("com.instagram.android")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_INSTAGRAM");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("com.facebook.katana")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_FACEBOOK");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("com.snapchat.android")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_SNAPCHAT");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("com.whatsapp")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WHATSAPP");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("jp.naver.line.android")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_LINE");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("com.tencent.mm")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WEIXIN");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("com.tencent.mobileqq")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_QQ");
                } else if (resolveInfo.activityInfo.packageName
                        .equals("com.youku.phone")
                        || resolveInfo.activityInfo.packageName
                        .equals("com.youku.tv")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUKU");
                }
            } else {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUTOBE");
            }

            // For shareType 1 or 4 the finished file is sent directly. Any other type goes through
            // dispatchShare, which exports first.
            if (1 == shareType || 4 == shareType) {
                File urlFile = new File(videoPath);
                Uri uri = Uri.fromFile(urlFile);
                isExporting = true;
                if (!resolveInfo.activityInfo.packageName
                        .equals("com.google.android.youtube")) {
                    Logger.logDebug("shareDefault", "packageName" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    if (draftPath != null &&
                            draftPath.equalsIgnoreCase("mp3")) {
                        intent.setType("audio/*");
                    } else {
                        intent.setType("video/*");
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TEXT, "#clipstudioapp made with @clipstudioapp");
                    ComponentName comp = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    intent.setComponent(comp);
                    startActivity(intent);
                } else {
                    // YouTube needs a content URI from the media store
                    ContentValues content = new ContentValues(4);
                    // DATE_ADDED is in seconds, not milliseconds. For example, 12,345 ms becomes
                    // 12.
                    content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                            System.currentTimeMillis() / 1000);
                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    Logger.logInfo("share", "share path = " + videoPath);
                    content.put(MediaStore.Video.Media.DATA, videoPath);
                    ContentResolver resolver = context.getContentResolver();
                    Uri uriInsert = resolver.insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                    // When the insert yields no URI, an existing media store entry for the path is
                    // looked up instead. If none is found, the user gets an error toast, a failure
                    // event is logged and nothing is sent.
                    if (uriInsert == null) {
                        String uriStr = findVideoUri(context, videoPath);
                        if (uriStr == null) {
                            EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
                            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        } else {
                            uriInsert = Uri.parse(uriStr);
                        }
                    }
                    final ActivityInfo info = resolveInfo.activityInfo;
                    ComponentName name = new ComponentName(
                            info.applicationInfo.packageName, info.name);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (draftPath != null &&
                            draftPath.equalsIgnoreCase("mp3")) {
                        shareIntent.setType("audio/*");
                    } else {
                        shareIntent.setType("video/*");
                    }
                    shareIntent.setComponent(name);
                    shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "#clipstudioapp made with @clipstudioapp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriInsert);
                    startActivity(shareIntent);
                }
            } else {
                dispatchShare(7, resolveInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists activities that accept a video ACTION_SEND and have CATEGORY_DEFAULT. The YouTube
     * package and this app's own package are left out.
     */
    private List<ResolveInfo> queryShareTargets() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("")));
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        List<ResolveInfo> resolveInfos = new ArrayList<>();

        int i;
        Iterator<ResolveInfo> iterator = resInfo.iterator();
        for (i = 0; i < resInfo.size(); i++) {
            if (iterator.hasNext()) {
                ResolveInfo next = iterator.next();
                if (!next.activityInfo.packageName.equals("com.google.android.youtube") && !next.activityInfo.packageName.equals(VideoEditorApplication.appPackageName) && resInfo.get(i).activityInfo.packageName.equals(next.activityInfo.packageName)) {
                    resolveInfos.add(next);
                }
            }
        }
        return resolveInfos;
    }

    private void showFacebookTip() {
        DialogUtils.showTipDialog(context, getString(R.string.abc_action_bar_home_description), getString(R.string.facebook_copyright_tip), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook();
            }
        });
    }

    /**
     * If the target package is not installed, a dialog with the store link is shown instead. For
     * shareType 1 or 4 with no videoPath nothing is sent.
     */
    private void shareToFacebook() {
        ResolveInfo resolveInfo = findShareTarget(context, "com.facebook.katana");
        if (resolveInfo == null) {
            showOpenLinkDialog(facebookUrl);
        } else {
            MobclickAgent.onEvent(this, "SHARE_VIA_FB");
            if (1 == shareType || 4 == shareType) {
                if (videoPath != null) {
                    isExporting = true;
                    File urlFile = new File(videoPath);
                    Uri uri = Uri.fromFile(urlFile);
                    final ActivityInfo info = resolveInfo.activityInfo;
                    ComponentName name = new ComponentName(
                            info.applicationInfo.packageName, info.name);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (draftPath != null &&
                            draftPath.equalsIgnoreCase("mp3")) {
                        shareIntent.setType("audio/*");
                    } else {
                        shareIntent.setType("video/*");
                    }
                    shareIntent.setComponent(name);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "#clipstudioapp made with @clipstudioapp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(shareIntent);
                }
            } else {
                dispatchShare(11, resolveInfo);
            }
        }
    }

    /**
     * Routes a share that still needs an export. Any editMode other than 1 exports with a chosen
     * quality. Mode 1 goes through the trim path.
     */
    private void dispatchShare(int shareChannel, ResolveInfo resolveInfo) {
        if (editMode != 1) {
            // Remember the original output size once and restore it before each export
            if (FxConfig.savedOutputWidth == 0 && FxConfig.savedOutputHeight == 0) {
                FxConfig.savedOutputWidth = FxConfig.outputWidth;
                FxConfig.savedOutputHeight = FxConfig.outputHeight;
            }
            // The preference defaults to 0. With randomExportQuality the stored choice is replaced
            // by 1 or 2 from a seeded Random, so the same seed always picks the same mode.
            exportMode = AppPrefs.getExportQuality(context, 0);
            if (VideoEditorApplication.randomExportQuality) {
                if (new Random(RandomSeedUtil.getSeed()).nextBoolean()) {
                    exportMode = 1;
                } else {
                    exportMode = 2;
                }
            }
            // Mode 0 hands the decision to the user. Nothing is exported from here in that case.
            if (exportMode == 0) {
                chooseExportQuality(shareChannel, resolveInfo);
            } else {
                // Channel 15 starts the export without setting isExporting.
                if (shareChannel != 15) {
                    isExporting = true;
                }
                FxConfig.outputWidth = FxConfig.savedOutputWidth;
                FxConfig.outputHeight = FxConfig.savedOutputHeight;
                if (exportMode == 2) {
                    MobclickAgent.onEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
                } else if (exportMode == 1) {
                    MobclickAgent.onEvent(context, "OUTPUT_AUTO_COMPRESS_QUALITY");
                } else if (exportMode == 3) {
                    // 1080p needs the config flag, allow1080p, a shorter screen side of at least
                    // 1080 and a high-performance device. A 1080×2340 screen passes the size
                    // check, while 720×1600 fails it and falls back to mode 2. The output is set
                    // portrait, 1080 wide by 1920 tall.
                    if (FxConfig.enable1080pExport && allow1080p
                            && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080
                            && VideoEditorApplication.isHighPerformanceDevice()) {
                        FxConfig.outputWidth = 1080;
                        FxConfig.outputHeight = 1920;
                        MobclickAgent.onEvent(context, "OUTPUT_AUTO_1080P_QUALITY");
                    } else {
                        exportMode = 2;
                        MobclickAgent.onEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
                    }
                }
                startExport(shareChannel, resolveInfo);
            }
        } else if (shareChannel != 0) {
            // A "video_reverse" draft is handed to FullScreenExportToolsActivity along with the
            // trim bundle and channel. This activity then finishes, so the share continues there.
            // The ResolveInfo is attached only when present.
            if (editMode == 1 && !TextUtils.isEmpty(draftPath) &&
                    draftPath.equals("video_reverse")) {
                Bundle trimBundle = getIntent().getBundleExtra(
                        "trim_bundle");
                Intent intentExportEx = new Intent();
                intentExportEx.setClass(context,
                        FullScreenExportToolsActivity.class);
                intentExportEx.putExtra("editor_type", draftPath);
                intentExportEx.putExtra("exporttype", "1");
                intentExportEx.putExtra("exportduration", 0);
                intentExportEx.putExtra("tag", 2);
                intentExportEx.putExtra("enableads", true);
                intentExportEx.putExtra("export2share", true);
                intentExportEx.putExtra("shareChannel", shareChannel);
                intentExportEx.putExtra("trim_bundle", trimBundle);
                if (resolveInfo != null) {
                    intentExportEx.putExtra("paramResolveInfo", resolveInfo);
                }
                startActivity(intentExportEx);
                finish();
            } else {
                // Any other editMode 1 draft needs a "trim_bundle" extra on the intent.
                // exportTrimBundle reads it without a null check.
                exportTrimBundle(shareChannel, resolveInfo);
            }
        }
    }


    /**
     * The draft is saved on a new thread, and mediaDatabase is read when that thread runs, not
     * when this is called. Two calls start two threads with no ordering between them.
     */
    public void saveMediaDatabase() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance()
                        .getDraftManager().saveDraft(mediaDatabase);
            }
        };
        thread.start();
    }
}
