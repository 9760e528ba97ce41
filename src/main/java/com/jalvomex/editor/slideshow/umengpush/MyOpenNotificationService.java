/*
 * Handles an action taken on a push notification, delivered as the start intent of this service.
 * Routing happens in onStart, which the default onStartCommand reaches. An action type of 0
 * records a dismissal. A type of 1 parses the uMessage JSON, then uses uCustomType to open a
 * material screen, a browser URL, a named activity or the main screen. Each opened screen gets
 * uCustomType and pushType extras, and the click is then reported to UTrack and analytics. Any
 * exception in the open path logs an error event instead, and the service stops itself after each
 * intent.
 */
package com.jalvomex.editor.slideshow.umengpush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.activity.MainActivity;
import com.jalvomex.editor.slideshow.activity.MaterialCategoryActivity;
import com.jalvomex.editor.slideshow.activity.MaterialFxActivity;
import com.jalvomex.editor.slideshow.activity.MaterialMusicActivity;
import com.jalvomex.editor.slideshow.activity.MaterialSoundsActivity;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

import java.util.Map;

import org.json.JSONObject;

public class MyOpenNotificationService extends Service {

	private static final String logTag = MyOpenNotificationService.class.getName();
	/**
	 * Set to this in onCreate, which runs before any start callback, so it is non-null whenever
	 * onStart uses it.
	 */
	private Context context;

	@Override
	public void onCreate() {
		Logger.logDebug(logTag, "onCreate()");
		context = this;
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logDebug(logTag, "onBind()");
		// Returning null means clients cannot bind; the service is only ever started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.logDebug(MyOpenNotificationService.logTag, "onStart()");
		super.onStart(intent, startId);
		// A missing extra defaults to 0 and is handled as a dismissal; values other than 0 and 1
		// skip both branches and go straight to stopService.
		int actionType = intent.getIntExtra("uActionType", 0);

		switch (actionType) {
		case 0:// 忽略消息
			MobclickAgent.onEvent(context, "NEWPUSH_UMENG_MSG_IGNORE");
			PushNotifyUtils.trackDismissed(this, intent);
			break;
		case 1:// 打开消息
			MobclickAgent.onEvent(context, "NEWPUSH_UMENG_MSG_CLICK");
			String msg = intent.getStringExtra("uMessage");
			try {
				// Malformed or null JSON throws here, so no screen opens and the outer catch
				// records the error event.
				UMessage message = new UMessage(new JSONObject(msg));
				// A missing extra gives 0, which falls to the default branch and opens the main
				// screen.
				int customType = intent.getIntExtra("uCustomType", 0);
				Logger.logDebug(logTag, "custom=" + message.custom);
				switch (customType) {
				case 1: //素材分类页面
					{
						// Some material types replace this with a type-specific activity before it
						// is started.
						Intent i = new Intent(context, MaterialCategoryActivity.class);
						Map<String, String> extra = message.extra;
						Bundle bundle = new Bundle();
						// Without materialType the bundle stays empty, and the category screen
						// opens with no index or title.
						if (null != extra && null != extra.get("materialType")) {
							try {
								// Matching ignores case. For example, "Audio" maps to index 6 and
								// "fx" to index 2, and any unlisted value lands in the final else
								// with index 5.
								if (extra.get("materialType").equalsIgnoreCase("theme")) {// 主题
									bundle.putInt("categoryIndex", 0);
									bundle.putString("categoryTitle", getString(R.string.material_category_theme));
								} else if (extra.get("materialType").equalsIgnoreCase("audio") ||
										extra.get("materialType").equalsIgnoreCase("sound")) {// 音频
									bundle.putInt("categoryIndex", 6);
									bundle.putString("categoryTitle", getString(R.string.material_category_audio));
								} else if (extra.get("materialType").equalsIgnoreCase("audioType") ||
										extra.get("materialType").equalsIgnoreCase("soundType")) {// 音频
									i = new Intent(context, MaterialSoundsActivity.class);
									bundle.putBoolean("pushOpen", true);
									// A missing or non-numeric typeId makes parseInt throw, which
									// the inner catch swallows. The sounds screen then still
									// opens, carrying only pushOpen.
									bundle.putInt("category_type", Integer.parseInt(extra.get("typeId")));
									bundle.putString("categoryTitle", extra.get("typeTitle"));
								} else if (extra.get("materialType").equalsIgnoreCase("font")) {// 字体
									bundle.putInt("categoryIndex", 7);
									bundle.putString("categoryTitle", getString(R.string.material_category_font));
								} else if (extra.get("materialType").equalsIgnoreCase("textStyle") ||
										extra.get("materialType").equalsIgnoreCase("text")) {// 文本样式
									bundle.putInt("categoryIndex", 3);
									bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_effect));
									intent.putExtras(bundle);
								} else if (extra.get("materialType").equalsIgnoreCase("music")) {// 音乐
									bundle.putInt("categoryIndex", 1);
									bundle.putString("categoryTitle", getString(R.string.toolbox_music));
								} else if (extra.get("materialType").equalsIgnoreCase("musicType")) {// 音乐分类
									i = new Intent(context, MaterialMusicActivity.class);
									bundle.putBoolean("pushOpen", true);
									bundle.putInt("category_type", Integer.parseInt(extra.get("typeId")));
									bundle.putString("categoryTitle", extra.get("typeTitle"));
								} else if (extra.get("materialType").equalsIgnoreCase("fx")) {// fx
									bundle.putInt("categoryIndex", 2);
									bundle.putString("categoryTitle", getString(R.string.editor_fx));
								} else if (extra.get("materialType").equalsIgnoreCase("fxType")) {// fx
									i = new Intent(context, MaterialFxActivity.class);
									bundle.putBoolean("pushOpen", true);
									bundle.putInt("category_type", Integer.parseInt(extra.get("typeId")));
									bundle.putString("categoryTitle", extra.get("typeTitle"));
								}	else if (extra.get("materialType").equalsIgnoreCase("gif")) {// GIF
									bundle.putInt("categoryIndex", 4);
									bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_gip));
								} else {// 贴纸
									bundle.putInt("categoryIndex", 5);
									bundle.putString("categoryTitle", getString(R.string.material_category_sticker));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Extras are attached only after the branch has settled which activity i
						// points to.
						i.putExtras(bundle);

						i.putExtra("uCustomType", customType);
						i.putExtra("pushType", "umeng");
						// The start comes from a service rather than an activity, so a new task is
						// required.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						// Reached only if startActivity did not throw, so failed opens are counted
						// as errors, not clicks.
						UTrack.getInstance(context).trackMsgClick(message);
						MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_MATERIALACTIVTY");
					}
					break;
				case 2: //浏览器页面
					{
						// The URL comes from the service intent, not the message extras; if it is
						// null, parsing throws into the outer catch.
						String browserUrl = intent.getStringExtra("browserUrl");
						Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent2);

						UTrack.getInstance(context).trackMsgClick(message);
						MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_BROWSERURL");
					}
					break;
				case 3:
					{
						String activity = intent.getStringExtra("activity");
						Intent i;
						// A name such as "SettingsActivity" is expanded to the app's activity
						// package. An unknown class throws ClassNotFoundException into the outer
						// catch.
						if (activity.startsWith("com.")) {
							i = new Intent(context, Class.forName(activity));
						} else {
							i = new Intent(context, Class.forName("com.jalvomex.editor.slideshow.activity." + activity));
						}

						// Raw map, hence the String casts below.
						Map extra = message.extra;

						i.putExtra("uCustomType", customType);
						i.putExtra("pushType", "umeng");

						if (null != extra && null != extra.get("url")) {
							String locale = DeviceInfo.getLanguage();
							String country = DeviceInfo.getCountry();
							String url = (String) extra.get("url");
							// The lookup order is url_<language>, then url_<country>, then url_en,
							// then the plain url. The localized keys are consulted only when the
							// plain url key exists.
							if (null != extra.get("url_" + locale)) {
								url = (String) extra.get("url_" + locale);
							} else if (null != extra.get("url_" + country)) {
								url = (String) extra.get("url_" + country);
							} else if (null != extra.get("url_en")) {
								url = (String) extra.get("url_en");
							}

							i.putExtra("url", url);
						}
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						UTrack.getInstance(context).trackMsgClick(message);
						MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_OTHERACTIVITY");
					}
					break;
				default: //跳转到首页
					{
						Intent i = new Intent(context, MainActivity.class);
						Map<String, String> extra = message.extra;
						// Mapping is feature to 1, liteUpgrade to 2, gifTrim to 4, and anything
						// else to 0. If mainType is absent, no REQUEST_CODE is added.
						if (null != extra && null != extra.get("mainType")) {
							try {
								if (extra.get("mainType").equalsIgnoreCase("feature")) {
									i.putExtra("REQUEST_CODE", 1);
								} else if (extra.get("mainType").equalsIgnoreCase("liteUpgrade")) {
									i.putExtra("REQUEST_CODE", 2);
								} else if (extra.get("mainType").equalsIgnoreCase("gifTrim")) {
									i.putExtra("REQUEST_CODE", 4);
								} else {
									i.putExtra("REQUEST_CODE", 0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						i.putExtra("uCustomType", customType);
						i.putExtra("pushType", "umeng");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

						UTrack.getInstance(context).trackMsgClick(message);
						MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_MAINACTIVITY");
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_ERROR");
			}
			break;
		}

		// Stops the service the incoming intent names, so each start handles a single notification
		// action.
		super.stopService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.logDebug(logTag, "onStartCommand()");
		// The default implementation calls onStart, which is where all routing happens.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Logger.logDebug(logTag, "onDestroy()");
		super.onDestroy();
	}
}
