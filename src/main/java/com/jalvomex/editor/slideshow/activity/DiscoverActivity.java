/*
 * Hosts a web view that shows community pages from the configured zone server, with a toolbar
 * whose title and in-menu back item follow the page that has loaded. onCreate reads an optional
 * url and type from the intent and registers for two message-bus channels that hide or show the
 * app bar. It then loads either that url or the home page. DiscoverWebViewClient shows the
 * progress wheel when a load starts, swaps in a no-data layout on errors, and sets backVisible and
 * the title when a page finishes. onBackPressed and goBackInHistory walk the web history and
 * either fall back to the home page or close. onDestroy removes the bus listeners and destroys the
 * web view.
 */
package com.jalvomex.editor.slideshow.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.VsCommunity.Api.UmWebviewClient;
import com.jalvomex.editor.VsCommunity.Api.VsCommunityVideoWebChromeClient;
import com.jalvomex.editor.VsCommunity.Api.VsCommunityWebView;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.bus.BusMessage;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.bus.MessageListener;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.ProgressWheel;
import com.jalvomex.editor.slideshow.util.NetworkUtil;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * 发现页，使用 WebView 展示 VS 社区内容
 */
@SuppressLint("JavascriptInterface")
public class DiscoverActivity extends BaseActivity {
    private ProgressDialog progressDialog = null;

    private VsCommunityWebView webView;
    private VsCommunityVideoWebChromeClient videoChromeClient;
    private String url;
    private String homeUrl, vsZoneUrl;
    /**
     * This stays true until the first "Discovery" page finishes, so the home-page click event is
     * logged only when the user returns to it later.
     */
    private boolean firstLoad = true;
    private Handler handler;
    private ProgressWheel progressWheel;
    private Context context;
    /**
     * Set in onCreate; onBackPressed subtracts it from the current time to find the stay-time
     * bucket.
     */
    private long pageStartTime;
    /**
     * A value of 1 lets the page show over the lock screen; the default is 0.
     */
    private int type;
    private Toolbar toolbar;
    boolean noDataShown;
    private RelativeLayout noDataLayout;
    private AppBarEventListener videoEventListener = new AppBarEventListener();

    private ArrayList<String> urlHistory = new ArrayList<>();
    /**
     * Read by onPrepareOptionsMenu to show or hide the in-menu back item. onPageFinished sets it
     * to false on zone pages and true elsewhere.
     */
    private Boolean backVisible = false;

    //首页链接
    private final String discoverUrl = "content/discover.html";
    //视频类列表链接
    private final String videoUrl = "content/discover/video.html";
    //正文类链接
    private final String articleUrl = "content/discover/article.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        context = this;
        pageStartTime = System.currentTimeMillis();
        vsZoneUrl = ConfigServer.getVSZoneUrl();
        // homeUrl is the zone base followed by the discover path and a v=2 query. vsZoneUrl keeps
        // the bare base so onPageFinished can tell zone pages from outside pages by substring.
        homeUrl = ConfigServer.getVSZoneUrl() + "/content/discover.html?v=2";
        Bundle bundle = getIntent().getExtras();
        // Without extras, url stays null and type stays 0, so the home page loads and no
        // lock-screen flags are added.
        if (bundle != null) {
            url = bundle.getString("url", "");
            type = bundle.getInt("type", 0);
        }
        if (type == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); //for dismiss screen lock
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);  //for lock screen mode
        }
        initViews();
        // Both channels go to the same listener, which switches on the channel number.
        registerEvents();
    }

    private void registerEvents() {
        //预览最大化
        MessageBus.getInstance().addListener(Integer.valueOf(31), videoEventListener);
        //预览恢复原尺寸
        MessageBus.getInstance().addListener(Integer.valueOf(32), videoEventListener);
    }

    private void unregisterEvents() {
        // The same listener instance as in registerEvents must be passed here, or the bus keeps
        // calling into this activity after it is destroyed.
        MessageBus.getInstance().removeListener(31, videoEventListener);
        MessageBus.getInstance().removeListener(32, videoEventListener);
    }

    public void initViews() {
        //设置头部标题
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.discover_page_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        handler = new Handler();
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_discover);
        Button reloadBtn = (Button) findViewById(R.id.btn_reload_material_list);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error layout is hidden before reloading so the web view is visible while it
                // retries. Another error shows the layout again through onReceivedError.
                hideNoData();
                webView.reload();
            }
        });

        webView = (VsCommunityWebView) findViewById(R.id.webview_discover);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //注入 js 接口对象
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Added only on API 17 and later; page scripts see the object under the name
            // mobClickEventAction.
            webView.addJavascriptInterface(new JsEventBridge(), "mobClickEventAction");
        }
        //启用 DOM 存储
        webSettings.setDomStorageEnabled(true);
        //设置数据库路径
        webSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        // Cached content is used whenever it is present, even if it is stale, and the network is
        // used only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media start without a tap, which the play script injected in onPageFinished
            // depends on.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        //支持js打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //隐藏垂直滚动条
        webView.setVerticalScrollBarEnabled(false);
        //全屏播放视频所需的布局
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // Progress callbacks are ignored here because the WebViewClient drives the progress wheel.
        videoChromeClient = new VsCommunityVideoWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //加载提示由 WebViewClient 处理
            }
        };
        videoChromeClient.setOnToggledFullscreen(new VsCommunityVideoWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen hides the status bar, keeps the screen on, dims the system
                // bars and forces landscape. Leaving fullscreen reverses each step and forces
                // portrait. Orientation is requested only when it differs from the current
                // request.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });
        webView.setWebChromeClient(videoChromeClient);
        webView.setWebViewClient(new DiscoverWebViewClient());
        // Load the url
        if (TextUtils.isEmpty(url)) {
            loadPage(webView, homeUrl);
        } else {
            loadPage(webView, url);
        }
        final AppCompatEditText webEditText = (AppCompatEditText) findViewById(R.id.et_web);
        webEditText.setSelection(webEditText.getText().length());
        Button okButton = (Button) findViewById(R.id.btn_web_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = webEditText.getText().toString();
                // Empty input only shows a toast; any other text is loaded exactly as typed.
                if (TextUtils.isEmpty(value))
                    EdToastUtil.showToast("请输入网址");
                else
                    webView.loadUrl(value);
            }
        });

        Button clearButton = (Button) findViewById(R.id.btn_web_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webEditText.setText("");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_discover, menu);
        return true;
    }

    /**
     * 动态设置baseMenu,隐藏或者展示返回箭头
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after the invalidateOptionsMenu calls, so the item's visibility always matches
        // backVisible.
        MenuItem baseMenu = menu.findItem(R.id.action_back_discover);
        baseMenu.setVisible(backVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_back_discover) {
            goBackInHistory();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void loadPage(WebView webView, String url) {
        // The wheel is shown here and in shouldOverrideUrlLoading, and is hidden only in
        // onPageFinished.
        progressWheel.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    private class DiscoverWebViewClient extends UmWebviewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressWheel.setVisibility(View.VISIBLE);
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * 重新提交表单数据
         */
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Form data is resent without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showNoData();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // On zone pages, the back item is hidden and the title is chosen by the page's
            // document title. The three English titles map to localized strings, and any other
            // title leaves the toolbar unchanged. Pages outside the zone show the back item and
            // the default title.
            if (url.contains(vsZoneUrl)) {
                backVisible = false;
                invalidateOptionsMenu();
                if (toolbar != null) {
                    String title = webView.getTitle();
                    if (title != null) {
                        if (title.equalsIgnoreCase("All Videos")) {
                            toolbar.setTitle(R.string.discover_all_videos);
                        } else if (title.equalsIgnoreCase("All Contents")) {
                            toolbar.setTitle(R.string.discover_all_contents);
                        } else if (title.equalsIgnoreCase("Discovery")) {
                            // The first "Discovery" finish is the initial load, so it is not
                            // counted as a click.
                            if (!firstLoad) {
                                MobclickAgent.onEvent(context, "DISCOVER_CLICK_HOMEPAGE");
                            }
                            firstLoad = false;
                            toolbar.setTitle(R.string.discover_page_title);
                        }
                    }
                }
            } else {
                backVisible = true;
                invalidateOptionsMenu();
                if (toolbar != null) {
                    toolbar.setTitle(R.string.discover_page_title);
                }
            }
            progressWheel.setVisibility(View.GONE);
            //页面加载完成后播放第一个视频
            webView.loadUrl("javascript:(function(){var videos = document.getElementsByTagName('video');videos[0].play();})()");
        }
    }

    /**
     * 注入页面的 js 接口对象
     */
    private class JsEventBridge {
    }

    @Override
    public void onBackPressed() {
        // The chrome client gets the back press first so it can leave fullscreen video. Navigation
        // happens only if it did not consume the press.
        if (!videoChromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                //已在首页则退出
                if (webView.getUrl().contains(discoverUrl)) {
                    VideoEditorApplication.exitActivity(this);
                } else {
                    webView.goBack();
                }
            } else {
                //统计页面停留时长
                long stayTime = System.currentTimeMillis() - pageStartTime;
                // Stay time is in milliseconds, and boundary values fall into the lower bucket.
                // For example, 10,000 ms is logged as 0–10s, and 45,000 ms as 10–60s.
                if (stayTime <= 1000 * 10) {
                    MobclickAgent.onEvent(context, "DISCOVER_STAY_0S_10S");
                } else if (stayTime > 1000 * 10 && stayTime <= 1000 * 60) {
                    MobclickAgent.onEvent(context, "DISCOVER_STAY_10S_60S");
                } else if (stayTime > 1000 * 60 && stayTime <= 1000 * 60 * 3) {
                    MobclickAgent.onEvent(context, "DISCOVER_STAY_60S_180S");
                } else if (stayTime > 1000 * 60 * 3 && stayTime <= 1000 * 60 * 5) {
                    MobclickAgent.onEvent(context, "DISCOVER_STAY_180S_300S");
                } else if (stayTime > 1000 * 60 * 5) {
                    MobclickAgent.onEvent(context, "DISCOVER_STAY_300S_MORE");
                }
                // 由传入链接打开且当前不在首页时，改为加载首页
                if (NetworkUtil.isNetworkAvailable(context) && !TextUtils.isEmpty(url) && webView != null && webView.getUrl() != null && !webView.getUrl().contains(discoverUrl)) {
                    url = "";
                    webView.clearHistory();
                    loadPage(webView, homeUrl);
                } else {
                    VideoEditorApplication.exitActivity(this);
                }
            }
        }
    }

    /**
     * 网页退出之前返回上一个页面
     */
    private void goBackInHistory() {

        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        String backUrl = "";

        //获取备份列表中的历史网页
        for (int i = -1; webView.canGoBackOrForward(i); i--) {
            String url = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() + i).getUrl();
            if (url.contains(discoverUrl) ||
                    url.contains(videoUrl) ||
                    url.contains(articleUrl) ||
                    (this.url != null && url.contains(this.url))) {
                // Jumps straight back to the matched entry and hides the back item.
                webView.goBackOrForward(i);
                backUrl = mWebBackForwardList.getItemAtIndex(-i).getUrl();
                backVisible = false;
                invalidateOptionsMenu();
                break;
            }
        }
        //若网络连接并且链接不为空并且链接不为 "首页" 链接，则进行跳转
        if (NetworkUtil.isNetworkAvailable(context) && !TextUtils.isEmpty(url) && !webView.getUrl().contains(discoverUrl)) {
            url = "";
            webView.clearHistory();
            loadPage(webView, homeUrl);
        } else {
            if (TextUtils.isEmpty(backUrl)) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // The web view is resumed before the superclass call, and onPause pauses it before the
        // superclass call as well.
        webView.onResume();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listeners stops bus messages from reaching views that are being destroyed.
        // The web view is stopped before it is destroyed.
        unregisterEvents();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    protected void showNoData() {
        webView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        // Set here and cleared in hideNoData, so it mirrors which of the two views is showing.
        noDataShown = true;
    }

    protected void hideNoData() {
        noDataLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        noDataShown = false;
    }

    private class AppBarEventListener implements MessageListener {

        @Override
        public void onMessage(BusMessage message) {
            // Channel 31 hides the app bar and 32 shows it again; the listener is registered only
            // for these two channels.
            switch (message.getChannel()) {
                case 31://视频最大化时
                    findViewById(R.id.appbar_layout).setVisibility(View.GONE);
                    break;
                case 32://视频尺寸恢复原大小
                    findViewById(R.id.appbar_layout).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

}
