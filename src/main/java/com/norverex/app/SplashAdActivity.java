/*
 * Splash screen that shows one ad before handing over to MainActivity. onCreate goes straight to
 * next() when offline or when NorvirenProperties reports restricted. Otherwise the configured
 * splash type picks either an interstitial through InterstitialAdManager or a Facebook native ad
 * drawn into this layout. The skip controls, back, the interstitial listener and a return from a
 * clicked or shown ad all leave through next().
 */
package com.norverex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.norviren.android.NorvirenProperties;
import com.jalvomex.editor.slideshow.activity.MainActivity;

import java.util.Arrays;

public class SplashAdActivity extends Activity {
    private TextView mTextActionSkipView;
    private View mImageActionSkipView;
    private ImageView mNativeBannerView;
    private ImageView mNativeIcon;
    private Button mBtnCTA;
    private TextView mTextTitle;
    private LinearLayout mAdchoiceView;
    private LinearLayout mLayoutAd;
    private TextView mTextBody;
    private View mHeaderView;
    /**
     * Set only on the online path; it stays null when onCreate went straight to next().
     */
    private AppConfig adConfig;
    private String splashTypeShow;
    /**
     * Set when the native ad is clicked; onResume uses it to leave the splash once the user comes
     * back from the ad.
     */
    private boolean isUserClickAd = false;
    private NativeAd mNativeAd;
    private InterstitialAdManager interstitialAdManager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the offline or restricted case no layout is set and initView never runs.
        if (isConnected(this) && !NorvirenProperties.with(this).isRestricted()) {
            adConfig = AppConfig.getInstance(this);
            splashTypeShow = adConfig.getTypeShow();
            initView();
        } else {
            next();
        }
    }

    /**
     * Binds views by resource name through ViewHelper and wires both skip controls to next(). It
     * then branches on the configured splash type and logs the type string at the end.
     */
    private void initView() {
        setContentView(ViewHelper.getLayout(this, "activity_ad_splash"));
        mLayoutAd = (LinearLayout) findViewById(ViewHelper.getId(this, "layout_ad"));
        mHeaderView = findViewById(ViewHelper.getId(this, "header_view"));
        mImageActionSkipView = findViewById(ViewHelper.getId(this, "image_action_skip"));
        mTextActionSkipView = (TextView) findViewById(ViewHelper.getId(this, "text_action_skip"));
        mNativeBannerView = (ImageView) findViewById(ViewHelper.getId(this, "native_banner_view"));
        mAdchoiceView = (LinearLayout) findViewById(ViewHelper.getId(this, "native_adchoice_view"));
        mNativeIcon = (ImageView) findViewById(ViewHelper.getId(this, "native_ad_icon"));
        mTextTitle = (TextView) findViewById(ViewHelper.getId(this, "native_ad_title"));
        mTextBody = (TextView) findViewById(ViewHelper.getId(this, "native_ad_body"));
        mBtnCTA = (Button) findViewById(ViewHelper.getId(this, "native_cta"));

        mImageActionSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        mTextActionSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });


        IAdConfig.SplashType type = IAdConfig.SplashType.getType(splashTypeShow);
        switch (type) {
            case INTERSTITIAL:
                // INVISIBLE rather than GONE keeps the header's space in the layout.
                mHeaderView.setVisibility(View.INVISIBLE);
                initInterstitialAd();
                break;
            case ICON:
            case TEXT:
                initNativeAd();
                break;
        }
        ViewHelper.log("splashTypeShow: " + splashTypeShow);
    }

    /**
     * The ICON type shows the image skip control and loads the icon unit; any other type shows the
     * text skip control and loads the text unit. The guard only requires one of the two units to
     * be enabled, so loadNativeFb re-checks the chosen one. For ICON with the icon unit off but
     * the text unit on, the guard passes and loadNativeFb goes straight to next().
     */
    private void initNativeAd() {
        if (splashTypeShow.equals(IAdConfig.SplashType.ICON.getValue())) {
            if (!adConfig.isEnableSplashIconId() && !adConfig.isEnableSplashTextId()) {
                next();
            } else {
                mTextActionSkipView.setVisibility(View.GONE);
                mImageActionSkipView.setVisibility(View.VISIBLE);
                loadNativeFb(adConfig.getSplashIconId(), adConfig.isEnableSplashIconId());
            }
        } else {
            if (!adConfig.isEnableSplashIconId() && !adConfig.isEnableSplashTextId()) {
                next();
            } else {
                mTextActionSkipView.setVisibility(View.VISIBLE);
                mImageActionSkipView.setVisibility(View.GONE);
                loadNativeFb(adConfig.getSplashTextId(), adConfig.isEnableSplashTextId());
            }
        }
    }

    private void loadNativeFb(String fanId, boolean isEnable) {
        if (!isEnable) {
            next();
        } else {
            // Views are filled only once the native ad loads; until then the ad layout keeps its
            // initial state.
            mNativeAd = new NativeAd(this, fanId);
            mNativeAd.setAdListener(new AbstractAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        ViewHelper.log("FB Load Ad Success: ");
                        mBtnCTA.setText(mNativeAd.getAdCallToAction());
                        mTextTitle.setText(mNativeAd.getAdTitle());
                        mTextTitle.setSelected(true);
                        mTextBody.setText(mNativeAd.getAdBody());

                        // The AdChoices view is added only to an empty container, so it is never
                        // stacked twice.
                        if (mAdchoiceView.getChildCount() == 0) {
                            mAdchoiceView.addView(new AdChoicesView(SplashAdActivity.this, mNativeAd, true));
                        }
                        NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), mNativeIcon);
                        NativeAd.downloadAndDisplayImage(mNativeAd.getAdCoverImage(), mNativeBannerView);

                        // Registers the whole ad layout, with the call-to-action button and the
                        // cover image as the clickable views. The layout is made visible only
                        // after everything is filled.
                        mNativeAd.registerViewForInteraction(mLayoutAd, Arrays.asList(mBtnCTA, mNativeBannerView));
                        mLayoutAd.setVisibility(View.VISIBLE);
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
                    ViewHelper.log("FB Load Ad Error: ");
                }
            });
            mNativeAd.loadAd();
        }
    }

    private void initInterstitialAd() {
        // The manager's constructor closes at once when restricted, but onCreate has already
        // excluded that case. Its listener moves on whenever the manager reports that the attempt
        // ended.
        interstitialAdManager = new InterstitialAdManager(this, new InterstitialAdManager.OnAdInterstitialListener() {
            @Override
            public void onAdClosed() {
                next();
            }
        });
        // All setters run before show(). show() resets the counters stored under the current unit
        // ids and checks the caps and enable flags set here.
        interstitialAdManager.setMaxShowCountAdmob(adConfig.getMaxShowOfDayAdmob());
        interstitialAdManager.setMaxShowCountFan(adConfig.getMaxShowOfDayFan());
        interstitialAdManager.setEnableAdmob(adConfig.isEnableAMSplashInterId());
        interstitialAdManager.setEnableFan(adConfig.isEnableFBSplashInterId());
        interstitialAdManager.setAdmobUnitId(adConfig.getAMSplashInterId());
        interstitialAdManager.setFanUnitId(adConfig.getFBSplashInterId());
        interstitialAdManager.show();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    /**
     * Finishing removes the splash from the back stack, so pressing back in MainActivity does not
     * return here.
     */
    private void next() {
        ViewHelper.log("next: ");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewHelper.log("onResume");
        if (isUserClickAd) {
            isUserClickAd = false;
            next();
        }
        if (interstitialAdManager != null) {
            ViewHelper.log("interstitialAdManager");
            if (interstitialAdManager.isAdmobShowed()) {
                ViewHelper.log("isAdmobShowed");
                next();
            }
        }
    }

    @Override
    public void onBackPressed() {
        next();
    }
}
