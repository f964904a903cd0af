// Stand-in for the Firebase Realtime Database client (not served here): a location in the
// in-memory tree that can be written.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, null);
    }

    /** The path may hold several keys joined by "/". */
    public DatabaseReference child(String pathString) {
        // Keys holding . # $ [ or ] pass here; the client throws.
        StringBuilder p = new StringBuilder(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                p.append(p.length() == 0 ? "" : "/").append(key);
            }
        }
        return new DatabaseReference(p.toString());
    }

    /** The last key of the path; null at the root. */
    public String getKey() {
        return key();
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /** Stores the value as the server would (see CustomClassMapper); null removes the location. */
    public void setValue(Object value) {
        FirebaseDatabase.write(path, CustomClassMapper.serialize(value));
    }
}
