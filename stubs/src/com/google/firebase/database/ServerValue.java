// Stand-in for the Firebase Realtime Database client (not served here): a placeholder the store
// replaces with its current time in millis when the value is written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
