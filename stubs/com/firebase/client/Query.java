// Stand-in for the legacy Firebase client's Query (see Firebase.java): a location of the database,
// optionally with its children ordered by one child's value and cut to the first n.
package com.firebase.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final Database db;
    final List<String> path;
    private final String orderBy;
    private final int limit;

    Query(Database db, List<String> path, String orderBy, int limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, limit);
    }

    /**
     * A count of zero or less is accepted here and means no limit, unlike the real client, which
     * rejects a limit that is not positive.
     */
    public Query limitToFirst(int count) {
        return new Query(db, path, orderBy, count);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is in memory already.
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        db.post(() -> listener.onDataChange(new DataSnapshot(key(), value())));
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(path, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    Object value() {
        return orderBy == null && limit == 0 ? db.get(path) : Database.normalize(children());
    }

    /** The children in query order: by key, or by the orderBy child's value (null, false, true,
     * numbers, strings, then nodes; ties by key), the first limit of them when a limit is set. */
    LinkedHashMap<String, Object> children() {
        Object node = db.get(path);
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        if (node instanceof Map) {
            entries.addAll(((Map<String, Object>) node).entrySet());
        }
        if (orderBy != null) {
            Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> lhs, Map.Entry<String, Object> rhs) {
                    return compareValues(orderValue(lhs.getValue()), orderValue(rhs.getValue()));
                }
            });
        }
        LinkedHashMap<String, Object> children = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            if (limit > 0 && children.size() == limit) {
                break;
            }
            children.put(entry.getKey(), entry.getValue());
        }
        return children;
    }

    private Object orderValue(Object child) {
        return child instanceof Map ? ((Map<?, ?>) child).get(orderBy) : null;
    }

    private static int compareValues(Object lhs, Object rhs) {
        int byRank = Integer.compare(rank(lhs), rank(rhs));
        if (byRank != 0) {
            return byRank;
        }
        if (lhs instanceof Boolean) {
            return ((Boolean) lhs).compareTo((Boolean) rhs);
        }
        if (lhs instanceof Number) {
            return Double.compare(((Number) lhs).doubleValue(), ((Number) rhs).doubleValue());
        }
        return lhs instanceof String ? ((String) lhs).compareTo((String) rhs) : 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        return value instanceof String ? 3 : 4;
    }
}
