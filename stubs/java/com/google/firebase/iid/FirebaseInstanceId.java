// Stand-in for com.google.firebase.iid.FirebaseInstanceId (pre-17.1.0 API): the push token is a
// random one, made once and kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here, unlike Firebase, whose getToken() gives null until a token has been made.
     */
    public String getToken() {
        return token;
    }
}
