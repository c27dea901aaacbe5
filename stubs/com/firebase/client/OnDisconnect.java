// Stand-in for the legacy Firebase client's OnDisconnect (see Firebase.java): a write that the
// database keeps and applies only when the connection drops.
package com.firebase.client;

import java.util.List;

public class OnDisconnect {
    private final Database db;
    private final List<String> path;

    OnDisconnect(Database db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public void setValue(Object value) {
        db.onDisconnect(path, value);
    }
}
