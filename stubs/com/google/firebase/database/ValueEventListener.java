// Stand-in for the Firebase Realtime Database client (not served here): callback for a single value read.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
