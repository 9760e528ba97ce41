/*
 * Stores a language choice as an integer code in the "language_choice" preferences and applies it
 * by setting the locale on the app's Resources configuration. setLanguage maps the code to a
 * Locale, updates the resources and saves the code. applySavedLanguage reads the saved code and
 * passes it back through setLanguage. A separate boolean "flag" lives in the same preferences
 * file. isOtherLanguage checks only the device default locale. Every method that takes a Context
 * does nothing, or returns its default, when that Context is null.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageHelper {

    public static void setLanguage(Context context, int langVal) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        switch (langVal) {
        // Codes: 0 is the device default, 1 English, 2 Simplified Chinese and 3 Arabic. Any other
        // value, for example 7, also falls back to the device default, but it is still saved as 7.
        case 0:
            configuration.locale = Locale.getDefault();
            break;
        case 1:
            configuration.locale = Locale.ENGLISH;
            break;
        case 2:
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
            break;
        case 3:
            configuration.locale = new Locale("ar");
            break;
        default:
            configuration.locale = Locale.getDefault();
            break;
        }
        resources.updateConfiguration(configuration, metrics);
        // Because the code is saved on every call, applySavedLanguage writes back the same value
        // it just read.
        saveLanguage(context, langVal);
    }

    public static void applySavedLanguage(Context context) {
        if (context != null) {
            setLanguage(context, getSavedLanguage(context));
        }
    }

    public static int getSavedLanguage(Context context) {
        int ret = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("language_choice", Context.MODE_PRIVATE);
            // Until a choice has been saved, the stored code reads as 0, which means the device
            // default.
            ret = sp.getInt("id", 0);
        }
        return ret;
    }

    public static void saveLanguage(Context context, int langVal) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("language_choice", Context.MODE_PRIVATE);
            // commit writes to disk synchronously before returning, and its boolean result is
            // ignored.
            sp.edit().putInt("id", langVal).commit();
        }
    }

    public static boolean isLanguageFlagSet(Context context) {
        boolean ret = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("language_choice", Context.MODE_PRIVATE);
            ret = sp.getBoolean("flag", false);
        }
        return ret;
    }

    public static void setLanguageFlag(Context context, boolean value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("language_choice", Context.MODE_PRIVATE);
            sp.edit().putBoolean("flag", value).commit();
        }
    }

    public static boolean isOtherLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Returns true for any device language other than Chinese or English. For example, "ar"
        // gives true and "en" gives false.
        if(!language.equalsIgnoreCase("zh")&&!language.equalsIgnoreCase("en")){
            return true;
        }
        return false;
    }
}
