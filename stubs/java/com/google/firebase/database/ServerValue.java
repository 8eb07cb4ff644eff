// Stand-in for Firebase Realtime Database's ServerValue: the TIMESTAMP placeholder, replaced by System.currentTimeMillis() when written (stubs/, not the real library).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public final class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
