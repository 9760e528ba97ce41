/*
 * Stand-in for Firebase's FirebaseInstanceId: no push registration exists here, so there is no
 * token; the id is one random id for this install.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return null;
    }

    public String getToken(String senderId, String scope) {
        return null;
    }
}
