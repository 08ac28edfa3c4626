// Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase in this folder): ordering
// by one child, with inclusive text bounds or an equality filter.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private String orderBy, start, end, equal;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query with(String orderBy, String start, String end, String equal) {
        Query q = new Query(database, path);
        q.orderBy = orderBy;
        q.start = start;
        q.end = end;
        q.equal = equal;
        return q;
    }

    public Query orderByChild(String name) {
        return with(name, start, end, equal);
    }

    public Query startAt(String value) {
        return with(orderBy, value, end, equal);
    }

    public Query endAt(String value) {
        return with(orderBy, start, value, equal);
    }

    public Query equalTo(String value) {
        return with(orderBy, start, end, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    /** The listener hears nothing more, not even a change already on its way. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    DataSnapshot snapshot() {
        DatabaseReference ref = new DatabaseReference(database, path);
        Object value = database.read(path);
        if (orderBy == null || !(value instanceof Map)) {
            return new DataSnapshot(ref, value, null);
        }
        final Map<?, ?> children = (Map<?, ?>) value;
        List<String> keys = new ArrayList<>();
        for (Object key : children.keySet()) {
            String v = field(children.get(key));
            // Only String child values are compared here, and numbers or booleans count as
            // missing, whereas Firebase also orders and filters on those.
            boolean in = equal != null ? equal.equals(v)
                    : (start == null || (v != null && v.compareTo(start) >= 0))
                    && (end == null || v == null || v.compareTo(end) <= 0);
            if (in) {
                keys.add((String) key);
            }
        }
        Collections.sort(keys, (a, b) -> {
            String va = field(children.get(a)), vb = field(children.get(b));
            if (va == null || vb == null) {
                return va == vb ? a.compareTo(b) : (va == null ? -1 : 1);
            }
            int c = va.compareTo(vb);
            return c != 0 ? c : a.compareTo(b);
        });
        children.keySet().retainAll(keys);
        return new DataSnapshot(ref, value, keys);
    }

    private String field(Object child) {
        Object v = child instanceof Map ? ((Map<?, ?>) child).get(orderBy) : null;
        return v instanceof String ? (String) v : null;
    }
}
