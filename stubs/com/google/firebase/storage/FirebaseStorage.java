package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase's FirebaseStorage, written for this project: uploads are kept as files
 * under java.io.tmpdir/firebase-storage-stand-in/, for running the app under Robolectric.
 */
public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    static final File FOLDER = new File(System.getProperty("java.io.tmpdir"), "firebase-storage-stand-in");

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
