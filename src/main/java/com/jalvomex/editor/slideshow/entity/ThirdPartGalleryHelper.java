/*
 * Connects this editor to an external gallery app that launches edits. It checks that the app is
 * installed and new enough, hands the exported video back through a result intent, and ends the
 * session. The session lives in VideoEditorApplication.thirdPartEditBundle. returnToThirdPartApp
 * reads the caller's result action, package and temp folder from that bundle, and deletes the temp
 * folder unless it lies inside this app's data directory. It then opens the output in the studio
 * before starting the result activity. resetThirdPartSession clears the bundle and finishes all
 * tracked activities.
 */
package com.jalvomex.editor.slideshow.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.jalvomex.editor.slideshow.ActivityTracker;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.MyStudioActivity;
import com.jalvomex.editor.slideshow.control.MediaScanner;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ThirdPartGalleryHelper {

    public static boolean isGalleryVaultInstalled(Context context) {
        return VideoEditorApplication.isPackageInstalled(context, "com.thinkyeah.galleryvault");
    }

    /**
     * Returns true when nothing resolves the edit-result action or when the app's version code is
     * below 102.
     */
    public static boolean isGalleryVaultOutdated(Context context) {
        int installed = DeviceInfo.getPackageVersionCode(context, "com.thinkyeah.galleryvault");
        int required = 102;
        return !hasActivityFor(context, "com.jalvomex.editor.slideshow.param.action.THIRD_PART_EDIT_RESULT")
            || installed < required;
    }

    /**
     * Sends the finished export straight to the gallery app's package with result code 1 and an OK
     * message. Unlike returnToThirdPartApp, it needs no session bundle, deletes nothing and does
     * not open the studio.
     */
    public static void sendResultToGalleryVault(Activity activity, String outputFilePath) {
        Logger.logInfo("ThirdPartParam", "saveVideoToThirdPartAppGalleryVault outPutFilePath:" + outputFilePath);
        Intent backIntent = new Intent();
        backIntent.setAction("com.jalvomex.editor.slideshow.param.action.THIRD_PART_EDIT_RESULT");
        backIntent.putExtra("com.jalvomex.editor.slideshow.param.reback_output_file_path", outputFilePath);
        backIntent.putExtra("com.jalvomex.editor.slideshow.param.reback_result_code", 1);
        backIntent.putExtra("com.jalvomex.editor.slideshow.param.reback_result_msg", "video export ok");
        backIntent.setPackage("com.thinkyeah.galleryvault");
        activity.startActivityForResult(backIntent, 1000);
    }

    /**
     * Points the shared session at the exported file, flags MyStudioActivity to restart and asks
     * the media scanner to index the file. Any exception is only printed, so returnToThirdPartApp
     * still goes on to start the result activity.
     */
    public static void openInStudio(Context context, String outputFilePath) {
        try {
            VideoEditorApplication instance = VideoEditorApplication.getInstance();
            instance.getSession().setMediaPath(outputFilePath);

            MyStudioActivity.restartPending = true;
            // Notify the gallery to scan the SD
            new MediaScanner(context, new File(outputFilePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the bundle is cleared, noThirdPartSession reports true, and every activity tracked by
     * ActivityTracker is finished.
     */
    public static void resetThirdPartSession(Context context) {
        VideoEditorApplication.getInstance().thirdPartEditBundle = null;
        ActivityTracker.getInstance().finishAll(context);
    }

    public static void returnToThirdPartApp(Activity activity, String outputFilePath, int resultCode, String resultMsg) {
        VideoEditorApplication instance = VideoEditorApplication.getInstance();
        // Requires an active session: a null thirdPartEditBundle makes the first getString throw.
        Bundle thirdPartExtras = instance.thirdPartEditBundle;
        String outputAction = thirdPartExtras.getString("com.jalvomex.editor.slideshow.param.back_result_action");

        Logger.logInfo("ThirdPartParam", "returnThirdPartApp outPutFilePath:" + outputFilePath);
        Logger.logInfo("ThirdPartParam", "returnThirdPartApp thirdpart_action:" + outputAction
                + " thirdpart_package:" + thirdPartExtras.getString("com.jalvomex.editor.slideshow.param.package_name"));

        Intent backIntent = new Intent();
        // Uses the caller-supplied result action when the bundle has one, else the default
        // edit-result action.
        backIntent.setAction(outputAction != null ? outputAction
                : "com.jalvomex.editor.slideshow.param.action.THIRD_PART_EDIT_RESULT");

        backIntent.putExtra("com.jalvomex.editor.slideshow.param.reback_result_code", resultCode);
        backIntent.putExtra("com.jalvomex.editor.slideshow.param.reback_result_msg", resultMsg);
        backIntent.putExtra("com.jalvomex.editor.slideshow.param.reback_output_file_path", outputFilePath);
        // The caller's original extras go back whole under the data key.
        backIntent.putExtra("com.jalvomex.editor.slideshow.param.data", thirdPartExtras);
        String thirdPartDir = thirdPartExtras.getString("com.jalvomex.editor.slideshow.param.temp_dir_path");
        // The caller's temp folder is deleted only when it resolves outside this app's data
        // directory, so this app's own files are not removed here.
        if (null != thirdPartDir && !isInsideAppData(activity, thirdPartDir)) {
            FileUtil.deleteDir(thirdPartDir);
        }

        String packageName = thirdPartExtras.getString("com.jalvomex.editor.slideshow.param.package_name");
        // Without a package name the intent stays implicit, and any app answering the action can
        // receive it.
        if (packageName != null) {
            backIntent.setPackage(packageName);
        }

        // The studio is prepared first, so the session already holds the output path when the
        // result activity starts.
        openInStudio(activity, outputFilePath);
        activity.startActivityForResult(backIntent, 1000);
    }

    /**
     * Compares canonical paths, which resolves ".." and symlinks. Appending the separator keeps a
     * sibling prefix from matching. Example: with dataDir /data/x, /data/x/cache gives true and
     * /data/x2 gives false. If either path cannot be resolved it returns true, which blocks
     * deletion.
     */
    private static boolean isInsideAppData(Context context, String path) {
        try {
            String target = new File(path).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    public static boolean noThirdPartSession() {
        return VideoEditorApplication.getInstance().thirdPartEditBundle == null;
    }

    /**
     * Same lookup as in ThirdPartCompressHelper: true when at least one default-category activity
     * resolves the action.
     */
    public static boolean hasActivityFor(Context context, String action) {
        final Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo = context.getPackageManager()
            .queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }
}
