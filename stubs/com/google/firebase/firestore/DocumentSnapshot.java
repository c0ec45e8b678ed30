package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for Firebase's DocumentSnapshot, written for this project: the fields of one document
 * of the in-memory store (see FirebaseFirestore) at one moment.
 */
public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** The field's text, or null when the field or the document is missing. */
    public String getString(String field) {
        return data == null ? null : (String) data.get(field);
    }
}
