/*
 * Stand-in for Firebase's FirebaseApp: no Firebase project is configured here, so the options
 * carry no sender id.
 */
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();
    private final Options options = new Options();

    public static FirebaseApp getInstance() {
        return instance;
    }

    public Options getOptions() {
        return options;
    }

    public static class Options {
        public String getGcmSenderId() {
            return null;
        }
    }
}
