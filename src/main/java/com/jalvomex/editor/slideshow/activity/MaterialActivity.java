/*
 * Shows the material store: a list of category rows, sometimes with an ad row placed at a random
 * position, plus a banner of adverts from the server shown in a ViewFlipper. onCreate calls
 * initViews to build the list. initView receives the banner view, fetches adverts through
 * ServerApi and then, on the handler, builds one AdvPagerAdapter view per advert into the flipper.
 * Swipes on the flipper flip it by hand, and short taps run the advert action, which opens an
 * activity, a dialog or a URL depending on the advert type. A click on a category row saves that
 * category's version code in UserInfoPrefs before the category screen opens.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.MaterialStoreAdapter;
import com.jalvomex.editor.slideshow.ads.handle.MaterialStoreAdHandle;
import com.jalvomex.editor.slideshow.bean.HomeAdvViewBean;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.control.MaterialVersionChecker;
import com.jalvomex.editor.slideshow.control.ServerApi;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.HomeAdDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.MyViewPager;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;
import com.jalvomex.editor.slideshow.util.superlistviewandgridview.VSContestSuperListview;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for flipper touches, flipper animation starts, list item clicks and the
 * adapter's tips-view callback, so all of these handlers share the fields below.
 */
public class MaterialActivity extends BaseActivity
		implements View.OnTouchListener, Animation.AnimationListener, AdapterView.OnItemClickListener, MaterialStoreAdapter.TipsViewListener {

	private Toolbar toolbar;
	private Context context;

	/**
	 * Set to GONE in initViews and not touched again in this class.
	 */
	private RelativeLayout noDataLayout;

	/**
	 * Sized in initView to the full screen width and a height of 11/27 of that width.
	 */
	private FrameLayout advContainer;

	/**
	 * Holds one dot ImageView per flipper child, in the same order, so onAnimationStart can match
	 * dot i to child i.
	 */
	private LinearLayout advIndicatorLayout;

	/**
	 * 广告条Flipper
	 */
	private ViewFlipper advFlipper;

	/**
	 * The four plain in/out animations are used only for a manual swipe. The two Auto variants are
	 * used for timed flipping and are restored after every swipe.
	 */
	private Animation inLeftToRight;

	private Animation outLeftToRight;

	private Animation inRightToLeft;

	private Animation outRightToLeft;

	private Animation inRightToLeftAuto;

	private Animation outRightToLeftAuto;

	private VSContestSuperListview superListView;

	/**
	 * Starts as null. onFailed sets it to an empty list, and any empty or null value makes
	 * loadAdvData fetch again.
	 */
	private List<HomeAdvViewBean> advList;

	private AdvPagerAdapter advAdapter;

	private MaterialStoreAdapter materialAdapter;

	private MyViewPager viewPager;

	private DisplayImageOptions imageOptions;

	/**
	 * Created in onCreate on the main thread, so Runnables posted from the server callback run on
	 * the UI thread.
	 */
	private Handler handler;

	/**
	 * 记录当前的材料页面类型
	 */
	private String type;

	/**
	 * Created once and reused, so going back and forth between resume and pause does not stack up
	 * dialogs.
	 */
	private Dialog powerDialog;

	private final String TAG = MaterialActivity.class.getSimpleName();

	/**
	 * 广告条的滚动状态
	 */
	private boolean advAutoFlip = false;

	private final int modeFirst = 0x01;

	private final int modeSecond = 0x02;

	private final int modeThird = 0x03;

	/**
	 * X coordinate saved on ACTION_DOWN and compared with the ACTION_UP X to tell a swipe from a
	 * tap.
	 */
	private float touchStartX;

	/**
	 * Row labels in adapter order. onItemClick reads this list by position, so it must stay in
	 * step with the imgs list passed to the adapter.
	 */
	ArrayList<String > categoryNames;
	/**
	 * The list is created here so that initViews, which runs from onCreate, can append to it
	 * straight away.
	 */
	public MaterialActivity() {
		categoryNames = new ArrayList<>();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material);

		handler = new Handler();
		context = MaterialActivity.this;
		// Only the value "power" has an effect here; onResume checks it and onPause clears it.
		type = getIntent().getStringExtra("type");
		initViews();
		PushAgent.getInstance(context).onAppStart();

		//判断手机的状态
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Passing a null receiver just returns the last sticky battery broadcast; no receiver is
		// registered, so none needs unregistering.
		Intent batteryStatus = context.registerReceiver(null, ifilter);

		// The charging status is only logged and does not change any behaviour.
		if (batteryStatus != null) {
			//获取充电状态
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			Logger.logDebug(TAG, "status==" + status);
			if (status == BatteryManager.BATTERY_STATUS_CHARGING)//如果正在充电
				Logger.logDebug(TAG, "打开界面");

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				isSelected = super.onOptionsItemSelected(item);
				break;
		}
		return isSelected;
	}

	@Override
	public void onBackPressed() {
		// When the saved running flag is the string "false", MainActivity is started before this
		// screen finishes so the back stack is not left empty. Otherwise the screen just finishes.
		if (AppPrefs.getAppRunning(MaterialActivity.this).equals("false")) {
			Intent intent = new Intent();
			intent.setClass(MaterialActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	public void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.material_new_shop_title));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_black);
		superListView = (VSContestSuperListview)findViewById(R.id.superlistview);
		superListView.setRefreshColors(
				getResources().getColor(R.color.orange),
				getResources().getColor(R.color.blue),
				getResources().getColor(R.color.green),
				getResources().getColor(R.color.red)
		);
		superListView.setOnItemClickListener(this);
		noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
		noDataLayout.setVisibility(View.GONE);

		// The first row is the "tips" entry with image 0; onItemClick never opens a category for
		// it.
		categoryNames.add("tips");
		categoryNames.add(getString(R.string.material_category_theme));
		categoryNames.add(getString(R.string.toolbox_music));
		categoryNames.add(getString(R.string.editor_fx));
		categoryNames.add(getString(R.string.config_text_toolbox_effect));
		categoryNames.add(getString(R.string.config_text_toolbox_gip));
		categoryNames.add(getString(R.string.material_category_sticker));
		categoryNames.add(getString(R.string.material_category_audio));
		categoryNames.add(getString(R.string.material_category_font));
		ArrayList<Integer> imgs = new ArrayList<>();
		imgs.add(0);
		imgs.add(R.drawable.img_material_theme_new);
		imgs.add(R.drawable.img_material_music_new);
		imgs.add(R.drawable.img_material_fx);
		imgs.add(R.drawable.img_material_subtitle_new);
		imgs.add(R.drawable.img_material_gif_new);
		imgs.add(R.drawable.img_material_sticker_new);
		imgs.add(R.drawable.img_material_audio_new);
		imgs.add(R.drawable.img_material_font_new);

		// Worked example with the 9 entries above: index = 9 - 5 + floor(random * 5), which gives
		// 4 to 8. The "ad" row can therefore appear anywhere from after the fourth category up to
		// just before font. The tips row and the first three categories keep their positions.
		if (MaterialStoreAdHandle.getInstance().isAdSuccess()){
			int index = categoryNames.size() -5 + (int)(Math.random() * (categoryNames.size() -4));
			if (index < 0) index = 0;
			categoryNames.add(index, "ad");
			// A 0 is inserted at the same index so that imgs stays aligned with categoryNames.
			imgs.add(index, 0);
		}

		materialAdapter = new MaterialStoreAdapter(context, this, categoryNames, imgs);
		superListView.setAdapter(materialAdapter);
	}

	/**
	 * 加载广告条
	 */
	@Override
	public void initView(final View view) {
		Logger.logDebug("asd", "initview");
		advContainer = (FrameLayout) view.findViewById(R.id.home_adv_view);
		int padding = getResources().getDimensionPixelSize(R.dimen.home_adview_padding);
		// Worked example: a screen width of 1080 gives 1080 * 11 / 27 = 440 pixels of banner
		// height.
		int height = VideoEditorApplication.screenWidth * 11/27;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (VideoEditorApplication.screenWidth),
				(int) (height));
		advContainer.setLayoutParams(params);
		advContainer.setPadding(padding, padding, padding, padding);
		advFlipper = (ViewFlipper) view.findViewById(R.id.home_advFlipper);
		// 广告条图片选项
		imageOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.home_adv_default, true, true, true);
		// Requests adverts with type 1 and category 5. If adverts are already held, the flipper is
		// built straight from them.
		loadAdvData(1, 5, view);
	}

	/**
	 * Overridden method from android.app.Activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.logInfo(TAG, "MaterialActivity requestCode:"
				+ requestCode + "  resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redraws the rows, so values saved in UserInfoPrefs by an earlier category click show up
		// on return.
		materialAdapter.notifyDataSetChanged();

		// The unlock dialog appears only on the first resume after launch with type "power",
		// because onPause sets type to an empty string.
		if (!TextUtils.isEmpty(type) && type.equals("power")) {
			if (powerDialog == null) {
				powerDialog = DialogUtils.showAboutDialog(this, getResources().getDrawable(R.drawable.bg_vipunlocked),
						getResources().getString(R.string.power_unlock_succ), getResources().getString(R.string.power_unlock_pro_material), null);
			}
			if (powerDialog != null && !powerDialog.isShowing()) {
				powerDialog.show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		type = "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Runs the application's exit bookkeeping for this activity, then passes the key
				// on to the default handling.
				VideoEditorApplication.exitActivity(this);
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化广告条view
	 */
	private void initAdvFlipper(View view) {
		// The flipper is filled with one view per advert, but auto flipping, animations and dots
		// are set up only when there are at least two.
		if (advList != null && advList.size() > 1) {
			advAutoFlip = true;
		}
		for (int i = 0; i < advList.size(); i++)
			advFlipper.addView(advAdapter.getView(i, null, null));

		advIndicatorLayout = (LinearLayout) view.findViewById(R.id.adv_ind);
		inLeftToRight = AnimationUtils.loadAnimation(context, R.anim.enter_lefttoright);
		outLeftToRight = AnimationUtils.loadAnimation(context, R.anim.exit_lefttoright);
		inRightToLeft = AnimationUtils.loadAnimation(context, R.anim.enter_righttoleft);
		outRightToLeft = AnimationUtils.loadAnimation(context, R.anim.exit_righttoleft);
		inRightToLeftAuto = AnimationUtils.loadAnimation(context, R.anim.enter_righttoleft_auto);
		outRightToLeftAuto = AnimationUtils.loadAnimation(context, R.anim.exit_righttoleft_auto);

		if (advAutoFlip) {
			advFlipper.setAutoStart(true);
			advFlipper.setInAnimation(inRightToLeftAuto);
			advFlipper.setOutAnimation(outRightToLeftAuto);
			// The listener is attached to the in-animation so that onAnimationStart updates the
			// dots whenever a new child slides in.
			advFlipper.getInAnimation().setAnimationListener(this);
			// Each advert stays on screen for 3000 ms before the next automatic flip.
			advFlipper.setFlipInterval(3000);
			advFlipper.setAnimationCacheEnabled(false);
			if (advFlipper.isAutoStart() && !advFlipper.isFlipping()) {
				advFlipper.startFlipping();
			}
			for (int i = 0; i < advFlipper.getChildCount(); ++i) {
				ImageView point = new ImageView(context);
				point.setScaleType(ImageView.ScaleType.FIT_XY);
				if (i == advFlipper.getDisplayedChild()) {
					point.setImageResource(R.drawable.home_adv_indictor_select);
				} else {
					point.setImageResource(R.drawable.home_adv_indictor_normal);
				}
				point.setPadding(5, 0, 5, 0);
				advIndicatorLayout.addView(point);
			}
		}
		// The touch listener is attached even for a single advert, so a tap still opens it, but
		// swipes are ignored while advAutoFlip is false.
		advFlipper.setOnTouchListener(this);
	}

	/**
	 * Callback method to be invoked when an item in this AdapterView has been
	 * clicked.
	 * <p/>
	 * Implementers can call getItemAtPosition(position) if they need to access
	 * the data associated with the selected item.
	 *
	 * @param parent   The AdapterView where the click happened.
	 * @param view     The view within the AdapterView that was clicked (this
	 *                 will be a view provided by the adapter)
	 * @param position The position of the view in the adapter.
	 * @param id       The row id of the item that was clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 and the "tips" and "ad" rows do nothing. Every other row is found by
		// comparing its label with the localized strings, not by position, because the ad row
		// moves the positions.
		if (position == 0 || categoryNames.get(position).equals("tips") || categoryNames.get(position).equals("ad"))
			return;

		Bundle bundle = new Bundle();
		if (categoryNames.get(position).equals(getString(R.string.material_category_theme))) {
			MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_THEME");
			// A category's stored version code is only ever raised, to the matching
			// MaterialVersionChecker value, when that value is larger.
			if (MaterialVersionChecker.successCount > UserInfoPrefs.getThemeVerCode(context)) {
				UserInfoPrefs.setThemeVerCode(context, MaterialVersionChecker.successCount);
			}
			bundle.putInt("categoryIndex", 0);
			bundle.putString("categoryTitle", getString(R.string.material_category_theme));
		} else if (categoryNames.get(position).equals(getString(R.string.editor_fx))) {
			MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_FX_SOUND");
			if (MaterialVersionChecker.lastCode > UserInfoPrefs.getFxVerCode(context)) {
				UserInfoPrefs.setFxVerCode(context, MaterialVersionChecker.lastCode);
			}
			bundle.putInt("categoryIndex", 2);
			bundle.putString("categoryTitle", getString(R.string.editor_fx));
		} else if (categoryNames.get(position).equals(getString(R.string.toolbox_music))) {
			MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_MUSIC");
			if (MaterialVersionChecker.pendingCount > UserInfoPrefs.getMusicVerCode(context)) {
				UserInfoPrefs.setMusicVerCode(context, MaterialVersionChecker.pendingCount);
			}
			bundle.putInt("categoryIndex", 1);
			bundle.putString("categoryTitle", getString(R.string.toolbox_music));
		} else if (categoryNames.get(position).equals(getString(R.string.config_text_toolbox_effect))) {
			MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_TEXT_STYLE");
			if (MaterialVersionChecker.maxRetries > UserInfoPrefs.getSubtitleVerCode(context)) {
				UserInfoPrefs.setSubtitleVerCode(context, MaterialVersionChecker.maxRetries);
			}
			bundle.putInt("categoryIndex", 3);
			bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_effect));
		} else if (categoryNames.get(position).equals(getString(R.string.config_text_toolbox_gip))) {
			MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_TEXT_GIPHY");
			if (MaterialVersionChecker.maxRetries > UserInfoPrefs.getSubtitleVerCode(context)) {
				UserInfoPrefs.setSubtitleVerCode(context, MaterialVersionChecker.maxRetries);
			}
			bundle.putInt("categoryIndex", 4);
			bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_gip));
		} else if (categoryNames.get(position).equals(getString(R.string.material_category_sticker))) {
			MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_STICKER");
			if (MaterialVersionChecker.flags > UserInfoPrefs.getStickerVerCode(context)) {
				UserInfoPrefs.setStickerVerCode(context, MaterialVersionChecker.flags);
			}
			bundle.putInt("categoryIndex", 5);
			bundle.putString("categoryTitle", getString(R.string.material_category_sticker));
		} else if (categoryNames.get(position).equals(getString(R.string.material_category_audio))) {
			MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_AUDIO");
			if (MaterialVersionChecker.progressValue > UserInfoPrefs.getSoundVerCode(context)) {
				UserInfoPrefs.setSoundVerCode(context, MaterialVersionChecker.progressValue);
			}
			bundle.putInt("categoryIndex", 6);
			bundle.putString("categoryTitle", getString(R.string.material_category_audio));
		} else if (categoryNames.get(position).equals(getString(R.string.material_category_font))) {
			MobclickAgent.onEvent(MaterialActivity.this, "CLICK_MATERIAL_FONT");
			bundle.putInt("categoryIndex", 7);
			bundle.putString("categoryTitle", getString(R.string.material_category_font));
		}

		ActivityLauncher.openMaterialCategory(this, bundle);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Runs as each new child starts sliding in. getDisplayedChild already points at the
		// incoming child, so its dot is set as selected and all others as normal.
		for (int i = 0; i < advFlipper.getChildCount(); ++i) {
			ImageView point = (ImageView) advIndicatorLayout.getChildAt(i);
			if (i == advFlipper.getDisplayedChild()) {
				point.setImageResource(R.drawable.home_adv_indictor_select);
			} else {
				point.setImageResource(R.drawable.home_adv_indictor_normal);
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = event.getX();
			if (advAutoFlip) {
				// While auto flipping, the parent is asked not to intercept this gesture, so a
				// horizontal swipe reaches the flipper and is not taken by the list.
				advFlipper.getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (viewPager != null && superListView != null) {
				viewPager.setCanScroll(false);
				superListView.setCanScroll(false);
			}
			// Returning true for ACTION_DOWN is needed to receive the matching ACTION_UP.
			result = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float touchEndX = event.getX();
			float xDistance = touchEndX - touchStartX;
			// Worked example: down at x=300 and up at x=450 gives +150, which is over 100, so the
			// previous advert is shown, sliding from the left.
			if (advAutoFlip && xDistance > 100) {
				advFlipper.setInAnimation(inLeftToRight);
				advFlipper.setOutAnimation(outLeftToRight);
				advFlipper.getInAnimation().setAnimationListener(this);
				advFlipper.showPrevious();
				// Stopping and restarting resets the 3000 ms timer, so an automatic flip does not
				// follow right after a manual one.
				advFlipper.stopFlipping();
				advFlipper.startFlipping();
				// The auto animations are restored so that the next timed flip slides right to
				// left again.
				advFlipper.setInAnimation(inRightToLeftAuto);
				advFlipper.setOutAnimation(outRightToLeftAuto);
			} else if (advAutoFlip && xDistance < -100) {
				advFlipper.setInAnimation(inRightToLeft);
				advFlipper.setOutAnimation(outRightToLeft);
				advFlipper.getInAnimation().setAnimationListener(this);
				advFlipper.showNext();
				advFlipper.stopFlipping();
				advFlipper.startFlipping();
				advFlipper.setInAnimation(inRightToLeftAuto);
				advFlipper.setOutAnimation(outRightToLeftAuto);
			} else if (Math.abs(xDistance) < 30) {
				try {
					HomeAdvViewBean homeAdvViewBean = (HomeAdvViewBean) advAdapter.getItem(advFlipper.getDisplayedChild());
					handleAdvClick(homeAdvViewBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (viewPager != null && superListView != null) {
				viewPager.setCanScroll(true);
				superListView.setCanScroll(false);
			}
			result = true;
		} else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
			superListView.setCanScroll(false);
			result = true;
		}
		return result;
	}

	/**
	 * 处理广告事件
	 *
	 * @param advItem The advItem
	 */
	private void handleAdvClick(HomeAdvViewBean advItem) {
		// Type 1 opens an activity, type 2 shows a dialog and type 3 opens a URL. Any other type
		// is ignored.
		switch (advItem.type) {
			default:
				break;
			case 1:
				openAdvActivity(advItem);
				break;
			case 2:
				showAdvDialog(advItem);
				break;
			case 3:
				openAdvUrl(advItem);
				break;
		}
	}

	/**
	 * 跳转广告url
	 *
	 * @param advItem The advItem
	 */
	private void openAdvUrl(HomeAdvViewBean advItem) {
		try {
			// The analytics event name ends with the advert name in upper case, for example
			// "CLICK_HOME_ADV_SALE" for the name "sale". An empty name, an unparsable URL or
			// having no app to handle it ends in the catch block.
			MobclickAgent.onEvent(context, "CLICK_HOME_ADV_" + advItem.name.toUpperCase());
			Uri uri = Uri.parse(advItem.advert_url.trim());
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 弹出广告
	 *
	 * @param advItem The advItem
	 */

	private void showAdvDialog(HomeAdvViewBean advItem) {
		MobclickAgent.onEvent(context, "CLICK_HOME_ADV_" + advItem.name.toUpperCase());
		new HomeAdDialog(context, advItem).show();
	}

	/**
	 * 跳转广告Activity
	 *
	 * @param advItem The advItem
	 */
	private void openAdvActivity(HomeAdvViewBean advItem) {
		try {
			// advert_activity is "Class@keyword@arg@title" with only the class required. A class
			// name that does not start with "com." is looked up in this package. For example,
			// "X@musicType@5@Pop" starts activity.X with pushOpen true, category_type 5 and
			// categoryTitle "Pop".
			MobclickAgent.onEvent(context, "CLICK_MATERIAL_ADV_" + advItem.name.toUpperCase());
			Intent intent = new Intent();
			String[] split = null;
			if (!TextUtils.isEmpty(advItem.advert_activity)) {
				if (advItem.advert_activity.contains("@")) {
					split = advItem.advert_activity.split("@");
				} else {
					split = new String[]{advItem.advert_activity};
				}
				if (split[0].startsWith("com.")) {
					intent.setClassName(context, split[0]);
				} else {
					intent.setClassName(context, "com.jalvomex.editor.slideshow.activity." + split[0]);
				}
				if (split.length > 1) {
					Bundle bundle = new Bundle();
					// For "contest" and "feature", devices whose language is neither zh-CN nor
					// starts with "ar" publish message 11 or 12 on the MessageBus and start no
					// activity.
					if (split[1].equals("contest")) {
						String lang = DeviceInfo.getLanguage(context);
						if (!lang.equals("zh-CN")
								&& !lang.substring(0, 2).equals("ar")) {
							MessageBus.getInstance().publish(11, null);
							return;
						}
					} else if (split[1].equals("feature")) {
						String lang = DeviceInfo.getLanguage(context);
						if (!lang.equals("zh-CN")
								&& !lang.substring(0, 2).equals("ar")) {
							MessageBus.getInstance().publish(12, null);
							return;
						}
					} else if (split[1].equalsIgnoreCase("theme")) {
						bundle.putInt("categoryIndex", 0);
						bundle.putString("categoryTitle", getString(R.string.material_category_theme));
						intent.putExtras(bundle);
					} else if (split[1].equalsIgnoreCase("audio") || split[1].equalsIgnoreCase("sound")) {
						bundle.putInt("categoryIndex", 6);
						bundle.putString("categoryTitle", getString(R.string.material_category_audio));
						intent.putExtras(bundle);
					} else if (split[1].equalsIgnoreCase("audioType") || split[1].equalsIgnoreCase("soundType")) {
						bundle.putBoolean("pushOpen", true);
						// A missing or non-numeric third part makes parseInt throw; the catch
						// block logs it and nothing is launched.
						bundle.putInt("category_type", Integer.parseInt(split[2]));
						bundle.putString("categoryTitle", split.length > 3 ? split[3] : "");
						intent.putExtras(bundle);
					} else if (split[1].equalsIgnoreCase("font")) {
						bundle.putInt("categoryIndex", 7);
						bundle.putString("categoryTitle", getString(R.string.material_category_font));
						intent.putExtras(bundle);
					} else if (split[1].equalsIgnoreCase("textStyle")) {
						bundle.putInt("categoryIndex", 3);
						bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_effect));
						intent.putExtras(bundle);
					} else if (split[1].equalsIgnoreCase("music")) {
						bundle.putInt("categoryIndex", 1);
						bundle.putString("categoryTitle", getString(R.string.toolbox_music));
						intent.putExtras(bundle);
					} else if (split[1].equalsIgnoreCase("musicType")) {
						bundle.putBoolean("pushOpen", true);
						bundle.putInt("category_type", Integer.parseInt(split[2]));
						bundle.putString("categoryTitle", split.length > 3 ? split[3] :"");
						intent.putExtras(bundle);
					} else if (split[1].equalsIgnoreCase("fx")) {
						bundle.putInt("categoryIndex", 2);
						bundle.putString("categoryTitle", getString(R.string.editor_fx));
						intent.putExtras(bundle);
					} else if (split[1].equalsIgnoreCase("fxType")) {
						bundle.putBoolean("pushOpen", true);
						bundle.putInt("category_type", Integer.parseInt(split[2]));
						bundle.putString("categoryTitle",split.length > 3 ? split[3] : "");
						intent.putExtras(bundle);
					} else if (split[1].equalsIgnoreCase("sticker")) {
						bundle.putInt("categoryIndex", 5);
						bundle.putString("categoryTitle", getString(R.string.material_category_sticker));
						intent.putExtras(bundle);
					} else if (split[1].equalsIgnoreCase("gif")) {
						bundle.putInt("categoryIndex", 4);
						bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_gip));
						intent.putExtras(bundle);
					} else if (split[1].equalsIgnoreCase("url")) {
						bundle.putString("url", split.length > 2 ? split[2] : "");
						intent.putExtras(bundle);
					}
				}
				// When the target is this same activity, nothing is started, even though the
				// extras were built.
				if (!split[0].equals("MaterialActivity")) {
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			Logger.logWarning("xxw3", "com.jalvomex.editor.slideshow.activity." + advItem.advert_activity + " There is no(路径不存在)");
			e.printStackTrace();
		}
	}

	/**
	 * 加载广告数据
	 */
	private void loadAdvData(int type, int categoryId, View view) {
		if (advList == null || advList.size() <= 0) {
			// The result arrives through the callback, and the flipper is built only when the list
			// is not empty. onFailed leaves an empty list, so no banner appears until loadAdvData
			// runs again.
			ServerApi.getMaterialTopAdvert(type, categoryId, new AppStartConfigLoader.ResultCallback() {
				@Override
				public void onSuccess(Object result) {
					advList = (List<HomeAdvViewBean>) result;
					Logger.logDebug("VScon", advList.size() + "");
					if (advList.size() > 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								advAdapter = new AdvPagerAdapter(context, advList);
								initAdvFlipper(view);
							}
						});
					}
				}

				@Override
				public void onFailed(String msg) {
					advList = new ArrayList<>();
				}
			});
		} else {
			initAdvFlipper(view);
		}
	}

	/**
	 * Used only to make the flipper's child views in initAdvFlipper and to look up the advert
	 * behind the displayed child when it is tapped.
	 */
	class AdvPagerAdapter extends BaseAdapter {

		private Context context;

		private List<HomeAdvViewBean> advItems;

		private ImageLoader imageLoader;

		int columnWidths[] = null;

		public AdvPagerAdapter(Context context, List<HomeAdvViewBean> advItems) {
			super();
			this.context = context;
			this.advItems = advItems;
			this.imageLoader = new ImageLoader(context);
		}

		@Override
		public int getCount() {
			// Reads from the list it was given, so positions line up with the flipper children
			// added in the same order.
			return advItems.size();
		}

		@Override
		public Object getItem(int position) {
			return advItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates a new view on every call and ignores the view passed in, because each
			// result becomes a separate child of the flipper.
			View contentView = LayoutInflater.from(context).inflate(R.layout.fragment_home_adv_flipper, null);
			ImageView imageView = (ImageView) contentView.findViewById(R.id.adv_image);
			HomeAdvViewBean advViewBean = advItems.get(position);
			// Loads the picture with the activity's banner options set in initView. When there is
			// no URL, the default banner drawable is shown.
			if (advViewBean.pic_url != null) {
				VideoEditorApplication.getImageLoader().displayImage(advViewBean.pic_url, imageView, imageOptions);
			} else {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.home_adv_default));
			}
			return contentView;
		}
	}

}
