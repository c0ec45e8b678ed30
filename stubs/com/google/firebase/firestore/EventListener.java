package com.google.firebase.firestore;

/** Stand-in for Firebase's EventListener, written for this project (see FirebaseFirestore). */
public interface EventListener<T> {
    /** error is always null from the in-memory stand-in. */
    void onEvent(T value, FirebaseFirestoreException error);
}
