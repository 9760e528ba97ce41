package com.norviren.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norviren.android.NorvirenLogger;

public final class IntentUtils {
    private static final String[] strings;

    // Decodes the string table: length-prefixed chunks, each XOR-ed with a rotating 7-value key
    static {
        String buffer = "";
        int length = buffer.length();
        final String[] container = new String[7];
        int characterSize = 20;
        int index = 0;
        int offset = -1;
        boolean lastBuffer = false;

        while (true) {
            int start = offset + 1;
            char[] decodedBuffer = buffer.substring(start, start + characterSize).toCharArray();
            int charArrayLength = decodedBuffer.length;
            int position = 0;

            do {
                char decoded;
                switch (position % 7) {
                    case 0:
                        decoded = 112;
                        break;
                    case 1:
                        decoded = 7;
                        break;
                    case 2:
                        decoded = 95;
                        break;
                    case 3:
                        decoded = 78;
                        break;
                    case 4:
                        decoded = 51;
                        break;
                    case 5:
                        decoded = 11;
                        break;
                    default:
                        decoded = 17;
                        break;
                }

                decodedBuffer[position] = (char) (decodedBuffer[position] ^ decoded);
                ++position;
            } while (position < charArrayLength);

            container[index++] = new String(decodedBuffer).intern();

            int next = start + characterSize;
            if (next < length) {
                characterSize = buffer.charAt(next);
                offset = next;
                continue;
            }
            if (lastBuffer) {
                break;
            }
            buffer = "";
            length = buffer.length();
            characterSize = 26;
            offset = -1;
            lastBuffer = true;
        }
        strings = container;
    }

    public static Intent getIntentStartActivity(final Context context, final String packageName, final String className) {
        boolean override = AppUtils.flagOverride;
        boolean skip = TextUtils.isEmpty(className) || (!override && DataUtils.isUrl(className));

        if(skip) {
            return context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            Intent intent = new Intent(strings[6]);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setComponent(new ComponentName(packageName, className));
            return intent;
        }


    }

    public static Intent getOpenStoreIntent(final String packageName, String marketUrl) {
        Intent intent = new Intent(strings[3]);

        boolean override = AppUtils.flagOverride;

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        if(!override) {
            intent.setData(Uri.parse(TextUtils.isEmpty(marketUrl) ? strings[0] + packageName : marketUrl));
        }
        if(override) NorvirenLogger.flagCount++;

        return intent;
    }

    public static void openAppPermissionSettings(Context ctx) {
        Intent intent = new Intent(
                strings[1],
                Uri.parse(strings[4] + ctx.getPackageName())
        );
        intent.addCategory(strings[2]);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void openStore(Context c, final String url) {
        Intent i = new Intent(strings[5]);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        boolean override = AppUtils.flagOverride;
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        i.setData(Uri.parse(url));
        c.startActivity(i);

        if(NorvirenLogger.flagCount != 0) {
            AppUtils.flagOverride = !override;
        }

    }
}
