/*
 * Keeps the app's settings, tip counters and feature flags in the "VideoEditor" SharedPreferences
 * file (private mode), plus a few read-only values loaded once from a bundled properties resource.
 * Most typed getters and setters go through getPrefString and setPrefString, so booleans and ints
 * are stored as text, an unset key reads as "", and each getter picks its own default for that
 * case. Setters write with a synchronous commit and return true unless an exception was thrown,
 * while getters catch parse errors and fall back to a default. The shouldShow methods both read
 * and advance a counter, so every call changes what the next call returns. A few keys (the rate
 * control id, so_check_disabled, the theme and transition markers, storage_info_sd_card) use
 * native int or boolean types instead and must be read through the matching typed helper.
 */
package com.jalvomex.editor.slideshow.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.util.FileUtil;

import java.io.InputStreamReader;
import java.util.Properties;

public class AppPrefs {
    /**
     * Filled once by the static block below; if the resource can't be opened or parsed, the
     * exception is printed and the table stays empty, so getProperty returns null and the account
     * getters return "".
     */
    private static Properties properties = new Properties();
    /**
     * Key of the one int-typed setting written through putPrefInt, so it must be read with
     * getPrefInt rather than through the string helpers.
     */
    private static String rateControlKey = "video_rate_control_id";
    static {
        try {
            // The resource is looked up on the class path and read as UTF-8 text so non-ASCII
            // values load correctly.
            InputStreamReader reader = new InputStreamReader(AppPrefs.class.getResourceAsStream("/videoeditor.properties"), "UTF-8");
            properties.load(reader);
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null for any name absent from the properties resource, unlike the account getters
     * below, which supply "".
     */
    public static String getProperty(String propName) {
        return properties.getProperty(propName);
    }

    /**
     * Supplies "" instead of null when the resource or key is missing, so callers can compare the
     * result without a null check.
     */
    public static String getQqsAccount() {
        return properties.getProperty("account_qqs", "");
    }

    public static String getQqs2Account() {
        return properties.getProperty("account_qqs2", "");
    }

    public static String getWechatAccount() {
        return properties.getProperty("account_wechat", "");
    }

    /**
     * Stores the flag as the text "true" or "false"; isSharedToFacebook parses it back.
     */
    public static boolean setSharedToFacebook(Context context, boolean value) {
        return setPrefString(context, "shared_to_facebook_flag", value+"");
    }

    public static boolean isSharedToFacebook(Context context) {
        boolean ret = false;
        try {
            String valueFlag = getPrefString(context, "shared_to_facebook_flag");
            // parseBoolean is true only for "true" in any letter case, so an unset key ("") or any
            // other text reads as false.
            ret = Boolean.parseBoolean(valueFlag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns true on the first two calls and false after that, counting shows under
     * "camera_music_video_tip". Trace: unset gives count 0, returns true and stores "1"; next call
     * 1 gives true and stores "2"; then 2 fails the test and nothing is written.
     */
    public static boolean shouldShowCameraMusicVideoTip(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "camera_music_video_tip");
            // The empty check skips parsing an unset key; non-numeric text throws, the empty catch
            // leaves count at 0, and the tip then shows and the key is overwritten with "1".
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        Logger.logInfo("Prefs", "pop count=" + count);
        // The limit of 2 is the number of times the tip is shown before the counter stops
        // advancing.
        if (count < 2) ret = true;
        if (ret) {
            count++;
            // The counter is written only when the tip is shown, so it never grows past the limit
            // and the key stays small.
            setPrefString(context, "camera_music_video_tip", count + "");
        }
        return ret;
    }

    /**
     * Decides on every fifth call whether to ask for an evaluation after export. Trace: unset
     * stores 0 and returns true; later calls store 1, 2, 3, 4 and return false, then 5 returns
     * true, then 6 to 9 false and 10 true. A stored -1 turns the tip off for good and is never
     * incremented.
     */
    public static boolean shouldShowExportEvaluateTip(Context context) {
        // Starts true, so an unset key or unparseable text that throws before ret is reassigned
        // still shows the tip.
        boolean ret = true;
        try {
            String valueStr = getPrefString(context, "export_evaluate_tips");
            if ("".equals(valueStr)) {
                // The first call ever seeds the counter at 0 and shows the tip, so later calls
                // count up from there.
                setExportEvaluateTips(context, 0);
            } else {
                int value = Integer.parseInt(valueStr);
                // -1 is the off value that callers can store through setExportEvaluateTips; it is
                // checked before incrementing so it stays -1.
                if (value == -1) {
                    ret = false;
                } else {
                    value++;
                    setExportEvaluateTips(context, value);
                    // Returns true whenever the new count is a multiple of 5.
                    ret = (value % 5 == 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes the raw counter used by shouldShowExportEvaluateTip; passing -1 stops that tip,
     * passing 0 restarts the five-call cycle.
     */
    public static boolean setExportEvaluateTips(Context context, int value) {
        return setPrefString(context, "export_evaluate_tips", value+"");
    }

    /**
     * The key carries the camera id as a suffix, so each camera keeps its own choice; for cameraId
     * 1 the key is "capture_select_video_dpi1". Returns "" when nothing was chosen yet.
     */
    public static String getCaptureSelectVideoDpi(Context context, int cameraId) {
        String dpi = "";
        try {
            dpi = getPrefString(context, "capture_select_video_dpi"+cameraId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dpi;
    }

    /**
     * Must be called with the same cameraId later passed to getCaptureSelectVideoDpi, since the id
     * is part of the key.
     */
    public static boolean setCaptureSelectVideoDpi(Context context, String value, int cameraId) {
        return setPrefString(context, "capture_select_video_dpi"+cameraId, value);
    }

    /**
     * Same per-camera key scheme as the video resolution, under "capture_select_photo_dpi" plus
     * the camera id; "" when unset.
     */
    public static String getCaptureSelectPhotoDpi(Context context, int cameraId) {
        String dpi = "";
        try {
            dpi = getPrefString(context, "capture_select_photo_dpi"+cameraId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dpi;
    }

    public static boolean setCaptureSelectPhotoDpi(Context context, String value, int cameraId) {
        return setPrefString(context, "capture_select_photo_dpi"+cameraId, value);
    }

    /**
     * Shows the image-duration tip on the first two calls only, with the same counting steps as
     * shouldShowCameraMusicVideoTip under its own key.
     */
    public static boolean shouldShowClickToSetImageDuration(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "click_to_set_image_duration_flag");
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        Logger.logInfo("Prefs", "pop count=" + count);
        if (count < 2) ret = true;
        if (ret) {
            count++;
            setPrefString(context, "click_to_set_image_duration_flag", count + "");
        }
        return ret;
    }

    /**
     * Two-show limit for the clip speed preview tip; each true result advances the stored count by
     * one.
     */
    public static boolean shouldShowEditorClipVideoSpeedPreviewTip(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "editor_clip_show_video_speed_preview_tip_flag");
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        Logger.logInfo("Prefs", "pop count=" + count);
        if (count < 2) ret = true;
        if (ret) {
            count++;
            setPrefString(context, "editor_clip_show_video_speed_preview_tip_flag", count + "");
        }
        return ret;
    }

    /**
     * Two-show limit for the mute tip; once the stored count reaches 2 no further writes happen.
     */
    public static boolean shouldShowClickToVideoMuteTip(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "click_to_video_mute_flag");
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        Logger.logInfo("Prefs", "pop count=" + count);
        if (count < 2) ret = true;
        if (ret) {
            count++;
            setPrefString(context, "click_to_video_mute_flag", count + "");
        }
        return ret;
    }

    /**
     * Two-show limit for the long-touch move tip, counted under
     * "long_touch_to_move_position_flag".
     */
    public static boolean shouldShowLongTouchToMovePositionTip(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "long_touch_to_move_position_flag");
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        Logger.logInfo("Prefs", "pop count=" + count);
        if (count < 2) ret = true;
        if (ret) {
            count++;
            setPrefString(context, "long_touch_to_move_position_flag", count + "");
        }
        return ret;
    }

    /**
     * Unlike the tips above, the limit here is 1: the first call returns true and stores "1", and
     * every later call returns false.
     */
    public static boolean shouldShowConfigFilterSelectClipTip(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "config_filter_select_a_clip_flag");
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        Logger.logInfo("Prefs", "pop count=" + count);
        if (count < 1) ret = true;
        if (ret) {
            count++;
            setPrefString(context, "config_filter_select_a_clip_flag", count + "");
        }
        return ret;
    }

    /**
     * Same two-show counter as the other tips, but without the log line.
     */
    public static boolean shouldShowPreviewTrimAddDragAxisTip(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "preview_trim_add_drag_axis_flag");
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        if (count < 2) ret = true;
        if (ret) {
            count++;
            setPrefString(context, "preview_trim_add_drag_axis_flag", count + "");
        }
        return ret;
    }

    /**
     * Compares the app's current versionCode with the one stored under "show_guide_flag". On the
     * first call of a version the two differ, so the new code is stored and false is returned;
     * later calls of the same version find a match and return true.
     */
    public static boolean shouldShowGuide(Context context) {
        boolean viewed = false;
        try {
            PackageManager manager = context.getPackageManager();
            // Package lookup failures land in the catch, leaving the result false and the stored
            // version unchanged.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;

            String versionCodeStored = getPrefString(context, "show_guide_flag");
            // The int code is turned into text before comparing, because the key is stored through
            // the string helpers.
            if (("" + versionCode).equals(versionCodeStored)) {
                viewed = true;
            } else {
                setPrefString(context, "show_guide_flag", versionCode + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return viewed;
    }

    /**
     * One flag per position, with the position appended to the key, for example
     * "is_save_music_theme_raw_flag3".
     */
    public static boolean setSaveMusicThemeRaw(Context context, boolean value, int position) {
        return setPrefString(context, "is_save_music_theme_raw_flag"+position, value+"");
    }

    /**
     * False when the position's key is unset or holds anything but "true".
     */
    public static boolean isSaveMusicThemeRaw(Context context, int position) {
        boolean ret = false;
        try {
            String val = getPrefString(context, "is_save_music_theme_raw_flag"+position);
            if (!val.equals("")) {
                ret = Boolean.parseBoolean(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Stored as decimal text; getSquareModeChoose parses it back.
     */
    public static boolean setSquareModeChoose(Context context, int value) {
        return setPrefString(context, "square_mode_choose_flag", value+"");
    }

    /**
     * Returns 0 when unset or when the stored text isn't a valid int, since the
     * NumberFormatException is caught.
     */
    public static int getSquareModeChoose(Context context) {
        int ret = 0;
        try {
            String val = getPrefString(context, "square_mode_choose_flag");
            if (val!= null && !val.equals("")) {
                // Integer.valueOf boxes the value, which is unboxed into the int result.
                ret = Integer.valueOf(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns 0 for an unset or non-numeric value, the same pattern as getSquareModeChoose.
     */
    public static int getTrimVideoWay(Context context) {
        int ret = 0;
        try {
            String val = getPrefString(context, "trim_video_way");
            if (val!= null && !val.equals("")) {
                ret = Integer.valueOf(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static boolean setTrimVideoWay(Context context, int value) {
        return setPrefString(context, "trim_video_way", value+"");
    }

    /**
     * Unlike the getters above, the default comes from the caller and is returned when the key is
     * unset or unparseable.
     */
    public static int getExportType(Context context, int defValue) {
        int ret = defValue;
        try {
            String val = getPrefString(context, "export_type");
            if (val!= null && !val.equals("")) {
                ret = Integer.valueOf(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static boolean setExportType(Context context, int value) {
        return setPrefString(context, "export_type", value+"");
    }

    /**
     * Pairs with getOutputBackgroundType, which parses this text back and takes a caller default.
     */
    public static boolean setOutputBackgroundType(Context context, int value) {
        return setPrefString(context, "output_background_type", value+"");
    }

    public static int getOutputBackgroundType(Context context, int defValue) {
        int ret = defValue;
        try {
            String val = getPrefString(context, "output_background_type");
            if (val!= null && !val.equals("")) {
                ret = Integer.valueOf(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Stores an int flag as text; getForeBgExportCheck returns the caller's default until this has
     * been called.
     */
    public static boolean setForeBgExportCheck(Context context, int value) {
        return setPrefString(context, "fore_bg_export_check_flag", value+"");
    }

    public static int getForeBgExportCheck(Context context, int defValue) {
        int ret = defValue;
        try {
            String val = getPrefString(context, "fore_bg_export_check_flag");
            if (val!= null && !val.equals("")) {
                ret = Integer.valueOf(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Falls back to defValue for an unset key or non-numeric text.
     */
    public static int getVideoDecRgb24OrRgb565Check(Context context, int defValue) {
        int ret = defValue;
        try {
            String val = getPrefString(context, "video_dec_rgb24_or_rgb565_check_flag");
            if (val!= null && !val.equals("")) {
                ret = Integer.valueOf(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static boolean setVideoDecRgb24OrRgb565Check(Context context, int value) {
        return setPrefString(context, "video_dec_rgb24_or_rgb565_check_flag", value+"");
    }

    /**
     * Pairs with getOutputPathType under the "output_path_type" key.
     */
    public static boolean setOutputPathType(Context context, int value) {
        return setPrefString(context, "output_path_type", value+"");
    }

    public static int getOutputPathType(Context context, int defValue) {
        int ret = defValue;
        try {
            String val = getPrefString(context, "output_path_type");
            if (val!= null && !val.equals("")) {
                ret = Integer.valueOf(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Stored as text; getVideoBackground parses it and uses the caller's default when absent.
     */
    public static boolean setVideoBackground(Context context, int value) {
        return setPrefString(context, "video_background", value+"");
    }

    public static int getVideoBackground(Context context, int defValue) {
        int ret = defValue;
        try {
            String val = getPrefString(context, "video_background");
            if (val!= null && !val.equals("")) {
                ret = Integer.valueOf(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static boolean setWatermarkOpenTheme3d(Context context, int value) {
        return setPrefString(context, "watermark_open_theme3d_flag", value+"");
    }

    /**
     * Returns 0 when the flag was never set or can't be parsed.
     */
    public static int getWatermarkOpenTheme3d(Context context) {
        int ret = 0;
        try {
            String val = getPrefString(context, "watermark_open_theme3d_flag");
            if (val!= null && !val.equals("")) {
                ret = Integer.valueOf(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Storing false is what hides the tip; shouldShowNewTextV2Tip treats an unset key as true.
     */
    public static boolean setNewTextV2Tip(Context context, boolean value) {
        return setPrefString(context, "set_new_text_v2_tip_flag", value+"");
    }

    public static boolean shouldShowNewTextV2Tip(Context context) {
        // Defaults to true so the tip shows until setNewTextV2Tip stores false.
        boolean ret = true;
        try {
            String val = getPrefString(context, "set_new_text_v2_tip_flag");
            if (val!= null && !val.equals("")) {
                ret = Boolean.parseBoolean(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Paired with shouldShowHomeMaterialTip, which shows the tip until false is stored here.
     */
    public static boolean setHomeMaterialTip(Context context, boolean value) {
        return setPrefString(context, "set_home_material_tip_flag", value+"");
    }

    public static boolean shouldShowHomeMaterialTip(Context context) {
        boolean ret = true;
        try {
            String val = getPrefString(context, "set_home_material_tip_flag");
            if (val!= null && !val.equals("")) {
                ret = Boolean.parseBoolean(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static boolean setThemeRecommendMaterialList(Context context, String value) {
        // A null list is normalised to "" before storing, so the stored value is always text.
        if (value == null) value = "";
        return setPrefString(context, "theme_recommend_material_list_str", value);
    }

    /**
     * Returns the stored text, or "" when nothing was saved, since getPrefString supplies "" for
     * an unset key.
     */
    public static String getThemeRecommendMaterialList(Context context) {
        String val = null;
        try {
            val = getPrefString(context, "theme_recommend_material_list_str");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }

    /**
     * Same null-to-"" normalisation as the theme list, under its own key.
     */
    public static boolean setFxRecommendMaterialList(Context context, String value) {
        if (value == null) value = "";
        return setPrefString(context, "fx_recommend_material_list_str", value);
    }

    /**
     * Returns "" when no list has been saved yet.
     */
    public static String getFxRecommendMaterialList(Context context) {
        String val = null;
        try {
            val = getPrefString(context, "fx_recommend_material_list_str");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }

    /**
     * Writes the contest tab tip flag as "true" or "false" text.
     */
    public static boolean setHomeContestTabTip(Context context, boolean value) {
        return setPrefString(context, "set_home_contest_tab_tip_flag", value+"");
    }

    public static boolean setPushMessage(Context context, boolean value) {
        return setPrefString(context, "set_push_message_flag", value+"");
    }

    /**
     * Push messages count as enabled until a value is stored; after that only text equal to
     * "true", ignoring case, keeps them on.
     */
    public static boolean isPushMessageEnabled(Context context) {
        boolean ret = true;
        try {
            String valStr = getPrefString(context, "set_push_message_flag");
            if (!"".equals(valStr)) {
                ret = Boolean.parseBoolean(valStr);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static boolean setWeshareWifi(Context context, boolean value) {
        return setPrefString(context, "set_weshare_wifi_flag", value+"");
    }

    /**
     * Defaults to true for an unset key, like isPushMessageEnabled.
     */
    public static boolean isWeshareWifi(Context context) {
        boolean ret = true;
        try {
            String valStr = getPrefString(context, "set_weshare_wifi_flag");
            if (!"".equals(valStr)) {
                ret = Boolean.parseBoolean(valStr);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static boolean setVideoHwEncodeEnable(Context context, boolean value) {
        return setPrefString(context, "set_video_hw_encode_enable_flag", value+"");
    }

    /**
     * Hardware encoding counts as enabled until setVideoHwEncodeEnable stores something other than
     * "true".
     */
    public static boolean isVideoHwEncodeEnable(Context context) {
        boolean ret = true;
        try {
            String valStr = getPrefString(context, "set_video_hw_encode_enable_flag");
            if (!"".equals(valStr)) {
                ret = Boolean.parseBoolean(valStr);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * The value is stored as given, with no conversion, so callers choose the text form.
     */
    public static boolean setAppRunning(Context context, String value) {
        return setPrefString(context, "set_app_runing_flag", value);
    }

    /**
     * Returns the raw stored text; getPrefString gives "" for an unset key, and the "false" start
     * value is kept only if that call returns null.
     */
    public static String getAppRunning(Context context) {
        String ret = "false";
        try {
            String valStr = getPrefString(context, "set_app_runing_flag");
            if (valStr != null) {
                ret = valStr;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Stores the sort type as decimal text.
     */
    public static boolean setSortType(Context context, int type) {
        return setPrefString(context, "sort_type", type+"");
    }

    /**
     * 0 when unset or when the stored text is not a valid int.
     */
    public static int getSortType(Context context) {
        int type = 0;
        try {
            String val = getPrefString(context, "sort_type");
            if (val != null && !val.equals("")) type = Integer.parseInt(val);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return type;
    }

    /**
     * Only NumberFormatException is caught here; getPrefString handles preference errors itself
     * and returns "".
     */
    public static int getPhotoOption(Context context) {
        int ret = 0;
        try {
            String value = getPrefString(context, "set_photo_option");
            if (value!= null && !value.equals("")) {
                ret = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The stored number is what getPhotoOption parses back.
     */
    public static boolean setPhotoOption(Context context, int headPosition) {
        return setPrefString(context, "set_photo_option", headPosition+"");
    }

    /**
     * Written as text; getExportQuality reads it back with a caller default.
     */
    public static boolean setQualityOption(Context context, int headPosition) {
        return setPrefString(context, "set_quality_option", headPosition+"");
    }

    /** The export quality that setQualityOption keeps; defValue while none is set. */
    public static int getExportQuality(Context context, int defValue) {
        try {
            String value = getPrefString(context, "set_quality_option");
            if (value != null && !value.equals("")) {
                // Non-numeric text throws, and the catch falls through to return defValue.
                return Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /** True once per version: the first call shows the theme title guide and records it. */
    public static boolean canShowTitleGuide(Context context) {
        String version = "";
        try {
            // If the package lookup throws, version stays "" and that text is compared with and
            // stored under the key.
            version = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (version.equals(getPrefString(context, "show_title_guide_flag"))) {
            return false;
        }
        // Recording the version before returning true is what makes every later call in the same
        // version return false.
        setPrefString(context, "show_title_guide_flag", version);
        return true;
    }

    /** The check of the codec library's download is switched off. */
    public static boolean isSoCheckDisabled(Context context) {
        // Read as a native boolean, so the key must be written with setPrefBoolean; an unset key
        // reads as false.
        return getPrefBoolean(context, "so_check_disabled");
    }

    /**
     * Native boolean read; false until a true value is stored under "theme_marker_viewed".
     */
    public static boolean isThemeMarkerViewed(Context context) {
        return getPrefBoolean(context, "theme_marker_viewed");
    }

    public static boolean isTransMarkerViewed(Context context) {
        return getPrefBoolean(context, "trans_marker_viewed");
    }

    /** Keeps the storage description (and whether it is the SD card's) of the chosen output path. */
    public static boolean saveStorageInfo(Context context, boolean sdCard, String info) {
        // The && means "storage_info" is written only after the SD card flag is written without
        // error, and the result is false if either write fails.
        return setPrefBoolean(context, "storage_info_sd_card", sdCard) && setPrefString(context, "storage_info", info);
    }

    /**
     * Reads a native int, returning defValue when the key is unset or when getting it throws, for
     * example if the key holds a value of another type.
     */
    public static int getPrefInt(Context context, String key, int defValue) {
        int ret = defValue;
        try {
            SharedPreferences preferences = context.getSharedPreferences("VideoEditor",
                    Context.MODE_PRIVATE);
            // getInt throws ClassCastException if the key holds a string, which the catch turns
            // into defValue.
            ret = preferences.getInt(key, defValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * commit writes synchronously on the caller's thread; true here means no exception was thrown,
     * the boolean from commit is not checked.
     */
    public static boolean putPrefInt(Context context, String key, int value) {
        boolean ret = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("VideoEditor",
                    Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.commit();
            ret = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * 0 when unset or when the key holds another type.
     */
    public static long getPrefLong(Context context, String key) {
        long value = 0;
        try {
            SharedPreferences preferences = context.getSharedPreferences("VideoEditor",
                    Context.MODE_PRIVATE);
            value = preferences.getLong(key, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Synchronous commit like the other setters; true only reflects that no exception occurred.
     */
    public static boolean setPrefLong(Context context, String key, long value) {
        boolean ret = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("VideoEditor",
                    Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.commit();
            ret = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Central read used by almost every getter: "" for an unset key, and "" as well when reading
     * throws, such as when the key holds a non-string value.
     */
    public static String getPrefString(Context context, String key) {
        String value = "";
        try {
            SharedPreferences preferences = context.getSharedPreferences("VideoEditor",
                    Context.MODE_PRIVATE);
            value = preferences.getString(key, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Central write used by almost every setter; each call opens an editor, puts one value and
     * commits it, so a group of settings is written as separate commits.
     */
    public static boolean setPrefString(Context context, String key, String value) {
        boolean ret = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("VideoEditor",
                    Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
            ret = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Stores a native boolean, which only getPrefBoolean can read back; getPrefString on the same
     * key would return "".
     */
    public static boolean setPrefBoolean(Context context, String key, boolean value) {
        boolean ret = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("VideoEditor",
                    Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
            ret = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Stores the flag as "true" or "false" text under "draft_box_json_up_flag".
     */
    public static boolean setDraftBoxJsonUp(Context context, boolean isMain) {
        return setPrefString(context, "draft_box_json_up_flag", isMain+"");
    }

    /**
     * Defaults to true until a value has been stored.
     */
    public static boolean isDraftBoxJsonUp(Context context) {
        boolean ret = true;
        try {
            String val = getPrefString(context, "draft_box_json_up_flag");
            if (val != null && !val.equals("")) {
                ret = Boolean.parseBoolean(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Defaults to false; only stored text equal to "true", ignoring case, turns it on.
     */
    public static boolean isUnlockerAd(Context context) {
        boolean ret = false;
        try {
            String val = getPrefString(context, "unlocker_ad_flag");
            if (val != null && !"".equals(val)) {
                ret = Boolean.parseBoolean(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * When the key is unset, seeds it from the int in the ".lup.dat" file in the databases
     * directory: 1 is stored if the file holds 1, otherwise 0. That first call still returns 0,
     * since value is not updated; later calls return the seeded value.
     */
    public static int getLiteUnlockerPro(Context context) {
        int value = 0;
        try {
            String val = getPrefString(context, "lite_unlocker_pro_flag");
            if (val != null && !"".equals(val)) {
                value = Integer.parseInt(val);
            } else {
                // FileUtil.readIntFromFile and FileManager.getDatabasesDir supply the fallback;
                // anything they throw lands in the catch and leaves the key unset.
                if (FileUtil.readIntFromFile(FileManager.getDatabasesDir() + ".lup.dat") == 1) {
                    setLiteUnlockerPro(context, 1);
                } else {
                    setLiteUnlockerPro(context, 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    public static boolean setLiteUnlockerPro(Context context, int value) {
        return setPrefString(context, "lite_unlocker_pro_flag", value+"");
    }

    /**
     * One flag per position, with the position appended to the key name.
     */
    public static boolean setSettingUpdateVerMain(Context context, int position, boolean value) {
        return setPrefString(context, "setting_update_ver_main"+position, value+"");
    }

    /**
     * True for a position whose key has never been set.
     */
    public static boolean isSettingUpdateVerMain(Context context, int position) {
        boolean ret = true;
        try {
            String valStr = getPrefString(context, "setting_update_ver_main"+position);
            if (valStr != null && !valStr.equals("")) {
                ret = Boolean.parseBoolean(valStr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Per-position flag, keyed as "main_profun_and_changelog" plus the position.
     */
    public static boolean setMainProfunAndChangelog(Context context, int position, boolean value) {
        return setPrefString(context, "main_profun_and_changelog"+position, value+"");
    }

    /**
     * Defaults to true per position until a value is stored.
     */
    public static boolean isMainProfunAndChangelog(Context context, int position) {
        boolean ret = true;
        try {
            String valStr = getPrefString(context, "main_profun_and_changelog"+position);
            if (valStr != null && !valStr.equals("")) {
                ret = Boolean.parseBoolean(valStr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * False when the key is unset, holds a non-boolean, or reading throws.
     */
    public static boolean getPrefBoolean(Context context, String key) {
        boolean ret = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("VideoEditor",
                    Context.MODE_PRIVATE);
            ret = preferences.getBoolean(key, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns 0 when unset or not a valid int.
     */
    public static int getFfSpeed(Context context) {
        int ret = 0;
        try {
            String value = getPrefString(context, "set_ff_speed");
            if (value!= null && !value.equals("")) {
                ret = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean setFfSpeed(Context context, int ffSpeed) {
        return setPrefString(context, "set_ff_speed", ffSpeed+"");
    }

    /**
     * The value is stored as given; a null argument goes straight to putString.
     */
    public static boolean setSelfExportSizeTestValue(Context context, String value) {
        return setPrefString(context, "self_export_size_test_value", value);
    }

    /**
     * "" when nothing has been stored.
     */
    public static String getSelfExportSizeTestValue(Context context) {
        String value = null;
        try {
            value = getPrefString(context, "self_export_size_test_value");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Written here as text under "export_float_unallow_tips".
     */
    public static boolean setExportFloatUnallowTips(Context context, int value) {
        return setPrefString(context, "export_float_unallow_tips", value+"");
    }

    /**
     * Opposite timing to the evaluate tip: the first call stores 0 and returns false, calls that
     * store 1 to 4 return false, and from the call storing 5 onward every call returns true while
     * the counter keeps growing. A stored -1 turns the tip off for good.
     */
    public static boolean shouldShowBackgroundExportTips(Context context) {
        boolean ret = false;
        try {
            String valueStr = getPrefString(context, "background_export_tips");
            if ("".equals(valueStr)) {
                setBackgroundExportTips(context, 0);
            } else {
                int value = Integer.parseInt(valueStr);
                if (value != -1) {
                    value++;
                    setBackgroundExportTips(context, value);
                    // Uses >= rather than a modulus, so once the count reaches 5 the tip shows on
                    // every later call.
                    ret = (value >= 5);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Storing -1 here stops shouldShowBackgroundExportTips from counting or showing.
     */
    public static boolean setBackgroundExportTips(Context context, int value) {
        return setPrefString(context, "background_export_tips", value+"");
    }

    /**
     * Each task flag is false until "true" is stored for it.
     */
    public static boolean isBeproActivateTask(Context context) {
        boolean _value = false;
        try {
            String valueStr = getPrefString(context, "bepro_activate_task");
            if (!"".equals(valueStr)) {
                _value = Boolean.parseBoolean(valueStr);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return _value;
    }

    public static boolean setBeproActivateTask(Context context, boolean value) {
        return setPrefString(context, "bepro_activate_task", value+"");
    }

    public static boolean isBeproLearnEditingSkillTask(Context context) {
        boolean _value = false;
        try {
            String valueStr = getPrefString(context, "bepro_learn_editing_skill_task");
            if (!"".equals(valueStr)) {
                _value = Boolean.parseBoolean(valueStr);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return _value;
    }

    public static boolean setBeproLearnEditingSkillTask(Context context, boolean value) {
        return setPrefString(context, "bepro_learn_editing_skill_task", value+"");
    }

    /**
     * One flag per subtask position, keyed as "bepro_learn_editing_skill_subtask_" plus the
     * position.
     */
    public static boolean isBeproLearnEditingSkillSubtask(Context context, int position) {
        boolean _value = false;
        try {
            String valueStr = getPrefString(context, "bepro_learn_editing_skill_subtask_"+position);
            if (!"".equals(valueStr)) {
                _value = Boolean.parseBoolean(valueStr);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return _value;
    }

    /**
     * Position must match the one later passed to isBeproLearnEditingSkillSubtask, since it forms
     * the key.
     */
    public static boolean setBeproLearnEditingSkillSubtask(Context context, boolean value, int position) {
        return setPrefString(context, "bepro_learn_editing_skill_subtask_"+position, value+"");
    }

    /**
     * False until setBeproFollowFacebookTask stores true.
     */
    public static boolean isBeproFollowFacebookTask(Context context) {
        boolean _value = false;
        try {
            String valueStr = getPrefString(context, "bepro_follow_facebook_task");
            if (!"".equals(valueStr)) {
                _value = Boolean.parseBoolean(valueStr);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return _value;
    }

    public static boolean setBeproFollowFacebookTask(Context context, boolean value) {
        return setPrefString(context, "bepro_follow_facebook_task", value+"");
    }

    /**
     * False when unset or holding anything but "true".
     */
    public static boolean isBeproSharedToFriendTask(Context context) {
        boolean _value = false;
        try {
            String valueStr = getPrefString(context, "bepro_shared_to_friend_task");
            if (!"".equals(valueStr)) {
                _value = Boolean.parseBoolean(valueStr);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return _value;
    }

    public static boolean setBeproSharedToFriendTask(Context context, boolean value) {
        return setPrefString(context, "bepro_shared_to_friend_task", value+"");
    }

    /**
     * Same text-boolean pattern as the other task flags, defaulting to false.
     */
    public static boolean isBeproWatchVideoAdsTask(Context context) {
        boolean _value = false;
        try {
            String valueStr = getPrefString(context, "bepro_watch_video_ads_task");
            if (!"".equals(valueStr)) {
                _value = Boolean.parseBoolean(valueStr);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return _value;
    }

    public static boolean setBeproWatchVideoAdsTask(Context context, boolean value) {
        return setPrefString(context, "bepro_watch_video_ads_task", value+"");
    }

    /**
     * False until a value of "true" is stored.
     */
    public static boolean isNewThemeDownload(Context context) {
        boolean _value = false;
        try {
            String valueStr = getPrefString(context, "new_theme_download");
            if (!"".equals(valueStr)) {
                _value = Boolean.parseBoolean(valueStr);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return _value;
    }

    public static boolean setNewThemeDownload(Context context, boolean value) {
        return setPrefString(context, "new_theme_download", value+"");
    }

    /**
     * False until setNewMultiMusic stores true.
     */
    public static boolean isNewMultiMusic(Context context) {
        boolean _value = false;
        try {
            String valueStr = getPrefString(context, "new_multi_music");
            if (!"".equals(valueStr)) {
                _value = Boolean.parseBoolean(valueStr);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return _value;
    }

    public static boolean setNewMultiMusic(Context context, boolean value) {
        return setPrefString(context, "new_multi_music", value+"");
    }

    public static boolean setHwEncoderSuccessful(Context context, boolean value) {
        return setPrefString(context, "hw_encoder_successful", value+"");
    }

    /**
     * Unset reads as false, since parseBoolean("") is false.
     */
    public static boolean isHwEncoderSuccessful(Context context) {
        boolean ret = false;
        try {
            String val = getPrefString(context, "hw_encoder_successful");
            ret = Boolean.parseBoolean(val);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static boolean setHwEncoderErr(Context context, boolean value) {
        return setPrefString(context, "hw_encoder_err", value+"");
    }

    /**
     * False unless "true" has been stored by setHwEncoderErr.
     */
    public static boolean isHwEncoderErr(Context context) {
        boolean ret = false;
        try {
            String value = getPrefString(context, "hw_encoder_err");
            ret = Boolean.parseBoolean(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * 0 when the tip counter is unset or not a valid int.
     */
    public static int getHwEncoderErrTipCounter(Context context) {
        int ret = 0;
        try {
            String value = getPrefString(context, "hw_encoder_err_tip_counter");
            if (value != null && !value.equals("")) {
                ret = Integer.parseInt(value);
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * The reset counter and the tip counter are separate keys, each with its own getter and
     * setter.
     */
    public static boolean setHwEncoderErrResetCounter(Context context, int value) {
        return setPrefString(context, "hw_encoder_err_reset_counter", value+"");
    }

    /**
     * 0 when unset or unparseable.
     */
    public static int getHwEncoderErrResetCounter(Context context) {
        int ret = 0;
        try {
            String value = getPrefString(context, "hw_encoder_err_reset_counter");
            if (value != null && !value.equals("")) {
                ret = Integer.parseInt(value);
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public static boolean setHwEncoderErrTipCounter(Context context, int value) {
        return setPrefString(context, "hw_encoder_err_tip_counter", value+"");
    }

    public static boolean setContinuousLoginRewardsDays(Context context, int value) {
        return setPrefString(context, "continuous_login_rewards_days", value+"");
    }

    /**
     * Parsing happens only for non-empty text; non-numeric text keeps defVal.
     */
    public static int getContinuousLoginRewardsDays(Context context, int defVal) {
        int value = defVal;
        String valueStr = getPrefString(context, "continuous_login_rewards_days");
        if (valueStr != null && valueStr.length() != 0) {
            try {
                value = Integer.parseInt(valueStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return value;
    }

    public static boolean setContinuousLoginRewardsBeginDate(Context context, String value) {
        // Appending "" turns a null argument into the text "null", which is then stored and
        // returned by the getter instead of its default.
        return setPrefString(context, "continuous_login_rewards_begin_date", value + "");
    }

    public static String getContinuousLoginRewardsBeginDate(Context context, String defVal) {
        String value = getPrefString(context, "continuous_login_rewards_begin_date");
        // The caller's default replaces an unset or empty value.
        if (value == null || value.length() == 0) value = defVal;
        return value;
    }

    public static boolean setContinuousLoginRewardsClosePush(Context context, boolean value) {
        return setPrefString(context, "continuous_login_rewards_close_push", value+"");
    }

    /**
     * The parseBoolean result replaces defValue, so an unset key reads as false rather than the
     * default.
     */
    public static boolean isContinuousLoginRewardsClosePush(Context context, boolean defValue) {
        boolean _value = defValue;
        try {
            String valueStr = getPrefString(context, "continuous_login_rewards_close_push");
            _value = Boolean.parseBoolean(valueStr);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return _value;
    }

    public static boolean setContinuousLoginRewardsCloseGivePro(Context context, boolean value) {
        return setPrefString(context, "continuous_login_rewards_close_give_pro_func_state", value+"");
    }

    /**
     * Same as the close-push flag: an unset key reads as false because parseBoolean("") is false.
     */
    public static boolean isContinuousLoginRewardsCloseGivePro(Context context, boolean defValue) {
        boolean _value = defValue;
        try {
            String valueStr = getPrefString(context, "continuous_login_rewards_close_give_pro_func_state");
            _value = Boolean.parseBoolean(valueStr);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return _value;
    }

    /**
     * Returns 0 when the flag is unset or not numeric.
     */
    public static int getFileScanNotificationOpen(Context context) {
        int type = 0;
        try {
            String val = getPrefString(context, "file_scan_notification_open_flag");
            if (val!= null && !val.equals("")) {
                type = Integer.valueOf(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return type;
    }

    public static boolean setFileScanNotificationOpen(Context context, int value) {
        return setPrefString(context, "file_scan_notification_open_flag", value+"");
    }

    public static boolean setFirstRunAppLoginDate(Context context, String value) {
        // A null argument is stored as the text "null" because of the string concatenation.
        return setPrefString(context, "first_run_app_login_date_flag", value + "");
    }

    /**
     * defVal is returned only when the stored text is null or empty.
     */
    public static String getFirstRunAppLoginDate(Context context, String defVal) {
        String value = getPrefString(context, "first_run_app_login_date_flag");
        if (value == null || value.length() == 0) value = defVal;
        return value;
    }

    public static boolean setTimetaskFileScanCurExecDate(Context context, String value) {
        // Same null-to-"null" concatenation as the other date setters.
        return setPrefString(context, "timetask_file_scan_cur_exec_date", value + "");
    }

    public static String getTimetaskFileScanCurExecDate(Context context, String defVal) {
        String value = getPrefString(context, "timetask_file_scan_cur_exec_date");
        if (value == null || value.length() == 0) value = defVal;
        return value;
    }

    /**
     * Native int read through getPrefInt, returning defVal until setRateControlId has been called.
     */
    public static int getRateControlId(Context context, int defVal) {
        return getPrefInt(context, rateControlKey, defVal);
    }

    /**
     * Written as a native int, unlike most settings here.
     */
    public static boolean setRateControlId(Context context, int modeId) {
        return putPrefInt(context, rateControlKey, modeId);
    }

    /**
     * Shows the fast-setting tip on the first call only, storing "1" so every later call returns
     * false.
     */
    public static boolean shouldShowClickFastSettingTip(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "click_fastSetting_with_flag");
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        Logger.logInfo("Prefs", "pop count=" + count);
        if (count < 1) ret = true;
        if (ret) {
            count++;
            setPrefString(context, "click_fastSetting_with_flag", count + "");
        }
        return ret;
    }

    /**
     * Once-only tip: the first call stores "1" and returns true.
     */
    public static boolean shouldShowClickGlobalSettingTip(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "click_globalSetting_with_flag");
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        Logger.logInfo("Prefs", "pop count=" + count);
        if (count < 1) ret = true;
        if (ret) {
            count++;
            setPrefString(context, "click_globalSetting_with_flag", count + "");
        }
        return ret;
    }

    /**
     * Once-only counter for the fullscreen popup tip.
     */
    public static boolean shouldShowEditorThemePopbtnFullscreenTip(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "editor_theme_popbtn_window_fullscreen_flag");
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        Logger.logInfo("Prefs", "pop count=" + count);
        if (count < 1) ret = true;
        if (ret) {
            count++;
            setPrefString(context, "editor_theme_popbtn_window_fullscreen_flag", count + "");
        }
        return ret;
    }

    /**
     * Once-only: true on the first call, false after "1" has been stored.
     */
    public static boolean shouldShowEditorClipPopbtnDurationTip(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "editorclip_popbtn_window_duration_flag");
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        Logger.logInfo("Prefs", "pop count=" + count);
        if (count < 1) ret = true;
        if (ret) {
            count++;
            setPrefString(context, "editorclip_popbtn_window_duration_flag", count + "");
        }
        return ret;
    }

    /**
     * Once-only counter under "editorclip_popbtn_window_trim_flag".
     */
    public static boolean shouldShowEditorClipPopbtnTrimTip(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "editorclip_popbtn_window_trim_flag");
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        Logger.logInfo("Prefs", "pop count=" + count);
        if (count < 1) ret = true;
        if (ret) {
            count++;
            setPrefString(context, "editorclip_popbtn_window_trim_flag", count + "");
        }
        return ret;
    }

    /**
     * Once-only counter for the zoom popup tip.
     */
    public static boolean shouldShowEditorClipPopbtnZoomTip(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "editorclip_popbtn_window_zoom_flag");
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        Logger.logInfo("Prefs", "pop count=" + count);
        if (count < 1) ret = true;
        if (ret) {
            count++;
            setPrefString(context, "editorclip_popbtn_window_zoom_flag", count + "");
        }
        return ret;
    }

    /**
     * Once-only: an unparseable stored value counts as 0, so the tip shows and the key is
     * rewritten to "1".
     */
    public static boolean shouldShowEditorClipPopbtnReverseTip(Context context) {
        boolean ret = false;
        int count = 0;
        try {
            String val = getPrefString(context, "editorclip_popbtn_window_reverse_flag");
            if (!val.equals("")) count = Integer.parseInt(val);
        } catch (Exception ex) {
        }
        Logger.logInfo("Prefs", "pop count=" + count);
        if (count < 1) ret = true;
        if (ret) {
            count++;
            setPrefString(context, "editorclip_popbtn_window_reverse_flag", count + "");
        }
        return ret;
    }

}
