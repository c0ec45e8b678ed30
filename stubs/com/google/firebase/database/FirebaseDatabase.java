package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for Firebase's FirebaseDatabase, written for this project: one in-memory tree per
 * process, for running the app under Robolectric. Nodes are immutable TreeMaps in key order with
 * String, Long, Double or Boolean leaves; every write builds a new path to the root. Listener
 * events are posted to the main looper.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final List<Registration> registrations = new ArrayList<>();
    private static Object root;
    private static long lastPushTime;
    private static long pushCounter;

    /** Keys that are 32-bit integers come first, in numeric order, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    private static Integer asInt(String key) {
        try {
            int n = Integer.parseInt(key);
            return String.valueOf(n).equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Splits a path into keys, refusing the characters the real database refuses in a key. */
    static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) if (!key.isEmpty()) keys.add(checkKey(key));
        return keys;
    }

    private static String checkKey(String key) {
        if (key.matches(".*[./#$\\[\\]].*"))
            throw new IllegalArgumentException("Invalid key '" + key + "': keys must not contain '/', '.', '#', '$', '[' or ']'");
        return key;
    }

    static String join(String path, String child) {
        String joined = path;
        for (String key : segments(child)) joined = joined.isEmpty() ? key : joined + "/" + key;
        return joined;
    }

    /** A key that sorts after every key pushed before it: 8 characters of time, 12 of counter. */
    static synchronized String pushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        return encode(lastPushTime, 8) + encode(++pushCounter, 12);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--, value >>>= 6) chars[i] = PUSH_CHARS.charAt((int) (value & 63));
        return new String(chars);
    }

    static synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    static synchronized void write(String path, Object value) {
        root = setAt(root, segments(path), 0, toNode(value));
        for (Registration registration : new ArrayList<>(registrations)) registration.update();
    }

    private static Object setAt(Object node, List<String> keys, int index, Object value) {
        if (index == keys.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll(castMap(node));
        Object child = setAt(copy.get(keys.get(index)), keys, index + 1, value);
        if (child == null) copy.remove(keys.get(index));
        else copy.put(keys.get(index), child);
        return copy.isEmpty() ? null : copy;
    }

    /** Maps become nodes (null and empty children dropped); whole numbers are kept as Long. */
    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.2e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Map) {
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = checkKey(String.valueOf(entry.getKey()));
                Object child = toNode(entry.getValue());
                if (child != null) node.put(key, child);
            }
            return node.isEmpty() ? null : node;
        }
        throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName());
    }

    /** A copy of a node as the app reads it: maps as HashMaps, leaves as they are. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : castMap(node).entrySet()) map.put(entry.getKey(), copy(entry.getValue()));
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object node) {
        return (Map<String, Object>) node;
    }

    static synchronized void add(Registration registration) {
        registrations.add(registration);
        registration.update();
    }

    static synchronized void remove(String path, Object listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.path.equals(path));
    }

    private static synchronized boolean active(Registration registration) {
        return registrations.contains(registration);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A listener attached to a query; it remembers the last view it was given. */
    static class Registration {
        final Query query;
        final Object listener;
        private DataSnapshot last;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Works out the events since the last view now, and delivers them on the main looper. */
        void update() {
            final DataSnapshot now = query.snapshot(read(query.path));
            final DataSnapshot before = last != null ? last : new DataSnapshot(null, null, null);
            if (listener instanceof ValueEventListener) {
                if (last != null && Objects.equals(before.node, now.node)) return;
                last = now;
                post(() -> {
                    if (active(this)) ((ValueEventListener) listener).onDataChange(now);
                });
                return;
            }
            last = now;
            final ChildEventListener childListener = (ChildEventListener) listener;
            final List<Runnable> events = new ArrayList<>();
            List<String> keys = now.keys();
            List<String> oldKeys = before.keys();
            for (String key : oldKeys) {
                if (!keys.contains(key)) {
                    DataSnapshot removed = new DataSnapshot(key, before.childNode(key), null);
                    events.add(() -> childListener.onChildRemoved(removed));
                }
            }
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String previous = i == 0 ? null : keys.get(i - 1);
                DataSnapshot child = new DataSnapshot(key, now.childNode(key), null);
                if (!oldKeys.contains(key)) events.add(() -> childListener.onChildAdded(child, previous));
                else if (!Objects.equals(before.childNode(key), child.node))
                    events.add(() -> childListener.onChildChanged(child, previous));
            }
            if (events.isEmpty()) return;
            post(() -> {
                for (Runnable event : events) if (active(this)) event.run();
            });
        }
    }
}
