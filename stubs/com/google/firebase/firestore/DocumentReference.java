package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/**
 * Stand-in for Firebase's DocumentReference, written for this project: one document of the
 * in-memory store (see FirebaseFirestore), for running the app under Robolectric.
 */
public class DocumentReference {
    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    /** Replaces the document's fields; the returned Task is already complete. */
    public Task<Void> set(Map<String, Object> data) {
        store.set(path, data);
        return Tasks.forResult(null);
    }

    public void addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        store.listen(path, listener);
    }
}
