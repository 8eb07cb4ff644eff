// Stand-in for Firebase Realtime Database's Query: a location plus ordering/range/limit over the in-memory tree (stubs/, not the real library).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    static final int ORDER_DEFAULT = 0;
    static final int ORDER_KEY = 1;
    static final int ORDER_CHILD = 2;

    final FirebaseDatabase database;
    final List<String> path;
    final int orderBy;
    final List<String> orderChildPath;
    final String endAt;
    final int limitToLast;

    Query(FirebaseDatabase database, List<String> path, int orderBy, List<String> orderChildPath, String endAt, int limitToLast) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.orderChildPath = orderChildPath;
        this.endAt = endAt;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String childPath) {
        // A second orderBy call just replaces the earlier ordering here, whereas the real library
        // throws when orderBy calls are combined.
        return new Query(database, path, ORDER_CHILD, Repo.parsePath(childPath), endAt, limitToLast);
    }

    public Query orderByKey() {
        return new Query(database, path, ORDER_KEY, null, endAt, limitToLast);
    }

    public Query endAt(String value) {
        // Calling endAt again overwrites the earlier bound here, whereas the real library throws
        // when an end bound is already set.
        return new Query(database, path, orderBy, orderChildPath, value, limitToLast);
    }

    public Query limitToLast(int limit) {
        // Rejecting a limit of zero or less matches the real library, but a second limitToLast
        // call replaces the limit here, whereas the real library throws.
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        return new Query(database, path, orderBy, orderChildPath, endAt, limit);
    }

    /** Everything is already in this process, so there is nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.repo.addListener(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.repo.addListener(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.repo.addListener(this, null, listener, false);
        return listener;
    }

    /** Removes the listener from this location only (as the real library does), not from locations below it. */
    public void removeEventListener(ValueEventListener listener) {
        database.repo.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.repo.removeListener(this, listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(database, path);
    }

    boolean isDefault() {
        return orderBy == ORDER_DEFAULT && endAt == null && limitToLast == 0;
    }

    boolean sameSpec(Query other) {
        return orderBy == other.orderBy && Objects.equals(orderChildPath, other.orderChildPath)
                && Objects.equals(endAt, other.endAt) && limitToLast == other.limitToLast;
    }

    /** The children this query shows of the node, in query order, as copies. */
    LinkedHashMap<String, Object> children(Object node) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        if (!(node instanceof Map)) {
            return result;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>(Repo.asMap(node).entrySet());
        entries.sort((a, b) -> {
            int c = orderBy == ORDER_CHILD
                    ? Repo.compareValues(Repo.get(a.getValue(), orderChildPath), Repo.get(b.getValue(), orderChildPath)) : 0;
            return c != 0 ? c : Repo.compareKeys(a.getKey(), b.getKey());
        });
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> entry : entries) {
            if (endAt == null || (orderBy == ORDER_CHILD
                    ? Repo.compareValues(Repo.get(entry.getValue(), orderChildPath), endAt) <= 0
                    : Repo.compareKeys(entry.getKey(), endAt) <= 0)) {
                kept.add(entry);
            }
        }
        int from = limitToLast > 0 ? Math.max(0, kept.size() - limitToLast) : 0;
        for (Map.Entry<String, Object> entry : kept.subList(from, kept.size())) {
            result.put(entry.getKey(), Repo.copy(entry.getValue()));
        }
        return result;
    }

    /** The value a value listener of this query sees. */
    Object value(Object node) {
        if (!(node instanceof Map)) {
            return Repo.copy(node);
        }
        LinkedHashMap<String, Object> children = children(node);
        return children.isEmpty() ? null : children;
    }
}
