/*
 * Stateless checks on a companion compression app. One reports whether its package is installed.
 * The other reports whether it is too old, judged by its version code and by whether any activity
 * answers the convert-result action.
 */
package com.jalvomex.editor.slideshow.entity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

import java.util.List;

public class ThirdPartCompressHelper {

    public static boolean isCompressAppInstalled(Context context) {
        return VideoEditorApplication.isPackageInstalled(context, "com.jalvomex.editor.videocompress");
    }

    /**
     * Reports outdated when no activity resolves the convert-result action or when the installed
     * version code is below 4; either condition alone is enough.
     */
    public static boolean isCompressAppOutdated(Context context) {
        int installed = DeviceInfo.getPackageVersionCode(context, "com.jalvomex.editor.videocompress");
        int required = 4;
        return !hasActivityFor(context, "com.jalvomex.editor.slideshow.param.action.THIRD_PART_CONVERT_RESULT")
            || installed < required;
    }

    /**
     * Resolves the implicit action against all installed apps with MATCH_DEFAULT_ONLY, so only
     * activities that accept the default category count; an empty list gives false.
     */
    public static boolean hasActivityFor(Context context, String action) {
        final Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo = context.getPackageManager()
            .queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

}
