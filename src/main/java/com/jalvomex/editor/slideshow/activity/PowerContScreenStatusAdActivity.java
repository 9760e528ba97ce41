/*
 * Shows a charging screen with the clock, date, battery level, a multi-day unlock progress that
 * ends in a gift, an optional app wall button and one feed entry taken from a stored
 * PowerAdResponse. onCreate picks a layout by screen area and registers batteryReceiver for
 * battery, minute-tick and "power_ad_updata" broadcasts. It then runs initViews, initListeners and
 * initData in that order, because the later steps write into views that initViews looks up.
 * Broadcasts and PowerAdLoadListener callbacks all end in the handler, whose codes 0, 1 and 2
 * refresh the time, the battery text and the feed block. The unlock counter lives in UserInfoPrefs
 * and rises by at most one for each 24 hours since the stored time, never past the stored
 * interval.
 */
package com.jalvomex.editor.slideshow.activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobpower.appwall.api.AppwallAd;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AppSntAdPower;
import com.jalvomex.editor.slideshow.ads.BaiDuPowerNativeAd;
import com.jalvomex.editor.slideshow.ads.BatMobiPowerNativeAd;
import com.jalvomex.editor.slideshow.ads.handle.PowerAdHandle;
import com.jalvomex.editor.slideshow.bean.PowerAdResponse;
import com.jalvomex.editor.slideshow.bean.ShuffleAdResponse;
import com.jalvomex.editor.slideshow.guide.PowerAdLoadListener;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;
import com.jalvomex.editor.slideshow.view.ProgressView.WaveProgressView;
import com.jalvomex.editor.slideshow.view.SwipeBackLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives the load callbacks of the three power ad singletons, which are pointed at this instance
 * in onCreate.
 */
public class PowerContScreenStatusAdActivity extends BaseActivity implements PowerAdLoadListener {

    private SwipeBackLayout swipeBackLayout;
    private LinearLayout editLayout; //编辑
    private LinearLayout batteryLayout;
    private LinearLayout unlockLayout; //素材解锁
    private LinearLayout adTitleLayout;
    private ImageView settingImage; //设置图标
    private TextView timeText; //时间显示
    private TextView dateText; //日期
    private TextView batteryText; //电池电量
    private TextView dayText; //天数
    private ImageView giftImage; //礼品
    private RelativeLayout adTitleBar; //广告
    private ImageView appWallImage; //应用墙
    private ImageView appWallReadImage; //应用墙阅读印记
    private LinearLayout powerAdLayout; //广告区域
    private RelativeLayout contextTitleBar; //信息流标题
    private TextView contextTitleText; //信息流标题
    private ImageView adIconImage; //ICON 图标
    private ImageView adImage; //广告图片
    private TextView adTitleText; //广告标题
    private TextView adButtonText; //广告按钮
    private WaveProgressView waveProgressView;
    /**
     * Stays null until startGiftAnimation's delayed runnable creates it.
     */
    private TranslateAnimation giftAnimation = null;
    /**
     * Parsed once in onCreate from the stored unlock request JSON; it stays null when nothing is
     * stored, which showPowerAd treats the same as an empty video list.
     */
    private PowerAdResponse adResponse;

    /**
     * Set to this at the start of onCreate; inside batteryReceiver the onReceive parameter of the
     * same name hides it.
     */
    private Context context;

    @Override
    @TargetApi(21)
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = this;
        // 480x800 及以下的屏幕使用小布局
        if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight <= 384000) {
            setContentView(R.layout.activity_pcssa_480x800);
        } else {
            setContentView(R.layout.activity_pcssa);
        }
        MobclickAgent.onEvent(context, "FAST_CHARGE_SHOW");
        getWindow().addFlags(4194304);
        getWindow().addFlags(524288);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("power_ad_updata");
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
        // level soon after registering, and that is what first fills batteryText.
        registerReceiver(batteryReceiver, filter);
        initViews();
        initListeners();
        initData();
        // Registering this activity as the listener routes onFinish and onSkip from each ad source
        // back here.
        BaiDuPowerNativeAd.getInstance().setListener(this);
        BatMobiPowerNativeAd.getInstance().setListener(this);
        AppSntAdPower.getInstance().setListener(this);
        // This is the same stored JSON that refreshUnlockState reads for the unlock interval; here
        // only its video list is used.
        String adJson = com.jalvomex.editor.slideshow.UserInfoPrefs.getMaterialProUnlockRequest(context);
        if (!TextUtils.isEmpty(adJson)) {
            adResponse = new Gson().fromJson(adJson.toString(), PowerAdResponse.class);
        }
        resetAd();
        Logger.logDebug("PowerContScreenStatusAdActivity", "onCreate");
    }

    /**
     * Called from onCreate and from handler code 2. The block is made visible first so that
     * showPowerAd alone decides whether it stays shown.
     */
    private void resetAd() {
        powerAdLayout.setVisibility(View.VISIBLE);
        ImageLoaderHelper.buildDisplayOptions(R.drawable.bg_add_emptyicon, true, true, true);
        DisplayImageOptions options = ImageLoaderHelper.buildDisplayOptions(R.drawable.exit_empty_photo, true, true, true);
        showPowerAd(options);
        adTitleLayout.setVisibility(View.GONE);
        // With the over flag cleared, the next "power_ad_updata" broadcast loads the channel lists
        // instead of posting another reset.
        PowerAdHandle.getInstance().setOver(false);
        PowerAdHandle.getInstance().setAdListIndex(0);
        PowerAdHandle.getInstance().OnDeCacheData();
    }

    /**
     * Only the first videolist entry is shown and opened. Without any entry the ad block is
     * hidden.
     */
    private void showPowerAd(DisplayImageOptions options) {
        // A null response, a null list or an empty list all hide the whole block, and no click
        // listener is attached.
        if (adResponse == null || adResponse.getVideolist() == null || adResponse.getVideolist().isEmpty()) {
            powerAdLayout.setVisibility(View.GONE);
        } else {
            MobclickAgent.onEvent(context, "FAST_CHARGE_DISCOVER_SHOW");
            contextTitleBar.setVisibility(View.VISIBLE);
            adTitleBar.setVisibility(View.GONE);
            VideoEditorApplication.getImageLoader().displayImage(adResponse.getVideolist().get(0).getThumbnail_url(), adImage, options);
            contextTitleText.setText(adResponse.getVideolist().get(0).getTitle());
            // The listener reads the adResponse field when clicked, so it opens whatever first
            // entry is current at that moment, and then closes the charging screen.
            powerAdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "FAST_CHARGE_DISCOVER_CLICK");
                    Intent intent = new Intent();
                    intent.setClass(context, DiscoverActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", adResponse.getVideolist().get(0).getSource_url());
                    bundle.putInt("type", 0);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * 初始化组件
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.sbl_pcssa);
        swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.ActivitySwipeBackListener(this));
        editLayout = (LinearLayout) findViewById(R.id.ll_pcssa_edit);
        batteryLayout = (LinearLayout) findViewById(R.id.ll_pcssa_battery);
        unlockLayout = (LinearLayout) findViewById(R.id.ll_pcssa_unlock);
        adTitleLayout = (LinearLayout) findViewById(R.id.la_ad_title);
        settingImage = (ImageView) findViewById(R.id.iv_pcssa_setting);
        waveProgressView = (WaveProgressView) findViewById(R.id.view_pcssa_waveprogress);
        timeText = (TextView) findViewById(R.id.tv_pcassa_time);
        dateText = (TextView) findViewById(R.id.tv_pcssa_date);
        batteryText = (TextView) findViewById(R.id.tv_pcsse_battery);
        dayText = (TextView) findViewById(R.id.tv_pcassa_day);
        giftImage = (ImageView) findViewById(R.id.im_pcsse_gift);
        appWallReadImage = (ImageView) findViewById(R.id.iv_pcssa_app_wall_read);
        powerAdLayout = (LinearLayout) findViewById(R.id.la_power_ad_la);
        adIconImage = (ImageView) findViewById(R.id.iv_power_ad_icon);
        adImage = (ImageView) findViewById(R.id.iv_power_ad_img);
        adTitleText = (TextView) findViewById(R.id.tv_power_ad_title);
        appWallImage = (ImageView) findViewById(R.id.iv_pcssa_app_wall);
        adButtonText = (TextView) findViewById(R.id.tv_power_ad_btn);
        adTitleBar = (RelativeLayout) findViewById(R.id.rl_ad_title);
        contextTitleBar = (RelativeLayout) findViewById(R.id.rl_context_title);
        contextTitleText = (TextView) findViewById(R.id.tv_power_context_title);
        RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.im_pcssa_bg);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        wallpaperManager.getWallpaperInfo();
        Drawable d = null;
        // Getting and casting the wallpaper sits in this try, so any failure, such as a wallpaper
        // that is not a BitmapDrawable, falls back to the bundled background and returns before
        // the branch below.
        try {
            d = wallpaperManager.getDrawable();
            com.jalvomex.editor.slideshow.media.BitmapRotator.blurBitmap(((BitmapDrawable) d).getBitmap(), 1, false);
        } catch (Exception e) {
            e.printStackTrace();
            bgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_material_ad));
            return;
        }
        // At API 16 and below the bundled background is used even when the wallpaper was read.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            bgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_material_ad));
        } else {
            // On newer versions the blurred wallpaper bitmap becomes the background; if the blur
            // throws, the layout keeps its default background.
            if (d != null) {
                try {
                    Bitmap bmp = com.jalvomex.editor.slideshow.media.BitmapRotator.blurBitmap(((BitmapDrawable) d).getBitmap(), 1, false);
                    bgLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 功能监听
     */
    private void initListeners() {
        // Settings does not finish this activity, so pressing back from it returns to the charging
        // screen.
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PowerContScreenStatusAdActivity.this, PowerSettingActivity.class);
                startActivity(intent);
            }
        });

        // Opens the editor picker for images or video and closes the charging screen.
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "FAST_CHARGE_EDIT_VIDEO_CLICK");
                Intent intent = new Intent(PowerContScreenStatusAdActivity.this, EditorChooseActivityTab.class);
                Bundle bundle = new Bundle();
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        unlockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gift is visible only when updateUnlockProgress found the unlock complete, so
                // its visibility decides between opening materials and showing the not-yet dialog.
                if (giftImage != null && giftImage.getVisibility() == View.VISIBLE) {
                    MobclickAgent.onEvent(context, "FAST_CHARGE_UNLOCK_CLICK");
                    Intent intent = new Intent(PowerContScreenStatusAdActivity.this, MaterialActivity.class);
                    intent.putExtra("type", "power");
                    startActivity(intent);
                    finish();
                } else {
                    PowerToastDialog dialog = new PowerToastDialog(context, R.style.fade_dialog_style);
                    dialog.show();
                }

            }
        });

        // Marking the wall as read here makes initData hide the unread marker the next time this
        // screen is built.
        appWallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "ADS_WALL_CHARGE_CLICK_MOBPOWER");
                appWallReadImage.setVisibility(View.GONE);
                com.jalvomex.editor.slideshow.UserInfoPrefs.setPowerAppwallRead(context, true);
                String AppwallId = "YOUR_APPWALL_ID";
                // The secondary channel uses its own app wall ID.
                if (VideoEditorApplication.isSecondaryChannel()) {
                    AppwallId = "YOUR_SECONDARY_APPWALL_ID";
                }
                AppwallAd mAppwallAd = new AppwallAd(context, AppwallId);
                mAppwallAd.show();
                finish();
            }
        });

    }

    private void initData() {
        getIntent();

        timeText.setText(new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())));
        updateDate();

        // Starts the counter, or wraps it once it has passed the interval: with an interval of 5,
        // a stored count of 6 becomes 1. The start time is seeded only when none is stored.
        if (com.jalvomex.editor.slideshow.UserInfoPrefs.getMaterialProUnlockNum(context) == 0 || com.jalvomex.editor.slideshow.UserInfoPrefs.getMaterialProUnlockNum(context) > com.jalvomex.editor.slideshow.UserInfoPrefs.getMaterialProUnlockInterval(context)) {
            com.jalvomex.editor.slideshow.UserInfoPrefs.setMaterialProUnlockNum(context, 1);
            if (com.jalvomex.editor.slideshow.UserInfoPrefs.getMaterialProUnlockTime(context) <= 0) {
                com.jalvomex.editor.slideshow.UserInfoPrefs.setMaterialProUnlockTime(context, System.currentTimeMillis());
            }
        }

        // The app wall icon follows a stored flag, and its unread marker stays until the icon is
        // tapped once.
        if (com.jalvomex.editor.slideshow.UserInfoPrefs.isPowerAppWallStatus(context)) {
            appWallImage.setVisibility(View.VISIBLE);
            if (!com.jalvomex.editor.slideshow.UserInfoPrefs.isPowerAppwallRead(context)) {
                appWallReadImage.setVisibility(View.VISIBLE);
            } else {
                appWallReadImage.setVisibility(View.GONE);
            }
        } else {
            appWallImage.setVisibility(View.GONE);
            appWallReadImage.setVisibility(View.GONE);
        }
        // Runs last because it relies on the counter and start time seeded above.
        refreshUnlockState();
    }

    /**
     * 接收电池电量、时间和广告更新的广播
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                // The level is passed by calling handleMessage directly, so the battery text is
                // updated at once rather than queued.
                if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    int level = intent.getExtras().getInt("level");
                    Logger.logDebug("PowerCont", level + "");
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = level;
                    handler.handleMessage(msg);
                } else if (action.equals("power_ad_updata")) {
                    Logger.logDebug("ScreenStatisReceiver", "广播接收");
                    if (!PowerAdHandle.getInstance().isAdInit()) {
                        if (PowerAdHandle.getInstance().isOver()) {
                            Logger.logDebug("PowerAd", "onpowerAdShow");
                            handler.sendEmptyMessage(2);
                        } else {
                            Logger.logDebug("PowerAd", "Receiver屏保广告初始化");
                            String adJson = UserInfoPrefs.getAppAdChannel(context);
                            if (!TextUtils.isEmpty(adJson)) {
                                ShuffleAdResponse shuffleInfo = ShuffleAdResponse.parseShuffleInfo(adJson);
                                if (shuffleInfo != null) {
                                    Logger.logDebug("PowerAd", "Receiver获取充电屏保广告物料==" + shuffleInfo.getLockAdList().size() + "==" + shuffleInfo.getLockIncentiveAdList().size());
                                    PowerAdHandle.getInstance().setLockAdChannel(shuffleInfo.getLockAdList());
                                    PowerAdHandle.getInstance().setLockIncentiveAdChannel(shuffleInfo.getLockIncentiveAdList());
                                }
                            }
                        }
                    }
                } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                    // TIME_TICK arrives once a minute, which keeps the HH:mm text current.
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logDebug("PowerContScreenStatusAdActivity", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is guarded.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        MobclickAgent.onEvent(context, "FAST_CHARGE_OUT");
        Logger.logDebug("PowerContScreenStatusAdActivity", "onDestroy");
    }

    /**
     * Created with the no-argument constructor while the activity's fields are set up on the main
     * thread, so posted messages run on that thread. Code 0 is the clock, 1 is battery and 2 is
     * the feed reset.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String time;
            switch (msg.what) {
                case 1:
                    int level = msg.arg1;
                    if (batteryText != null) {
                        batteryText.setText(level + "%");
                    }
                    break;
                case 0:
                    if (timeText != null) {
                        time = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
                        timeText.setText(time);
                        // Because ticks arrive each minute, the tick that reads "00:00" is the one
                        // that moves the date line to the new day.
                        if (time.equals("00:00")) {
                            updateDate();
                        }
                    }
                    break;
                case 2:
                    Logger.logDebug("PowerAd", "广告显示");
                    resetAd();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Produces the weekday name, a comma and space, then the full month name and a two-digit day,
     * all in the default locale.
     */
    private void updateDate() {
        Date date = new Date(System.currentTimeMillis());
        String dayFormat = new SimpleDateFormat("MMMM dd").format(date);
        String weekFormat = new SimpleDateFormat("EEEE").format(date);
        dateText.setText(weekFormat + ", " + dayFormat);
    }

    /**
     * With no stored time, it stores now and leaves the count alone. Otherwise, if more than
     * 86,400,000 ms have passed and the count is below the interval, it adds one and restarts the
     * clock. For example, with an interval of 5, a count of 2 and 30 hours elapsed, the count
     * becomes 3 and the time becomes now.
     */
    private void updateUnlockDay() {
        long unLockTime = com.jalvomex.editor.slideshow.UserInfoPrefs.getMaterialProUnlockTime(this);
        if (unLockTime == 0) {
            com.jalvomex.editor.slideshow.UserInfoPrefs.setMaterialProUnlockTime(this, System.currentTimeMillis());
        } else {
            int unlocknum = com.jalvomex.editor.slideshow.UserInfoPrefs.getMaterialProUnlockNum(this);
            if (System.currentTimeMillis() - unLockTime > 24 * 60 * 60 * 1000 && com.jalvomex.editor.slideshow.UserInfoPrefs.getMaterialProUnlockNum(context) < com.jalvomex.editor.slideshow.UserInfoPrefs.getMaterialProUnlockInterval(context)) {
                unlocknum++;
                Logger.logInfo("ScreenStatisReceiver", unlocknum + "");
                com.jalvomex.editor.slideshow.UserInfoPrefs.setMaterialProUnlockNum(this, unlocknum);
                com.jalvomex.editor.slideshow.UserInfoPrefs.setMaterialProUnlockTime(this, System.currentTimeMillis());
            } else {
                // The unchanged count is written back, so the stored time keeps running until a
                // full day has passed.
                com.jalvomex.editor.slideshow.UserInfoPrefs.setMaterialProUnlockNum(this, unlocknum);
            }

        }
    }

    /**
     * Copies unlock_interval_day from the stored request into prefs, then advances the day count,
     * then draws progress against the stored interval; this order lets the new interval affect
     * both steps.
     */
    private void refreshUnlockState() {
        String adJson = com.jalvomex.editor.slideshow.UserInfoPrefs.getMaterialProUnlockRequest(this);

        if (!TextUtils.isEmpty(adJson)) {
            PowerAdResponse responserMaterial = new Gson().fromJson(adJson.toString(), PowerAdResponse.class);
            com.jalvomex.editor.slideshow.UserInfoPrefs.setMaterialProUnlockInterval(context, responserMaterial.getUnlock_interval_day());

        }
        updateUnlockDay();
        updateUnlockProgress(com.jalvomex.editor.slideshow.UserInfoPrefs.getMaterialProUnlockInterval(context));
    }

    /**
     * 设置解锁进度
     *
     * @param days 进度天数
     */
    private void updateUnlockProgress(int days) {
        // An interval of 0, meaning none has been stored or it has just been reset, is shown as 5
        // days.
        if (days == 0) {
            days = 5;
        }
        int unlocknum = com.jalvomex.editor.slideshow.UserInfoPrefs.getMaterialProUnlockNum(context);
        // A count past the interval is shown as day 1 but is not written back here.
        if (unlocknum > days) {
            unlocknum = 1;
        }

        // The first time the feature is seen, the count and interval are reset to 0, the open flag
        // is set, and progress is forced to complete, so that first showing displays the gift.
        if (!com.jalvomex.editor.slideshow.UserInfoPrefs.isMaterialProUnlockOpen(context)) {
            com.jalvomex.editor.slideshow.UserInfoPrefs.setMaterialProUnlockNum(context, 0);
            com.jalvomex.editor.slideshow.UserInfoPrefs.setMaterialProUnlockInterval(context, 0);
            com.jalvomex.editor.slideshow.UserInfoPrefs.setMaterialProUnlockOpen(context, true);
            unlocknum = days;
        }

        // The complete state hides the day text, shows the bouncing gift and logs success.
        // Otherwise the text reads, for example, "3/5" with the wave at 3 of 5.
        if (unlocknum == days) {
            waveProgressView.setCurrent(2, "");
            waveProgressView.setMaxProgress(1);
            dayText.setVisibility(View.GONE);
            giftImage.setVisibility(View.VISIBLE);
            startGiftAnimation();
            MobclickAgent.onEvent(context, "FAST_CHARGE_UNLOCK_SUCCESS");
        } else {
            giftImage.setVisibility(View.GONE);
            dayText.setVisibility(View.VISIBLE);
            waveProgressView.setCurrent(unlocknum, "");
            waveProgressView.setMaxProgress(days);
            dayText.setText(unlocknum + "/" + days);
        }

        // The styling is applied in both branches, after the progress values are set.
        waveProgressView.setTextStyle("#000000", 42);
        waveProgressView.setWaveColor("#fc5730");
        waveProgressView.setWave(20f, 120f);
        waveProgressView.setWaveSpeed(100);
    }

    /**
     * After 300 ms, the gift moves up by 8% of its parent's height and back, 600 ms each way,
     * repeating without end.
     */
    public void startGiftAnimation() {
        if (giftImage != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    giftAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                            0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT,
                            0f, TranslateAnimation.RELATIVE_TO_PARENT, -0.08f);
                    giftAnimation.setDuration(600);
                    giftAnimation.setStartTime(0);
                    giftAnimation.setRepeatCount(TranslateAnimation.INFINITE);
                    giftAnimation.setRepeatMode(TranslateAnimation.REVERSE);
                    giftImage.startAnimation(giftAnimation);
                }
            }, 300);
        }
    }

    /**
     * A load callback from an ad source; it posts code 2 so that resetAd runs on the handler's
     * thread.
     */
    @Override
    public void onFinish() {
        Logger.logDebug("PowerAd", "onpowerAdShow");
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onSkip() {
        // Skips finish when the activity is already closing.
        if (!isFinishing()) {
            finish();
        }
    }
}
