package com.google.firebase.database;

/** Stand-in for Firebase's ValueEventListener, written for this project (see FirebaseDatabase). */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /** Never called by the in-memory stand-in, which refuses no read. */
    void onCancelled(DatabaseError error);
}
