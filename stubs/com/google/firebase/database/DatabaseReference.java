package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase's DatabaseReference, written for this project: a location in the
 * in-memory tree (see FirebaseDatabase), for running the app under Robolectric. Writes happen at
 * once and return a Task that is already complete.
 */
public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }

    /** path may hold several keys ("a/b"); a key with '.', '#', '$', '[' or ']' is refused. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(FirebaseDatabase.join(this.path, path));
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Stores a String, number, Boolean, Map (its entries as children) or null (removes). */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
