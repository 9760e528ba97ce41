/*
 * Maps sound effect styles to their display and tracking values. getFxSoundId turns a style index
 * of 1 or 2 into a style id. getFxValue then looks up one attribute of that id, chosen by
 * typeValue, and two wrappers convert the result to String or Integer. Ids -1 and 0 both mean no
 * effect, while unknown ids and unlisted typeValues yield the string "0".
 */
package com.jalvomex.editor.slideshow.audio;

import com.jalvomex.editor.slideshow.R;

public class FxSoundIds {

    /**
     * Any styleId other than 1 or 2 gives 0, which getFxValue treats as the no-effect entry.
     */
    public static int getFxSoundId(int styleId) {
        int soundId = 0;
        switch (styleId) {
            case 1:
                soundId = 1000001;
                break;
            case 2:
                soundId = 1000002;
                break;
            default:
                break;
        }
        return soundId;
    }

    // typeValue: 0 index, 1 icon, 2 name, 3 click event, 4 output event, 6 material dir
    public static Object getFxValue(int styleId, int typeValue) {
        // The default "0" still parses as a number, so getFxValueInteger returns 0 for unknown
        // pairs instead of throwing.
        Object value = "0";
        switch (styleId) {
            case -1:
            case 0:
                switch (typeValue) {
                    case 0:
                        value = 0;
                        break;
                    case 1:
                        value = R.drawable.ic_effects_none;
                        break;
                    case 2:
                        value = R.string.editor_fx_type_none;
                        break;
                    case 3:
                        value = "CLICK_3DFXSOUND_NONE";
                        break;
                    case 4:
                        value = "OUTPUT_3DFXSOUND_NONE";
                        break;
                    case 5:
                        value = 0;
                        break;
                    case 6:
                        value = "";
                        break;
                    case 8:
                        value = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 1000001:
                switch (typeValue) {
                    case 0:
                        value = 1;
                        break;
                    case 1:
                        value = R.drawable.fx_sound_bubble;
                        break;
                    case 2:
                        value = R.string.fx_effect_3d_type_bubble;
                        break;
                    case 3:
                        value = "CLICK_3DFXSOUND_BUBBLE";
                        break;
                    case 4:
                        value = "OUTPUT_3DFXSOUND_BUBBLE";
                        break;
                    case 5:
                        value = 0;
                        break;
                    case 6:
                        // getFxSoundDir ends with a separator and no separator follows the id, so
                        // this gives .../fx-sound/1000001material/.
                        value = FileManager.getFxSoundDir() + styleId + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 1000002:
                switch (typeValue) {
                    case 0:
                        value = 2;
                        break;
                    case 1:
                        value = R.drawable.fx_sound_thunder;
                        break;
                    case 2:
                        value = R.string.fx_effect_3d_type_thunder;
                        break;
                    case 3:
                        value = "CLICK_3DFXSOUND_THUNDER";
                        break;
                    case 4:
                        value = "OUTPUT_3DFXSOUND_THUNDER";
                        break;
                    case 5:
                        value = 0;
                        break;
                    case 6:
                        value = FileManager.getFxSoundDir() + styleId + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Resource ids and ints come back as their decimal text.
     */
    public static String getFxValueString(int styleId, int typeValue) {
        return getFxValue(styleId, typeValue).toString();
    }

    /**
     * Throws NumberFormatException for text values, such as the event names for typeValue 3 and 4,
     * the material paths for 6, and the empty string that the no-effect entry returns for 6.
     */
    public static Integer getFxValueInteger(int styleId, int typeValue) {
        return Integer.valueOf(getFxValue(styleId, typeValue).toString());
    }
}
