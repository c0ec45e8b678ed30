package com.google.firebase.database;

/**
 * Stand-in for Firebase's ChildEventListener, written for this project (see FirebaseDatabase).
 * previousChildName is the key of the child before this one in the query's order, or null.
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    /** Never called: no caller orders a child listener by anything that can move. */
    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    /** Never called by the in-memory stand-in, which refuses no read. */
    void onCancelled(DatabaseError error);
}
