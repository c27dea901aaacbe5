// Stand-in for the legacy Firebase client (com.firebase.client 2.x) and for its server, which
// can't be had here: one in-process JSON-tree database per URL host, with email and password
// sign-in whose accounts live in memory. Callbacks run on the main thread after the call returns.
package com.firebase.client;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Firebase extends Query {

    public interface AuthStateListener {
        void onAuthStateChanged(AuthData authData);
    }

    public interface AuthResultHandler {
        void onAuthenticated(AuthData authData);

        void onAuthenticationError(FirebaseError firebaseError);
    }

    public interface ResultHandler {
        void onSuccess();

        void onError(FirebaseError firebaseError);
    }

    public interface ValueResultHandler<T> {
        void onSuccess(T result);

        void onError(FirebaseError firebaseError);
    }

    public Firebase(String url) {
        this(Database.of(URI.create(url).getHost()), split(URI.create(url).getPath()));
    }

    private Firebase(Database db, List<String> path) {
        super(db, path, null, 0);
    }

    private static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path == null ? new String[0] : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** Drops the connection: the kept onDisconnect writes are applied and .info/connected is false. */
    public static void goOffline() {
        for (Database db : Database.ALL.values()) {
            db.setConnected(false);
        }
    }

    public static void goOnline() {
        for (Database db : Database.ALL.values()) {
            db.setConnected(true);
        }
    }

    /**
     * Path segments are not checked for characters such as '.', '#', '$', '[' or ']', unlike the
     * real client, which rejects them.
     */
    public Firebase child(String pathString) {
        List<String> keys = new ArrayList<>(path);
        keys.addAll(split(pathString));
        return new Firebase(db, keys);
    }

    public Firebase getRoot() {
        return new Firebase(db, Collections.<String>emptyList());
    }

    public String getKey() {
        return key();
    }

    public Firebase push() {
        return child(db.pushKey());
    }

    public void setValue(Object value) {
        db.set(path, value);
    }

    public void removeValue() {
        db.set(path, null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(db, path);
    }

    public void createUser(String email, String password, ValueResultHandler<Map<String, Object>> handler) {
        db.createUser(email, password, handler);
    }

    public void authWithPassword(String email, String password, AuthResultHandler handler) {
        db.authWithPassword(email, password, handler);
    }

    public void resetPassword(String email, ResultHandler handler) {
        db.resetPassword(email, handler);
    }

    public void changePassword(String email, String oldPassword, String newPassword, ResultHandler handler) {
        db.changePassword(email, oldPassword, newPassword, handler);
    }

    public void unauth() {
        db.setAuth(null);
    }

    public AuthStateListener addAuthStateListener(AuthStateListener listener) {
        db.addAuthStateListener(listener);
        return listener;
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        db.removeAuthStateListener(listener);
    }
}
