// Stand-in for Firebase Realtime Database (a server that can't be had here): one in-memory tree
// per process, with value listeners that are told on the main looper after each write until removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Object[]> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /**
     * Does nothing in this stub, so data never outlives the process, unlike Firebase, where
     * enabling persistence keeps a cache on disk.
     */
    public void setPersistenceEnabled(boolean enabled) {
        // the tree lives in memory only
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        Object stored = toTree(value);
        if (path.isEmpty()) {
            root.clear();
            // A String written at the root is dropped here and leaves the tree empty, while
            // Firebase can hold a single value at the root.
            if (stored instanceof Map) {
                root.putAll((Map<String, Object>) stored);
            }
        } else {
            List<TreeMap<String, Object>> parents = new ArrayList<>();
            TreeMap<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(node);
                Object next = node.get(key);
                if (!(next instanceof TreeMap)) {
                    if (stored == null) {
                        return;
                    }
                    next = new TreeMap<String, Object>();
                    node.put(key, next);
                }
                node = (TreeMap<String, Object>) next;
            }
            String last = path.get(path.size() - 1);
            if (stored == null) {
                node.remove(last);
                // a parent left empty disappears
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    node = parents.get(i);
                }
            } else {
                node.put(last, stored);
            }
        }
        for (Object[] entry : listeners) {
            List<String> at = ((Query) entry[0]).path;
            int n = Math.min(at.size(), path.size());
            if (at.subList(0, n).equals(path.subList(0, n))) {
                deliver((Query) entry[0], (ValueEventListener) entry[1]);
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener) {
        listeners.add(new Object[]{query, listener});
        deliver(query, listener);
    }

    synchronized void unlisten(ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i)[1] == listener) {
                listeners.remove(i);
            }
        }
    }

    private synchronized boolean listening(ValueEventListener listener) {
        for (Object[] entry : listeners) {
            if (entry[1] == listener) {
                return true;
            }
        }
        return false;
    }

    /**
     * This stub only ever calls onDataChange and never calls onCancelled, unlike Firebase, which
     * calls it when a listen is refused.
     */
    private void deliver(final Query query, final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listening(listener)) {
                    listener.onDataChange(query.snapshot());
                }
            }
        });
    }

    /** Strings stay, maps become trees, other objects are stored through their String getters. */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String) {
            return value;
        }
        TreeMap<String, Object> tree = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(e.getValue());
                if (child != null) {
                    tree.put(String.valueOf(e.getKey()), child);
                }
            }
        } else {
            // Only non-static String getters are kept here, so number or boolean fields are
            // skipped, and a written Long or Boolean ends as null and deletes its path, whereas
            // Firebase stores numbers and booleans.
            for (Method m : sorted(value.getClass().getMethods())) {
                if (m.getName().startsWith("get") && m.getParameterCount() == 0
                        && m.getReturnType() == String.class && !Modifier.isStatic(m.getModifiers())) {
                    try {
                        Object got = m.invoke(value);
                        if (got != null) {
                            tree.put(propertyName(m.getName()), got);
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return tree.isEmpty() ? null : tree;
    }

    /** getKEY -> key, getLockname -> lockname, setHost_user_mail -> host_user_mail. */
    static String propertyName(String accessor) {
        String name = accessor.substring(3);
        int caps = 0;
        while (caps < name.length() && Character.isUpperCase(name.charAt(caps))) {
            caps++;
        }
        return name.substring(0, caps).toLowerCase() + name.substring(caps);
    }

    static Method[] sorted(Method[] methods) {
        Method[] copy = methods.clone();
        Arrays.sort(copy, (a, b) -> a.getName().compareTo(b.getName()));
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (node instanceof Map) {
            TreeMap<String, Object> out = new TreeMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                out.put(e.getKey(), copy(e.getValue()));
            }
            return out;
        }
        return node;
    }
}
