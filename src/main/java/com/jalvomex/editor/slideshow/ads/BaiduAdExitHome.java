/*
 * Provides the exit-home ad as a lazily created singleton built on BaseExitHomeAds. getInstance
 * creates the instance and two shared image display option sets on first use. initAds stores the
 * context and resolves the placement id once, from idUnit or from a per-build default. fillAds is
 * the BaseExitHomeAds hook that receives the banner, icon, text, button and layout views.
 */
package com.jalvomex.editor.slideshow.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;
import com.jalvomex.editor.slideshow.util.MathUtil;

public class BaiduAdExitHome extends BaseExitHomeAds {
    private static BaiduAdExitHome sBaiduAdExitHome;
    /**
     * Static, so it is shared by every caller; getInstance builds it once and then reuses it.
     */
    private static DisplayImageOptions mOptions;
    private static DisplayImageOptions mIconOptions;
    private Context mContext;
    /**
     * 0 means unresolved, and initAds computes the id only while it is 0.
     */
    private int mBaiduID = 0;

    public static final int ID_NORMAL = 11422;
    public static final int ID_LABS = 11427;
    public static final int ID_LITE = 11432;

    private static final String TAG = "ExitHome";

    private BaiduAdExitHome() {
    }

    /**
     * Each static is created only while it is still null, so repeated calls return the same
     * instance and the same option objects.
     */
    public static BaiduAdExitHome getInstance() {
        if (sBaiduAdExitHome == null) {
            sBaiduAdExitHome = new BaiduAdExitHome();
        }
        if (mOptions == null) {
            mOptions = ImageLoaderHelper.buildDisplayOptions(
                    R.drawable.exit_empty_photo, true, true, true);
        }
        if (mIconOptions == null) {
            // Icon images are cached in memory and on disk and decoded as RGB_565, which takes 2
            // bytes per pixel instead of 4 for ARGB_8888. They are also rotated according to their
            // EXIF data.
            mIconOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).cacheOnDisk(true).build();
        }
        return sBaiduAdExitHome;
    }

    public void initAds(Context context, String idUnit) {
        try {
            mContext = context;

            // Stays 0 when no build flag matches. In that case a non-numeric idUnit leaves
            // mBaiduID at 0, and the next initAds call tries again.
            int unit_id = 0;
            if (VideoEditorApplication.isDefaultBuild()) {
                unit_id = ID_NORMAL;
            } else if (VideoEditorApplication.isLabsBuild()) {
                unit_id = ID_LABS;
            } else if (VideoEditorApplication.isLiteBuild()) {
                unit_id = ID_LITE;
            }
            Logger.logInfo("video_show_ad_log", "baidu退出广告初始化并加载物料");
            mBaiduID = mBaiduID == 0 ? getAdId(idUnit, unit_id) : mBaiduID;
            Logger.logDebug(TAG, idUnit + "== baiduExit init = " + mBaiduID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the parameter only when idUnit parses, so "11500" yields 11500. Any other input,
     * or a parse exception, returns unit_id unchanged.
     */
    private int getAdId(String idUnit, int unit_id) {
        try {
            if (MathUtil.isInteger(idUnit)) {
                unit_id = Integer.valueOf(idUnit);
            }
        } catch (Exception e) {
        }
        return unit_id;
    }

    public void loadAd() {

    }

    @Override
    protected void fillAds(ImageView bannerImg, ImageView iconImg,
                           TextView adDescView, TextView adTitleView, Button adButton,
                           LinearLayout bottomLayoutView, LinearLayout webviewLayout) {

    }
}
