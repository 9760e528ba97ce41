/*
 * Lists downloadable font materials, mixed with ad rows, and drives each font's download from its
 * row. Every bind builds a fresh row view and a FontItemHolder, which also serves as the font
 * SDK's download listener. registeredHolders keeps one registered holder per font id and
 * unregisters the earlier one before a new row registers, so progress callbacks reach the row
 * bound last. The download button pauses or starts a download through FontCenter, and the holder's
 * callbacks redraw the button, state icon and progress pie. In mode 1, tapping the state icon of a
 * downloaded font loads its typeface into the application's font map and returns its key to the
 * calling activity.
 */
package com.jalvomex.editor.slideshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welriren.Ad;
import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.ads.AdUtil;
import com.jalvomex.editor.slideshow.ads.BaiduAdMaterialList;
import com.jalvomex.editor.slideshow.ads.BatMobiAdMaterialList;
import com.jalvomex.editor.slideshow.ads.FaceBookNativeAdForMaterialList;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.Md5Util;
import com.jalvomex.editor.slideshow.view.ProgressPieView;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.bean.FontStatus;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.xinmei365.fontsdk.download.DownloadInfo;
import com.xinmei365.fontsdk.download.DownloadListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.xvideo.videoeditor.database.MyFontEntity;

public class MaterialFontListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Rows in display order. The add methods append to it, and only addMaterialsAndRefresh can
     * notify the list view.
     */
    private ArrayList<Material> materials = new ArrayList<Material>();
    private FontCenter fontCenter;
    private Activity activity;
    /**
     * Native ad fetched when the first ad row is bound, then reused for every later ad row.
     */
    private Ad nativeAd = null;
    /**
     * Sets the icon for downloaded fonts: the finished icon when 0, the add icon for any other
     * value. Only mode 1 also lets a tap on that icon apply the font.
     */
    private int mode;
    /**
     * Maps a font id to the holder registered as that font's download listener, so at most one
     * holder per font is kept here.
     */
    private HashMap<String, FontItemHolder> registeredHolders = new HashMap<String, FontItemHolder>();

    /**
     * The mode is fixed for the adapter's whole life; FontCenter is taken from its shared
     * instance.
     */
    public MaterialFontListAdapter(Activity activity, int mode) {
        this.activity = activity;
        fontCenter = FontCenter.getInstance();
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Material material = materials.get(position);
        final Font font = material.getFont();
        // convertView is not reused. Every call inflates a new row and creates a new holder, so no
        // widget state carries over from another position.
        final FontItemHolder holder = new FontItemHolder();
        convertView = View.inflate(activity, R.layout.adapter_font_list_item, null);

        holder.materialItemLayout = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
        holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
        holder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
        // All state icons share this adapter's onClick, which finds the row's holder through the
        // tag set on the icon further down.
        holder.stateIcon.setOnClickListener(this);
        holder.progressView = (ProgressPieView)convertView.findViewById(R.id.progressPieView_material_item);
        holder.progressView.setShowImage(false);

        holder.adContainer = (FrameLayout)convertView.findViewById(R.id.fl_ad_material_item);
        holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
        holder.adChoices = (LinearLayout) convertView.findViewById(R.id.ad_choices);
        holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
        holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
        holder.adPaper = (TextView)convertView.findViewById(R.id.tv_ad_paper_material_item);
        holder.adAction = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);


        holder.setFont(font);

        // Ad rows, with ad type 1, hide the font layout and fill the ad container instead; no
        // download listener is added or removed for them.
        if(material.getAdType() == 1){//广告
            holder.materialItemLayout.setVisibility(View.GONE);
            bindNativeAd(holder.adContainer,holder.adCover, holder.adName,holder.adPaper,holder.adChoices);

        }else{
            holder.materialItemLayout.setVisibility(View.VISIBLE);
            holder.adContainer.setVisibility(View.GONE);
            // The preview typeface arrives asynchronously and may restyle the title after this
            // method has returned.
            loadPreviewTypeface(holder, font, holder.title);

            FontStatus fontState = font.getFontState();

            // Removes the holder registered for this font by an earlier bind before a new one is
            // added below, so old rows do not stay registered.
            FontItemHolder oldHolder = registeredHolders.remove(font.getFontIdNo());
            if (oldHolder != null) {
                FontCenter.getInstance().removeDownloadFontListener(font, oldHolder);
            }

            holder.setFont(font);

            // Downloaded fonts get no listener, so the registration removed above is not replaced
            // for them.
            if (fontState == FontStatus.LOCAL) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.VISIBLE);
                if (mode == 0) {
                    holder.stateIcon.setImageResource(com.jalvomex.editor.slideshow.R.drawable.ic_store_finish);
                } else {
                    holder.stateIcon.setImageResource(com.jalvomex.editor.slideshow.R.drawable.ic_store_add);
                }
                holder.progressView.setVisibility(View.GONE);
            } else {
                // For any other state this holder becomes the font's listener and is recorded, so
                // the next bind can unregister it.
                FontCenter.getInstance().addDownloadFontListener(font, holder);
                registeredHolders.put(font.getFontIdNo(), holder);
                // The pie starts at 0 here; the next processing callback sets the real percent.
                if (fontState == FontStatus.PREPARE || fontState == FontStatus.PROCESS) {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(0);
                } else if (fontState == FontStatus.PAUSE) {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(com.jalvomex.editor.slideshow.R.drawable.ic_store_pause);
                    holder.progressView.setVisibility(View.GONE);
                } else {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(com.jalvomex.editor.slideshow.R.drawable.ic_store_download);
                    holder.progressView.setVisibility(View.GONE);
                }
            }
            // Lets onClick recover the holder, and through it the font, from the tapped icon.
            holder.stateIcon.setTag(holder);
            // The listener keeps the state read at bind time and changes only its own copy when it
            // pauses.
            FontClickListener fontItemClickListener = new FontClickListener(holder, font, fontState);
            holder.downloadButton.setOnClickListener(fontItemClickListener);
            String fontName = font.getFontName();
            holder.title.setText("" + fontName);
        }




        return convertView;
    }

    /**
     * Appends without notifying, so the caller must call notifyDataSetChanged. A null or empty
     * list is ignored.
     */
    public void addMaterials(ArrayList<Material> materialLst) {
        if (materialLst != null && materialLst.size() > 0) {
            this.materials.addAll(materialLst);
        }
    }

    /**
     * Appends the same way, then notifies only when asked. A null or empty list changes nothing
     * and triggers no notify.
     */
    public void addMaterialsAndRefresh(ArrayList<Material> materialLst, boolean isNotifyDataSetChanged) {
        if (materialLst != null && materialLst.size() > 0) {
            this.materials.addAll(materialLst);
            Logger.logInfo("MaterialFontListAdapter", "setList() materialLst.size()" + materials.size());
            if (isNotifyDataSetChanged)
                notifyDataSetChanged();
        }
    }

    /**
     * Empties the list without notifying the view.
     */
    public void clearMaterials() {
        this.materials.clear();
    }


    /**
     * Holds the widgets of one row and the font they show. As a DownloadListener, its callbacks
     * apply the same widget layout that getView uses for each download state.
     */
    class FontItemHolder implements DownloadListener {
        public Button downloadButton;
        public FrameLayout materialItemLayout;
        public RelativeLayout adLayout;
        public FrameLayout adContainer;
        public LinearLayout adChoices;
        public ImageView adCover;
        public TextView adName;
        public TextView adPaper;
        public Button adAction;
        public ImageView stateIcon;
        public ProgressPieView progressView;
        public Font font;

        public Font getFont() {
            return font;
        }

        public void setFont(Font font) {
            this.font = font;
        }

        public TextView title;

        /**
         * A cancel leaves the row as it is.
         */
        @Override
        public void canceled(DownloadInfo downloadInfo) {

        }

        /**
         * A failure returns the row to its download layout, so the button can start the download
         * again.
         */
        @Override
        public void failed(DownloadInfo downloadInfo, int failStatus) {
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(com.jalvomex.editor.slideshow.R.drawable.ic_store_download);
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void paused(DownloadInfo downloadInfo) {
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(com.jalvomex.editor.slideshow.R.drawable.ic_store_pause);
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void prepared(DownloadInfo downloadInfo) {
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(0);
        }

        @Override
        public void processing(DownloadInfo downloadInfo) {
            // The SDK's percent goes to the pie unchanged.
            int percent = downloadInfo.getPercent();
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(percent);
        }

        /**
         * Logs two analytics events, then shows the same downloaded layout that getView uses for
         * LOCAL fonts, including the mode-dependent icon.
         */
        @Override
        public void successed(DownloadInfo downloadInfo) {
            MobclickAgent.onEvent(activity, "UBA_FONTS_DOWNLOAD_SUCCESS");
            MobclickAgent.onEvent(activity, "DOWNLOAD_MATERIAL_FONT_SUCCESS");
            downloadButton.setVisibility(View.GONE);
            stateIcon.setVisibility(View.VISIBLE);
            if (mode == 0) {
                stateIcon.setImageResource(com.jalvomex.editor.slideshow.R.drawable.ic_store_finish);
            } else {
                stateIcon.setImageResource(com.jalvomex.editor.slideshow.R.drawable.ic_store_add);
            }
            progressView.setVisibility(View.GONE);
        }

        /**
         * A waiting download looks like a prepared one: the pie is at 0 and the state icon is
         * hidden.
         */
        @Override
        public void waited(DownloadInfo downloadInfo) {
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(0);
        }

    }

    /**
     * Handles taps on state icons. The tap does nothing outside mode 1, or when the font is not
     * yet local.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_download_state_material_item:
                if (mode == 1) {
                    FontItemHolder holder = (FontItemHolder) v.getTag();
                    if (holder.getFont().getFontState() != FontStatus.LOCAL) {
                        break;
                    }
                    // Fonts are keyed by the MD5 of their local path, and the same key is sent
                    // back in the result.
                    final String key = Md5Util.md5(holder.getFont().getFontLocalPath());
                    // The typeface is loaded only when the shared map exists and lacks the key. If
                    // the callback reports a failure or a call throws, the default typeface is
                    // stored under the font's name, so a failed load still leaves an entry.
                    if (VideoEditorApplication.localFontMap != null) {
                        if (!VideoEditorApplication.localFontMap.containsKey(key)) {
                            final String fontName = holder.getFont().getFontName();
                            try {
                                holder.getFont().getTypeface(new FontTypefaceCallBack() {
                                    @Override
                                    public void onSuccess(String fontId, Typeface typeface) {
                                        MyFontEntity entity = new MyFontEntity(typeface, fontName);
                                        VideoEditorApplication.localFontMap.put(key, entity);
                                    }

                                    @Override
                                    public void onFailure(FailureInfo failureInfo) {
                                        MyFontEntity entity = new MyFontEntity(Typeface.DEFAULT, fontName);
                                        VideoEditorApplication.localFontMap.put(key, entity);
                                    }
                                });
                            } catch (Exception e) {
                                MyFontEntity entity = new MyFontEntity(Typeface.DEFAULT, fontName);
                                VideoEditorApplication.localFontMap.put(key, entity);
                                e.printStackTrace();
                            }
                        }
                    }
                    // Sends the key back with result code 12 and closes the activity. This also
                    // happens when the map is null or already held the key.
                    Intent data = new Intent();
                    data.putExtra("apply_new_material_id", Md5Util.md5(holder.getFont().getFontLocalPath()));
                    activity.setResult(12, data);
                    activity.finish();
                }
                break;
        }
    }

    /**
     * Click handler for one row's download button; it switches between pausing and starting the
     * download.
     */
    class FontClickListener implements View.OnClickListener {

        FontStatus status;
        Font font;

        FontItemHolder holder;

        public FontClickListener(FontItemHolder hold, Font font, FontStatus status) {
            this.holder = hold;
            this.font = font;
            this.status = status;
        }

        @Override
        public void onClick(View currentV) {
            // Pauses when the bind-time state was prepare or process, or when the pie is visible;
            // otherwise it starts the download with the holder as listener. For example, for a row
            // bound as PROCESS, the first tap pauses, sets status to PAUSE and hides the pie. The
            // second tap starts the download and shows the pie, and the third tap sees the pie and
            // pauses again.
            if (currentV == holder.downloadButton) {
                if (status == FontStatus.PREPARE || status == FontStatus.PROCESS
                        || holder.progressView.getVisibility() == View.VISIBLE) {//状态：暂停
                    // The status is updated so that the next tap, with the pie now hidden, goes to
                    // downloadFont.
                    fontCenter.pauseDownloadFont(font);
                    status = FontStatus.PAUSE;
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(com.jalvomex.editor.slideshow.R.drawable.ic_store_pause);
                    holder.progressView.setVisibility(View.GONE);
                } else {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(0);
                    // The holder is passed as listener, so the same row receives this download's
                    // callbacks.
                    FontCenter.getInstance().downloadFont(font, holder);

                }
            }
        }
    }


    /**
     * Loads a preview typeface for the title. Local fonts load it from the font itself; others go
     * through FontCenter. A null typeface or a failure leaves the current typeface in place.
     */
    protected void loadPreviewTypeface(final FontItemHolder holder, final Font font, final TextView textView) {
        if (font.isLocalFont()) {//get preview typeface from the local font.
            font.getPreviewTypeface(new FontTypefaceCallBack() {
                @Override
                public void onSuccess(String s, Typeface typeface) {
                    if (typeface == null) {
                        return;
                    }
                    // Applies the typeface only when the callback's id matches this font's id, so
                    // a result for another font does not restyle this title.
                    if (font.getFontIdNo().equals(s)) {
                        textView.setTypeface(typeface);
                    }
                }

                @Override
                public void onFailure(FailureInfo failureInfo) {

                }
            });
        } else {//get preview typeface through FontCenter
            FontCenter.getInstance().getPreviewTypeface(font, new FontTypefaceCallBack() {
                @Override
                public void onSuccess(String s, Typeface typeface) {
                    if (typeface == null) {
                        return;
                    }
                    textView.setTypeface(typeface);
                }

                @Override
                public void onFailure(FailureInfo failureInfo) {

                }
            });
        }
    }

    /**
     * Shows the ad container, then fills it from the fallback ad list only when the first ad list
     * checked reports nothing loaded. If the first list is loaded, the container stays visible and
     * nothing is bound to it here.
     */
    public void bindNativeAd(View rlNativeLayout,ImageView mAdCover, TextView mAdTitle, TextView mAdSocialContext, LinearLayout adChoicesViewLayout) {
        rlNativeLayout.setVisibility(View.VISIBLE);
        if (!FaceBookNativeAdForMaterialList.getInstace().isLoaded()) {
            if(BaiduAdMaterialList.getInstance().isLoaded()){
            }
            if(BatMobiAdMaterialList.getInstance().isLoaded()){
                // The ad is fetched only once and kept in nativeAd, so every ad row shows the same
                // ad.
                if(nativeAd==null)
                    nativeAd = BatMobiAdMaterialList.getInstance().getNextNativeAd();
                if(nativeAd!=null) {
                    MobclickAgent.onEvent(activity, "ADS_MATERIAL_LIST_BATMOBI_SHOW", "广告显示位置为：font");
                    // Loads the icon with memory and disk caching, RGB_565 decoding and EXIF
                    // orientation applied.
                    DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .build();
                    VideoEditorApplication.getImageLoader().displayImage(nativeAd.getIcon(), mAdCover, mOptions);
                    mAdTitle.setText(AdUtil.showAdNametitle(activity, nativeAd.getName(), "BM", BatMobiAdMaterialList.getInstance().mBatMobiID + ""));
                    mAdSocialContext.setText(nativeAd.getDescription());
                    // Registers the whole container with the fallback list's native ad object for
                    // this ad.
                    BatMobiAdMaterialList.getInstance().mBatNativeAd.registerView(rlNativeLayout, nativeAd);
                }else{
                    // With no ad to show, the container is hidden; it is also hidden when the
                    // fallback list has nothing loaded.
                    rlNativeLayout.setVisibility(View.GONE);
                }
            } else{
                rlNativeLayout.setVisibility(View.GONE);
            }
        }
    }


}
