/*
 * Shows one native ad in a card beside a button that switches on a saved preference flag. onCreate
 * binds the views, sets their state from preferences, attaches the click handlers and fills the
 * card from the ad pools. A receiver for the "ad_install_material" broadcast shows a toast and
 * closes the screen. It is registered in onStart and unregistered in onDestroy.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welriren.Ad;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdUtil;
import com.jalvomex.editor.slideshow.ads.BaiDuAdMaterialDialog;
import com.jalvomex.editor.slideshow.ads.BatMobiAdMaterialDialog;
import com.jalvomex.editor.slideshow.ads.FaceBookAdMaterialDialog;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;

public class MaterialNativeAdActivity extends BaseActivity {
    private RelativeLayout backLayout;
    private Context context;
    private LinearLayout adContainer;
    private ImageView appIcon;
    private TextView powerButton;
    private TextView appNameText;
    private TextView descriptionText;
    private LinearLayout adChoicesContainer;
    /**
     * Reacts only to the "ad_install_material" action: it shows the success toast and finishes
     * this activity.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("test", "Shareactity has reached ");
            if(intent.getAction().equals("ad_install_material")) {
                EdToastUtil.showToast(context.getString(R.string.remove_oro_success));
                MaterialNativeAdActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_ad);
        context = MaterialNativeAdActivity.this;
        initViews();
        setListeners();
        loadNativeAd();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.mback);
        adContainer = (LinearLayout) findViewById(R.id.rl_ad_container);
        adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices);
        powerButton = (TextView) findViewById(R.id.tv_power_btn);
        appIcon = (ImageView) findViewById(R.id.iv_app_icon);
        appNameText = (TextView) findViewById(R.id.tv_app_name);
        descriptionText = (TextView) findViewById(R.id.tv_app_description);
        // Starting state comes from the saved flag: when off, the button is enabled with red text;
        // when on, it is disabled with white text and the enabled label.
        if(!UserInfoPrefs.isPowerContScreenStatus(context)) {
            powerButton.setEnabled(true);
            powerButton.setText(getString(R.string.material_down_time_fast));
            powerButton.setTextColor(context.getResources().getColor(R.color.red_material_btn));
        } else {
            powerButton.setEnabled(false);
            powerButton.setText(getString(R.string.material_down_time_fast_enabled));
            powerButton.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialNativeAdActivity.this.finish();
            }
        });
        // A click logs an analytics event, saves the flag as true and switches the button to its
        // disabled look. Nothing on this screen sets the flag back to false.
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "FAST_CHARGE_ON", "素材商店激励广告界面");
                UserInfoPrefs.setPowerContScreenStatus(context, true);
                powerButton.setEnabled(false);
                powerButton.setText(getString(R.string.material_down_time_fast_enabled));
                powerButton.setTextColor(context.getResources().getColor(R.color.white));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_install_material");
        // Registration happens in onStart so the broadcast can close the screen while it is shown.
        registerReceiver(installReceiver,filter);
    }

    private void loadNativeAd() {
        // Options built with bg_add_emptyicon are used as the image loader settings for the app
        // icon.
        DisplayImageOptions options = ImageLoaderHelper.buildDisplayOptions(R.drawable.bg_add_emptyicon, true, true, true);
        // The card is filled only when BaiDuAdMaterialDialog reports not loaded. Then the ad from
        // BatMobiAdMaterialDialog is used if that pool is loaded and getNextNativeAd returns an
        // ad; otherwise the container is hidden.
        if (!BaiDuAdMaterialDialog.getInstance().isLoaded()) {
            if(FaceBookAdMaterialDialog.getInstace().isLoaded()){}
            if (BatMobiAdMaterialDialog.getInstance().isLoaded()) {
                Ad batMobiNativeAd = BatMobiAdMaterialDialog.getInstance().getNextNativeAd();
                if (batMobiNativeAd != null) {
                    MobclickAgent.onEvent(context, "ADS_MATERIAL_NATIVE_ACTIVITY_SHOW_BATMOBI");
                    // 显示图标
                    VideoEditorApplication.getImageLoader().displayImage(batMobiNativeAd.getIcon(), appIcon, options);
                    // App 应用名称
                    appNameText.setText(AdUtil.showAdNametitle(context,batMobiNativeAd.getName(), "BM", BatMobiAdMaterialDialog.getInstance().mBatMobiID));
                    // App 应用描述
                    descriptionText.setText(batMobiNativeAd.getDescription());
                    // The filled container and the ad are handed to mBatNativeAd.registerView.
                    BatMobiAdMaterialDialog.getInstance().mBatNativeAd.registerView(adContainer, batMobiNativeAd);
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped and the error only printed before super.onDestroy
        // runs.
        try{
            unregisterReceiver(installReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
