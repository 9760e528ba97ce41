/*
 * Feeds the material store list, turning each category string into a row view. Most rows show a
 * category name, a cover drawable taken from the icons list at the same index, a count and a
 * marker. The marker appears when a version value held statically by MaterialVersionChecker
 * exceeds the version code saved in UserInfoPrefs for that category. Two sentinel strings change
 * the row: "tips" inflates a header layout that the host fills through TipsViewListener, and "ad"
 * routes to bindAdView. That method fills the row with a BatMobi native ad, which is cached in the
 * adapter and shared by every ad row.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welriren.Ad;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdUtil;
import com.jalvomex.editor.slideshow.ads.BaiduAdMaterialStore;
import com.jalvomex.editor.slideshow.ads.BatMobiMaterialStore;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdForMaterialStore;
import com.jalvomex.editor.slideshow.control.MaterialVersionChecker;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * Adapter for a ListView-style host; row type is decided purely by the category string at each
 * position.
 */
public class MaterialStoreAdapter extends BaseAdapter {

    private Context context;
    /**
     * Display names plus the sentinels "tips" and "ad"; its order defines row positions and must
     * line up with icons.
     */
    private ArrayList<String> categories;
    private LayoutInflater inflater;
    private TipsViewListener tipsListener;
    private DisplayImageOptions displayOptions;
    /**
     * Per-category counts read once in the constructor, indexed 0 theme, 1 music, 2 fx, 3 text
     * effect, 4 audio, 5 font; a new adapter is needed to see updated values.
     */
    private String[] counts;
    /**
     * Raw list whose entries at category positions are cast to Integer drawable resource ids when
     * bound.
     */
    private ArrayList icons;
    /**
     * Holds the first BatMobi ad fetched so repeated binds reuse it instead of pulling a new one
     * each time.
     */
    private Ad nativeAd = null;
    /**
     * The host must pass icons indexed the same as categories, and a non-null tipsListener if a
     * "tips" entry is present.
     */
    public MaterialStoreAdapter(Context context, TipsViewListener tipsListener, ArrayList<String> categories, ArrayList icons) {
        this.context = context;
        this.categories = categories;
        this.icons = icons;
        inflater = LayoutInflater.from(context);
        displayOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        this.tipsListener = tipsListener;
        counts = UserInfoPrefs.getMaterialCount(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked to read it.
        return categories == null ? 0 : categories.size();
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the list.
     */
    public String getCategory(int position) {
        return categories.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewParent) {
        // Tips rows carry no ItemViewHolder tag, which is what lets the item branch below refuse
        // to reuse them.
        if (categories.get(position).equals("tips")) {
            //SETTING VIEW TEMPLATE FOR TIPS....
            if (convertView == null || position == 0) {
                // A fresh tips view is inflated when nothing is recycled or the row is at position
                // 0; otherwise convertView is returned as passed in.
                TipsViewHolder tipsViewHolder = new TipsViewHolder();
                convertView = inflater.inflate(com.jalvomex.editor.slideshow.R.layout.fragment_vs_contest_new_tips_item, null);
                tipsViewHolder.flipper = (ViewFlipper) convertView.findViewById(R.id.home_advFlipper);
                tipsViewHolder.indicatorLayout = (LinearLayout) convertView.findViewById(R.id.adv_ind);
                // The host fills the flipper and indicators of the tips view through this
                // callback.
                tipsListener.initView(convertView);
            }

        } else {
            ItemViewHolder itemViewHolder;
            // Recycled views are reused only when tagged with an ItemViewHolder, so a tips view
            // handed back for an item position is replaced.
            if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
                itemViewHolder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.material_store_list_item, viewParent, false);
                itemViewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_category_item_root);
                itemViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name_material_item);
                itemViewHolder.countView = (TextView) convertView.findViewById(R.id.tv_count_material_item);
                itemViewHolder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
                itemViewHolder.masterMarkerView = (ImageView) convertView.findViewById(R.id.master_marker);
                itemViewHolder.adChoicesLayout = (LinearLayout) convertView.findViewById(R.id.ad_choices);
                // The tag is what the check above tests on later recycling.
                convertView.setTag(itemViewHolder);

            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }
            // Ad rows share the item layout and are filled by bindAdView instead of the category
            // branch.
            if (categories.get(position).equals("ad")) {
              bindAdView(itemViewHolder.rootLayout, itemViewHolder.coverView, itemViewHolder.nameView, itemViewHolder.countView, itemViewHolder.adChoicesLayout);
            } else {
                itemViewHolder.nameView.setText(categories.get(position));
                itemViewHolder.rootLayout.setVisibility(View.VISIBLE);
                // The root layout is tagged with its position, so click handlers can read which
                // category was chosen.
                itemViewHolder.rootLayout.setTag(position);
                // Throws ClassCastException if the icons entry at this position is not an Integer.
                itemViewHolder.coverView.setBackgroundResource((Integer) icons.get(position));

                // Categories are matched by their localized display strings, so each branch
                // applies only when the list holds exactly that resource text.
                if (categories.get(position).equals(context.getString(R.string.material_category_theme))) {
                    // Example: if successCount is 5 and the stored theme version code is 4, the
                    // marker shows; once the stored code reaches 5 it is hidden.
                    if (MaterialVersionChecker.successCount > UserInfoPrefs.getThemeVerCode(context)) {
                        itemViewHolder.masterMarkerView.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.masterMarkerView.setVisibility(View.GONE);
                    }
                    itemViewHolder.countView.setVisibility(View.VISIBLE);
                    itemViewHolder.countView.setText(counts[0]);
                } else if (categories.get(position).equals(context.getString(R.string.toolbox_music))) {
                    if (MaterialVersionChecker.pendingCount > UserInfoPrefs.getMusicVerCode(context)) {
                        itemViewHolder.masterMarkerView.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.masterMarkerView.setVisibility(View.GONE);
                    }
                    itemViewHolder.countView.setVisibility(View.VISIBLE);
                    itemViewHolder.countView.setText(counts[1]);
                } else if (categories.get(position).equals(context.getString(R.string.editor_fx))) {
                    if (MaterialVersionChecker.lastCode > UserInfoPrefs.getFxVerCode(context)) {
                        itemViewHolder.masterMarkerView.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.masterMarkerView.setVisibility(View.GONE);
                    }
                    itemViewHolder.countView.setVisibility(View.VISIBLE);
                    itemViewHolder.countView.setText(counts[2]);
                } else if (categories.get(position).equals(context.getString(R.string.config_text_toolbox_effect))) {
                    if (MaterialVersionChecker.maxRetries > UserInfoPrefs.getSubtitleVerCode(context)) {
                        itemViewHolder.masterMarkerView.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.masterMarkerView.setVisibility(View.GONE);
                    }
                    itemViewHolder.countView.setVisibility(View.VISIBLE);
                    itemViewHolder.countView.setText(counts[3]);
                } else if (categories.get(position).equals(context.getString(R.string.material_category_sticker))) {
                    if (MaterialVersionChecker.flags > UserInfoPrefs.getStickerVerCode(context)) {
                        itemViewHolder.masterMarkerView.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.masterMarkerView.setVisibility(View.GONE);
                    }
                    itemViewHolder.countView.setVisibility(View.VISIBLE);
                    // Unlike the other categories, the sticker count is read from
                    // SharedPreferences on every bind and shows 100 when "stickerCount" was never
                    // saved.
                    SharedPreferences sharedPreferences = VideoEditorApplication.getInstance().getSharedPreferences("material_update_info", Context.MODE_PRIVATE);
                    itemViewHolder.countView.setText(sharedPreferences.getInt("stickerCount", 100) + "");

                } else if (categories.get(position).equals(context.getString(R.string.material_category_audio))) {
                    if (MaterialVersionChecker.progressValue > UserInfoPrefs.getSoundVerCode(context)) {
                        itemViewHolder.masterMarkerView.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.masterMarkerView.setVisibility(View.GONE);
                    }
                    itemViewHolder.countView.setVisibility(View.VISIBLE);
                    itemViewHolder.countView.setText(counts[4]);
                } else if (categories.get(position).equals(context.getString(R.string.material_category_font))) {
                    // Font and the category below show a count but never touch the marker view.
                    itemViewHolder.countView.setVisibility(View.VISIBLE);
                    itemViewHolder.countView.setText(counts[5]);
                } else if (categories.get(position).equals(context.getString(R.string.config_text_toolbox_gip))) {
                    itemViewHolder.countView.setVisibility(View.VISIBLE);
                    itemViewHolder.countView.setText("999");
                }


            }
        }
        return convertView;
    }

    /**
     * The ad_choices argument is not read; when the Baidu store reports loaded, the row is made
     * visible and nothing else is bound here.
     */
    public void bindAdView(View nativeADLayout, ImageView imageView, TextView tv_app_name, TextView tv_app_desc, LinearLayout ad_choices) {
        // Shows a BatMobi native ad when no Baidu ad is loaded; the first fetched ad is reused
        nativeADLayout.setVisibility(View.VISIBLE);

        if (!BaiduAdMaterialStore.getInstance().isLoaded()) {
            if (FaceBookNativeAdForMaterialStore.getInstace().isLoaded()) {

            }
            if (BatMobiMaterialStore.getInstance().isLoaded()) {
                // Only the first successful fetch is kept; while it stays null each bind tries
                // again.
                if (nativeAd == null) {
                    nativeAd = BatMobiMaterialStore.getInstance().getNextNativeAd();
                }
                if (nativeAd != null) {
                    // Fires an analytics event on every bind of the ad row, including rebinds of
                    // the same cached ad.
                    MobclickAgent.onEvent(context, "ADS_MATERIAL_STORE_BATMOBI_SHOW");
                    // RGB_565 halves bitmap memory compared with ARGB_8888, and the icon is cached
                    // both in memory and on disk.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                            .considerExifParams(true).build();
                    VideoEditorApplication.getInstance().displayImage(nativeAd.getIcon(), imageView, options);
                    // The title is built by AdUtil from the ad name, the "BM" tag and the BatMobi
                    // id turned into a string.
                    tv_app_name.setText(AdUtil.showAdNametitle(context, nativeAd.getName(), "BM", BatMobiMaterialStore.getInstance().mBatMobiID + ""));
                    tv_app_desc.setText("AD");
                    // Registers the row layout with the BatMobi native ad object for the cached
                    // ad.
                    BatMobiMaterialStore.getInstance().mBatNativeAd.registerView(nativeADLayout, nativeAd);
                } else {
                    // With no ad available the row is hidden, leaving the item layout in its slot.
                    nativeADLayout.setVisibility(View.GONE);
                }

            } else {
                // BatMobi not loaded also hides the row.
                nativeADLayout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Implemented by the host to populate the tips header each time a new one is inflated.
     */
    public interface TipsViewListener {
        public void initView(View tipsView);
    }

    /**
     * Holder filled in getView for the tips layout, with no further use in this class.
     */
    public class TipsViewHolder {
        public ViewFlipper flipper;
        public LinearLayout indicatorLayout;
    }

    /**
     * Caches the child views of an item row so recycled rows skip findViewById; it doubles as the
     * tag that marks a view as an item row.
     */
    private class ItemViewHolder {
        public TextView nameView;
        public TextView countView;
        public ImageView coverView;
        public ImageView masterMarkerView;
        public RelativeLayout rootLayout;
        public LinearLayout adChoicesLayout;
    }
}
