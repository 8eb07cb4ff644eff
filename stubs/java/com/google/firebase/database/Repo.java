// Part of the Firebase Realtime Database stand-in: the in-memory tree, the registered listeners and the events they get (stubs/, not the real library).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

final class Repo {

    private static final Pattern INT_KEY = Pattern.compile("-?[1-9]\\d{0,9}|0");

    /** Map<String, Object> nodes with Long, Double, String or Boolean leaves; null = empty. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object lastValue;
        LinkedHashMap<String, Object> lastChildren;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    synchronized void write(Map<List<String>, Object> writes) {
        for (Map.Entry<List<String>, Object> entry : writes.entrySet()) {
            root = setAt(root, entry.getKey(), 0, entry.getValue());
        }
        List<Runnable> events = new ArrayList<>();
        for (Registration registration : registrations) {
            collectEvents(registration, events);
        }
        post(events);
    }

    /**
     * No path in this stub ever calls onCancelled, whereas the real library calls it when a read
     * fails, for example when security rules deny it.
     */
    synchronized void addListener(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
        Registration registration = new Registration(query, valueListener, childListener);
        List<Runnable> events = new ArrayList<>();
        Object node = get(root, query.path);
        if (valueListener != null) {
            registration.lastValue = query.value(node);
            DataSnapshot snapshot = new DataSnapshot(query.ref(), registration.lastValue);
            events.add(deliver(registration, () -> valueListener.onDataChange(snapshot)));
        } else {
            registration.lastChildren = new LinkedHashMap<>();
            collectEvents(registration, events);
        }
        if (!once) {
            registrations.add(registration);
        }
        post(events);
    }

    synchronized void removeListener(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if ((registration.valueListener == listener || registration.childListener == listener)
                    && registration.query.path.equals(query.path)
                    && (query.isDefault() || registration.query.sameSpec(query))) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /** Runs the handler at once on the calling thread; onComplete follows on the main thread. */
    synchronized void runTransaction(DatabaseReference ref, Transaction.Handler handler) {
        Object current = copy(get(root, ref.path));
        Transaction.Result result;
        try {
            // The handler runs exactly once, on the current stored value, while this object's lock
            // is held. The real library may run it several times, starting from a locally cached
            // value that can be null.
            result = handler.doTransaction(new MutableData(current));
        } catch (RuntimeException e) {
            DatabaseError error = DatabaseError.fromException(e);
            onMainThread(() -> handler.onComplete(error, false, null));
            return;
        }
        if (result == null) {
            DataSnapshot unchanged = new DataSnapshot(ref, current);
            onMainThread(() -> handler.onComplete(null, false, unchanged));
            return;
        }
        write(Collections.singletonMap(ref.path, copy(result.data.value)));
        DataSnapshot committed = new DataSnapshot(ref, copy(result.data.value));
        onMainThread(() -> handler.onComplete(null, true, committed));
    }

    private void collectEvents(Registration registration, List<Runnable> events) {
        Query query = registration.query;
        Object node = get(root, query.path);
        if (registration.valueListener != null) {
            Object value = query.value(node);
            if (!Objects.equals(value, registration.lastValue)) {
                registration.lastValue = value;
                DataSnapshot snapshot = new DataSnapshot(query.ref(), value);
                events.add(deliver(registration, () -> registration.valueListener.onDataChange(snapshot)));
            }
            return;
        }
        ChildEventListener listener = registration.childListener;
        DatabaseReference ref = query.ref();
        LinkedHashMap<String, Object> before = registration.lastChildren;
        LinkedHashMap<String, Object> after = query.children(node);
        registration.lastChildren = after;
        Map<String, String> previousBefore = previousKeys(before);
        for (Map.Entry<String, Object> entry : before.entrySet()) {
            if (!after.containsKey(entry.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                events.add(deliver(registration, () -> listener.onChildRemoved(snapshot)));
            }
        }
        List<Runnable> moved = new ArrayList<>();
        List<Runnable> changed = new ArrayList<>();
        String previous = null;
        for (Map.Entry<String, Object> entry : after.entrySet()) {
            String key = entry.getKey();
            String previousKey = previous;
            DataSnapshot snapshot = new DataSnapshot(ref.child(key), entry.getValue());
            if (!before.containsKey(key)) {
                events.add(deliver(registration, () -> listener.onChildAdded(snapshot, previousKey)));
            } else if (!Objects.equals(before.get(key), entry.getValue())) {
                if (!Objects.equals(previousBefore.get(key), previousKey)) {
                    moved.add(deliver(registration, () -> listener.onChildMoved(snapshot, previousKey)));
                }
                changed.add(deliver(registration, () -> listener.onChildChanged(snapshot, previousKey)));
            }
            previous = key;
        }
        events.addAll(moved);
        events.addAll(changed);
    }

    private static Map<String, String> previousKeys(LinkedHashMap<String, Object> children) {
        Map<String, String> result = new HashMap<>();
        String previous = null;
        for (String key : children.keySet()) {
            result.put(key, previous);
            previous = key;
        }
        return result;
    }

    private static Runnable deliver(Registration registration, Runnable event) {
        return () -> {
            if (registration.active) {
                event.run();
            }
        };
    }

    private static void post(List<Runnable> events) {
        if (!events.isEmpty()) {
            onMainThread(() -> {
                for (Runnable event : events) {
                    event.run();
                }
            });
        }
    }

    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? asMap(node) : new HashMap<>();
        String key = path.get(index);
        Object child = setAt(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = asMap(node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    /** A deep copy whose maps are LinkedHashMaps in key order. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        List<String> keys = new ArrayList<>(asMap(node).keySet());
        keys.sort(Repo::compareKeys);
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (String key : keys) {
            result.put(key, copy(asMap(node).get(key)));
        }
        return result;
    }

    static List<String> parsePath(String path) {
        List<String> result = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (segment.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            result.add(segment);
        }
        return result;
    }

    /** Keys that are 32-bit integers come first, in numeric order; then the others as strings. */
    static int compareKeys(String a, String b) {
        boolean aInt = INT_KEY.matcher(a).matches() && fitsInt(a);
        boolean bInt = INT_KEY.matcher(b).matches() && fitsInt(b);
        if (aInt && bInt) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        if (aInt != bInt) {
            return aInt ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static boolean fitsInt(String key) {
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE;
    }

    /** Child-value order: null, false, true, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
