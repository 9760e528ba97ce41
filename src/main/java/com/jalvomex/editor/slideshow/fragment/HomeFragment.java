/*
 * Runs the home screen of the video editor. It inflates the home layout, wires the tool tiles to
 * editor launches, runs a swipeable advert flipper and an auto-scrolling banner, and syncs
 * material and theme version info with the server. onCreateView builds everything in a fixed order
 * (interstitials, views, click listeners, data, banner, then receivers), and onDestroy removes the
 * receivers and bus listeners again. Two tiles show an interstitial first, and the shared
 * currentPositionAdClick value tells the single close callback which editor to open. Videos that
 * are captured or picked come back through onActivityResult, are loaded into a MediaDatabase and
 * passed to EditorActivity, while async results reach the views by posting to uiHandler.
 */
package com.jalvomex.editor.slideshow.fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.norverex.app.AdmobInterManager;
import com.norverex.app.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.ActivityLauncher;
import com.jalvomex.editor.slideshow.activity.BaseFragment;
import com.jalvomex.editor.slideshow.activity.BuyVipActivity;
import com.jalvomex.editor.slideshow.activity.DiscoverActivity;
import com.jalvomex.editor.slideshow.activity.EditorActivity;
import com.jalvomex.editor.slideshow.activity.EditorChooseActivityTab;
import com.jalvomex.editor.slideshow.activity.HomeToolsCompressActivity;
import com.jalvomex.editor.slideshow.activity.HomeToolsGalleryActivity;
import com.jalvomex.editor.slideshow.activity.HomeToolsSlideshowActivity;
import com.jalvomex.editor.slideshow.activity.MainActivity;
import com.jalvomex.editor.slideshow.adapter.HomeCenterAdapter;
import com.jalvomex.editor.slideshow.ads.AdMySelfControl;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.bean.HomeAdvViewBean;
import com.jalvomex.editor.slideshow.bean.PowerAdResponse;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.control.MaterialVersionChecker;
import com.jalvomex.editor.slideshow.control.MediaScanner;
import com.jalvomex.editor.slideshow.control.ServerApi;
import com.jalvomex.editor.slideshow.entity.FilterEntity;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.receiver.ScreenStatisReceiver;
import com.jalvomex.editor.slideshow.service.BadgesService;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.GifPopupWindow;
import com.jalvomex.editor.slideshow.tool.HomeAdDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.Mp3PopupWindow;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;
import com.jalvomex.editor.slideshow.view.guide.GuideBuilder;
import com.jalvomex.editor.slideshow.view.guide.core.GuideLayer;
import com.jalvomex.editor.slideshow.view.guide.position.BannerHintPosition;
import com.jalvomex.editor.slideshow.view.guide.position.ButtonHintPosition;
import com.jalvomex.editor.slideshow.view.guide.shape.HintShape;
import com.jalvomex.editor.slideshow.view.viewpagerview.AutoScrollViewPager;
import com.jalvomex.editor.slideshow.view.viewpagerview.CirclePageIndicator;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * HOME 首页相关功能与逻辑
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener, HomeCenterAdapter.AdClickListener, AdmobInterManager.AdmobInterstitialCloseListener {
    /**
     * Root of the inflated home layout. Every findViewById in initViews, initBanner and
     * setupFlipper searches under it, so onCreateView must set it before any of those run.
     */
    private View rootView;
    /**
     * Host activity, stored in onAttach. Preferences, receivers, intents and async callbacks use
     * it in place of getActivity(), so it stays usable after the view is built.
     */
    public Activity activity;
    /**
     * 作品按钮
     */
    private RelativeLayout actionItemWeshare;
    /**
     * Looked up in initViews together with the share button; no other method in this class reads
     * it.
     */
    private ImageView ivWeshareWifi;
    /**
     * Pro按钮
     */
    private RelativeLayout actionItemHelpNew;
    /**
     * Red dot on the Pro button. initViews decides its visibility from stored version codes, and a
     * click on the Pro button hides it.
     */
    private ImageView ivProRead;
    /**
     * 设置按钮
     */
    private RelativeLayout actionItemSetting;
    /**
     * Red dot on the settings button. Handler message 2 or bus channel 23 shows it, and opening
     * settings hides it.
     */
    private ImageView ivSettingRead;
    /**
     * 视频精彩网站
     */
    private LinearLayout llHomeDiscover;

    // ultra cut
    private ImageView btnUltraCut;
    /**
     * Marker on the multi-window cut tile. A click on that tile clears both the view and its
     * stored preference if the marker is visible.
     */
    private ImageView ultraCutNew;

    // fast trim
    private LinearLayout llFastTrimHome;
    private ImageView btnFastTrim;

    // compress video
    private LinearLayout llCompressHome;
    private ImageView btnCompressVideo;

    // video to mp3
    private ImageView btnVideoToMp3;

    // Video reverse
    private ImageView btnVideoReverse;
    /**
     * Marker on the reverse tile. initViews sizes and positions it, and the first click on the
     * tile clears it for good.
     */
    private ImageView ivReverseNew;

    // transcode
    private ImageView btnHomeTranscode;
    // gallery
    private ImageView btnHomeGallery;
    // slide show
    private ImageView btnHomeSlideshow;

    /**
     * 裁剪视频按钮
     */
    private RelativeLayout ultraCutLayout;
    /**
     * 快速裁剪
     */
    private RelativeLayout fastTrimLayout;
    /**
     * 压缩视频
     */
    private RelativeLayout compressLayout;
    /**
     * 视频转音乐
     */
    private RelativeLayout videoToMp3Layout;
    /**
     * 视频倒放按钮
     */
    private RelativeLayout videoReverseLayout;
    /**
     * 视频高清转码
     */
    private RelativeLayout reHomeTranscodeLayout;
    /**
     * Flickmoment
     */
    private RelativeLayout reHomeGalleryLayout;
    /**
     * 图文视频
     */
    private RelativeLayout reHomeSlideshowLayout;
    // ----------Top Banner---------
    private View guideOverlay;
    /**
     * Auto-scrolling banner pager. Each call to refreshBanner gives it a new HomeCenterAdapter.
     */
    private AutoScrollViewPager bannerPager;
    /**
     * Dot indicator bound to the banner pager. It is hidden while the application's banner list is
     * null or empty, and adReceiver checks that hidden state to decide whether a new-ad broadcast
     * should rebuild the banner.
     */
    private CirclePageIndicator bannerIndicator;

    // ------------Home Adv View------------
    private FrameLayout advContainer;
    /**
     * One page per home advert, added in list order, so getDisplayedChild() doubles as the index
     * into advList when an advert is tapped.
     */
    private ViewFlipper advFlipper;
    /**
     * Animations for a manual swipe back to the previous advert, applied only for that one step.
     */
    private Animation enterLeftToRight;
    private Animation exitLeftToRight;
    /**
     * Animations for a manual swipe forward to the next advert, applied only for that one step.
     */
    private Animation enterRightToLeft;
    private Animation exitRightToLeft;
    /**
     * Animations for timed flips. onTouch restores them after every manual swipe, so later
     * automatic flips slide in the usual direction.
     */
    private Animation enterRightToLeftAuto;
    private Animation exitRightToLeftAuto;
    /**
     * X position of the last ACTION_DOWN on the flipper. onTouch subtracts it from the ACTION_UP x
     * to classify the gesture as a swipe or a tap.
     */
    private float touchStartX;
    /**
     * Row of indicator dots, one ImageView per flipper child. It is filled only when there is more
     * than one advert.
     */
    private LinearLayout advIndicatorLayout;
    /**
     * Adverts from the server. It stays null until the request answers and becomes an empty list
     * after a failure.
     */
    private List<HomeAdvViewBean> advList;
    /**
     * Builds the flipper pages and resolves taps to adverts. It is null when the advert request
     * failed or returned nothing, and onDestroy checks for that.
     */
    private HomeAdvAdapter advAdapter;
    /**
     * Display options for advert images, with the default advert drawable as the placeholder.
     */
    private DisplayImageOptions imageOptions;
    // -------Default Value-------
    private int bannerHeight = 0;
    /**
     * Set the first time the beginner guide is shown, so later calls to showGuide for this
     * fragment only hide the overlay.
     */
    private boolean guideShown = false;
    /**
     * Last selected banner page. It is reapplied to the indicator when the banner is rebuilt, so a
     * refresh does not jump back to page 0.
     */
    private int bannerPosition = 0;
    /**
     * Set by the banner adapter through setNewTipVisible. Handler message 1 refreshes the banner
     * only while this is true.
     */
    private boolean autoScrollEnabled = false;
    /**
     * Set by the banner adapter through setGiftVisible and passed to the next HomeCenterAdapter
     * that refreshBanner builds.
     */
    private boolean adsEnabled = true;
    /**
     * Handler on the thread that constructs the fragment. Server callbacks, broadcasts and bus
     * messages post here, so their view changes run on that thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 is sent by syncMaterialInfo when a server material version is newer
                // than the stored one. Without the flag check it would also rebuild the banner
                // while auto scroll is off.
                case 1:
                    if (bannerIndicator != null && autoScrollEnabled) {
                        refreshBanner();
                    }
                    break;
                // Message 2 is sent for the power-ad broadcast. The visibility check skips a set
                // that would change nothing.
                case 2:
                    if (ivSettingRead != null && ivSettingRead.getVisibility() != View.VISIBLE)
                        ivSettingRead.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * One listener instance, so the same object is both added and later removed on bus channels 22
     * and 23.
     */
    private HomeEventListener eventListener = new HomeEventListener();
    /**
     * Created only by registerScreenReceiver. It stays null, and the unregister at destroy is
     * skipped, if the power-ad branch never registered it.
     */
    private ScreenStatisReceiver screenStatisReceiver;
    /**
     * Handles the three actions added in registerAdReceiver. All work sits in a try, so a bad
     * extra or a malformed stored payload only prints a stack trace.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            //获取intent的action
            try {
                String action = intent.getAction();
                // A switch on a null string throws NullPointerException, so an intent without an
                // action also ends in the catch below.
                switch (action) {
                    // Rebuilds the banner only when the indicator is hidden, which means the last
                    // build found no banner ads. Otherwise the current banner and page are kept.
                    // The work is posted so it runs on the handler thread.
                    case "com.jalvomex.editor.slideshow.intent_broadcast_ad":
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bannerIndicator != null && bannerIndicator.getVisibility() == View.GONE) {
                                    refreshBanner();
                                }
                            }
                        });
                        break;

                    case "com.myself.ad.ACTION_INSTALL":
                        // Refreshes only when the installed package matches the one last clicked
                        // in the home banner or on the share screen, as recorded in
                        // AdMySelfControl. A missing extra yields null, which matches neither.
                        String packageName = intent.getStringExtra("packageName");
                        if (AdMySelfControl.getInstace().getHoemClickPackageName().equals(packageName)
                                || AdMySelfControl.getInstace().getShareClickPackageName().equals(packageName)) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bannerIndicator != null) {
                                        refreshBanner();
                                        if (Tools.isDebugMode(VideoEditorApplication.getInstance()))
                                            EdToastUtil.showToast("首页广告下载成功");
                                    }
                                }
                            });
                        }

                        break;

                    // Pro users skip this branch entirely. The stored unlock request is JSON
                    // parsed with Gson. A positive unlock interval shows the settings dot unless
                    // isPowerHomeNewStatus is already true, and registers the screen receiver
                    // unless BadgesService is already running.
                    case "com.ad.power.action":
                        if (!VideoEditorApplication.isProVersion()) {
                            String unlockRequest = UserInfoPrefs.getMaterialProUnlockRequest(context);
                            if (!TextUtils.isEmpty(unlockRequest)) {
                                Gson gson = new Gson();
                                PowerAdResponse powerAdResponse = gson.fromJson(unlockRequest.toString(), PowerAdResponse.class);

                                if (powerAdResponse.getUnlock_interval_day() > 0) {
                                    if (!UserInfoPrefs.isPowerHomeNewStatus(context))
                                        uiHandler.sendEmptyMessage(2);
                                    if (!VideoEditorApplication.isServiceRunning(context, BadgesService.class.getName())) {
                                        registerScreenReceiver();
                                    }
                                }
                            }
                        }
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    // 广告封面滚动
    private boolean hasMultipleAds = false;
    /**
     * Current banner adapter, replaced on each refreshBanner. onResume and dismissGuide call it
     * without a null check, so initBanner must have run first.
     */
    public HomeCenterAdapter bannerAdapter;

    /**
     * 首页 插屏广告点击来源
     */
    private int currentPositionAdClick = 0;

    private final int slotKindOne = 1;
    private final int slotKindTwo = 2;
    private final int slotKindThree = 3;
    private final int slotKindFour = 4;

    /**
     * Interstitial in front of fast trim. It is created in preloadAdmobInter, resumed in onResume,
     * and shown from loadAdFastTrimVideo.
     */
    private AdmobInterManager fastTrimInter;

    /**
     * Interstitial in front of video compression, with the same lifecycle as the fast trim one.
     */
    private AdmobInterManager compressInter;

    /**
     * Creates both interstitial managers and enables each from its AppConfig flag. It then starts
     * preloading its unit and registers this fragment as the close listener, so the matching tool
     * opens once the ad is dismissed. It runs first in onCreateView so ads can load while the rest
     * of the screen is built.
     */
    private void preloadAdmobInter() {
        AppConfig appConfig = AppConfig.getInstance(getActivity());
        //压缩视频
        compressInter = new AdmobInterManager(getActivity());
        compressInter.setEnableInterstitial(appConfig.isEnableAMItCompress());
        compressInter.preload(appConfig.getAMItCompress());
        compressInter.setAdmobInterstitialCloseListener(this);

        //快速裁剪
        fastTrimInter = new AdmobInterManager(getActivity());
        fastTrimInter.setEnableInterstitial(appConfig.isEnableFBItTrim());
        fastTrimInter.preload(appConfig.getAMItTrim());
        fastTrimInter.setAdmobInterstitialCloseListener(this);


    }

    /**
     * 执行视频压缩逻辑
     */
    public void doCompressVideo() {
        // Opens the chooser in video-input mode with the bottom bar hidden and editortype
        // "compress". The fast trim and multi-trim launchers below send the same extras except for
        // editortype.
        AnalyticsHelper.logEventWithParams("home_compress", null);
        Intent intent = new Intent();
        intent.setClass(getActivity(), EditorChooseActivityTab.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", "video");
        intent.putExtra("bottom_show", "false");
        intent.putExtra("editortype", "compress");
        startActivity(intent);
    }

    /**
     * 点击视频压缩广告
     */

    public void loadAdCompressVideo() {
        // The source is recorded before the ad shows because both managers share one close
        // callback. If there is no manager, the compress chooser opens directly.
        currentPositionAdClick = 5;
        if (compressInter != null) {
            compressInter.show();
        } else {
            doCompressVideo();
        }
    }

    /**
     * 执行 快速裁剪 逻辑
     */
    public void doFastTrimVideo() {
        AnalyticsHelper.logEventWithParams("home_fast_trim", null);
        Intent intent = new Intent();
        intent.setClass(getActivity(), EditorChooseActivityTab.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", "video");
        intent.putExtra("bottom_show", "false");
        intent.putExtra("editortype", "trim");
        startActivity(intent);
    }


    /**
     * 点击 Admob插屏广告 快速裁剪
     */
    public void loadAdFastTrimVideo() {
        // Same pattern as compression, but with source 4. The chooser then opens from
        // onAdmobInterstitialClose once the ad closes.
        currentPositionAdClick = 4;
        if (fastTrimInter != null) {
            fastTrimInter.show();
        } else {
            doFastTrimVideo();
        }
    }


    /**
     * 执行  多窗口裁剪 逻辑
     */
    public void doUltraCutVideo() {
        // Multi-window cut has no interstitial in front of it, so its tile opens the chooser with
        // editortype "multi_trim" at once.
        AnalyticsHelper.logEventWithParams("home_ultra_cut", null);
        Intent intent = new Intent();
        intent.setClass(getActivity(), EditorChooseActivityTab.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", "video");
        intent.putExtra("bottom_show", "false");
        intent.putExtra("editortype", "multi_trim");
        startActivity(intent);
    }


    @Override
    public void onAdmobInterstitialClose() {
        // Shared by both managers and driven only by the recorded source. A close while the value
        // is still 0, before any tile click, opens nothing.
        switch (currentPositionAdClick) {
            case 4:  //快速裁剪
                doFastTrimVideo();
                break;
            case 5:  //压缩视频
                doCompressVideo();
                break;
            default:
                break;
        }

    }

    /**
     * Forwards the fragment's resume to both interstitial managers. The null checks cover a call
     * made before preloadAdmobInter has run.
     */
    public void initAdmobInter() {
        if (compressInter != null) {
            compressInter.onResume();
        }
        if (fastTrimInter != null) {
            fastTrimInter.onResume();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored for use by initViews and by callbacks that run after the view is built.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters. Views must exist before listeners are set, initData needs rootView
        // for the advert flipper, and initBanner must set the pager before any refreshBanner from
        // the handler or receiver can find it. Receivers and bus listeners come last, once the
        // views they touch exist.
        rootView = inflater.inflate(R.layout.fragment_home_views, container, false);
        preloadAdmobInter();
        initViews();
        setClickListeners();
        initData();
        initBanner();

        registerAdReceiver();
        registerEventListeners();
        return rootView;
    }

    /**
     * 初始化View
     */

    private void initViews() {
        actionItemWeshare = (RelativeLayout) rootView.findViewById(R.id.action_item_weshare);
        ivWeshareWifi = (ImageView) rootView.findViewById(R.id.iv_weshare_wifi);

        actionItemHelpNew = (RelativeLayout) rootView.findViewById(R.id.action_item_help_new);
        ivProRead = (ImageView) rootView.findViewById(R.id.iv_pro_read);


        actionItemSetting = (RelativeLayout) rootView.findViewById(R.id.action_item_setting);
        ivSettingRead = (ImageView) rootView.findViewById(R.id.iv_setting_read);

        // ----------For Adv View----------
        advContainer = (FrameLayout) rootView.findViewById(R.id.home_adv_view);

        int padding = getResources().getDimensionPixelSize(R.dimen.home_adview_padding);
        int normalHeight = VideoEditorApplication.screenWidth / 2;
        int tmpAdHeight = 1;

        Logger.logInfo(null, "TEST-AAA adHeight:" + normalHeight);
        tmpAdHeight = VideoEditorApplication.screenWidth / 2 * 9 * VideoEditorApplication.getScreenWidth(getActivity(), false) / (VideoEditorApplication.getScreenWidth(getActivity(), true) * 16);
        Logger.logInfo(null, "TEST-AAA tmpAdHeight:" + tmpAdHeight);
        if (VideoEditorApplication.screenHeight * 1.0F / VideoEditorApplication.screenWidth <= 1.5f) {
            normalHeight -= (int) ((VideoEditorApplication.screenWidth / 2 - tmpAdHeight) * (VideoEditorApplication.screenHeight * 9 * 1.0F / (VideoEditorApplication.screenWidth * 16)) + 1.2);
        }
        Logger.logInfo(null, "TEST-AAA adHeight2:" + normalHeight);
        // The advert area is as wide as the screen and half as tall, for example 1080 × 540 px on
        // a 1080 px wide screen, with the same padding on all four sides.
        int maxHeight = VideoEditorApplication.screenWidth / 2;
        // 设置默认图片
        imageOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.home_adv_default, true, true, true);
        if (VideoEditorApplication.screenWidth <= 320 && VideoEditorApplication.screenHeight <= 480) {
            bannerHeight = VideoEditorApplication.screenWidth * 180 / 1080;
        } else {
            bannerHeight = VideoEditorApplication.screenWidth * 216 / 1080;
        }
        LinearLayout.LayoutParams wishParams = new LinearLayout.LayoutParams(VideoEditorApplication.screenWidth, maxHeight);
        advContainer.setLayoutParams(wishParams);
        advContainer.setPadding(padding, padding, padding, padding);
        advFlipper = (ViewFlipper) rootView.findViewById(R.id.home_advFlipper);

        // Square side of 90/1080 of the screen width, which is 90 px on a 1080 px wide screen.
        int marginWidth = VideoEditorApplication.screenWidth * 90 / 1080;
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(marginWidth, marginWidth);
        llParams.gravity = Gravity.CENTER;

        //ultra cut
        btnUltraCut = (ImageView) rootView.findViewById(R.id.btn_ultra_cut);
        ultraCutNew = (ImageView) rootView.findViewById(R.id.ultra_cut_new);
        if (UserInfoPrefs.getShowMultiTrimNew(activity)) {
            ultraCutNew.setVisibility(View.VISIBLE);
        } else {
            ultraCutNew.setVisibility(View.GONE);
        }
        ultraCutNew.setVisibility(View.GONE);


        //视频倒放
        ivReverseNew = (ImageView) rootView.findViewById(R.id.iv_reverse_new);
        // Right margin for the 20 dp reverse marker: one eighth of the screen width minus 17 dp
        // and 10 dp converted to pixels. On a 1080 px wide screen that is 135 px minus those 27
        // dp. The marker is pinned to the top-right corner of its tile.
        int newRightMargin = VideoEditorApplication.screenWidth / 8 - DensityUtil.dpToPx(activity, 17.0f) - DensityUtil.dpToPx(activity, 10.0f);
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(activity, 20.0f), DensityUtil.dpToPx(activity, 20.0f));
        newParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        newParams.setMargins(0, 0, newRightMargin, 0);
        ivReverseNew.setLayoutParams(newParams);
        // The marker shows until the reverse tile is first clicked. That click writes false to the
        // same preference.
        if (UserInfoPrefs.getShowVideoReverseNew(activity)) {
            ivReverseNew.setVisibility(View.VISIBLE);
        } else {
            ivReverseNew.setVisibility(View.GONE);
        }
        btnVideoReverse = (ImageView) rootView.findViewById(R.id.btn_video_reverse);
        btnFastTrim = (ImageView) rootView.findViewById(R.id.btn_fast_trim);
        btnCompressVideo = (ImageView) rootView.findViewById(R.id.btn_compress_video);
        btnVideoToMp3 = (ImageView) rootView.findViewById(R.id.btn_video_to_mp3);
        btnHomeTranscode = (ImageView) rootView.findViewById(R.id.btn_home_transcode);
        btnHomeGallery = (ImageView) rootView.findViewById(R.id.btn_home_gallery);
        btnHomeSlideshow = (ImageView) rootView.findViewById(R.id.btn_home_slideshow);

        llHomeDiscover = (LinearLayout) rootView.findViewById(R.id.ll_home_discover);

        ultraCutLayout = (RelativeLayout) rootView.findViewById(R.id.ultra_cut_layout);
        fastTrimLayout = (RelativeLayout) rootView.findViewById(R.id.fast_trim_layout);
        llFastTrimHome = (LinearLayout) rootView.findViewById(R.id.ll_fast_trim_home);
        compressLayout = (RelativeLayout) rootView.findViewById(R.id.compress_video_layout);
        llCompressHome = (LinearLayout) rootView.findViewById(R.id.ll_compress_home);
        videoToMp3Layout = (RelativeLayout) rootView.findViewById(R.id.video_to_mp3_layout);
        videoReverseLayout = (RelativeLayout) rootView.findViewById(R.id.video_reverse_layout);

        reHomeTranscodeLayout = (RelativeLayout) rootView.findViewById(R.id.re_home_transcode);
        reHomeGalleryLayout = (RelativeLayout) rootView.findViewById(R.id.re_home_gallery);
        reHomeSlideshowLayout = (RelativeLayout) rootView.findViewById(R.id.re_home_slideshow);


        // Pro builds and pro users get no Pro button at all. Everyone else sees it, with the red
        // dot decided below.
        if (VideoEditorApplication.isProBuild() || VideoEditorApplication.isProVersion()) {
            actionItemHelpNew.setVisibility(View.GONE);
        } else {
            //Pro 维护版本小红点
            actionItemHelpNew.setVisibility(View.VISIBLE);
            // Dot rule: show it when no version has been recorded (0), when the installed version
            // code is newer than the recorded one, or when the button has not been clicked yet.
            // Only a click on the current version hides it. For example, installed 120 and
            // recorded 118 shows it; recorded 120 and clicked hides it.
            localVersion = DeviceInfo.getVersionCode(getActivity());
            int showReadVersion = UserInfoPrefs.getUserProReadVersionCode(getActivity());
            if (showReadVersion == 0) {
                ivProRead.setVisibility(View.VISIBLE);
            } else {
                if (localVersion > showReadVersion) {
                    ivProRead.setVisibility(View.VISIBLE);
                } else {
                    if (!UserInfoPrefs.isClickHomePro(getActivity())) {
                        ivProRead.setVisibility(View.VISIBLE);
                    } else {
                        ivProRead.setVisibility(View.GONE);
                    }
                }
            }

        }
    }


    /**
     * 设置点击事件
     */
    private void setClickListeners() {
        // ------------------Home button Event--------------
        llHomeDiscover.setOnClickListener(this);
        // Only the tile layouts are registered here, and every one of them goes to onClick below.
        ultraCutLayout.setOnClickListener(this);
        fastTrimLayout.setOnClickListener(this);
        compressLayout.setOnClickListener(this);

        videoToMp3Layout.setOnClickListener(this);
        videoReverseLayout.setOnClickListener(this);

        reHomeTranscodeLayout.setOnClickListener(this);
        reHomeGalleryLayout.setOnClickListener(this);
        reHomeSlideshowLayout.setOnClickListener(this);

        // ---------------Action Bar Event--------------
        actionItemSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "MAINACTIVITY_CLICK_SETTING");
                ActivityLauncher.openSettings(getActivity());
                // Hides the dot and stores the version code found under "update_info" (0 when
                // absent) together with false through AppPrefs, so the dot stays off for that
                // update.
                if (ivSettingRead.getVisibility() == View.VISIBLE) {
                    ivSettingRead.setVisibility(View.GONE);
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("update_info", getActivity().MODE_PRIVATE);
                    int version = sharedPreferences.getInt("version_code", 0);
                    AppPrefs.setSettingUpdateVerMain(getActivity(), version,
                            false);
                }
            }
        });

        actionItemHelpNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "UBA_HOMEPAGE_CLICK_PROICON");
                MobclickAgent.onEvent(getActivity(), "MAINACTIVITY_CLICK_PRO");
                // The click stores the installed version and the clicked flag, so the dot stays
                // hidden until a newer version code is installed. localVersion is set in initViews
                // only for non-pro installs, which are the only ones where this button is visible.
                if (ivProRead.getVisibility() == View.VISIBLE) {
                    ivProRead.setVisibility(View.GONE);
                }
                //记录当前的Pro维护版本
                UserInfoPrefs.setUserProReadVersionCode(getActivity(), localVersion);
                UserInfoPrefs.setClickHomePro(getActivity(), true);//点击Pro按钮
                Intent intent = new Intent(getActivity(), BuyVipActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * 1.Init Adv View
     * 2.Sync Material Info && Sync Theme Info
     */
    private void initData() {

        // -----------------Home Adv View---------------------
        loadAdvertisements(1, 5, rootView);
        //同步信息
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {


                // Runs 300 ms after view creation. Both requests write shared
                // MaterialVersionChecker fields, and each compares against whatever values the
                // other request has stored so far.
                syncMaterialInfo();
                syncThemeInfo();
            }
        }, 300);
    }


    /**
     * Init Banner page Layout  Event
     */
    private void initBanner() {
        // Overlay that the beginner guide highlights over the banner. showGuide resizes it and
        // dismissGuide hides it.
        guideOverlay = rootView.findViewById(R.id.view_video_edit_for_pop);
        bannerPager = (AutoScrollViewPager) rootView.findViewById(R.id.home_banner_slide_view);
        bannerIndicator = (CirclePageIndicator) rootView.findViewById(R.id.home_banner_indicator);
        bannerPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stored so refreshBanner can reopen the same page. The slide event fires only for
                // pages after the first.
                bannerPosition = position;
                if (position > 0) {
                    MobclickAgent.onEvent(getActivity(), "ADS_MY_SELF_HOME_SLIDE");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        refreshBanner();
    }

    /**
     * Returns early before initBanner has set the pager. Otherwise it drops the old adapter,
     * builds a new one with the current adsEnabled value, scrolls every 4000 ms with a
     * scroll-duration factor of 4, and rebinds the indicator at bannerPosition. bannerIndicator is
     * assumed non-null because initBanner sets it together with the pager.
     */
    private void refreshBanner() {
        if (bannerPager == null) {
            return;
        }
        bannerPager.setVisibility(View.VISIBLE);
        // The indicator is hidden when the application-wide banner list is null or empty.
        // adReceiver reads that state later.
        bannerIndicator.setVisibility(VideoEditorApplication.bannerAdList == null || VideoEditorApplication.bannerAdList.size() == 0 ? View.GONE : View.VISIBLE);
        bannerAdapter = new HomeCenterAdapter(getActivity(), this, adsEnabled).setAdsEnabled(true);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setInterval(4000);
        bannerPager.setScrollDurationFactor(4);
        bannerIndicator.setViewPager(bannerPager, bannerPosition);
        bannerIndicator.setmSnapPage(bannerPosition);
    }

    /**
     * Registered on the host activity, so onDestroy unregisters it from the same activity, inside
     * a try.
     */
    private void registerAdReceiver() {
        final IntentFilter adHeaderBroadcast = new IntentFilter();
        adHeaderBroadcast.addAction("com.jalvomex.editor.slideshow.intent_broadcast_ad");
        adHeaderBroadcast.addAction("com.myself.ad.ACTION_INSTALL");//安装广告
        adHeaderBroadcast.addAction("com.ad.power.action");//PRO中心广告
        activity.registerReceiver(adReceiver, adHeaderBroadcast);
    }

    /**
     * Channel 22 shows the beginner guide and channel 23 the settings dot, as handled in
     * HomeEventListener.
     */
    private void registerEventListeners() {
        MessageBus.getInstance().addListener(Integer.valueOf(22), eventListener);
        MessageBus.getInstance().addListener(Integer.valueOf(23), eventListener);
    }

    private void unregisterEventListeners() {
        MessageBus.getInstance().removeListener(22, eventListener);
        MessageBus.getInstance().removeListener(23, eventListener);
    }

    /**
     * Stores the chosen package so the install broadcast can recognise the app picked from the
     * banner.
     */
    @Override
    public void onAdPackageSelected(String packageName) {
        AdMySelfControl.getInstace().setHoemClickPackageName(packageName);
    }

    /**
     * Called by the banner adapter. The value gates whether handler message 1 rebuilds the banner.
     */
    @Override
    public void setNewTipVisible(boolean visible) {
        autoScrollEnabled = visible;
    }

    /**
     * Called by the banner adapter. The value only takes effect at the next refreshBanner.
     */
    @Override
    public void setGiftVisible(boolean visible) {
        adsEnabled = visible;
    }

    @Override
    public void setRefreshing2(boolean visible) {
    }

    /**
     * Starts the banner adapter's gift animation, if an adapter exists.
     */
    public void stopBannerScroll() {
        if (bannerAdapter != null) {
            bannerAdapter.startGiftAnimation();
        }
    }

    /**
     * Installed version code. It is read in initViews for non-pro installs and written back as the
     * read version when the Pro button is clicked.
     */
    private int localVersion = 0;

    /**
     * Requests up to adnumber adverts of the given type. On a success with at least one advert,
     * the adapter and flipper are built in a task posted to uiHandler. A success with an empty
     * list leaves the flipper empty, and a failure stores an empty list.
     */
    private void loadAdvertisements(final int type, int adnumber, final View view) {
        ServerApi.getHomeTopAdvert(type, adnumber, new AppStartConfigLoader.ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                advList = (List<HomeAdvViewBean>) obj;
                if (advList.size() > 0) {
                    uiHandler.post(new Runnable() {
                        public void run() {
                            advAdapter = new HomeAdvAdapter(activity, advList);
                            setupFlipper(view);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String error) {
                advList = new ArrayList<HomeAdvViewBean>();
            }
        });
    }

    private void setupFlipper(View rootView) {
        // Two or more adverts turn on auto-flipping, the indicator dots, swipe handling and the
        // animation listener. A single advert stays still and only responds to taps.
        if (advList != null && advList.size() > 1) {
            hasMultipleAds = true;
        }
        // Each advert gets a freshly inflated page, so the child index matches the list index.
        for (int i = 0; i < advList.size(); i++) {
            View view = advAdapter.getView(i, null, null);
            advFlipper.addView(view);
        }

        // 添加指示点
        advIndicatorLayout = (LinearLayout) rootView.findViewById(R.id.adv_ind);
        // 动画效果
        enterLeftToRight = AnimationUtils.loadAnimation(activity, R.anim.enter_lefttoright);
        exitLeftToRight = AnimationUtils.loadAnimation(activity, R.anim.exit_lefttoright);

        enterRightToLeft = AnimationUtils.loadAnimation(activity, R.anim.enter_righttoleft);
        exitRightToLeft = AnimationUtils.loadAnimation(activity, R.anim.exit_righttoleft);
        enterRightToLeftAuto = AnimationUtils.loadAnimation(activity, R.anim.enter_righttoleft_auto);
        exitRightToLeftAuto = AnimationUtils.loadAnimation(activity, R.anim.exit_righttoleft_auto);
        // Everything in this block depends on there being more than one page; the animations
        // loaded above are used only here and in onTouch.
        if (hasMultipleAds) {
            advFlipper.setAutoStart(true);
            advFlipper.setInAnimation(enterRightToLeftAuto);
            advFlipper.setOutAnimation(exitRightToLeftAuto);
            // The listener is attached to the auto enter animation object itself, so it stays
            // attached when onTouch restores that animation after a swipe.
            advFlipper.getInAnimation().setAnimationListener(this);
            // Flips every 3000 ms with the animation cache turned off.
            advFlipper.setFlipInterval(3000);
            advFlipper.setAnimationCacheEnabled(false);

            // autoStart was set just above, so this starts flipping unless the flipper is already
            // running.
            if (advFlipper.isAutoStart() && !advFlipper.isFlipping()) {
                advFlipper.startFlipping();
            }
            // 添加指示图片
            for (int i = 0; i < advFlipper.getChildCount(); i++) {
                ImageView mImg = new ImageView(activity);
                mImg.setScaleType(ImageView.ScaleType.FIT_XY);
                if (i == advFlipper.getDisplayedChild()) {
                    mImg.setImageResource(R.drawable.home_adv_indictor_select);
                } else {
                    mImg.setImageResource(R.drawable.home_adv_indictor_normal);
                }
                mImg.setPadding(5, 0, 5, 0);
                advIndicatorLayout.addView(mImg);
            }
        }
        // Attached even for a single advert, so taps still open it.
        advFlipper.setOnTouchListener(this);
    }

    /**
     * Path of the last recorded clip, saved with the instance state so a recreated fragment can
     * reopen it. It is cleared to "" once the editor opens.
     */
    private String recordPath;

    /**
     * Static, so it is shared by every instance for the life of the process. onActivityCreated
     * checks it before reopening a restored path.
     */
    private static boolean recordPathConsumed = false;

    /**
     * Load type passed to MediaDatabase.addClip and to the editor. It is static, so setting it
     * affects every instance. The "" default matches neither "image" nor "video" in
     * openRecordedVideo's case 5.
     */
    public static String loadType = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("HomeItemFragment", "onActivityCreated===>" + savedInstanceState);
        super.onActivityCreated(savedInstanceState);

        // A fresh creation has nothing to restore.
        if (savedInstanceState == null) {
            return;
        }

        // After recreation, a saved non-empty path is opened in the editor again.
        recordPath = savedInstanceState.getString("recordPath");
        if (!recordPathConsumed && recordPath != null && !"".equals(recordPath)) {
            openRecordedVideo(recordPath);
            savedInstanceState.putString("recordPath", "");
            recordPathConsumed = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logInfo("HomeItemFragment", "onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
        // Saves the path that onActivityCreated reads back after recreation.
        outState.putString("recordPath", recordPath);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.logInfo("HomeItemFragment", "isVisibleToUser=" + isVisibleToUser);
        if (isVisibleToUser) {
            // The main-page event is sent only when the application language is not "zh-CN".
            if (!VideoEditorApplication.language.equals("zh-CN")) {
                MobclickAgent.onEvent(getActivity(), "INTO_MAINPAGE");
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        Logger.logInfo("HomeItemFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.logInfo("HomeItemFragment", "onResume");
        super.onResume();
        // bannerAdapter comes from initBanner in onCreateView, which the fragment lifecycle runs
        // before onResume.
        bannerAdapter.initInterOnResume();
        preloadMobVista();
        initAdmobInter();
        if (Tools.isDebugMode(VideoEditorApplication.getInstance()))
            EdToastUtil.showToast("百度广告SDK版本：V1.0.9.5");

    }

    /**
     * 创建视频输出 Uri
     *
     * @return uri
     */
    public Uri createOutputUri() {
        // Builds a Movies/X_VIDEO/VID_yyyyMMdd_HHmmss.mp4 path on public external storage and
        // returns it as a file Uri. It returns null when storage is not mounted or the folder
        // cannot be created. A file already at that second-stamped name is deleted, and no new
        // file is created.
        Uri fileUri = null;
        // 1.检查存储设备
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 2.生成保存文件名
            // 创建文件路径
            File filePath = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                    "X_VIDEO");
            // 创建文件夹
            if (!filePath.exists() && !filePath.mkdirs()) {
                return null;
            }
            // 保存视频文件
            File file = null;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String fileName = dateFormat.format(new Date());
            StringBuilder myName = new StringBuilder(filePath.getPath())
                    .append(File.separator).append("VID_").append(fileName)
                    .append(".mp4");

            file = new File(myName.toString());

            if (file.exists()) {
                file.delete();
            }
            fileUri = Uri.fromFile(file);
        }

        return fileUri;
    }

    // -----------------------System Method(系统访问)---------------------------
    private String getCapturePath() {
        // Lazily creates MainActivity.pendingUri, which is shared with the activity, and returns
        // its path. It returns "" when no output Uri can be made, for example when storage is not
        // mounted.
        String capturePath = "";
        // 判断原来视频路径是否存在，不存在则创建
        if (MainActivity.pendingUri == null) {
            MainActivity.pendingUri = createOutputUri();
            if (MainActivity.pendingUri == null) {
                return capturePath;    //不存在sd卡
            }
        }
        if (MainActivity.pendingUri.getPath() != null) {
            capturePath = MainActivity.pendingUri.getPath();
        }
        return capturePath;
    }

    private void setCapturePath(String savePath) {
        // Null paths are ignored, so the previous pending Uri is kept.
        if (savePath != null) {
            MainActivity.pendingUri = Uri.parse(savePath);
        }
    }

    /***
     * 处理录制或选择视频的返回结果，并打开编辑器
     ***/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        // Multi-clip capture result. Paths, filter indexes and sounds arrive as parallel lists
        // indexed together, so the filter and sound lists must be at least as long as the path
        // list. Any missing list makes this branch throw.
        if (resultCode == 11090 && intent != null) {
            String imgdir = FileManager.getOutputDir(3);

            String uuId = VideoEditorApplication.getMediaDbName();
            File imgdirFile = new File(imgdir);
            if (!imgdirFile.exists()) {
                imgdirFile.mkdirs();
            }
            MediaDatabase mediaDB = new MediaDatabase(imgdir, uuId);
            Bundle datasBundle = intent.getExtras();
            ArrayList<String> shootPath = datasBundle
                    .getStringArrayList("capture_data_path");
            ArrayList<Integer> tempFilterIndex = datasBundle
                    .getIntegerArrayList("capture_data_filter");
            List<SoundEntity> listSound = (List<SoundEntity>) datasBundle
                    .getSerializable("capture_data_sound");
            // A clip that addClipEntity rejects (null) is skipped, and its filter and sound
            // entries are skipped with it.
            for (int i = 0; i < shootPath.size(); i++) {
                MediaClip clip = mediaDB.addClipEntity(shootPath.get(i));
                if (clip == null) {
                    continue;
                }
                applyFilter(clip, tempFilterIndex.get(i));

                // A non-null sound is attached to its clip and marks the whole project as having
                // camera audio.
                SoundEntity entity = listSound.get(i);
                if (entity != null) {
                    clip.videoSound = entity;
                    mediaDB.isCameraAudio = true;
                }
            }

            Intent intentPreview = new Intent(getActivity(),
                    EditorActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("load_type", loadType);
            bundle.putString("editor_type", "editor_video");
            bundle.putSerializable("serializableImgData", mediaDB);
            intentPreview.putExtras(bundle);
            ArrayList<String> musicPath = new ArrayList<String>();
            // The playlist holds the first clip's path, or nothing when every clip was rejected.
            if (mediaDB.getClipArray().size() > 0) {
                musicPath.add(mediaDB.getClipArray().get(0).path);
            }
            intentPreview.putExtra("selected", 0);

            intentPreview.putExtra("playlist", musicPath);
            intentPreview.putExtra("is_from_editor_choose", true);
            startActivity(intentPreview);

            // Clears the shared pending Uri and recordPath, so the next capture gets a new file
            // and a later restore does not reopen this project.
            MainActivity.pendingUri = null;
            recordPath = "";

        } else if (intent == null) {
            // With no data, request 2 counts as a camera capture that wrote to the pending Uri.
            // The clip opens only if that file exists. The lock on the application instance
            // serialises this with other code that locks the same object.
            if (requestCode == 2) {
                String recordPath = getCapturePath();
                if (FileUtil.isFileExist(recordPath)) {
                    synchronized (VideoEditorApplication.getInstance()) {
                        openRecordedVideo(recordPath);
                    }
                }
            }
        } else if (2 == requestCode
                && intent.getData() != null) {
            // Request 2 with a data Uri: the resolved path replaces the pending Uri before it is
            // checked and opened.
            String recordPath = FileUtil.getPathFromUri(getActivity(),
                    intent.getData());
            setCapturePath(recordPath);
            if (FileUtil.isFileExist(recordPath)) {
                String path = recordPath;
                // A content-style path is resolved to a file path through the media DATA column
                // and the first row.
                if (recordPath.startsWith("content")) {
                    Uri contentUri = Uri.parse(recordPath);
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(
                            contentUri, proj, null, null, null);
                    // An empty cursor, or one without columns, ends the handling without opening
                    // the editor.
                    if (cursor.getCount() == 0 || cursor.getColumnCount() == 0) {
                        cursor.close();
                        return;
                    }
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                    cursor.close();
                    Logger.logInfo("HOMEVIDEOEDIT", "record video path: " + recordPath);
                    Logger.logInfo("HOMEVIDEOEDIT", "real video path: " + path);
                }
                File file = new File(path);
                // The scanner is built with the resolved file and the storage flag is set before
                // the clip opens.
                MediaScanner scan = new MediaScanner(getActivity(), file);
                MainActivity.sdCardAvailable = true;
                openRecordedVideo(path);
            }
        }
    }

    /**
     * Builds a filter entity for the given index with a time range from 0 to 1E10, looks up its id
     * through ThemeManager, and sets it as the clip's effect filter.
     */
    private void applyFilter(MediaClip mediaTemp, int index) {
        FilterEntity filterEntity = new FilterEntity();
        filterEntity.index = index;
        filterEntity.startTime = 0;
        filterEntity.endTime = 1E10F;
        filterEntity.filterId = ThemeManager.getFilterId(index);
        mediaTemp.setFxFilter(filterEntity);
    }

    /**
     * Adds the path to a new MediaDatabase in output dir 3 and branches on the code addClip
     * returns. Codes 1 to 4 show an error toast, 5 shows the format toast for "image" or "video"
     * load types, 6 opens the 4K purchase dialog, and any other code opens the editor. For
     * example, a return of 0 falls to default and starts EditorActivity with the project.
     */
    private void openRecordedVideo(String path) {
        String imgdir = FileManager.getOutputDir(3);

        String uuId = VideoEditorApplication.getMediaDbName();
        File imgdirFile = new File(imgdir);
        if (!imgdirFile.exists()) {
            imgdirFile.mkdirs();
        }
        MediaDatabase mediaDB = new MediaDatabase(imgdir, uuId);
        int openFlag;
        openFlag = mediaDB.addClip(path, loadType, true);

        switch (openFlag) {
            case 1:
                EdToastUtil.showToast(getResources().getString(R.string.too_big_video), -1, 1);
                break;
            case 2:
                EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
                break;
            case 3:
                EdToastUtil.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
                break;
            case 4:
                EdToastUtil.showToast(R.string.exceed_cliplimit, -1, 1);
                break;
            case 5:
                // Other load types, including the "" default, reach the break with no toast.
                if ("image".equals(loadType)) {
                    EdToastUtil.showToast(R.string.add_video_format, -1, 1);
                    return;
                } else if ("video".equals(loadType)) {
                    EdToastUtil.showToast(R.string.add_video_format, -1, 1);
                    return;
                }

                break;
            case 6:
                // Only this code leads to a purchase offer instead of an error toast.
                show4kPurchaseDialog();
                break;

            default:
                Intent intent = new Intent(getActivity(),
                        EditorActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("load_type", loadType);
                bundle.putString("editor_type", "editor_video");
                bundle.putSerializable("serializableImgData", mediaDB);
                intent.putExtras(bundle);
                ArrayList<String> musicPath = new ArrayList<String>();
                if (mediaDB.getClipArray().size() > 0) {
                    musicPath.add(mediaDB.getClipArray().get(0).path);
                }
                intent.putExtra("selected", 0);

                intent.putExtra("playlist", musicPath);

                intent.putExtra("is_from_editor_choose", true);
                startActivity(intent);

                // Cleared as in the capture branch, so the project is not reopened on restore.
                MainActivity.pendingUri = null;
                recordPath = "";
                break;
        }
    }

    /**
     * Shows a tip dialog whose OK button logs an event and opens the purchase page with a fixed
     * encoded tracking argument. After the dialog is built, the OK text becomes the purchase label
     * and the cancel text is recoloured, so both button ids must exist in the dialog layout.
     */
    public void show4kPurchaseDialog() {
        MobclickAgent.onEvent(getActivity(), "EDITORCHOOSE_4KVIDEO_PRO_CLICK");
        String strButtonName = getString(R.string.setting_purchase);
        String strTitle = getString(R.string.choose_4k_buypro_title);
        String strContent = getString(R.string.choose_4k_buypro_content);
        Dialog dialog = DialogUtils.showTipDialog(getActivity(), strTitle, strContent, true, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "EDITORCHOOSE_4KVIDEO_PRO_BUY");
                // The argument is passed on unchanged to the application's purchase helper.
                VideoEditorApplication.openPurchasePage(getActivity(), "utm_source%3D4kbanner%26utm_medium%3Dbanner");
            }
        }, null);
        Button button = (Button) dialog
                .findViewById(R.id.bt_dialog_ok);

        // The button is looked up again for cancel, reusing the same variable.
        button.setText(strButtonName);
        button = (Button) dialog
                .findViewById(R.id.bt_dialog_cancel);
        button.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));
    }

    // --------------------------System Callback Method (回调方法) -----------------------
    @Override
    public void onClick(View view) {
        // Dispatches on view id. Each tile layout and its inner button share the same handling.
        int viewId = view.getId();
        Intent itent = new Intent();
        switch (viewId) {
            //发现
            case R.id.ll_home_discover:
                MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_DISCOVER");
                itent.setClass(activity, DiscoverActivity.class);
                startActivity(itent);
                break;

            //多窗口裁剪
            case R.id.ultra_cut_layout:
                MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_ULTRACUT");
                MobclickAgent.onEvent(activity, "Home_click_Ultracut");
                // The marker is cleared in both the view and the preference before the chooser
                // opens.
                if (ultraCutNew.getVisibility() == View.VISIBLE) {
                    UserInfoPrefs.setShowMultiTrimNew(activity, false);
                    ultraCutNew.setVisibility(View.GONE);
                }
                doUltraCutVideo();
                break;

            // Same as the layout case above.
            case R.id.btn_ultra_cut:
                MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_ULTRACUT");
                MobclickAgent.onEvent(activity, "Home_click_Ultracut");
                if (ultraCutNew.getVisibility() == View.VISIBLE) {
                    UserInfoPrefs.setShowMultiTrimNew(activity, false);
                    ultraCutNew.setVisibility(View.GONE);
                }
                doUltraCutVideo();
                break;

            //快速裁剪
            case R.id.fast_trim_layout:
                MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_FASTTRIM");
                MobclickAgent.onEvent(activity, "CLICK_MAINMENU_QUICK_TRIM_BY_MAIN_SCREEN");
                // Goes through the fast trim interstitial. The chooser opens from the close
                // callback, or directly when there is no manager.
                loadAdFastTrimVideo();
                break;
            case R.id.btn_fast_trim:
                MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_FASTTRIM");
                MobclickAgent.onEvent(activity, "CLICK_MAINMENU_QUICK_TRIM_BY_MAIN_SCREEN");
                loadAdFastTrimVideo();
                break;

            //视频倒放
            case R.id.video_reverse_layout:
                AnalyticsHelper.logEventWithParams("home_gif_maker", null);
                if (ivReverseNew.getVisibility() == View.VISIBLE) {
                    UserInfoPrefs.setShowVideoReverseNew(activity, false);
                    ivReverseNew.setVisibility(View.GONE);
                }
                // 取得屏幕的大小去设置弹窗
                Rect rect = new Rect();
                // The popup's y offset is the decor height minus the bottom of the visible frame,
                // which lifts the popup above whatever covers the bottom of the window. For
                // example, decor 1920 px and visible bottom 1794 px give a 126 px offset.
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int height = getActivity().getWindow().getDecorView().getHeight();
                // 弹出视频选择框
                GifPopupWindow gifmenWindow = new GifPopupWindow(getActivity());
                gifmenWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, height - rect.bottom);
                break;

            //压缩视频
            case R.id.compress_video_layout:
                MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_COMPRESSVIDEO");
                MobclickAgent.onEvent(activity, "CLICK_MAINMENU_VIDEO_CONVERT_TO_VIDEO_COMPRESS");
                loadAdCompressVideo();
                break;
            case R.id.btn_compress_video:
                MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_COMPRESSVIDEO");
                MobclickAgent.onEvent(activity, "CLICK_MAINMENU_VIDEO_CONVERT_TO_VIDEO_COMPRESS");
                loadAdCompressVideo();
                break;

            //视频转音乐
            case R.id.video_to_mp3_layout:
                // Same placement rule as the reverse popup, here for the video-to-MP3 picker.
                AnalyticsHelper.logEventWithParams("home_video_to_mp3", null);
                //取得屏幕的大小去设置弹窗
                Rect mMenu = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(mMenu);
                int menuHight = getActivity().getWindow().getDecorView().getHeight();
                //弹出视频选择框
                Mp3PopupWindow mp3PopupWindow = new Mp3PopupWindow(getActivity());
                mp3PopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, menuHight - mMenu.bottom);
                break;
            case R.id.btn_video_to_mp3:
                AnalyticsHelper.logEventWithParams("home_video_to_mp3", null);
                //取得屏幕的大小去设置弹窗
                mMenu = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(mMenu);
                menuHight = getActivity().getWindow().getDecorView().getHeight();
                //弹出视频选择框
                mp3PopupWindow = new Mp3PopupWindow(getActivity());
                mp3PopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, menuHight - mMenu.bottom);
                break;

            case R.id.re_home_transcode:
                // If the companion app has a launch intent, it is started. Otherwise the built-in
                // tool activity opens. Any launch failure is caught and only printed.
                try {
                    MobclickAgent.onEvent(activity, "HOME_CLICK_TRANSCODE");
                    Intent check_transcode = activity.getPackageManager().getLaunchIntentForPackage("com.jalvomex.editor.videocompress");
                    if (check_transcode == null) {
                        MobclickAgent.onEvent(activity, "HOME_CLICK_TO_TRANSCODE_TOOL");
                        check_transcode = new Intent(activity, HomeToolsCompressActivity.class);
                    } else {
                        MobclickAgent.onEvent(activity, "HOME_CLICK_TO_TRANSCODE");
                    }
                    startActivity(check_transcode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Same fallback pattern as transcode, with the built-in gallery tool.
            case R.id.re_home_gallery:
                try {
                    MobclickAgent.onEvent(activity, "HOME_CLICK_GALLERY");
                    Intent check_flickmoment = activity.getPackageManager().getLaunchIntentForPackage("com.jalvomex.editor.flickmomentlite");
                    if (check_flickmoment == null) {
                        MobclickAgent.onEvent(activity, "HOME_CLICK_TO_FLICKMOMENT_TOOL");
                        check_flickmoment = new Intent(activity, HomeToolsGalleryActivity.class);
                    } else {
                        MobclickAgent.onEvent(activity, "HOME_CLICK_TO_FLICKMOMENT");
                    }
                    startActivity(check_flickmoment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Same fallback pattern again, with the built-in slideshow tool.
            case R.id.re_home_slideshow:
                try {
                    MobclickAgent.onEvent(activity, "HOME_CLICK_MUSICSLIDESHOW");
                    Intent check_slideshow = activity.getPackageManager().getLaunchIntentForPackage("com.jalvomex.editor.tapslide");
                    if (check_slideshow == null) {
                        MobclickAgent.onEvent(activity, "HOME_CLICK_TO_SLIDESHOW_TOOL");
                        check_slideshow = new Intent(activity, HomeToolsSlideshowActivity.class);
                    } else {
                        MobclickAgent.onEvent(activity, "HOME_CLICK_TO_SLIDESHOW");
                    }
                    startActivity(check_slideshow);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Returns true on ACTION_DOWN so the flipper receives the later ACTION_UP; other actions
     * return false. On release, the horizontal gap picks the action: more than 100 px right shows
     * the previous advert, more than 100 px left the next, under 30 px either way counts as a tap,
     * and 30 to 100 px does nothing. For example, down at 400 and up at 250 gives -150, so the
     * next advert shows.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean gestureDone = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();

            if (hasMultipleAds) {
                // Stops the parent from intercepting the gesture, so horizontal moves reach the
                // flipper while there are several adverts.
                advFlipper.getParent().requestDisallowInterceptTouchEvent(true);
            }

            gestureDone = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float touchFinishX = event.getX();
            float gapFX = touchFinishX - touchStartX;

            // The swipe animations are used only for this step. Stopping and restarting flipping
            // resets the 3000 ms timer, so an auto flip does not follow right after the swipe.
            if (hasMultipleAds && gapFX > 100) {
                advFlipper.setInAnimation(enterLeftToRight);
                advFlipper.setOutAnimation(exitLeftToRight);
                advFlipper.getInAnimation().setAnimationListener(this);
                advFlipper.showPrevious();
                advFlipper.stopFlipping();
                advFlipper.startFlipping();
                // 设置恢复
                advFlipper.setInAnimation(enterRightToLeftAuto);
                // showPrevious has already applied the swipe animations, so restoring the auto
                // animations affects only later flips.
                advFlipper.setOutAnimation(exitRightToLeftAuto);
            } else if (hasMultipleAds && gapFX < -100) {
                advFlipper.setInAnimation(enterRightToLeft);
                advFlipper.setOutAnimation(exitRightToLeft);
                advFlipper.getInAnimation().setAnimationListener(this);
                advFlipper.showNext();
                advFlipper.stopFlipping();
                advFlipper.startFlipping();
                // 设置恢复
                advFlipper.setInAnimation(enterRightToLeftAuto);
                advFlipper.setOutAnimation(exitRightToLeftAuto);
            } else if (Math.abs(gapFX) < 30) {
                try {
                    // A tap opens the displayed advert. The event name counts adverts from 1, so
                    // the first advert logs suffix 1. A null adapter or a bad item is caught here.
                    handleAdClick((HomeAdvViewBean) advAdapter.getItem(advFlipper.getDisplayedChild()));
                    MobclickAgent.onEvent(getActivity(), "CLICK_HOMEITEM_AD_" + (advFlipper.getDisplayedChild() + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            gestureDone = true;
        }

        return gestureDone;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Repaints the dots to match the child now shown. This relies on one dot per flipper
        // child, which setupFlipper guarantees in the multi-advert case, the only case where this
        // listener is attached.
        for (int i = 0; i < advFlipper.getChildCount(); i++) {
            ImageView image = (ImageView) advIndicatorLayout.getChildAt(i);
            if (i == advFlipper.getDisplayedChild()) {
                image.setImageResource(R.drawable.home_adv_indictor_select);
            } else {
                image.setImageResource(R.drawable.home_adv_indictor_normal);
            }
        }
    }

    // ---------------------Home Adv Adapter----------------------------
    class HomeAdvAdapter extends BaseAdapter {
        /**
         * Context used for inflation and, in destroy, for unregistering the screen receiver.
         */
        private Context context;
        private List<HomeAdvViewBean> advList;
        /**
         * The adapter's own image loader, which destroy clears. Advert pictures themselves load
         * through the application's displayImage.
         */
        private ImageLoader imageCache;
        int[] positions = null;

        /**
         * Keeps the same list object the fragment holds, so getItem sees the list that
         * setupFlipper built the pages from.
         */
        public HomeAdvAdapter(Context context, List<HomeAdvViewBean> advList) {
            this.context = context;
            this.advList = advList;
            imageCache = new ImageLoader(context);
        }

        @Override
        public int getCount() {
            return advList.size();
        }

        @Override
        public Object getItem(int position) {
            return advList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new page on every call and ignores convertView. setupFlipper calls it
            // once per advert with a null parent.
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_home_adv_flipper, null);
            ImageView advImage = (ImageView) view.findViewById(R.id.adv_image);
            HomeAdvViewBean advInfo = advList.get(position);
            String imgUrl = advInfo.pic_url;

            // A null URL gets the default drawable directly instead of going through the loader.
            if (imgUrl != null) {
                VideoEditorApplication.getInstance().displayImage(imgUrl, advImage, imageOptions);
            } else {
                advImage.setImageDrawable(getResources().getDrawable(R.drawable.home_adv_default));
            }
            return view;
        }

        private void releaseImages() {
            if (imageCache != null) {
                imageCache.clearCache();
            }
        }

        /**
         * Also does the fragment's unregister work. onDestroy therefore calls either this or its
         * own fallback, never both. The screen receiver is unregistered with the context the
         * adapter was built with, the host activity.
         */
        public void destroy() {
            releaseImages();
            unregisterEventListeners();
            if (screenStatisReceiver != null) {
                context.unregisterReceiver(screenStatisReceiver);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both branches remove the bus listeners and the screen receiver. The ad receiver is
        // unregistered last inside a try, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        super.onDestroy();
        if (advAdapter != null) {
            advAdapter.destroy();
        } else {
            unregisterEventListeners();
            if (screenStatisReceiver != null) {
                activity.unregisterReceiver(screenStatisReceiver);
            }
        }
        try {
            activity.unregisterReceiver(adReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //素材资源同步
    private void syncMaterialInfo() {
        // Material sync. It parses the server JSON, stores the sticker version in
        // MaterialVersionChecker.flags, raises the home material tip when any cached server
        // version beats its stored local one, and saves the raw values in "material_update_info".
        // A missing required key throws JSONException, which skips everything after it.
        final SharedPreferences sharedPreferences = VideoEditorApplication.getInstance().getSharedPreferences("material_update_info", Context.MODE_PRIVATE);
        MaterialVersionChecker.fetchMaterialVersion(VideoEditorApplication.getInstance(), new AppStartConfigLoader.ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                String version = (String) obj;
                Logger.logDebug("initMaterialUpdateInfo", version);
                JSONObject object;
                try {
                    object = new JSONObject(version);
                    // 素材类型
                    int materialType = object.getInt("material_type");
                    // 素材版本
                    int verCode = object.getInt("ver_code");
                    int size = object.getInt("stickerCount");

                    // The interface URL is optional. When present, a flag records whether it
                    // contains the checked host substring.
                    if (object.has("interface_url")) {
                        VideoEditorApplication.materialInterfaceUrl = object.getString("interface_url");
                        if (VideoEditorApplication.materialInterfaceUrl.contains(".cloudfront")) {
                            VideoEditorApplication.materialUseCloudfront = true;
                        } else {
                            VideoEditorApplication.materialUseCloudfront = false;
                        }
                    }
                    MaterialVersionChecker.flags = verCode;

                    // Compares six cached server versions with the stored local ones. Values that
                    // syncThemeInfo has not yet filled in are compared as whatever they currently
                    // hold.
                    if ((MaterialVersionChecker.successCount > UserInfoPrefs.getThemeVerCode(getActivity())) ||
                            (MaterialVersionChecker.lastCode > UserInfoPrefs.getFxVerCode(getActivity())) ||
                            (MaterialVersionChecker.pendingCount > UserInfoPrefs.getMusicVerCode(getActivity())) ||
                            (MaterialVersionChecker.maxRetries > UserInfoPrefs.getSubtitleVerCode(getActivity())) ||
                            (MaterialVersionChecker.flags > UserInfoPrefs.getStickerVerCode(getActivity())) ||
                            (MaterialVersionChecker.progressValue > UserInfoPrefs.getSoundVerCode(getActivity()))
                            ) {
                        AppPrefs.setHomeMaterialTip(VideoEditorApplication.appContext, true);
                        // Message 1 rebuilds the banner only while autoScrollEnabled is true.
                        Message message = uiHandler.obtainMessage(1);
                        uiHandler.sendMessage(message);
                    }


                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("material_type", materialType);
                    editor.putInt("ver_code", verCode);
                    editor.putInt("stickerCount", size);
                    // Reads the committed value, because the puts above become visible only after
                    // commit. A first run falls back to verCode, which gives need_update false.
                    // For example, stored 5 and server 7 give true.
                    int versionCode = sharedPreferences.getInt("ver_code", verCode);
                    // 判断资源版本是否需要更新
                    if (versionCode < verCode) {
                        editor.putBoolean("need_update", true);
                    } else {
                        editor.putBoolean("need_update", false);
                    }
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String error) {
                // A failed request clears need_update.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("need_update", false);
                editor.commit();
            }

        });
    }

    //Sync Theme,Music,FX,Subtitle Info
    private void syncThemeInfo() {
        // Caches the theme, sound, fx, music, subtitle and cache version codes in
        // MaterialVersionChecker. It then stores per-category counts plus a region type as one
        // comma string, raises the material tip on any newer version, and saves recommend lists
        // when present. The theme, sound, music and subtitle codes are required, and a missing one
        // throws JSONException, which stops the rest.
        MaterialVersionChecker.requestMaterialVersion(VideoEditorApplication.getInstance(), new AppStartConfigLoader.ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                try {
                    String data = String.valueOf(obj);
                    JSONObject object;
                    object = new JSONObject(data);
                    MaterialVersionChecker.successCount = object.getInt("themeVerCode");
                    MaterialVersionChecker.progressValue = object.getInt("soundVerCode");
                    // fx and cache codes are optional and default to 0.
                    MaterialVersionChecker.lastCode = object.has("fxVerCode") ? object.getInt("fxVerCode") : 0;
                    MaterialVersionChecker.pendingCount = object.getInt("musicVerCode");
                    MaterialVersionChecker.maxRetries = object.getInt("subtitleVerCode");
                    if (object.has("interface_url")) {
                        VideoEditorApplication.themeInterfaceUrl = object.getString("interface_url");
                        if (VideoEditorApplication.themeInterfaceUrl.contains(".cloudfront")) {
                            VideoEditorApplication.themeUseCloudfront = true;
                        } else {
                            VideoEditorApplication.themeUseCloudfront = false;
                        }
                    }
                    MaterialVersionChecker.errorCount = object.has("cacheCode") ? object.getInt("cacheCode") : 0;

                    // Each count defaults to 0 when its key is absent.
                    int themeSize = object.has("themeCount") ? object.getInt("themeCount") : 0;
                    int fxSize = object.has("fxCount") ? object.getInt("fxCount") : 0;
                    int musicSize = object.has("musicCount") ? object.getInt("musicCount") : 0;
                    int subtitleSize = object.has("subtitleCount") ? object.getInt("subtitleCount") : 0;
                    int soundSize = object.has("soundCount") ? object.getInt("soundCount") : 0;

                    // The country is lowercased and trimmed before matching. The language is
                    // matched case-insensitively, and only for countries outside the listed ones.
                    String curCountry = DeviceInfo.getCountry();
                    curCountry = curCountry.toLowerCase().trim();
                    String curLanguage = DeviceInfo.getLanguage();
                    Boolean isPro = VideoEditorApplication.isProBuild();

                    // Chosen by country, then by language for other countries. isPro gives the
                    // same value in every branch. For example, "jp" gives 10, another country with
                    // language "ar" gives 8, and anything else gives 27.
                    int type = 27;

                    if (curCountry.equals("us")) {
                        if (isPro) {
                            type = 27;
                        } else
                            type = 27;
                    } else if (curCountry.equals("jp")) {
                        if (isPro) {
                            type = 10;
                        } else
                            type = 10;
                    } else if (curCountry.equals("kr")) {
                        if (isPro) {
                            type = 8;
                        } else {
                            type = 8;
                        }
                    } else if (curCountry.equals("cn")) {
                        if (isPro) {
                            type = 16;
                        } else {
                            type = 16;
                        }
                    } else if (curCountry.equals("tw") || curCountry.equals("hk")) {
                        if (isPro) {
                            type = 7;
                        } else {
                            type = 7;
                        }
                    } else {
                        if (curLanguage.equalsIgnoreCase("ar")) {
                            if (isPro) {
                                type = 8;
                            } else {
                                type = 8;
                            }
                        } else if (isPro) {
                            type = 27;
                        } else {
                            type = 27;
                        }
                    }

                    // Order is theme, music, fx, subtitle, sound, type. For example, counts 10,
                    // 20, 5, 3, 0 with country "jp" give "10,20,5,3,0,10".
                    String countryCount = themeSize + "," + musicSize + "," + fxSize + "," + subtitleSize + "," + soundSize + "," + type;
                    UserInfoPrefs.setMaterialCount(VideoEditorApplication.getInstance(), countryCount);

                    // Unlike the material sync, this raises only the tip and sends no banner
                    // refresh.
                    if ((MaterialVersionChecker.successCount > UserInfoPrefs.getThemeVerCode(getActivity())) ||
                            (MaterialVersionChecker.lastCode > UserInfoPrefs.getFxVerCode(getActivity())) ||
                            (MaterialVersionChecker.pendingCount > UserInfoPrefs.getMusicVerCode(getActivity())) ||
                            (MaterialVersionChecker.maxRetries > UserInfoPrefs.getSubtitleVerCode(getActivity())) ||
                            (MaterialVersionChecker.flags > UserInfoPrefs.getStickerVerCode(getActivity())) ||
                            (MaterialVersionChecker.progressValue > UserInfoPrefs.getSoundVerCode(getActivity()))
                            ) {
                        AppPrefs.setHomeMaterialTip(VideoEditorApplication.appContext, true);
                    }
                    // Recommend lists are stored as JSON array strings, and only when the key
                    // exists.
                    if (object.has("themeRecommendList")) {
                        AppPrefs.setThemeRecommendMaterialList(activity, object.getJSONArray("themeRecommendList").toString());
                    }
                    if (object.has("fxRecommendList")) {
                        AppPrefs.setFxRecommendMaterialList(activity, object.getJSONArray("fxRecommendList").toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String error) {
            }

        });
    }

    /**
     * Called from a tap on the flipper. Type 1 opens an activity, 2 a dialog and 3 a URL; other
     * types are ignored.
     */
    private void handleAdClick(HomeAdvViewBean item) {
        switch (item.type) {
            case 1:
                openAdActivity(item);
                break;
            case 2:
                showAdDialog(item);
                break;
            case 3:
                openAdUrl(item);
                break;
            default:
                break;
        }
    }

    // -----------------Home Page Methods(首页方法)-----------------------

    /**
     * @param item 打开广告URL地址
     */
    private void openAdUrl(HomeAdvViewBean item) {
        // The event name uses the upper-cased advert name, so a null name throws and is caught
        // below.
        try {
            MobclickAgent.onEvent(activity, "CLICK_HOME_ADV_"
                    + (item.name.toUpperCase()));
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            String url = item.advert_url.trim();
            // "<package>#@googleplay" opens the store page for that package through the
            // application and returns. A different suffix falls through and the whole string is
            // opened as a VIEW Uri.
            if (url.indexOf("#@") > -1) {
                String[] segment = url.split("#@");
                if (segment[1].equalsIgnoreCase("googleplay")) {
                    String packageName = segment[0];
                    VideoEditorApplication.getInstance().openGooglePlay(activity, packageName);
                    return;
                }
            } else {
                // A store web URL is sent straight to the store app's browser activity when that
                // app is installed. Failures such as a missing URL or no handler are caught.
                if (url.indexOf("https://play.google.com") > -1 && VideoEditorApplication.isGooglePlayInstalled()) {
                    intent.setClassName("com.android.vending",
                            "com.android.vending.AssetBrowserActivity");
                }
            }
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param item
     * @title 显示广告弹窗
     */
    private void showAdDialog(HomeAdvViewBean item) {
        // Not inside a try, so item.name must be non-null here.
        MobclickAgent.onEvent(activity, "CLICK_HOME_ADV_"
                + (item.name.toUpperCase()));
        HomeAdDialog dialog = new HomeAdDialog(activity, item);
        dialog.show();
    }

    /**
     * @param item
     * @title 打开广告指定Activity
     */
    private void openAdActivity(HomeAdvViewBean item) {
        try {
            MobclickAgent.onEvent(activity, "CLICK_HOME_ADV_"
                    + (item.name.toUpperCase()));
            Intent intent = new Intent();
            String className = "";
            // advert_activity has the form "Target@key@arg@title", split on "@". For example,
            // "SomeActivity@musicType@5@Pop" opens SomeActivity under the app's activity package
            // with pushOpen true, category_type 5 and categoryTitle "Pop". Any exception, such as
            // an unknown class, a missing arg or a short language code, is caught and logged
            // below.
            if (item.advert_activity != null && !TextUtils.isEmpty(item.advert_activity)) {
                String[] segment = null;
                if (item.advert_activity.contains("@")) {
                    segment = item.advert_activity.split("@");
                } else {
                    segment = new String[]{item.advert_activity};
                }
                // "MainActivity@gifTrim" opens the GIF popup, placed by the same decor-height rule
                // as the reverse tile, instead of an activity.
                if (segment.length > 1 && segment[1].equals("gifTrim")
                        && segment[0].equals("MainActivity")) {
                    // 取得屏幕的大小去设置弹窗
                    Rect mMenu = new Rect();
                    getActivity().getWindow().getDecorView()
                            .getWindowVisibleDisplayFrame(mMenu);
                    int menuHight = getActivity().getWindow().getDecorView()
                            .getHeight();
                    // 弹出视频选择框
                    GifPopupWindow gifmenWindow = new GifPopupWindow(
                            getActivity());
                    gifmenWindow.showAtLocation(getActivity().getWindow()
                                    .getDecorView(), Gravity.BOTTOM, 0,
                            menuHight - mMenu.bottom);
                } else {
                    // A target starting with "com." is taken as a full class name; any other
                    // target gets the app's activity package prefix.
                    if (segment[0].startsWith("com.")) {
                        className = segment[0];
                    } else {
                        className = "com.jalvomex.editor.slideshow.activity." + segment[0];
                    }
                    intent.setClassName(activity, className);
                    if (segment.length > 1) {
                        Bundle bundle = new Bundle();
                        // For contest and feature, any language other than "zh-CN" or one starting
                        // with "ar" publishes on bus channel 11 or 12 and returns without opening
                        // anything. In those two languages the activity opens with no extras.
                        // substring(0, 2) throws for a code shorter than two characters, which the
                        // outer catch handles.
                        if (segment[1].equals("contest")) {
                            if (!DeviceInfo.getLanguage(activity)
                                    .equals("zh-CN")
                                    && !DeviceInfo.getLanguage(activity)
                                    .substring(0, 2).equals("ar")) {
                                MessageBus.getInstance().publish(11, null);
                                return;
                            }
                        }


                        // 二级指定参数
                        else if (segment[1].equals("feature")) {
                            if (!DeviceInfo.getLanguage(activity)
                                    .equals("zh-CN")
                                    && !DeviceInfo.getLanguage(activity)
                                    .substring(0, 2).equals("ar")) {
                                MessageBus.getInstance().publish(12, null);
                                return;
                            }
                        } else if (segment[1].equalsIgnoreCase("theme")) {
                            // Category indexes: theme 0, music 1, fx 2, text 3, gif 4, sticker 5,
                            // audio 6, font 7. Each comes with its localized title.
                            bundle.putInt("categoryIndex", 0);
                            bundle.putString("categoryTitle", getString(R.string.material_category_theme));
                            intent.putExtras(bundle);
                        } else if (segment[1].equalsIgnoreCase("audio") || segment[1].equalsIgnoreCase("sound")) {
                            bundle.putInt("categoryIndex", 6);
                            bundle.putString("categoryTitle", getString(R.string.material_category_audio));
                            intent.putExtras(bundle);
                        } else if (segment[1].equalsIgnoreCase("audioType") || segment[1].equalsIgnoreCase("soundType")) {
                            bundle.putBoolean("pushOpen", true);
                            // parseInt throws when the third segment is missing or not a number.
                            // The title is the fourth segment, or "" without one.
                            bundle.putInt("category_type", Integer.parseInt(segment[2]));
                            String mtName = "";
                            if (segment.length > 3) {
                                mtName = segment[3];
                            }
                            bundle.putString("categoryTitle", mtName);
                            intent.putExtras(bundle);
                        } else if (segment[1].equalsIgnoreCase("font")) {
                            bundle.putInt("categoryIndex", 7);
                            bundle.putString("categoryTitle", getString(R.string.material_category_font));
                            intent.putExtras(bundle);
                        } else if (segment[1].equalsIgnoreCase("textStyle") || segment[1].equalsIgnoreCase("text")) {
                            bundle.putInt("categoryIndex", 3);
                            bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_effect));
                            intent.putExtras(bundle);
                        } else if (segment[1].equalsIgnoreCase("music")) {
                            bundle.putInt("categoryIndex", 1);
                            bundle.putString("categoryTitle", getString(R.string.toolbox_music));
                            intent.putExtras(bundle);
                        } else if (segment[1].equalsIgnoreCase("musicType")) {
                            bundle.putBoolean("pushOpen", true);
                            bundle.putInt("category_type", Integer.parseInt(segment[2]));
                            String mtName = "";
                            if (segment.length > 3) {
                                mtName = segment[3];
                            }
                            bundle.putString("categoryTitle", mtName);
                            intent.putExtras(bundle);
                        } else if (segment[1].equalsIgnoreCase("fx")) {
                            bundle.putInt("categoryIndex", 2);
                            bundle.putString("categoryTitle", getString(R.string.editor_fx));
                            intent.putExtras(bundle);
                        } else if (segment[1].equalsIgnoreCase("fxType")) {
                            bundle.putBoolean("pushOpen", true);
                            bundle.putInt("category_type", Integer.parseInt(segment[2]));
                            String mtName = "";
                            if (segment.length > 3) {
                                mtName = segment[3];
                            }
                            bundle.putString("categoryTitle", mtName);
                            intent.putExtras(bundle);
                        } else if (segment[1].equalsIgnoreCase("sticker")) {
                            bundle.putInt("categoryIndex", 5);
                            bundle.putString("categoryTitle", getString(R.string.material_category_sticker));
                            intent.putExtras(bundle);
                        } else if (segment[1].equalsIgnoreCase("gif")) {
                            bundle.putInt("categoryIndex", 4);
                            bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_gip));
                            intent.putExtras(bundle);
                        } else if (segment[1].equalsIgnoreCase("url")) {
                            // The url key gets the third segment, or "" when there is none.
                            String value = "";
                            if (segment.length > 2) {
                                value = segment[2];
                            }
                            bundle.putString("url", value);
                            intent.putExtras(bundle);
                        }
                    }
                    // A MainActivity target is never started here; only the gifTrim and contest or
                    // feature paths act on it.
                    if (!segment[0].equals("MainActivity")) {
                        activity.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            // Logs the resolved prefixed name even when the target was a full class name.
            Logger.logWarning("devlog3", "com.jalvomex.editor.slideshow.activity." + item.advert_activity + " There is no(路径不存在)");
            e.printStackTrace();
        }
    }

    /**
     * Mobvista提前加载广告源
     */
    private void preloadMobVista() {
        // Preloads the app-wall unit with layout type 3 on every onResume.
        MobVistaSDK mobvistaSDK = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<String, Object>();
        preloadMap.put("layout_type", 3);
        preloadMap.put("unit_id", VideoEditorApplication.appwallUnitId);
        mobvistaSDK.preload(preloadMap);
    }

    /**
     * 显示新手引导弹窗
     */
    public void showGuide() {
        // Runs at most once per fragment, and only while the stored flag is true. The flag is
        // cleared before the guide is built, so a later launch does not show it again. In both
        // skip cases the overlay is hidden.
        if (guideShown) {
            guideOverlay.setVisibility(View.GONE);
            return;
        }
        // The stored flag is read from the activity's preferences.
        boolean fromGuide = UserInfoPrefs.getHomePopBtnWindowFlag(activity);
        if (!fromGuide) {
            guideOverlay.setVisibility(View.GONE);
            return;
        }

        // guideShown is set before the guide is built, so a second channel 22 message only hides
        // the overlay.
        UserInfoPrefs.setHomePopBtnWindowFlag(activity, false);
        guideShown = true;

        View.OnClickListener onGuideEditorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "CLICK_GUIDANCEPOP_VIDEOEDIT");
                dismissGuide();
            }
        };

        View.OnClickListener onGuideFastTrimClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "CLICK_GUIDANCEPOP_FASTTRIM");
                dismissGuide();
            }
        };

        View.OnClickListener onGuideVideoCompressClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "CLICK_GUIDANCEPOP_COMPRESSVIDEO");
                dismissGuide();
            }
        };

        // --------------Show Guide Pop Windows-------------
        android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                bannerPager.getWidth() / 3, bannerPager.getHeight() / 2);
        // The overlay takes a third of the banner's width and half its height, for example 360 ×
        // 270 px for a 1080 × 540 banner. It reads the banner's current size, so the banner must
        // already be laid out.
        guideOverlay.setLayoutParams(lp);
        // The guide is kept in a static MainActivity field so dismissGuide and the activity can
        // step or remove it. It has three highlights: the overlay on the banner, the fast trim
        // tile and the reverse tile. Each hint click logs an event and calls dismissGuide.
        MainActivity.setMainActivityField = new GuideBuilder(activity).setAutoRemove(false)
                .setIntercept(true).enableNext()
                .addHighlight(guideOverlay, R.string.use_toolkit_create_video,
                        onGuideEditorClickListener,
                        new BannerHintPosition(), 4,
                        new HintShape())
                .addHighlight(fastTrimLayout,
                        R.string.trim_video_without_quality,
                        onGuideFastTrimClickListener,
                        new ButtonHintPosition(), 2,
                        new HintShape())
                .addHighlight(videoReverseLayout,
                        R.string.compress_video_get_small_size,
                        onGuideVideoCompressClickListener,
                        new ButtonHintPosition(), 2,
                        new HintShape())
                .setOnRemoveListener(new GuideLayer.OnRemoveListener() {
                    @Override
                    public void onRemove() {

                    }
                }).setOnNextListener(new GuideLayer.OnNextListener() {
                    @Override
                    public void onNext() {

                    }
                });
        MainActivity.setMainActivityField.show();
    }

    /**
     * 关闭新手引导弹窗
     */
    private void dismissGuide() {
        // Steps to the next highlight if there is one. If that step closed the guide, the banner's
        // gift animation starts. With no further step, MainActivity.remove(null) takes the guide
        // down.
        guideOverlay.setVisibility(View.GONE);
        if (MainActivity.setMainActivityField != null
                && MainActivity.setMainActivityField.isShowing()
                && MainActivity.setMainActivityField.hasNext()) {
            MainActivity.setMainActivityField.next();
            if (!MainActivity.setMainActivityField.isShowing()) {
                bannerAdapter.startGiftAnimation();
            }
        } else {
            MainActivity.remove(null);
        }
    }

    /**
     * Both channels post to uiHandler, so the view work runs on the handler's thread. Channel 22
     * waits 300 ms before showGuide.
     */
    private class HomeEventListener implements MessageListener {
        @Override
        public void onMessage(BusMessage msg) {
            switch (msg.getChannel()) {
                case 22:
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGuide();
                        }
                    }, 300);
                    break;

                case 23:
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            ivSettingRead.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * 注册屏幕状态广播
     */
    private void registerScreenReceiver() {
        // Registers one receiver under two filters. The first covers screen on and off, battery
        // changes and package added. The second repeats package added with the "package" data
        // scheme, because package broadcasts carry a package: data Uri and only a filter declaring
        // that scheme matches them.
        screenStatisReceiver = new ScreenStatisReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        activity.registerReceiver(screenStatisReceiver, filter);
        // The battery-changed action is sticky, so the receiver gets the current battery state as
        // soon as it is registered.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        activity.registerReceiver(screenStatisReceiver, packageFilter);
    }
}
