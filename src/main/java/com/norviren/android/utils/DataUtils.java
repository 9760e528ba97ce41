/*
 * Helpers for URLs and org.json values. isUrl tests a string against three prefixes, and
 * normalizeUrl replaces four placeholders with the locale, installer, package name and a location
 * from NorvirenProperties, all taken from a seven-entry table built once by a static XOR step.
 * json2ByteArr, jsonArrayToSet and merge convert or combine JSON; the latter two rethrow any
 * exception unchecked through sneakyThrow. merge also reads AppUtils.flagOverride, so its result
 * depends on that shared global.
 */
package com.norviren.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.norviren.android.NorvirenProperties;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUtils {
    /**
     * Indices 1, 3 and 4 are the prefixes isUrl accepts; 0, 2, 5 and 6 are the placeholders
     * normalizeUrl replaces.
     */
    private static final String[] urlTokens;

    static {
        // decodes the obfuscated string table
        String[] decoded = new String[7];
        // Decoding reads two sources in turn: chunks of the first start with length 11, chunks of
        // the second with length 9, and each later chunk is preceded by a character holding its
        // length.
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = 11;
        int offset = -1;

        outer:
        while(true) {
            int start = offset + 1;
            String chunk = source.substring(start, start + chunkLength);
            // -1 while the first source is being read and 0 once the second is; it picks which
            // switch case handles a finished chunk.
            int segment = -1;

            while(true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int xorDone;
                if(charCount <= 1) {
                    xorDone = 0;
                } else {
                    xorDone = 1;
                }

                while(true) {
                    if(xorDone != 0) {
                        if(charCount <= position) {
                            String value = (new String(chars)).intern();
                            int next;
                            int end;
                            switch(segment) {
                                // Second source: store the chunk; if more remains, read the next
                                // length and loop again without returning to the outer loop,
                                // otherwise publish the table.
                                case 0:
                                    next = count + 1;
                                    decoded[count] = value;
                                    end = start + chunkLength;
                                    if(end < sourceLength) {
                                        chunkLength = source.charAt(end);
                                        break;
                                    }

                                    urlTokens = decoded;
                                    break outer;
                                // First source: store the chunk and restart the outer loop for the
                                // next one; once it is used up, switch to the second source with
                                // end -1 so the next chunk starts at index 0.
                                default:
                                    next = count + 1;
                                    decoded[count] = value;
                                    offset = start + chunkLength;
                                    if(offset < sourceLength) {
                                        chunkLength = source.charAt(offset);
                                        count = next;
                                        continue outer;
                                    }

                                    source = "";
                                    sourceLength = "".length();
                                    chunkLength = 9;
                                    end = -1;
                                    break;
                            }

                            start = end + 1;
                            chunk = source.substring(start, start + chunkLength);
                            count = next;
                            segment = 0;
                            break;
                        }

                        xorDone = 0;
                        continue;
                    }

                    // Each character is XOR-ed once with the key for its index mod 7, e.g. index 9
                    // gives 9 % 7 = 2, key 77; this key differs from the one in AppUtils.
                    int keyIndex = position;
                    char[] target = chars;

                    while(true) {
                        char original = target[position];
                        int key;
                        switch(keyIndex % 7) {
                            case 0:
                                key = 37;
                                break;
                            case 1:
                                key = 9;
                                break;
                            case 2:
                                key = 77;
                                break;
                            case 3:
                                key = 99;
                                break;
                            case 4:
                                key = 4;
                                break;
                            case 5:
                                key = 56;
                                break;
                            default:
                                key = 100;
                        }

                        target[position] = (char)(key ^ original);
                        position = keyIndex + 1;
                        if(charCount != 0) {
                            xorDone = 1;
                            break;
                        }

                        target = chars;
                        keyIndex = position;
                        position = charCount;
                    }
                }
            }
        }
    }

    /**
     * True only for a non-empty string that starts with entry 1, 3 or 4; startsWith is
     * case-sensitive, and null or empty gives false.
     */
    public static boolean isUrl(String url) {
        boolean notUrl = false;
        boolean result;
        if(TextUtils.isEmpty(url)) {
            result = notUrl;
        } else if(!url.startsWith(urlTokens[1]) && !url.startsWith(urlTokens[3]) && !url.startsWith(urlTokens[4])) {
            result = notUrl;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Encodes the JSON text with the platform default charset; a null object gives null rather
     * than an empty array.
     */
    public static byte[] json2ByteArr(JSONObject object) {
        byte[] bytes;
        if(object == null) {
            bytes = null;
        } else {
            bytes = object.toString().getBytes();
        }

        return bytes;
    }

    /**
     * Each element goes into a new HashSet, so duplicates collapse; a null or empty array returns
     * the shared immutable empty set, which callers must not modify.
     */
    public static Set<String> jsonArrayToSet(JSONArray array) {
        try {
            if(array != null && array.length() > 0) {
                HashSet set = new HashSet();

                for(int i = 0; i < array.length(); ++i) {
                    set.add(array.getString(i));
                }

                return set;
            } else {
                return Collections.emptySet();
            }
        } catch (Throwable thrown) {
            // A JSONException from getString leaves unwrapped even though the method declares
            // nothing.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Copies keys from each object in argument order into a new object, so a repeated key keeps
     * the last value, e.g. {a:1,b:2} then {b:3} gives {a:1,b:3}. With no arguments the result is
     * empty.
     */
    public static JSONObject merge(JSONObject... objects) {
        try {
            JSONObject merged = new JSONObject();
            boolean flag = AppUtils.flagOverride;
            int length = objects.length;

            for(int i = 0; i < length; ++i) {
                JSONObject current = objects[i];
                // With the flag set, the first argument itself is returned, not a copy.
                if(flag) {
                    merged = current;
                    break;
                }

                // A null element throws NullPointerException here, and the handler below rethrows
                // it.
                Iterator keys = current.keys();

                while(true) {
                    if(!keys.hasNext()) {
                        break;
                    }

                    String key = (String)keys.next();
                    merged.put(key, current.get(key));
                    if(flag) {
                        break;
                    }

                    if(flag) {
                        break;
                    }
                }

                if(flag) {
                    break;
                }
            }

            return merged;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Null or empty input gives an empty string.
     */
    public static String normalizeUrl(Context context, String url) {
        String normalized;
        if(TextUtils.isEmpty(url)) {
            normalized = "";
        } else {
            String[] tokens = urlTokens;
            // Replacements run in order: token 2 becomes the default locale's toString form (such
            // as en_US), token 0 the installer from AppUtils, token 5 this package name, token 6
            // the stored location; each replace also scans text inserted by earlier ones.
            normalized = url.replace(tokens[2], Locale.getDefault().toString()).replace(tokens[0], AppUtils.getInstallSource(context)).replace(tokens[5], context.getPackageName()).replace(tokens[6], NorvirenProperties.with(context).getLocation());
        }

        return normalized;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so this unchecked cast lets the original
        // throwable escape unchanged; the return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
