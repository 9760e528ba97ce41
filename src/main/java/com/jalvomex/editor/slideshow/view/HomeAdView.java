/*
 * Shows one Google Mobile Ads native ad inside a layout that is looked up by resource name at
 * runtime. The view stays invisible until the loader reports a loaded ad. initView inflates the
 * layout, caches its title, button, icon and banner views, then starts loading. The enable flag
 * and ad unit id come from the GAD shared preferences. Whichever native format loads, the
 * app-install or the content callback, fills those same cached views and wraps them in that
 * format's SDK ad view. It does this by moving adContentView under the new ad view inside rootAd.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.norviren.android.NorvirenProperties;

public class HomeAdView extends LinearLayout {
    private static final String DEFAULT_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    private AdLoader adLoader;
    private LinearLayout rootAd;
    private ImageView mNativeBannerView;
    private ImageView mNativeIcon;
    private TextView mTextTitle;
    private Button mBtnCTA;
    private LinearLayout adContentView;

    public HomeAdView(Context context) {
        super(context);
        initView();
    }

    public HomeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public HomeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated first because every findViewById below depends on it, and loading
        // starts last because the ad callbacks write into the fields found here.
        inflate(getContext(), getLayout(getContext(), "home_ad_view"), this);
        setVisibility(INVISIBLE);
        adContentView = (LinearLayout) findViewById(getId(getContext(), "layout_ad"));
        rootAd = (LinearLayout) findViewById(getId(getContext(), "root_ad_view"));
        mNativeBannerView = (ImageView) findViewById(getId(getContext(), "native_banner_view"));
        mNativeIcon = (ImageView) findViewById(getId(getContext(), "native_ad_icon"));
        mTextTitle = ((TextView) findViewById(getId(getContext(), "native_ad_title")));
        mBtnCTA = (Button) findViewById(getId(getContext(), "native_cta"));
        loadAdmob();

    }

    /**
     * Resolves an id by name in the app's own package; getIdentifier returns 0 when the name is
     * not found.
     */
    public static int getId(Context context, String id) {
        return context.getResources().getIdentifier(id, "id", context.getPackageName());
    }

    public static int getLayout(Context context, String layout) {
        return context.getResources().getIdentifier(layout, "layout", context.getPackageName());

    }

    private void loadAdmob() {

        try {

            SharedPreferences gadPref = NorvirenProperties.with(getContext()).getGADPreferences();
            // Loading is on unless the preferences hold "nt_home_live" as false, and the unit id
            // falls back to DEFAULT_AD_UNIT_ID when "nt_home" is absent.
            if (gadPref.getBoolean("nt_home_live", true)) {
                AdLoader.Builder builder = new AdLoader.Builder(getContext(), gadPref.getString("nt_home", DEFAULT_AD_UNIT_ID));
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        try {
                            // Clearing rootAd drops the wrapper left by an earlier load, so only
                            // one ad view is ever attached.
                            rootAd.removeAllViews();
                            NativeAppInstallAdView ad_view = new NativeAppInstallAdView(getContext());
                            mTextTitle.setText(ad.getHeadline());
                            mTextTitle.setSelected(true);
                            mBtnCTA.setText(ad.getCallToAction());
                            // The banner is made visible even when the ad has no images, in which
                            // case it keeps whatever drawable it already had.
                            mNativeIcon.setImageDrawable(ad.getIcon().getDrawable());
                            mNativeBannerView.setVisibility(VISIBLE);
                            if (ad.getImages() != null && !ad.getImages().isEmpty())
                                mNativeBannerView.setImageDrawable(ad.getImages().get(0).getDrawable());
                            rootAd.addView(ad_view);
                            ad_view.setIconView(mNativeIcon);
                            ad_view.setImageView(mNativeBannerView);
                            ad_view.setHeadlineView(mTextTitle);
                            ad_view.setCallToActionView(mBtnCTA);
                            ad_view.setNativeAd(ad);
                            // A view can have only one parent, so adContentView is detached from
                            // its previous holder before it goes into the new ad view, which
                            // places the registered asset views inside it.
                            ViewGroup parent = (ViewGroup) adContentView.getParent();

                            if (parent != null)
                                parent.removeView(adContentView);

                            ad_view.addView(adContentView);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        try {
                            rootAd.removeAllViews();
                            NativeContentAdView ad_view = new NativeContentAdView(getContext());
                            mTextTitle.setText(ad.getHeadline());
                            mTextTitle.setSelected(true);
                            mBtnCTA.setText(ad.getCallToAction());
                            // Content ads have a logo instead of an icon, so the icon slot shows
                            // the logo, or is hidden when the ad has none.
                            ad_view.setLogoView(mNativeIcon);
                            ad_view.setImageView(mNativeBannerView);
                            ad_view.setHeadlineView(mTextTitle);
                            ad_view.setCallToActionView(mBtnCTA);
                            if (ad.getImages() != null && !ad.getImages().isEmpty())
                                mNativeBannerView.setImageDrawable(ad.getImages().get(0).getDrawable());

                            if (ad.getLogo() != null) {
                                mNativeIcon.setVisibility(VISIBLE);
                                mNativeIcon.setImageDrawable(ad.getLogo().getDrawable());
                            } else {
                                mNativeIcon.setVisibility(GONE);
                            }
                            ViewGroup parent = (ViewGroup) adContentView.getParent();
                            if (parent != null)
                                parent.removeView(adContentView);
                            rootAd.addView(ad_view);
                            ad_view.setNativeAd(ad);
                            ad_view.addView(adContentView);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("HOME_AD_VIEW", "onAdFailedToLoad code: " + e);
                        }

                    }
                });
                // The listener runs only after build() has returned and been assigned, so adLoader
                // is set by the time onAdLeftApplication uses it.
                adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdLeftApplication() {
                        try {
                            // After the user leaves the app through the ad, a fresh ad is
                            // requested; this request carries no test device, unlike the first.
                            adLoader.loadAd(new AdRequest.Builder().build());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("HOME_AD_VIEW", "onAdLeftApplication code: " + e);
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // On failure the view is left invisible and only the error code is logged.
                        Log.i("HOME_AD_VIEW", "onAdFailedToLoad code: " + errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.i("HOME_AD_VIEW", "onAdLoaded");
                        // The whole view is shown only here, after the SDK reports success.
                        setVisibility(VISIBLE);
                    }
                }).build();
                adLoader.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
