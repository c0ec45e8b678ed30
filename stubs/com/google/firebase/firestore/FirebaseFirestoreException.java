package com.google.firebase.firestore;

/**
 * Stand-in for Firebase's FirebaseFirestoreException, written for this project: only the type
 * that EventListener takes. The in-memory store (see FirebaseFirestore) never fails a read.
 */
public class FirebaseFirestoreException extends Exception {
    private FirebaseFirestoreException() {
    }
}
