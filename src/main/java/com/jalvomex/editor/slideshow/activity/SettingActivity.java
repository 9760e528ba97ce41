/*
 * Builds the settings screen. onCreate reads the manifest channel and calls initViews, which finds
 * every row and sets its visibility from build type, language, login, device and stored
 * preferences. It then attaches listeners that write AppPrefs, UserInfoPrefs or FxConfig and log
 * analytics events. Rows with several choices share one click listener that stores a mode in the
 * static settingMode; showSettingOptionDialog reads it to build the radio dialog and again, when a
 * radio is checked, to pick which preference to write. A language choice is broadcast to a
 * receiver, registered in onResume, that finishes the activity.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jalvomex.editor.debug.DebugInfo;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.ChangelogAdapter;
import com.jalvomex.editor.slideshow.ads.AdTrafficControl;
import com.jalvomex.editor.slideshow.bean.PowerAdResponse;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.LanguageHelper;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.ResizableDialog;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.VsCommunity.Api.VscUserinfoSession;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Implements OnClickListener itself so that all the follow buttons share onClick(View) below,
 * which dispatches on the view id.
 */
public class SettingActivity extends BaseActivity implements OnClickListener {
    /**
     * Shared by the row click listener in initViews, which writes it, and by
     * showSettingOptionDialog, which reads it both when building the dialog and later when a radio
     * is checked. Being static, it keeps its value across instances; it starts as 1, the
     * modeEditor value.
     */
    private static int settingMode = 1;
    private Toolbar toolbar;
    private LinearLayout groupBuyLayout;
    private LinearLayout wipeoffWatermarkLayout;
    private LinearLayout watermarkLayout;
    private LinearLayout videoBackgroundLayout;
    private RelativeLayout powerLayout;
    private SwitchButton powerAccelSwitch;
    private ImageView newPowerBadge;
    private LinearLayout editGuideLayout;
    private LinearLayout editorLayout;
    private LinearLayout exportModeLayout;
    private TextView qualitySubtitleText;
    private TextView exportSubtitleText;
    private LinearLayout pathLayout;
    private LinearLayout languageLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout rateLayout;
    private RelativeLayout updateLayout;
    private ImageView updateBadge;
    private LinearLayout evaluateLayout;
    private LinearLayout aboutLayout;
    private LinearLayout guideLayout;
    private LinearLayout tipsLayout;
    private LinearLayout changelogLayout;
    private LinearLayout sendAppLayout;
    private LinearLayout signOutLayout;
    private LinearLayout helpLayout;
    private LinearLayout termsPrivacyLayout;
    private Button followFacebookButton;
    private Button followTwitterButton;
    private Button followInstagramButton;
    private Button followYoutubeButton;
    private Button followQqButton;
    private Button followWechatButton;
    private Button followSinaButton;
    private Button followYoukuButton;
    private SwitchButton wifiSwitch;
    private SwitchButton fileScanSwitch;
    private LinearLayout hardwareAccelLayout;
    private SwitchButton hardwareAccelSwitch;
    private LinearLayout pushLayout;
    private SwitchButton pushSwitch;
    private LinearLayout squareModeLayout;
    private Button backButton;

    /**
     * Channel from the manifest meta-data, read in onCreate before initViews. It stays null when
     * the package lookup throws, and initViews compares it with "CHUANYIN" at its end.
     */
    String umengChannel;
    /**
     * Set to this in onCreate before initViews, because the listeners built there and
     * PushMessageCheckListener use it for preferences, toasts and intents.
     */
    Context context;

    final String TAG = "SettingActivity";

    TextView tipView = null;

    boolean flag = false;

    /**
     * Values for rewardType. initViews picks typeOne, typeTwo and typeThree in that order of
     * priority, and showUpgradeDialog has cases only for typeOne and typeTwo.
     */
    final int typeNone = 0;
    final int typeOne = 1;
    final int typeTwo = 2;
    final int typeThree = 3;
    /**
     * API level 19 (KitKat); the output path row can be shown only below it.
     */
    final int minSdkKitKat = 19;
    /**
     * Read by UpgradeClickListener at click time and passed to showUpgradeDialog; stays typeNone
     * when none of the upgrade checks in initViews match.
     */
    int rewardType = typeNone;
    /**
     * Time of the last tap on the hidden toolbar button that did not open the device info; 0 until
     * the first tap.
     */
    private long lastTapTime = 0;
    /**
     * Time of the last ACTION_DOWN on the terms row, reset to 0 after each ACTION_UP; the hold
     * length is measured from it.
     */
    private long touchDownTime = 0;

    /**
     * Values stored in settingMode. They are final ints with constant initializers, which makes
     * them constant expressions, so both switches in showSettingOptionDialog can use them as case
     * labels.
     */
    public final int modeEditor = 1;
    public final int modePath = 2;
    public final int modeLanguage = 3;
    public final int modePush = 4;
    public final int modeSquare = 5;
    public final int modeWatermark = 6;
    public final int modeVideoBackground = 7;
    public final int modeExport = 8;

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        handler = new Handler();
        context = this;
        PushAgent.getInstance(context).onAppStart();

        // The channel is read before initViews because initViews compares it. On
        // NameNotFoundException only the stack trace is printed and umengChannel keeps its null.
        try {
            umengChannel = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Registers for the language broadcast that showSettingOptionDialog sends; the receiver
        // finishes the activity. Registration runs on every resume, onDestroy unregisters, and any
        // exception here is only printed.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SETTING_LANGUAGE_BROADER");
            this.registerReceiver(languageReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // getAppRunning returns a string. When it is "false", MainActivity is started before this
        // activity finishes, so a main screen opens as the settings close.
        if (AppPrefs.getAppRunning(context).equals("false")) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it follows the same MainActivity
            // rule as the back button.
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        // A transparent 56 dp square button added at the right of the toolbar. It shows nothing
        // and serves only the double-tap device-info toast below.
        backButton = new Button(context);
        backButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        LinearLayout.LayoutParams jsLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 56.0F), DensityUtil.dpToPx(context, 56.0F));
        jsLayoutParams.gravity = Gravity.RIGHT;
        toolbar.addView(backButton, jsLayoutParams);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second tap within two seconds shows the device information
                if (lastTapTime > 0 && (System.currentTimeMillis() - lastTapTime <= 2000)) {
                    try {
                        String channel = "";//当前渠道
                        // Falls back to "GOOGLEPLAY" when the meta-data key is absent. The text is
                        // then built line by line from package, device, OS, screen, CPU, debug and
                        // network details.
                        channel = FileUtil.getMetaData(context, "UMENG_CHANNEL", "GOOGLEPLAY");
                        channel = "umeng:" + channel
                                + "\npackagename:" + DeviceInfo.getPackageName(context);
                        channel = channel
                                + "\nphoneModel:" + DeviceInfo.getDeviceModel()
                                + "\nProduct:" + DeviceInfo.getProduct()
                                + "\nbrandHW:" + DeviceInfo.getBrand()
                                + "\nAndroidId:" + DeviceInfo.getAndroidId(context)
                                + "\nAndroidOS:" + DeviceInfo.getOsVersion() + "(" + DeviceInfo.getSdkVersion() + ")";
                        // When either screen dimension is still 0, the size is measured first, so
                        // a size that was never measured is not printed as 0.
                        if (DeviceInfo.getScreenHeight(context) == 0 || DeviceInfo.getScreenWidth(context) == 0) {
                            DeviceInfo.initScreenSize(context);
                        }
                        channel += "\nwidthHeight=" + DeviceInfo.getScreenWidth(context) + "*" + DeviceInfo.getScreenHeight(context);
                        channel += "\ncurCpuName:" + DeviceInfo.getCpuName() +"" +
                                "" +
                                "" +
                                "\n" +
                                "coreNum:" + DeviceInfo.getCpuCoreCount();
                        channel += "\ncommand=" + DeviceInfo.getCpuCommand() +
                                "\n" +
                                "maxCpu:" + DeviceInfo.getMaxCpuFreq() +
                                "\nminCpu:" + DeviceInfo.getMinCpuFreq() +
                                "\ncurCpu:" + DeviceInfo.getCurCpuFreq();
                        channel += DebugInfo.getInfo(context);

                        channel += "\nphoneNet=" + NetworkUtil.getNetworkType(context) + "\n";

                        EdToastUtil.showToast(channel, -1, 10000);
                    } catch (Exception e) {

                    }
                }
                else {
                    lastTapTime = System.currentTimeMillis();
                }
            }
        });
        groupBuyLayout = (LinearLayout) findViewById(R.id.ln_setting_group_buy);
        // UpgradeClickListener reads rewardType only when clicked, so the value chosen just below
        // is the one it uses.
        groupBuyLayout.setOnClickListener(new UpgradeClickListener(this));
        wipeoffWatermarkLayout = (LinearLayout) findViewById(R.id.ln_wipeoff_watermark);
        watermarkLayout = (LinearLayout) findViewById(R.id.ln_setting_watermark);
        videoBackgroundLayout = (LinearLayout) findViewById(R.id.ln_setting_video_background);
        powerLayout = (RelativeLayout) findViewById(R.id.rl_setting_power_hardware_acceleration);
        powerAccelSwitch = (SwitchButton) findViewById(R.id.bt_setting_power_hardware_acceleration);
        newPowerBadge = (ImageView) findViewById(R.id.iv_new_power_setting);
        // Must run after powerLayout, powerAccelSwitch and newPowerBadge are found, because it
        // sets their visibility and state.
        initFastChargeSwitch();
        final String lang = DeviceInfo.getLanguage();
        // The first matching offer wins: pro purchase (typeOne), then update to the normal version
        // (typeTwo), then upgrade (typeThree). Only typeOne can make the group buy row visible,
        // and only when the language is not "zh-CN". The channel check at the end of this method
        // can hide the row again.
        if (VideoEditorApplication.canBuyPro()) {
            rewardType = typeOne;
            setGroupBuyVisible(!lang.equals("zh-CN"));
        } else if (VideoEditorApplication.canUpdateToNormal()) {
            rewardType = typeTwo;
            setGroupBuyVisible(false);
        } else if (VideoEditorApplication.canUpgrade()) {
            rewardType = typeThree;
            setGroupBuyVisible(false);
        } else {
            setGroupBuyVisible(false);
        }
        wipeoffWatermarkLayout.setVisibility(View.GONE);
        editGuideLayout = (LinearLayout) findViewById(R.id.ln_setting_edit_guide);
        editorLayout = (LinearLayout) findViewById(R.id.ln_setting_editor);
        exportModeLayout = (LinearLayout) findViewById(R.id.ln_setting_export_mode);
        // The export mode row is hidden when FxConfig.wasCancelled is false and checkStorageAccess
        // fails.
        if (!FxConfig.wasCancelled && !FxConfig.checkStorageAccess(this)) {
            exportModeLayout.setVisibility(View.GONE);
        }
        qualitySubtitleText = (TextView) findViewById(R.id.tv_setting_quality_subtitle);
        exportSubtitleText = (TextView) findViewById(R.id.tv_setting_export_subtitle);
        final String[] exportModeList = new String[]{
                getString(R.string.export_mode_manual),
                getString(R.string.export_mode_fast),
                getString(R.string.export_mode_hd),
                getString(R.string.export_mode_1080p)};
        // The stored export type indexes this four-entry array directly, so it must stay in 0..3,
        // the range the option dialog writes.
        qualitySubtitleText.setText(exportModeList[AppPrefs.getExportType(context, 0)]);
        pathLayout = (LinearLayout) findViewById(R.id.ln_setting_path);
        // The path row shows only below API 19 and only when two SD cards were detected; from API
        // 19 on it is always hidden.
        if (DeviceInfo.getSdkVersion() < minSdkKitKat) {
            if (VideoEditorApplication.hasTwoSdCards) {
                pathLayout.setVisibility(View.VISIBLE);
            }
            else {
                pathLayout.setVisibility(View.GONE);
            }
        } else {
            pathLayout.setVisibility(View.GONE);
        }
        final String[] setPathList = (String[]) getResources().getStringArray(R.array.set_path_list);
        int exportPathNum = AppPrefs.getOutputPathType(context, 0);
        // A stored path type past the end of the array falls back to 0. For example, a stored 3
        // with a two-entry array shows entry 0.
        if (exportPathNum >= setPathList.length) {
            exportPathNum = 0;
        }
        exportSubtitleText.setText(setPathList[exportPathNum]);
        languageLayout = (LinearLayout) findViewById(R.id.ln_setting_language);
        rateLayout = (LinearLayout) findViewById(R.id.ln_setting_rate);
        updateLayout = (RelativeLayout) findViewById(R.id.ln_setting_update);
        updateBadge = (ImageView) findViewById(R.id.iv_need_update_setting);
        evaluateLayout = (LinearLayout) findViewById(R.id.ln_setting_evaluate);
        aboutLayout = (LinearLayout) findViewById(R.id.ln_setting_about);
        squareModeLayout = (LinearLayout) findViewById(R.id.ln_square_mode);
        pushLayout = (LinearLayout) findViewById(R.id.ln_setting_push_z);
        // Debug builds only: a long press on this text toggles ConfigServer.isConnRelUrl and
        // toasts the new state. Returning false leaves the long press unconsumed.
        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            TextView connRelUrl = (TextView) findViewById(R.id.setting_open_conn_rel_url);
            connRelUrl.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    ConfigServer.isConnRelUrl = !ConfigServer.isConnRelUrl;
                    EdToastUtil.showToast(ConfigServer.isConnRelUrl ? "Release URL Open!" : "Release URL Close!");
                    return false;
                }
            });
        }
        // Debug builds only: a long press on the about text flips the UserInfoPrefs show-solo flag
        // and toasts which ad behaviour is now selected.
        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            TextView version = (TextView) findViewById(R.id.text_about);
            version.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (UserInfoPrefs.getShowSolo(context)) {
                        UserInfoPrefs.setShowSolo(context, false);
                        EdToastUtil.showToast("展示facebook广告，获取不到时再展示solo广告");
                    }
                    else {
                        UserInfoPrefs.setShowSolo(context, true);
                        EdToastUtil.showToast("屏蔽facebook广告，只展示solo广告");
                    }
                    return false;
                }
            });
        }
        wifiSwitch = (SwitchButton) findViewById(R.id.bt_setting_wifi_switch);
        fileScanSwitch = (SwitchButton) findViewById(R.id.bt_setting_file_scan);
        hardwareAccelLayout = (LinearLayout) findViewById(R.id.rl_setting_hardware_acceleration);
        hardwareAccelSwitch = (SwitchButton) findViewById(R.id.bt_setting_hardware_acceleration);
        followFacebookButton = (Button) findViewById(R.id.setting_follow_facebook);
        followTwitterButton = (Button) findViewById(R.id.setting_follow_twitter);
        followInstagramButton = (Button) findViewById(R.id.setting_follow_instagram);
        followYoutubeButton = (Button) findViewById(R.id.setting_follow_youtube);
        followQqButton = (Button) findViewById(R.id.setting_follow_qq);
        followWechatButton = (Button) findViewById(R.id.setting_follow_wechat);
        followSinaButton = (Button) findViewById(R.id.setting_follow_sina);
        followYoukuButton = (Button) findViewById(R.id.setting_follow_youku);

        // Uses the Context overload of getLanguage, unlike lang above. zh-CN shows the qq, wechat,
        // sina and youku buttons; every other language shows facebook, twitter and instagram
        // instead.
        if ("zh-CN".equals(DeviceInfo.getLanguage(this))) {
            followFacebookButton.setVisibility(View.GONE);
            followTwitterButton.setVisibility(View.GONE);
            followInstagramButton.setVisibility(View.GONE);
            followQqButton.setVisibility(View.VISIBLE);
            followWechatButton.setVisibility(View.VISIBLE);
            followSinaButton.setVisibility(View.VISIBLE);
            followYoukuButton.setVisibility(View.VISIBLE);

        } else {
            followFacebookButton.setVisibility(View.VISIBLE);
            followTwitterButton.setVisibility(View.VISIBLE);
            followInstagramButton.setVisibility(View.VISIBLE);
            followQqButton.setVisibility(View.GONE);
            followWechatButton.setVisibility(View.GONE);
            followSinaButton.setVisibility(View.GONE);
            followYoukuButton.setVisibility(View.GONE);
        }

        guideLayout = (LinearLayout) findViewById(R.id.ln_setting_guide);
        feedbackLayout = (LinearLayout) findViewById(R.id.ln_setting_feekback);
        tipsLayout = (LinearLayout) findViewById(R.id.ln_setting_tips);
        helpLayout = (LinearLayout) findViewById(R.id.ln_setting_help);
        termsPrivacyLayout = (LinearLayout) findViewById(R.id.ln_setting_terms_privacy);
        changelogLayout = (LinearLayout) findViewById(R.id.ln_setting_changelog);
        sendAppLayout = (LinearLayout) findViewById(R.id.ln_setting_sendapp);
        signOutLayout = (LinearLayout) findViewById(R.id.ln_setting_sign_out);
        // Login type 0 hides the sign-out row and the send-app row's divider, the same two changes
        // a sign-out click makes. The sign-out row's own divider is hidden in every case.
        if (VscUserinfoSession.getVSC_LoginType() == 0) {
            sendAppLayout.findViewById(R.id.split_line).setVisibility(View.INVISIBLE);
            signOutLayout.setVisibility(View.GONE);
        } else {
            signOutLayout.setVisibility(View.VISIBLE);
        }

        signOutLayout.findViewById(R.id.split_line).setVisibility(View.INVISIBLE);
        signOutLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the stored session, then hides the same views as the logged-out case at
                // setup.
                VscUserinfoSession.clearCurrentUserSession();
                EdToastUtil.showToast(getResources().getString(R.string.user_logout));
                sendAppLayout.findViewById(R.id.split_line).setVisibility(View.INVISIBLE);
                signOutLayout.setVisibility(View.GONE);
            }
        });
        editGuideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "SETTING_CLICK_EDIT_TIPS");
                ActivityLauncher.start(context, EditGuideActivity.class);
            }
        });
        //推荐给好友
        sendAppLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the store link by language: zh-CN gets a different app market page, other
                // languages get the Google Play page. The link is appended to the invite text and
                // offered through a share chooser.
                String downUrl = DeviceInfo.getLanguage().equals("zh-CN")
                        ? "http://a.app.qq.com/o/simple.jsp?pkgname=com.jalvomex.editor.slideshow"
                        : "https://play.google.com/store/apps/details?id=com.jalvomex.editor.slideshow";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friend_prefix) + downUrl);
                startActivity(Intent.createChooser(intent, getString(R.string.setting_recommend_to_friend)));
            }
        });
        feedbackLayout.setVisibility(View.GONE);
        // Opens the option dialog for the clicked setting; the push entry opens nothing
        OnClickListener settingClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // settingMode must be written before showSettingOptionDialog runs, because the
                // dialog reads it. An id with no case leaves settingMode at its previous value, so
                // the dialog opens for the last mode.
                switch (v.getId()) {
                    case R.id.ln_setting_editor:
                        settingMode = modeEditor;
                        break;
                    case R.id.ln_setting_export_mode:
                        settingMode = modeExport;
                        break;
                    case R.id.ln_setting_path:
                        settingMode = modePath;
                        break;
                    case R.id.ln_setting_language:
                        settingMode = modeLanguage;
                        break;
                    case R.id.ln_setting_push_z:
                        settingMode = modePush;
                        return;
                    case R.id.ln_square_mode:
                        settingMode = modeSquare;
                        break;
                    case R.id.ln_setting_watermark:
                        settingMode = modeWatermark; //视频水印
                        break;
                    case R.id.ln_setting_video_background:
                        settingMode = modeVideoBackground; //视频背景
                        break;
                    default:
                        break;
                }
                showSettingOptionDialog();
            }
        };
        editorLayout.setOnClickListener(settingClickListener);
        exportModeLayout.setOnClickListener(settingClickListener);
        watermarkLayout.setOnClickListener(settingClickListener);
        videoBackgroundLayout.setOnClickListener(settingClickListener);
        pathLayout.setOnClickListener(settingClickListener);
        squareModeLayout.setOnClickListener(settingClickListener);
        // The switch state is set before its listener is attached, so restoring it writes no
        // preference and logs no WIFI event.
        wifiSwitch.setChecked(AppPrefs.isWeshareWifi(this));
        wifiSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setWeshareWifi(context, isChecked);
                if (isChecked) {
                    MobclickAgent.onEvent(context, "WIFI_ON");
                }
                else {
                    MobclickAgent.onEvent(context, "WIFI_OFF");
                }
            }
        });
        int targetSoftVersion;
        // Encoder size product: for example, a hardwareEncodeSize of {1280, 720} gives 921600, and
        // a null or shorter array gives 0.
        if (VideoEditorApplication.hardwareEncodeSize != null && VideoEditorApplication.hardwareEncodeSize.length >= 2) {
            targetSoftVersion = VideoEditorApplication.hardwareEncodeSize[0] * VideoEditorApplication.hardwareEncodeSize[1];
        } else {
            targetSoftVersion = 0;
        }
        int sizeTemp = DeviceInfo.getScreenWidth(context) * DeviceInfo.getScreenHeight(context);
        // && binds tighter than ||, so the row is hidden when the screen area is at most 384000
        // and equals the encoder product, or when the product is below 384000, or when the SDK is
        // below JELLY_BEAN_MR2 (18). Example: encoder 1280*720 = 921600, screen 1080*1920 =
        // 2073600, SDK 21; no condition holds and the row is shown. An absent encoder size (0)
        // always hides it.
        if (sizeTemp <= 384000 && sizeTemp == targetSoftVersion || targetSoftVersion < 384000 || DeviceInfo.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            hardwareAccelLayout.setVisibility(View.GONE);
        } else {
            hardwareAccelLayout.setVisibility(View.VISIBLE);
            // With a custom filter, both the switch and the stored preference are forced to
            // FxConfig.forceSoftware; otherwise the stored preference sets the switch. Both happen
            // before the listener below is attached, so no toast fires.
            if (FxConfig.hasCustomFilter) {
                hardwareAccelSwitch.setChecked(FxConfig.forceSoftware);
                AppPrefs.setVideoHwEncodeEnable(context, FxConfig.forceSoftware);
            }
            else {
                hardwareAccelSwitch.setChecked(AppPrefs.isVideoHwEncodeEnable(this));
            }

        }
        hardwareAccelSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // One checked value drives three things at once: the stored preference,
                // FxConfig.forceSoftware and FxConfig.isExporting.
                AppPrefs.setVideoHwEncodeEnable(context, isChecked);
                FxConfig.forceSoftware = isChecked;
                FxConfig.isExporting = isChecked;
                if (isChecked) {
                    EdToastUtil.showToast(R.string.setting_hw_acc_toast_2);
                }
                else {
                    EdToastUtil.showToast(R.string.setting_hw_acc_toast_1);
                }
            }
        });

        // Three states: 0 hides the row, 1 shows it on, and any other value shows it off. The
        // listener writes only 1 or 2, so toggling never stores 0.
        int enableFileScan = AppPrefs.getFileScanNotificationOpen(this);
        LinearLayout fileScanLayout = (LinearLayout) findViewById(R.id.rl_setting_file_scan);
        if (enableFileScan == 0) {
            fileScanLayout.setVisibility(View.GONE);
        }
        else {
            fileScanSwitch.setChecked(enableFileScan == 1 ? true : false);
            fileScanSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        AppPrefs.setFileScanNotificationOpen(context, 1);
                    }
                    else {
                        AppPrefs.setFileScanNotificationOpen(context, 2);
                    }
                }
            });
        }
        //设置语言的选择面板监听
        if (LanguageHelper.isOtherLanguage()) {
            // The language row uses the shared settingClickListener and so opens the modeLanguage
            // dialog; it is hidden when LanguageHelper.isOtherLanguage() is false.
            languageLayout.setOnClickListener(settingClickListener);
        } else {
            languageLayout.setVisibility(View.GONE);
        }

        rateLayout.setOnClickListener(new OnClickListener() {
            // Shares a subject, title and text from string resources through a chooser, rather
            // than opening a store page, and logs TELL_A_FRIEND.
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "TELL_A_FRIEND");
                Intent t = new Intent(Intent.ACTION_SEND);
                t.setType("text/*");
                t.putExtra(Intent.EXTRA_SUBJECT, context.getResources()
                        .getString(R.string.settingg_share_friend_title));
                t.putExtra(Intent.EXTRA_TEXT, context.getResources()
                        .getString(R.string.settingg_share_friend_text));
                t.putExtra(Intent.EXTRA_TITLE, context.getResources()
                        .getString(R.string.settingg_share_friend_title));
                context.startActivity(Intent.createChooser(t, "Share Text"));
            }
        });
        //设置更新服务
        SharedPreferences shareInfo = context.getSharedPreferences(
                "update_info", context.MODE_PRIVATE);

        if (lang.equals("zh-CN")) {
            shareInfo.getString("app_down_url", ConfigServer.SERVER_URL + "/download/X-VideoEditor_latest.apk");
        } else {
            shareInfo.getString("app_down_url", VideoEditorApplication.googlePlayUrl);
        }

        // The need_update flag in the update_info preferences decides whether the update badge is
        // shown. When it is false or absent, the badge keeps the visibility set in the layout.
        Boolean isNeedUpdate = shareInfo.getBoolean("need_update", false);

        if (isNeedUpdate) {
            updateBadge.setVisibility(View.VISIBLE);
        }
        updateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a market search for this package name. If no app handles market links, the
                // exception is caught and only printed.
                try {
                    MobclickAgent.onEvent(context, "SETTING_CLICK_UPDATE");
                    String uri = "market://search?q=pname:" + VideoEditorApplication.packageName;
                    Intent t1 = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    startActivity(t1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        evaluateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SettingActivity.this, "CLICK_SETTING_EVALUATE");
                // The negative listener of the rate dialog only logs an event; the positive one
                // builds the store intent below.
                OnClickListener negative = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(SettingActivity.this, "CLICK_SETTING_EVALUATE_DIALOG_FEEDBACK");
                    }
                };
                OnClickListener positive = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(SettingActivity.this, "CLICK_SETTING_EVALUATE_DIALOG_EVALUATE");
                        Intent googlePlayIntent = new Intent();
                        googlePlayIntent.setAction(Intent.ACTION_VIEW);
                        // zh-CN uses a generic market details link for this package. Other
                        // languages target the Google Play app's component with googlePlayUrl when
                        // Play is installed, and otherwise use the same market link.
                        if (lang.equals("zh-CN")) {
                            googlePlayIntent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                        } else {
                            if (VideoEditorApplication.isGooglePlayInstalled()) {
                                googlePlayIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                googlePlayIntent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                            } else {
                                googlePlayIntent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                            }
                        }
                        // If no installed activity resolves the intent, the explicit component is
                        // cleared and googlePlayUrl is set as plain data, so the system picks the
                        // handler.
                        if (googlePlayIntent.resolveActivity(getPackageManager()) == null) {
                            googlePlayIntent.setComponent(null);
                            googlePlayIntent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                        }
                        startActivity(googlePlayIntent);
                    }
                };

                DialogUtils.showTipDialog(SettingActivity.this, getString(R.string.rate_dialog_title),
                        getString(R.string.rate_dialog_content), true, positive, negative);

            }
        });

        //关于设置监听
        aboutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new AboutDialog with the fade style.
                AboutDialog ad = new AboutDialog(context,
                        R.style.fade_dialog_style);
                ad.show();
            }
        });
        // All follow buttons share this activity's onClick(View), which dispatches on the view id;
        // hidden buttons keep the listener too.
        followFacebookButton.setOnClickListener(this);
        followTwitterButton.setOnClickListener(this);
        followInstagramButton.setOnClickListener(this);
        followYoutubeButton.setOnClickListener(this);
        followQqButton.setOnClickListener(this);
        followWechatButton.setOnClickListener(this);
        followSinaButton.setOnClickListener(this);
        followYoukuButton.setOnClickListener(this);
        followTwitterButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Debug builds only: a long press opens an input dialog whose OK button parses the
                // text as an int and sets it as AdTrafficControl's material time. Example: "30"
                // sets 30, while "abc" or an empty field throws and sets 0. Returning false leaves
                // the long press unconsumed.
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    final Dialog dialog = DialogUtils.showInputDialog(context, null, null);
                    final EditText text = (EditText) dialog.findViewById(R.id.dialog_edit);
                    Button dialogOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
                    dialogOk.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String time = text.getText().toString();
                            try {
                                int time1 = Integer.parseInt(time);
                                AdTrafficControl.getInstace().setMaterialTime(time1);
                            } catch (Exception e) {
                            	e.printStackTrace();
                                AdTrafficControl.getInstace().setMaterialTime(0);
                            }
                            dialog.dismiss();
                        }
                    });

                    Button cancel_button = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
                    cancel_button.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
                }
                return false;
            }
        });
        //新手引导
        guideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets each listed guide key in the app preferences to true, committing every
                // write on its own. It then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so
                // activities above an existing MainActivity, this one included, are closed.
                SharedPreferences preferences = VideoEditorApplication.getAppPreferences();
                preferences.edit().putBoolean("main_menu", true).commit();
                preferences.edit().putBoolean("choose_menu", true).commit();
                preferences.edit().putBoolean("choose_menu_new", true).commit();
                preferences.edit().putBoolean("choose_menu_new_one", true).commit();
                preferences.edit().putBoolean("editop_menu", true).commit();
                preferences.edit().putBoolean("editop_trim", true).commit();
                preferences.edit().putBoolean("editop_text", true).commit();
                preferences.edit().putBoolean("editor_voice", true).commit();
                preferences.edit().putBoolean("editor_voice_set", true).commit();
                preferences.edit().putBoolean("editop_music", true).commit();
                preferences.edit().putBoolean("editop_fx", true).commit();
                preferences.edit().putBoolean("editor_text", true).commit();
                Logger.logInfo("cxs", "--------------");
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        tipsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.start(context, SettingEditSkillActivity.class);
            }
        });

        tipsLayout.setVisibility(View.GONE);
        //更新日志
        changelogLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path from getChangelogPath(context, false) is tried first. Only when its
                // content is an empty string is the path from getChangelogPath(context, true) read
                // instead. The parsed list feeds a ChangelogAdapter shown in a list dialog.
                String filePath = Tools.getChangelogPath(context, false);
                Logger.logInfo("SettingActivity", "filePath======" + filePath);
                String content = Tools.readChangelog(context, filePath);
                if ("".equals(content)) {
                    filePath = Tools.getChangelogPath(context, true);
                    content = Tools.readChangelog(context, filePath);
                }

                ArrayList infs = Tools.parseChangelog(content);
                Logger.logInfo("SettingActivity", "infs======" + infs.size());
                ChangelogAdapter adapter = new ChangelogAdapter(context, infs);
                String title = getString(R.string.changelog_setting);
                // The returned dialog is cast to ResizableDialog so its width can be adjusted for
                // tablets; this requires showListDialog to return that type.
                ResizableDialog dialogResize = (ResizableDialog) DialogUtils.showListDialog(context, title, adapter, null);
                dialogResize.adjustDialogWidthForTablet(dialogResize, false);
            }
        });
        helpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the FAQ tap through both MobclickAgent and AnalyticsHelper before opening
                // SettingHelpActivity.
                MobclickAgent.onEvent(context, "SETTING_CLICK_FAQ");
                //統計 你點了什麼
                AnalyticsHelper.logEventWithParams("点击FAQ", new JSONObject());
                Intent intent = new Intent();
                intent.setClass(context, SettingHelpActivity.class);
                startActivity(intent);
            }
        });
        // Holding for 15 seconds opens the server switch dialog, a normal tap opens the terms page
        termsPrivacyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hold time runs from ACTION_DOWN to ACTION_UP. Example: down at 0 and up at 16000
                // ms is at least 15000, so the server dialog opens; up at 300 ms opens the terms
                // page instead. Only ACTION_UP returns true.
                boolean retValue = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if ((System.currentTimeMillis() - touchDownTime) >= 15000) {
                        // The message depends on the current isAdUrl flag and ends with the stored
                        // ad URL path. okListener stores isAdUrl as false and cancelListener
                        // stores it as true.
                        String text = UserInfoPrefs.isAdUrl(SettingActivity.this) ? "是否连接测试服务器" : "已连接";
                        OnClickListener okListener = new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                UserInfoPrefs.setAdUrl(SettingActivity.this, false);
                            }
                        };
                        OnClickListener cancelListener = new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                UserInfoPrefs.setAdUrl(SettingActivity.this, true);
                            }
                        };
                        DialogUtils.showTipDialog(SettingActivity.this, "", text + "==" + UserInfoPrefs.getAdUrlPath(SettingActivity.this), false, okListener, cancelListener);
                        // touchDownTime is reset on both branches, so the next hold is timed from
                        // its own ACTION_DOWN.
                        touchDownTime = 0;
                        retValue = true;
                    } else {
                        touchDownTime = 0;
                        MobclickAgent.onEvent(context, "SETTING_CLICK_TERMS_PRIVACY");
                        Intent intent = new Intent();
                        intent.setClass(context, SettingTermsPrivacyActivity.class);
                        startActivity(intent);
                        retValue = true;
                    }
                }
                return retValue;
            }
        });
        if (lang.equals("zh-CN")) {
            followYoutubeButton.setVisibility(View.GONE);
        }
        else {
            followYoutubeButton.setVisibility(View.GONE);
        }
        // Runs last, so it overrides the group buy visibility chosen earlier: the CHUANYIN channel
        // hides both the group buy and wipe-off rows.
        if (umengChannel.equals("CHUANYIN")) {
            wipeoffWatermarkLayout.setVisibility(View.GONE);
            setGroupBuyVisible(false);
        }
    }

    private void setGroupBuyVisible(boolean isGroupBuyVisible) {
        if (!isGroupBuyVisible) {
            groupBuyLayout.setVisibility(View.GONE);
        } else {
            groupBuyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Package-private so that UpgradeClickListener can call it. typeOne and typeTwo set the
     * analytics event and texts; any other type leaves the title, content and OK text as empty
     * strings. The OK listener acts only for typeOne, by opening the purchase page, and for
     * typeTwo, by opening the normal version store link.
     */
    final void showUpgradeDialog(final int type) {
        String title = "", content = "", okText = "";
        switch (type) {
            case typeTwo:
                MobclickAgent.onEvent(this, "SETTING_UPDATE_TO_NORMAL_VERSION");
                okText = getString(R.string.setting_updateto_normal_version_ok);
                title = getString(R.string.setting_updateto_normal_version_title);
                content = getString(R.string.setting_updateto_normal_version_content);
                break;
            case typeOne:
                MobclickAgent.onEvent(this, "SETTING_BUY_PRO_VERSION");
                okText = getString(R.string.setting_purchase);
                title = getString(R.string.app_pro_version);
                content = getString(R.string.buy_pro_tip_content_new);
                break;
        }
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == typeOne) {
                    MobclickAgent.onEvent(SettingActivity.this, "SETTING_BUY_PRO_VERSION_OK");
                    VideoEditorApplication.openPurchasePage(context, "utm_source%3Dsetting_pro");
                } else if (type == typeTwo) {
                    MobclickAgent.onEvent(SettingActivity.this, "SETTING_UPDATE_TO_NORMAL_VERSION_OK");
                    openStoreUrl(VideoEditorApplication.normalVersionUrl);
                }
            }
        };
        // The OK label and cancel colour are changed after the dialog is shown, by looking up its
        // bt_dialog_ok and bt_dialog_cancel views, so those ids must exist in the dialog layout.
        Dialog dialog = DialogUtils.showTipDialog(this, title, content, true, onClickListener);
        Button ok_button = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        ok_button.setText(okText);
        Button cancel_button = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancel_button.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));

    }

    /**
     * Null URLs are ignored. When Google Play is installed the intent targets its component, and
     * any failure to start, such as no app handling the link, is swallowed.
     */
    private void openStoreUrl(String urlStr) {
        if (urlStr != null) {
            try {
                Intent googlePlayIntent = new Intent();
                googlePlayIntent.setAction(Intent.ACTION_VIEW);
                if (VideoEditorApplication.isGooglePlayInstalled()) {
                    googlePlayIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                }
                googlePlayIntent.setData(Uri.parse(urlStr));
                startActivity(googlePlayIntent);
            } catch (Exception e) {
                //No Application can perform this action，没有应用市场的时候
            }
        }
    }

    private void showSettingOptionDialog() {
        // The listener reads settingMode when a radio is checked, not when the dialog is built, so
        // it writes for whichever mode the last row click selected.
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (settingMode) {
                    case modeEditor:
                        // Radio ids rb_0 to rb_3 map to export types 0 to 3, the indexes of the
                        // four-entry subtitle array below. The subtitle is then refreshed from the
                        // stored value.
                        switch (checkedId) {
                            case R.id.rb_0:
                                AppPrefs.setExportType(context, 0);
                                break;
                            case R.id.rb_1:
                                AppPrefs.setExportType(context, 1);
                                break;
                            case R.id.rb_2:
                                AppPrefs.setExportType(context, 2);
                                break;
                            case R.id.rb_3:
                                AppPrefs.setExportType(context, 3);
                                break;
                        }
                        final String[] IntentValues = new String[]{
                                getString(R.string.export_mode_manual),
                                getString(R.string.export_mode_fast),
                                getString(R.string.export_mode_hd),
                                getString(R.string.export_mode_1080p)};
                        qualitySubtitleText.setText(IntentValues[AppPrefs.getExportType(context, 0)]);
                        break;
                    case modePath:
                        // rb_0 to rb_2 store output path types 0 to 2, and the subtitle is then
                        // read back from the stored value.
                        switch (checkedId) {
                            case R.id.rb_0:
                                AppPrefs.setOutputPathType(context, 0);
                                break;
                            case R.id.rb_1:
                                AppPrefs.setOutputPathType(context, 1);
                                break;
                            case R.id.rb_2:
                                AppPrefs.setOutputPathType(context, 2);
                                break;
                        }
                        // The storage info is saved, then the output folder of the new type is
                        // created.
                        AppPrefs.saveStorageInfo(context, false, DeviceInfo.getStorageInfo(context));
                        VideoEditorApplication.getInstance().onOutputPathChanged();
                        final String[] setPathList = (String[]) getResources().getStringArray(R.array.set_path_list);
                        exportSubtitleText.setText(setPathList[AppPrefs.getOutputPathType(context, 0)]);
                        break;
                    case modeLanguage:
                        // rb_0 stores language 0 (automatic) and rb_1 stores 1 (English), which
                        // also logs the device locale. The broadcast that follows reaches
                        // languageReceiver, which finishes this activity.
                        switch (checkedId) {
                            case R.id.rb_0:
                                LanguageHelper.setLanguage(context, 0);
                                break;
                            case R.id.rb_1:
                                LanguageHelper.setLanguage(context, 1);
                                reportDefaultLanguage();
                                break;
                        }
                        SettingActivity.this.sendBroadcast(new Intent("SETTING_LANGUAGE_BROADER"));
                        break;
                    case modePush:
                        switch (checkedId) {
                            case R.id.rb_0:
                                AppPrefs.setPushMessage(context, true);
                                MobclickAgent.onEvent(context, "SETTING_RECEIVE_NOTIFICATIONS_ON");
                                break;
                            case R.id.rb_1:
                                AppPrefs.setPushMessage(context, false);
                                MobclickAgent.onEvent(context, "SETTING_RECEIVE_NOTIFICATIONS_OFF");
                                break;
                        }
                        break;
                    case modeSquare:
                        // Square mode choices 0, 1 and 2 match the manual, crop and fit entries of
                        // the dialog, and each logs its own analytics event.
                        switch (checkedId) {
                            case R.id.rb_0:
                                AppPrefs.setSquareModeChoose(context, 0);
                                MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_MANUALLY");
                                break;
                            case R.id.rb_1:
                                AppPrefs.setSquareModeChoose(context, 1);
                                MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_ON");
                                break;
                            case R.id.rb_2:
                                AppPrefs.setSquareModeChoose(context, 2);
                                MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_OFF");
                                break;
                        }
                        break;
                    case modeWatermark:
                        // rb_0 stores 0 and rb_1 stores 1, matching the open and close entries of
                        // the watermark dialog.
                        switch (checkedId) {
                            case R.id.rb_0:
                                AppPrefs.setWatermarkOpenTheme3d(context, 0);
                                MobclickAgent.onEvent(context, "SETTING_WATERMARK_ON");
                                break;
                            case R.id.rb_1:
                                AppPrefs.setWatermarkOpenTheme3d(context, 1);
                                MobclickAgent.onEvent(context, "SETTING_WATERMARK_OFF");
                                break;
                        }
                        break;
                    case modeVideoBackground:
                        // Background values are stored one-based (1 white, 2 black, 3 for rb_2),
                        // while radio positions are zero-based; the dialog subtracts 1 when it
                        // preselects. Each choice also sets FxConfig.maxRetry to the stored
                        // number, and sets FxConfig.animateTitles to true only for 3.
                        switch (checkedId) {
                            case R.id.rb_0:
                                AppPrefs.setVideoBackground(context, 1);
                                FxConfig.animateTitles = false;
                                FxConfig.maxRetry = 1;
                                MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_WHITE");
                                break;
                            case R.id.rb_1:
                                AppPrefs.setVideoBackground(context, 2);
                                FxConfig.animateTitles = false;
                                FxConfig.maxRetry = 2;
                                MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_BLACK");
                                break;
                            case R.id.rb_2:
                                AppPrefs.setVideoBackground(context, 3);
                                FxConfig.animateTitles = true;
                                FxConfig.maxRetry = 3;
                                MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_GAUSE");
                                break;
                        }
                        break;
                    case modeExport:
                        // Output background type 0, 1 or 2 is stored by radio id; the dialog lists
                        // the background entry first, then the foreground entry.
                        switch (checkedId) {
                            case R.id.rb_0:
                                AppPrefs.setOutputBackgroundType(context, 0);
                                break;
                            case R.id.rb_1:
                                AppPrefs.setOutputBackgroundType(context, 1);
                                break;
                            case R.id.rb_2:
                                AppPrefs.setOutputBackgroundType(context, 2);
                                break;
                        }
                        switch (settingMode) {
                            case modeLanguage:
                                SettingActivity.this.sendBroadcast(new Intent("SETTING_LANGUAGE_BROADER"));
                                break;
                        }
                        break;
                }
            }
        };
        // Title, entries and preselection are chosen from settingMode. radioTexts starts as an
        // empty array, which modePush keeps.
        String title = "";
        int length = 0, checkedId = 0;
        String[] radioTexts = new String[length];
        switch (settingMode) {
            case modePath:
                // The stored path type preselects the entry; only the first two set_path_list
                // strings are offered.
                checkedId = AppPrefs.getOutputPathType(this, 0);
                title = getString(R.string.export_output_set);
                final String[] setPathList = getResources().getStringArray(R.array.set_path_list);
                radioTexts = new String[]{
                        setPathList[0],
                        setPathList[1]};

                break;
            case modeLanguage:
                // The saved language number is also the preselected entry: 0 for automatic, 1 for
                // English.
                checkedId = LanguageHelper.getSavedLanguage(this);
                title = getString(R.string.setting_language);
                radioTexts = new String[]{getString(R.string.setting_language_auto),
                        getString(R.string.setting_language_english)
                };

                break;
            case modeEditor:
                checkedId = AppPrefs.getExportType(context, 0);
                title = getString(R.string.set_quality_info1);
                // The fourth entry, 1080p, is offered only when FxConfig.showWatermarkHint is set,
                // 1080p is supported and the shorter screen side is at least 1080. For example, a
                // 1080*1920 screen qualifies and a 720*1280 screen does not. The break inside the
                // if leaves the switch, so the three-entry list is not assigned.
                if (FxConfig.showWatermarkHint && VideoEditorApplication.isSupport1080p()) {
                    int videoShortSize = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
                    if (videoShortSize >= 1080) {
                        final String[] IntentValues = new String[]{
                                getString(R.string.export_mode_manual),
                                getString(R.string.export_mode_fast),
                                getString(R.string.export_mode_hd),
                                getString(R.string.export_mode_1080p)};
                        radioTexts = IntentValues;
                        break;
                    }
                }
                String[] IntentValues = new String[]{
                        getString(R.string.export_mode_manual),
                        getString(R.string.export_mode_fast),
                        getString(R.string.export_mode_hd)};
                radioTexts = IntentValues;

                break;
            case modeExport:
                // The stored output background type preselects the background or the foreground
                // entry.
                checkedId = AppPrefs.getOutputBackgroundType(SettingActivity.this, 0);
                title = getString(R.string.set_export_mode);
                radioTexts = new String[]{
                        getString(R.string.export_mode_background),
                        getString(R.string.export_mode_foreground)
                };
                break;
            case modePush:
                checkedId = 0;
                title = "";
                break;
            case modeSquare:
                checkedId = AppPrefs.getSquareModeChoose(this);
                title = getString(R.string.setting_edit_mode);
                radioTexts = new String[]{
                        getString(R.string.setting_edit_mode_manually),
                        getString(R.string.setting_edit_mode_crop),
                        getString(R.string.setting_edit_mode_fit)};
                break;
            case modeWatermark:
                checkedId = AppPrefs
                        .getWatermarkOpenTheme3d(this);
                title = getString(R.string.set_watermark);
                radioTexts = new String[]{
                        getString(R.string.setting_watermark_open),
                        getString(R.string.setting_watermark_close)};
                break;
            case modeVideoBackground:
                // Stored values are one-based, so subtracting 1 gives the radio position; for
                // example, a stored 2 (black) preselects position 1. The getter's default is 3.
                checkedId = AppPrefs.getVideoBackground(this, 3) - 1;
                title = getString(R.string.set_video_background);
                radioTexts = new String[]{
                        getString(R.string.setting_video_background_white),
                        getString(R.string.setting_video_background_black)};
                break;
        }
        // checkedId is passed as the initial selection, and listener receives each later change.
        DialogUtils.showSingleOptionDialog(this, title, radioTexts, checkedId, listener);
    }

    private void reportDefaultLanguage() {
        // Logs the default locale as language_country, for example "en_US", under
        // SETTING_LANGUAGE_DEFAULT; it is called only when English is picked.
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        MobclickAgent.onEvent(context, "SETTING_LANGUAGE_DEFAULT", language + "_" + country);
    }

    private void openUrl(String url) {
        // Null URLs are ignored; otherwise a plain ACTION_VIEW intent is started, with no catch
        // around it.
        if (url != null) {
            Intent t = new Intent();
            t.setAction(Intent.ACTION_VIEW);
            t.setData(Uri.parse(url));
            startActivity(t);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // Results are only logged; nothing in this class acts on them.
        Logger.logDebug("onActivityResult", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, makes the same running-flag check as onBackPressed before passing the
        // key to the superclass.
        if (keyCode == event.KEYCODE_BACK) {
            if (AppPrefs.getAppRunning(context).equals("false")) {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws when the receiver is not registered; the exception is
            // caught and printed, so destruction continues.
            unregisterReceiver(languageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the activity, so it exists before onResume registers it. Any
     * SETTING_LANGUAGE_BROADER broadcast finishes this activity.
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SettingActivity.this.finish();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_follow_facebook:
                // The page is first opened through an app link. If starting it throws, for example
                // because no app handles that scheme, the mobile web page is opened instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("fb://page/100000000000000")));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://m.facebook.com/exampleapp")));
                }
                break;
            case R.id.setting_follow_instagram:
                openUrl("https://www.instagram.com/exampleapp");
                break;
            case R.id.setting_follow_twitter:
                openUrl("https://twitter.com/exampleapp");
                break;
            case R.id.setting_follow_sina:
                openUrl("http://www.weibo.com/u/1000000000");

                break;
            case R.id.setting_follow_qq:

                // The two stored group accounts fill the join_qq_group_way format string, which is
                // shown in a tip dialog rather than opened as a link.
                String qqGroup1 = AppPrefs.getQqsAccount();
                String qqGroup2 = AppPrefs.getQqs2Account();

                String qqWay = String.format(getString(R.string.join_qq_group_way), qqGroup1, qqGroup2);
                DialogUtils.showTipDialog(context, qqWay, true);
                break;
            case R.id.setting_follow_wechat:
                // Same pattern as the qq case, with the single stored account and join_wechat_way.
                String wechatAccount = AppPrefs.getWechatAccount();
                String wechatWay = String.format(getString(R.string.join_wechat_way), wechatAccount);
                DialogUtils.showTipDialog(context, wechatWay, true);
                break;
            case R.id.setting_follow_youku:
                openUrl("http://i.youku.com/exampleapp");
                break;
        }
    }

    private void initFastChargeSwitch() {
        // The unlock request is stored as JSON; TextUtils.isEmpty treats both null and an empty
        // string as absent, and either hides the row.
        String adInfo = UserInfoPrefs.getMaterialProUnlockRequest(context);
        if (!TextUtils.isEmpty(adInfo)) {
            Gson gson = new Gson();
            // Parsed with Gson into PowerAdResponse. The row shows only for non-pro users whose
            // unlock interval is positive; otherwise it is hidden.
            PowerAdResponse powerAdResponse = gson.fromJson(adInfo.toString(), PowerAdResponse.class);
            if (!VideoEditorApplication.isProVersion() && powerAdResponse.getUnlock_interval_day() > 0) {
                powerLayout.setVisibility(View.VISIBLE);
                // The new badge shows until the power-setting status is recorded, which the switch
                // listener does on its first change.
                if (!UserInfoPrefs.isPowerSettingNewStatus(context)) {
                    newPowerBadge.setVisibility(View.VISIBLE);
                } else {
                    newPowerBadge.setVisibility(View.GONE);
                }
                // The switch state is set before its listener is attached, so restoring it neither
                // marks the badge as seen nor logs an event.
                powerAccelSwitch.setChecked(UserInfoPrefs.isPowerContScreenStatus(this));
                powerAccelSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Any change marks both the settings and the home new-status flags and
                        // hides the badge, then stores the switch state and logs FAST_CHARGE_ON or
                        // FAST_CHARGE_OFF.
                        UserInfoPrefs.setPowerSettingNewStatus(SettingActivity.this, true);
                        UserInfoPrefs.setPowerHomeNewStatus(SettingActivity.this, true);
                        if (newPowerBadge.getVisibility() == View.VISIBLE) {
                            newPowerBadge.setVisibility(View.GONE);
                        }
                        if (isChecked) {
                            MobclickAgent.onEvent(SettingActivity.this, "FAST_CHARGE_ON", "主页设置");
                            UserInfoPrefs.setPowerContScreenStatus(SettingActivity.this, true);
                        }
                        else {
                            MobclickAgent.onEvent(SettingActivity.this, "FAST_CHARGE_OFF", "主页设置");
                            UserInfoPrefs.setPowerContScreenStatus(SettingActivity.this, false);
                        }
                    }
                });
            } else {
                powerLayout.setVisibility(View.GONE);
            }
        } else {
            powerLayout.setVisibility(View.GONE);
        }
    }
}
