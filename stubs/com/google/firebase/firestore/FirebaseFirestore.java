package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's FirebaseFirestore, written for this project: in-memory documents, one
 * store per process, for running the app under Robolectric. Snapshot listeners are called on the
 * main looper when attached and after each write to their document.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** path is "collection/document[/collection/document…]". */
    public DocumentReference document(String path) {
        return new DocumentReference(this, path);
    }

    synchronized void set(String path, Map<String, Object> data) {
        documents.put(path, new HashMap<>(data));
        if (listeners.containsKey(path)) for (EventListener<DocumentSnapshot> listener : listeners.get(path)) deliver(path, listener);
    }

    synchronized void listen(String path, EventListener<DocumentSnapshot> listener) {
        if (!listeners.containsKey(path)) listeners.put(path, new ArrayList<EventListener<DocumentSnapshot>>());
        listeners.get(path).add(listener);
        deliver(path, listener);
    }

    private void deliver(String path, final EventListener<DocumentSnapshot> listener) {
        final DocumentSnapshot snapshot = new DocumentSnapshot(documents.get(path));
        new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(snapshot, null));
    }
}
