/*
 * Builds the home screen's paged grid: page 0 shows the built-in action tiles, and each later page
 * shows up to five promoted app entries read from the application's homeAdList. Tapping an edit,
 * slideshow or studio tile first records which screen to open in currentPositionAdClick and asks
 * the matching AdMob interstitial to show. onAdmobInterstitialClose then launches that screen; if
 * no interstitial manager exists yet, the screen opens at once. The managers are created again
 * each time createPageView runs, so initInterOnResume does nothing before the first page is built.
 * On page 0 the fifth tile also hosts a Mobvista wall and a bobbing gift icon.
 */
package com.jalvomex.editor.slideshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobvista.msdk.out.MvWallHandler;
import com.norverex.app.AdmobInterManager;
import com.norverex.app.AppConfig;
import com.norverex.app.InterstitialAdManager;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.BuyVipActivity;
import com.jalvomex.editor.slideshow.activity.CameraActivity;
import com.jalvomex.editor.slideshow.activity.EditorChooseActivityTab;
import com.jalvomex.editor.slideshow.activity.HTML5Activity;
import com.jalvomex.editor.slideshow.activity.MainActivity;
import com.jalvomex.editor.slideshow.activity.MyStudioActivity;
import com.jalvomex.editor.slideshow.ads.AdMySelfControl;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdPopHome;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.CameraUtil;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.PermissionUtil;
import com.jalvomex.editor.slideshow.view.GridLayout;

import java.util.Map;

import org.json.JSONObject;

/**
 * Home screen pager: page 0 holds the built-in action tiles, and every later page lists entries
 * from the application's homeAdList. It also receives the close event of the three interstitial
 * managers it creates.
 */
public class HomeCenterAdapter extends RecyclingPagerAdapter implements ItemCountProvider,
    AdmobInterManager.AdmobInterstitialCloseListener {

  /**
   * Callback that receives the package name of a tapped app entry, plus the visibility changes for
   * the new-material tip and the gift.
   */
  private AdClickListener adClickListener;
  private FragmentActivity activity;
  private boolean adsEnabled;
  private LayoutInflater layoutInflater;
  /**
   * A single instance of these params is set on several frames and on the icon of every tile, so
   * all tiles share the same square size.
   */
  private FrameLayout.LayoutParams iconLayoutParams = null;
  private int iconSize = 0;
  private int iconPadding = 0;
  private FrameLayout.LayoutParams giftIconLayoutParams = null;
  private int giftIconSize = 0;
  private LinearLayout.LayoutParams bottomLeftLineParams = null;
  private LinearLayout.LayoutParams bottomRightLineParams = null;
  private int lineMargin = 0;
  private LinearLayout.LayoutParams topLineParams = null;
  private LinearLayout.LayoutParams rightBottomLineParams = null;
  /**
   * Parallel to featuredAppsTitles, so the icon and the title for a tile come from the same index;
   * the fifth slot is the gift/featured tile.
   */
  private int[] featuredAppsIcons =
      new int[] { R.drawable.ic_home_videoedit, R.drawable.ic_home_photovideo,
          R.drawable.ic_home_shootvideo, R.drawable.ic_home_mystudio, R.drawable.ic_home_featuredapps, };

  /**
   * Used instead of featuredAppsIcons while guide mode is on; the fifth slot becomes the guide
   * entry.
   */
  private int[] guideIcons =
      new int[] { R.drawable.ic_home_videoedit, R.drawable.ic_home_photovideo,
          R.drawable.ic_home_shootvideo, R.drawable.ic_home_mystudio, R.drawable.ic_home_guide, };

  /**
   * Only four entries; when featured apps are hidden the grid count drops to 4, so index 4 is
   * never requested.
   */
  private int[] basicIcons =
      new int[] { R.drawable.ic_home_videoedit, R.drawable.ic_home_photovideo,
          R.drawable.ic_home_shootvideo, R.drawable.ic_home_mystudio, };

  private int[] featuredAppsTitles =
      new int[] { R.string.home_adv_edit, R.string.home_photo_movie, R.string.home_record_video,
              R.string.home_my_studio, R.string.home_app_store };

  private int[] guideTitles =
      new int[] { R.string.home_adv_edit, R.string.home_photo_movie, R.string.home_record_video,
              R.string.home_my_studio, R.string.home_new_user_guide };

  private int[] basicTitles =
      new int[] { R.string.home_adv_edit, R.string.home_photo_movie, R.string.home_record_video,
              R.string.home_my_studio };

  private boolean featuredAppsEnabled = false;
  /**
   * Static, so it is built by the first adapter and then shared by every later instance.
   */
  private static DisplayImageOptions imageOptions;
  /**
   * Makes startGiftAnimation run at most once per adapter instance.
   */
  private boolean giftAnimationStarted = false;
  private TranslateAnimation giftAnimation = null;
  /**
   * Set only in createPageView for page 0 with featured apps on and guide mode off; until then it
   * is null and startGiftAnimation does nothing.
   */
  private ImageView giftIcon;
  private int lastPosition = 0;
  private int itemCount = 0;
  /**
   * Number of app entries per page, used in the page count below and to offset each app page
   * into the list.
   */
  private int pageSize = 5;
  /**
   * When false, the gift animation and the request-failed reset in createPageView are skipped.
   */
  private boolean showGiftAd = true;

  /**
   * Created and preloaded in preloadAdmobInter, with this adapter as their close listener; they
   * stay null until the first page view is built.
   */
  private AdmobInterManager videoEditInter;
  private AdmobInterManager videoSlideShow;
  private AdmobInterManager mystudioInter;
  private InterstitialAdManager interstitialAdManager;
  /**
   * Target code for the pending interstitial: 4 for the slideshow, 5 for the video editor, 6 for
   * My Studio. Each loadAd method sets it before calling show().
   */
  private int currentPositionAdClick;
  /**
   * Runs the action for the code saved by the last loadAd call; an unknown code, including the
   * initial 0, opens nothing.
   */
  @Override
  public void onAdmobInterstitialClose() {
    switch (currentPositionAdClick){
      case 4:
        doVideoSlideShow();
        break;
      case 5:
        doVideoEdit();
        break;
      case 6:
        doMystudio();
        break;
    }
  }

  /**
   * Static and shared across instances; onItemClick sets MainActivity.editorTypeChanged only when
   * this value actually changes.
   */
  public static String editorType = "";

  /**
   * Replaces all three managers with new ones, each enabled and given its unit ID from AppConfig.
   */
  private void preloadAdmobInter(){
    AppConfig appConfig = AppConfig.getInstance(activity);
    mystudioInter = new AdmobInterManager(activity);
    mystudioInter.setEnableInterstitial(appConfig.isEnableAMItMyStudio());
    mystudioInter.preload(appConfig.getAMItMyStudio());
    mystudioInter.setAdmobInterstitialCloseListener(this);

    videoEditInter = new AdmobInterManager(activity);
    videoEditInter.setEnableInterstitial(appConfig.isEnableAMItEdit());
    videoEditInter.preload(appConfig.getAMItEdit());
    videoEditInter.setAdmobInterstitialCloseListener(this);

    videoSlideShow = new AdmobInterManager(activity);
    videoSlideShow.setEnableInterstitial(appConfig.isEnableAMItSlide());
    videoSlideShow.preload(appConfig.getAMItSlide());
    videoSlideShow.setAdmobInterstitialCloseListener(this);
  }

  /**
   * The null checks cover the time before createPageView first calls preloadAdmobInter.
   */
  public void initInterOnResume(){
    if (mystudioInter != null){
      mystudioInter.onResume();
    }
      if (videoEditInter != null){
        videoEditInter.onResume();
      }
      if (videoSlideShow != null){
        videoSlideShow.onResume();
      }
  }

  /**
   * Opens My Studio with the extras that describe image and video input in editor mode.
   */
  public void doMystudio(){
    Intent intent = new Intent();


    intent.setClass(activity, MyStudioActivity.class);
    intent.putExtra("type", "input");
    intent.putExtra("load_type", "image/video");
    intent.putExtra("bottom_show", "true");
    intent.putExtra("editortype", "editor");
    activity.startActivity(intent);
  }

  /**
   * Opens the chooser for both images and videos, tagged editor_video.
   */
  public void doVideoEdit(){
    Intent intent = new Intent();

    intent.setClass(activity, EditorChooseActivityTab.class);
    intent.putExtra("type", "input");
    intent.putExtra("load_type", "image/video");
    intent.putExtra("bottom_show", "true");
    intent.putExtra("editortype", "editor_video");
    activity.startActivity(intent);
  }

  /**
   * Opens the same chooser limited to images, tagged editor_photo.
   */
  public void doVideoSlideShow(){
    Intent intent = new Intent();

    intent.setClass(activity, EditorChooseActivityTab.class);
    intent.putExtra("type", "input");
    intent.putExtra("load_type", "image");
    intent.putExtra("bottom_show", "true");
    intent.putExtra("editortype", "editor_photo");
    activity.startActivity(intent);
  }

  /**
   * Sets code 6 before show() so that onAdmobInterstitialClose can route to doMystudio.
   */
  public void loadAdMyStudio(){
    currentPositionAdClick = 6;
      if (mystudioInter != null){
        mystudioInter.show();
      }else{
        doMystudio();
      }

  }

  /**
   * Sets code 5, routed to doVideoEdit when the interstitial closes.
   */
  public void loadAdVideoEdit(){
    currentPositionAdClick = 5;
      if (videoEditInter != null){
        videoEditInter.show();
      }else{
        doVideoEdit();
      }
  }

  /**
   * Sets code 4, routed to doVideoSlideShow when the interstitial closes.
   */
  public void loadAdVideoSlideShow(){
    currentPositionAdClick = 4;
      if (videoSlideShow != null){
        videoSlideShow.show();
      }else{
        doVideoSlideShow();
      }

  }

  /**
   * If activity is null, nothing is set up: itemCount stays 0 and the inflater and listener stay
   * null.
   */
  public HomeCenterAdapter (FragmentActivity activity, AdClickListener listener,
      boolean showAd) {
    if (activity != null) {
      this.activity = activity;
      this.adsEnabled = false;
      layoutInflater = activity.getLayoutInflater();
      this.adClickListener = listener;
      this.showGiftAd = showAd;

      if (VideoEditorApplication.getInstance().homeAdList != null
          && VideoEditorApplication.getInstance().homeAdList.size() != 0) {
        // One page for the built-in tiles plus size/5+1 app pages. For example, 7 entries give 1 +
        // (1 + 1) = 3 pages, and 10 entries give 1 + (2 + 1) = 4 pages, whose last page only has
        // tiles past the end of the list.
        itemCount = 1 + ((VideoEditorApplication.getInstance().homeAdList.size() / pageSize) + 1);
      } else {
        itemCount = 1;
      }
      Logger.logDebug("HomeCenterViewAdapter", itemCount + "");
      // Sizes are scaled from 1080-pixel-wide designs. A 1080-wide screen gives 216 px; a 320x480
      // screen gives 180*320/1080 = 53 px after integer division.
      if (VideoEditorApplication.screenWidth <= 320
          && VideoEditorApplication.screenHeight <= 480) {
        iconSize = 180 * VideoEditorApplication.screenWidth / 1080;
      } else {
        iconSize = 216 * VideoEditorApplication.screenWidth / 1080;
      }
      iconPadding = 0 * VideoEditorApplication.screenWidth / 1080;
      // Scaled from a 1440-wide design, so a 1080-wide screen gets 30*1080/1440 = 22 px after
      // truncation.
      lineMargin = 30 * VideoEditorApplication.screenWidth / 1440;

      giftIconSize = 110 * VideoEditorApplication.screenWidth / 1080;
      iconLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
      iconLayoutParams.gravity = Gravity.CENTER;
      giftIconLayoutParams =
          new FrameLayout.LayoutParams(giftIconSize, giftIconSize);
      giftIconLayoutParams.gravity = Gravity.CENTER;

      if (VideoEditorApplication.isFeaturedAppsHidden()) {
        featuredAppsEnabled = false;
      } else {
        featuredAppsEnabled = true;
      }
      // Loading placeholder shown while promoted app icons download.
      if (imageOptions == null) {
        imageOptions = ImageLoaderHelper.buildDisplayOptions(
            R.drawable.homead_img_loading, true, true, true);
      }
    }
  }

  /**
   * Same value as getCount, but without sending the analytics event.
   */
  @Override
  public int getItemCount () {
    return itemCount;

  }

  /**
   * Inflates the page layout only when no recycled view is given; the grid adapter is replaced on
   * every call, so a recycled page is fully rebuilt for the new position.
   */
  @Override
  public View createPageView (final int position, View convertView,
      ViewGroup container) {
    // Runs on every page creation, so the interstitial managers are recreated and preloaded each
    // time a page is bound.
    preloadAdmobInter();
    ViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView =
          layoutInflater.inflate(R.layout.item_home_center, null);
      viewHolder.gridLayout =
          (GridLayout) convertView.findViewById(R.id.home_gridlayout);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // The anonymous adapter captures position, so each tile knows whether it belongs to the action
    // page or to an app page.
    viewHolder.gridLayout.setGridAdapter(new GridLayout.GridAdapter() {
      @Override
      public int getCount () {
        // Five tiles when featured apps are enabled, otherwise four; app pages use the same count,
        // so each shows up to five entries.
        return featuredAppsEnabled ? featuredAppsIcons.length
            : basicIcons.length;
      }

      @Override
      public View getView (final int index) {
        // Each tile gets its own freshly inflated view; none are recycled within the grid.
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity)
            .inflate(R.layout.actions_item, null);
        LinearLayout actionItemlayout =
            (LinearLayout) view.findViewById(R.id.ll_action_item);
        FrameLayout gridNewLayout =
            (FrameLayout) view.findViewById(R.id.f_grid_new);
        gridNewLayout.setLayoutParams(iconLayoutParams);
        FrameLayout gridGiftNewlayout =
            (FrameLayout) view.findViewById(R.id.f_grid_gift_new);
        gridGiftNewlayout.setLayoutParams(iconLayoutParams);
        FrameLayout homeAdIconLayout =
            (FrameLayout) view.findViewById(R.id.fl_homead_icon_ad);
        homeAdIconLayout.setLayoutParams(iconLayoutParams);
        FrameLayout giftLayout =
            (FrameLayout) view.findViewById(R.id.fl_gift_layout);
        ImageView giftNew =
            (ImageView) view.findViewById(R.id.grid_gift_new);
        ImageView ivHomeAdIcon =
            (ImageView) view.findViewById(R.id.im_homead_icon_ad);
        ImageView icon = (ImageView) view.findViewById(R.id.grid_iv);
        icon.setLayoutParams(iconLayoutParams);
        icon.setPadding(iconPadding, 0, iconPadding, iconPadding);
        ImageView giftIcon =
            (ImageView) view.findViewById(R.id.grid_iv_gift);
        giftIcon.setLayoutParams(giftIconLayoutParams);
        giftIcon.setPadding(0, 0, 0, 0);
        ImageView newTip =
            (ImageView) view.findViewById(R.id.grid_new);
        TextView tv = (TextView) view.findViewById(R.id.grid_tv);
        View line_right = view.findViewById(R.id.grid_right_line);
        View line_right_bottom =
            view.findViewById(R.id.grid_right_bottom_line);
        View line_bottom = view.findViewById(R.id.grid_bottom_line);
        View line_bottom_left =
            view.findViewById(R.id.grid_bottom_left_line);
        View line_bottom_right =
            view.findViewById(R.id.grid_bottom_right_line);

        /* top line params set */
        topLineParams = new LinearLayout.LayoutParams(
            line_right.getLayoutParams());
        // The line params fields are overwritten for every tile, each time copying that tile's own
        // layout params before the margin is applied.
        topLineParams.topMargin = lineMargin;
        line_right.setLayoutParams(topLineParams);
        /* top line params set */

        /* bottom line params set */
        rightBottomLineParams =
            new LinearLayout.LayoutParams(
                line_right_bottom.getLayoutParams());
        rightBottomLineParams.bottomMargin = lineMargin;
        line_right_bottom.setLayoutParams(rightBottomLineParams);
        /* bottom line params set */

        /* bottom line left params set */
        bottomLeftLineParams =
            new LinearLayout.LayoutParams(
                line_bottom_left.getLayoutParams());
        bottomLeftLineParams.leftMargin = lineMargin;
        line_bottom_left.setLayoutParams(bottomLeftLineParams);
        /* bottom line left params set */

        /* bottom line right params set */
        bottomRightLineParams =
            new LinearLayout.LayoutParams(
                line_bottom_right.getLayoutParams());
        bottomRightLineParams.rightMargin = lineMargin;
        line_bottom_right.setLayoutParams(bottomRightLineParams);
        /* bottom line right params set */

        actionItemlayout.setTag(index);
        // The ad badge frame never shows on the action page; on app pages it is shown here and may
        // be hidden again by the is_ad check.
        if (position == 0) {
          homeAdIconLayout.setVisibility(View.GONE);
        }else{
          homeAdIconLayout.setVisibility(View.VISIBLE);
        }
        // Action page: the tile index chooses both the icon and title and the action taken in
        // onItemClick.
        if (position == 0) {
          if (index != 5) {
            giftIcon.setVisibility(View.GONE);
            actionItemlayout.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick (View v) {
                // The tag holds the tile index as an Integer, which is turned back into the case
                // number for onItemClick.
                int position_number = Integer.parseInt(v.getTag().toString());
                onItemClick(v, position_number);

              }
            });
            gridGiftNewlayout.setVisibility(View.GONE);
          }
          gridGiftNewlayout.setVisibility(View.GONE);
          // Guide mode only matters when featured apps are enabled; otherwise the basic four-entry
          // arrays are used.
          if (featuredAppsEnabled) {
            if (VideoEditorApplication.isGuideMode()) {
              icon.setImageResource(guideIcons[index]);
              tv.setText(activity.getResources().getString(
                  guideTitles[index]));
            } else {
              icon.setImageResource(featuredAppsIcons[index]);
              tv.setText(activity.getResources().getString(
                  featuredAppsTitles[index]));
            }
          } else {
            icon.setImageResource(basicIcons[index]);
            tv.setText(activity.getResources().getString(
                basicTitles[index]));
          }

          // The tag "ic_new" plus the index lets other code find each tip view by tag.
          newTip.setTag("ic_new" + index);
          // Only the My Studio tile (index 3) can show the tip. The listener is told the
          // visibility for every tile built, not just for index 3.
          if (index == 3
              && AppPrefs.shouldShowHomeMaterialTip(VideoEditorApplication.appContext)) {
            newTip.setVisibility(View.VISIBLE);
            adClickListener.setNewTipVisible(true);
          } else {
            newTip.setVisibility(View.GONE);
            adClickListener.setNewTipVisible(false);
          }

          if (index % 3 == 2) {
            line_right.setVisibility(View.GONE);
            line_right_bottom.setVisibility(View.GONE);
          } else if (index == 0 || index == 1) {
            line_right.setVisibility(View.VISIBLE);
            line_right_bottom.setVisibility(View.GONE);
          } else {
            line_right.setVisibility(View.GONE);
            line_right_bottom.setVisibility(View.VISIBLE);
          }

          if (index > 2) {
            line_bottom.setVisibility(View.GONE);
            line_bottom_left.setVisibility(View.GONE);
            line_bottom_right.setVisibility(View.GONE);
          } else if (index == 0) {
            line_bottom.setVisibility(View.GONE);
            line_bottom_left.setVisibility(View.VISIBLE);
            line_bottom_right.setVisibility(View.GONE);
          } else if (index == 1) {
            line_bottom.setVisibility(View.VISIBLE);
            line_bottom_left.setVisibility(View.GONE);
            line_bottom_right.setVisibility(View.GONE);
          } else {
            line_bottom.setVisibility(View.GONE);
            line_bottom_left.setVisibility(View.GONE);
            line_bottom_right.setVisibility(View.VISIBLE);
          }
          line_right.setVisibility(View.GONE);
          line_right_bottom.setVisibility(View.GONE);
          line_bottom.setVisibility(View.GONE);
          line_bottom_left.setVisibility(View.GONE);
          line_bottom_right.setVisibility(View.GONE);

          // Index 4 exists only when featured apps are enabled, so the gift handling is limited to
          // that case.
          if (featuredAppsEnabled) {
            if (index == 4) {
              if (VideoEditorApplication.isGuideMode()) {
                giftIcon.setVisibility(View.GONE);
              } else {
                giftIcon.setVisibility(View.VISIBLE);
              }
              // The return values decide whether the touch is consumed: true blocks later click
              // handling, while false lets it carry on.
              giftLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch (View arg0, MotionEvent arg1) {

                  // In guide mode, a press opens the HTML5 screen, and every event of the gesture
                  // is consumed by the final return true.
                  if (VideoEditorApplication.isGuideMode()) {
                    if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                      Intent cg_intent = new Intent(activity,
                          HTML5Activity.class);
                      activity.startActivity(cg_intent);
                    }
                  } else {
                    // Mode 1 only logs the event and falls through to return false, so other
                    // handlers, such as the wall, still get the touch.
                    if (VideoEditorApplication.homeGiftMode == 1) {
                      MobclickAgent.onEvent(activity,
                          "UBA_HOMEPAGE_CLICK_FEATUREDAPPS");
                    } else if (VideoEditorApplication.homeGiftMode == -1) {
                      // Mode -1 consumes every event, showing a toast on a press only when no
                      // network is available.
                      if (arg1.getAction() == MotionEvent.ACTION_DOWN
                          && (!NetworkUtil.isNetworkAvailable(activity))) {
                        EdToastUtil.showToast(
                            R.string.network_bad, -1, 0);
                      }
                      return true;
                    } else if (VideoEditorApplication.homeGiftMode == 0) {
                      if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                        if (FaceBookNativeAdPopHome.getInstace().isLoaded()) {
                        }
                        MobclickAgent.onEvent(activity,
                            "UBA_HOMEPAGE_CLICK_BUTPRO");
                        Intent intent = new Intent(activity,
                            BuyVipActivity.class);
                        activity.startActivity(intent);

                      }
                      return true;
                    }
                    // Any mode other than 1, -1 or 0 is also passed through without being
                    // consumed.
                    return false;
                  }
                  return true;

                }
              });
            } else {
              actionItemlayout.setVisibility(View.VISIBLE);
            }
          }
        } else {
          // Maps a tile to its list entry; for example, page 2, tile 3 gives (2-1)*5+3 = 8.
          final int adIndex = (position - 1) * pageSize + index;
          actionItemlayout.setTag(adIndex);
          // Tiles past the end of the list are hidden, so a partly filled last page shows only its
          // real entries.
          if (adIndex < VideoEditorApplication.getInstance().homeAdList
              .size()) {
            VideoEditorApplication.getInstance().displayImage(
                VideoEditorApplication.getInstance().homeAdList
                    .get(adIndex).getIcon_url(), icon,
                imageOptions);
            tv.setText(VideoEditorApplication.getInstance().homeAdList
                .get(adIndex).getApp_name());
            // The ad badge shows only for entries flagged with is_ad equal to 1.
            if (VideoEditorApplication.getInstance().homeAdList
                .get(adIndex).getIs_ad() == 1) {
              homeAdIconLayout.setVisibility(View.VISIBLE);
            } else {
              homeAdIconLayout.setVisibility(View.GONE);
            }
          } else {
            tv.setVisibility(View.GONE);
            giftLayout.setVisibility(View.GONE);
            actionItemlayout.setVisibility(View.GONE);
          }

          // The click listener is also attached to hidden tiles, but a hidden view cannot be
          // tapped.
          actionItemlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
              // Reads back the adIndex stored in the tag. This local position shadows the page
              // position captured by the adapter.
              final int position = Integer.parseInt(v.getTag()
                  .toString());
              adClickListener
                  .onAdPackageSelected(VideoEditorApplication
                      .getInstance().homeAdList.get(position).getPackage_name());
              MobclickAgent.onEvent(
                  activity,
                  "ADS_MY_SELF_CLICK",
                  VideoEditorApplication
                      .getInstance().homeAdList.get(position)
                      .getPackage_name());

              Intent intent = new Intent();
              intent.setAction(Intent.ACTION_VIEW);
              String url = VideoEditorApplication
                  .getInstance().homeAdList.get(position)
                  .getClick_url();
              if (url.indexOf("https://play.google.com") > -1) {
                if (VideoEditorApplication
                    .isGooglePlayInstalled()) {
                  intent.setClassName(
                      "com.android.vending",
                      "com.android.vending.AssetBrowserActivity");
                  url = VideoEditorApplication
                      .getInstance().homeAdList.get(position)
                      .getClick_url();
                } else {
                  url = "market://details?id="
                      + VideoEditorApplication
                      .getInstance().homeAdList.get(position)
                      .getPackage_name();
                }
              }
              intent.setData(Uri.parse(url));
              // If nothing can handle the built intent, the application's default click URL is
              // used instead, keeping the same action and component.
              if (intent.resolveActivity(activity
                  .getPackageManager()) == null) {
                intent.setData(Uri
                    .parse(VideoEditorApplication.defaultClickUrl));
              }
              activity.startActivity(intent);
            }
          });
          // App tiles never show the gift, the new-tip frames or any grid divider lines.
          giftIcon.setVisibility(View.GONE);
          gridNewLayout.setVisibility(View.GONE);
          gridGiftNewlayout.setVisibility(View.GONE);
          giftIcon.setVisibility(View.GONE);
          line_right.setVisibility(View.GONE);
          line_right_bottom.setVisibility(View.GONE);
          line_bottom.setVisibility(View.GONE);
          line_bottom_left.setVisibility(View.GONE);
          line_bottom_right.setVisibility(View.GONE);
        }
        return view;
      }
    });

    // The wall setup needs the fifth tile, which exists only when featured apps are enabled; guide
    // mode uses that tile for the guide instead.
    if (position == 0 && featuredAppsEnabled
        && !VideoEditorApplication.isGuideMode()) {

      // Reads the fifth child, which relies on setGridAdapter having already added the tiles.
      final ViewGroup giftView = (ViewGroup) viewHolder.gridLayout
          .getChildAt(4);
      final ViewGroup giftContainer =
          (ViewGroup) giftView.findViewById(R.id.fl_gift_layout);
      giftIcon = (ImageView) giftView.findViewById(R.id.grid_iv_gift);
      giftIcon.setLayoutParams(giftIconLayoutParams);
      giftIcon.setPadding(0, 0, 0, 0);
      giftIcon.setTag("imageview");
      // The "newtip" tag is set only when the flag says the own-ad request failed.
      if (AdMySelfControl.getInstace().mIsRequestFailed) {
        View str =
            giftView.findViewById(R.id.f_grid_gift_new);
        str.setTag("newtip");
      }

      // Starts from the SDK's wall properties for the app's unit ID and adds the app's own
      // colours, drawables and loading layout.
      Map<String, Object> properties =
          MvWallHandler
              .getWallProperties(VideoEditorApplication.mobvistaWallUnitId);
      properties.put("wall_title_background_id",
          R.drawable.actionbar_bgcolor);
      properties.put("wall_main_background_id",
          R.color.vsc_default_bg_color);
      properties.put("wall_tab_background_id",
          R.color.theme_bg_color);
      properties.put("wall_tab_line_background_id",
          R.color.colorAccent);
      properties.put("wall_button_background_id",
          R.drawable.btn_download_material);
      properties.put("wall_load_id",
          R.layout.mobvista_wall_click_loading_custom);

      // The wall is bound to the gift tile, and its custom layout is set to that tile's gift frame
      // before load().
      MvWallHandler wallHandler = new MvWallHandler(properties,
          activity, giftView);

      // The failed flag is cleared afterwards, so this block runs once for each failure that
      // another part of the app reports.
      if (showGiftAd && AdMySelfControl.getInstace().mIsRequestFailed) {
        if (!UserInfoPrefs
            .getHomePopBtnWindowFlag(activity)) {
          // Skipped once the home pop-button window flag is set; when it runs, the listener is
          // told to hide the gift.
          startGiftAnimation();
          adClickListener
              .setGiftVisible(false);
        }
        AdMySelfControl
            .getInstace().mIsRequestFailed = false;
      }

      wallHandler.setHandlerCustomerLayout(giftContainer);

      wallHandler.load();
    }

    return convertView;
  }

  /**
   * Cached in the page view's tag so that a recycled page skips the findViewById lookup.
   */
  private static class ViewHolder {
    private GridLayout gridLayout;
  }

  /**
   * Returns this so it can be chained after the constructor.
   */
  public HomeCenterAdapter setAdsEnabled(boolean enable) {
    this.adsEnabled = enable;
    return this;
  }

  /**
   * Sends an analytics event every time it is called: a blank event when only the action page
   * exists (or none), and a show event otherwise.
   */
  @Override
  public int getCount () {
    if (itemCount <= 1) {
      MobclickAgent.onEvent(activity, "ADS_MY_SELF_HOME_BLANK");
    } else {
      MobclickAgent.onEvent(activity, "ADS_MY_SELF_HOME_SHOW");
    }
    return itemCount;
  }

  /**
   * Implemented by the hosting screen to react to app-entry taps and to the tip and gift
   * visibility changes.
   */
  public interface AdClickListener {
    void onAdPackageSelected (String packageName);

    void setNewTipVisible (boolean visible);

    void setGiftVisible (boolean visible);
  }

  /**
   * The position is the tile index on page 0: 0 edit, 1 slideshow, 2 camera, 3 My Studio. Index 4
   * and any other value do nothing here.
   */
  public void onItemClick(View view,int position){
    JSONObject jsonObject = new JSONObject();
    Intent intent = new Intent();
    switch (position){
      case 0:
        // The JSON object is sent empty with the first event of each case.
        AnalyticsHelper.logEventWithParams("点击视频编辑",jsonObject);
        // Both edit and My Studio use the image/video type, so moving between them does not raise
        // the changed flag.
        if (!(editorType.equals("image/video"))){
          editorType = "image/video";
          MainActivity.editorTypeChanged = true;
        }
        AnalyticsHelper.logEventWithParams("home_video_edit", null);
        loadAdVideoEdit();
        break;

      case 1:
        AnalyticsHelper.logEventWithParams("点击音乐相册",jsonObject);
        if (!(editorType.equals("image"))){
          editorType = "image";
          MainActivity.editorTypeChanged = true;
        }
        AnalyticsHelper.logEventWithParams("home_video_slide", null);
        loadAdVideoSlideShow();
        break;
      case 2:
        AnalyticsHelper.logEventWithParams("home_shoot_video", null);
        MobclickAgent.onEvent(activity, "CLICK_SHOOT_BY_MAIN_SCREEN");
        // With the permission granted, the camera screen opens only if the device has a camera;
        // otherwise a toast is shown.
        if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
          intent = new Intent(activity, CameraActivity.class);
          intent.setAction("com.jalvomex.editor.slideshow.intent.action.CAMERA");
          if (CameraUtil.hasCamera(activity)){
            activity.startActivity(intent);
          }else{
            EdToastUtil.showToast(R.string.camera_util_no_camera_tip);
          }

        } else {
          // Asks for the permission with request code 1; the camera is not opened in this path.
          ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, 1);
        }
        break;
      case 3:
        AnalyticsHelper.logEventWithParams("点击我的工作室",jsonObject);
        if (!(editorType.equals("image/video"))){
          editorType = "image/video";
          MainActivity.editorTypeChanged = true;
        }
        AnalyticsHelper.logEventWithParams("home_my_studio", null);
        loadAdMyStudio();
        break;

    }
  }

  /**
   * Needs giftIcon, so it does nothing until createPageView has built the gift tile on page 0.
   */
  public void startGiftAnimation () {
    if (!giftAnimationStarted && giftIcon != null) {
      giftAnimationStarted = true;
      // The Handler posts to the looper of the calling thread and starts the animation after 300
      // ms.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run () {
          // Moves the icon upward by 8% of its parent's height; the X values stay 0.
          giftAnimation =
              new TranslateAnimation(
                  TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                  TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                  TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                  TranslateAnimation.RELATIVE_TO_PARENT, -0.08f);
          giftAnimation.setDuration(600);
          giftAnimation.setStartTime(0);
          // Five repeats in reverse mode give six 600 ms passes, so the icon rises and falls for
          // 3.6 s and ends back where it started.
          giftAnimation.setRepeatCount(5);
          giftAnimation.setRepeatMode(Animation.REVERSE);
          giftIcon.startAnimation(giftAnimation);
        }
      }, 300);
    }
  }
}
