// Part of the stand-in for the legacy Firebase client (see Firebase.java): the in-process database
// of one host, a JSON tree with its listeners, its email and password accounts and its connection.
package com.firebase.client;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

class Database {
    static final Map<String, Database> ALL = new HashMap<>();
    private static final List<String> CONNECTED = Arrays.asList(".info", "connected");
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private final Map<List<String>, Object> onDisconnect = new LinkedHashMap<>();
    // email -> {uid, password}
    private final Map<String, String[]> accounts = new HashMap<>();
    private final List<Firebase.AuthStateListener> authListeners = new ArrayList<>();
    private AuthData auth;
    private Object root;
    private long pushCount;

    static synchronized Database of(String host) {
        Database db = ALL.get(host);
        if (db == null) {
            db = new Database();
            db.set(CONNECTED, true);
            ALL.put(host, db);
        }
        return db;
    }

    /** Runs a callback on the main thread after the current call has returned. */
    void post(Runnable callback) {
        main.post(callback);
    }

    Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return normalize(node);
    }

    void set(List<String> path, Object value) {
        root = put(root, path, 0, normalize(value));
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.update();
        }
    }

    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(depth)), path, depth + 1, value);
        if (child == null) {
            map.remove(path.get(depth));
        } else {
            map.put(path.get(depth), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A deep copy as stored: maps become sorted nodes without empty children, whole numbers Long. */
    static Object normalize(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) ((Number) value).longValue() : (Object) number;
        }
        return value;
    }

    String pushKey() {
        // Keys come from a per-database counter, zero-padded so they sort in push order, unlike
        // the real client's keys, which mix a timestamp with random characters.
        return String.format("-K%016d", ++pushCount);
    }

    void register(Query query, Object listener) {
        final Registration registration = new Registration(query, listener);
        registrations.add(registration);
        post(() -> registration.deliver(registration.events()));
    }

    void unregister(List<String> path, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.query.path.equals(path)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    void onDisconnect(List<String> path, Object value) {
        onDisconnect.put(path, value);
    }

    void setConnected(boolean connected) {
        if (!connected) {
            for (Map.Entry<List<String>, Object> write : onDisconnect.entrySet()) {
                set(write.getKey(), write.getValue());
            }
            onDisconnect.clear();
        }
        set(CONNECTED, connected);
    }

    void createUser(String email, String password, final Firebase.ValueResultHandler<Map<String, Object>> handler) {
        String problem = email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                ? "The specified email address is invalid."
                : accounts.containsKey(email) ? "The specified email address is already in use." : null;
        final FirebaseError error = problem == null ? null : new FirebaseError(problem);
        final String uid = UUID.randomUUID().toString();
        if (error == null) {
            accounts.put(email, new String[]{uid, password});
        }
        post(() -> {
            if (error == null) {
                handler.onSuccess(Collections.<String, Object>singletonMap("uid", uid));
            } else {
                handler.onError(error);
            }
        });
    }

    void authWithPassword(String email, String password, final Firebase.AuthResultHandler handler) {
        final String[] account = account(email, password);
        if (account == null) {
            final FirebaseError error = error(email);
            post(() -> handler.onAuthenticationError(error));
        } else {
            final AuthData authData = new AuthData(account[0], email);
            post(() -> handler.onAuthenticated(authData));
            setAuth(authData);
        }
    }

    void resetPassword(String email, Firebase.ResultHandler handler) {
        // Only checks that the account exists: no reset email is sent and the password stays as it
        // was, unlike the real service.
        answer(handler, accounts.containsKey(email) ? null : error(email));
    }

    void changePassword(String email, String oldPassword, String newPassword, Firebase.ResultHandler handler) {
        String[] account = account(email, oldPassword);
        if (account != null) {
            account[1] = newPassword;
        }
        answer(handler, account == null ? error(email) : null);
    }

    private String[] account(String email, String password) {
        String[] account = accounts.get(email);
        return account != null && account[1].equals(password) ? account : null;
    }

    private FirebaseError error(String email) {
        return new FirebaseError(accounts.containsKey(email)
                ? "The specified password is incorrect." : "The specified user does not exist.");
    }

    private void answer(final Firebase.ResultHandler handler, final FirebaseError error) {
        post(() -> {
            if (error == null) {
                handler.onSuccess();
            } else {
                handler.onError(error);
            }
        });
    }

    void setAuth(final AuthData authData) {
        auth = authData;
        for (final Firebase.AuthStateListener listener : authListeners) {
            post(() -> {
                if (authListeners.contains(listener)) {
                    listener.onAuthStateChanged(authData);
                }
            });
        }
    }

    void addAuthStateListener(final Firebase.AuthStateListener listener) {
        authListeners.add(listener);
        post(() -> {
            if (authListeners.contains(listener)) {
                listener.onAuthStateChanged(auth);
            }
        });
    }

    void removeAuthStateListener(Firebase.AuthStateListener listener) {
        authListeners.remove(listener);
    }

    /** One listener at one query; it keeps what it last told its listener and tells the changes. */
    private final class Registration {
        final Query query;
        final Object listener;
        boolean active = true;
        boolean told;
        Object last;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void update() {
            if (told) {
                final List<Runnable> events = events();
                if (!events.isEmpty()) {
                    post(() -> deliver(events));
                }
            }
        }

        void deliver(List<Runnable> events) {
            for (Runnable event : events) {
                if (active) {
                    event.run();
                }
            }
        }

        /**
         * onCancelled is never called on either kind of listener, since this database has no
         * security rules that could refuse a read.
         */
        List<Runnable> events() {
            List<Runnable> events = new ArrayList<>();
            if (listener instanceof ValueEventListener) {
                final Object now = query.value();
                if (!told || !Objects.equals(now, last)) {
                    events.add(() -> ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.key(), now)));
                }
                last = now;
            } else {
                // No onChildMoved is ever raised, even when a child's place in the order changes,
                // unlike the real client; only removed, added and changed events are built.
                final ChildEventListener children = (ChildEventListener) listener;
                final Map<String, Object> before = told ? (Map<String, Object>) last : new HashMap<String, Object>();
                LinkedHashMap<String, Object> now = query.children();
                for (final Map.Entry<String, Object> child : before.entrySet()) {
                    if (!now.containsKey(child.getKey())) {
                        events.add(() -> children.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue())));
                    }
                }
                String previous = null;
                for (final Map.Entry<String, Object> child : now.entrySet()) {
                    final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    final String previousKey = previous;
                    if (!before.containsKey(child.getKey())) {
                        events.add(() -> children.onChildAdded(snapshot, previousKey));
                    } else if (!before.get(child.getKey()).equals(child.getValue())) {
                        events.add(() -> children.onChildChanged(snapshot, previousKey));
                    }
                    previous = child.getKey();
                }
                last = now;
            }
            told = true;
            return events;
        }
    }
}
