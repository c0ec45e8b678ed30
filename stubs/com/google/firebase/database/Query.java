package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase's Query, written for this project: an ordered, filtered and limited view
 * of one location of the in-memory tree (see FirebaseDatabase), for running the app under
 * Robolectric. Listeners are called on the main looper, first when attached, then after each
 * write that changes what they see.
 */
public class Query {
    private static final int BY_KEY = 0, BY_VALUE = 1, BY_CHILD = 2;
    final String path;
    private final int orderBy;
    private final String orderChild;
    private final String equalTo;
    private final int limitLast;

    Query(String path) {
        this(path, BY_KEY, null, null, 0);
    }

    private Query(String path, int orderBy, String orderChild, String equalTo, int limitLast) {
        this.path = path;
        this.orderBy = orderBy;
        this.orderChild = orderChild;
        this.equalTo = equalTo;
        this.limitLast = limitLast;
    }

    public Query orderByValue() {
        // A second orderBy call replaces the first in this stub, unlike Firebase, which throws
        // when orderBy calls are combined.
        return new Query(path, BY_VALUE, null, equalTo, limitLast);
    }

    public Query orderByChild(String childPath) {
        FirebaseDatabase.segments(childPath);
        return new Query(path, BY_CHILD, childPath, equalTo, limitLast);
    }

    /** Keeps the children whose ordering value is this string. */
    public Query equalTo(String value) {
        // A later equalTo replaces an earlier one in this stub, unlike Firebase, which throws when
        // a query gets two. With no orderBy call, this stub matches keys, while Firebase compares
        // priorities.
        return new Query(path, orderBy, orderChild, value, limitLast);
    }

    public Query limitToLast(int limit) {
        // A limit of zero or less means no limit in this stub (see snapshot), unlike Firebase,
        // which throws IllegalArgumentException for a limit that is not positive.
        return new Query(path, orderBy, orderChild, equalTo, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.add(new FirebaseDatabase.Registration(this, listener));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.add(new FirebaseDatabase.Registration(this, listener));
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot now = snapshot(FirebaseDatabase.read(path));
        FirebaseDatabase.post(() -> listener.onDataChange(now));
    }

    /** Detaches the listener from this location; a listener attached elsewhere stays. */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.remove(path, listener);
    }

    DataSnapshot snapshot(Object node) {
        String key = getRef().getKey();
        if (orderBy == BY_KEY && equalTo == null && limitLast == 0) return new DataSnapshot(key, node, null);
        final Map<String, Object> all = node instanceof Map ? FirebaseDatabase.castMap(node) : new TreeMap<String, Object>();
        List<String> keys = new ArrayList<>();
        for (String childKey : all.keySet())
            if (equalTo == null || equalTo.equals(orderValue(childKey, all.get(childKey)))) keys.add(childKey);
        if (orderBy != BY_KEY) {
            keys.sort((a, b) -> {
                int byValue = compareValues(orderValue(a, all.get(a)), orderValue(b, all.get(b)));
                return byValue != 0 ? byValue : FirebaseDatabase.KEY_ORDER.compare(a, b);
            });
        }
        if (limitLast > 0 && keys.size() > limitLast) keys = new ArrayList<>(keys.subList(keys.size() - limitLast, keys.size()));
        TreeMap<String, Object> children = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (String childKey : keys) children.put(childKey, all.get(childKey));
        return new DataSnapshot(key, children.isEmpty() ? null : children, keys);
    }

    private Object orderValue(String childKey, Object child) {
        if (orderBy == BY_VALUE) return child;
        if (orderBy == BY_CHILD) return new DataSnapshot(childKey, child, null).child(orderChild).node;
        return childKey;
    }

    /** Missing values first, then false, true, numbers, strings and subtrees. */
    private static int compareValues(Object a, Object b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0) return byRank;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        return value instanceof String ? 3 : 4;
    }
}
