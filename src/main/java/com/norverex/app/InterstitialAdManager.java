/*
 * Shows a single interstitial ad, trying Facebook Audience Network first and AdMob as the
 * fallback, behind a loading dialog that cannot be cancelled. When the attempt ends, it reports
 * this through OnAdInterstitialListener.onAdClosed. Callers set the unit ids, enable flags and
 * daily caps, then call show(). Display counts per unit id and the caps are kept in the
 * "inter_sharepref" preferences, and the counts reset when the day of the month changes. On
 * failure the two loaders hand over to each other. The isAdmobRequest and isFacebookRequest flags,
 * cleared by show() and adClosed(), make that chain stop instead of looping.
 */
package com.norverex.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norviren.android.NorvirenProperties;

import java.util.Calendar;

public class InterstitialAdManager {

    private InterstitialAd admobInterstitialAd;
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;
    private Context context;
    private Dialog loadDialog;
    private boolean isEnableFan = false;
    private boolean isEnableAdmob = false;
    /**
     * These two flags are set once a network has been requested or skipped in the current attempt.
     * The loaders and both error callbacks check them so the fallback chain ends.
     */
    private boolean isAdmobRequest = false;
    private boolean isFacebookRequest = false;
    /**
     * Set only after AdMob's show() returns. The AdMob listener has no close callback, so callers
     * poll this to learn that the ad was displayed.
     */
    private boolean isAdmobShowed;
    private String admobUnitId;
    private String fanUnitId;
    private OnAdInterstitialListener listener;
    private SharedPreferences interSharedPreferences;

    /**
     * When NorvirenProperties reports restricted, the listener is notified right here, before any
     * setter or show() has run.
     */
    public InterstitialAdManager(Context context, OnAdInterstitialListener listener) {
        this.context = context;
        interSharedPreferences = context.getSharedPreferences("inter_sharepref", Context.MODE_PRIVATE);
        this.listener = listener;
        if(NorvirenProperties.with(context).isRestricted()) adClosed();
    }

    /**
     * Loads the AdMob interstitial and shows it as soon as it loads. If AdMob was already
     * requested in this attempt, the attempt ends. If AdMob is disabled or capped, it marks AdMob
     * as requested and hands over to loadFaceBook, which then either loads Facebook or ends the
     * attempt.
     */
    private void loadAdmob() {
        if (isAdmobRequest) {
            cancelLoadingDialog();
            adClosed();
        } else if (isEnableAdmob && !isMaxShowAdmob()) {
            if (TextUtils.isEmpty(admobUnitId)) {
                cancelLoadingDialog();
                adClosed();
            } else {
                isAdmobRequest = true;
                // The count is raised when the request starts, not when an ad is displayed, so a
                // failed load also uses up one of the day's showings.
                countShowAdmob(getShowCountAdmob() + 1);
                admobInterstitialAd = new InterstitialAd(context);
                admobInterstitialAd.setAdUnitId(admobUnitId);
                admobInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        cancelLoadingDialog();
                        // A show() failure is only logged: isAdmobShowed stays false and no close
                        // is reported from here.
                        try {
                            admobInterstitialAd.show();
                            isAdmobShowed = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Falls back to Facebook only if it is enabled, under its cap and not yet
                        // tried; otherwise the attempt ends.
                        if (isEnableFan && !isMaxShowFan() && !isFacebookRequest) {
                            loadFaceBook();
                        } else {
                            cancelLoadingDialog();
                            adClosed();
                        }
                    }
                });
                admobInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        } else {
            // Example with Facebook capped and AdMob disabled: loadFaceBook defers here, this sets
            // isAdmobRequest, and loadFaceBook defers again. The second loadAdmob call then sees
            // the flag and ends the attempt.
            isAdmobRequest = true;
            loadFaceBook();
        }
    }

    /**
     * Mirror of loadAdmob for Facebook. show() starts here, so Facebook is the first choice
     * whenever it is enabled, has a unit id and is under its cap.
     */
    private void loadFaceBook() {
        if (isFacebookRequest) {
            cancelLoadingDialog();
            adClosed();
        } else if (isEnableFan && !isMaxShowFan()) {
            if (TextUtils.isEmpty(fanUnitId)) {
                cancelLoadingDialog();
                adClosed();
            } else {
                isFacebookRequest = true;
                countShowFan(getShowCountFan() + 1);
                facebookInterstitialAd = new com.facebook.ads.InterstitialAd(
                        context, fanUnitId);
                facebookInterstitialAd.setAdListener(new AbstractAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Dismissal of a displayed Facebook ad is the normal end of a successful
                        // attempt.
                        adClosed();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        cancelLoadingDialog();
                        // If showing the loaded Facebook ad throws, the attempt ends at once.
                        try {
                            facebookInterstitialAd.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            adClosed();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Same fallback rule as the AdMob failure handler, with the roles of the
                        // two networks swapped.
                        if (isEnableAdmob && !isMaxShowAdmob() && !isAdmobRequest) {
                            loadAdmob();
                        } else {
                            cancelLoadingDialog();
                            adClosed();
                        }
                    }
                });
                facebookInterstitialAd.loadAd();
            }
        } else {
            // Facebook is disabled or capped: defer to AdMob without marking Facebook as
            // requested.
            loadAdmob();
        }
    }

    /**
     * Returns -1 when no day has been stored yet. Days of the month run from 1 to 31, so the first
     * resetDay() call always resets the counters.
     */
    public int getLastDay() {
        return interSharedPreferences.getInt("last_day", -1);
    }

    /**
     * Counts are keyed by "count_" plus the unit id, so changing a unit id starts a fresh count.
     * admobUnitId must be set before this is used.
     */
    public void countShowAdmob(int countShow) {
        interSharedPreferences.edit().putInt("count_" + admobUnitId, countShow).apply();
    }

    public int getShowCountAdmob() {
        return interSharedPreferences.getInt("count_" + admobUnitId, 0);
    }

    public int getShowCountFan() {
        return interSharedPreferences.getInt("count_" + fanUnitId, 0);
    }

    public void countShowFan(int countShow) {
        interSharedPreferences.edit().putInt("count_" + fanUnitId, countShow).apply();
    }

    /**
     * Caps are stored once for each network, not per unit id, and persist until overwritten.
     */
    public void setMaxShowCountAdmob(int countShow) {
        interSharedPreferences.edit().putInt("max_show_admob", countShow).apply();
    }

    public void setMaxShowCountFan(int countShow) {
        interSharedPreferences.edit().putInt("max_show_fan", countShow).apply();
    }

    /**
     * Compares only the day of the month: a stored 14 and a current 15 resets both counters. Only
     * the counters of the currently set unit ids are cleared.
     */
    public void resetDay() {
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (getLastDay() != currentDay) {
            interSharedPreferences.edit().putInt("last_day", currentDay).apply();
            countShowAdmob(0);
            countShowFan(0);
        }
    }

    /**
     * The cap counts as reached only when the count equals the stored cap exactly, and 99 is used
     * when no cap is stored. With cap 3, a count of 3 gives true and a count of 2 gives false.
     */
    public boolean isMaxShowAdmob() {
        return getShowCountAdmob() == interSharedPreferences.getInt("max_show_admob", 99);
    }

    public boolean isMaxShowFan() {
        return getShowCountFan() == interSharedPreferences.getInt("max_show_fan", 99);
    }

    public void setAdmobUnitId(String admobUnitId) {
        this.admobUnitId = admobUnitId;
    }

    public void setFanUnitId(String fanUnitId) {
        this.fanUnitId = fanUnitId;
    }

    public void setEnableFan(boolean enableFan) {
        isEnableFan = enableFan;
    }

    public void setEnableAdmob(boolean enableAdmob) {
        isEnableAdmob = enableAdmob;
    }

    /**
     * Entry point; call it after the setters. If both networks are disabled, both are capped, or
     * there is no connection, it ends the attempt at once through the listener without a dialog.
     * Otherwise it shows the loading dialog, clears request flags left from any earlier attempt
     * and starts with Facebook.
     */
    public void show() {
        resetDay();
        if (!isEnableAdmob && !isEnableFan) {
            adClosed();
        } else if (isMaxShowAdmob() && isMaxShowFan()) {
            adClosed();
        } else if (!isConnected(context)) {
            adClosed();
        } else {
            createDialogLoading();
            isAdmobRequest = false;
            isFacebookRequest = false;
            loadFaceBook();
        }
    }

    public boolean isAdmobShowed() {
        return isAdmobShowed;
    }

    public void setAdmobShowed(boolean admobShowed) {
        isAdmobShowed = admobShowed;
    }

    /**
     * Exit point of an attempt. It clears both request flags so a later show() starts fresh, then
     * notifies the listener if one was given.
     */
    private void adClosed() {
        isFacebookRequest = false;
        isAdmobRequest = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    /**
     * Builds and shows a transparent dialog from the "view_ad_loading" layout while an ad loads.
     * Back presses and outside touches do not dismiss it. Its close icon, made visible after 4
     * seconds, ends the attempt and detaches the ad listeners, so a late load cannot show an ad
     * afterwards.
     */
    private void createDialogLoading() {
        loadDialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        try {
            loadDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view = LayoutInflater.from(context).inflate(ViewHelper.getLayout(context,"view_ad_loading"), null, false);
        loadDialog.setContentView(view);
        final ImageView ivCloseDialog = (ImageView) view.findViewById(ViewHelper.getId(context, "iv_close_dialog"));
        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelLoadingDialog();
                adClosed();
                releaseListener();
            }
        });
        // A Handler created with no arguments posts to the calling thread's looper, so this must
        // run on a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivCloseDialog.setVisibility(View.VISIBLE);
            }
        }, 4000);
        cancelLoadingDialog();
        try {
            loadDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    /**
     * Does nothing when no dialog has been created yet, as when an attempt ends before show()
     * built one.
     */
    private void cancelLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * Detaches both ads' listeners and destroys the Facebook ad so pending loads no longer reach
     * this manager. Exceptions are only logged.
     */
    private void releaseListener() {
        try {
            if (admobInterstitialAd != null) {
                admobInterstitialAd.setAdListener(null);
            }
            if (facebookInterstitialAd != null) {
                facebookInterstitialAd.setAdListener(null);
                facebookInterstitialAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which isConnected
        // treats as offline.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected());
    }

    /**
     * Called for every way an attempt ends: failed, skipped, capped, offline, closed by the user,
     * or a Facebook ad dismissed. It is not called after an AdMob ad is displayed.
     */
    public interface OnAdInterstitialListener {
        public void onAdClosed();
    }
}
