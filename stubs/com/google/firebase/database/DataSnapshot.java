// Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase in this folder): an
// immutable copy of one node, its children in key order or in the order of the query that made it.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;
    private final List<String> order;

    DataSnapshot(DatabaseReference ref, Object value, List<String> order) {
        this.ref = ref;
        this.value = value;
        this.order = order;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), node, null);
    }

    public Object getValue() {
        return value;
    }

    /** A new object filled through the setters whose names match the stored children. */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof Map)) {
            return valueType.cast(value);
        }
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Method m : FirebaseDatabase.sorted(valueType.getMethods())) {
                // Only one-argument String setters are filled, and only from String values, so a
                // Long, Boolean or nested child stays unset; Firebase's own mapper also fills such
                // types and public fields.
                if (m.getName().startsWith("set") && m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == String.class) {
                    Object stored = ((Map<?, ?>) value).get(FirebaseDatabase.propertyName(m.getName()));
                    if (stored instanceof String) {
                        m.invoke(object, stored);
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            Iterable<?> keys = order != null ? order : ((Map<?, ?>) value).keySet();
            for (Object key : keys) {
                children.add(child((String) key));
            }
        }
        return children;
    }
}
