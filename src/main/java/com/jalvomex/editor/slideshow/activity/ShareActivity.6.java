package com.jalvomex.editor.slideshow.activity;
import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.slideshow.BackgroundConfig;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.FxSoundIds;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.entity.SlideTextInfo;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Share screen shown after export; it also reports what the exported project used.
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {
    public static boolean facebookLoginPending;

    /**
     * Every MobclickAgent call in reportExport receives this, so it must be assigned before that
     * method runs.
     */
    private Context context;
    String videoPath;

    int shareType = 0;

    /**
     * Built from the application's market prefix, so it follows whatever store prefix the
     * application sets.
     */
    String facebookUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.facebook.katana";
    String meituUrl = "http://u.meitu.com/eu2e6rh";

    // 1: 快速导出, 2: 高清导出, 3: 1080P导出
    private int exportMode = 0;
    Messenger messenger = null;

    /**
     * Reports one finished export to analytics. The project arrives as the "date" intent extra; if
     * that is absent, nothing is sent. It posts many single MobclickAgent events and two parameter
     * events through AnalyticsHelper.
     */
    private void reportExport() {
        // The extra must be a MediaDatabase; any other Serializable fails the cast below.
        Serializable ds = getIntent().getSerializableExtra("date");
        if (null != ds) {
            MediaDatabase md = (MediaDatabase) ds;
            JSONObject hJsonObject = new JSONObject();
            // Only JSONException is caught here. Any other runtime exception leaves the whole
            // method, so the duration and background events below are skipped too.
            try {
                // Only single-clip projects count here, and the type is read through
                // getCurrentClip() rather than from the list.
                if (md.getClipArray().size() == 1) {
                    if (md.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {
                        MobclickAgent.onEvent(context, "OUTPUT_ONE_VIDEO_EDIT");
                    }
                }
                if (md.getFxThemeU3DEntity() != null) {
                    hJsonObject.put("是否使用主题", "是");
                    MobclickAgent.onEvent(context,
                            "OUTPUT_3DTHEME_USED");
                    int themeId = md.getFxThemeU3DEntity().fxThemeId;
                    // A non-zero value in column 1 means the event name and the label resource
                    // come from the theme table. Otherwise the event name is built from the id and
                    // the label from the material database.
                    if (ThemeManager.getThemeValueInteger(themeId,
                            1).intValue() != 0) {
                        MobclickAgent.onEvent(
                                context,
                                ThemeManager.getThemeValueString(
                                        themeId,
                                        4));
                        // 事件统计
                        hJsonObject.put(
                                "主题",
                                getString(ThemeManager
                                        .getThemeValueInteger(themeId,
                                                2)
                                        .intValue()));
                    } else {
                        MobclickAgent
                                .onEvent(context,
                                        "OUTPUT_3DTHEME_"
                                                + themeId);
                        hJsonObject
                                .put("主题",
                                        VideoEditorApplication
                                                .getInstance()
                                                .getDbManager()
                                                .materialDao
                                                .getMaterialById(themeId).materialName);
                    }
                    // Ids 0 and 1 both skip the logo checks.
                    if (md.getFxThemeU3DEntity().fxThemeId > 1) { // 当不为无主题这个时候
                        // 检测主题是否有删除前/后面的logo
                        SlideTextInfo brandLogo = null; // 首部led
                        SlideTextInfo endLogo = null;
                        // The scan stops as soon as one type-3 and one type-4 entry have both been
                        // seen.
                        for (SlideTextInfo ba : md
                                .getFxThemeU3DEntity().u3dThemeEffectArr) {
                            if (ba.type == 3) { // 首部led
                                brandLogo = ba;
                            } else if (ba.type == 4) { // 结尾led
                                endLogo = ba;
                            }
                            if (brandLogo != null
                                    && endLogo != null) {
                                break;
                            }
                        }
                        // The removal events need both a cleared flag and a matching logo entry in
                        // the theme. A theme without that logo posts nothing.
                        if (!md.getFxThemeU3DEntity().clipStartFlag) {
                            if (brandLogo != null) {
                                MobclickAgent.onEvent(
                                        context,
                                        "THEME_TITLE_REMOVE_PROLOGUE");
                            }
                        }
                        if (!md.getFxThemeU3DEntity().clipEndFlag) {
                            if (endLogo != null) {
                                MobclickAgent.onEvent(
                                        context,
                                        "THEME_TITLE_REMOVE_EPILOGUE");
                            }
                        }
                    }
                } else {
                    hJsonObject.put("是否使用主题", "否");
                }

                if (null != md.getClipArray() && md.getClipArray().size() > 0) { // 事件统计
                    ArrayList<MediaClip> list = md.getClipArray();
                    int duriaon = 0;
                    boolean sameDuration = true;
                    boolean usefilter = false;
                    boolean filterNotFit = false;

                    boolean usetransfer = false;
                    boolean usereverse = false;
                    for (int i = 0; i < list.size(); i++) {
                        // video or image
                        MediaClip tempClip = list.get(i);
                        // Only filter ids from 1 to 31 are counted. Id 0 and ids of 32 or more
                        // post no per-clip event and do not set usefilter.
                        int filterId = ThemeManager.getFilterValueInteger(
                                tempClip.fxFilterEntity.filterId, 0);
                        if (filterId < 32
                                && filterId > 0) {
                            MobclickAgent
                                    .onEvent(
                                            context,
                                            ThemeManager
                                                    .getFilterValueString(tempClip.fxFilterEntity.filterId,
                                                            4));
                            usefilter = true;
                            // 这里统计给主题的滤镜
                            if (!filterNotFit
                                    && !tempClip.fxFilterEntity.isTheme) {
                                filterNotFit = true;
                            }
                        }

                        // 事件统计 转场
                        int filterRecordTemp = ThemeManager
                                .getTransitionIndex(tempClip.fxTransEntityNew.transId);
                        // The index must fall inside transitionNames and be above 0. Slot 0 is
                        // kept for the no-transition event posted after the loop.
                        if (filterRecordTemp < EditorActivity.transitionNames.length
                                && filterRecordTemp > 0) {
                            MobclickAgent
                                    .onEvent(
                                            context,
                                            EditorActivity.transitionNames[filterRecordTemp]);
                            usetransfer = true;
                        }

                        // Equal-duration tracking looks only at image clips, and the reference
                        // value is taken only when the image is at index 0. Example: clips [video,
                        // image 3000] leave duriaon at 0, so 0 != 3000 clears sameDuration.
                        if (tempClip.mediaType == VideoEditData.IMAGE_TYPE) {
                            if (i == 0) {
                                duriaon = tempClip.duration;
                            } else {
                                if (duriaon != tempClip.duration) {
                                    sameDuration = false;
                                }
                            }
                        } else if (tempClip.isVideoReverse) {
                            usereverse = true;

                            if (tempClip.duration > 0
                                    && tempClip.duration <= 30 * 1000) {
                                MobclickAgent
                                        .onEvent(context,
                                                "OUTPUT_VIDEO_DURATION_1S_30S");
                            } else if (tempClip.duration > 30 * 1000
                                    && tempClip.duration <= 60 * 1000) {
                                MobclickAgent
                                        .onEvent(context,
                                                "OUTPUT_VIDEO_DURATION_31S_60S");
                            } else if (tempClip.duration > 60 * 1000
                                    && tempClip.duration <= 90 * 1000) {
                                MobclickAgent
                                        .onEvent(context,
                                                "OUTPUT_VIDEO_DURATION_61S_90S");
                            } else if (tempClip.duration > 90 * 1000
                                    && tempClip.duration <= 120 * 1000) {
                                MobclickAgent
                                        .onEvent(
                                                context,
                                                "OUTPUT_VIDEO_DURATION_91S_120S");
                            } else if (tempClip.duration > 120 * 1000
                                    && tempClip.duration <= 180 * 1000) {
                                MobclickAgent
                                        .onEvent(
                                                context,
                                                "OUTPUT_VIDEO_DURATION_121S_180S");
                            } else if (tempClip.duration > 180 * 1000) {
                                MobclickAgent
                                        .onEvent(context,
                                                "OUTPUT_VIDEO_DURATION_ABOVE_180S");
                            }
                        }
                    }
                    if (filterNotFit) {
                        MobclickAgent
                                .onEvent(context,
                                        "EXPORT_FILTER_THEME_EXCLUDED"); // 用了滤镜，且滤镜不是主题自带的
                    }
                    if (usereverse) {
                        MobclickAgent.onEvent(context,
                                "OUTPUT_VIDEO_WITH_REVERSE");
                    }

                    // With no image clips, sameDuration stays true and duriaon stays 0, so "时长" is
                    // written as 0.
                    if (sameDuration) {
                        hJsonObject.put("时长", duriaon);
                    }
                    if (!usefilter) {
                        hJsonObject.put("是否使用滤镜", "否");
                        // Without any filter, the event name is taken from the table entry for
                        // filter id 0.
                        MobclickAgent.onEvent(context, ThemeManager.getFilterValueString(
                                ThemeManager.getFilterId(0),
                                4));
                    } else {
                        hJsonObject.put("是否使用滤镜", "是");
                        MobclickAgent.onEvent(context,
                                "OUTPUT_VIDEO_WITH_FILTER");
                    }
                    if (!usetransfer) {
                        hJsonObject.put("是否使用转场", "否");
                        MobclickAgent.onEvent(context,
                                EditorActivity.transitionNames[0]);
                    } else {
                        hJsonObject.put("是否使用转场", "是");
                        MobclickAgent
                                .onEvent(context,
                                        "OUTPUT_VIDEO_WITH_TRANS");
                    }

                }

                // This list is the sound list, not the clip list, which was scoped to the block
                // above. It is read again in the music-count chain further down.
                ArrayList<SoundEntity> list = md.getSoundList();
                if (null != list && list.size() > 0) {
                    MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED");
                    reportExportEvent(list.get(0).local_path, "Music");
                    // A static flag, shared by every instance. It is true exactly when this export
                    // had at least one sound entry and false otherwise.
                    facebookLoginPending = true;
                    for (int i = 0; i < list.size(); i++) {
                        // Each sound entry posts its own event. A path containing the hidden app
                        // directory name counts as inside music; any other path counts as outside.
                        if (!list
                                .get(i)
                                .getLocal_path()
                                .contains(
                                        FileManager.hiddenAppDirName)) {
                            MobclickAgent
                                    .onEvent(context,
                                            "OUTPUT_MUSIC_HAS_OUTSIDE_MUSIC");
                        } else {
                            MobclickAgent
                                    .onEvent(context,
                                            "OUTPUT_MUSIC_HAS_INSIDE_MUSIC");
                        }
                    }

                } else {
                    facebookLoginPending = false;
                }

                // 事件统计
                boolean isPIP = true;
                for (MediaClip mediaClip : md.getClipArray()) {
                    // 只要出现视频
                    if (mediaClip.mediaType != VideoEditData.IMAGE_TYPE) {
                        isPIP = false;
                        break;
                    }
                }
                boolean hasVoice = false;
                boolean hasSubTitle = false;
                // fontType stays "0" when there is no text. Otherwise it is the first text's
                // font_type plus one, so font_type 2 gives "3" and OUTPUT_FONT_TYPE_3.
                String fontType = "0";
                if (null != md.getVoiceList()
                        && md.getVoiceList().size() > 0) {
                    hasVoice = true;
                }
                if ("0".equals(fontType)) {
                    if (null != md.getTextList()
                            && md.getTextList().size() > 0) {
                        hasSubTitle = true;
                        fontType = String
                                .valueOf(Integer.valueOf(md
                                        .getTextList().get(0).font_type) + 1)
                                + "";
                    }
                }

                boolean hasSubTitleEffect = false;
                int boldSetting = 0;
                int shadowSetting = 0;
                int italicSetting = 0;
                int opacitySetting = 0;
                int alignLeftSetting = 0;
                int alignMiddleSetting = 0;
                int alignRightSetting = 0;
                // Each style event below is posted at most once per export. The matching setting
                // flag turns 1 on the first text that has the style.
                if (null != md.getTextList()
                        && md.getTextList().size() > 0) {
                    for (TextEntity tet : md.getTextList()) {
                        // 判定是否使用字幕特效
                        if (!hasSubTitleEffect
                                && !TextUtils
                                .isEmpty(tet.subtitleU3dPath)) {
                            hasSubTitleEffect = true;
                            Logger.logInfo("111111", "hasSubTitleEffect");
                        }

                        if (boldSetting == 0 && tet.isBold) {
                            boldSetting = 1;
                            MobclickAgent
                                    .onEvent(context,
                                            "OUTPUT_FONT_SETTING_BOLD");
                        }

                        if (shadowSetting == 0 && tet.isShadow) {
                            shadowSetting = 1;
                            MobclickAgent
                                    .onEvent(
                                            context,
                                            "OUTPUT_FONT_SETTING_SHADOW");
                        }

                        if (italicSetting == 0 && tet.isSkew) {
                            italicSetting = 1;
                            MobclickAgent
                                    .onEvent(context,
                                            "OUTPUT_FONT_SETTING_ITALIC");
                        }

                        // Any alpha other than 255 counts as not fully opaque.
                        if (opacitySetting == 0
                                && tet.textAlpha != 255) {
                            opacitySetting = 1;
                            MobclickAgent
                                    .onEvent(
                                            context,
                                            "OUTPUT_FONT_SETTING_OPACITY_NOT_100");
                        }

                        // Alignment events fire only when a text's alignment was changed from its
                        // initial value. Values 1, 2 and 3 go to the left, middle and right
                        // events.
                        if (alignLeftSetting == 0
                                && tet.subtitleTextAlign != tet.subtitleTextAlignInit
                                && tet.subtitleTextAlign == 1) {
                            alignLeftSetting = 1;
                            MobclickAgent.onEvent(context,
                                    "OUTPUT_FONT_SETTING_LEFT");
                        }

                        if (alignMiddleSetting == 0
                                && tet.subtitleTextAlign != tet.subtitleTextAlignInit
                                && tet.subtitleTextAlign == 2) {
                            alignMiddleSetting = 1;
                            MobclickAgent.onEvent(context,
                                    "OUTPUT_FONT_SETTING_MIDDLE");
                        }

                        if (alignRightSetting == 0
                                && tet.subtitleTextAlign != tet.subtitleTextAlignInit
                                && tet.subtitleTextAlign == 3) {
                            alignRightSetting = 1;
                            MobclickAgent.onEvent(context,
                                    "OUTPUT_FONT_SETTING_RIGHT");
                        }

                    }
                }

                boolean hasFxflag = false;
                if (null != md.getFxU3DEntityList()
                        && md.getFxU3DEntityList().size() > 0) {
                    for (int i = 0; i < md.getFxU3DEntityList().size(); i++) {
                        int fxId = md.getFxU3DEntityList().get(i).fxId;
                        // Same rule as for themes: a non-zero column-1 value takes the event name
                        // from the fx table, otherwise the name is built from the id.
                        if (FxSoundIds.getFxValueInteger(
                                fxId,
                                1).intValue() != 0) {
                            MobclickAgent.onEvent(
                                    context,
                                    FxSoundIds.getFxValueString(
                                            fxId,
                                            4));
                        } else {
                            MobclickAgent
                                    .onEvent(context, "OUTPUT_3DFXSOUND_"
                                            + fxId);
                            VideoEditorApplication
                                    .getInstance()
                                    .getDbManager()
                                    .materialDao
                                    .getMaterialById(fxId);
                        }
                    }
                    // More than 10 effects also posts the count, as a string label.
                    if (md.getFxU3DEntityList().size() > 10) {
                        MobclickAgent.onEvent(context,
                                "OUTPUT_3DFXSOUND_GT_10",
                                md.getFxU3DEntityList().size() + "");
                    }
                    hasFxflag = true;
                }

                if (null != md.getDrawStickerList()
                        && md.getDrawStickerList().size() > 0) {
                    hJsonObject.put("是否使用涂鸦", "是");
                    hJsonObject.put("使用涂鸦数",
                            md.getDrawStickerList().size());
                } else {
                    hJsonObject.put("是否使用涂鸦", "否");
                }

                if (null != md.getGifStickerList()
                        && md.getGifStickerList().size() > 0) {
                    boolean localgic = false;
                    boolean hasgiphy = false;
                    int gifCount = 0;

                    // Entries with a null resName are skipped. The first entry with a name decides
                    // the flags and the loop stops there, so hasgiphy and localgic are never both
                    // set.
                    for (FxStickerEntity fse : md.getGifStickerList()) {
                        if (fse.resName == null) {
                            continue;
                        }
                        if (fse.resName.equals("UserAddOnlineGif")) {
                            hasgiphy = true;
                            gifCount ++ ;
                        } else if (fse.resName
                                .equals("UserAddLocalGif")) {
                            localgic = true;
                        }
                        // 只看第一个有名称的GIF
                        break;
                    }

                    if (hasgiphy) {
                        MobclickAgent.onEvent(context,
                                "OUTPUT_GIF_GIPHY_USED");
                        hJsonObject.put("是否使用来自GIPHY的GIF", "是");
                        if (gifCount > 10){
                            MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_GT_10");
                        } else if (gifCount > 5 && gifCount <= 10){
                            MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_GT_5_LE_10");
                        } else {
                            MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_LE_5");
                        }
                    } else {
                        hJsonObject.put("是否使用来自GIPHY的GIF", "否");
                    }
                    if (localgic) {
                        hJsonObject.put("是否使用来自本地的GIF", "是");
                        MobclickAgent.onEvent(context,
                                "OUTPUT_GIF_LOCAL_USED");
                    } else {
                        hJsonObject.put("是否使用来自本地的GIF", "否");
                    }
                }

                // 特效
                if (hasFxflag) {
                    // The effect count travels as a string label on this event.
                    hJsonObject.put("是否使用特效", "是");
                    MobclickAgent.onEvent(context,
                            "OUTPUT_3DFXSOUND_USED", ""
                                    + md.getFxU3DEntityList().size());
                } else {
                    hJsonObject.put("是否使用特效", "否");
                }

                // 是否使用字幕特效
                if (hasSubTitleEffect) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_SUBTITLE_EFFECT_USED");
                    hJsonObject.put("是否使用字幕特效", "是");
                } else {
                    hJsonObject.put("是否使用字幕特效", "否");
                }

                if (hasVoice) {
                    MobclickAgent.onEvent(context, "OUTPUT_VOICE_USED");
                    hJsonObject.put("是否使用录音", "是");
                    // The voice list is non-empty here, since hasVoice was set only in that case.
                    hJsonObject.put("使用录音个数", md.getVoiceList().size());
                } else {
                    hJsonObject.put("是否使用录音", "否");
                }

                if (hasSubTitle) {
                    MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_USED");
                    hJsonObject.put("是否使用字幕", "是");
                } else {
                    hJsonObject.put("是否使用字幕", "否");
                }

                if (isPIP) {
                    hJsonObject.put("Slideshow导出(只有图片片段)", "是");
                    MobclickAgent.onEvent(context,
                            "OUTPUT_PHOTO_MOVIE_ONLY");
                } else {
                    hJsonObject.put("Slideshow导出(只有图片片段)", "否");
                }

                MobclickAgent.onEvent(context,
                        "OUTPUT_FONT_TYPE_" + fontType);

                // Total duration is in milliseconds; 45000 lands in OUTPUT_DURATION_30S_60S. A
                // zero or negative total counts as under 10 s.
                int duration = md.getTotalDuration();
                if (duration <= 10 * 1000) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_UNDER_10S");
                } else if (duration > 10 * 1000 && duration <=
                        30 * 1000) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_10S_30S");
                } else if (duration > 30 * 1000 && duration <=
                        60 * 1000) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_30S_60S");
                } else if (duration > 60 * 1000 && duration <=
                        2 * 60 * 1000) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_60S_2MIN");
                } else if (duration > 2 * 60 * 1000 && duration <=
                        3 * 60 * 1000) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_2MIN_3MIN");
                } else if (duration > 3 * 60 * 1000 && duration <=
                        5 * 60 * 1000) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_3MIN_5MIN");
                } else {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_DURATION_5MIN_BEYOND");
                }

                if (null != list && list.size() > 0) {
                    try {
                        if (list.size() == 1) {
                            SoundEntity entity = list.get(0);

                            // A single track counts as covering the whole video when it starts
                            // within 150 ms of zero and ends within 150 ms of the total. Example:
                            // total 60000, end 59900 >= 59850 gives OUTPUT_MUSIC_SINGLE.
                            if (entity.gVideoStartTime <= 150) {
                                if (entity.gVideoEndTime >= (duration - 150)) {
                                    MobclickAgent.onEvent(context,
                                            "OUTPUT_MUSIC_SINGLE");
                                } else {
                                    MobclickAgent.onEvent(context,
                                            "OUTPUT_MUSIC_MULTI_1");
                                }
                            } else {
                                MobclickAgent.onEvent(context,
                                        "OUTPUT_MUSIC_MULTI_1");
                            }
                        } else if (list.size() == 2) {
                            MobclickAgent.onEvent(context,
                                    "OUTPUT_MUSIC_MULTI_2");
                        } else if (list.size() == 3) {
                            MobclickAgent.onEvent(context,
                                    "OUTPUT_MUSIC_MULTI_3");
                        } else if (list.size() == 4) {
                            MobclickAgent.onEvent(context,
                                    "OUTPUT_MUSIC_MULTI_4_MORE");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                for (MediaClip tempClip : md.getClipArray()) {
                    // Media type 0 is reported as Video, and every other type as Image.
                    if (tempClip.mediaType == 0) {

                        reportExportEvent(tempClip.path, "Video");

                    } else {
                        reportExportEvent(tempClip.path,
                                "Image");

                    }
                }

                // Squareness is read from the static ThemeManager output size, not from the
                // project.
                if (ThemeManager.outputWidth == ThemeManager.outputHeight) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_VIDEO_MODE_SIZE_1_1");
                }

                // With the default exportMode of 0, the "导出方式" key is left out of the payload.
                if (exportMode == 1) {
                    hJsonObject.put("导出方式", "快速导出");
                } else if (exportMode == 2) {
                    hJsonObject.put("导出方式", "高清导出");
                } else if (exportMode == 3) {
                    hJsonObject.put("导出方式", "1080P导出");
                }
                AnalyticsHelper.logEventWithParams("导出视频成功", hJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The duration payload is built outside the first try. A JSONException above therefore
            // still lets this event and the background event go out.
            JSONObject durationJsonObject = new JSONObject();
            try {
                int duration = md.getTotalDuration();

                // These buckets split 3 to 5 min into two labels, unlike the single 3MIN_5MIN
                // event above. A zero or negative total is reported as the lowest bucket.
                if (duration <= 10 * 1000) {
                    durationJsonObject.put("小于等于10s", "是");
                } else if (duration > 10 * 1000 && duration <=
                        30 * 1000) {
                    durationJsonObject.put("11s-30s", "是");
                } else if (duration > 30 * 1000 && duration <=
                        60 * 1000) {
                    durationJsonObject.put("31s-60s", "是");
                } else if (duration > 60 * 1000 && duration <=
                        2 * 60 * 1000) {
                    durationJsonObject.put("61s-2min", "是");
                } else if (duration > 2 * 60 * 1000 && duration <=
                        3 * 60 * 1000) {
                    durationJsonObject.put("2min-3min", "是");
                } else if (duration > 3 * 60 * 1000 && duration <=
                        4 * 60 * 1000) {
                    durationJsonObject.put("3min-4min", "是");
                } else if (duration > 4 * 60 * 1000 && duration <=
                        5 * 60 * 1000) {
                    durationJsonObject.put("4min-5min", "是");
                } else if (duration > 5 * 60 * 1000) {
                    durationJsonObject.put("大于5min", "是");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            AnalyticsHelper.logEventWithParams("导出成功的视频时长",
                    durationJsonObject);

            // background_color is a 1-based index into backgroundEventNames. A value of 0 or less
            // posts nothing, and the value must not exceed the array length.
            if (md.background_color > 0) {
                MobclickAgent.onEvent(context,
                        BackgroundConfig.backgroundEventNames[md.background_color - 1]);
            }

        }
    }

}
