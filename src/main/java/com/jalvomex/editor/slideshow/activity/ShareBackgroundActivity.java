package com.jalvomex.editor.slideshow.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.AppState;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.ShareHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;

import java.io.File;

import org.xvideo.videoeditor.database.MediaDatabase;

public class ShareBackgroundActivity extends BaseActivity {
    /**
     * Chosen by the "shareChannel" extra, default 1; 1 matches no branch in shareToChannel, so
     * with the extra absent nothing is sent.
     */
    private int shareChannel;
    private String sharePath;//导出视频的路径
    private MediaDatabase mediaDatabase;
    /**
     * Stays -1 when "exporttype" is absent; the extra is a string parsed with Integer.valueOf, so
     * a non-numeric value throws NumberFormatException inside onCreate.
     */
    private int exportType = -1;
    private String editorType = "";
    /**
     * Used only by channel 16, where ShareHelper.shareVideo receives it; onShowTip opens a tip
     * dialog whose click listener adds no action of its own.
     */
    private ShareHelper.MeipaiCallback shareCallback = new ShareHelper.MeipaiCallback() {

        @Override
        public void onShowTip() {
            DialogUtils.showTipDialog(context,
                    getString(R.string.editor_text_dialog_title),

                    getString(R.string.share_wei_xin_friend_maseege),
                    true,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
        }

    };
    /**
     * Set to this activity in onCreate before shareToChannel runs; branches use it for resources
     * and the content resolver.
     */
    private Context context;
    public static boolean pickMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_messenager_background);

        context = ShareBackgroundActivity.this;
        shareChannel = getIntent().getIntExtra("shareChannel", 1);
        sharePath = (String) getIntent().getStringExtra("path");
        // Read as a Serializable under "date" and only handed back unchanged in onRestart.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("date");
        String typeStr;
        typeStr = getIntent().getStringExtra("exporttype");
        if (null != typeStr) {
            exportType = Integer.valueOf(typeStr);
        }
        editorType = getIntent().getStringExtra("editorType");

        // Normalised to an empty string so the extra forwarded in onRestart is never null.
        if (null == editorType) {
            editorType = "";
        }
        // Sharing starts straight from onCreate; the layout set above is only the backdrop shown
        // while the target app is in front.
        shareToChannel();

    }

    /**
     * Selects one branch by shareChannel with a chain of equality tests; 14 builds a Uri and sends
     * nothing, 15 finishes without sharing, and 16 hands off to ShareHelper. Every other branch
     * starts an activity with FLAG_ACTIVITY_NEW_TASK. Any branch that builds a File needs a
     * non-null sharePath, since new File(null) throws NullPointerException.
     */
    private void shareToChannel() {
        Intent intent;

        // Finishing here, from onCreate, means onRestart never runs, so no result screen follows.
        if (shareChannel == 15) {
            finish();
        } else if (shareChannel == 2) {
            intent = new Intent();
            // The package and activity are fixed; when no such activity is installed,
            // startActivity throws ActivityNotFoundException.
            intent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File f = new File(sharePath);
            // The intent is only started when the path names an existing regular file; otherwise
            // nothing is launched and the activity stays on its backdrop.
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(f));
                startActivity(intent);
            }

        } else if (shareChannel == 16) {
            // The launch intent of this activity goes to handleIntent with a null second argument
            // before the video is shared with shareCallback.
            ShareHelper.getInstance().shareApi.handleIntent(getIntent(), null);
            ShareHelper.shareVideo(this, shareCallback, sharePath);

        } else if (shareChannel == 3) {

            // The "paramResolveInfo" extra must be present; its activityInfo provides both the
            // package and the class name of the target.
            ActivityInfo ai = ((ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo")).activityInfo;
            ComponentName component_Facebook = new ComponentName(
                    ai.applicationInfo.packageName, ai.name);
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setComponent(component_Facebook);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File f = new File(sharePath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                startActivity(intent);
            }
        } else if (shareChannel == 4) {
            // Builds the same explicit video intent as channel 3, under the same existence check.
            ResolveInfo ri = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
            intent = new Intent();
            ActivityInfo ai = ri.activityInfo;
            intent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File f = new File(sharePath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                startActivity(intent);
            }
        } else if (shareChannel == 6) {

            // DATE_ADDED is stored in seconds, so for example 5,432 ms becomes 5 after the integer
            // division below.
            ContentValues values = new ContentValues(4);
            long current = System.currentTimeMillis();
            values.put(MediaStore.Video.Media.DATE_ADDED, current / 1000);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            Logger.logInfo("ShareVideo", "share path = " + sharePath);
            values.put(MediaStore.Video.Media.DATA, sharePath);

            ContentResolver contentResolver = context.getContentResolver();
            Uri videoUri = contentResolver.insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (videoUri == null) {
                // The file may already be in the media store; look its entry up
                String videoUriStr = findVideoUri(context, sharePath);
                // When both the insert and the lookup fail, the user sees an error toast, an
                // analytics event is logged, and the method returns without launching anything.
                if (videoUriStr == null) {
                    EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
                    MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                    return;
                }
                videoUri = Uri.parse(videoUriStr);
            }

            ResolveInfo ri = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
            ActivityInfo ai = ri.activityInfo;
            ComponentName component = new ComponentName(
                    ai.applicationInfo.packageName, ai.name);
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setComponent(component);
            intent.putExtra(Intent.EXTRA_TITLE, "Title");
            // The subject carries fixed promotional text; title and text are fixed as well.
            intent.putExtra(Intent.EXTRA_SUBJECT, "Created by Video Maker:https://play.google.com/store/apps/details?id=com.jalvomex.editor.slideshow");
            intent.putExtra(Intent.EXTRA_TEXT, "#sampleclips made with @sampleclips");
            intent.putExtra(Intent.EXTRA_STREAM, videoUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (shareChannel == 5) {
            Uri path = Uri.fromFile(new File(sharePath));

            ResolveInfo ri = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");
            ActivityInfo ai = ri.activityInfo;
            ComponentName component = new ComponentName(
                    ai.applicationInfo.packageName, ai.name);

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setComponent(component);
            intent.putExtra(Intent.EXTRA_TITLE, "Title");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            intent.putExtra(Intent.EXTRA_TEXT, "#sampleclips made with @sampleclips");
            intent.putExtra(Intent.EXTRA_STREAM, path);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (shareChannel == 8) {
            Uri path = Uri.fromFile(new File(sharePath));
            ComponentName component = new ComponentName("jp.naver.line.android",
                    "jp.naver.line.android.activity.selectchat.SelectChatActivity");
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setComponent(component);
            intent.putExtra(Intent.EXTRA_TITLE, "Title");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            intent.putExtra(Intent.EXTRA_TEXT, "#sampleclips made with @sampleclips");
            intent.putExtra(Intent.EXTRA_STREAM, path);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (shareChannel == 9) {
            Uri path = Uri.fromFile(new File(sharePath));

            ComponentName component = new ComponentName("com.whatsapp",
                    "com.whatsapp.ContactPicker");
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setComponent(component);
            intent.putExtra(Intent.EXTRA_TITLE, "Title");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            intent.putExtra(Intent.EXTRA_TEXT, "#sampleclips made with @sampleclips");
            intent.putExtra(Intent.EXTRA_STREAM, path);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (shareChannel == 10) {
            File file = new File(sharePath);
            // No component is set, so Android resolves the receiver from the action and type; the
            // "subject" and "body" keys are plain strings and not Intent constants.
            intent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
            intent.putExtra("subject",
                    file.getName());
            intent.setType("video/*");
            intent.putExtra("body", context.getResources()
                    .getString(R.string.send_to_friend_sms));
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(file));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        } else if (shareChannel == 11) {
            // Carries only a text extra and the file Uri, with no title or subject.
            ResolveInfo ri = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");

            Uri path = Uri.fromFile(new File(sharePath));

            ActivityInfo ai = ri.activityInfo;
            ComponentName component = new ComponentName(
                    ai.applicationInfo.packageName, ai.name);

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setComponent(component);
            intent.putExtra(Intent.EXTRA_TEXT, "#sampleclips made with @sampleclips");
            intent.putExtra(Intent.EXTRA_STREAM, path);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (shareChannel == 14) {
            Uri path = Uri.parse("file://" + sharePath);
        } else if (shareChannel == 13) {
            // Same implicit send as channel 10, but built without the "smsto:" data Uri.
            File file = new File(sharePath);
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra("subject",
                    file.getName());
            intent.setType("video/*");
            intent.putExtra("body", context.getResources()
                    .getString(R.string.send_to_friend_sms));
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(file));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        } else if (shareChannel == 7) {
            ResolveInfo ri = (ResolveInfo) getIntent().getParcelableExtra("paramResolveInfo");

            Uri path = Uri.fromFile(new File(sharePath));
            if (ri.activityInfo.packageName.equals("com.google.android.youtube")) {
                ContentValues values = new ContentValues(4);
                long current = System.currentTimeMillis();
                values.put(MediaStore.Video.Media.DATE_ADDED, current / 1000);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                Logger.logInfo("ShareVideo", "share path = " + sharePath);
                values.put(MediaStore.Video.Media.DATA, sharePath);

                ContentResolver contentResolver = context.getContentResolver();
                Uri videoUri = contentResolver.insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                if (videoUri == null) {
                    // The file may already be in the media store; look its entry up
                    String videoUriStr = findVideoUri(context, sharePath);
                    if (videoUriStr == null) {
                        EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
                        MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                        return;
                    }
                    videoUri = Uri.parse(videoUriStr);
                }

                ActivityInfo ai = ri.activityInfo;
                ComponentName component = new ComponentName(
                        ai.applicationInfo.packageName, ai.name);
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setComponent(component);
                intent.putExtra(Intent.EXTRA_TITLE, "Title");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                intent.putExtra(Intent.EXTRA_TEXT, "#sampleclips made with @sampleclips");
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } else {
                // Logs the resolved package and class so the chosen target can be traced.
                Logger.logDebug("shareDefault", "packageName" + ri.activityInfo.packageName + "name" + ri.activityInfo.name);
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, path);
                intent.putExtra(Intent.EXTRA_TEXT, "#sampleclips made with @sampleclips");
                intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        }
    }

    /**
     * Queries the external video table for rows whose _data matches videoPath under SQL LIKE, so %
     * or _ in the path act as wildcards. It takes the _id of the first row and appends it to the
     * table Uri: id 42 yields the table Uri followed by "/42". It returns null for zero rows or id
     * -1, and also when an exception is thrown before the assignment; in that case the catch shows
     * a toast and logs an analytics event.
     */
    public static String findVideoUri(Context context, String videoPath) {
        String videoUriStr = null;
        ContentResolver mContentResolver = context.getContentResolver();
        try {
            // Uses the same external volume as the insert in shareToChannel, so an id found here
            // belongs to that table.
            Uri EXTERNAL_CONTENT_URI = MediaStore.Video.Media.getContentUri("external");
            String[] projection = {
                    MediaStore.Video.Media._ID
            };
            Cursor cursor = mContentResolver.query(EXTERNAL_CONTENT_URI, projection,
                    "_data LIKE ?", new String[]{
                            videoPath
                    }, null);

            // A null cursor makes this line throw; the catch below absorbs it and the method
            // returns null.
            cursor.moveToFirst();
            int id = cursor.getColumnIndex(projection[0]);
            Logger.logDebug("ShareVideo", "columnIndex=" + id);
            if (cursor.getCount() == 0) {
                return null;
            }
            long videoID = cursor.getLong(id);
            cursor.close();
            // The -1 check treats that id as no match, giving the caller null.
            if (videoID != -1) {
                videoUriStr = EXTERNAL_CONTENT_URI.toString() + "/" + videoID;
            } else {
                videoUriStr = null;
            }
            Logger.logInfo("ShareVideo", "videoUriStr=" + videoUriStr);
        } catch (Exception e) {
            EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        }
        return videoUriStr;
    }

    /**
     * Runs when the user comes back from the target app after this activity was stopped; it
     * replaces the share screen with ShareResultActivity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Intent intent = new Intent();
        intent.setClass(ShareBackgroundActivity.this, ShareResultActivity.class);
        intent.putExtra("shareChannel", shareChannel);
        // Tells ShareResultActivity that it comes from export-then-share and not from a trim or
        // compress flow.
        intent.putExtra("export2share", true);
        intent.putExtra("path", sharePath);
        intent.putExtra("trimOrCompress", false);
        intent.putExtra("exporttype", exportType);
        intent.putExtra("editorType", editorType);
        intent.putExtra("date", mediaDatabase);
        startActivity(intent);
        // The activity finishes before the shared export data is cleared, so back navigation does
        // not return to this backdrop.
        finish();
        AppState.exportData = null;
    }
}
