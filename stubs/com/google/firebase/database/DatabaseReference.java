// Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase in this folder).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    private static long lastPush;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> next = new ArrayList<>(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                next.add(part);
            }
        }
        return new DatabaseReference(database, next);
    }

    /** A child with a new unique key; keys pushed later sort later. */
    public DatabaseReference push() {
        long id;
        synchronized (DatabaseReference.class) {
            id = lastPush = Math.max(lastPush + 1, System.currentTimeMillis() * 1000);
        }
        return child("-" + Long.toString(id, 36));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    /** Sets only the named children. */
    public void updateChildren(Map<String, Object> children) {
        for (Map.Entry<String, Object> e : children.entrySet()) {
            child(e.getKey()).setValue(e.getValue());
        }
    }

    public void removeValue() {
        database.write(path, null);
    }

    public void keepSynced(boolean keepSynced) {
        // every reference reads the one in-memory tree
    }
}
