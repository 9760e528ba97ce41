/*
 * Helpers for components started from the notification intents built by MyPushIntentService. They
 * detect such an intent by its uCustomType extra and report a dismissal to Umeng from the raw JSON
 * in its uMessage extra.
 */
package com.jalvomex.editor.slideshow.umengpush;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.jalvomex.editor.slideshow.tool.Logger;

import org.json.JSONObject;

public class PushNotifyUtils {

    /**
     * Returns true when uCustomType is present and non-negative; a missing extra reads as -1. The
     * tap and dismiss intents both carry a code from 0 to 3.
     */
    public static boolean isUmPushOpen(Intent intent) {
        try {
            int customType = intent.getIntExtra("uCustomType", -1);
            Logger.logDebug("MyPushIntentService", "isUmPushOpen | " + customType);
            if (customType >= 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does not look at uActionType, so the caller must already know the intent is a dismissal. It
     * returns true only after reporting, and false when the type or message is missing or the JSON
     * fails to parse.
     */
    public static boolean trackDismissed(Context context, Intent intent) {
        try {
            int customType = intent.getIntExtra("uCustomType", -1);
            Logger.logDebug("MyPushIntentService", "content Dismissed | " + customType);

            if (customType >= 0) {
                String message = intent.getStringExtra("uMessage");
                if (message != null) {
                    Logger.logDebug("MyPushIntentService", "content Dismissed | " + message);
                    final UMessage msg = new UMessage(new JSONObject(message));
                    UTrack.getInstance(context).trackMsgDismissed(msg);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
