/*
 * Shows one full-width native ad on the share screen. After the layout inflates, onViewCreated
 * binds the ad views, sizes the large image, then calls loadAd to check providers. When the
 * Facebook share ad is loaded, loadAd does nothing further. Otherwise the next BatMobi ad fills
 * the views and is registered on adContainer; if no BatMobi ad is available, the whole root view
 * is hidden. onDestroy recycles the large image's bitmap.
 */
package com.jalvomex.editor.slideshow.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welriren.Ad;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdUtil;
import com.jalvomex.editor.slideshow.ads.BaiduNativeAdForShare;
import com.jalvomex.editor.slideshow.ads.BatMobiForShare;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdForShare;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;

public class ShareAdsFragment extends Fragment
{
    public LinearLayout adChoicesLayout;

    private ImageView iconView;

    private ImageView bigImageView;

    private TextView nameView;

    private TextView descriptionView;

    private Button installButton;

    private DisplayImageOptions displayOptions;

    private View adContainer;

    private DisplayImageOptions imageOptions;

    /**
     * Returns a fragment with an empty arguments bundle; nothing here reads the arguments.
     */
    public static ShareAdsFragment newInstance()
    {
        Logger.logInfo("ADSShare", "ShareAdsFragment.newInstance is Called~");
        ShareAdsFragment f = new ShareAdsFragment();

        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.logInfo("ADSShare", "ShareAdsFragment.onCreate is Called~");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.logInfo("ADSShare", "ShareAdsFragment.onViewCreateView is Called~");
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_big_ads, container, false);
    }

    /**
     * 界面和数据初始化
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Logger.logInfo("ADSShare", "ShareAdsFragment.onViewCreated is Called~");
        // 获得广告框模板布局
        adContainer = view.findViewById(R.id.rl_ad_container);
        bindViews(view);
        loadAd(view);
    }

    /**
     * 绑定对应广告的UI框布局
     */
    private void bindViews(View view) {
        int width = this.getResources().getDisplayMetrics().widthPixels;
        iconView = (ImageView) view.findViewById(R.id.iv_app_icon);
        bigImageView = (ImageView) view.findViewById(R.id.iv_big_ad);
        descriptionView = (TextView) view.findViewById(R.id.tv_app_description);
        nameView = (TextView) view.findViewById(R.id.tv_app_name);
        adChoicesLayout=(LinearLayout)view.findViewById(R.id.ad_choices);
        // The big image is as wide as the screen and two fifths as tall; a 1080 px screen gives
        // 432 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width * 2 / 5);
        bigImageView.setLayoutParams(params);
        installButton = (Button) view.findViewById(R.id.btn_install);
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // imageOptions, built with a placeholder drawable, is the option set passed to
        // displayImage below.
        imageOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.exit_empty_photo, true, true, true);
    }

    /**
     * 加载对应的广告到FragmentActivity.在此,使用BatMobi判断是否加载成功
     */
    private void loadAd(View view) {
        if (!FaceBookNativeAdForShare.getInstace().isLoaded()) {
            if (BaiduNativeAdForShare.getInstance().isLoaded()) {

            }
            if (BatMobiForShare.getInstance().isLoaded()) {
                Ad adobj = BatMobiForShare.getInstance().getNextNativeAd();
                if (adobj != null) {
                    bindBatMobiAd(adobj);
                } else {
                    // A null next ad, or BatMobi not loaded, hides the fragment's whole root view.
                    view.setVisibility(View.GONE);
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void bindBatMobiAd(Ad adobj) {
        MobclickAgent.onEvent(this.getActivity(), "ADS_SHARE_RESULT_BATMOBI_SHOW");
        VideoEditorApplication.getInstance().displayImage(adobj.getIcon(), iconView, imageOptions);
        // The first "320x200" creative is used as the big image URL.
        String showString = (String) adobj.getCreatives("320x200").get(0);
        VideoEditorApplication.getInstance().displayImage(showString, bigImageView, imageOptions);
        nameView.setText(AdUtil.showAdNametitle(this.getActivity(), adobj.getName(), "BM", ""+BatMobiForShare.getInstance().mBatMobiID));
        descriptionView.setText(adobj.getDescription());
        // App type 2 labels the button Install; any other type labels it Check.
        installButton.setText(adobj.getAppType() == 2 ? "Install" : "Check");
        // Registers adContainer with the BatMobi native ad object for this ad.
        BatMobiForShare.getInstance().mBatNativeAd.registerView(adContainer, adobj);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bigImageView != null) {
            // The cast expects a BitmapDrawable. The bitmap is recycled only when present and not
            // already recycled, freeing its pixels as the fragment goes.
            BitmapDrawable drawable = (BitmapDrawable) bigImageView.getDrawable();
            if (drawable != null) {
                Bitmap bm = drawable.getBitmap();
                if (bm != null) {
                    if (!bm.isRecycled()) {
                        bm.recycle();
                        bm = null;
                    }
                }
            }
        }
    }
}
