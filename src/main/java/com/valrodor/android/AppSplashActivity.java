/*
 * Shows a splash screen that fades in the logo, name and slogan one after another while it
 * preloads either an interstitial or a native ad, chosen by the configured splash type. When the
 * intro ends, a user who has already agreed to the policy gets openAd two seconds later. Otherwise
 * the policy link and start button fade in, and tapping start records agreement and calls openAd.
 * openAd prefers a loaded AdMob interstitial, then a Facebook one, then the native ad panel, and
 * falls back to MainActivity. The flags isNativeAdLoaded, isAdInterShowed, isUserClickAd and
 * isAllowShowAd are written by ad callbacks and lifecycle methods, and onResume reads them to move
 * on to the main screen.
 */
package com.valrodor.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jalvomex.editor.slideshow.activity.MainActivity;
import com.norverex.app.IAdConfig;
import com.norverex.app.ViewHelper;

import java.util.List;

public class AppSplashActivity extends Activity {
    /**
     * Preference key set to true once the user taps start; it decides whether later launches skip
     * the policy step and go straight to openAd.
     */
    private final static String KEY_POLICY = "spl_agree_policy";
    private View appLogo, appSlogan, appName;
    /**
     * Intro fade sequence built in initView; kept as a field so onDestroy can cancel it.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private View splashView;
    private View splashAdView;
    private View mViewRoot;

    private NativeAd mNativeAd;
    private Button mBtnCTA;
    private TextView mTextTitle;
    private ImageView mNativeIcon;
    private TextView mTextBody;
    private ImageView mNativeBannerView;
    private InterstitialAd admobInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private LinearLayout adContentView;
    private LinearLayout mAdchoiceView;
    private MediaView admobMediaView;
    private SharedPreferences defaultSharedPreferences;
    private LinearLayout rootAd;
    private SDKConfig sdkConfig;
    /**
     * Main-thread handler used for the delayed openAd post; onDestroy clears every callback on it.
     */
    private Handler handler = new Handler();
    /**
     * Set by any native ad load callback from either network; it makes openAd show the native
     * panel and lets the back key go to main.
     */
    private boolean isNativeAdLoaded = false;
    /**
     * Set when either interstitial is shown; onResume uses it together with admobInterstitial to
     * move on once the user comes back.
     */
    private boolean isAdInterShowed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences and config are set up before initView and loadAD, because the intro's end
        // listener reads the policy flag and loadAD reads the splash type.
        super.onCreate(savedInstanceState);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sdkConfig = SDKConfig.getInstance(this);
        initView();
        loadAD();

    }

    private void initView() {
        setContentView(ViewHelper.getLayout(this, "activity_app_splash"));
        splashAdView = findViewById(ViewHelper.getId(this, "view_splash_ad"));
        splashView = findViewById(ViewHelper.getId(this, "splash_view"));
        mViewRoot = findViewById(ViewHelper.getId(this, "view_root"));
        adContentView = (LinearLayout) findViewById(ViewHelper.getId(this, "layout_ad"));
        rootAd = (LinearLayout) findViewById(ViewHelper.getId(this, "root_ad_view"));
        admobMediaView = (MediaView) findViewById(ViewHelper.getId(this, "appinstall_media"));
        appLogo = findViewById(ViewHelper.getId(this, "iv_logo"));
        appSlogan = findViewById(ViewHelper.getId(this, "app_slogan"));
        appName = findViewById(ViewHelper.getId(this, "iv_app_name"));
        final View text_policy = findViewById(ViewHelper.getId(this, "text_policy"));
        final View layout_start = findViewById(ViewHelper.getId(this, "view_start"));
        mNativeBannerView = (ImageView) findViewById(ViewHelper.getId(this, "native_banner_view"));
        mAdchoiceView = (LinearLayout) findViewById(ViewHelper.getId(this, "native_adchoice_view"));
        mNativeIcon = (ImageView) findViewById(ViewHelper.getId(this, "native_ad_icon"));
        mTextTitle = (TextView) findViewById(ViewHelper.getId(this, "native_ad_title"));
        mTextBody = (TextView) findViewById(ViewHelper.getId(this, "native_ad_body"));
        mBtnCTA = (Button) findViewById(ViewHelper.getId(this, "native_cta"));
        // Same view as text_policy above, cast to TextView so the underline paint flag can be
        // added to its existing flags.
        TextView textpolicy = (TextView) findViewById(ViewHelper.getId(this, "text_policy"));
        textpolicy.setPaintFlags(textpolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textpolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPolicy();

            }
        });
        findViewById(ViewHelper.getId(this, "view_start")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMain();

            }
        });
        // Each fade lasts 1000 ms, so the three-step intro finishes after about three seconds
        // before the end listener runs.
        animatorSet.playSequentially(alphaView(appLogo), alphaView(appName), alphaView(appSlogan));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // A user who already agreed gets openAd two seconds after the intro. A first-time
                // user instead sees the policy link and then the start button fade in, and nothing
                // advances until they tap start or skip.
                if (defaultSharedPreferences.getBoolean(KEY_POLICY, false)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openAd();

                        }
                    }, 2000);

                } else {
                    AnimatorSet actionSet = new AnimatorSet();
                    actionSet.playSequentially(alphaView(text_policy), alphaView(layout_start));
                    actionSet.start();
                }

            }
        });
        animatorSet.start();
        // Skip goes straight to the main screen, bypassing every ad and without recording policy
        // agreement.
        findViewById(ViewHelper.getId(this, "action_skip")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMain();
            }
        });
    }

    /**
     * Picks what follows the splash in priority order: a loaded AdMob interstitial, then a loaded
     * Facebook interstitial, each only while isAllowShowAd is true, then the native ad panel, and
     * finally the main screen. When an interstitial is shown, mViewRoot is hidden and the activity
     * stays open behind the ad.
     */
    private void openAd() {

        if (admobInterstitial != null && admobInterstitial.isLoaded() && isAllowShowAd) {
            admobInterstitial.show();
            isAdInterShowed = true;
            mViewRoot.setVisibility(View.GONE);
        } else if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && isAllowShowAd) {
            facebookInterstitial.show();
            isAdInterShowed = true;
            mViewRoot.setVisibility(View.GONE);
        } else if (isNativeAdLoaded) {
            // In the native case the splash is swapped for the ad panel and the activity stays
            // here; leaving is up to skip, the back key, or an ad click followed by onResume.
            splashView.setVisibility(View.GONE);
            splashAdView.setVisibility(View.VISIBLE);
        } else
            openMain();
    }

    private void loadAD() {
        // Any type other than the three cases loads nothing, so openAd later falls through to the
        // main screen.
        IAdConfig.SplashType type = IAdConfig.SplashType.getType(sdkConfig.getTypeShow());
        switch (type) {
            case INTERSTITIAL:
                {
                    preloadInterFan();
                    break;
                }
            case TEXT:
            // TEXT falls through to ICON, so both types use the same native path.
            case ICON:
                    preloadFan();
        }
    }

    private void openMain() {
        startActivity(new Intent(this,MainActivity.class));
        // finish removes the splash from the back stack, so back from MainActivity does not return
        // here.
        finish();
    }

    private void preloadNativeAdAdmob() {
        // Loads one AdMob native ad only when the AdMob switch for the splash text slot is on,
        // which defaults to on. The "is_show_app" preference alternates the format on successive
        // calls: true (the default on first run) requests an app-install ad and stores false,
        // while false requests a content ad and stores true.
        if (sdkConfig.isLiveAdMob(SDKConfig.NT_SPLASH_TEXT_LIVE)) {
            ViewHelper.log("Preload Admob");
            String id = sdkConfig.getAdMobUnitId(SDKConfig.NT_SPLASH_TEXT, "ca-app-pub-0000000000000000/0000000000");
            AdLoader.Builder builder = new AdLoader.Builder(this, id);
            // This local shadows the field but reads the same default preferences.
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (defaultSharedPreferences.getBoolean("is_show_app", true)) {
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        try {
                            isNativeAdLoaded = true;
                            VideoController vc = appInstallAd.getVideoController();
                            final NativeAppInstallAdView adView = new NativeAppInstallAdView(AppSplashActivity.this);
                            mTextTitle.setText(appInstallAd.getHeadline());
                            mTextTitle.setSelected(true);
                            mBtnCTA.setText(appInstallAd.getCallToAction());
                            mNativeIcon.setImageDrawable(appInstallAd.getIcon().getDrawable());
                            mTextBody.setText(appInstallAd.getBody());
                            // Video ads bind the shared MediaView and hide the banner. Otherwise
                            // the media view is hidden and the first image, if any, is shown in
                            // the banner ImageView.
                            if (vc.hasVideoContent()) {
                                adView.setMediaView(admobMediaView);
                                mNativeBannerView.setVisibility(View.GONE);
                            } else {
                                admobMediaView.setVisibility(View.GONE);
                                mNativeBannerView.setVisibility(View.VISIBLE);
                                List<com.google.android.gms.ads.formats.NativeAd.Image> images = appInstallAd.getImages();
                                if (images != null && images.size() > 0) {
                                    mNativeBannerView.setImageDrawable(appInstallAd.getImages().get(0).getDrawable());
                                }
                            }
                            // The new ad view replaces whatever rootAd held. adContentView is
                            // detached from its current parent before it is added to the ad view,
                            // because a view can have only one parent and addView would throw
                            // otherwise.
                            rootAd.removeAllViews();
                            rootAd.addView(adView);
                            adView.setCallToActionView(mBtnCTA);
                            adView.setNativeAd(appInstallAd);
                            ViewGroup parent = (ViewGroup) adContentView.getParent();
                            if (parent != null) {
                                parent.removeView(adContentView);
                            }
                            adView.addView(adContentView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                defaultSharedPreferences.edit().putBoolean("is_show_app", false).apply();
            } else {
                builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        try {
                            isNativeAdLoaded = true;
                            final NativeContentAdView adView = new NativeContentAdView(AppSplashActivity.this);
                            mTextTitle.setText(contentAd.getHeadline());
                            mTextTitle.setSelected(true);
                            mTextBody.setText(contentAd.getBody());
                            mBtnCTA.setText(contentAd.getCallToAction());
                            adView.setCallToActionView(mBtnCTA);
                            admobMediaView.setVisibility(View.GONE);
                            mNativeBannerView.setVisibility(View.VISIBLE);
                            if (contentAd.getImages() != null && !contentAd.getImages().isEmpty()) {
                                mNativeBannerView.setImageDrawable(contentAd.getImages().get(0).getDrawable());
                            }
                            // A logo is optional for content ads, so the icon view is hidden when
                            // none is given.
                            if (contentAd.getLogo() != null) {
                                mNativeIcon.setVisibility(View.VISIBLE);
                                mNativeIcon.setImageDrawable(contentAd.getLogo().getDrawable());
                            } else {
                                mNativeIcon.setVisibility(View.GONE);
                            }
                            rootAd.removeAllViews();
                            rootAd.addView(adView);
                            adView.setNativeAd(contentAd);
                            ViewGroup parent = (ViewGroup) adContentView.getParent();
                            if (parent != null) {
                                parent.removeView(adContentView);
                            }
                            adView.addView(adContentView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                defaultSharedPreferences.edit().putBoolean("is_show_app", true).apply();
            }
            // Besides logging failures, the listener marks the ad as loaded and records clicks
            // that leave the app, so onResume can move to main when the user returns.
            final AdLoader adLoader = builder.withAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    ViewHelper.log("Preload Admob: " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    isNativeAdLoaded = true;
                }

                @Override
                public void onAdLeftApplication() {
                    isUserClickAd = true;
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }


    }


    /**
     * Tries a Facebook native ad only when the Facebook switch for the splash text slot is on,
     * which defaults to off. Otherwise, and on any Facebook load error, it falls back to
     * preloadNativeAdAdmob.
     */
    private void preloadFan() {
        if (!sdkConfig.isLiveFAN(SDKConfig.NT_SPLASH_TEXT_LIVE)) {
            preloadNativeAdAdmob();
            return;
        }
        mNativeAd = new NativeAd(this, sdkConfig.getFANUnitId(SDKConfig.NT_SPLASH_TEXT));
        mNativeAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    isNativeAdLoaded = true;
                    ViewHelper.log("FB Load Ad Success: ");
                    mBtnCTA.setText(mNativeAd.getAdCallToAction());
                    mTextTitle.setText(mNativeAd.getAdTitle());
                    mTextTitle.setSelected(true);
                    mTextBody.setText(mNativeAd.getAdBody());
                    // The AdChoices view is added only when the container is empty, so a repeated
                    // load callback does not stack duplicates.
                    if (mAdchoiceView.getChildCount() == 0) {
                        mAdchoiceView.addView(new AdChoicesView(AppSplashActivity.this, mNativeAd, true));
                    }

                    // Download and display the ad icon.
                    NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), mNativeIcon);

                    // Download and display the cover image.

                    NativeAd.downloadAndDisplayImage(mNativeAd.getAdCoverImage(), mNativeBannerView);


                    // Only the call-to-action button is registered as the clickable area of the
                    // ad.
                    mNativeAd.registerViewForInteraction(mBtnCTA);
                    adContentView.setVisibility(View.VISIBLE);


                } catch (Exception e) {
                    e.printStackTrace();
                    ViewHelper.log("FB Load Ad Success: " + e.getMessage());
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                isUserClickAd = true;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                preloadNativeAdAdmob();
            }
        });

        mNativeAd.loadAd();
    }

    /**
     * Builds a one-second fade from transparent to opaque. The view is made visible only when its
     * fade starts, so in a sequence each view appears on its own turn.
     */
    private ObjectAnimator alphaView(final View view) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        alpha.setDuration(1000);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        return alpha;
    }

    private void preloadAdmobInterstitial() {
        // Creates the AdMob interstitial only when its switch is on (default on) and a unit id is
        // stored. With an empty id, admobInterstitial stays null and openAd skips it.
        String id = sdkConfig.getAdMobUnitId(SDKConfig.IT_SPLASH);
        if (sdkConfig.isLiveAdMob(SDKConfig.IT_SPLASH_LIVE) && !TextUtils.isEmpty(id)) {
            admobInterstitial = new InterstitialAd(this);
            admobInterstitial.setAdUnitId(id);
            admobInterstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    private void preloadInterFan() {
        // The Facebook interstitial needs its switch on (default off) and a non-empty id;
        // otherwise AdMob is tried, so this path sets at most one of the two interstitial fields.
        String id = sdkConfig.getFANUnitId(SDKConfig.IT_SPLASH);
        if (sdkConfig.isLiveFAN(SDKConfig.IT_SPLASH_LIVE) && !TextUtils.isEmpty(id)) {
            facebookInterstitial = new com.facebook.ads.InterstitialAd(this, id);
            facebookInterstitial.loadAd();
        }else {
            preloadAdmobInterstitial();
        }
    }
    /**
     * Set by native ad click callbacks from either network and cleared when onResume acts on it.
     */
    private boolean isUserClickAd = false;
    /**
     * False between onPause and onResume, so openAd never shows an interstitial while the activity
     * is paused, for example when the delayed post fires after the user has switched away.
     */
    private boolean isAllowShowAd = true;
    @Override
    protected void onResume() {
        // Coming back from a clicked native ad, or from a shown AdMob interstitial, leads to the
        // main screen. The click flag is cleared first so that it triggers only once.
        super.onResume();
        isAllowShowAd = true;
        if (isUserClickAd){
            isUserClickAd = false;
            openMain();
        }
        if (admobInterstitial != null && isAdInterShowed){
            openMain();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAllowShowAd = false;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the intro ends it, which may post openAd again, so the posts are removed after.
        animatorSet.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startMain() {
        // Agreement is stored before openAd runs, so later launches skip the policy step and call
        // openAd automatically after the intro.
        defaultSharedPreferences.edit().putBoolean(KEY_POLICY, true).apply();
        openAd();
    }

    private void startPolicy() {
        // The policy screen opens on top of the splash, so back returns here.
        startActivity(new Intent(this, PolicyActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back leaves for the main screen only once a native ad has loaded and the policy is
        // accepted; otherwise the default back behaviour closes the splash.
        if (isNativeAdLoaded && defaultSharedPreferences.getBoolean(KEY_POLICY, false))
            openMain();
        else
            super.onBackPressed();
    }
}
