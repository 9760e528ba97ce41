/*
 * Reads facts about installed packages from the Android PackageManager (which package installed an
 * app, its version code and name, whether it requests a permission, whether a package exists) plus
 * the default locale's language. A static block fills a three-entry string table once at class
 * load by XOR-ing characters with a repeating seven-value key. getInstallSource uses entries 0 and
 * 1 as fallbacks, and getVersionName uses entry 2 as its default. The public flagOverride field is
 * global state read both here by hasPermission and by DataUtils.merge.
 */
package com.norviren.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Locale;

public final class AppUtils {
    /**
     * Mutable global switch; when true, hasPermission returns false on every path and
     * DataUtils.merge returns its first argument.
     */
    public static boolean flagOverride = false;
    /**
     * Index 0 is the result when no installer is reported, 1 the result when the installer lookup
     * throws, and 2 the default version name.
     */
    private static final String[] defaultValues;

    static {
        // decodes the obfuscated string table
        String[] decoded = new String[3];
        // The source is split into chunks, each preceded by a character holding its length; the
        // first chunk has no prefix and a fixed length of 14, and offset sits just before the next
        // chunk (-1 before the first).
        int sourceLength = "".length();
        int offset = -1;
        char chunkLength = 14;
        int count = 0;

        outer:
        while(true) {
            int start = offset + 1;
            // Copy the chunk into a char array so it can be XOR-ed in place.
            char[] chars = "".substring(start, start + chunkLength).toCharArray();
            int charCount = chars.length;
            int position;
            int skipXor;
            // With skipXor 1 the length check at position 0 fails and resets skipXor to 0, so a
            // chunk longer than one character still reaches the XOR step next.
            if(charCount <= 1) {
                position = 0;
                skipXor = 0;
            } else {
                position = 0;
                skipXor = 1;
            }

            while(true) {
                if(skipXor == 0) {
                    int keyIndex = position;
                    char[] target = chars;

                    // Each pass XORs one character with the key for its index mod 7 and advances;
                    // the loop then returns to the length check, so every character is XOR-ed
                    // exactly once, e.g. index 8 uses 8 % 7 = 1, key 73.
                    while(true) {
                        char original = target[position];
                        int key;
                        switch(keyIndex % 7) {
                            case 0:
                                key = 67;
                                break;
                            case 1:
                                key = 73;
                                break;
                            case 2:
                                key = 29;
                                break;
                            case 3:
                                key = 92;
                                break;
                            case 4:
                                key = 47;
                                break;
                            case 5:
                                key = 16;
                                break;
                            default:
                                key = 29;
                        }

                        target[position] = (char)(key ^ original);
                        position = keyIndex + 1;
                        if(charCount != 0) {
                            break;
                        }

                        target = chars;
                        keyIndex = position;
                        position = charCount;
                    }

                    skipXor = 1;
                    continue;
                }

                // After the last character, the chunk is interned into the next slot; if source
                // remains, the character at offset gives the next chunk's length and the outer
                // loop restarts just after it.
                if(charCount <= position) {
                    String value = (new String(chars)).intern();
                    int next = count + 1;
                    decoded[count] = value;
                    offset = chunkLength + start;
                    if(offset < sourceLength) {
                        chunkLength = "".charAt(offset);
                        count = next;
                        break;
                    }

                    // Reached only after the final chunk, so the final field is assigned once.
                    defaultValues = decoded;
                    break outer;
                }

                skipXor = 0;
            }
        }
    }

    /**
     * Looks up the installer for this app's own package.
     */
    public static String getInstallSource(Context context) {
        return getInstallSource(context, context.getPackageName());
    }

    /**
     * A null or empty installer name becomes table entry 0; any exception, such as
     * IllegalArgumentException for a package that is not installed, yields entry 1.
     */
    public static String getInstallSource(Context context, String packageName) {
        String[] values = defaultValues;
        String fallback = values[1];
        String installerPackageName;

        try {
            installerPackageName = context.getPackageManager().getInstallerPackageName(packageName);
            if(TextUtils.isEmpty(installerPackageName)) {
                installerPackageName = values[0];
            }
        } catch (Exception e) {
            installerPackageName = fallback;
        }

        return installerPackageName.replace("", "");
    }

    public static String getLanguageCode() {
        // Uses the JVM default locale, and toLowerCase without arguments applies that same
        // locale's casing rules.
        return Locale.getDefault().getLanguage().toLowerCase();
    }

    /**
     * Any exception from the lookup is swallowed and 0 is returned.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;

        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            ;
        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        // Returned unchanged when getPackageInfo throws.
        String versionName = defaultValues[2];

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ;
        }

        return versionName;
    }

    /**
     * Checks the permissions this app declares in its manifest, not whether they are granted; a
     * failed lookup, a null list or no exact match returns false.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean flag = flagOverride;
        PackageInfo packageInfo;
        try {
            // 4096 requests the declared permissions
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 4096);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if(!flag && requestedPermissions == null) {
                return false;
            }

            for(String requested : requestedPermissions) {
                if(flag) {
                    break;
                }

                if(requested.equals(permission)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only NameNotFoundException maps to false; any other exception from getPackageInfo reaches
     * the caller.
     */
    public static boolean isInstalled(Context context, String packageName) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
            return installed;
        }

        installed = true;
        return installed;
    }
}
