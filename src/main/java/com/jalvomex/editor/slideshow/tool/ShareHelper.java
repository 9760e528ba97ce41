package com.jalvomex.editor.slideshow.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalvomex.editor.slideshow.util.DeviceInfo;

import java.io.File;

/**
 * Shares an exported video to the Meipai app: the video goes to the app through a send intent;
 * without the app (or with one too old) the callback shows the screen's tip instead.
 */
public class ShareHelper {

    /** What the sharing screen shows when the video can't go to the app. */
    public interface MeipaiCallback {
        void onShowTip();
    }

    /** The share channel's intent handling: the screen hands it the intent it was opened with. */
    public static class ShareApi {
        private Intent lastIntent;

        public boolean handleIntent(Intent intent, Object handler) {
            lastIntent = intent;
            return intent != null;
        }

        public Intent getLastIntent() {
            return lastIntent;
        }
    }

    static final String MEIPAI_PACKAGE = "com.meitu.meipaimv";
    private static final ShareHelper instance = new ShareHelper();

    public final ShareApi shareApi = new ShareApi();

    public static ShareHelper getInstance() {
        return instance;
    }

    public static boolean isMeipaiInstalled(Context context) {
        return DeviceInfo.getPackageVersionCode(context, MEIPAI_PACKAGE) > 0;
    }

    /** The installed app can take a shared video (any installed version of it can). */
    public static boolean isMeipaiVersionSupported(Context context) {
        return isMeipaiInstalled(context);
    }

    public static void shareVideo(Context context, MeipaiCallback callback, String videoPath) {
        if (videoPath == null || !new File(videoPath).isFile() || !isMeipaiVersionSupported(context)) {
            if (callback != null) {
                callback.onShowTip();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setPackage(MEIPAI_PACKAGE);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onShowTip();
            }
        }
    }
}
