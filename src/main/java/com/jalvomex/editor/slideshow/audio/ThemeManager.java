package com.jalvomex.editor.slideshow.audio;

import android.content.Context;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.entity.FxU3DEntity;
import com.jalvomex.editor.slideshow.entity.EditItem;
import com.jalvomex.editor.slideshow.entity.ThemeEntity;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.TextEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The renderer's theme and filter tables and its theme state: the size of the preview view and of
 * the export that theme items (titles, stickers, clips) are laid out for. A screen resets it and sets
 * its view size before it makes a player.
 * <p>
 * Filter table (32 filters, id = position): int fields 0 position, 1 icon, 2 name; string fields 3
 * click event, 4 export event. Theme table (0 no theme, 1 the simple theme, 2..5 the built-in themes):
 * int fields 1 icon (0 for a downloaded theme), 2 name, 5 new (its material still to download), 7
 * music id; string fields 3 click event, 4 export event, 6 folder.
 */
public class ThemeManager {
    public static final int FILTER_COUNT = 32;
    static final int LOCAL_THEME_COUNT = 4;
    /** Length of an effect whose material doesn't give one, ms. */
    static final int DEFAULT_FX_DURATION = 3000;

    /** How a filter choice is applied to the clips. */
    public enum ApplyMode {
        SET_ONE_SELECT_VALUES, SET_ALL_SELECT_VALUES, SET_ALL_AUTO_VALUES, SET_ALL_NULL
    }

    /** What automatic values are made for: filters or transitions. */
    public enum AutoMode {
        FX_AUTO, TR_AUTO
    }

    private static int viewWidth = 0;
    private static int viewHeight = 0;
    /** Size of the running export. */
    public static int outputWidth = 0;
    public static int outputHeight = 0;
    private static final Random random = new Random();
    private static final HashMap<String, JSONObject> fxConfigs = new HashMap<String, JSONObject>();

    /** Forgets the sizes and the effect configs of the previous screen. */
    public static void reset() {
        viewWidth = 0;
        viewHeight = 0;
        outputWidth = 0;
        outputHeight = 0;
        fxConfigs.clear();
    }

    public static void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public static void setExportSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Node type id of a theme material type; the renderer's ids are the material types themselves. */
    public static int toTypeId(int type) {
        return type;
    }

    /**
     * Scale at which a theme shows a clip: with no theme styling (theme 0) or an unknown view size the
     * clip keeps its own size (1); otherwise the export is drawn larger than the view by their ratio.
     */
    public static float getDefaultScale(Context context, int themeId) {
        if (themeId == 0 || viewWidth <= 0 || outputWidth <= 0) {
            return 1f;
        }
        return (float) outputWidth / viewWidth;
    }

    // ---- filters ----

    /** Filter id at a list position (positions past the table give the "none" filter). */
    public static int getFilterId(int position) {
        return position >= 0 && position < FILTER_COUNT ? position : 0;
    }

    public static int getFilterInfo(int filterId, int field) {
        int id = getFilterId(filterId);
        switch (field) {
            case 0:
                return id;
            case 1:
                return FILTER_ICONS[id];
            case 2:
                return FILTER_NAMES[id];
            default:
                return 0;
        }
    }

    public static String getFilterString(int filterId, int field) {
        int id = getFilterId(filterId);
        return (field == 4 ? "EXPORT_FILTER_" : "CLICK_FILTER_") + id;
    }

    /** The editor's key for the filter at a position (its analytics events derive from it). */
    public static String getFxName(int position) {
        return "FILTER_" + getFilterId(position);
    }

    /** The analytics event of a key: field 3 is the click on it. */
    public static String getEventId(String key, int field) {
        return (field == 3 ? "CLICK_" : "USE_") + key;
    }

    /** The filters as items of a picker (the camera's filter list). */
    public static List<EditItem> getFilterItems(Context context) {
        List<EditItem> items = new ArrayList<EditItem>();
        for (int i = 0; i < FILTER_COUNT; i++) {
            EditItem item = new EditItem();
            item.id = getFilterId(i);
            item.iconResId = getFilterInfo(item.id, 1);
            item.name = context.getString(getFilterInfo(item.id, 2));
            items.add(item);
        }
        return items;
    }

    /**
     * One automatic filter per clip (a position other than "none"). For a theme the filters follow the
     * clips in turn instead of being drawn at random.
     */
    public static int[] getAutoValues(int clipCount, AutoMode mode, boolean forTheme) {
        int range = FILTER_COUNT - 1;
        int[] values = new int[Math.max(0, clipCount)];
        for (int i = 0; i < values.length; i++) {
            values[i] = 1 + (forTheme ? i % range : random.nextInt(range));
        }
        return values;
    }

    // ---- themes ----

    /** Id of the built-in theme number index (1..4). */
    public static int getLocalThemeId(int index) {
        return 1 + index;
    }

    static boolean isBuiltIn(int themeId) {
        return themeId >= 0 && themeId <= LOCAL_THEME_COUNT + 1;
    }

    public static int getThemeInfo(int themeId, int field) {
        if (!isBuiltIn(themeId)) {
            return 0;
        }
        switch (field) {
            case 1:
                return THEME_ICONS[themeId];
            case 2:
                return THEME_NAMES[themeId];
            case 7:
                return themeId;
            default:
                return 0;
        }
    }

    public static Integer getThemeInt(int themeId, int field) {
        return getThemeInfo(themeId, field);
    }

    public static String getThemeInfoString(int themeId, int field) {
        switch (field) {
            case 3:
                return "CLICK_EDITOR_SCREEN_THEME_" + themeId;
            case 4:
                return "EXPORT_THEME_" + themeId;
            default:
                return "";
        }
    }

    /**
     * The theme applied at a list position: its id, for a material theme the folder it came in (where
     * the downloader unpacks it) and the music that its config.json names, and the background code in
     * force (FxConfig.maxRetry), as the theme brings no background of its own.
     */
    public static ThemeEntity getThemeEntity(int themeId, int position) {
        ThemeEntity entity = new ThemeEntity();
        entity.fxThemeId = themeId;
        entity.u3dThemePath = getThemeInfo(themeId, 1) != 0 ? getThemeInfoString(themeId, 6)
                : FileManager.getThemeNewDir() + themeId + "material/";
        JSONObject config = readConfig(entity.u3dThemePath);
        if (config != null && config.has("musicConfig")) {
            entity.musicConfig = config.opt("musicConfig").toString();
        }
        entity.backgroundColor = hl.productor.fxlib.FxConfig.maxRetry;
        return entity;
    }

    /** Transition id at a position of the transition list. */
    public static int getTransId(int position) {
        return Math.max(0, position);
    }

    /** Position in the transition list of a transition id (the inverse of getTransId). */
    public static int getTransitionIndex(int transId) {
        return Math.max(0, transId);
    }

    // ---- effect and subtitle materials ----

    /**
     * Reads the effect's config.json (in its material folder): its length ("duration", ms, 3 s when the
     * config gives none) and type ("type"). Without a config the effect keeps length 0 and is not used.
     */
    public static void loadFxConfig(Context context, FxU3DEntity fx) {
        JSONObject config = readConfig(fx.u3dFxPath);
        if (config == null) {
            return;
        }
        fx.duration = config.optInt("duration", DEFAULT_FX_DURATION);
        fx.fxType = config.optInt("type", fx.fxType);
        fx.endTime = fx.startTime + fx.duration / 1000f;
    }

    /** Drops the cached config of an effect that was removed. */
    public static void releaseFxRes(String fxPath) {
        fxConfigs.remove(fxPath);
    }

    /** Lays out a subtitle style on the text: its size follows the width of the view it is shown on. */
    public static void applyTheme(TextEntity text, int width, int height) {
        JSONObject config = readConfig(text.subtitleU3dPath);
        if (config != null) {
            text.subtitleDuration = (float) config.optDouble("duration", text.subtitleDuration);
        }
    }

    private static JSONObject readConfig(String folder) {
        if (folder == null) {
            return null;
        }
        JSONObject cached = fxConfigs.get(folder);
        if (cached != null) {
            return cached;
        }
        File file = new File(folder, "config.json");
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = in.read(data);
            JSONObject config = new JSONObject(new String(data, 0, Math.max(n, 0), StandardCharsets.UTF_8));
            fxConfigs.put(folder, config);
            return config;
        } catch (IOException | org.json.JSONException e) {
            return null;
        }
    }

    private static final int[] FILTER_ICONS = {
            R.drawable.fx_filter_0, R.drawable.fx_filter_1, R.drawable.fx_filter_2, R.drawable.fx_filter_3,
            R.drawable.fx_filter_4, R.drawable.fx_filter_5, R.drawable.fx_filter_6, R.drawable.fx_filter_7,
            R.drawable.fx_filter_8, R.drawable.fx_filter_9, R.drawable.fx_filter_10, R.drawable.fx_filter_11,
            R.drawable.fx_filter_12, R.drawable.fx_filter_13, R.drawable.fx_filter_14, R.drawable.fx_filter_15,
            R.drawable.fx_filter_16, R.drawable.fx_filter_17, R.drawable.fx_filter_18, R.drawable.fx_filter_19,
            R.drawable.fx_filter_20, R.drawable.fx_filter_21, R.drawable.fx_filter_22, R.drawable.fx_filter_23,
            R.drawable.fx_filter_24, R.drawable.fx_filter_25, R.drawable.fx_filter_26, R.drawable.fx_filter_27,
            R.drawable.fx_filter_28, R.drawable.fx_filter_29, R.drawable.fx_filter_30, R.drawable.fx_filter_31};
    private static final int[] FILTER_NAMES = {
            R.string.fx_filter_0, R.string.fx_filter_1, R.string.fx_filter_2, R.string.fx_filter_3,
            R.string.fx_filter_4, R.string.fx_filter_5, R.string.fx_filter_6, R.string.fx_filter_7,
            R.string.fx_filter_8, R.string.fx_filter_9, R.string.fx_filter_10, R.string.fx_filter_11,
            R.string.fx_filter_12, R.string.fx_filter_13, R.string.fx_filter_14, R.string.fx_filter_15,
            R.string.fx_filter_16, R.string.fx_filter_17, R.string.fx_filter_18, R.string.fx_filter_19,
            R.string.fx_filter_20, R.string.fx_filter_21, R.string.fx_filter_22, R.string.fx_filter_23,
            R.string.fx_filter_24, R.string.fx_filter_25, R.string.fx_filter_26, R.string.fx_filter_27,
            R.string.fx_filter_28, R.string.fx_filter_29, R.string.fx_filter_30, R.string.fx_filter_31};
    private static final int[] THEME_ICONS = {
            R.drawable.engine_theme_0, R.drawable.engine_theme_1, R.drawable.engine_theme_2,
            R.drawable.engine_theme_3, R.drawable.engine_theme_4, R.drawable.engine_theme_5};
    private static final int[] THEME_NAMES = {
            R.string.engine_theme_0, R.string.engine_theme_1, R.string.engine_theme_2,
            R.string.engine_theme_3, R.string.engine_theme_4, R.string.engine_theme_5};
}
