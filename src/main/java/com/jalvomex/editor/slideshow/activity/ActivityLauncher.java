/*
 * Static helpers that build an explicit Intent for a target activity, copy an optional Bundle of
 * extras into it and start it, either plainly or for a result. The named open methods fix the
 * target class and forward to start or startForResult.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {
    public static void start(Context context, Class<? extends Activity> clazz) {
        start(context, clazz, null);
    }

    public static void start(Context context, Class<? extends Activity> clazz, Bundle extras) {
        Intent intent = new Intent(context, clazz);
        // A null Bundle leaves the Intent without extras instead of failing.
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity: it is cast before startActivityForResult, so an application
     * or service context throws ClassCastException. The result comes back to that activity's
     * onActivityResult, where requestCode tells it apart from other results.
     */
    public static void startForResult(Context context, Class<? extends Activity> clazz, Bundle extras, int requestCode) {
        Intent intent = new Intent(context, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    public static void openSettings(Context context) {
        start(context, SettingActivity.class);
    }

    public static void openMaterialCategory(Context context, Bundle extras) {
        start(context, MaterialCategoryActivity.class, extras);
    }

    public static void openMaterialCategoryForResult(Context context, Bundle extras, int requestCode) {
        startForResult(context, MaterialCategoryActivity.class, extras, requestCode);
    }

    public static void openMaterialCategorySettings(Context context, Bundle extras) {
        start(context, MaterialCategorySettingActivity.class, extras);
    }

    public static void openAudioPickerForResult(Context context, Bundle extras, int requestCode) {
        startForResult(context, AudioPickerActivity.class, extras, requestCode);
    }

    public static void openMaterialMusic(Context context, Bundle extras) {
        start(context, MaterialMusicActivity.class, extras);
    }

    public static void openMaterialMusicForResult(Context context, Bundle extras, int requestCode) {
        startForResult(context, MaterialMusicActivity.class, extras, requestCode);
    }

    public static void openMaterialFx(Context context, Bundle extras) {
        start(context, MaterialFxActivity.class, extras);
    }

    public static void openMaterialFxForResult(Context context, Bundle extras, int requestCode) {
        startForResult(context, MaterialFxActivity.class, extras, requestCode);
    }

    /**
     * Although it takes no request code, this launches for a result with code 0, so the context
     * must be an Activity here too.
     */
    public static void openMaterialSounds(Context context, Bundle extras) {
        startForResult(context, MaterialSoundsActivity.class, extras, 0);
    }

    public static void openMaterialSoundsForResult(Context context, Bundle extras, int requestCode) {
        startForResult(context, MaterialSoundsActivity.class, extras, requestCode);
    }
}
