/*
 * Persists small pieces of app state (first-run flags, content version codes, unlock and ad
 * timestamps, badge timing and cached lists) as static get/set pairs over one SharedPreferences
 * file named user_info. The class holds no fields: each method that reads or writes opens the file
 * through the passed Context, setters write one or two keys, and getters read them back with a
 * default that holds until a setter has run. Several setters store a boolean together with
 * System.currentTimeMillis() in one edit, and their readers compare that stamp against a window,
 * so a true flag reads as false once the window has passed. Most writes use commit, a few use
 * apply, and some methods open the file with MODE_PRIVATE while others use MODE_MULTI_PROCESS.
 */
package com.jalvomex.editor.slideshow;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvomex.editor.slideshow.ads.AdTrafficControl;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.xvideostudio.videoeditor.activity.Tools;

/**
 * All members are static and there is no instance state; a caller passes a Context only to reach
 * the user_info file, and calls made through different Contexts of the same app resolve to the
 * same file.
 */
public class UserInfoPrefs {

	/**
	 * isFirst is a boxed Boolean, so passing null throws a NullPointerException when it is unboxed
	 * for putBoolean; commit writes to disk before returning, and the boolean it returns is not
	 * checked here.
	 */
	public static void setAppFirstRun(Context context, Boolean isFirst) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("is_app_first_run_v2", isFirst);
		editor.commit();
	}

	/**
	 * Returns true until setAppFirstRun has stored a value, so a fresh install or cleared app data
	 * reads as a first run.
	 */
	public static Boolean getAppFirstRun(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getBoolean("is_app_first_run_v2", true);
	}

	/**
	 * The key is is_first_run followed by whatever DeviceInfo.getAppVersion returns, so each
	 * distinct returned value gets its own flag; writing false under one value leaves the flag for
	 * any other value unset.
	 */
	public static void setFirstRun(Context context, Boolean isFirst) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("is_first_run"+DeviceInfo.getAppVersion(context), isFirst);
		editor.commit();
	}

	/**
	 * Builds the key the same way as setFirstRun and defaults to true, so once getAppVersion
	 * returns a value that was never written, this reports true again even though an earlier key
	 * holds false.
	 */
	public static Boolean getFirstRun(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getBoolean("is_first_run"+DeviceInfo.getAppVersion(context), true);
	}

	public static void setHomePopBtnWindowFlag(Context context, Boolean value) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("home_popbtn_window_flag", value);
		editor.commit();
	}

	/**
	 * Defaults to true, so the flag reads as set until false has been stored.
	 */
	public static Boolean getHomePopBtnWindowFlag(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getBoolean("home_popbtn_window_flag", true);
	}

	/**
	 * Stores the string under v7_md5 as given; with putString, a null value removes the key, after
	 * which the getter returns its default.
	 */
	public static void setV7Md5(Context context, String md5) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("v7_md5", md5);
		editor.commit();
	}

	/**
	 * Returns an empty string when nothing is stored, so callers cannot tell an unset value from a
	 * stored empty one.
	 */
	public static String getV7Md5(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getString("v7_md5", "");
	}

	public static void setAppAdChannel(Context context, String channel) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("appAdChannel", channel);
		editor.commit();
	}

	/**
	 * Like getV7Md5, an absent key and a stored empty string both come back as "".
	 */
	public static String getAppAdChannel(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getString("appAdChannel", "");
	}

	public static void setFontColorProgress(Context context, int fontColorProgress) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("fontColorProgress", fontColorProgress);
		editor.commit();
		
	}

	/**
	 * Returns 1791 until setFontColorProgress has stored a value.
	 */
	public static int getFontColorProgress(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getInt("fontColorProgress", 1791);
	}

	/**
	 * Each VerCode and CacheCode setter keeps one int under its own key and overwrites it on every
	 * call; values are stored as given, with no check against the previous code.
	 */
	public static void setThemeVerCode(Context context , int verCode) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("themeVerCode", verCode);
		editor.commit();
	}

	/**
	 * Defaults to 0 when unset, so any positive stored code compares greater than an unset one.
	 */
	public static int getThemeVerCode(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getInt("themeVerCode", 0);
	}

	public static void setStickerVerCode(Context context , int verCode) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("stickerVerCode", verCode);
		editor.commit();
	}

	/**
	 * Same pattern as getThemeVerCode, with the stickerVerCode key and a default of 0.
	 */
	public static int getStickerVerCode(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getInt("stickerVerCode", 0);
	}

	public static void setSoundVerCode(Context context , int verCode) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("soundVerCode", verCode);
		editor.commit();
	}

	/**
	 * Reads soundVerCode, defaulting to 0 before the first write.
	 */
	public static int getSoundVerCode(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getInt("soundVerCode", 0);
	}

	public static void setFxVerCode(Context context , int verCode) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("fxVerCode", verCode);
		editor.commit();
	}

	/**
	 * Reads fxVerCode, defaulting to 0 before the first write.
	 */
	public static int getFxVerCode(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getInt("fxVerCode", 0);
	}

	public static void setMusicVerCode(Context context , int verCode) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("musicVerCode", verCode);
		editor.commit();
	}

	/**
	 * Reads musicVerCode, defaulting to 0 before the first write.
	 */
	public static int getMusicVerCode(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getInt("musicVerCode", 0);
	}

	public static void setSubtitleVerCode(Context context , int verCode) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("subtitleVerCode", verCode);
		editor.commit();
	}

	/**
	 * Reads subtitleVerCode, defaulting to 0 before the first write.
	 */
	public static int getSubtitleVerCode(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getInt("subtitleVerCode", 0);
	}

	public static void setMusicCategoryCacheCode(Context context , int verCode) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("musicCategoryCacheCode", verCode);
		editor.commit();
	}

	/**
	 * Defaults to 0; this int is separate from the string stored by setMusicCategoryList and is
	 * not updated by it.
	 */
	public static int getMusicCategoryCacheCode(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getInt("musicCategoryCacheCode", 0);
	}

	public static void setMusicTagCacheCode(Context context , int verCode) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("musicTagCacheCode", verCode);
		editor.commit();
	}

	/**
	 * Defaults to 0; independent of the tag list string stored by setMusicAlltagList.
	 */
	public static int getMusicTagCacheCode(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getInt("musicTagCacheCode", 0);
	}

	public static void setThemeHolidayLock(Context context, Boolean isLock) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("is_theme_holiday_lock", isLock);
		editor.commit();
	}

	public static Boolean getThemeHolidayLock(Context context) {
		return true;
	}

	/**
	 * Writes the flag and MaterialUnLockedTime in one commit, so the stamp is refreshed on every
	 * call, including calls that pass false; isMaterialLocked measures its one-day window from
	 * this stamp.
	 */
	public static void setMaterialLock(Context context, Boolean isLock) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("material_lock", isLock);
		editor.putLong("MaterialUnLockedTime", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * A stored false is returned as is; a stored true is returned only while the stamp written by
	 * setMaterialLock is less than a day old.
	 */
	public static Boolean isMaterialLocked(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Boolean lockFlag = mPreferences.getBoolean("material_lock", false);
		long unLockedTime = mPreferences.getLong("MaterialUnLockedTime", 0);
		if (lockFlag) {
			// 如果解锁时间大于1天,重置为锁定
			if (System.currentTimeMillis() - unLockedTime >= 24 * 60 * 60 * 1000) {
				lockFlag = false;
			}
		}
		return lockFlag;
	}

	/**
	 * Same pairing as setMaterialLock, but with its own keys, so the ad lock and the plain
	 * material lock expire independently.
	 */
	public static void setMaterialLockAd(Context context, Boolean isLock) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("material_lock_ad", isLock);
		editor.putLong("MaterialAdUnLockedAdTime", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Returns a stored true only while MaterialAdUnLockedAdTime is less than seven days old; a
	 * stored false is returned unchanged.
	 */
	public static Boolean isMaterialLockAd(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Boolean lockFlag = mPreferences.getBoolean("material_lock_ad", false);
		long unLockedTime = mPreferences.getLong("MaterialAdUnLockedAdTime", 0);
		if (lockFlag) {
			// 如果解锁时间大于七天,重置为锁定
			if (System.currentTimeMillis() - unLockedTime >= 7 * 24 * 60 * 60 * 1000L) {
				lockFlag = false;
			}
		}
		return lockFlag;
	}

	public static void setShowSolo(Context context, Boolean isSolo) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("is_show_solo", isSolo);
		editor.commit();
	}

	/**
	 * Defaults to false when nothing is stored.
	 */
	public static Boolean getShowSolo(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		return mPreferences.getBoolean("is_show_solo", false);
	}

	public static void setShowMultiTrimNew(Context context, Boolean isNew) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("is_show_multi_trim_new", isNew);
		editor.commit();
	}

	public static Boolean getShowMultiTrimNew(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Defaults to true, so this flag reads as set until setShowMultiTrimNew(false) is stored.
		return mPreferences.getBoolean("is_show_multi_trim_new", true);
	}


	public static void setShowVideoReverseNew(Context context, Boolean isNew) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		// The key is upper case, unlike most keys here; keys are case-sensitive, so it must be
		// read with exactly this spelling.
		editor.putBoolean("IS_SHOW_VIDEO_REVERSE_NEW", isNew);
		editor.commit();
	}

	public static Boolean getShowVideoReverseNew(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Defaults to true until false is stored.
		return mPreferences.getBoolean("IS_SHOW_VIDEO_REVERSE_NEW", true);
	}

	/**
	 * 记录安装时间
	 */
	public static void recordAdInstall(Context context) {
		// Sets isAdInstall and AdInstallTime together; calling again restarts the seven-day window
		// checked by isAdInstallValid and makes isAdInstallTimeEmpty return false.
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("isAdInstall", true);
		editor.putLong("AdInstallTime", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * True only when recordAdInstall has run and its stamp is less than seven days old; in every
	 * other case false.
	 */
	public static boolean isAdInstallValid(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		boolean isAdInstall = mPreferences.getBoolean("isAdInstall", false);
		// 安装时间
		long install_time = mPreferences.getLong("AdInstallTime", 0);
		// 检测安装是否在7天以内
		if (isAdInstall) {
			// 安装时间是否大于7天
			if ((System.currentTimeMillis() - install_time) < 7 * 24 * 60 * 60 * 1000L) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAdInstallTimeEmpty(Context context) {
		// Tests only the timestamp, not the isAdInstall flag.
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// 安装时间
		long install_time = mPreferences.getLong("AdInstallTime", 0);

		// AdInstallTime reads 0 only before recordAdInstall has run, because that method is what
		// stores it, always as the current time.
		if (install_time != 0) {
			return false;
		}
		return true;
	}


	/**
	 * Uses apply rather than commit: getters in this process see the new value at once, while the
	 * disk write finishes in the background.
	 */
	public static void setPkgNameAd(Context context, String pkgNameAd) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("pkg_name_ad", pkgNameAd);
		editor.apply();
	}

	public static String getPkgNameAd(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Returns "" when no package name has been stored.
		return mPreferences.getString("pkg_name_ad", "");
	}

	public static void setMarkRemove(Context context, boolean isRemove) {
		SharedPreferences mPreferences = context
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("isMarkRemove", isRemove);
		editor.commit();
	}

	public static boolean isMarkRemove(Context context) {
		SharedPreferences mPreferences = context
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Defaults to false when nothing is stored.
		return mPreferences.getBoolean("isMarkRemove", false);
	}


	public static void setNewUser(Context context, Boolean isNewUser) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("is_new_user", isNewUser);
		editor.commit();
	}

	public static Boolean isNewUser(Context context){
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Defaults to false, so a user counts as new only after setNewUser(true) has been stored.
		return mPreferences.getBoolean("is_new_user",false);
	}

	public static void setMyVideoDataInit(Context context, Boolean isFirst) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		// Stored under my_video_data_is_init, which isMyVideoDataInit reads back.
		editor.putBoolean("my_video_data_is_init", isFirst);
		editor.commit();
	}

	/**
	 * 主页是否进入过"My Video"页面
	 * @param context
	 * @return
	 */
	public static Boolean isMyVideoDataInit(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Returns false until setMyVideoDataInit has stored true.
		return mPreferences.getBoolean("my_video_data_is_init", false);
	}

	/**
	 * The counts are kept as one comma-separated string; getMaterialCount splits it back into an
	 * array, so the caller must supply the commas.
	 */
	public static void setMaterialCount(Context context, String count) {
		SharedPreferences mPreferences = context
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("material_count", count);
		editor.commit();
	}

	/**
	 * With nothing stored, the default string yields six elements, each "100"; the elements stay
	 * strings and are not parsed here.
	 */
	public static String[] getMaterialCount(Context context) {
		SharedPreferences mPreferences = context
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String materialCount = mPreferences.getString("material_count",
				"100,100,100,100,100,100");
		// String.split drops trailing empty strings, so a stored "5,6,," gives two elements, while
		// a stored empty string gives a one-element array holding "".
		return materialCount.split(",");
	}


	public static void setUserProReadVersionCode(Context context, int versionCode) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("user_pro_read_version_code",versionCode);
		editor.commit();
	}

	public static int getUserProReadVersionCode(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		// Defaults to 0 until setUserProReadVersionCode has stored a value.
		return mPreferences.getInt("user_pro_read_version_code",0);
	}

	/************************************Home首页************************************/

	public static void setClickHomePro(Context context, Boolean isClick) {
		SharedPreferences mPreferences = context
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("is_click_home_pro", isClick);
		editor.commit();
	}

	public static Boolean isClickHomePro(Context context) {
		SharedPreferences mPreferences = context
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Defaults to false until a click has been recorded.
		return mPreferences.getBoolean("is_click_home_pro", false);
	}

	/** The function guide still shows on start (until it was shown once). */
	public static void setShowFuncGuide(Context context, Boolean show) {
		SharedPreferences mPreferences = context
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("is_show_func_guide", show);
		editor.commit();
	}

	/**
	 * Defaults to true, so the guide reads as due until setShowFuncGuide(false) has been stored.
	 */
	public static boolean isShowFuncGuide(Context context) {
		SharedPreferences mPreferences = context
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		return mPreferences.getBoolean("is_show_func_guide", true);
	}

	/************************************App Icon Badge************************************/
	public static void setFirstBadgeApp(Context context, Boolean isFirst) {
		// The badge keys use MODE_MULTI_PROCESS, which makes getSharedPreferences re-check the
		// file on disk for changes from another process even when it is already loaded; the
		// MODE_PRIVATE methods share the same file but skip that check.
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("is_first_badge_app", isFirst);
		editor.commit();
	}

	public static Boolean isFirstBadgeApp(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Defaults to true, so the first badge is still pending until false is stored.
		return mPreferences.getBoolean("is_first_badge_app", true);
	}
	public static void setAppIconBadgeTime(Context context, long time) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong("app_icon_badge_time", time);
		editor.commit();
	}

	public static long getAppIconBadgeTime(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Returns 0 when no badge time has been stored.
		return mPreferences.getLong("app_icon_badge_time", 0);
	}

	public static void setBadgeAppIcon(Context context, Boolean isBadge) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("is_badge_app_icon", isBadge);
		editor.commit();
	}

	public static Boolean isBadgeAppIcon(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		return mPreferences.getBoolean("is_badge_app_icon", false);
	}

	public static void setAppIconFirstBadgeIntervalTime(Context context, long time) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		// Stored as given; this class applies no unit or range to the interval.
		editor.putLong("app_icon_first_badge_interval_time", time);
		editor.commit();
	}

	public static long getAppIconFirstBadgeIntervalTime(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Defaults to 0 when unset.
		return mPreferences.getLong("app_icon_first_badge_interval_time", 0);
	}

	public static void setAppIconRepeatBadgeIntervalTime(Context context, long time) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong("app_icon_repeat_badge_interval_time", time);
		editor.commit();
	}

	public static long getAppIconRepeatBadgeIntervalTime(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Defaults to 0 when unset; separate from the first-badge interval.
		return mPreferences.getLong("app_icon_repeat_badge_interval_time", 0);
	}

	public static void setAppIconBadgeRequestSuccess(Context context, Boolean isSuccess) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("app_icon_badge_request_success", isSuccess);
		editor.commit();
	}

	public static Boolean isAppIconBadgeRequestSuccess(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Defaults to true, so an unrecorded request reads as successful.
		return mPreferences.getBoolean("app_icon_badge_request_success", true);
	}


	/*********************************【Music】*********************************/
	public static void setMusicCategoryList(Context context, String categoryList) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		// Stores the whole category list as one string, with no parsing or validation here.
		editor.putString("music_category_list", categoryList);
		editor.commit();
	}

	public static String getMusicCategoryList(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Returns "" when no list has been stored, so callers must treat an empty string as no
		// cached data.
		return mPreferences.getString("music_category_list", "");
	}
	public static void setMusicAlltagList(Context context, String tagList) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("music_alltag_list", tagList);
		editor.commit();
	}

	public static String getMusicAlltagList(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Returns "" when no tag list has been stored.
		return mPreferences.getString("music_alltag_list", "");
	}

	/**
	 * A stored false is returned as is; a stored true expires after a window that depends on ad
	 * control, measured from the stamp written by setMaterialAdWall.
	 */
	public static Boolean isMaterialAdWall(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Boolean lockFlag = mPreferences.getBoolean("material_ad_wall", false);
		long unLockedTime = mPreferences.getLong("MaterialAdWallLockedTime", 0);
		// Checks ad control through VideoEditorApplication.getInstance(), not the passed context;
		// the context is used only to open the preferences.
		if(Tools.isAdControlEnabled(VideoEditorApplication.getInstance())){
			// A material time of 0 falls back to the fixed one-day window of 86,400,000 ms.
			if (AdTrafficControl.getInstace().getMaterialTime() == 0) {
				if (lockFlag) {
					// 如果解锁时间大于1天,重置为锁定
					if (System.currentTimeMillis() - unLockedTime >= 24 * 60 * 60 * 1000) {
						lockFlag = false;
					}
				}
			} else {
				if (lockFlag) {
					// 如果解锁时间超过配置的分钟数,重置为锁定
					if (System.currentTimeMillis() - unLockedTime >= AdTrafficControl.getInstace().getMaterialTime() * 60 * 1000) {
						lockFlag = false;
					}
				}
			}
		} else {
			// With ad control off, the same one-day window applies as when the material time is 0.
			if (lockFlag) {
				// 如果解锁时间大于1天,重置为锁定
				if (System.currentTimeMillis() - unLockedTime >= 24 * 60 * 60 * 1000) {
					lockFlag = false;
				}
			}
		}

		return lockFlag;
	}

	/**
	 * Stamps MaterialAdWallLockedTime in the same commit as the flag, so every call, including one
	 * with false, restarts the expiry window.
	 */
	public static void setMaterialAdWall(Context context, Boolean isWall) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("material_ad_wall", isWall);
		editor.putLong("MaterialAdWallLockedTime", System.currentTimeMillis());
		editor.commit();
	}

	public static void setClickVideoSetting(Context context, Boolean isClick) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("is_click_video_setting", isClick);
		editor.commit();
	}

	public static Boolean isClickVideoSetting(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Defaults to false until a click on the video setting has been stored.
		return mPreferences.getBoolean("is_click_video_setting", false);
	}

	public static void setAdUrl(Context context, Boolean isAdUrl) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("is_ad_url", isAdUrl);
		editor.commit();
	}

	public static Boolean isAdUrl(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Defaults to true, unlike most click and status flags here.
		return mPreferences.getBoolean("is_ad_url", true);
	}

	public static void setAdUrlPath(Context context, String ulr) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		// Stores the path string under is_ad_url_path, a key separate from the is_ad_url boolean.
		editor.putString("is_ad_url_path", ulr);
		editor.commit();
	}

	public static String getAdUrlPath(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Returns "" when no path has been stored.
		return mPreferences.getString("is_ad_url_path", "");
	}

	/*-------Material 解锁机制-------*/

	/**
	 * 设置-上次解锁时间
	 *
	 * @param context
	 * @param unlockedTime
	 */
	public static void setMaterialProUnlockTime(Context context, long unlockedTime) {
		// Stores the caller's timestamp as given, unlike setMaterialLock, which takes the current
		// time itself.
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong("MaterialProUnlockTime", unlockedTime);
		editor.commit();
	}

	/**
	 * 获取-上次解锁时间(时间戳)
	 *
	 * @param context
	 * @return
	 */
	public static long getMaterialProUnlockTime(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Returns 0 when no unlock time has been stored.
		return mPreferences.getLong("MaterialProUnlockTime", 0);
	}


	/**
	 * 设置-上次解锁次数
	 *
	 * @param context
	 * @param unlockedNum
	 */
	public static void setMaterialProUnlockNum(Context context, int unlockedNum) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("MaterialProUnlockNum", unlockedNum);
		editor.commit();
	}

	/**
	 * 获取-上次解锁次数
	 *
	 * @param context
	 * @return
	 */
	public static int getMaterialProUnlockNum(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Defaults to 0 until a count has been stored.
		return mPreferences.getInt("MaterialProUnlockNum", 0);
	}


	/**
	 * 设置-连击解锁间隔时间
	 *
	 * @param context
	 * @param unlockedInterval
	 */
	public static void setMaterialProUnlockInterval(Context context, int unlockedInterval) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("MaterialProUnlockInterval", unlockedInterval);
		editor.commit();
	}

	/**
	 * 获取-连击解锁间隔时间
	 *
	 * @param context
	 * @return
	 */
	public static int getMaterialProUnlockInterval(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Defaults to 5 until setMaterialProUnlockInterval has stored a value.
		return mPreferences.getInt("MaterialProUnlockInterval", 5);
	}

	/**
	 * 设置-连击解锁开关
	 *
	 * @param context
	 * @param unlockedOpen
	 */
	public static void setMaterialProUnlockOpen(Context context, boolean unlockedOpen) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("MaterialProUnlockOpen", unlockedOpen);
		editor.commit();
	}

	/**
	 * 获取-连击解锁开关
	 *
	 * @param context
	 * @return
	 */

	public static boolean isMaterialProUnlockOpen(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Defaults to false, so the feature reads as off until enabled.
		return mPreferences.getBoolean("MaterialProUnlockOpen", false);
	}

	/*设置-解锁请求数据*/
	public static void setMaterialProUnlockRequest(Context context, String json) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("MaterialProUnlockReques", json);
		// Written with apply and under the key MaterialProUnlockReques, which
		// getMaterialProUnlockRequest reads with the same spelling.
		editor.apply();
	}

	/**
	 * 获取-解锁请求数据
	 *
	 * @param context
	 * @return
	 */

	public static String getMaterialProUnlockRequest(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// The default is null, not "", so callers must null-check before parsing the JSON.
		return mPreferences.getString("MaterialProUnlockReques", null);
	}

	/*******************************亮屏锁屏*********************************/
	public static void setPowerContScreenStatus(Context context, boolean isContScreen) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("PowerContScreenStatus", isContScreen);
		editor.commit();
	}

	public static boolean isPowerContScreenStatus(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Defaults to false when unset.
		return mPreferences.getBoolean("PowerContScreenStatus", false);
	}

	public static void setPowerHomeNewStatus(Context context, boolean isHomeNew) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("PowerHomeNewStatus", isHomeNew);
		editor.commit();
	}

	public static boolean isPowerHomeNewStatus(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Defaults to false when unset.
		return mPreferences.getBoolean("PowerHomeNewStatus", false);
	}

	public static void setPowerSettingNewStatus(Context context, boolean isSettingNew) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("PowerSettingNewStatus", isSettingNew);
		editor.commit();
	}

	public static boolean isPowerSettingNewStatus(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Defaults to false when unset.
		return mPreferences.getBoolean("PowerSettingNewStatus", false);
	}

	/**
	 * 关于音乐淡入淡出的说明
	 * @param context
	 * @param musicFadeFlag  true  显示了 不再显示了
	 */
	public static void setMusicFadeFlag(Context context, boolean musicFadeFlag) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("edtior_activity_settings_music_fade_flag", musicFadeFlag);
		editor.commit();
	}

	public static boolean isMusicFadeFlag(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
		// Defaults to true when nothing has been stored.
		return mPreferences.getBoolean("edtior_activity_settings_music_fade_flag", true);
	}

	/**
	 * Both strings go into a single apply, so in this process the two keys change together.
	 */
	public static void setPowerInstall(Context context, String setPowerInstallName, String setPowerInstallNameQudao) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("power_install_name", setPowerInstallName);
		editor.putString("power_install_name_qudao", setPowerInstallNameQudao);
		editor.apply();
	}

	public static String getPowerInstallName(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Returns "" when nothing has been stored.
		return mPreferences.getString("power_install_name", "");
	}

	public static String getPowerInstallNameQudao(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Returns "" when nothing has been stored; this key is written only together with
		// power_install_name.
		return mPreferences.getString("power_install_name_qudao", "");
	}

	/**
	 * 立即推出是否弹过做窗口 true 弹过不让继续弹
	 * @param context
	 * @param setPowerAppwallRead
	 */
	public static void setPowerAppwallRead(Context context, Boolean setPowerAppwallRead) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("power_appwall_read", setPowerAppwallRead);
		editor.apply();
	}

	public static Boolean isPowerAppwallRead(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Defaults to false when nothing has been stored.
		return mPreferences.getBoolean("power_appwall_read", false);
	}

	/**
	 * 锁屏开关true 关闭锁屏功能  false 打开锁定功能 默认true
	 * @param context
	 * @param isPowerOff
	 */
	public static void setPowerExitOffShow(Context context, Boolean isPowerOff) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("power_exit_off_show", isPowerOff);
		editor.apply();
	}

	public static Boolean isPowerExitOffShow(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Defaults to true when nothing has been stored.
		return mPreferences.getBoolean("power_exit_off_show", true);
	}

	/**
	 * Stores a plain int; isPowerAppWallStatus turns it into a boolean.
	 */
	public static void setPowerAppWallStatus(Context context, int appWallStatus) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("power_APP_WALL_STATUS", appWallStatus);
		editor.apply();
	}

	public static boolean isPowerAppWallStatus(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// True only for a stored 1 or when the key is absent, since the default is 1; a stored 0
		// or 2 gives false.
		return mPreferences.getInt("power_APP_WALL_STATUS", 1) == 1;
	}

	public static String getPowerAdData(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Returns "" when the power_ad_data key is absent.
		return mPreferences.getString("power_ad_data", "");
	}

}
