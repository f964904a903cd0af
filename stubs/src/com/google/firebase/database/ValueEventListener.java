// Stand-in for the Firebase Realtime Database client (not served here): gets the whole value at a
// location, at once and after each change.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
