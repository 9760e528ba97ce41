/*
 * Handles Firebase token refreshes for the SDK and relies on Norviren.initialize having run,
 * because it calls Norviren.getInstance without a null check. While debugFlag is 0, it requests a
 * token explicitly when the cached one is empty, re-subscribes the saved topics, stores the token,
 * instance id and sender id in NorvirenProperties, and triggers install tracking. Its strings come
 * from a three-entry table filled at class load.
 */
package com.norviren.android;

import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class NorvirenFirebaseInstanceIdListener extends FirebaseInstanceIdService {
    private static final String[] strings;

    // Decode the obfuscated string table: every chunk after the first is preceded by its length char
    static {
        String[] decoded = new String[3];
        int count = 0;
        String source = "";
        char[] xorKey = {73, 23, 112, 33, 123, 26, 29};
        // Same chunk scheme as in Norviren, but over a single source with a first chunk length of
        // 3 and its own seven-character key.
        int chunkLength = 3;
        int start = 0;
        while (true) {
            char[] chunk = source.substring(start, start + chunkLength).toCharArray();
            for (int k = 0; k < chunk.length; k++) {
                chunk[k] = (char) (chunk[k] ^ xorKey[k % 7]);
            }
            decoded[count++] = new String(chunk).intern();
            int end = start + chunkLength;
            if (end >= source.length()) {
                break;
            }
            chunkLength = source.charAt(end);
            start = end + 1;
        }
        strings = decoded;
    }

    protected void subscribeDefaultTopics() {
        Norviren norviren = Norviren.getInstance();
        // Passing null makes subcribeMessageTopics re-subscribe every saved topic instead of
        // adding new ones.
        norviren.subcribeMessageTopics(null);
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        NorvirenProperties properties = NorvirenProperties.with(this);
        int debug_level = NorvirenProperties.debugFlag;
        String refreshToken = firebaseInstanceId.getToken();
        Object loggingOption = refreshToken;
        String firebaseSenderId = FirebaseApp.getInstance().getOptions().getGcmSenderId();
        if (debug_level == 0) {
            if (TextUtils.isEmpty(refreshToken)) {
                try {
                    // Asks for a token for the sender id with scope strings[0]; a failure is
                    // printed and the empty token is kept.
                    refreshToken = firebaseInstanceId.getToken(firebaseSenderId, strings[0]);
                    loggingOption = refreshToken;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            subscribeDefaultTopics();
            // loggingOption, which held the token until now, is replaced by a Boolean from the
            // options before the cast below.
            loggingOption = NorvirenOptions.getProperty(strings[1], false);
        }
        Boolean enableLogging = (Boolean) loggingOption;

        if (debug_level == 0) {
            if (enableLogging) {
                NorvirenLogger.info(strings[2] + refreshToken);
            }

            properties.setFirebaseToken(refreshToken);
            properties.setFirebaseInstanceId(firebaseInstanceId.getId());
            properties.setFirebaseSenderId(firebaseSenderId);
            // Passing this Service makes trackAppInstallation send its request to the measurement
            // service instead of running the task directly.
            Norviren
                    .getInstance()
                    .trackAppInstallation(this);
        }
        if (NorvirenLogger.controlFlag != 0)
            NorvirenProperties.debugFlag = debug_level + 1;
    }


}
