package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.slideshow.Rlide.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.GridDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.ShareActivityItemCallback;
import com.jalvomex.editor.slideshow.tool.ShareHelper;
import com.jalvomex.editor.slideshow.tool.ToastItem;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享界面，可以分享到youtube facebook weixin weixinCircle
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {

  private Context context;
  /**
   * Static reference to the activity, read by the more buttons for the package manager and as the
   * dialog context.
   */
  public static ShareActivity instance = null;
  /**
   * Static flag read by the Facebook button: while true, the first click shows a tip instead of
   * sharing.
   */
  public static boolean facebookLoginPending = false;
  static Dialog dialog = null;
  String videoPath;
  private String draftPath = "";
  String instagramDownloadUrl = VideoEditorApplication.marketBaseUrl +
      "apps/details?id=com.instagram.android";
  String youtubeDownloadUrl = VideoEditorApplication.marketBaseUrl +
      "apps/details?id=com.google.android.youtube";
  String whatsAppUrl = VideoEditorApplication.marketBaseUrl + "apps/details?id=com.whatsapp";
  String lineDownloadUrl = VideoEditorApplication.marketBaseUrl + "apps/details?id=jp.naver.line.android";
  String weixinUrl = "http://weixin.qq.com/";
  String youkuUrl = "http://mobile.youku.com/index/wireless";
  String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
  String meituUrl = "http://u.meitu.com/eu2e6rh";
  /**
   * 1 and 4 show the platform buttons and let handlers share directly. Other values, including
   * this default 0, show only the save-to-studio banner.
   */
  int shareType = 0;
  private PackageManager packageManager;
  private View contentView;
  private LinearLayout bottomLayout;
  private RelativeLayout shareVideoLayout;
  private ImageView thumbnailView;
  private LinearLayout overseasSharePanelTop;
  private LinearLayout overseasSharePanelBottom;
  private LinearLayout domesticSharePanelTop;
  private LinearLayout domesticSharePanelBottom;
  private FrameLayout facebookButton;
  private FrameLayout messengerButton;
  private FrameLayout moreButton;
  private FrameLayout instagramButton;
  private FrameLayout emailButton;
  private FrameLayout moreCnButton;
  private FrameLayout weixinFriendButton;
  /** 微博分享 */
  private FrameLayout weiboButton;
  /** whatsApp分享 */
  private FrameLayout shareItemContainer11;
  /** youtube分享 */
  private FrameLayout shareItemContainer2;
  /** 微信分享 */
  private FrameLayout shareItemContainer6;
  /** 优酷分享 */
  private FrameLayout shareItemContainer7;
  /** 美拍分享 */
  private FrameLayout shareItemContainer8;
  private FrameLayout lineButton;
  /** 短信分享 */
  private FrameLayout shareItemContainer13;
  /**
   * Set to true as soon as a direct share is attempted, even when the branch later starts nothing.
   */
  private boolean isExporting = false;
  Messenger messenger = null;
  private Toolbar toolbar;
  private TextView durationText;
  private RelativeLayout adLayout;
  private ScrollView scrollView;
  private LinearLayout shareButtonsLayout;
  private RelativeLayout bannerLayout;
  private RelativeLayout saveToStudioButton;
  private ScrollView leftScrollView;
  private RelativeLayout playImageLayout;
  private ImageView firstIcon;
  private ImageView logoImage;
  int selectedIndex = 0;

  /**
   * Looks up every view of the share page and attaches the click handlers. Panel visibility is
   * fixed from shareType here, so shareType must be set before this runs. The handlers read
   * shareType again at click time.
   */
  public void initViews() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    // Strings and drawables come from com.jalvomex.editor.slideshow.R, while view ids come from
    // the imported Rlide R class.
    toolbar.setTitle(getResources().getText(com.jalvomex.editor.slideshow.R.string.share));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    scrollView = (ScrollView) findViewById(R.id.scrollView1);
    setupExportModeView();
    toolbar.setNavigationIcon(com.jalvomex.editor.slideshow.R.drawable.ic_back_white);
    //时长和时间大小
    durationText = (TextView) findViewById(R.id.tv_video_time_size);
    shareButtonsLayout = (LinearLayout) findViewById(R.id.ln_share_ex);
    //保存到我的工作室布局
    bannerLayout = (RelativeLayout) findViewById(R.id.ll_btn_save_to_my_studio);
    //保存到我的工作室
    saveToStudioButton = (RelativeLayout) findViewById(R.id.btn_save_to_my_studio);
    saveToStudioButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        VideoEditorApplication.getInstance();
        // Clicks are ignored while the application reports itself busy.
        if (!VideoEditorApplication.isBusy()) {
          MobclickAgent.onEvent(ShareActivity.this, "CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
          dispatchShare(1, null);
        }
      }
    });
    adLayout = (RelativeLayout) findViewById(R.id.rl_upload_youtube);
    leftScrollView = (ScrollView) findViewById(R.id.scroll_view_video_path);
    logoImage = (ImageView) findViewById(R.id.bt_share_pre);
    // These two views are looked up in contentView, not the activity window, so contentView must
    // already be inflated and assigned when initViews runs.
    firstIcon = (ImageView) contentView.findViewById(R.id.bt_share_music_play);
    playImageLayout = (RelativeLayout) contentView.findViewById(R.id.share_video_play_img);
    playImageLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        //注意,传递path是位"file://sdcard/..."这样才对
        String type = "video/*";
        if (Tools.getFileType(videoPath) == 0) {
          type = "video/*";
        } else {
          type = "audio/*";
        }
        it.setDataAndType(Uri.parse("file://" + videoPath), type);
        context.startActivity(it);
      }
    });
    // Types 1 and 4 show the platform buttons and hide the save-to-studio banner. Every other
    // value, including the default 0, shows only the banner. Each platform handler repeats this
    // test: outside 1 and 4 it hands a target code to dispatchShare, and inside it builds and
    // starts the share intent itself.
    if (1 == shareType || 4 == shareType) {
      bannerLayout.setVisibility(View.GONE);
      shareButtonsLayout.setVisibility(View.VISIBLE);
    } else {// 只显示 保存到我的工作室
      shareButtonsLayout.setVisibility(View.GONE);
      bannerLayout.setVisibility(View.VISIBLE);
    }

    overseasSharePanelTop = (LinearLayout) findViewById(R.id.share_to_grid1);
    overseasSharePanelBottom = (LinearLayout) findViewById(R.id.share_to_grid2);
    domesticSharePanelTop = (LinearLayout) findViewById(R.id.share_to_grid3);
    domesticSharePanelBottom = (LinearLayout) findViewById(R.id.share_to_grid4);

    // 微信
    shareItemContainer6 = (FrameLayout) findViewById(R.id.to_weixin);
    shareItemContainer6.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put with a non-null key and a string value does not throw, so this catch only
        // satisfies the checked exception.
        try {
          jsonObject.put("分享平台", "微信");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);
        // A null result means WeChat has no matching share activity, so the download page is
        // offered instead of sharing.
        ResolveInfo weixinInfo = findShareTarget(context, "com.tencent.mm");
        if (weixinInfo == null) {
          showOpenLinkDialog(weixinUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN");
          // Each platform passes its own code to dispatchShare: 2 here, 16 Meipai, 3 Youku, 4
          // Weibo, 5 Instagram, 6 YouTube, 8 Line, 9 WhatsApp, 10 SMS, 13 email, 14 Messenger and
          // 1 save to studio. Changing one number sends the click to a different target.
          if (1 != shareType && 4 != shareType) {
            dispatchShare(2, null);
          } else {
            if (videoPath != null) {
              isExporting = true;
              Intent shareIntent = new Intent();
              ComponentName componentName =
              new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
              shareIntent.setComponent(componentName);
              shareIntent.setAction(Intent.ACTION_SEND);
              if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                shareIntent.setType("audio/*");
              } else {
                shareIntent.setType("video/*");
              }

              // Nothing is started when the path does not name an existing regular file, though
              // isExporting has already been set to true above.
              File file = new File(videoPath);
              if ((file != null) && file.exists() && file.isFile()) {
                if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                  shareIntent.setType("audio/*");
                } else {
                  shareIntent.setType("video/*");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(shareIntent);
              }
            }
          }
        }
      }
    });

    shareItemContainer8 = (FrameLayout) findViewById(R.id.to_meipai);
    shareItemContainer8.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "美拍");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);
        // Meipai has three outcomes: not installed opens the download link, installed but too old
        // for ShareHelper opens the version dialog, and only a supported install shares.
        if (ShareHelper.isMeipaiInstalled(ShareActivity.this)) {
          if (!ShareHelper.isMeipaiVersionSupported(ShareActivity.this)) {
            MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI_VERSION_DODE");
            showVersionDialog(meituUrl);
          } else {
            MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI");
            if (1 != shareType && 4 != shareType) {
              dispatchShare(16, null);
            } else {
              if (videoPath != null) {
                isExporting = true;
                // handleIntent is given this activity's intent before shareToMeipai starts the
                // share.
                ShareHelper.getInstance().meipaiApi.handleIntent(getIntent(), null);
                ShareHelper.shareToMeipai(ShareActivity.this, wechatCircleListener, videoPath);
              }
            }
          }
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI_NOT_INSTALL");
          showOpenLinkDialog(meituUrl);
        }
      }
    });

    // 微信朋友圈
    weixinFriendButton = (FrameLayout) findViewById(R.id.to_weixin_friend);
    weixinFriendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "微信朋友圈");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);
        // WeChat Moments only logs and opens a dialog, and reads neither shareType nor videoPath
        // here.
        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN_FRIEND");
        DialogUtils.showShareWeixinFriendDialog(ShareActivity.this);
      }
    });
    // 优酷
    shareItemContainer7 = (FrameLayout) findViewById(R.id.to_youku);
    shareItemContainer7.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "优酷");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        // findShareTarget gives null when Youku has no matching activity, and the user is then
        // sent to the download link instead.
        ResolveInfo weixinInfo = findShareTarget(context, "com.youku.phone");
        if (weixinInfo == null) {
          showOpenLinkDialog(youkuUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUKU");
          if (1 != shareType && 4 != shareType) {
            //普通分享
            dispatchShare(3, weixinInfo);
          } else {
            if (videoPath != null) {
              isExporting = true;
              // The explicit component is built from the activity that answered the query, so the
              // share skips the system chooser and goes to that Youku screen.
              ActivityInfo activity = weixinInfo.activityInfo;
              ComponentName name = new ComponentName(
                  activity.applicationInfo.packageName,
                  activity.name
              );
              final Intent shareIntent = new Intent(Intent.ACTION_SEND);
              if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                shareIntent.setType("audio/*");
              } else {
                shareIntent.setType("video/*");
              }

              shareIntent.setComponent(name);

              File file = new File(videoPath);
              if ((file != null) && file.exists() && file.isFile()) {
                if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                  shareIntent.setType("audio/*");
                } else {
                  shareIntent.setType("video/*");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(shareIntent);
              }
            }
          }
        }
      }
    });
    // 微博
    weiboButton = (FrameLayout) findViewById(R.id.to_weibo);
    weiboButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "微博");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        ResolveInfo weibo = findShareTarget(context, "com.sina.weibo");
        if (weibo == null) {
          showOpenLinkDialog(weiboUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIBO");
          if (1 != shareType && 4 != shareType) {
            dispatchShare(4, weibo);
          } else {
            if (videoPath != null) {
              isExporting = true;
              Intent shareIntent = new Intent();
              ActivityInfo weiboActivity = weibo.activityInfo;
              ComponentName weiboName = new ComponentName(
                  weiboActivity.applicationInfo.packageName,
                  weiboActivity.name
              );
              shareIntent.setComponent(weiboName);
              shareIntent.setAction(Intent.ACTION_SEND);
              if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                shareIntent.setType("audio/*");
              } else {
                shareIntent.setType("video/*");
              }

              File file = new File(videoPath);
              if (null != file && file.exists() && file.isFile()) {
                if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                  shareIntent.setType("audio/*");
                } else {
                  shareIntent.setType("video/*");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(shareIntent);
              }
            }
          }
        }
      }
    });
    //instagram
    instagramButton = (FrameLayout) findViewById(R.id.to_instagram);
    instagramButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "instagram");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        ResolveInfo instagram = findShareTarget(context, "com.instagram.android");
        if (instagram == null) {
          showOpenLinkDialog(instagramDownloadUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_INSTAGRAM");
          if (1 != shareType && 4 != shareType) {
            dispatchShare(5, instagram);
          } else {
            if (videoPath != null) {
              isExporting = true;
              // Uri.parse on a plain path gives a Uri without a scheme, unlike the Uri.fromFile
              // used by the WeChat, Youku, Weibo, SMS and email branches.
              Uri uri = Uri.parse(videoPath);
              ActivityInfo instagramActivity = instagram.activityInfo;
              ComponentName instagramName = new ComponentName(
                  instagramActivity.applicationInfo.packageName,
                  instagramActivity.name
              );
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                shareIntent.setType("audio/*");
              } else {
                shareIntent.setType("video/*");
              }
              shareIntent.setComponent(instagramName);
              shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Title");
              shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
              shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "#examplestudio made with @examplestudio");
              shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
              startActivity(shareIntent);
            }
          }
        }
      }
    });
    //youtube
    shareItemContainer2 = (FrameLayout) findViewById(R.id.to_youtube);
    shareItemContainer2.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "youtube");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        final ResolveInfo youtube = findShareTarget(context, "com.google.android.youtube");
        if (youtube == null) {
          showOpenLinkDialog(youtubeDownloadUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
          if (1 != shareType && 4 != shareType) {
            dispatchShare(6, youtube);
          } else {
            // isExporting is set before the MediaStore insert, so it stays true even when the
            // share is dropped below.
            isExporting = true;
            // The capacity of 4 is only an initial size hint, and three values are put.
            ContentValues values = new ContentValues(4);
            long current = System.currentTimeMillis();
            // DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000 with
            // integer division: 12,345,678 ms becomes 12,345.
            values.put(MediaStore.Video.Media.DATE_ADDED, current / 1000L);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            Logger.logInfo("cxs", "share path = " + videoPath);
            values.put(MediaStore.Video.Media.DATA, videoPath);
            // YouTube gets a content Uri, not a file path. The export is registered in MediaStore
            // with its path, date added and MIME type, and the Uri of the new row is sent as
            // EXTRA_STREAM.
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // When insert gives null, findVideoUri looks for a row that already holds this path.
            // The share is dropped only when both come back null: an error toast and a
            // SHARE_VIA_YOUTUBE_FAIL event, and no activity is started.
            if (null == uri) {
              //看看视频是否加入了数据库
              String videoUri = findVideoUri(context, videoPath);
              if (null == videoUri) {
                EdToastUtil.showToast(context.getResources().getString(com.jalvomex.editor.slideshow.R.string.share_info_error), -1, 1);
                MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                return;
              } else {
                uri = Uri.parse(videoUri);
              }
            }
            ActivityInfo youtubeActivity = youtube.activityInfo;
            ComponentName youtubeName = new ComponentName(
                youtubeActivity.applicationInfo.packageName, youtubeActivity.name);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
              shareIntent.setType("audio/*");
            } else {
              shareIntent.setType("video/*");
            }
            shareIntent.setComponent(youtubeName);
            shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
            shareIntent
                .putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Created by Video Maker:https://play.google.com/store/apps/details?id=com.jalvomex.editor.slideshow"
                );
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                "#examplestudio made with @examplestudio");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(shareIntent);
          }
        }
      }
    });
    //messenger
    messengerButton = (FrameLayout) findViewById(R.id.to_facebook_messenger);
    messengerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "facebook_messenger");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB_MESSENGER");
        if (1 != shareType && 4 != shareType) {
          dispatchShare(14, null);
        } else {
          isExporting = true;
          // Messenger's direct share is handed to createFileUri once isExporting is set.
          createFileUri();
        }
      }
    });
    //facebook
    facebookButton = (FrameLayout) findViewById(R.id.to_facebook);
    facebookButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "facebook");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        // The Facebook tip shows at most once. The preference is written before the tip appears,
        // so later clicks go straight to shareToFacebook, as does any click while
        // facebookLoginPending is false.
        if (facebookLoginPending && !AppPrefs.isSharedToFacebook(ShareActivity.this)) {
          AppPrefs.setSharedToFacebook(ShareActivity.this, true);
          showFacebookTip();
        } else {
          shareToFacebook();
        }
      }
    });
    moreButton = (FrameLayout) findViewById(R.id.to_more);
    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "更多");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);
        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
        // Icons and labels are added in the same order as targets, so a position in the grid
        // selects the entry at the same index of the list handed to ShareActivityItemCallback.
        List<ResolveInfo> targets = queryShareTargets();
        ArrayList<ToastItem> shareItems = new ArrayList<>();
        for (ResolveInfo info : targets) {
          ToastItem item = new ToastItem();
          item.resId = -1;
          // The package manager is read through the static instance rather than this, so instance
          // has to refer to a live ShareActivity whenever this button is clicked.
          item.icon = info.loadIcon(instance.packageManager);
          item.text = info.loadLabel(instance.packageManager);
          shareItems.add(item);

        }
        new GridDialog(instance, shareItems, new ShareActivityItemCallback(instance,
            targets))
            .show();
      }
    });
    moreCnButton = (FrameLayout) findViewById(R.id.to_more_cn);
    moreCnButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same grid as the other more button, but without the click-share analytics event.
        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
        List<ResolveInfo> targets = queryShareTargets();
        ArrayList<ToastItem> shareItems = new ArrayList<>();
        for (ResolveInfo info : targets) {
          ToastItem item = new ToastItem();
          item.resId = -1;
          item.icon = info.loadIcon(instance.packageManager);
          item.text = info.loadLabel(instance.packageManager);
          shareItems.add(item);
        }
        new GridDialog(instance, shareItems, new ShareActivityItemCallback(instance,
            targets))
            .show();
      }
    });

    lineButton = (FrameLayout) findViewById(R.id.to_line);
    lineButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "line");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);
        ResolveInfo line = findShareTarget(context, "jp.naver.line.android");
        if (line == null) {
          showOpenLinkDialog(lineDownloadUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_LINE");
          if (1 != shareType && 4 != shareType) {
            dispatchShare(8, line);
          } else {
            if (videoPath != null) {
              isExporting = true;
              Uri uri = Uri.parse(videoPath);

              ActivityInfo lineActivity = line.activityInfo;
              // Line goes to its fixed chat selector class, not to the activity that
              // findShareTarget resolved.
              ComponentName lineName = new ComponentName(
                  "jp.naver.line.android",
                  "jp.naver.line.android.activity.selectchat.SelectChatActivity"
              );
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                shareIntent.setType("audio/*");
              } else {
                shareIntent.setType("video/*");
              }
              shareIntent.setComponent(lineName);
              shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Title");
              shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
              shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "#examplestudio made with @examplestudio");
              shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
              startActivity(shareIntent);
            }
          }
        }
      }
    });
    // whatApp分享
    shareItemContainer11 = (FrameLayout) findViewById(R.id.to_whatApp);
    shareItemContainer11.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "whatApp");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);
        ResolveInfo whatAppInfo = findShareTarget(context, "com.whatsapp");
        if (whatAppInfo == null) {
          showOpenLinkDialog(whatsAppUrl);
        } else {
          MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WHATSAPP");
          if (1 != shareType && 4 != shareType) {
            dispatchShare(9, null);
          } else {
            if (videoPath != null) {
              isExporting = true;
              Uri uri = Uri.parse(videoPath);
              // WhatsApp goes straight to its fixed contact picker. The resolved target only
              // decides whether the app is installed, and dispatchShare receives null for it.
              ComponentName name = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
                shareIntent.setType("audio/*");
              } else {
                shareIntent.setType("video/*");
              }
              shareIntent.setComponent(name);
              shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Title");
              shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
              shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "#examplestudio made with @examplestudio");
              shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
              startActivity(shareIntent);
            }
          }
        }
      }
    });

    // 短信分享
    shareItemContainer13 = (FrameLayout) findViewById(R.id.to_SMS);
    shareItemContainer13.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "SMS");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_SMS");
        if (1 != shareType && 4 != shareType) {
          dispatchShare(10, null);
        } else {
          if (videoPath != null) {
            isExporting = true;
            File file = new File(videoPath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
            // SMS and email put the file name and message under the plain keys "subject" and
            // "body", not Intent.EXTRA_SUBJECT and Intent.EXTRA_TEXT. The email branch reuses the
            // SMS message string.
            shareIntent.putExtra("subject", file.getName());
            if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
              shareIntent.setType("audio/*");
            } else {
              shareIntent.setType("video/*");
            }
            shareIntent.putExtra("body", context.getResources().getString(com.jalvomex.editor.slideshow.R.string.send_to_friend_sms));
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(shareIntent);
          }
        }
      }
    });
    //email
    emailButton = (FrameLayout) findViewById(R.id.to_email);
    emailButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //流量统计
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("分享平台", "email");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AnalyticsHelper.logEventWithParams("点击分享", jsonObject);

        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_EMAIL");
        if (1 != shareType && 4 != shareType) {
          dispatchShare(13, null);
        } else {
          if (videoPath != null) {
            isExporting = true;
            File file = new File(videoPath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra("subject", file.getName());
            if (draftPath != null && draftPath.equalsIgnoreCase("mp3")) {
              shareIntent.setType("audio/*");
            } else {
              shareIntent.setType("video/*");
            }

            shareIntent.putExtra("body", context.getResources().getString(com.jalvomex.editor.slideshow.R.string.send_to_friend_sms));
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(shareIntent);
          }
        }
      }
    });
    bottomLayout = (LinearLayout) findViewById(R.id.share_video_root_lay);
    shareVideoLayout = (RelativeLayout) findViewById(R.id.share_video_lay);
    thumbnailView = (ImageView) findViewById(R.id.share_video_frame);

    // 屏幕宽度的 5/7
    int frameWidth = (int) Tools.getScreenSize(this)[0] * 5 / 7;
    LinearLayout.LayoutParams lLP = new LinearLayout.LayoutParams(frameWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    lLP.gravity = Gravity.CENTER;
    lLP.topMargin = getResources().getDimensionPixelSize(com.jalvomex.editor.slideshow.R.dimen.share_act_margintop);
    // lLP5 is a square of frameWidth on each side, while lLP keeps the width and wraps the height.
    LinearLayout.LayoutParams lLP5 = new LinearLayout.LayoutParams(frameWidth, frameWidth);
    lLP5.gravity = Gravity.CENTER;
  }
}
