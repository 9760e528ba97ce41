package com.jalvomex.editor.slideshow.activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.FontAdapter;
import com.jalvomex.editor.slideshow.adapter.EffectListAdapter;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.audio.SubtitleLoader;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.service.FxSoundService;
import com.jalvomex.editor.slideshow.service.VoiceClipService;
import com.jalvomex.editor.slideshow.tool.FreePuzzleView;
import com.jalvomex.editor.slideshow.tool.TextTimelineView;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.PuzzleToken;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.PopupWindowHelper;
import com.jalvomex.editor.slideshow.util.MathUtil;
import com.jalvomex.editor.slideshow.util.Md5Util;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import hl.productor.player.VideoPlayer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.MyFontEntity;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * Screen for adding and styling subtitle texts over the video timeline. It also receives material
 * download callbacks and timeline events.
 */
public class ConfigTextActivity extends com.jalvomex.editor.slideshow.activity.BaseActivity implements com.jalvomex.editor.slideshow.materialdownload.DownloadListener2, TextTimelineView.OnTimelineListener {

    /**
     * Static, so it is shared by every instance of this screen for the whole process.
     */
    public static boolean firstRun = true;
    int pendingIndex;
    private TextView timeText;
    private TextTimelineView timelineView;
    float timelinePosition;
    private TextView lengthText;
    private FreePuzzleView puzzleView;
    private AudioClipService audioService;
    private VoiceClipService voiceService;
    private FxSoundService fxSoundService;
    private ArrayList<TextEntity> textEntities;
    private VideoPlayer player;
    private Handler handler;

    private Button btnConfirm;
    private Button btnPreciseTime;
    private MediaDatabase mediaDatabase;
    private TextEntity currentText;
    private boolean isDirty;
    private ConfigTextActivity activity;
    private int selectedTab;
    private LinearLayout effectLayout;
    private LinearLayout colorLayout;
    private LinearLayout colorPanel;
    private Handler eventHandler;

    private PuzzleToken selectedToken;
    private boolean canShowPreciseTip;
    private boolean isUnderline;
    private RecyclerView fontRecyclerView;
    private Boolean cellInited;
    private boolean isBold;
    ArrayList<String> effectPaths;

    /**
     * Switches the tool panel: 0 is 3D effects, 1 is the color layout, 2 is the font panel and 3
     * is the style panel. Tabs 0 to 2 only act when isShow is true. Tab 3 always refreshes its
     * controls from currentText.
     */
    private void selectTab(int index, boolean isShow) {
        selectedTab = index;

        switch (selectedTab) {
            case 0:
                if (isShow) {
                    MobclickAgent.onEvent(activity, "SELECT_SUBTITLE_EFFECT_TAB");
                    effectLayout.setVisibility(View.VISIBLE);
                    colorLayout.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);

                    //初始化3D字幕列表
                    if(effectPaths == null || effectAdapter.getItemCount() == 0) {
                        List<EditItem> editItemList = loadEffectItems();
                        effectAdapter.replaceItems(editItemList);
                    }

                    // Select Item
                    if (currentText != null && currentText.subtitleU3dPath != null) {
                        // indexOf returns -1 when the text's effect path is not in the list. That
                        // value is passed straight to the adapter.
                        effectAdapter.setSelectedPosition(effectPaths.indexOf(currentText.subtitleU3dPath));
                    } else {
                        effectAdapter.setSelectedPosition(1);
                    }

                    effectAdapter.setOnItemClickListener(new EffectListAdapter.OnItemClickListener(){
                        @Override
                        public void onItemClick(View itemView, int position) {
                            // A running preview is stopped first so the player and audio services
                            // are paused before the text is rebuilt.
                            if (isPreviewing) {
                                isPreviewing = false;
                                if (player.isPlayingVideo()) {
                                    player.pauseVideo();
                                    pauseAllServices();
                                }
                            }

                            if (position < effectPaths.size() && player != null) {
                                isBold = false;
                                EffectListAdapter.ItemHolder holder = (EffectListAdapter.ItemHolder) itemView.getTag();
                                Object obj = holder.itemText.getTag();
                                if (obj != null) {
                                    EditItem item = (EditItem) obj;
                                    int subtitleId = item.id;

                                    // Items of type 1 are ignored here. Only other types rebuild
                                    // the text.
                                    if (item.type != 1) {
                                        // A nonzero flag means SubtitleLoader supplies its own
                                        // event name for this subtitle. Otherwise the generic
                                        // per-id name is used.
                                        if(SubtitleLoader.getSubtitleFlag(subtitleId, 1).intValue() != 0) {
                                            MobclickAgent.onEvent(activity, SubtitleLoader.getSubtitleEventName(subtitleId, 3));
                                        } else {
                                            MobclickAgent.onEvent(activity, "CLICK_3DSUBTITLE_" + item.id);
                                        }
                                        // Tapping the effect the text already uses replays that
                                        // text's time range instead of rebuilding it. The overlay
                                        // is hidden so the rendered effect shows.
                                        if (currentText != null && currentText.effectMode == 1 && currentText.subtitleU3dId == subtitleId) {
                                            isPreviewing = true;
                                            seekVideo(currentText.startTime);
                                            player.playVideo();
                                            resumeServices();
                                            puzzleView.setVisibility(View.GONE);
                                            puzzleView.setIsDrawShow(false);
                                            // The timeline takes milliseconds while startTime is
                                            // in seconds. For example, 2.5 s becomes 2500.
                                            timelineView.seekTo((int) (currentText.startTime * 1000), true);
                                            return;
                                        }

                                        cellInited = true;
                                        effectAdapter.setSelectedPosition(position);

                                        String effectPath;
                                        String strText;
                                        if (position < effectPaths.size()) {
                                            effectPath = effectPaths.get(position);
                                        } else {
                                            return;
                                        }
                                        // The style and time range are copied out before
                                        // removeCurrentText, because the new text is rebuilt from
                                        // these fields after the old one is gone.
                                        if (currentText != null) {
                                            strText = currentText.title;
                                            offsetX = currentText.offset_x;
                                            offsetY = currentText.offset_y;
                                            startTime = currentText.startTime;
                                            endTime = currentText.endTime;
                                            bold = currentText.isBold;
                                            isGlowOn = currentText.isShadow;
                                            isOutlineOn = currentText.isSkew;
                                            // Alignment carries over only if the user changed it
                                            // from its initial value. Otherwise the new effect
                                            // starts from 0.
                                            if (currentText.subtitleTextAlign != currentText.subtitleTextAlignInit) {
                                                textAlign = currentText.subtitleTextAlign;
                                            } else {
                                                textAlign = 0;
                                            }
                                            Logger.logInfo("xxw", "adapter_effectClickListener textAlign: " + textAlign);
                                            alpha = currentText.textAlpha;
                                        } else {
                                            return;
                                        }
                                        // Order matters here. Remove the old text, move player and
                                        // timeline to its start, then add the replacement at that
                                        // position.
                                        removeCurrentText(false, true);
                                        seekVideo(startTime);
                                        timelineView.seekTo((int) (startTime * 1000), true);
                                        addTextToTimeline(false, subtitleId, effectPath, strText);
                                    }
                                }
                            }
                        }
                    });

                    btnClosePopup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
            case 1:
                if (isShow) {
                    colorLayout.setVisibility(View.VISIBLE);
                    effectLayout.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);

                    btnClosePopup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
            case 2:
                if (isShow) {
                    colorLayout.setVisibility(View.GONE);
                    effectLayout.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.VISIBLE);
                    styleLayout.setVisibility(View.GONE);

                    // Fonts are scanned only the first time the panel opens, or when the adapter
                    // is empty. If font scanning is disabled, the panel opens with no list.
                    if (fontPaths == null || fontAdapter.getItemCount() == 0) {
                        if (VideoEditorApplication.isFontScanDisabled()) {
                            break;
                        }
                        loadLocalFonts();

                        fontAdapter.setOnFontSelectedListener(new FontAdapter.OnFontSelectedListener() {
                            @Override
                            public void onFontSelected(int position, String fontPath) {
                                // The "more_font" entry opens the font material category with
                                // request code 12. isLocked makes the next scan refresh the list
                                // even if no new fonts were found.
                                if (fontPath.equals("more_font")) {
                                    isLocked = true;
                                    Bundle bd = new Bundle();
                                    bd.putInt("categoryIndex", 7);
                                    bd.putString("categoryTitle", activity.getString(R.string.material_category_font));
                                    bd.putInt("category_type", 1);
                                    ActivityLauncher.openMaterialCategoryForResult(activity, bd, 12);
                                    return;
                                }

                                // A numeric path is a built-in font id. Any other value is treated
                                // as a downloaded font key. In both cases font_type is updated and
                                // the title is re-rendered.
                                if (MathUtil.isInteger(fontPath)) {
                                    fontAdapter.setSelectedPosition(position);
                                    fontIdValue = fontPath;
                                    if (position < fontNameArray.length) {
                                        MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_TYPE_" + fontNameArray[Integer.valueOf(fontPath)]);
                                    } else {
                                        MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                    }

                                    if (currentText != null && fontIdValue != currentText.font_type) {
                                        currentText.font_type = fontIdValue;
                                        applyTitle(currentText.title);
                                    }
                                } else { // download font
                                    fontAdapter.setSelectedPosition(position);
                                    fontIdValue = fontPath;
                                    MobclickAgent.onEvent(activity, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                    if (currentText != null && fontIdValue != currentText.font_type) {
                                        currentText.font_type = fontIdValue;
                                        applyTitle(currentText.title);
                                    }
                                }
                            }
                        });
                    }

                    btnClosePopup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
            case 3:
                colorLayout.setVisibility(View.GONE);
                effectLayout.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                styleLayout.setVisibility(View.VISIBLE);

                if (currentText != null) {
                    if (currentText.isBold) {
                        boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold_press));
                    } else {
                        boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    }

                    if (currentText.isSkew) {
                        italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic_press));
                    } else {
                        italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    }

                    if (currentText.isShadow) {
                        shadowButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow_press));
                    } else {
                        shadowButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    }

                    setAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);

                    alphaSeekBar.setProgress(currentText.textAlpha);
                    // textAlpha runs 0 to 255 and is shown as a percentage. For example, 128 / 255
                    // * 100 = 50.2, which rounds to 50%.
                    int percent = Math.round(currentText.textAlpha/255.0f*100);
                    alphaText.setText(percent + "%");
                } else {
                    boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    shadowButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    setAlignIcons(false, 0);

                    alphaSeekBar.setProgress(0);
                    alphaText.setText("0%");
                }
                btnClosePopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private boolean isPreviewing;
    /**
     * Starts an asynchronous scan of local fonts and, unless isLocked, a 250 ms timer. If the scan
     * has not succeeded by then, the timer builds the list from what is already known and sets
     * fontTimeoutFired. isPlaying marks that the scan reported success.
     */
    private void loadLocalFonts() {// 获取本地所有字体的字体库方法
        isPlaying = false;
        fontTimeoutFired = false;
        fontPaths = new ArrayList<>();

        FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
            @Override
            public void onSuccess(final List<Font> fontslist) {
                if (fontslist != null) {
                    isPlaying = true;
                    if(VideoEditorApplication.localFontMap == null){
                        VideoEditorApplication.localFontMap = new LinkedHashMap<>();
                    }

                    boolean hasNew = false;
                    for (int j = 0; j < fontslist.size(); j++) {
                        // Fonts are keyed by the MD5 of their local path. localFontMap is static
                        // on the application, so a font seen in an earlier scan is not loaded
                        // again.
                        final String fontKey = Md5Util.md5(fontslist.get(j).getFontLocalPath());

                        if(!VideoEditorApplication.localFontMap.containsKey(fontKey)){
                            hasNew = true;
                            final String fontName = fontslist.get(j).getFontName();
                            try {
                                // On failure or exception the entry is still stored with
                                // Typeface.DEFAULT. This way every scanned font ends up in the map
                                // exactly once.
                                fontslist.get(j).getTypeface(new FontTypefaceCallBack() {
                                    @Override
                                    public void onSuccess(String path, Typeface tf) {
                                        VideoEditorApplication.localFontMap.put(fontKey, new MyFontEntity(tf, fontName));
                                    }

                                    @Override
                                    public void onFailure(FailureInfo failureInfo) {
                                        VideoEditorApplication.localFontMap.put(fontKey, new MyFontEntity(Typeface.DEFAULT, fontName));
                                    }
                                });
                            } catch (Exception e) {
                                VideoEditorApplication.localFontMap.put(fontKey, new MyFontEntity(Typeface.DEFAULT, fontName));
                                e.printStackTrace();
                            }
                        }
                    }
                    // After the timer has already built the list, a late scan rebuilds it only
                    // when it found new fonts or a font download was requested (isLocked).
                    if(isLocked || hasNew || !fontTimeoutFired) {
                        refreshFontList();
                    }
                    // isLocked only covers one scan. Clearing it here lets the next call schedule
                    // the timeout again.
                    isLocked = false;
                }
            }

            @Override
            public void onFailure(String s) {
                // On scan failure the adapter gets whatever fontPaths holds at that moment.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fontAdapter != null && fontRecyclerView != null) {
                            fontAdapter.setFonts(fontPaths);
                            fontAdapter.setSelectedPosition(indexOfFontPath(fontIdValue));
                        }
                    }
                });
            }
        });
        if(!isLocked) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isPlaying) {
                        fontTimeoutFired = true;
                        refreshFontList();
                    }
                }
            }, 250);
        }
    }

    /**
     * Builds fontPaths in a fixed order: "more_font", then "9", then local font keys newest first,
     * then fontNames2 without its "9". For example, keys a, b, c and fontNames2 ["1", "9", "2"]
     * give ["more_font", "9", "c", "b", "a", "1", "2"].
     */
    private void refreshFontList() {

        fontNames = new ArrayList<>();
        if (VideoEditorApplication.localFontMap != null) {
            for (String key : VideoEditorApplication.localFontMap.keySet()) {
                fontNames.add(key);
            }

            // localFontMap is a LinkedHashMap filled in insertion order. Reversing puts the most
            // recently added fonts first.
            Collections.reverse(fontNames);
        }

        fontPaths.add("more_font");
        fontPaths.add("9");
        fontPaths.addAll(fontNames);
        for(int i = 0; i < fontNames2.size(); i++) {
            if (!fontNames2.get(i).equals("9")) { // "9" was already added above
                fontPaths.add(fontNames2.get(i));
            }
        }

        // Adapter updates are posted to handler so they run on its looper, not on the thread of
        // the scan callback or timer. The null checks cover a panel whose views were never set up.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fontAdapter != null && fontRecyclerView != null) {
                    fontAdapter.setFonts(fontPaths);
                    fontAdapter.setSelectedPosition(indexOfFontPath(fontIdValue));
                }
            }
        });
    }

    private RelativeLayout styleLayout;
    private SeekBar alphaSeekBar;
    private TextView alphaText;

    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView shadowButton;

    private List<String> fontNames;
    List<String> fontNames2;
    List<String> fontPaths;

    private Button btnClosePopup;
    private PopupWindow popupWindow;
    private EffectListAdapter effectAdapter;
    private FontAdapter fontAdapter;

    /**
     * isUnderline limits scheduling to once per activity instance, and only if AppPrefs still
     * allows the tip. The conditions are checked again when the delay ends, since the screen may
     * be finishing or the tip no longer wanted by then.
     */
    private void showPreciseTimeTip() {
        if(!isUnderline) {
            isUnderline = true;
            if(AppPrefs.shouldShowClickFastSettingTip(this)) {
                int delayTime = getResources().getInteger(R.integer.popup_delay_time);
                eventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing() && canShowPreciseTip) {
                            PopupWindowHelper.showBottom(ConfigTextActivity.this, btnPreciseTime, R.string.set_precise_time, 0, 5, 3, null);
                        }
                    }
                }, delayTime);
            }
        }
    }

    /**
     * Copies the style values of the given text into the current settings.
     * @param text1
     */
    private void copyTextValue(TextEntity text1){
        if(text1 != null) {
            this.offsetX = text1.offset_x;
            this.offsetY = text1.offset_y;
            this.fontIdValue = text1.font_type;
            this.fontId = text1.color;
            // Size is copied only from plain texts (effectMode 0). For effect texts, textSize
            // keeps its previous value.
            if (text1.effectMode == 0) {
                this.textSize = text1.size;
            }
            this.selectedFontName = text1.subtitleU3dPath;
            this.colorIndex = text1.TextId;
            this.bold = text1.isBold;
            this.isOutlineOn = text1.isSkew;
            this.isGlowOn = text1.isShadow;
            this.alpha = text1.textAlpha;
            // Same rule as for effect changes: a non-default alignment is kept, otherwise 0.
            if (text1.subtitleTextAlign != text1.subtitleTextAlignInit) {
                textAlign = text1.subtitleTextAlign;
            } else {
                textAlign = 0;
            }
            Logger.logInfo("xxw", " copyTextValue textAlign: " + textAlign);
        }
    }

    private int fontId;
    private float offsetX;
    private float offsetY;
    private String fontIdValue;
    private float textSize;
    private String selectedFontName;
    private int colorIndex;
    private boolean bold;
    private boolean isOutlineOn;
    private boolean isGlowOn;
    private int alpha;
    private int textAlign;

    private int fontIndex;
    private String[] fontNameArray;

    private boolean isLocked;

    private boolean isPlaying;
    private boolean fontTimeoutFired;

    private float startTime;
    private float endTime;

    private Handler downloadHandler;

    @Override
    public void onStart2(Object flag) {
        SiteInfoBean bean = (SiteInfoBean) flag;
        if (null != bean) {
            int size = bean.getProgress();
            int process = size / 10;// 这里控制下载的进度
            Message message = downloadHandler.obtainMessage();
            message.getData().putInt("materialID", Integer.parseInt(bean.materialID));
            message.getData().putInt("process", process);
            message.what = 5;
            downloadHandler.sendMessage(message);
        }
    }

    @Override
    public synchronized void onError2(Exception ex, String msg, Object flag) {
        SiteInfoBean bean = (SiteInfoBean) flag;
        if (null != bean) {
            bean.state = 6;
            Bundle bd = new Bundle();
            bd.putString("msg", msg);
            bd.putSerializable("item", bean);
            Message message = Message.obtain();
            message.setData(bd);
            message.what = 3;
            downloadHandler.sendMessage(message);
        }
    }

    @Override
    public void onFinish(Object flag) {
        SiteInfoBean bean = (SiteInfoBean) flag;
        bean.downloadLength = 0;
        Bundle bd = new Bundle();
        bd.putInt("materialID", Integer.parseInt(bean.materialID));
        Message message = Message.obtain();
        message.setData(bd);
        message.what = 4;
        downloadHandler.sendMessage(message);
    }
}
