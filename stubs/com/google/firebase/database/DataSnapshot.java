package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's DataSnapshot, written for this project: an immutable view of one node
 * of the in-memory tree (see FirebaseDatabase), for running the app under Robolectric.
 */
public class DataSnapshot {
    final String key;
    final Object node;
    private final List<String> order;

    /** order lists the children in a query's order; null means key order. */
    DataSnapshot(String key, Object node, List<String> order) {
        this.key = key;
        this.node = node;
        this.order = order;
    }

    public DataSnapshot child(String path) {
        Object child = node;
        String childKey = key;
        for (String segment : FirebaseDatabase.segments(path)) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(segment) : null;
            childKey = segment;
        }
        return new DataSnapshot(childKey, child, null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return key;
    }

    /** String, Long, Double, Boolean, a Map for a subtree, or null when there is no data. */
    public Object getValue() {
        return FirebaseDatabase.copy(node);
    }

    public long getChildrenCount() {
        return keys().size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String childKey : keys()) children.add(new DataSnapshot(childKey, childNode(childKey), null));
        return children;
    }

    List<String> keys() {
        if (order != null) return order;
        return node instanceof Map ? new ArrayList<>(FirebaseDatabase.castMap(node).keySet()) : Collections.<String>emptyList();
    }

    Object childNode(String childKey) {
        return node instanceof Map ? ((Map<?, ?>) node).get(childKey) : null;
    }
}
