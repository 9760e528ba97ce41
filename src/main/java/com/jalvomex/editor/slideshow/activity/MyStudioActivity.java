/*
 * Hosts a two-page studio screen: page 0 holds a MyStudioFragment and page 1 a DraftBoxFragment,
 * switched by swiping or through a radio-button tab bar with a sliding indicator. Swiping checks
 * the matching radio button, and checking a button moves the pager and animates the indicator, so
 * both paths end in onCheckedChanged. Batch deletion is coordinated with the fragments over
 * MessageBus: the activity listens on channels 24 and 25 and publishes 26 to 29 for the tab named
 * by the last batch message's type. The toolbar and delete menu item are redrawn from normalMode
 * and hasSelectedItems on each invalidateOptionsMenu. When opened after an export, it may also
 * prompt the user to rate the app.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.BaiduAdMyDraft;
import com.jalvomex.editor.slideshow.ads.BaiduAdMyVideo;
import com.jalvomex.editor.slideshow.ads.handle.MyStudioAdHandle;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.fragment.DraftBoxFragment;
import com.jalvomex.editor.slideshow.fragment.MyStudioFragment;
import com.jalvomex.editor.slideshow.gsonentity.MyStudioBatchDeleteInfo;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayList;
import java.util.List;

public class MyStudioActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Set to the newest instance in onCreate; nothing in this class clears it.
     */
    public static MyStudioActivity instance = null;
    /**
     * When true at onStart or onResume, startPendingEditor relaunches this activity and finishes
     * the current one; onCreate and the relaunch both reset it to false.
     */
    public static boolean restartPending = false;
    private String gifPhotoSource;
    private String gifVideoSource;
    /**
     * Read from the "REQUEST_CODE" extra: 0 opens page 0, 1 opens page 1 with the indicator moved
     * one tab width right.
     */
    private int requestCode;
    private List<Fragment> fragments;    // Tab页面列表
    private RadioGroup navBar; // 标签栏
    private ImageView navIndicator;    // 动画图片
    private Context context;
    /**
     * X position of the tab the indicator last animated to; the next slide animation starts from
     * here.
     */
    private int indicatorOffset = 0;
    private ViewPager viewPager;
    private String[] tabTitles;
    private Handler handler = new Handler();
    private LayoutInflater inflater;
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private Toolbar toolbar;
    private MyStudioBatchDeleteInfo batchDeleteInfo;
    private BatchEventListener batchListener = new BatchEventListener();
    /**
     * Set by a channel 24 message and cleared by the delete action or a tab switch; while set,
     * changing tabs first leaves batch mode.
     */
    private boolean batchModePending = false;
    private int batchType = 0;
    /**
     * Type from the last batch message, 0 for videos and 1 for drafts; on a tab switch it chooses
     * between publishing 27 and 29.
     */
    private int selectedTab = 0;
    private RadioButton myVideoButton, draftButton;
    /**
     * True when the last batch message reported at least one selected item; only then is the
     * delete menu item enabled.
     */
    private boolean hasSelectedItems = false;
    /**
     * False from the first channel 24 message until channel 25 or a tab switch; picks the toolbar
     * look and what back does.
     */
    private boolean normalMode = true;
    private Context activityContext;
    /**
     * True until the first tab change, so the margin set for a start on page 1 is reset only once,
     * before animations take over positioning.
     */
    private boolean initialTabPending;
    private String locale;
    private int shareChannel;
    private String exportPath;
    private ViewGroup.MarginLayoutParams indicatorParams;
    public int defaultRequestCode = 101;
    int currentState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().currentData = null;
        setContentView(R.layout.act_mystudio);
        context = MyStudioActivity.this;
        PushAgent.getInstance(context).onAppStart();
        inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Falls back to the field's current value, 0, when the extra is missing.
        requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
        gifVideoSource = getIntent().getStringExtra("gif_video_activity");
        gifPhotoSource = getIntent().getStringExtra("gif_photo_activity");
        initViews();
        registerEvents();
        MyStudioActivity.restartPending = false;
        activityContext = this;
        MyStudioActivity.instance = this;
        initialTabPending = true;
        locale = DeviceInfo.getLanguage(activityContext);
        shareChannel = getIntent().getIntExtra("shareChannel", 0);
        // True when launched after an export for sharing; only then does the rating flow below
        // run.
        boolean showRateDialog = getIntent().getBooleanExtra("export2share", false);
        exportPath = getIntent().getStringExtra("path");

        if (showRateDialog) {
            try {
                handleExportResult(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VideoEditorApplication.getInstance().refreshStoragePath();
    }

    /**
     * 处理导出完成后的相关逻辑
     *
     * @param success
     */
    private void handleExportResult(Boolean success) {
        if (success) {
            maybePromptRating();
        }
    }

    /**
     * 准备提示评价
     */
    private void maybePromptRating() {
        // The rating prompt is considered only when isGooglePlayInstalled returns true.
        if (VideoEditorApplication.isGooglePlayInstalled()) {
            SharedPreferences pref = VideoEditorApplication.getAppPreferences();
            // 5星只显示一次
            if (!pref.getBoolean("evaluate", false)) {
                // After the user chose "later", a counter delays the prompt: stored 3 becomes 4
                // and is saved; stored 4 becomes 5, is reset to 0 and the dialog shows, so it
                // reappears on every fifth call.
                if (pref.getBoolean("evaluate_tiplater", false)) { // 稍后提示
                    int count = pref.getInt("evaluate_tiplater_count", 0);
                    count++;
                    if (count >= 5) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("evaluate_tiplater_count", 0);
                        editor.commit();
                        showRatingDialog();
                    } else {
                        pref.edit().putInt("evaluate_tiplater_count", count)
                                .commit();
                    }
                } else {
                    showRatingDialog();
                }
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        tabTitles = getResources().getStringArray(R.array.studio_tab_title);
        fragments = new ArrayList<Fragment>();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.home_my_studio));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.appbar_layout).setElevation(0);
        }
        navIndicator = (ImageView) findViewById(R.id.studio_nav_indicator);
        navBar = (RadioGroup) findViewById(R.id.studio_nav_bar);
        myVideoButton = (RadioButton) findViewById(R.id.studio_nav_myvideo);
        draftButton = (RadioButton) findViewById(R.id.studio_nav_draft);
        // Tab titles are assigned crosswise: entry 1 goes on the video button and entry 0 on the
        // draft button.
        myVideoButton.setText(tabTitles[1]);
        draftButton.setText(tabTitles[0]);

        if (requestCode == 1) {
            navBar.check(R.id.main_nav_featured);
            draftButton.setChecked(true);
        }
        navBar.setOnCheckedChangeListener(this);

        if (DeviceInfo.isTablet(this)) {
            LinearLayout.LayoutParams navLayoutParms = (LinearLayout.LayoutParams) navBar.getLayoutParams();
            navLayoutParms.height = (int) (navLayoutParms.height * 1.2f);
            navBar.setLayoutParams(navLayoutParms);
            // getTextSize is in pixels and setTextSize(float) takes sp, so dividing by density
            // converts back; e.g. 28 px at density 2 gives 28 × 1.2 / 2 = 16.8.
            float fontSize = myVideoButton.getTextSize() * 1.2f / getResources().getDisplayMetrics().density;
            myVideoButton.setTextSize(fontSize);
            draftButton.setTextSize(fontSize);

            LinearLayout.LayoutParams indicatorLayoutParms = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
            navLayoutParms.height = (int) (navLayoutParms.height * 1.5f);
            navIndicator.setLayoutParams(indicatorLayoutParms);
        }

        // Each tab gets an equal share of the screen width, e.g. 1080 / 2 = 540, and the indicator
        // is sized to one share.
        int windowsWidth = (int) Tools.getScreenSize(this)[0] / navBar.getChildCount();

        indicatorParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        indicatorParams.width = windowsWidth;
        StudioPagerAdapter adapter = new StudioPagerAdapter(getSupportFragmentManager());

        fragments = new ArrayList<Fragment>();
        viewPager.setAdapter(adapter);
        if (requestCode == 0) {
            viewPager.setCurrentItem(0);
        } else if (requestCode == 1) {
            viewPager.setCurrentItem(1);
            // Starting on page 1 places the indicator exactly one tab width from the left.
            indicatorParams.leftMargin = windowsWidth;
        }

        navIndicator.setLayoutParams(indicatorParams);
        // Registered after the initial page is set, so that initial selection does not reach
        // onPageSelected.
        viewPager.setOnPageChangeListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mystudio_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Normal mode: delete item hidden, back arrow. Batch mode: cross icon, delete item shown
        // and enabled only when something is selected.
        if (normalMode) {
            menu.findItem(R.id.action_batch_delte).setVisible(false);
            toolbar.setNavigationIcon(R.drawable.ic_back_black);
            toolbar.setTitle(getResources().getText(R.string.home_my_studio));
        } else {
            toolbar.setTitle(getResources().getText(R.string.mystudio_batch_delete));
            menu.findItem(R.id.action_batch_delte).setVisible(true);
            toolbar.setNavigationIcon(R.drawable.ic_cross_black);
            if (hasSelectedItems) {
                menu.findItem(R.id.action_batch_delte).setEnabled(true);
            } else {
                menu.findItem(R.id.action_batch_delte).setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // In batch mode back only publishes the exit message for the current type and does not
        // finish; batchDeleteInfo is set here because normalMode only becomes false in the channel
        // 24 handler after it is assigned.
        if (!normalMode) {
            // 27/29: 退出我的视频/草稿的批量模式
            if (batchDeleteInfo.getType() == 0) {
                MessageBus.getInstance().publish(27, null);
            } else if (batchDeleteInfo.getType() == 1) {
                MessageBus.getInstance().publish(29, null);
            }
        } else {
            // When the app-running preference reads "false", the main screen is opened first, so
            // finishing does not leave the user with nothing behind.
            if (AppPrefs.getAppRunning(context).equals("false")) {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
            }

            // Also opens the main screen when launched from either gif screen, matched by the
            // source extras.
            if ((gifPhotoSource != null && gifPhotoSource.equalsIgnoreCase("gif_photo_activity"))
                    || (gifVideoSource != null && gifVideoSource.equalsIgnoreCase("gif_video_activity"))) {
                startActivity(new Intent(context, MainActivity.class));
            }
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (normalMode) {
                onBackPressed();
            } else {
                // Null-checked here but not in onBackPressed; both publish the same exit message
                // for type 0 or 1.
                if (batchDeleteInfo != null) {
                    if (batchDeleteInfo.getType() == 0) {
                        MessageBus.getInstance().publish(27, null);
                    } else if (batchDeleteInfo.getType() == 1) {
                        MessageBus.getInstance().publish(29, null);
                    }
                }
                invalidateOptionsMenu();
            }
        } else if (id == R.id.action_batch_delte) {
            // The delete action clears the pending flag but keeps batch mode; the fragment is
            // asked to delete, for type 0 or 1.
            batchModePending = false;
            // 26/28: 批量删除我的视频/草稿
            if (batchDeleteInfo.getType() == 0) {
                MessageBus.getInstance().publish(26, null);
            } else if (batchDeleteInfo.getType() == 1) {
                MessageBus.getInstance().publish(28, null);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    public void onPageSelected(int position) {
        // Checking the radio button fires onCheckedChanged, which sets the pager to the same page
        // and animates the indicator; positions other than 0 and 1 are ignored.
        switch (position) {
            case 0:
                navBar.check(R.id.studio_nav_myvideo);
                break;
            case 1:
                navBar.check(R.id.studio_nav_draft);
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown checked id falls back to page 0.
        int i = 0;
        switch (checkedId) {

            case R.id.studio_nav_myvideo:
                i = 0;
                break;

            case R.id.studio_nav_draft:
                i = 1;
                break;
        }

        // Switching tabs while batch mode is pending leaves it: flags reset, menu redrawn, and the
        // exit message published for the tab that started it.
        if (batchModePending) {
            batchModePending = false;
            normalMode = true;
            invalidateOptionsMenu();
            if (selectedTab == 0) {
                MessageBus.getInstance().publish(27, null);
            } else if (selectedTab == 1) {
                MessageBus.getInstance().publish(29, null);
            }
        }

        viewPager.setCurrentItem(i, true);
        // Tab页滑块动画
        TranslateAnimation anim = new TranslateAnimation(indicatorOffset,
                navBar.getChildAt(i).getLeft(), 0, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));  // 动画持续时间
        anim.setFillAfter(true);
        // A start on page 1 used leftMargin to place the indicator; it is zeroed before the first
        // animation so margin and animation offset are not added together.
        if (initialTabPending && requestCode == 1) {
            indicatorParams.leftMargin = 0;
            navIndicator.setLayoutParams(indicatorParams);
        }
        initialTabPending = false;
        navIndicator.startAnimation(anim);
        indicatorOffset = navBar.getChildAt(i).getLeft();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Relaunches this activity with fixed input extras, finishes the current one and clears the
     * flag so it fires only once; called before super in both onStart and onResume.
     */
    private void startPendingEditor() {
        if (restartPending && context != null) {
            Intent inputIntent = new Intent();
            inputIntent.setClass(context, MyStudioActivity.class);
            inputIntent.putExtra("type", "input");
            inputIntent.putExtra("load_type", "image/video");
            inputIntent.putExtra("bottom_show", "true");
            inputIntent.putExtra("editortype", "editor");
            context.startActivity(inputIntent);
            finish();
            MyStudioActivity.restartPending = false;
        }
    }

    @Override
    public void onStart() {
        startPendingEditor();
        super.onStart();
    }

    @Override
    protected void onResume() {
        startPendingEditor();
        super.onResume();
    }

    /**
     * 显示评分窗口
     */
    private void showRatingDialog() {
        MobclickAgent.onEvent(activityContext, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
        // The analytics event is logged whenever this runs, but the dialog appears only when
        // AppPrefs allows the export tip.
        if (AppPrefs.shouldShowExportEvaluateTip(MyStudioActivity.this)) {
            View.OnClickListener later = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(MyStudioActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
                }
            };
            View.OnClickListener rate = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing -1 records that the user chose to rate.
                    AppPrefs.setExportEvaluateTips(MyStudioActivity.this, -1);
                    MobclickAgent.onEvent(MyStudioActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // For the "zh-CN" locale a generic market URI is used; otherwise the store
                    // app's own activity is targeted when installed, with the market URI as
                    // fallback.
                    if (locale.equals("zh-CN")) {
                        intent.setData(Uri.parse("market://details?id="
                                + VideoEditorApplication.getInstance()
                                .getApplicationContext().getPackageName()));

                    } else {
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            intent.setClassName("com.android.vending",
                                    "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                        } else {
                            intent.setData(Uri.parse("market://details?id="
                                    + VideoEditorApplication.getInstance()
                                    .getApplicationContext().getPackageName()));
                        }

                    }
                    // If no installed activity can handle the intent, the explicit component is
                    // dropped and googlePlayUrl is used, so any app that can view that URL may
                    // take it.
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        intent.setComponent(null);
                        intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                    }
                    MyStudioActivity.this.startActivity(intent);
                }
            };
            DialogUtils.showTipDialog(MyStudioActivity.this, getString(R.string.rate_dialog_title),
                    getString(R.string.rate_dialog_content), true, rate, later);
        }
    }

    /**
     * Supplies page 0 and page 1; FragmentPagerAdapter calls getItem only the first time a
     * position is needed and reuses that fragment afterwards.
     */
    class StudioPagerAdapter extends FragmentPagerAdapter {
        public StudioPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MyStudioFragment();
                    break;
                case 1:
                    fragment = new DraftBoxFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the tab title array.
            return tabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    // 24: 批量选择变化, 25: 退出编辑状态
    private void registerEvents() {
        // Channel 24 turns batch mode on or updates it; channel 25 turns it off; both go to the
        // same listener.
        MessageBus.getInstance().addListener(24, batchListener);
        MessageBus.getInstance().addListener(25, batchListener);
    }

    private void unregisterEvents() {
        MessageBus.getInstance().removeListener(24, batchListener);
        MessageBus.getInstance().removeListener(25, batchListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listeners stops the bus from delivering to, and holding on to, a destroyed
        // activity.
        unregisterEvents();

        // Re-initialises both studio ad helpers when leaving, only for non-pro, non-ad-free users
        // and only when the ad handle's show flag is set.
        if (!VideoEditorApplication.isProVersion() && MyStudioAdHandle.getInstance().mBaiduAdShow && !VideoEditorApplication.isAdFree()) {
            MobclickAgent.onEvent(this, "ADS_INCENTIVE_SHARE_INIT_DES_BAIDU");
            BaiduAdMyVideo.getInstance().initAds(activityContext, null);
            BaiduAdMyDraft.getInstance().initAds(activityContext, null);
        }
    }

    private class BatchEventListener implements MessageListener {
        @Override
        public void onMessage(BusMessage msg) {
            switch (msg.getChannel()) {
                case 25:
                    // Returning to normal mode only redraws the menu; batchDeleteInfo keeps its
                    // last value.
                    normalMode = true;
                    invalidateOptionsMenu();
                    break;

                case 24:
                    // The payload must be a MyStudioBatchDeleteInfo: its type picks the tab, and a
                    // size above 0 enables the delete item.
                    MyStudioActivity.this.batchDeleteInfo = (MyStudioBatchDeleteInfo) msg.getPayload();
                    MyStudioActivity.this.batchModePending = true;
                    selectedTab = batchDeleteInfo.getType();
                    normalMode = false;
                    if (batchDeleteInfo.getSize() > 0) {
                        hasSelectedItems = true;
                        invalidateOptionsMenu();
                    } else {
                        hasSelectedItems = false;
                        invalidateOptionsMenu();
                    }
                    break;
            }
        }
    }

}
