/*
 * LinearLayout that inflates a native ad layout looked up by resource name and requests one native
 * ad as soon as it is built, unless a stored preference turns loading off. It stays INVISIBLE
 * until the ad listener reports a load. Either an app-install ad or a content ad may arrive. Each
 * listener fills the shared title, button, icon and image views, then wraps them in the matching
 * native ad view inside root_ad_view. Finally it registers those views as the ad's assets.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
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

public class ShareAdView extends LinearLayout {
  /**
   * adContentView holds the inflated ad views and is moved into each new native ad view; rootAd is
   * the container that receives that wrapper.
   */
  private LinearLayout adContentView, rootAd;
  private ImageView mNativeBannerView;
  private ImageView mNativeIcon;
  private TextView mTextTitle;
  private Button mBtnCTA;
  /**
   * Kept in a field so onAdLeftApplication can request another ad.
   */
  private AdLoader adLoader;

  public ShareAdView(final Context context) {
    super(context);
    initView();
  }

  public ShareAdView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public ShareAdView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    // The layout and the ids below are looked up by name at runtime.
    View.inflate(getContext(), getLayout(getContext(), "result_ad_view"), this);
    // INVISIBLE keeps the view's space in layout but shows nothing until onAdLoaded.
    setVisibility(View.INVISIBLE);
    adContentView = findViewById(getId(getContext(), "layout_ad"));
    rootAd = findViewById(getId(getContext(), "root_ad_view"));
    mNativeBannerView = findViewById(getId(getContext(), "native_banner_view"));
    mNativeIcon = findViewById(getId(getContext(), "native_ad_icon"));
    mTextTitle = findViewById(getId(getContext(), "native_ad_title"));
    mBtnCTA = findViewById(getId(getContext(), "native_cta"));
    // Loading starts in every constructor, so each instance makes its own request.
    loadAdmob();
  }

  /**
   * getIdentifier returns 0 when the package has no resource of that name and type; getLayout
   * works the same for layouts.
   */
  public static int getId(final Context context, final String resIdName) {
    return context.getResources().getIdentifier(resIdName, "id", context.getPackageName());
  }

  public static int getLayout(final Context context, final String resIdName) {
    return context.getResources().getIdentifier(resIdName, "layout", context.getPackageName());
  }

  private void loadAdmob() {
    try {
      Log.i("RESULT_AD_VIEW", "load ad");
      // Both the on/off flag and the ad unit id come from these preferences.
      final SharedPreferences preferences = NorvirenProperties.with(getContext()).getGADPreferences();
      // A missing flag counts as enabled.
      if (!preferences.getBoolean("nt_result_live", true)) {
        Log.i("RESULT_AD_VIEW", "disable load ad");
        return;
      }
      // The second argument of getString is the fallback used when no nt_result id is stored.
      final AdLoader.Builder builder = new AdLoader.Builder(getContext(),
          preferences.getString("nt_result", "ca-app-pub-0000000000000000/0000000000"));
      builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
          try {
            // Clears any wrapper left by an earlier ad before a new one is built.
            rootAd.removeAllViews();
            NativeAppInstallAdView nativeAppInstallAdView = new NativeAppInstallAdView(getContext());

            mTextTitle.setText(nativeAppInstallAd.getHeadline());
            // A TextView scrolls a marquee title only while it is selected.
            mTextTitle.setSelected(true);
            mBtnCTA.setText(nativeAppInstallAd.getCallToAction());
            mNativeIcon.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
            mNativeBannerView.setVisibility(View.VISIBLE);
            // The banner keeps its previous drawable when the ad has no images.
            if (nativeAppInstallAd.getImages() != null && !nativeAppInstallAd.getImages().isEmpty()) {
              mNativeBannerView.setImageDrawable(nativeAppInstallAd.getImages().get(0).getDrawable());
            }
            rootAd.addView(nativeAppInstallAdView);

            nativeAppInstallAdView.setIconView(mNativeIcon);
            nativeAppInstallAdView.setImageView(mNativeBannerView);
            nativeAppInstallAdView.setHeadlineView(mTextTitle);
            nativeAppInstallAdView.setCallToActionView(mBtnCTA);
            nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);

            // A view that already has a parent cannot be added elsewhere, so adContentView is
            // detached before it becomes a child of the ad view.
            ViewGroup parent = (ViewGroup) adContentView.getParent();
            if (parent != null) {
              parent.removeView(adContentView);
            }

            nativeAppInstallAdView.addView(adContentView);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
      builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
          try {
            rootAd.removeAllViews();
            NativeContentAdView nativeContentAdView = new NativeContentAdView(getContext());


            mTextTitle.setText(nativeContentAd.getHeadline());
            mTextTitle.setSelected(true);
            mBtnCTA.setText(nativeContentAd.getCallToAction());

            nativeContentAdView.setLogoView(mNativeIcon);
            nativeContentAdView.setImageView(mNativeBannerView);
            nativeContentAdView.setHeadlineView(mTextTitle);
            nativeContentAdView.setCallToActionView(mBtnCTA);

            if (nativeContentAd.getImages() != null && !nativeContentAd.getImages().isEmpty()) {
              mNativeBannerView.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
            }
            // Content ads may have no logo; the icon slot is then hidden so no old image shows.
            if (nativeContentAd.getLogo() != null) {
              mNativeIcon.setVisibility(View.VISIBLE);
              mNativeIcon.setImageDrawable(nativeContentAd.getLogo().getDrawable());
            } else {
              mNativeIcon.setVisibility(View.GONE);
            }
            ViewGroup parent = (ViewGroup) adContentView.getParent();
            if (parent != null) {
              parent.removeView(adContentView);
            }
            // Unlike the app-install path, the wrapper is added to rootAd only after the views are
            // filled. setNativeAd also runs before adContentView is attached.
            rootAd.addView(nativeContentAdView);
            nativeContentAdView.setNativeAd(nativeContentAd);
            nativeContentAdView.addView(adContentView);
          } catch (Exception e) {
            e.printStackTrace();
            Log.i("RESULT_AD_VIEW", "onAdFailedToLoad code: " + e);
          }
        }
      });

      // build() assigns adLoader before loadAd is called, so the field is set by the time any
      // listener fires.
      adLoader = builder.withAdListener(new AdListener() {
        @Override
        public void onAdLeftApplication() {
          try {
            // Each time the user leaves the app through the ad, the same loader requests a fresh
            // ad.
            adLoader.loadAd(new AdRequest.Builder().build());
          } catch (Exception e) {
            e.printStackTrace();
            Log.i("RESULT_AD_VIEW", "onAdLeftApplication code: " + e);
          }

        }

        @Override
        public void onAdFailedToLoad(int i) {
          // Failures are only logged, and the view stays invisible.
          super.onAdFailedToLoad(i);
          Log.i("RESULT_AD_VIEW", "onAdFailedToLoad code: " + i);
        }

        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          Log.i("RESULT_AD_VIEW", "onAdLoaded");
          // The view is revealed only after a successful load.
          setVisibility(View.VISIBLE);
        }
      }).build();
      adLoader.loadAd(new AdRequest.Builder().build());
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
