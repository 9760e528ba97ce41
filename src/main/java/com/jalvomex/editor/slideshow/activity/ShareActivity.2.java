package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Messenger;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.slideshow.AppState;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.control.MediaScanner;
import com.jalvomex.editor.slideshow.entity.ThirdPartGalleryHelper;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.ShareHelper;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;

public class ShareActivity extends BaseActivity implements VSApiInterFace {

    public static boolean exportFlag = false;
    public static boolean shareFlag = false;

    private Context context;
    /**
     * shareType becomes 1 after a successful export in either export method.
     */
    int shareType = 0;
    boolean hasPendingExport = false;
    private FrameLayout exportLayout;
    private FrameLayout moreButton = null;
    private ImageView thumbnailView;
    Tools exporter;
    private Handler handler = new Handler();
    private String exportName = "";
    private int exportOrdinal = 0;

    // 视频导出时的数据
    private int editMode = -1;
    private String editorType = "";


    private String draftPath = "";
    private boolean exportCompleted = false;

    /**
     * videoPath is set only in onExportSuccess, before any channel reads it.
     */
    String videoPath;

    String facebookMarketUrl = VideoEditorApplication.googlePlayPrefix + "apps/details?id=com.facebook.katana";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String meituUrl = "http://u.meitu.com/eu2e6rh";


    /**
     * Exports the video, then hands it to the chosen share channel.
     */
    private void shareToTarget(final int shareChannel, final SerializeEditData editData, final ResolveInfo info, final int editTypeNew, final String oldPath) {
        // When editMode is still -1, nothing is exported and the ln_share_ex row is hidden. The
        // layout is looked up first only for that case.
        LinearLayout layout = (LinearLayout) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.ln_share_ex);
        if (editMode != -1) {
            // Posting defers the export to the handler's looper thread after the current message
            // finishes, so this method returns before the export starts.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Each call replaces the exporter field, so an earlier Tools instance is no
                    // longer referenced by this activity.
                    exporter = new Tools(ShareActivity.this, editMode, null, editData, editorType);
                    // If Tools reports failure when it is built, the user sees a toast and this
                    // activity finishes instead of exporting.
                    if (exporter.success) {
                        // Editor activities are finished before the export starts, not after it
                        // succeeds.
                        finishEditorActivities();
                        exporter.startExport(ShareActivity.this);
                    } else {
                        EdToastUtil.showToast(context.getResources().getString(R.string.export_output_faild), -1, 1);
                        ShareActivity.this.finish();
                    }

                    // This listener is registered only after startExport has been called. The
                    // shown sharing logic runs only inside onExportSuccess, so every step below
                    // depends on that callback.
                    exporter.setExportListener(new Tools.ExportListener() {

                        @Override
                        public void onExportSuccess(String path, final MediaDatabase mEditorClipArray) {

                            reportExportSuccess();

                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            Logger.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS---3");
                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            Logger.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
                            // Finishing the editor and nulling the static instance keeps the
                            // finished activity from being reached through
                            // EditorActivity.instance.
                            if (EditorActivity.instance != null) {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }


                            videoPath = path;

                            // When another app started this session through thirdPartRequest, the
                            // exported path goes back to that app and the method stops here. No
                            // history entry, media scan or share channel follows. The activity
                            // finishes before the third-party session is reset.
                            if(VideoEditorApplication.getInstance().thirdPartRequest != null){
                                ThirdPartGalleryHelper.returnToThirdPartApp(ShareActivity.this,videoPath,1,"video export ok");
                                finish();
                                ThirdPartGalleryHelper.resetThirdPartSession(context);
                                return;
                            }

                            // The second argument is true only when exportName is non-empty.
                            // exportOrdinal is passed through unchanged.
                            VideoEditorApplication.getInstance().addExportedVideo(videoPath, !TextUtils.isEmpty(exportName), exportOrdinal);

                            shareType = 1;
                            showOutputInfo();
                            // The MediaScanner is built only for its side effect; no reference to
                            // it is kept.
                            new MediaScanner(context, new File(videoPath));
                            MainActivity.sdCardAvailable = true;
                            exportCompleted = true;
                            // Clearing AppState.exportData here drops the pending export data as
                            // soon as the file exists, before any share channel runs.
                            AppState.exportData = null;

                            // Channel 1 passes the file and every export parameter to
                            // ShareResultActivity and closes this screen, so the switch below
                            // never sees channel 1.
                            if (shareChannel == 1) {
                                Intent intent = new Intent();
                                intent.setClass(context, ShareResultActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("trimOrCompress", true);
                                intent.putExtra("path", videoPath);
                                intent.putExtra("exporttype", editMode);
                                intent.putExtra("editorType", editorType);
                                intent.putExtra("editTypeNew", editTypeNew);
                                intent.putExtra("oldPath", oldPath);
                                intent.putExtra("date", mEditorClipArray);

                                context.startActivity(intent);
                                finish();
                                return;
                            }

                            // Channel 16 shares through ShareHelper with wechatCircleListener and
                            // returns before the switch. This activity stays open.
                            if (shareChannel == 16) {
                                ShareHelper.getInstance().shareApi.handleIntent(getIntent(), null);
                                ShareHelper.shareVideo(ShareActivity.this, wechatCircleListener, videoPath);
                                return;
                            }

                            // Channel 15 and unknown channels do nothing further
                            switch (shareChannel) {

                                case 2:
                                    if (videoPath != null) {
                                        Intent intentWeiXin = new Intent();
                                        // This branch targets a fixed component and ignores info.
                                        ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                                        intentWeiXin.setComponent(cop);
                                        intentWeiXin.setAction(Intent.ACTION_SEND);
                                        if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                            intentWeiXin.setType("audio/*");
                                        } else {
                                            intentWeiXin.setType("video/*");
                                        }
                                        File videoFile = new File(videoPath);
                                        // Nothing is sent unless the path names an existing
                                        // regular file. The type is then set again by the same
                                        // rule, so it ends up unchanged.
                                        if (videoFile != null && videoFile.exists() && videoFile.isFile()) {
                                            if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                                intentWeiXin.setType("audio/*");
                                            } else {
                                                intentWeiXin.setType("video/*");
                                            }
                                            intentWeiXin.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                                            startActivity(intentWeiXin);
                                        }
                                    }
                                    break;
                                case 5:
                                    if (videoPath != null) {
                                        // The stream is the path parsed as a URI as it stands, not
                                        // built with Uri.fromFile as in channels 2, 3 and 4.
                                        Uri uri = Uri.parse(videoPath);
                                        // Reading info.activityInfo here means channels 3, 4, 5,
                                        // 6, 7 and 11 need a non-null ResolveInfo. Channels 2, 8,
                                        // 9, 10 and 13 never read it.
                                        String packageName = info.activityInfo.applicationInfo.packageName;
                                        String className = info.activityInfo.name;
                                        ComponentName componentName = new ComponentName(packageName, className);
                                        Intent intents = new Intent(Intent.ACTION_SEND);
                                        if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                            intents.setType("audio/*");
                                        } else {
                                            intents.setType("video/*");
                                        }
                                        intents.setComponent(componentName);
                                        intents.putExtra(Intent.EXTRA_TITLE, "Title");
                                        intents.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                        intents.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                        intents.putExtra(Intent.EXTRA_STREAM, uri);
                                        startActivity(intents);
                                    }
                                    break;
                                case 3:
                                    if (videoPath != null) {
                                        String packageNameYuWen = info.activityInfo.applicationInfo.packageName;
                                        String classNameYuWenwen = info.activityInfo.name;
                                        ComponentName componentNameYuWen = new ComponentName(packageNameYuWen, classNameYuWenwen);
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                            sendIntent.setType("audio/*");
                                        } else {
                                            sendIntent.setType("video/*");
                                        }
                                        sendIntent.setComponent(componentNameYuWen);
                                        File videoFile = new File(videoPath);
                                        if (videoFile != null && videoFile.exists() && videoFile.isFile()) {
                                            if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                                sendIntent.setType("audio/*");
                                            } else {
                                                sendIntent.setType("video/*");
                                            }
                                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                                            startActivity(sendIntent);
                                        }
                                    }
                                    break;
                                case 4:
                                    if (videoPath != null) {
                                        Intent intent = new Intent();
                                        String packageNameGp = info.activityInfo.applicationInfo.packageName;
                                        String classNameGp = info.activityInfo.name;
                                        ComponentName componentNameGp = new ComponentName(packageNameGp, classNameGp);
                                        intent.setComponent(componentNameGp);
                                        intent.setAction(Intent.ACTION_SEND);
                                        if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                            intent.setType("audio/*");
                                        } else {
                                            intent.setType("video/*");
                                        }
                                        File videoFile = new File(videoPath);
                                        if (videoFile != null && videoFile.exists() && videoFile.isFile()) {
                                            if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                                intent.setType("audio/*");
                                            } else {
                                                intent.setType("video/*");
                                            }
                                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                                            startActivity(intent);
                                        }
                                    }
                                    break;
                                case 6: {
                                    Uri photo = null;

                                    // The 4 is only an initial capacity hint; three values are
                                    // put.
                                    ContentValues content = new ContentValues(4);
                                    // DATE_ADDED is stored in seconds, so 1,700,000,000,000 ms
                                    // becomes 1,700,000,000.
                                    content.put(Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                                    content.put(
                                            Video.Media.MIME_TYPE, "video/mp4");

                                    Logger.logInfo("ShareDebug", "share path = " + videoPath);
                                    content.put(Video.Media.DATA, videoPath);
                                    // Channel 6 sends a MediaStore content URI rather than a file
                                    // URI. The row is inserted with the exported path as its data
                                    // column.
                                    photo = context.getContentResolver().insert(
                                            Video.Media.EXTERNAL_CONTENT_URI, content);
                                    // If the insert yields no URI, an existing entry is looked up
                                    // by path through findVideoUri. If that also finds nothing, a
                                    // toast and the failure event are shown, and nothing is
                                    // shared.
                                    if (photo == null) {
                                        String key = videoPath;
                                        String objectUri = findVideoUri(context, key);
                                        if (objectUri == null) {
                                            EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
                                            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                            return;
                                        } else {
                                            photo = Uri.parse(objectUri);
                                        }
                                    }

                                    String packageNameYouTube = info.activityInfo.applicationInfo.packageName;
                                    String classNameYouTube = info.activityInfo.name;
                                    ComponentName componentNameYouTube = new ComponentName(packageNameYouTube, classNameYouTube);

                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                        sendIntent.setType("audio/*");
                                    } else {
                                        sendIntent.setType("video/*");
                                    }
                                    sendIntent.setComponent(componentNameYouTube);
                                    sendIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by Video Maker:https://play.google.com/store/apps/details?id=com.jalvomex.editor.slideshow");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, photo);
                                    startActivity(sendIntent);
                                }
                                break;
                                case 8: {
                                    Uri uri = Uri.parse(videoPath);
                                    // The package and class are fixed and info is not read, so
                                    // channel 8 does not depend on the ResolveInfo.
                                    String packageNameLine = "jp.naver.line.android";
                                    String classNameLine = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
                                    ComponentName componentName = new ComponentName(packageNameLine, classNameLine);
                                    Intent intents = new Intent(Intent.ACTION_SEND);
                                    if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                        intents.setType("audio/*");
                                    } else {
                                        intents.setType("video/*");
                                    }
                                    intents.setComponent(componentName);
                                    intents.putExtra(Intent.EXTRA_TITLE, "Title");
                                    intents.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    intents.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                    intents.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(intents);
                                }
                                break;
                                case 9: {
                                    Uri uri = Uri.parse(videoPath);
                                    // The component is fixed here as in channel 8, so channel 9
                                    // also ignores info.
                                    String packageNameWhatsapp = "com.whatsapp";
                                    String classNameWhatsapp = "com.whatsapp.ContactPicker";
                                    ComponentName componentNameWhatsapp = new ComponentName(packageNameWhatsapp, classNameWhatsapp);
                                    Intent intents = new Intent(Intent.ACTION_SEND);
                                    if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                        intents.setType("audio/*");
                                    } else {
                                        intents.setType("video/*");
                                    }
                                    intents.setComponent(componentNameWhatsapp);
                                    intents.putExtra(Intent.EXTRA_TITLE, "Title");
                                    intents.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    intents.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                    intents.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(intents);
                                }
                                break;
                                case 10:
                                    File file = new File(videoPath);
                                    Intent intent = new Intent(Intent.ACTION_SEND,
                                            Uri.parse("smsto:")); // 收件人为空

                                    // "subject" and "body" are plain string keys, not
                                    // Intent.EXTRA_SUBJECT or EXTRA_TEXT. Only receivers that read
                                    // these literal keys see them.
                                    intent.putExtra("subject", file.getName());
                                    if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                        intent.setType("audio/*");
                                    } else {
                                        intent.setType("video/*");
                                    }

                                    intent.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));// 彩信内容。
                                    intent.putExtra(Intent.EXTRA_STREAM,
                                            Uri.fromFile(file));
                                    startActivity(intent);
                                    break;
                                case 13:
                                    File mailVideoFile = new File(videoPath);

                                    // No component is set, so the system resolves any ACTION_SEND
                                    // handler for the chosen type.
                                    Intent email = new Intent(Intent.ACTION_SEND);
                                    email.putExtra("subject", mailVideoFile.getName());
                                    if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                        email.setType("audio/*");
                                    } else {
                                        email.setType("video/*");
                                    }
                                    email.putExtra("body", context.getResources().getString(R.string.send_to_friend_sms));

                                    email.putExtra(Intent.EXTRA_STREAM,
                                            Uri.fromFile(mailVideoFile));
                                    startActivity(email);
                                    break;

                                case 11:
                                    // Channel 11 wraps the path with Uri.fromFile, unlike channels
                                    // 8 and 9, which parse it directly.
                                    Uri uriMiliao = Uri.fromFile(new File(videoPath));
                                    String packageNameMiLiao  = info.activityInfo.applicationInfo.packageName;
                                    String classNameMiliao = info.activityInfo.name;
                                    ComponentName componentNameMiLiao = new ComponentName(packageNameMiLiao, classNameMiliao);
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                        sendIntent.setType("audio/*");
                                    } else {
                                        sendIntent.setType("video/*");
                                    }
                                    sendIntent.setComponent(componentNameMiLiao);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, uriMiliao);
                                    startActivity(sendIntent);
                                    break;
                                case 14:
                                    // Channel 14 leaves all the work to createFileUri. videoPath
                                    // is already set when it runs.
                                    createFileUri();
                                    break;
                                case 7: {
                                    Uri uriWeiXin = Uri.fromFile(new File(videoPath));
                                    // Only YouTube gets a MediaStore content URI, with the same
                                    // fallback as channel 6. Every other chosen app gets a file
                                    // URI.
                                    if (!info.activityInfo.packageName.equals("com.google.android.youtube")) {
                                        Logger.logDebug("shareDefault", "packageName" + info.activityInfo.packageName + "name"
                                                + info.activityInfo.name);
                                        Intent defaultIntent = new Intent(Intent.ACTION_SEND);
                                        if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                            defaultIntent.setType("audio/*");
                                        } else {
                                            defaultIntent.setType("video/*");
                                        }
                                        defaultIntent.putExtra(Intent.EXTRA_STREAM, uriWeiXin);
                                        defaultIntent.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                        // This component uses activityInfo.packageName, while the
                                        // YouTube branch below uses applicationInfo.packageName.
                                        defaultIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                                        startActivity(defaultIntent);
                                    } else {
                                        ContentValues values = new ContentValues(4);
                                        values.put(Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                                        values.put(Video.Media.MIME_TYPE, "video/mp4");
                                        Logger.logInfo("ShareDebug", "share path = " + videoPath);
                                        values.put(Video.Media.DATA, videoPath);
                                        Uri youtubeUri = context.getContentResolver().insert(
                                                Video.Media.EXTERNAL_CONTENT_URI, values);
                                        if (youtubeUri == null) {
                                            String objectUri = findVideoUri(context, videoPath);
                                            if (objectUri == null) {
                                                EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
                                                MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                                return;
                                            }
                                            youtubeUri = Uri.parse(objectUri);
                                        }
                                        ComponentName componentNameDefault = new ComponentName(info.activityInfo.applicationInfo.packageName,
                                                info.activityInfo.name);
                                        Intent youtubeIntent = new Intent(Intent.ACTION_SEND);
                                        if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                                            youtubeIntent.setType("audio/*");
                                        } else {
                                            youtubeIntent.setType("video/*");
                                        }
                                        youtubeIntent.setComponent(componentNameDefault);
                                        youtubeIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                        youtubeIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                        youtubeIntent.putExtra(Intent.EXTRA_TEXT, "#clipmakerapp made with @clipmakerapp");
                                        youtubeIntent.putExtra(Intent.EXTRA_STREAM, youtubeUri);
                                        startActivity(youtubeIntent);
                                    }
                                }
                                break;
                            }
                        }
                    });
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 快速导出
     */
    protected void quickExport() {
        // Quick export reads the edit data from the "date" extra rather than taking it as a
        // parameter. On success it shows a thumbnail, saves the draft and shows the rating dialog.
        // It shares nothing, does not call addExportedVideo, and neither sets exportCompleted nor
        // clears AppState.exportData.
        LinearLayout layout = (LinearLayout) findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.ln_share_ex);
        if (editMode != -1) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // A missing "date" extra gives null, which is handed to Tools as it is.
                    SerializeEditData mEditorClipArray = (SerializeEditData) getIntent().getSerializableExtra("date");
                    exporter = new Tools(ShareActivity.this, editMode, null, mEditorClipArray, editorType);
                    if (exporter.success) {
                        finishEditorActivities();
                        exporter.startExport(ShareActivity.this);
                    } else {
                        EdToastUtil.showToast(context.getResources().getString(R.string.export_output_faild), -1, 1);
                        ShareActivity.this.finish();
                    }

                    exporter.setExportListener(new Tools.ExportListener() {

                        @Override
                        public void onExportSuccess(String path, final MediaDatabase mEditorClipArray) {
                            // createVideoThumbnail returns null when no frame can be read. In that
                            // case the view keeps its previous image.
                            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND);
                            if (thumbnail != null) {
                                thumbnailView.setImageBitmap(thumbnail);
                            }
                            reportExportSuccess();

                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            Logger.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS---4");
                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            Logger.logInfo("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS QUICK EXPORT");

                            if (EditorActivity.instance != null) {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }

                            videoPath = path;
                            if(VideoEditorApplication.getInstance().thirdPartRequest != null){
                                ThirdPartGalleryHelper.returnToThirdPartApp(ShareActivity.this,videoPath,1,"video export ok");
                                finish();
                                ThirdPartGalleryHelper.resetThirdPartSession(context);
                                return;
                            }

                            shareType = 1;
                            showOutputInfo();
                            new MediaScanner(context, new File(videoPath));

                            MainActivity.sdCardAvailable = true;
                            // Only a non-null MediaDatabase is saved. An entry that is not a draft
                            // is marked complete first.
                            if (mEditorClipArray != null) {
                                // 将video信息保存到草稿箱
                                if (!mEditorClipArray.isDraft) {
                                    mEditorClipArray.isComplete = true;
                                }
                                // The save runs on a new thread so it does not block this
                                // callback. isComplete is set before start(), so the new thread
                                // sees the updated value.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        VideoEditorApplication.getInstance().getDraftManager().saveDraft(mEditorClipArray);
                                    }
                                }.start();
                            }
                            // This is reached only when the video was not returned to a
                            // third-party app.
                            showRatingDialog();
                        }

                    });
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }


    Messenger messenger = null;


    /**
     * dismissWatermarkDialog dismisses this dialog if it is showing and then sets it back to null.
     */
    Dialog dialog = null;

    /**
     * This does nothing unless isAdInstallValid holds. It then closes the dialog if it is showing
     * and drops the reference. The success toast appears only once, because isMarkRemove is set
     * right after it.
     */
    private void dismissWatermarkDialog() {

        if (UserInfoPrefs.isAdInstallValid(context)) {

            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }

            if (!UserInfoPrefs.isMarkRemove(context)) {
                EdToastUtil.showToast(getString(R.string.remove_watermark_success));
                UserInfoPrefs.setMarkRemove(context, true);
            }
        }
    }
}
