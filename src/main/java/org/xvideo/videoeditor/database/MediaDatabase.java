package org.xvideo.videoeditor.database;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.jalvomex.editor.slideshow.bean.MediaClipBean;
import com.jalvomex.editor.slideshow.common.text.measure.TextMeasurer;
import com.jalvomex.editor.slideshow.entity.FxU3DEntity;
import com.jalvomex.editor.slideshow.entity.FxSoundEntity;
import com.jalvomex.editor.slideshow.entity.SlideTextInfo;
import com.jalvomex.editor.slideshow.entity.ThemeEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A project: its clips in playing order and what lies over them (texts, stickers, GIFs, drawings,
 * effects, music, voices), with the theme and the output settings. Every screen hands it on as
 * the "serializableImgData" extra; drafts keep it on disk.
 */
public class MediaDatabase implements SerializeEditData {
    private static final long serialVersionUID = 1L;

    /** How long a picture clip plays when added, ms. */
    public static final int IMAGE_DEFAULT_DURATION = 4000;
    /** Most clips a project holds. */
    public static final int MAX_CLIP_COUNT = 100;
    /** Largest video the renderer takes (long side x short side, 4K). */
    public static final int MAX_VIDEO_LONG_SIDE = 3840;
    public static final int MAX_VIDEO_SHORT_SIDE = 2176;
    /** Largest video without the pro version (1080p). */
    public static final int FREE_VIDEO_LONG_SIDE = 2176;
    public static final int FREE_VIDEO_SHORT_SIDE = 1088;
    /** Least room (ms) a new text, sticker, effect or voice needs on the timeline. */
    public static final int MIN_ITEM_DURATION = 500;

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "webp", "gif"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "m4v", "mov", "mkv", "avi", "webm", "ts", "mpg", "mpeg", "flv", "wmv"};

    public String projectPath;
    public String projectName;
    public String load_type;

    private ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
    private int currentClipIndex = 0;
    private ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
    private ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> gifStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> drawStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> waterMarkStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxU3DEntity> fxU3DEntityList = new ArrayList<FxU3DEntity>();
    private ArrayList<SoundEntity> soundList = new ArrayList<SoundEntity>();
    private ArrayList<SoundEntity> voiceList = new ArrayList<SoundEntity>();
    private ThemeEntity fxThemeU3DEntity;
    public FxTitleEntity titleEntity;
    public String themeTitle;
    public String themeTail;

    public int textCount;
    public int textSort;
    public int stickerCount;
    public int fxCount;
    public int fxSort;

    private int fxCurrentValues = -1;
    private int trCurrentValues = -1;
    private int filterMode;

    public int videoMode = -1;
    public int outputWidth;
    public int outputHeight;
    /** Volume of the music, 0-1. */
    public float f_music = 1.0f;
    public int background_color;
    public int durationBatchType;
    public boolean squareModeEnabled;
    public boolean isVideosMute;
    public boolean isVideosMuteExceptSoundArea;
    public boolean isVideosMuteAdjustVolume;
    public boolean isCameraAudio;
    public boolean isEditorClip;
    public boolean isExecution;
    public boolean isDraft;
    public boolean isComplete;
    public boolean isUpDurtion;
    public boolean isSWEncodeMode;
    public boolean isSWDecodeMode;
    /** 0 until the first export of this project ends: then 1 when it finished, -1 when cancelled. */
    public int isDraftExportSuccessful;

    public MediaDatabase(String projectPath, String projectName) {
        this.projectPath = projectPath;
        this.projectName = projectName;
    }

    // ---- clips ----

    public ArrayList<MediaClip> getClipArray() {
        return clipArray;
    }

    public void setClipArray(ArrayList<MediaClip> clips) {
        clipArray = clips;
        updateIndex();
    }

    public MediaClip getClip(int index) {
        if (index < 0 || index >= clipArray.size()) {
            return null;
        }
        return clipArray.get(index);
    }

    public MediaClip getCurrentClip() {
        return getClip(currentClipIndex);
    }

    public void setCurrentClip(int index) {
        currentClipIndex = index;
    }

    /** Numbers the clips by their place in the project. */
    public void updateIndex() {
        for (int i = 0; i < clipArray.size(); i++) {
            clipArray.get(i).index = i;
        }
    }

    public int addClip(String path) {
        return addClip(path, "image/video", false);
    }

    public int addClip(String path, int clipType) {
        return addClip(path, clipArray.size(), clipType);
    }

    public int addClip(String path, int position, int clipType) {
        MediaClip clip = new MediaClip();
        int result = readClip(clip, path, "image/video", false);
        if (result == 0) {
            clip.clipType = clipType;
            insertClip(clip, position);
        }
        return result;
    }

    /**
     * Adds a clip at the end. Result: 0 added, 1 the video is too big, 2 the file can't be read or
     * is no picture or video, 3 the video's length can't be read, 4 the project is full, 5 the
     * file is not of the kind loadType ("image", "video" or "image/video") asks for, 6 a video
     * above 1080p while check4K is set and the app is not the pro version.
     */
    public int addClip(String path, String loadType, boolean check4K) {
        MediaClip clip = new MediaClip();
        int result = readClip(clip, path, loadType, check4K);
        if (result == 0) {
            insertClip(clip, clipArray.size());
        }
        return result;
    }

    /** Adds a clip at the end and returns it, or null when it can't be added. */
    public MediaClip addClipEntity(String path) {
        MediaClip clip = new MediaClip();
        if (readClip(clip, path, "image/video", false) != 0) {
            return null;
        }
        insertClip(clip, clipArray.size());
        return clip;
    }

    private void insertClip(MediaClip clip, int position) {
        if (position < 0 || position > clipArray.size()) {
            position = clipArray.size();
        }
        clipArray.add(position, clip);
        updateIndex();
    }

    private int readClip(MediaClip clip, String path, String loadType, boolean check4K) {
        if (path == null || !new File(path).isFile()) {
            return 2;
        }
        if (clipArray.size() >= MAX_CLIP_COUNT) {
            return 4;
        }
        String ext = "";
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            ext = path.substring(dot + 1).toLowerCase(Locale.US);
        }
        clip.path = path;
        if (contains(IMAGE_EXTENSIONS, ext)) {
            if ("video".equals(loadType)) {
                return 5;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            clip.mediaType = VideoEditData.IMAGE_TYPE;
            clip.video_w_real = Math.max(options.outWidth, 0);
            clip.video_h_real = Math.max(options.outHeight, 0);
            clip.duration = IMAGE_DEFAULT_DURATION;
            return 0;
        }
        if (!contains(VIDEO_EXTENSIONS, ext)) {
            return 2;
        }
        if ("image".equals(loadType)) {
            return 5;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            clip.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            clip.video_w_real = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            clip.video_h_real = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            clip.video_rotate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            return 2;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (clip.duration <= 0) {
            return 3;
        }
        int longSide = Math.max(clip.video_w_real, clip.video_h_real);
        int shortSide = Math.min(clip.video_w_real, clip.video_h_real);
        if (longSide > MAX_VIDEO_LONG_SIDE || shortSide > MAX_VIDEO_SHORT_SIDE) {
            return 1;
        }
        if (check4K && (longSide > FREE_VIDEO_LONG_SIDE || shortSide > FREE_VIDEO_SHORT_SIDE)
                && !com.jalvomex.editor.slideshow.VideoEditorApplication.isProVersion()) {
            return 6;
        }
        clip.mediaType = VideoEditData.VIDEO_TYPE;
        clip.startTime = 0;
        clip.endTime = clip.duration;
        return 0;
    }

    private static boolean contains(String[] list, String value) {
        for (String s : list) {
            if (s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Number of clips of the kind given ("image", "video" or "image/video"), append clips aside. */
    public int getClipsSize(String type) {
        int count = 0;
        for (MediaClip clip : clipArray) {
            if (clip.isAppendClip) {
                continue;
            }
            if ("image/video".equals(type)
                    || ("image".equals(type) && clip.mediaType == VideoEditData.IMAGE_TYPE)
                    || ("video".equals(type) && clip.mediaType == VideoEditData.VIDEO_TYPE)) {
                count++;
            }
        }
        return count;
    }

    public boolean hasPicture() {
        return getClipsSize("image") > 0;
    }

    /** The project has music or voices. */
    public boolean hasAudio() {
        return soundList.size() > 0 || voiceList.size() > 0;
    }

    /** Length of the project, ms: every clip's played part, end to end. */
    public int getTotalDuration() {
        int total = 0;
        for (MediaClip clip : clipArray) {
            total += clip.getClipDuration();
        }
        return total;
    }

    /** Same as {@link #getTotalDuration()}. */
    public int getClipsTotalDuration() {
        return getTotalDuration();
    }

    /** Time the transitions out of picture clips add, ms. */
    public int getTotalTransDuration() {
        int total = 0;
        for (MediaClip clip : clipArray) {
            FxTransEntityNew trans = clip.fxTransEntityNew;
            if (clip.mediaType == VideoEditData.IMAGE_TYPE && trans != null
                    && (trans.transId > 0 || (trans.effectMode == 1 && trans.effectPath != null && trans.effectPath.length() > 0))) {
                total += (int) (trans.duration * 1000);
            }
        }
        return total;
    }

    /**
     * The shape of the clips and their sizes: {type, ArrayList of MediaClipBean, mixed}. The type
     * is 1 when all clips whose size is known are tall, 2 when all are wide, 3 when all are square,
     * and 0 when shapes are mixed or no size is known; mixed tells whether shapes are mixed.
     */
    public Object[] getClipType() {
        ArrayList<MediaClipBean> beans = new ArrayList<MediaClipBean>();
        int wide = 0, tall = 0, square = 0;
        for (MediaClip clip : clipArray) {
            if (clip.isAppendClip) {
                continue;
            }
            MediaClipBean bean = new MediaClipBean();
            bean.mediaType = clip.mediaType;
            bean.width = clip.getWidthReal();
            bean.height = clip.getHeightReal();
            bean.rotation = clip.video_rotate;
            if (bean.width > 0 && bean.height > 0) {
                if (bean.width > bean.height) {
                    wide++;
                    bean.orientationType = 2;
                } else if (bean.width < bean.height) {
                    tall++;
                    bean.orientationType = 1;
                } else {
                    square++;
                    bean.orientationType = 3;
                }
            }
            beans.add(bean);
        }
        int kinds = (wide > 0 ? 1 : 0) + (tall > 0 ? 1 : 0) + (square > 0 ? 1 : 0);
        int type = 0;
        if (kinds == 1) {
            type = tall > 0 ? 1 : (wide > 0 ? 2 : 3);
        }
        return new Object[]{type, beans, kinds > 1};
    }

    /**
     * What the first clip needs before export: -1 when it is a video that can be copied as it is
     * (the project is that one video, untouched), 0 otherwise.
     */
    public int getConvertType() {
        if (getClipsSize("image/video") == 1 && clipArray.size() == 1) {
            MediaClip clip = clipArray.get(0);
            if (clip.mediaType == VideoEditData.VIDEO_TYPE && textList.isEmpty() && stickerList.isEmpty()
                    && gifStickerList.isEmpty() && drawStickerList.isEmpty() && fxU3DEntityList.isEmpty()
                    && soundList.isEmpty() && voiceList.isEmpty() && clip.getTrimStartTime() == 0
                    && clip.getTrimEndTime() >= clip.duration
                    && (fxThemeU3DEntity == null || fxThemeU3DEntity.fxThemeId <= 0)) {
                return -1;
            }
        }
        return 0;
    }

    /** 1 when every clip is a video (the output keeps the videos' own quality), 0 otherwise. */
    public int getOutputQuality() {
        return (clipArray.size() > 0 && getClipsSize("video") == getClipsSize("image/video")) ? 1 : 0;
    }

    /** Drops the zoom the theme put on the clips (the clips go back to their own size). */
    public void clearClipZoomValue() {
        for (MediaClip clip : clipArray) {
            clip.rotate_changed = false;
            clip.lastRotation = 0;
        }
    }

    // ---- theme ----

    public ThemeEntity getFxThemeU3DEntity() {
        return fxThemeU3DEntity;
    }

    public void setThemeU3dEntity(ThemeEntity theme) {
        fxThemeU3DEntity = theme;
    }

    /**
     * Gets the project ready for a theme (null: none): with clearOld the filters the last theme
     * set on the clips are dropped; the theme's background colour applies.
     */
    public void initThemeU3D(ThemeEntity theme, boolean clearOld, boolean imageMode, boolean keepTitle) {
        if (clearOld) {
            for (MediaClip clip : clipArray) {
                if (clip.fxFilterEntity != null && clip.fxFilterEntity.isTheme) {
                    clip.fxFilterEntity = null;
                }
            }
        }
        if (!keepTitle) {
            titleEntity = null;
        }
        if (theme != null) {
            background_color = theme.backgroundColor;
        }
        fxThemeU3DEntity = theme;
    }

    /** A new project's settings: its video mode, load type and the plain fade theme when asked. */
    public void addThemeDefault(boolean fadeTheme, int videoMode, String loadType) {
        this.videoMode = videoMode;
        this.load_type = loadType;
        ThemeEntity theme = new ThemeEntity();
        theme.fxThemeId = fadeTheme ? 1 : 0;
        fxThemeU3DEntity = theme;
    }

    /**
     * Lays the theme's title and ending as clips of their own at the start and the end of the
     * project, as its clipStartFlag and clipEndFlag ask: a picture clip of the text's picture.
     * Append clips there before are taken away first.
     */
    public void initThemeU3DClipTitle(ThemeEntity theme, boolean textChanged) {
        if (!clipArray.isEmpty() && clipArray.get(clipArray.size() - 1).isAppendClip) {
            clipArray.remove(clipArray.size() - 1);
        }
        if (!clipArray.isEmpty() && clipArray.get(0).isAppendClip) {
            clipArray.remove(0);
        }
        if (theme != null) {
            for (SlideTextInfo text : theme.u3dThemeEffectArr) {
                if (text.textPath == null) {
                    continue;
                }
                if (text.type == 3 && theme.clipStartFlag) {
                    clipArray.add(0, newAppendClip(text.textPath));
                } else if (text.type == 4 && theme.clipEndFlag) {
                    clipArray.add(newAppendClip(text.textPath));
                }
            }
        }
        updateIndex();
    }

    private static MediaClip newAppendClip(String path) {
        MediaClip clip = new MediaClip(path, null);
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.isAppendClip = true;
        clip.duration = IMAGE_DEFAULT_DURATION;
        return clip;
    }

    public void setOutputWidthHeight(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public FxTitleEntity getTitleEntity() {
        return titleEntity;
    }

    /** Whether the theme has pictures for the given shape (3: square). */
    public boolean getIsThemeSupportSize(int shape) {
        if (fxThemeU3DEntity == null || fxThemeU3DEntity.fxThemeId <= 1 || fxThemeU3DEntity.u3dThemePath == null) {
            return true;
        }
        String dir = fxThemeU3DEntity.u3dThemePath;
        if (shape == 3) {
            return new File(dir + "1").exists() || new File(dir + "square").exists();
        }
        return true;
    }

    // ---- filters and transitions ----

    public int getFX_CURRENT_VALUES() {
        return fxCurrentValues;
    }

    public void setFX_CURRENT_VALUES(int value) {
        fxCurrentValues = value;
    }

    public int getTR_CURRENT_VALUES() {
        return trCurrentValues;
    }

    public void setTR_CURRENT_VALUES(int value) {
        trCurrentValues = value;
    }

    public void setmFilterMode(int mode) {
        filterMode = mode;
    }

    // ---- texts ----

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public void setTextList(ArrayList<TextEntity> list) {
        textList = list;
    }

    /**
     * Adds a text over startTime..endTime (seconds) with the next id and the top place, centred at
     * offsetX, offsetY of a viewWidth x viewHeight view whose top left is viewX, viewY, sized as its
     * title measures at that size and font, with a matrix for its place on the view; null when the
     * range is empty.
     */
    public TextEntity addText(int effectMode, String title, float size, int color, float offsetX, float offsetY,
                              float rotation, float startTime, float endTime, String fontType, float viewX,
                              float viewY, int viewWidth, int viewHeight, boolean bold, boolean skew,
                              boolean shadow, int alpha, int textAlign) {
        if (endTime <= startTime) {
            return null;
        }
        TextEntity text = new TextEntity();
        text.TextId = textCount;
        text.id = String.valueOf(textCount);
        text.sort = textSort;
        textCount++;
        textSort++;
        text.effectMode = effectMode;
        text.title = title;
        text.size = size;
        text.color = color;
        text.offset_x = offsetX;
        text.offset_y = offsetY;
        text.rotate_init = rotation;
        text.startTime = startTime;
        text.endTime = endTime;
        text.gVideoStartTime = (int) (startTime * 1000);
        text.gVideoEndTime = (int) (endTime * 1000);
        text.font_type = fontType;
        int[] measured = TextMeasurer.measureText(title, size, fontType);
        text.text_width = measured[0];
        text.text_height = measured[1];
        text.matrix_value = new float[9];
        text.textModifyViewWidth = viewWidth;
        text.textModifyViewHeight = viewHeight;
        text.isBold = bold;
        text.isSkew = skew;
        text.isShadow = shadow;
        text.textAlpha = alpha;
        text.subtitleTextAlign = textAlign;
        text.subtitleTextAlignInit = textAlign;
        textList.add(text);
        return text;
    }

    public void updateText(TextEntity text) {
        int i = indexOf(textList, text);
        if (i >= 0) {
            textList.set(i, text);
        } else {
            textList.add(text);
        }
    }

    public boolean deleteText(TextEntity text) {
        return textList.remove(text);
    }

    /** Brings a text to the top of those on screen. */
    public void updateTextSort(TextEntity text) {
        text.sort = ++textSort;
    }

    /** The top text shown at time (seconds), or null. */
    public TextEntity findTextByTime(float time) {
        TextEntity found = null;
        for (TextEntity text : textList) {
            if (time >= text.startTime && time < text.endTime && (found == null || text.sort > found.sort)) {
                found = text;
            }
        }
        return found;
    }

    // ---- stickers, GIFs, drawings, watermarks ----

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public void setStickerList(ArrayList<FxStickerEntity> list) {
        stickerList = list;
    }

    public ArrayList<FxStickerEntity> getGifStickerList() {
        return gifStickerList;
    }

    public void setGifStickerList(ArrayList<FxStickerEntity> list) {
        gifStickerList = list;
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public void setDrawStickerList(ArrayList<FxStickerEntity> list) {
        drawStickerList = list;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    /** Removes the watermark sticker(s) made from the given resource name. */
    public void deleteWaterMarkSticker(String resName) {
        for (int i = waterMarkStickerList.size() - 1; i >= 0; i--) {
            String name = waterMarkStickerList.get(i).resName;
            if (name == null ? resName == null : name.equals(resName)) {
                waterMarkStickerList.remove(i);
            }
        }
    }

    public FxStickerEntity addSticker(String path, int resId, String resName, float startTime, float endTime,
                                      int posX, int posY, float width, float height, int rotation, int[] border,
                                      float viewX, float viewY, int viewWidth, int viewHeight) {
        FxStickerEntity sticker = newSticker(path, resId, resName, startTime, endTime, posX, posY, width, height,
                rotation, border, viewX, viewY, viewWidth, viewHeight);
        if (sticker != null) {
            stickerList.add(sticker);
        }
        return sticker;
    }

    public FxStickerEntity addGifSticker(String path, int resId, String resName, float startTime, float endTime,
                                         int posX, int posY, float width, float height, int rotation, int[] border,
                                         float viewX, float viewY, int viewWidth, int viewHeight) {
        FxStickerEntity sticker = newSticker(path, resId, resName, startTime, endTime, posX, posY, width, height,
                rotation, border, viewX, viewY, viewWidth, viewHeight);
        if (sticker != null) {
            gifStickerList.add(sticker);
        }
        return sticker;
    }

    /**
     * A sticker over startTime..endTime (seconds) with the next id and the top place, centred at
     * posX, posY of a viewWidth x viewHeight view whose top left is viewX, viewY.
     */
    private FxStickerEntity newSticker(String path, int resId, String resName, float startTime, float endTime,
                                       int posX, int posY, float width, float height, int rotation, int[] border,
                                       float viewX, float viewY, int viewWidth, int viewHeight) {
        if (endTime <= startTime) {
            return null;
        }
        FxStickerEntity sticker = new FxStickerEntity();
        sticker.id = ++stickerCount;
        sticker.sort = sticker.id;
        sticker.path = path;
        sticker.resId = resId;
        sticker.resName = resName;
        sticker.startTime = startTime;
        sticker.endTime = endTime;
        sticker.gVideoStartTime = (int) (startTime * 1000);
        sticker.gVideoEndTime = (int) (endTime * 1000);
        sticker.stickerPosX = posX;
        sticker.stickerPosY = posY;
        sticker.stickerWidth = width;
        sticker.stickerHeight = height;
        sticker.stickerInitWidth = width;
        sticker.stickerInitHeight = height;
        sticker.stickerRotation = rotation;
        sticker.stickerInitRotation = rotation;
        sticker.border = border;
        sticker.stickerViewX = viewX;
        sticker.stickerViewY = viewY;
        sticker.stickerModifyViewWidth = viewWidth;
        sticker.stickerModifyViewHeight = viewHeight;
        return sticker;
    }

    public FxStickerEntity addDrawSticker(String path, int resId, String resName, float startTime, float endTime,
                                          int posX, int posY, float width, float height, int rotation, int[] border,
                                          float viewX, float viewY, int viewWidth, int viewHeight) {
        FxStickerEntity sticker = newSticker(path, resId, resName, startTime, endTime, posX, posY, width, height,
                rotation, border, viewX, viewY, viewWidth, viewHeight);
        if (sticker != null) {
            drawStickerList.add(sticker);
        }
        return sticker;
    }

    /** Adds the watermark, shown from startTime to endTime (seconds). */
    public FxStickerEntity addWaterMarkSticker(String path, int resId, String resName, int startTime, float endTime,
                                               int posX, int posY, int width, int height, int rotation, int[] border,
                                               float viewX, float viewY, int viewWidth, int viewHeight) {
        FxStickerEntity sticker = newSticker(path, resId, resName, startTime, endTime, posX, posY, width, height,
                rotation, border, viewX, viewY, viewWidth, viewHeight);
        if (sticker != null) {
            waterMarkStickerList.add(sticker);
        }
        return sticker;
    }

    public void updateStickerEntity(FxStickerEntity sticker) {
        replace(stickerList, sticker);
    }

    public void updateGifStickerEntity(FxStickerEntity sticker) {
        replace(gifStickerList, sticker);
    }

    public void updateDrawStickerEntity(FxStickerEntity sticker) {
        replace(drawStickerList, sticker);
    }

    public void updateStickerSort(FxStickerEntity sticker) {
        sticker.sort = ++stickerCount;
    }

    public void updateGifStickerSort(FxStickerEntity sticker) {
        sticker.sort = ++stickerCount;
    }

    public void updateDrawStickerSort(FxStickerEntity sticker) {
        sticker.sort = ++stickerCount;
    }

    public boolean deleteSticker(FxStickerEntity sticker) {
        return stickerList.remove(sticker);
    }

    public boolean deleteGifSticker(FxStickerEntity sticker) {
        return gifStickerList.remove(sticker);
    }

    public boolean deleteDrawSticker(FxStickerEntity sticker) {
        return drawStickerList.remove(sticker);
    }

    private static void replace(ArrayList<FxStickerEntity> list, FxStickerEntity sticker) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == sticker || list.get(i).id == sticker.id) {
                list.set(i, sticker);
                return;
            }
        }
        list.add(sticker);
    }

    private static <T> int indexOf(ArrayList<T> list, T item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** Whether a new text or sticker fits: at least MIN_ITEM_DURATION ms left after msec. */
    public boolean requestMultipleSpace(int msec, int totalMsec) {
        return totalMsec - msec >= MIN_ITEM_DURATION;
    }

    // ---- effects ----

    public ArrayList<FxU3DEntity> getFxU3DEntityList() {
        return fxU3DEntityList;
    }

    public void setFxU3DEntityList(ArrayList<FxU3DEntity> list) {
        fxU3DEntityList = list;
    }

    public void addFxU3DEntity(FxU3DEntity fx) {
        fx.id = ++fxCount;
        fxU3DEntityList.add(fx);
    }

    public void updateFxSort(FxU3DEntity fx) {
        fx.sort = ++fxSort;
    }

    /** The top effect shown at time (seconds), or null. */
    public FxU3DEntity findFxCell(float time) {
        FxU3DEntity found = null;
        for (FxU3DEntity fx : fxU3DEntityList) {
            if (time >= fx.startTime && time < fx.endTime && (found == null || fx.sort > found.sort)) {
                found = fx;
            }
        }
        return found;
    }

    public boolean requestFxU3DSpace(int msec, int totalMsec) {
        return totalMsec - msec >= MIN_ITEM_DURATION;
    }

    /** The sounds of all effects, each placed on the project's time. */
    public ArrayList<FxSoundEntity> getFxSoundEntityList() {
        ArrayList<FxSoundEntity> list = new ArrayList<FxSoundEntity>();
        for (FxU3DEntity fx : fxU3DEntityList) {
            if (fx.u3dFxSoundArr != null) {
                list.addAll(fx.u3dFxSoundArr);
            }
        }
        return list;
    }

    // ---- music and voices ----

    public ArrayList<SoundEntity> getSoundList() {
        return soundList;
    }

    public void setSoundList(ArrayList<SoundEntity> list) {
        soundList = list;
    }

    public ArrayList<SoundEntity> getVoiceList() {
        return voiceList;
    }

    public void setVoiceList(ArrayList<SoundEntity> list) {
        voiceList = list;
    }

    /** Adds a music track, keeping the tracks in order of their start on the project. */
    public void addSoundEntity(SoundEntity sound) {
        insertByStart(soundList, sound);
    }

    /** Adds a voice, keeping the voices in order of their start on the project. */
    public void addVoiceEntity(SoundEntity voice) {
        insertByStart(voiceList, voice);
    }

    private static void insertByStart(ArrayList<SoundEntity> list, SoundEntity sound) {
        int i = 0;
        while (i < list.size() && list.get(i).gVideoStartTime <= sound.gVideoStartTime) {
            i++;
        }
        list.add(i, sound);
    }

    /** Adds the music track name/path, played start..end of the file from gVideoStart to gVideoEnd (ms). */
    public SoundEntity addClipAudio(String name, String path, int start, int end, int duration, boolean isLoop,
                                    int gVideoStart, int gVideoEnd, boolean isTheme, boolean deletable) {
        SoundEntity sound = SoundEntity.createSoundEntity(name, path, start, gVideoStart, end, duration, isLoop, 50);
        sound.gVideoEndTime = gVideoEnd;
        sound.isTheme = isTheme;
        sound.deletable = deletable;
        addSoundEntity(sound);
        return sound;
    }

    /**
     * Whether a voice can start at msec: it lies in no other voice and at least MIN_ITEM_DURATION
     * ms are free after it.
     */
    public boolean requestAudioSpace(int msec, int totalMsec) {
        int end = totalMsec;
        for (SoundEntity voice : voiceList) {
            if (msec >= voice.gVideoStartTime && msec < voice.gVideoEndTime) {
                return false;
            }
            if (voice.gVideoStartTime > msec && voice.gVideoStartTime < end) {
                end = voice.gVideoStartTime;
            }
        }
        return end - msec >= MIN_ITEM_DURATION;
    }

    /**
     * The sound recorded with the camera clips becomes the project's music: each clip's sound is
     * laid on the clip's place in the project (replacing the music there was).
     */
    public void addCameraClipAudio() {
        ArrayList<SoundEntity> list = new ArrayList<SoundEntity>();
        int start = 0;
        for (MediaClip clip : clipArray) {
            int length = clip.getClipDuration();
            if (clip.videoSound != null) {
                SoundEntity sound = clip.videoSound;
                sound.isCamera = true;
                sound.gVideoStartTime = start;
                sound.gVideoEndTime = start + length;
                list.add(sound);
            }
            start += length;
        }
        if (!list.isEmpty()) {
            soundList = list;
            isCameraAudio = true;
        }
    }

    /** Takes the camera clips' sound off the music again. */
    public void upCameraClipAudio() {
        for (int i = soundList.size() - 1; i >= 0; i--) {
            if (soundList.get(i).isCamera) {
                soundList.remove(i);
            }
        }
        isCameraAudio = false;
    }
}
