package com.jalvomex.editor.slideshow.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.AppPreferences;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.adapter.EffectListAdapter;
import com.jalvomex.editor.slideshow.adapter.FontAdapter;
import com.jalvomex.editor.slideshow.audio.SubtitleLoader;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.materialdownload.DownloadListener;
import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadUtils;
import com.jalvomex.editor.slideshow.paintviews.ColorPickerOvalView;
import com.jalvomex.editor.slideshow.paintviews.ColorPickerSeekBar;
import com.jalvomex.editor.slideshow.media.BitmapUtils;
import com.jalvomex.editor.slideshow.service.AudioClipService;
import com.jalvomex.editor.slideshow.tool.FreePuzzleView;
import com.jalvomex.editor.slideshow.tool.TextTimelineView;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileUtil;
import hl.productor.player.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * 文件名称：ConfigTextActivity.java
 * 内容摘要：配置字幕的Activity，包括字体、色彩、字体样式等
 */
public class ConfigTextActivity extends BaseActivity implements
        DownloadListener, TextTimelineView.OnTimelineListener {

    /**
     * Static width passed to renderSubtitleBitmap when a text with effectMode 1 is rendered again.
     */
    public static int baseWidth = 0;
    public static boolean firstRun = true;

    private AudioClipService audioService;

    private ConfigTextActivity activity;
    /* 弹出界面 */
    private PopupWindow popupWindow;
    private FreePuzzleView puzzleView;
    private Button button;


    /**
     * 页面子元素
     */
    private LinearLayout colorLayout;
    private LinearLayout effectLayout;
    private RecyclerView effectRecyclerView;
    private EffectListAdapter effectAdapter;
    private LinearLayout fontLayout;
    private RecyclerView fontRecyclerView;
    private FontAdapter fontAdapter;
    private RelativeLayout styleLayout;


    /**
     * 字幕变量
     */
    private ArrayList<TextEntity> textEntities;
    private TextEntity currentText;
    // 特效字幕路径集合
    List<String> subtitlePaths;

    int pendingIndex;
    private float startTime, endTime;
    private boolean isBold, isShadow, isSkew;
    private int textAlign;
    private int alpha;
    private boolean hasChanged;
    // when set, a newly imported effect is applied right away
    private boolean isActive;
    private float offsetX, offsetY;
    private VideoPlayer player;
    private Boolean cellInited;
    private Handler handler;

    /**
     * 色彩资源
     */
    private int selectedColor;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorOvalView;
    private int defaultRadius;

    /**
     * 字体样式资源
     */
    private int fontIndex;
    private ImageView boldView;
    private ImageView skewView;
    private ImageView shadowView;
    private ImageView alignLeftView;
    private ImageView alignCenterView;
    private ImageView alignRightView;
    private SeekBar seekBar;
    private TextView alphaView;
    private DisplayMetrics displayMetrics;
    ArrayList<String> effectPaths;// 特效列表
    List<String> fontPaths;
    List<String> fontNames;
    int fixedHeight;


    /**
     * Builds the effect items and rebuilds effectPaths alongside them, so index i of the returned
     * list matches index i of effectPaths. The order is one default entry, then imported
     * materials, then 23 built-in entries. Selection by effectPaths.indexOf depends on this order
     * staying in step with the adapter.
     */
    private List<EditItem> loadEffectItems() {
        List<EditItem> subtitles = new ArrayList<EditItem>();
        effectPaths = new ArrayList<String>();
        EditItem et = new EditItem();
        et.type = SubtitleLoader.getIntValue(0, 1);
        et.name = getResources().getString(ThemeManager.getStringResId(0, 2));
        subtitles.add(et);
        effectPaths.add(SubtitleLoader.getStringValue(0, 6));

        // imported effects
        List<Material> importMaterialLs = VideoEditorApplication.getInstance().getDataManager().materialStore.getMaterialList(8);
        int size = importMaterialLs.size();

        for (int i = 0; i < size; i++) {
            Material material = importMaterialLs.get(i);
            EditItem ett = new EditItem();
            ett.id = material.getId();
            ett.type = 0;// 0 ,imported effect
            ett.path = material.getSave_path();
            // A trailing separator is added so imported paths have the same form as the one built
            // in applyNewEffectMaterial. Example: "/x/7material" becomes "/x/7material/".
            if (!ett.path.endsWith(File.separator)) {
                ett.path += File.separator;
            }
            ett.name = material.getMaterial_name();
            subtitles.add(ett);
            effectPaths.add(ett.path);
        }

        // built-in effects
        ArrayList<Material> materialLs = new ArrayList<Material>();
        for (int i = 0; i < 23; i++) {
            EditItem item = new EditItem();
            int showIndex = i + 1;
            int id = SubtitleLoader.getThemeId(showIndex);
            item.id = id;
            item.type = SubtitleLoader.getIntValue(id, 1);
            item.name = getResources().getString(SubtitleLoader.getIntValue(id, 2));
            String path = SubtitleLoader.getStringValue(id, 6);
            int state = SubtitleLoader.getIntValue(id, 5);
            // A state of 1 is cleared to 0 when config.json already exists under the path. Only
            // entries still at 1 get a draft Material of type 11.
            if (state == 1) {
                if (FileUtil.isFileExist(path + "config.json")) {
                    state = 0;
                }
            }
            if (state == 1) {
                Material materialDraft = new Material();
                materialDraft.setId(item.id);
                materialDraft.setMaterial_name(item.name);
                materialDraft.setMaterial_type(11);
                materialDraft.setMusic_id(item.musicId);
                materialLs.add(materialDraft);
                item.setMaterial(materialDraft);

            }
            item.ready = 0;
            item.state = state;
            item.path = path;
            subtitles.add(item);
            effectPaths.add(path);
        }
        // materialLs holds only the entries still at state 1. It is passed even when it is empty.
        MaterialDownloadUtils.updateMaterialStates(activity, materialLs);

        return subtitles;
    }

    /*
    import material added
    apply it
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("ConfigTextActivity", "xxw onActivityResult>> resultCode:" + resultCode);
        // This switch is on resultCode, not requestCode. Code 11 carries an int extra and code 12
        // carries a String, both under the same key. Both cases are ignored when player or data is
        // null.
        switch (resultCode) {
            case 11: {//added new effect
                if (player != null && data != null) {
                    hasChanged = true;
                    // If the extra is missing, the id defaults to 0.
                    int material_id = data.getIntExtra("apply_new_material_id", 0);
                    applyNewEffectMaterial(material_id);
                }
                break;
            }
            case 12: {
                if (player != null && data != null) {
                    hasChanged = true;
                    String fontType = data.getStringExtra("apply_new_material_id");
                    applyNewFontMaterial(fontType);
                }
                break;
            }
            default:
                break;
        }
    }

    private void applyNewEffectMaterial(final int materialId) {
        // The background thread only checks isActive. All list and view work is posted to the
        // handler. When isActive is false, nothing is applied.
        new Thread() {
            @Override
            public void run() {
                // If the activity is no longer active, the imported effect is not applied.
                if (!isActive) return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The panel may not be built yet; then the list is not reloaded.
                        if (null == effectAdapter || null == effectRecyclerView) {
                            return;
                        } else {
                            List<EditItem> subtitles = loadEffectItems();
                            effectAdapter.replaceItems(subtitles);
                            SiteInfoBean bean = VideoEditorApplication.getInstance().getDataManager().materialStore.getSiteInfo(materialId);
                            // This path must match an effectPaths entry exactly, trailing
                            // separator included, or indexOf returns -1. Example: sFilePath "/a"
                            // and materialID 7 give "/a/7material/".
                            String path = bean.sFilePath + File.separator + bean.materialID + "material" + File.separator;
                            cellInited = true;
                            if (path != null) {
                                // effectPaths was rebuilt by loadEffectItems just above, so this
                                // index refers to the items just given to the adapter.
                                effectAdapter.setSelectedPosition(effectPaths.indexOf(path));
                            } else {
                                effectAdapter.setSelectedPosition(1);
                            }

                            if (currentText != null) {
                                cellInited = true;
                                String title = currentText.title;
                                offsetX = currentText.offset_x;
                                offsetY = currentText.offset_y;
                                startTime = currentText.startTime;
                                endTime = currentText.endTime;
                                isBold = currentText.isBold;
                                isShadow = currentText.isShadow;
                                isSkew = currentText.isSkew;
                                // The alignment is taken from the entity only when it differs from
                                // its initial value. Otherwise it is 0, which shows no alignment
                                // icon as pressed.
                                if (currentText.subtitleTextAlign != currentText.subtitleTextAlignInit) {
                                    textAlign = currentText.subtitleTextAlign;
                                } else {
                                    textAlign = 0;
                                }
                                Logger.logInfo("xxw", " loadTextStyleEffectOnActivityResult textAlign: " + textAlign);

                                alpha = currentText.textAlpha;
                                // The style values are copied into the activity fields before the
                                // current text is removed. It is then re-added with the same title
                                // and the new effect.
                                removeCurrentText(false, true);
                                addTextToTimeline(false, materialId , path, title);
                            }
                        }

                    }

                });
            }

        }.start();

    }

    private void applyNewFontMaterial(final String fontType) {
        // Nothing is loaded when fontPaths is null or already holds 100 or more entries.
        if (fontPaths == null || fontPaths.size() >= 100) {
            return;
        }
        loadLocalFonts();
        // loadLocalFonts runs first. The selection is applied 500 ms later, and only if both font
        // views exist.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null == fontAdapter || null == fontRecyclerView) {
                    return;
                } else {
                    cellInited = true;
                    // The font is applied again only when the type differs from the current one.
                    if (currentText != null && fontType != currentText.font_type) {
                        currentText.font_type = fontType;
                        applyTitle(currentText.title);
                        fontAdapter.setSelectedPosition(indexOfFontPath(fontType));
                    }
                }
            }
        }, 500L);


    }

    /**
     * 函数功能：初始化调色板的面板
     *
     * @param popupLayout
     */
    private void initColorPanel(LinearLayout popupLayout) {

        colorLayout = (LinearLayout) popupLayout.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.layout_config_text_color);
        colorSeekBar = (ColorPickerSeekBar) popupLayout
                .findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.cpsb_color_picker_seekbar);
        colorOvalView = (ColorPickerOvalView) popupLayout
                .findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.color_panel);
        colorSeekBar
                .setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorSeekbarChangeListener() {

                    @Override
                    public void onTrackingStopped(SeekBar seekBar) {
                        // 存储
                        AppPreferences
                                .setFontColorProgress(activity,
                                        colorSeekBar.getProgress());

                        // The colour is applied only when tracking stops and only if it changed.
                        // With effectMode 1, the bitmap is rendered again and its path is kept in
                        // subtitlePaths. Message 13 carries effectMode as obj.
                        if (currentText != null && currentText.color != selectedColor) {
                            currentText.color = selectedColor;
                            if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getCurrentToken() != null) {
                                puzzleView.getTokenList().getCurrentToken().setColor(currentText.color);
                                puzzleView.postInvalidate();
                            }
                            if (currentText.effectMode == 1) {
                                BitmapUtils.renderSubtitleBitmap(currentText, baseWidth);
                                subtitlePaths.add(currentText.subtitleTextPath);
                            }
                            Message msg = new Message();
                            msg.obj = currentText.effectMode;
                            msg.what = 13;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onTrackingStarted(SeekBar seekBar) {

                    }

                    @Override
                    public void onColorChanged(SeekBar seekBar, int color,
                                               boolean fromUser) {
                        // Colour changes that arrive while the popup is missing or hidden leave
                        // selectedColor and the oval untouched.
                        if (popupWindow == null || (popupWindow != null && !popupWindow.isShowing())) {
                            return;
                        }
                        selectedColor = color;
                        colorOvalView.setColor(selectedColor);
                    }

                });

        // Restores the last seekbar position from preferences. The oval shows the entity's own
        // colour, not the seekbar's.
        int fontColorProgress = AppPreferences
                .getFontColorProgress(activity);
        colorSeekBar.setProgress(fontColorProgress);
        if (currentText != null) {
            colorOvalView.setColor(currentText.color);
        }

    }

    /**
     * 函数功能：初始化我的字体面板
     *
     * @param popupLayout
     */
    private void initFontPanel(LinearLayout popupLayout) {
        fontLayout = (LinearLayout) popupLayout
                .findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.layout_config_text_my_font);
        fontRecyclerView = (RecyclerView) popupLayout.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.rv_effect_text_font);
        // A horizontal staggered grid with two rows.
        fontRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer arithmetic; defaultRadius must not be -8, or the division is by zero. Example: a
        // width of 1080 with defaultRadius 0 gives 10800 / 8 - 30 = 1320.
        fontAdapter = new FontAdapter(activity, displayMetrics.widthPixels * 10 / (defaultRadius + 8) - 30, popupWindow);
        fontRecyclerView.setAdapter(fontAdapter);
    }

    /**
     * 函数功能：初始化选择特效的面板
     *
     * @param popupLayout
     */
    private void initEffectPanel(LinearLayout popupLayout) {
        effectLayout = (LinearLayout) popupLayout
                .findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.layout_config_text_effect);
        effectRecyclerView = (RecyclerView) popupLayout.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.rv_effect);
        // A horizontal staggered grid with two rows, the same as the font panel.
        effectRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        // This also fills effectPaths for the first time.
        effectAdapter = new EffectListAdapter(activity, loadEffectItems(), true,6);
        effectRecyclerView.setAdapter(effectAdapter);
    }

    /**
     * 函数功能：初始化字体样式的面板
     *
     * @param popupLayout
     */
    private void initSettingPanel(LinearLayout popupLayout) {
        styleLayout = (RelativeLayout) popupLayout
                .findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.layout_config_setting_text);
        boldView = (ImageView) popupLayout.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.iv_text_bold);
        skewView = (ImageView) popupLayout.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.iv_text_skew);
        shadowView = (ImageView) popupLayout
                .findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.iv_text_shadow);
        alignLeftView = (ImageView) popupLayout
                .findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.iv_text_align_left);
        alignCenterView = (ImageView) popupLayout
                .findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.iv_text_align_center);
        alignRightView = (ImageView) popupLayout
                .findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.iv_text_align_right);
        seekBar = (SeekBar) popupLayout.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.seekbar_text_alpha);
        alphaView = (TextView) popupLayout
                .findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.tv_text_alpha);
        boldView.setOnClickListener(new FontStyleClickListener());
        skewView.setOnClickListener(new FontStyleClickListener());
        shadowView.setOnClickListener(new FontStyleClickListener());
        alignLeftView.setOnClickListener(new FontStyleClickListener());
        alignCenterView.setOnClickListener(new FontStyleClickListener());
        alignRightView.setOnClickListener(new FontStyleClickListener());
        // The alpha range is 0 to 255, the same range stored in textAlpha.
        seekBar.setMax(255);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Opacity is applied only when the drag ends and the value changed. It follows the
                // same re-render and message 13 path as the colour panel.
                if (currentText != null && currentText.textAlpha != alpha) {
                    currentText.textAlpha = alpha;
                    if (currentText.effectMode == 1) {
                        BitmapUtils.renderSubtitleBitmap(currentText,baseWidth);
                        subtitlePaths.add(currentText.subtitleTextPath);
                    }

                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    handler.sendMessage(msg);
                    MobclickAgent.onEvent(activity,
                            "CLICK_CONFIGTEXT_FONT_SETTING_OPACITY");
                    copyTextValue(currentText);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                alpha = progress;
                // Shown as a percentage. Example: progress 128 gives round(50.2) = 50%.
                alphaView.setText(Math.round((progress / 255f) * 100)
                        + "%");

            }
        });
    }

    /**
     * Case 0 shows all three icons unpressed; 1, 2 and 3 press left, centre and right. Any other
     * value leaves the icons as they are.
     */
    private void setAlignIcons(boolean needUpdate, int subtitleTextAlign) {
        switch (subtitleTextAlign) {
            case 0: {
                alignLeftView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_left));
                alignCenterView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center));
                alignRightView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_right));
                break;
            }
            case 1: {
                alignLeftView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_left_press));
                alignRightView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_right));
                alignCenterView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center));
                break;
            }
            case 2: {
                alignLeftView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_left));
                alignCenterView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center_press));
                alignRightView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_right));
                break;
            }
            case 3: {
                alignLeftView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_left));
                alignRightView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_right_press));
                alignCenterView.setImageDrawable(getResources().getDrawable(
                        R.drawable.subtitle_btn_center));
                break;
            }
            default:
                break;
        }
    }

}
