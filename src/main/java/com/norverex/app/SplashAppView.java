/*
 * Splash view that plays an intro animation while an AdMob interstitial preloads, then shows that
 * ad if it is ready or opens MainActivity. The logo fades in, then the title and subtitle each
 * rotate into view, one second each in sequence. One second after the last animation ends,
 * openAD() decides what to do. The host must be an Activity, since openMain casts the context to
 * finish it, and it should forward onResume and onPause to onViewResume and onViewPause.
 */
package com.norverex.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norviren.android.NorvirenProperties;
import com.jalvomex.editor.slideshow.activity.MainActivity;

public class SplashAppView extends LinearLayout{

    private static final String TAG = "SplashAppView";
    private InterstitialAd admobInterstitialAd;
    private Handler handler = new Handler();
    private View rootView;

    /**
     * Cleared while the host is paused and set again on resume; openAD only shows the ad while
     * this is true.
     */
    private boolean isAllowShowAd = true;
    /**
     * Set once the interstitial is shown; onViewResume uses it to move on after the user returns
     * from the ad.
     */
    private boolean isAdInterShowed = false;

    public SplashAppView(Context context) {
        super(context);
        init();
    }

    public SplashAppView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SplashAppView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Inflates the "view_app_splash" layout into this view and starts the ad preload before the
     * animation. The ad therefore has about four seconds to load, three of animation plus the
     * one-second delay. Then it builds and starts the animation chain.
     */
    private void init() {
       inflate(getContext(), getLayout(getContext(), "view_app_splash"), this);
       final View appIcon = findViewById(getId(getContext(), "app_icon"));
       final View appTitle = findViewById(getId(getContext(), "app_title"));
       final View appSubtitle = findViewById(getId(getContext(), "app_subtitle"));
        rootView = findViewById(getId(getContext(), "view_root"));
        preloadAd();
        // A rotation about the Y axis from 90 to 0 degrees turns the view from edge-on to facing
        // the viewer.
        ObjectAnimator animatorAppTitle = ObjectAnimator.ofFloat(appTitle, ROTATION_Y, 90f, 0f);
        animatorAppTitle.setDuration(1000);
        animatorAppTitle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                appTitle.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator animatorAppSubtitle = ObjectAnimator.ofFloat(appSubtitle, ROTATION_Y, 90f, 0f);
        animatorAppSubtitle.setDuration(1000);
        animatorAppSubtitle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                appSubtitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The extra second after the subtitle settles makes about 4 seconds in all from
                // start to the ad decision.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openAD();
                    }
                }, 1000);

            }
        });

        ObjectAnimator logoAnimate = ObjectAnimator.ofFloat(appIcon, View.ALPHA, 0f, 1f);
        logoAnimate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                appIcon.setVisibility(View.VISIBLE);
            }
        });
        logoAnimate.setDuration(1000);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(logoAnimate, animatorAppTitle, animatorAppSubtitle);
        animSet.start();
    }

    /**
     * Shows the ad only if preloading was enabled, the ad has finished loading and the host is not
     * paused. Otherwise, or if showing throws, it opens MainActivity at once. After showing, the
     * splash content is hidden and leaving waits for onViewResume.
     */
    private void openAD() {
        try {
            Log.i(TAG, "Preload Open");
            if (admobInterstitialAd != null && admobInterstitialAd.isLoaded() && isAllowShowAd) {
                admobInterstitialAd.show();
                isAdInterShowed = true;
                rootView.setVisibility(View.GONE);
                Log.i(TAG, "Preload show");
            } else {
                Log.i(TAG, "Preload openMain");
                openMain();
            }
        } catch (Exception e) {
            openMain();
        }
    }

    /**
     * Reads the on/off switch and the unit id from NorvirenProperties' GAD preferences; the switch
     * defaults to on. When it is off no ad object exists, so openAD goes straight to MainActivity.
     * A failed load is only logged, and openAD then sees isLoaded() as false.
     */
    private void preloadAd() {
        NorvirenProperties preferences = NorvirenProperties.with(getContext());
        SharedPreferences prefs = preferences.getGADPreferences();
        boolean isEnable = prefs.getBoolean("it_splash_live", true);
        if (!isEnable) {
            Log.i(TAG, "Preload it_splash_live false");
            return;
        }
        Log.i(TAG, "Preload preloadAd");
        admobInterstitialAd = new InterstitialAd(getContext());
        admobInterstitialAd.setAdUnitId(prefs.getString("it_splash", "YOUR_ADMOB_INTERSTITIAL_UNIT_ID"));
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i(TAG, "Preload onAdFailedToLoad: " + i);
            }
        });
        admobInterstitialAd.loadAd(new AdRequest.Builder().build());
        Log.i(TAG, "Preload it_splash_live false: " + admobInterstitialAd.getAdUnitId());
    }

    /**
     * getIdentifier returns 0 when no resource with that name and type exists in the app package.
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * Returning from a shown interstitial opens MainActivity; before an ad has been shown this
     * only re-enables showing.
     */
    public void onViewResume() {
        isAllowShowAd = true;
        if (admobInterstitialAd != null && isAdInterShowed) openMain();
    }

    public void onViewPause() {
        isAllowShowAd = false;
    }

    /**
     * The context must be an Activity; the cast fails otherwise.
     */
    private void openMain(){
        getContext().startActivity(new Intent(getContext(), MainActivity.class));
        ((Activity)getContext()).finish();
    }
}
